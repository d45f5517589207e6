/*
 * Packages NCM configuration and state changes as tagged maps and sends them between a central
 * server and its probe servers. Each public method puts an OperationType code and a payload into a
 * HashMap, under keys such as ResourceObject, DataObject, Criteria or AdditionalParameters. It
 * wraps the map with DataObjectUtil.getDataObject and sends it with a transfer ID and a priority.
 * Methods aimed at central call NOCServerCommAPI.sendData directly, while the distribute methods
 * go through distributeData, which fans out to every probe region or sends upstream depending on
 * isCentral. The only state held here is the lazily created singleton;
 * sendDataToCentralSynchronously also waits on a sync ID tracked by NCMEEUtil.
 */
package com.adventnet.ncm.ncmee;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.UpdateQuery;
import com.adventnet.nms.tools.confchanges.XMLUtil;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.opmanager.extranet.remote.communication.fw.DataObjectUtil;
import com.me.opmanager.extranet.remote.communication.fw.noc.SPPNOCHandler;
import com.me.opmanager.extranet.remote.communication.fw.probe.NOCServerCommAPI;

import java.io.File;
import java.io.NotSerializableException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Has no per-message state, so one shared instance serves every caller. Operation codes recur
 * under different transfer IDs (9 is sent on 2600, 2602, 2603 and 2607), so a code only identifies
 * a message together with its transfer ID.
 */
public class NCMEEDataCollector
{
	/**
	 * Created on the first getInstance call and then reused for the life of the class.
	 */
	private static NCMEEDataCollector instance = null;
	
	private NCMEEDataCollector(){
		
	}
	
	/**
	 * Creates the instance on first use and returns the same object on every later call.
	 */
	public static NCMEEDataCollector getInstance(){
		if(instance==null){
			instance = new NCMEEDataCollector();
		}
		return instance;
	}
	
	/**
	 * Adds to the caller's DataObject the ConnectionSpec rows its ResourceConnection rows point
	 * to, then returns that same object, now merged. It returns null if the lookup throws
	 * DataAccessException.
	 */
	public synchronized DataObject getCompleteResourceDataForCentral(DataObject dObj) {
		try{
			// Gathers every CONNECTIONSPECID; for example, two ResourceConnection rows with IDs a
			// and b give a list of two, and one query then fetches both specs.
			ArrayList<String> connectionSpecs = new ArrayList<String>();
			Iterator<Row> rows = dObj.getRows("ResourceConnection");
			while(rows.hasNext()) {
				connectionSpecs.add((String)rows.next().get("CONNECTIONSPECID"));
			}
			// Matches ConnectionID against the whole ID array with comparator constant 8, so there
			// is one database read however many rows there are.
			DataObject temp = DataAccess.get("ConnectionSpec", new Criteria(new Column("ConnectionSpec","ConnectionID"),connectionSpecs.toArray(),8));
			// Merges into the input object in place, so the caller's DataObject also gains the
			// ConnectionSpec rows.
			dObj.merge(temp);
			
			return dObj;
		}
		catch(DataAccessException e){
			e.printStackTrace();
		}
		// Reached only after a DataAccessException has been printed; callers must treat null as
		// failure.
		return null;
	}
	
	/**
	 * Same as the two-argument form with no sysOID, so no AdditionalParameters entry is sent.
	 */
	public void sendAddDeviceDataToCentral(DataObject resourcesDO) throws Exception {
		sendAddDeviceDataToCentral(resourcesDO,null);
	}
	
	/**
	 * Sends a resource, enriched with its connection specs, to central as operation 1 on transfer
	 * 2600 at priority 1.
	 */
	public void sendAddDeviceDataToCentral(DataObject resourcesDO,String sysOID) throws Exception {

		HashMap sendToCentralMap = new HashMap();
		// Mutates resourcesDO, because the enrichment merges into the object it is given.
		DataObject dObj = getInstance().getCompleteResourceDataForCentral(resourcesDO);
		// A null result means the ConnectionSpec lookup failed; nothing is sent and no exception
		// reaches the caller.
		if(dObj != null) 
		{
			sendToCentralMap.put("OperationType", 1);
			sendToCentralMap.put("ResourceObject", dObj);
			// The sysOID goes in only when it is supplied, so the receiver sees a missing key
			// rather than a null value.
			if(sysOID!=null){
				sendToCentralMap.put("AdditionalParameters", sysOID);
			}
			com.me.opmanager.extranet.remote.communication.fw.DataObject dataObject = DataObjectUtil.getDataObject(sendToCentralMap);
			// Stamps the message with this probe's region ID before sending.
			dataObject.setRegionID(NOCServerCommAPI.getInstance().getRegionID());
			NOCServerCommAPI.getInstance().sendData(dataObject, 2600, 1);
		}
	}
	
	/**
	 * Sends only the resource ID array, as operation 3 on transfer 2600 at priority 1.
	 */
	public void sendCredDataToCentral(String resourceIds[]) throws Exception {
		HashMap sendToCentralMap = new HashMap();
		
		sendToCentralMap.put("OperationType", 3);
		sendToCentralMap.put("ResourceObject", resourceIds);
		
		NOCServerCommAPI.getInstance().sendData(DataObjectUtil.getDataObject(sendToCentralMap), 2600, 1);
	}
	
