/*
 * Writes the results of a custom template run as text files under the server's report directory.
 * generateTxtFile picks the query columns and fetches one row map per host, then generateRows
 * writes one file per host into a directory built by createDirectory from template name and
 * invocation time, with writeDataToFile formatting each row. generateFileToMail then writes one
 * combined file for all rows into the directory that generateRows returned last. Only the
 * CustomTemplateResultView view produces output, and most errors are logged rather than thrown, so
 * callers may receive an empty or partial map.
 */
package com.adventnet.ncm.client.report;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ncm.api.NCMAlertListener;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.devicemgmt.utils.EmailReportUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.nms.util.NmsUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class NCMReportTxtGenerator {

    private static Logger logger = Logger.getLogger(NCMReportTxtGenerator.class.getName());
    private static volatile NCMReportTxtGenerator instance = null;
    private File pdfFileHome;

    /**
     * Lazily creates the shared instance with double-checked locking; the volatile field makes the
     * constructed object visible to other threads.
     */
    public static NCMReportTxtGenerator getInstance() {
        if (instance == null) {
            synchronized (NCMAlertListener.class) {
                if (instance == null) {
                    instance = new NCMReportTxtGenerator();
                }
            }
        }
        return instance;
    }

    public NCMReportTxtGenerator() {
    	// Base folder for all text output; generateTxtFile adds a CustomTemplate folder and a
    	// per-day folder beneath it.
    	pdfFileHome = new File(NCMServerUtil.SERVER_HOME + File.separator + EmailReportUtil.REPORT_DIR);
    }

    public Map generateTxtFile(HttpServletRequest request, HashMap map) throws Exception {
    	Map resultMap = new HashMap();
    	try {
    		String viewName = request.getParameter("CUSTOMIZE_DATA_VIEWNAME");
            if (viewName != null) {
                ArrayList columnsList = new ArrayList();
                ArrayList columnsToWriteInFile = new ArrayList();
                if(viewName.equals("CustomTemplateResultView")) {
                	columnsList = NCMReportTxtUtil.getInstance().getRequiredColumns(viewName, map);
                    
                	SelectQuery sq = RESTApiQueryUtil.getInstance().getConfigletResultQueryforCSV();                	
                	// Without EXECUTION_ID in the map the query keeps whatever criteria
                	// getConfigletResultQueryforCSV set, so rows are not narrowed to one bulk
                	// execution.
                	if(map.containsKey("EXECUTION_ID")) {
                    	Criteria cri = new Criteria(new Column("NCMBulkExecution","EXECUTION_ID"),map.get("EXECUTION_ID"),0);
                    	sq.setCriteria(cri);
                    }

                    Vector columnValues = NCMReportCSVUtil.getInstance().getConfigletData(sq,null,columnsList);                    
                	columnsToWriteInFile = getColumnListToWrite(viewName);
                	ArrayList directoryName = new ArrayList();
                	directoryName.add(NmsUtil.GetString("jsp.commonstr.TemplateName"));
                	directoryName.add(NmsUtil.GetString("jsp.commonstr.InvokedOn"));
                	Date today = Calendar.getInstance().getTime();
                	// With pattern yyyy-MMM-dd, runs on the same day share one parent folder; the
                	// month abbreviation follows the default locale.
                	SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MMM-dd");
                	String datenewformat = formatter.format(today);
                	String path = pdfFileHome + File.separator + "CustomTemplate" + File.separator + datenewformat;                	
                	// Per-host files hold only the device response; the returned map carries the
                	// directory name and path from the last row processed.
                	resultMap = generateRows(viewName, columnValues, directoryName, NmsUtil.GetString("jsp.commonstr.HostName"), path, columnsToWriteInFile);
                	path = (String) resultMap.get("directoryPath");
                	// The combined file needs four labeled fields per host, in this order, so the
                	// per-host column list is cleared and refilled.
                	columnsToWriteInFile.clear();
                	columnsToWriteInFile.add(NmsUtil.GetString("jsp.commonstr.HostName"));
                	columnsToWriteInFile.add(NmsUtil.GetString("jsp.commonstr.InvokedOn"));
                	columnsToWriteInFile.add(NmsUtil.GetString("jsp.commonstr.Status"));
                	columnsToWriteInFile.add(NmsUtil.GetString("DEVICE_RESPONSE"));
                	generateFileToMail(columnValues, (String)resultMap.get("directoryName"), path, columnsToWriteInFile);
                }
            }
        } catch (Exception e) {
            logger.severe("###Exception while generating txt file report -> " + e);
        }
        return resultMap;
    }
    
    /**
     * Writes every row into one file named directoryName.txt inside path, each row's block
     * followed by a blank line. An existing file is replaced, and if it cannot be deleted the
     * method returns without writing.
     */
    public void generateFileToMail(Vector columnValues, String directoryName, String path, ArrayList fileDataList)
    {
    	FileOutputStream outputStream = null;
    	try {
    		StringBuilder sb = new StringBuilder();
			File file = new File(path + File.separator + directoryName + ".txt");
			if(file.exists()){
    			boolean result = file.delete();
    			if(result == false){
    				logger.severe("File : " + file + " could not be deleted");
    				return;
    			}
    		}
			outputStream = new FileOutputStream(file.getAbsolutePath());
    		for(int i =0; i<columnValues.size(); i++) {
    			HashMap rowData = (HashMap)columnValues.elementAt(i);
    			sb.append(writeDataToFile(fileDataList, rowData));
    			sb.append("\n\n");
    		}
    		writeData(outputStream, sb.toString());
    	} catch(Exception e) {
    		logger.severe("###Exception while generating mail file -> " + e);
    	} finally {
    		try { outputStream.close(); } catch(Exception e) {}
    	}
    }
    
    /**
     * For each column name in order, appends "name :\tvalue" when the row has that key; a newline
     * is added even for a missing key, so every block has one line per listed column. Example:
     * names [HostName, Status] and a row holding only HostName=r1 give "HostName :\tr1\n\n".
     */
    public String writeDataToFile( ArrayList fileDataList, HashMap rowData )
    {
    	StringBuilder sb = new StringBuilder();
    	try{
    		for(int j=0; j<fileDataList.size(); j++) {
        		String columnName = (String) fileDataList.get(j);
        		if(rowData.containsKey(columnName)) {
            		Object columnValue = rowData.get(columnName);
            		sb.append(columnName + " :\t" + columnValue);
         		}
        		sb.append("\n");
            }
    	}
    	catch(Exception e){
    		logger.severe("###Exception while writing data to file -> "+e);
    	}
    	return sb.toString();
    }
    
    /**
     * Chooses the columns for the per-host files: CustomTemplateResultView gets the device
     * response column, any other view an empty list.
     */
    public ArrayList getColumnListToWrite(String viewName)
    {
    	ArrayList columnListToWrite = new ArrayList();
    	try{
    		if(viewName != null)
        	{
    			if(viewName.equals("CustomTemplateResultView"))
        		{
    				columnListToWrite.add(NmsUtil.GetString("DEVICE_RESPONSE"));
        		}
        	}
       	}
    	catch(Exception e){
    		logger.severe("###Exception while fetching column list to write in file -> "+e);
    	}    	
		return columnListToWrite;
    }
    
    /**
     * For each row, createDirectory resolves the target folder; if the row has fileNameCol, a file
     * named after that value is created there, replacing any existing one, with spaces and slashes
     * turned into underscores, so host "core sw/1" becomes core_sw_1.txt. A failed delete returns
     * null instead of a map.
     */
    public Map generateRows(String viewName, Vector columnValues, ArrayList directoryColumn, String fileNameCol, String directoryPath, ArrayList fileDataList) throws Exception
    {
    	String tempPath = "";
    	FileOutputStream outputStream = null;
    	Map resultMap = new HashMap();
    	try{
    		for(int i=0; i<columnValues.size(); i++)
    		{
    			// close the file written for the previous row
    			if(outputStream != null){
    				outputStream.close();
    			}
    			outputStream = null;
            	HashMap rowData = (HashMap)columnValues.elementAt(i);
            	resultMap = createDirectory(viewName, directoryPath, directoryColumn, rowData);
            	tempPath = (String) resultMap.get("directoryPath");
            	if(rowData.containsKey(fileNameCol))
        		{
            		String fileName = (String) rowData.get(fileNameCol);
            		fileName = fileName.replace(" ", "_").replace("/", "_").replace("\\", "_");
            		File file = new File(tempPath + File.separator + fileName + ".txt");
            		if(file.exists()){
            			boolean result = file.delete();
            			if(result == false){
            				logger.severe("File : " + file + " could not be deleted");
            				return null;
            			}
            		}
            		outputStream = new FileOutputStream(file.getAbsolutePath());
        		}        	
            	writeData(outputStream, writeDataToFile(fileDataList, rowData));
    		}
    	}
    	catch(Exception e){
    		logger.severe("###Exception while writing data into file -> "+e);
    	}
    	finally{
    		if(outputStream != null){
    			outputStream.close();
    		}
    	}    	
    	return resultMap;
    }
    
    /**
     * Joins the row's values for the directory columns with underscores, formatting the invocation
     * time as HH_mm_ss, then replaces spaces and slashes. Example: template "Show Run" started at
     * 14:05:09 gives Show_Run_14_05_09 under directoryPath. Returns the directory name and full
     * path, creating the folder and its parents if missing.
     */
    public Map createDirectory(String viewName, String directoryPath, ArrayList directoryColumn, HashMap rowData) throws Exception
    {
    	String directoryName = null;
    	Map resultMap = new HashMap();
    	File directory = null;
    	try{
    		
    		for(int i=0; i<directoryColumn.size(); i++)
    		{
    			String directoryValue = null;
    			String directoryKey = (String) directoryColumn.get(i);
    			if(rowData.containsKey(directoryKey))
    			{
    				if(viewName.equals("CustomTemplateResultView"))
    				{
    					Object value = rowData.get(directoryKey);
    					if(directoryKey.equals(NmsUtil.GetString("jsp.commonstr.InvokedOn"))) {
    						// SimpleDateFormat.format accepts a Date or a Number, so any other
    						// start time value ends in the outer catch.
    						SimpleDateFormat formatter = new SimpleDateFormat("HH_mm_ss");
    						directoryValue = formatter.format(value);
    					}
    					else
    						directoryValue = (String) value;
    				}
    				directoryName = (directoryName != null) ? directoryName + "_" + directoryValue : directoryValue;
    			}
    		}
    		// When none of the directory columns is in the row, directoryName is still null here,
    		// the outer catch logs it and the returned map stays empty.
    		directoryName = directoryName.replace(" ", "_").replace("/", "_").replace("\\", "_");
    		resultMap.put("directoryName", directoryName);
    		directoryPath = directoryPath + File.separator + directoryName;
    		directory = new File(directoryPath);
    		try {
    			if (directory.exists() && directory.isDirectory()){
    				logger.finest("###Directory already exists -> " + directory.getAbsolutePath());
    			} 
    			else{
    					directory.mkdirs();
    					logger.finest("###New Directory created -> " + directory.getAbsolutePath());
    			}
    		}catch(Exception e){
    			logger.severe("###Execption while creating directory : "+e);
    		}
    		resultMap.put("directoryPath", directoryPath);
    	}
    	catch(Exception e){
    		logger.severe("###Exception while creating directory -> "+e);
    	}
    	return resultMap;
    }

    /**
     * This method is used to write the data into the OutputStream
     *
     */
    private void writeData(OutputStream os, String sb) throws IOException {
        // Encodes as UTF-8 and writes without flushing or closing; the caller owns the stream.
        os.write(sb.getBytes("UTF-8"));
    }
}
