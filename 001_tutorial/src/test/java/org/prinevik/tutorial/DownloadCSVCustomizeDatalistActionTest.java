/*
 * Checks the CSV that DownloadCSVCustomizeDatalistAction writes for the vouchers in
 * app_fd_uploadPVIFT. The rows are inserted once before all tests, and neither test changes them.
 * download passes name-value property pairs to the action and reads the bytes in the platform's
 * default charset. line builds the expected 56-field form of a non-header row.
 */
package org.prinevik.tutorial;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.prinevik.host.TestHost;

class DownloadCSVCustomizeDatalistActionTest {

    private static final String INSERT = "INSERT INTO app_fd_uploadPVIFT (id, c_linkedId, c_sort, c_runningNo, c_company_code, c_amount, c_business_area, c_cost_center, c_reference_key_1) VALUES ";

    @BeforeAll
    static void insertVouchers() throws Exception {
        TestHost.start();
        // The DELETE runs first so that rows from an earlier run add no lines. a2 goes in before
        // a0, yet the expected output lists L1 by c_sort 005, 006, 007.
        TestHost.execute("DELETE FROM app_fd_uploadPVIFT",
                INSERT + "('a2', 'L1', '007', '2', 'C100', '99', 'BA1', 'CC2', 'REF-A')",
                INSERT + "('a0', 'L1', '005', '0', 'C100', '1,234.50', NULL, NULL, 'REF-A')",
                INSERT + "('a1', 'L1', '006', '1', 'C100', '1,234.50', 'BA1', 'CC2', 'REF-A')",
                INSERT + "('b1', 'L2', '006', '1', 'C200', '5', 'BA2', 'CC2', 'REF-B')",
                INSERT + "('c1', 'L3', '001', '1', 'C300', '7', 'BA1', 'CC2', 'REF-C')");
    }

    private static String download(String... properties) {
        return new String(TestHost.download(new DownloadCSVCustomizeDatalistAction(), "PaymentVoucherIFT.csv", properties));
    }

    /**
     * Indexes 0, 1, 4, 7, 8 and 53 get the given values and the other 50 fields stay empty. For
     * example, line("2", "C100", "99", "BA1", "CC2", "REF-A") gives 2;C100;;;99;;;BA1;CC2;...
     * ending in REF-A;; and CRLF.
     */
    private static String line(String runningNo, String company, String amount, String businessArea, String costCenter, String referenceKey1) {
        String[] fields = new String[56];
        Arrays.fill(fields, "");
        fields[0] = runningNo;
        fields[1] = company;
        fields[4] = amount;
        fields[7] = businessArea;
        fields[8] = costCenter;
        fields[53] = referenceKey1;
        return String.join(";", fields) + "\r\n";
    }

    @Test
    void writesHeaderThenOtherRowsOfEachLinkedIdAndEof() {
        // The runningNo 0 row of L1 becomes the short header 0;C100;1234.50;REF-A;, with the comma
        // dropped from 1,234.50. L2 has no runningNo 0 row, so it gets no header. No C300 line is
        // expected, and EOF ends the text with no line break.
        assertEquals("0;C100;1234.50;REF-A;\r\n"
                + line("1", "C100", "1234.50", "BA1", "CC2", "REF-A")
                + line("2", "C100", "99", "BA1", "CC2", "REF-A")
                + line("1", "C200", "5", "BA2", "CC2", "REF-B")
                + "EOF", download());
    }

    @Test
    void filtersNarrowTheLinkedIdsEachOnItsOwnColumn() {
        String byReference = download("referenceKey1Filter", "REF-B");
        // Only the L2 voucher carries REF-B, so no C100 row may remain.
        assertTrue(byReference.contains("C200") && !byReference.contains("C100"));

        // With BA1 and CC2, L1 (C100) stays, while L2 (business area BA2) and L3 (C300) are both
        // gone.
        String byAreaAndCenter = download("businessAreaFilter", "BA1", "costCenterFilter", "CC2");
        assertTrue(byAreaAndCenter.contains("C100"));
        assertFalse(byAreaAndCenter.contains("C200") || byAreaAndCenter.contains("C300"));
    }
}
