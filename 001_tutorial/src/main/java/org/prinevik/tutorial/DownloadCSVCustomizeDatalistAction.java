/*
 * Streams a semicolon-delimited text download built from the app_fd_uploadPVIFT table when this
 * datalist action runs. executeAction takes the datalist rows and the current servlet response and
 * hands them to writeResponse. writeResponse sets attachment headers and selects each distinct
 * c_linkedId that matches up to three configured LIKE filters. For each id it writes the
 * running-number '0' lines through generateHeaderCSV, then the other lines through generateCSV,
 * and ends the stream with "EOF". The remaining methods supply plugin metadata, read configuration
 * properties, and build and apply per-field date format maps.
 */
package org.prinevik.tutorial;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.servlet.ServletException;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.prinevik.apps.app.service.AppPluginUtil;
import org.prinevik.apps.app.service.AppUtil;
import org.prinevik.apps.datalist.model.DataList;
import org.prinevik.apps.datalist.model.DataListActionDefault;
import org.prinevik.apps.datalist.model.DataListActionResult;
import org.prinevik.apps.datalist.model.DataListCollection;
import org.prinevik.apps.datalist.model.DataListColumn;
import org.prinevik.apps.form.model.FormRow;
import org.prinevik.commons.util.LogUtil;
import org.prinevik.workflow.util.WorkflowUtil;

/**
 * Datalist action plugin whose executeAction writes the download straight to the current HTTP
 * response instead of returning a rendered page.
 */
public class DownloadCSVCustomizeDatalistAction extends DataListActionDefault {

    /**
     * Message bundle path passed to every label, description and property-option lookup so their
     * text can be translated.
     */
    private final static String MESSAGE_PATH = "messages/DownloadCSVCustomizeDatalistAction";

    /**
     * Shared formatter for day/month/year with a 12-hour clock and an AM/PM marker.
     */
    protected static SimpleDateFormat reportTime = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a");

    @Override
    public String getName() {
        return "Download CSV Customize Datalist Action";
    }

    @Override
    public String getVersion() {
        return "5.0.1";
    }

    @Override
    public String getClassName() {
        return this.getClass().getName();
    }

    /**
     * Resolves the plugin label by key from the MESSAGE_PATH bundle, scoped to this class name.
     */
    @Override
    public String getLabel() {
        return AppPluginUtil.getMessage("org.prinevik.tutorial.DownloadCSVCustomizeDatalistAction.pluginLabel", getClassName(), MESSAGE_PATH);
    }

    @Override
    public String getDescription() {
        return AppPluginUtil.getMessage("org.prinevik.tutorial.DownloadCSVCustomizeDatalistAction.pluginDesc", getClassName(), MESSAGE_PATH);
    }

    /**
     * Loads the property editor definition from the bundled JSON resource, with its text
     * translated through MESSAGE_PATH.
     */
    @Override
    public String getPropertyOptions() {
        return AppUtil.readPluginResource(getClassName(), "/properties/downloadCSVCustomizeDatalistAction.json", null, true, MESSAGE_PATH);
    }

    /**
     * The button text comes from the configured "label" property.
     */
    @Override
    public String getLinkLabel() {
        return getPropertyString("label");
    }

    /**
     * This and the three getters after it return empty strings, and getTarget returns _self. The
     * action therefore supplies no link URL, parameter, column or confirmation prompt of its own.
     */
    @Override
    public String getHref() {
        return "";
    }

    @Override
    public String getTarget() {
        return "_self";
    }

    @Override
    public String getHrefParam() {
        return "";
    }

    @Override
    public String getHrefColumn() {
        return "";
    }

    @Override
    public String getConfirmation() {
        return "";
    }

    /**
     * writeResponse calls length() on this value, so it must be a non-null string. An empty string
     * means the reference key filter is off.
     */
    private String getReferenceKey1Filter() {
        return getPropertyString("referenceKey1Filter");
    }

    /**
     * Same contract as the reference key filter: writeResponse expects non-null, and empty
     * disables filtering on c_business_area.
     */
    private String getBusinessAreaFilter() {
        return getPropertyString("businessAreaFilter");
    }

    /**
     * Same contract again: writeResponse expects non-null, and empty disables filtering on
     * c_cost_center.
     */
    private String getCostCenterFilter() {
        return getPropertyString("costCenterFilter");
    }

