/*
 * Test helpers that write inventory rows directly with SQL and drive the JSON API for the report
 * tests. device() spreads one device over its tables and calls template(), which caches vendor and
 * personality templates so that repeated calls reuse one template row. group() and auditorOf()
 * build a device group and a restricted guest user on top of those rows. download() fetches raw
 * response bytes over HTTP. MailPeer is a minimal SMTP responder that records what it receives,
 * and useMailServer() points the server's mail settings at it.
 */
package com.adventnet.ncm.api.impl;

import com.adventnet.ncm.ApiTestBase;
import com.adventnet.nms.util.NmsUtil;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Devices as the inventory stores them (device, resource details, its primary interface address, template with
 * vendor and personality, last operation, system details) and file downloads, for the report tests.
 */
public abstract class ReportTestSupport extends ApiTestBase {

	/**
	 * Keyed by "vendor/personality". JUnit 4 creates a new instance for each test method, so the
	 * cache lasts only one test.
	 */
	private final Map<String, Long> templates = new HashMap<String, Long>();

	/** A template of the vendor and personality (display name = personality name), made once. */
	protected long template(String vendor, String personality) throws Exception {
		String key = vendor + "/" + personality;
		// On a miss, five rows are written: the vendor, a template named by the key, the vendor
		// link, the personality and the personality link.
		if (!templates.containsKey(key)) {
			long vendorId = insert("INSERT INTO NCMVendor (VENDORNAME, DISPLAYNAME) VALUES (?, ?) RETURNING VENDORID", vendor, vendor);
			long templateId = insert("INSERT INTO NCMDeviceTemplate (TEMPLATENAME, DISPLAYNAME) VALUES (?, ?) RETURNING DEVICETEMPLATEID", key, key);
			sql("INSERT INTO NCMVendorDevice (DEVICETEMPLATEID, VENDORID) VALUES (?, ?)", templateId, vendorId);
			// ON CONFLICT on PERSONALITYNAME lets two vendors share a personality: "A/Switch" and
			// "B/Switch" both get the id of the single "Switch" row. A plain insert would hit the
			// unique index that the conflict clause needs.
			long personalityId = insert("INSERT INTO NCMPersonality (PERSONALITYNAME, DISPLAYNAME) VALUES (?, ?) ON CONFLICT (PERSONALITYNAME) DO UPDATE"
					+ " SET DISPLAYNAME = EXCLUDED.DISPLAYNAME RETURNING PERSONALITYID", personality, personality);
			sql("INSERT INTO NCMDevicePersonality (DEVICETEMPLATEID, PERSONALITYID) VALUES (?, ?)", templateId, personalityId);
			templates.put(key, templateId);
		}
		// A hit returns the template id from the first call for that key.
		return templates.get(key);
	}

	/** A device with its primary interface address, template, model and OS version, never backed up. */
	protected long device(String name, String ip, String vendor, String personality, String model, String osVersion) throws Exception {
		// DISPLAYTYPE is set to the personality name.
		long id = insert("INSERT INTO NCMDevices (RESOURCENAME, DISPLAYTYPE) VALUES (?, ?) RETURNING RESOURCEID", name, personality);
		// SERIES is the first two characters of the model ("C9300" gives "C9"), so a model shorter
		// than two characters throws StringIndexOutOfBoundsException. OSTYPE is the vendor plus
		// "OS", and the serial is "SN-" plus the name.
		sql("INSERT INTO NCMResource (RESOURCEID, SERIES, MODEL, OSTYPE, OSVERSION, SERIALNUMBER) VALUES (?, ?, ?, ?, ?, ?)", id, model.substring(0, 2), model,
				vendor + "OS", osVersion, "SN-" + name);
		sql("INSERT INTO NCMResourcesInfo (RESOURCEID, DEVICETEMPLATEID) VALUES (?, ?)", id, template(vendor, personality));
		// The interface is a resource of the host's topology of its own ("IF_<ip>").
		long ifId = insert("INSERT INTO NCMDevices (RESOURCENAME, DISPLAYTYPE) VALUES (?, 'Interface') RETURNING RESOURCEID", "IF_" + ip);
		// NEComponent ties the interface resource to the device as its network element, and the
		// next rows give that interface the address and mark it primary.
		sql("INSERT INTO NEComponent (RESOURCEID, NETWORKELEMENTID) VALUES (?, ?)", ifId, id);
		long address = insert("INSERT INTO IPv4Address (ADDRESS) VALUES (?) RETURNING ADDRESSID", ip);
		sql("INSERT INTO NEInterface (RESOURCEID, NEINTERFACEADDRESSID, INTERFACENAME, ISPRIMARY) VALUES (?, ?, ?, TRUE)", ifId, address, ip);
		// The device is stored as READY and managed.
		sql("INSERT INTO NCMResourceStateHolder (RESOURCEID, STATUS) VALUES (?, 'READY')", id);
		sql("INSERT INTO ManagedStateHolder (RESOURCEID, MANAGED) VALUES (?, TRUE)", id);
		sql("INSERT INTO NCMOperationStateHolder (RESOURCEID, LASTBACKUPOPERATIONTIME) VALUES (?, -1)", id);
		sql("INSERT INTO NEDetails (RESOURCEID, SYSTEMDESCRIPTION, SYSTEMLOCATION) VALUES (?, ?, ?)", id, model + " running " + osVersion, "Rack 4");
		return id;
	}

