package org.prinevik.tutorial;

import org.prinevik.apps.app.service.AppUtil;
import org.prinevik.apps.form.model.Element;
import org.prinevik.apps.form.model.FormData;
import org.prinevik.apps.form.model.FormValidator;
import org.prinevik.apps.form.service.FormUtil;
import org.prinevik.commons.util.LogUtil;

public class TotalValidation extends FormValidator {
    @Override
    public boolean validate(Element elmnt, FormData data, String[] value) {
        Boolean result = true;
        String mandatory = getPropertyString("mandatory");
        String gajiBersih = data.getRequestParameter("gaji_bersih_validator");
        String gajiKotor = data.getRequestParameter("pendapatan");
        String repaymentCapacity = getPropertyString("repayment_capacity");

        // Every addFormError and addFormResult below attaches its message to this parameter name.
        String idElement = FormUtil.getElementParameterName(elmnt); // Get Current form Field ID


        LogUtil.info(getClassName(), "mandatory: " + mandatory);

        // Only the exact string "true" turns on the required check; null or any other value goes
        // straight to the ratio.
        if("true".equals(mandatory))  {
            
            if(value != null && value.length > 0) {
                // With several submitted values the loop leaves the last one in gajiBersih.
                for(String val:value) {
                    gajiBersih = val;
                }
            }

            // The string "0" counts as empty here and returns false at once, before any ratio is
            // computed.
            if(gajiKotor == null || "".equals(gajiKotor) || "0".equals(gajiKotor)){
                data.addFormError(idElement, "Wajib diisi");
                result = false;
                return result;
            }else{
                result = true;
            }
        }

        LogUtil.info(getClassName(), "Total: " + gajiBersih);

        // from the request's net pay, not the submitted value that the mandatory check took above
        Double hasil = (toDouble(data.getRequestParameter("gaji_bersih_validator"))/ toDouble(gajiKotor)) * 100d;

        // Example: net 3000000 over gross 10000000 gives 30, which passes a capacity of 30. A NaN
        // on either side fails. With mandatory off, a gross of 0 and a positive net give Infinity,
        // which passes any finite capacity.
        if(hasil >= toDouble(repaymentCapacity)){
            data.addFormResult(idElement, "Hasil Penilaiannya Bagus");
            LogUtil.info(getClassName(), "Hasil Penilaiannya Bagus LogUtil" + hasil +".RC: "+ repaymentCapacity + ". Gaji: "+ gajiBersih + ".Gaji Kotor: " + gajiKotor);
            result = true;
        } else {
            data.addFormError(idElement, "Hasil Penilaiannya Kurang");
            LogUtil.info(getClassName(), "Hasil Penilaiannya Kurang LogUtil" + hasil +".RC: "+ repaymentCapacity + ". Gaji: "+ gajiBersih + ".Gaji Kotor: " + gajiKotor);
            result = false;
        }

        return result;
    }

    // an empty or unparseable number is NaN, which reaches no repayment capacity
    private Double toDouble(String value) {
        try {
            return Double.valueOf(value);
        } catch (NullPointerException | NumberFormatException ex) {
            return Double.NaN;
        }
    }

    @Override
    public String getName() {
        return "Training - Total Validator Plugin";
    }

    @Override
    public String getVersion() {
        return "2.5";
    }

    @Override
    public String getDescription() {
        return "Form validator untuk memvalidasi selisih (Gaji Bersih) Final";
    }

    @Override
    public String getLabel() {
        return "Training - Total validator Plugin";
    }

    @Override
    public String getClassName() {
        return this.getClass().getName();
    }

    @Override
    public String getPropertyOptions() {
        return AppUtil.readPluginResource(getClassName(), "properties/TotalValidation.json");
    }    
}
