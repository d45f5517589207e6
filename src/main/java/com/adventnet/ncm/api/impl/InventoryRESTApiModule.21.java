package com.adventnet.ncm.api.impl;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.devicemgmt.utils.DeviceMgmtUtils;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMMessageUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.json.JSONArray;
import org.json.JSONObject;

public class InventoryRESTApiModule extends DefaultApiHandler {

    private static final Logger LOGGER = Logger.getLogger(InventoryRESTApiModule.class.getName());

    /**
     * Returns hardware details as key/value maps in the configured column order, then MAC address,
     * image file name and serial number from the NCMResource row. The name "UnknowTableName" gives
     * a single NoData entry instead.
     */
    public List hardwareDetailsList(DataObject ncmDO, String hardwareTableName) throws Exception {

        ArrayList hwList = new ArrayList();
        HashMap hardwareValueMap = new HashMap();
        List sequenceList = new ArrayList();

        if (!hardwareTableName.equals("UnknowTableName")) {

            NCMClientUtil ncmClientUtil = NCMClientUtil.getInstance();
            Row specificRow = ncmDO.getFirstRow(hardwareTableName);
            TableDefinition tableDefinition = MetaDataUtil.getTableDefinitionByName(hardwareTableName);
            List columnNames = tableDefinition.getColumnNames();
            HashMap columnMap = ncmClientUtil.getColumnDetailsForTable(hardwareTableName);
            HashMap displayColumnMap = (HashMap) columnMap.get("DISPLAYNAME_MAP");
            HashMap sequenceMap = (HashMap) columnMap.get("SEQUENCEID_MAP");
            String columnName = null;
            HashMap newSequenceMap = new HashMap();
            for (Iterator columnItr = columnNames.iterator(); columnItr.hasNext();) {
                columnName = (String) columnItr.next();
                String displayName = (String) displayColumnMap.get(columnName);
                // Columns without a display name fall back to the column name before lookup of the
                // localized string.
                displayName = (displayName == null)
                        ? columnName : displayName;
                displayName = NmsUtil.GetString(displayName);
                //RESOURCEID is a key column, not a hardware detail, so it is skipped
                if (!columnName.equals("RESOURCEID")) {
                    hardwareValueMap.put(displayName, specificRow.get(columnName));
                    // Maps are keyed by display name, so two columns with the same display name
                    // keep only the last one's value and sequence.
                    newSequenceMap.put(displayName, sequenceMap.get(columnName));
                }
            }
            sequenceList = ncmClientUtil.getOrderedSequenceList(newSequenceMap);

            for (Object key : sequenceList) {
                Map map = new HashMap();
                map.put("key", key);
                map.put("value",
                        hardwareValueMap.get(key).equals("Not Available") ? NmsUtil.GetString("jsp.commonstr.NotAvailable") : hardwareValueMap.get(key));
                hwList.add(map);
            }
            Row ncmResourceRow = ncmDO.getRow("NCMResource");
            String[][] key = {{"MACADDRESS", "ncm.ReportPdfUtil.MACAddress"}, {"IMAGEFILENAME", "ncm.ReportPdfUtil.ImageFileName"},
                {"SERIALNUMBER", "ncm.ReportPdfUtil.SerialNumber"}};
            for (int i = 0; i < 3; i++) {
                Map map = new HashMap();
                map.put("key", NmsUtil.GetString(key[i][1]));
                // "[NA]" in NCMResource marks a missing value and is shown as localized
                // not-available text.
                map.put("value", (((String) ncmResourceRow.get(key[i][0])).equals("[NA]") ? NmsUtil.GetString("jsp.commonstr.NotAvailable") : (String) ncmResourceRow.get(key[i][0])));
                hwList.add(map);
            }

        } else {
            HashMap hwMap = new HashMap();
            hwMap.put("NoData", NmsUtil.GetString("jsp.commonstr.NoDataAvailable"));
            hwList.add(hwMap);
        }
        return hwList;
    }

