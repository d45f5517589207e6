package com.adventnet.ncm.api.impl;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.util.LicenseUtil;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.NCMSelectQueryUtil;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.api.UserStatisticsTracker;
import com.adventnet.ncm.api.search.NCMCveSearchUtil;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmVulnCheckerUtil;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmVulnEnterpriseManager;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmwareVulnerabilityUtil;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.model.NCMFVInfoModel;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.model.NCMFVInfoModelList;
import com.adventnet.ncm.importusers.ImportUsersUtil;
import com.adventnet.ncm.ncmee.NCMEEDataCollector;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.ncm.util.SystemProperties;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import java.sql.Connection;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONObject;

public class ComplianceRESTApiModule extends DefaultApiHandler {

	private static final Logger LOGGER = Logger.getLogger(ComplianceRESTApiModule.class.getName());
	
	public void getFVLastUpdatedDetails(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        HashMap details = new HashMap();
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        try {
            RelationalAPI relapi = RelationalAPI.getInstance();
            Connection conn = null;
            DataSet ds = null;
            SelectQuery sq = NCMSelectQueryUtil.getFirmVulnSyncDetailsSQ();
            try {
                conn = relapi.getConnection();
                ds = relapi.executeQuery(sq, conn);
                // Only the first row of the sync-details query is read. With no rows, the status
                // and last-update keys are left out of the response.
                if(ds.next()) {
                    String updateStatus = (String)ds.getAsString("STATUS");
                    String statusMsg = "";
                    if(updateStatus.equals("INPROGRESS")) {
                        statusMsg = NmsUtil.GetString("ncm.firmvuln.db_update_inprogress");
                        // For an in-progress update, the transfer message replaces the generic one
                        // when the enterprise installation check passes, the server role is 1 and
                        // a dump transfer is running.
                        if(NCMEEUtil.getInstance().isValidInstallation() && NmsUtil.getServerRole() == 1 && NCMFirmVulnEnterpriseManager.getInstance().isDumpDataTransferRunning()) {
                            statusMsg = NmsUtil.GetString("ncm.firmvuln.probe.data.transfer_inprogress");
                        }
                        details.put("statusMsg",statusMsg);
                    }               
                    details.put("lastUpdateStatus",updateStatus);
                    Long lastUpdateTime = (Long)ds.getAsLong("LastUpdatedTime");
                    details.put("lastUpdateTime",RESTApiQueryUtil.getInstance().getDateFromEpoch(lastUpdateTime));
                }
            }
            catch (Exception e) {
                // A failure here is logged but does not stop the schedule and license checks
                // below.
                LOGGER.log(Level.SEVERE, "############CANNOT GET getFVLastUpdatedDetails "+e);
                e.printStackTrace();
            }
            finally {
                NCMServerUtil.closeDataSet(ds);
                NCMServerUtil.closeConnection(conn);
            }

            sq = new SelectQueryImpl(new Table("Task_Input"));
            sq.addSelectColumn(new Column ("Task_Input", "*"));
            sq.addSelectColumn(new Column ("Schedule", "*"));
            sq.addJoin(new Join("Task_Input","Schedule", new String[]{"SCHEDULE_ID"},new String[]{"SCHEDULE_ID"},2));
            Criteria criteria = new Criteria (new Column("Schedule","SCHEDULE_NAME"),"NCMFirmwareVulnerabilitydetails",0);
            sq.setCriteria(criteria);
            DataObject dObj = persistence.get(sq);
            // The next run time comes from the first task row of the named schedule. Without that
            // schedule, the nextUpdateTime keys are omitted.
            if(dObj.containsTable("Task_Input")) {
                Row row = dObj.getFirstRow("Task_Input");
                Timestamp nextRunTime = (Timestamp) row.get("SCHEDULE_TIME");
                HashMap dateTimeDetails = RESTApiQueryUtil.getInstance().getDateFromEpochForUpdateDetailsFV(nextRunTime.getTime());
                details.put("nextUpdateTime_monthDay", dateTimeDetails.get("dateYr"));
                details.put("nextUpdateTime_time", dateTimeDetails.get("time"));
            }
            String skipFirmwareSync = SystemProperties.getInstance().get("ncm.creator.skipFirmwareSync");
            // An expired license takes precedence over the skip-sync property and overwrites any
            // in-progress statusMsg set above.
            if(LicenseUtil.getInstance().isModuleExpired("AMS")){
                LOGGER.info("### Skipping Firmware sync with creator. License check failed ###");
                details.put("isSuccess",false);
                details.put("statusMsg",NmsUtil.GetString("ncm.fw.licenseCheck.fail"));
            } else if(skipFirmwareSync != null && skipFirmwareSync.equals("true")){
                LOGGER.info("### Skipping Firmware sync with creator. Firmware Sync is disabled ###");
                details.put("isSuccess",false);
                // Admin users get a different message than other users.
                if(NCMUserMgmtUtil.getInstance().isAdminServer(params.userId)){
                    details.put("statusMsg",NmsUtil.GetString("ncm.fw.sync.disable"));
                } else {
                    details.put("statusMsg",NmsUtil.GetString("ncm.fw.sync.disable.unAuthorized"));
                }
            }else {
                details.put("isSuccess",true);
            }

            
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error in getting NCMFIRMVULNDETAILS ==> "+e);
            e.printStackTrace();
        }
        // This flag is added even after an error, defaulting to "false" when the property is
        // unset.
        details.put("stratusConnFailure",SystemProperties.getInstance().get("ncm.stratus.connectionFailure", "false"));
        params.resp.sendMapResponse(params, details);
    }
    