	/**
	 * Sends resource IDs and the delete flag as operation 15; the same flag also sets the
	 * priority.
	 */
	public void sendRESTCredDataToCentral(Long resourceIds[],boolean deleteCredAtPeer) throws Exception {
		HashMap sendToCentralMap = new HashMap();
		
		sendToCentralMap.put("OperationType", 15);
		sendToCentralMap.put("ResourceObject", resourceIds);
		sendToCentralMap.put("AdditionalParameters", deleteCredAtPeer);
		
		// Deleting credentials at the peer goes at priority 1; otherwise the message goes at
		// priority 2.
		if(deleteCredAtPeer) {
			NOCServerCommAPI.getInstance().sendData(DataObjectUtil.getDataObject(sendToCentralMap), 2600, 1);
		}
		else {
			NOCServerCommAPI.getInstance().sendData(DataObjectUtil.getDataObject(sendToCentralMap), 2600, 2);
		}
	}
	
	/**
	 * Forwards the caller's map unchanged as the payload of operation 6 on transfer 2600.
	 */
	public void sendEOLDataToCentral(HashMap<String, Object> map) throws Exception {
		HashMap sendToCentralMap = new HashMap();
		
		sendToCentralMap.put("OperationType", 6);
		sendToCentralMap.put("ResourceObject", map);
		
		NOCServerCommAPI.getInstance().sendData(DataObjectUtil.getDataObject(sendToCentralMap), 2600, 1);
	}
	
	/**
	 * The caller chooses the operation code; the single compliance Row is the payload.
	 */
	public void sendComplianceDataToCentral(Row row,int operetionType) throws Exception {
		HashMap sendToCentralMap = new HashMap();
		
		sendToCentralMap.put("OperationType", operetionType);
		sendToCentralMap.put("ResourceObject", row);
		
		// Enterprise edition sends at priority 1 and any other edition at priority 2.
		if(NCMEEUtil.getInstance().isEnterpriseEdition() ){
			NOCServerCommAPI.getInstance().sendData(DataObjectUtil.getDataObject(sendToCentralMap), 2600, 1);
		}
		else {
		NOCServerCommAPI.getInstance().sendData(DataObjectUtil.getDataObject(sendToCentralMap), 2600, 2);
		}
	}
	
	/**
	 * Same as the three-argument form with isAddOperation false and priority 2.
	 */
	public void sendLastOperationDataToCentral(DataObject dataObject) throws Exception {
		sendLastOperationDataToCentral(dataObject, false);
	}
	
	/**
	 * Same as the three-argument form with priority 2.
	 */
	public void sendLastOperationDataToCentral(DataObject dataObject,boolean isAddOperation) throws Exception {
		sendLastOperationDataToCentral(dataObject, isAddOperation, 2);
	}
	/**
	 * Sends as operation 9 on transfer 2600, with the add flag under AdditionalParameters and the
	 * caller's priority.
	 */
	public void sendLastOperationDataToCentral(DataObject dataObject,boolean isAddOperation,int priority) throws Exception {
		HashMap sendToCentralMap = new HashMap();
		
		sendToCentralMap.put("OperationType", 9);
		sendToCentralMap.put("ResourceObject", dataObject);
		sendToCentralMap.put("AdditionalParameters", isAddOperation);
		
		NOCServerCommAPI.getInstance().sendData(DataObjectUtil.getDataObject(sendToCentralMap), 2600, priority);
	}
	
	/**
	 * Sends SysOID data as operation 11 on transfer 2600, always at priority 2.
	 */
	public void sendSysOIDDataToCentral(DataObject dataObject) throws Exception {
		HashMap sendToCentralMap = new HashMap();
		
		sendToCentralMap.put("OperationType", 11);
		sendToCentralMap.put("ResourceObject", dataObject);
		
		NOCServerCommAPI.getInstance().sendData(DataObjectUtil.getDataObject(sendToCentralMap), 2600, 2);
	}
	
	/**
	 * Same as the two-argument form at priority 1.
	 */
	public void runUpdateQueryOnCentral(UpdateQuery updateQuery) throws Exception{
		runUpdateQueryOnCentral(updateQuery, 1);
	}
		
	/**
	 * Ships the UpdateQuery object as operation 10 to be run on central.
	 */
	public void runUpdateQueryOnCentral(UpdateQuery updateQuery,int priority) throws Exception{
		HashMap sendToCentralMap = new HashMap();
		
		sendToCentralMap.put("OperationType", 10);
		sendToCentralMap.put("ResourceObject", updateQuery);
		
		NOCServerCommAPI.getInstance().sendData(DataObjectUtil.getDataObject(sendToCentralMap), 2600, priority);
	}
	
	/**
	 * Goes through distributeData on transfer 2602 at priority 2, with the caller's operation
	 * code.
	 */
	public void distributeShowCommands(DataObject dataObject,boolean isCentral,int operType) throws Exception {
		HashMap distributeCommands = new HashMap();
		distributeCommands.put("OperationType", operType);
		distributeCommands.put("DataObject", dataObject);
		
		com.me.opmanager.extranet.remote.communication.fw.DataObject dataObj =  DataObjectUtil.getDataObject(distributeCommands);
		distributeData(dataObj, isCentral, 2,2602);
	}
	
	/**
	 * Sends a delete Criteria as operation 4, always down the central fan-out branch.
	 */
	public void distributeShowCommandsDelete(Criteria cri) throws Exception {
		HashMap distributeCommands = new HashMap();
		distributeCommands.put("OperationType", 4);
		distributeCommands.put("Criteria", cri);
		
		com.me.opmanager.extranet.remote.communication.fw.DataObject dataObj =  DataObjectUtil.getDataObject(distributeCommands);
		distributeData(dataObj, true, 2,2602);
	}
	
