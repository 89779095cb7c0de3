/*
 * Builds a spreadsheet report of fleet benefit records and streams it to the browser as a file
 * download when a data list action runs. executeAction gets the current request and response, the
 * list's rows and columns, and hands them to writeResponse. writeResponse sets the download
 * headers and creates a workbook with three bold title rows, a blank row and a fixed header row.
 * It then adds one sheet row per record from a SQL query on the app_fd_bikFile table, resolving
 * many cells through hash variable lookups keyed by the stored ids. Failures are logged and
 * reported in the response instead of being thrown to the caller.
 */
package org.prinevik.tutorial;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;
import java.util.TimeZone;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.sql.DataSource;

import org.apache.poi.hssf.usermodel.HSSFRichTextString;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.RichTextString;
import org.apache.poi.ss.usermodel.Row;
import org.prinevik.apps.app.service.AppPluginUtil;
import org.prinevik.apps.app.service.AppUtil;
import org.prinevik.apps.datalist.model.DataList;
import org.prinevik.apps.datalist.model.DataListActionDefault;
import org.prinevik.apps.datalist.model.DataListActionResult;
import org.prinevik.apps.datalist.model.DataListCollection;
import org.prinevik.apps.datalist.model.DataListColumn;
import org.prinevik.commons.util.LogUtil;
import org.prinevik.workflow.model.WorkflowAssignment;
import org.prinevik.workflow.util.WorkflowUtil;

/**
 * Data list action plugin: the metadata methods describe it to the platform, and executeAction
 * produces the download.
 */
public class DownloadExcelCustomizeFleet extends DataListActionDefault {

    /**
     * Message bundle base path that getLabel and getDescription pass, together with getClassName,
     * to resolve localized text.
     */
    private final static String MESSAGE_PATH = "messages/DownloadExcelCustomizeFleet";
    protected static SimpleDateFormat reportTime = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a");
    
    @Override
    public String getName() {
        return "Download Excel Customize Fleet";
    }

    @Override
    public String getVersion() {
        return "5.0.1";
    }

    @Override
    public String getClassName() {
        return this.getClass().getName();
    }

    @Override
    public String getLabel() {
        return AppPluginUtil.getMessage("org.prinevik.tutorial.DownloadExcelCustomizeFleet.pluginLabel", getClassName(), MESSAGE_PATH);
    }

    @Override
    public String getDescription() {
        return AppPluginUtil.getMessage("org.prinevik.tutorial.DownloadExcelCustomizeFleet.pluginDesc", getClassName(), MESSAGE_PATH);
    }

    @Override
    public String getPropertyOptions() {
        // Loads the JSON property definition from the classpath; the final argument lets the same
        // message bundle translate its labels.
        return AppUtil.readPluginResource(getClassName(), "/properties/downloadExcelCustomizeFleet.json", null, true, MESSAGE_PATH);
    }

    /**
     * Label to display for this action, taken from the "label" property.
     *
     * @return String label (the text used for the action link in DataList)
     */
    @Override
    public String getLinkLabel() {
        // Comes from the "label" property defined in downloadExcelCustomizeFleet.json and set when
        // the action is configured.
        return getPropertyString("label");
    }

    /**
     * No href is used for this action
     */
    @Override
    public String getHref() {
        return "";
    }

    /**
     * Target of the action link
     */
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

    /**
     * Return the value if a confirmation is required for a link to perform this
     * action
     */
    @Override
    public String getConfirmation() {
        return "";
    }

