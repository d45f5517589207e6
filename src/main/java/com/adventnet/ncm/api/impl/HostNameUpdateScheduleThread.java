/*
 * Writes host names from a map of resource id to name into the RESOURCENAME column of NCMDevices
 * as one batch. It loads the matching rows in a single query, edits them in memory and persists
 * the whole DataObject once. After the update it pushes a grid refresh, and on a valid
 * installation with server role 2 it also sends a copy to the central server. All errors are
 * logged and end the run.
 */
package com.adventnet.ncm.api.impl;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.api.NCMPushNotificationUtil;
import com.adventnet.ncm.ncmee.NCMEEDataCollector;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

import java.util.HashMap;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.json.JSONException;

// This class updates the hostname in db for all the resources listed in the map (resource id -> host name)

class HostNameUpdateScheduleThread implements Runnable {
    private static Logger logger = Logger.getLogger(HostNameUpdateScheduleThread.class.getName());
    /**
     * Values are written to RESOURCENAME as they are. The constructor keeps this same map object,
     * so changes made to it before run() are used.
     */
    HashMap map = null;
    public HostNameUpdateScheduleThread(HashMap map) throws JSONException{
        this.map = map;
    }
    
    public void run() {
        try {
            // Limiting the query to the map's keys means findRow below can only hit rows in this
            // batch. A null map fails here and is caught by the outer handler.
            Criteria criteria = new Criteria(new Column("NCMDevices","RESOURCEID"),map.keySet().toArray(),8);
            SelectQuery queryImpl = new SelectQueryImpl(new Table("NCMDevices"));
            queryImpl.addSelectColumn(new Column("NCMDevices","RESOURCEID"));
            queryImpl.addSelectColumn(new Column("NCMDevices","RESOURCENAME"));
            queryImpl.setCriteria(criteria);
            Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
            DataObject dobj = persistence.get(queryImpl);
            Row res_row = null;
          
              for (Iterator it = map.keySet().iterator();it.hasNext();) {
                  Object key = it.next();
                  res_row = new Row("NCMDevices");
                  res_row.set("RESOURCEID",key);
                  // A key with no row in NCMDevices is skipped, so the rest of the batch is still
                  // saved.
                  res_row = dobj.findRow(res_row);
                  if (res_row == null) {
                      continue;
                  }
                  res_row.set("RESOURCENAME",map.get(key));
                  dobj.updateRow(res_row);
              }
            // The clone is taken before persistence.update, and it is this copy that is sent to
            // the central server.
            DataObject clonedObj = (DataObject) dobj.clone();
            persistence.update(dobj);
            NCMPushNotificationUtil.getInstance().crudAlertInstantlyNCMGrid("UPDATE", "NCMDevices");
            if( NCMEEUtil.getInstance().isValidInstallation() && NmsUtil.getServerRole()==2 ) {
                try {
                    NCMEEDataCollector.getInstance().sendLastOperationDataToCentral(clonedObj, false, 1);
                }
                catch(Exception e) {
                    e.printStackTrace();
                }            
            } 
        } 
        catch (Exception e) {
            // A query or update failure stops the whole batch before the notification, and nothing
            // is rethrown out of run().
            e.printStackTrace();
            logger.log(Level.SEVERE, "Exception in HostNameUpdateScheduleThread while updating HostName", e);
        }
    }
}
