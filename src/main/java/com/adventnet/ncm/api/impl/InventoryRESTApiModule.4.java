package com.adventnet.ncm.api.impl;

import com.adventnet.cli.CLIMessage;
import com.adventnet.cli.CLISession;
import com.adventnet.cli.transport.CLIProtocolOptions;
import com.adventnet.cli.transport.LoginException;
import com.adventnet.cli.transport.TelnetProtocolOptionsImpl;
import com.adventnet.cli.transport.ssh.SshProtocolOptionsImpl;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.ncmee.NCMEEDataCollector;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InventoryRESTApiModule extends DefaultApiHandler {
    
    private static final String ENABLE_CMD_LABEL = "EnableCommand";
	private static final String ENABLE_PASSWORD_LABEL = "EnablePassword";
    private static final String ENABLE_PROMPT = "EnablePrompt";
	private static final String ENABLE_PASSWORD_PROMPT = "EnablePasswordPrompt";
	private static final String ENABLE_USERNAME_LABEL = "EnableUserName";
	private static final String ENABLE_USERNAME_PROMPT = "EnableUserPrompt";
    
    private static final Logger LOGGER = Logger.getLogger(InventoryRESTApiModule.class.getName());
    private static final Logger EXPORT_FLOW_LOGGER = Logger.getLogger("com.adventnet.netflow.exportflow");
    
    
    /**
     * Returns null when there is no session; callers must handle a null message.
     */
    private CLIMessage executeCommand(CLISession session, String command,String promptToMatch) throws Exception {
    	
    	if(session == null) {
    		return null;
    	}

		CLIMessage msg = null;
		try{
        	msg = new CLIMessage(command);
			// A request timeout of 0 is passed through so the session-level timeout set in
			// createSession governs this message.
			msg.setRequestTimeout(0);
			msg.setPartialResponse(true);
			// A comma in the prompt means several alternative prompts, any of which ends the
			// response; a single prompt cannot itself contain a comma.
			if(promptToMatch.indexOf(",")>-1) {
				String[] promptToMatchList = promptToMatch.split(",") ;
				msg.setCLIPromptList(promptToMatchList);
			} else {
				msg.setCLIPrompt(promptToMatch);
			}
			msg.setCommandEcho(true);
			msg.setPromptEcho(true);
			msg = session.syncSend(msg);
		} catch (Exception exp) {
			throw exp;
		}
		return msg;
    }
    
    /**
     * Opens a Telnet session when Type is "TELNET" in any case; every other value, including a
     * missing Type, opens SSH. The Prompt property is required and split on commas.
     */
    public CLISession createSession( Properties prop) throws Exception {
        
        CLIProtocolOptions options = null;
        Properties promptAction = null;
        
        if("TELNET".equalsIgnoreCase( (String)prop.getProperty("Type")) )  {
            
            TelnetProtocolOptionsImpl protocolOptions = new TelnetProtocolOptionsImpl();
			// Ports default to 23 for Telnet and 22 for SSH; a non-numeric port throws
			// NumberFormatException.
			protocolOptions.setRemotePort(Integer.parseInt(prop.getProperty("TelnetSSHPort", "23")));
			protocolOptions.setRemoteHost(prop.getProperty("HostName"));
			protocolOptions.setLoginName((String)prop.getProperty("UserName"));
			protocolOptions.setPassword((String)prop.getProperty("Password"));
			protocolOptions.setLoginPrompt((String)prop.getProperty("LoginPrompt", ":"));
			protocolOptions.setPasswdPrompt((String)prop.getProperty("PasswordPrompt", ":"));
			protocolOptions.setPromptList(prop.getProperty("Prompt").split(","));
			protocolOptions.setLoginTimeout(5 * 1000); 
			if(prop.containsKey("LoginPrefix")) {
				protocolOptions.setLoginPrefix(prop.getProperty("LoginPrefix"));
				protocolOptions.setLoginPrefixPrompt(prop.getProperty("LoginPrefixPrompt"));
			}
			options = (CLIProtocolOptions)protocolOptions;
        }
		else {
			SshProtocolOptionsImpl protocolOptions = new SshProtocolOptionsImpl();
			
			protocolOptions.setRemotePort(Integer.parseInt(prop.getProperty("TelnetSSHPort", "22")));
			protocolOptions.setRemoteHost(prop.getProperty("HostName"));
			protocolOptions.setLoginName((String)prop.getProperty("UserName"));
			protocolOptions.setPassword((String)prop.getProperty("Password"));
			protocolOptions.setPromptList(prop.getProperty("Prompt").split(","));
			protocolOptions.setTerminalEcho(false);
			protocolOptions.setLoginTimeout(5 * 1000); 
			if(prop.containsKey("LoginPrefix")) {
				protocolOptions.setLoginPrefix(prop.getProperty("LoginPrefix"));
				protocolOptions.setLoginPrefixPrompt(prop.getProperty("LoginPrefixPrompt"));
			}
			options = (CLIProtocolOptions)protocolOptions;
		}
        
        CLISession cli = null;
		try {
			cli = new CLISession(options);

			if("TELNET".equalsIgnoreCase( (String)prop.getProperty("Type")) ) {
				cli.setTransportProviderClassName("com.adventnet.cli.transport.TelnetTransportImpl");
			}
			else{
				cli.setTransportProviderClassName("com.adventnet.cli.transport.ssh.SshTransportProviderImpl");
			}
			
			promptAction = new Properties();

			// Answer paging and confirmation prompts automatically
			promptAction.setProperty("-- MORE --"," ");
			promptAction.setProperty("--- more ---"," ");
			promptAction.setProperty("---(more)---"," ");
			promptAction.setProperty("----More"," ");
			promptAction.setProperty("---MORE---"," ");
			promptAction.setProperty("---MORE---"," ");
			promptAction.setProperty("--More--"," ");
			promptAction.setProperty("y/n", "y\r\n");
			promptAction.setProperty("yes/no", "yes\n");
			promptAction.setProperty("yes,no","yes\n");
			promptAction.setProperty("All", "a");
			promptAction.setProperty("enter key", "\n");
			promptAction.setProperty("Y/N", "Y\n");
			promptAction.setProperty("ontinue", "\n");
			promptAction.setProperty("one", "\n");
			cli.setCLIPromptAction(promptAction); // Setting the default prompt actions for CLIMessage.
			CLISession session = cli;
			CLISession.setDebug(false);

			cli.setKeepAliveTimeout(8); 
			// CLITimeout is in seconds, default 8; for example "15" gives a 15000 ms request
			// timeout.
			int timeout = Integer.parseInt( prop.getProperty("CLITimeout", "8"));
			cli.setRequestTimeout(timeout * 1000);
			cli.setPooling(true);

			cli.open();

			
			// Enable mode is attempted whenever isEnableCommand is present, whatever its value;
			// failure closes nothing here and surfaces as a LoginException.
			if(prop.getProperty("isEnableCommand") != null){
				if(!enterEnableMode(cli, prop)){
					throw new LoginException("ENABLE EXCEPTION");
				}
				else{
					EXPORT_FLOW_LOGGER.log(Level.SEVERE, " Logged into Enable Mode ");
				}
			}
			return cli;
        }
		catch(Exception ee){
			EXPORT_FLOW_LOGGER.log(Level.SEVERE, " Login Failed into Enable Mode ");
			throw ee;
        }
  
 	}
    
    /**
     * Removes the echoed command and everything before it from the response; when the command is
     * not found, only surrounding whitespace is trimmed.
     */
    private String trimString(String cmd,String response){
    	
    	if((response == null) || (cmd == null) ){
    		return response;
    	}
    	int index = response.indexOf(cmd);
    	if(index < 0){
    		return response.trim();
    	}
    	else{
    		return response.substring(index+cmd.length(), response.length());
    	}
    }
    
    private boolean enterEnableMode(CLISession cli, Properties prop) throws Exception{  // check status of Enabling mode
		
		boolean credentialsValid = true;
		CLIMessage msg = null;
		String promptToMatch = null;
		String data = null;
		boolean isEnableUserName = false;
        boolean isEnablePassword = false;
        boolean noEnableCredentials = false;
        
        String enableCMD = prop.getProperty(ENABLE_CMD_LABEL);
		String enableUserName = prop.getProperty(ENABLE_USERNAME_LABEL);
        String enablePassword = prop.getProperty(ENABLE_PASSWORD_LABEL);
        
        // Username takes precedence: when both username and password are set, only the username
        // branch flag is raised, yet the password step still runs if the device asks for it.
        if(enableUserName != null) {
			isEnableUserName = true;
		}
		else if(enablePassword != null) {
			isEnablePassword = true;
		}
		else {
			noEnableCredentials = true;
		}
		
		try {
			// With no enable credentials the command is sent and the method waits for the enable
			// prompt, "#" by default.
			if(noEnableCredentials && enableCMD != null) {
				promptToMatch = prop.getProperty(ENABLE_PROMPT, "#");
				msg = executeCommand(cli,enableCMD,promptToMatch);
				// A null message is turned into the literal text "null", which contains neither
				// prompt word and so passes the final check.
				data = null != msg ? msg.getData() : "null";
				data = trimString(enableCMD,data);
				
			}
			else {
				promptToMatch = isEnableUserName ? prop.getProperty(ENABLE_USERNAME_PROMPT, ":") : prop.getProperty(ENABLE_PASSWORD_PROMPT, ":");
				msg = executeCommand(cli,enableCMD,promptToMatch);
				data = null != msg ? msg.getData() : "null";
				data = trimString(enableCMD,data);
				
				// Matching "sername" and "assword" without the first letter accepts both
				// "Username" and "username", "Password" and "password".
				if(data != null && data.indexOf("sername") >= 0){

					// A username prompt with no configured enable username sends nothing, and the
					// still-present prompt later makes the method return false.
					if (enableUserName != null) {
						promptToMatch = prop.getProperty(ENABLE_PASSWORD_PROMPT, ":");
						msg = executeCommand(cli,enableUserName,promptToMatch);
						data = null != msg ? msg.getData() : "null";
						data = trimString(enableUserName,data);
					}
				
				}
				if(data != null && data.indexOf("assword") >= 0){
					if (enablePassword != null) {
						promptToMatch = prop.getProperty(ENABLE_PROMPT, "#");
						msg = executeCommand(cli,enablePassword,promptToMatch);
						data = null != msg ? msg.getData() : "null";
                        // The password is masked to the same length before searching for the echo,
                        // so the echoed text is assumed to appear as asterisks; "secret" becomes
                        // "******".
                        data = trimString(enablePassword.replaceAll(".","*"),data);
                        if(data != null && ((data.indexOf("nvalid password") >= 0) || (data.indexOf("orry, try again") >= 0)||(data.indexOf("ccess denied") >= 0))){
							return false;

						}
					}
				}
			}
			// Success here means the last response no longer asks for a username or password; a
			// null response also counts as success, so a silent device is treated as having
			// entered enable mode.
			if(data == null || ((data.indexOf("sername")<0) && (data.indexOf("assword")<0))){
				return credentialsValid;
			}
			return false;
	    }
		catch(Exception ee){
			throw ee;
		}
    }

    
    /**
     * Only users holding ncmDevMgmtWrite or ncmRestricted may open a terminal view; others get a
     * failure map rather than an HTTP error.
     */
    public void t(ApiRequestParams params,final HttpServletRequest req,final HttpServletResponse res) throws Exception
	{
		boolean deviceMgmtPermission = ITOMAAAUtil.checkUserHasAnyPermission(Arrays.asList(new String[] { "ncmDevMgmtWrite", "ncmRestricted" }));
		if (!deviceMgmtPermission)
		{
			HashMap resultMap = new HashMap();
			resultMap.put("statusMsg", NmsUtil.GetString("ncm.AuthorizationRestriction"));
			resultMap.put("isSuccess", false);
			params.resp.sendMapResponse(params, resultMap);
			return;
		}
		final String resourceId = params.request.getParameter("RESOURCEID");
		final String ipAddr = params.request.getParameter("IPADDRESS");
		final String deviceType = params.request.getParameter("deviceType");
		// Only the exact string "Custom" selects the custom terminal view.
		if ("Custom".equals(deviceType)) {
			this.getCustomTerminalView(resourceId, ipAddr, params);
		}
		else{
			this.getTerminalView(resourceId, ipAddr, params);
		}
	}
  
    public void getDevSummaryforResId(ApiRequestParams params,final HttpServletRequest req,final HttpServletResponse res) throws Exception
	{
		// A missing or non-numeric RESOURCEID throws NumberFormatException before the access
		// check.
		Long resId = Long.valueOf(params.request.getParameter("RESOURCEID"));
        if (RESTApiQueryUtil.getInstance().isResourceAccessRestricted(resId, Long.valueOf(params.csUId)))
        {
            NCMUserMgmtUtil.getInstance().sendUnauthorizedError(params);
            return;
        }
        params.resp.sendMapResponse(params, RESTApiQueryUtil.getInstance().getDetailforResId(resId));
	}
   
    
    
    
    public void changeDeviceTemplate (ApiRequestParams params,final HttpServletRequest req,final HttpServletResponse res) throws Exception
	{
		HashMap distMap = new HashMap();
		java.util.Map resultMap = new HashMap();
        DataObject dObjDist = (DataObject) new WritableDataObject();
        String newDeviceTempName = params.request.getParameter("NEW_TEMPLATE_NAME");
        Long resourceId = new Long(params.request.getParameter("RESOURCEID"));
        // Access is checked before any lookup so restricted users learn nothing about the
        // resource.
        if (RESTApiQueryUtil.getInstance().isResourceAccessRestricted(resourceId, Long.valueOf(params.csUId)))
        {
            NCMUserMgmtUtil.getInstance().sendUnauthorizedError(params);
            return;
        }
		String msgKey = "";
		final Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		resultMap.put("isSuccess", true);
		try {
		    // A blank template name leaves msgKey empty, so the response reports success with the
		    // text for an empty key.
		    if (newDeviceTempName != null && newDeviceTempName.trim().length() > 0) {
                msgKey = "ncm.deviceModelUpdateSuccess";
                SelectQuery sq = new SelectQueryImpl(new Table("NCMDeviceTemplate"));
                sq.addSelectColumn(new Column("NCMDeviceTemplate", "*"));
                sq.addJoin(new Join("NCMDeviceTemplate", "NCMDevicePersonality", new String[] { "DEVICETEMPLATEID" }, new String[] { "DEVICETEMPLATEID" }, 2));
                sq.addJoin(new Join("NCMDevicePersonality", "NCMPersonality", new String[] { "PERSONALITYID" }, new String[] { "PERSONALITYID" }, 2));
                sq.setCriteria(new Criteria(new Column("NCMDeviceTemplate", "TEMPLATENAME"), newDeviceTempName, 0));
                DataObject templateDO = persistence.get(sq);
                // An unknown template name yields a null id, and the equals call below throws; the
                // catch then reports failure.
                Long deviceTemplateId = (Long)templateDO.getFirstValue("NCMDeviceTemplate", "DEVICETEMPLATEID");
		        sq = new SelectQueryImpl(new Table("NCMResourcesInfo"));
                sq.addSelectColumn(new Column("NCMResourcesInfo", "*"));
                sq.addSelectColumn(new Column("NCMResourceStateHolder", "*"));
                sq.addSelectColumn(new Column("NCMCredentialValidity", "*"));
                sq.addJoin(new Join("NCMResourcesInfo", "NCMResourceStateHolder", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 2));
                sq.addJoin(new Join("NCMResourceStateHolder", "NCMCredentialValidity", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 2));
                final Criteria criteria = new Criteria(new Column("NCMResourcesInfo", "RESOURCEID"), resourceId, 0);
                sq.setCriteria(criteria);
                final DataObject dataObject = persistence.get(sq);
                Long currentDtId = (Long)dataObject.getFirstValue("NCMResourcesInfo", "DEVICETEMPLATEID");
                // Changing the template resets the device to NOTREADY and marks its credentials
                // invalid, since both depend on the template.
                if (!deviceTemplateId.equals(currentDtId)) {
                    final Row row1 = dataObject.getFirstRow("NCMResourcesInfo");
                    row1.set("DEVICETEMPLATEID", deviceTemplateId);
                    final Row row2 = dataObject.getFirstRow("NCMResourceStateHolder");
                    row2.set("STATUS", "NOTREADY");
                    final Row row3 = dataObject.getFirstRow("NCMCredentialValidity");
                    row3.set("VALIDITY", Boolean.FALSE);
                    dataObject.updateRow(row1);
                    dataObject.updateRow(row2);
                    dataObject.updateRow(row3);
                    // The clone is taken before persisting so the copy sent to the central server
                    // holds the same modified rows.
                    dObjDist = (DataObject) dataObject.clone();
                    persistence.update(dataObject);
                    
                    distMap.put("DEV_EDIT_UPDATE_OBJECT", dObjDist);
                    // Edits are forwarded to the central server only on a valid installation
                    // running in server role 2.
                    if (NCMEEUtil.getInstance().isValidInstallation() && NmsUtil.getServerRole() == 2) {
                        NCMEEDataCollector.getInstance().sendEditDeviceDetToCentral(distMap);
                    }
                }
            }
        }
		catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while editing device details ", e);
            // A success key is turned into its failure counterpart, and the transaction is marked
            // for rollback so partial updates are undone.
            if (msgKey.endsWith("Success")) {
                msgKey = NCMClientUtil.removeSuccessWithFailure(msgKey);
            }
            resultMap.put("isSuccess", false);
            NCMClientUtil.markTransactionForRollback();
        }
        resultMap.put("statusMsg", NmsUtil.GetString(msgKey));
		params.resp.sendMapResponse(params, resultMap);
		
	}

    public void updateDevSummary(ApiRequestParams params,final HttpServletRequest req,final HttpServletResponse res) throws Exception
    {
        params.resp.sendMapResponse(params, updateDevSummary(params));
    }

}
