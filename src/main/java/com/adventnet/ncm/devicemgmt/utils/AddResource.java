package com.adventnet.ncm.devicemgmt.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class AddResource {

	private static final AddResource INSTANCE = new AddResource();

	public AddResource() {
	}

	public static AddResource getInstance() {
		return INSTANCE;
	}

	/**
	 * Adds the device at ipaddress named resourcename, of the template whose display name is devicebehaviour, with its
	 * series, model and custom column values (COLUMNNAME1..3), and connects it to the SNMP connection spec
	 * connectionspecname when that exists; fails when a device at that address is in the inventory already.
	 */
	public void addResource(HashMap details) throws Exception {
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		HashMap device = new HashMap();
		device.put("IPADDRESS", details.get("ipaddress"));
		device.put("HOSTNAME", details.get("resourcename"));
		// The device stores the template's TEMPLATENAME, found by its display name.
		device.put("DEVICE_BEHAVIOUR", persistence.get("NCMDeviceTemplate", new Criteria(
				new Column("NCMDeviceTemplate", "DISPLAYNAME"), details.get("devicebehaviour"), 0)).getFirstValue("NCMDeviceTemplate", "TEMPLATENAME"));
		// SERIES and MODEL are read under lower-case keys; the custom columns use the same key in
		// both maps.
		for (String key : new String[] {"SERIES", "MODEL"}) {
			device.put(key, details.get(key.toLowerCase()));
		}
		for (String key : new String[] {"COLUMNNAME1", "COLUMNNAME2", "COLUMNNAME3"}) {
			device.put(key, details.get(key));
		}
		Map result = RESTApiQueryUtil.getInstance().addDevice(device);
		// Checked before isSuccess, so a duplicate address gets its own message.
		if (Boolean.TRUE.equals(result.get("isDuplicateDevice"))) {
			throw new NCMException(details.get("ipaddress") + " is already added");
		}
		if (!Boolean.TRUE.equals(result.get("isSuccess"))) {
			throw new NCMException(String.valueOf(result.get("statusMsg")));
		}
		Object spec = details.get("connectionspecname");
		// A device is linked only when the named spec exists; otherwise it is added without a
		// connection and without error.
		if (!persistence.get("SnmpConnectionSpec", new Criteria(new Column("SnmpConnectionSpec", "ConnectionID"), spec, 0)).isEmpty()) {
			DataObject dobj = new WritableDataObject();
			Row connection = new Row("ResourceConnection");
			connection.set("RESOURCEID", result.get("resourceId"));
			connection.set("CONNECTIONSPECID", spec);
			dobj.addRow(connection);
			persistence.add(dobj);
		}
	}

	/**
	 * Adds an SNMP connection spec (SnmpConnectionSpec with its IPParameters) from CONNECITON_SPEC_NAME,
	 * SNMP_VERSION, READ_COMMUNITY, WRITE_COMMUNITY, REMOTEHOST, REMOTEPORT and SUBNET_MASK.
	 */
	public void createSnmpConnectionSpec(HashMap details) throws Exception {
		// The spec name is both the ConnectionID and the IPParameters TransportParamsID that ties
		// the two rows together.
		String name = (String) details.get("CONNECITON_SPEC_NAME");
		DataObject dobj = new WritableDataObject();
		Row spec = new Row("SnmpConnectionSpec");
		spec.set("ConnectionID", name);
		spec.set("SnmpVersion", details.get("SNMP_VERSION"));
		spec.set("Community", details.get("READ_COMMUNITY"));
		spec.set("WriteCommunity", details.get("WRITE_COMMUNITY"));
		dobj.addRow(spec);
		Row ip = new Row("IPParameters");
		ip.set("TransportParamsID", name);
		ip.set("RemoteHost", details.get("REMOTEHOST"));
		ip.set("RemotePort", details.get("REMOTEPORT"));
		ip.set("SubNetMask", details.get("SUBNET_MASK"));
		dobj.addRow(ip);
		// Both rows are added in a single call.
		NCMLookupUtil.getInstance().getPersistence().add(dobj);
	}

	/** The display names of all personalities (NCMPersonality), in order. */
	public List getPersonalityNames() throws Exception {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMPersonality"));
		sq.addSelectColumn(new Column("NCMPersonality", "*"));
		sq.addSortColumn(new SortColumn("NCMPersonality", "DISPLAYNAME", true));
		List names = new ArrayList();
		Iterator rows = NCMLookupUtil.getInstance().getPersistence().get(sq).getRows("NCMPersonality");
		while (rows.hasNext()) {
			Object name = ((Row) rows.next()).get("DISPLAYNAME");
			// Nulls and repeated names are dropped; the first occurrence keeps its place in the
			// sorted order.
			if (name != null && !names.contains(name)) {
				names.add(name);
			}
		}
		return names;
	}

	/** The names an SNMP connection spec of a device at this address takes; the first is the one used ("Snmp_" + address). */
	public List getSnmpCSpecNames(String ipAddress) {
		List names = new ArrayList();
		// The spec name is "Snmp_" followed by the address text exactly as given.
		names.add("Snmp_" + ipAddress);
		return names;
	}

	/**
	 * Whether the SNMP connection spec of a device at this address exists (IS_AVAILABLE, with its
	 * CONNECTION_SPEC_NAME) and whether a device uses it (IS_USED).
	 */
	public HashMap getSnmpConnectionSpecAvailability(String ipAddress) throws Exception {
		String name = (String) getSnmpCSpecNames(ipAddress).get(0);
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		boolean available = !persistence.get("SnmpConnectionSpec",
				new Criteria(new Column("SnmpConnectionSpec", "ConnectionID"), name, 0)).isEmpty();
		// When the spec is absent, IS_USED is false without a second query.
		boolean used = available && !persistence.get("ResourceConnection",
				new Criteria(new Column("ResourceConnection", "CONNECTIONSPECID"), name, 0)).isEmpty();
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
		ArrayList resourceIds = new ArrayList();
		ArrayList invalid = new ArrayList();
		int entries = 0;
		// Read as UTF-8; the try closes the reader and, with it, the stream.
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(fileContents, StandardCharsets.UTF_8))) {
			// The user's visible devices are read once per file.
			Map available = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(userId);
			String line;
			while ((line = reader.readLine()) != null) {
				// A line is a comment only when # is its first non-blank character; a # later in a
				// line is part of an entry.
				if (line.trim().length() == 0 || line.trim().startsWith("#")) {
					continue;
				}
				// "a, ,b" gives two entries; empty pieces are not counted.
				for (String entry : line.split(",")) {
					entry = entry.trim();
					if (entry.length() == 0) {
						continue;
					}
					entries++;
					Long resourceId = RESTApiQueryUtil.getInstance().getResourceFromIP(entry);
					// A device the user cannot see counts as invalid, just like an unknown one.
					if (resourceId != null && available.containsKey(resourceId)) {
						// Found devices are kept once each; invalid entries are kept every time
						// they appear.
						if (!resourceIds.contains(resourceId)) {
							resourceIds.add(resourceId);
						}
					} else {
						invalid.add(entry);
					}
				}
			}
		} catch (Exception e) {
			// Any read or lookup failure throws and gives no partial result.
			throw new IllegalStateException("Cannot read the device group import file", e);
		}
		// A file of only blank or comment lines answers ERROR alone, with neither list.
		if (entries == 0) {
			result.put("ERROR", NmsUtil.GetString("ncm.importDeviceGroup.EmptyFile"));
		} else {
			result.put("RESOURCEIDLIST", resourceIds);
			result.put("INVALIDLIST", invalid);
		}
		return result;
	}
}