	/** The cell of each row of the grid at the index. */
	protected static List<Object> cells(JSONObject grid, int index) {
		// Reads the "cell" array of every row. org.json throws JSONException if a row lacks the
		// array or the index.
		List<Object> list = new ArrayList<Object>();
		JSONArray rows = grid.getJSONArray("rows");
		for (int i = 0; i < rows.length(); i++) {
			list.add(rows.getJSONObject(i).getJSONArray("cell").get(index));
		}
		return list;
	}

	/** A static device group of the devices (made through ncmsettings/addDeviceGroup); answers its id. */
	protected long group(String name, long... devices) throws Exception {
		// Joins the ids with commas and no spaces, so devices 5 and 7 give "5,7", and no devices
		// gives an empty string.
		StringBuilder ids = new StringBuilder();
		for (long d : devices) {
			ids.append(ids.length() > 0 ? "," : "").append(d);
		}
		JSONObject added = post("ncmsettings/addDeviceGroup", "DEVICE_GROUP_NAME", name, "ComponentSelection", "Devices", "SELECTEDDEVICES", ids.toString());
		// optBoolean treats a missing isSuccess as false, so any reply that is not explicitly
		// successful fails the test.
		if (!added.optBoolean("isSuccess")) {
			throw new AssertionError("device group not added: " + added);
		}
		// insert() is used here only to read a single long from a SELECT by group name.
		return insert("SELECT DEVICE_GROUP_ID FROM NCMDeviceGroup WHERE DEVICE_GROUP_NAME = ?", name);
	}

	/** A guest user "auditor" (apiKey auditorkey) whose one tag gives it only the device; answers its login id. */
	protected long auditorOf(long device) throws Exception {
		long user = addUser("auditor", "auditorkey", "Guest");
		// Gives the login a new USER_ID taken from the aaauser serial sequence. The next statement
		// copies that USER_ID into AaaUser, so these two statements must run in this order.
		sql("UPDATE AaaLogin SET USER_ID = (SELECT nextval(pg_get_serial_sequence('aaauser', 'user_id'))) WHERE LOGIN_ID = ?", user);
		sql("INSERT INTO AaaUser (USER_ID, FIRST_NAME) SELECT USER_ID, NAME FROM AaaLogin WHERE LOGIN_ID = ?", user);
		// The tag links exactly this device and this user, which limits the guest to the one
		// device.
		long tag = insert("INSERT INTO NCMTag (TAGNAME, DISPLAYNAME) VALUES ('core', 'Core') RETURNING TAGID");
		sql("INSERT INTO NCMTagResource (TAG_ID, RESOURCEID) VALUES (?, ?)", tag, device);
		sql("INSERT INTO NCMUserTagsInfo (TAG_ID, LOGIN_ID) VALUES (?, ?)", tag, user);
		return user;
	}

