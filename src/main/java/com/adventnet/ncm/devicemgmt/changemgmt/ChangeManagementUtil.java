/*
 * Finds which change-management rule IDs apply to a resource or to a device group, using one
 * lazily created shared instance that holds a writable and a cached persistence handle.
 * getRulesForResource fills one list in two passes: first the rules mapped directly to the
 * resource, then the rules mapped to device groups whose current members include it.
 * getRulesForDeviceGroup reads only the group mappings. The helper methods append into a list the
 * caller supplies, and only the device-group pass skips rule IDs that are already in it.
 */
package com.adventnet.ncm.devicemgmt.changemgmt;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.components.devicechooser.DeviceChooserUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.ReadOnlyPersistence;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ChangeManagementUtil {
	
	private static Logger logger = Logger.getLogger(ChangeManagementUtil.class.getName());
	
	private static ChangeManagementUtil changeMgmtUtil = null;
	
	private Persistence persistence = null;
	private ReadOnlyPersistence cachedPersistence = null;
	
	private ChangeManagementUtil(){
		// If either lookup throws, the error is only logged, and the handles stay null for the
		// shared instance.
		try {
			persistence = NCMLookupUtil.getInstance().getPersistence();
			cachedPersistence = NCMLookupUtil.getInstance().getCachedPersistence();
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception while initializing ChangeManagementUtil", e);
		}
	}
	
	public static ChangeManagementUtil getInstance(){
		// The instance is created on the first call, and every later call returns that same
		// object.
		if(changeMgmtUtil == null){
			changeMgmtUtil = new ChangeManagementUtil();
		}
		return changeMgmtUtil;
	}
	
	public ArrayList getRulesForResource(Long resourceId) throws Exception{
		// Direct mappings are added before group mappings, so the group pass can see and skip
		// rules already found directly.
		ArrayList associatedRulesList = new ArrayList();
		getRulesMappedToResource(resourceId,associatedRulesList);
		getRulesMappedToDG(resourceId,associatedRulesList);
		return associatedRulesList;
	}
	
	public ArrayList getRulesForDeviceGroup(Long dGroupId) throws Exception{
		ArrayList associatedRulesList = new ArrayList();
		getRulesMappedDG(dGroupId,associatedRulesList);
		return associatedRulesList;
	}
	
	/**
	 * Appends the RULE_ID of each mapping row for the group, in row order, and adds nothing when
	 * no rows match.
	 */
	public void getRulesMappedDG(Long dGroupId,ArrayList associatedRulesList) throws Exception{
		Criteria criteria = new Criteria(new Column("NCMCMRuleDGMap", "DEVICE_GROUP_ID"),dGroupId,QueryConstants.EQUAL);
		DataObject dObj = persistence.get("NCMCMRuleDGMap", criteria);
		Iterator itr = dObj.getRows("NCMCMRuleDGMap");
		while(itr.hasNext()){
			associatedRulesList.add(((Row)itr.next()).get("RULE_ID"));
		}
	}
	
	/**
	 * Appends the RULE_ID of each mapping row for the resource, without checking for IDs already
	 * in the list.
	 */
	public void getRulesMappedToResource(Long resourceId,ArrayList associatedRulesList) throws Exception{
		Criteria criteria = new Criteria(new Column("NCMCMRuleResourceMap", "RESOURCEID"),resourceId,QueryConstants.EQUAL);
		DataObject dObj = persistence.get("NCMCMRuleResourceMap", criteria);
		Iterator itr = dObj.getRows("NCMCMRuleResourceMap");
		while(itr.hasNext()){
			associatedRulesList.add(((Row)itr.next()).get("RULE_ID"));
		}
	}
	
	/**
	 * Adds the rules mapped to device groups that currently contain the resource.
	 * Group members are resolved for the associating user when that user still exists,
	 * otherwise from the group's select query.
	 */
	public void getRulesMappedToDG(Long resourceId,ArrayList associatedRulesList) throws Exception{
		
		// Every rule-to-group mapping is read, joined to its device group, so that each row's
		// group select query ID is available.
		SelectQuery queryImpl = new SelectQueryImpl(new Table("NCMCMRuleDGMap"));
        queryImpl.addSelectColumn(new Column("NCMCMRuleDGMap", "*"));
        queryImpl.addSelectColumn(new Column("NCMDeviceGroup", "DEVICE_GROUP_ID"));
        queryImpl.addSelectColumn(new Column("NCMDeviceGroup", "SELECTQUERYID"));
		
		Join join = new Join("NCMCMRuleDGMap", "NCMDeviceGroup", new String[] { "DEVICE_GROUP_ID" }, new String[] { "DEVICE_GROUP_ID" }, 2);
        queryImpl.addJoin(join);
        
		Row cmDgRow = null;
		Long dgId = null;
		Long ruleId = null,sqId=null,resId;
		List resList = null;Iterator resItr =null;
		Criteria dgCriteria = null;
		SelectQuery selectQuery = null;
		Long associatedBy = null;
		
		// The mapping-and-group query goes through the cached persistence, while the login and
		// member lookups below use the writable one.
		DataObject ruleDGDO = cachedPersistence.get(queryImpl);
		
		Iterator cmDgItr = ruleDGDO.getRows("NCMCMRuleDGMap");
	
		while(cmDgItr.hasNext()){
			
			cmDgRow = (Row)cmDgItr.next();
			
			dgId = (Long)cmDgRow.get("DEVICE_GROUP_ID");
			ruleId = (Long)cmDgRow.get("RULE_ID");
			associatedBy = (Long)cmDgRow.get("ASSOCIATED_BY_ID");
			
			// Checks whether the login that made the association still exists, which decides how
			// the group's members are resolved.
			Criteria isUserPresent = new Criteria(new Column("AaaLogin", "LOGIN_ID"), associatedBy, QueryConstants.EQUAL);
			DataObject userDO = persistence.get("AaaLogin", isUserPresent);
			
			dgCriteria = new Criteria(new Column("NCMDeviceGroup","DEVICE_GROUP_ID"),dgId,QueryConstants.EQUAL); 
			// The group row is taken from the joined result already loaded, not queried again.
			Row dgRow = ruleDGDO.getRow("NCMDeviceGroup", dgCriteria);
			
			sqId = (Long)dgRow.get("SELECTQUERYID");
			
			// With no login row, members come from running the group's select query as NCMDevices
			// rows; otherwise they are resolved for that user as a list of resource IDs.
			if(!userDO.containsTable("AaaLogin")){
				selectQuery = RESTApiQueryUtil.getInstance().getDeviceSubGroupSelectQuery(Long.valueOf(sqId));
				DataObject resDO = persistence.get(selectQuery);
				
				resItr = resDO.getRows("NCMDevices");
			}else{
				resList = DeviceChooserUtil.getInstance().getAssociatedResourceIdsUsingSQForUser(sqId,associatedBy);
				resItr = resList.iterator();
			}
			
		while(resItr.hasNext()){
				
				// The iterator yields Rows in one branch and Long IDs in the other, so the same
				// test picks how to read each element.
				if(!userDO.containsTable("AaaLogin")){
					resId = (Long)((Row)resItr.next()).get("RESOURCEID");
				}else{
					resId = (Long)resItr.next();
				}
				
				// The scan stops at the first match. For example, if rule 7 maps to groups A and B
				// and both contain resource 5, the list gets 7 only once.
				if(resourceId.equals(resId)){
					if(!(associatedRulesList.contains(ruleId))){
						associatedRulesList.add(ruleId);
					}
					break;
				}
			}
		}
		logger.finest("DG Rules associated to resource : "+resourceId+" "+associatedRulesList);
	}
}
