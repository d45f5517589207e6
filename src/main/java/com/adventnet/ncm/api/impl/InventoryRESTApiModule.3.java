package com.adventnet.ncm.api.impl;

import com.adventnet.cli.CLIMessage;
import com.adventnet.cli.CLISession;
import com.adventnet.cli.MaxConnectionException;
import com.adventnet.cli.transport.ConnectException;
import com.adventnet.cli.transport.LoginException;
import com.adventnet.me.metracker.EvaluatorTrackerUtil;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.util.UserUtil;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.netflow.api.handler.NFAAudit;
import com.adventnet.netflow.credential.NFACredentialThreadLocal;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.netflow.meta.NFAI18NUtil;
import com.adventnet.nms.util.NmsUtil;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles a flow export or a credential test over Telnet/SSH; every outcome is reported through
 * the returned map with "isSuccess" and "showNext" set.
 */
public class InventoryRESTApiModule extends DefaultApiHandler {

    private static final Logger EXPORT_FLOW_LOGGER = Logger.getLogger("com.adventnet.netflow.exportflow");

    /**
     * Flow export over SSH/Telnet: reads the request parameters, opens CLI
     * sessions, runs the commands and builds the response map.
     */
    private Map flowExportThroughSSH(ApiRequestParams params) {
        // When true, errors go under "error" as a JSON object with a "message" key; otherwise they
        // go under "statusMsg" as a plain string.
        boolean requestPageIsFlowExport = false;
        boolean automaticFlowType = false;
        boolean manualFlowType = false;
        Map details = new HashMap();
        Exception ex = null;
        // Holds one response per executed command, in the same order as the command vector, so
        // index i of "result" answers index i of "command".
        Vector map = new Vector(0);
        Vector command = new Vector(0);
        // Paired by index with prefixArr: entry i is the text to wait for and entry i of prefixArr
        // is what is sent in reply. Both arrays must keep the same length.
        String[] prefixPromptArr = new String[]{"ontinue", "(yes/no)?", "[Y/N]", "y/n", "Ctrl-Y to begin", "OK", "login:"};
        String[] prefixArr = new String[]{"\n", "yes\r\n", "y\r\n", "y\n", "CTRL-Y", "atds\r\n", "cli"};
        CLIMessage msg = null;
        List commands = null;
        // Comma-separated list of prompt endings used to detect the end of each command's output;
        // user-supplied prompts are appended to it below.
        String prompt = "$,>,#,ogout";
        String type = "";
        String host = "";
        boolean isCheck = false;
        boolean isEnableMode = false;
        try {
            
            if(!StringUtils.isEmpty((String) params.request.getAttribute("RequestPage")) && ((String) params.request.getAttribute("RequestPage")).equals("FlowExport")) {
                requestPageIsFlowExport = true;
            }

            // Only administrators who are not logged in as a customer may run CLI sessions; any
            // other user gets a failure map before any request parameter is read.
            if (!NFACredentialThreadLocal.isUserRole("Administrator") || UserUtil.getInstance().isCustomerLogin(APIUtil.getInstance().getUserId())) {
                if(requestPageIsFlowExport){
                    JSONObject resultJSON = new JSONObject();
                    resultJSON.put("message", NmsUtil.GetString("nfa.userrole"));
                    details.put("error", resultJSON);
                } else {
                    details.put("statusMsg", NmsUtil.GetString("nfa.userrole"));
                }
                details.put("isSuccess", false);
                details.put("showNext", false);
                return details;
            }

            Properties prop = new Properties();
            if (StringUtils.isEmpty(params.request.getParameter("HostName"))) {
                if(requestPageIsFlowExport){
                    JSONObject resultJSON = new JSONObject();
                    resultJSON.put("message", NmsUtil.GetString("jsp.commonstr.HostNameInvalid"));
                    details.put("error", resultJSON);
                } else {
                    details.put("statusMsg", NmsUtil.GetString("jsp.commonstr.HostNameInvalid"));
                }
                details.put("isSuccess", false);
                details.put("showNext", false);
                return details;
            }
            // HostName, UserName and Password are required, and each missing one returns at once
            // with its own message; all other parameters are optional and are set only when
            // non-empty.
            prop.setProperty("HostName", params.request.getParameter("HostName"));
            host = prop.getProperty("HostName");
 
            if (StringUtils.isEmpty(params.request.getParameter("UserName"))) {
                if(requestPageIsFlowExport){
                    JSONObject resultJSON = new JSONObject();
                    resultJSON.put("message", NmsUtil.GetString("webclient.error.username"));
                    details.put("error", resultJSON);
                } else {
                    details.put("statusMsg", NmsUtil.GetString("webclient.error.username"));
                }
                details.put("isSuccess", false);
                details.put("showNext", false);
                return details;
            }
            prop.setProperty("UserName", params.request.getParameter("UserName"));

            if (StringUtils.isEmpty(params.request.getParameter("Password"))) {
                if(requestPageIsFlowExport){
                    JSONObject resultJSON = new JSONObject();
                    resultJSON.put("message", NmsUtil.GetString("webclient.error.password"));
                    details.put("error", resultJSON);
                } else {
                    details.put("statusMsg", NmsUtil.GetString("webclient.error.password"));
                }
                details.put("isSuccess", false);
                details.put("showNext", false);
                return details;
            }
            prop.setProperty("Password", params.request.getParameter("Password"));

            if (!StringUtils.isEmpty(params.request.getParameter("Prompt"))) {
                prop.setProperty("Prompt", params.request.getParameter("Prompt"));
            }

            if (!StringUtils.isEmpty(params.request.getParameter("EnableUserName"))) {
                prop.setProperty("EnableUserName", params.request.getParameter("EnableUserName"));
            }
            
            if (!StringUtils.isEmpty(params.request.getParameter("EnablePassword"))) {
                prop.setProperty("EnablePassword", params.request.getParameter("EnablePassword"));
            }
            
            // A non-empty EnableCommand turns on enable mode; in check mode this causes a second
            // login attempt with "isEnableCommand" set.
            if(!StringUtils.isEmpty(params.request.getParameter("EnableCommand"))) {
                isEnableMode = true;
                prop.setProperty("isEnableCommand", "true");
                prop.setProperty("EnableCommand", params.request.getParameter("EnableCommand"));
            }
    
            if (!StringUtils.isEmpty(params.request.getParameter("EnablePrompt"))) {
                prop.setProperty("EnablePrompt", params.request.getParameter("EnablePrompt"));
            }

            // A caller-supplied prefix prompt replaces the whole default list, which leaves one
            // login retry instead of seven. LoginPrefix should be supplied with it, otherwise
            // index 0 pairs the custom prompt with the first default reply.
            if (!StringUtils.isEmpty(params.request.getParameter("LoginPrefixPrompt"))) {
                prefixPromptArr = new String[1];
                prefixPromptArr[0] = params.request.getParameter("LoginPrefixPrompt");
            }

            if (!StringUtils.isEmpty(params.request.getParameter("LoginPrefix"))) {
                prefixArr = new String[1];
                prefixArr[0] = params.request.getParameter("LoginPrefix");
            }

            if (!StringUtils.isEmpty(params.request.getParameter("TelnetSSHPort"))) {
                prop.setProperty("TelnetSSHPort", params.request.getParameter("TelnetSSHPort"));
            }

            if (!StringUtils.isEmpty(params.request.getParameter("CLITimeout"))) {
                prop.setProperty("CLITimeout", params.request.getParameter("CLITimeout"));
            }

            if (!StringUtils.isEmpty(params.request.getParameter("LoginPrompt"))) {
                prop.setProperty("LoginPrompt", params.request.getParameter("LoginPrompt"));
            }

            if (!StringUtils.isEmpty(params.request.getParameter("PasswordPrompt"))) {
                prop.setProperty("PasswordPrompt", params.request.getParameter("PasswordPrompt"));
            }

            if (!StringUtils.isEmpty(params.request.getParameter("EnableUserPrompt"))) {
                prop.setProperty("EnableUserPrompt", params.request.getParameter("EnableUserPrompt"));
            }

            if (!StringUtils.isEmpty(params.request.getParameter("EnablePasswordPrompt"))) {
                prop.setProperty("EnablePasswordPrompt", params.request.getParameter("EnablePasswordPrompt"));
            }

            if (!StringUtils.isEmpty(params.request.getParameter("snmpCredential"))) {
                String snmpCred = params.request.getParameter("snmpCredential");
                NetFlowUtil.getInstance().addTODeviceSnmpMap(prop.getProperty("HostName"), snmpCred);
            }

            // Any non-empty value other than "Automatic" counts as manual. When the parameter is
            // absent, both flags stay false and the tracking falls under the TEST_CLI counters.
            if (!StringUtils.isEmpty(params.request.getParameter("ConfigletsType"))) {
                if(params.request.getParameter("ConfigletsType").equals("Automatic")) {
                    automaticFlowType = true;
                } else {
                    manualFlowType = true;
                }
            }
            if (params.request.getParameter("isCheck") != null) {
                isCheck = Boolean.parseBoolean(params.request.getParameter("isCheck"));
            }

            // Each literal backslash-n in the text becomes a comma and each literal backslash-t
            // becomes a space before JSON parsing. For example, the text ["a"\n"b"] becomes
            // ["a","b"].
            if (!StringUtils.isEmpty(params.request.getParameter("CommandToExecute"))) {
                String jsonVal = params.request.getParameter("CommandToExecute");
                int ind;
                while (jsonVal.contains("\\n")) {
                    ind = jsonVal.indexOf("\\n");
                    jsonVal = jsonVal.substring(0, ind) + "," + jsonVal.substring(ind+2);
                }
                while (jsonVal.contains("\\t")) {
                    ind = jsonVal.indexOf("\\t");
                    jsonVal = jsonVal.substring(0, ind) + " " + jsonVal.substring(ind+2);
                }
                // When CommandToExecute is absent, commands stays null; a non-check run then fails
                // on commands.size() and is reported through the generic exception branch.
                commands = APIUtil.getInstance().JSONArrayToList(new JSONArray(jsonVal));
            }

            if (!StringUtils.isEmpty(params.request.getParameter("Type"))) {
                prop.setProperty("Type", params.request.getParameter("Type"));
                type = prop.getProperty("Type");
            }

            // A custom Prompt that is not already in the default list is appended, and Prompt is
            // then set to the whole list. Example: "%" gives "$,>,#,ogout,%". If no Prompt was
            // given, the default "$" is already in the list, so nothing changes.
            if(!prompt.contains(prop.getProperty("Prompt", "$"))) {
                prompt += "," + prop.getProperty("Prompt");
                prop.setProperty("Prompt", prompt);
            }
            // Same as above for EnablePrompt, which reuses the already extended list. Example:
            // Prompt "%" and EnablePrompt "!" give "$,>,#,ogout,%,!".
            if(!prompt.contains(prop.getProperty("EnablePrompt", "#"))) {
                prompt += "," + prop.getProperty("EnablePrompt");
                prop.setProperty("EnablePrompt", prompt);
            }
            // "port" takes precedence over "TelnetSSHPort" because it is applied later.
            if(!StringUtils.isEmpty(params.request.getParameter("port"))){
                prop.setProperty("TelnetSSHPort", params.request.getParameter("port"));
            }
            // These click counts only track which options were used; they have no effect on the
            // session logic.
            if(requestPageIsFlowExport){
                if (!StringUtils.isEmpty(params.request.getParameter("isTest"))) {
                    EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers("NFA_flow_export", "TEST_CLI");
                }
                if("TELNET".equalsIgnoreCase(prop.getProperty("Type"))) {
                    EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers("NFA_flow_export", "CLI_TELNET");
                } else {
                    EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers("NFA_flow_export", "CLI_SSH");
                }
                if(isCheck) {
                    if (prop.containsKey("EnableUserName")) {
                        EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers("NFA_flow_export", "CUSTOM_ENABLE_USERNAME");
                    }
                    if (prop.containsKey("EnablePassword")) {
                        EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers("NFA_flow_export", "CUSTOM_ENABLE_PASSWORD");
                    }

                    if (prop.containsKey("EnableCommand") && !prop.get("EnableCommand").equals("enable")) {
                        EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers("NFA_flow_export", "CUSTOM_ENABLE_COMMAND");
                    }

                    if (prop.containsKey("EnablePrompt") && !prop.get("EnablePrompt").equals(">,$,#")) {
                        EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers("NFA_flow_export", "CUSTOM_ENABLE_PROMPT");
                    }

                    if (prop.containsKey("TelnetSSHPort")) {
                        EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers("NFA_flow_export", "CUSTOM_CLI_PORT");
                    }

                    if (prop.containsKey("EnableUserPrompt") && !prop.get("EnableUserPrompt").equals(":")) {
                        EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers("NFA_flow_export", "CUSTOM_ENABLE_USER_PROMPT");
                    }

                    if (prop.containsKey("EnablePasswordPrompt") && !prop.get("EnablePasswordPrompt").equals(":")) {
                        EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers("NFA_flow_export", "CUSTOM_ENABLE_PASS_PROMPT");
                    }

                    if (prop.containsKey("LoginPrompt") && !prop.get("LoginPrompt").equals(":")) {
                        EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers("NFA_flow_export", "CUSTOM_LOGIN_PROMPT");
                    }

                    if (prop.containsKey("PasswordPrompt") && !prop.get("PasswordPrompt").equals(":")) {
                        EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers("NFA_flow_export", "CUSTOM_PASS_PROMPT");
                    }

                    if (prefixPromptArr.length == 1) {
                        EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers("NFA_flow_export", "CUSTOM_PREFIX_PROMPT");
                    }

                    if (prefixArr.length == 1) {
                        EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers("NFA_flow_export", "CUSTOM_PREFIX");
                    }
                }
            }

                CLISession session = null;
                // First attempt without a login prefix, then retry with each prefix while login fails
                for(int prefixIter = -1; prefixIter < prefixPromptArr.length; prefixIter++) {
                    boolean exceptionFlag = false;
                    boolean loginExceptionFlag = false;
                    try {
                        if(prefixIter >= 0) {
                            prop.setProperty("LoginPrefixPrompt", prefixPromptArr[prefixIter]);
                            prop.setProperty("LoginPrefix",prefixArr[prefixIter]);
                        }
                        // Execute mode runs each command and collects its output; check mode only
                        // logs in and sends a blank line to confirm that the credentials work.
                        if(!isCheck){
                            session = createSession(prop);
                            int iterator=0;
                            for(iterator=0; iterator < commands.size(); iterator++) {
                                if (!StringUtils.isEmpty((String) commands.get(iterator))) {
                                   String commandToExec = (String) commands.get(iterator);
                                    // Text between the first '>' and the last '<' is extracted
                                    // here, but the call below still sends the original,
                                    // unstripped entry.
                                    if(commandToExec.contains("<")&&commandToExec.contains(">")){
                                        commandToExec = commandToExec.substring(commandToExec.indexOf(">")+1,commandToExec.lastIndexOf("<"));
                                    }
                                   // A trailing "exit" is skipped, so the session is closed by
                                   // close() rather than by the device.
                                   if(iterator == commands.size()-1 && "exit".equalsIgnoreCase((String) commands.get(iterator))){
                                       continue;
                                   }
                                    msg = executeCommand(session, (String) commands.get(iterator), prompt);
                                    command.add((String) commands.get(iterator));
                                    map.add(msg.getData());
                                    EXPORT_FLOW_LOGGER.log(Level.INFO, "Executed command for device-"+host+" command-"+commands.get(iterator)+ " response-"+ (msg != null ? msg.getData() : msg));
                                }
                            }
                            details.put("command", command);
                            details.put("result", map);
                        } else {
                            boolean isEnableException = false;
                            boolean isNormalException = false;
                            // In check mode with enable mode on, the enable login is tried first.
                            // Its failure is kept in a flag instead of being thrown, so the plain
                            // login is still tested.
                            if(isEnableMode) {
                                try {
                                    prop.setProperty("isEnableCommand", "true");
                                    session = createSession(prop);
                                    msg = executeCommand(session, " \n", prompt);
                                } catch (Exception e) {
                                    isEnableException = true;
                                }
                            }
                            try {
                                // Removes the enable flag so that the second session is a plain
                                // login.
                                if (prop.containsKey("isEnableCommand")) {
                                    prop.remove("isEnableCommand");
                                }
                                session = createSession(prop);
                                msg = executeCommand(session, " \n", prompt);
                            } catch (Exception e) {
                                isNormalException = true;
                                throw e;
                            } finally {
                                // Reports an enable failure only when the plain login succeeded,
                                // so a working login with a wrong enable setup still produces its
                                // own "ENABLE EXCEPTION" message.
                                if(isEnableException && !isNormalException) {
                                    throw new LoginException("ENABLE EXCEPTION");
                                }
                            }
                        }
                    } catch (Exception e) {
                        // Assumes the exception has a non-null message; a null message would throw
                        // a NullPointerException here, out of the retry loop.
                        if (e.getMessage().contains("Login Parameter incorrect")) {
                            loginExceptionFlag = true;
                        }
                        EXPORT_FLOW_LOGGER.log(Level.SEVERE, "Execution Failed in exportflow and response is "+(msg != null ? msg.getData() : msg)+ " and exception is " + e.getMessage());
                        exceptionFlag = true;
                        ex = e;
                    } finally {
                        // Only the session created last is closed. In check mode with enable on,
                        // the enable session is overwritten by the plain one before this point.
                        if (session != null) {
                            session.close();
                        }
                    }
                    // Clears a login error while prefix pairs remain to be tried, so only the
                    // error from the final attempt is rethrown.
                    if (exceptionFlag && loginExceptionFlag && prefixIter < prefixPromptArr.length-1) {
                        ex = null;
                    }
                    // Any outcome other than "Login Parameter incorrect", whether success or
                    // another error, ends the retries.
                    if (!loginExceptionFlag) {
                        break;
                    }
                }
                // The error is rethrown here so that the typed catch blocks below choose the user
                // message.
                if (ex != null) {
                    throw ex;
                }

        } catch (MaxConnectionException e) {
            e.printStackTrace();
            if (requestPageIsFlowExport) {
                if (automaticFlowType) {
                    EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers("NFA_flow_export", "AUTO_EXECUTION_FAILED");
                } else if(manualFlowType) {
                    EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers("NFA_flow_export", "MANUAL_EXECUTION_FAILED");
                } else {
                    EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers("NFA_flow_export", "TEST_CLI_FAILED");
                }
                if (!isCheck) {
                    NFAAudit.getInstance().addToauditDB("webclient.audit.nfa.exportFlow", -1L, "nfa.audit.accessfailed", " (" + NFAI18NUtil.getInstance().getNbaString("nfa.audit.exportflow", new Object[]{host, type, bundle.getString("nfa.audit.directflowexport")}) + " ) ", params.request);
                }
            }
            try {
                details.put("command", command);
                details.put("result", map);
                String status = "";
                if (!isCheck) {
                    status = NmsUtil.GetString("ncm.Exception.TemplateExecution") + ". ";
                }
                // The message text is formatted with the host name as argument 0.
                status = status + MessageFormat.format(NmsUtil.GetString("nfa.telnetssh.maxconnectionreached"), new Object[] {host});
                if(requestPageIsFlowExport){
                    JSONObject resultJSON = new JSONObject();
                    resultJSON.put("message", status);
                    details.put("error", resultJSON);
                } else {
                    details.put("statusMsg", status);
                }
                details.put("isSuccess", false);
                details.put("showNext", false);
                return details;
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        } catch(LoginException e){
            e.printStackTrace();
            if (requestPageIsFlowExport) {
                if (automaticFlowType) {
                    EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers("NFA_flow_export", "AUTO_EXECUTION_FAILED");
                } else if (manualFlowType) {
                    EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers("NFA_flow_export", "MANUAL_EXECUTION_FAILED");
                } else {
                    EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers("NFA_flow_export", "TEST_CLI_FAILED");
                }
                if (!isCheck) {
                    NFAAudit.getInstance().addToauditDB("webclient.audit.nfa.exportFlow", -1L, "nfa.audit.accessfailed", " (" + NFAI18NUtil.getInstance().getNbaString("nfa.audit.exportflow", new Object[]{host, type, bundle.getString("nfa.audit.directflowexport")}) + " ) ", params.request);
                }
            }
            try {
                details.put("command", command);
                details.put("result", map);
                String status = "";
                if (!isCheck) {
                    status = NmsUtil.GetString("ncm.Exception.TemplateExecution") + ". ";
                }
                // "ENABLE EXCEPTION" is the marker thrown by the check-mode path above and means
                // the plain login worked but enable mode failed.
                if(e.getMessage().equals("ENABLE EXCEPTION")) {
                    status = status + MessageFormat.format(NmsUtil.GetString("nfa.telnetssh.enableloginfailed"), new Object[] {host});
                } else {
                    // The user message is chosen by matching substrings of the transport exception
                    // message, so changes to that wording in the CLI library would change which
                    // text is shown.
                    if (e.getMessage().contains("exception during logging in Connection timed out") || e.getMessage().contains("No route to host")) {
                        status = status + NmsUtil.GetString("nfa.telnetssh.notreachable");
                    } else if (e.getMessage().contains("Connection refused")) {
                        status = status + MessageFormat.format(NmsUtil.GetString("nfa.telnetssh.failed"), new Object[]{type});
                    } else {
                        status = status + MessageFormat.format(NmsUtil.GetString("nfa.telnetssh.loginfailed"), new Object[] {host});
                    }
                }
                if(requestPageIsFlowExport){
                    JSONObject resultJSON = new JSONObject();
                    resultJSON.put("message", status);
                    details.put("error", resultJSON);
                } else {
                    details.put("statusMsg", status);
                }
                details.put("isSuccess", false);
                details.put("showNext", false);
                return details;
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        } catch(ConnectException e){
            e.printStackTrace();
            if (requestPageIsFlowExport) {
                if (automaticFlowType) {
                    EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers("NFA_flow_export", "AUTO_EXECUTION_FAILED");
                } else if (manualFlowType) {
                    EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers("NFA_flow_export", "MANUAL_EXECUTION_FAILED");
                } else {
                    EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers("NFA_flow_export", "TEST_CLI_FAILED");
                }
                if (!isCheck) {
                    NFAAudit.getInstance().addToauditDB("webclient.audit.nfa.exportFlow", -1L, "nfa.audit.accessfailed", " (" + NFAI18NUtil.getInstance().getNbaString("nfa.audit.exportflow", new Object[]{host, type, bundle.getString("nfa.audit.directflowexport")}) + " ) ", params.request);
                }
            }
            try {
                details.put("command", command);
                details.put("result", map);
                String status = "";
                if (!isCheck) {
                    status = NmsUtil.GetString("ncm.Exception.TemplateExecution") + ". ";
                }
                if (e.getMessage().contains("exception during logging in Connection timed out") || e.getMessage().contains("No route to host")) {
                    status = status + NmsUtil.GetString("nfa.telnetssh.notreachable");
                } else if (e.getMessage().contains("Connection refused")) {
                    status = status + MessageFormat.format(NmsUtil.GetString("nfa.telnetssh.failed"), new Object[]{type});
                } else {
                    status = status + MessageFormat.format(NmsUtil.GetString("nfa.telnetssh.loginfailed"), new Object[] {host});
                }
                if(requestPageIsFlowExport){
                    JSONObject resultJSON = new JSONObject();
                    resultJSON.put("message", status);
                    details.put("error", resultJSON);
                } else {
                    details.put("statusMsg", status);
                }
                details.put("isSuccess", false);
                details.put("showNext", false);
                return details;
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (requestPageIsFlowExport) {
                if (automaticFlowType) {
                    EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers("NFA_flow_export", "AUTO_EXECUTION_FAILED");
                } else if (manualFlowType) {
                    EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers("NFA_flow_export", "MANUAL_EXECUTION_FAILED");
                } else {
                    EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers("NFA_flow_export", "TEST_CLI_FAILED");
                }
                if (!isCheck) {
                    NFAAudit.getInstance().addToauditDB("webclient.audit.nfa.exportFlow", -1L, "nfa.audit.accessfailed", " (" + NFAI18NUtil.getInstance().getNbaString("nfa.audit.exportflow", new Object[]{host, type, bundle.getString("nfa.audit.directflowexport")}) + " ) ", params.request);
                }
            }
            try {
                details.put("command", command);
                details.put("result", map);
                String status = "";
                if (!isCheck) {
                    status = NmsUtil.GetString("ncm.Exception.TemplateExecution") + ". " + NmsUtil.GetString("ncm.CheckConfiglets");
                } else {
                    status = NmsUtil.GetString("ncm.UnableToConnect");
                }
                if(requestPageIsFlowExport){
                    JSONObject resultJSON = new JSONObject();
                    resultJSON.put("message", status);
                    details.put("error", resultJSON);
                } else {
                    details.put("statusMsg", status);
                }
                details.put("isSuccess", false);
                // The generic failure keeps showNext true, unlike the connection and login
                // failures, so the user can still continue.
                details.put("showNext", true);
                return details;
            } catch (Exception ee) {
                ee.printStackTrace();
            }
        }


        // Reached only after the try block ends without a returned map. If a catch handler fails
        // while building its reply, control also falls through to here and the result is reported
        // as success.
        try{
            if (requestPageIsFlowExport) {
                if (automaticFlowType) {
                    EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers("NFA_flow_export", "AUTO_EXECUTION_SUCCESS");
                } else if (manualFlowType) {
                    EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers("NFA_flow_export", "MANUAL_EXECUTION_SUCCESS");
                } else {
                    EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers("NFA_flow_export", "TEST_CLI_SUCCESS");
                }
                if (!isCheck) {
                    NFAAudit.getInstance().addToauditDB("webclient.audit.nfa.exportFlow", -1L, "nfa.audit.accesssuccess", " (" + NFAI18NUtil.getInstance().getNbaString("nfa.audit.exportflow", new Object[]{host, type, bundle.getString("nfa.audit.directflowexport")}) + " ) ", params.request);
                }
            }
            EXPORT_FLOW_LOGGER.log(Level.INFO, "Execution Passed in exportflow and response is "+(msg != null ? msg.getData() : msg));
            String status = "";
            if (isCheck) {
                status = "TELNET/SSH " + NmsUtil.GetString("jsp.credential.TestCredentialView.CredentialsAreValid");
            } else {
                status = NmsUtil.GetString("Geo_Locn.Message.Loaded_Successfully");
            }
            // On success the flow-export page reads "message" at the top level, not inside
            // "error".
            details.put(requestPageIsFlowExport ? "message" :  "statusMsg", status);
            details.put("isSuccess", true);
            // After a check, "showNext" is false; after an execution, it is true.
            details.put("showNext", !isCheck);
            return details;
        }  catch (Exception ee) {
            ee.printStackTrace();
        }

        // Reached only if building the success map throws; the map may then be partly filled and
        // carries no "isSuccess" key.
        return details;
    }

}
