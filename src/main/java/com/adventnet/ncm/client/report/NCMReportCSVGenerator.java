package com.adventnet.ncm.client.report;

import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.nms.util.NmsUtil;

import java.io.IOException;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This Class is used to generate the CSV file
 */
public class NCMReportCSVGenerator {

    private static Logger logger = Logger.getLogger(NCMReportCSVGenerator.class.getName());

    /**
     * Constructor for the class
     */
    public NCMReportCSVGenerator() {
       
    }

    /**
     * This method is used to generate the CSV file
     *
     * @param request
     * @param response
     * @param os
     * @param reportDetailsMap
     * @throws Exception
     */
    public void generateCSV(HttpServletRequest request, HttpServletResponse response, OutputStream os, HashMap reportDetailsMap) throws Exception {
        String viewName = request.getParameter("CUSTOMIZE_DATA_VIEWNAME");
        String fname = RESTApiQueryUtil.getInstance().fileNameforReport(viewName);
        // Example name: "Device Inventory" exported at 14:05:09 on 3 March becomes
        // Device_Inventory_Mar_3_14_05_09.csv before URL encoding.
        SimpleDateFormat df = new SimpleDateFormat("MMM_d_H_mm_ss");
        String file_on_server = fname.replace(" ","_") + "_" + df.format(new Date()) + ".csv";
        file_on_server = URLEncoder.encode(file_on_server,"UTF-8");
        logger.log(Level.ALL, "CSV REPORt for --->" + viewName);
        Vector tableData = new Vector();
        Vector headerData = new Vector();
        ArrayList columnsList = new ArrayList();
        NCMReportCSVUtil csvUtil = NCMReportCSVUtil.getInstance();
        String fileName = request.getParameter("FileName");
        // A non-empty FileName parameter is taken as the full download file name
        if (fileName == null || fileName.length() < 1) {
            fileName = file_on_server;
        } else {
            fileName = URLEncoder.encode(fileName, "UTF-8");
        }
        // A null response is passed by the overload that writes only to the stream, so no download
        // headers are set.
        if(response != null){
            response.setHeader("Pragma", "public");
            response.setHeader("Cache-Control", "max-age=0");
            response.setHeader("Content-Disposition", "attachment; filename=" + fileName);
        }

        try {
			if(viewName != null ){
				// Only the report type "network_report" takes its header from the custom columns
				// map; all other reports get their columns from the view.
				boolean isHardwareCustomReports = (reportDetailsMap != null && reportDetailsMap.get("REPORT_TYPE") != null && reportDetailsMap.get("REPORT_TYPE").equals("network_report"));
				if(!isHardwareCustomReports){
					columnsList = csvUtil.getRequiredColumns(viewName,reportDetailsMap);
					headerData = csvUtil.getColumnDetail(columnsList, "ColumnAlias");
				}else{ //Hardware Custom reports
					HashMap customReportsColumnsMap = (HashMap)reportDetailsMap.get("CUSTOMREPORTS_COLUMNSMAP");
					headerData = getCustomReportsHeaderData(customReportsColumnsMap);
				}
				tableData = csvUtil.getSelectQueryForCSV(viewName,reportDetailsMap);
	            // The header row must come first, because each row's values are looked up by the
	            // header names in the same order.
	            generateHeader(headerData, os);
	            generateRows(tableData, headerData, os);
			}

        } catch (Exception e) {
            logger.log(Level.ALL, "EXCEPTION in generating csv report",e);
            e.printStackTrace();
        }
    }
    
    /**
     * Generates the CSV file without setting any response headers.
     * @param request
     * @param os
     * @param properties
     * @throws Exception
     */
    public void generateCSV(HttpServletRequest request, OutputStream os, HashMap properties) throws Exception
    {
    	generateCSV(request, null, os, properties);
    }

    /**
     * This method is to generate the header
     *
     * @param header
     * @param os
     * @throws IOException
     */
    private void generateHeader(Vector header, OutputStream os) throws IOException {
        StringBuilder sb = new StringBuilder();
        String columnName = "";
        if (header != null) {
            for (int i = 0; i < header.size(); i++) {
                columnName = (String) header.get(i);
                sb.append(columnName);
                // The last column ends the line instead of adding a comma; an empty header vector
                // writes nothing.
                if (i != (header.size() - 1)) {
                    sb.append(",");
                } else {
                    sb.append("\n");
                }
            }
            writeData(os, sb.toString());
        }
    }

    /**
     *
     * @param tableData
     * @param headerData
     * @param os
     * @throws IOException
     *
     * This is the method to generate the rows in the CSV format, Here we need to handle
     * the Quote delimiter character and also the comma delimiter for the particular column field
     */
    private void generateRows(Vector tableData,Vector headerData, OutputStream os) throws IOException {
        StringBuilder sb = null;
        HashMap roww = null;
        Object value;
        int headerLength =  headerData.size();
        if(tableData!= null && tableData.size() > 0){
            for(int i=0;i< tableData.size();i++){
                sb = new StringBuilder();
                roww = (HashMap)tableData.elementAt(i);
                for(int j=0;j<headerLength;j++){
                // As the Header and the rows are provided we can get the particular value using the datas
                    value = roww.get(headerData.get(j));
                    if(value == null){
                    	 sb.append("[NA]");
                    }
                    // Quotes are doubled first, and a value holding a comma or newline is then
                    // wrapped in quotes, so "a,b" becomes ""a,b"" only after escaping.
                    if(value instanceof String){
                        if(((String)value).indexOf("\"") != -1){
                            value = ((String)value).replace("\"", "\"\"");
                        }
                        if((((String)value).indexOf(",") != -1) || (((String)value).indexOf("\n") != -1 )){
                            value = "\"" + (String)value + "\"";
                        }
                          sb.append(value);
                    }else{
                    	// A null value has already written [NA], so here it adds nothing more.
                    	value = (value != null) ? value : "";
                        sb.append(value);
                    }
                    if(j != (headerLength -1)){
                        sb.append(",");
                    }
                }
                sb.append("\n");
                writeData(os, sb.toString());
            }
        }
    }

    /**
     *
     * @param os
     * @param sb
     * @throws IOException
     * This method is used to write the data into the OutputStream
     */
    private void writeData(OutputStream os, String sb) throws IOException {
        os.write(sb.getBytes("UTF-8"));
    }

    public void generateCSV(OutputStream os, Vector tableVector) {

    }
    
    private Vector getCustomReportsHeaderData(HashMap customReportsColumnsMap) throws Exception
    {
    	Vector vector = new Vector();
    	// The host name column always comes first, followed by every custom column name sorted
    	// alphabetically across all groups.
    	vector.add(NmsUtil.GetString("ncm.acd.Hostname"));
    	CustomReportUtil customReportUtil = CustomReportUtil.getInstance();
    	ArrayList columnsDisplayList = new ArrayList();
    	for(Iterator it = customReportsColumnsMap.values().iterator();it.hasNext();){
    		HashMap map = (HashMap)it.next();
    		columnsDisplayList.addAll(map.values());
    	}
    	Collections.sort(columnsDisplayList);
    	vector.addAll(columnsDisplayList);
    	return vector;
    	
    }
}
