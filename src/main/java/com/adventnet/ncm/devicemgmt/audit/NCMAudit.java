package com.adventnet.ncm.devicemgmt.audit;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.api.FileUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * The audit of operations on devices (NCMOperationAudit) and of terminal sessions with their recordings
 * (NCMRecordedFile).
 */
public class NCMAudit {

	private static final Logger LOGGER = Logger.getLogger(NCMAudit.class.getName());
	/**
	 * Shared instance. The class keeps no per-instance state, so this and instances made with the
	 * public constructor behave alike.
	 */
	private static final NCMAudit INSTANCE = new NCMAudit();

	public NCMAudit() {
	}

	public static NCMAudit getInstance() {
		return INSTANCE;
	}

	/**
	 * Audits an operation done from the device snapshot (e.g. Manage, Unmanage) on each device: an
	 * entry with status INFO whose message is the operation's result text (and the description,
	 * when one is given).
	 */
	public void addAuditforSnapshot(Long[] resourceIds, String userName, String operationName, String message, String description) {
		// A null or empty description leaves the message alone; otherwise the two are joined by
		// one space, e.g. "Managed" and "by schedule" give "Managed by schedule".
		String text = description == null || description.isEmpty() ? message : message + " " + description;
		// A null array audits nothing; every id gets its own entry, even a repeated one.
		for (int i = 0; resourceIds != null && i < resourceIds.length; i++) {
			addOperationAuditRecord(resourceIds[i], operationName, "INFO", userName, text);
		}
	}

	/** Adds an audit entry for the operation on the device, executed now. */
	public void addOperationAuditRecord(Long resourceId, String operationName, String status, String invokedBy, String message) {
		// Any exception, from the name lookup or the insert, is logged and swallowed; the caller
		// gets no sign that the entry is missing.
		try {
			addAudit(resourceId, deviceName(resourceId, false), operationName, status, invokedBy, message, null);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Cannot audit " + operationName + " of resource " + resourceId, e);
		}
	}

	/** As the five-argument form, keeping the device's response (the stream's bytes) with the entry. */
	public void addOperationAuditRecord(long resourceId, String operationName, String status, String invokedBy, String message, InputStream deviceResponse) {
		try {
			// The whole response is read into memory; this method does not close the stream.
			addAudit(resourceId, deviceName(resourceId, false), operationName, status, invokedBy, message,
					deviceResponse == null ? null : deviceResponse.readAllBytes());
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Cannot audit " + operationName + " of resource " + resourceId, e);
		}
	}

	/** As addOperationAuditRecord with the device's response (null for none), answering the entry's id; null when it cannot be written. */
	public Long addOperationAudit(Long resourceId, String operationName, String status, String invokedBy, String message, InputStream deviceResponse) {
		try {
			return addAudit(resourceId, deviceName(resourceId, false), operationName, status, invokedBy, message,
					deviceResponse == null ? null : deviceResponse.readAllBytes());
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Cannot audit " + operationName + " of resource " + resourceId, e);
			// Null tells the caller that no entry exists, so it has no id to attach a recording
			// to.
			return null;
		}
	}

	/** Deletes the file when it lies inside the directory (e.g. a used template file of the templates folder); a refusal is logged. */
	public void deleteFile(String directory, File file) {
		// A false answer is only logged; the caller is not told whether the file is gone.
		if (!FileUtil.getInstance().deleteFile(file.getPath(), directory, true)) {
			LOGGER.log(Level.INFO, "{0} was not deleted", file);
		}
	}

	/** The management protocol (e.g. SSH, TELNET, SNMP) of the device's protocol combination, null when it has none. */
	public String getMgmtProtocolName(Long resourceId) throws Exception {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMResourcesProtocol"));
		sq.addSelectColumn(new Column("NCMProtocol", "PROTOCOLNAME"));
		sq.addSelectColumn(new Column("NCMProtocol", "PROTOCOLID"));
		// Resolves the device's protocol combination, then the combination's management protocol
		// id, then that protocol's row.
		sq.addJoin(new Join("NCMResourcesProtocol", "NCMProtocolCombination", new String[] {"DEVICEPROTOCOLID"}, new String[] {"DEVICEPROTOCOLID"}, 2));
		sq.addJoin(new Join("NCMProtocolCombination", "NCMProtocol", new String[] {"MANAGEMENTPROTOCOLID"}, new String[] {"PROTOCOLID"}, 2));
		sq.setCriteria(new Criteria(new Column("NCMResourcesProtocol", "RESOURCEID"), resourceId, 0));
		// Only the first matching row counts when the device has several.
		return (String) NCMLookupUtil.getInstance().getPersistence().get(sq).getFirstValue("NCMProtocol", "PROTOCOLNAME");
	}

	/** As the seven-argument form for an inventory device. */
	public Long getSessionAuditId(long resourceId, String operationName, String status, String invokedBy, String message, String description) {
		// Widens to Long and fixes isCustom to false, so the name comes from NCMDevices.
		return getSessionAuditId(Long.valueOf(resourceId), operationName, status, invokedBy, message, description, false);
	}

