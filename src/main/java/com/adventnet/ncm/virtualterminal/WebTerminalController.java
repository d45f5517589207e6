/*
 * Serves browser terminal sessions over telnet or SSH and keeps them apart inside one HTTP
 * session. A HashMap stored under WEB_SESSIONS maps a web session id to its DefaultWebSession.
 * getWebSession either finds an entry by the WEB_SESSION_ID parameter or builds and registers a
 * new one from request attributes. refreshPage adds that id to the page's poll URLs so later
 * requests find the same entry. sendResponse uses the same map to close finished sessions,
 * redirect failed ones and adjust the terminal markup. service admits only authorized API-client
 * sessions, and each DefaultWebSession drives its connection through a VTConnector.
 */
package com.adventnet.ncm.virtualterminal;

import com.adventnet.authentication.util.AuthUtil;
import com.adventnet.cli.transport.Credentials;
import com.adventnet.me.opmanager.server.cache.ITOMCacheUtil;
import com.adventnet.me.opmanager.server.util.OpManagerAPICache;
import com.sshtools.profile.AuthenticationException;
import com.sshtools.profile.ConnectionManager;
import com.sshtools.profile.ProfileException;
import com.sshtools.profile.SchemeHandler;
import com.sshtools.terminal.schemes.telnet.TelnetSchemeHandler;
import com.sshtools.terminal.web.AbstractWebTerminalController;
import com.sshtools.terminal.web.AbstractWebTerminalSession;
import com.sshtools.terminal.web.WebVirtualTerminal;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

public class WebTerminalController extends AbstractWebTerminalController {
    private static Logger logger =
        Logger.getLogger(WebTerminalController.class.getName());
    /**
     * Key of the HTTP-session attribute that holds the id-to-DefaultWebSession map, read by
     * getWebSession, sendResponse and doDisconnected.
     */
    public static final String WEB_SESSIONS =
        "com.sshtools.terminal.web.WebSession";

    protected void doInit() throws ServletException {
        ConnectionManager.getInstance().registerSchemeHandler(new TelnetSchemeHandler());

        try {
            // The SSH handler is loaded by name, so the controller still starts without it; any
            // Throwable, including a missing class, is only logged and just telnet stays
            // registered.
            Class mssh = Class.forName("com.sshtools.terminal.schemes.maverickssh.MaverickSshSchemeHandler");
            ConnectionManager.getInstance().registerSchemeHandler((SchemeHandler) mssh.newInstance());
        } catch (Throwable t) {
            logger.log(Level.SEVERE,
                "Neither Maverick or SSHAPI found, no SSH support available.", t);
        }
    }

