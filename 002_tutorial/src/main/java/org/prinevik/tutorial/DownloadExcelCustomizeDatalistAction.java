/*
 * Builds a downloadable spreadsheet for a data list action. executeAction gathers the list's rows
 * and hands them to writeResponse, which sets attachment headers and reads the app_fd_uploadPVIFT
 * table through a pooled connection. It picks distinct c_linkedId groups using up to three
 * optional LIKE filters, and generateRecords writes each group's rows in c_sort order, returning
 * the next free row index so groups stack without gaps. An EOF marker row follows, then optional
 * label/value footer rows taken from the first data list row, and the in-memory workbook is
 * streamed out. The connection is closed before the footer is built, and the output stream is
 * flushed and closed on every exit path.
 */
package org.prinevik.tutorial;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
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
 * Data list action plugin whose label, description and property form come from plugin resources
 * under MESSAGE_PATH; its link getters return empty strings, so the file generation in
 * executeAction is the whole of its behaviour.
 */
public class DownloadExcelCustomizeDatalistAction extends DataListActionDefault {

    /**
     * Resource bundle base shared by the label, description and property option lookups below.
     */
    private final static String MESSAGE_PATH = "messages/DownloadExcelCustomizeDatalistAction";

    /**
     * Shared static formatter whose pattern gives day/month/year, then a 12-hour clock (hh) with
     * an AM/PM marker (a).
     */
    protected static SimpleDateFormat reportTime = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a");

    public String getName() {
        return "Download Excel Customize Datalist Action";
    }

    public String getVersion() {
        return "5.0.1";
    }

    public String getClassName() {
        return this.getClass().getName();
    }

    public String getLabel() {
        // The message key is resolved against MESSAGE_PATH, with the class name as the plugin
        // context.
        return AppPluginUtil.getMessage("org.prinevik.tutorial.DownloadExcelCustomizeDatalistAction.pluginLabel", getClassName(), MESSAGE_PATH);
    }

    public String getDescription() {
        return AppPluginUtil.getMessage("org.prinevik.tutorial.DownloadExcelCustomizeDatalistAction.pluginDesc", getClassName(), MESSAGE_PATH);
    }

    public String getPropertyOptions() {
        // The property form definition is read from the JSON resource on the plugin's classpath,
        // with MESSAGE_PATH passed for message lookups.
        return AppUtil.readPluginResource(getClassName(), "/properties/downloadExcelCustomizeDatalistAction.json", null, true, MESSAGE_PATH);
    }

    public String getLinkLabel() {
        // Button text comes straight from the configured label property.
        return getPropertyString("label");
    }

    /**
     * The href, href param, href column and confirmation getters all return empty strings, so this
     * action supplies no link target or confirmation text of its own.
     */
    public String getHref() {
        return "";
    }

    public String getTarget() {
        return "_self";
    }

    public String getHrefParam() {
        return "";
    }

    public String getHrefColumn() {
        return "";
    }

    public String getConfirmation() {
        return "";
    }
    
    /**
     * These three getters return property strings that writeResponse treats as optional substring
     * filters; an empty string switches a filter off.
     */
    private String getReferenceKey1Filter(){
        return getPropertyString("referenceKey1Filter");
    }
    
    private String getBusinessAreaFilter(){
        return getPropertyString("businessAreaFilter");
    }
    
    private String getCostCenterFilter(){
        return getPropertyString("costCenterFilter");    
    }

