package com.adventnet.ncm.api.impl;

import com.adventnet.cli.transport.Credentials;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.iam.xss.XSSUtil;
import com.adventnet.me.opmanager.server.util.UserUtil;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.JQGridRequestParams;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.components.devicechooser.DeviceChooserUtil;
import com.adventnet.ncm.client.credential.NCMCredentialUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.deviceconfig.util.MessageBoard;
import com.adventnet.ncm.devicemgmt.audit.NCMAudit;
import com.adventnet.ncm.importusers.ImportUsersUtil;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.ncm.util.SystemProperties;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.Row;
import java.io.File;
import java.sql.Connection;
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

/**
 * REST handler for device inventory actions: hostname refresh over SNMP, paged device search and
 * opening a CLI terminal session to a device.
 */
public class InventoryRESTApiModule extends DefaultApiHandler {

    private static final Logger LOGGER = Logger.getLogger(InventoryRESTApiModule.class.getName());

    /**
     * Read-only users are refused before any device selection is resolved, so a ROUser never
     * reaches the access check or schedules a task.
     */
    public void updateHostUsingSNMP(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        HashMap resultMap = new HashMap();
        try {
            List<String> role = UserUtil.getInstance().getRoleListForLoginId(params.userId);
            if (role != null && role.contains("ROUser")) {
                resultMap.put("statusMsg", NmsUtil.GetString("ncm.AuthorizationRestriction"));
                resultMap.put("isSuccess", false);
                params.resp.sendMapResponse(params, resultMap);
                return;
            }

            // Stays null only if the device-group lookup returns null; in that case no task is
            // scheduled and the response map goes out empty, with no statusMsg or isSuccess.
            List resourceIds = new ArrayList();
            DeviceChooserUtil deviceChooserUtil = DeviceChooserUtil.getInstance();
            boolean dg_selected = deviceChooserUtil.isDeviceGroupSelected(params.request);
            if (dg_selected) {
                LOGGER.log(Level.FINEST, "Device Group Selected for Hostname updation");
                Long dg_id = deviceChooserUtil.getDeviceGroupId(params.request);
                resourceIds = deviceChooserUtil.getAssociatedResourceIdsForUser(dg_id, params.request);
                LOGGER.log(Level.FINEST, "Resources present in the DeviceGroup({0}) : {1}", new Object[]{dg_id, resourceIds});
            }
            else {
                LOGGER.log(Level.FINEST, "Specific devices are selected for Hostname updation");
                SelectQuery deviceQuery = RESTApiQueryUtil.getInstance().getSelectQueryForSpecificDevices(params.request);
                // Relies on the specific-devices query having a compound criteria whose right side
                // holds the selected ids as a String array; a different query shape fails this
                // cast and falls into the catch.
                String[] resourceIdStr = (String[]) deviceQuery.getCriteria().getRightCriteria().getValue();
                resourceIds = NCMServerUtil.getAsList(resourceIdStr);
                LOGGER.log(Level.FINEST, "Selected devices are " + resourceIds);
            }

            String[] selectedProfiles = RESTApiQueryUtil.getInstance().getAsStringArray(params.request.getParameter("SELECTEDPROFILES"));
            if (resourceIds != null) {
                // The whole selection is rejected if any resource is outside the caller's scope;
                // nothing is partially scheduled.
                if (RESTApiQueryUtil.getInstance().isResourceAccessRestricted(resourceIds, Long.valueOf(params.csUId))) {
                    NCMUserMgmtUtil.getInstance().sendUnauthorizedError(params);
                    return;
                }
                // The update runs asynchronously about 100 ms later, so the success message only
                // means the task was queued, not that hostnames changed.
                HostNameUpdateUsingSNMPSchedule timerTask = new HostNameUpdateUsingSNMPSchedule(resourceIds, selectedProfiles);
                NCMClientUtil.getInstance().getScheduledExecutor().schedule(timerTask, 100L, TimeUnit.MILLISECONDS);
                resultMap.put("statusMsg", NmsUtil.GetString("ncm.inventory.hostName.Update"));
                resultMap.put("isSuccess", true);
            }
        } catch (Exception e) {
            resultMap.put("statusMsg", NmsUtil.GetString("ncm.inventory.hostName.Update.failed"));
            resultMap.put("isSuccess", false);
            LOGGER.log(Level.SEVERE, "###Exception while updating hostname : ", e);
        }
        params.resp.sendMapResponse(params, resultMap);
    }