    /**
     * Returns the existing session when the WEB_SESSION_ID parameter names one in this HTTP
     * session's map; otherwise builds one from request attributes, or returns null when neither
     * credentials nor a true START_SESSION are given.
     */
    protected AbstractWebTerminalSession getWebSession(
        HttpServletRequest request) throws IOException, ProfileException,
        AuthenticationException {
        HashMap sessionMap = (HashMap) request.getSession()
                                              .getAttribute(WEB_SESSIONS);
        String sessionId = request.getParameter("WEB_SESSION_ID");
        DefaultWebSession session = null;
        if ((sessionMap != null) && (sessionId != null) &&
                sessionMap.containsKey(sessionId)) {
            session = (DefaultWebSession) sessionMap.get(sessionId);
            // Flagging SUCCESS is what lets WebSessionListener.seen write the recorded file name
            // to the audit record.
            if (session.isSessionSuccess()) {
                session.setAttribute("SUCCESS", "true");
            }
        } else {
            Credentials[] credArray = (Credentials[]) request.getAttribute("CREDENTIALS");
            HashMap<String, String> attributes = new HashMap<String, String>();
            attributes = this.setErrorRedirectUrl(attributes,
                    request.getAttribute("ERROR_REDIRECT_URL"));
            Boolean record = (Boolean) request.getAttribute("RECORD_SESSION");
            // A missing RECORD_SESSION means no recording; the result is boxed back into a Boolean
            // so toString yields "true" or "false".
            record = (record != null) ? record.booleanValue() : false;
            attributes.put("RECORD_SESSION", record.toString());

            String outputDir = null;
            String outputFile = null;
            if (record) {
                outputDir = (String) request.getAttribute(
                        "OUTPUT_DIRECTORY");
                outputDir = (outputDir != null) ? outputDir : null;
                outputFile = (String) request.getAttribute(
                        "FILE_NAME");
                // Without a FILE_NAME attribute, the file is named after the current time in
                // milliseconds.
                outputFile = (outputFile != null) ? outputFile
                                                  : (new Date().getTime() +
                                "");
                // Recording paths reach the connector only when a directory is given, but the
                // chosen file name is always written back to the request so the caller can read a
                // generated one.
                if (outputDir != null) {
                    attributes.put("OUTPUT_DIRECTORY", outputDir);
                    attributes.put("OUTPUT_FILE", outputFile);
                }
                request.setAttribute("FILE_NAME",outputFile);
            }

            if ((credArray != null) && (credArray.length > 0)) {
                if (sessionMap == null) {
                    sessionMap = new HashMap();
                }

                session = new DefaultWebSession(request.getSession(), credArray,
                        attributes);
            } else {
                // Without credentials a session starts only on an explicit START_SESSION of true,
                // and its connection callback then retries on failure instead of redirecting.
                Boolean startSession = (Boolean) request.getAttribute(
                        "START_SESSION");
                if ((startSession != null) && startSession.equals(true)) {
                    session = new DefaultWebSession(request.getSession(), null,
                            attributes);
                }
            }

            if (session != null) {
                session.start();

                // Height defaults to 1000 rows, a request attribute overrides that, and the
                // SESSION_TERMINAL_HEIGHT system property overrides both; width stays at 80
                // columns.
                int virtualTerminalHeight = 1000;
                if (request.getAttribute("SESSION_TERMINAL_HEIGHT") != null) {
                    virtualTerminalHeight = (Integer) request.getAttribute("SESSION_TERMINAL_HEIGHT");
                }
                if (System.getProperty("SESSION_TERMINAL_HEIGHT") != null) {
                    virtualTerminalHeight = Integer.parseInt(System.getProperty("SESSION_TERMINAL_HEIGHT"));
                }
                session.getVirtualTerminal()
                       .getEmulation()
                       .setScreenSize(80, virtualTerminalHeight, false);
                session.setAttribute("PROTOCOL",
                    request.getParameter("PROTOCOL"));
                // The path is a plain concatenation, so the directory needs a trailing separator:
                // "/tmp/rec/" and "42" give "/tmp/rec/42", whereas "/tmp/rec" would give
                // "/tmp/rec42".
                if (record && (outputDir != null) && (outputFile != null)) {
                    session.setAttribute("RECORDED_FILE",
                        outputDir + outputFile);
                }
                Object auditId = request.getAttribute("AUDIT_ID");
                // The empty-string test can only match when the attribute is a String; any other
                // non-null object is stored through toString.
                if((auditId != null) && (!auditId.equals("")))
                	session.setAttribute("AUDIT_ID",auditId.toString());
                if(request.getParameter("isFlowExport") != null) {
                        session.setAttribute("isFlowExport",request.getParameter("isFlowExport"));
                }

                // The id is the one set in the DefaultWebSession constructor; putting it on the
                // request lets sendResponse find the session on this first request, which has no
                // id parameter yet.
                sessionId = session.getAttribute("WEB_SESSION_ID");
                request.setAttribute("WEB_SESSION_ID", sessionId);
                if (sessionMap == null) {
                    sessionMap = new HashMap();
                }
                sessionMap.put(sessionId, session);
                // Set again so a newly created map is stored in the HTTP session.
                request.getSession().setAttribute(WEB_SESSIONS, sessionMap);
            }
        }

        return session;
    }

