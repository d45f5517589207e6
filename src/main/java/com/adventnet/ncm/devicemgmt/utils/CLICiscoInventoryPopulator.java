/*
 * Runs show inventory through NCMConfigurationUtil and pairs each NAME/DESCR line of the output
 * with the PID/VID/SN line that follows it. It then swaps the device's stored inventory rows for
 * the new ones.
 */
package com.adventnet.ncm.devicemgmt.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The hardware inventory of a Cisco device from "show inventory" over its CLI, kept in
 * NCMCiscoInventory (one row per NAME/DESCR/PID/VID/SN entry).
 */
public class CLICiscoInventoryPopulator {

	private static final Logger LOGGER = Logger.getLogger(CLICiscoInventoryPopulator.class.getName());
	private static final CLICiscoInventoryPopulator INSTANCE = new CLICiscoInventoryPopulator();
	private static final Pattern NAME = Pattern.compile("NAME:\\s*\"([^\"]*)\"\\s*,\\s*DESCR:\\s*\"([^\"]*)\"");
	/**
	 * PID and VID each stop at the next comma, with the spaces around them dropped, and SN stops
	 * at whitespace. Empty values match, so PID: , VID: , SN: gives three empty strings.
	 */
	private static final Pattern PID = Pattern.compile("PID:\\s*([^,]*?)\\s*,\\s*VID:\\s*([^,]*?)\\s*,\\s*SN:\\s*(\\S*)");

	public CLICiscoInventoryPopulator() {
	}

	public static CLICiscoInventoryPopulator getInstance() {
		return INSTANCE;
	}

	/** Replaces the device's inventory rows with the entries the device lists; none are kept when it lists none. */
	public void populateCiscoInterfacesInfo(Long resourceId) throws Exception {
		String output = NCMConfigurationUtil.getInstance().runCommand(resourceId, "show inventory");
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		DataObject dobj = persistence.constructDataObject();
		// Holds the entry still waiting for its PID line and is cleared once that line fills it. A
		// second PID line is then ignored, as is a PID line before any NAME line.
		Row row = null;
		for (String line : output.split("\r?\n")) {
			Matcher name = NAME.matcher(line);
			Matcher pid = PID.matcher(line);
			if (name.find()) {
				row = new Row("NCMCiscoInventory");
				row.set("RESOURCEID", resourceId);
				row.set("NAME", name.group(1).trim());
				row.set("DESCR", name.group(2).trim());
				dobj.addRow(row);
			} else if (pid.find() && row != null) {
				row.set("PID", pid.group(1));
				row.set("VID", pid.group(2));
				row.set("SN", pid.group(3));
				row = null;
			}
		}
		// The command runs and its output is parsed before this delete, so a failing command
		// leaves the stored rows untouched.
		persistence.delete(new Criteria(new Column("NCMCiscoInventory", "RESOURCEID"), resourceId, 0));
		persistence.add(dobj);
		LOGGER.log(Level.INFO, "Cisco inventory of resource " + resourceId + " updated");
	}
}
