/*
 * Collects named sheets in memory, each with a column id order, header text keyed by column id and
 * rows as maps, then writes them all as one streamed .xlsx workbook. Sheets must be added before
 * writeToStream, which writes them in the order they were added. Row 0 of each sheet holds the
 * headers and data starts at row 1.
 */
package com.adventnet.ncm.client.report;

import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.util.NCMServerUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import org.apache.poi.xssf.streaming.SXSSFRow;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

public class NCMXSSFWorkBook {

    private static final Logger LOGGER = Logger.getLogger(NCMXSSFWorkBook.class.getName());
    private List<NCMXSSFSheet> sheets = new ArrayList<NCMXSSFSheet>();

    /**
     * Appends a new sheet even when one with the same name already exists.
     */
    public void addSheet(String sheet_name,List<String> data_keys,HashMap sheet_headers,List<HashMap> rows) throws NCMException {
        NCMXSSFSheet ncm_sheet = new NCMXSSFSheet(sheet_name,data_keys,sheet_headers);
        ncm_sheet.addRows(rows);
        sheets.add(ncm_sheet);
    }

    /**
     * Appends the rows to every sheet whose name matches, ignoring case. If no sheet matches, the
     * rows are silently dropped.
     */
    public void addRows(String sheet_name,List<HashMap> rows) {
        for(NCMXSSFSheet ncm_sheet:sheets) {
            if(sheet_name.equalsIgnoreCase(ncm_sheet.display_name)) {
                ncm_sheet.addRows(rows);
            }
        }
    }

    public void writeToStream(OutputStream output_stream) throws IOException {
        writeToStream(output_stream,false);
    }

    public void writeToStream(OutputStream output_stream, boolean close_stream) throws IOException {
        SXSSFWorkbook workbook = null;
        try {
            workbook = new SXSSFWorkbook();
            for(NCMXSSFSheet sheet:sheets) {
                SXSSFSheet xss_sheet = workbook.createSheet(sheet.display_name);
                // The default width of 20 applies to every column of the sheet.
                xss_sheet.setDefaultColumnWidth(20);
                int index=0;
                SXSSFRow header_row = xss_sheet.createRow(0);
                for(String column_id:sheet.column_ids) {
                    String column_header = (String)sheet.header_info.get(column_id);
                    NCMReportXLSGenerator.getInstance().createHeaderCell(workbook,header_row,index++,column_header);
                }

                for(int i=0;i<sheet.table_data.size();i++) {
                    Map row_data = (HashMap)sheet.table_data.get(i);
                    int rowNum = i+1;

                    SXSSFRow data_row = xss_sheet.createRow(rowNum);
                    for(int j=0;j<sheet.column_ids.size();j++) {
                        Object cellValue = row_data.get(sheet.column_ids.get(j));
                        if(cellValue == null) {
                            // A missing value for a column id is written as "[NA]"; every other
                            // value is written as its toString text.
                            cellValue = "[NA]";
                        }
                        NCMReportXLSGenerator.getInstance().createCell(data_row,j,cellValue.toString());
                    }
                }
            }
            // Finally closes the caller's stream only when close_stream is true, and always calls
            // dispose, which deletes the temporary files that SXSSF creates.
            workbook.write(output_stream);
        }finally {
            if(close_stream) {
                NCMServerUtil.closeStream(output_stream);
            }
            if(workbook != null) {
                workbook.dispose();
            }
        }
    }

}
