/*
 * Runs one REST configlet over a list of devices and records the run as a bulk execution.
 * executeRESTConfiglets first stores the bulk row, its configlet details and one INPROGRESS status
 * row per device in a single add. It then visits the devices in list order: status check, optional
 * backup, the API call through DeviceRESTAPIConnectorUtil, an audit, and endBulkEntry to close
 * that device's status row. postData turns the stored form data into the map the connector takes,
 * and backup wraps the backup call so that its exceptions are only logged.
 */
package com.adventnet.ncm.api;

import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.devicemgmt.api.DeviceRESTAPIConnectorUtil;
import com.adventnet.ncm.devicemgmt.api.NCMRestApiResponseObject;
import com.adventnet.ncm.devicemgmt.audit.NCMAudit;
import com.adventnet.ncm.devicemgmt.utils.ConfigBackupUtil;
import com.adventnet.ncm.devicemgmt.utils.DeviceMgmtUtils;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONObject;

/**
 * REST configlets: one API call (the operation's URL, request type and data) run on each device through its REST
 * connector, as a bulk execution (NCMBulkExecution of type RESTConfiglets with its NCMRESTConfigletsExecution and an
 * NCMBulkExecutionStatus entry per device).
 */
public class NCMRESTConfigletUtil {

	private static final Logger LOGGER = Logger.getLogger(NCMRESTConfigletUtil.class.getName());
	private static final NCMRESTConfigletUtil INSTANCE = new NCMRESTConfigletUtil();
	/**
	 * The operation name of every audit this class writes, for both rejected and executed devices.
	 */
	static final String AUDIT_NAME = "REST Configlet";

	public NCMRESTConfigletUtil() {
	}

