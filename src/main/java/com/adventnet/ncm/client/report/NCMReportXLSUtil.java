/*
 * Builds the sheet headers and row data for spreadsheet exports of report views, choosing the
 * content by view name. getSheetsAndColumnHeaders maps each sheet name to a header list whose
 * entries are plain strings or Column objects that carry a display alias. getColumnAlias turns
 * those header lists into plain header text. fetchRowValues maps the same sheet names to Vectors
 * of row data, so a sheet key must be spelled the same in both methods. The configlet views run
 * their select query here, after replacing its select list with the header columns, so that result
 * position i+1 lines up with header i. Errors are logged rather than thrown, and the caller gets
 * back whatever the map held at that point.
 */
package com.adventnet.ncm.client.report;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.reporting.utils.GenerateNetworkInventoryReport;
import com.adventnet.ncm.util.NCMReportsQueryUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.versioning.utils.VersionUtils;
import com.adventnet.nms.util.NmsUtil;

import java.io.InputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NCMReportXLSUtil {

    private static final Logger LOGGER = Logger.getLogger(NCMReportXLSUtil.class.getName());

    /**
     * Volatile, so a thread that sees a non-null value from the unsynchronized check in
     * getInstance also sees a fully constructed object.
     */
    private static volatile NCMReportXLSUtil instance = null;

    /**
     * Lazy double-checked locking: the second null test inside the lock stops two racing threads
     * from each creating an instance.
     */
    public static NCMReportXLSUtil getInstance(){
        if(instance == null){
            synchronized(NCMReportXLSUtil.class){
                if(instance == null){
                    instance = new NCMReportXLSUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Returns an empty map for a view name that no branch handles. It also returns an empty map
     * for a custom report whose REPORT_TYPE is not network_report.
     */
    public Map getSheetsAndColumnHeaders(String viewName, HashMap criteriaMap){
        Map columnHeadersMap = new HashMap();
        try{
            // Builds the header list from Hostname followed by every display name in the nested
            // column maps, sorted in natural order. For example, nested maps {a:{x:"Model"},
            // b:{y:"Fan"}} give [Hostname, Fan, Model].
            if(viewName.equals("CustomReports_RTab")) {
                boolean isHardwareReport = (criteriaMap.get("REPORT_TYPE")!=null && criteriaMap.get("REPORT_TYPE").equals("network_report"));
                if(isHardwareReport) {
                    ArrayList hardwareCustomList = new ArrayList();
                    hardwareCustomList.add(NmsUtil.GetString("ncm.acd.Hostname"));
                    ArrayList sortedList = new ArrayList();
                    HashMap customReportsColumnsMap = (HashMap) criteriaMap.get("CUSTOMREPORTS_COLUMNSMAP");
                    Iterator it = customReportsColumnsMap.values().iterator();
                    while( it.hasNext()) {
                        HashMap map = (HashMap) it.next();
                        sortedList.addAll(map.values());
                    }
                    Collections.sort(sortedList);
                    hardwareCustomList.addAll(sortedList);
                    columnHeadersMap.put("Hardware", hardwareCustomList);
                }
            }
            else if(viewName.equals("HardwareInventoryReport_RTab")){
                ArrayList headerList = new ArrayList();
                // These headers are column id strings, not Column objects, so getColumnAlias
                // passes them through unchanged.
                String[] hardwareHeaders = {"HOSTNAME","IPADDRESS","DEVICETYPE","VENDOR","SERIES","MODEL","OSTYPE","OSVERSION","SYSTEMDESCRIPTION","SYSTEMLOCATION","LASTBACKUPDATE","COLUMNVALUE1","COLUMNVALUE2","COLUMNVALUE3","ENDOFSALEDATE","ENDOFSUPPORTDATE","MACADDRESS","IMAGEFILENAME","SERIALNUMBER"};
                headerList = new ArrayList(Arrays.asList(hardwareHeaders));
                columnHeadersMap.put("Hardware",headerList);
                ArrayList headerList1 = new ArrayList();
                headerList1.add(new Column("NCMDevices","RESOURCENAME",NmsUtil.GetString("ncm.acd.Hostname")));
                headerList1.add(new Column("NCMCiscoInventory","NAME",NmsUtil.GetString("ncm.acd.Name")));
                headerList1.add(new Column("NCMCiscoInventory","DESCR",NmsUtil.GetString("ncm.acd.Description")));
                headerList1.add(new Column("NCMCiscoInventory","PID",NmsUtil.GetString("ncm.acd.Product_Version")));
                headerList1.add(new Column("NCMCiscoInventory","VID",NmsUtil.GetString("ncm.acd.Version_No")));
                headerList1.add(new Column("NCMCiscoInventory","SN",NmsUtil.GetString("ncm.acd.Serial_No")));
                columnHeadersMap.put("CiscoInventory",headerList1);
                ArrayList headerList2 = new ArrayList();
                headerList2.add(new Column("NCMDevices","RESOURCENAME",NmsUtil.GetString("ncm.acd.Hostname")));
                headerList2.add(new Column("NCMResourceInterfaceInfo","INTERFACENAME",NmsUtil.GetString("ncm.acd.Name")));
                headerList2.add(new Column("NCMResourceInterfaceInfo","IPADDRESS",NmsUtil.GetString("jsp.commonstr.IpAddress")));
                headerList2.add(new Column("NCMResourceInterfaceInfo","IFTYPE",NmsUtil.GetString("opu.views.TYPE")));
                headerList2.add(new Column("NCMResourceInterfaceInfo","IFADMINSTATUS",NmsUtil.GetString("opu.views.ADMIN_STATUS")));
                headerList2.add(new Column("NCMResourceInterfaceInfo","IFOPERSTATUS",NmsUtil.GetString("ncm.interface.operStat")));
                headerList2.add(new Column("NCMResourceInterfaceInfo","IFINSPEED",NmsUtil.GetString("index.Inspeed")));
                headerList2.add(new Column("NCMResourceInterfaceInfo","IFOUTSPEED",NmsUtil.GetString("index.Outspeed")));
                headerList2.add(new Column("NCMResourceInterfaceInfo","IFNETMASK",NmsUtil.GetString("Netmask")));
                columnHeadersMap.put("Interfaces",headerList2);
            }else if(viewName.equals("BackupStatusReport_RTab")){
                ArrayList headerList = new ArrayList();
                headerList.add(new Column("NCMDevices","RESOURCENAME",NmsUtil.GetString("ncm.acd.Host_Name")));
                headerList.add(new Column("IPv4Address","ADDRESS",NmsUtil.GetString("ncm.acd.IP_Address")));
                headerList.add(new Column("NCMBackupStateHolder","BACKUP_STATUS",NmsUtil.GetString("ncm.acd.Backup_Status")));
                headerList.add(new Column("NCMDeviceTemplate","TEMPLATENAME",NmsUtil.GetString("ncm.customreports.devicetemplate")));
                headerList.add(new Column("NCMResource","SERIES",NmsUtil.GetString("ncm.acd.Series")));
                headerList.add(new Column("NCMResource","MODEL",NmsUtil.GetString("ncm.acd.Model")));
                headerList.add(new Column("NCMBackupStateHolder","TIMESTAMP",NmsUtil.GetString("ncm.acd.Last_Backup_at")));
                // The probe column is appended as a localized plain string, not a Column. It is
                // added only on a valid installation whose server role is 1.
                if(NCMEEUtil.getInstance().isValidInstallation() && NmsUtil.getServerRole() == 1){
                headerList.add(NmsUtil.GetString("ncmee.common.probe.name"));
        }
                columnHeadersMap.put("BackupStatus",headerList);
            }else if (viewName.equals("CustomTemplateResultView")) {
                // Both configlet views take their columns from the CSV helper. fetchRowValues asks
                // for the same list, so header order and data order match.
                columnHeadersMap.put("CustomTemplate",NCMReportCSVUtil.getInstance().getRequiredColumns(viewName, criteriaMap));
            }else if (viewName.equals("RestApiCustomTemplateResultView")) {
                columnHeadersMap.put("RestApiCustomTemplate",NCMReportCSVUtil.getInstance().getRequiredColumns(viewName, criteriaMap));
            }
            else if(NCMReportsQueryUtil.isFvReport(viewName)){
                // The sheet name comes from getFVSheetName, and fetchRowValues derives its sheet
                // key the same way.
                String sheetName=getFVSheetName(viewName);
                ArrayList headerList = NCMReportCSVUtil.getInstance().getRequiredColumns(viewName);
                columnHeadersMap.put(sheetName,headerList);
            }
        }catch(Exception e){
            LOGGER.log(Level.SEVERE,"@@@ Exception while getting column details for XLS @@@",e);
        }
        return columnHeadersMap;

    }

    /**
     * Returns a sheet name to row-Vector map whose keys match those from
     * getSheetsAndColumnHeaders. RES_CRITERIA is optional and stays null when the map has no such
     * entry.
     */
    public static LinkedHashMap fetchRowValues(String viewName, HashMap criteriaMap){
        LinkedHashMap returnData = new LinkedHashMap();
        try{
            Criteria cri = null;
            if(criteriaMap.get("RES_CRITERIA") != null){
                cri = (Criteria)criteriaMap.get("RES_CRITERIA");
            }
            if(viewName.equals("HardwareInventoryReport_RTab")) {
                GenerateNetworkInventoryReport generateNIReport = new GenerateNetworkInventoryReport();
                new NCMReportPdfUtil();
                Vector deviceHwData = generateNIReport.generateReport(cri);
                Vector invData = generateNIReport.getCiscoInventory(cri);
                Vector intfData = generateNIReport.interfaceList(cri);
                returnData.put("Hardware",deviceHwData);
                returnData.put("Interfaces",intfData);
                // When RES_CRITERIA is compound, its left operand holds the resource id array;
                // otherwise the criteria's own value is used. Either value is cast to Long[].
                Long[] resourceIdArray = cri.getLeftCriteria() != null ? (Long[]) cri.getLeftCriteria().getValue() : (Long[]) cri.getValue();
                Set<String> vendorList = RESTApiQueryUtil.getInstance().getVendorListForRsids(resourceIdArray);
                // The inventory sheet gets rows only when the vendor set for these resources
                // contains this vendor key. A header entry for CiscoInventory can therefore exist
                // with no matching data entry.
                if(vendorList.contains("cisco"))
                    returnData.put("CiscoInventory",invData);
             }
             else if ("CustomReports_RTab".equals(viewName)) {
                SelectQuery sq = null;
                String reportType = (String) criteriaMap.get("REPORT_TYPE");
                if (reportType.equals("network_report")) {
                    HashMap customReportsColumnsMap = (HashMap) criteriaMap.get("CUSTOMREPORTS_COLUMNSMAP");
                    String tableName = (String) criteriaMap.get("PERSONALITY_TABLE");
                    sq = CustomReportUtil.getHardwareCustomReportSQ(tableName, customReportsColumnsMap);
                    // Drops the resource id from the output columns. The criteria is applied only
                    // when it differs from a freshly built, empty Criteria, so an empty filter
                    // leaves the query unrestricted.
                    sq.removeSelectColumn(new Column("NCMResource", "RESOURCEID"));
                    if(cri != null && !cri.equals(new Criteria())) {
                        sq.setCriteria(cri);
                    }
                }
                Vector customHardware = NCMReportCSVUtil.getInstance().getDataFromSelectQuery(sq, viewName, null, criteriaMap);
                returnData.put("Hardware", customHardware);
            }
            else if("BackupStatusReport_RTab".equals(viewName)){
                NCMReportPdfUtil reportPdfUtil = new NCMReportPdfUtil();
                Vector v = reportPdfUtil.getBackupStatusFileExportData(criteriaMap);
                returnData.put("BackupStatus",v);
            }
            else if(NCMReportsQueryUtil.isFvReport(viewName)){
                String sheetName=getFVSheetName(viewName);
                    // The FV report rows come back from the CSV helper already as a Vector and are
                    // stored under the shared sheet name.
                    Vector cveReport = NCMReportCSVUtil.getInstance().getSelectQueryForCSV(viewName, criteriaMap);
                returnData.put(sheetName, cveReport);
            }
            else if ("CustomTemplateResultView".equals(viewName)) {
                Criteria cri3 = null;
                SelectQuery sq = RESTApiQueryUtil.getInstance().getConfigletResultQueryforCSV();

                // Without EXECUTION_ID, cri3 stays null. A RESOURCEID key then filters on the
                // resource alone, while no RESOURCEID sets a null criteria.
                if (criteriaMap.containsKey("EXECUTION_ID")) {
                    cri3 = new Criteria(new Column("NCMBulkExecution", "EXECUTION_ID"), criteriaMap.get("EXECUTION_ID"), 0);
                }
                if (criteriaMap.containsKey("RESOURCEID")) {
                    Criteria cri4 = new Criteria(new Column("NCMBulkExecutionStatus", "RESOURCEID"), criteriaMap.get("RESOURCEID"), 0);
                    // With both keys present, the execution filter is ANDed with the resource
                    // filter.
                    sq.setCriteria(cri3 != null ? cri3.and(cri4) : cri4);
                } else {
                    sq.setCriteria(cri3);
                }
                ArrayList columnList = NCMReportCSVUtil.getInstance().getRequiredColumns(viewName, criteriaMap);
                Vector v = getConfigletData(sq, columnList);
                returnData.put("CustomTemplate", v);
            } else if ("RestApiCustomTemplateResultView".equalsIgnoreCase(viewName)) {
                Criteria cri3 = null;
                SelectQuery sq = RESTApiQueryUtil.getInstance().getConfigletResultQueryforCSV();

                if (criteriaMap.containsKey("EXECUTION_ID")) {
                    cri3 = new Criteria(new Column("NCMBulkExecution", "EXECUTION_ID"), criteriaMap.get("EXECUTION_ID"), 0);
                    // The join brings in the REST configlet execution rows that share an
                    // EXECUTION_ID. It is added only when an execution id is given, which lets
                    // header columns from that table be resolved. The select list itself is
                    // rebuilt later by addSelectColumnsToQuery.
                    Join join=new Join("NCMBulkExecution","NCMRESTConfigletsExecution",new String[]{"EXECUTION_ID"},new String[]{"EXECUTION_ID"},1);
                    sq.addJoin(join);
                    sq.addSelectColumn(new Column("NCMRESTConfigletsExecution","*"));
                }
                if (criteriaMap.containsKey("RESOURCEID")) {
                    Criteria cri4 = new Criteria(new Column("NCMBulkExecutionStatus", "RESOURCEID"), criteriaMap.get("RESOURCEID"), 0);
                    sq.setCriteria(cri3 != null ? cri3.and(cri4) : cri4);
                } else {
                    sq.setCriteria(cri3);
                }
                ArrayList columnsList = NCMReportCSVUtil.getInstance().getRequiredColumns(viewName, criteriaMap);
                // The REST variant also formats POST_JSON_DATA columns, which getConfigletData
                // does not.
                Vector v = getRestConfigletData(sq, columnsList);
                returnData.put("RestApiCustomTemplate", v);
            }
        }catch(Exception e){
            LOGGER.log(Level.SEVERE,"@@@ Exception while fetching row values @@@",e);
        }
        return returnData;
    }

    /**
     * Rebuilds the query's select list from columnsList, then turns each result row into a map
     * from column alias to value. Values are read by position i+1 because DataSet is 1-based and
     * the select list was rebuilt in columnsList order.
     */
    private static Vector getConfigletData(SelectQuery sq, ArrayList columnsList) throws Exception {
        LOGGER.log(Level.FINE, "Going to retrieve data for CONFIGLET EXECUTION OUTPUTand the SelectQuery is-->" + sq);
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        Vector tableData = new Vector();
        addSelectColumnsToQuery(sq, columnsList);
        try {
            conn = relapi.getConnection();
            ds = relapi.executeQuery(sq, conn);
            LOGGER.log(Level.SEVERE,"DataObject is:" + ds);
            while (ds.next()) {
                HashMap rowData = new HashMap();
                for (int i = 0; i < columnsList.size(); i++) {
                    Column column = (Column) columnsList.get(i);
                    String displayName = column.getColumnAlias();
                    String columnDefinition = column.getDefinition().getDescription();
                    // A column counts as device response output when its definition description
                    // contains DEVICERESPONSE.
                    boolean isDeviceResponseValue = columnDefinition!=null && columnDefinition.contains("DEVICERESPONSE") ?true:false;
                    Object data = ds.getValue(i + 1);
                    if (isDeviceResponseValue) {
                        String contents = "";
                        InputStream is = (InputStream) data;
                        if (is != null) {
                            // The stream is read fully and decoded with the platform default
                            // charset; a null stream leaves the text empty.
                            contents = new String(VersionUtils.getByteArrayFromStream(is));
                        }
                        // Rewrites the command and response markers into readable text. For
                        // example, "[COMMAND_START]show
                        // ver[COMMAND_END][RESPONSE_START]ok[RESPONSE_END]" becomes "...**** show
                        // ver ...****\nok\n", and trimming gives "...**** show ver ...****\nok".
                        contents = contents.replaceAll("\\[RESPONSE_START\\]", "");
                        contents = contents.replaceAll("\\[RESPONSE_END\\]", "\n");
                        contents = contents.replaceAll("\\[COMMAND_START\\]", "...**** ");
                        contents = contents.replaceAll("\\[COMMAND_END\\]", " ...****\n");
                        // A fixed marker string is replaced with asterisks so that it does not
                        // appear in the export.
                        contents = contents.replace("SCPDeviceExpert", " **********");
                        data = contents.trim();
                    }
                    rowData.put(displayName, data);
                } tableData.add(rowData);
            }
        }catch (Exception e) {
            // On failure the generated SQL is logged, and the rows collected before the error are
            // returned instead of rethrowing.
            String str = relapi.getDBAdapter().getSQLGenerator().getSQLForSelect(sq);
            LOGGER.log(Level.ALL, "**********************SelectQuery=" + str + " Exception is:", e);
            return tableData;
        } finally {
            // Runs on both the normal and the error path, so the dataset and connection are
            // released either way.
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return tableData;
    }

    /**
     * Works like getConfigletData, plus pretty-printing for POST_JSON_DATA. The DEVICERESPONSE
     * check runs first, so a column whose description contains both markers is handled as device
     * output.
     */
    public static Vector getRestConfigletData(SelectQuery sq, ArrayList columnsList) throws Exception {
        LOGGER.log(Level.FINE,"Going to retrieve data for REST CONFIGLET EXECUTION OUTPUTand the SelectQuery is-->"+sq);
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        Vector tableData = new Vector();
        addSelectColumnsToQuery(sq, columnsList);
        try{
        conn = relapi.getConnection();
        ds = relapi.executeQuery(sq,conn);
        LOGGER.log(Level.SEVERE,"DataObject is:"+ds);
        while(ds.next()){
                HashMap rowData = new HashMap();
                for(int i=0;i<columnsList.size();i++){
                        Column column = (Column) columnsList.get(i);
                        String displayName = column.getColumnAlias();
                        String columnDefinition = column.getDefinition().getDescription();
                        boolean isDeviceResponseValue = columnDefinition!=null && columnDefinition.contains("DEVICERESPONSE") ?true:false;
                        boolean isPostJsonDataValue = columnDefinition!=null && columnDefinition.contains("POST_JSON_DATA") ?true:false;
                        Object data = ds.getValue(i+1);
                        if(isDeviceResponseValue){
                                String contents="";
                                InputStream is = (InputStream)data;
                                if(is != null){
                                        contents = new String(VersionUtils.getByteArrayFromStream(is));
                                }
                                contents = contents.replaceAll("\\[RESPONSE_START\\]",  "");
                                contents = contents.replaceAll("\\[RESPONSE_END\\]",  "\n");
                                contents = contents.replaceAll("\\[COMMAND_START\\]",  "...**** ");
                                contents = contents.replaceAll("\\[COMMAND_END\\]"," ...****\n");
                                contents = contents.replace("SCPDeviceExpert"," **********");
                                data = contents.trim();
                        }
                        else if(isPostJsonDataValue){
                                // A null or empty JSON value is replaced with the localized "data
                                // not available" text.
                                if(data==null||data.equals("")){
                                        data = NmsUtil.GetString("ncm.ReportPdfUtil.DataNotAvailable");
                                }else{
                                        String contents=String.valueOf(data);
                                        // Adds line breaks after each comma and '{' and before
                                        // each '}'. For example, {"a":1,"b":2} becomes
                                        // "{\n\"a\":1,\n\"b\":2\n}". Commas inside string values
                                        // are split too.
                                        contents=contents.replaceAll(","  , ",\n");
                                        contents=contents.replaceAll("\\{" ,"\\{\n");
                                        contents=contents.replaceAll("\\}" ,"\n\\}");
                                        data=contents.trim();

                                }

                        }
                        rowData.put(displayName, data);
                }
        tableData.add(rowData);
        }
        }
        catch(Exception e){
                String str = relapi.getDBAdapter().getSQLGenerator().getSQLForSelect(sq);
                LOGGER.log(Level.ALL, "**********************SelectQuery="+str + " Exception is:",e);
                return tableData;
        }
        finally{
                NCMServerUtil.closeDataSet(ds);
                NCMServerUtil.closeConnection(conn);
        }
        return tableData;
    }

    /**
     * Removes every select column currently on the query, so that the caller can then add its own
     * columns in a fixed order.
     */
    private static  void removeAllSelectColumns(SelectQuery sq, int columnCount)
    {
        List list = sq.getSelectColumns();
        Iterator it = list.iterator();
        while(it.hasNext())
        {
            Column col = (Column)it.next();
            sq.removeSelectColumn(col);
        }
    }

    /**
     * Mutates the caller's query. Each column is inserted at index i, so result position i+1
     * always corresponds to columnsList.get(i), and the row readers depend on this.
     */
    private static void addSelectColumnsToQuery(SelectQuery sq,ArrayList columnsList){
        removeAllSelectColumns(sq, 0);
        for(int i=0;i<columnsList.size();i++){
            Column column = (Column) columnsList.get(i);
            sq.addSelectColumn(column, i);
        }
    }

    /**
     * Converts each sheet's header list to display text: String entries are kept as they are, and
     * Column entries are replaced by their alias. Any other element type throws; the exception is
     * logged and the sheets done so far are returned.
     */
    public Map getColumnAlias(Map columnSheets){
        Map returnMap = new HashMap();
        try{
            Iterator iter = columnSheets.entrySet().iterator();
            while(iter.hasNext()){
                Vector returnData = new Vector();
                Map.Entry<String, ArrayList> entry = (Map.Entry) iter.next();
                String sheetName = entry.getKey();
                ArrayList columnsList = entry.getValue();
                for(int i=0;i<columnsList.size();i++) {
                    if(columnsList.get(i) instanceof String){
                        returnData.add((String)columnsList.get(i));
                    }else {
                        Column column = (Column) columnsList.get(i);
                        String columnAlias = column.getColumnAlias();
                        returnData.add(columnAlias);
                    }
                }
                returnMap.put(sheetName,returnData);
            }
        }catch(Exception e){
            LOGGER.log(Level.SEVERE,"@@@ Exception while getting column alias details @@@",e);
        }

        return returnMap;
    }
    /**
     * Maps the six FV report view names to their sheet names. Any other view name gives null.
     */
    public static String getFVSheetName(String viewName) {
    	switch(viewName) {
			case "FvFixTrendReport_RTab":
				return "Vulnerability_Fix_Trend_Report";
			case "FirmVulDeviceReport_RTab":
	            return "Exposed_Devices_Report";
	        case "FvDeviceVulnHistoryReport_RTab":
	            return "Device_Vuln_history_Report";
	        case "FirmVulCveReport_RTab":
	            return "CVE_ID_Report";
	        case "FvFixTrendCveReport_RTab":
	            return "Vuln_Fix_Trend_Cve_Report";
	        case "FirmVulVersionReport_RTab":
             return "Version_Distribution";
	        default:
	        	return null;
    	}
    }
}