    public void matchingDevices(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, matchingDevices(params));
    }

    /**
     * Builds a jqGrid page of devices that match the request filters, limited to devices visible
     * to the user and sorted by RESOURCENAME.
     */
    public Map matchingDevices(ApiRequestParams params) throws Exception {
        HashMap details = new HashMap();
        // Only the first value of each request parameter is kept; repeated parameters lose their
        // later values.
        Map paramMap = params.request.getParameterMap();
        Iterator iter = paramMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, String[]> entry = (Map.Entry) iter.next();
            String key = entry.getKey();
            String value = entry.getValue()[0];
            details.put(key, value);
        }
        ArrayList matchingReslist = new ArrayList();
        Map<String, Object> matchingResmap = new HashMap();
        // The cast assumes this endpoint is always reached with grid paging parameters; a plain
        // ApiRequestParams throws ClassCastException here, outside the try.
        JQGridRequestParams jqParams = (JQGridRequestParams) params;
        matchingResmap.put("page", jqParams.ctx.pageNumber);

        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        SelectQuery query = RESTApiQueryUtil.getInstance().getAllDevicesSelectQuery();
        try {
            NCMUserMgmtUtil ncmUserMgmtUtil = NCMUserMgmtUtil.getInstance();
            RESTApiQueryUtil.getInstance().addCriteriaForDeviceByCriteria(details, query);
            Criteria userDeviceCriteria = ncmUserMgmtUtil.getDeviceCriteriaForUser(params.userId);
            // The user's device restriction is ANDed after the filter criteria are added, so
            // filters can narrow but never widen what the user sees.
            query.setCriteria(query.getCriteria().and(userDeviceCriteria));
            RESTApiQueryUtil.getInstance().addPagingContextDetails(query, "NCMDevices",
                    jqParams, matchingResmap, new Column("NCMDevices", "RESOURCENAME"), true);
            conn = relapi.getConnection();
            ds = relapi.executeQuery(query, conn);
            HashMap tmatchingResmap = new HashMap();
            while (ds.next()) {
                ArrayList tmatchingReslist = new ArrayList();
                tmatchingResmap = new HashMap();
                Long resId = (Long) ds.getValue("RESOURCEID");
                tmatchingResmap.put("id", resId);
                // Cell order must match the grid column order on the client: id, name, address,
                // type, model, then any probe name appended below.
                tmatchingReslist.add(resId);                //RESOURCE ID
                tmatchingReslist.add(ds.getValue("RESOURCENAME"));            //RESOURCE NAME
                tmatchingReslist.add(ds.getValue("ADDRESS"));                          // HOST NAME
                tmatchingReslist.add(ds.getValue("NCMPERSONALITY_DISPLAYNAME"));             //TYPE
                tmatchingReslist.add(ds.getValue("MODEL"));                           // MODEL
                NCMEEUtil.getInstance().addProbeNameToGridList(tmatchingReslist, String.valueOf(resId));
                tmatchingResmap.put("cell", tmatchingReslist);
                matchingReslist.add(tmatchingResmap);
            }
            // On a query failure the exception is only logged, so the caller gets a map with
            // "page" and possibly paging totals but no "rows".
            matchingResmap.put("rows", matchingReslist);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:", e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return matchingResmap;
    }

    public void getTerminalView(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Operators are denied terminal access; every other role continues.
        if (!(NCMUserMgmtUtil.getInstance().isOperator(Long.valueOf(params.csUId)))) {
            String resourceId = params.request.getParameter("RESOURCEID");
            String ipAddr = params.request.getParameter("IPADDRESS");
            getTerminalView(resourceId, ipAddr, params);
        } else {
            NCMUserMgmtUtil.getInstance().sendUnauthorizedError(params);
        }
    }

    /**
     * Resolves the target device, builds CLI credentials and forwards to the terminal servlet at
     * /t with them as request attributes.
     */
    public void getTerminalView(String resourceId, String ipAddr, ApiRequestParams params) throws Exception {
        HttpServletRequest request = params.request;
        HashMap result = new HashMap();
        // An IP address takes priority over RESOURCEID; when several resources share the address,
        // the first one returned is used.
        if (ipAddr != null) {
            List resIdList = NCMCredentialUtil.getInstance().getResourceIdsForIpAddresses(new String[]{ipAddr});
            if (resIdList.size() <= 0) {
                params.resp.sendResponse(params.response, NmsUtil.GetString("InvalidIpAddr"));
                return;
            }
            Long resIdLong = (Long) resIdList.get(0);
            resourceId = resIdLong.toString();
        }
        try {
            NCMCredentialUtil credUtil = NCMCredentialUtil.getInstance();
            String hostName = null;
            String login = null;
            String password = null;
            String port = null;
            String loginPrompt = null;
            String passwordPrompt = null;
            String prompt = null;
            String enableCommand = null;
            String enableUserNamePrompt = null;
            String enableUserName = null;
            String enablePasswordPrompt = null;
            String enablePassword = null;
            String enablePrompt = null;
            String enablePasswordType = null;
            String[] keyArr = null;
            if (resourceId != null) {
                String protocol = request.getParameter("PROTOCOL");
                String ipAddress = ImportUsersUtil.getRemoteHost(request.getRemoteAddr()); //NO I18n
                Boolean useMgmtCred = true;
                // USE_MGMT_PROTOCOL defaults to true, so the stored management credentials are
                // used unless the request explicitly sends "false".
                if (request.getParameter("USE_MGMT_PROTOCOL") != null)
                    useMgmtCred = Boolean.valueOf(request.getParameter("USE_MGMT_PROTOCOL"));
                // With no protocol given, SSH is the default and only switches to TELNET when the
                // resource's protocol display name contains "TELNET".
                if (protocol == null || protocol.equals("")) {
                    protocol = "SSH";
                    SelectQuery sq = RESTApiQueryUtil.getInstance().getProtocolDetailsForResource(Long.valueOf(resourceId));
                    RelationalAPI relapi = RelationalAPI.getInstance();
                    Connection conn = null;
                    DataSet ds = null;
                    try {
                        conn = relapi.getConnection();
                        ds = relapi.executeQuery(sq, conn);
                        if (ds.next()) {
                            ArrayList tmatchingReslist = new ArrayList();
                            HashMap tmatchingResmap = new HashMap();
                            String protocol1 = (String) ds.getValue("DISPLAYNAME");
                            if (protocol1.contains("TELNET")) {
                                protocol = "TELNET";
                            }
                        }
                    } catch (Exception e) {
                        LOGGER.log(Level.SEVERE, "Exception is:", e);
                    } finally {
                        NCMServerUtil.closeDataSet(ds);
                        NCMServerUtil.closeConnection(conn);
                    }
                }

                String mgmtProtocol = NCMAudit.getInstance().getMgmtProtocolName(new Long(resourceId));
                NCMUserMgmtUtil ncmUserMgmtUtil = NCMUserMgmtUtil.getInstance();
                boolean resAvailable = ncmUserMgmtUtil.isResourceAvailableForUser(params.userId, resourceId);
                // autoSSHTelnet set to exactly "false" turns off use of stored management
                // credentials for automatic login.
                boolean disableAutoSSH = SystemProperties.getInstance().get("autoSSHTelnet") != null && SystemProperties.getInstance().get("autoSSHTelnet").equals("false");

                if (useMgmtCred) // uses management protocol credentials
                {
                    // Stored credentials can only be used when the user can see the resource and
                    // its management protocol is TELNET or SSH; otherwise keyArr and enableKeyArr
                    // would stay null.
                    if (disableAutoSSH || ((!resAvailable) || mgmtProtocol == null || (!(mgmtProtocol.equals("TELNET") || mgmtProtocol.equals("SSH"))))) {
                        if (!resAvailable) {
                            params.resp.sendResponse(params.response, NmsUtil.GetString("ncm.ResourceNotAvailableForUser"));
                            return;
                        }
                        params.resp.sendResponse(params.response, NmsUtil.GetString("ncm.CredentialsNotSetForTelnetSSH"));
                        return;
                    }
                    Row cliLoginParams = NCMServerUtil.getCLILoginParams(new Long(resourceId));
                    enableCommand = (String) cliLoginParams.get("ENABLECOMMAND");
                    HashMap enableCredentials = NCMServerUtil.getCLIEnableLoginParams(new Long(resourceId), mgmtProtocol);
                    String[] enableKeyArr = null;
                    // Port and login/password prompt keys are only read when the session protocol
                    // equals the management protocol; otherwise just name, password and prompt are
                    // taken from the stored set.
                    if ("TELNET".equals(mgmtProtocol)) {
                        enableKeyArr = new String[]{"TELNET_EnableUserNamePrompt", "TELNET_EnableUserName", "TELNET_EnablePasswordPrompt", "TELNET_EnablePassword", "TELNET_EnablePrompt", "TELNET_EnablePasswordType"};
                        if (protocol.equals("TELNET")) {
                            keyArr = new String[]{"TELNET_LoginName", "TELNET_Password", "TELNET_Prompt", "TELNET_RemotePort", "TELNET_LoginPrompt", "TELNET_PasswordPrompt"};
                        } else {
                            keyArr = new String[]{"TELNET_LoginName", "TELNET_Password", "TELNET_Prompt"};
                        }
                    } else if ("SSH".equals(mgmtProtocol)) {
                        enableKeyArr = new String[]{"SSH_EnableUserNamePrompt", "SSH_EnableUserName", "SSH_EnablePasswordPrompt", "SSH_EnablePassword", "SSH_EnablePrompt", "SSH_EnablePasswordType"};
                        if (protocol.equals("SSH")) {
                            keyArr = new String[]{"SSH_LoginName", "SSH_Password", "SSH_Prompt", "SSH_RemotePort"};
                        } else {
                            keyArr = new String[]{"SSH_LoginName", "SSH_Password", "SSH_Prompt"};
                        }
                    }

                    hostName = MessageBoard.getInstance().getIpAddress(new Long(resourceId));

                    Long protocolId = NCMServerUtil.getProtocolId(mgmtProtocol);
                    HashMap credentials = credUtil.getNewCredentialValues(new Long(resourceId), protocolId, keyArr);

                    login = (String) credentials.get(keyArr[0]);
                    password = (String) credentials.get(keyArr[1]);
                    if (SystemProperties.getInstance().get("autoSSHTelnet") != null && SystemProperties.getInstance().get("autoSSHTelnet").equals("false")) {
                        login = "";   //NO I18N
                        password = "";   //NO I18N
                    }
                    prompt = (String) credentials.get(keyArr[2]);

                    int arrSize = keyArr.length;
                    // The key array layout is positional: 0 login, 1 password, 2 prompt, 3 port, 4
                    // login prompt, 5 password prompt. TELNET same-protocol has 6 keys, SSH
                    // same-protocol 4, cross-protocol 3.
                    port = ((arrSize > 3) ? (String) credentials.get(keyArr[3]) : null);

                    if (arrSize > 4) {
                        loginPrompt = (String) credentials.get(keyArr[4]);
                        passwordPrompt = (String) credentials.get(keyArr[5]);
                    }

                    enableUserNamePrompt = (String) enableCredentials.get(enableKeyArr[0]);
                    enableUserName = (String) enableCredentials.get(enableKeyArr[1]);
                    enablePasswordPrompt = (String) enableCredentials.get(enableKeyArr[2]);
                    enablePassword = (String) enableCredentials.get(enableKeyArr[3]);
                    enablePrompt = (String) enableCredentials.get(enableKeyArr[4]);
                    enablePasswordType = (String) enableCredentials.get(enableKeyArr[5]);
                    // A missing enable password type defaults to "enablePassword", so the
                    // equalsIgnoreCase call further down never sees null on this path.
                    enablePasswordType = (enablePasswordType == null || enablePasswordType.isEmpty()) ? "enablePassword" : enablePasswordType;
                } else {
                    if (!resAvailable) {
                        params.resp.sendResponse(params.response, NmsUtil.GetString("ncm.ResourceNotAvailableForUser"));
                        return;
                    }
                    hostName = MessageBoard.getInstance().getIpAddress(Long.valueOf(resourceId));
                    login = request.getParameter("name"); //NO I18N
                    password = request.getParameter("password"); //NO I18N
                    port = request.getParameter("port"); //NO I18N
                    passwordPrompt = request.getParameter("passwordPrompt"); //NO I18N
                    loginPrompt = request.getParameter("loginPrompt"); //NO I18N
                    prompt = request.getParameter("prompt"); //NO I18N
                }
                // A session is refused only when both login and password are empty; either one
                // alone is enough to continue.
                if (("".equals(login) || login == null) && ("".equals(password) || password == null)) {
                    params.resp.sendResponse(params.response, NmsUtil.GetString("ncm.CheckCredentials"));  //NO I18N
                    return;
                }
                String regex = "^([\\p{L}\\p{N}.!:@#$\\s\\-\\_\\\\\\/\\',])+$";
                // The login name is checked because it is echoed into the terminal title and audit
                // messages; it must be letters, digits, whitespace or the listed punctuation.
                if (login != null && !login.isEmpty() && (XSSUtil.detectXSS(login) || !login.matches(regex))) {
                    result.put("statusMsg", NmsUtil.GetString("opu.general.XSS_ATTEMPTED_EITHER_DELIBERATELY"));  //NO I18N
                    result.put("isSuccess", false);
                    params.resp.sendResponse(params.response, NmsUtil.GetString("opu.general.XSS_ATTEMPTED_EITHER_DELIBERATELY"));
                    LOGGER.log(Level.SEVERE, "XSS Attempted in Terminal login name");
                    return;
                }
                Credentials cred = new Credentials(protocol, hostName, login, password, port, null);
                if (prompt != null && !prompt.equals("")) {
                    cred.setPrompt(new String[]{prompt});
                }
                if (loginPrompt != null && !loginPrompt.equals("")) {
                    cred.setLoginPrompt(new String[]{loginPrompt});
                }
                if (passwordPrompt != null && !passwordPrompt.equals("")) {
                    cred.setPasswordPrompt(new String[]{passwordPrompt});
                }
                if (enableCommand != null) {
                    cred.setSuperUserCommand(enableCommand);
                    // Any command containing "su", such as su or sudo, takes the enable user name
                    // as an argument instead of a separate root login name.
                    if (enableCommand.contains("su"))//su and sudo
                    {
                        enableCommand += " " + enableUserName;
                    } else {
                        cred.setRootLoginName(enableUserName);
                    }
                }
                if (enableUserNamePrompt != null && !enableUserNamePrompt.equals("")) {
                    cred.setRootLoginPrompt(new String[]{enableUserNamePrompt});
                }
                if (enablePasswordPrompt != null && !enablePasswordPrompt.equals("")) {
                    cred.setRootPasswordPrompt(new String[]{enablePasswordPrompt});
                }
                // On the user-supplied credential path enablePassword stays null, so
                // enablePasswordType is only read when it has been defaulted above.
                if (enablePassword != null) {
                    // With "noEnablePassword" a fixed placeholder is set in place of the stored
                    // password.
                    if (enablePasswordType.equalsIgnoreCase("noEnablePassword")) {
                        cred.setRootPassword("ncmJunk");
                    } else {
                        cred.setRootPassword(enablePassword);
                    }
                }
                if (enablePrompt != null && !enablePrompt.equals("")) {
                    cred.setRootPrompt(new String[]{enablePrompt});
                }
                String title;
                String message;
                boolean recordEnabled = true;
                Long auditId = null;
                if (login != null && !"".equals(login)) {
                    title = protocol + " " + login + "@" + hostName;
                    message = login + "@ " + hostName;
                } else {
                    title = protocol + " " + hostName;
                    message = hostName;
                }
                if (recordEnabled) {
                    // An IPv6 loopback client address is replaced with the server's own address so
                    // the audit records a usable source.
                    if (ipAddress.startsWith("0:0:0:0")) {
                        ipAddress = NCMServerUtil.getServerIPAddress();
                    }
                    request.setAttribute("RECORD_SESSION", true);
                    // Recording output goes under the server.dir system property; if it is unset
                    // the path starts with "null".
                    request.setAttribute("OUTPUT_DIRECTORY", System.getProperty("server.dir") + File.separator + "rec" + File.separator);
                    auditId = NCMAudit.getInstance().getSessionAuditId(Long.parseLong(resourceId), protocol + " Access", "SUCCESS", params.csUName, protocol + " session to " + message + " from " + ipAddress + " established successfully", protocol + " session to " + message + " from " + ipAddress); //NO I18N
                }
                request.setAttribute("CREDENTIALS", new Credentials[]{cred});
                request.setAttribute("AUDIT_ID", auditId);
                request.setAttribute("TITLE", title);
                request.setAttribute("JS_PATH", "/apiclient/fluidicv2/javascript/Utils.js");

                String userName = params.userName;
                ImportUsersUtil.getInstance().userAudit(userName, userName, ipAddress, " ", protocol + " " + MessageFormat.format(NmsUtil.GetString("ncm.useraudit.usertriedtologin"), (protocol + " session to " + message + " from " + ipAddress + " established successfully")));
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
            // On failure the error is only set as an attribute and the method returns without
            // forwarding to /t.
            request.setAttribute("error", NmsUtil.GetString("ncm.UnableToConnect"));
            return;
        }
        request.getRequestDispatcher("/t").forward(request, params.response); //NO I18N
    }
}
