/*
 * Reads a switch's hardware properties through SNMPCiscoHardwarePropPopulator and stores them in
 * the CiscoSwitch row with the same resource id. The resource id comes from the NCMDevices row in
 * the passed DataObject. It is used both to query the device and to look up the stored row. Byte
 * counts become truncated kilobyte strings and the config register becomes a hex string.
 * Exceptions are logged and reported as a false return instead of being rethrown.
 */
package com.adventnet.ncm.deviceconfig.util;

import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.protocol.connector.cci.ProtocolTableRecord;

import java.util.logging.Level;
import java.util.logging.Logger;

public class SNMPCiscoSwitchHardwarePropPopulator {

    private static Logger logger = Logger.getLogger(SNMPCiscoSwitchHardwarePropPopulator.class.getName());

    /**
     * Reads the hardware properties of the switch and updates its CiscoSwitch row
     * @param dobj holding the NCMDevices row of the resource
     * @param personality of the resource
     * @param protocol of communication for retrieving the credentials
     * @return true if the properties were updated, false on any error
     */
     public static boolean populate(DataObject dobj, String personality, String protocol) throws NCMException {
        logger.log(Level.FINEST, "populate called in SNMPCiscoSwitchHardwarePropPopulator");
        try {
            Persistence persistence = NCMLookupUtil.getInstance().getPersistence();

            Row resourceRow = dobj.getFirstRow("NCMDevices");
            Long resourceId = (Long)resourceRow.get("RESOURCEID");
            logger.log(Level.FINE, "ResourceId in SNMPCiscoSwitchHardwarePropPopulator is : "+resourceId);
            logger.log(Level.FINE, "Resource Personality in SNMPCiscoHardwarePropPopulator : "+personality);

            // Only the first record is read, so next() must position the cursor before any label
            // is fetched.
            ProtocolTableRecord ptr = SNMPCiscoHardwarePropPopulator.executeCommandsAndGetProperties(resourceId, personality, protocol);
            ptr.next();

            // Each cast expects an Integer or null; any other type throws ClassCastException,
            // which the catch below turns into false.
            Integer processorRam = (Integer)ptr.getObjectByLabel("PROCESSORRAM");
            Integer nvRamSize = (Integer)ptr.getObjectByLabel("NVRAMSIZE");
            Integer flashSize = (Integer)ptr.getObjectByLabel("FLASHSIZE");
            Integer configRegister = (Integer)ptr.getObjectByLabel("CONFIGREGISTER");

            Row ciscoRow = new Row("CiscoSwitch");
            ciscoRow.set("RESOURCEID", resourceId);
            // The lookup uses RESOURCEID alone, and the fetched row replaces the template so the
            // update targets the stored row.
            DataObject propDO = persistence.get("CiscoSwitch", ciscoRow);

            ciscoRow = propDO.getFirstRow("CiscoSwitch");

            if(processorRam != null) {
                // Integer division truncates, so 262144 becomes "256K" and 1500 becomes "1K".
                int processorRamInKB = processorRam.intValue()/1024;
                ciscoRow.set("DRAMSIZE", processorRamInKB+"K");
            }
            if(nvRamSize != null) {
                int nvRamInKB = nvRamSize.intValue()/1024;
                ciscoRow.set("NVRAMSIZE", nvRamInKB+"K");
            }
            if(flashSize != null) {
                int flashInKB = flashSize.intValue()/1024;
                ciscoRow.set("FLASHSIZE", flashInKB+"K");
            }
            if(configRegister != null) {
                // For example, 8450 becomes "0x2102". A negative value prints as its unsigned
                // form, so -1 becomes "0xffffffff".
                ciscoRow.set("CONFIGREGISTER", "0x"+Integer.toHexString(configRegister.intValue()));
            }

            logger.log(Level.FINE, "Cisco Switch Row is : "+ciscoRow);

            // Null properties were skipped above, so their stored columns keep their old values
            // when persistence.update writes propDO.
            propDO.updateRow(ciscoRow);

            logger.log(Level.FINEST, "Data Object is : "+propDO);
            persistence.update(propDO);
        }
        catch(Exception ex) {
            // The caller learns of failure only through the false return.
            logger.log(Level.INFO, "Exception while populating hardware properties in SNMPCiscoSwitchHardwarePropPopulator", ex);
            return false;
        }
        return true;
    }
}
