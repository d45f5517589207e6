/*
 * Builds a streaming Excel workbook for a report view and writes it to a given output stream.
 * generateXLS reads the view name from the request and asks NCMReportXLSUtil for header aliases
 * and row data, both keyed by sheet name. generateCells then takes each sheet in insertion order,
 * first creating the sheet with its styled header row and then filling data rows beneath it. Each
 * step logs and swallows its own exceptions instead of passing them up.
 */
package com.adventnet.ncm.client.report;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.xssf.streaming.SXSSFCell;
import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

public class NCMReportXLSGenerator {
    private static final Logger LOGGER = Logger.getLogger(NCMReportXLSGenerator.class.getName());
    /**
     * Shared instance handed out by getInstance; volatile so a thread reading it outside the lock
     * sees a fully built object.
     */
    private static volatile NCMReportXLSGenerator instance = null;

    public NCMReportXLSGenerator() {
        super();
    }

    /**
     * Creates the shared generator lazily and returns it; the null check is repeated inside the
     * lock so two threads racing past the first check still create only one instance.
     */
    public static NCMReportXLSGenerator getInstance() {
        if (instance == null) {
            synchronized (NCMReportXLSGenerator.class) {
                instance = (instance == null) ? new NCMReportXLSGenerator() : instance;
            }
        }
        return instance;
    }

    public void generateXLS(
            final HttpServletRequest request, final HttpServletResponse response, final OutputStream os,
            final HashMap criteriaMap) throws Exception {

        // SXSSF keeps a window of rows in memory and spills older ones to temporary files, which
        // dispose in the finally block removes whether or not writing succeeded.
        SXSSFWorkbook wb = new SXSSFWorkbook();
        Map columnSheets = new HashMap(), columnAlias = new HashMap();
        LinkedHashMap rowMap = new LinkedHashMap();
        try {
            NCMReportXLSUtil xlsUtil = new NCMReportXLSUtil();
            String viewName = request
                    .getParameter("CUSTOMIZE_DATA_VIEWNAME");

            // Without a view name the header alias map stays empty, yet the row fetch below still
            // runs with the null name.
            if (viewName != null) {
                columnSheets = xlsUtil.getSheetsAndColumnHeaders(viewName, criteriaMap);
                columnAlias = NCMReportXLSUtil.getInstance().getColumnAlias(columnSheets);
            }
            rowMap = NCMReportXLSUtil.fetchRowValues(viewName, criteriaMap);
            generateCells(wb, columnAlias, rowMap);
            wb.write(os);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "@@@ Exception while generating XLS @@@", e);
        } finally {
            wb.dispose();
        }
    }

    /**
     * rowMap maps a sheet name to a Vector of row maps; columnAlias maps the same name to its
     * ordered Vector of header strings, which also serves as the key list for reading each row.
     */
    public void generateCells(SXSSFWorkbook wb, Map columnAlias,
            LinkedHashMap rowMap) {
        try {
            String sheetName;
            Vector rowValues, sheetHeaders;
            final Iterator iter = rowMap.entrySet().iterator();
            while (iter.hasNext()) {
                Map.Entry<String, Vector> entry = (Map.Entry<String, Vector>) iter.next();
                sheetName = entry.getKey();
                rowValues = entry.getValue();
                sheetHeaders = (Vector) columnAlias.get(sheetName);
                // Header creation must come first because it creates the sheet that createRows
                // then looks up by name.
                createColumnHeaders(wb, sheetName, sheetHeaders);
                createRows(wb, sheetName, rowValues, sheetHeaders);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "@@@ Exception while creating column headers @@@", e);
        }
    }

    public void createRows(SXSSFWorkbook wb, String sheetName,
            Vector rowValues, Vector sheetHeaders) {
        try {
            Map cellData;
            SXSSFSheet sheet = wb.getSheet(sheetName);
            for (int i = 0; i < rowValues.size(); i++) {
                cellData = (HashMap) rowValues.get(i);
                // Data starts on row 1 because row 0 holds the headers; e.g. the third row map (i
                // = 2) lands on sheet row 3.
                final int rowNum = i + 1;
                SXSSFRow row = sheet.createRow(rowNum);
                for (int j = 0; j < sheetHeaders.size(); j++) {
                    // Cells follow header order, so column j holds the value stored under header
                    // j; a header absent from the row map becomes [NA].
                    Object cellValue = cellData.get(sheetHeaders.get(j));
                    if (cellValue == null) {
                        cellValue = "[NA]";
                    }
                    createCell(row, j, cellValue.toString());
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "@@@ Exception while generating rows @@@", e);
        }
    }

    public void createColumnHeaders(SXSSFWorkbook wb, String sheetName,
            Vector sheetHeaders) {
        try {
            SXSSFSheet sheet = wb.createSheet(sheetName);
            sheet.setDefaultColumnWidth(20);
            SXSSFRow row = sheet.createRow(0);
            for (int i = 0; i < sheetHeaders.size(); i++) {
                String headerTitle = (String) sheetHeaders.get(i);
                createHeaderCell(wb, row, i, headerTitle);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,
                    "@@@ Exception while creating column headers @@@", e);
        }
    }

    public void createHeaderCell(SXSSFWorkbook wb, SXSSFRow row, int column,
            String value) {
        try {
            CellStyle cellStyle = null;
            // Columns 0 and 1 each get a newly built style, while column 2 and later reuse the
            // style already set on cell 0, so cell 0 must exist before any later column is
            // created.
            cellStyle = (column > 1) ? row.getCell(0).getCellStyle() : getHeaderCellStyle(wb);
            SXSSFCell cell = row.createCell(column);
            cell.setCellValue(value);
            cell.setCellStyle(cellStyle);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "@@@ Exception in createHeaderCell @@@", e);
        }
    }

    public CellStyle getHeaderCellStyle(SXSSFWorkbook wb) {
        CellStyle cellStyle = wb.createCellStyle();
        try {
            cellStyle.setAlignment(HorizontalAlignment.CENTER);
            cellStyle.setBorderBottom(BorderStyle.THIN);
            cellStyle.setBorderTop(BorderStyle.THIN);
            cellStyle.setBorderLeft(BorderStyle.THIN);
            cellStyle.setBorderRight(BorderStyle.THIN);
            cellStyle.setFillForegroundColor(IndexedColors.LEMON_CHIFFON.getIndex());
            cellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            cellStyle.setFont(wb.createFont());
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "### Exception in creating cellStyle : ", e);
        }
        return cellStyle;
    }

    public void createCell(SXSSFRow row, int column, String val) {
        try {
            SXSSFCell cell = row.createCell(column);
            // Both a missing value and the text null in any letter case show as [NA], the same
            // placeholder createRows uses for absent keys.
            if(val == null || val.equalsIgnoreCase("null")) {
                val = "[NA]";
            }
            cell.setCellValue(val);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "### Exception in createCell : ", e);
        }
    }

}
