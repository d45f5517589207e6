/*
 * Routes calls under /api/json or /api/xml, optionally prefixed by /client or /tpi, to the public
 * method of the concrete subclass named by the last path segment. The method is found by
 * reflection with the signature (ApiRequestParams, HttpServletRequest, HttpServletResponse). GET
 * requests are dispatched directly. POST requests go through processPostRequest, inside a
 * transaction except for /ncmsettings addDevice and importDevices. Both paths add CORS headers,
 * build JQGridRequestParams, refuse restricted calls and may reshape params when jqgridLoad=true.
 * A name with no matching method gets the unknown-URL error.
 */
package com.adventnet.ncm.api.impl;

import com.adventnet.me.opmanager.server.api.handler.APIHandler;
import com.adventnet.ncm.api.APIError;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.JQGridRequestParams;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.TransactionManager;

public abstract class DefaultApiHandler implements APIHandler {
    private static final Logger LOGGER = Logger.getLogger(DefaultApiHandler.class.getName());
    String res = null;
    String tZone = null;
    /**
     * The locale and bundle are built once per handler instance from NetFlowUtil.Localevalue, so a
     * later change to that value is not seen by an existing handler.
     */
    Locale loc = new Locale(NetFlowUtil.Localevalue);
    ResourceBundle bundle = ResourceBundle.getBundle("resources/ApplicationResources", loc);

    public void processRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // Group 3 is greedy, so "/api/json/ncmsettings/addDevice" gives group 2 "json", group 3
        // "/ncmsettings" and group 4 "addDevice", while "/api/xml/a/b/list" gives group 3 "/a/b"
        // and group 4 "list". A URI that does not match leaves both names empty.
        Matcher matcher = Pattern.compile("(/client|/tpi)?/api/(json|xml)(/.*)/([^/]*)").matcher(request.getRequestURI());
        String modulename = matcher.matches() ? matcher.group(3) : "";
        String methodname = matcher.matches() ? matcher.group(4) : "";

        boolean skipTransaction = false;
        // Only these two POST calls skip the transaction wrapper; every other POST runs inside one
        // begun by processPostRequestWithTransaction.
        if(modulename.equals("/ncmsettings") && (methodname.equals("addDevice") || methodname.equals("importDevices"))) {
            skipTransaction = true;
        }

