package com.adventnet.ncm.virtualterminal;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

/**
 * Custom (non-inventory) terminal devices (NCMTerminalDevices) and their groups (NCMTerminalDeviceGroups), as
 * RESTApiQueryUtil offers them. A user sees the devices created by the user and those of VISIBILITY "Everyone"; an
 * administrator sees all but the "Self" devices of others. A device is changed or deleted by its creator or an
 * administrator. The request parameters of a device: host, type (SSH or TELNET), port, loginName, password,
 * loginPrompt, passwordPrompt, prompt, groupID, visibility ("Everyone" or "Self"); deviceID for an update, where the
 * password "not_to_display" (as the details show it) keeps the stored one.
 */
public class CustomTerminalDevices {

	private static final Logger LOGGER = Logger.getLogger(CustomTerminalDevices.class.getName());
	private static final CustomTerminalDevices INSTANCE = new CustomTerminalDevices();
	private static final String TABLE = "NCMTerminalDevices", GROUPS = "NCMTerminalDeviceGroups";

	public static CustomTerminalDevices getInstance() {
		return INSTANCE;
	}

	/** The new group's id; -1 when a group of that name (in any case) exists, -2 on failure. */
	public long addGroup(String name) {
		try {
			Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
			if (name == null || name.trim().isEmpty()) {
				return -2;
			}
			// The trimmed name is compared ignoring case, so "Core" blocks adding "core ".
			if (!persistence.get(GROUPS, new Criteria(new Column(GROUPS, "NAME"), name.trim(), 0, false)).isEmpty()) {
				return -1;
			}
			Row row = new Row(GROUPS);
			row.set("NAME", name.trim());
			DataObject dobj = new WritableDataObject();
			dobj.addRow(row);
			return (Long) persistence.add(dobj).getFirstValue(GROUPS, "TERMINALGROUPID");
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Cannot add terminal device group " + name, e);
			return -2;
		}
	}

	/** Renames the group; false when it is unknown or another group has the name. */
	public boolean updateGroup(String groupId, String name) throws Exception {
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		// A groupId that is not a number throws NumberFormatException to the caller.
		Long id = Long.valueOf(groupId);
		// The group itself is left out of the name check, so renaming a group to its own name in
		// another case is allowed.
		if (name == null || name.trim().isEmpty() || !persistence.get(GROUPS, new Criteria(new Column(GROUPS, "NAME"), name.trim(), 0, false)
				.and(new Criteria(new Column(GROUPS, "TERMINALGROUPID"), id, 1))).isEmpty()) {
			return false;
		}
		DataObject dobj = persistence.get(GROUPS, new Criteria(new Column(GROUPS, "TERMINALGROUPID"), id, 0));
		Row row = dobj.getFirstRow(GROUPS);
		if (row == null) {
			return false;
		}
		row.set("NAME", name.trim());
		dobj.updateRow(row);
		persistence.update(dobj);
		return true;
	}

	/** Deletes the group; false when devices still belong to it or it is unknown. */
	public boolean deleteGroup(String groupId) throws Exception {
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		Long id = Long.valueOf(groupId);
		// A group is kept while any device still refers to it.
		if (!persistence.get(TABLE, new Criteria(new Column(TABLE, "TERMINALGROUPID"), id, 0)).isEmpty()) {
			return false;
		}
		return persistence.delete(new Criteria(new Column(GROUPS, "TERMINALGROUPID"), id, 0)) > 0;
	}

	/** The new device's id; -1 when the user already has the same host, type and login name, -2 on failure. */
	public long addDevice(HttpServletRequest request, String userName) {
		try {
			Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
			String host = trim(request.getParameter("host")), type = type(request.getParameter("type"));
			if (host == null) {
				return -2;
			}
			// Duplicates are counted per creator, so two users may each add the same device. The
			// host is compared ignoring case, and the type after normalising.
			Criteria same = new Criteria(new Column(TABLE, "HOSTNAME"), host, 0, false).and(new Criteria(new Column(TABLE, "TYPE"), type, 0))
					.and(new Criteria(new Column(TABLE, "CREATEDBY"), userName, 0));
			String login = trim(request.getParameter("loginName"));
			same = same.and(new Criteria(new Column(TABLE, "LOGINNAME"), login, 0));
			if (!persistence.get(TABLE, same).isEmpty()) {
				return -1;
			}
			Row row = new Row(TABLE);
			set(row, request, false);
			row.set("CREATEDBY", userName);
			row.set("LASTMODIFIEDBY", userName);
			DataObject dobj = new WritableDataObject();
			dobj.addRow(row);
			return (Long) persistence.add(dobj).getFirstValue(TABLE, "TERMINALDEVICEID");
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Cannot add terminal device " + request.getParameter("host"), e);
			return -2;
		}
	}

