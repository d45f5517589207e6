/*
 * A servlet filter that guards requests for stored report files, using the path held in the
 * ZSEC_REQUEST_PATH request attribute. It requires an authenticated principal and a userId session
 * attribute. Admins skip the path checks. Other users may fetch only files under the four
 * schedule_results folders, and only when the schedule's recorded creator equals their login ID. A
 * failed ownership or path check gets an unauthorized-access response, while a missing user or an
 * exception gets a redirect to the client index page. Paths containing Report_For are also
 * redirected unless the session marks the caller as an API client.
 */
package com.adventnet.ncm.util;

import com.adventnet.me.opmanager.server.api.APIError;
import com.adventnet.ncm.api.NCMScopeUtil;

import java.io.IOException;
import java.util.Arrays;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This  Filter  ReportAuthenticationFilter  contains the APIs to authenticate the user for accessing  report files
 * It authenticate the user based on the created user and the current user of the report.
 */
public class ReportAuthenticationFilter implements Filter{

    private static final Logger LOGGER = Logger.getLogger(ReportAuthenticationFilter.class.getName());
    /**
     * These fragments are matched with contains, so a path holding one anywhere is treated as that
     * kind of file.
     */
    public static final String SCHEDULE_REPORT_LOCATION = "schedule_results/report";
    public static final String SCHEDULE_BACKUP_LOCATION = "schedule_results/backup";
    public static final String SCHEDULE_COMPLIANCE_LOCATION = "schedule_results/compliancecheck";
    public static final String SCHEDULE_SYNC_LOCATION = "schedule_results/syncconfig";
    public static final String SEC_AUDIT_NIPPER_LOCATION = "schedule_results/Nipper_Reports/DeviceConfigurationReport_For";
    public static final String DEV_CONF_NIPPER_LOCATION = "schedule_results/Nipper_Reports/SecurityAuditReport_For";

    public void destroy() {
    }

    public void doFilter(ServletRequest req, ServletResponse res, FilterChain filterChain) throws IOException,ServletException
    {
        HttpServletRequest request = (HttpServletRequest)req;
        String requestedURL = (String)request.getAttribute("ZSEC_REQUEST_PATH");
        // getSession(false) never creates a session; with no session, isAPIClient stays null and
        // later fails the Report_For check.
        HttpSession session = request.getSession(false);
        Object isAPIClient = session != null ? session.getAttribute("isAPIClient") : null;
        boolean isValidUser = true;
        // If session is null here, the attribute read below throws, and the catch marks the user
        // invalid.
        if (request.getUserPrincipal() != null) {
            try {
                String userIdStr = (String)session.getAttribute("userId");
                if(userIdStr == null) {
                    isValidUser = false;
                } else {
                    Long loginID = Long.valueOf(userIdStr);
                    // Admin users skip this whole block and go straight to the Report_For check
                    // below.
                    if(!NCMUserMgmtUtil.getInstance().isAdminServer(loginID)) { //If user is a Normal User.
                        String parentDirectory = null;
                        String fileName = null;
                        boolean isScheduleAuditNipper = false;
                        if(requestedURL.contains(SCHEDULE_REPORT_LOCATION) || requestedURL.contains(SCHEDULE_BACKUP_LOCATION) || requestedURL.contains(SCHEDULE_COMPLIANCE_LOCATION) || requestedURL.contains(SCHEDULE_SYNC_LOCATION)) { //Schedule Report / Backup / Compliance / Sync file
                            // The word "report" is tested first, so any path containing it
                            // anywhere maps to the report folder; otherwise compliancecheck, then
                            // syncconfig, and backup last.
                            parentDirectory = (requestedURL.contains("report")?SCHEDULE_REPORT_LOCATION:requestedURL.contains("compliancecheck")?SCHEDULE_COMPLIANCE_LOCATION:requestedURL.contains("syncconfig")?SCHEDULE_SYNC_LOCATION:SCHEDULE_BACKUP_LOCATION);
                            String[] splitURL = requestedURL.split("/");
                            // Takes the path segment two after "schedule_results" as the file name;
                            // for example "/x/schedule_results/report/a.pdf" splits to "", "x",
                            // "schedule_results", "report", "a.pdf", so the file is "a.pdf".
                            fileName = splitURL[Arrays.asList(splitURL).indexOf("schedule_results") + 2];
                        }
                        else if(requestedURL.contains(SEC_AUDIT_NIPPER_LOCATION) || requestedURL.contains(DEV_CONF_NIPPER_LOCATION)) { //Scheduled Device Security Audit report / Device Configuration report
                            isScheduleAuditNipper = true;
                        }
                        else {
                            LOGGER.log(Level.SEVERE, "### User is not authorized to access this report ###");
                            APIError.unAuthorizedAccess( request, (HttpServletResponse)res);
                            return;
                        }

                        // Non-admin users are always refused the Nipper report paths, so only
                        // admins can reach those files.
                        if(isScheduleAuditNipper) {
                            LOGGER.log(Level.SEVERE, "### User is not authorized to access this report ###");
                            APIError.unAuthorizedAccess( request, (HttpServletResponse)res);
                            return;
                        }

                        // Ownership is checked with the folder and file name derived above, and
                        // access passes only when the stored creator ID equals the login ID parsed
                        // from the session.
                        Long scheduleCreatedUser = NCMScopeUtil.getInstance().getCreatedUserForScheduleAudit(parentDirectory,fileName);
                        if(scheduleCreatedUser == null || !scheduleCreatedUser.equals(loginID)) { // No entry / current user not same as created user
                            LOGGER.log(Level.SEVERE, "### User is not authorized to access this report ###");
                            APIError.unAuthorizedAccess( request, (HttpServletResponse)res);
                            return;
                        }
                    }
                }
            }
            catch(Exception e) {
                // Any failure here, such as a userId that Long.valueOf cannot parse or a null
                // requested path, becomes a redirect rather than an error response.
                LOGGER.log(Level.SEVERE, "Exception in report authentication filter : ",e);
                isValidUser = false;
            }
        } else {
            // With no authenticated principal, the request is redirected instead of getting an
            // error response.
            isValidUser = false;
        }
        if(!isValidUser) {
            LOGGER.log(Level.SEVERE, "### Invalid user / User is not authorized to access this report ###");
            ((HttpServletResponse)res).sendRedirect("/apiclient/ember/index.jsp");
            return;
        }
        LOGGER.log(Level.INFO, "Report Authentication Filter URI = " + requestedURL);
        // A Report_For path passes only when isAPIClient parses as true; a missing attribute, any
        // other value or no session redirects, and for admins this is the only gate on Nipper
        // reports.
        if(requestedURL.contains("Report_For") && (session == null || isAPIClient == null || !(Boolean.parseBoolean(isAPIClient.toString())) )) { //Redirect if someone tries to access Nipper reports from URL.
            ((HttpServletResponse)res).sendRedirect("/apiclient/ember/index.jsp");
            return;
        }
        // Only here is the request passed on; every other branch writes a response and returns.
        filterChain.doFilter(req,res);
    }

    public void init(FilterConfig filterConfig) throws ServletException {
    }
}