    public void setFirmwareVulnerabilityPeriodicUpdateTime(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("fv_update_db_time");
        HashMap details = new HashMap();
        boolean isSuccess = true;
        String newTime = params.request.getParameter("newTime");
        String newFormedDateTime = null;
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {   
            String currTimeDate = dateFormatter.format(new Date(System.currentTimeMillis()));
            String[] currTimeDateArr = currTimeDate.split(" ");
            String[] currTime = currTimeDateArr[1].split(":");
            int currHr = Integer.parseInt(currTime[0]);
            int currMin = Integer.parseInt(currTime[1]);
            int currTimeInMins = currHr*60 + currMin;
            
            // newTime is expected as "H:M". A null value, a missing colon or a non-numeric part
            // throws an exception that is not a ParseException, so it escapes this method rather
            // than setting isSuccess to false.
            String[] uiTime = newTime.split(":");
            int uiHr = Integer.parseInt(uiTime[0]);
            int uiMin = Integer.parseInt(uiTime[1]);
            int uiTimeInMins = uiHr*60 + uiMin;
            // Strict comparison: a chosen time equal to the current minute is scheduled for
            // tomorrow. For example, at 14:30 (870 minutes) a chosen 15:00 (900) runs today, while
            // 14:30 or 09:00 runs tomorrow.
            if (currTimeInMins < uiTimeInMins) {
                // Hour and minute are joined without zero padding, so 09:05 becomes "9:5:00". The
                // parse further down still reads this against the "HH:mm:ss" pattern.
                newFormedDateTime = currTimeDateArr[0] + " " + uiHr + ":" + uiMin + ":00";
            } else {
                Date dt = new Date();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(dt);
                calendar.add(Calendar.DATE, 1);
                dt = calendar.getTime();
                // Only the date part of tomorrow is kept. The chosen hour and minute replace the
                // current time of day.
                newFormedDateTime = dateFormatter.format(dt).split(" ")[0] + " " + uiHr + ":" + uiMin + ":00";
            }
            
            // The local schedule is stored first. Probe distribution below is attempted only
            // afterwards, and its failure does not undo the local change.
            RESTApiQueryUtil.getInstance().updateFirmwareVulnerabilityScheduleTime(newFormedDateTime,uiTimeInMins);
            
            if(NmsUtil.getServerRole() == 1 && NCMEEUtil.getInstance().isValidInstallation()){
                try {
                    //synchronize the update time of probes
                    NCMEEDataCollector.getInstance().distributeFirmwareVulnerablityScheduleTime(newFormedDateTime,uiTimeInMins);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (ParseException e) {
            isSuccess = false;
            e.printStackTrace();
        }

        // The stored string is parsed back only to reformat it for the response as "MMM dd, yyyy
        // HH:mm:ss".
        Date date = dateFormatter.parse(newFormedDateTime);

        details.put("nextScheduleTime",new SimpleDateFormat("MMM dd, yyyy HH:mm:ss").format(date));
        details.put("isSuccess",isSuccess);

        try {
            // A failed audit entry is logged and ignored, so it never changes the reported result.
            ImportUsersUtil.userAudit(params.userName, "N/A", ImportUsersUtil.getRemoteHost(params.request.getRemoteAddr()), "", NmsUtil.GetString("ncm.firmvuln.schedule.updated"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.resp.sendMapResponse(params, details);
        
    }
    
    public void saveFirmwareVulnerabilityCveStateValues(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        Timestamp currTimeStamp = new Timestamp(new Date().getTime());
        HashMap details = new HashMap();
        boolean isSuccess = true;
        String stateDet = params.request.getParameter("STATEDETAILS");
        // STATEDETAILS is parsed outside the try block, so malformed JSON or a missing "vulid" or
        // "state" key propagates to the caller. If the same vulid appears twice, the last entry in
        // the array wins.
        JSONArray arr = new JSONArray(stateDet);
        HashMap<Long, String> vulStateMap = new HashMap<>();
        for(int i=0;i<arr.length();i++) {
            JSONObject obj = arr.getJSONObject(i);
            Long vulnerableDeviceId = Long.valueOf(String.valueOf(obj.get("vulid")));
            String stateVal = String.valueOf(obj.get("state"));
            vulStateMap.put(vulnerableDeviceId, stateVal);
        }
        try {
            Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
            // Only rows whose ids were submitted are loaded. Submitted ids with no matching row
            // are silently ignored.
            Criteria cri = new Criteria(new Column("VULNERABLEDEVICES", "Vulnerable_devices_ID"), vulStateMap.keySet().toArray(), 8);
            DataObject dObj = persistence.get("VULNERABLEDEVICES", cri); 
            NCMFVInfoModelList vulnInfoList = new NCMFVInfoModelList();
            HashMap<Long, ArrayList<Long>> resolvedResVulnMap = new HashMap<>();
            
            for (Iterator iterator = dObj.getRows("VULNERABLEDEVICES"); iterator.hasNext();) {
                Row row = (Row) iterator.next();
                Long vulnerableDevicesId = (Long)row.get("Vulnerable_devices_ID");
                // The STATE value is copied exactly as sent. The Resolved/Fixed check below is
                // case-insensitive, but this stored value keeps its original case.
                row.set("STATE",vulStateMap.get(vulnerableDevicesId));
                Long rsid = (Long)row.get("RESOURCEID");
                Long vulid = (Long)row.get("VULID");
                NCMFVInfoModel model = new NCMFVInfoModel(rsid, "Vulnerable_devices_ID", String.valueOf(vulnerableDevicesId));
                String state = vulStateMap.get(vulnerableDevicesId);
                // Resolved and Fixed vulnerabilities are grouped per resource id so their tickets
                // can be closed in one call.
                if (state != null && (state.equalsIgnoreCase("Resolved") || state.equalsIgnoreCase("Fixed"))) {
                    if (resolvedResVulnMap.containsKey(rsid)) {
                        ArrayList<Long> vulnList = resolvedResVulnMap.get(rsid);
                        vulnList.add(vulid);
                        resolvedResVulnMap.put(rsid, vulnList);
                    } else {
                        ArrayList<Long> vulnList = new ArrayList<>();
                        vulnList.add(vulid);
                        resolvedResVulnMap.put(rsid, vulnList);
                    }
                }
                model.setState(state);
                model.setVulid(vulid);
                vulnInfoList.add(model);    
                dObj.updateRow(row);
            }

            // Tickets are closed before the device rows are persisted. A later failure leaves the
            // tickets closed while isSuccess becomes false.
            if (resolvedResVulnMap != null && !resolvedResVulnMap.isEmpty()) {
                NCMFirmwareVulnerabilityUtil.getInstance().closeFVTicketsManually(resolvedResVulnMap,true);
            }
            
            // The snapshot is taken before the update so that the exact changed rows can still be
            // sent to the central server after persisting.
            DataObject clonedObject = (DataObject) dObj.clone();
            persistence.update(dObj);
            
            Long[] affectedRsids = vulnInfoList.getRsidArr();
            Long[] vulids = vulnInfoList.getVulnArr();

            // Fetch the vuln info IDs in advance through vuln IDs.
            SelectQuery sq = new SelectQueryImpl(new Table("NCMResourcesVulnerabilities"));
            sq.addSelectColumn(new Column("NCMResourcesVulnerabilities", "VULN_INFO_ID"));
            sq.addSelectColumn(new Column("NCMResourcesVulnerabilities", "DEVICE_INFO_ID"));
            sq.addSelectColumn(new Column("NCMResourcesVulnerabilities", "VULID"));

            Criteria vulidsCri = new Criteria(new Column("NCMResourcesVulnerabilities", "VULID"), vulids, 8);
            sq.setCriteria(vulidsCri);

            DataObject resourcesVulnDobj = persistence.get(sq);

            DataObject cveHistoryAddDobj = new WritableDataObject();
            // Passing null requests the latest version id for every resource. It is used only when
            // a resource-vulnerability row has to be created.
            HashMap<Long, Long> maxVersionDetails = NCMFirmVulnCheckerUtil.getLatestVersionId(null);

            Criteria rsIdStatusCri = new Criteria(new Column("NCMFVResourceStatus", "RESOURCEID"), affectedRsids, 8);
            Criteria vulidStatusCri = new Criteria(new Column("NCMFVResourceStatus", "VULID"), vulnInfoList.getVulnArr(), 8);

            // Both criteria are IN lists, so this may load more rows than the exact (resource,
            // vulid) pairs. The loop below picks each pair out individually.
            DataObject statusDobj = persistence.get(("NCMFVResourceStatus"), rsIdStatusCri.and(vulidStatusCri));

            for (NCMFVInfoModel resourceInfo : vulnInfoList.getList()) {
                // A status row is assumed to exist for every updated pair. Without one, the
                // DEVICE_INFO_ID lookup throws and the whole request reports failure.
                Row currStatusRow = statusDobj.getRow("NCMFVResourceStatus", NCMFirmVulnCheckerUtil.getVulnCri("NCMFVResourceStatus", resourceInfo.getVulid()).and(NCMFirmVulnCheckerUtil.getRsidCri("NCMFVResourceStatus", resourceInfo.getRsid())));
                Long deviceInfoId = (Long) currStatusRow.get("DEVICE_INFO_ID");
                Row resourceRow = resourcesVulnDobj.getRow("NCMResourcesVulnerabilities", NCMFirmVulnCheckerUtil.getVulnCri("NCMResourcesVulnerabilities", resourceInfo.getVulid()).and(NCMFirmVulnCheckerUtil.getDeviceInfoCri("NCMResourcesVulnerabilities", deviceInfoId)));
                Object vulnInfoId = null;
                // If the resource and the vulnerability are not yet in NCMResourcesVulnerabilities, add them.
                if (resourceRow == null) {
                    Row ncmResRow = new Row("NCMResourcesVulnerabilities");
                    ncmResRow.set("DEVICE_INFO_ID", maxVersionDetails.get(resourceInfo.getRsid()));
                    ncmResRow.set("VULID", resourceInfo.getVulid());
                    cveHistoryAddDobj.addRow(ncmResRow);
                    vulnInfoId = ncmResRow.get("VULN_INFO_ID");
                } else {
                    vulnInfoId = resourceRow.get("VULN_INFO_ID");
                }
                Row cveHistoryRow = new Row("NCMCVEHistory");
                cveHistoryRow.set("VULN_INFO_ID", vulnInfoId);
                cveHistoryRow.set("UPDATEDTIME", currTimeStamp);
                cveHistoryRow.set("COMMENT", "[NA]");
                cveHistoryRow.set("STATE", resourceInfo.getState());
                // One history entry is written per updated device row, all sharing the timestamp
                // captured at the start of the request.
                cveHistoryAddDobj.addRow(cveHistoryRow);
                
                Row statusRow = statusDobj.getRow("NCMFVResourceStatus", NCMFirmVulnCheckerUtil.getRsidCri("NCMFVResourceStatus", resourceInfo.getRsid()).and(NCMFirmVulnCheckerUtil.getVulnCri("NCMFVResourceStatus", resourceInfo.getVulid())));
                statusRow.set("STATE", resourceInfo.getState());
                statusDobj.updateRow(statusRow);            
            }

            persistence.add(cveHistoryAddDobj);
            
            // The clone is taken before the update for the same reason as the device-row snapshot:
            // the changed status rows are forwarded afterwards.
            DataObject clonedStatusObject = (DataObject) statusDobj.clone();
            persistence.update(statusDobj);
            
            try {
                // Forwarding errors are only printed. The local save has already happened, so
                // isSuccess stays true.
                if(NmsUtil.getServerRole() == 2 && NCMEEUtil.getInstance().isValidInstallation()){
                    //sends the updated vulnerable device rows
                    NCMEEDataCollector.getInstance().sendFirwareVulnerableDeviceUpdateToCentral(clonedObject);
                    //sends cve history, resource vulnerability and status rows
                    NCMEEDataCollector.getInstance().sendFirwareVulnerableDeviceUpdateToCentral(cveHistoryAddDobj, clonedStatusObject, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            isSuccess = false;
            e.printStackTrace();
            LOGGER.log(Level.SEVERE, "Error in updating Firmware vuln state values ==>  "+e);
        }
        details.put("isSuccess",isSuccess);
        params.resp.sendMapResponse(params, details);
    }
    
    public void stopCveSearchTool(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        HashMap details = new HashMap();
        boolean isSuccess = true;
        String msg = NmsUtil.GetString("ncm.firmwarevulnerability.SearchStop");
        try {
            // Both search attributes are removed before the search thread is deactivated. With no
            // session, nothing is stopped, yet the response still reports success.
            HttpSession session = req.getSession();
            if (session != null) {
                session.removeAttribute("VULNERABILITY_DATA_SEARCH");
                session.removeAttribute("VULNERABILITY_DATA_SEARCH_WEBCONEXT");
                NCMCveSearchUtil.getInstance().deactivateThread();
            } else {
                LOGGER.log(Level.SEVERE, "session is null");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
            msg = NmsUtil.GetString("ncm.firmwarevulnerability.SearchCannotStop");
        }
        
        details.put("isSuccess",isSuccess);
        details.put("msg", msg);
        params.resp.sendMapResponse(params, details);
    }
    
    public void getCveGridDetailsForSearchTool(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        HashMap details = new HashMap();
        // An exception marks the process as completed, so the caller sees the search as finished
        // instead of still running.
        boolean isProcessCompleted = false;
        try {
            String searchStr = params.request.getParameter("searchStr");
            NCMCveSearchUtil.getInstance().startSearch(req.getSession(), searchStr);
        }
        catch (Exception e) {
            e.printStackTrace();
            isProcessCompleted = true;
        }        
        details.put("isProcessCompleted",isProcessCompleted);
        params.resp.sendMapResponse(params, details);
    }
    
}