	/** Updates the device of deviceID; false when the user may not change it or it is unknown. */
	public boolean updateDevice(HttpServletRequest request, String userName) throws Exception {
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		// The administrator check uses the current session's login id, not a request parameter.
		Long loginId = APIUtil.getInstance().getLoginId();
		DataObject dobj = persistence.get(TABLE, new Criteria(new Column(TABLE, "TERMINALDEVICEID"), Long.valueOf(request.getParameter("deviceID")), 0));
		Row row = dobj.getFirstRow(TABLE);
		// An update with a blank host is refused rather than clearing the host.
		if (row == null || !mayChange(row, loginId, userName) || trim(request.getParameter("host")) == null) {
			return false;
		}
		set(row, request, true);
		row.set("LASTMODIFIEDBY", userName);
		dobj.updateRow(row);
		persistence.update(dobj);
		return true;
	}

	/** Deletes the devices the user may change; false when one of them is unknown or not the user's to delete. */
	public boolean deleteDevices(String[] deviceIds, Long loginId) throws Exception {
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		String userName = NCMUserMgmtUtil.getInstance().getLoginName(loginId);
		// An empty array answers false. Allowed devices are deleted even when others fail, so
		// false does not mean nothing was deleted.
		boolean all = deviceIds.length > 0;
		for (String id : deviceIds) {
			// An id that is not a number throws after the earlier ids are already deleted.
			Criteria cri = new Criteria(new Column(TABLE, "TERMINALDEVICEID"), Long.valueOf(id), 0);
			Row row = persistence.get(TABLE, cri).getFirstRow(TABLE);
			if (row == null || !mayChange(row, loginId, userName)) {
				all = false;
				continue;
			}
			persistence.delete(cri);
		}
		return all;
	}

	/**
	 * The device as the user sees it (null when unknown or not visible): id, host, type, port, loginName, password,
	 * loginPrompt, passwordPrompt, prompt, groupID, groupName, visibility, createdBy, lastModifiedBy.
	 */
	public HashMap<String, Object> getDetails(Long loginId, String deviceId) throws Exception {
		Row row = visibleRow(loginId, deviceId);
		if (row == null) {
			return null;
		}
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("id", row.get("TERMINALDEVICEID"));
		map.put("host", row.get("HOSTNAME"));
		map.put("type", row.get("TYPE"));
		// A missing port is shown as the protocol default: 23 for TELNET, 22 otherwise, the same
		// as set stores.
		map.put("port", row.get("PORT") == null ? ("TELNET".equals(row.get("TYPE")) ? 23 : 22) : row.get("PORT"));
		map.put("loginName", nonNull(row.get("LOGINNAME")));
		map.put("password", nonNull(row.get("PASSWORD")));
		map.put("loginPrompt", nonNull(row.get("LOGINPROMPT")));
		map.put("passwordPrompt", nonNull(row.get("PASSWORDPROMPT")));
		map.put("prompt", nonNull(row.get("COMMANDPROMPT")));
		map.put("groupID", row.get("TERMINALGROUPID"));
		// A group id without a group row shows as an empty group name.
		Row group = row.get("TERMINALGROUPID") == null ? null : NCMLookupUtil.getInstance().getPersistence()
				.get(GROUPS, new Criteria(new Column(GROUPS, "TERMINALGROUPID"), row.get("TERMINALGROUPID"), 0)).getFirstRow(GROUPS);
		map.put("groupName", group == null ? "" : group.get("NAME"));
		map.put("visibility", row.get("VISIBILITY"));
		map.put("createdBy", row.get("CREATEDBY"));
		map.put("lastModifiedBy", row.get("LASTMODIFIEDBY"));
		return map;
	}