	/**
	 * The extra map goes under AdditionalParameters next to the DataObject, on transfer 2602.
	 */
	public void distributeConfiglets(DataObject dataObject, HashMap map,boolean isCentral,int operType) throws Exception {
		HashMap distributeConfiglets=new HashMap();
		distributeConfiglets.put("OperationType", operType);
		distributeConfiglets.put("DataObject", dataObject);
		distributeConfiglets.put("AdditionalParameters", map);
		
		com.me.opmanager.extranet.remote.communication.fw.DataObject dataObj =  DataObjectUtil.getDataObject(distributeConfiglets);
		distributeData(dataObj, isCentral, 2,2602);
	}
	
	/**
	 * Sends tag rows on transfer 2602 at priority 2; isCentral picks the direction.
	 */
	public void distributeTags(DataObject dataObject,boolean isCentral,int operType) throws Exception {
		HashMap distributeTags = new HashMap();
		distributeTags.put("OperationType", operType);
		distributeTags.put("DataObject", dataObject);
		
		com.me.opmanager.extranet.remote.communication.fw.DataObject dataObj =  DataObjectUtil.getDataObject(distributeTags);
		distributeData(dataObj,isCentral, 2, 2602);
	}
	
	/**
	 * Sends a tag delete Criteria as operation 20 from central to every probe region.
	 */
	public void distributeTagsDelete(Criteria cri) throws Exception {
		HashMap distributeTags = new HashMap();
		distributeTags.put("OperationType", 20);
		distributeTags.put("Criteria", cri);
		
		com.me.opmanager.extranet.remote.communication.fw.DataObject dataObj =  DataObjectUtil.getDataObject(distributeTags);
		distributeData(dataObj, true, 2,2602);
	}
	
	/**
	 * Sends custom-column rows on transfer 2602, in the same shape as distributeTags.
	 */
	public void distributeTagCustomColumn(DataObject dataObject,boolean isCentral,int operType) throws Exception {
		HashMap distributeTagCustomColumn = new HashMap();
		distributeTagCustomColumn.put("OperationType", operType);
		distributeTagCustomColumn.put("DataObject", dataObject);
		
		com.me.opmanager.extranet.remote.communication.fw.DataObject dataObj =  DataObjectUtil.getDataObject(distributeTagCustomColumn);
		distributeData(dataObj,isCentral, 2, 2602);
	}
	
	/**
	 * Bundles the parsed template XML files with the rows and sends them on transfer 2603 at
	 * priority 1.
	 */
	public void distributeDeviceTemplate(DataObject dataObject,String fileName,Map distDataMap,boolean isCentral,int operType) throws Exception {
		HashMap distributeTemplate = new HashMap();
		// The message-parser XML is parsed only when fileName is set, yet the file name key is put
		// even when it is null.
		if(fileName != null) {
			distributeTemplate.put("MessageParser", XMLUtil.parse(new File(FileConstants.NCM_DT_MSG_PARSER_DIR+File.separator+fileName)));
		}
		distributeTemplate.put("MessageParserFileName", fileName);
		// The dynamic template file is always parsed, so a parse or read failure stops the whole
		// send.
		distributeTemplate.put("dynamicDTFile", XMLUtil.parse(new File(FileConstants.NCM_DYNAMIC_DT_FILE)));
		distributeTemplate.put("personalityConfiguration", distDataMap);
		distributeTemplate.put("OperationType", operType);
		distributeTemplate.put("DataObject", dataObject);
		
		com.me.opmanager.extranet.remote.communication.fw.DataObject dataObj =  DataObjectUtil.getDataObject(distributeTemplate);
		distributeData(dataObj, isCentral, 1, 2603);
	}
	
	/**
	 * Sends exclude-criteria rows on transfer 2602 at priority 2.
	 */
	public void distributeExcludeCriteria(DataObject dataObject,boolean isCentral,int operType) throws Exception {
		HashMap distributeCriteria = new HashMap();
		distributeCriteria.put("OperationType", operType);
		distributeCriteria.put("DataObject", dataObject);
		
		com.me.opmanager.extranet.remote.communication.fw.DataObject dataObj =  DataObjectUtil.getDataObject(distributeCriteria);
		distributeData(dataObj,isCentral, 2, 2602);
	}
	
	/**
	 * Operation 9 on transfer 2602; distributeDeleteDTTable also uses 9 but goes on transfer 2603.
	 */
	public void distributeCriteriaDelete(Criteria delCrt,boolean isCentral) throws Exception {
		HashMap distributeCriteria = new HashMap();
		distributeCriteria.put("OperationType", 9);
		distributeCriteria.put("Criteria", delCrt);
		
		com.me.opmanager.extranet.remote.communication.fw.DataObject dataObj =  DataObjectUtil.getDataObject(distributeCriteria);
		distributeData(dataObj,isCentral, 2, 2602);
	}
	
	/**
	 * The DataObject key holds only the template ID (a Long), sent from central to all probes on
	 * transfer 2603.
	 */
	public void ditributeDeviceTemplateDelete(Long devTemplateId) throws Exception {
		HashMap distributeDelete = new HashMap();
		distributeDelete.put("DataObject", devTemplateId);
		distributeDelete.put("OperationType", 2);
		
		com.me.opmanager.extranet.remote.communication.fw.DataObject dataObj =  DataObjectUtil.getDataObject(distributeDelete);
		distributeData(dataObj, true, 1, 2603);
	}
	
	// On central the data goes to every probe region; on a probe it goes to central.
	private void distributeData(com.me.opmanager.extranet.remote.communication.fw.DataObject dataObj,boolean isCentral,int priority,int transfID) throws Exception {
		
		// When isCentral is true the same wrapped object goes to each region in turn;
		// sendDataToPeer takes no priority, so priority matters only on the else branch.
		if(isCentral){
			// The regions are read from NCMEEUtil on every call, so probes added since the last
			// call are included.
			List<String> probeRegion = NCMEEUtil.getInstance().getRegionIds();
			for(Iterator<String> iter = probeRegion.iterator();iter.hasNext();) {
				String probe = iter.next();
				// A failure for one probe throws out of the loop, and regions later in the list
				// are not sent this message.
				SPPNOCHandler.getInstance().sendDataToPeer(probe, dataObj, transfID);
			}
		}
		else {
			// Only the upstream branch stamps the region ID, and it does so on the caller's
			// wrapped object.
			dataObj.setRegionID(NOCServerCommAPI.getInstance().getRegionID());
			NOCServerCommAPI.getInstance().sendData(dataObj, transfID, priority);
		}
	}
	
