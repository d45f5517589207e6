/*
 * Collects a device's hardware properties, then refreshes its interface, inventory and VLAN data.
 * The one-argument executeWF looks up the protocol and personality, maps TELNET to CLI and
 * delegates. CLI or SSH go to a command-based path and SNMP to a per-personality populator; any
 * other protocol skips hardware collection. The command path runs each mapper record for the
 * hardware operation, optionally wrapped in enable and exit mode records, turns the tabular
 * response into a column map and writes matching columns into the device rows. Interface,
 * inventory and VLAN steps then run in order, each catching and logging its own exceptions so one
 * failure does not stop the next.
 */
package com.adventnet.ncm.deviceconfig.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.api.NCMConfigletDBUtil;
import com.adventnet.ncm.api.NCMInterfaceDetails;
import com.adventnet.ncm.api.impl.InventoryRESTApiModule;
import com.adventnet.ncm.config.ExecutableRecordResult;
import com.adventnet.ncm.config.ExecutableTargetResult;
import com.adventnet.ncm.devicemgmt.utils.DeviceMgmtUtils;
import com.adventnet.ncm.devicemgmt.utils.NCMConfigurationUtil;
import com.adventnet.ncm.devicemgmt.utils.NCMDeviceRESTUtil;
import com.adventnet.ncm.devicemgmt.utils.NCMPersonalityConfigurationUtil;
import com.adventnet.ncm.ncmee.NCMEEDataCollector;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.util.NCMHardwarePropsUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.SystemProperties;
import com.adventnet.nms.topo.mapper.MapperAPI;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.protocol.connector.cci.ProtocolResponseRecord;
import com.adventnet.protocol.connector.cci.ProtocolTableRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Lazily created singleton; the two collaborators are fetched once in the constructor and shared
 * by every call on the instance.
 */
public class HardwareWorkflowsExecutor {

    private static Logger logger = Logger.getLogger(HardwareWorkflowsExecutor.class
            .getName());

    /**
     * Set only by getInstance, which creates it on the first call while holding the class lock.
     */
    private static HardwareWorkflowsExecutor instance = null;

    private DeviceMgmtUtils deviceMgmtUtils = null;

    /**
     * Used by the CLI and SNMP paths for the template query, resource reads and the final resource
     * save; it stays null if the constructor's lookup throws, because that exception is only
     * logged.
     */
    private Persistence persistence = null;

    /**
     * Mapper operation whose ProtocolInformation and RecordInformation rows define the hardware
     * commands for a personality and protocol.
     */
    private static final String HARDWARE_PROP_MAPPER_OP_NAME = "GET_HARDWARE";

    /**
     * Operation name passed to executeCommand and quoted in the failure message, separate from the
     * mapper operation name above.
     */
    private static final String COMMAND_HARDWARE_OPERATION_NAME = "GET_DEVICE_HARDWARE_PROPERTIES";
    
    /**
     * Optional mapper operations that wrap each hardware record in enable mode; they apply only
     * when the enter operation exists for the personality and protocol.
     */
    private static final String ENTER_ENABLE_MODE_MAPPER_OP_NAME = "ENTER_ENABLE_MODE";

    private static final String EXIT_ENABLE_MODE_MAPPER_OP_NAME = "EXIT_ENABLE_MODE";

    /**
     * Failures while fetching collaborators are logged, not thrown, so the singleton can exist
     * with null fields.
     */
    private HardwareWorkflowsExecutor() {
        try {
            deviceMgmtUtils = DeviceMgmtUtils.getInstance();
            persistence = NCMLookupUtil
                    .getInstance().getPersistence();
        } catch (Exception e) {
            logger.log(Level.SEVERE,
                    "Exception in creating HardwareWorkflowsExecutor instance", e);
        }
    }

    /**
     * Synchronized on the class so concurrent first calls still create only one instance.
     */
    public synchronized static HardwareWorkflowsExecutor getInstance() {
        if (instance == null) {
            instance = new HardwareWorkflowsExecutor();
        }
        return instance;
    }