    //SyslogCHange Detection Module methods
    //The method to call to get the data for the showing for Syslog ConfigPage
    public void getChangeDetection(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, changeDetectionPreRenders(params));
    }

    /**
     * Builds the data for the syslog change detection page. Devices come from RESOURCEID, else
     * from DEVICE_GROUP_ID, else from group 1; only the explicit RESOURCEID list is checked for
     * access, since group lookups already take the user id.
     */
    public Map changeDetectionPreRenders(ApiRequestParams params) throws Exception {

        //SyslogServerIPs //ForwarderIP  //SyslogListeningPort //SelectedDevices //VendorName //LoggingLevel  //SelectedDevice //NotSupportedList  //NotSupportedMsg //ButtonValue  //Note
        HashMap details = new HashMap();
        LOGGER.log(Level.FINEST, "processPreRendering called in NCMSyslogConfigViewController");

        String deviceIds = params.request.getParameter("RESOURCEID");
        String dgId = params.request.getParameter("DEVICE_GROUP_ID");
        long[] ids = null;
        if (deviceIds != null && !"".equals(deviceIds)) {
            String[] deviceList = RESTApiQueryUtil.getInstance().getAsStringArray(deviceIds);
            if (RESTApiQueryUtil.getInstance().isResourceAccessRestricted(deviceList, Long.valueOf(params.csUId))) {
                Map rep = NCMUserMgmtUtil.getInstance().getUnauthorizedError();
                return rep;
            }
            ids = RESTApiQueryUtil.getInstance().getAslongArray(deviceIds);
        } else if (dgId != null && !"".equals(dgId)) {//dgID != null
            ids = RESTApiQueryUtil.getInstance().getAslongArray(RESTApiQueryUtil.getInstance().resourceIdforDG(new Long(dgId), Long.valueOf(params.csUId)));
        } else {//deviceIds = "", dgid==null
            ids = RESTApiQueryUtil.getInstance().getAslongArray(RESTApiQueryUtil.getInstance().resourceIdforDG(Long.valueOf(1L), Long.valueOf(params.csUId)));
        }
        HashMap tempData = (HashMap) RESTApiQueryUtil.getInstance().getChangeDetectionPreRendersData(ids);
        boolean isStandAlone = Boolean.parseBoolean(System.getProperty("check.ncm.standalone"));
        String forwarderIP = null;

        HashMap suppDevices = (HashMap) tempData.get("SUPPORTED_DEVICES");
        HashMap suppResIds = (HashMap) tempData.get("SUPPORTED_RESOURCE_ID");
        HashMap loggingLevel = (HashMap) tempData.get("LOGGING_LEVEL");
        ArrayList notSuppDevices = (ArrayList) tempData.get("NOT_SUPPORTED_DEVICES");
        boolean showIpNote = (Boolean) tempData.get("SHOW_IP_OVERWRITE_NOTE");
        String productName = NCMMessageUtil.getInstance().getProductName();

        //to show the list of  selected  devices if any of the selected has supported vendors 
        boolean suppDeviceAvailable = false;
        if (suppDevices.size() > 0) {
            suppDeviceAvailable = true;
        }

        ArrayList forwarderIpList = new ArrayList();
        forwarderIpList = (ArrayList) tempData.get("FORWARDER_IP_ADDR");

        String ipAddress = null;
        ArrayList ipAddressList = (ArrayList) tempData.get("IP_ADDR_LIST");

        if (suppDeviceAvailable) {
            //getting from settings
            String syslogServerIp = RESTApiQueryUtil.getInstance().getSyslogSeverIpFromSettings();
            ArrayList syslogIpsList = new ArrayList();

            if (syslogServerIp != null && !syslogServerIp.isEmpty()) {
                // When the configured server IP is a known address or "localhost", the known list
                // is shown as is; otherwise it is put first so the current unlisted setting still
                // appears.
                if (ipAddressList.contains(syslogServerIp) || syslogServerIp.equalsIgnoreCase("localhost")) {
                    syslogIpsList = ipAddressList;
                } else {
                    syslogIpsList.add(syslogServerIp);//show unconfigured ip 
                    for (int ipIndex = 0; ipIndex < ipAddressList.size(); ipIndex++) {
                        syslogIpsList.add(ipAddressList.get(ipIndex));
                    }
                }
            } else {
                syslogIpsList = ipAddressList;
            }

            details.put("SyslogServerIPs", syslogIpsList);
            // An empty forwarder list gets a dashed placeholder so the page has a value to show.
            if (forwarderIpList.size() == 0) {
                forwarderIpList.add("--------");
            }
            details.put("ForwarderIP", forwarderIpList);
            if (!isStandAlone) {
                details.put("SyslogListeningPort", "514");
            }

            Iterator suppDevicesItr = suppDevices.keySet().iterator();
            ArrayList tsupList = new ArrayList();
            while (suppDevicesItr.hasNext()) {
                HashMap tempMap = new HashMap();
                String vendorName = (String) suppDevicesItr.next();
                ArrayList resourceIds = (ArrayList) suppResIds.get(vendorName);
                ArrayList suppDeviceList = (ArrayList) suppDevices.get(vendorName);
                tempMap.put("VendorName", vendorName);
                ArrayList levelList = (ArrayList) loggingLevel.get(vendorName);
                Iterator levelsItr = levelList.iterator();
                ArrayList tLevelList = new ArrayList();
                while (levelsItr.hasNext()) {
                    HashMap levelMap = new HashMap();
                    String levelWithNo = (String) levelsItr.next();
                    // Level entries are "name,number"; the name before the comma forms the display
                    // key, for example "jsp.SyslogConfig.debugging".
                    String level = levelWithNo.substring(0, levelWithNo.indexOf(','));
                    String level_disp = "jsp.SyslogConfig." + level;
                    levelMap.put("levelWithNo", levelWithNo);
                    levelMap.put("level_disp", NmsUtil.GetString(level_disp));
                    tLevelList.add(levelMap);
                }
                tempMap.put("LoggingLevel", tLevelList);
                // Both branches set the same field name; a vendor with no levels also gets the
                // not-applicable text.
                if (levelList.size() == 0) {
                    tempMap.put("NotApplicable", NmsUtil.GetString("jsp.syslog.SyslogConfig.NotApplicable"));
                    tempMap.put("VendorNameLoggingLevel", vendorName + "_Level");
                } else {
                    tempMap.put("VendorNameLoggingLevel", vendorName + "_Level");
                }
                ArrayList tResList = new ArrayList();
                Iterator suppDevItr = suppDeviceList.iterator();
                while (suppDevItr.hasNext()) {
                    tResList.add(suppDevItr.next());
                }
                tempMap.put("SelectedDevice", tResList);
                Iterator resourceIdsItr = resourceIds.iterator();
                ArrayList tResList1 = new ArrayList();
                while (resourceIdsItr.hasNext()) {
                    Long resId = (Long) resourceIdsItr.next();
                    tResList1.add(resId);
                }
                tempMap.put("ResIds", tResList1);
                tsupList.add(tempMap);
            }
            details.put("SelectedDevices", tsupList);
        }

        //to the device list of the other devices which does not come in the list and not support this..
        if (notSuppDevices.size() > 0) {
            details.put("NotSupportedMsg", NmsUtil.GetString("jsp.syslog.SyslogConfig.TheFollowing"));
            Iterator notSupp = notSuppDevices.iterator();
            ArrayList tnotSuplist = new ArrayList();
            while (notSupp.hasNext()) {
                tnotSuplist.add(notSupp.next());
            }
            details.put("NotSupportedList", tnotSuplist);
        }

        //String btn val
        if (suppDeviceAvailable) {
            details.put("ButtonValue", NmsUtil.GetString("jsp.commonstr.Update"));
        }

        details.put("Note", MessageFormat.format(NmsUtil.GetString("jsp.syslog.SyslogConfig.PublicIpAddress"), productName));

        if (showIpNote) {
            details.put("showIpNote", MessageFormat.format(NmsUtil.GetString("jsp.syslog.SyslogConfig.ForDevices"), productName));
        }
        return details;
    }

    public void exeChangeDetection(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {

        params.resp.sendMapResponse(params, changeDetection(params));
    }

    /**
     * Enables or disables configuration change tracking through syslog for each device of each
     * vendor in the VENDORS JSON array, then schedules the device work asynchronously.
     */
    public Map changeDetection(ApiRequestParams params) throws Exception {
        HashMap details = new HashMap();
        DeviceMgmtUtils deviceMgmtUtils = DeviceMgmtUtils.getInstance();
        LOGGER.log(Level.FINEST, "processEvent called in NCMSyslogConfigViewController");
        String msgKey = "ncm.changeTrackingConfigThruSyslogEnableSuccess";
        boolean isSuccessMsg = true;

        // Demo users get an alert and no change is made.
        if (NCMClientUtil.isDemo(params.csUName)) {
            details.put("statusMsg", NmsUtil.GetString("js.commonstr.SettingsModelAlert9"));
            details.put("isSuccess", false);
            return details;
        }
        try {
            String trackingOption = params.request.getParameter("TRACKING_OPTION");
            LOGGER.finest("Tracking Option is : " + trackingOption);
            ArrayList resourceIdList = new ArrayList();
            String operationName = "EnableConfigChangeTrackingThruSyslog";
            // Any option other than "disabled" is treated as enable for the operation name; a
            // missing TRACKING_OPTION throws and is reported as a failure.
            if (trackingOption.equals("disabled")) {
                operationName = "DisableConfigChangeTrackingThruSyslog";
                msgKey = "ncm.changeTrackingConfigThruSyslogDisableSuccess";
            }
            String localIpAddr = NCMServerUtil.getSyslogServerAdd();
            String ipFromUserInput = params.request.getParameter("SYSLOGSERVERIP");

            NCMLookupUtil.getInstance().getPersistence();
            JSONArray array = new JSONArray(params.request.getParameter("VENDORS"));

            List dataToBeScheduled = new ArrayList();
            List resourceIdListForInprogressStatus = new ArrayList();

            //every vendor
            for (int i = 0; i < array.length(); i++) {
                JSONObject vendor = array.getJSONObject(i);
                String loggingLevel = vendor.getString("LOGGING_LEVEL");
                loggingLevel = (loggingLevel.equalsIgnoreCase("--None--")) ? null : loggingLevel;
                String loggingLevelNumber = null;
                if (loggingLevel != null) {
                    // A level arrives as "name,number"; for "debugging,7" the level becomes
                    // "debugging" and the number "7". A value with no comma gives indexOf -1, so
                    // the number is the whole string and substring(0, -1) throws, which the
                    // generic catch reports as a failure.
                    int indexOfComma = loggingLevel.indexOf(',');
                    loggingLevelNumber = loggingLevel.substring(indexOfComma + 1, loggingLevel.length());
                    loggingLevel = loggingLevel.substring(0, indexOfComma);
                }
                String[] deviceList = RESTApiQueryUtil.getInstance().getAsStringArray(vendor.get("DEVICES").toString());
                // Access is checked per vendor group; a restricted device in a later group returns
                // the unauthorized error, and nothing from earlier groups is scheduled either,
                // since scheduling happens only after the loop.
                if (RESTApiQueryUtil.getInstance().isResourceAccessRestricted(deviceList, Long.valueOf(params.csUId))) {
                    Map rep = NCMUserMgmtUtil.getInstance().getUnauthorizedError();
                    return rep;
                }
// for each devices associated with  the vendors
                for (int k = 0; k < deviceList.length; k++) {
                    Long resourceId = new Long(deviceList[k]);
                    String natIP = NCMServerUtil.getServerNATIP(resourceId);
                    HashMap userInputProperties = new HashMap();
                    // When the chosen server IP is this server's own syslog address, a device
                    // behind NAT gets the NAT IP as its syslog host, so the device can reach the
                    // server through the translated address.
                    if (localIpAddr.equals(ipFromUserInput)) {//local IP
                        if (natIP != null) {
                            userInputProperties.put("HostIpAddress", natIP);
                        } else {
                            userInputProperties.put("HostIpAddress", localIpAddr);
                        }
                    } else {
                        // Any other IP must be one of the syslog server IPs listed for this
                        // device; one bad device stops the whole request before anything is
                        // scheduled or marked in progress.
                        if (!RESTApiQueryUtil.getInstance().getAllSyslogServerIps(resourceId).contains(ipFromUserInput)) {
                            details.put("statusMsg", "Invalid Syslog Server IP found. Only the IPs configured in NCM can be used for forwarding syslogs");
                            details.put("isSuccess", false);
                            return details;
                        }
                        userInputProperties.put("HostIpAddress", ipFromUserInput);
                    }
                    LOGGER.finest("ResourceId is : " + resourceId);
                    // Logging level is sent only when enabling; a disable request, or the
                    // "--None--" choice, carries just the host IP.
                    if (trackingOption.equals("enabled") && loggingLevel != null) {
                        userInputProperties.put("LoggingLevel", loggingLevel);
                        userInputProperties.put("LoggingLevelNumber", loggingLevelNumber);
                    }
                    resourceIdListForInprogressStatus.add(resourceId);
                    SyslogChangeDetectionInputData data = new SyslogChangeDetectionInputData(resourceId, params.csUName, operationName, userInputProperties);
                    dataToBeScheduled.add(data);
                }
            }

            resourceIdListForInprogressStatus = deviceMgmtUtils.performStatusCheck(resourceIdListForInprogressStatus);
            // The list from performStatusCheck may be shorter than the devices collected above;
            // only the ids it returns are marked in progress, while the scheduled task still gets
            // every entry in dataToBeScheduled.
            Long[] resourceIdArr = (Long[]) resourceIdListForInprogressStatus.toArray(new Long[resourceIdListForInprogressStatus.size()]);
            deviceMgmtUtils.setInprogressStatusForSyslogChangeTraking(resourceIdArr, params.csUName, operationName);
            SyslogChangeDetectionTask timerTask = new SyslogChangeDetectionTask(dataToBeScheduled);
            // The configuration runs on the shared scheduled executor about 100 ms later, so this
            // method answers before any device is touched; failures inside the task are only
            // logged and never reach this response.
            NCMClientUtil.getInstance().getScheduledExecutor().schedule(timerTask, 100L, TimeUnit.MILLISECONDS);
        } catch (NCMException e) {
            LOGGER.log(Level.SEVERE, "Another Operation Inprgress....................", e);
            msgKey = "ncm.ConfigurationInProgressTryLater";
            isSuccessMsg = false;
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in processEvent of NCMSyslogConfigViewController", e);
            // The success message key is turned into its failure counterpart so the same operation
            // is named in the error.
            msgKey = NCMClientUtil.removeSuccessWithFailure(msgKey);
            isSuccessMsg = false;
        }
        details.put("isSuccess", isSuccessMsg);
        details.put("statusMsg", NmsUtil.GetString(msgKey));
        return details;
    }

    /**
     * Holds one device's scheduled syslog change-tracking request, built on the request thread and
     * read by the task.
     */
    class SyslogChangeDetectionInputData {

        public Long resourceId = null;
        public String loginName = null;
        public String operationName = null;
        public HashMap userInputProperties = null;

        public SyslogChangeDetectionInputData(Long rId, String loginNameStr, String operationNameStr, HashMap userInput) {
            resourceId = rId;
            loginName = loginNameStr;
            operationName = operationNameStr;
            userInputProperties = userInput;
        }
    }

    /**
     * Configures each queued device in order; an exception stops the remaining devices and is only
     * logged.
     */
    class SyslogChangeDetectionTask implements Runnable {

        List dataToSchedule = new ArrayList();

        public SyslogChangeDetectionTask(List syslogData) {
            dataToSchedule = syslogData;
        }

        @Override
        public void run() {
            try {
                DeviceMgmtUtils deviceMgmtUtils = DeviceMgmtUtils.getInstance();
                for (int i = 0; i < dataToSchedule.size(); i++) {
                    SyslogChangeDetectionInputData data = (SyslogChangeDetectionInputData) dataToSchedule.get(i);
                    Long resourceId = data.resourceId;
                    String loginName = data.loginName;
                    String operationName = data.operationName;
                    HashMap userInputProperties = data.userInputProperties;
                    deviceMgmtUtils.configureForSyslogChangeTraking(resourceId, loginName, loginName, operationName, userInputProperties);
                }
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Exception in scheduling syslog change detection ", ex);
            }
        }
    }

    public void exeLabelCurrConfig(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, labelCurrConfig(params));
    }

}
