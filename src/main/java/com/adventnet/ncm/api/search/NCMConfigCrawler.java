/*
 * Runs as a background thread that searches the text of every configuration version visible to one
 * user against a list of conditions, and streams matches to the browser. Version IDs are loaded
 * once, then queried in batches, and each file's contents are tested with
 * NCMSearchUtil.getconditionalString. After each batch, and once at the end, a result message is
 * pushed to every websocket session whose HTTP session shares this session's search-context
 * attribute. The crawl stops early once the session's ADVANCED_CONFIG_SEARCH attribute is no
 * longer "ENABLE". Whatever happens, the search attributes are cleared when the thread ends.
 */
package com.adventnet.ncm.api.search;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ncm.api.APIUtil;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.versioning.utils.VersionUtils;
import com.manageengine.server.pns.PNSProvider;

import java.io.InputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpSession;
import javax.websocket.Session;

import org.json.JSONArray;
import org.json.JSONObject;

public class NCMConfigCrawler extends Thread{
    
     protected static final Logger LOGGER = java.util.logging.Logger.getLogger(NCMConfigCrawler.class.getName());
    /**
     * Serves two roles: its ADVANCED_CONFIG_SEARCH attribute decides whether the crawl continues,
     * and its ADVANCED_CONFIG_SEARCH_WEBCONEXT attribute picks which websocket clients receive
     * results.
     */
    HttpSession session = null;
    /**
     * Must hold a "criteria" array whose entries each carry "condition", "value" and "andor"
     * strings; it is read once at the start of run.
     */
    JSONObject searchCriteria = null;
    
    Long userID = null;
    /**
     * Number of version IDs per query; the three-argument constructor keeps 100.
     */
    int batchsize=100;
    
    public NCMConfigCrawler(Long userID,HttpSession session, JSONObject searchCriteria) {
        this.session = session;
        this.searchCriteria = searchCriteria;
        this.userID = userID;
    }
    
    public NCMConfigCrawler(Long userID,HttpSession session, JSONObject searchCriteria,int batchsize) {
        this.session = session;
        this.searchCriteria = searchCriteria;
        this.batchsize=batchsize;
        this.userID = userID;
    }