    /**
     * Only the first PROTOCOLNAME value of the returned protocol details is used.
     */
    public void executeWF(Long resourceId) throws Exception {

        //Get ProtocolDetails for this ResourceId.
        long resIdlongArr[] = { resourceId };
        DataObject protocolDO = NCMServerUtil.getProtocolDetailsForResource(resIdlongArr);
        String protocol = (String) protocolDO.getFirstValue("NCMProtocol",
                "PROTOCOLNAME");
        // The overload below recognizes only CLI, SSH and SNMP, so TELNET is renamed to reach the
        // command-based path.
        if (protocol.equals("TELNET")) {
            protocol = "CLI";
        }

        //Get personality for this ResourceId.
        String personality = NCMServerUtil.getPersonality(resourceId);

        executeWF(resourceId, personality, protocol);
    }

    /**
     * Order matters: hardware properties are collected first, then interface details, then
     * inventory and VLAN discovery.
     */
    public void executeWF(Long resourceId, String personality, String protocol)
            throws Exception {

        logger.log(Level.FINEST,
                "executeWF called in HardwareWorkflowsExecutor" + " Personality : "
                        + personality + " Protocol : " + protocol);
        
        // In demo mode the call waits thirty seconds and returns without touching the device or
        // running any later step.
        if(NCMServerUtil.IS_DEMO) { // demo purpose
        	try {
				Thread.sleep(30000);
			}
			catch (Exception e) {
				logger.finest("Exception while trying to sleep in HardwareWorkflowsExecutor "+e);
			}
        	return;
        }

        // A protocol other than CLI, SSH or SNMP skips hardware collection but still runs the
        // interface, inventory and VLAN steps below.
        if (protocol.equals("CLI") || protocol.equals("SSH")) {
            populateHardwarePropertiesThroughCLI(resourceId, personality, protocol);
        } else if (protocol.equals("SNMP")) {
            populateHardwarePropertiesThroughSNMP(resourceId, personality, protocol);
        }
        
	    // Stays true unless REST interface discovery completes without throwing, so the
	    // protocol-based interface update below serves as the fallback.
	    boolean updateIntf=true;
		if(NCMConfigletDBUtil.getInstance().hasRESTCredentials(resourceId)) {
			try{
				NCMDeviceRESTUtil.getInstance().populateInterfaceDetails(resourceId);
				updateIntf=false;
			}
			catch(Exception e){
				logger.log(Level.SEVERE, "@@@ Exception while discovering interface details @@@", e);
			}
		}
	
	    try {
	        if(updateIntf) {
				// Defaults to enabled: an absent property or "true" in any case runs discovery,
				// while any other value, such as "false", turns it off.
				String enableInterfaceDisc = SystemProperties.getInstance().get("ncm.backup.enable.interfaceDisc");
	        	if(enableInterfaceDisc == null || "true".equalsIgnoreCase(enableInterfaceDisc)) {
	        		InventoryRESTApiModule.updateNCMInterfaceDetails(resourceId,protocol,personality,true);
				}
	        }
	    }
	    catch(Exception e) {
			logger.log(Level.SEVERE, "@@@ Exception while discovering interface details @@@", e);
	    }

	    try{
    		NCMInterfaceDetails.updateCiscoInventory(resourceId, personality);
    	}
    	catch(Exception e) {
			logger.log(Level.SEVERE, "@@@ Exception while discovering vlan details @@@", e);
    	}
    	
    	try {
    		// Same default-on rule as interface discovery: a missing or "true" property runs VLAN
    		// discovery.
    		String enableVlanDisc = SystemProperties.getInstance().get("ncm.backup.enable.VlanDisc");
    		if(enableVlanDisc == null || "true".equalsIgnoreCase(enableVlanDisc)) {
    			InventoryRESTApiModule.discoverVlanDetails(resourceId);
    		}
    	}
    	catch(Exception e) {
			logger.log(Level.SEVERE, "@@@ Exception while discovering vlan details @@@", e);
    	}
    }

