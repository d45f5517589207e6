package com.adventnet.ncm.api.impl;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.JQGridRequestParams;
import com.adventnet.ncm.api.NCMADCredentialHandler;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.components.devicechooser.DeviceChooserUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.importusers.ImportUsersUtil;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import java.sql.Connection;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InventoryRESTApiModule extends DefaultApiHandler {
    private static final Logger LOGGER = Logger.getLogger(InventoryRESTApiModule.class.getName());

	public Map deleteDeviceGroup(HashMap rmap) throws Exception {
        HashMap result = new HashMap();
        if(NCMClientUtil.isDemo((String) rmap.get("UserName"))) {
            result.put("statusMsg", NmsUtil.GetString("js.commonstr.SettingsModelAlert9"));
            result.put("isSuccess", false);
            return result;
        }
        LOGGER.log(Level.FINEST,"execute called in DeviceGroupAction");
        String msgKey = "";
        boolean isSuccessMsg = true;
        try{
            Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
            String[] dg_ids = (String[]) ((String[]) rmap.get("DEVICE_GROUP_ID"));
            msgKey = "ncm.deleteDeviceGroupSuccess";
            HashMap map = getUsedDeviceGroupInfo(dg_ids);
            boolean isUsed = Boolean.valueOf(String.valueOf(map.get("IS_USED")));
            LOGGER.log(Level.FINEST,"#### DeviceGroupID : {0}, Is Used : {1}, Map Info : {2}", new Object[]{dg_ids, Boolean.valueOf(isUsed), map});
            if(!isUsed){
                HashMap resourceDGMap =  NCMUserMgmtUtil.getInstance().getAvailableDGInfoForUser(Long.valueOf(APIUtil.getInstance().getUserId()), Boolean.valueOf(false));
                // Operation 8 matches any of the given ids. When the user has a resource-scoped
                // group map, the delete is narrowed to ids that are both requested and in that
                // map.
                Criteria crit = new Criteria( new Column("NCMDeviceGroupDC","DEVICE_GROUP_ID"),dg_ids,8);
                if (resourceDGMap != null && !resourceDGMap.isEmpty()) {
                    crit = crit.and(new Criteria(new Column("NCMDeviceGroupDC", "DEVICE_GROUP_ID"), resourceDGMap.keySet().toArray(), 8));
                }
                persistence.delete(crit);
                crit = new Criteria( new Column("NCMDeviceGroup","DEVICE_GROUP_ID"),dg_ids,8);
                String userName = (String)rmap.get("UserName");
                String ipAddress=ImportUsersUtil.getRemoteHost((String)rmap.get("getRemoteAddr"));
                List dgNameList= new ArrayList();
                for(int i = 0;i<dg_ids.length;i++)
                    {
                        Long dgId=Long.valueOf(dg_ids[i]);
                        String dgName=NCMClientUtil.getInstance().getDeviceGroupName(dgId);
                        dgNameList.add(dgName);
                    }
                // The default group is checked only after the NCMDeviceGroupDC rows have already
                // been deleted above, so this early return leaves that delete in place unless the
                // surrounding transaction is rolled back.
                if(dgNameList.contains("All Devices Group"))
                    {
                        msgKey=NmsUtil.GetString("ncm.deleteDefaultDeviceGroup");
                        result.put("isSuccess", false);
                        result.put("statusMsg",NmsUtil.GetString(msgKey));
                        return result;
                    }
                for(int i=0; i<dgNameList.size();i++)
                    {
                        String dgName=(String)dgNameList.get(i);
                        // The criteria does not depend on dgName, so every pass reloads the same
                        // ASSOCIATED_DG row and strips one more deleted name from it.
                        Criteria dgcriteria = new Criteria(new Column("Default_Task_Input","VARIABLE_NAME"),"ASSOCIATED_DG",0);
                        DataObject dobj = persistence.get("Default_Task_Input", dgcriteria); 
                        Row dgrow = dobj.getRow("Default_Task_Input");
                        String olddg = (String) dgrow.get("VARIABLE_VALUE");
                        String tempdg = null;
                        // A value with no comma is taken to name a single group, so it is reset to
                        // "All Devices Group" rather than edited.
                        if(olddg.contains(","))
                            {
                                tempdg = associatedDGValueUpdate(olddg, dgName);
                                dgrow.set("VARIABLE_VALUE",tempdg);
                            }
                        else
                            dgrow.set("VARIABLE_VALUE","All Devices Group");
                        dobj.updateRow(dgrow);
						persistence.update(dobj);
                        ImportUsersUtil.getInstance().userAudit(userName,userName,ipAddress," ",MessageFormat.format(NmsUtil.GetString("ncm.useraudit.devicegroupdeleted"), dgName));
                    }
				
				// The same narrowing is applied to the NCMDeviceGroup delete, so ids outside the
				// user's groups stay in place.
				if (resourceDGMap != null && !resourceDGMap.isEmpty()) {
					Criteria resdgIdscriteria = new Criteria(new Column("NCMDeviceGroup", "DEVICE_GROUP_ID"), resourceDGMap.keySet().toArray(), 8);
					crit = crit.and(resdgIdscriteria); 
				}
				persistence.delete(crit);
                result.put("statusMsg",NmsUtil.GetString(msgKey));
				// A failure here is only logged, so the group delete still counts as successful.
				try {
					//deleting device groups in AD_Authentication
					NCMADCredentialHandler.getInstance().deleteDevicesFromADAuth(RESTApiQueryUtil.getInstance().getAsList(dg_ids), 2);
				} catch (Exception e) {
					LOGGER.log(Level.SEVERE,"::: Exception while deleting device groups in AD_Authentication ",e);
				}
			} else {
				isSuccessMsg = false;
				msgKey = "ncm.deleteDeviceGroupUsed";
				String value = "";
				String spaceStr = "";
				// Builds the text shown in the message, for example "Schedules(S1,S2),
				// UserManagement(u1)". The separator is appended after every non-empty part, so a
				// trailing ", " can remain when a later part is absent.
				if((Boolean)map.get("IS_SCHEDULE_USED")) {
					value = "Schedules("+(String)map.get("USED_SCHEDULE_NAMES")+")";
				}
				spaceStr = value.length()>0?", ":"";
				value = value + spaceStr;
				if((Boolean)map.get("IS_USER_USED")) {
					value = value+"UserManagement("+(String)map.get("USED_USER_NAMES")+")";
				}
				spaceStr = value.length()>0?", ":"";
				value = value + spaceStr;
				if((Boolean)map.get("IS_SUBGROUP_USED")) {
					value = value+"Subgroups("+(String)map.get("SUB_GROUP_NAMES")+")";
				}
				// A single id keeps the "ncm.deleteDeviceGroupUsed" key; more than one id switches
				// to the plural message key.
				if(dg_ids.length == 1) {
					msgKey +="";
				} else {
					msgKey = "ncm.deleteDeviceGroupUsedMultiple";
				}
				// Schedule, user and group names are HTML-encoded before they go into the message.
				result.put("statusMsg",MessageFormat.format(NmsUtil.GetString(msgKey),IAMEncoder.encodeHTML(value)));
			}
		}catch(Exception e)
			{
				LOGGER.log(Level.SEVERE,"Exception while performing DeviceGroup action",e);
                // Any exception turns the result into a failure and marks the transaction for
                // rollback, so the earlier deletes and updates are meant to be undone together.
                msgKey = NCMClientUtil.removeSuccessWithFailure(msgKey);
                isSuccessMsg = false;
                NCMClientUtil.markTransactionForRollback();
            }
        result.put("isSuccess", isSuccessMsg);
        return result;
    }
	
	
	/**
	 * Reports whether any of the given groups is still referenced by a schedule, by a user
	 * assignment or by a sub-group definition. IS_USED is true if any of these holds; the name
	 * lists are comma-joined.
	 */
	private HashMap getUsedDeviceGroupInfo(String[] dg_ids) throws Exception {
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		Column criteriacolumn = new Column("NCMDeviceGroup","DEVICE_GROUP_ID");
		Criteria criteria = new Criteria(criteriacolumn, dg_ids, 8);
		boolean isUsed = false;
		boolean isUserUsed = false;
		boolean isSchUsed = false;
		boolean isRTUsed = false;
		boolean isSubGroupUsed = false;
		String scheduleNames = "";
		String userNames = "";
		String spaceStr = ""; 
		StringBuilder subG = new StringBuilder();
		SelectQuery sq = getDeviceGroupSQ("NCMPollingDeviceGroup","DEVICE_GROUP_ID");
		sq.addSelectColumn(new Column("Schedule","*"));
		// Polling and scheduled-download groups are both traced through Task_Input to Schedule;
		// the two results are merged, so a schedule that uses a group in either way counts.
		Join join = new Join("NCMPollingDeviceGroup","Task_Input", new String[]{"INSTANCE_ID"}, new String[]{"INSTANCE_ID"}, 2);
		sq.addJoin(join);
		Join taskInputJoin = new Join("Task_Input","Schedule", new String[]{"SCHEDULE_ID"}, new String[]{"SCHEDULE_ID"}, 2);
		sq.addJoin(taskInputJoin);
		sq.setCriteria(criteria);
		DataObject dobj = persistence.get(sq);
		
		sq = getDeviceGroupSQ("NCMSchDownloadDeviceGroup","DEVICE_GROUP_ID");
		sq.addSelectColumn(new Column("Schedule","*"));
		join = new Join("NCMSchDownloadDeviceGroup","Task_Input", new String[]{"INSTANCE_ID"}, new String[]{"INSTANCE_ID"}, 2);
		sq.addJoin(join);
		sq.addJoin(taskInputJoin);
		sq.setCriteria(criteria);
		DataObject dobj1 = persistence.get(sq);
		dobj.merge(dobj1);
		if(dobj.containsTable("Schedule")) {
			isSchUsed = true;
			isUsed = true;
			Iterator itr = dobj.getRows("Schedule");
			while(itr.hasNext()) {
				Row row = (Row)itr.next();
				spaceStr = (scheduleNames.length() > 0)? ",":"";
				scheduleNames += spaceStr+(String)row.get("SCHEDULE_NAME");
			}
		}
		// Loads all user-to-group rows and filters them in memory by comparing ids as strings
		// against dg_ids.
		SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("NCMUserDeviceGroupInfo"));
		queryImpl.addSelectColumn(new Column("NCMUserDeviceGroupInfo", "*"));
		DataObject dobj2 =persistence.get(queryImpl); 
		if(dobj2.containsTable("NCMUserDeviceGroupInfo")) {
			ArrayList del_list = new ArrayList(Arrays.asList(dg_ids));
			Iterator itr = dobj2.getRows("NCMUserDeviceGroupInfo");
			while(itr.hasNext()) {
				Row row = (Row)itr.next();
				String dgId = row.get("DEVICE_GROUP_ID").toString();
				if(dgId!=null && del_list.contains(dgId)) {
					isUsed = true;
					isUserUsed = true;
					spaceStr = (userNames.length() > 0)? ",":"";
					long login_id = (Long)row.get("LOGIN_ID");
					Row dg_row = new Row("AaaLogin");
					dg_row.set("LOGIN_ID", login_id);
					// Performs one AaaLogin lookup per matching row to get the user's name.
					DataObject newDObj = persistence.get("AaaLogin",dg_row);
					dg_row = newDObj.findRow(dg_row);
					userNames += spaceStr+(String)dg_row.get("NAME");
				}
			}
		}
		SelectQuery sqsub = new SelectQueryImpl(new Table("NCMDeviceGroup"));
		sqsub.addSelectColumn(new Column("NCMDeviceGroup", "DEVICE_GROUP_NAME"));
		join = new Join("NCMDeviceGroup", "RelationalCriteria", new String[]{"SELECTQUERYID"}, new String[]{"QUERYID"}, 2);
		sqsub.addJoin(join);
		// Sub-groups are defined by a RelationalCriteria query whose VALUE refers to the parent
		// group id.
		Criteria cri = new Criteria(new Column("NCMDeviceGroup","DEVICE_GROUP_TYPE"),"Sub_Group",0);
		RelationalAPI relapi = RelationalAPI.getInstance();
		for(int i=0; i<dg_ids.length; i++) {
			Connection conn = null;
			DataSet ds = null;
			sqsub.setCriteria(cri.and(getDGroupDeleteCriteria(dg_ids[i])));
			// Each id gets its own connection. A query failure is only logged, which leaves that
			// id counted as unused by sub-groups.
			try{
				conn=relapi.getConnection();
				ds = relapi.executeQuery(sqsub, conn);
				while(ds.next()) {
					isUsed = true;
					isSubGroupUsed = true;
					spaceStr = (subG.length() > 0)? ", " : "";
					subG.append(spaceStr+(String)ds.getValue("DEVICE_GROUP_NAME"));
				}
			}catch(Exception e) {
				LOGGER.log(Level.SEVERE,"Exception is:",e);
			} finally {
				NCMServerUtil.closeDataSet(ds);
				NCMServerUtil.closeConnection(conn);
			}
		}
		HashMap map = new HashMap<>();
		map.put("USED_SCHEDULE_NAMES", scheduleNames);
		map.put("SUB_GROUP_NAMES", subG.toString());
		map.put("IS_SCHEDULE_USED", isSchUsed);
		map.put("IS_SUBGROUP_USED", isSubGroupUsed);
		map.put("IS_USER_USED", isUserUsed);
		map.put("USED_USER_NAMES", userNames);
		map.put("IS_USED", isUsed);
		return map;
	}
	
	// Matches a device group id stored alone or inside a "!%%!"-separated list.
	private Criteria getDGroupDeleteCriteria(String dgId) {
		// Operations 10, 11 and 12 match the value at the start, at the end and inside a
		// "!%%!"-separated list, while 0 matches the value on its own. Because each pattern
		// includes the separator, id 1 does not match 12 or 21.
		Criteria cri = new Criteria(new Column("RelationalCriteria", "VALUE"), dgId, 0);
		cri = cri.or(new Column("RelationalCriteria", "VALUE"), dgId+"!%%!", 10);
		cri = cri.or(new Column("RelationalCriteria", "VALUE"), "!%%!"+dgId, 11);
		cri = cri.or(new Column("RelationalCriteria", "VALUE"), "!%%!"+dgId+"!%%!", 12);
		return cri;
	}
	
	private SelectQuery getDeviceGroupSQ(String joinTableName,String joinColumnName) {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMDeviceGroup"));
		sq.addSelectColumn(new Column("NCMDeviceGroup","DEVICE_GROUP_NAME"));
		Join join = new Join("NCMDeviceGroup",joinTableName, new String[]{"DEVICE_GROUP_ID"}, new String[]{joinColumnName}, 2);
		sq.addJoin(join);
		return sq;
	}
	
	private static String associatedDGValueUpdate(String oldValue, String delValue){
		// Removes every occurrence of delValue plus any commas that follow it. Example: "A,B,C"
		// with delValue "B" gives "A,C"; with delValue "C" it gives "A,B," and the trailing comma
		// is trimmed below. The value is quoted, so group names holding regex characters match
		// literally.
		String temp = oldValue.replaceAll(Pattern.quote(delValue)+"[,]*", "");
		// Throws on an empty result, e.g. when oldValue consists only of delValue and commas; the
		// caller reaches this method only when oldValue contains a comma.
		if(temp.charAt(temp.length()-1)==',')
			temp=temp.substring(0, (temp.length()-1));
		return temp;
	}

    public void backupStatus(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
        long userid = params.userId;
        JQGridRequestParams jqParams = (JQGridRequestParams) params;
        ArrayList recbackupList = new ArrayList();
        HashMap recbackupMap = new HashMap();
        recbackupMap.put("page", jqParams.ctx.pageNumber);
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        // Throws before the try block if DEVICE_GROUP_ID is missing or not a number, so no grid
        // response is sent in that case.
        long dg_id = Long.valueOf(params.request.getParameter("DEVICE_GROUP_ID"));
        long dgQId = DeviceChooserUtil.getInstance().getDeviceGroupSelectQueryID(dg_id);
        // The grid is limited to resources of the group that this user is allowed to see.
        HashMap map = RESTApiQueryUtil.getInstance().getResourceIdsUsingSQForUser(new Long(dgQId), params.userId);
        String status = params.request.getParameter("status");
        try{
            conn = relapi.getConnection();
    	    ArrayList resIds = new ArrayList();
    	    ArrayList opIds = new ArrayList();
    	    // If this lookup fails, resIds stays empty. With no status filter, or any status other
    	    // than "not_backed_up", the grid then shows no rows; with "not_backed_up" it shows
    	    // every resource.
    	    try{		      
                Criteria cri = new Criteria(new Column("NCMResource", "RESOURCEID"),map.keySet().toArray(), 8);
                SelectQuery sq1 = RESTApiQueryUtil.getInstance().getBackupStatusResourceIdsSQ();
                sq1.setCriteria(sq1.getCriteria().and(cri));
                ds = relapi.executeQuery(sq1, conn);
                while(ds.next()) {
                    resIds.add(ds.getValue("RESOURCEID"));
                    opIds.add(ds.getValue("operationId"));
                }				
    	    }catch(Exception e){
    	 	    LOGGER.log(Level.SEVERE,"Exception is:",e);
    	    }finally{
                NCMServerUtil.closeDataSet(ds);			
            }
            ds = null;
            SelectQuery sq = RESTApiQueryUtil.getInstance().getDGroupStatusBackupSQ();
            Criteria cri = new Criteria(new Column("NCMResource", "RESOURCEID"),map.keySet().toArray(), 8);
            // Operation 9 excludes the ids. "not_backed_up" means resources that have no row in
            // the backup-status lookup.
            Criteria cri1 = new Criteria(new Column("NCMResource", "RESOURCEID"), (Long[]) resIds.toArray(new Long[resIds.size()]), 9);
			if (!"not_backed_up".equalsIgnoreCase(status)) {
				cri1 = new Criteria(new Column("NCMResource", "RESOURCEID"), (Long[]) resIds.toArray(new Long[resIds.size()]), 8);
				Join join2 = new Join("NCMResource", "NCMOperationAudit", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2);
	            sq.addJoin(join2);
				// Only the audit rows named in opIds are kept, so each resource joins at most to
				// the audit entry returned by the status query rather than to its whole history.
				cri1 = cri1.and(new Column("NCMOperationAudit", "OPERATION_AUDIT_ID"), (Long[]) opIds.toArray(new Long[opIds.size()]), 8);
				if ("success".equalsIgnoreCase(status)) {
					cri1 = cri1.and(new Column("NCMOperationAudit", "OPERATIONSTATUS"), "SUCCESS", 0);
				} else if ("failure".equalsIgnoreCase(status)) {
					cri1 = cri1.and(new Column("NCMOperationAudit", "OPERATIONSTATUS"), "FAILURE", 0);
				}
			}
            sq.setCriteria(cri.and(cri1));
            RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, new Column("NCMResource", "RESOURCEID"), conn, jqParams, recbackupMap, new Column("NCMResource", "RESOURCEID"), false);
            sq.addSelectColumn(new Column("NCMDevices", "RESOURCEID"));
            sq.addSelectColumn(new Column("NCMDevices", "RESOURCENAME"));
            sq.addSelectColumn(new Column("NCMDevices", "DISPLAYTYPE"));
            sq.addSelectColumn(new Column("IPv4Address", "ADDRESS"));
            sq.addSelectColumn(new Column("NCMOperationStateHolder", "OPERATIONSTATUS"));
            sq.addSelectColumn(new Column("NCMOperationStateHolder", "OPERATIONTYPE"));
            sq.addSelectColumn(new Column("ManagedStateHolder", "MANAGED"));
            sq.addSelectColumn(new Column("NCMBackupStateHolder", "BACKUP_STATUS"));
            sq.addSelectColumn(new Column("NCMBackupStateHolder", "TIMESTAMP"));
            ds = relapi.executeQuery(sq, conn);
            while (ds.next()){
                ArrayList trecbackupList = new ArrayList();
                HashMap trecbackupMap = new HashMap(); 
                long resid = (Long)ds.getValue("RESOURCEID");
                trecbackupMap.put("id", resid);
                trecbackupList.add((Long)resid);
                trecbackupList.add(ds.getValue("BACKUP_STATUS"));
                trecbackupList.add(ds.getValue("RESOURCENAME"));
                trecbackupList.add(ds.getValue("DISPLAYTYPE"));
                trecbackupList.add(ds.getValue("ADDRESS"));
            	Object opstat = (ds.getValue("OPERATIONSTATUS") != null) ? ds.getValue("OPERATIONSTATUS") : NmsUtil.GetString("jsp.commonstr.NA");
            	Object optype = (ds.getValue("OPERATIONTYPE") != null) ? ds.getValue("OPERATIONTYPE") : NmsUtil.GetString("jsp.commonstr.NA");
            	// The cell holds the localized operation type and the status joined by "__", with
            	// "NA" used for either part when it is missing.
            	trecbackupList.add(NmsUtil.GetString(optype.toString())+"__"+opstat);
            	trecbackupList.add(ds.getValue("MANAGED"));
                trecbackupList.add(ds.getValue("TIMESTAMP"));
                // The probe name is appended after the fixed columns, so the cell order must stay
                // in step with the grid's column model.
                NCMEEUtil.getInstance().addProbeNameToGridList(trecbackupList, String.valueOf(resid));
                trecbackupMap.put("cell", trecbackupList);
                recbackupList.add(trecbackupMap);
            }
            recbackupMap.put("rows", recbackupList);
	    }catch(Exception e){
	 	    LOGGER.log(Level.SEVERE,"Exception is:",e);
	    }finally{							
            NCMServerUtil.closeDataSet(ds);		
            NCMServerUtil.closeConnection(conn);
        }
        params.resp.sendMapResponse(params, recbackupMap);
    }
}
