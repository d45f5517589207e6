/*
 * Records product usage statistics, either as name and value pairs in the METrackParams table or
 * as click counts through EvaluatorTrackerUtil, from a lazily created shared instance.
 * Construction fills a fixed list of parameter names kept in METrackParams and loads a properties
 * file that maps other names to tracker modules. A write either overwrites a value or, for
 * counters, parses the stored value and adds one. Each write reads the matching rows, changes them
 * in a DataObject and persists it with one update call. Failures are printed or logged and
 * reported as false or null rather than thrown.
 */
package com.adventnet.ncm.api;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.me.metracker.EvaluatorTrackerUtil;
import com.adventnet.me.opmanager.server.util.LicenseUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class UserStatisticsTracker {

    private static final Logger LOGGER = Logger.getLogger(UserStatisticsTracker.class.getName());
    private static UserStatisticsTracker instance = null;

    /**
     * Set by the first addTimeForFirstDevice call, so later calls skip the database lookup for the
     * rest of this instance's life.
     */
    private boolean notAColdStart = false;

    /**
     * Names counted in METrackParams by addOrIncrementNCMClientStatistics; any other name goes to
     * the click tracker instead. Matching is exact and case sensitive, since List.contains uses
     * String.equals.
     */
    private List<String> meTrackParamsProperties;
    /**
     * Maps a statistic name to the tracker module whose click count it increments; it is empty
     * when the mapping file cannot be read.
     */
    private Properties propertyToModuleMap;

    //The module name for which stats is tracked for properties having no mapping in NCMUserStatisticsMapping.properties
    public static final String GENERAL_TRACK_MODULE_NAME = "NCM_General";

    {
        // Runs before the constructor body, so both fields exist before
        // populatePropertyToModuleMap loads the mapping file into propertyToModuleMap.
        meTrackParamsProperties = Arrays.asList(new String[]{"getting_started", "ChangeMgmt", "Compliance", "Inventory",
        "Dashboard", "Tools", "Reports", "gs_ncm_discovery","gs_devices_cred","discovery_execute_now","discovery_now",
         "gs_ncm_adddevice","terminal_inventoried","terminal_inventory_open","terminal_custom","terminal_custom_open",
        "shared_dt", "country_code", "invalid_user", "eval_user", "ams_expired","asf_expired","ProductName","StartTime",
        "FirstDeviceTime", "ncmee_sync_sch_nos", "ncmee_sync_issue_nos", "ncmee_sync_sch_dis_iss_nos"});

        propertyToModuleMap = new Properties();
    }
    private UserStatisticsTracker() {

        populatePropertyToModuleMap();
    }

    /**
     * Created on the first call and returned unchanged afterwards, so the mapping file is read
     * once.
     */
    public static UserStatisticsTracker getInstance() {
        if (instance == null) {
            instance = new UserStatisticsTracker();
        }
        return instance;
    }

    /**
     * Populates the map used to move properties to Module whose click is to updated
     */
    private void populatePropertyToModuleMap() {
        try {
            // The file is resolved under PureUtils.rootDir as
            // conf/ncm/NCMUserStatisticsMapping.properties.
            File file = new File(PureUtils.rootDir + "conf" + File.separator + "ncm" + File.separator + "NCMUserStatisticsMapping.properties");
            propertyToModuleMap.load(new FileInputStream(file));
        } catch (Exception e) {
            e.printStackTrace();
            // A failed load leaves an empty map, so every name outside the fixed list is then
            // counted under NCM_General.
            propertyToModuleMap = new Properties();
        }
    }

    /**
     * Returns the stored PARAM_VALUE for the name, or null when no row exists or the lookup fails;
     * addTimeForFirstDevice relies on that null to detect a missing value.
     */
    public String getNCMClientStatistics(String propertyName) {

        String propertyValue = null;
        try {
            Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
            Criteria cri = new Criteria(new Column("METrackParams", "PARAM_NAME"), propertyName, 0);
            DataObject dObj = persistence.get("METrackParams", cri);
            Row clientPropRow = null;

            if (dObj.containsTable("METrackParams")) {
                clientPropRow = dObj.getFirstRow("METrackParams");
                propertyValue = (String) clientPropRow.get("PARAM_VALUE");
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error while finding client statistics : " + propertyName + " due to, ", e);
        }
        return propertyValue;
    }

    /**
     * Returns true once the combined update succeeds, and false on any exception, which is
     * printed.
     */
    public boolean updateNCMClientStatistics(Map<String, String> statisticsMap) {

        try {
            Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
            //get Existing properties in db
            Criteria cri = new Criteria(new Column("METrackParams", "PARAM_NAME"), statisticsMap.keySet().toArray(), 8);
            //DataObject for client properties that needs to be updated
            DataObject dObj = persistence.get("METrackParams", cri);

            // Each key is matched against the rows loaded by the single read above. A found row
            // gets the new value and timestamp, a missing one is added as a new row, and the one
            // update call below writes both kinds together. Example: with keys A and B where only
            // A is stored, A is updated and B is inserted.
            for (String propertyName : statisticsMap.keySet()) {
                String propertyValue = statisticsMap.get(propertyName);
                Criteria crit = new Criteria(new Column("METrackParams", "PARAM_NAME"), propertyName, 0);
                Row clientPropRow = null;
                if ((clientPropRow = dObj.getRow("METrackParams", crit)) != null) {
                    clientPropRow.set("PARAM_VALUE", propertyValue);
                    clientPropRow.set("LAST_UPDATED_TIME", System.currentTimeMillis());
                    dObj.updateRow(clientPropRow);
                } else {//Insert as there is no existing data for this parameter in DB
                    clientPropRow = new Row("METrackParams");
                    clientPropRow.set("PARAM_NAME", propertyName);
                    clientPropRow.set("PARAM_VALUE", propertyValue);
                    clientPropRow.set("LAST_UPDATED_TIME", System.currentTimeMillis());
                    dObj.addRow(clientPropRow);
                }
            }
            persistence.update(dObj);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public boolean updateNCMClientStatistics(String propertyName, String propertyValue) {

        try {
            Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
            Criteria cri = new Criteria(new Column("METrackParams", "PARAM_NAME"), propertyName, 0);
            DataObject dObj = persistence.get("METrackParams", cri);
            Row clientPropRow = null;

            // Only the first row with this name is changed, which assumes PARAM_NAME holds one row
            // per name; when there is none, a new row is inserted instead.
            if (dObj.containsTable("METrackParams")) {
                clientPropRow = dObj.getFirstRow("METrackParams");
                clientPropRow.set("PARAM_VALUE", propertyValue);
                clientPropRow.set("LAST_UPDATED_TIME", System.currentTimeMillis());
                dObj.updateRow(clientPropRow);
            } else {//Insert as there is no existing data for this parameter in DB
                clientPropRow = new Row("METrackParams");
                clientPropRow.set("PARAM_NAME", propertyName);
                clientPropRow.set("PARAM_VALUE", propertyValue);
                clientPropRow.set("LAST_UPDATED_TIME", System.currentTimeMillis());
                dObj.addRow(clientPropRow);
            }
            persistence.update(dObj);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * if propertyName is one of the METrackParams properties then increment its count in METrackParams,
     * else increment the click count in the ME tracker for the module mapped in NCMUserStatisticsMapping.properties
     * @param propertyName
     * @return false if the update failed
     */
    public boolean addOrIncrementNCMClientStatistics(String propertyName) {

        try {

            // Names in the fixed list are counters stored as decimal strings in METrackParams.
            if (meTrackParamsProperties.contains(propertyName)) {
                Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
                Criteria cri = new Criteria(new Column("METrackParams", "PARAM_NAME"), propertyName, 0);
                DataObject dObj = persistence.get("METrackParams", cri);
                Row clientPropRow = null;


                if (dObj.containsTable("METrackParams")) {
                    clientPropRow = dObj.getFirstRow("METrackParams");
                    String propValue = (String) dObj.getFirstValue("METrackParams", "PARAM_VALUE");
                    Integer propcount;
                    try {
                        // Example: a stored value of "41" is written back as "42". A value that is
                        // not a whole number makes parseInt throw, and the method returns false
                        // before anything is persisted.
                        propcount = Integer.parseInt(propValue);
                        clientPropRow.set("PARAM_VALUE", String.valueOf(++propcount));
                        clientPropRow.set("LAST_UPDATED_TIME", System.currentTimeMillis());
                        dObj.updateRow(clientPropRow);
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                } else {//Insert as there is no existing data for this parameter in DB
                    clientPropRow = new Row("METrackParams");
                    clientPropRow.set("PARAM_NAME", propertyName);
                    // A counter seen for the first time starts at 1, so the first call records one
                    // use.
                    clientPropRow.set("PARAM_VALUE", "1");
                    clientPropRow.set("LAST_UPDATED_TIME", System.currentTimeMillis());
                    dObj.addRow(clientPropRow);
                }
                persistence.update(dObj);

            } else {//need to increment click count in me tracker tables
                String module = null;
                // Names absent from the mapping file are counted under GENERAL_TRACK_MODULE_NAME,
                // and the name itself is passed along with the module.
                if (propertyToModuleMap.containsKey(propertyName)) {
                    module = propertyToModuleMap.getProperty(propertyName);
                } else {
                    module = GENERAL_TRACK_MODULE_NAME;
                }
                EvaluatorTrackerUtil.getInstance().addOrIncrementClickCountForTrialUsers(module, propertyName);
            }
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public void insertClientStatistics() {

        try {
            // Stores the product name and the current time in milliseconds as StartTime,
            // overwriting any earlier values on each call. The two writes are separate, so one can
            // succeed while the other fails.
            String productName = getProductName();
            String productStartTime = String.valueOf(GregorianCalendar.getInstance().getTimeInMillis());

            updateNCMClientStatistics("ProductName", productName);
            updateNCMClientStatistics("StartTime", productStartTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void addLocaleDetails() {

        // Stores the JVM default locale's country as a human-readable display name rather than a
        // code.
        updateNCMClientStatistics("Country_Code", Locale.getDefault().getDisplayCountry());
    }

    public void addTimeForFirstDevice() {
        // The database is consulted only on the first call per instance. The value is written only
        // when absent, so the first recorded time survives restarts.
        if (!notAColdStart) {
            if (getNCMClientStatistics("FirstDeviceTime") == null) {
                updateNCMClientStatistics("FirstDeviceTime", String.valueOf(GregorianCalendar.getInstance().getTimeInMillis()));
            }
            notAColdStart = true;
        }
    }

    public String getProductName() {
        String productName = null;
            if (NmsUtil.isOPM) {
                productName = "OPM";
            } else if (NmsUtil.isOPMPLUS) {
                productName = "OPMPlus";
            } else if (NmsUtil.isOpUtils) {
                productName = "OPU";
            } else if (NmsUtil.isFWA) {
                productName = "FWA";
            }
            // This chain fixes the returned name: FWADE when isFWADistributed, NFA when either
            // NetFlow flag is set, NCM when isNCM, and otherwise the name reported by LicenseUtil.
            if (NmsUtil.isFWADistributed) {
                productName = "FWADE";
            } else if (NmsUtil.isNetFlow || NmsUtil.isNetFlowDE) {
                productName = "NFA";
            } else if (NmsUtil.isNetFlowDE) {
                productName = "NFADE";
            } else if (NmsUtil.isNCM) {
                productName = "NCM";
            } else {
                productName = LicenseUtil.getProductName();
            }
        return productName;
    }
}
