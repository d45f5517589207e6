package com.adventnet.ncm.api;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NCMConfigletDBUtil {

	private static final Logger LOGGER = Logger.getLogger(NCMConfigletDBUtil.class.getName());
	private static final NCMConfigletDBUtil INSTANCE = new NCMConfigletDBUtil();

	public NCMConfigletDBUtil() {
	}

	public static NCMConfigletDBUtil getInstance() {
		return INSTANCE;
	}

	/**
	 * The REST operations (DeviceRESTOperation) of the REST template of the device's template, by
	 * name: maps of operationId, name, description, operationType and favourite; empty when the
	 * device's template has no REST template.
	 */
	public List getRESTActionsList(Long resourceId) throws Exception {
		List actions = new ArrayList();
		// getRestConnectorDetails logs a read failure and answers an empty map, so such a failure
		// also gives no actions here.
		Object templateId = getRestConnectorDetails(resourceId).get("TEMPLATEID");
		if (templateId == null) {
			return actions;
		}
		SelectQuery sq = new SelectQueryImpl(new Table("DeviceRESTOperation"));
		// All columns are read, but only five are copied into each action.
		sq.addSelectColumn(new Column("DeviceRESTOperation", "*"));
		sq.setCriteria(new Criteria(new Column("DeviceRESTOperation", "TEMPLATEID"), templateId, QueryConstants.EQUAL));
		sq.addSortColumn(new SortColumn("DeviceRESTOperation", "NAME", true));
		Iterator rows = NCMLookupUtil.getInstance().getPersistence().get(sq).getRows("DeviceRESTOperation");
		while (rows.hasNext()) {
			Row row = (Row) rows.next();
			Map action = new HashMap();
			action.put("operationId", row.get("OPERATIONID"));
			action.put("name", row.get("NAME"));
			action.put("description", row.get("DESCRIPTION"));
			action.put("operationType", row.get("OPERATION_TYPE"));
			action.put("favourite", row.get("FAVOURITE"));
			actions.add(action);
		}
		return actions;
	}

	/**
	 * Whether the device template has a REST template (DTRESTTemplateMapping): "restEnabled", and
	 * when it has, its "restTemplateId", "restTemplateName" (display name) and "restConnector".
	 */
	public Map getRESTTemplateDetails(Long deviceTemplateId) throws Exception {
		Map details = new HashMap();
		SelectQuery sq = new SelectQueryImpl(new Table("DTRESTTemplateMapping"));
		// Only DeviceRESTTemplate columns are selected. The inner join keeps a mapping only when
		// its template row exists.
		sq.addSelectColumn(new Column("DeviceRESTTemplate", "*"));
		sq.addJoin(new Join("DTRESTTemplateMapping", "DeviceRESTTemplate", new String[] { "TEMPLATEID" }, new String[] { "TEMPLATEID" }, Join.INNER_JOIN));
		sq.setCriteria(new Criteria(new Column("DTRESTTemplateMapping", "DEVICETEMPLATEID"), deviceTemplateId, QueryConstants.EQUAL));
		// With several mappings, only the first row is used.
		Row row = NCMLookupUtil.getInstance().getPersistence().get(sq).getFirstRow("DeviceRESTTemplate");
		// restEnabled is always set, true or false, so callers can read it without a null check.
		details.put("restEnabled", row != null);
		if (row != null) {
			details.put("restTemplateId", row.get("TEMPLATEID"));
			details.put("restTemplateName", row.get("DISPLAYNAME"));
			details.put("restConnector", row.get("CONNECTOR"));
		}
		return details;
	}

	/**
	 * The REST template mapped to the device's template (DTRESTTemplateMapping): its columns by
	 * name (TEMPLATEID, NAME, DISPLAYNAME, VENDOR, BASE_URL_FORMAT, BASE_OS_VERSION, CONNECTOR ...);
	 * empty when the device's template has none.
	 */
	public Map getRestConnectorDetails(Long resourceId) {
		Map details = new HashMap();
		try {
			SelectQuery sq = new SelectQueryImpl(new Table("NCMResourcesInfo"));
			sq.addSelectColumn(new Column("DeviceRESTTemplate", "*"));
			// Both joins are inner: a device without a template, a mapping or a REST template
			// yields no row and so an empty map.
			sq.addJoin(new Join("NCMResourcesInfo", "DTRESTTemplateMapping", new String[] { "DEVICETEMPLATEID" }, new String[] { "DEVICETEMPLATEID" }, Join.INNER_JOIN));
			sq.addJoin(new Join("DTRESTTemplateMapping", "DeviceRESTTemplate", new String[] { "TEMPLATEID" }, new String[] { "TEMPLATEID" }, Join.INNER_JOIN));
			sq.setCriteria(new Criteria(new Column("NCMResourcesInfo", "RESOURCEID"), resourceId, QueryConstants.EQUAL));
			Row row = NCMLookupUtil.getInstance().getPersistence().get(sq).getFirstRow("DeviceRESTTemplate");
			if (row != null) {
				// Keys are the DeviceRESTTemplate column names as the row gives them.
				for (String column : row.getColumns()) {
					details.put(column, row.get(column));
				}
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Unable to read the REST connector of resource " + resourceId, e);
		}
		return details;
	}

	/**
	 * The device's REST credential parameters (NCMDeviceRESTCredentials) by name: RemoteHost
	 * (host[:port]), protocol, username, password, authtype, tokens, vdom ... as the connector of
	 * its template reads them.
	 */
	public Map<String, Object> getRestCredentialsForDevice(Long resourceId) throws Exception {
		Map<String, Object> params = new HashMap<String, Object>();
		Criteria criteria = new Criteria(new Column("NCMDeviceRESTCredentials", "RESOURCEID"), resourceId, QueryConstants.EQUAL);
		// There is one row per parameter, and no rows gives an empty map.
		Iterator rows = NCMLookupUtil.getInstance().getPersistence().get("NCMDeviceRESTCredentials", criteria).getRows("NCMDeviceRESTCredentials");
		while (rows.hasNext()) {
			Row row = (Row) rows.next();
			// A repeated PARAM_NAME leaves only one of its values in the map.
			params.put((String) row.get("PARAM_NAME"), row.get("PARAM_VALUE"));
		}
		return params;
	}

	/** Whether the device has REST credentials and its template a REST connector to use them. */
	public boolean hasRESTCredentials(Long resourceId) {
		try {
			Criteria criteria = new Criteria(new Column("NCMDeviceRESTCredentials", "RESOURCEID"), resourceId, QueryConstants.EQUAL);
			if (NCMLookupUtil.getInstance().getPersistence().get("NCMDeviceRESTCredentials", criteria).isEmpty()) {
				return false;
			}
			// Credentials alone are not enough: the template must also name a connector.
			return getRestConnectorDetails(resourceId).get("CONNECTOR") != null;
		} catch (Exception e) {
			// Any read failure counts as having no credentials.
			LOGGER.log(Level.SEVERE, "Unable to read the REST credentials of resource " + resourceId, e);
			return false;
		}
	}
}