    @Override
    public DataListActionResult executeAction(DataList dataList, String[] rowKeys) {
        DataListActionResult result = new DataListActionResult();
        result.setType("REDIRECT");
        HttpServletRequest request = WorkflowUtil.getHttpServletRequest();
        try {
            // Requests getSize() rows starting at offset 0, so the whole list is fetched in one
            // page.
            DataListCollection rows = dataList.getRows(dataList.getSize(), 0);
            DataListColumn[] columns = dataList.getColumns();
            HttpServletResponse response = WorkflowUtil.getHttpServletResponse();
            // The download name and content type are fixed here rather than taken from properties.
            writeResponse(request, response, rows, columns, "BIK_File.xls", "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
		}catch(Exception ex){
            // Any failure, including one thrown from writeResponse, is only logged, so the caller
            // still receives a result object.
            LogUtil.error(getClassName(), ex, "Fail to generate Excel");
        }
        return new DataListActionResult();
    }

    protected void writeResponse(HttpServletRequest request, HttpServletResponse response, DataListCollection rows, DataListColumn[] columns, String filename, String contentType) throws IOException, ServletException, SQLException {
        // The stream is taken before the headers are set and is closed in the outer finally
        // whether or not the workbook gets written.
        OutputStream out = response.getOutputStream();
        
        try {
            // init response
            String name = URLEncoder.encode(filename, "UTF8").replaceAll("\\+", "%20");
            response.setHeader("Content-Disposition", "attachment; filename=" + name + "; filename*=UTF-8''" + name);
            response.setContentType(contentType+"; charset=UTF-8");
			// HSSFWorkbook writes the binary .xls format, which matches the .xls extension of the
			// download name.
			HSSFWorkbook workbook = new HSSFWorkbook();
            HSSFSheet sheet = workbook.createSheet();
			Font underlineFont = workbook.createFont();
            underlineFont.setUnderline(Font.U_SINGLE);
			CellStyle style = workbook.createCellStyle();
            style.setFont(underlineFont);
			Font boldFont = workbook.createFont();
			// Font height is in twentieths of a point, so 200 gives a 10 point font.
			boldFont.setFontHeight((short)200);
			boldFont.setBold(true);
			
            Connection con = null;
            try {
                // The connection comes from the "setupDataSource" bean in the application context
                // and is closed in the inner finally block.
                DataSource ds = (DataSource) AppUtil.getApplicationContext().getBean("setupDataSource");
                con = ds.getConnection();

                // The sheet is only built and written while the connection is open; otherwise the
                // response is closed with no body.
                if (!con.isClosed()) {
                    // write each row
                    int rowCount = 0;
                    
					//1st Header Row
					String year = AppUtil.processHashVariable("#"+"date.yyyy"+"#", null, "html", null);
					// Each hash variable, such as #currentUser.username#, is resolved for the
					// current user; the year from #date.yyyy# goes into the title row.
					String username = AppUtil.processHashVariable("#"+"currentUser.username"+"#", null, "html", null);
					String firstName = AppUtil.processHashVariable("#"+"currentUser.firstName"+"#", null, "html", null);
					String lastName = AppUtil.processHashVariable("#"+"currentUser.lastName"+"#", null, "html", null);
					
					
					// rowCount is post-incremented for every created row: title rows take indexes
					// 0 to 2, the blank row 3, the header row 4, and data starts at 5.
					Row rowHeader1 = sheet.createRow(rowCount++);
					Cell cell1 = rowHeader1.createCell(0);
					// applyFont with one argument formats the whole string in the bold font.
					RichTextString richString = new HSSFRichTextString("Associates' Company / Functional / Lease Cars " + year + " Benefits In Kind");
					richString.applyFont(boldFont);
					cell1.setCellValue(richString);
	                
					//2nd Header Row
					Row rowHeader2 = sheet.createRow(rowCount++);
					Cell cell2 = rowHeader2.createCell(0);
					Calendar now = Calendar.getInstance();
					// The pattern uses a 12-hour clock with an AM/PM marker, so 14:05:09 is
					// written as 02:05:09 PM; the fixed Asia/Kuala_Lumpur zone makes the stamp
					// independent of the server's zone.
					SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss a");
        			TimeZone malaysianTimeZone = TimeZone.getTimeZone("Asia/Kuala_Lumpur");
        			dateFormat.setTimeZone(malaysianTimeZone);
					RichTextString richString2 = new HSSFRichTextString("Generated On : "+dateFormat.format(now.getTime()));
					richString2.applyFont(boldFont);
					cell2.setCellValue(richString2);
					
					//3rd Header Row
					Row rowHeader3 = sheet.createRow(rowCount++);
					Cell cell3 = rowHeader3.createCell(0);
					RichTextString richString3 = new HSSFRichTextString("Generated By : "+username+" "+firstName+" "+lastName);
					richString3.applyFont(boldFont);
					cell3.setCellValue(richString3);
					

					// An empty row separates the title block from the column headers.
					sheet.createRow(rowCount++);

					int columnCountDH = 0;
					Row rowDatalistHeader = sheet.createRow( rowCount++);
					// The order of these labels must match both the SELECT column order and the
					// order in which cells are written for each data row below.
					String[] headerLabelArrStrings = {"Record ID", "User ID", "Name", "Company", "Business Area", "Department", "Model", "Model Code", "Reg No", "Chassis", "Category", "Collect/Start Date", "Return/End Date", "Vehicle Status", "Record Status"};
					for (String headerLabel : headerLabelArrStrings) {
						// columnCountDH++ places the fifteen labels in columns 0 to 14,
						// upper-cased.
						generateHeader(rowDatalistHeader, boldFont, headerLabel.toUpperCase(), columnCountDH++);
					}
					// Stored dates are yyyy-MM-dd text and are rewritten as day, abbreviated month
					// name and two-digit year; the month name follows the JVM default locale.
					DateFormat originalFormat = new SimpleDateFormat("yyyy-MM-dd");
					DateFormat targetFormat = new SimpleDateFormat("dd-MMM-yy");
					
					// Reads every record of the table with no filter and no ordering, so the sheet
					// rows follow the database's return order.
					String mainSQL = "SELECT c_runningNo, c_userId, c_name,  c_company, c_businessArea, c_department, c_approvedVehicleModel, c_modelCode, c_regNo, c_chassisNo, c_category, c_estDeliveryDate, c_returnDate, c_status, c_recordStatus FROM app_fd_bikFile";
					PreparedStatement mainStmt = con.prepareStatement(mainSQL);
					ResultSet rsMain = mainStmt.executeQuery();
					// Each record becomes one sheet row, with columnCount advancing so that cells
					// land under the matching header.
					while (rsMain.next()) {
						Row row = sheet.createRow(rowCount++);
                        int columnCount = 0;
                        Cell cell = row.createCell(columnCount++);
                        // getString returns null for SQL NULL, so the getObject check turns
                        // missing values into empty cells.
                        cell.setCellValue(rsMain.getObject("c_runningNo") != null ? rsMain.getString("c_runningNo"):"");//Record ID
                        cell = row.createCell(columnCount++);
                        cell.setCellValue(rsMain.getObject("c_userId") != null ? rsMain.getString("c_userId"):"");//User ID
                        cell = row.createCell(columnCount++);
                        // The stored value is a user id; the cell shows that user's first and last
                        // name joined by a space.
                        cell.setCellValue(AppUtil.processHashVariable("#"+"user."+rsMain.getString("c_name")+".firstName"+"#", null, "html", null)
						+ " " + AppUtil.processHashVariable("#"+"user."+rsMain.getString("c_name")+".lastName"+"#", null, "html", null));//Name
                        cell = row.createCell(columnCount++);
						String company = rsMain.getObject("c_company") != null ? rsMain.getString("c_company"):"";
                        // Written as "id - organization name", with the name looked up in the
                        // s_company form by the stored id.
                        cell.setCellValue(company+" - "+AppUtil.processHashVariable("#"+"form.s_company.organizationName["+rsMain.getString("c_company")+"]"+"#", null, "html", null));//Company
                        cell = row.createCell(columnCount++);
						String baId = rsMain.getObject("c_businessArea") != null ? rsMain.getString("c_businessArea"):"";
                        // Written as "id - name", with the department name looked up in the
                        // s_businessCenter form by the business area id.
                        cell.setCellValue(baId+" - "+AppUtil.processHashVariable("#"+"form.s_businessCenter.departmentName["+baId+"]"+"#", null, "html", null));//Business Area(Profile)
                        cell = row.createCell(columnCount++);
                        // Unlike company and business area, the raw id is not shown; both the code
                        // and the name are looked up from the s_department form.
                        cell.setCellValue(AppUtil.processHashVariable("#"+"form.s_department.departmentCode["+rsMain.getString("c_department")+"]"+"#", null, "html", null)
						+ " - " + AppUtil.processHashVariable("#"+"form.s_department.departmentName["+rsMain.getString("c_department")+"]"+"#", null, "html", null));//Department
                        cell = row.createCell(columnCount++);
						String approvedVehicleModel = rsMain.getObject("c_approvedVehicleModel") != null ? rsMain.getString("c_approvedVehicleModel"):"";
						// The lookup result is processed a second time. An unresolved hash
						// variable keeps its surrounding '#' characters, which the check below
						// relies on.
						String masterListId = AppUtil.processHashVariable(AppUtil.processHashVariable("#"+"form.s_fleetCar.id["+approvedVehicleModel+"]"+"#", null, "html", null), null, "html", null);
						// Only when the result neither starts nor ends with '#' is the record
						// treated as found; otherwise the raw stored value stays in the cell.
						if (!masterListId.startsWith("#") && !masterListId.endsWith("#")) {
							// A found fleet car record is shown as "model - regNo", both read from
							// the same record.
							approvedVehicleModel = AppUtil.processHashVariable("#"+"form.s_fleetCar.model["+approvedVehicleModel+"]"+"#", null, "html", null)+" - "+AppUtil.processHashVariable("#"+"form.s_fleetCar.regNo["+approvedVehicleModel+"]"+"#", null, "html", null);
						}
                        cell.setCellValue(approvedVehicleModel);//Model - Reg No(Fleet Master List)
                        cell = row.createCell(columnCount++);
                        cell.setCellValue(rsMain.getObject("c_modelCode") != null ? rsMain.getString("c_modelCode"):"");//Model Code
                        cell = row.createCell(columnCount++);
                        cell.setCellValue(rsMain.getObject("c_regNo") != null ? rsMain.getString("c_regNo"):"");//Reg No
                        cell = row.createCell(columnCount++);
                        cell.setCellValue(rsMain.getObject("c_chassisNo") != null ? rsMain.getString("c_chassisNo"):"");//Chassis
                        cell = row.createCell(columnCount++);
                        // The stored category id is replaced by its category label from the
                        // s_f_category form.
                        cell.setCellValue(AppUtil.processHashVariable("#"+"form.s_f_category.category["+rsMain.getString("c_category")+"]"+"#", null, "html", null));//Category
                        cell = row.createCell(columnCount++);
						String estDeliveryDateStr = rsMain.getObject("c_estDeliveryDate") != null ? rsMain.getString("c_estDeliveryDate"):"";
						// Empty values skip parsing. A value that does not match yyyy-MM-dd makes
						// parse throw, which aborts the whole export through the catch below.
						if (!estDeliveryDateStr.equals("")) {
							Date estDeliveryDate = originalFormat.parse(estDeliveryDateStr);
							estDeliveryDateStr = targetFormat.format(estDeliveryDate);
						}
                        cell.setCellValue(estDeliveryDateStr);//Collect/Start Date
                        cell = row.createCell(columnCount++);
						String returnDateStr = rsMain.getObject("c_returnDate") != null ? rsMain.getString("c_returnDate"):"";
						if (!returnDateStr.equals("")) {
							Date returnDateDate = originalFormat.parse(returnDateStr);
							returnDateStr = targetFormat.format(returnDateDate);
						}
                        cell.setCellValue(returnDateStr);//Return/End Date
                        cell = row.createCell(columnCount++);
                        cell.setCellValue(rsMain.getObject("c_status") != null ? rsMain.getString("c_status"):"");//Vehicle Status
                        cell = row.createCell(columnCount++);
                        cell.setCellValue(rsMain.getObject("c_recordStatus") != null ? rsMain.getString("c_recordStatus"):"");//Record Status
                        
                    }
					
					// auto-size data columns, then fix the widths of the first and category columns
					LogUtil.info("getPhysicalNumberOfRows", sheet.getPhysicalNumberOfRows() + "");
					// Starting at index 5 skips the title, blank and header rows, so only data
					// rows drive the sizing.
					for(int i=5; i<sheet.getPhysicalNumberOfRows(); i++){
						Row row = sheet.getRow(i);
						
						// Column 0 is skipped here and given a fixed width below. Each column is
						// measured again for every data row, and the true flag makes merged cells
						// count in the width.
						for(int j=1; j<row.getPhysicalNumberOfCells(); j++){
							LogUtil.info("getPhysicalNumberOfCells", row.getPhysicalNumberOfCells() + "");
							Cell cell = row.getCell(j);
							CellStyle cellStyle = cell.getCellStyle();
							if(cellStyle == null) {
								cellStyle = cell.getSheet().getWorkbook().createCellStyle();
							}
							sheet.autoSizeColumn(j, true);
						}
					}
					// Widths are in 1/256 of a character: 3840 is 15 characters for column 0 and
					// 5632 is 22 characters for column 10 (Category), set after auto-sizing so
					// they take effect.
					sheet.setColumnWidth(0, 3840);
					sheet.setColumnWidth(10, 5632);

                    // Nothing reaches the stream until the whole sheet is built, so an exception
                    // earlier leaves no workbook data in the response.
                    workbook.write(out);
                }
            } catch (Exception ex) {
                LogUtil.error("Error", ex, "Error Generating Excel");
                // Answers with status 500 and a short message instead of rethrowing.
                response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, "Error Generating Excel");
            }
             finally {
                try {
                    if (con != null) {
                        // Errors while closing the connection are ignored so they do not replace
                        // the outcome of the export.
                        con.close();
                    }
                } catch (SQLException ex) {
                }
            }
        } finally {
            // Runs in every case, so the response stream is flushed and closed even after an error
            // or when the connection was closed.
            out.flush();
            out.close();
        }
    }
	
	/**
	 * Writes one header label into a new cell at columnCountDH as rich text in boldFont; the style
	 * fetched from the cell is set back on the same cell.
	 */
	public void generateHeader(Row rowDatalistHeader, Font boldFont, String cellValue, int columnCountDH){
		Cell cellDH = rowDatalistHeader.createCell(columnCountDH);
		RichTextString richString = new HSSFRichTextString(cellValue);
		richString.applyFont(boldFont);
		cellDH.setCellValue(richString);
		CellStyle cellStyle = cellDH.getCellStyle();
		cellDH.setCellStyle(cellStyle);
	}
}
