package com.adventnet.ncm.api.impl;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.devicemgmt.utils.ShowCommandUtil;
import com.adventnet.ncm.importusers.ImportUsersUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InventoryRESTApiModule extends DefaultApiHandler
{
    private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(InventoryRESTApiModule.class.getName());

    public Map updateHostNameFilePreRender(HashMap details) throws Exception {
        HashMap hashmapContents = (HashMap) details.get("HASHMAP_CONTENTS");
        DataObject dobj = (DataObject) details.get("RESOURCE_DO");
        HashMap fileContents = (HashMap) hashmapContents.get("FILE_CONTENT");

        String resourceName = null;
        String ipAddress = null;
        Long resourceId = null;
        int count = 0;
        Row resRow = null;
        ArrayList resList = new ArrayList();
        Iterator itr2 = dobj.getRows("NCMDevices");
        while(itr2.hasNext()) {
            HashMap tMap = new HashMap();
            resRow = (Row) itr2.next();
            resourceId = (Long) resRow.get("RESOURCEID");
            resourceName = (String) resRow.get("RESOURCENAME");
            tMap.put("resourceName", resourceName);

            //To get the IPAddress
            Join join = new Join("NEComponent", "NCMDevices", new String[] {"NETWORKELEMENTID"}, new String[] {"RESOURCEID"}, 2);
            Criteria criteria = new Criteria(new Column("NEComponent", "NETWORKELEMENTID"), resourceId, 0);
            Row neCompRow = dobj.getRow("NEComponent", criteria, join);
            Object ifResId = neCompRow.get("RESOURCEID");
            join = new Join("IPv4Address", "NEInterface", new String[] {"ADDRESSID"}, new String[] {"NEINTERFACEADDRESSID"}, 2);
            criteria = new Criteria(new Column("NEInterface", "RESOURCEID"), ifResId, 0);
            Row ipv4Row = dobj.getRow("IPv4Address", criteria, join);
            ipAddress = (String) ipv4Row.get("ADDRESS");

            //To get the new device name
            String newName = (String) fileContents.get(ipAddress);
            tMap.put("resourceId",resourceId);
            tMap.put("ipAddress", ipAddress);
            tMap.put("newName", newName);
            resList.add(tMap);
        }
        details.put("Resource", resList);
        return details;
    }

    /**
     * Edit CustomColumn fields from imported file
     *
     * @param params
     * @param req
     * @param res
     */
    public void editCustomColfromFileImp(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res)  throws Exception
    {
        params.resp.sendMapResponse(params,editCustomColfromFileImp(params));
    }
    /**
     * Edit CustomColumn fields from imported file
     *
     * @param params
     */
    public Map editCustomColfromFileImp(ApiRequestParams params) throws Exception {
        HashMap details = new HashMap();
        boolean isSuccessMsg = true;
        boolean isInvalidFile = false;
        String msg = null;

        try {
            InputStream fileContents = RESTApiQueryUtil.getInstance().getFileInputStream(params);
            if (fileContents == null) {
                LOGGER.log(Level.SEVERE, "### Custom column file import - Imported file is invalid. ###");
                msg = NmsUtil.GetString("ncm.file.operationFailure");
                throw new NCMException(msg);
            }

            HashMap map;
            try {
                map = RESTApiQueryUtil.getInstance().validateCustomColumnFile(fileContents);
                if(map !=null && !map.isEmpty()) {
                    boolean isSuccess = (Boolean) map.get("isSuccess");
                    if(!isSuccess) {
                        isSuccessMsg = false;
                        msg = (String) map.get("statusMsg");
                        LOGGER.log(Level.SEVERE,msg);
                        throw new NCMException(msg);
                    }
                }
            } catch (Exception ex) {
                isInvalidFile = true;
                throw ex;
            }
            if(!isInvalidFile){
                SelectQuery queryImpl = NCMUserMgmtUtil.getInstance().getResourceSelectQuery(false);
                queryImpl.addSelectColumn(new Column("NEComponent", "*"));
                queryImpl.addSelectColumn(new Column("NEInterface", "*"));
                HashMap fileContentMap = (HashMap) map.get("FILE_CONTENT");
                Criteria criteria = new Criteria(new Column("IPv4Address", "ADDRESS"), fileContentMap.keySet().toArray(), 8);
                queryImpl.setCriteria(criteria);

                DataObject dobj = NCMLookupUtil.getInstance().getPersistence().get(queryImpl);
                Row resRow = null;
                details.put("RESOURCE_DO",dobj);
                details.put("HASHMAP_CONTENTS", map);
                if (dobj.containsTable("NCMDevices")) {
                    HashMap resourceMap  = new HashMap();
                    ArrayList list = new ArrayList();
                    Iterator itr = dobj.getRows("NCMDevices");
                    while(itr.hasNext()) {
                        HashMap resourceDataMap = new HashMap();
                        resRow = (Row) itr.next();
                        Long resourceId = (Long) resRow.get("RESOURCEID");
                        if (RESTApiQueryUtil.getInstance().isResourceAccessRestricted(resourceId,Long.valueOf(params.csUId))) {
                            Map rep= NCMUserMgmtUtil.getInstance().getUnauthorizedError();
                            return rep;
                        }
                        Join join = new Join("NEComponent", "NCMDevices", new String[] {"NETWORKELEMENTID"}, new String[] {"RESOURCEID"}, 2);
                        Criteria ridCriteria = new Criteria(new Column("NEComponent", "NETWORKELEMENTID"), resourceId, 0);
                        Row neCompRow = dobj.getRow("NEComponent", ridCriteria, join);
                        Object ifResId = neCompRow.get("RESOURCEID");
                        join = new Join("IPv4Address", "NEInterface", new String[] {"ADDRESSID"}, new String[] {"NEINTERFACEADDRESSID"}, 2);
                        ridCriteria = new Criteria(new Column("NEInterface", "RESOURCEID"), ifResId, 0);
                        Row ipv4Row = dobj.getRow("IPv4Address", ridCriteria, join);
                        String ipAddress = (String) ipv4Row.get("ADDRESS");
                        String customColumnValues  = (String) fileContentMap.get(ipAddress);
                        String [] valHolder = customColumnValues.split("\\?");
                        ArrayList valList  = new ArrayList();
                        valList.add(valHolder[0]);
                        valList.add(valHolder[1]);
                        valList.add(valHolder[2]);
                        resourceMap.put(resourceId,valList);
                        resourceDataMap.put("resourceId",resourceId);
                        resourceDataMap.put("ipAddress", ipAddress);
                        String value1 = valHolder[0];
                        String value2 = valHolder[1];
                        String value3 = valHolder[2];

                        if (value1 == null){
                            value1 = NmsUtil.GetString("jsp.commonstr.NA");}
                        if (value2 == null){
                            value2 = NmsUtil.GetString("jsp.commonstr.NA");}
                        if (value3 == null){
                            value3 = NmsUtil.GetString("jsp.commonstr.NA");}
                        resourceDataMap.put("value1", value1);
                        resourceDataMap.put("value2", value2);
                        resourceDataMap.put("value3", value3);
                        list.add(resourceDataMap);
                    }

                    details.put("Resource", list);
                    CustomColumnUpdateScheduleThread custColUpdateScheduleTask = new CustomColumnUpdateScheduleThread(resourceMap);
                    NCMClientUtil.getInstance().getScheduledExecutor().schedule(custColUpdateScheduleTask, 50L, java.util.concurrent.TimeUnit.MILLISECONDS);
                    int deviceCount = 0;
                    Iterator itr1 = dobj.getRows("NCMDevices");
                    while(itr1.hasNext()){
                        itr1.next();
                        deviceCount++;}
                    details.put("MATCHED_DEVICE_COUNT", new Integer(deviceCount));
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in BulkUpdateCustomColumn ", e);
            isSuccessMsg = false;
        }

        try {
            if (isSuccessMsg) {
                msg = NmsUtil.GetString("ncm.CustomColumnFileImport") + " - "+ NmsUtil.GetString("ncm.fileImport.Success");
                LOGGER.log(Level.FINEST,"EditCustomColumn file entries are proper.");
                details.put("statusMsg", NmsUtil.GetString("ncm.EditCustomColumnOperationStart"));
                details.put("isSuccess", isSuccessMsg);
                customColFilePreRender(details);
                details.remove("HASHMAP_CONTENTS");
                details.remove("RESOURCE_DO");
            } else {
                details.remove("HASHMAP_CONTENTS");
                details.remove("RESOURCE_DO");
                msg = (msg!=null)?msg:NmsUtil.GetString("ncm.invalidFile");
                msg = NmsUtil.GetString("ncm.CustomColumnFileImport") + " - " + msg;
                details.put("statusMsg", msg);
                details.put("isSuccess", isSuccessMsg);
                LOGGER.log(Level.FINEST, "Custom column to be edited are not provided in the correct format:: ");
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE,"Exception while updating custom column status details : ",e);
        }finally {
            ImportUsersUtil.userAudit(params.csUName, "N/A", params.request.getRemoteAddr(),NmsUtil.GetString("ncm.CustomColumnFileImport"), msg);//NO I18N
        }
        return details;
    }

    /**
     * Builds the per-device custom column values read from the imported file
     *
     * @param details
     */
    public Map customColFilePreRender(HashMap details) throws Exception {
        HashMap fileContents = (HashMap) details.get("HASHMAP_CONTENTS");
        DataObject dobj = (DataObject)details.get("RESOURCE_DO");
        HashMap fileContentMap = (HashMap) fileContents.get("FILE_CONTENT");
        int count = 0;
        String resourceName = null;
        String ipAddress = null;
        Long resourceId = null;
        Row resRow = null;
        ArrayList resList = new ArrayList();
        Iterator itr2 = dobj.getRows("NCMDevices");
        while(itr2.hasNext()) {
            HashMap resMap = new HashMap();
            resRow = (Row) itr2.next();
            resourceId = (Long) resRow.get("RESOURCEID");
            resMap.put("resourceId", resourceId);
            Join join = new Join("NEComponent", "NCMDevices", new String[] {"NETWORKELEMENTID"}, new String[] {"RESOURCEID"}, 2);
            Criteria criteria = new Criteria(new Column("NEComponent", "NETWORKELEMENTID"), resourceId, 0);
            Row neCompRow = dobj.getRow("NEComponent", criteria, join);
            Object ifResId = neCompRow.get("RESOURCEID");
            join = new Join("IPv4Address", "NEInterface", new String[] {"ADDRESSID"}, new String[] {"NEINTERFACEADDRESSID"}, 2);
            criteria = new Criteria(new Column("NEInterface", "RESOURCEID"), ifResId, 0);
            Row ipv4Row = dobj.getRow("IPv4Address", criteria, join);
            ipAddress = (String) ipv4Row.get("ADDRESS");
            resMap.put("ipAddress", ipAddress);
            String fileValue = (String)fileContentMap.get(ipAddress);
            String [] valHolder = fileValue.split("\\?");
            String value1 = valHolder[0];
            String value2 = valHolder[1];
            String value3 = valHolder[2];
            if (value1 == null){
                value1 = NmsUtil.GetString("jsp.commonstr.NA");}
            if (value2 == null){
                value2 = NmsUtil.GetString("jsp.commonstr.NA");}
            if (value3 == null){
                value3 = NmsUtil.GetString("jsp.commonstr.NA");}
            resMap.put("value1", value1);
            resMap.put("value2", value2);
            resMap.put("value3", value3);

            resList.add(resMap);
            count++;
        }
        details.put("Resource", resList);
        return details;
    }



    /**
     * Get Show command outputs
     */
    public void showCommandOutput(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res)  throws Exception
    {
        params.resp.sendMapResponse(params,ShowCommandOutput(params));
    }
    /**
     * Get show command output
     */
    public Map ShowCommandOutput(ApiRequestParams params) throws Exception
    {
        HashMap details = new HashMap();
        Long resId = Long.valueOf(params.request.getParameter("RESOURCEID"));
        if (RESTApiQueryUtil.getInstance().isResourceAccessRestricted(resId,Long.valueOf(params.csUId))){
            Map rep = NCMUserMgmtUtil.getInstance().getUnauthorizedError();
            return rep;
        }
        String command = params.request.getParameter("COMMAND");
        //NOTE invoke the show commands

        String result = ShowCommandUtil.getInstance().executeShowCommand(resId,command);
        result = result.trim();
        result = result.replaceAll("\\n", "<br>");
        details.put("RESOURCEID",resId);
        details.put("COMMAND",command);
        details.put("Status", result);
        return details;
    }

    /**
     * Prerenders for Show command
     *
     * @param params
     * @param req
     * @param res
     */
    public void showCommandPreRenders(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res)  throws Exception
    {
        params.resp.sendMapResponse(params,ShowCommandPreRenders(params));
    }

    /**
     * Prerenders for Show command
     *
     * @param params
     */
    public Map ShowCommandPreRenders(ApiRequestParams params) throws Exception {
        HashMap details = new HashMap();
        LOGGER.finest("processPreRendering in ShowCommandsViewController called");

        DataObject dObj = null;
        Long resourceId = new Long(params.request.getParameter("RESOURCEID"));
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        SelectQuery selectquery = new SelectQueryImpl(new Table("NCMResourcesProtocol"));
        selectquery.addSelectColumn(new Column("NCMResourcesProtocol", "RESOURCEID"));
        selectquery.addSelectColumn(new Column("NCMProtocol", "*"));
        Join join = new Join("NCMResourcesProtocol", "NCMProtocolCombination", new String[] {"DEVICEPROTOCOLID"}, new String[] {"DEVICEPROTOCOLID"}, 2);
        selectquery.addJoin(join);
        join = new Join("NCMProtocolCombination", "NCMProtocol", new String[] {"MANAGEMENTPROTOCOLID"}, new String[] {"PROTOCOLID"}, 2);
        selectquery.addJoin(join);

        Criteria criteria = new Criteria(new Column("NCMResourcesProtocol", "RESOURCEID"), resourceId, 0);
        selectquery.setCriteria(criteria);
        DataObject protocolDO = persistence.get(selectquery);
        boolean isProtocolSupportedForSC = true;
        if (!protocolDO.isEmpty()) {
            String protocol = (String) protocolDO.getFirstValue("NCMProtocol", "PROTOCOLNAME");
            if (protocol.equals("SNMP")) //NO I18N
                isProtocolSupportedForSC = false;
        }

        String deviceStatus = "";
        if (isProtocolSupportedForSC) {
            SelectQueryImpl sq = new SelectQueryImpl(new Table("NCMDevices"));
            sq.addSelectColumn(new Column("NCMDevices", "RESOURCEID"));
            sq.addSelectColumn(new Column("NCMDevices", "RESOURCENAME"));
            sq.addSelectColumn(new Column("IPv4Address", "*"));
            sq.addSelectColumn(new Column("NCMVendor", "*"));
            sq.addSelectColumn(new Column("NCMResourceStateHolder", "*"));
            sq.addSelectColumn(new Column("NCMShowCommands", "*"));

            join = new Join("NCMDevices", "NCMResourcesInfo", new String[] {"RESOURCEID"}, new String[] { "RESOURCEID" }, 2);
            sq.addJoin(join);
            join = new Join("NCMDevices", "NCMResourceStateHolder", new String[] {"RESOURCEID"}, new String[] { "RESOURCEID" }, 2);
            sq.addJoin(join);
            join = new Join("NCMDevices", "NEComponent", new String[] { "RESOURCEID" }, new String[] { "NETWORKELEMENTID" }, 2);
            sq.addJoin(join);
            join = new Join("NEComponent", "NEInterface", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 2);
            sq.addJoin(join);
            join = new Join("NEInterface", "IPv4Address", new String[] {"NEINTERFACEADDRESSID"}, new String[] {"ADDRESSID"}, 2);
            sq.addJoin(join);
            join = new Join("NCMResourcesInfo", "NCMVendorDevice", new String[] { "DEVICETEMPLATEID" }, new String[] { "DEVICETEMPLATEID" }, 2);
            sq.addJoin(join);
            join = new Join("NCMVendorDevice", "NCMVendor", new String[] { "VENDORID" }, new String[] { "VENDORID" }, 2);
            sq.addJoin(join);
            join = new Join("NCMVendor", "NCMShowCommandVendorMap", new String[] { "VENDORID" }, new String[] { "VENDORID" }, 2);
            sq.addJoin(join);
            join = new Join("NCMShowCommandVendorMap", "NCMShowCommands", new String[] { "COMMAND_ID" }, new String[] { "COMMAND_ID" }, 2);
            sq.addJoin(join);
            criteria = new Criteria(new Column("NCMDevices", "RESOURCEID"), resourceId, 0);
            sq.setCriteria(criteria);
            dObj = persistence.get(sq);
            if (!dObj.isEmpty())
                deviceStatus = (String) dObj.getFirstValue("NCMResourceStateHolder", "STATUS");
            else
                deviceStatus = "NA";
        } else {
            deviceStatus = "SNMP";
        }
        details.put("DEVICE_STATUS", deviceStatus);
        if (deviceStatus.equals("READY")) {
            params.request.getParameter("RESOURCEID");
            String resName = (String) dObj.getFirstValue("NCMDevices", "RESOURCENAME");
            String ipAddr = (String) dObj.getFirstValue("IPv4Address", "ADDRESS");
            Long vendorId = (Long) dObj.getFirstValue("NCMVendor", "VENDORID");
            String vendorName = (String) dObj.getFirstValue("NCMVendor", "VENDORNAME");
            Iterator i = dObj.getRows("NCMShowCommands");
            ArrayList commList = new ArrayList();
            while (i.hasNext()) {
                Row showCommRow = (Row) i.next();
                String commandAlias = (String) showCommRow.get("COMMAND_ALIAS");
                String showCommand = (String) showCommRow.get("SHOW_COMMAND");
                commList.add(showCommand);
            }
            details.put("CommamndList", commList);
        } else {
            String msg = "";
            if (deviceStatus.equals("NOTREADY"))  //NO I18N
                msg = NmsUtil.GetString("jsp.deviceprop.ShowCommandsView.Credentials");//NO I18N
            else if (deviceStatus.equals("DISABLED"))  //NO I18N
                msg = NmsUtil.GetString("jsp.deviceprop.ShowCommandsView.DeviceDisabled");//NO I18N
            else if (deviceStatus.equals("SNMP"))  //NO I18N
                msg = NmsUtil.GetString("jsp.deviceprop.ShowCommandsView.ShowCommands");//NO I18N
            else if (deviceStatus.equals("NA"))  //NO I18N
                msg = NmsUtil.GetString("jsp.deviceprop.ShowCommandsView.Show");//NO I18N
            details.put("Status", msg);
        }
        return details;
    }

    /**
     * Export show command output as a downloadable file
     */
    public void exportShowCommandOutput(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res)  throws Exception
    {
        exportShowCommand(params);
    }

    public void exportShowCommand(ApiRequestParams params) throws Exception {
        Long resId = Long.valueOf(params.request.getParameter("RESOURCEID"));
        String command = params.request.getParameter("COMMAND");

        //Invoke the show commands
        String result = ShowCommandUtil.getInstance().executeShowCommand(resId, command);
        result = result.trim();
        System.currentTimeMillis();
        String resName = NCMClientUtil.getInstance().getResourceName(resId);
        Date today = Calendar.getInstance().getTime();
        SimpleDateFormat timeFormatter = new SimpleDateFormat("HH-mm-ss");
        String timeFormat = timeFormatter.format(today);
        String file_on_server = resName + "_" + command.replaceAll(" ", "_") + "_" + timeFormat + ".txt";
        OutputStream outStream = null;
        DataInputStream in = null;
        int length = 0;
        try {
            final int BUFSIZE = 4096;
            outStream = params.response.getOutputStream();
            if (outStream == null && (NmsUtil.isMSPEdition || NmsUtil.isRMMEdition)) {
                Map rep = NCMUserMgmtUtil.getInstance().getUnauthorizedError();
                params.resp.sendMapResponse(params,rep);
                return;
            }
            params.response.setContentType("text/html; charset=UTF-8"); //NO I18N
            params.response.setContentLength(result.getBytes().length);
            params.response.setHeader("Content-Disposition", "attachment; filename=\"" + file_on_server + "\"");//NO I18N
            byte[] byteBuffer = new byte[BUFSIZE];

            in = new DataInputStream(new ByteArrayInputStream(result.getBytes()));

            //Read and write from the input stream to the server output stream until ends.
            while ((in != null) && ((length = in.read(byteBuffer)) != -1)) {
                outStream.write(byteBuffer, 0, length);
            }
            in.close();
            outStream.flush();
            outStream.close();
        } catch (Exception ee) {
            LOGGER.finest("Unable to download the show command output file" + ee);
        } finally {
            if (in != null) {
                in.close();
            }
            if (outStream != null) {
                outStream.flush();
                outStream.close();
            }
        }
    }
}