	/** The body of a GET of /api/json/path with the test user's apiKey. */
	protected byte[] download(String path, String... params) throws Exception {
		StringBuilder q = new StringBuilder("apiKey=").append(API_KEY);
		// Reads params as name/value pairs. A trailing name without a value is dropped because the
		// loop needs i + 1 < length. Values are URL-encoded but names are not.
		for (int i = 0; i + 1 < params.length; i += 2) {
			q.append('&').append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		HttpURLConnection c = (HttpURLConnection) new URL(baseUrl + "/api/json/" + path + "?" + q).openConnection();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// For a status of 400 or above the error stream is read, so the error body is returned
		// instead of an IOException being thrown. getErrorStream can return null, which leaves the
		// result empty.
		try (InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream()) {
			if (in != null) {
				in.transferTo(out);
			}
		}
		return out.toByteArray();
	}

	/** The primary mail server of the settings: the peer on 127.0.0.1. */
	protected void useMailServer(MailPeer peer) throws Exception {
		sql("INSERT INTO MailServerDetails (SERVERID, SERVERNAME, PORT, FROMEMAILID) VALUES (1, '127.0.0.1', ?, 'ncm@example.org')", peer.port());
		// The reload after the insert makes the server pick up the new row.
		NmsUtil.loadMailServerSettings();
	}

	/** A mail server on 127.0.0.1 that takes every mail: sender, recipients and the message text of each. */
	protected static class MailPeer extends Thread implements AutoCloseable {

		/**
		 * Port 0 takes a free port, 5 is the backlog, and the socket is bound to loopback only.
		 */
		private final ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
		public final List<String> recipients = new CopyOnWriteArrayList<String>();
		public final List<String> messages = new CopyOnWriteArrayList<String>();
		/**
		 * These fields are volatile because the peer thread writes them and the test thread reads
		 * them. refuse turns the MAIL FROM reply into a 550.
		 */
		public volatile String from;
		public volatile boolean refuse;

		public MailPeer() throws Exception {
			// The thread is a daemon, so a peer left open does not keep the JVM running. The field
			// initializer has already bound the socket, so accept can run as soon as the thread
			// starts.
			setDaemon(true);
			start();
		}

		public int port() {
			return server.getLocalPort();
		}

		@Override
		public void run() {
			// Connections are served one at a time. close() makes accept throw; the catch swallows
			// that, and the loop ends once the socket reports closed.
			while (!server.isClosed()) {
				try (Socket s = server.accept();
						BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
						PrintWriter out = new PrintWriter(s.getOutputStream(), true)) {
					out.print("220 peer ESMTP\r\n");
					out.flush();
					String line;
					while ((line = in.readLine()) != null) {
						String reply = "250 OK";
						if (line.toUpperCase().startsWith("MAIL FROM:")) {
							from = line.substring(10).replaceAll("[<> ]", "");
							// When refusing, only MAIL FROM gets the 550; later recipients and
							// data are still accepted.
							reply = refuse ? "550 relaying denied" : reply;
						} else if (line.toUpperCase().startsWith("RCPT TO:")) {
							recipients.add(line.substring(8).replaceAll("[<> ]", ""));
						} else if (line.equalsIgnoreCase("DATA")) {
							out.print("354 go ahead\r\n");
							out.flush();
							StringBuilder sb = new StringBuilder();
							while (!(line = in.readLine()).equals(".")) {
								sb.append(line).append("\n");
							}
							messages.add(sb.toString());
							reply = "250 queued";
						} else if (line.equalsIgnoreCase("QUIT")) {
							out.print("221 bye\r\n");
							out.flush();
							// QUIT answers 221 and leaves the loop before the generic reply is
							// sent.
							break;
						}
						out.print(reply + "\r\n");
						out.flush();
					}
				} catch (Exception e) {
					// closed
				}
			}
		}

		/** The attachments (name to content) of a message. */
		public static Map<String, byte[]> attachments(String message) {
			Map<String, byte[]> files = new HashMap<String, byte[]>();
			// The pattern expects a quoted filename, then a "Content-Transfer-Encoding: base64"
			// line, a blank line and the base64 body, with "\n" endings because DATA joined lines
			// that way. An attachment laid out differently is not found, and a repeated name keeps
			// the last body.
			Matcher m = Pattern.compile("filename=\"([^\"]+)\"\\s*\nContent-Transfer-Encoding: base64\n\n([A-Za-z0-9+/=\n]+)").matcher(message);
			while (m.find()) {
				// The MIME decoder skips the line breaks inside the base64 body.
				files.put(m.group(1), Base64.getMimeDecoder().decode(m.group(2)));
			}
			return files;
		}

		@Override
		public void close() throws Exception {
			// Closing the socket ends run's accept loop.
			server.close();
		}
	}
}