    /**
     * Gathers the datalist rows and columns and the live response, then lets writeResponse produce
     * the download. Any exception is logged and not rethrown, so the caller still receives a
     * result object.
     */
    @Override
    public DataListActionResult executeAction(DataList dataList, String[] rowKeys) {
        DataListActionResult result = new DataListActionResult();
        result.setType("REDIRECT");
        HttpServletRequest request = WorkflowUtil.getHttpServletRequest();
        try {
            // Asks for the rows using the list's total size and offset 0. writeResponse only uses
            // the first row, to look up footer values.
            DataListCollection rows = dataList.getRows(dataList.getSize(), 0);
            DataListColumn[] columns = dataList.getColumns();

            HttpServletResponse response = WorkflowUtil.getHttpServletResponse();
            // The download file name is fixed and does not depend on rowKeys or the selected rows.
            // The content type is sent with a UTF-8 charset suffix added in writeResponse.
            writeResponse(request, response, rows, columns, "PaymentVoucherIFT" + ".csv", "application/vnd.ms-excel");

        } catch (Exception ex) {
            // Failures that escape writeResponse end here. Only a log entry records them.
            LogUtil.error(getClassName(), ex, "Fail to generate CSV");
        }

        return new DataListActionResult();
    }

    /**
     * Writes the whole download to the response stream. It sets headers, runs the filtered
     * linked-id query, and emits header and detail lines per id. It then closes the stream, and
     * afterwards builds footer label/value rows in an in-memory sheet. Database and stream errors
     * inside the main block become an HTTP 500, and the connection is closed in every case.
     */
    protected void writeResponse(HttpServletRequest request, HttpServletResponse response, DataListCollection rows, DataListColumn[] columns, String filename, String contentType) throws IOException, ServletException, SQLException {
        ServletOutputStream outputStream = response.getOutputStream();
        // Percent-encodes the name and turns the '+' that URLEncoder produces for spaces into %20.
        // This keeps the value valid in the RFC 5987 filename* form, which does not treat '+' as a
        // space.
        String name = URLEncoder.encode(filename, "UTF8").replaceAll("\\+", "%20");
        // Sends both the plain filename and the filename* form so that clients reading either
        // parameter get the same name.
        response.setHeader("Content-Disposition", "attachment; filename=" + name + "; filename*=UTF-8''" + name);
        response.setContentType(contentType + "; charset=UTF-8");
        // The workbook and sheet only receive the footer rows further down. The semicolon lines go
        // directly to outputStream.
        HSSFWorkbook workbook = new HSSFWorkbook();
        HSSFSheet sheet = workbook.createSheet();
        // Index of the next sheet row, advanced once per footer entry.
        int currentRow = 0;

        Connection con = null;
        try {
            // Takes the DataSource registered under the bean name "setupDataSource" in the
            // application context.
            DataSource ds = (DataSource) AppUtil.getApplicationContext().getBean("setupDataSource");

            con = ds.getConnection();

            // If the connection is reported closed, nothing is written at all, not even the "EOF"
            // marker.
            if (!con.isClosed()) {

                boolean rowCount = false;

                //Generate CSV report
                //Get linked id from table app_fd_uploadPVIFT
                String mainSQL = "SELECT c_linkedId FROM app_fd_uploadPVIFT WHERE c_sort NOT LIKE '%001%' \n"
                        + "AND c_sort NOT LIKE '%002%' \n"
                        + "AND c_sort NOT LIKE '%003%' \n"
                        + "AND c_sort NOT LIKE '%004%' ";

                // The base query keeps only linked ids whose c_sort contains none of the four
                // listed substrings. Each non-empty filter below then adds an AND ... LIKE ?
                // clause.
                String rK1Filter = getReferenceKey1Filter();
                String bAFilter = getBusinessAreaFilter();
                String cCFilter = getCostCenterFilter();

                LogUtil.info("rK1Filter", rK1Filter);
                LogUtil.info("bAFilter", bAFilter);
                LogUtil.info("cCFilter", cCFilter);

                int notEmptyCount = 0;
                // Filter order here must match the clause order built in the switch, because the
                // binding loop walks this array to number the placeholders.
                String filterArr[] = {rK1Filter, bAFilter, cCFilter};

                // Counts the active filters. A count of 0 matches no case in the switch, so the
                // query keeps only the c_sort conditions.
                for (int x = 0; x < filterArr.length; x++) {

                    if (filterArr[x].length() != 0) {
                        notEmptyCount += 1;
                    }
                }

                LogUtil.info("test", String.valueOf(notEmptyCount));

                switch (notEmptyCount) {

                    // Exactly one filter is set, so the first non-empty one in array order gets
                    // the only placeholder.
                    case 1: {
                        mainSQL = mainSQL + " AND ";
                        if (rK1Filter.length() != 0) {
                            mainSQL = mainSQL + "c_reference_key_1 LIKE ?";
                        } else if (bAFilter.length() != 0) {
                            mainSQL = mainSQL + "c_business_area LIKE ?";
                        } else if (cCFilter.length() != 0) {
                            mainSQL = mainSQL + "c_cost_center LIKE ?";
                        }

                        break;

                    }
                    case 2: {
                        mainSQL = mainSQL + " AND ";

                        // The if/else checks every pair of two filters, each written in array
                        // order. Example: reference key empty, business area "X", cost center "Y"
                        // gives "c_business_area LIKE ? AND c_cost_center LIKE ?", with "%X%"
                        // bound to 1 and "%Y%" to 2.
                        if (rK1Filter.length() != 0 && bAFilter.length() != 0) {
                            mainSQL = mainSQL + "c_reference_key_1 LIKE ? AND c_business_area LIKE ?";
                        } else if (rK1Filter.length() != 0 && cCFilter.length() != 0) {
                            mainSQL = mainSQL + "c_reference_key_1 LIKE ? AND c_cost_center LIKE ?";
                        } else if (bAFilter.length() != 0 && cCFilter.length() != 0) {
                            mainSQL = mainSQL + "c_business_area LIKE ? AND c_cost_center LIKE ?";
                        }

                        break;
                    }
                    // All three filters are set, so all three clauses are added in array order.
                    case 3: {
                        mainSQL = mainSQL + " AND ";
                        mainSQL = mainSQL + "c_reference_key_1 LIKE ? AND c_business_area LIKE ? AND c_cost_center LIKE ?";
                        break;

                    }
                }

                // Grouping by c_linkedId makes each id come back once, so its lines are written
                // once.
                mainSQL = mainSQL + " GROUP BY c_linkedId";

                PreparedStatement mainStmt = con.prepareStatement(mainSQL);
                // Bind the non-empty filters in the same order as their placeholders
                int paramIndex = 1;
                // Each non-empty filter is wrapped in % wildcards and bound to the next index. The
                // indexes start at 1 and follow filterArr order, which matches the clause order. A
                // filter of "AB" matches any value containing "AB".
                for (String filter : filterArr) {
                    if (filter.length() != 0) {
                        mainStmt.setString(paramIndex++, "%" + filter + "%");
                    }
                }
                ResultSet rsMain = mainStmt.executeQuery();

                // For each linked id, the header query runs before the detail query, so every
                // group in the output starts with its running-number '0' lines.
                while (rsMain.next()) {

                    String linkedId = rsMain.getString("c_linkedId");

                    //Header rows (running number 0) for each linked id
                    String selectedHeadSQL = "SELECT * FROM app_fd_uploadPVIFT WHERE c_linkedId = ? AND c_runningNo = '0' ORDER BY c_sort ASC ";

                    // Header rows are those with c_runningNo equal to the string '0', ordered by
                    // c_sort as text.
                    PreparedStatement stmtSelHead = con.prepareStatement(selectedHeadSQL);
                    stmtSelHead.setString(1, linkedId);
                    ResultSet rsSelHead = stmtSelHead.executeQuery();
                    // Writes one semicolon line per header row. A database error inside it is
                    // printed, not thrown, and the loop moves on to the details.
                    generateHeaderCSV(rsSelHead, outputStream);

                    // Detail rows are every other running number for the same id, also ordered by
                    // c_sort.
                    String selectedSQL = "SELECT * FROM app_fd_uploadPVIFT WHERE c_linkedId = ? AND c_runningNo != '0' ORDER BY c_sort ASC ";

                    PreparedStatement stmtSel = con.prepareStatement(selectedSQL);
                    stmtSel.setString(1, linkedId);
                    ResultSet rsSel = stmtSel.executeQuery();
                    // Writes one fixed-width semicolon line per detail row.
                    generateCSV(rsSel, outputStream);

                }

                // The literal marker EOF ends the content with no line break after it. Closing
                // here commits the response before the footer step runs.
                outputStream.write("EOF".getBytes());
                outputStream.flush();
                outputStream.close();

            }
        } catch (Exception ex) {
            // Logs the failure and asks the container for a 500 response with a short message.
            LogUtil.error("Error", ex, "Error Generating CSV");
            response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Error Generating CSV");
        } finally {
            // Closes the connection whether or not generation succeeded. A failure while closing
            // is ignored so it cannot hide the earlier outcome.
            try {

                if (con != null) {
                    con.close();
                }
            } catch (SQLException e) {
            }
        }

        // Footer field ids and labels are parallel semicolon lists from configuration, matched by
        // position.
        String footer = getFooterFields();
        String footerFieldsLbls = getFooterFieldLabels();
        // Footer rows are only built when footer ids are configured and the datalist returned at
        // least one row.
        if (footer != null && rows != null && rows.size() > 0) {
            String[] footerFields = footer.split(";");
            String[] footerFieldsLabels = footerFieldsLbls.split(";");
            //Footer
            if (footerFields.length > 0) {
                for (int i = 0; i < footerFields.length; i++) {
                    String footerField = footerFields[i];
                    String fLbl = footerFieldsLabels[i];
                    String fData = "";
                    // Footer values come from the first datalist row only. A FormRow is read
                    // through getProperty, and any other row is treated as a HashMap keyed by
                    // field id.
                    if (rows.get(0) instanceof FormRow) {
                        FormRow footerContent = (FormRow) rows.get(0);
                        fData = footerContent.getProperty(footerField);
                    } else {
                        HashMap footerContent = (HashMap) rows.get(0);
                        fData = (String) footerContent.get(footerField);
                    }
                    // Each footer entry gets its own sheet row, with the label in column 0 and the
                    // value in column 1.
                    HSSFRow tempRow = sheet.createRow(currentRow++);

                    //Field Label
                    HSSFCell tempCell = tempRow.createCell(0);
                    tempCell.setCellValue(fLbl);

                    //Field value
                    HSSFCell tempCell2 = tempRow.createCell(1);
                    tempCell2.setCellValue(fData);
                }
            }

        }

    }