    /**
     * Fetches every row of the list and streams the file straight to the current servlet response.
     * Any exception is logged and not rethrown, and the method returns a new, default
     * DataListActionResult.
     */
    public DataListActionResult executeAction(DataList dataList, String[] rowKeys) {
        DataListActionResult result = new DataListActionResult();
        result.setType(DataListActionResult.TYPE_REDIRECT);

        HttpServletRequest request = WorkflowUtil.getHttpServletRequest();
        HttpServletResponse response;
        
        try {
            // getRows(size, 0) asks for all rows from offset 0; writeResponse reads only the first
            // of them, to fill footer values.
            DataListCollection rows = dataList.getRows(dataList.getSize(), 0);
            DataListColumn[] columns = dataList.getColumns();
            response = WorkflowUtil.getHttpServletResponse();
            // The filename and content type are fixed here; writeResponse URL-encodes the name
            // before putting it in the headers.
            writeResponse(request, response, rows, columns, "PaymentVoucherIFT.xls", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        } catch (Exception ex) {
            // Only logged, so the caller still gets a result object even when no file reached the
            // client.
            LogUtil.error(getClassName(), ex, "Fail to generate Excel");
        }

        return new DataListActionResult();
    }

    /**
     * Builds the whole workbook in memory and writes it to the response body. On a database or
     * row-writing failure it sends a 500 error and returns early without writing the workbook,
     * while the outer finally still flushes and closes the stream.
     */
    protected void writeResponse(HttpServletRequest request, HttpServletResponse response, DataListCollection rows, DataListColumn[] columns, String filename, String contentType) throws IOException, ServletException, SQLException {
        // This method owns the stream, and the outer finally closes it on every path, including
        // the early return after sendError.
        OutputStream out = response.getOutputStream();
        try {
            // URLEncoder turns spaces into '+', which is rewritten to %20 so both header forms
            // decode to the same name; for example 'My File.xls' becomes My%20File.xls.
            String name = URLEncoder.encode(filename, "UTF8").replaceAll("\\+", "%20");

            // Sends the plain filename plus the extended filename* form tagged UTF-8, so a client
            // reading either parameter gets the same encoded name.
            response.setHeader("Content-Disposition", "attachment; filename=" + name + "; filename*=UTF-8''" + name);
            response.setContentType(contentType + "; charset=UTF-8");

            // HSSF builds the binary .xls format entirely in memory, and nothing reaches the
            // client until workbook.write.
            HSSFWorkbook workbook = new HSSFWorkbook();
            HSSFSheet sheet = workbook.createSheet();

            // Next free row for the footer. It is set only after the data rows and EOF marker
            // exist, so it stays 0 if the connection turns out to be closed.
            int currentRow = 0;
            Connection con = null;
            try {

                // The connection comes from the application context's setupDataSource bean and is
                // released in the inner finally below.
                DataSource ds = (DataSource)AppUtil.getApplicationContext().getBean("setupDataSource");
                con = ds.getConnection();

                // When the connection reports closed, no data or EOF row is written and the footer
                // starts at row 0.
                if (!con.isClosed()) {
                    // generate data into excel file
                    int rowCount = 0;
                    
                    // Matches at most three rows whose c_sort contains 001, 002 or 003. The main
                    // query below excludes these patterns, along with 004.
                    String headerSQL = "SELECT id, dateCreated, dateModified, createdBy, createdByName, modifiedBy, modifiedByName, \n" +
"c_runningNo, c_company_code, c_document_date, c_account, c_amount,\n" +
"c_tax_code, c_item_text, c_business_area, c_cost_center, c_wbs_element, \n"+
"c_profit_center, c_sf_account, c_sub_account, c_trading_partner, c_special_gl_indicator, \n" +
"c_dunning_area, c_dunning_block, c_payment_block_key, c_terms_of_payment_key, c_payment_method, \n" +
"c_assignment_no, c_consolidation_trans_type, c_quantity, c_base_UOM, c_no_of_invoice, \n" +
"c_reconcilation_acc, c_partner_bank_type, c_product, c_name1, c_name2, \n" +
"c_postal_code, c_city, c_country_key, c_house_no_street, c_po_box, \n" +
"c_bank_acc_no, c_bank_no, c_bank_country_key, c_tax_no_1, c_tax_no_2, \n" +
"c_region, c_language, c_tax_jurisdiction, c_payment_method_sublement, c_business_unit, \n" +
"c_bankno, c_bankcountrykey, c_TN1, \n" +
"c_maturity, c_sales_channel, \n" +
"c_language2, c_tax_jurisdiction2, c_PMS2, \n" +
"c_reference_key_1, c_reference_key_2, c_reference_key_3, c_linkedId, c_sort FROM app_fd_uploadPVIFT \n" +
"WHERE c_sort LIKE '%001%' \n" +
"OR c_sort LIKE '%002%' \n" +
"OR c_sort LIKE '%003%' LIMIT 3";
                              
                    PreparedStatement headerStmt = con.prepareStatement(headerSQL);
                    headerStmt.executeQuery();
                    
                    // The base query takes linked ids only from rows whose c_sort contains none of
                    // 001 to 004. Filters are appended with AND, and a later GROUP BY collapses
                    // the result to one row per c_linkedId.
                    String mainSQL = "SELECT c_linkedId FROM app_fd_uploadPVIFT WHERE c_sort NOT LIKE '%001%' \n" +
"AND c_sort NOT LIKE '%002%' \n" +
"AND c_sort NOT LIKE '%003%' \n" +
"AND c_sort NOT LIKE '%004%' ";
                    
                    String rK1Filter = getReferenceKey1Filter();
                    String bAFilter = getBusinessAreaFilter();
                    String cCFilter = getCostCenterFilter();
                    
                    LogUtil.info("rK1Filter", rK1Filter);
                    LogUtil.info("bAFilter", bAFilter);
                    LogUtil.info("cCFilter", cCFilter);
                    
                    // The number of non-empty filters selects the switch branch that writes the
                    // WHERE fragment.
                    int notEmptyCount = 0;
                    
                    String[] filterArr = new String[]{
                        rK1Filter, bAFilter, cCFilter
                    };
                    
                    // A filter counts as set whenever its length is non-zero, so a value made only
                    // of spaces still adds a condition.
                    for(int x = 0; x < filterArr.length; x++){
                        if(!(filterArr[x].length() == 0)){
                            notEmptyCount++;
                        }
                    }
                    
                    LogUtil.info("test", String.valueOf(notEmptyCount));
                    
                    // filter values bound to the placeholders in order
                    List<String> filterParams = new ArrayList<>();
                    
                    // The count picks the branch, and the nested checks pick which filters apply.
                    // Each value is wrapped as %value% for a substring match and added to
                    // filterParams in the same order as its placeholder. For example, only
                    // costCenterFilter = 'CC1' gives count 1, SQL '... AND c_cost_center LIKE ?'
                    // and parameter '%CC1%'. A count of 0 matches no case and adds nothing.
                    switch(notEmptyCount){
                        case 1:
                            mainSQL += " AND ";
                            // The checks follow a fixed precedence, reference key, then business
                            // area, then cost center; with a count of 1 exactly one of them holds.
                            if(!(rK1Filter.length() == 0)){
                                mainSQL += "c_reference_key_1 LIKE ?";
                                filterParams.add("%" + rK1Filter + "%");
                            }else if(!(bAFilter.length() == 0)){
                                mainSQL += "c_business_area LIKE ?";
                                filterParams.add("%" + bAFilter + "%");
                            }else if(!(cCFilter.length() == 0)){
                                mainSQL += "c_cost_center LIKE ?";
                                filterParams.add("%" + cCFilter + "%");
                            }
                            break;
                        case 2:
                            mainSQL += " AND ";
                            // With a count of 2, exactly one of these three pairs matches, because
                            // the count rules out all three being set.
                            if(!(rK1Filter.length() == 0) && !(bAFilter.length() == 0)){
                                mainSQL += "c_reference_key_1 LIKE ? AND c_business_area LIKE ?";
                                filterParams.add("%" + rK1Filter + "%");
                                filterParams.add("%" + bAFilter + "%");
                            }else if(!(rK1Filter.length() == 0) && !(cCFilter.length() == 0)){
                                mainSQL += "c_reference_key_1 LIKE ? AND c_cost_center LIKE ?";
                                filterParams.add("%" + rK1Filter + "%");
                                filterParams.add("%" + cCFilter + "%");
                            }else if(!(bAFilter.length() == 0) && !(cCFilter.length() == 0)){
                                mainSQL += "c_business_area LIKE ? AND c_cost_center LIKE ?";
                                filterParams.add("%" + bAFilter + "%");
                                filterParams.add("%" + cCFilter + "%");
                            }
                            
                            break;
                        case 3:
                            mainSQL += " AND ";
                            // All three conditions are combined with AND, so a row must match
                            // every filter.
                            mainSQL += "c_reference_key_1 LIKE ? AND c_business_area LIKE ? AND c_cost_center LIKE ?";
                            filterParams.add("%" + rK1Filter + "%");
                            filterParams.add("%" + bAFilter + "%");
                            filterParams.add("%" + cCFilter + "%");
                            break;
                    }
                    
                    // Appended after any filters, so the grouping applies to the rows the filters
                    // kept.
                    mainSQL += " GROUP BY c_linkedId";
                    
                    PreparedStatement mainStmt = con.prepareStatement(mainSQL);
                    // JDBC parameter indexes start at 1, so list position p binds to placeholder p
                    // + 1, which keeps the values aligned with the order the SQL was built in.
                    for (int p = 0; p < filterParams.size(); p++) {
                        mainStmt.setString(p + 1, filterParams.get(p));
                    }
                    ResultSet rsMain = mainStmt.executeQuery();
                    
                    // Runs one detail query per linked id; groups are written in whatever order
                    // the grouped query returns them.
                    while(rsMain.next()){
                        String linkedId = rsMain.getString("c_linkedId");
                        
                        // ORDER BY c_sort keeps each group's lines in sort sequence, and SELECT *
                        // supplies every column generateRecords reads by name.
                        String selectedSQL = "SELECT * FROM app_fd_uploadPVIFT WHERE c_linkedId = ? ORDER BY c_sort ASC";
                        PreparedStatement stmtSel = con.prepareStatement(selectedSQL);
                        stmtSel.setString(1, linkedId);
                        ResultSet rsSel = stmtSel.executeQuery();
                        
                        // Passing rowCount in and taking the return value back makes each group
                        // begin on the row right after the previous group; for example two groups
                        // of 3 rows fill rows 0-2 and 3-5.
                        rowCount = generateRecords(rsSel, sheet, rowCount);
                    }
                    
                    // The EOF marker goes in the first column of the row after the last record.
                    // With 5 records in rows 0-4, EOF lands on row 5 and rowCount becomes 6.
                    Row row = sheet.createRow(rowCount++);
                    Cell cell = row.createCell(0);
                    cell.setCellValue("EOF");
                    // The footer begins directly under the EOF row.
                    currentRow = rowCount;
                }
            } catch (Exception ex) {
                // Any failure in connecting, querying or writing rows ends here. A 500 is sent and
                // the method returns, skipping the footer and the workbook write.
                LogUtil.error("Error", ex, "Error Generating Excel");
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Error Generating Excel");
                return;
            } finally {
                // Errors while closing are swallowed, so they cannot replace an earlier exception
                // or stop the footer from being written.
                try {
                    if (con != null) {
                        con.close();//make sure connection is closed
                    }
                } catch (SQLException e) {
                }
            }

            //start adding the footer fields
            String footer = getFooterFields();
            String footerFieldsLbls = getFooterFieldLabels();

            // The footer needs configured field ids and at least one data list row. Labels are
            // split in parallel, so label i goes with field i, and the label list must have at
            // least as many entries as the field list.
            if (footer != null && rows != null && rows.size() > 0) {
                // Both strings are semicolon-separated; for example ids 'total;count' with labels
                // 'Total;Count' give two footer rows.
                String[] footerFields = footer.split(";");
                String[] footerFieldsLabels = footerFieldsLbls.split(";");

                if (footerFields.length > 0) {
                    for (int i = 0; i < footerFields.length; i++) {
                        String footerFieldId = footerFields[i];
                        String footerLabel = footerFieldsLabels[i];
                        String footerValue = "";

                        // Every footer value comes from the first data list row only, whatever i
                        // is.
                        Object footerContent = rows.get(0);

                        // A row may be a FormRow or a plain HashMap, and either is read by the
                        // field id.
                        if (footerContent instanceof FormRow) {
                            FormRow temp = (FormRow) rows.get(0);
                            footerValue = temp.getProperty(footerFieldId);
                        } else {
                            HashMap tempHashMap = (HashMap) rows.get(0);
                            footerValue = ((String) tempHashMap.get(footerFieldId));
                        }
                                                
                        // Each footer pair takes its own row from currentRow onward, with the
                        // label in column 0 and the value in column 1.
                        HSSFRow tempRow = sheet.createRow(currentRow++);
                        HSSFCell tempCell = tempRow.createCell(0);
                        tempCell.setCellValue(footerLabel);

                        HSSFCell tempCell2 = tempRow.createCell(1);
                        tempCell2.setCellValue(footerValue);
                    }
                }
            }

            // The workbook is serialised to the response only after every data, EOF and footer row
            // exists.
            workbook.write(out);
        } finally {
            // Also runs after the sendError return, so the stream is closed on every path.
            out.flush();
            out.close();
        }
    }
    
    /**
     * Reads the result set to its end and writes one sheet row per record, starting at rowCount,
     * then returns the index of the next free row; an empty set returns rowCount unchanged. Values
     * are read by column name and written in a fixed order to columns 0 through 55. Only c_amount
     * can become a numeric cell, and a ParseException escapes if an amount passes the character
     * check but the number parser rejects it.
     */
    protected int generateRecords(ResultSet result, HSSFSheet sheet, int rowCount) throws SQLException, ParseException{
        while (result.next()) {
            String c_runningNo = result.getString("c_runningNo");
            String c_company_code = result.getString("c_company_code");
            String c_document_date = result.getString("c_document_date");
            String c_account = result.getString("c_account");
            String c_amount = result.getString("c_amount");
            String c_tax_code = result.getString("c_tax_code");
            String c_item_text = result.getString("c_item_text");
            String c_business_area = result.getString("c_business_area");
            String c_cost_center = result.getString("c_cost_center");
            String c_wbs_element = result.getString("c_wbs_element");
            String c_profit_center = result.getString("c_profit_center");
            String c_sf_account = result.getString("c_sf_account");
            String c_sub_account = result.getString("c_sub_account");
            String c_trading_partner = result.getString("c_trading_partner");
            String c_special_gl_indicator = result.getString("c_special_gl_indicator");
            String c_dunning_area = result.getString("c_dunning_area");
            String c_dunning_block = result.getString("c_dunning_block");
            String c_payment_block_key = result.getString("c_payment_block_key");
            String c_terms_of_payment_key = result.getString("c_terms_of_payment_key");
            String c_payment_method = result.getString("c_payment_method");
            String c_assignment_no = result.getString("c_assignment_no");
            String c_consolidation_trans_type = result.getString("c_consolidation_trans_type");
            String c_quantity = result.getString("c_quantity");
            String c_base_UOM = result.getString("c_base_UOM");
            String c_no_of_invoice = result.getString("c_no_of_invoice");
            String c_reconcilation_acc = result.getString("c_reconcilation_acc");
            String c_partner_bank_type = result.getString("c_partner_bank_type");
            String c_product = result.getString("c_product");
            String c_name1 = result.getString("c_name1");
            String c_name2 = result.getString("c_name2");
            String c_postal_code = result.getString("c_postal_code");
            String c_city = result.getString("c_city");
            String c_country_key = result.getString("c_country_key");
            String c_house_no_street = result.getString("c_house_no_street");
            String c_po_box = result.getString("c_po_box");
            String c_bank_acc_no = result.getString("c_bank_acc_no");
            String c_bank_no = result.getString("c_bank_no");
            String c_bank_country_key = result.getString("c_bank_country_key");
            String c_tax_no_1 = result.getString("c_tax_no_1");
            String c_tax_no_2 = result.getString("c_tax_no_2");
            String c_region = result.getString("c_region");
            String c_language = result.getString("c_language");
            String c_tax_jurisdiction = result.getString("c_tax_jurisdiction");
            String c_payment_method_sublement = result.getString("c_payment_method_sublement");
            String c_business_unit = result.getString("c_business_unit");
            String c_bankno = result.getString("c_bankno");
            String c_bankcountrykey = result.getString("c_bankcountrykey");
            String c_TN1 = result.getString("c_TN1");
            String c_maturity = result.getString("c_maturity");
            String c_sales_channel = result.getString("c_sales_channel");
            String c_language2 = result.getString("c_language2");
            String c_tax_jurisdiction2 = result.getString("c_tax_jurisdiction2");
            String c_PMS2 = result.getString("c_PMS2");
            String c_reference_key_1 = result.getString("c_reference_key_1");
            String c_reference_key_2 = result.getString("c_reference_key_2");
            String c_reference_key_3 = result.getString("c_reference_key_3");
            
            // rowCount is a local copy; the post-increment moves it past each written row, which
            // is the value handed back to the caller.
            Row row = sheet.createRow(rowCount++);
            // The column index advances with each createCell, so cell order exactly follows the
            // order of the statements below.
            int columnCount = 0;
            
            Cell cell = row.createCell(columnCount++);
            cell.setCellValue(c_runningNo);
            
            cell = row.createCell(columnCount++);
            cell.setCellValue(c_company_code);
            
            cell = row.createCell(columnCount++);
            cell.setCellValue(c_document_date);
            
            cell = row.createCell(columnCount++);
            cell.setCellValue(c_account);
            
            cell = row.createCell(columnCount++);
            
            // purely numeric amounts are written as numbers, anything else as text
            if(c_amount != null && c_amount.length() > 0 && !Pattern.compile("[^0-9,.]").matcher(c_amount).find()){
                        // Parses with the JVM default locale, so that locale decides which
                        // separator is the decimal mark. Under a locale that uses '.' for
                        // decimals, '1,234.50' becomes 1234.5. Parsing stops at the first
                        // character it cannot use, and an input with no digits, such as ',',
                        // throws ParseException.
                        NumberFormat format = NumberFormat.getInstance(Locale.getDefault());
                        Number number = format.parse(c_amount);
                        double c_amountd = number.doubleValue();
                        cell.setCellValue(c_amountd);
            }else{
                // Amounts that fail the character check stay text, for example '-50', because the
                // minus sign is not among the allowed characters.
                cell.setCellValue(c_amount);
            }
            
            cell = row.createCell(columnCount++);
            cell.setCellValue(c_tax_code);
            
            cell = row.createCell(columnCount++);
            cell.setCellValue(c_item_text);
            
            cell = row.createCell(columnCount++);
            cell.setCellValue(c_business_area);
            
            cell = row.createCell(columnCount++);
            cell.setCellValue(c_cost_center);
            
            cell = row.createCell(columnCount++);
            cell.setCellValue(c_wbs_element);
            
            cell = row.createCell(columnCount++);
            cell.setCellValue(c_profit_center);
            
            cell = row.createCell(columnCount++);
            cell.setCellValue(c_sf_account);
            
            cell = row.createCell(columnCount++);
            cell.setCellValue(c_sub_account);
            
            cell = row.createCell(columnCount++);
            cell.setCellValue(c_trading_partner);
            
            cell = row.createCell(columnCount++);
            cell.setCellValue(c_special_gl_indicator);
            
            cell = row.createCell(columnCount++);
            cell.setCellValue(c_dunning_area);
            
            cell = row.createCell(columnCount++);
            cell.setCellValue(c_dunning_block);
            
            cell = row.createCell(columnCount++);
            cell.setCellValue(c_payment_block_key);
            
            cell = row.createCell(columnCount++);
            cell.setCellValue(c_terms_of_payment_key);
            
            cell = row.createCell(columnCount++);
            cell.setCellValue(c_payment_method);
            
            cell = row.createCell(columnCount++);
            cell.setCellValue(c_assignment_no);
            
            cell = row.createCell(columnCount++);
            cell.setCellValue(c_consolidation_trans_type);
            
            // Quantity, like every column except amount, is written as a string even when it holds
            // only digits.
            cell = row.createCell(columnCount++);
            cell.setCellValue(c_quantity);
            
            cell = row.createCell(columnCount++);
            cell.setCellValue(c_base_UOM);
            
            cell = row.createCell(columnCount++);
            cell.setCellValue(c_no_of_invoice);
            
            cell = row.createCell(columnCount++);
            cell.setCellValue(c_reconcilation_acc);
            
            cell = row.createCell(columnCount++);
            cell.setCellValue(c_partner_bank_type);
            
            cell = row.createCell(columnCount++);
            cell.setCellValue(c_product);
            
            cell = row.createCell(columnCount++);
            cell.setCellValue(c_name1);
            
            cell = row.createCell(columnCount++);
            cell.setCellValue(c_name2);
            
            cell = row.createCell(columnCount++);
            cell.setCellValue(c_postal_code);
            
            cell = row.createCell(columnCount++);
            cell.setCellValue(c_city);
            
            cell = row.createCell(columnCount++);
            cell.setCellValue(c_country_key);
            
            cell = row.createCell(columnCount++);
            cell.setCellValue(c_house_no_street);
            
            cell = row.createCell(columnCount++);
            cell.setCellValue(c_po_box);
            
            cell = row.createCell(columnCount++);
            cell.setCellValue(c_bank_acc_no);
            
            cell = row.createCell(columnCount++);
            cell.setCellValue(c_bank_no);
            
            cell = row.createCell(columnCount++);
            cell.setCellValue(c_bank_country_key);
            
            cell = row.createCell(columnCount++);
            cell.setCellValue(c_tax_no_1);
            
            cell = row.createCell(columnCount++);
            cell.setCellValue(c_tax_no_2);
            
            cell = row.createCell(columnCount++);
            cell.setCellValue(c_region);
            
            cell = row.createCell(columnCount++);
            cell.setCellValue(c_language);
            
            cell = row.createCell(columnCount++);
            cell.setCellValue(c_tax_jurisdiction);
            
            cell = row.createCell(columnCount++);
            cell.setCellValue(c_payment_method_sublement);
            
            cell = row.createCell(columnCount++);
            cell.setCellValue(c_business_unit);
            
            cell = row.createCell(columnCount++);
            cell.setCellValue(c_bankno);
            
            cell = row.createCell(columnCount++);
            cell.setCellValue(c_bankcountrykey);
            
            cell = row.createCell(columnCount++);
            cell.setCellValue(c_TN1);
            
            cell = row.createCell(columnCount++);
            cell.setCellValue(c_maturity);
            
            cell = row.createCell(columnCount++);
            cell.setCellValue(c_sales_channel);
            
            cell = row.createCell(columnCount++);
            cell.setCellValue(c_language2);
            
            cell = row.createCell(columnCount++);
            cell.setCellValue(c_tax_jurisdiction2);
            
            cell = row.createCell(columnCount++);
            cell.setCellValue(c_PMS2);
            
            // The three reference keys fill the last columns, 53 to 55.
            cell = row.createCell(columnCount++);
            cell.setCellValue(c_reference_key_1);
            
            cell = row.createCell(columnCount++);
            cell.setCellValue(c_reference_key_2);
            
            cell = row.createCell(columnCount++);
            cell.setCellValue(c_reference_key_3);
        }
        
        // Index of the first unused row, which becomes the next group's starting row.
        return rowCount;
    }

    //get the report title.
    private String getReportTitle() {
        return getPropertyString("reportTitle");
    }

    //get footer fields
    private String getFooterFields() {
        // Semicolon-separated field ids; writeResponse skips the footer entirely when this is
        // null.
        return getPropertyString("footerFieldId");
    }

    //get footer fields labels
    private String getFooterFieldLabels() {
        return getPropertyString("footerFieldLabel");
    }

    /**
     * This getter and the two below return semicolon-separated lists meant to be paired index by
     * index through generateMap: field ids, source date patterns and display date patterns.
     */
    private String getColumnDateFieldIds() {
        return getPropertyString("columnFieldId");
    }

    private String getOriDateFormats() {
        return getPropertyString("oriDateFormat");
    }

    private String getDisplayDateFormat() {
        return getPropertyString("displayDateFormat");
    }

    /**
     * Reformats one value from its field's source pattern to its display pattern. The input comes
     * back unchanged when either map is empty, the value is empty, or the field lacks a non-empty
     * pattern in both maps. For example, source 'yyyyMMdd' and display 'dd/MM/yyyy' reorder an
     * eight-digit value into day/month/year with slashes.
     */
    private String decorateDateField(String field, String fData, Map<String, String> oriDateMap, Map<String, String> displayDateMap) {
        if (oriDateMap != null && oriDateMap.size() > 0 && fData != null && fData.length() > 0 && displayDateMap != null && displayDateMap.size() > 0) {
            try {
                String oriFormat = oriDateMap.get(field);
                String displayFormat = displayDateMap.get(field);
                if (oriFormat != null && oriFormat.length() > 0 && displayFormat != null && displayFormat.length() > 0) {
                    // A new formatter is built on each call. It parses leniently by default, and a
                    // failed parse throws ParseException rather than returning null, so failures
                    // go to the catch block.
                    Date tempDate = new SimpleDateFormat(oriFormat).parse(fData);
                    if (tempDate != null) {
                        return new SimpleDateFormat(displayFormat).format(tempDate);
                    } else {
                        return fData;
                    }
                } else {
                    return fData;
                }
            } catch (Exception ex) {
                // After logging, control falls through and the raw value is returned.
                LogUtil.error(getClassName(), ex, "Fail to parse date format of " + fData);
            }
        }
        return fData;
    }

    /**
     * Pairs the i-th id with the i-th format and returns an empty map when either string is null
     * or empty. For example, ids 'a;b' with formats 'yyyyMMdd;dd/MM/yyyy' give a=yyyyMMdd and
     * b=dd/MM/yyyy. A duplicate id keeps its last format, and the loop runs over the ids, so the
     * format list must have at least as many entries.
     */
    private Map<String, String> generateMap(String fieldIds, String formats) {
        Map<String, String> tempMap = new HashMap<>();
        if (fieldIds != null && fieldIds.length() > 0 && formats != null && formats.length() > 0) {
            String[] dateFieldIdArrays = fieldIds.split(";");
            String[] dateFormatArrays = formats.split(";");
            if (dateFieldIdArrays != null && dateFieldIdArrays.length > 0 && dateFormatArrays != null && dateFormatArrays.length > 0) {
                for (int i = 0; i < dateFieldIdArrays.length; i++) {
                    tempMap.put(dateFieldIdArrays[i], dateFormatArrays[i]);
                }
            }
        }
        return tempMap;
    }

}