        if (request.getMethod().equalsIgnoreCase("post")) {
            if (skipTransaction) {
                processPostRequestWithoutTransaction(request, response);
            }
            else {
                processPostRequestWithTransaction(request, response);
            }
        }
        else {
            try {
                Matcher m = Pattern.compile("(/client|/tpi)?/api/(json|xml)(/.*)/([^/]*)").matcher(request.getRequestURI());
                String methodName = m.matches() ? m.group(4) : "";
                // getMethod finds public methods only, inherited ones included. An empty or
                // unknown name throws NoSuchMethodException here, before any group is read below,
                // so a non-matching URI ends in the unknown-URL error.
                Method method = this.getClass().getMethod((m.matches() ? m.group(4) : ""),
                                    new Class[] { ApiRequestParams.class, HttpServletRequest.class, HttpServletResponse.class });
                // The headers are set before the restriction check, so refused calls carry them
                // too.
                response.addHeader("Access-Control-Allow-Origin", "*");
                response.addHeader("Access-Control-Allow-Methods", "GET,POST");
                response.addHeader("Access-Control-Max-Age", "5000");
                // Only the GET path passes the jsoncallback parameter into the params.
                ApiRequestParams params = new JQGridRequestParams(request, response, m.group(2), m.group(3), m.group(4), request.getParameter("jsoncallback"));
                HashMap details = new HashMap();
                // A restricted method is never invoked; the caller instead gets a map with
                // isSuccess false and a localized status message.
                if (NCMUserMgmtUtil.getInstance().isAPIRestricted(methodName, params.csUId)) {
                    details.put("isSuccess",false);
                    details.put("statusMsg",NmsUtil.GetString("ncm.AuthorizationRestriction"));
                    params.resp.sendMapResponse(params, details);
                }
                else {
                    String jqgridLoad = request.getParameter("jqgridLoad");
                    // With jqgridLoad=true the target method receives the params returned by
                    // JQGridRESTApiModule, not the ones built above.
                    if (jqgridLoad != null && jqgridLoad.equals("true")) {
                        JQGridRESTApiModule jqInstance = new JQGridRESTApiModule();
                        params = jqInstance.processRequest(params);
                    }
                    // Exceptions thrown by the target arrive wrapped by reflection and, like every
                    // exception here other than NoSuchMethodException, propagate to the caller.
                    method.invoke(this, new Object[] { params, request, response });
                }
            }
            catch (NoSuchMethodException e) {
                APIError.unKnownURLErr(request, response);
            }
        }
    }

    /**
     * An unknown method name is answered inside the transaction and does not mark it, so that
     * transaction still commits.
     */
    private void processPostRequestWithTransaction(HttpServletRequest request, HttpServletResponse response) throws Exception {
        TransactionManager txnManager = DataAccess.getTransactionManager();
        try {
            txnManager.begin();

            try {
                processPostRequest(request, response);
            }
            catch (NoSuchMethodException e) {
                APIError.unKnownURLErr(request, response);
            }
            
            if (txnManager.getStatus() != Status.STATUS_MARKED_ROLLBACK) {   //Commit unless the transaction was marked for rollback
                txnManager.commit();
            }
        }
        catch (Exception exe) {
            LOGGER.log (Level.SEVERE, "Exception ", exe);
            try {
                // The catch only marks the transaction; the finally block performs the rollback,
                // checking the status once for both this path and a target that marked the
                // transaction itself.
                txnManager.setRollbackOnly();
            }
            catch (IllegalStateException e) {
                LOGGER.log(Level.SEVERE, "Illegal State Exception");
            }
            catch (SystemException e) {
                LOGGER.log(Level.SEVERE, "System Exception");
            }
            if (exe instanceof ServletException) {
                throw ((ServletException) exe);
            }
            else if (exe instanceof IOException) {
                throw ((IOException) exe);
            }
            throw exe;
        }
        finally {
            try {
                // Runs on every exit; a rollback failure is only logged and never replaces the
                // exception being rethrown.
                if (txnManager.getStatus() == Status.STATUS_MARKED_ROLLBACK) {
                    txnManager.rollback();
                }
            }
            catch (Exception rollbackexe) {
                LOGGER.log(Level.SEVERE, "Exception in rollingback transaction");
            }
        }
    }

    /**
     * Same dispatch with no transaction: an unknown method name gets the unknown-URL error, and
     * other failures are logged and rethrown.
     */
    private void processPostRequestWithoutTransaction(HttpServletRequest request, HttpServletResponse response) throws Exception {
        try {
            processPostRequest(request, response);
        }
        catch (NoSuchMethodException e) {
            APIError.unKnownURLErr(request, response);
        }
        catch (Exception exe) {
            LOGGER.log (Level.SEVERE, "Exception ", exe);
            if (exe instanceof ServletException) {
                throw ((ServletException) exe);
            }
            else if (exe instanceof IOException) {
                throw ((IOException) exe);
            }
            throw exe;
        }
    }

    private void processPostRequest(HttpServletRequest request, HttpServletResponse response) throws Exception {
        // This pattern has no /tpi alternative, so a /tpi POST URI does not match, the method name
        // is empty and the request ends as an unknown-URL error.
        Matcher m = Pattern.compile("(/client)?/api/(json|xml)(/.*)/([^/]*)").matcher(request.getRequestURI());
        String methodName = m.matches() ? m.group(4) : "";

        Method method = this.getClass().getMethod((m.matches() ? m.group(4) : ""),
                            new Class[] { ApiRequestParams.class, HttpServletRequest.class, HttpServletResponse.class });
     
        response.addHeader("Access-Control-Allow-Origin", "*");
        response.addHeader("Access-Control-Allow-Methods", "GET,POST");
        response.addHeader("Access-Control-Max-Age", "5000");
        ApiRequestParams params = new JQGridRequestParams(request, response, m.group(2), m.group(3), m.group(4));
        HashMap details = new HashMap();
        if (NCMUserMgmtUtil.getInstance().isAPIRestricted(methodName, params.csUId)) {
            details.put("isSuccess",false);
            details.put("statusMsg",NmsUtil.GetString("ncm.AuthorizationRestriction"));
            params.resp.sendMapResponse(params, details);
        }
        else {
            String jqgridLoad = request.getParameter("jqgridLoad");
            if (jqgridLoad != null && jqgridLoad.equals("true")) {
                JQGridRESTApiModule jqInstance = new JQGridRESTApiModule();
                params = jqInstance.processRequest(params);
            }
            method.invoke(this, new Object[] { params, request, response });
        }
    }

}
