/*
 * Checks the .xls file that DownloadExcelCustomizeDatalistAction builds from app_fd_uploadPVIFT,
 * read back through POI's HSSF reader on its first sheet. The table is filled once before all
 * tests. The bad-amount test removes its extra row in a finally block, so the other tests still
 * see only the shared rows. Rows are compared by company code through companies, with single-cell
 * checks for cell types, width and the footer.
 */
package org.prinevik.tutorial;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.prinevik.apps.datalist.model.DataListCollection;
import org.prinevik.apps.form.model.FormRow;
import org.prinevik.host.TestHost;

class DownloadExcelCustomizeDatalistActionTest {

    private static final String INSERT = "INSERT INTO app_fd_uploadPVIFT (id, c_linkedId, c_sort, c_runningNo, c_company_code, c_amount, c_business_area, c_cost_center, c_reference_key_1) VALUES ";

    @BeforeAll
    static void insertVouchers() throws Exception {
        TestHost.start();
        TestHost.execute("DELETE FROM app_fd_uploadPVIFT",
                INSERT + "('a1', 'L1', '006', '1', 'C100', '12 AB', 'BA1', 'CC2', 'REF-A')",
                INSERT + "('a0', 'L1', '005', '0', 'C100', '1,234.50', 'BA1', 'CC2', 'REF-A')",
                INSERT + "('b1', 'L2', '006', '1', 'C200', '5', 'BA2', 'CC2', 'REF-B')",
                INSERT + "('c1', 'L3', '001', '1', 'C300', '7', 'BA1', 'CC2', 'REF-C')");
    }

    private static Sheet download(String... properties) throws Exception {
        byte[] file = TestHost.download(new DownloadExcelCustomizeDatalistAction(), "PaymentVoucherIFT.xls", properties);
        return new HSSFWorkbook(new ByteArrayInputStream(file)).getSheetAt(0);
    }

    /** The company code of each row, "EOF" for the last. */
    private static List<String> companies(Sheet sheet) {
        List<String> companies = new ArrayList<>();
        for (Row row : sheet) {
            // getLastCellNum is the last cell index plus one. A row with more than one cell
            // therefore gives cell 1, the company. A one-cell row such as EOF gives cell 0. For
            // the footer row this yields its value, since its label sits in cell 0.
            companies.add(row.getCell(row.getLastCellNum() > 1 ? 1 : 0).getStringCellValue());
        }
        return companies;
    }

    @Test
    void writesTheRowsOfEachLinkedIdInSortOrderThenEof() throws Exception {
        Sheet sheet = download();

        // L1 gives two rows and L2 one, the same linked ids as in the CSV output. C300 of L3 is
        // not expected.
        assertEquals(List.of("C100", "C100", "C200", "EOF"), companies(sheet));
        assertEquals("0", sheet.getRow(0).getCell(0).getStringCellValue());
        // The amount 1,234.50 arrives as the number 1234.5. The non-numeric 12 AB in the next row
        // stays a text cell instead of failing.
        assertEquals(1234.5, sheet.getRow(0).getCell(4).getNumericCellValue());
        assertEquals(CellType.STRING, sheet.getRow(1).getCell(4).getCellType());
        assertEquals("12 AB", sheet.getRow(1).getCell(4).getStringCellValue());
        // 56 is one past the last index, so the header row spans cells 0 to 55. The reference key
        // sits in cell 53, as in the CSV layout.
        assertEquals(56, sheet.getRow(0).getLastCellNum());
        assertEquals("REF-A", sheet.getRow(0).getCell(53).getStringCellValue());
    }

    @Test
    void filtersNarrowTheLinkedIdsEachOnItsOwnColumn() throws Exception {
        assertEquals(List.of("C200", "EOF"), companies(download("referenceKey1Filter", "REF-B")));
        assertEquals(List.of("C100", "C100", "EOF"), companies(download("businessAreaFilter", "BA1", "costCenterFilter", "CC2")));
    }

    @Test
    void addsTheFooterFieldsOfTheFirstRowAfterEof() throws Exception {
        FormRow first = new FormRow();
        first.setProperty("total", "19");
        DataListCollection rows = new DataListCollection();
        rows.add(first);

        // Here the host hands the action one FormRow. The footer reads that row's total property,
        // while the table rows still come before it.
        byte[] file = TestHost.run(new DownloadExcelCustomizeDatalistAction(), rows, "footerFieldId", "total", "footerFieldLabel", "Total")
                .getContentAsByteArray();
        Sheet sheet = new HSSFWorkbook(new ByteArrayInputStream(file)).getSheetAt(0);

        assertEquals(List.of("C100", "C100", "C200", "EOF", "19"), companies(sheet));
        // The footer row comes after EOF, at row 4: the label Total in cell 0 and the value 19 in
        // cell 1.
        assertEquals("Total", sheet.getRow(4).getCell(0).getStringCellValue());
    }

    @Test
    void anAmountThatIsNoNumberIsAnErrorAndNoFile() throws Exception {
        // A bare . as the amount makes the response status 500 and gives no sheet. This differs
        // from 12 AB, which became text.
        TestHost.execute(INSERT + "('d1', 'L4', '006', '1', 'C400', '.', 'BA4', 'CC4', 'REF-D')");
        try {
            assertEquals(500, TestHost.run(new DownloadExcelCustomizeDatalistAction(), new DataListCollection()).getStatus());
        } finally {
            // Deleting d1 in finally keeps it out of the other tests, which share the table
            // whatever order JUnit runs them in.
            TestHost.execute("DELETE FROM app_fd_uploadPVIFT WHERE id = 'd1'");
        }
    }
}
