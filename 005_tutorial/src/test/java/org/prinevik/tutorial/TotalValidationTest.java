/*
 * Checks TotalValidation on the element gaji_bersih_validator, with a repayment capacity of 50,
 * comparing the submitted gaji_bersih_validator value with pendapatan. The cases put the pass mark
 * at exactly 50 percent: 2500 of 5000 passes and 2499 fails. Each outcome is stored under the
 * element id, in formResults when good and in formErrors otherwise.
 */
package org.prinevik.tutorial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.Test;
import org.prinevik.apps.form.model.Element;
import org.prinevik.apps.form.model.FormData;

class TotalValidationTest {

    private final Element element = new Element();
    private final FormData data = new FormData();
    private final TotalValidation validator = new TotalValidation();

    TotalValidationTest() {
        element.setProperty("id", "gaji_bersih_validator");
        validator.setProperty("repayment_capacity", "50");
    }

    /**
     * Both parameters go into the one FormData. A second call in the same test overwrites them,
     * and a new error under the same id replaces the old one. The values array carries gajiBersih,
     * as {null} when it is null.
     */
    private boolean validate(String gajiBersih, String pendapatan) {
        data.addRequestParameter("gaji_bersih_validator", gajiBersih);
        data.addRequestParameter("pendapatan", pendapatan);
        return validator.validate(element, data, new String[] {gajiBersih});
    }

    @Test
    void ratioAtTheRepaymentCapacityIsGood() {
        assertTrue(validate("2500", "5000"));
        assertEquals(Map.of("gaji_bersih_validator", "Hasil Penilaiannya Bagus"), data.getFormResults());
        assertEquals(Map.of(), data.getFormErrors());
    }

    @Test
    void ratioBelowTheRepaymentCapacityFails() {
        assertFalse(validate("2499", "5000"));
        assertEquals(Map.of("gaji_bersih_validator", "Hasil Penilaiannya Kurang"), data.getFormErrors());
        assertEquals(Map.of(), data.getFormResults());
    }

    @Test
    void emptyPayOrUnsetRepaymentCapacityIsAFormError() {
        assertFalse(validate("2500", ""));
        assertEquals(Map.of("gaji_bersih_validator", "Hasil Penilaiannya Kurang"), data.getFormErrors());
        assertFalse(validate(null, "5000"));
        // With an empty capacity, even 2500 of 5000 fails. None of the three calls in this test
        // leaves a result.
        validator.setProperty("repayment_capacity", "");
        assertFalse(validate("2500", "5000"));
        assertEquals(Map.of(), data.getFormResults());
    }

    @Test
    void mandatoryGrossPayMissingEmptyOrZeroIsRequired() {
        validator.setProperty("mandatory", "true");
        // Missing, empty and zero pendapatan each give Wajib diisi in place of the ratio error.
        // Because the key is the same each time, the error map holds one entry after every pass.
        for (String pendapatan : new String[] {null, "", "0"}) {
            assertFalse(validate("2500", pendapatan));
            assertEquals(Map.of("gaji_bersih_validator", "Wajib diisi"), data.getFormErrors());
            assertEquals(Map.of(), data.getFormResults());
        }
    }
}
