/*
 * Runs show interfaces on a device and turns each interface in the output into a
 * NCMResourceInterfaceInfo row, numbered from 1 in output order. It passes the rows to store,
 * which deletes the device's rows before adding the new ones. The Cisco and Foundry entry points
 * share parseIOS, which reads multi-line blocks, while the Alaxala entry point reads one port per
 * line.
 */
package com.adventnet.ncm.devicemgmt.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ncm.api.NCMInterfaceDetails;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Interfaces of devices read from "show interfaces" over their CLI into NCMResourceInterfaceInfo
 * (the device's rows replaced), for devices without SNMP: the IOS-style output of Cisco and Foundry
 * and the port lines of Alaxala switches.
 */
public class CLIInterfacesInfoPopulator {

	private static final Logger LOGGER = Logger.getLogger(CLIInterfacesInfoPopulator.class.getName());
	private static final CLIInterfacesInfoPopulator INSTANCE = new CLIInterfacesInfoPopulator();

	/**
	 * The groups are the interface name, its administrative state and the line protocol word.
	 * GigabitEthernet0/1 is administratively down, line protocol is down gives admin Down and oper
	 * Down.
	 */
	private static final Pattern IOS_HEADER = Pattern.compile("^(\\S+) is (administratively down|up|down)[^,]*, line protocol is (\\w+)");
	/**
	 * Takes the hardware type up to a comma and an optional dotted MAC, stopping at an opening
	 * parenthesis or the line end. Hardware is Loopback gives type Loopback and no MAC.
	 */
	private static final Pattern IOS_HARDWARE = Pattern.compile("Hardware is ([^,]+?)(?:, address is ([0-9a-fA-F.]+))?(?:\\s*\\(|$)");
	private static final Pattern IOS_ADDRESS = Pattern.compile("Internet address is (\\d+\\.\\d+\\.\\d+\\.\\d+)/(\\d+)");
	private static final Pattern IOS_BANDWIDTH = Pattern.compile("BW (\\d+) Kbit");
	/**
	 * Matches an optional NIF number, the port number, an admin word, up or down, the type, one
	 * skipped column and a dotted MAC. Port3: active up 1000BASE-T full 0012.e2aa.0001 gives admin
	 * Up, oper Up and type 1000BASE-T.
	 */
	private static final Pattern ALAXALA_PORT = Pattern.compile("(?:NIF(\\d+):.*?)?Port(\\d+):\\s+(\\S+)\\s+(up|down)\\s+(\\S+)\\s+\\S+\\s+([0-9a-fA-F]{4}\\.[0-9a-fA-F]{4}\\.[0-9a-fA-F]{4})");

	public CLIInterfacesInfoPopulator() {
	}

	public static CLIInterfacesInfoPopulator getInstance() {
		return INSTANCE;
	}

	public void populateAlaxalaInterfacesInfo(Long resourceId) throws Exception {
		String output = NCMConfigurationUtil.getInstance().runCommand(resourceId, "show interfaces");
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		DataObject dobj = persistence.constructDataObject();
		// Lines without a NIF prefix reuse the last one seen, so NIF1 with Port2 followed by a
		// bare Port3 names the ports 1/2 and 1/3. Before any NIF appears the prefix is 0.
		String nif = "0";
		int index = 0;
		for (String line : output.split("\r?\n")) {
			Matcher port = ALAXALA_PORT.matcher(line);
			if (!port.find()) {
				continue;
			}
			nif = port.group(1) != null ? port.group(1) : nif;
			Row row = row(resourceId, ++index, nif + "/" + port.group(2));
			// Any admin word other than active counts as Down.
			row.set("IFADMINSTATUS", "active".equalsIgnoreCase(port.group(3)) ? "Up" : "Down");
			row.set("IFOPERSTATUS", "up".equalsIgnoreCase(port.group(4)) ? "Up" : "Down");
			row.set("IFTYPE", port.group(5));
			row.set("IFMACADDR", mac(port.group(6)));
			dobj.addRow(row);
		}
		store(resourceId, dobj);
	}

	public void populateCiscoInterfacesInfo(Long resourceId) throws Exception {
		store(resourceId, parseIOS(resourceId, NCMConfigurationUtil.getInstance().runCommand(resourceId, "show interfaces")));
	}

	public void populateFoundryInterfacesInfo(Long resourceId, String personality, String protocol) throws Exception {
		// Personality and protocol only reach this log; parsing is the same as for Cisco.
		LOGGER.log(Level.FINE, "Interfaces of " + personality + " " + resourceId + " over " + protocol);
		store(resourceId, parseIOS(resourceId, NCMConfigurationUtil.getInstance().runCommand(resourceId, "show interfaces")));
	}

	/** One row per "<name> is <status>, line protocol is <status>" block. */
	private DataObject parseIOS(Long resourceId, String output) throws Exception {
		DataObject dobj = NCMLookupUtil.getInstance().getPersistence().constructDataObject();
		Row row = null;
		int index = 0;
		for (String line : output.split("\r?\n")) {
			Matcher header = IOS_HEADER.matcher(line);
			if (header.find()) {
				row = row(resourceId, ++index, header.group(1));
				row.set("IFADMINSTATUS", header.group(2).startsWith("administratively") ? "Down" : "Up");
				row.set("IFOPERSTATUS", "up".equalsIgnoreCase(header.group(3)) ? "Up" : "Down");
				dobj.addRow(row);
				continue;
			}
			// Detail lines before the first header belong to no interface and are dropped.
			if (row == null) {
				continue;
			}
			String text = line.trim();
			Matcher m;
			// Only the first detail pattern that matches a line is applied, in this order. A
			// Hardware line without an address leaves IFMACADDR unset.
			if ((m = IOS_HARDWARE.matcher(text)).find()) {
				row.set("IFTYPE", m.group(1).trim());
				if (m.group(2) != null) {
					row.set("IFMACADDR", mac(m.group(2)));
				}
			} else if (text.startsWith("Description:")) {
				row.set("DESCRIPTION", text.substring("Description:".length()).trim());
			} else if ((m = IOS_ADDRESS.matcher(text)).find()) {
				row.set("IPADDRESS", m.group(1));
				row.set("IFNETMASK", netmask(Integer.parseInt(m.group(2))));
			} else if ((m = IOS_BANDWIDTH.matcher(text)).find()) {
				// BW is given in Kbit, so it is scaled to bits per second first: BW 100000 Kbit
				// passes 1.0E8. The same speed is stored for in and out.
				String speed = NCMInterfaceDetails.convertIFSpeedValue(Double.parseDouble(m.group(1)) * 1000);
				row.set("IFINSPEED", speed);
				row.set("IFOUTSPEED", speed);
			}
		}
		return dobj;
	}

	private static Row row(Long resourceId, int index, String name) {
		Row row = new Row("NCMResourceInterfaceInfo");
		row.set("RESOURCEID", resourceId);
		row.set("IFINDEX", String.valueOf(index));
		row.set("INTERFACENAME", name);
		return row;
	}

	/** 0024.c4aa.bb01 as 00:24:c4:aa:bb:01. */
	private static String mac(String dotted) {
		String hex = dotted.replace(".", "").toLowerCase();
		StringBuilder mac = new StringBuilder();
		// Each pair of hex digits is joined to the next by a colon, and a trailing odd digit is
		// dropped.
		for (int i = 0; i + 1 < hex.length(); i += 2) {
			mac.append(i > 0 ? ":" : "").append(hex, i, i + 2);
		}
		return mac.toString();
	}

	private static String netmask(int prefix) {
		// Prefix 24 shifts 0xffffffff left by 8 and keeps the low 32 bits, 0xffffff00, which
		// prints as 255.255.255.0. Prefix 0 gives 0.0.0.0.
		long mask = prefix == 0 ? 0 : (0xffffffffL << (32 - prefix)) & 0xffffffffL;
		return (mask >> 24) + "." + ((mask >> 16) & 0xff) + "." + ((mask >> 8) & 0xff) + "." + (mask & 0xff);
	}

	private static void store(Long resourceId, DataObject dobj) throws Exception {
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		// Deleting before adding means an output with no interfaces leaves the device with no
		// rows.
		persistence.delete(new Criteria(new Column("NCMResourceInterfaceInfo", "RESOURCEID"), resourceId, 0));
		persistence.add(dobj);
		LOGGER.log(Level.INFO, "Interfaces of resource " + resourceId + " updated from its CLI");
	}
}