	public static NCMRESTConfigletUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * Runs the REST configlet on the devices one after the other and answers the bulk execution's id. The parameters:
	 * NAME, apiURL, requestType (GET, POST, PUT, DELETE), postData (a JSON object or "name=value&..." form data),
	 * postJSONData, RESPONSE_TYPE, RESPONSE_PATH, INVOKED_BY, backupEnabled (a backup before and after, whose failure is
	 * only logged), INITIAL_JSON_DATA. A device that is not free is REJECTED; the others are COMPLETED with an audit
	 * "REST Configlet" holding the device's answer (SUCCESS) or its error (FAILURE).
	 */
	public Long executeRESTConfiglets(Long loginId, ArrayList resourceIds, Long operationId, String action, Map params) throws Exception {
		// An explicit INVOKED_BY wins over the login's name; the value becomes the bulk LOGIN_NAME
		// and the user of each audit and backup.
		String invokedBy = params.get("INVOKED_BY") != null ? String.valueOf(params.get("INVOKED_BY"))
				: NCMUserMgmtUtil.getInstance().getLoginName(loginId);
		// The text is stored as given and converted once, at 1018, to the connector's numeric
		// request type.
		String requestType = params.get("requestType") == null ? "GET" : String.valueOf(params.get("requestType"));
		// Only Boolean.TRUE or the exact string "true" turns backups on, so "TRUE" or "yes" leaves
		// them off.
		boolean backupEnabled = Boolean.TRUE.equals(params.get("backupEnabled")) || "true".equals(String.valueOf(params.get("backupEnabled")));
		// The bulk row, the details row and all status rows share this one DataObject, so they are
		// added in one call at 1016.
		DataObject dobj = new WritableDataObject();
		Row bulk = new Row("NCMBulkExecution");
		bulk.set("TYPE", "RESTConfiglets");
		bulk.set("DESCRIPTION", "Execution of REST configlet :" + params.get("NAME"));
		bulk.set("LOGIN_NAME", invokedBy);
		bulk.set("STATUS", "INPROGRESS");
		bulk.set("START_TIME", new Timestamp(System.currentTimeMillis()));
		dobj.addRow(bulk);
		Row execution = new Row("NCMRESTConfigletsExecution");
		execution.set("EXECUTION_ID", bulk.get("EXECUTION_ID"));
		execution.set("OPERATION_NAME", params.get("NAME"));
		execution.set("ACTION", action);
		execution.set("REQUEST_TYPE", requestType);
		execution.set("API_URL", params.get("apiURL"));
		execution.set("POST_DATA", params.get("postData"));
		execution.set("POST_JSON_DATA", params.get("postJSONData"));
		execution.set("BACKUP_ENABLED", Boolean.valueOf(backupEnabled));
		execution.set("OPERATIONID", operationId);
		execution.set("INITIAL_JSON_DATA", params.get("INITIAL_JSON_DATA"));
		execution.set("RESPONSE_TYPE", params.get("RESPONSE_TYPE"));
		execution.set("RESPONSE_PATH", params.get("RESPONSE_PATH"));
		dobj.addRow(execution);
		// Every entry must be a Long, because of the casts at 1012 and 1020; any other type throws
		// here, before anything is stored.
		for (Object id : resourceIds) {
			Row status = new Row("NCMBulkExecutionStatus");
			status.set("EXECUTION_ID", bulk.get("EXECUTION_ID"));
			status.set("RESOURCEID", id);
			status.set("RESOURCENAME", NCMClientUtil.getInstance().getResourceName((Long) id));
			status.set("STATUS", "INPROGRESS");
			dobj.addRow(status);
		}
		Long bulkId = (Long) NCMLookupUtil.getInstance().getNewTxnPersistence().add(dobj).getFirstValue("NCMBulkExecution", "EXECUTION_ID");
		DeviceMgmtUtils utils = DeviceMgmtUtils.getInstance();
		int type = DeviceRESTAPIConnectorUtil.getInstance().getRequestType(requestType, true);
		for (Object id : resourceIds) {
			Long resourceId = (Long) id;
			// Only NCMException marks a device REJECTED and moves on without a backup or call; any
			// other exception leaves the loop and the method.
			try {
				utils.performStatusCheck(resourceId);
			} catch (NCMException e) {
				Long auditId = NCMAudit.getInstance().addOperationAudit(resourceId, AUDIT_NAME, "FAILURE", invokedBy, "Not executed: " + e.getMessage(), null);
				ConfigBackupUtil.getInstance().endBulkEntry(bulkId, resourceId, "REJECTED", auditId);
				continue;
			}
			if (backupEnabled) {
				backup(resourceId, invokedBy, null, "Configuration backup taken before REST configlet execution");
			}
			NCMRestApiResponseObject answer;
			// postData runs inside this try, so malformed JSON form data turns into a failed
			// answer for each device instead of ending the run.
			try {
				answer = DeviceRESTAPIConnectorUtil.getInstance().execAPIURL(resourceId, String.valueOf(params.get("apiURL")), postData(params.get("postData")),
						(String) params.get("postJSONData"), (String) params.get("RESPONSE_TYPE"), (String) params.get("RESPONSE_PATH"), type);
			} catch (Exception e) {
				LOGGER.log(Level.INFO, "REST configlet " + params.get("NAME") + " failed on resource " + resourceId, e);
				answer = new NCMRestApiResponseObject(false, e.getMessage(), null);
			}
			String status = answer != null && answer.isSuccess() ? "SUCCESS" : "FAILURE";
			// A null answer gives FAILURE with empty text; a failure with a null status message is
			// stored as the text "null" by String.valueOf.
			String text = answer == null ? "" : answer.isSuccess() ? answer.getResponse() : answer.getStatusMsg();
			Long auditId = NCMAudit.getInstance().addOperationAudit(resourceId, AUDIT_NAME, status, invokedBy,
					"REST configlet " + params.get("NAME") + ("SUCCESS".equals(status) ? " executed" : " failed"),
					new ByteArrayInputStream(String.valueOf(text).getBytes(StandardCharsets.UTF_8)));
			// The after-backup follows only a successful call and records the user as the changer,
			// which the before-backup leaves null.
			if (backupEnabled && "SUCCESS".equals(status)) {
				backup(resourceId, invokedBy, "NCM User: " + invokedBy, "Configuration backup taken after REST configlet execution");
			}
			// Both outcomes close the device's row as COMPLETED; success or failure is kept only
			// in the linked audit.
			ConfigBackupUtil.getInstance().endBulkEntry(bulkId, resourceId, "COMPLETED", auditId);
		}
		return bulkId;
	}

	private static void backup(Long resourceId, String user, String changedBy, String annotation) {
		try {
			DeviceMgmtUtils.getInstance().backupConfiguration(resourceId, user, changedBy, annotation);
		} catch (Exception e) {
			LOGGER.log(Level.INFO, annotation + " failed on resource " + resourceId, e);
		}
	}

	/** Form data of the configlet: a JSON object, or "name=value" pairs separated by "&"; null when there is none. */
	static HashMap<String, String> postData(Object data) {
		// Null, empty or blank data yields null, so the connector gets no form map.
		if (data == null || String.valueOf(data).trim().isEmpty()) {
			return null;
		}
		String text = String.valueOf(data).trim();
		HashMap<String, String> map = new HashMap<String, String>();
		// Each JSON value is stringified: {"a":1,"b":{"c":2}} gives a="1" and b="{\"c\":2}", and a
		// JSON null becomes "null".
		if (text.startsWith("{")) {
			JSONObject json = new JSONObject(text);
			for (String key : json.keySet()) {
				map.put(key, String.valueOf(json.get(key)));
			}
			return map;
		}
		// "a=1&b=&=x&c" gives a="1" and b=""; "=x" (eq 0) and "c" (no '=') are dropped, values are
		// not URL-decoded, and a repeated name keeps its last value.
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				map.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return map;
	}
}