	/**
	 * Audits a terminal session to the device (a custom terminal device when isCustom) and answers the entry's id;
	 * the session's description stands in the entry's recording row until the recording replaces it. Null when the
	 * entry cannot be written.
	 */
	public Long getSessionAuditId(Long resourceId, String operationName, String status, String invokedBy, String message, String description,
			boolean isCustom) {
		try {
			// The entry comes first because the recording row needs its id. A failure adding the
			// recording row also answers null, although the entry may already be written.
			Long auditId = addAudit(resourceId, deviceName(resourceId, isCustom), operationName, status, invokedBy, message, null);
			Row recorded = new Row("NCMRecordedFile");
			recorded.set("OPERATION_AUDIT_ID", auditId);
			// Holds the description until updateDatabaseWithRecordedFile overwrites MESSAGE with
			// the recording's text.
			recorded.set("MESSAGE", description);
			DataObject dobj = new WritableDataObject();
			dobj.addRow(recorded);
			NCMLookupUtil.getInstance().getPersistence().add(dobj);
			return auditId;
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Cannot audit the session to resource " + resourceId, e);
			return null;
		}
	}

	/**
	 * Raises an event of the device in the host's event list (table Event): source the device's name, the message,
	 * severity (1 critical ... 5 clear), category, entity (events of one entity follow each other, e.g. a failure and
	 * its recovery) and event type. A failure is only logged.
	 */
	public void sendEventToOPM(Long resourceId, String source, String message, Integer severity, String category, String entity, String eventType) {
		// Plain JDBC into the Event table; the statement and connection close on every path.
		try (Connection c = RelationalAPI.getInstance().getConnection();
				PreparedStatement ps = c.prepareStatement("INSERT INTO Event (RESOURCEID, SOURCE, TEXT, SEVERITY, CATEGORY, ENTITY, EVENTTYPE, TTIME)"
						+ " VALUES (?, ?, ?, ?, ?, ?, ?, ?)")) {
			ps.setObject(1, resourceId);
			ps.setString(2, source);
			ps.setString(3, message);
			ps.setObject(4, severity);
			ps.setString(5, category);
			ps.setString(6, entity);
			ps.setString(7, eventType);
			// TTIME holds epoch milliseconds, not a Timestamp like EXECUTEDON of the audit
			// entries.
			ps.setLong(8, System.currentTimeMillis());
			ps.executeUpdate();
		} catch (Exception e) {
			LOGGER.log(Level.WARNING, "Cannot raise the event \"" + message + "\" of resource " + resourceId, e);
		}
	}

	/** Notes the file a session of the audit entry is recorded in. */
	public void updateDBWithFileName(long auditId, String fileName) throws Exception {
		// Targets the NCMRecordedFile row that getSessionAuditId creates for the audit id; without
		// that row there is nothing to set.
		NCMServerUtil.setRowValue("NCMRecordedFile", "FILENAME", fileName, "OPERATION_AUDIT_ID", auditId);
	}

	/**
	 * Stores the ended session's recording (the file noted for the audit entry) as the entry's recorded message
	 * and removes the file; nothing happens when no file was noted or it is missing.
	 */
	public void updateDatabaseWithRecordedFile(Long auditId) throws Exception {
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		DataObject dobj = persistence.get("NCMRecordedFile", new Criteria(new Column("NCMRecordedFile", "OPERATION_AUDIT_ID"), auditId, 0));
		// Only the first recording row of the entry is used.
		Row row = dobj.getFirstRow("NCMRecordedFile");
		String fileName = row == null ? null : (String) row.get("FILENAME");
		File file = fileName == null ? null : new File(fileName);
		if (file == null || !file.isFile()) {
			LOGGER.log(Level.FINE, "No recording for audit entry {0}", auditId);
			return;
		}
		// The whole recording is read into memory and decoded as UTF-8; bytes that are not valid
		// UTF-8 become replacement characters.
		row.set("MESSAGE", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		dobj.updateRow(row);
		// The row is updated before the file is deleted, so a failed update throws and leaves the
		// file in place.
		persistence.update(dobj);
		// The recording is already stored at this point, so a failed delete is only logged.
		if (!file.delete()) {
			LOGGER.log(Level.WARNING, "Cannot delete the recording {0}", file);
		}
	}

	private Long addAudit(Long resourceId, String resourceName, String operationName, String status, String invokedBy, String message,
			byte[] deviceResponse) throws Exception {
		Row row = new Row("NCMOperationAudit");
		row.set("RESOURCEID", resourceId);
		row.set("RESOURCENAME", resourceName);
		row.set("OPERATIONNAME", operationName);
		row.set("OPERATIONSTATUS", status);
		row.set("INVOKEDBY", invokedBy);
		// The time of writing the entry, taken here rather than passed in by the caller.
		row.set("EXECUTEDON", new Timestamp(System.currentTimeMillis()));
		row.set("MESSAGE", message);
		row.set("DEVICE_RESPONSE", deviceResponse);
		DataObject dobj = new WritableDataObject();
		dobj.addRow(row);
		// The object that add answers is the one carrying the new row's OPERATION_AUDIT_ID, so it
		// replaces dobj before the id is read.
		dobj = NCMLookupUtil.getInstance().getPersistence().add(dobj);
		return (Long) dobj.getFirstValue("NCMOperationAudit", "OPERATION_AUDIT_ID");
	}

	/** The inventory device's name, or the custom terminal device's host. */
	private String deviceName(Long resourceId, boolean isCustom) throws Exception {
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		// Custom ids are TERMINALDEVICEID values of NCMTerminalDevices, so the same number names a
		// different device depending on isCustom.
		if (isCustom) {
			return (String) persistence.get("NCMTerminalDevices", new Criteria(new Column("NCMTerminalDevices", "TERMINALDEVICEID"), resourceId, 0))
					.getFirstValue("NCMTerminalDevices", "HOSTNAME");
		}
		return (String) persistence.get("NCMDevices", new Criteria(new Column("NCMDevices", "RESOURCEID"), resourceId, 0))
				.getFirstValue("NCMDevices", "RESOURCENAME");
	}
}
