// Stand-in for SSHTools' web terminal servlet: serves a browser terminal by HTTP polling.
package com.sshtools.terminal.web;

import com.sshtools.profile.AuthenticationException;
import com.sshtools.profile.ProfileException;
import java.io.IOException;
import java.nio.charset.Charset;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Requests: no action gives the whole page; "?c" the screen; "?s" (keys) and "?p" (pasted text) take parameter k,
 * pass it through handleKeyStrokes and give the screen. The page polls "?c" and posts keys as they are typed.
 */
public abstract class AbstractWebTerminalController extends HttpServlet {
	/** HTTP session attribute holding the map of terminal sessions by id. */
	public static final String WEB_SESSIONS = "com.sshtools.terminal.web.WebSession";
	private static final Charset CHARSET = Charset.defaultCharset(); // subclasses re-encode with the default

	public AbstractWebTerminalController() {
	}

	@Override
	public void init() throws ServletException {
		doInit();
	}

	protected void doInit() throws ServletException {
	}

	/** The session this request belongs to, created when needed; null when there is none. */
	protected abstract AbstractWebTerminalSession getWebSession(HttpServletRequest request)
		throws IOException, ProfileException, AuthenticationException;

	@Override
	public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		if (request.getCharacterEncoding() == null) request.setCharacterEncoding("UTF-8");
		AbstractWebTerminalSession session;
		try {
			session = getWebSession(request);
		} catch (ProfileException | AuthenticationException e) {
			throw new ServletException(e.getMessage(), e);
		}
		String q = request.getQueryString() == null ? "" : request.getQueryString().split("&", 2)[0];
		response.setHeader("Cache-Control", "no-store");
		if (session == null) {
			sendResponse(request, response, "<p>No terminal session.</p>".getBytes(CHARSET), HttpServletResponse.SC_OK);
			return;
		}
		WebContextListener.fireSeen(session);
		if (q.equals("s") || q.equals("p")) handleKeyStrokes(request, session);
		if (q.equals("c") || q.equals("s") || q.equals("p")) {
			WebVirtualTerminal vt = session.getVirtualTerminal();
			String screen = vt == null ? "<pre class=\"terminal\"></pre>" : vt.getEmulation().toHtml();
			sendResponse(request, response, screen.getBytes(CHARSET), HttpServletResponse.SC_OK);
			return;
		}
		StringBuffer page = new StringBuffer("<!DOCTYPE html>\n<html><head><meta charset=\"").append(CHARSET.name()).append("\">");
		renderCSS(page, request);
		page.append("</head><body>\n").append(refreshPage(session, request));
		renderButtons(page);
		page.append("</body></html>");
		sendResponse(request, response, page.toString().getBytes(CHARSET), HttpServletResponse.SC_OK);
	}

	/** Queues the request's k parameter as keys for the device; false when there were none. */
	protected boolean handleKeyStrokes(HttpServletRequest request, AbstractWebTerminalSession session) {
		String keys = request.getParameter("k");
		WebVirtualTerminal vt = session.getVirtualTerminal();
		if (keys == null || keys.isEmpty() || vt == null) return false;
		vt.getEmulation().keyTyped(keys);
		return true;
	}

	/** The terminal part of the page: the script (its first "?c", "?s" and "?p" are the request URLs) and the screen. */
	protected StringBuffer refreshPage(AbstractWebTerminalSession session, HttpServletRequest request) {
		String u = request.getRequestURI();
		WebVirtualTerminal vt = session.getVirtualTerminal();
		return new StringBuffer()
			.append("<script>\nvar t_c='").append(u).append("?c',t_s='").append(u).append("?s',t_p='").append(u).append("?p';\n")
			.append("var t_q='',t_busy=false,t_polling=false,t_last=null;\n")
			.append("function t_req(u,b,done){var x=new XMLHttpRequest();x.open('POST',u,true);")
			.append("x.setRequestHeader('Content-Type','application/x-www-form-urlencoded; charset=UTF-8');")
			.append("x.onreadystatechange=function(){if(x.readyState==4){if(x.status==200)t_show(x.responseText);if(done)done();}};x.send(b);}\n")
			.append("function t_show(h){var d=document.getElementById('virtualSession');if(!d||h===t_last)return;t_last=h;d.innerHTML=h;")
			.append("var s=h.match(/<script>[\\s\\S]*?<\\/script>/g);if(s)for(var i=0;i<s.length;i++)eval(s[i].replace(/<\\/?script>/g,''));")
			.append("var c=d.querySelector('.cursor');if(c&&c.scrollIntoView)c.scrollIntoView({block:'nearest'});}\n")
			.append("function t_send(k){t_q+=k;t_flush();}\n")
			.append("function t_flush(){if(t_busy||!t_q)return;var k=t_q;t_q='';t_busy=true;t_req(t_s,'k='+encodeURIComponent(k),function(){t_busy=false;t_flush();});}\n")
			.append("function t_poll(){if(t_polling||t_busy)return;t_polling=true;t_req(t_c,'',function(){t_polling=false;});}\n")
			.append("function t_paste(){if(navigator.clipboard)navigator.clipboard.readText().then(function(t){if(t)t_req(t_p,'k='+encodeURIComponent(t));});}\n")
			.append("function handlepaste(e){var t=(e.clipboardData||window.clipboardData).getData('text');if(t)t_req(t_p,'k='+encodeURIComponent(t));")
			.append("if(e.preventDefault)e.preventDefault();return false;}\n")
			.append("function t_reset(){t_last=null;t_poll();}\n")
			.append("var t_keys={Enter:'\\r',Backspace:'\\x7f',Tab:'\\t',Escape:'\\x1b',ArrowUp:'\\x1b[A',ArrowDown:'\\x1b[B',ArrowRight:'\\x1b[C',")
			.append("ArrowLeft:'\\x1b[D',Home:'\\x1b[H',End:'\\x1b[F',Delete:'\\x1b[3~',PageUp:'\\x1b[5~',PageDown:'\\x1b[6~'};\n")
			.append("document.addEventListener('keydown',function(e){if((e.ctrlKey||e.metaKey)&&(e.key=='v'||e.key=='V'))return;var k=t_keys[e.key];")
			.append("if(!k&&e.ctrlKey&&!e.altKey&&e.key.length==1){var n=e.key.toUpperCase().charCodeAt(0);if(n>=64&&n<96)k=String.fromCharCode(n-64);}")
			.append("if(!k&&!e.ctrlKey&&!e.metaKey&&e.key.length==1)k=e.key;if(k){t_send(k);e.preventDefault();}});\n")
			.append("setInterval(t_poll,700);\n</script>\n")
			.append("<style>#virtualSession pre{background:#111;color:#ddd;padding:4px;margin:0;font:13px monospace;min-height:20em;outline:none}</style>\n")
			.append("<div id=\"virtualSession\">").append(vt == null ? "<pre class=\"terminal\"></pre>" : vt.getEmulation().toHtml()).append("</div>\n");
	}

	/** Adds style links to the head; none by default. */
	protected void renderCSS(StringBuffer buf, HttpServletRequest request) {
	}

	/** Adds controls under the terminal; none by default. */
	protected void renderButtons(StringBuffer buf) {
	}

	protected void sendResponse(HttpServletRequest request, HttpServletResponse response, byte[] data, int code) throws IOException {
		response.setStatus(code);
		response.setContentType("text/html; charset=" + CHARSET.name());
		response.setContentLength(data.length);
		response.getOutputStream().write(data);
	}
}