    @Override
    public void service(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException {
        // Only sessions flagged isAPIClient, with a named principal whose cached entry reports
        // authorized, reach the terminal handling; every other request fails with
        // ServletException.
        boolean isApiclient = request.getSession().getAttribute("isAPIClient") == null
                                      ? false
                                      : (Boolean) request.getSession().getAttribute("isAPIClient");

        if (isApiclient && (request.getUserPrincipal() != null) && (request.getUserPrincipal().getName() != null)) {
            OpManagerAPICache apicache = (OpManagerAPICache)ITOMCacheUtil.getInstance().get("userIdcache", AuthUtil.getUserCredential().getUserId());
            if(!apicache.isUserAuthorized()){
                throw new ServletException("Unauthorized access");
            }

            super.service(request, response);
        } else {
            throw new ServletException("Unauthorized access");
        }
    }

    /**
     * Paste and Reset are rendered as hidden inputs. On iPad or Android user agents, a click on
     * the terminal enables and focuses a hidden password field to raise the keyboard. autofocus_id
     * is the id that sendResponse gives the terminal's pre element.
     */
    protected void renderButtons(StringBuffer buf) {
        buf.append("<input onclick=\"t_paste();\" class=\"term_button1\" id=\"paste\" type=\"hidden\" value=\"Paste\"/>\n");
        buf.append("<input onclick=\"t_reset();\" class=\"term_button1\" id=\"reset\" type=\"hidden\" value=\"Reset\"/>\n");
        buf.append("<input type=\"hidden\" id=\"keyboard_icon\" class=\"keyboard_icon\" onPaste=\"return false;\" onFocus=\"disableElement()\"/>\n");
        buf.append("<script>\n");
        buf.append("function disablePaste(){return false;}\n function disableElement(){document.getElementById('keyboard_icon').disabled=true;}\n function changeFocus(){document.getElementById('keyboard_icon').disabled=false;document.getElementById('keyboard_icon').focus();} if ((window.navigator.userAgent.indexOf('iPad') >= 0) || (window.navigator.userAgent.indexOf('Android') >= 0)){ document.getElementById('virtualSession').onclick = changeFocus;$('keyboard_icon').type = 'password';}</script>");
        buf.append("<script>document.getElementById('autofocus_id').focus();var eleVirSession = document.getElementById('virtualSession');\n");
        buf.append("eleVirSession.onpaste = handlepaste;\n");
        buf.append("eleVirSession.setAttribute(\"spellcheck\", false);\n </script>");
    }

    /**
     * A stylesheet link is emitted only when the CSS_PATH request attribute is set.
     */
    protected void renderCSS(StringBuffer buf, HttpServletRequest request) {
        String themeDir = (String) request.getAttribute("CSS_PATH");
        if (themeDir != null) {
            buf.append("<link media=\"all\" type=\"text/css\" rel=\"stylesheet\" href=\"")
                .append(themeDir).append("\"/>");
        }
    }

    /**
     * The title and script tags go before the superclass markup. Then the first occurrence each of
     * "?c", "?p" and "?s" gets the session id, so for session 42 "?c" becomes
     * "?c&WEB_SESSION_ID=42" and those requests are routed back by getWebSession.
     */
    protected StringBuffer refreshPage(AbstractWebTerminalSession session,
        HttpServletRequest request) {
        StringBuffer buf = new StringBuffer();
        String sessionId = session.getAttribute("WEB_SESSION_ID");
        String title = (String) request.getAttribute("TITLE");
        if (title != null) {
            buf.append("<script>window.document.title = '")
               .append(title)
               .append("'</script>\n");
        }

        String jsDir = (String) request.getAttribute("JS_PATH");
        if (jsDir != null) {
            buf.append("<script src='").append(jsDir)
               .append("' type='text/javascript'></script>");
        }

        buf.append(super.refreshPage(session, request));

        int pos = buf.indexOf("?c");
        buf.replace(pos, pos + 2, "?c&WEB_SESSION_ID=" + sessionId);
        pos = buf.indexOf("?p");
        buf.replace(pos, pos + 2, "?p&WEB_SESSION_ID=" + sessionId);
        pos = buf.indexOf("?s");
        buf.replace(pos, pos + 2, "?s&WEB_SESSION_ID=" + sessionId);

        return buf;
    }

    /**
     * Until the connector reports the password entered, keystrokes are not forwarded and true is
     * returned without calling the superclass.
     */
    protected boolean handleKeyStrokes(HttpServletRequest request,
        AbstractWebTerminalSession session) {
        if (((DefaultWebSession) session).isKeyStrokesAllowed()) {
            return super.handleKeyStrokes(request, session);
        }

        return true;
    }

    /**
     * Finds the session from the id parameter, falling back to the request attribute set by
     * getWebSession, and then chooses among closing the window, redirecting on error or sending
     * the terminal markup.
     */
    protected void sendResponse(HttpServletRequest request,
        HttpServletResponse response, byte[] arr, int code)
        throws IOException {
        HashMap sessionMap = (HashMap) request.getSession()
                                              .getAttribute(WEB_SESSIONS);
        String sessionId = request.getParameter("WEB_SESSION_ID");
        DefaultWebSession session = null;
        if (sessionMap != null) {
            if (sessionId == null) {
                // Concatenation turns a missing attribute into the text "null", which matches no
                // map key, so the lookup just yields null.
                sessionId = request.getAttribute("WEB_SESSION_ID") + "";
            }

            session = (DefaultWebSession) sessionMap.get(sessionId);
        }

        // A missing or disconnected session gets a script that closes the window, or for flow
        // export closes the parent iframe, and is dropped from the map.
        if ((session == null) || session.isDisconnected()) {
            String data = new String(arr);
            if ((request.getParameter("isFlowExport") == null) && (request.getAttribute("isFlowExport") == null)) {
                          data = data + "<script>window.close();window.history.back();</script>";
            } else {
            	  data = data + "<script>window.close();parent.closeIFrameAndShowMessage()</script>";
            }
            if (sessionMap != null) {
                if (session != null) {
                    sessionMap.remove(session.sessionId);
                }
            }

            super.sendResponse(request, response, data.getBytes(), code);
        } else {
            // For example, redirect URL "/err.do?x=1" with error code 3 gives
            // "/err.do?x=1&ERROR_CODE=3", and "/err.do" gives "/err.do?ERROR_CODE=3".
            if (session.doRedirect()) {
                String redirectUrl = session.getErrorRedirectUrl();
                String errorParam = "?";
                if (redirectUrl.contains(errorParam)) {
                    errorParam = "&";
                }

                errorParam += "ERROR_CODE=" + session.getErrorCode();
                if ((redirectUrl != null) && !redirectUrl.equals("")) {
                    String data = new String(arr);
                    data = data + "<script>window.location='" + redirectUrl +
                        errorParam + "'</script>";
                    super.sendResponse(request, response, data.getBytes(), code);
                }
            } else {
                // Makes the terminal pre element editable and focusable under the autofocus_id
                // that renderButtons focuses, and strips the fixed 80-column width so it can fill
                // its container.
                String data = new String(arr);
                int position = data.indexOf("<pre");
                if (position > -1) {
                    data = data.replace("<pre",
                            "<pre contentEditable=\"true\" spellcheck=\"false\" id='autofocus_id' ");
                    data = data.replace("width:80em;","");
                    data = data.replace("width=\"80\" ", "");
                }

                super.sendResponse(request, response, data.getBytes(), code);
            }
        }
    }

    /**
     * Casts the URL to String and stores it, even when null, in the same map it returns.
     */
    public HashMap setErrorRedirectUrl(HashMap<String, String> attributes,
        Object url) {
        attributes.put("ERROR_REDIRECT_URL", (String) url);
        return attributes;
    }

    /**
     * One terminal connection bound to an HTTP session; attributes carry the redirect and
     * recording settings to the VTConnector, and redirect with error_code record a failed
     * connection for sendResponse.
     */
    class DefaultWebSession extends AbstractWebTerminalSession
        implements HttpSessionBindingListener {
        private HttpSession httpSession;
        private VTConnector connector;
        Credentials[] credArray;
        boolean redirect = false;
        int error_code = 0;
        HashMap<String, String> attributes = new HashMap<String, String>();
        String sessionId;

        public DefaultWebSession(HttpSession httpSession,
            Credentials[] credArray, HashMap<String, String> attributes)
            throws IOException, ProfileException, AuthenticationException {
            this.httpSession = httpSession;
            this.credArray = credArray;
            this.attributes = attributes;
            this.redirect = false;
            // The id is the creation time in milliseconds as text; it is the key used in the
            // session map and the poll URLs.
            this.sessionId = new Date().getTime() + "";
            setAttribute("WEB_SESSION_ID", sessionId);
        }

        /**
         * On failure with credentials, the callback writes a message and, if a redirect URL
         * exists, flags the redirect that sendResponse acts on. Without credentials, it waits for
         * RETURN, clears the screen and calls connect again, repeating until a connection
         * succeeds.
         */
        public void connect(final WebVirtualTerminal virtualTerminal) {
            VTConnector.Callback callback = new VTConnector.Callback() {
                    public void connectionFailed(Exception error, int code) {
                        if (credArray != null) {
                            virtualTerminal.getEmulation()
                                           .writeString(
                                "Failed to connect. \n");
                            if (getErrorRedirectUrl() != null) {
                                redirect = true;
                                error_code = code;
                            }
                        } else {
                            virtualTerminal.getEmulation()
                                           .writeString("Press RETURN to try again.");
                            virtualTerminal.getEmulation().readLine();
                            virtualTerminal.getEmulation().clearScreen();
                            connect(virtualTerminal);
                        }
                    }
                };

            connector = new VTConnector(virtualTerminal, callback, credArray,
                    attributes);
            connector.start();
        }

        public void doDisconnected() {
            super.doDisconnected();
            getVirtualTerminal().getEmulation().writeString("\nCONNECTION CLOSED");
            HashMap sessionMap = null;

            try {
                if (httpSession != null) {
                    sessionMap = (HashMap) httpSession.getAttribute(WEB_SESSIONS);
                }
            } catch (Exception e) {
                // Reading an HTTP session that has already been invalidated can throw, so this is
                // logged at FINEST only.
                logger.log(Level.FINEST,
                    "Session invalidated due to automated logging out", e);
            }
        }

        public void valueBound(HttpSessionBindingEvent arg0) {
        }

        /**
         * Closes the terminal when the servlet container reports this object unbound from an HTTP
         * session.
         */
        public void valueUnbound(HttpSessionBindingEvent arg0) {
            close();
        }

        public String getErrorRedirectUrl() {
            return attributes.get("ERROR_REDIRECT_URL");
        }

        public boolean doRedirect() {
            return this.redirect;
        }

        public int getErrorCode() {
            return this.error_code;
        }

        /**
         * Both checks delegate to the connector created in connect, so they need connect to have
         * run first.
         */
        public boolean isKeyStrokesAllowed() {
            return connector.isPasswordEntered();
        }

        public boolean isSessionSuccess() {
            return connector.isSessionSuccess();
        }
    }
}