    /**
     * Turns each header row into one line. Only columns whose value is non-null are written, each
     * followed by a semicolon. Header lines can therefore be shorter than detail lines and always
     * end in ';' when any value is present. Example: running number "0", company code "A", all
     * else null gives "0;A;".
     */
    public void generateHeaderCSV(ResultSet rsHead, OutputStream out) throws IOException {
        try {
            while (rsHead.next()) {

                // The line is rebuilt from empty for every row, so values never carry over from
                // the previous header row.
                String lineH = "";

                if (rsHead.getString("c_runningNo") != null) {
                    lineH = lineH + rsHead.getString("c_runningNo");
                    lineH = lineH + ";";
                }

                if (rsHead.getString("c_company_code") != null) {
                    lineH = lineH + rsHead.getString("c_company_code");
                    lineH = lineH + ";";
                }
                if (rsHead.getString("c_document_date") != null) {
                    lineH = lineH + rsHead.getString("c_document_date");
                    lineH = lineH + ";";
                }
                if (rsHead.getString("c_account") != null) {
                    lineH = lineH + rsHead.getString("c_account");
                    lineH = lineH + ";";
                }
                if (rsHead.getString("c_amount") != null) {
                    // Thousands separators are stripped from the amount so the number does not
                    // contain commas. For example, "1,234.50" becomes "1234.50".
                    lineH = lineH + rsHead.getString("c_amount").replace(",", "");
                    lineH = lineH + ";";
                }
                if (rsHead.getString("c_tax_code") != null) {
                    lineH = lineH + rsHead.getString("c_tax_code");
                    lineH = lineH + ";";
                }
                if (rsHead.getString("c_item_text") != null) {
                    lineH = lineH + rsHead.getString("c_item_text");
                    lineH = lineH + ";";
                }
                if (rsHead.getString("c_business_area") != null) {
                    lineH = lineH + rsHead.getString("c_business_area");
                    lineH = lineH + ";";
                }
                if (rsHead.getString("c_cost_center") != null) {
                    lineH = lineH + rsHead.getString("c_cost_center");
                    lineH = lineH + ";";
                }
                if (rsHead.getString("c_wbs_element") != null) {
                    lineH = lineH + rsHead.getString("c_wbs_element");
                    lineH = lineH + ";";
                }
                if (rsHead.getString("c_profit_center") != null) {
                    lineH = lineH + rsHead.getString("c_profit_center");
                    lineH = lineH + ";";
                }
                if (rsHead.getString("c_sf_account") != null) {
                    lineH = lineH + rsHead.getString("c_sf_account");
                    lineH = lineH + ";";
                }
                if (rsHead.getString("c_sub_account") != null) {
                    lineH = lineH + rsHead.getString("c_sub_account");
                    lineH = lineH + ";";
                }
                if (rsHead.getString("c_trading_partner") != null) {
                    lineH = lineH + rsHead.getString("c_trading_partner");
                    lineH = lineH + ";";
                }
                if (rsHead.getString("c_special_gl_indicator") != null) {
                    lineH = lineH + rsHead.getString("c_special_gl_indicator");
                    lineH = lineH + ";";
                }
                if (rsHead.getString("c_dunning_area") != null) {
                    lineH = lineH + rsHead.getString("c_dunning_area");
                    lineH = lineH + ";";
                }
                if (rsHead.getString("c_dunning_block") != null) {
                    lineH = lineH + rsHead.getString("c_dunning_block");
                    lineH = lineH + ";";
                }
                if (rsHead.getString("c_payment_block_key") != null) {
                    lineH = lineH + rsHead.getString("c_payment_block_key");
                    lineH = lineH + ";";
                }
                if (rsHead.getString("c_terms_of_payment_key") != null) {
                    lineH = lineH + rsHead.getString("c_terms_of_payment_key");
                    lineH = lineH + ";";
                }
                if (rsHead.getString("c_payment_method") != null) {
                    lineH = lineH + rsHead.getString("c_payment_method");
                    lineH = lineH + ";";
                }
                if (rsHead.getString("c_assignment_no") != null) {
                    lineH = lineH + rsHead.getString("c_assignment_no");
                    lineH = lineH + ";";
                }
                if (rsHead.getString("c_consolidation_trans_type") != null) {
                    lineH = lineH + rsHead.getString("c_consolidation_trans_type");
                    lineH = lineH + ";";
                }
                if (rsHead.getString("c_quantity") != null) {
                    lineH = lineH + rsHead.getString("c_quantity");
                    lineH = lineH + ";";
                }
                if (rsHead.getString("c_base_UOM") != null) {
                    lineH = lineH + rsHead.getString("c_base_UOM");
                    lineH = lineH + ";";
                }
                if (rsHead.getString("c_no_of_invoice") != null) {
                    lineH = lineH + rsHead.getString("c_no_of_invoice");
                    lineH = lineH + ";";
                }
                if (rsHead.getString("c_reconcilation_acc") != null) {
                    lineH = lineH + rsHead.getString("c_reconcilation_acc");
                    lineH = lineH + ";";
                }
                if (rsHead.getString("c_partner_bank_type") != null) {
                    lineH = lineH + rsHead.getString("c_partner_bank_type");
                    lineH = lineH + ";";
                }
                if (rsHead.getString("c_product") != null) {
                    lineH = lineH + rsHead.getString("c_product");
                    lineH = lineH + ";";
                }
                if (rsHead.getString("c_name1") != null) {
                    lineH = lineH + rsHead.getString("c_name1");
                    lineH = lineH + ";";
                }
                if (rsHead.getString("c_name2") != null) {
                    lineH = lineH + rsHead.getString("c_name2");
                    lineH = lineH + ";";
                }
                if (rsHead.getString("c_postal_code") != null) {
                    lineH = lineH + rsHead.getString("c_postal_code");
                    lineH = lineH + ";";
                }
                if (rsHead.getString("c_city") != null) {
                    lineH = lineH + rsHead.getString("c_city");
                    lineH = lineH + ";";
                }
                if (rsHead.getString("c_country_key") != null) {
                    lineH = lineH + rsHead.getString("c_country_key");
                    lineH = lineH + ";";
                }
                if (rsHead.getString("c_house_no_street") != null) {
                    lineH = lineH + rsHead.getString("c_house_no_street");
                    lineH = lineH + ";";
                }
                if (rsHead.getString("c_po_box") != null) {
                    lineH = lineH + rsHead.getString("c_po_box");
                    lineH = lineH + ";";
                }
                if (rsHead.getString("c_bank_acc_no") != null) {
                    lineH = lineH + rsHead.getString("c_bank_acc_no");
                    lineH = lineH + ";";
                }
                if (rsHead.getString("c_bank_no") != null) {
                    lineH = lineH + rsHead.getString("c_bank_no");
                    lineH = lineH + ";";
                }
                if (rsHead.getString("c_bank_country_key") != null) {
                    lineH = lineH + rsHead.getString("c_bank_country_key");
                    lineH = lineH + ";";
                }
                if (rsHead.getString("c_tax_no_1") != null) {
                    lineH = lineH + rsHead.getString("c_tax_no_1");
                    lineH = lineH + ";";
                }
                if (rsHead.getString("c_tax_no_2") != null) {
                    lineH = lineH + rsHead.getString("c_tax_no_2");
                    lineH = lineH + ";";
                }
                if (rsHead.getString("c_region") != null) {
                    lineH = lineH + rsHead.getString("c_region");
                    lineH = lineH + ";";
                }
                if (rsHead.getString("c_language") != null) {
                    lineH = lineH + rsHead.getString("c_language");
                    lineH = lineH + ";";
                }
                if (rsHead.getString("c_tax_jurisdiction") != null) {
                    lineH = lineH + rsHead.getString("c_tax_jurisdiction");
                    lineH = lineH + ";";
                }
                if (rsHead.getString("c_payment_method_sublement") != null) {
                    lineH = lineH + rsHead.getString("c_payment_method_sublement");
                    lineH = lineH + ";";
                }
                if (rsHead.getString("c_business_unit") != null) {
                    lineH = lineH + rsHead.getString("c_business_unit");
                    lineH = lineH + ";";
                }
                if (rsHead.getString("c_bankno") != null) {
                    lineH = lineH + rsHead.getString("c_bankno");
                    lineH = lineH + ";";
                }
                if (rsHead.getString("c_bankcountrykey") != null) {
                    lineH = lineH + rsHead.getString("c_bankcountrykey");
                    lineH = lineH + ";";
                }
                if (rsHead.getString("c_TN1") != null) {
                    lineH = lineH + rsHead.getString("c_TN1");
                    lineH = lineH + ";";
                }
                if (rsHead.getString("c_maturity") != null) {
                    lineH = lineH + rsHead.getString("c_maturity");
                    lineH = lineH + ";";
                }
                if (rsHead.getString("c_sales_channel") != null) {
                    lineH = lineH + rsHead.getString("c_sales_channel");
                    lineH = lineH + ";";
                }
                if (rsHead.getString("c_language2") != null) {
                    lineH = lineH + rsHead.getString("c_language2");
                    lineH = lineH + ";";
                }
                if (rsHead.getString("c_tax_jurisdiction2") != null) {
                    lineH = lineH + rsHead.getString("c_tax_jurisdiction2");
                    lineH = lineH + ";";
                }
                if (rsHead.getString("c_PMS2") != null) {
                    lineH = lineH + rsHead.getString("c_PMS2");
                    lineH = lineH + ";";
                }
                if (rsHead.getString("c_reference_key_1") != null) {
                    lineH = lineH + rsHead.getString("c_reference_key_1");
                    lineH = lineH + ";";
                }
                if (rsHead.getString("c_reference_key_2") != null) {
                    lineH = lineH + rsHead.getString("c_reference_key_2");
                    lineH = lineH + ";";
                }
                if (rsHead.getString("c_reference_key_3") != null) {
                    lineH = lineH + rsHead.getString("c_reference_key_3");
                    lineH = lineH + ";";
                }

                // Bytes use the platform default charset, and each line ends with CRLF.
                out.write(lineH.getBytes());
                out.write("\r\n".getBytes());

            }
        } catch (SQLException ex) {
            // A SQL error stops reading this result set and is printed to standard output. Lines
            // already written stay in the stream, and IOExceptions still propagate.
            System.out.println("Database error:");
            ex.printStackTrace();
        }
    }

