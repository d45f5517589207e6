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

	/**
	 * Adds an SNMP connection spec (SnmpConnectionSpec with its IPParameters) from CONNECITON_SPEC_NAME,
	 * SNMP_VERSION, READ_COMMUNITY, WRITE_COMMUNITY, REMOTEHOST, REMOTEPORT and SUBNET_MASK.
	 */
	public void createSnmpConnectionSpec(HashMap details) throws Exception {
		String name = (String) details.get("CONNECITON_SPEC_NAME");
		com.adventnet.persistence.DataObject dobj = new com.adventnet.persistence.WritableDataObject();
		com.adventnet.persistence.Row spec = new com.adventnet.persistence.Row("SnmpConnectionSpec");
		spec.set("ConnectionID", name);
		spec.set("SnmpVersion", details.get("SNMP_VERSION"));
		spec.set("Community", details.get("READ_COMMUNITY"));
		spec.set("WriteCommunity", details.get("WRITE_COMMUNITY"));
		dobj.addRow(spec);
		com.adventnet.persistence.Row ip = new com.adventnet.persistence.Row("IPParameters");
		ip.set("TransportParamsID", name);
		ip.set("RemoteHost", details.get("REMOTEHOST"));
		ip.set("RemotePort", details.get("REMOTEPORT"));
		ip.set("SubNetMask", details.get("SUBNET_MASK"));
		dobj.addRow(ip);
		com.adventnet.ncm.util.NCMLookupUtil.getInstance().getPersistence().add(dobj);
	}

	/** The display names of all personalities (NCMPersonality), in order. */
	public List getPersonalityNames() throws Exception {
		com.adventnet.ds.query.SelectQuery sq = new com.adventnet.ds.query.SelectQueryImpl(new com.adventnet.ds.query.Table("NCMPersonality"));
		sq.addSelectColumn(new com.adventnet.ds.query.Column("NCMPersonality", "*"));
		sq.addSortColumn(new com.adventnet.ds.query.SortColumn("NCMPersonality", "DISPLAYNAME", true));
		List names = new java.util.ArrayList();
		java.util.Iterator rows = com.adventnet.ncm.util.NCMLookupUtil.getInstance().getPersistence().get(sq).getRows("NCMPersonality");
		while (rows.hasNext()) {
			Object name = ((com.adventnet.persistence.Row) rows.next()).get("DISPLAYNAME");
			if (name != null && !names.contains(name)) {
				names.add(name);
			}
		}
		return names;
	}

	/** The names an SNMP connection spec of a device at this address takes; the first is the one used ("Snmp_" + address). */
	public List getSnmpCSpecNames(String ipAddress) {
		List names = new java.util.ArrayList();
		names.add("Snmp_" + ipAddress);
		return names;
	}

	/**
	 * Whether the SNMP connection spec of a device at this address exists (IS_AVAILABLE, with its
	 * CONNECTION_SPEC_NAME) and whether a device uses it (IS_USED).
	 */
	public HashMap getSnmpConnectionSpecAvailability(String ipAddress) throws Exception {
		String name = (String) getSnmpCSpecNames(ipAddress).get(0);
		com.adventnet.persistence.Persistence persistence = com.adventnet.ncm.util.NCMLookupUtil.getInstance().getPersistence();
		boolean available = !persistence.get("SnmpConnectionSpec",
				new com.adventnet.ds.query.Criteria(new com.adventnet.ds.query.Column("SnmpConnectionSpec", "ConnectionID"), name, 0)).isEmpty();
		boolean used = available && !persistence.get("ResourceConnection",
				new com.adventnet.ds.query.Criteria(new com.adventnet.ds.query.Column("ResourceConnection", "CONNECTIONSPECID"), name, 0)).isEmpty();
		HashMap result = new HashMap();
		result.put("IS_AVAILABLE", available);
		result.put("IS_USED", used);
		result.put("CONNECTION_SPEC_NAME", name);
		return result;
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