    /**
     * Locks the resource, then for each record of the hardware mapper operation builds parallel
     * interaction-id and record-id lists, executes them and copies response columns into the
     * device rows. Afterwards the NCMResource OSTYPE falls back to the template value and the row
     * is saved. Every exception, including the NCMException thrown when the last record fails, is
     * caught by the outer handler and logged, so callers never receive it.
     */
    private void populateHardwarePropertiesThroughCLI(Long resourceId, String personality, String protocol) throws Exception {
        try {
        	DeviceMgmtUtils.getInstance().lockResources(resourceId);
            MapperAPI MapperAPI = NCMLookupUtil.getInstance().getMapperAPI();
            DataObject mapperDO = MapperAPI.getProtocol(personality,
                    HARDWARE_PROP_MAPPER_OP_NAME, protocol);
            // Without a hardware mapper operation for this personality and protocol there is
            // nothing to run, so the method warns and returns.
            if (mapperDO.isEmpty()) {
                logger.log(Level.WARNING, "Unable to populate Hardware Details for resource : "
                        + resourceId + "No Such Mapper Operation defined for : "
                        + personality + " " + protocol);
                return;
            }
            // Only the first INTERACTIONID is used; every record runs under this one interaction
            // spec.
            String interactionId = (String) mapperDO.getFirstValue(
                    "ProtocolInformation",
                    "INTERACTIONID");
            // Fetched once before the loop; an empty result means no record gets enable-mode
            // wrapping.
            DataObject enterEnableModeMapperDO = MapperAPI.getProtocol(personality, ENTER_ENABLE_MODE_MAPPER_OP_NAME, protocol);
            List ispecList = new ArrayList();
            ispecList.add(interactionId);

            Iterator recordRows = mapperDO.getRows("RecordInformation");
            boolean anyOneRecordSucceeded = false;

            // Reads the device template linked to this resource through DEVICETEMPLATEID; its name
            // decides whether wrapping is skipped, and its OSTYPE is the fallback used after the
            // loop.
            SelectQuery sq = new SelectQueryImpl(new Table("NCMDeviceTemplate"));
            sq.addSelectColumn(new Column("NCMDeviceTemplate", "*"));
            sq.addJoin(new Join("NCMDeviceTemplate", "NCMResourcesInfo", new String[] { "DEVICETEMPLATEID" }, new String[] { "DEVICETEMPLATEID" }, 2));
            sq.setCriteria(new Criteria(new Column("NCMResourcesInfo", "RESOURCEID"), resourceId, 0));
            DataObject templateDO = this.persistence.get(sq);
            String deviceTemplateName = (String) templateDO.getFirstValue("NCMDeviceTemplate", "TEMPLATENAME");
            // Templates for which the enable mode commands are not wrapped around the record
            List skipTemplates = new ArrayList();
            skipTemplates.add("Nortel_BayStack_Switch_Direct_CommandLine_Mode");

            // Each record row runs in its own executeCommand call, so a failed record does not
            // undo the writes of an earlier one.
            while (recordRows.hasNext()) {
                Row recordRow = (Row) recordRows.next();
                String recordId = (String) recordRow.get("RECORDID");
                List recordList = new ArrayList();
                recordList.add(recordId);
                // Reset per record so entries from the previous iteration never leak into this
                // call.
                ispecList.clear();
                ispecList.add(interactionId);

                if (!enterEnableModeMapperDO.isEmpty() && !skipTemplates.contains(deviceTemplateName)) {
                	// If ENTER_ENABLE_MODE command exists, execute it, followed by GET_DEVICE_HARDWARE_PROPERTIES command and then EXIT_ENABLE_MODE.
	                String enterEnableModeISpecId = (String) enterEnableModeMapperDO.getFirstValue(
	                        "ProtocolInformation",
	                        "INTERACTIONID");
	                // Enable-mode entries go at index 0 and exit-mode entries at the end, so the
	                // device sees enter, the hardware command, then exit. ispecList is reset at the
	                // start of each record, so every call wraps exactly one hardware command with
	                // one enter and one exit.
	                ispecList.add(0, enterEnableModeISpecId);
                    String enterEnableModeRecId = (String) enterEnableModeMapperDO.getFirstValue(
                            "RecordInformation",
                            "RECORDID");
                    recordList.add(0, enterEnableModeRecId);

                    // Looked up again for each record, and only when enter mode applies; its first
                    // ids are appended after the hardware entry.
                    DataObject exitEnableModeMapperDO = MapperAPI.getProtocol(personality, EXIT_ENABLE_MODE_MAPPER_OP_NAME, protocol);
                    String exitEnableModeISpecId = (String) exitEnableModeMapperDO.getFirstValue("ProtocolInformation", "INTERACTIONID");
                    ispecList.add(exitEnableModeISpecId);
                    String exitEnableModeRecId = (String) exitEnableModeMapperDO.getFirstValue("RecordInformation", "RECORDID");
                    recordList.add(exitEnableModeRecId);
                }

                logger.log(Level.FINEST, "Ispec List is : " + ispecList + " Record List is : "
                        + recordList);

                // One zero delay and one false close-connection flag per record id keeps all four
                // lists the same length; with wrapping that is three entries each, matching enter,
                // hardware and exit.
                List delayList = new ArrayList();
                List closeConnectionList = new ArrayList();
                for (int i = 0; i < recordList.size(); i++) {
                    delayList.add(new Long(0));
                    closeConnectionList.add(new Boolean(false));
                }
                // No user input properties are supplied for the hardware command.
                HashMap userInputProperties = null;
                HashMap configResult = NCMConfigurationUtil.getInstance().executeCommand(
                        COMMAND_HARDWARE_OPERATION_NAME, resourceId, ispecList, recordList,
                        delayList, closeConnectionList, userInputProperties);

                ExecutableTargetResult targetResult = (ExecutableTargetResult) configResult
                        .get("EXECUTION_RESULT");
                String execution_status = targetResult.getExecutionStatus();
                // Latches true on the first SUCCESS and never returns to false for later records.
                if (anyOneRecordSucceeded == false){
                    anyOneRecordSucceeded = execution_status.equals("SUCCESS");
                }

                // A failed record is skipped while more records remain or an earlier one
                // succeeded; only a last record failing with no earlier success throws. Example:
                // two records that both fail — the first is skipped because another follows, the
                // second throws because none succeeded.
                if (execution_status.equals("FAILURE")) {
                    if (recordRows.hasNext() || anyOneRecordSucceeded) {
                        logger.log(Level.SEVERE, "The hardware population record=({0})" +
                                " got failed. Anyhow proceeding with the next record.", recordId);
                        continue;
                    } else {
                        throw new NCMException(
                            "Failure in populating Hardware Properties. "
                            + "Operation " + COMMAND_HARDWARE_OPERATION_NAME + " on Resource"
                            + " with id " + resourceId + " failed. Returned"
                            + " ExecutableTargetResult is " + targetResult);
                    }
                }

                // Looked up by the hardware record id, not the enable-mode ids, so only the
                // hardware command's response is parsed.
                ExecutableRecordResult exeRecordResult = targetResult
                        .getExecutableRecordResult(recordId);
                if (exeRecordResult == null) {
                    throw new NCMException(
                            "ExecutableRecordResult is null."
                                    + " Unable to populate Hardware Details for resource : "
                                    + resourceId + " with personality : " + personality
                                    + " for protocol " + protocol);
                }
                ProtocolResponseRecord prr = exeRecordResult.getNEResult()
                        .getResponseRecord();
                if (prr == null) {
                    throw new NCMException(
                            "ProtocolResponseRecord is null."
                                    + " Unable to populate Hardware Details for resource : "
                                    + resourceId + " with personality : " + personality
                                    + " for protocol " + protocol);
                }
                // The cursor is advanced once before reading, so values come from the first row of
                // tabular data; a response with no columns leaves the device rows untouched.
                ProtocolTableRecord ptr = prr.getTabularData();
                ptr.next();
                if (ptr.getColumnCount() > 0) {
                    // The personality name is passed through the rename helper so it matches the
                    // table name inside the personality data object.
                    String personalityTableName = NCMPersonalityConfigurationUtil.renamePersonalityIfNeeded(personality);

                    HashMap respMap = HardwareWorkflowsExecutor.getResponseInMap(ptr);

                    DataObject inputDO = null;
                    // Each response key is written to whichever of the NCMResource and personality
                    // rows has a column of that name, possibly both; keys matching neither row are
                    // ignored. Exceptions here are printed and the loop continues.
                    try {
                        Row resourcesRow = new Row("NCMDevices");
                        resourcesRow.set("RESOURCEID", resourceId);
                        inputDO = NCMPersonalityConfigurationUtil.getForPersonality(personality, resourcesRow);
                        Row personalityRow = inputDO.getRow(personalityTableName);
                        Row ncmResourceRow = inputDO.getRow("NCMResource");
                        List<String> personalityColumns = personalityRow.getColumns();
                        List<String> ncmResourceColumns = ncmResourceRow.getColumns();

                        Iterator<String> iterator = respMap.keySet().iterator();
                        while (iterator.hasNext()) {
                            String columnName = iterator.next();
                            String columnValue = (String) respMap.get(columnName);
                            if (ncmResourceColumns.contains(columnName)) {
                                ncmResourceRow.set(columnName, columnValue);
                            }
                            if (personalityColumns.contains(columnName)) {
                                personalityRow.set(columnName, columnValue);
                            }
                        }
                        inputDO.updateRow(ncmResourceRow);
                        inputDO.updateRow(personalityRow);
                    }catch(Exception e)
                    {
                        e.printStackTrace();
                    }

                    String newOsVersion = null;
                    String newOsType = null;
                    // Captured before the update so the change check below compares the stored
                    // firmware info with the newly parsed OS type and version.
                    HashMap<String, String> currentFirmwareInfo = NCMHardwarePropsUtil.getFirmwareInfo(resourceId);
                    try {
                        if(respMap != null && respMap.containsKey("OSVERSION")) {
                            newOsVersion = String.valueOf(respMap.get("OSVERSION"));
                        }
                        // newOsType and newOsVersion stay null when the response has no such
                        // column.
                        if(respMap != null && respMap.containsKey("OSTYPE")) {
                            newOsType = String.valueOf(respMap.get("OSTYPE"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                    if(respMap != null) {
                        // Persists the modified rows; the returned object replaces inputDO.
                        inputDO  =  DataAccess.update(inputDO);
                    }
                    NCMHardwarePropsUtil.checkPropertyChangeAndNotify(resourceId, currentFirmwareInfo, newOsType, newOsVersion);
                }
            }
            // Template OSTYPE, used when the resource row has no usable parsed value.
            String osType = (String) templateDO.getFirstValue("NCMDeviceTemplate", "OSTYPE");
            Criteria c1 = new Criteria(new Column("NCMResource", "RESOURCEID"), resourceId, 0);
            DataObject ncmResDo = this.persistence.get("NCMResource", c1);
            Row ncmResRow = ncmResDo.getFirstRow("NCMResource");

            String ostypeParser = (String) ncmResRow.get("OSTYPE");
            // A null, empty or "[NA]" OSTYPE on the resource is replaced by the template's value;
            // for example "[NA]" with template OSTYPE "X" becomes "X".
            if ((ostypeParser == null) || (ostypeParser.isEmpty()) || (ostypeParser.equals("[NA]"))) {
                ostypeParser = osType;
            }
            ncmResRow.set("OSTYPE", ostypeParser);

            try {

                // Runs only for server role 2 on a valid installation, the same condition that
                // gates sending data below.
                if ((NmsUtil.getServerRole() == 2) && (NCMEEUtil.getInstance().isValidInstallation())) {
                    String series = (String) ncmResRow.get("SERIES");
                    String model = (String) ncmResRow.get("MODEL");
                    String osVersion = (String) ncmResRow.get("OSVERSION");
                    String serialNumber = (String) ncmResRow.get("SERIALNUMBER");
                    logger.finest("Serial Number ::: " + serialNumber);
                    ncmResRow.set("SERIES", "");
                    ncmResRow.set("MODEL", "");
                    ncmResRow.set("OSVERSION", "");
                    ncmResRow.set("SERIALNUMBER", "");
                    ncmResRow.set("SERIES", series);
                    ncmResRow.set("MODEL", model);
                    ncmResRow.set("OSVERSION", osVersion);
                    ncmResRow.set("SERIALNUMBER", serialNumber);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ncmResDo.updateRow(ncmResRow);
            // The clone is taken after updateRow and before the conditional save, so the data sent
            // below carries the merged OSTYPE even when the save is skipped.
            DataObject clonedObject = (DataObject) ncmResDo.clone();
            // The resource row is saved only when the template's OSTYPE is neither "[NA]" nor
            // empty.
            if ((!osType.equals("[NA]")) && (!osType.equals(""))) {
                this.persistence.update(ncmResDo);
            }

            try {
                if ((NmsUtil.getServerRole() == 2) && (NCMEEUtil.getInstance().isValidInstallation())) {
                    logger.finest("Resource clonedObject ::: " + clonedObject);
                    // Sends the cloned resource data under the same role and installation
                    // condition as the block above.
                    NCMEEDataCollector.getInstance().sendLastOperationDataToCentral(clonedObject);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        catch(Exception e)
        {
            logger.log(Level.SEVERE, "Exception while executing PopulateHardwareProp Task. No action taken ...", e);
        }
    }

    /**
     * Builds a map from column key to value for the record's current row. Each key is the column
     * label, or the column name when the label is null or reading it throws ResourceException; a
     * leading dollar sign is dropped, so "$OSVERSION" becomes "OSVERSION". String values are
     * trimmed. It returns null when there are no columns, a later duplicate key overwrites an
     * earlier one, and a ResourceException from reading values is rethrown as MapperException.
     */
    private static HashMap getResponseInMap(ProtocolTableRecord protocolTableRecord)
    throws com.adventnet.nms.topo.mapper.MapperException {
        String key = null;
        Object currentValue = null;
        HashMap relationsMap = null;
        try {
            int columnCount = protocolTableRecord.getColumnCount();
            for (int i = 0; i < columnCount; i++) {
                key = null;
                try {
                    key = protocolTableRecord.getColumnLabel(i);
                } catch (javax.resource.ResourceException re) {
                    key = null;
                }
                if (key == null) {
                    key = protocolTableRecord.getColumnName(i);
                }
                if (key.startsWith("$")) {
                    key = key.substring(1);
                }
                currentValue = protocolTableRecord.getObject(i);
                if (currentValue instanceof String) {
                    currentValue = ((String) currentValue).trim();
                }
                if (relationsMap == null) {
                    relationsMap = new java.util.HashMap();
                }
                relationsMap.put(key, currentValue);
            }
            return relationsMap;
        } catch (javax.resource.ResourceException me) {
            throw new com.adventnet.nms.topo.mapper.MapperException(me.getMessage(), me);
        }
    }

    /**
     * Locks the resource, reads its NCMDevices data and hands it to one of five populators chosen
     * by exact personality name; any other personality does nothing. Populator results are only
     * logged, and exceptions are logged rather than thrown.
     */
    private void populateHardwarePropertiesThroughSNMP(Long resourceId, String personality, String protocol) throws Exception {
        try {
        	DeviceMgmtUtils.getInstance().lockResources(resourceId);
            // The row carries only RESOURCEID, which acts as the lookup condition for the
            // NCMDevices read.
            Row resourcesRow = new Row("NCMDevices");
            resourcesRow.set("RESOURCEID", resourceId);
            DataObject resourcesDO = this.persistence.get("NCMDevices", resourcesRow);

            if (personality.equals("CiscoRouter")) {
                logger.finest("Calling SNMPCiscoHardwarePropPopulator to populate Hardware Properties for Resource with Id : " + resourceId);
                boolean result = SNMPCiscoHardwarePropPopulator.populate(resourcesDO, personality, "SNMP");
                logger.finest("Result of calling SNMPCiscoHardwarePropPopulator : " + result);
            } else if (personality.equals("CiscoSwitch")) {
                logger.finest("Calling SNMPCiscoHardwarePropPopulator to populate Hardware Properties for Resource with Id : " + resourceId);
                boolean result = SNMPCiscoSwitchHardwarePropPopulator.populate(resourcesDO, personality, "SNMP");
                logger.finest("Result of calling SNMPCiscoHardwarePropPopulator : " + result);
            } else if (personality.equals("CiscoIAD")) {
                logger.finest("Calling SNMPCiscoIADHardwarePropPopulator to populate Hardware Properties for Resource with Id : " + resourceId);
                boolean result = SNMPCiscoIADHardwarePropPopulator.populate(resourcesDO, personality, "SNMP");
                logger.finest("Result of calling SNMPCiscoIADHardwarePropPopulator : " + result);
            } else if (personality.equals("CiscoAccessPoint")) {
                logger.finest("Calling SNMPCiscoAPHardwarePropPopulator to populate Hardware Properties for Resource with Id : " + resourceId);
                boolean result = SNMPCiscoAPHardwarePropPopulator.populate(resourcesDO, personality, "SNMP");
                logger.finest("Result of calling SNMPCiscoAPHardwarePropPopulator : " + result);
            } else if (personality.equals("CiscoAccessServer")) {
                logger.finest("Calling SNMPCiscoASHardwarePropPopulator to populate Hardware Properties for Resource with Id : " + resourceId);
                boolean result = SNMPCiscoASHardwarePropPopulator.populate(resourcesDO, personality, "SNMP");
                logger.finest("Result of calling SNMPCiscoASHardwarePropPopulator : " + result);
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in populating Hardware properties thru SNMP. No action taken...", e);
        }
    }
}