	/** A column of the visible device; null when unknown or not visible. */
	public String getValue(Long loginId, String deviceId, String column) throws Exception {
		Row row = visibleRow(loginId, deviceId);
		return row == null || row.get(column) == null ? null : String.valueOf(row.get(column));
	}

	/** The ids of the devices the user sees. */
	public ArrayList getVisibleDeviceIds(Long loginId) throws Exception {
		ArrayList ids = new ArrayList();
		DataObject dobj = NCMLookupUtil.getInstance().getPersistence().get(TABLE, visibility(loginId));
		for (Iterator it = dobj.getRows(TABLE); it.hasNext();) {
			ids.add(((Row) it.next()).get("TERMINALDEVICEID"));
		}
		return ids;
	}

	private Row visibleRow(Long loginId, String deviceId) throws Exception {
		if (deviceId == null || deviceId.trim().isEmpty()) {
			return null;
		}
		// A device id that is not a number throws NumberFormatException to the caller.
		Criteria cri = new Criteria(new Column(TABLE, "TERMINALDEVICEID"), Long.valueOf(deviceId.trim()), 0).and(visibility(loginId));
		return NCMLookupUtil.getInstance().getPersistence().get(TABLE, cri).getFirstRow(TABLE);
	}

	private static Criteria visibility(Long loginId) throws Exception {
		NCMUserMgmtUtil users = NCMUserMgmtUtil.getInstance();
		Criteria own = new Criteria(new Column(TABLE, "CREATEDBY"), users.getLoginName(loginId), 0);
		// An administrator sees their own devices and every device not marked "Self". Any other
		// user sees their own devices and those marked "Everyone".
		return users.isAdminServer(loginId) ? own.or(new Criteria(new Column(TABLE, "VISIBILITY"), "Self", 1))
				: own.or(new Criteria(new Column(TABLE, "VISIBILITY"), "Everyone", 0));
	}

	private static boolean mayChange(Row row, Long loginId, String userName) throws Exception {
		// && binds before ||, so this is the creator, or any administrator.
		return userName != null && userName.equals(row.get("CREATEDBY")) || loginId != null && NCMUserMgmtUtil.getInstance().isAdminServer(loginId);
	}

	/** The row's values from the request; on update the masked password keeps the stored one. */
	private static void set(Row row, HttpServletRequest request, boolean update) {
		String type = type(request.getParameter("type"));
		row.set("HOSTNAME", trim(request.getParameter("host")));
		row.set("TYPE", type);
		String port = trim(request.getParameter("port"));
		// A port that is not a number throws. addDevice turns that into -2, while updateDevice
		// passes it on.
		row.set("PORT", port == null ? Integer.valueOf("TELNET".equals(type) ? 23 : 22) : Integer.valueOf(port));
		row.set("LOGINNAME", trim(request.getParameter("loginName")));
		String password = request.getParameter("password");
		// The masked value keeps the stored password only on update. On add it would be stored as
		// given, and a missing password is stored as "".
		if (!(update && "not_to_display".equals(password))) {
			row.set("PASSWORD", password == null ? "" : password);
		}
		row.set("LOGINPROMPT", trim(request.getParameter("loginPrompt")));
		row.set("PASSWORDPROMPT", trim(request.getParameter("passwordPrompt")));
		row.set("COMMANDPROMPT", trim(request.getParameter("prompt")));
		String group = trim(request.getParameter("groupID"));
		// A blank groupID removes the device from its group on update.
		row.set("TERMINALGROUPID", group == null ? null : Long.valueOf(group));
		// Any value other than "Self", in any case and including none, is stored as "Everyone".
		row.set("VISIBILITY", "Self".equalsIgnoreCase(request.getParameter("visibility")) ? "Self" : "Everyone");
	}

	private static String type(String type) {
		// Anything other than TELNET, in any case and including null, becomes SSH.
		return type != null && type.trim().equalsIgnoreCase("TELNET") ? "TELNET" : "SSH";
	}

	private static String trim(String s) {
		// Blank values become null, so empty parameters are stored as null columns.
		return s == null || s.trim().isEmpty() ? null : s.trim();
	}

	private static Object nonNull(Object o) {
		return o == null ? "" : o;
	}
}
