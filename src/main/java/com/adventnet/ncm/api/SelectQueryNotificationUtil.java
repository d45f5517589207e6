/*
 * Recomputes the STATUS column of NCMResourceStateHolder for a set of devices, through a lazily
 * created shared instance. Both update paths fetch NCMDevices and its related state tables for the
 * given resource ids in one persistence read. Each device's status then comes from one other
 * table: credential validity when a device becomes managed, or managed state when its credentials
 * change. Changes are made only on the returned DataObject and nothing here writes them to the
 * database, so the caller must persist it. Any exception is logged and makes the result null.
 */
package com.adventnet.ncm.api;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SelectQueryNotificationUtil {

    private static final Logger LOGGER = Logger.
            getLogger(RESTApiQueryUtil.class.getName());

    /**
     * Status strings written into NCMResourceStateHolder.STATUS; these three are the only values
     * the update methods set.
     */
    private String disabled = "DISABLED";
    private String ready = "READY";
    private String notready = "NOTREADY";

    private static SelectQueryNotificationUtil instance = null;
    private RelationalAPI relapi = RelationalAPI.getInstance();

    private SelectQueryNotificationUtil() {

    }

    /**
     * Creates the instance on the first call and hands back that same object on later calls.
     */
    public static SelectQueryNotificationUtil getInstance()
    {
        if(instance==null)
        {
            instance = new SelectQueryNotificationUtil();
        }
        return instance;
    }

    public DataObject updateManagedResourceStateHolder(Long resourceIdArr[], boolean managed) {
        try {
            Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
            String finalStatus = null;
            DataObject commonDO = null;
            List list = new ArrayList();
            list.add("NCMDevices");
            list.add("NCMResourceStateHolder");
            list.add("NCMCredentialValidity");
            // One criteria covers the whole id array, so the three tables are loaded for all
            // devices in a single read.
            Criteria cri = new Criteria(new Column("NCMDevices", "RESOURCEID"), resourceIdArr, 8);
            DataObject dataObject = persistence.get(list, cri);
            // Unmanaging skips the per-device loop: STATUS is set to DISABLED through the
            // DataObject at table level, whatever the credential validity is.
            if (!managed) {
                dataObject.set("NCMResourceStateHolder", "STATUS", disabled);
            } else if (dataObject.containsTable("NCMDevices")) {
                // Example: a device whose credential row has VALIDITY true becomes READY, and one
                // with false or with no credential row becomes NOTREADY; a device without a state
                // holder row is left untouched.
                for (int i = 0; i < resourceIdArr.length; i++) {
                    Long resId = resourceIdArr[i];
                    Row rshRow = dataObject.getRow("NCMResourceStateHolder", new Criteria(new Column("NCMResourceStateHolder", "RESOURCEID"), resId, 0));
                    Row cvRow = dataObject.getRow("NCMCredentialValidity", new Criteria(new Column("NCMCredentialValidity", "RESOURCEID"), resId, 0));
                    if (rshRow != null) {
                        if (cvRow != null) {
                            // A credential row whose VALIDITY is null fails the unboxing, which is
                            // caught below and makes the whole call return null.
                            boolean validity = (Boolean) cvRow.get("VALIDITY");
                            finalStatus = validity ? ready : notready;
                            rshRow.set("STATUS", finalStatus);
                        }
                        else {
                            rshRow.set("STATUS",notready);
                        }
                        dataObject.updateRow(rshRow);
                    }
                }
            }
            LOGGER.log(Level.FINEST, "NCMResourceStateHolder is successfully updated.");
            return dataObject;
        } catch (Exception exec) {
            LOGGER.log(Level.SEVERE, "Exception while populating the NCMResourceStateHolder table.");
            return null;
        }
    }
    /**
     * Wraps a single id in a one-element array so the array version does all the work.
     */
    public DataObject updateCredentialResourceStateHolder(Long resourceId, boolean validCred) {
        Long[] idArr = new Long[1];
        idArr[0] = resourceId;
        return updateCredentialResourceStateHolder(idArr, validCred);
    }

    /**
     * Example: a managed device with validCred true gets READY and with false gets NOTREADY; an
     * unmanaged device, or one with no ManagedStateHolder row, gets DISABLED whatever validCred
     * is.
     */
    public DataObject updateCredentialResourceStateHolder(Long resourceIdArr[], boolean validCred) {
        try {
            Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
            String finalStatus = null;
            DataObject commonDO = null;
            List list = new ArrayList();
            list.add("NCMDevices");
            list.add("ManagedStateHolder");
            list.add("NCMResourceStateHolder");
            Criteria cri = new Criteria(new Column("NCMDevices", "RESOURCEID"), resourceIdArr, 8);
            DataObject dataObject = persistence.get(list, cri);
            if (dataObject.containsTable("NCMDevices")) {

                for (int i = 0; i < resourceIdArr.length; i++) {
                    Long resId = resourceIdArr[i];
                    Row rshRow = dataObject.getRow("NCMResourceStateHolder", new Criteria(new Column("NCMResourceStateHolder", "RESOURCEID"), resId, 0));
                    Row mshRow = dataObject.getRow("ManagedStateHolder", new Criteria(new Column("ManagedStateHolder", "RESOURCEID"), resId, 0));
                    if (rshRow != null) {
                        if (mshRow != null) {
                            boolean isManaged = (Boolean) mshRow.get("MANAGED");
                            if (isManaged) {
                                finalStatus = validCred ? ready : notready;
                            } else {
                                finalStatus = disabled;
                            }
                            rshRow.set("STATUS", finalStatus);
                        } else {
                            rshRow.set("STATUS", disabled);
                        }
                        dataObject.updateRow(rshRow);
                    }
                }
            }
            LOGGER.log(Level.FINEST, "NCMResourceStateHolder is successfully updated.");
            return dataObject;
        } catch (Exception exec) {
            LOGGER.log(Level.SEVERE, "Exception while populating the NCMResourceStateHolder table.");
            return null;
        }
    }

}