    /**
     * Turns each detail row into one line holding every listed column in fixed order. A null
     * becomes an empty field instead of being skipped, so every detail line has the same number of
     * fields. For example, a row with only a running number of "5" gives "5" followed by the
     * remaining empty fields separated by semicolons.
     */
    public void generateCSV(ResultSet rsMain, OutputStream out) throws IOException {
        try {

            while (rsMain.next()) {

                String runningNo = rsMain.getString("c_runningNo");
                String company_code = rsMain.getString("c_company_code");
                String document_date = rsMain.getString("c_document_date");
                String account = rsMain.getString("c_account");
                // The amount is null-guarded before its commas are stripped, because replace would
                // fail on null. It becomes "" when the column is null.
                String amount = Objects.toString(rsMain.getString("c_amount"), "").replace(",", "");
                String tax_code = rsMain.getString("c_tax_code");
                String item_text = rsMain.getString("c_item_text");
                String business_area = rsMain.getString("c_business_area");
                String cost_center = rsMain.getString("c_cost_center");
                String wbs_element = rsMain.getString("c_wbs_element");
                String profit_center = rsMain.getString("c_profit_center");
                String sf_account = rsMain.getString("c_sf_account");
                String sub_account = rsMain.getString("c_sub_account");
                String trading_partner = rsMain.getString("c_trading_partner");
                String special_gl_indicator = rsMain.getString("c_special_gl_indicator");
                String dunning_area = rsMain.getString("c_dunning_area");
                String dunning_block = rsMain.getString("c_dunning_block");
                String payment_block_key = rsMain.getString("c_payment_block_key");
                String terms_of_payment_key = rsMain.getString("c_terms_of_payment_key");
                String payment_method = rsMain.getString("c_payment_method");
                String assignment_no = rsMain.getString("c_assignment_no");
                String consolidation_trans_type = rsMain.getString("c_consolidation_trans_type");
                String quantity = rsMain.getString("c_quantity");
                String base_UOM = rsMain.getString("c_base_UOM");
                String no_of_invoice = rsMain.getString("c_no_of_invoice");
                String reconcilation_acc = rsMain.getString("c_reconcilation_acc");
                String partner_bank_type = rsMain.getString("c_partner_bank_type");
                String product = rsMain.getString("c_product");
                String name1 = rsMain.getString("c_name1");
                String name2 = rsMain.getString("c_name2");
                String postal_code = rsMain.getString("c_postal_code");
                String city = rsMain.getString("c_city");
                String country_key = rsMain.getString("c_country_key");
                String house_no_street = rsMain.getString("c_house_no_street");
                String po_box = rsMain.getString("c_po_box");
                String bank_acc_no = rsMain.getString("c_bank_acc_no");
                String bank_no = rsMain.getString("c_bank_no");
                String bank_country_key = rsMain.getString("c_bank_country_key");
                String tax_no_1 = rsMain.getString("c_tax_no_1");
                String tax_no_2 = rsMain.getString("c_tax_no_2");
                String region = rsMain.getString("c_region");
                String language = rsMain.getString("c_language");
                String tax_jurisdiction = rsMain.getString("c_tax_jurisdiction");
                String payment_method_sublement = rsMain.getString("c_payment_method_sublement");
                String business_unit = rsMain.getString("c_business_unit");
                String bankno = rsMain.getString("c_bankno");
                String bankcountrykey = rsMain.getString("c_bankcountrykey");
                String TN1 = rsMain.getString("c_TN1");
                String maturity = rsMain.getString("c_maturity");
                String sales_channel = rsMain.getString("c_sales_channel");
                String language2 = rsMain.getString("c_language2");
                String tax_jurisdiction2 = rsMain.getString("c_tax_jurisdiction2");
                String PMS2 = rsMain.getString("c_PMS2");
                String reference_key_1 = rsMain.getString("c_reference_key_1");
                String reference_key_2 = rsMain.getString("c_reference_key_2");
                String reference_key_3 = rsMain.getString("c_reference_key_3");

                // Fields are joined with ';' and there is no trailing separator, unlike header
                // lines. Values are written as-is, so a value that itself contains ';' adds extra
                // fields to the line.
                String lineM = String.format("%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s;%s",
                        Objects.toString(runningNo, ""), Objects.toString(company_code, ""), Objects.toString(document_date, ""), Objects.toString(account, ""), Objects.toString(amount, ""), Objects.toString(tax_code, ""), Objects.toString(item_text, ""), Objects.toString(business_area, ""), Objects.toString(cost_center, ""), Objects.toString(wbs_element, ""),
                        Objects.toString(profit_center, ""), Objects.toString(sf_account, ""), Objects.toString(sub_account, ""), Objects.toString(trading_partner, ""), Objects.toString(special_gl_indicator, ""), Objects.toString(dunning_area, ""), Objects.toString(dunning_block, ""), Objects.toString(payment_block_key, ""), Objects.toString(terms_of_payment_key, ""), Objects.toString(payment_method, ""),
                        Objects.toString(assignment_no, ""), Objects.toString(consolidation_trans_type, ""), Objects.toString(quantity, ""), Objects.toString(base_UOM, ""), Objects.toString(no_of_invoice, ""), Objects.toString(reconcilation_acc, ""), Objects.toString(partner_bank_type, ""), Objects.toString(product, ""), Objects.toString(name1, ""), Objects.toString(name2, ""),
                        Objects.toString(postal_code, ""), Objects.toString(city, ""), Objects.toString(country_key, ""), Objects.toString(house_no_street, ""), Objects.toString(po_box, ""), Objects.toString(bank_acc_no, ""), Objects.toString(bank_no, ""), Objects.toString(bank_country_key, ""), Objects.toString(tax_no_1, ""), Objects.toString(tax_no_2, ""),
                        Objects.toString(region, ""), Objects.toString(language, ""), Objects.toString(tax_jurisdiction, ""), Objects.toString(payment_method_sublement, ""), Objects.toString(business_unit, ""), Objects.toString(bankno, ""), Objects.toString(bankcountrykey, ""), Objects.toString(TN1, ""), Objects.toString(maturity, ""), Objects.toString(sales_channel, ""),
                        Objects.toString(language2, ""), Objects.toString(tax_jurisdiction2, ""), Objects.toString(PMS2, ""), Objects.toString(reference_key_1, ""), Objects.toString(reference_key_2, ""), Objects.toString(reference_key_3, ""));
                // Encoded with the platform default charset and ended with CRLF, the same as
                // header lines.
                out.write(lineM.getBytes());
                out.write("\r\n".getBytes());

            }

        } catch (SQLException ex) {
            // Same handling as in the header writer: SQL errors are printed and end this group's
            // details, while stream errors propagate to writeResponse.
            System.out.println("Database error:");
            ex.printStackTrace();
        }
    }

