package com.adventnet.ncm.api.impl;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmVulnCheckerUtil;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmVulnException;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmwareVulnerabilityUtil;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.model.NCMFVInfoModel;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.model.NCMFVInfoModelList;
import com.adventnet.ncm.importusers.ImportUsersUtil;
import com.adventnet.ncm.ncmee.NCMEEDataCollector;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ComplianceRESTApiModule extends DefaultApiHandler {
    
    private static final Logger LOGGER = Logger.getLogger(ComplianceRESTApiModule.class.getName());

    /**
     * API method to update the vulnerability states of devices from an uploaded file.
     * Each line of the file holds an IP address or host name, a CVE id and a state,
     * separated by commas.
     * <APIURL>
     * Sample Response:
     * <code>
     * {
     *       "isSuccess": true,
     *       "statusMsg": "..."
     * }
     * </code>
     * </APIURL>
     */
    public void updateFVVulnStates (ApiRequestParams params, 
            HttpServletRequest req, HttpServletResponse res) throws Exception {
        HashMap response = new HashMap();
        boolean isSuccess = true;
        boolean isDataAdded = false;
        boolean isPartialUpdate = false;
        String statusMsg = NmsUtil.GetString("ncm.fv.stateimport.audit.success");
        final Timestamp currTimeStamp = new Timestamp(new Date().getTime());
        try{
            InputStream is = null;
            final NCMFVInfoModelList dataList = new NCMFVInfoModelList();
            try{
                final HashMap<String, String> dataMap = new HashMap();
                final ArrayList<String> ipAddressList = new ArrayList();
                final HashSet<String> cveList = new HashSet();
                is = RESTApiQueryUtil.getInstance().getFileInputStream(params);
                if (is != null) {
                    final BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    String line = br.readLine();
                    // Reading stops at end of file or at the first empty line, so any rows after a
                    // blank line are ignored.
                    while (line != null && line.length() > 0) {
                        final String[] rowArr = line.split(",");
                        line = br.readLine();
                        // Rows that do not have exactly three comma-separated non-empty fields are
                        // skipped silently; they are not logged and do not mark the update as
                        // partial.
                        if (rowArr.length != 3 || NCMFirmVulnCheckerUtil.isEmpty(rowArr[0]) || NCMFirmVulnCheckerUtil.isEmpty(rowArr[1]) || NCMFirmVulnCheckerUtil.isEmpty(rowArr[2])) {
                            continue;
                        }
                        final String ipAddress = rowArr[0].trim();
                        final String cveid = rowArr[1].trim();
                        final String state = rowArr[2].trim();
                        ipAddressList.add(ipAddress);
                        cveList.add(cveid);
                        final String key = ipAddress + "__" + cveid;
                        dataMap.put(key, state);
                    }
                }
                // Lookup is two-pass: addresses that resolve as IPs are removed from ipAddressList
                // so only the remaining entries are tried as host names, and the host-name results
                // are merged into the same map keyed by the original text.
                final HashMap<String, Long> ipRsidMap = RESTApiQueryUtil.getInstance().getIpMappedRsidFromIpArr(RESTApiQueryUtil.getInstance().getAsStringArray(ipAddressList));
                ipAddressList.removeAll(ipRsidMap.keySet());
                ipRsidMap.putAll(RESTApiQueryUtil.getRsidFromHostName(RESTApiQueryUtil.getInstance().getAsStringArray(ipAddressList)));
                final Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.csUId);
                final HashMap<String, Long> cveVulidMap = NCMFirmwareVulnerabilityUtil.getVulidsFromCve(cveList);
                final HashMap<Long, ArrayList<Long>> resolvedResVulnMap = new HashMap();
                // Because rows were keyed by address plus "__" plus CVE id, a repeated pair in the
                // file keeps only its last state, and each pair is processed once regardless of
                // file order.
                for (final String key : dataMap.keySet()) {
                    String state = dataMap.get(key);
                    // Splitting on "__" assumes neither the address nor the CVE id contains that
                    // sequence; if one does, keyArr[0] and keyArr[1] no longer match the parsed
                    // values and the lookups miss.
                    final String[] keyArr = key.split("__");
                    final Long rsid = ipRsidMap.get(keyArr[0]);
                    // This check runs before the "ip not found" check, so an unresolved address
                    // gives a null rsid and is reported as not available for the user rather than
                    // as not found.
                    if (!resourceMap.containsKey(rsid)) {
                        isPartialUpdate = true;
                        LOGGER.severe("######## FVD State Update through file failure (ip not available for user) " + IAMEncoder.encodeHTML(key) + "|" + IAMEncoder.encodeHTML(dataMap.get(key)));
                    }
                    else if (!ipRsidMap.containsKey(keyArr[0])) {
                        isPartialUpdate = true;
                        LOGGER.severe("######## FVD State Update through file failure (ip not found) for " + IAMEncoder.encodeHTML(key) + "|" + IAMEncoder.encodeHTML(dataMap.get(key)));
                    }
                    else if (!cveVulidMap.containsKey(keyArr[1])) {
                        isPartialUpdate = true;
                        LOGGER.severe("######## FVD State Update through file failure (cve not found) for " + IAMEncoder.encodeHTML(key) + "|" + IAMEncoder.encodeHTML(dataMap.get(key)));
                    }
                    else {
                        final NCMFVInfoModel dataModel = new NCMFVInfoModel(rsid, null, null);
                        // The raw state text is normalised here; a null result means the value was
                        // not recognised and the row is counted as a partial failure instead of
                        // being stored.
                        state = NCMFirmwareVulnerabilityUtil.getUpdatedStateVal(state);
                        if (state == null) {
                            isPartialUpdate = true;
                            LOGGER.severe("######## FVD State Update through file failure for " + IAMEncoder.encodeHTML(key) + "|" + IAMEncoder.encodeHTML(dataMap.get(key)));
                        }
                        else {
                            // Resolved or fixed states are grouped per resource so their tickets
                            // can be closed in one call after the loop, before any state rows are
                            // written to the database.
                            if (state != null && (state.equalsIgnoreCase("Resolved") || state.equalsIgnoreCase("Fixed"))) {
                                if (resolvedResVulnMap.containsKey(rsid)) {
                                    final ArrayList<Long> vulnList = resolvedResVulnMap.get(rsid);
                                    vulnList.add(cveVulidMap.get(keyArr[1]));
                                    resolvedResVulnMap.put(rsid, vulnList);
                                }
                                else {
                                    final ArrayList<Long> vulnList = new ArrayList();
                                    vulnList.add(cveVulidMap.get(keyArr[1]));
                                    resolvedResVulnMap.put(rsid, vulnList);
                                }
                            }
                            dataModel.setState(state);
                            dataModel.setVulid(cveVulidMap.get(keyArr[1]));
                            dataList.add(dataModel);
                        }
                    }
                }
                if (resolvedResVulnMap != null && !resolvedResVulnMap.isEmpty()) {
                    NCMFirmwareVulnerabilityUtil.getInstance().closeFVTicketsManually(resolvedResVulnMap, true);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
            finally {
                if (is != null) {
                    is.close();
                }
            }
            final Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
            // Only entries returned here go on to the database; if none remain, the NCMException
            // below turns into the generic failure message in the outer catch.
            final NCMFVInfoModelList updatedDataList = NCMFirmwareVulnerabilityUtil.getVulnInfoUpdatedDataList(dataList);
            if(updatedDataList.getList().isEmpty()){
                throw new NCMException("No valid data found in input file");
            }
            
            DataObject cveHistoryAddDobj;
            try {
                // Both tables are loaded once for all resource ids and vulnerability ids in the
                // batch, and each row is then looked up in memory. The combined criteria can also
                // match cross pairs, which is why the exact pair is selected again inside the
                // loop.
                final Criteria rsidStatusCri = new Criteria(new Column("NCMFVResourceStatus", "RESOURCEID"), updatedDataList.getRsidArr(), 8);
                final Criteria vulidStatusCri = new Criteria(new Column("NCMFVResourceStatus", "VULID"), updatedDataList.getVulnArr(), 8);
                final DataObject statusDobj = persistence.get("NCMFVResourceStatus", rsidStatusCri.and(vulidStatusCri));
                final Criteria rsidCri = new Criteria(new Column("VULNERABLEDEVICES", "RESOURCEID"), updatedDataList.getRsidArr(), 8);
                final Criteria vulidCri = new Criteria(new Column("VULNERABLEDEVICES", "VULID"), updatedDataList.getVulnArr(), 8);
                final DataObject vulnDobj =persistence.get("VULNERABLEDEVICES", rsidCri.and(vulidCri));
                cveHistoryAddDobj = new WritableDataObject();
                for (final NCMFVInfoModel dataModel : updatedDataList.getList()) {
                    final Criteria ridCri = new Criteria(new Column("VULNERABLEDEVICES", "RESOURCEID"), dataModel.getRsid(), 0);
                    final Criteria vulnCri = new Criteria(new Column("VULNERABLEDEVICES", "VULID"), dataModel.getVulid(), 0);
                    Row vulnRow = vulnDobj.getRow("VULNERABLEDEVICES", ridCri.and(vulnCri));
                    final boolean isAddRow = false;
                    // When no vulnerable-device row exists for the pair, nothing is written for
                    // it, and it does not set isDataAdded.
                    if (vulnRow == null) {
                        final HashSet<Long> vulidList = new HashSet();
                        vulidList.add(dataModel.getVulid());
                    }
                    else{
                        final String previousState = String.valueOf(vulnRow.get("STATE"));
                        // A state equal to the stored one is skipped, so re-importing the same
                        // file writes no history rows and ends up reported as a failure through
                        // the isDataAdded check below.
                        if (previousState.equals(dataModel.getState())) {
                            continue;
                        }
                        isDataAdded = true;
                        vulnRow.set("STATE", dataModel.getState());
                        if (isAddRow) {
                            vulnDobj.addRow(vulnRow);
                        }
                        else {
                            vulnDobj.updateRow(vulnRow);
                        }
                        Object vulnInfoId = dataModel.getColumnValue();
                        if (dataModel.getColumnName().equalsIgnoreCase("DEVICE_INFO_ID")) {
                            // If the model is keyed by device info id, a resource-vulnerability
                            // row is added in the same batch and its VULN_INFO_ID becomes the
                            // history row's link. This relies on the row generating that id before
                            // it is persisted.
                            final Row resVulnRow = new Row("NCMResourcesVulnerabilities");
                            resVulnRow.set("DEVICE_INFO_ID", dataModel.getColumnValue());
                            resVulnRow.set("VULID", dataModel.getVulid());
                            cveHistoryAddDobj.addRow(resVulnRow);
                            vulnInfoId = resVulnRow.get("VULN_INFO_ID");
                        }
                        final Row newRow = new Row("NCMCVEHistory");
                        newRow.set("VULN_INFO_ID", vulnInfoId);
                        newRow.set("STATE", dataModel.getState());
                        newRow.set("COMMENT", "[NA]");
                        newRow.set("UPDATEDTIME", currTimeStamp);
                        cveHistoryAddDobj.addRow(newRow);
                        final Criteria ridStatusCri = new Criteria(new Column("NCMFVResourceStatus", "RESOURCEID"), dataModel.getRsid(), 0);
                        final Criteria vulnStatusCri = new Criteria(new Column("NCMFVResourceStatus", "VULID"), dataModel.getVulid(), 0);
                        Row statusRow = statusDobj.getRow("NCMFVResourceStatus", ridStatusCri.and(vulnStatusCri));
                        boolean isAddStatusRow = false;
                        if (statusRow == null) {
                            isAddStatusRow = true;
                            statusRow = new Row("NCMFVResourceStatus");
                            statusRow.set("RESOURCEID", dataModel.getRsid());
                            statusRow.set("VULID", dataModel.getVulid());
                        }
                        statusRow.set("STATE", dataModel.getState());
                        if (isAddStatusRow) {
                            statusDobj.addRow(statusRow);
                        }
                        else {
                            statusDobj.updateRow(statusRow);
                        }
                    }
                }
                DataObject clonedStatusObject = null;
                DataObject clonedVulnDobj = null;
                if (isDataAdded) {
                    persistence.add(cveHistoryAddDobj);
                    // The clones are taken before update so the copies sent to the central server
                    // still hold the pending add or update state of each row.
                    clonedStatusObject = (DataObject)statusDobj.clone();
                    persistence.update(statusDobj);
                    clonedVulnDobj = (DataObject)vulnDobj.clone();
                    persistence.update(vulnDobj);
                }
                try {
                    // Forwarding to the central server runs only for server role 2 on a valid
                    // installation. A failure there is only printed, so data already persisted is
                    // not reported as a failed import.
                    if (NmsUtil.getServerRole() == 2 && NCMEEUtil.getInstance().isValidInstallation() && isDataAdded) {
                        NCMEEDataCollector.getInstance().sendFirwareVulnerableDeviceUpdateToCentral(cveHistoryAddDobj, clonedStatusObject, true);
                        NCMEEDataCollector.getInstance().sendFirwareVulnerableDeviceUpdateToCentral(clonedVulnDobj);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }
        catch (NCMFirmVulnException e) {
            e.printStackTrace();
            isSuccess = false;
            // Error codes 1 and 2 get the localised import-failure text; any other code keeps the
            // default status message while isSuccess becomes false.
            if (e.getErrorCode() == 1 || e.getErrorCode() == 2) {
                statusMsg = NmsUtil.GetString("ncm.fv.stateimport.failure.msg");
            }
            LOGGER.log(Level.SEVERE, "##### Exception occurred while updating firmare vulnerability state values through file " + e.getMessage());
        }
        catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
            statusMsg = e.getMessage();
        }
        // This overrides every earlier message: when no row actually changed, including after an
        // exception, the response reports failure with this text.
        if (!isDataAdded) {
            isSuccess = false;
            statusMsg = NmsUtil.GetString("ncm.customTemplate.FileContainsMoreVariable");
        }
        try {
            // The audit entry uses the same success and partial flags as the response, and an
            // audit failure never changes what the client receives.
            final String msg = isSuccess ? (isPartialUpdate ? NmsUtil.GetString("ncm.fv.stateimport.audit.partial.success") : NmsUtil.GetString("ncm.fv.stateimport.audit.success")) : NmsUtil.GetString("ncm.fv.stateimport.audit.failure");
            final String remoteIpAddress = ImportUsersUtil.getRemoteHost(params.request.getRemoteAddr());
            ImportUsersUtil.userAudit(params.csUName, "N/A", remoteIpAddress, "", msg);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        if (isSuccess && isPartialUpdate) {
            statusMsg = NmsUtil.GetString("ncm.fv.stateimport.audit.partial.success");
        }
        response.put("isSuccess", isSuccess);
        response.put("statusMsg", statusMsg);
        params.resp.sendMapResponse(params, response);
    }

    
}
