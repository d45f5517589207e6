/*
 * Creates device connectors by reflection: it looks up the connector class name stored for a
 * resource and calls that class's constructor taking a Long. getConnector and getRESTAPIConnector
 * have identical bodies and are static, so the singleton from getInstance holds no state.
 */
package com.adventnet.ncm.devicemgmt.api;

import com.adventnet.ncm.api.NCMConfigletDBUtil;

import java.lang.reflect.Constructor;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DeviceRESTAPIConnectionMgr {

    private static final Logger LOGGER = Logger.getLogger(DeviceRESTAPIConnectionMgr.class.getName());
    /**
     * Created on the first getInstance call.
     */
    private static DeviceRESTAPIConnectionMgr instance = null;

    public static DeviceRESTAPIConnectionMgr getInstance() {
        if (instance == null) {
            instance = new DeviceRESTAPIConnectionMgr();
        }
        return instance;
    }

    public static DeviceRESTAPIConnector getConnector(Long resourceId) {
        Map connector = NCMConfigletDBUtil.getInstance().getRestConnectorDetails(resourceId);
        // Returns null when there are no connector details or no CONNECTOR key. A class that is
        // missing, has no public Long constructor or is not a DeviceRESTAPIConnector throws inside
        // the try, and that is logged and also gives null.
        if (connector != null && connector.containsKey("CONNECTOR")) {
            String className = (String) connector.get("CONNECTOR");
            try {
                Constructor c = Class.forName(className).getConstructor(Long.class);
                return (DeviceRESTAPIConnector) c.newInstance(resourceId);
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Unable to get the connctor due to :: ", e);
            }
        }
        return null;
    }

    public static DeviceRESTAPIConnector getRESTAPIConnector(Long resourceId) {
        // Same lookup and construction as getConnector, with the same null results.
        Map connector = NCMConfigletDBUtil.getInstance().getRestConnectorDetails(resourceId);
        if (connector != null && connector.containsKey("CONNECTOR")) {
            String className = (String) connector.get("CONNECTOR");
            try {
                Constructor c = Class.forName(className).getConstructor(Long.class);
                return (DeviceRESTAPIConnector) c.newInstance(resourceId);
            } catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Unable to get the connctor due to :: ", e);
            }
        }
        return null;
    }
}
