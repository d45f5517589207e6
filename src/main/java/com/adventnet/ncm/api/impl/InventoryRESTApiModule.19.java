package com.adventnet.ncm.api.impl;

import com.adventnet.cli.transport.Credentials;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.iam.xss.XSSUtil;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.api.UserStatisticsTracker;
import com.adventnet.ncm.client.credential.NCMCredentialUtil;
import com.adventnet.ncm.deviceconfig.util.MessageBoard;
import com.adventnet.ncm.devicemgmt.audit.NCMAudit;
import com.adventnet.ncm.importusers.ImportUsersUtil;
import com.adventnet.ncm.sshkey.NCMSSHKeyUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.ncm.util.SystemProperties;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.maverick.ssh.SshClient;
import com.maverick.ssh.SshConnector;
import com.sshtools.net.SocketTransport;
import java.io.File;
import java.net.InetAddress;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InventoryRESTApiModule extends DefaultApiHandler {

    private static final Logger LOGGER = Logger.getLogger(InventoryRESTApiModule.class.getName());
    
    public void getCustomTerminalView(String resourceID, String resourceName, ApiRequestParams params) throws Exception {

        HttpServletRequest request = params.request;
        HashMap result = new HashMap();
        try {
            
            NCMCredentialUtil.getInstance();
            String resName = null;
            String login = null;
            String password = null;
            String port = null;
            String loginPrompt = null;
            String passwordPrompt = null;
            String prompt = null;
            String[] keyArr = null;
            if (resourceID != null) {
                String protocol = request.getParameter("PROTOCOL").toUpperCase();
                String ipAddress = ImportUsersUtil.getRemoteHost(request.getRemoteAddr());
                Boolean useMgmtCred = true;
                if (request.getParameter("USE_MGMT_PROTOCOL") != null) {
                    useMgmtCred = Boolean.valueOf(request.getParameter("USE_MGMT_PROTOCOL"));
                }
                if (useMgmtCred) {
                    HashMap<String, Object> map = RESTApiQueryUtil.getInstance().getCustomTerminalDeviceDetails(params.csUId, resourceID);
                    if (map == null) {
                        request.setAttribute("error", NmsUtil.GetString("ncm.UnableToConnect"));
                        return;
                    }
                    resName = String.valueOf(map.get("host"));
                    resName = InetAddress.getByName(resName).getHostAddress();
                    password = String.valueOf(map.get("password"));
                    login = String.valueOf(map.get("loginName"));
                    port = String.valueOf(map.get("port"));
                    passwordPrompt = String.valueOf(map.get("passwordPrompt"));
                    loginPrompt = String.valueOf(map.get("loginPrompt"));
                    prompt = String.valueOf(map.get("prompt"));
                } else {
                    resName = RESTApiQueryUtil.getInstance().getCustomTerminalHost(params.csUId, String.valueOf(resourceID), params.csUName);
                    password = request.getParameter("password");
                    login = request.getParameter("name");
                    login = request.getParameter("name");
                    if (login != null && !login.isEmpty() && XSSUtil.detectXSS(login)) {
                        result.put("statusMsg", NmsUtil.GetString("opu.general.XSS_ATTEMPTED_EITHER_DELIBERATELY"));
                        result.put("isSuccess", false);
                        request.setAttribute("error", NmsUtil.GetString("opu.general.XSS_ATTEMPTED_EITHER_DELIBERATELY"));
                        LOGGER.log(Level.SEVERE, "XSS Attempted in Terminal login name");
                        return;
                    }
                    port = request.getParameter("port");
                    passwordPrompt = request.getParameter("passwordPrompt");
                    loginPrompt = request.getParameter("loginPrompt");
                    prompt = request.getParameter("prompt");
                }
                if (("".equals(login) || login == null) && ("".equals(password) || password == null)) {
                    params.resp.sendResponse(params.response, NmsUtil.GetString("ncm.CheckCredentials"));
                    return;
                }

                Credentials cred = new Credentials(protocol, resName, login, password, port, null);
                if (prompt != null && !prompt.equals("")) {
                    cred.setPrompt(new String[]{prompt});
                }
                if (loginPrompt != null && !loginPrompt.equals("")) {
                    cred.setLoginPrompt(new String[]{loginPrompt});
                }
                if (passwordPrompt != null && !passwordPrompt.equals("")) {
                    cred.setPasswordPrompt(new String[]{passwordPrompt});
                }

                boolean recordEnabled = true;
                String title = null;
                Long auditId = null;
                String resNameLoginStr = null;
                if (login != null && !"".equals(login)) {
                    title = protocol + " " + login + "@" + resName;
                    resNameLoginStr = login + "@ " + resName;
                } else {
                    title = protocol + " " + resName;
                    resNameLoginStr = resName;
                }

                if (recordEnabled) {
                    if (ipAddress.startsWith("0:0:0:0")) {
                        ipAddress = NCMServerUtil.getServerIPAddress();
                    }
                    request.setAttribute("RECORD_SESSION", true);
                    request.setAttribute("OUTPUT_DIRECTORY", System.getProperty("server.dir") + File.separator + "rec" + File.separator);
                    auditId = NCMAudit.getInstance().
                            getSessionAuditId(Long.valueOf(Long.parseLong(resourceID)), protocol + " Access (Custom Terminal Device)", "SUCCESS", params.csUName, protocol + " session to " + resNameLoginStr + " from " + ipAddress + " established successfully", protocol + " session to " + resNameLoginStr + " from " + ipAddress, true);
                }

                request.setAttribute("CREDENTIALS", new Credentials[]{cred});
                request.setAttribute("AUDIT_ID", auditId);
                request.setAttribute("TITLE", title);
                request.setAttribute("JS_PATH", "/apiclient/ember/javascript/ncm/Utils.js");
                
                String userName = params.userName;
                String useraudit = MessageFormat.format(NmsUtil.GetString("ncm.useraudit.usertriedtologin"), resName);
                ImportUsersUtil.getInstance();
                ImportUsersUtil.userAudit(userName, userName, ipAddress, " ", protocol + " " + useraudit);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, e.getMessage(), e);
            request.setAttribute("error", NmsUtil.GetString("ncm.UnableToConnect"));

            return;
        }
        request.getRequestDispatcher("/t").forward(request, params.response);

    }

    public void getTerminalViewRenderer(final ApiRequestParams params, final HttpServletRequest req, final HttpServletResponse res) throws Exception {
        final HttpServletRequest request = params.request;
        final HashMap result = new HashMap();
        if (NCMUserMgmtUtil.getInstance().isOperator(Long.valueOf(params.csUId))) {
            NCMUserMgmtUtil.getInstance().sendUnauthorizedError(params);      
            return ;
        }
        result.put("isSuccess", true);
        String resourceID = params.request.getParameter("RESOURCEID");
        String deviceType = params.request.getParameter("deviceType");
        String hostOrIP = null;
        try{
            if(deviceType != null && deviceType.equals("Custom")){
                hostOrIP = RESTApiQueryUtil.getInstance().getCustomTerminalHost(params.csUId, String.valueOf(resourceID), params.csUName);
            }else{
                hostOrIP = MessageBoard.getInstance().getIpAddress(new Long(resourceID));        
            }
        }catch(Exception e){
            LOGGER.log(Level.SEVERE, "### Exception while fetching resource name in getTerminalViewRenderer ", e);
        }
        result.put("hostOrIP",hostOrIP);
        if(SystemProperties.getInstance().get("autoSSHTelnet") != null && SystemProperties.getInstance().get("autoSSHTelnet").equals("false")){
            result.put("isSuccess", false);
            result.put("statusMsg", NmsUtil.GetString("ncm.CheckCredentials"));
            result.put("autoSSHTelnetNotAllowed",true);
        }
        if(deviceType != null && deviceType.equals("Custom")){
            UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("terminal_custom_open");
            params.resp.sendMapResponse(params,result);
            return;
        }
        UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("terminal_inventory_open");
        try{

            final NCMCredentialUtil credUtil = NCMCredentialUtil.getInstance();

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
            String[] keyArr = null;
            if (resourceID != null) {
                String protocol = request.getParameter("PROTOCOL");

                ImportUsersUtil.getRemoteHost(request.getRemoteAddr());
                if(protocol == null || protocol.equals("") ){
                    protocol = "SSH";
                    SelectQuery sq = RESTApiQueryUtil.getInstance().getProtocolDetailsForResource(Long.valueOf(resourceID));
                    RelationalAPI relapi = RelationalAPI.getInstance();
                    Connection conn = null;
                    DataSet ds = null;
                    String protocolWithPortMgmt;
                    try {
                        conn = relapi.getConnection();
                        ds = relapi.executeQuery(sq, conn);
                        if (ds.next()) {
                            protocolWithPortMgmt = (String) ds.getValue("DISPLAYNAME");
                            if(protocolWithPortMgmt.contains("TELNET")){
                                protocol = "TELNET";
                            }
                        }
                    } catch (final Exception e) {
                        LOGGER.log(Level.SEVERE, "Exception is:", e);
                    } finally {
                        NCMServerUtil.closeDataSet(ds);
                        NCMServerUtil.closeConnection(conn);
                    }
                }

                String mgmtProtocol = NCMAudit.getInstance().getMgmtProtocolName(new Long(resourceID));
                NCMUserMgmtUtil ncmUserMgmtUtil = NCMUserMgmtUtil.getInstance();
                boolean resAvailable = ncmUserMgmtUtil.isResourceAvailableForUser(params.userId, resourceID);
                if (resAvailable && (mgmtProtocol != null && (mgmtProtocol.equals("TELNET") || mgmtProtocol.equals("SSH")))) {

                    Row cliLoginParams = NCMServerUtil.getCLILoginParams(new Long(resourceID));
                    enableCommand = (String) cliLoginParams.get("ENABLECOMMAND");
                    NCMServerUtil.getCLIEnableLoginParams(new Long(resourceID), mgmtProtocol);

                    String[] enableKeyArr = null;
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

                    final Long protocolId = NCMServerUtil.getProtocolId(mgmtProtocol);
                    final DataObject sshKeyDobj = NCMSSHKeyUtil.getInstance().getSSHKeyResourceMappingDOforResID(Long.valueOf(resourceID));
                    if (sshKeyDobj == null || !sshKeyDobj.containsTable("NCMResourceSSHKeyMapping")) {
                        final HashMap credentials2 = credUtil.getNewCredentialValues(new Long(resourceID), protocolId, keyArr);

                        login = (String) credentials2.get(keyArr[0]);
                        password = (String) credentials2.get(keyArr[1]);
                    }
                    if (("".equals(login) || login == null) && ("".equals(password) || password == null)) {
                        result.put("isSuccess", false);
                        result.put("checkCredentials", true);
                        result.put("statusMsg", NmsUtil.GetString("ncm.CheckCredentials"));

                    }
                } else {
                    result.put("isSuccess", false);
                    if(!resAvailable){
                        result.put("ResourceNotAvailableForUser", true);
                        result.put("statusMsg", NmsUtil.GetString("ncm.ResourceNotAvailableForUser"));
                    }
                    else{
                        result.put("CredentialsNotSetForTelnetSSH", true);
                        result.put("statusMsg", NmsUtil.GetString("ncm.CredentialsNotSetForTelnetSSH"));
                    }
                }
            }
        }catch(Exception e){
                result.put("isSuccess", false);
                result.put("unableToConnect", true);
                result.put("statusMsg", NmsUtil.GetString("ncm.UnableToConnect"));
        }
        params.resp.sendMapResponse(params,result);
    }

    public void checkCLIConnectionForCredentials(final ApiRequestParams params, final HttpServletRequest req, final HttpServletResponse res) throws Exception  {
        HashMap result = new HashMap();
        SshClient sshClient=null ;
        String resName = null;
        String devLoginName = null;
        boolean isSuccess = true;
        if (NCMUserMgmtUtil.getInstance().isOperator(Long.valueOf(params.csUId))) {
            HashMap errorMsg = new HashMap();
            errorMsg.put("message", NmsUtil.GetString("ncm.AuthorizationRestriction"));
            result.put("error", errorMsg);
            result.put("isSuccess", false);
            params.resp.sendMapResponse(params, result);
            return ;
        }
        
            String protocol = params.request.getParameter("protocol");
            String deviceType = params.request.getParameter("deviceType");
            String ipAddress = ImportUsersUtil.getRemoteHost(req.getRemoteAddr());
            Long resourceID = Long.valueOf(params.request.getParameter("resourceId"));
            if (resourceID != null) {
                if(deviceType != null && deviceType.equals("Custom")){
                    resName = RESTApiQueryUtil.getInstance().getCustomTerminalHost(params.csUId, String.valueOf(resourceID), params.csUName);
                }else{
                    resName = MessageBoard.getInstance().getIpAddress(resourceID);
                }
            }
            int port = Integer.valueOf(params.request.getParameter("port"));
            try{
                if(protocol != null && protocol.equalsIgnoreCase("SSH")){
                    SshConnector sshConn = SshConnector.createInstance();
                    SocketTransport localSocketTransport=new SocketTransport(resName, port);
                    localSocketTransport.setSoTimeout(15*1000);
                    sshClient = sshConn.connect(localSocketTransport, "");
                }
            }catch(Exception e){
                LOGGER.log(Level.SEVERE, "Exception in " + protocol + " connection for " + resName + ". Connection Timed out", e);
                isSuccess = false;             
            }
            finally {
            try{
                if(sshClient!=null) {
                    sshClient.disconnect();
                }
            }catch (Exception ex) {
                isSuccess = false;
                LOGGER.log(Level.SEVERE, "Exception while closing cli connection", ex);
            }
        }

        try{    
            if(SystemProperties.getInstance().get("autoSSHTelnet") != null && SystemProperties.getInstance().get("autoSSHTelnet").equals("false")){
                devLoginName = null;       
            }else if(deviceType != null && deviceType.equals("Custom")){
            devLoginName = RESTApiQueryUtil.getInstance().getCustomDeviceLoginName(params.csUId, String.valueOf(resourceID), params.csUName);
            }
            else{
                String keyArr[] = null;
                if(protocol != null && protocol.equalsIgnoreCase("SSH")){
                    keyArr = new String[]{"SSH_LoginName", "SSH_Password", "SSH_Prompt", "SSH_RemotePort"};
                }else{
                    keyArr = new String[]{"TELNET_LoginName", "TELNET_Password", "TELNET_Prompt", "TELNET_RemotePort", "TELNET_LoginPrompt", "TELNET_PasswordPrompt"};
                }
                Long protocolId = NCMServerUtil.getProtocolId(protocol);
                HashMap credentials2 = NCMCredentialUtil.getInstance().getNewCredentialValues(resourceID, protocolId, keyArr);
                devLoginName = (String) credentials2.get(keyArr[0]);
            }
        }catch(Exception credEx){
            LOGGER.log(Level.SEVERE, "### Exception while login Name in checkCLIConnectionForCredentials " );
        }
            String resNameLoginStr = null;
            if (devLoginName != null && !devLoginName.equalsIgnoreCase("null")) {
                resNameLoginStr = devLoginName + "@ " + resName;
            } else {
                resNameLoginStr = resName;
            }
            result.put("isSuccess",isSuccess);
            if(!isSuccess){
                if(deviceType != null && deviceType.equals("Custom")){
                    NCMAudit.getInstance().getSessionAuditId(resourceID,protocol+" Access (Custom Terminal Device)","FAILURE",params.csUName,"Failed to establish "+protocol+" session to "+resNameLoginStr+" from "+ipAddress,protocol+" session to "+ resNameLoginStr + " from " + ipAddress,true);
                }else{
                NCMAudit.getInstance().getSessionAuditId(resourceID, protocol+" Access", "FAILURE", params.csUName, "Failed to establish " + protocol + " session to " + resNameLoginStr + " from " + ipAddress, protocol+" session to " + resNameLoginStr + " from " + ipAddress, false);
                }
                HashMap errorMsg = new HashMap();
                errorMsg.put("message", NmsUtil.GetString("webclient.testlinks.reasons.clitimeout"));
                result.put("error", errorMsg);
                params.resp.sendMapResponse(params,result);
            }
            else{
            result.put("port",port);
            result.put("protocol",protocol);

            Long auditID = null;

            if(ipAddress.startsWith("0:0:0:0")){
                ipAddress = NCMServerUtil.getServerIPAddress();
            }
            if(deviceType != null && deviceType.equals("Custom")){
                auditID = NCMAudit.getInstance().getSessionAuditId(resourceID, protocol+" Access (Custom Terminal Device)", "SUCCESS", params.csUName, protocol + " session to " + resNameLoginStr + " from " + ipAddress+ " established successfully", protocol+" session to "+ resNameLoginStr + " from " + ipAddress, true);
            }else{
                auditID = NCMAudit.getInstance().getSessionAuditId(resourceID, protocol+" Access", "SUCCESS", params.csUName,  protocol + " session to " + resNameLoginStr + " from " + ipAddress+ " established successfully", protocol+" session to "+ resNameLoginStr + " from " + ipAddress, false);
            }
                result.put("auditID",auditID);
                params.resp.sendMapResponse(params,result);
            }
    }

}
