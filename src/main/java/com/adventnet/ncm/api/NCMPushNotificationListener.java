package com.adventnet.ncm.api;

import com.adventnet.me.opmanager.server.util.UserUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.manageengine.server.pns.PNSProvider;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpSession;
import javax.websocket.Session;

import org.json.JSONArray;
import org.json.JSONObject;

public class NCMPushNotificationListener {
	private static final Logger LOGGER = Logger.getLogger(NCMPushNotificationListener.class.getName());
	private static NCMPushNotificationListener instance = null;
	private LinkedBlockingQueue<NCMPushNotification> queue = new LinkedBlockingQueue<NCMPushNotification>();

	private NCMPushNotificationListener() {
		new Thread(new NotoficationPusher(queue)).start();
	}

	/**
	 * Not synchronized, so two threads calling this at the same time can each create an instance
	 * and start a second pusher thread.
	 */
	public static NCMPushNotificationListener getInstance() {
		if (instance == null) {
			instance = new NCMPushNotificationListener();
		}
		return instance;
	}

	/**
	 * Enqueues without blocking in practice, since the queue has no capacity bound; delivery
	 * happens later on the pusher thread.
	 */
	public void pushNotification(NCMPushNotification object) {
		try {
			queue.put(object);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}
	
	
	class NotoficationPusher implements Runnable {
		LinkedBlockingQueue<NCMPushNotification> queue = null;
		
		public NotoficationPusher(LinkedBlockingQueue<NCMPushNotification> queue) {
			this.queue = queue;
		}

		/**
		 * Runs forever, taking notifications one at a time in arrival order; each case catches its
		 * own failures so one bad notification does not stop the loop.
		 */
		public void run() {
			while (true) {
				try {
					NCMPushNotification object = queue.take();
					if (object != null) {
						String type = object.getNotifType();
						String table = null;
						Map properties = null;
						// A null notification type makes this switch throw NullPointerException,
						// which is not an InterruptedException and so ends the pusher thread; any
						// other unmatched type is dropped silently.
						switch (type) {
							case "GRID":
								try {
									properties = object.getProperties();
									table = (String) properties.get("table");
									Map jsonString = (Map) properties.get("jsonString");
									JSONObject jsonO = null;
									JSONObject jsonMsg = null;
									Map notifObj = new HashMap();
									if (jsonString != null && table != null) {
										// Every open push session is scanned; a session is sent at
										// most one message per registered grid whose table list
										// names this table, and the match ignores case.
										for (Iterator i = PNSProvider.getAllSessions().values().iterator(); i.hasNext();) {
											Session session = (Session) i.next();
											HttpSession httpSession = (HttpSession) session.getUserProperties().get("httpSession");
											if (httpSession.getAttribute("NCM_GRID_PUSH_NOTIF_OBJECT") != null) {
												JSONArray notifObject = (JSONArray) httpSession.getAttribute("NCM_GRID_PUSH_NOTIF_OBJECT");
												if (notifObject != null && notifObject.length() > 0) {
													for (int j = 0; j < notifObject.length(); j++) {
														jsonO = notifObject.getJSONObject(j);
														JSONArray tables = (JSONArray) jsonO.get("tables");
														for (int i1 = 0; i1 < tables.length(); i1++) {
															String tableName = tables.getString(i1);
															if (table.equalsIgnoreCase(tableName)) {
																// The shared jsonString map is changed in place, so
																// with several matching grids each message carries
																// the gridId of the grid that matched last.
																jsonString.put("gridId", jsonO.get("gridTableId"));
																notifObj.put("pushNCMGridInstantlyJS", jsonString);
																jsonMsg = APIUtil.getInstance().mapToJSONObject(notifObj);
																PNSProvider.sendToSessionByModule(jsonMsg.toString(), "ncmGridRefresh", session.getId());
																// This break leaves only the table loop, so the
																// remaining registered grids of the same session are
																// still checked.
																break;
															}
														}
													}
												}
											}
										}
									}
								} catch (Exception ex) {
									LOGGER.log(Level.SEVERE, "Exception due to , ", ex);
								}
								break;
							case "Inventory":
								try {
									properties = object.getProperties();
									Map jsonString = (HashMap) properties.get("jsonString");
									Map notifObj = new HashMap();
									notifObj.put("pushNCMInventoryTabJS", jsonString);
									JSONObject jsonMsg = null;
									for (Iterator i = PNSProvider.getAllSessions().values().iterator(); i.hasNext();) {
										Session session = (Session) i.next();
										jsonMsg = APIUtil.getInstance().mapToJSONObject(notifObj);
										PNSProvider.sendToSession(session, jsonMsg.toString());
									}
								} catch (Exception ex) {
									LOGGER.log(Level.SEVERE, "Exception due to , ", ex);
								}
								break;
							case "AlertAllAdmins":
								try {
									properties = object.getProperties();
									String jsMethod=(String) properties.get("jsMethod");
									Map jsonString = (HashMap) properties.get("jsonString");
									String type1=(String)jsonString.get("Type");
									Map notifObj = new HashMap();
									notifObj.put(jsMethod, jsonString);
									for (Iterator i = PNSProvider.getAllSessions().values().iterator(); i.hasNext();) {
										Session session = (Session) i.next();
										HttpSession httpSession = (HttpSession) session.getUserProperties().get("httpSession");
										if (httpSession.getAttribute("userId") != null) {
											// The session's userId attribute is read through its
											// string form, so a non-numeric value throws and ends
											// delivery for all remaining sessions.
											Long userId = new Long(String.valueOf(httpSession.getAttribute("userId")));
											// ScheduleFailure alerts go only to authorized users
											// for whom isAdminServer holds; every other type goes
											// to any authorized user.
											if(type1!=null && type1.equals("ScheduleFailure")){
												LOGGER.log(Level.SEVERE, "*** ScheduleFailure ***");
												if(UserUtil.getInstance().isUserAuthorized(userId) && NCMUserMgmtUtil.getInstance().isAdminServer(userId)){
													PNSProvider.sendToSession(session, APIUtil.getInstance().mapToJSONObject(notifObj).toString());
												}
											}else{
												if(UserUtil.getInstance().isUserAuthorized(userId)){
													PNSProvider.sendToSession(session, APIUtil.getInstance().mapToJSONObject(notifObj).toString());
												}
											}
										}
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
								break;		
							case "AlertInstantly":
								try {
									properties = object.getProperties();
									String jsMethod = (String) properties.get("jsMethod");
									Map jsonString = (HashMap) properties.get("jsonString");
									List userIDs = (List) properties.get("userIDs");
									Map notifObj = new HashMap();
									notifObj.put(jsMethod, jsonString);
									// For each listed user every session is scanned, so a user
									// repeated in the list is sent the message once per
									// repetition.
									for (int i1 = 0; i1 < userIDs.size(); i1++) {
										for (Iterator i = PNSProvider.getAllSessions().values().iterator(); i.hasNext();) {
											Session session = (Session) i.next();
											HttpSession httpSession = (HttpSession) session.getUserProperties().get("httpSession");
											// The stored userId is compared as a String, so a
											// session attribute kept as a Long never matches here.
											if (httpSession.getAttribute("userId") != null && httpSession.getAttribute("userId").equals(String.valueOf(userIDs.get(i1)))) {
												PNSProvider.sendToSession(session, APIUtil.getInstance().mapToJSONObject(notifObj).toString());
											}
										}
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
								break;
							case "AlertInstantlyByContext":
								try {
									properties = object.getProperties();
									String jsMethod = (String) properties.get("jsMethod");
									Map jsonString = (HashMap) properties.get("jsonString");
									// String.valueOf turns a missing context into the text "null",
									// so this value is never null and only an empty string skips
									// delivery.
									String context = String.valueOf(properties.get("context"));
									Map notifObj = new HashMap();
									notifObj.put(jsMethod, jsonString);
									if (context != null && !context.equals("")) {
										for (Iterator i = PNSProvider.getAllSessions().values().iterator(); i.hasNext();) {
											Session session = (Session) i.next();
											HttpSession httpSession = (HttpSession) session.getUserProperties().get("httpSession");
											if (httpSession.getAttribute(NCMPushNotificationUtil.sessionContext) != null && httpSession.getAttribute(NCMPushNotificationUtil.sessionContext).equals(context)) {
												PNSProvider.sendToSession(session, APIUtil.getInstance().mapToJSONObject(notifObj).toString());
												// context notifications are delivered only once per session
												httpSession.removeAttribute(NCMPushNotificationUtil.sessionContext);
											}
										}
									}
								} catch (Exception ex) {
									ex.printStackTrace();
								}
								break;
						}
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
