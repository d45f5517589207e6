package com.adventnet.ncm.devicemgmt.utils;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;

public class AddResource {

	private static final AddResource INSTANCE = new AddResource();

	public AddResource() {
	}

	public static AddResource getInstance() {
		return INSTANCE;
	}

	public void addResource(HashMap arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void createSnmpConnectionSpec(HashMap arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public List getPersonalityNames() {
		throw new UnsupportedOperationException("unwritten");
	}

	public List getSnmpCSpecNames(String arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public HashMap getSnmpConnectionSpecAvailability(String arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	/**
	 * Reads a device group import file: a device a line (or several separated by commas), each its IP address or its
	 * name; blank lines and lines starting with # are left out. Answers RESOURCEIDLIST (the devices found that the
	 * user sees, each once) and INVALIDLIST (the entries naming no such device), or ERROR for a file without entries.
	 */
	public HashMap validateImportDeviceGroupFile(InputStream fileContents, Long userId) {
		HashMap result = new HashMap();
		java.util.ArrayList resourceIds = new java.util.ArrayList();
		java.util.ArrayList invalid = new java.util.ArrayList();
		int entries = 0;
		try (java.io.BufferedReader reader = new java.io.BufferedReader(new java.io.InputStreamReader(fileContents, java.nio.charset.StandardCharsets.UTF_8))) {
			java.util.Map available = com.adventnet.ncm.util.NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(userId);
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().length() == 0 || line.trim().startsWith("#")) {
					continue;
				}
				for (String entry : line.split(",")) {
					entry = entry.trim();
					if (entry.length() == 0) {
						continue;
					}
					entries++;
					Long resourceId = com.adventnet.ncm.api.RESTApiQueryUtil.getInstance().getResourceFromIP(entry);
					if (resourceId != null && available.containsKey(resourceId)) {
						if (!resourceIds.contains(resourceId)) {
							resourceIds.add(resourceId);
						}
					} else {
						invalid.add(entry);
					}
				}
			}
		} catch (Exception e) {
			throw new IllegalStateException("Cannot read the device group import file", e);
		}
		if (entries == 0) {
			result.put("ERROR", com.adventnet.nms.util.NmsUtil.GetString("ncm.importDeviceGroup.EmptyFile"));
		} else {
			result.put("RESOURCEIDLIST", resourceIds);
			result.put("INVALIDLIST", invalid);
		}
		return result;
	}
}
