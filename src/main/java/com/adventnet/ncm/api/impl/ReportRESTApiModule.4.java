package com.adventnet.ncm.api.impl;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.me.opmanager.server.util.OpManagerServerUtil;
import com.adventnet.me.opmanager.server.util.UserUtil;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.JQGridRequestParams;
import com.adventnet.ncm.api.NCMAPIUtil;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.api.UserStatisticsTracker;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.reporting.utils.ReportUtils;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.ncm.versioning.utils.VersionUtils;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReportRESTApiModule extends DefaultApiHandler {

    private static final Logger LOGGER = Logger.getLogger(ReportRESTApiModule.class.getName());

    public Map networkInvReport(ApiRequestParams params) throws Exception {
        HashMap details = new HashMap();
        LOGGER.log(Level.SEVERE, "generateReport called in GenerateNetworkInventoryReport");

        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        ReportUtils.getInstance();
        ArrayList networkReportList = new ArrayList();
        List dgDevicesList = null;
        SelectQuery sq = RESTApiQueryUtil.getInstance().getNetworkInvResReportQuery();
        String pageNum = params.request.getParameter("PAGE_NO");
        String pageSizeStr = params.request.getParameter("PAGE_SIZE");
        // Defaults are page 1 with 50 rows. A non-numeric PAGE_NO or PAGE_SIZE throws
        // NumberFormatException out of this method.
        int pageSize = 50;
        int pageNumber = 1;
        if (pageNum != null) {
           pageNumber = Integer.parseInt(pageNum);
       }
        if (pageSizeStr != null) {
           pageSize = Integer.parseInt(pageSizeStr);
       }
        String dGroupIdStr = params.request.getParameter("DG_ID");
        if(dGroupIdStr != null) {
            // An empty DG_ID becomes 0, and 0 means "pick a group for this user" instead of an
            // explicit group ID. If DG_ID is absent entirely, no group filter is applied and
            // dgDevicesList stays null.
            long dGroupID = "".equals(dGroupIdStr) ? 0L : Long.valueOf(dGroupIdStr).longValue();
            if (dGroupID == 0L) {
                // Candidate groups are those owned by the user, global groups, and, for an admin
                // server only, groups with a null LOGIN_ID.
                Criteria criteria = new Criteria(new Column("NCMDeviceGroup", "LOGIN_ID"), Long.valueOf(params.userId), 0);
                criteria = criteria.or(new Criteria(new Column("NCMDeviceGroup", "GLOBAL_GROUP"), Boolean.valueOf(true), 0));
                if (NCMUserMgmtUtil.getInstance().isAdminServer(params.userId)) {
                    criteria = criteria.or(new Criteria(new Column("NCMDeviceGroup", "LOGIN_ID"), null, 0));
                }
                DataObject tempdobj = persistence.get("NCMDeviceGroup", criteria);
                // If no group matches, the method returns null instead of a map. Otherwise the
                // first matching row's DEVICE_GROUP_ID is used.
                if(tempdobj.isEmpty())
                    return null;
                else
                    dGroupID =((Long)tempdobj.getFirstValue("NCMDeviceGroup", "DEVICE_GROUP_ID")).longValue();
            }
    
            RESTApiQueryUtil.getInstance().updateDeviceGroupFilter(sq, dGroupID, params.userId);
            RESTApiQueryUtil.getInstance().updateDeviceGroupList(params.csUId, details, dGroupID);
            dgDevicesList = RESTApiQueryUtil.getInstance().resourceIdforDG(dGroupID, params.userId);
        }
        details.put("REPORT_TIME", NCMClientUtil.getInstance().getFormatedDateString(System.currentTimeMillis()));
        String exportCSV="/HardwareInventoryTableReport.csv?&CUSTOMIZE_DATA_VIEWNAME=HardwareInventoryReport_RTab&REPORT_TYPE=CSV&fileName=HardwareInventoryReport&DEVICE_GROUP_ID=" + dGroupIdStr;
        String exportPDF = "/viewpdf/GenerateDGReport_PDF.pdf?&CUSTOMIZE_DATA_VIEWNAME=HardwareInventoryReport_RTab&DEVICE_GROUP_ID=" + dGroupIdStr;
        // Splitting on "?" keeps only the query string. EXPORT_PDF_LINK ends with an empty DG_ID=
        // so a caller can append the group ID.
        String[] exportPDFUrl = exportPDF.split("\\?");
        details.put("EXPORT_PDF_LINK", exportPDFUrl[1]+"&DG_ID=");
        details.put("EXPORT_PDF_URL", exportPDF);
        details.put("EXPORT_CSV_URL", exportCSV);
        details.put("PDF_HANDLER_VIEW", "GenerateDGReport_PDF");
        details.put("CUSTOMIZE_DATA_VIEWNAME", "HardwareInventoryReport_RTab");
        details.put("TITLE", "Hardware Inventory Report");
        RESTApiQueryUtil.getInstance().processInvReportPAging(sq, pageNumber, pageSize, details);
        // A PRERENDERS request gets only the paging and export metadata set up above. It returns
        // before any device rows are selected or queried.
        if(params.request.getParameter("PRERENDERS")!=null && Boolean.TRUE==Boolean.valueOf(params.request.getParameter("PRERENDERS"))) { 
            return details; 
        }
        
        sq.addSelectColumn(new Column("NCMDevices", "RESOURCEID"));
        sq.addSelectColumn(new Column("NCMDevices", "RESOURCENAME"));
        sq.addSelectColumn(new Column("NCMDevices", "DISPLAYTYPE"));
        sq.addSelectColumn(new Column("NEComponent", "NETWORKELEMENTID"));
        sq.addSelectColumn(new Column("NEInterface", "INTERFACENAME"));
        sq.addSelectColumn(new Column("NEInterface", "PORTID"));
        sq.addSelectColumn(new Column("NEInterface", "ISPRIMARY"));
        sq.addSelectColumn(new Column("NEInterface", "NEINTERFACEADDRESSID"));
        sq.addSelectColumn(new Column("IPv4Address", "*"));
        // A null list means no group filter, so the query runs over all devices. An empty list
        // means the chosen group has no devices, so an empty REPORTS list is returned without
        // touching the database again.
        if(dgDevicesList != null && dgDevicesList.size() == 0) {
            details.put("REPORTS", networkReportList);
            return details;
        }
        sq.addSortColumn(new SortColumn(new Column("NCMDevices", "RESOURCEID"), true));
        DataObject assignedResourcesDO = persistence.get(sq);
        List resourceIDList = new ArrayList();
        // The first pass only gathers resource IDs. That lets Cisco inventory and interfaces be
        // fetched in one batch each, instead of once per device in the loop below.
        Iterator itr = assignedResourcesDO.getRows("NCMDevices");
        while(itr.hasNext()) {
            resourceIDList.add(((Row)itr.next()).get("RESOURCEID"));
        }
        Map ciscoInvMap = NCMAPIUtil.getInstance().getCiscoInventory(resourceIDList);
        Map interfacesMap = NCMAPIUtil.getInstance().getV2InterfacesList(resourceIDList);
        Row resourceRow = null;
        String personality = null;
        itr = assignedResourcesDO.getRows("NCMDevices");
        while(itr.hasNext()) {
            resourceRow = (Row)itr.next();
            personality = (String)resourceRow.get("DISPLAYTYPE");
            HashMap rowData = new HashMap();
            HashMap devDetailsMap = new HashMap();
            if(ciscoInvMap.containsKey(resourceRow.get("RESOURCEID"))) {
                rowData.put("CISCO_INV", ciscoInvMap.get(resourceRow.get("RESOURCEID")));
                rowData.put("IS_CISCO_INV_AVAILABLE", Boolean.valueOf(true));
            }
            // Only the interface lookup is guarded. A failure there is logged, and the device is
            // still reported, just without INTERFACE data.
            try {
                if(interfacesMap.containsKey(resourceRow.get("RESOURCEID"))) {
                    rowData.put("INTERFACE", interfacesMap.get(resourceRow.get("RESOURCEID")));
                    rowData.put("IS_INTERFACE_AVAILABLE", Boolean.valueOf(true));
                }
            } catch(Exception e) {
                LOGGER.log(Level.SEVERE, "@@@ Exception while fetching interface details for resource : " + resourceRow.get("RESOURCEID"));
            }
            NCMClientUtil ncmClientUtil = NCMClientUtil.getInstance();
            String hardwareTableName = ncmClientUtil.getHardwareTableNameForPersonality(personality);
            // The utility returns the literal "UnknowTableName" for personalities that have no
            // hardware table. The comparison must match that exact spelling.
            boolean isHardwareInfoAvailable = !hardwareTableName.equals("UnknowTableName");
            // sq is reused for a per-device query from here on. The outer paged query has already
            // been executed, so overwriting it does not affect the iteration.
            sq = RESTApiQueryUtil.getInstance().getHardwareInvReportDataQuery(isHardwareInfoAvailable, hardwareTableName);
            
            Criteria criteria = new Criteria(new Column("NCMDevices", "RESOURCEID"), resourceRow.get("RESOURCEID"), 0);
            sq.setCriteria(criteria);
            DataObject resourceDO = persistence.get(sq);
            Row extendedRow = resourceDO.getRow("NCMResource");
            Row vendorRow = resourceDO.getRow("NCMVendor");
            Row customColumnRow = resourceDO.getRow("NCMResourceCustomColumn");
            Row eolRow = resourceDO.getRow("NCMDeviceEOL");
            // -1 marks "no backup recorded". It leaves lastBackedupTime at "Not Backedup" unless
            // NCMOperationStateHolder rows are present.
            long backupTime = -1L;
            if(resourceDO.containsTable("NCMOperationStateHolder")) {
                backupTime = ((Long)resourceDO.getFirstValue("NCMOperationStateHolder", "LASTBACKUPOPERATIONTIME")).longValue();
            }

            String systemDescription = (String)resourceDO.getFirstValue("NEDetails", "SYSTEMDESCRIPTION");
            String systemLocation = (String)resourceDO.getFirstValue("NEDetails", "SYSTEMLOCATION");
            String lastBackedupTime = "Not Backedup";
            // A missing description or location is shown as the localized "not available" text,
            // never as null. That also keeps the length check below from hitting a null.
            systemDescription = systemDescription == null? NmsUtil.GetString("jsp.commonstr.NotAvailable"): systemDescription;
            systemLocation = systemLocation == null? NmsUtil.GetString("jsp.commonstr.NotAvailable"): systemLocation;
            if(backupTime != -1L) {
                lastBackedupTime = NCMClientUtil.getInstance().getFormatedDateString(backupTime);
            }

            Long resId = (Long)resourceRow.get("RESOURCEID");

            devDetailsMap.put("IPADDRESS", RESTApiQueryUtil.getInstance().ipAddrforResId(resId));

            devDetailsMap.put("RESOURCEID", resId);
            devDetailsMap.put("HOSTNAME", (String)resourceRow.get("RESOURCENAME"));
            devDetailsMap.put("DEVICETYPE", personality);
            devDetailsMap.put("VENDOR", (String)vendorRow.get("VENDORNAME"));
            devDetailsMap.put("SERIES", (String)extendedRow.get("SERIES"));
            devDetailsMap.put("MODEL", (String)extendedRow.get("MODEL"));
            devDetailsMap.put("OSTYPE", (String)extendedRow.get("OSTYPE"));
            devDetailsMap.put("OSVERSION", (String)extendedRow.get("OSVERSION"));
            
            String title = systemDescription;
            // Descriptions longer than 40 characters are cut to 38 plus "...". For example, a
            // 50-character text becomes 41 characters. The untruncated text is kept in
            // SYSTEMDESCTITLE.
            if(systemDescription.length() > 40) {
                systemDescription = systemDescription.substring(0, 38) + "...";
            }
            
            devDetailsMap.put("SYSTEMDESCTITLE", title);
            devDetailsMap.put("SYSTEMDESCRIPTION", systemDescription);
            devDetailsMap.put("SYSTEMLOCATION", systemLocation);
            devDetailsMap.put("LASTBACKUPDATE", lastBackedupTime);

            String colVal1 = null;
            String colVal2 = null;
            String colVal3 = null;
            DataObject cusDobj = NCMServerUtil.getCustomColumnDetails();   
            if (customColumnRow!=null)
                colVal1 = (String)customColumnRow.get("COLUMNVALUE1");
            if (customColumnRow!=null)
                 colVal2 = (String)customColumnRow.get("COLUMNVALUE2");
             if (customColumnRow!=null)
                 colVal3 = (String)customColumnRow.get("COLUMNVALUE3");
            
            // An empty, null or localized "NA" per-device value falls back to the global default
            // in NCMCustomColumnDetails. If no defaults exist, it falls back to the localized "NA"
            // text. The null test comes before equals, so a missing value cannot throw here.
            if(("".equals(colVal1) || colVal1 == null)||(colVal1.equals(NmsUtil.GetString("jsp.commonstr.NA"))))
            {
                if(cusDobj.isEmpty()) {
                colVal1 = NmsUtil.GetString("jsp.commonstr.NA"); } else {
             colVal1 = (String)cusDobj.getFirstValue("NCMCustomColumnDetails", "COLUMNVALUE1");}
            }
            if(("".equals(colVal2) || colVal2 == null)||(colVal2.equals(NmsUtil.GetString("jsp.commonstr.NA"))))
            {
                if(cusDobj.isEmpty()) {
                colVal2 = NmsUtil.GetString("jsp.commonstr.NA");} else {
             colVal2 = (String)cusDobj.getFirstValue("NCMCustomColumnDetails", "COLUMNVALUE2");}
            }
            if(("".equals(colVal3) || colVal3 == null)||(colVal3.equals(NmsUtil.GetString("jsp.commonstr.NA"))))
            {
                if(cusDobj.isEmpty()) {
                colVal3 = NmsUtil.GetString("jsp.commonstr.NA"); } else {
             colVal3 = (String)cusDobj.getFirstValue("NCMCustomColumnDetails", "COLUMNVALUE3");}
            }
            devDetailsMap.put("COLUMNVALUE1",colVal1);
            devDetailsMap.put("COLUMNVALUE2",colVal2);
            devDetailsMap.put("COLUMNVALUE3",colVal3);

            String end_of_saledate = NmsUtil.GetString("jsp.commonstr.NotAvailable");
            String end_of_supportdate = NmsUtil.GetString("jsp.commonstr.NotAvailable");
            // End-of-life dates default to "not available" only when there is no NCMDeviceEOL row.
            // When the row exists, its values are used as stored, including null.
            if (eolRow!=null) {
              end_of_saledate = (String)eolRow.get("ENDOFSALEDATE");
              end_of_supportdate = (String)eolRow.get("ENDOFSUPPORTDATE");
              }

            devDetailsMap.put("ENDOFSALEDATE", end_of_saledate);
            devDetailsMap.put("ENDOFSUPPORTDATE", end_of_supportdate);

            HashMap hardwareValueMap = new HashMap();
            HashMap newSequenceMap = new HashMap();
            String columnName = null;
            if(isHardwareInfoAvailable) {
                Row specificRow = resourceDO.getFirstRow(hardwareTableName);
                TableDefinition tableDefinition = MetaDataUtil.getTableDefinitionByName(hardwareTableName);
                List columnNames = tableDefinition.getColumnNames();
                HashMap columnMap = ncmClientUtil.getColumnDetailsForTable(hardwareTableName);
                HashMap displayColumnMap = (HashMap)columnMap.get("DISPLAYNAME_MAP");
                HashMap sequenceMap = (HashMap)columnMap.get("SEQUENCEID_MAP");
                Iterator columnItr = columnNames.iterator();
                while(columnItr.hasNext()) {
                    columnName = (String)columnItr.next();
                    // Columns without a configured display name are keyed by their raw column
                    // name. Two columns sharing a display name would overwrite each other in both
                    // maps.
                    String displayName = (String)displayColumnMap.get(columnName);
                    displayName = displayName == null? columnName: displayName;
                    // RESOURCEID is the join key, not hardware data, so it is left out of the
                    // displayed values and the ordering.
                    if(!columnName.equals("RESOURCEID")) {
                        hardwareValueMap.put(displayName, specificRow.get(columnName));
                        newSequenceMap.put(displayName, sequenceMap.get(columnName));
                    }
                }
            }
            devDetailsMap.put("MACADDRESS", (String)extendedRow.get("MACADDRESS"));
            devDetailsMap.put("IMAGEFILENAME", (String)extendedRow.get("IMAGEFILENAME"));
            devDetailsMap.put("SERIALNUMBER", (String)extendedRow.get("SERIALNUMBER"));
            rowData.put("DEVICE_DETAILS", devDetailsMap);
            rowData.put("HARDWARE_MAP", hardwareValueMap);
            rowData.put("SEQUENCE_LIST", RESTApiQueryUtil.getInstance().getOrderedSequenceList(newSequenceMap));
            /**
             * chassis details as a list of key/value map lists
             * */
            List seqListMap=new ArrayList();
            List orderedSqeList=(List)rowData.get("SEQUENCE_LIST");
            // SEQUENCE_LIST is a list of groups of display names. Each group becomes a list of
            // {key, value} maps in the same order, so clients can render chassis rows without
            // looking names up in HARDWARE_MAP.
            for(int i=0;i<orderedSqeList.size();i++) {
                List seqCouple=(List)orderedSqeList.get(i);
                List seqCoupleMap=new ArrayList();
                for(int j=0;j<seqCouple.size();j++) {
                    Map map=new HashMap();
                    map.put("key", seqCouple.get(j));
                    map.put("value", hardwareValueMap.get(seqCouple.get(j)));
                    seqCoupleMap.add(map);
                }
                seqListMap.add(seqCoupleMap);
            }
            rowData.put("CHASSIS_DETAILS", seqListMap);
            LOGGER.log(Level.FINEST, "DeviceInfo : " + rowData);
            networkReportList.add(rowData);
        }
        
        /* NCM API Service Usage Statistics */
        UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("network_inv_report");

        details.put("REPORTS", networkReportList);
        return details;
    }

    /**
     * The IP is resolved within dobj by following NEComponent, then NEInterface, then IPv4Address
     * by ADDRESSID. dobj must already hold rows from all three tables for the given resource.
     */
    private String getIpAddress(DataObject dobj, Row resourceRow) throws Exception {
        Criteria criteria = new Criteria(new Column("NEComponent", "NETWORKELEMENTID"), resourceRow.get("RESOURCEID"), 0);
        Row neComponentRow = dobj.getRow("NEComponent", criteria);
        Row neInterfaceRow = dobj.getRow("NEInterface", neComponentRow);
        Row ipv4AddressRow = new Row("IPv4Address");
        ipv4AddressRow.set("ADDRESSID", neInterfaceRow.get("NEINTERFACEADDRESSID"));
        ipv4AddressRow = dobj.findRow(ipv4AddressRow);
        return (String)ipv4AddressRow.get("ADDRESS");
    }


    public void getUserAccessReport(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, userAccessReport(params));
    }
    	
    public Map userAccessReport(ApiRequestParams params) throws Exception {
        HashMap details = new HashMap();
        // In MSP and RMM editions, users of type "Customer" get an authorization-failure map
        // instead of the report.
        if(NmsUtil.isMSPEdition||NmsUtil.isRMMEdition){
            String userType = UserUtil.getInstance().getMSPUserType(params.userId);
            if(userType!=null && userType.equals("Customer")){
                HashMap returnMap = new HashMap();
                returnMap.put("msg",NmsUtil.GetString("ncm.AuthorizationRestriction"));
                returnMap.put("isSuccess",false);
                return returnMap;
            }
       }
       LOGGER.log(Level.FINEST, "generateReport called in UserAccessReport");
        
        VersionUtils.getInstance();
        // This cast requires the request parameters to have been built as JQGridRequestParams. Any
        // other type throws ClassCastException.
        JQGridRequestParams jqParams=(JQGridRequestParams)params;
        details.put("page", jqParams.ctx.pageNumber);

        ArrayList loginList = new ArrayList();
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        SelectQuery sq = RESTApiQueryUtil.getInstance().userAccessReportQuery();
        // Only logins whose role name is one of the listed roles are selected.
        sq.setCriteria(new Criteria(new Column("AaaRole", "NAME"), new String[]{"ncmRestricted", "AccessAllTables", "AccessAllMethods", "superadmin"}, 9));
        try {
          conn = relapi.getConnection();
          // Paging, sorting by AaaLogin NAME, and the total counts are applied to the query and to
          // details before execution.
          RESTApiQueryUtil.getInstance().addPagingContextDetails(sq,"AaaLogin",jqParams,details,new Column("AaaLogin","NAME"),true);
          ds = relapi.executeQuery(sq, conn);

           while(ds.next()){
            HashMap aaloginRow = new HashMap();
            Long loginId = (Long) ds.getValue("LOGIN_ID");
            OpManagerServerUtil.getEnabledModuleIds(loginId.longValue()).contains(Integer.valueOf(4));
            ArrayList login = new ArrayList();
            aaloginRow.put("id", loginId);
            login.add(loginId);
            login.add(ds.getValue("NAME"));
            String roles = (String)ds.getValue("ROLE_NAME");
            login.add(roles);
            String emailId = NmsUtil.GetString("jsp.commonstr.NotAvailable");
            // The contact-details email takes precedence over the login email. If neither is set,
            // the localized "not available" text is used.
            if(ds.getValue("ContactDetails_EMAILID")!=null) {
              emailId = (String)ds.getValue("ContactDetails_EMAILID");
            }
            else if(ds.getValue("EMAILID")!=null) {
                emailId = (String)ds.getValue("EMAILID");
            }
            login.add(emailId);
            // Each row follows the jqGrid shape: an id, plus a cell list of login ID, name, role
            // and email, in that column order.
            aaloginRow.put("cell", login);
            loginList.add(aaloginRow);
          } 
          details.put("rows", loginList);
        }
        catch (Exception e) {
          LOGGER.log(Level.SEVERE, "Exception is:", e);
        }
        finally{
            // The data set is closed before the connection in every path, including when the query
            // fails.
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return details;
    }


    public void getDeviceAuditPrerender(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, getDeviceAuditInvPrerender(params));
    }

}