    @Override
    public void run() {
        try {
            // The ID list is fetched only here, so versions added during the crawl are not
            // searched and "total" stays fixed.
            List versionIds = RESTApiQueryUtil.getInstance().getAllVersionIdList(userID);
            long size = versionIds.size();
            int offset = 0;
            // One query object serves every batch; only its criteria is replaced on each pass.
            SelectQuery sq = RESTApiQueryUtil.getInstance().getConfigFilesSelectQuery();
            sq.addSelectColumn(new Column("NCMVersion", "FILE_CONTENTS"));
            sq.addSelectColumn(new Column("NCMConfigFile", "FILE_FORMAT"));
            sq.addSelectColumn(new Column("NCMDevices", "DISPLAYTYPE"));
            JSONArray advConfigSearchArr = searchCriteria.getJSONArray("criteria");
            boolean configFound = false;
            // With 250 versions and a batch size of 100, batches start at offsets 0, 100 and 200,
            // and offset 300 ends the loop; the active check runs once per batch.
            while (isActiveSearch() && offset <= size && size > 0) {

                // A fresh array per batch; in a final partial batch the slots past the end of the
                // list stay null.
                Long[] versionIdBatch = new Long[batchsize];
                for (int i = 0; i < batchsize && i + offset <versionIds.size() ; i++) {
                    int index = i + offset;
                    versionIdBatch[i] = (Long) versionIds.get(index);
                }
                offset += batchsize;
                sq.setCriteria(new Criteria(new Column("NCMVersion", "VERSION_ID"), versionIdBatch, 8));

                RelationalAPI relapi = RelationalAPI.getInstance();
                Connection conn = null;
                DataSet ds = null;
                // Each batch opens its own connection and result set, closed in the finally below,
                // so an exception in one batch is logged and the next batch still runs.
                try {
                    conn = relapi.getConnection();
                    ds = relapi.executeQuery(sq, conn);
                    List foundList = new ArrayList();
                    while (ds.next()) {
                        Map versionMap = new HashMap();
                        String format = (String) ds.getValue("FILE_FORMAT");
                        String contents = "";
                        // Only "Text" files are read and decoded with the platform default
                        // charset; other formats are tested against the default binary placeholder
                        // content instead of their stored bytes.
                        if ("Text".equals(format)) {
                            contents = new String(VersionUtils.getByteArrayFromStream((InputStream) ds.getValue("FILE_CONTENTS")));
                        } else {
                            contents = VersionUtils.getDefaultBinaryConfigContent();
                        }
                        boolean match = false;
                        // Conditions fold left to right with no precedence, each one's "andor"
                        // joining it to the result so far, and the first condition's operator has
                        // no effect. Example: A false with AND, then B true with OR, gives false
                        // and then true, so the file matches.
                        for (int i = 0; i < advConfigSearchArr.length(); i++) {
                            JSONObject conditionObj = advConfigSearchArr.getJSONObject(i);
                            String condition = conditionObj.getString("condition");
                            String value = conditionObj.getString("value");
                            String operator = conditionObj.getString("andor");

                            boolean criteriaMatch = NCMSearchUtil.getconditionalString(contents, condition, value);
                            if ("AND".equalsIgnoreCase(operator)) {
                                match = (i == 0 || match) && criteriaMatch;
                            } else {
                                match = match || criteriaMatch;
                            }
                        }
                        if (!match) {
                            continue;
                        }
                        // Stays true once any batch matches and is sent as "resultCount" in the
                        // final message.
                        configFound = true;
                        versionMap.put("VERSION_ID", ds.getValue("VERSION_ID"));
                        versionMap.put("VERSION_NO", ds.getValue("VERSION_NO"));
                        versionMap.put("FILE_TYPE", ds.getValue("FILE_TYPE"));
                        versionMap.put("CHANGED_BY", ds.getValue("CHANGED_BY"));
                        versionMap.put("RESOURCEID", ds.getValue("RESOURCEID"));
                        versionMap.put("ADDRESS", ds.getValue("ADDRESS"));
                        versionMap.put("TIMESTAMP", ds.getValue("TIMESTAMP"));
                        versionMap.put("RESOURCENAME", ds.getValue("RESOURCENAME"));
                        versionMap.put("DISPLAYTYPE", ds.getValue("DISPLAYTYPE"));
                        foundList.add(versionMap);
                    }
                    try {
                        String jsMethod = "populateNCMConfigSearchResults";
                        Map jsonString = new HashMap();
                        // The offset is clamped to the total, so with 250 versions the last batch
                        // reports 250 rather than 300.
                        jsonString.put("offset", (offset > size ? size : offset));
                        jsonString.put("total", size);
                        jsonString.put("configFound", foundList.size() > 0);
                        jsonString.put("versionData", foundList);
                        Map notifObj = new HashMap();
                        notifObj.put(jsMethod, jsonString);
                        // The context attributes are compared by identity, so only sessions
                        // holding the very same object receive the results.
                        for (Object session : PNSProvider.getAllSessions().values()) {
                            HttpSession httpSession = (HttpSession) ((javax.websocket.Session) session).getUserProperties().get("httpSession");
                            if (httpSession.getAttribute("ADVANCED_CONFIG_SEARCH_WEBCONEXT") == this.session.getAttribute("ADVANCED_CONFIG_SEARCH_WEBCONEXT")) {
                                PNSProvider.sendToSession((Session) session, APIUtil.getInstance().mapToJSONObject(notifObj).toString());
                            }
                        }
                    } catch (Exception ex) {
                        LOGGER.log(Level.SEVERE, "Exception in config search due to", ex);
                    }
                } catch (Exception e) {
                    LOGGER.log(Level.SEVERE, "Exception is:", e);
                } finally {
                    NCMServerUtil.closeDataSet(ds);
                    NCMServerUtil.closeConnection(conn);
                }
            }
            // Sent after the loop whether it ran to the end or stopped because the search was
            // deactivated; "searchDone" marks this as the final message.
            try {
                String jsMethod = "populateNCMConfigSearchResults";
                Map jsonString = new HashMap();
                jsonString.put("searchDone", true);
                jsonString.put("offset", (offset > size ? size : offset));
                jsonString.put("total", size);
                jsonString.put("resultCount", configFound);
                Map notifObj = new HashMap();
                notifObj.put(jsMethod, jsonString);
                for (Object session : PNSProvider.getAllSessions().values()) {
                    HttpSession httpSession = (HttpSession) ((javax.websocket.Session) session).getUserProperties().get("httpSession");
                    if (httpSession.getAttribute("ADVANCED_CONFIG_SEARCH_WEBCONEXT") == this.session.getAttribute("ADVANCED_CONFIG_SEARCH_WEBCONEXT")) {
                        PNSProvider.sendToSession((Session) session, APIUtil.getInstance().mapToJSONObject(notifObj).toString());
                    }
                }
            } catch (Exception ex) {
                LOGGER.log(Level.SEVERE, "Exception in config search due to", ex);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs even after a failure, so isActiveSearch is false afterwards and no session
            // matches this search's context any longer.
            NCMSearchUtil.deActivateSearch(session);
        }
    }

    /**
     * True only when the session exists and its ADVANCED_CONFIG_SEARCH attribute equals "ENABLE",
     * ignoring case; changing or removing that attribute elsewhere stops the crawl at the next
     * batch boundary.
     */
    protected boolean isActiveSearch() {
        String advancedConfigSearch = "";
        if (session != null && session.getAttribute("ADVANCED_CONFIG_SEARCH") != null) {
            advancedConfigSearch = (String) session.getAttribute("ADVANCED_CONFIG_SEARCH");
        }
        return "ENABLE".equalsIgnoreCase(advancedConfigSearch);
    }

}
