package com.adventnet.ncm.api.impl;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ncm.client.util.NCMClientUtil;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.Statement;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Devices and firmware vulnerability data for the FV tests: inventory devices of a vendor with an OS type
 * and version, and a vulnerability data file imported through the API as a user uploads it.
 */
public abstract class FirmwareVulnTestBase extends InventoryTestBase {

	/** Three CVEs: 0001 (Critical, exploit) and 0002 (Important) on cisco ios 15.2(4)M1, 0002 also on juniper junos 18.1R3, 0003 (Low) on ios 12.4. */
	protected static final String DATA = new JSONObject()
			.put("schemaVersion", "1").put("fileVersion", "2025.03.01")
			.put("vulnerabilities", new JSONArray()
					.put(cve("CVE-2023-0001", 9.8, "Critical", "Remote code execution in the web UI.", new String[] { "Code Execution" },
							new String[] { "https://www.exploit-db.com/exploits/1", "https://vendor.example/advisory/1" }, "cisco", "ios", "15.2(4)M1"))
					.put(cve("CVE-2023-0002", 7.5, null, "Denial of service by crafted packets.", new String[] { "Denial of Service", "Overflow" },
							new String[] { "https://vendor.example/advisory/2" }, "cisco", "ios", "15.2(4)M1")
							.put("affected", new JSONArray().put(product("cisco", "ios", "15.2(4)M1")).put(product("juniper", "junos", "18.1R3"))))
					.put(cve("CVE-2023-0003", 3.1, "Low", "Information disclosure.", new String[] {}, new String[] {}, "cisco", "ios", "12.4")))
			.toString();

	/**
	 * A null severity leaves the key out, as for 0002, whose Important grade the tests expect from
	 * its 7.5 base score. DATA later puts a second affected list on 0002, and put replaces the one
	 * built here.
	 */
	protected static JSONObject cve(String id, double score, String severity, String summary, String[] types, String[] refs, String vendor, String product, String version) {
		JSONObject o = new JSONObject().put("cveId", id).put("baseScore", score).put("summary", summary).put("publishedDate", "2023-10-16")
				.put("lastUpdatedDate", 1700000000000L).put("types", new JSONArray(types)).put("references", new JSONArray(refs))
				.put("affected", new JSONArray().put(product(vendor, product, version)));
		return severity == null ? o : o.put("severity", severity);
	}

	protected static JSONObject product(String vendor, String product, String version) {
		return new JSONObject().put("vendor", vendor).put("product", product).put("version", version);
	}

	/** An inventory device of the vendor, OS type and version (personality "<vendor> <OS type>"); answers its RESOURCEID. */
	protected long addFvDevice(String name, String ip, String vendor, String osType, String osVersion) throws Exception {
		// The personality is vendor and OS type joined by a space. The model is "M" plus the name,
		// so J1 exports as MJ1.
		long resId = addDevice(name, ip, vendor + " " + osType, "M" + name, osVersion);
		sql("UPDATE NCMResource SET OSTYPE = ? WHERE RESOURCEID = ?", osType, resId);
		// The vendor row is reached through the device template, so every device of that template
		// shares the vendor name written here.
		sql("UPDATE NCMVendor SET VENDORNAME = ? WHERE VENDORID = (SELECT vd.VENDORID FROM NCMVendorDevice vd JOIN NCMResourcesInfo i"
				+ " ON i.DEVICETEMPLATEID = vd.DEVICETEMPLATEID WHERE i.RESOURCEID = ?)", vendor, resId);
		return resId;
	}

	/** A global device group of the devices, added through the API; answers its id. */
	protected long addGroup(String name, long... resourceIds) throws Exception {
		StringBuilder ids = new StringBuilder();
		for (long id : resourceIds) {
			// Ids are comma-separated with no leading comma.
			ids.append(ids.length() > 0 ? "," : "").append(id);
		}
		JSONObject added = post("ncmsettings/addDeviceGroup", "DEVICE_GROUP_NAME", name, "DG_DESCRIPTION", name, "ComponentSelection", "Devices",
				"SELECTEDDEVICES", ids.toString(), "GLOBAL_DEVICE_GROUP", "true");
		if (!added.optBoolean("isSuccess")) {
			throw new IllegalStateException("Cannot add device group " + name + ": " + added);
		}
		// count reads the first column of the first row as a long, which here is the group id.
		return count("SELECT DEVICE_GROUP_ID FROM NCMDeviceGroup WHERE DEVICE_GROUP_NAME = '" + name + "'");
	}

	/** The SHA-256 of the data, encrypted as the client sends it. */
	protected static String checkSum(String data) throws Exception {
		StringBuilder hex = new StringBuilder();
		// Lowercase hex with two digits per byte gives 64 characters before encryption.
		for (byte b : MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8))) {
			hex.append(String.format("%02x", b));
		}
		return NCMClientUtil.encryptString(Cipher.ENCRYPT_MODE, hex.toString());
	}

	/** POSTs the file as multipart/form-data with the parameters in the query string. */
	protected JSONObject upload(String path, String fileName, String content, String... params) throws Exception {
		StringBuilder query = new StringBuilder("apiKey=").append(API_KEY);
		for (int i = 0; i + 1 < params.length; i += 2) {
			// Both names and values are URL-encoded here.
			query.append('&').append(URLEncoder.encode(params[i], "UTF-8")).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
		}
		// nanoTime gives each call its own boundary.
		String boundary = "----fvtest" + System.nanoTime();
		HttpURLConnection conn = (HttpURLConnection) new URL(baseUrl + "/api/json/" + path + "?" + query).openConnection();
		conn.setRequestMethod("POST");
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		try (OutputStream out = conn.getOutputStream()) {
			// Multipart needs CRLF line ends and a blank line before the content, and the closing
			// boundary ends in "--".
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			out.write(content.getBytes(StandardCharsets.UTF_8));
			out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
		}
		// A status of 400 or more is read from getErrorStream, so the JSON body of a refused call
		// is still parsed and returned.
		InputStream in = conn.getResponseCode() < 400 ? conn.getInputStream() : conn.getErrorStream();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		in.transferTo(body);
		return new JSONObject(body.toString("UTF-8"));
	}

	/** Imports the data file through importVulData and waits until the update has ended; answers the import's answer. */
	protected JSONObject importData(String data) throws Exception {
		JSONObject result = upload("ncmcompliance/importVulData", "FVDATA.dat", data, "checkSum", checkSum(data));
		// Polls at most 100 times at 100 ms, about 10 s, and only while the status reads
		// INPROGRESS. It returns without failing when time runs out or when INPROGRESS never
		// shows.
		for (int i = 0; i < 100 && "INPROGRESS".equals(get("ncmcompliance/getFVLastUpdatedDetails").optString("lastUpdateStatus")); i++) {
			Thread.sleep(100);
		}
		return result;
	}

	/** The first column of the first row of the query, as a long. */
	protected long count(String query) throws Exception {
		try (Connection c = RelationalAPI.getInstance().getConnection(); Statement st = c.createStatement(); ResultSet rs = st.executeQuery(query)) {
			// An empty result makes getLong throw SQLException.
			rs.next();
			return rs.getLong(1);
		}
	}
}