	/**
	 * Sends the bare boolean as the payload, with no operation map, on transfer 2604 at priority
	 * 2.
	 */
	public void sendProbeStatusToCentral(boolean status)  {
		try
		{
			// A serialisation failure is only printed, so callers get no signal that the status
			// was not sent.
			com.me.opmanager.extranet.remote.communication.fw.DataObject dObj = DataObjectUtil.getDataObject(status);
			dObj.setRegionID(NOCServerCommAPI.getInstance().getRegionID());
			NOCServerCommAPI.getInstance().sendData(dObj, 2604, 2);
		}
		catch (NotSerializableException e)
		{
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends the edit-device map as operation 12 on transfer 2600 at priority 2.
	 */
	public void sendEditDeviceDetToCentral(HashMap distMap) throws Exception {
		HashMap sendToCentralMap = new HashMap();
		sendToCentralMap.put("OperationType", 12);
		sendToCentralMap.put("ResourceObject", distMap);
		
		NOCServerCommAPI.getInstance().sendData(DataObjectUtil.getDataObject(sendToCentralMap), 2600, 2);
	}
	
	/**
	 * The add-or-update flag goes under AdditionalParameters; the message is sent as operation 4
	 * on transfer 2603 at priority 1.
	 */
	public void distributeAddUpdateDobjDT(DataObject dObj,boolean isAdd,boolean isCentral) throws Exception{
		
		HashMap sendToProbeMap = new HashMap();
		sendToProbeMap.put("OperationType", 4);
		sendToProbeMap.put("DataObject", dObj);
		sendToProbeMap.put("AdditionalParameters", isAdd);
		
		com.me.opmanager.extranet.remote.communication.fw.DataObject dataObj =  DataObjectUtil.getDataObject(sendToProbeMap);
		distributeData(dataObj, isCentral, 1,2603);
	}
	
	/**
	 * Sends a Criteria for deleting device-template rows as operation 9 on transfer 2603.
	 */
	public void distributeDeleteDTTable(Criteria distCri,boolean isCentral) throws Exception{
		
		HashMap distributeCriteria = new HashMap();
		distributeCriteria.put("OperationType", 9);
		distributeCriteria.put("Criteria", distCri);
		
		com.me.opmanager.extranet.remote.communication.fw.DataObject dataObj =  DataObjectUtil.getDataObject(distributeCriteria);
		distributeData(dataObj,isCentral, 1, 2603);
	}
	
	/**
	 * Carries two IDs and the flow flag as separate keys instead of a DataObject, sent from
	 * central to all probes.
	 */
	public void distributeDemoteConfig(Long configletId,Long templateId,boolean isFlow) throws Exception{
		
		HashMap sendToProbeMap = new HashMap();
		sendToProbeMap.put("OperationType", 6);
		sendToProbeMap.put("ConfigletId", configletId);
		sendToProbeMap.put("TemplateId", templateId);
		sendToProbeMap.put("AdditionalParameters", isFlow);
		
		com.me.opmanager.extranet.remote.communication.fw.DataObject dataObj =  DataObjectUtil.getDataObject(sendToProbeMap);
		distributeData(dataObj, true, 1,2603);
	}
	/**
	 * Sends a SysOID delete Criteria from central on transfer 2603 at priority 2, as operation 7.
	 */
	public void distributeDeleteSysOid(Criteria distCri) throws Exception{
		
		HashMap distributeCriteria = new HashMap();
		distributeCriteria.put("OperationType", 7);
		distributeCriteria.put("Criteria", distCri);
		
		com.me.opmanager.extranet.remote.communication.fw.DataObject dataObj =  DataObjectUtil.getDataObject(distributeCriteria);
		distributeData(dataObj,true, 2, 2603);
	}
	
	/**
	 * Renames the first NCMDeviceGroup row to the given name plus "_noc" in the caller's object,
	 * then sends it from central on transfer 2605.
	 */
	public void distributeDeviceGroup(DataObject dobj,String dg_name, boolean isAdd) throws Exception{
		HashMap distributeDG = new HashMap();
		// A missing table or a failed update is printed and ignored, so the group is still sent
		// with its name unchanged.
		try{
			Row row=dobj.getFirstRow("NCMDeviceGroup");
			row.set("DEVICE_GROUP_NAME",dg_name+"_noc");
			dobj.updateRow(row);
		}catch(Exception e){
			e.printStackTrace();
		}
		distributeDG.put("OperationType", 1);
		distributeDG.put("DataObject", dobj);
		distributeDG.put("AdditionalParameters", isAdd);
		
		com.me.opmanager.extranet.remote.communication.fw.DataObject dataObj =  DataObjectUtil.getDataObject(distributeDG);
		distributeData(dataObj,true, 1, 2605);
	}
	
	/**
	 * Sends a report delete Criteria as operation 2 on transfer 2606, from central only.
	 */
	public void distributeCustomReportDelete(Criteria delCriteria) throws Exception{
		HashMap distributeReports = new HashMap();
		distributeReports.put("OperationType", 2);
		distributeReports.put("Criteria", delCriteria);
		
		com.me.opmanager.extranet.remote.communication.fw.DataObject dataObj =  DataObjectUtil.getDataObject(distributeReports);
		distributeData(dataObj,true, 1, 2606);
	}
	
	/**
	 * Renames the report only when reportName is given, and the new name comes from the argument
	 * rather than the row, so "Daily" becomes "Daily_noc".
	 */
	public void distributeCustomReportAdd(DataObject addDataObj,String reportName) throws Exception{
		HashMap distributeReports = new HashMap();
		Row row=null;
		// With a null reportName the DataObject goes out as it is; AdditionalParameters is always
		// true.
		if(reportName!=null){
			try{
			row=addDataObj.getFirstRow("NCMCustomReportDefinition");
			row.set("REPORTNAME", reportName+"_noc");
			addDataObj.updateRow(row);
			}catch(Exception e){e.printStackTrace();}
		}
		distributeReports.put("OperationType", 1);
		distributeReports.put("DataObject", addDataObj);
		distributeReports.put("AdditionalParameters", true);
		
		com.me.opmanager.extranet.remote.communication.fw.DataObject dataObj =  DataObjectUtil.getDataObject(distributeReports);
		distributeData(dataObj,true, 1, 2606);
	}
	
	/**
	 * Passes false to distributeData, so labels always go upstream to central with the caller's
	 * operation code.
	 */
	public void sendLabelToCentral(DataObject dataObject,boolean isAdd,int operType) throws Exception {
		HashMap distributeLabel=new HashMap();
		distributeLabel.put("OperationType",operType);
		distributeLabel.put("DataObject",dataObject);
		distributeLabel.put("AdditionalParameters",isAdd);
		
		com.me.opmanager.extranet.remote.communication.fw.DataObject dataObj =  DataObjectUtil.getDataObject(distributeLabel);
		distributeData(dataObj,false, 2, 2602);
	}
	
	/**
	 * Sends a label delete Criteria as operation 12 upstream on transfer 2602.
	 */
	public void sendLabelDeleteToCentral(Criteria criteria) throws Exception {
		HashMap distributeLabel=new HashMap();
		distributeLabel.put("OperationType",12);
		distributeLabel.put("Criteria",criteria);
		
		com.me.opmanager.extranet.remote.communication.fw.DataObject dataObj =  DataObjectUtil.getDataObject(distributeLabel);
		distributeData(dataObj,false, 2, 2602);
	}
	
	/**
	 * Sends a config version with the raw file bytes as operation 13 on transfer 2600.
	 */
	public void sendConfigVersionToCentral(DataObject dObj, boolean firstVersion, byte[] fileContents) throws Exception {
		Row configFileMaxVersionRow=null;
		HashMap additionalParams = new HashMap();
		additionalParams.put("FILE_CONTENT", fileContents);
		// For a first version only the bytes are attached, and the max-version row stays in dObj.
		if(!firstVersion) {
			configFileMaxVersionRow = dObj.getFirstRow("NCMConfigFileMaxVersion");
			// Removes the max-version row from the object being sent, and carries its FILE_ID and
			// MAX_VERSION_ID separately in the parameter map.
			dObj.deleteRow(configFileMaxVersionRow);
			additionalParams.put("FILE_ID",configFileMaxVersionRow.get("FILE_ID"));
			additionalParams.put("MAX_VERSION_ID",configFileMaxVersionRow.get("MAX_VERSION_ID"));
		}
		HashMap sendToCentralMap = new HashMap();
		sendToCentralMap.put("OperationType", 13);
		sendToCentralMap.put("ResourceObject", dObj);
		sendToCentralMap.put("AdditionalParameters",additionalParams);
		
		// Uses the two-argument getDataObject with true, unlike the other senders here.
		com.me.opmanager.extranet.remote.communication.fw.DataObject dataObj =  DataObjectUtil.getDataObject(sendToCentralMap,true);
		// NCMEE sends at priority 1; any other mode sends at priority 2.
		if(NmsUtil.isNCMEE) {
			NOCServerCommAPI.getInstance().sendData(dataObj, 2600, 1);
		}
		else {
			NOCServerCommAPI.getInstance().sendData(dataObj, 2600, 2);
		}
	}
	
	/**
	 * Operation 13 with the HTTPS flag as payload; every exception is printed and none is thrown.
	 */
	public void sendSSLStatus(boolean isHttps){
		try {
			HashMap distributeData = new HashMap();
			distributeData.put("DataObject", isHttps);
			distributeData.put("OperationType", 13);
			com.me.opmanager.extranet.remote.communication.fw.DataObject dataObj =  DataObjectUtil.getDataObject(distributeData);
			// Server role 1 is passed as isCentral, so one call sends down to probes or up to
			// central depending on where it runs.
			distributeData(dataObj,NmsUtil.getServerRole()==1, 1, 2602);
		}
		catch(NotSerializableException e){
			e.printStackTrace();
		}
		catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends as operation 14 and then blocks the caller until the sync ID clears or 10 seconds
	 * pass.
	 */
	public void sendDataToCentralSynchronously(DataObject dataObject,boolean isAddOperation) throws Exception {
		
		HashMap sendToCentralMap = new HashMap();
		// A new ID for each call lets central echo it back through sendSyncIDBackToProbe.
		long syncID =  NCMEEUtil.getNextSyncCallID();
		HashMap additionalParams = new HashMap();
		additionalParams.put("IS_ADD",isAddOperation);
		additionalParams.put("SYNC_ID", syncID);
		
		sendToCentralMap.put("OperationType", 14);
		sendToCentralMap.put("ResourceObject", dataObject);
		sendToCentralMap.put("AdditionalParameters",additionalParams );
		
		com.me.opmanager.extranet.remote.communication.fw.DataObject dataObj =  DataObjectUtil.getDataObject(sendToCentralMap);
		dataObj.setRegionID(NOCServerCommAPI.getInstance().getRegionID());
		// The deadline is taken before sending; for example, a start at 1000 ms gives an expiry of
		// 11000 ms.
		long expiryTime = System.currentTimeMillis()+10*1000L; // Not responded in 10 seconds, break.
		NOCServerCommAPI.getInstance().sendData(dataObj, 2600, 1);
		
		// Polls every 50 ms, so a timeout is at most about 200 checks; it ends silently, and the
		// caller cannot tell a timeout from a reply.
		while(NCMEEUtil.syncIDExists(syncID) && expiryTime > System.currentTimeMillis()) {
			try {
				Thread.sleep(50L); // Sleep for 50ms
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	
	/**
	 * Sends the sync ID as operation 14 on transfer 2602 to one named probe, not to every region.
	 */
	public void sendSyncIDBackToProbe(String probeName,long syncID) throws Exception{
		HashMap distributeData = new HashMap();
		distributeData.put("DataObject", syncID);
		distributeData.put("OperationType", 14);
		com.me.opmanager.extranet.remote.communication.fw.DataObject dataObj =  DataObjectUtil.getDataObject(distributeData);
		SPPNOCHandler.getInstance().sendDataToPeer(probeName, dataObj,2602);
		
	}
	
	/**
	 * Always sends upstream as operation 16 on transfer 2602 at priority 2.
	 */
	public void sendCustomToCentral(DataObject dataobject) throws Exception{
		HashMap distributeData = new HashMap();
		distributeData.put("DataObject", dataobject);
		distributeData.put("OperationType", 16);
		com.me.opmanager.extranet.remote.communication.fw.DataObject dataObj =  DataObjectUtil.getDataObject(distributeData);
		distributeData(dataObj, false, 2, 2602);
	}

	/**
	 * The new time and the current minutes travel together as operation 1 on transfer 2607, in a
	 * direction set by server role.
	 */
	public void distributeFirmwareVulnerablityScheduleTime(String newTime, int currTimeInMins) throws Exception {
		HashMap distributeData = new HashMap();
		distributeData.put("DataObject", newTime);
		distributeData.put("AdditionalParameters",currTimeInMins);
		distributeData.put("OperationType", 1);
		com.me.opmanager.extranet.remote.communication.fw.DataObject dataObj = DataObjectUtil.getDataObject(distributeData);
		distributeData(dataObj,(NmsUtil.getServerRole()==1), 2, 2607);
	}

	/**
	 * Same as the two-argument form with no delete object.
	 */
	public void sendFirwareVulnerableDeviceUpdateToCentral(DataObject dObj) throws Exception {
		sendFirwareVulnerableDeviceUpdateToCentral(dObj,null);
	}
	public void sendFirwareVulnerableDeviceUpdateToCentral(DataObject dObj, DataObject deleteObject) throws Exception {
		sendFirwareVulnerableDeviceUpdateToCentral(dObj, deleteObject, false);
	}
	
	/**
	 * Sends upstream with the region ID on transfer 2607 as operation 2, with the rows under
	 * DataObject.
	 */
	public void sendFirwareVulnerableDeviceUpdateToCentral(DataObject dObj, DataObject deleteObject, boolean isAddOperation) throws Exception {
		
		HashMap sendToCentralMap = new HashMap(); 
		HashMap additionalParams = new HashMap();
		
		additionalParams.put("IS_ADD", isAddOperation);
				
		// The delete object is added only when it is given, so the add flag is the only parameter
		// that is always present.
		if(deleteObject != null){
			additionalParams.put("DELETE_OBJECT",deleteObject);
		}		
		sendToCentralMap.put("OperationType", 2);
		sendToCentralMap.put("DataObject", dObj);
		sendToCentralMap.put("AdditionalParameters", additionalParams);

		com.me.opmanager.extranet.remote.communication.fw.DataObject dataObj = DataObjectUtil.getDataObject(sendToCentralMap);
		dataObj.setRegionID(NOCServerCommAPI.getInstance().getRegionID());
		NOCServerCommAPI.getInstance().sendData(dataObj, 2607, 2);
	}

	/**
	 * Sends the configuration map as operation 15 on transfer 2602, in a direction set by server
	 * role.
	 */
	public void distributeSystemProperties(HashMap<String, String> configurations) throws Exception {
		HashMap sendToCentralMap = new HashMap();
		sendToCentralMap.put("DataObject", configurations);
		sendToCentralMap.put("OperationType", 15);
		
		com.me.opmanager.extranet.remote.communication.fw.DataObject dataObj = DataObjectUtil.getDataObject(sendToCentralMap);
		distributeData(dataObj,( NmsUtil.getServerRole()==1 ), 2, 2602);
	}

	/**
	 * Carries only operation 3 and the region ID, with no payload, on transfer 2607.
	 */
	public void notifyFirmwareVulCacheUpdateToCentral() throws Exception {
		HashMap sendToCentralMap = new HashMap();
		sendToCentralMap.put("OperationType", 3);
		
		com.me.opmanager.extranet.remote.communication.fw.DataObject dataObj = DataObjectUtil.getDataObject(sendToCentralMap);
		dataObj.setRegionID(NOCServerCommAPI.getInstance().getRegionID());
		NOCServerCommAPI.getInstance().sendData(dataObj, 2607, 2);
	}
	
	/**
	 * Operation 8 with no payload; server role 1 makes it fan out to every probe region.
	 */
	public void notifyFVSyncUpdatesToProbes() throws Exception{
		HashMap sendToCentralMap = new HashMap();
		sendToCentralMap.put("OperationType", 8);
		
		com.me.opmanager.extranet.remote.communication.fw.DataObject dataObj = DataObjectUtil.getDataObject(sendToCentralMap);
		distributeData(dataObj, NmsUtil.getServerRole()==1, 2, 2607);
	}

	/**
	 * Sends the template edit map on transfer 2603 at priority 1, in a direction set by server
	 * role.
	 */
	public void distributeEditDeviceTemplate(Map dataMap)throws Exception{
		HashMap distributeTemplate = new HashMap();
		distributeTemplate.put("DataObject", dataMap);
		distributeTemplate.put("OperationType", 8);
		com.me.opmanager.extranet.remote.communication.fw.DataObject dataObj =  DataObjectUtil.getDataObject(distributeTemplate);
		distributeData(dataObj, NmsUtil.getServerRole()==1, 1, 2603);
	}

	/**
	 * Sends the module name as operation 17 on transfer 2602 at priority 1.
	 */
	public void distributeAddOnPromotionLic(String moduleName) throws Exception{
		HashMap distributeLic = new HashMap();
		distributeLic.put("DataObject", moduleName);
		distributeLic.put("OperationType", 17);
		com.me.opmanager.extranet.remote.communication.fw.DataObject dataObj =  DataObjectUtil.getDataObject(distributeLic);
		distributeData(dataObj, NmsUtil.getServerRole()==1, 1,2602);
	}
	
	/**
	 * Operation 5 with the region ID and no payload, sent upstream on transfer 2607.
	 */
	public void notifyDataRequestToCentral() throws Exception {
		HashMap sendToCentralMap = new HashMap();
		sendToCentralMap.put("OperationType", 5);
		
		com.me.opmanager.extranet.remote.communication.fw.DataObject dataObj = DataObjectUtil.getDataObject(sendToCentralMap);
		dataObj.setRegionID(NOCServerCommAPI.getInstance().getRegionID());
		NOCServerCommAPI.getInstance().sendData(dataObj, 2607, 2);
	}

	/**
	 * Sends vulnerability data as operation 6 on transfer 2607; a named probe gets it alone,
	 * otherwise it goes by server role.
	 */
	public void distributeVulnToProbes(HashMap map, String probeName) throws Exception{
		HashMap distributeData = new HashMap();
		distributeData.put("DataObject", map);
		distributeData.put("OperationType", 6);
		com.me.opmanager.extranet.remote.communication.fw.DataObject dataObj = DataObjectUtil.getDataObject(distributeData);
		// A null name means a broadcast by role; with a name set, the server role is not checked.
		if(probeName == null){
			distributeData(dataObj, (NmsUtil.getServerRole()==1), 2, 2607);
		}else{
			SPPNOCHandler.getInstance().sendDataToPeer(probeName, dataObj, 2607);
		}
	}
	
	/**
	 * Sends the rows as operation 22 on transfer 2602, in a direction set by server role.
	 */
	public void distributeCommonPIIDataToProbes(DataObject dataobject)throws Exception{
		HashMap distributeData = new HashMap();
		distributeData.put("DataObject", dataobject);
		distributeData.put("OperationType", 22);
		com.me.opmanager.extranet.remote.communication.fw.DataObject dataObj = DataObjectUtil.getDataObject(distributeData);
		distributeData(dataObj, (NmsUtil.getServerRole()==1), 2, 2602);
	}
	
	/**
	 * Same routing as distributeVulnToProbes, but operation 7 and priority 1 on the broadcast
	 * branch.
	 */
	public void distributeFvdSecurityProps(HashMap map, String probeName) throws Exception{
		HashMap distributeData = new HashMap();
		distributeData.put("DataObject", map);
		distributeData.put("OperationType", 7);
		com.me.opmanager.extranet.remote.communication.fw.DataObject dataObj = DataObjectUtil.getDataObject(distributeData);
		if(probeName == null){
			distributeData(dataObj, (NmsUtil.getServerRole()==1), 1, 2607);
		}else{
			SPPNOCHandler.getInstance().sendDataToPeer(probeName, dataObj, 2607);
		}
	}

	/**
	 * The map goes under AdditionalParameters with no ResourceObject, as operation 9 on transfer
	 * 2607.
	 */
	public void sendFVSNOWDataToCentral(HashMap map) throws Exception{
		HashMap sendToCentralMap = new HashMap();
		sendToCentralMap.put("OperationType", 9);
		sendToCentralMap.put("AdditionalParameters", map);
		
		NOCServerCommAPI.getInstance().sendData(DataObjectUtil.getDataObject(sendToCentralMap), 2607, 2);
	}

	/**
	 * Sends the resource ID list as operation 10 on transfer 2607 at priority 2.
	 */
	public void closeFVDataForResourcesInSNOW(ArrayList<Long> list) throws Exception{
		HashMap sendToCentralMap = new HashMap();
		sendToCentralMap.put("OperationType", 10);
		sendToCentralMap.put("AdditionalParameters", list);
		
		NOCServerCommAPI.getInstance().sendData(DataObjectUtil.getDataObject(sendToCentralMap), 2607, 2);
	}

	/**
	 * Sends the map from resource to resolved vulnerability IDs as operation 11 on transfer 2607.
	 */
	public void closeVulnsForResourcesInSNOW(HashMap<Long, ArrayList<Long>> resolvedResVulnMap) throws Exception{
		HashMap sendToCentralMap = new HashMap();
		sendToCentralMap.put("OperationType", 11);
		sendToCentralMap.put("AdditionalParameters", resolvedResVulnMap);
		
		NOCServerCommAPI.getInstance().sendData(DataObjectUtil.getDataObject(sendToCentralMap), 2607, 2);
	}

	/**
	 * Sends the bare flag with the region ID on transfer 2608, the only sender here on that ID.
	 */
	public void sendRequestForNCMStartupData(boolean dontSkipTables)throws Exception {
		com.me.opmanager.extranet.remote.communication.fw.DataObject dataObj = DataObjectUtil.getDataObject(dontSkipTables);
		dataObj.setRegionID(NOCServerCommAPI.getInstance().getRegionID());
		NOCServerCommAPI.getInstance().sendData(dataObj, 2608, 2);
	}
	
	/**
	 * Sends the map as operation 1 to one named probe on transfer 2609, without going through
	 * distributeData.
	 */
	public void triggerDiscoveryInProbe(HashMap map, String probeName) throws Exception {
		
		HashMap distributeData = new HashMap();
		distributeData.put("DataObject", map);
		distributeData.put("OperationType", 1);
		
		com.me.opmanager.extranet.remote.communication.fw.DataObject dataObj = DataObjectUtil.getDataObject(distributeData);
		
		SPPNOCHandler.getInstance().sendDataToPeer(probeName, dataObj, 2609);
	}

	/**
	 * The Criteria key holds a list of criteria here rather than a single Criteria.
	 */
	public void distributeCustomSysoid(ArrayList criteriaList, DataObject custSysOID, boolean isCentral) throws Exception {
		HashMap sendToProbeMap = new HashMap();
		sendToProbeMap.put("OperationType", 10);
		sendToProbeMap.put("DataObject", custSysOID);
		sendToProbeMap.put("Criteria", criteriaList);
		
		com.me.opmanager.extranet.remote.communication.fw.DataObject dataObj =  DataObjectUtil.getDataObject(sendToProbeMap);
		distributeData(dataObj, isCentral, 1,2603);
		
	}
	
	/**
	 * Sends the mapping rows upstream as operation 16 on transfer 2600 at priority 1.
	 */
	public void sendOPMToNCMMappingDataToCentral(DataObject dobj) throws Exception {
		HashMap sendToCentralMap = new HashMap();
		sendToCentralMap.put("OperationType", 16);
		sendToCentralMap.put("ResourceObject", dobj);
		
		NOCServerCommAPI.getInstance().sendData(DataObjectUtil.getDataObject(sendToCentralMap),2600, 1);
		
	}
	
	/**
	 * COUNT and STATUS sit at the top level of the map next to OperationType 17, not under
	 * ResourceObject.
	 */
	public void sendLicenseDetailsToRMM(int count, boolean status) throws Exception{
		HashMap licenseDetails = new HashMap();
		licenseDetails.put("COUNT", count);
		licenseDetails.put("STATUS", status);
		licenseDetails.put("OperationType", 17);
		com.me.opmanager.extranet.remote.communication.fw.DataObject dataObj =  DataObjectUtil.getDataObject(licenseDetails);
		dataObj.setRegionID(NOCServerCommAPI.getInstance().getRegionID());
		NOCServerCommAPI.getInstance().sendData(dataObj,2600, 1);
	}
	/**
	 * Appends "_noc" to the first group's name in the caller's object, then sends it from central
	 * on transfer 2611 as operation 1.
	 */
	public void distributeAddConfigletGroup(DataObject dobj) throws Exception {
		HashMap distributeConfigletGrp = new HashMap();
		// The suffix is appended to the name the row already has, so passing the same object twice
		// gives "_noc_noc".
		try {
			Row row=dobj.getFirstRow("NCMConfigletGroup");
			String group_name=(String)row.get("CONFIGLETGROUP_NAME");
			row.set("CONFIGLETGROUP_NAME", group_name+"_noc");
			dobj.updateRow(row);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		distributeConfigletGrp.put("OperationType", 1);
		distributeConfigletGrp.put("DataObject", dobj);

		com.me.opmanager.extranet.remote.communication.fw.DataObject dataObj =  DataObjectUtil.getDataObject(distributeConfigletGrp);
		distributeData(dataObj,true, 1, 2611);

	}
	/**
	 * Sends the delete Criteria from central to every region on transfer 2611 as operation 3.
	 */
	public void distributeDeleteConfigletGroup(Criteria criteria) throws Exception {

		HashMap distributeConfigletGrp = new HashMap();
		distributeConfigletGrp.put("OperationType", 3);
		distributeConfigletGrp.put("Criteria", criteria);

		com.me.opmanager.extranet.remote.communication.fw.DataObject dataObj =  DataObjectUtil.getDataObject(distributeConfigletGrp);
		distributeData(dataObj,true, 1, 2611);
	
	}
	/**
	 * Renames the group in the same way as the add path, then sends the query map under
	 * AdditionalParameters.
	 */
	public void distributeEditConfigletGroup(DataObject dobj, Map queryMap) throws Exception {
		HashMap distributeConfigletGrp = new HashMap();
		try {
			Row row=dobj.getFirstRow("NCMConfigletGroup");
			String group_name=(String)row.get("CONFIGLETGROUP_NAME");
			row.set("CONFIGLETGROUP_NAME", group_name+"_noc");
			dobj.updateRow(row);
		}
		catch(Exception e){
			e.printStackTrace();
		}
		// Operation 2 marks an edit, where the add path uses 1 and the delete path uses 3, all on
		// transfer 2611.
		distributeConfigletGrp.put("OperationType", 2);
		distributeConfigletGrp.put("DataObject", dobj);
		distributeConfigletGrp.put("AdditionalParameters", queryMap);
		
		com.me.opmanager.extranet.remote.communication.fw.DataObject dataObj =  DataObjectUtil.getDataObject(distributeConfigletGrp);
		distributeData(dataObj,true, 1, 2611);
	}
}
