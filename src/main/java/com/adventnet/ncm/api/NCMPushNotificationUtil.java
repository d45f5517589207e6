package com.adventnet.ncm.api;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NCMPushNotificationUtil {
	private static final Logger LOGGER = Logger.getLogger(NCMPushNotificationUtil.class.getName());
	private static NCMPushNotificationUtil instance = null;
	private int delayedTimer = 5000;
	private List<NCMPushNotification> delayedDataQueue = new ArrayList<NCMPushNotification>();
	Set delayedTabUpdateTables = new HashSet();
	public static String sessionContext = "SESSION_UNIQUE_WEBCONEXT";
	
	private NCMPushNotificationUtil() {
		delayedTabUpdateTables.add("NCMDevices");
		delayedTabUpdateTables.add("NCMOperationStateHolder");
		delayedTabUpdateTables.add("NCMResourcesConfConflict");
		delayedTabUpdateTables.add("NCMResourceCompStatus");
		delayedTabUpdateTables.add("ManagedStateHolder");
		delayedTabUpdateTables.add("NCMBaseRunningConflict");
		delayedTabUpdateTables.add("NCMDISCOVERYREPORT");
		new Thread(new DelayedNotoficationPusher()).start();
	}

	public static NCMPushNotificationUtil getInstance() {
		if (instance == null) {
			instance = new NCMPushNotificationUtil();
		}
		return instance;
	}

	public void registerGridNotification(HttpServletRequest req, String gridId) {
		ApiClientGrid apiClientGrid = ApiClientGridManager.getInstance().getApiClientGrid(gridId);
		// Grids with no notification tables are never registered; gridTableId falls back to gridId
		// when the request omits it.
		if (apiClientGrid.getNotifTable() != null && apiClientGrid.getNotifTable().size() > 0) {
			String gridTableId = gridId;
			if (req.getParameter("gridTableId") != null) {
				gridTableId = req.getParameter("gridTableId");
			}
			registerGridNotification(req, gridId, gridTableId, apiClientGrid.getNotifTable());
		}
	}

	public void registerGridNotification(HttpServletRequest req, String gridId, String gridTableId, List tables) {
		HttpSession session = req.getSession();
		try {
			JSONArray notifObject = (JSONArray) session.getAttribute("NCM_GRID_PUSH_NOTIF_OBJECT");
			if (notifObject == null) {
				notifObject = new JSONArray();
			}
			JSONObject jsonO = null;
			JSONArray newnotifObject = new JSONArray();
			boolean found = false;
			if (notifObject.length() > 0) {
				for (int i = 0; i < notifObject.length(); i++) {
					jsonO = notifObject.getJSONObject(i);
					// Registrations are reference counted per gridId: registering the same grid
					// again increases count and leaves gridTableId and tables unchanged.
					if (jsonO.has("gridId") && gridId.equals(jsonO.get("gridId"))) {
						int count = jsonO.getInt("count");
						jsonO.put("count", count + 1);
						found = true;
					}
					newnotifObject.put(jsonO);
				}
				if (!found) {
					JSONObject gridObject = new JSONObject();
					gridObject.put("gridId", gridId);
					gridObject.put("gridTableId", gridTableId);
					gridObject.put("tables", tables);
					gridObject.put("count", 1);
					newnotifObject.put(gridObject);
				}
			} else {
				JSONObject gridObject = new JSONObject();
				gridObject.put("gridId", gridId);
				gridObject.put("gridTableId", gridTableId);
				gridObject.put("tables", tables);
				gridObject.put("count", 1);
				newnotifObject.put(gridObject);
			}
			session.setAttribute("NCM_GRID_PUSH_NOTIF_OBJECT", newnotifObject);
		} catch (Exception e) {
		}
	}

	public void unregisterGridNotification(HttpServletRequest req, String gridId) {
		HttpSession session = req.getSession();
		try {
			JSONArray notifObject = (JSONArray) session.getAttribute("NCM_GRID_PUSH_NOTIF_OBJECT");
			if (notifObject != null && notifObject.length() > 0) {
				JSONObject jsonO = null;
				JSONArray newnotifObject = new JSONArray();
				for (int i = 0; i < notifObject.length(); i++) {
					jsonO = notifObject.getJSONObject(i);
					if (jsonO.has("gridId") && gridId.equals(jsonO.get("gridId"))) {
						int count = jsonO.getInt("count");
						// When count reaches 1 or less the entry is removed and the loop stops;
						// the array is rebuilt from the original so no entry is lost.
						if (count <= 1) {
							newnotifObject = removeFromJSONArray(notifObject, i);
							break;
						}
						jsonO.put("count", count - 1);
					}
					newnotifObject.put(jsonO);
				}
				session.setAttribute("NCM_GRID_PUSH_NOTIF_OBJECT", newnotifObject);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Exception due to , ",e);
		}
	}

	/**
	 * Returns a new array without the entry at index; an index outside the range gives back a copy
	 * of every entry.
	 */
	private JSONArray removeFromJSONArray(JSONArray array,int index){
		JSONArray output = new JSONArray();
		int len = array.length();
		for(int i = 0; i < len; i++ ){
			if( i != index ){
				try {
					output.put(array.get(i));
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
			}
		}
		return output;
	}
	
	/**
	 * Each session keeps a single context, and a later call replaces the earlier one.
	 */
	public void registerNCMNotification(HttpServletRequest req, String context) {
		HttpSession session = req.getSession();
		JSONObject notifObject = new JSONObject();
		try {
			notifObject.put("context", context);
			session.setAttribute("NCM_PUSH_NOTIF_OBJECT", notifObject);
		} catch (Exception e) {
		}
	}
	
	public void registerNCMNotificationByContext(HttpServletRequest req, String context, String attributeName) {
		HttpSession session = req.getSession();
		try {
			session.setAttribute(attributeName, context);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void unregisterNCMNotificationContext(HttpServletRequest req, String attributeName) {
		HttpSession session = req.getSession();
		try {
			if (session.getAttribute(attributeName) != null) {
				session.removeAttribute(attributeName);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void unregisterNCMNotification(HttpServletRequest req, String context) {
		HttpSession session = req.getSession();
		try {
			JSONObject notifObject = (JSONObject) session.getAttribute("NCM_PUSH_NOTIF_OBJECT");
			// The entry is removed only when the stored context equals the given one, so a call
			// naming a different context has no effect.
			if (notifObject != null && notifObject.has("context") && context.equals(notifObject.get("context"))) {
				session.removeAttribute("NCM_PUSH_NOTIF_OBJECT");
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"Exception due to , ",e);
		}
	}

	public void crudAlertInstantlyNCMGrid(String crud, String table) {
		crudAlertInstantlyNCMGrid(crud, table, false);
	}
	
	public void crudAlertInstantlyNCMGrid(String crud, String table, boolean updateTabCount) {
		try {
			Map obj = new HashMap();
			obj.put("CRUD", crud);
			if(updateTabCount){
				obj.put("updateTabCount",true);
			}
			alertInstantlyNCMGrid(obj, table);
		} catch (Exception e) {
		}
	}

	public void alertInstantlyNCMGrid(Map jsonString, String table) {
		Map props = new HashMap();
		Map jsonStringClone = new HashMap();
		// A shallow copy taken before the keys are removed below keeps the delayed notification
		// holding CRUD and updateTabCount.
		jsonStringClone.putAll(jsonString);
		NCMPushNotification object = null;
		props.put("table", table);
		// tab count and CRUD updates for these tables are batched through the delayed queue
		if(delayedTabUpdateTables.contains(table)){
			// The Boolean cast throws ClassCastException if updateTabCount holds any other type,
			// and nothing is queued or pushed.
			if((jsonStringClone.containsKey("updateTabCount") && (Boolean)jsonStringClone.get("updateTabCount")) || jsonStringClone.containsKey("CRUD")){
				synchronized (delayedDataQueue) {
					Map propsNew = new HashMap();
					propsNew.putAll(props);
					propsNew.put("jsonString", jsonStringClone);
					object = new NCMPushNotification("GRID", propsNew);
					delayedDataQueue.add(object);
					jsonString.remove("CRUD");
					jsonString.remove("updateTabCount");
				}
			}
		}
		if(jsonString.containsKey("data") || jsonString.containsKey("CRUD")){
			props.put("jsonString", jsonString);
			object = new NCMPushNotification("GRID", props);
			NCMPushNotificationListener.getInstance().pushNotification(object);
		}
	}
	
	public void alertNCMInventoryInstantly(Map jsonString) {
		Map props = new HashMap();
		props.put("jsonString", jsonString);
		NCMPushNotification object = new NCMPushNotification("Inventory", props);
		NCMPushNotificationListener.getInstance().pushNotification(object);
	}
	
	public void alertInstantly(String jsMethod, Map jsonString, List userIDs) {
		Map props = new HashMap();
		props.put("jsMethod", jsMethod);
		props.put("jsonString", jsonString);
		props.put("userIDs", userIDs);
		NCMPushNotification object = new NCMPushNotification("AlertInstantly", props);
		NCMPushNotificationListener.getInstance().pushNotification(object);
	}
	
	/**
	 * The receiving session loses its context after one delivery, so it must register again to
	 * receive further messages.
	 */
	public void alertInstantlyByContext(String jsMethod, Map jsonString, String context) {
		Map props = new HashMap();
		props.put("jsMethod", jsMethod);
		props.put("jsonString", jsonString);
		props.put("context", context);
		NCMPushNotification object = new NCMPushNotification("AlertInstantlyByContext", props);
		NCMPushNotificationListener.getInstance().pushNotification(object);
	}
	
	public void alertAllAdminsInstantly(String jsMethod, Map jsonString) {
		Map props = new HashMap();
		props.put("jsMethod", jsMethod);
		props.put("jsonString", jsonString);
		NCMPushNotification object = new NCMPushNotification("AlertAllAdmins", props);
		NCMPushNotificationListener.getInstance().pushNotification(object);
	}
	
	/**
	 * Only the first notification queued for a table in each cycle is sent, and delayed grid
	 * updates for that table take part in the same limit.
	 */
	public void alertAllAdminsWithDelayQueue(String jsMethod, Map jsonString,String table) {
		Map props = new HashMap();
		props.put("jsMethod", jsMethod);
		props.put("jsonString", jsonString);
		props.put("table", table);
		NCMPushNotification object = new NCMPushNotification("AlertAllAdmins", props);
		synchronized (delayedDataQueue) {
			delayedDataQueue.add(object);
		}
	}
	
	class DelayedNotoficationPusher implements Runnable {

		public void run() {
			while (true) {
				try {
					synchronized (delayedDataQueue) {
						Map properties = null;
						NCMPushNotification object = null;
						// only the first queued notification per table is sent in each cycle
						Set seenTables = new HashSet();
						for (int i = 0; i < delayedDataQueue.size(); i++) {
							object = delayedDataQueue.get(i);
							properties = object.getProperties();
							String table = (String) properties.get("table");
							if(table != null && seenTables.contains(table)){
								continue;
							}
							if(table != null){
								seenTables.add(table);
							}
							try {
								NCMPushNotificationListener.getInstance().pushNotification(object);
							} catch (Exception e) {
								LOGGER.log(Level.SEVERE, "Error while sending delayedQueueNotification due to ,", e);
							}
						}
						delayedDataQueue.clear();
					}
				} catch (Exception e) {
					LOGGER.log(Level.SEVERE, "Error while sending delayedQueueNotification due to ,", e);
				}
				try {
					// With delayedTimer at 5000, queued updates reach clients at most about five
					// seconds late, in batches.
					Thread.sleep(delayedTimer);
				} catch (Exception e) {
				}
			}
		}
	}
}