    /**
     * Reads the configured "reportTitle" property.
     */
    private String getReportTitle() {
        return getPropertyString("reportTitle");
    }

    /**
     * Semicolon-separated field ids whose values become footer rows. A null value disables the
     * footer.
     */
    private String getFooterFields() {
        return getPropertyString("footerFieldId");
    }

    /**
     * Semicolon-separated labels matched by position to the footer field ids.
     */
    private String getFooterFieldLabels() {
        return getPropertyString("footerFieldLabel");
    }

    /**
     * Semicolon list of field ids. It is meant to be passed to generateMap with one of the two
     * format lists below.
     */
    private String getColumnDateFieldIds() {
        return getPropertyString("columnFieldId");
    }

    /**
     * Semicolon list of source date patterns, matched by position to the column field ids.
     */
    private String getOriDateFormats() {
        return getPropertyString("oriDateFormat");
    }

    /**
     * Semicolon list of output date patterns, matched by position to the column field ids.
     */
    private String getDisplayDateFormat() {
        return getPropertyString("displayDateFormat");
    }

    /**
     * Reformats one field's value from its source pattern to its display pattern, looking up both
     * by field id. In every other case, including a parse error, it returns the input unchanged.
     * For example, with source "yyyy-MM-dd" and display "dd/MM/yyyy", the day and year swap
     * positions.
     */
    private String decorateDateField(String field, String fData, Map<String, String> oriDateMap, Map<String, String> displayDateMap) {
        // Both maps and the value must be non-empty before any parsing is tried. A null or empty
        // value passes through untouched.
        if (oriDateMap != null && oriDateMap.size() > 0 && fData != null && fData.length() > 0 && displayDateMap != null && displayDateMap.size() > 0) {
            try {
                String oriFormat = oriDateMap.get(field);
                String displayFormat = displayDateMap.get(field);
                // A field with no entry in either map is left as it is.
                if (oriFormat != null && oriFormat.length() > 0 && displayFormat != null && displayFormat.length() > 0) {
                    // A new formatter is built per call, so the shared reportTime instance is
                    // never involved. SimpleDateFormat is lenient by default, so out-of-range
                    // parts roll over instead of failing.
                    Date tempDate = new SimpleDateFormat(oriFormat).parse(fData);
                    if (tempDate != null) {
                        return new SimpleDateFormat(displayFormat).format(tempDate);
                    }
                }
            } catch (Exception ex) {
                // A value that does not match its source pattern is logged, and control falls
                // through to return the raw value.
                LogUtil.error(getClassName(), ex, "Fail to parse date format of " + fData);
            }
        }
        // Unchanged input is the fallback for every path that did not format a date.
        return fData;
    }

    /**
     * Builds a map from field id to format by pairing two semicolon lists by position. For
     * example, "d1;d2" and "yyyy-MM-dd;dd/MM/yyyy" give d1 mapped to yyyy-MM-dd and d2 mapped to
     * dd/MM/yyyy.
     */
    private Map<String, String> generateMap(String fieldIds, String formats) {
        Map<String, String> tempMap = new HashMap<String, String>();
        // If either list is null or empty, the result is an empty map, which makes
        // decorateDateField return values unchanged.
        if (fieldIds != null && fieldIds.length() > 0 && formats != null && formats.length() > 0) {
            String[] dateFieldIdArrays = fieldIds.split(";");
            String[] dateFormatArrays = formats.split(";");
            if (dateFieldIdArrays != null && dateFieldIdArrays.length > 0 && dateFormatArrays != null && dateFormatArrays.length > 0) {
                // The loop runs over the id list, so the format list needs at least as many
                // entries as the id list. A repeated id keeps the format paired with its last
                // occurrence.
                for (int i = 0; i < dateFieldIdArrays.length; i++) {
                    tempMap.put(dateFieldIdArrays[i], dateFormatArrays[i]);
                }
            }
        }
        // Always returns a map, possibly empty, and never null.
        return tempMap;
    }
}
