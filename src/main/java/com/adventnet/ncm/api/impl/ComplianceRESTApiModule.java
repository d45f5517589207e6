package com.adventnet.ncm.api.impl;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.iam.xss.XSSUtil;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.util.LicenseUtil;
import com.adventnet.me.opmanager.server.widgets.SnapshotDetails;
import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.JQGridRequestParams;
import com.adventnet.ncm.api.NCMAPIUtil;
import com.adventnet.ncm.api.NCMMethodScheduler;
import com.adventnet.ncm.api.NCMPushNotificationUtil;
import com.adventnet.ncm.api.NCMSelectQueryUtil;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.api.UserStatisticsTracker;
import com.adventnet.ncm.api.XMLUtil;
import com.adventnet.ncm.api.search.NCMCveSearchUtil;
import com.adventnet.ncm.client.admin.proxy.HttpUtil;
import com.adventnet.ncm.client.compliance.PCIReviewUtil;
import com.adventnet.ncm.client.components.devicechooser.DeviceChooserUtil;
import com.adventnet.ncm.client.configtemplates.custom.CustomTemplateUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.devicemgmt.compliance.AdhocTestRuleInfo;
import com.adventnet.ncm.devicemgmt.compliance.BlockConfiguration;
import com.adventnet.ncm.devicemgmt.compliance.ComplianceChecker;
import com.adventnet.ncm.devicemgmt.compliance.ComplianceUtil;
import com.adventnet.ncm.devicemgmt.configlet.NCMConfigletGroupUtil;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmVulnCheckerUtil;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmVulnDataUpdateException;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmVulnEnterpriseManager;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmVulnException;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmVulnImportDataUtil;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmVulnManager;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmwareVulConstants;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmwareVulnerabilityUtil;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.model.NCMFVInfoModel;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.model.NCMFVInfoModelList;
import com.adventnet.ncm.devicemgmt.utils.DeviceMgmtUtils;
import com.adventnet.ncm.devicemgmt.utils.EmailReportUtil;
import com.adventnet.ncm.importusers.ImportUsersUtil;
import com.adventnet.ncm.ncmee.NCMEEDataCollector;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.ncm.util.SystemProperties;
import com.adventnet.ncm.versioning.utils.DraftUtils;
import com.adventnet.ncm.versioning.utils.VersionUtils;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ComplianceRESTApiModule extends DefaultApiHandler
{
    private static final Logger LOGGER = Logger.getLogger(ComplianceRESTApiModule.class.getName());

    public void getComplianceDetails(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        String compolicyIdst = params.request.getParameter("compolicyId");        
        String resourceIdst=params.request.getParameter("resourceId");
        long compolicyId = -1l;
        if(compolicyIdst != null && !"".equals(compolicyIdst)){
        	try{
        		compolicyId = Long.valueOf(compolicyIdst);
        	}catch(Exception ex){
        		
        	}
        }
        long resourceId = -1l;
        if(resourceIdst != null && !"".equals(resourceIdst))
        {
        	try{
        		resourceId = Long.valueOf(resourceIdst);
        	}catch(Exception ex){
        		
        	}
        }
        params.resp.sendMapResponse(params, getResourcesbasedonPolicyList(params, compolicyId,resourceId));
    }
    
    public void getResPolicyInfo(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
        Long resPolicyId = Long.valueOf(params.request.getParameter("resPolicyId"));
        String snapshotName = null;
        Map resourceMap = getResourcesPolicyDetails(resPolicyId);
        if (params.request.getParameter("snapType") != null) {
            snapshotName = params.request.getParameter("snapType");
            resourceMap.put("snapDetails", SnapshotDetails.getSnapDetailsList(snapshotName));
        }
        params.resp.sendMapResponse(params, resourceMap);
    }
    
    public void getCmpRules(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
    	params.resp.sendMapResponse(params, getRule(params));
    }
    
    public void getComplianceGroups(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception
    {
    	params.resp.sendMapResponse(params, getRuleGroup(params));
    }
    
    public Map getResourcesPolicyDetails(Long resourcePolicyId) throws Exception
    {
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        Map<String, Object> resourceMap = new HashMap<String, Object>();
        Map map = new HashMap();
        try {
            conn = relapi.getConnection();
            SelectQuery sq = RESTApiQueryUtil.getInstance().getComplianceDevicesFilterQuery();
            Criteria cri1 = new Criteria(new Column("NCMResourcePolicyMap", "RESOURCE_POLICY_ID"), resourcePolicyId, 0);
            sq.setCriteria(cri1);
            sq.addSelectColumn(new Column("NCMResource", "*"));
            sq.addSelectColumn(new Column("NCMDevices", "*"));
            sq.addSelectColumn(new Column("NCMResourcePolicyMap", "CRITICAL_COUNT"));
            sq.addSelectColumn(new Column("NCMResourcePolicyMap", "MAJOR_COUNT"));
            sq.addSelectColumn(new Column("NCMResourcePolicyMap", "WARNING_COUNT"));
            sq.addSelectColumn(new Column("NCMResourcePolicyMap", "SUCCESS_COUNT"));
            sq.addSelectColumn(new Column("NCMResourcePolicyMap", "RESOURCE_POLICY_ID"));
            sq.addSelectColumn(new Column("NCMCompliancePolicy", "COMPPOLICY_NAME"));
            sq.addSelectColumn(new Column("NCMResourcePolicyMap", "COMPLIANCE_STATUS"));
            sq.addSelectColumn(new Column("NCMResourceCompStatus", "LAST_CHECKED_TIME"));
            ds = relapi.executeQuery(sq, conn);
            while (ds.next()) {
                long resid = (Long) ds.getValue("RESOURCE_POLICY_ID");
                resourceMap.put("id", resid);
                resourceMap.put("ResourceName", ds.getValue("RESOURCENAME"));
                resourceMap.put("PolicyName", ds.getValue("COMPPOLICY_NAME"));
                resourceMap.put("ComplianceStatus", ds.getValue("COMPLIANCE_STATUS"));
                resourceMap.put("Critical", ds.getValue("CRITICAL_COUNT"));
                resourceMap.put("Major", ds.getValue("MAJOR_COUNT"));
                resourceMap.put("Warning", ds.getValue("WARNING_COUNT"));
                resourceMap.put("Success", ds.getValue("SUCCESS_COUNT"));
                resourceMap.put("LastCheckedAt", ds.getValue("LAST_CHECKED_TIME"));
                break;
            }
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:", (Throwable) e);
        }
        finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return resourceMap;
    }
    
    public Map getResourcesbasedonPolicyList(ApiRequestParams params, Long compolicyId,Long resourceId) throws Exception
    {
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        JQGridRequestParams jqParams = (JQGridRequestParams) params;
        Map<String, Object> resourceMap = new HashMap<String, Object>();
        Criteria cri=null;
        resourceMap.put("page", jqParams.ctx.pageNumber);
        ArrayList resourceList = new ArrayList();
        Map map = new HashMap();
        try {
            conn = relapi.getConnection();
            SelectQuery sq = RESTApiQueryUtil.getInstance().getDevicesComplianceFilterQuery();
            map = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.userId);// list of resources available for user
            cri = new Criteria(new Column("NCMResource", "RESOURCEID"), map.keySet().toArray(), 8);
            if(resourceId>0l)
            {
          	  cri = cri.and(new Criteria(new Column("NCMResource", "RESOURCEID"), resourceId, 0));
            }            
            if (compolicyId > 0L) {
                Criteria cri1 = new Criteria(new Column("NCMResourcePolicyMap", "COMPPOLICY_ID"), (Object) compolicyId, 0).or(new Column("NCMResourcePolicyMap", "COMPPOLICY_ID"), (Object) null, 0);
                long[] resIds = ComplianceUtil.getInstance().getResourcesForPolicy(compolicyId, params.csUId);// list of resources related to policy id
                Criteria cri2 = new Criteria(new Column("NCMResource", "RESOURCEID"), (Object) resIds, 8);
                if(cri != null) {
                cri = cri.and(cri1).and(cri2);
                }
                else {
                	 cri = cri1.and(cri2);
                }
            }
            else {
            	 if(cri != null) {
                     cri = cri.and(new Criteria(new Column("NCMCompliancePolicy", "MARKED_FOR_DELETE"), Boolean.FALSE, 0));
                 }
                 else {
                 	cri = new Criteria(new Column("NCMCompliancePolicy", "MARKED_FOR_DELETE"), Boolean.FALSE, 0);
                 }
            }
            try{
            	String str = params.request.getParameter("status");
            	if(str != null){
            		Criteria criN = new Criteria(new Column("NCMResourcePolicyMap", "COMPLIANCE_STATUS"), null, 0);
            		if("Compliant".equalsIgnoreCase(str)){
            			criN = new Criteria(new Column("NCMResourcePolicyMap", "COMPLIANCE_STATUS"), true, 0);
            		}else if("Violation".equalsIgnoreCase(str)){
            			criN = new Criteria(new Column("NCMResourcePolicyMap", "COMPLIANCE_STATUS"), false, 0);
            		}
            		cri  = cri.and(criN);
            	}
            }catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Error while getting sort filter query,", (Throwable) e);
            }
            sq.setCriteria(cri);
            RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, new Column("NCMDevices", "RESOURCEID"), conn, jqParams, resourceMap, new Column("NCMResourcePolicyMap", "COMPLIANCE_STATUS"), true);
            sq.addSelectColumn(new Column("NCMDevices", "RESOURCENAME"));
            sq.addSelectColumn(new Column("NCMResourcePolicyMap", "CRITICAL_COUNT"));
            sq.addSelectColumn(new Column("NCMResourcePolicyMap", "MAJOR_COUNT"));
            sq.addSelectColumn(new Column("NCMResourcePolicyMap", "WARNING_COUNT"));
            sq.addSelectColumn(new Column("NCMResourcePolicyMap", "SUCCESS_COUNT"));
            sq.addSelectColumn(new Column("NCMResourcePolicyMap", "RESOURCE_POLICY_ID"));
            sq.addSelectColumn(new Column("NCMCompliancePolicy", "COMPPOLICY_NAME"));
            sq.addSelectColumn(new Column("NCMResourcePolicyMap", "COMPLIANCE_STATUS"));
            sq.addSelectColumn(new Column("NCMResourceCompStatus", "LAST_CHECKED_TIME"));
            sq.addSelectColumn(new Column("NCMDevices", "RESOURCEID"));       
            ds = relapi.executeQuery(sq, conn);
            int temp = 0;
            while (ds.next()) {
                ++temp;
                ArrayList tempresourceList = new ArrayList();
                HashMap tempresourceMap = new HashMap();
                Object resid = ds.getValue("RESOURCE_POLICY_ID");
                if (resid == null) {
                    resid = "index_" + temp;
                }
                tempresourceMap.put("id", resid);
                tempresourceList.add(resid);
                tempresourceList.add(ds.getValue("RESOURCENAME"));
                tempresourceList.add(RESTApiQueryUtil.getInstance().getProperValue(ds.getAsString("COMPPOLICY_NAME")));
                tempresourceList.add(ds.getAsBoolean("COMPLIANCE_STATUS"));
                tempresourceList.add(ds.getAsLong("CRITICAL_COUNT"));
                tempresourceList.add(ds.getAsLong("MAJOR_COUNT"));
                tempresourceList.add(ds.getAsLong("WARNING_COUNT"));
                tempresourceList.add(ds.getAsLong("SUCCESS_COUNT"));
                tempresourceList.add(RESTApiQueryUtil.getInstance().getProperValue(ds.getAsString("LAST_CHECKED_TIME")));
                tempresourceList.add(ds.getAsBoolean("COMPLIANCE_STATUS"));
                tempresourceList.add(ds.getValue("RESOURCEID"));
                NCMEEUtil.getInstance().addProbeNameToGridList(tempresourceList, ds.getValue("RESOURCEID").toString());
                tempresourceMap.put("cell", tempresourceList);
                resourceList.add(tempresourceMap);
                LOGGER.log(Level.SEVERE, "Exception is:"+resourceList);
            }
            resourceMap.put("rows", resourceList);
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:", (Throwable) e);
        }
        finally {
        	NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
            UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("device_compliance");
        }
        return resourceMap;
    }
    
    public Map getMyReviewPrerender(ApiRequestParams params, Long reviewId, Long deviceId) throws Exception
    {
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        Map<String, Object> resultMap = new HashMap<String, Object>();
        try {
            conn = relapi.getConnection();
            SelectQuery sq = RESTApiQueryUtil.getInstance().getReviewStatusSelecteQuery(reviewId, deviceId);
            ds = relapi.executeQuery(sq, conn);
            if (ds.next()) {
                long resID = (Long) ds.getValue("RESOURCEID");
                resultMap.put("RESOURCEID", resID);
                resultMap.put("RESOURCENAME", ds.getValue("RESOURCENAME"));
                resultMap.put("REVIEW_REQUESTED_TIME", ds.getValue("REVIEW_REQUESTED_TIME"));
                resultMap.put("LOGIN_NAME", ds.getValue("LOGIN_NAME"));
                resultMap.put("NAME", ds.getValue("NAME"));
                resultMap.put("STATUS", ds.getValue("STATUS"));
                resultMap.put("REVIEWED_TIME", ds.getValue("REVIEWED_TIME"));
                resultMap.put("REVIEW_COMMENTS", ds.getValue("REVIEW_COMMENTS"));
                final long reviewerId = (Long) ds.getValue("REVIEWER_ID");
                resultMap.put("REVIEWER_ID", reviewerId);
                if (params.csUId == reviewerId && ds.getValue("STATUS").equals("PENDING")) {
                    resultMap.put("AuthorizedReviewer", true);
                }
                else {
					resultMap.put("AuthorizedReviewer", false);
				}
            }
            else {
				resultMap.put("Error", true);
				resultMap.put("ErrorMessage", NmsUtil.GetString("jsp.commonstr.ReviewerAlert4"));
			}
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:", (Throwable) e);
        }
        finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return resultMap;
    }
    
    public Map getMyReviewDetailsList(ApiRequestParams params, Long reviewId) throws Exception
    {
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        JQGridRequestParams jqParams = (JQGridRequestParams) params;
        Map<String, Object> resultMap = new HashMap<String, Object>();
        resultMap.put("page", jqParams.ctx.pageNumber);
        ArrayList resultList = new ArrayList();
        try {
            conn = relapi.getConnection();
            SelectQuery sq = (SelectQuery) new SelectQueryImpl(new Table("NCMBulkPCIReviewStatus"));
            final Join join2 = new Join("NCMBulkPCIReviewStatus", "NCMBulkPCIReview", new String[] { "REVIEW_ID" }, new String[] { "REVIEW_ID" }, 2);
            sq.addJoin(join2);
            final Join join1 = new Join("NCMBulkPCIReview", "AaaLogin", new String[] { "REVIEWER_ID" }, new String[] { "LOGIN_ID" }, 2);
            sq.addJoin(join1);
            if (reviewId != null && reviewId > 0L) {
                final Criteria cri2 = new Criteria(new Column("NCMBulkPCIReview", "REVIEW_ID"), reviewId, 0);
                sq.setCriteria(cri2);
            }
            RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, new Column("NCMBulkPCIReviewStatus", "RESOURCEID"), conn, jqParams, resultMap, new Column("NCMBulkPCIReview", "REVIEW_REQUESTED_TIME"), false);
            sq.addSelectColumn(new Column("NCMBulkPCIReviewStatus", "RESOURCEID"));
            sq.addSelectColumn(new Column("NCMBulkPCIReviewStatus", "RESOURCENAME"));
            sq.addSelectColumn(new Column("NCMBulkPCIReviewStatus", "STATUS"));
            sq.addSelectColumn(new Column("NCMBulkPCIReviewStatus", "REVIEWED_TIME"));
            sq.addSelectColumn(new Column("NCMBulkPCIReviewStatus", "REVIEW_COMMENTS"));
            sq.addSelectColumn(new Column("NCMBulkPCIReview", "DESCRIPTION"));
            sq.addSelectColumn(new Column("NCMBulkPCIReview", "LOGIN_NAME"));
            sq.addSelectColumn(new Column("NCMBulkPCIReview", "REVIEW_ID"));
            sq.addSelectColumn(new Column("NCMBulkPCIReview", "REVIEW_REQUESTED_TIME"));
            sq.addSelectColumn(new Column("NCMBulkPCIReview", "REVIEWER_ID"));
            sq.addSelectColumn(new Column("AaaLogin", "NAME"));
            ds = relapi.executeQuery(sq, conn);
            while (ds.next()) {
                ArrayList tResList = new ArrayList();
                HashMap tResultMap = new HashMap();
                long resID = (Long) ds.getValue("RESOURCEID");
                tResultMap.put("id", resID);
                tResList.add(resID);
                tResList.add(ds.getValue("RESOURCENAME"));
                tResList.add(ds.getValue("REVIEW_REQUESTED_TIME"));
                tResList.add(ds.getValue("NAME"));
                tResList.add(ds.getValue("STATUS"));               
                tResList.add(ds.getValue("REVIEWED_TIME"));
                tResList.add(ds.getValue("REVIEW_COMMENTS"));               
                NCMEEUtil.getInstance().addProbeNameToGridList(tResList, String.valueOf(resID));
                tResList.add("");
                tResList.add("");
                tResultMap.put("cell", tResList);
                resultList.add(tResultMap);
            }
            resultMap.put("rows", resultList);
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:", (Throwable) e);
        }
        finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return resultMap;
    }  

    public Map getAllReviewsList(ApiRequestParams params, Long reviewerId, String status) throws Exception
    {
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        JQGridRequestParams jqParams = (JQGridRequestParams) params;
        Map<String, Object> resultMap = new HashMap<String, Object>();
        resultMap.put("page", jqParams.ctx.pageNumber);
        ArrayList resultList = new ArrayList();
        try {
            conn = relapi.getConnection();
            SelectQuery sq = RESTApiQueryUtil.getInstance().getAllReviewSelecteQuery(reviewerId, status);
            RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, "NCMBulkPCIReview", jqParams, resultMap, new Column("NCMBulkPCIReview", "REVIEW_REQUESTED_TIME"), false);
            ds = relapi.executeQuery(sq, conn);
            while (ds.next()) {
                ArrayList tResList = new ArrayList();
                HashMap tResultMap = new HashMap();
                long policyid = (Long) ds.getValue("REVIEW_ID");
                tResultMap.put("id", policyid);
                tResList.add(policyid);
                tResList.add(ds.getValue("REVIEW_REQUESTED_TIME"));
                tResList.add(ds.getValue("LOGIN_NAME"));
                tResList.add(ds.getValue("NAME"));
                tResList.add(ds.getValue("STATUS"));
                tResList.add(ds.getValue("DESCRIPTION"));
                tResList.add("");             
                tResultMap.put("cell", tResList);
                resultList.add(tResultMap);
            }
            resultMap.put("rows", resultList);
        }
        catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:", (Throwable) e);
        }
        finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return resultMap;
    }



  public void getComplianceTabData(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception
  {
      RelationalAPI relapi  = RelationalAPI.getInstance();
      Connection conn = null;
      DataSet ds = null;

      Map<String,Object> policyMap = new HashMap<String, Object>();
      try
      {
          Long tagId = RESTApiQueryUtil.getInstance().getTagIdforUser(params.userId);

          //---------------policies start------------------------//
          conn = relapi.getConnection();
           // Each count block has its own try. A failure in one block is logged and that key is
           // left out of the map, while the other counts still run on the same connection.
           try
        {
            SelectQuery sq = new SelectQueryImpl(new Table("NCMCompliancePolicy"));
            sq.addSelectColumn(new Column("NCMCompliancePolicy","COMPPOLICY_NAME","COUNT").count());
            sq.setCriteria(new Criteria(new Column("NCMCompliancePolicy","MARKED_FOR_DELETE"),false,0));
            if(tagId != null)
            {
                // The tag join and the TAG_ID criterion apply only when the user has a tag.
                // Without one, the count covers every policy that is not marked for delete.
                sq.addJoin(new Join("NCMCompliancePolicy","NCMTagCompliancePolicy",new String[]{"COMPPOLICY_ID"},new String[]{"COMPPOLICY_ID"},2));
                // With a tag, the query selects a second COUNT column, but only column 1 is read
                // below.
                sq.addSelectColumn(new Column("NCMTagCompliancePolicy","COMPPOLICY_ID","COUNT").count());
                sq.setCriteria(sq.getCriteria().and(new Criteria(new Column("NCMTagCompliancePolicy","TAG_ID"),tagId,0)));

            }
            ds = relapi.executeQuery(sq,conn);
            if(ds.next())
            {
               policyMap.put("policiesCount", ds.getValue(1));
            }
        }
        catch(Exception e)
        {
            LOGGER.log(Level.SEVERE, "Exception policiesCount :", e);
        }
        finally
        {
           // ds is reused by all three blocks and closed in each finally. A block that fails
           // before executeQuery closes the DataSet from the previous block a second time.
           NCMServerUtil.closeDataSet(ds);
        }

          //---------------policies end------------------------//

         //---------------rules start----------------------------//

         try {
                SelectQuery query = null;
                query = new SelectQueryImpl(new Table("NCMComplianceRule"));
                query.addSelectColumn(new Column("NCMComplianceRule","COMPRULE_NAME","COUNT").count());
                query.setCriteria(new Criteria(new Column("NCMComplianceRule", "MARKED_FOR_DELETE"), Boolean.FALSE, 0));

                 if(tagId != null)
                 {
                     query.addJoin(new Join("NCMComplianceRule","NCMTagCompRule",new String[]{"COMPRULE_ID"},new String[]{"COMPRULE_ID"},2));
                     query.addSelectColumn(new Column("NCMTagCompRule","COMPRULE_ID","COUNT").count());
                     query.setCriteria(query.getCriteria().and(new Criteria(new Column("NCMTagCompRule","TAG_ID"),tagId,0)));
                 }

                 ds = relapi.executeQuery(query,conn);
                 if(ds.next())
                 {
                     policyMap.put("rulesCount", ds.getValue(1));
                 }

          }catch (Exception e) {
                LOGGER.log(Level.SEVERE, "Exception policiesCount :", e);
          }finally{
              NCMServerUtil.closeDataSet(ds);
          }

         //----------------rules end--------------------------//

         //---------------rule groups start---------------------//

          try
            {
                SelectQuery sq =  new SelectQueryImpl(new Table("NCMCompRuleGroup"));
                sq.addSelectColumn(new Column("NCMCompRuleGroup","COMPRULEGROUP_NAME","COUNT").count());
                sq.setCriteria(new Criteria(new Column("NCMCompRuleGroup","MARKED_FOR_DELETE"),false,0));

                 if(tagId != null)
                {
                    sq.addJoin(new Join("NCMCompRuleGroup","NCMTagCompRuleGroup",new String[]{"COMPRULEGROUP_ID"},new String[]{"COMPRULEGROUP_ID"},2));
                    sq.addSelectColumn(new Column("NCMTagCompRuleGroup","COMPRULEGROUP_ID","COUNT").count());
                    sq.setCriteria(sq.getCriteria().and(new Criteria(new Column("NCMTagCompRuleGroup","TAG_ID"),tagId,0)));
                }

                ds = relapi.executeQuery(sq, conn);
                if(ds.next())
                {
                    policyMap.put("ruleGroupsCount", ds.getValue(1));
                }
            }
            catch(Exception e)
            {
                LOGGER.log(Level.SEVERE, "Exception policiesCount :", e);
            }
            finally
            {
                NCMServerUtil.closeDataSet(ds);
            }
           //----------------rule groups end--------------------------//

      }
      catch(Exception e)
      {
          LOGGER.log(Level.SEVERE, "Exception is:", e);
      }
      finally
      {
          NCMServerUtil.closeConnection(conn);
      }
      // This runs even if a query failed, so the client gets whatever subset of policiesCount,
      // rulesCount and ruleGroupsCount succeeded, possibly an empty map.
      params.resp.sendMapResponse(params, policyMap);
  }

    public Map  getCompliancePolicyList(ApiRequestParams params) throws Exception
    {
        RelationalAPI relapi  = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        JQGridRequestParams jqParams = (JQGridRequestParams) params;

        Map<String,Object> policyMap = new HashMap<String,Object>();
        policyMap.put("page",jqParams.ctx.pageNumber);
        ArrayList<Object> policyList = new ArrayList<Object>();
        try
        {
            SelectQuery sq = new SelectQueryImpl(new Table("NCMCompliancePolicy"));
            sq.setCriteria(new Criteria(new Column("NCMCompliancePolicy","MARKED_FOR_DELETE"),false,0));
            // Both joins use type 1, while the tag-filtered count queries use type 2. Untagged
            // policies still appear here; their DISPLAYNAME is null and is shown as an empty
            // string below.
            sq.addJoin(new Join("NCMCompliancePolicy", "NCMTagCompliancePolicy", new String[]{"COMPPOLICY_ID"},new String[]{"COMPPOLICY_ID"}, 1));
            sq.addJoin(new Join("NCMTagCompliancePolicy","NCMTag", new String[]{"TAG_ID"}, new String[]{"TAGID"}, 1));
            // Restrict the list by the policies mapped to the given device or device group
            if(params.request.getParameter("ASSOCIATION")!=null){

                SelectQuery query =new SelectQueryImpl(new Table("NCMCompliancePolicy"));
                query.addSelectColumn(new Column("NCMCompliancePolicy", "COMPPOLICY_ID"));
                // RESOURCEID takes precedence over DG_ID. If ASSOCIATION is set and neither id is
                // given, this query has no criteria and returns every policy id.
                if(params.request.getParameter("RESOURCEID")!=null){
                    Join join = new Join("NCMCompliancePolicy","NCMPolicyResourceMap",new String[] {"COMPPOLICY_ID"}, new String[] {"COMPPOLICY_ID"},2);
                    query.addJoin(join);
                    // A non-numeric RESOURCEID throws NumberFormatException. It is caught by the
                    // outer catch below, so the response carries only "page".
                    Long resourceID = new Long(params.request.getParameter("RESOURCEID"));
                    Column policyIdCol=new Column("NCMPolicyResourceMap", "RESOURCEID");
                    Criteria criteria =new Criteria(policyIdCol,resourceID,0);
                    query.setCriteria(criteria);
                }
                else if(params.request.getParameter("DG_ID")!=null){
                    Join join = new Join("NCMCompliancePolicy","NCMPolicyDGMap",new String[] {"COMPPOLICY_ID"}, new String[] {"COMPPOLICY_ID"},2);
                    query.addJoin(join);
                    Long dgID = new Long(params.request.getParameter("DG_ID"));
                    Column policyIdCol=new Column("NCMPolicyDGMap", "DEVICE_GROUP_ID");
                    Criteria criteria =new Criteria(policyIdCol,dgID,0);
                    query.setCriteria(criteria);
                }

                Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
                DataObject dobj = persistence.get(query);
                if(dobj.containsTable("NCMCompliancePolicy")){
                    // The array is sized from the row count of the same DataObject that is
                    // iterated next, so index never goes past its length. It is declared as
                    // Object[] but created as Long[], so storing anything other than a Long throws
                    // ArrayStoreException.
                    Object[] policies = new Long[dobj.size("NCMCompliancePolicy")];
                    Row PolicyRow = null;
                    int index = 0;
                    Iterator itr = dobj.getRows("NCMCompliancePolicy");
                    while(itr.hasNext())
                    {
                        PolicyRow = (Row) itr.next();
                        policies[index++] = PolicyRow.get("COMPPOLICY_ID");
                    }
                    // The policy ids are ANDed onto the criteria with comparator 9, which is
                    // passed together with an id array. When no policy maps to the device or
                    // group, the DataObject has no NCMCompliancePolicy table, this step is
                    // skipped, and the list is not narrowed at all.
                    sq.setCriteria(sq.getCriteria().and(new Column("NCMCompliancePolicy", "COMPPOLICY_ID"),policies, 9));
                }
            }

            Long tagId = RESTApiQueryUtil.getInstance().getTagIdforUser(params.userId);
            if(tagId != null)
            {
                Criteria criteria = new Criteria(new Column("NCMTagCompliancePolicy", "TAG_ID"), tagId, 0);
                sq.setCriteria(sq.getCriteria().and(criteria));
            }

            conn = relapi.getConnection();
            // This runs before the select columns are added. It is given the id column, the name
            // column and policyMap, so it can write paging values into the response map alongside
            // "page".
            RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, new Column("NCMCompliancePolicy","COMPPOLICY_ID"), conn, jqParams , policyMap, new Column("NCMCompliancePolicy","COMPPOLICY_NAME"), true);
            sq.addSelectColumn(new Column("NCMCompliancePolicy", "*"));
            sq.addSelectColumn(new Column("NCMTag","DISPLAYNAME"));
            ds = relapi.executeQuery(sq,conn);
            while (ds.next()) {
                String tagDisplayName = "";
                ArrayList<Object> tpolicyList = new ArrayList<Object>();
                HashMap<Object, Object> tpolicyMap = new HashMap<Object, Object>();
                // The cast fails with a ClassCastException if COMPPOLICY_ID comes back null or not
                // as a Long; the exception stops the loop and leaves "rows" out of the map,
                // because the outer catch only logs it.
                long policyid = (Long) ds.getValue("COMPPOLICY_ID");
                tpolicyMap.put("id", policyid);

                tpolicyList.add(Long.valueOf(policyid));
                tpolicyList.add(ds.getValue("COMPPOLICY_NAME"));
                tpolicyList.add(ds.getValue("DESCRIPTION"));
                tpolicyList.add(ds.getValue("CONFIG_TYPE"));
                tpolicyList.add(ds.getValue("CREATED_BY"));
                tpolicyList.add(ds.getValue("LAST_MODIFIED_BY"));
                // These two empty strings hold cell positions 6 and 7. The tag name must stay in
                // position 8, so removing them shifts the columns the grid reads by index.
                tpolicyList.add("");
                tpolicyList.add("");
                if(ds.getValue("DISPLAYNAME") != null){
                    tagDisplayName = (String) ds.getValue("DISPLAYNAME");
                }
                tpolicyList.add(tagDisplayName);
                tpolicyMap.put("cell", tpolicyList);
                policyList.add(tpolicyMap);
            }
            policyMap.put("rows", policyList);

            }
            catch(Exception e)
            {
                LOGGER.log(Level.SEVERE, "Exception is:", e);
            }
            finally
            {
                NCMServerUtil.closeDataSet(ds);
                NCMServerUtil.closeConnection(conn);
            }
            return policyMap;
    }

    public void getComplianceList(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception{
        params.resp.sendMapResponse(params, getCompliancePolicyList(params));
    }

    public void getAllReviews(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception{
        String reviewerId = params.request.getParameter("REVIEWER_ID");
        Long revId = null;
        if(reviewerId!=null){
            revId = new Long(reviewerId);
        }
        String status = params.request.getParameter("STATUS");

        Map map = null;
        boolean isAdminServer=NCMUserMgmtUtil.getInstance().isAdminServer(params.csUId);
        // Only an admin server gets the review list. Any other caller receives an empty map, not
        // an error.
        if(isAdminServer){
            map = getAllReviewsList(params, revId, status);
        }else{
            map= new HashMap();
        }
        params.resp.sendMapResponse(params, map);
    }
    public void getMyReviews(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception{
        // My Reviews always filters by the caller's own id, so the REVIEWER_ID parameter is not
        // read here.
        Long revId = params.csUId;
        String status = params.request.getParameter("STATUS");

        params.resp.sendMapResponse(params, getAllReviewsList(params, revId, status));
    }

    public void getReviewDetails(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception{
        String reviewId = params.request.getParameter("REVIEW_ID");
        Long revId = new Long(reviewId);

        params.resp.sendMapResponse(params, getMyReviewDetailsList(params, revId));
    }

    public void reviewPCI(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception{
        Map<String,Object> reviewMap = new HashMap<String,Object>();
        String reviewId = params.request.getParameter("REVIEW_ID");
        Long revId = new Long(reviewId);
        boolean finalReviewFlag = true;
        String reviewComments = params.request.getParameter("REVIEW_COMMENTS");

        boolean isMultiplePCIReview = false;
        if(params.request.getParameter("ISMULTIPLE")!=null){
            // Boolean.valueOf is true only for "true" in any letter case; any other value means a
            // single-device review.
            isMultiplePCIReview = Boolean.valueOf(params.request.getParameter("ISMULTIPLE"));
        }
        if(isMultiplePCIReview){
            HashMap devMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.csUId);
            long ids[] = RESTApiQueryUtil.getInstance().getAslongArray(params.request.getParameter("RESOURCEID"));
            for(int i=0;i<ids.length;i++){
                boolean isDeviceDeleted= false;
                // A device id that is not among the caller's available resources is treated as
                // deleted, and it is still reviewed with that flag set.
                isDeviceDeleted= !devMap.containsKey(ids[i])?true:false;
                boolean flagReviewed= reviewDevice(revId,params.csUId,ids[i],reviewComments,isDeviceDeleted);
                // The first failure stops the loop, so devices after it are not reviewed. Devices
                // already reviewed stay reviewed, and the response reports failure for the whole
                // batch.
                if(!flagReviewed){
                    finalReviewFlag=false;
                    break;
                }
            }
        }else{
            String deviceId = params.request.getParameter("RESOURCEID");
            // In single mode, RESOURCEID must be one numeric id. A missing or non-numeric value
            // throws out of the handler before any response is built.
            Long devId = new Long(deviceId);
            finalReviewFlag = reviewDevice(revId,params.csUId,devId,reviewComments);
        }
        String msgStr="";
        if(finalReviewFlag){
            reviewMap.put("isSuccess", finalReviewFlag);
            msgStr = (isMultiplePCIReview)?NmsUtil.GetString("jsp.commonstr.multiplePCIReviewSuccess"):NmsUtil.GetString("jsp.commonstr.ReviewerAlert5");
            reviewMap.put("statusMsg", msgStr);
        }else{
            reviewMap.put("isSuccess", finalReviewFlag);
            msgStr = (isMultiplePCIReview)?NmsUtil.GetString("jsp.commonstr.multiplePCIReviewFailure"):NmsUtil.GetString("jsp.commonstr.PCIComplianceViewAlert");
            reviewMap.put("statusMsg", msgStr);
        }
        params.resp.sendMapResponse(params, reviewMap);
    }

    /**
     * This overload treats the device as present.
     */
    public boolean reviewDevice(Long revId,Long userId,Long devId,String reviewComments) {
        return reviewDevice(revId,userId,devId,reviewComments,false);
    }
    public boolean reviewDevice(Long revId,Long userId,Long devId,String reviewComments,boolean deviceDeleted) {
        boolean flag=false;
        Map paramMap = new HashMap();
        paramMap.put("REVIEW_ID", revId);
        paramMap.put("RESOURCEID", devId);
        paramMap.put("REVIEW_COMMENTS", reviewComments);
        paramMap.put("deviceDeleted", deviceDeleted);
        paramMap.put("USER_ID", userId);

        // Any exception from reviewPCI is logged and turned into false, so callers see only
        // success or failure.
        try {
            PCIReviewUtil.getInstance().reviewPCI(paramMap);
            flag= true;
        }   catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error while updating PCI review comments due to, ", e);
            LOGGER.finest("Error in PCI Review: "+e.getMessage());
            flag=false;
        }
        return flag;
    }

    public void getReviewPrerender(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception{
        String reviewId = params.request.getParameter("REVIEW_ID");
        Long revId = new Long(reviewId);
        String deviceId = params.request.getParameter("DEVICE_ID");
        Long devId = new Long(deviceId);

        params.resp.sendMapResponse(params, getMyReviewPrerender(params, revId, devId));
    }

    public void getPolicyDistribution(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception{
        long id = params.userId;
        // A missing policyId throws NumberFormatException, and it is not caught here.
        long policyId = Long.valueOf(params.request.getParameter("policyId"));
        Map resultMap= getDistributionPolicy(id, policyId);
        params.resp.sendMapResponse(params, resultMap);
    }

   public void getRuleCompliances(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception{
       long resPolicyId = Long.valueOf(params.request.getParameter("resPolicyId"));
       String severity = params.request.getParameter("severity");
       // A missing or unrecognised "compliant" value reads as false.
       boolean compliant = Boolean.valueOf(params.request.getParameter("compliant"));
       params.resp.sendMapResponse(params, getDevicePolicyCompDetails(params,resPolicyId, severity,compliant));
   }

   public Map getDistributionPolicy(Long userId, Long policyId) throws Exception{
        HashMap policySummary = new HashMap<String, Object>();
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        // The resource set is limited to the user passed in. The query built from it drives all
        // four counts.
        long[] resourceArr = ComplianceUtil.getInstance().getResourcesForPolicy(policyId, userId);
        int totalDeviceCount = 0;
        int complianceCount = 0;
        int nonCompliantCount = 0;
        int dataNotAvailable = 0;
        SelectQuery sq = RESTApiQueryUtil.getInstance().getDistributionPolicyQuery(resourceArr, policyId);
        DataObject dObj = persistence.get(sq);
        Iterator itr = dObj.getRows("NCMResourcesInfo");
        Row resInfoRow = null;
        Row resPolicyMapRow = null;
        boolean compStatus = true;
        while (itr.hasNext()) {
            resInfoRow = (Row) itr.next();
            totalDeviceCount = totalDeviceCount + 1;
            // A device with no NCMResourcePolicyMap row for this policy has no compliance data.
            // TOTAL_DEVICE_COUNT therefore always equals compliant plus violation plus
            // data-not-available; for example, 10 devices with 6 compliant and 3 in violation
            // leave 1.
            resPolicyMapRow = dObj.getRow("NCMResourcePolicyMap", resInfoRow);
            if(resPolicyMapRow == null)
            {
                dataNotAvailable =  dataNotAvailable + 1;
            }
            else {
                // Unboxing throws NullPointerException if a map row has a null COMPLIANCE_STATUS,
                // and the exception propagates to the caller.
                compStatus = (Boolean) resPolicyMapRow.get("COMPLIANCE_STATUS");
                if(compStatus)
                {
                    complianceCount = complianceCount + 1;
                }
                else
                {
                    nonCompliantCount = nonCompliantCount + 1;
                }

            }

        }
        policySummary.put("TOTAL_DEVICE_COUNT",totalDeviceCount);
        policySummary.put("COMPLIANT_DEVICE_COUNT",complianceCount);
        policySummary.put("VIOLATION_DEVICE_COUNT",nonCompliantCount);
        policySummary.put("DATANOTAVA_DEVICE_COUNT",dataNotAvailable);

        // URLs for export report options
        String exportCSV = "/NCMPolicyCompCSVReport.csv?COMPPOLICY_ID="+policyId+"&REPORT_TYPE=CSV&fileName=PolicyComplianceReport";
        String exportPDF = "/viewpdf/NCMCompPolicyReportView.pdf?COMPPOLICY_ID="+policyId+"&CUSTOMIZE_DATA_VIEWNAME=NCMCompPolicyReportView";
        policySummary.put("EXPORT_PDF_URL", exportPDF);
        policySummary.put("EXPORT_CSV_URL", exportCSV);

        // Widget details
        JSONArray  widgetJson = new JSONArray();
        JSONArray  resultJSON = new JSONArray();
        // Each widget entry is [label, count, colour]. The colours must stay in the same order as
        // colorJson below, which repeats them.
        resultJSON.put(NmsUtil.GetString("jsp.commonstr.Compliant"));
        resultJSON.put(complianceCount);
        resultJSON.put("#46BB7D");
        widgetJson.put(resultJSON);
        resultJSON = new JSONArray();
        resultJSON.put(NmsUtil.GetString("jsp.commonstr.Violation"));
        resultJSON.put(nonCompliantCount);
        resultJSON.put("#FA5B5A");
        widgetJson.put(resultJSON);
        resultJSON = new JSONArray();
        resultJSON.put(NmsUtil.GetString("jsp.commonstr.Data_Not_Available"));
        resultJSON.put(dataNotAvailable);
        resultJSON.put("#FA7100");
        widgetJson.put(resultJSON);
        policySummary.put("Data", widgetJson);
        policySummary.put("Percentage","false");
        policySummary.put("Label","Number of Devices");
        JSONArray colorJson = new JSONArray();
        colorJson.put("#46BB7D");
        colorJson.put("#FA5B5A");
        colorJson.put("#FA7100");
        policySummary.put("Color",colorJson);

        return policySummary;
    }

	/**
	 * REST handlers for compliance rules, rule groups, policies and per-device rule results. Each grid
	 * method returns a map with "page" and, on success, "rows", where every row holds an "id" and a
	 * positional "cell" list.
	 */

    /**
     * Lists rules evaluated for one resource-policy pair. The cell order is id, name, blank,
     * description, severity, remediation, configlet name, template id, resource id, status.
     */
    public Map getDevicePolicyCompDetails(ApiRequestParams params, Long resourcePolicyId, String severity,
        boolean compliant) throws Exception {
        JQGridRequestParams jqParams = (JQGridRequestParams) params;
        Map<String, Object> resultMap = new HashMap<>();
        resultMap.put("page", jqParams.ctx.pageNumber);
        ArrayList cmpRuleList = new ArrayList();
        NCMLookupUtil.getInstance().getPersistence();
        new ArrayList();
        new ArrayList();
        SelectQuery sq = RESTApiQueryUtil.getInstance().getDevicePolicyCompDetailQuery(resourcePolicyId);
        Criteria failureCri = new Criteria(new Column("NCMResourceRuleMap", "STATUS"), Boolean.valueOf(false), 0);
        Criteria successCri = new Criteria(new Column("NCMResourceRuleMap", "STATUS"), Boolean.valueOf(true), 0);
        // The pass/fail status filter is applied only when no "details" parameter is sent. With
        // "details" present, both compliant and violated rules are returned and the compliant flag
        // is ignored.
        if (params.request.getParameter("details") == null) {
            if (compliant) {
                sq.setCriteria(sq.getCriteria().and(successCri));
            } else {
                sq.setCriteria(sq.getCriteria().and(failureCri));
            }
        }
        // A null severity or "All" in any letter case leaves severity unfiltered. Any other value
        // must match VIOLATION_SEVERITY exactly.
        if ((severity != null) && (!("All".equalsIgnoreCase(severity)))) {
            Criteria criteria = new Criteria(new Column("NCMComplianceRule", "VIOLATION_SEVERITY"), severity, 0);
            sq.setCriteria(sq.getCriteria().and(criteria));
        }
        // Paging is added only after every criterion is set, so the paging details are built from
        // the final filtered query.
        RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, "NCMComplianceRule", jqParams, resultMap, new Column("NCMComplianceRule", "VIOLATION_SEVERITY"), true);
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        try {
            conn = relapi.getConnection();
            ds = relapi.executeQuery(sq, conn);
            while (ds.next()) {
                List compl = new ArrayList();
                Map<String, Object> rowMap = new HashMap<>();
                Long ruleId = (Long) ds.getValue("COMPRULE_ID");
                rowMap.put("id", ruleId);
                compl.add(ruleId);
                String ruleName = (String) ds.getValue("COMPRULE_NAME");
                compl.add(ruleName);

                // This empty entry holds a cell position so later values stay aligned with the
                // grid columns.
                compl.add("");
                String descr = (String) ds.getValue("DESCRIPTION");
                compl.add(descr);
                String ruleSeverity = (String) ds.getValue("VIOLATION_SEVERITY");
                compl.add(ruleSeverity);
                String remediation = (String) ds.getValue("REMEDIATION_DESCR");
                compl.add(remediation);
                // Falls back to the localized "not available" text when the rule has no
                // remediation template name.
                String configletName = NmsUtil.GetString("jsp.commonstr.NA");
                if (ds.getValue("TEMPLATE_NAME") != null) {
                    configletName = String.valueOf(ds.getValue("TEMPLATE_NAME"));
                }
                compl.add(configletName);
                compl.add(ds.getValue("REMEDIATION_TEMPLATE_ID"));
                compl.add(ds.getValue("RESOURCEID"));
                compl.add(ds.getValue("STATUS"));
                rowMap.put("cell", compl);
                cmpRuleList.add(rowMap);
            }
            resultMap.put("rows", cmpRuleList);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:", e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
            // The usage counter is incremented even when the query failed.
            UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("device_compliance_details");
        }
        return resultMap;
    }

    public void getAssocaitedPolicy(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        // Sends the map built by the overload below as the response.
        params.resp.sendMapResponse(params, getAssocaitedPolicy(params));
    }

    /**
     * Returns "allpolicies" and "allruleGroups" in every case. "policies" is added only when
     * RULEGROUP_ID is given.
     */
    public Map getAssocaitedPolicy(ApiRequestParams params) throws Exception {
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        Map<String, Object> ruleGroupMap = new HashMap<>();
        ArrayList ruleGroupList = new ArrayList();
        try {
            String ruleId = params.request.getParameter("RULEGROUP_ID");
            conn = relapi.getConnection();
            SelectQuery sq = new SelectQueryImpl(new Table("NCMPolicyToRuleGrpMap"));
            if (ruleId != null) {
                // A non-numeric RULEGROUP_ID throws here. The catch block then returns a map
                // without any of the lists.
                sq.setCriteria(new Criteria(new Column("NCMPolicyToRuleGrpMap", "COMPRULEGROUP_ID"), new Long(ruleId), 0));
                sq.addSelectColumn(new Column("NCMPolicyToRuleGrpMap", "*"));
                ds = relapi.executeQuery(sq, conn);
                while (ds.next()) {
                    ruleGroupList.add(ds.getValue("COMPPOLICY_ID"));
                }
                ruleGroupMap.put("policies", ruleGroupList);
            }

            // This calls the ruleGroupList(params) method, not the local list with the same name.
            ruleGroupMap.put("allpolicies", policyList(params));

            ruleGroupMap.put("allruleGroups", ruleGroupList(params));

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:", e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return ruleGroupMap;
    }

    public void getAssocaitedRuleGroup(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, getAssocaitedRuleGroup(params));
    }

    /**
     * Returns "allGroups" and "allRules" in every case. "ruleGroups" is added only when RULE_ID is
     * given.
     */
    public Map getAssocaitedRuleGroup(ApiRequestParams params) throws Exception {
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        Map<String, Object> ruleGroupMap = new HashMap<>();
        ArrayList ruleGroupList = new ArrayList();
        try {
            String ruleId = params.request.getParameter("RULE_ID");
            conn = relapi.getConnection();
            SelectQuery sq = new SelectQueryImpl(new Table("NCMRuleGroupToRuleMap"));
            if (ruleId != null) {
                // A non-numeric RULE_ID throws here, and the partly filled map is returned after
                // logging.
                sq.setCriteria(new Criteria(new Column("NCMRuleGroupToRuleMap", "COMPRULE_ID"), new Long(ruleId), 0));
                sq.addSelectColumn(new Column("NCMRuleGroupToRuleMap", "*"));
                ds = relapi.executeQuery(sq, conn);
                while (ds.next()) {
                    ruleGroupList.add(ds.getValue("COMPRULEGROUP_ID"));
                }
                ruleGroupMap.put("ruleGroups", ruleGroupList);
            }

            ruleGroupMap.put("allGroups", ruleGroupList(params));
            ruleGroupMap.put("allRules", ruleList(params));
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:", e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return ruleGroupMap;
    }

    public Map getRuleGroup(ApiRequestParams params) throws Exception {
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        JQGridRequestParams jqParams = ((JQGridRequestParams) params);
        Map<String, Object> ruleGroupMap = new HashMap<>();
        ruleGroupMap.put("page", jqParams.ctx.pageNumber);
        ArrayList ruleGroupList = new ArrayList();
        try {
            conn = relapi.getConnection();
            SelectQuery sq = new SelectQueryImpl(new Table("NCMCompRuleGroup"));
            sq.setCriteria(new Criteria(new Column("NCMCompRuleGroup", "MARKED_FOR_DELETE"), Boolean.FALSE, 0));
            // Paging is set up before the tag joins and the tag criterion are added.
            RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, new Column("NCMCompRuleGroup", "COMPRULEGROUP_ID"), conn, jqParams, ruleGroupMap, new Column("NCMCompRuleGroup", "COMPRULEGROUP_NAME"), true);
            sq.addSelectColumn(new Column("NCMCompRuleGroup", "*"));
            // Both joins use join type 1 so that groups without a tag can still be listed. In that
            // case DISPLAYNAME is null and the tag column is shown blank.
            sq.addJoin(new Join("NCMCompRuleGroup", "NCMTagCompRuleGroup", new String[]{"COMPRULEGROUP_ID"}, new String[]{"COMPRULEGROUP_ID"}, 1));
            sq.addJoin(new Join("NCMTagCompRuleGroup", "NCMTag", new String[]{"TAG_ID"}, new String[]{"TAGID"}, 1));
            sq.addSelectColumn(new Column("NCMTag", "DISPLAYNAME"));
            Long tagId = RESTApiQueryUtil.getInstance().getTagIdforUser(params.userId);
            // A null tag id means the user is not limited to one tag, so every group not marked
            // for delete is listed.
            if (tagId != null) {
                Criteria criteria = new Criteria(new Column("NCMTagCompRuleGroup", "TAG_ID"), tagId, 0);
                sq.setCriteria(sq.getCriteria().and(criteria));
            }
            ds = relapi.executeQuery(sq, conn);
            while (ds.next()) {
                String tagDisplayName = "";
                ArrayList tempRuleGroupList = new ArrayList();
                HashMap tempRuleGroupMap = new HashMap();
                long resid = 0;
                // Unboxing a null id would throw and stop the loop. Rows read so far are then
                // lost, because "rows" is never put.
                resid = (long) ds.getValue("COMPRULEGROUP_ID");
                tempRuleGroupMap.put("id", resid);
                tempRuleGroupList.add(resid);
                tempRuleGroupList.add(ds.getValue("COMPRULEGROUP_NAME"));
                // toString() needs non-null DESCRIPTION, CREATED_BY and LAST_MODIFIED_BY. A null
                // value ends the listing the same way.
                tempRuleGroupList.add(NmsUtil.GetString(ds.getValue("DESCRIPTION").toString()));
                tempRuleGroupList.add(NmsUtil.GetString(ds.getValue("CREATED_BY").toString()));
                tempRuleGroupList.add(NmsUtil.GetString(ds.getValue("LAST_MODIFIED_BY").toString()));
                if (ds.getValue("DISPLAYNAME") != null) {
                    tagDisplayName = (String) ds.getValue("DISPLAYNAME");
                }
                tempRuleGroupList.add(tagDisplayName);
                tempRuleGroupMap.put("cell", tempRuleGroupList);
                ruleGroupList.add(tempRuleGroupMap);
            }
            ruleGroupMap.put("rows", ruleGroupList);

        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:", e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
            UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("rulegroups");
        }
        return ruleGroupMap;
    }

    /**
     * Cell order is id, name, description, severity, remediation, creator, modifier, tag, criteria
     * type, template id, template name, then the name again as the last column.
     */
    public Map getRule(ApiRequestParams params) throws Exception {
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        JQGridRequestParams jqParams = ((JQGridRequestParams) params);
        Map<String, Object> ruleMap = new HashMap<>();
        ruleMap.put("page", jqParams.ctx.pageNumber);
        ArrayList ruleList = new ArrayList();
        try {
            conn = relapi.getConnection();
            SelectQuery sq = new SelectQueryImpl(new Table("NCMComplianceRule"));
            Join join = new Join("NCMComplianceRule", "NCMTemplate", new String[]{"REMEDIATION_TEMPLATE_ID"}, new String[]{"TEMPLATE_ID"}, 1);
            sq.addJoin(join);
            sq.setCriteria(new Criteria(new Column("NCMComplianceRule", "MARKED_FOR_DELETE"), Boolean.FALSE, 0));
            // As with rule groups, paging is set up before the select columns and tag joins are
            // added.
            RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, new Column("NCMComplianceRule", "COMPRULE_ID"), conn, jqParams, ruleMap, new Column("NCMComplianceRule", "COMPRULE_NAME"), true);
            sq.addSelectColumn(new Column("NCMComplianceRule", "*"));
            sq.addSelectColumn(new Column("NCMTemplate", "TEMPLATE_NAME"));
            sq.addJoin(new Join("NCMComplianceRule", "NCMTagCompRule", new String[]{"COMPRULE_ID"}, new String[]{"COMPRULE_ID"}, 1));
            sq.addJoin(new Join("NCMTagCompRule", "NCMTag", new String[]{"TAG_ID"}, new String[]{"TAGID"}, 1));
            sq.addSelectColumn(new Column("NCMTag", "DISPLAYNAME"));
            Long tagId = RESTApiQueryUtil.getInstance().getTagIdforUser(params.userId);
            if (tagId != null) {
                Criteria criteria = new Criteria(new Column("NCMTagCompRule", "TAG_ID"), tagId, 0);
                sq.setCriteria(sq.getCriteria().and(criteria));
            }
            ds = relapi.executeQuery(sq, conn);
            while (ds.next()) {
                String tagDisplayName = "";
                ArrayList tempRuleList = new ArrayList();
                HashMap tempRuleMap = new HashMap();
                long resid = 0;
                resid = (long) ds.getValue("COMPRULE_ID");
                tempRuleMap.put("id", resid);
                tempRuleList.add(resid);
                tempRuleList.add(ds.getValue("COMPRULE_NAME"));
                // DESCRIPTION, VIOLATION_SEVERITY and REMEDIATION_DESCR must be non-null, or
                // toString() throws and the listing ends without rows.
                tempRuleList.add(NmsUtil.GetString(ds.getValue("DESCRIPTION").toString()));
                tempRuleList.add(NmsUtil.GetString(ds.getValue("VIOLATION_SEVERITY").toString()));
                tempRuleList.add(NmsUtil.GetString(ds.getValue("REMEDIATION_DESCR").toString()));
                tempRuleList.add(ds.getValue("CREATED_BY"));
                tempRuleList.add(ds.getValue("LAST_MODIFIED_BY"));
                if (ds.getValue("DISPLAYNAME") != null) {
                    tagDisplayName = (String) ds.getValue("DISPLAYNAME");
                }
                tempRuleList.add(tagDisplayName);
                tempRuleList.add(ds.getValue("CRITERIA_TYPE"));
                tempRuleList.add(ds.getValue("REMEDIATION_TEMPLATE_ID"));
                // A template id of 0 means no remediation template. For example, an id of 0 shows
                // the localized "NA" text instead of TEMPLATE_NAME. A null id throws on unboxing.
                long tempId = (Long) ds.getValue("REMEDIATION_TEMPLATE_ID");
                if (tempId == 0) {
                    tempRuleList.add(NmsUtil.GetString("jsp.compliance.DeviceDetailsPolicyData.NA"));
                } else {
                    tempRuleList.add(ds.getValue("TEMPLATE_NAME"));
                }
                // The rule name is repeated as the final cell column.
                tempRuleList.add(ds.getValue("COMPRULE_NAME"));
                tempRuleMap.put("cell", tempRuleList);
                ruleList.add(tempRuleMap);
            }
            ruleMap.put("rows", ruleList);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:", e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
            UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("rules");
        }
        return ruleMap;
    }

    /**
     * Flattens the request parameters into one map for the addRule(Map) overload and sends its
     * result.
     */
    public void addRule(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        Map paramMap = params.request.getParameterMap();
        HashMap tmap = new HashMap();
        // "loginId" is put before the copy loop, so a request parameter named "loginId" replaces
        // it.
        tmap.put("loginId", params.csUId);
        paramMap = params.request.getParameterMap();
        Iterator iter = paramMap.entrySet().iterator();
        // Only the first value of each request parameter is passed on
        while (iter.hasNext()) {
            Map.Entry<String, String[]> entry = (Map.Entry) iter.next();
            String key = entry.getKey();
            String value = entry.getValue()[0];
            tmap.put(key, value);
        }
        // "UserName" is set after the loop, so it always wins over a request parameter with the
        // same name.
        tmap.put("UserName", params.csUName);
        params.resp.sendMapResponse(params, addRule(tmap));
    }

	public Map addRule(HashMap map) throws Exception {
		HashMap result = new HashMap();
		HashMap XSSdetails = new HashMap();
		String msgKey = "ncm.addComplianceRuleSuccess";
		boolean isSuccessMsg = true;
		String ruleName = "";
		String descr = (String)map.get("COMPRULE_DESCR");
		String remediationDescr = (String)map.get("REMEDIATION_DESCR");

		String[] validateFields = new String[] {descr,remediationDescr};

		Long loginId = (Long)map.get("loginId");
		Long tagId = RESTApiQueryUtil.getInstance().getTagIdforUser(loginId);
		XSSdetails = RESTApiQueryUtil.getInstance().detectXSSVulnerability(validateFields,"XSS Attempted in addRule");
		if(XSSdetails.get("isSuccess").equals(false)){
			return XSSdetails;
		}
		try {
			if (NCMClientUtil.isDemo((String)map.get("UserName"))) {
				result.put("statusMsg", NmsUtil.GetString("js.commonstr.SettingsModelAlert9"));
				result.put("isSuccess", Boolean.valueOf(false));
				return result;
			}
			descr = descr.trim();
			String criteriaType = (String)map.get("CRITERIA_TYPE");
			String violationSeverity = (String)map.get("VIOLATION_SEVERITY");

			String remediationTemplate = (String)map.get("REMEDIATION_TEMPLATE");
			boolean isBlockConfig = criteriaType.equals("AdvancedBlockCriteria");

			String startBlockConfig = null;
			String endBlockConfig = null;
			String blockConditionVal = null;
			String blockCondition = "NONE";

			Long remediationTemplateInt = Long.valueOf(0L);
			
			if((remediationTemplate!=null) && (!"".equals(remediationTemplate)))
			{
				remediationTemplateInt = Long.parseLong(remediationTemplate);
				ArrayList userTemplateList = RESTApiQueryUtil.getInstance().getAssociatedConfigletsForUser(NCMUserMgmtUtil.getInstance().getLoginName(loginId));
				if(userTemplateList!=null && !userTemplateList.contains(remediationTemplateInt)){
					LOGGER.log(Level.SEVERE, "### User is not allowed to access this configlet :"+remediationTemplateInt);
					remediationTemplateInt = Long.valueOf(0L);
				}
			}

			if (isBlockConfig)
			{
				startBlockConfig = (String)map.get("START_BLOCK_CONFIG");
				endBlockConfig = (String)map.get("END_BLOCK_CONFIG");
				blockCondition = (String)map.get("BLOCK_CONDITION");
				blockConditionVal = (String)map.get("BLOCK_CONDITION_VALUE");
				
				String[] validateFields1 = new String[] {startBlockConfig,endBlockConfig,blockConditionVal};
				XSSdetails = RESTApiQueryUtil.getInstance().detectXSSVulnerability(validateFields1,"XSS Attempted in addRule");
				if(XSSdetails.get("isSuccess").equals(false)){
					return XSSdetails;
				}
			}
			
			String loginName = (String)map.get("UserName");
			String ruleId = (String)map.get("COMPRULE_ID");
			Long longRuleId = null;

			if (ruleId == null)
			{
				ruleName = (String)map.get("COMPRULE_NAME");
				ruleName = ruleName.trim();
				boolean uniqueFlag = RESTApiQueryUtil.getInstance().isUniqueColumn("NCMComplianceRule", "COMPRULE_NAME", ruleName);
				if (uniqueFlag) {
					LOGGER.finest("Adding new compliance rule " + ruleName);

					XSSdetails = new HashMap();
					XSSdetails = RESTApiQueryUtil.getInstance().detectXSSVulnerability(ruleName,"XSS Attempted while updating add rule");
					if(XSSdetails.get("isSuccess").equals(false)){
						return XSSdetails;
					}

					DataObject dObj = NCMLookupUtil.getInstance().getPersistence().constructDataObject();

					Row compRuleRow = new Row("NCMComplianceRule");

					compRuleRow.set("COMPRULE_NAME", ruleName);
					compRuleRow.set("DESCRIPTION", descr);
					compRuleRow.set("CRITERIA_TYPE", criteriaType);
					compRuleRow.set("VIOLATION_SEVERITY", violationSeverity);
					compRuleRow.set("REMEDIATION_DESCR", remediationDescr);

					compRuleRow.set("REMEDIATION_TEMPLATE_ID", remediationTemplateInt);

					compRuleRow.set("CREATED_BY", loginName);
					compRuleRow.set("LAST_MODIFIED_BY", loginName);

					compRuleRow.set("BLOCK_START", startBlockConfig);
					compRuleRow.set("BLOCK_END", endBlockConfig);
					compRuleRow.set("BLOCK_CONDITION", blockCondition);
					compRuleRow.set("BLOCK_COND_VALUE", blockConditionVal);
					dObj.addRow(compRuleRow);

					if (criteriaType.equals("Simple"))
					{
						Row compRuleCriteria = new Row("NCMCompRuleCriteria");

						updateSimpleCriteria(compRuleCriteria, compRuleRow,map);

						dObj.addRow(compRuleCriteria);
					}
					else {
						updateAdvancedCriteria(compRuleRow, dObj,map);
					}
					
					if(map.get("isSuccess").equals(false)){
						result.put("isSuccess", Boolean.valueOf(false));
						result.put("statusMsg", map.get("statusMsg"));
						return result;

					}

					NCMLookupUtil.getInstance().getPersistence().add(dObj);
					
					longRuleId = (Long)dObj.getFirstValue("NCMComplianceRule", "COMPRULE_ID");
					if(tagId==null)
					{
						String tagIdName = (String)map.get("TAG_ID");
						if(tagIdName!=null && tagIdName.trim().length()>0){
							tagId = Long.valueOf(tagIdName);
						}
					}
					
					if(tagId!=null)
					{
						Map mergeMap=RESTApiQueryUtil.getInstance().addTagtoObject(tagId,longRuleId,"NCMTagCompRule","COMPRULE_ID");
						if(((Boolean)mergeMap.get("isSuccess")).booleanValue()){
							dObj.merge((DataObject)mergeMap.get("DataObject"));
						}
					}
					NCMPushNotificationUtil.getInstance().crudAlertInstantlyNCMGrid("ADD", "NCMComplianceRule");				
				}
				else
				{
					msgKey = "webclient.ncm.changemgmt.validateRuleSettings.DulplicateNamealert";
					isSuccessMsg = false;
				}
			}
			else
			{
				msgKey = "ncm.editComplianceRuleSuccess";
				longRuleId = new Long(ruleId);
				DataObject compRuleDO = ComplianceUtil.getInstance().getCompRuleData(longRuleId);

				if(tagId!=null)
				{
					Map tagDetails = RESTApiQueryUtil.getInstance().getTagDetailsforObject(longRuleId,"NCMTagCompRule","TAG_ID","COMPRULE_ID");
					Long tagIdforRule = (Long)tagDetails.get("tagId");
					if(!tagId.equals(tagIdforRule))
					{
						result.put("statusMsg", NmsUtil.GetString("ncm.AuthorizationRestriction"));
						result.put("isSuccess", Boolean.valueOf(false));
						return result;
					}
				}

				Row compRuleRow = compRuleDO.getFirstRow("NCMComplianceRule");
				ruleName = (String)compRuleRow.get("COMPRULE_NAME");
				LOGGER.finest("Editing existing compliance rule : " + ruleName);

				String orgCriteriaType = (String)compRuleRow.get("CRITERIA_TYPE");
				LOGGER.finest("Original Criteria Type is : " + orgCriteriaType);

				compRuleRow.set("DESCRIPTION", descr);
				compRuleRow.set("CRITERIA_TYPE", criteriaType);
				compRuleRow.set("VIOLATION_SEVERITY", violationSeverity);
				compRuleRow.set("REMEDIATION_DESCR", remediationDescr);

				compRuleRow.set("REMEDIATION_TEMPLATE_ID", remediationTemplateInt);

				compRuleRow.set("LAST_MODIFIED_BY", loginName);
				compRuleRow.set("BLOCK_START", startBlockConfig);
				compRuleRow.set("BLOCK_END", endBlockConfig);
				compRuleRow.set("BLOCK_CONDITION", blockCondition);
				compRuleRow.set("BLOCK_COND_VALUE", blockConditionVal);
				

				compRuleDO.updateRow(compRuleRow);
				if ((orgCriteriaType.equals(criteriaType)) && (criteriaType.equals("Simple")))
				{
					LOGGER.finest("simple criteria changed");

					Row compRuleCriteria = compRuleDO.getFirstRow("NCMCompRuleCriteria");
					updateSimpleCriteria(compRuleCriteria, compRuleRow,map);
					compRuleDO.updateRow(compRuleCriteria);
				}
				else
				{
					Criteria criteria = new Criteria(new Column("NCMCompRuleCriteria",
							"COMPRULE_ID"), longRuleId, 0);
					compRuleDO.deleteRows("NCMCompRuleCriteria", criteria);
					NCMLookupUtil.getInstance().getPersistence().update(compRuleDO);

					if ((criteriaType.equals("Advanced")) || (criteriaType.equals("AdvancedBlockCriteria")))
					{
						updateAdvancedCriteria(compRuleRow, compRuleDO,map);
					}
					else
					{
						LOGGER.finest("advanced to simple criteria change");

						Row compRuleCriteria = new Row("NCMCompRuleCriteria");
						updateSimpleCriteria(compRuleCriteria, compRuleRow,map);
						compRuleDO.addRow(compRuleCriteria);
					}

				}
				
				if(map.get("isSuccess").equals(false)){
					result.put("isSuccess", Boolean.valueOf(false));
					result.put("statusMsg", map.get("statusMsg"));
					return result;
				}
				
				LOGGER.finest("Compliance Rule DO to be updated : " + compRuleDO);
				NCMLookupUtil.getInstance().getPersistence().update(compRuleDO);
				
				//insta update grid
				List gridRows = new ArrayList();
				Map gridRow = new HashMap();
				gridRow.put("id", longRuleId);
				Map columns = new HashMap();
				columns.put("NCMComplianceRule__DESCRIPTION", descr);
				columns.put("NCMComplianceRule__VIOLATION_SEVERITY", violationSeverity);
				columns.put("NCMComplianceRule__REMEDIATION_DESCR", remediationDescr);
				columns.put("NCMComplianceRule__LAST_MODIFIED_BY", loginName);
				columns.put("NCMComplianceRule__CRITERIA_TYPE", criteriaType);
				if(remediationTemplateInt>0)
				{
					Criteria criteria=new Criteria(new Column("NCMTemplate","TEMPLATE_ID"),remediationTemplateInt,0);
					Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
					DataObject dObj=persistence.get("NCMTemplate", criteria);
					String value=(String)dObj.getFirstValue("NCMTemplate","TEMPLATE_NAME");
					columns.put("NCMTemplate__TEMPLATE_NAME",value);
				}		
				gridRow.put("columns", columns);
				gridRows.add(gridRow);
				Map obj=new HashMap();
				obj.put("data", gridRows);
				NCMPushNotificationUtil.getInstance().alertInstantlyNCMGrid(obj,"NCMComplianceRule");				
			}
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while adding/editing compliance rule", e);
			msgKey = NCMClientUtil.removeSuccessWithFailure(msgKey);
			isSuccessMsg = false;
			NCMClientUtil.markTransactionForRollback();
		}
		
		UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("rule_save");
		result.put("isSuccess", Boolean.valueOf(isSuccessMsg));
		result.put("statusMsg", MessageFormat.format(NmsUtil.GetString(msgKey), new Object[] {IAMEncoder.encodeHTML(ruleName) }));
		return result;
	}

	private void updateSimpleCriteria(Row compRuleCriteria, Row compRuleRow, HashMap map)
	  throws Exception
	{
		Integer condition = Integer.parseInt((String)map.get("SIMPLE_CONDITION"));
	    String pattern = (String)map.get("SIMPLE_PATTERN");
	    
	    map.put("isSuccess", true);
	    HashMap XSSdetails  = RESTApiQueryUtil.getInstance().detectXSSVulnerability(pattern,"XSS Attempted while updating simple criteria");
	    if(XSSdetails.get("isSuccess").equals(false)){
	    	map.put("isSuccess",false);
	    	map.put("statusMsg",XSSdetails.get("statusMsg"));
	    	return;
	    }
	    
	    String occrAllowed = (String)map.get("SIMPLE_ALLOWED_COUNT");
	    if ((condition.intValue() == 20) || (condition.intValue() == 40)) {
	    	occrAllowed = "0";
	    }
	    compRuleCriteria.set("COMPRULE_ID", compRuleRow.get("COMPRULE_ID"));
	    compRuleCriteria.set("SEQUENCE_NO", new Integer(1));
	    compRuleCriteria.set("CONDITION", condition );
	    compRuleCriteria.set("ALLOWED_COUNT", occrAllowed);
	    compRuleCriteria.set("PATTERN", pattern);
	}
	
	private void updateAdvancedCriteria(Row compRuleRow, DataObject dObj,HashMap map)
	    throws Exception
	{
		Row compRuleCriteria = null;

	    Object ruleId = compRuleRow.get("COMPRULE_ID");

	    String criteriaJSON = String.valueOf(map.get("CRITERIA_LIST"));
	    List criteriaList = getCriteriaList(criteriaJSON);
	    
	    map.put("isSuccess", true);
	    
	    for (int i = 0; i < criteriaList.size(); i++) {
	    	Map cri = (Map) criteriaList.get(i);

	    	String allowedCount = "0";
	    	String operator = null;
	    	String condition = null;
	    	String pattern = null;

	    	int currentRowId = i + 1;

	    	condition = (String)cri.get("condition");
	    	operator = (String)cri.get("operator");
	    	pattern = (String)cri.get("pattern");
	    	
	    	HashMap XSSdetails  = RESTApiQueryUtil.getInstance().detectXSSVulnerability(pattern,"XSS Attempted while updating Advanced criteria");
	    	if(XSSdetails.get("isSuccess").equals(false)){
	    		map.put("isSuccess", XSSdetails.get("isSuccess"));
		    	map.put("statusMsg",XSSdetails.get("statusMsg"));
		    	return;
		    }

	    	compRuleCriteria = new Row("NCMCompRuleCriteria");
	    	compRuleCriteria.set("COMPRULE_ID", ruleId);
	    	compRuleCriteria.set("SEQUENCE_NO", new Integer(currentRowId));

	    	// the first criterion is not joined to a previous one
	    	if (i == 0) {
	    		operator = "NA";
	    	}
	    	if (condition.equals("80")) {
	    		allowedCount = (String)cri.get("allowedCount");
	    	}
	    	compRuleCriteria.set("OPERATOR", operator);
	    	compRuleCriteria.set("CONDITION", Integer.valueOf(Integer.parseInt(condition)));
	    	compRuleCriteria.set("PATTERN", pattern);
	    	compRuleCriteria.set("ALLOWED_COUNT", allowedCount);

	    	dObj.addRow(compRuleCriteria);
	    }
	}

	public List getCriteriaList(String criteriaJSON)
			throws Exception
	{
		List criteriaList = new ArrayList();

		JSONArray arr = new JSONArray(criteriaJSON);
		for (int i = 0; i < arr.length(); i++) {
			JSONObject obj = (JSONObject)arr.get(i);

			String allowedCount = obj.get("allowedCount").toString();
			String operator = obj.get("operator").toString();
			String condition = obj.get("condition").toString();
			String pattern = obj.get("pattern").toString();

			Map cri = new HashMap();
			cri.put("allowedCount", allowedCount);
			cri.put("operator", operator);
			cri.put("condition", condition);
			cri.put("pattern", pattern);

			criteriaList.add(cri);
		}

		return criteriaList;
	  }

	  public void copyRule(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception
	  {
		  HashMap tmap = new HashMap();
		  tmap.put("UserName", params.csUName);
		  tmap.put("loginId", params.csUId);

		  Map paramMap = params.request.getParameterMap();
		  Iterator iter = paramMap.entrySet().iterator();

		  while (iter.hasNext())
		  {
			  Map.Entry<String, String[]> entry = (Map.Entry)iter.next();
			  String key = entry.getKey();
			  String value = entry.getValue()[0];
			  tmap.put(key, value);
		  }

		  params.resp.sendMapResponse(params, copyRule(tmap));
	  }

	public Map copyRule(HashMap map) throws Exception {
		HashMap result = new HashMap();
		String msgKey = "ncm.addComplianceRuleSuccess";
		String newRuleName = "";
		boolean isSuccessMsg = true;
		try {
			List cloneList = RESTApiQueryUtil.getInstance().getCloneList(String.valueOf(map.get("COMP_CLONE_RULES")));
			Long loginId = (Long)map.get("loginId");
			Long tagId = RESTApiQueryUtil.getInstance().getTagIdforUser(loginId);
			for (int index = 0; index < cloneList.size(); index++) {
				Map cloneRule = (Map)cloneList.get(index);
				if(tagId != null) {
					Long cloneruleId = (Long)cloneRule.get("id");
					Map tagDetails = RESTApiQueryUtil.getInstance().getTagDetailsforObject(cloneruleId, "NCMTagCompRule", "TAG_ID", "COMPRULE_ID");
					Long tagIdforRule = (Long)tagDetails.get("tagId");
					if(!tagId.equals(tagIdforRule)) {
						cloneList.remove(index);
						index--;
						continue;
					}
				}
				DataObject compRuleDO = ComplianceUtil.getInstance().getCompRuleData(Long.valueOf(String.valueOf(cloneRule.get("id"))));
				Row compRow = compRuleDO.getRow("NCMComplianceRule");
				String ruleName = (String) compRow.get("COMPRULE_NAME");
				newRuleName = (String) cloneRule.get("newName");
				String descr = (String) compRow.get("DESCRIPTION");
				String criteriaType = (String) compRow.get("CRITERIA_TYPE");
				String violationSeverity = (String) compRow.get("VIOLATION_SEVERITY");
				String remediationDescr = (String) compRow.get("REMEDIATION_DESCR");
				Long remediationTemplate = (Long) compRow.get("REMEDIATION_TEMPLATE_ID");
				ArrayList userTemplateList = RESTApiQueryUtil.getInstance().getAssociatedConfigletsForUser(NCMUserMgmtUtil.getInstance().getLoginName(Long.valueOf(APIUtil.getInstance().getLoginId())));
				if ((userTemplateList != null) && (!userTemplateList.contains(remediationTemplate))) {
					LOGGER.log(Level.SEVERE, "### User is not allowed to access this configlet :" + remediationTemplate);
					remediationTemplate = Long.valueOf(0L);
				}
				String loginName = (String)map.get("UserName");
				boolean isBlockConfig = criteriaType.equals("AdvancedBlockCriteria");
				String startBlockConfig = null;
				String endBlockConfig = null;
				String blockConditionVal = null;
				String blockCondition = "NONE";
				if (isBlockConfig) {
					startBlockConfig = (String) compRow.get("BLOCK_START");
					endBlockConfig = (String) compRow.get("BLOCK_END");
					blockCondition = (String) compRow.get("BLOCK_CONDITION");
					blockConditionVal = (String) compRow.get("BLOCK_COND_VALUE");
				}
				DataObject dObj = NCMLookupUtil.getInstance().getPersistence().constructDataObject();
				Row compRuleRow = new Row("NCMComplianceRule");
				compRuleRow.set("COMPRULE_NAME", newRuleName);
				compRuleRow.set("DESCRIPTION", descr);
				compRuleRow.set("CRITERIA_TYPE", criteriaType);
				compRuleRow.set("VIOLATION_SEVERITY", violationSeverity);
				compRuleRow.set("REMEDIATION_DESCR", remediationDescr);
				compRuleRow.set("REMEDIATION_TEMPLATE_ID", remediationTemplate);
				compRuleRow.set("CREATED_BY", loginName);
				compRuleRow.set("LAST_MODIFIED_BY", loginName);
				compRuleRow.set("BLOCK_START", startBlockConfig);
				compRuleRow.set("BLOCK_END", endBlockConfig);
				compRuleRow.set("BLOCK_CONDITION", blockCondition);
				compRuleRow.set("BLOCK_COND_VALUE", blockConditionVal);
				dObj.addRow(compRuleRow);
				if (criteriaType.equals("Simple")) {
					Row compCriRow = compRuleDO.getRow("NCMCompRuleCriteria");
					Row compRuleCriteria = new Row("NCMCompRuleCriteria");
					Integer condition = (Integer) compCriRow.get("CONDITION");
					String pattern = (String) compCriRow.get("PATTERN");
					String occrAllowed = (String) compCriRow.get("ALLOWED_COUNT");
					compRuleCriteria.set("COMPRULE_ID", compRuleRow.get("COMPRULE_ID"));
					compRuleCriteria.set("SEQUENCE_NO", new Integer(1));
					compRuleCriteria.set("CONDITION", condition);
					compRuleCriteria.set("ALLOWED_COUNT", occrAllowed);
					compRuleCriteria.set("PATTERN", pattern);
					dObj.addRow(compRuleCriteria);
				} else {
					Iterator rowItr = compRuleDO.getRows("NCMCompRuleCriteria");
					while (rowItr.hasNext()) {
						Row compRuleCri = (Row) rowItr.next();
						String operator = (String) compRuleCri.get("OPERATOR");
						Integer condition = (Integer) compRuleCri.get("CONDITION");
						Integer seqNo = (Integer) compRuleCri.get("SEQUENCE_NO");
						String allowedCount = (String) compRuleCri.get("ALLOWED_COUNT");
						String pattern = (String) compRuleCri.get("PATTERN");
						Object ruleId = compRuleRow.get("COMPRULE_ID");
						Row compRuleCriteria = new Row("NCMCompRuleCriteria");
						compRuleCriteria = new Row("NCMCompRuleCriteria");
						compRuleCriteria.set("COMPRULE_ID", ruleId);
						compRuleCriteria.set("SEQUENCE_NO", seqNo);
						compRuleCriteria.set("OPERATOR", operator);
						compRuleCriteria.set("CONDITION", condition);
						compRuleCriteria.set("PATTERN", pattern);
						compRuleCriteria.set("ALLOWED_COUNT", allowedCount);
						dObj.addRow(compRuleCriteria);
					}
				}
				LOGGER.finest("New Compliance Rule DO " + dObj);
				NCMLookupUtil.getInstance().getPersistence().add(dObj);
				Long ruleId = (Long) dObj.getFirstValue("NCMComplianceRule", "COMPRULE_ID");
				if(tagId != null) {
					Map mergeMap = RESTApiQueryUtil.getInstance().addTagtoObject(tagId, ruleId, "NCMTagCompRule", "COMPRULE_ID");
					if((Boolean)mergeMap.get("isSuccess")) {
						dObj.merge((DataObject)mergeMap.get("DataObject"));
					}
				}
				NCMPushNotificationUtil.getInstance().crudAlertInstantlyNCMGrid("ADD", "NCMComplianceRule");
			}
		} catch (Exception e) {
			msgKey = NCMClientUtil.removeSuccessWithFailure(msgKey);
			e.printStackTrace();
			isSuccessMsg = false;
			LOGGER.log(Level.SEVERE, "Exception while duplicating compliance rule", e);
		}
		result.put("isSuccess", Boolean.valueOf(isSuccessMsg));
		result.put("statusMsg", MessageFormat.format(NmsUtil.GetString(msgKey), new Object[] { newRuleName }));
		return result;
	}
	
	public void deleteRule(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
		Long[] ruleIds = RESTApiQueryUtil.getInstance().getAsLongArray(params.request.getParameter("COMPRULE_ID"));
		Long tagId = RESTApiQueryUtil.getInstance().getTagIdforUser(params.csUId);
		if (tagId != null && ruleIds != null) {
			List<Long> taggedRuleIds = new ArrayList<Long>();
			for (Long ruleId : ruleIds) {
				Map tagDetails = RESTApiQueryUtil.getInstance().getTagDetailsforObject(ruleId, "NCMTagCompRule", "TAG_ID", "COMPRULE_ID");
				if (tagDetails != null && tagId.equals(tagDetails.get("tagId"))) {
					taggedRuleIds.add(ruleId);
				}
			}
			ruleIds = taggedRuleIds.toArray(new Long[taggedRuleIds.size()]);
		}
		params.resp.sendMapResponse( params , delRule(params.csUName, ruleIds) );
	}
	
	public Map delRule(String userName, Long[] ruleIds) throws Exception {
		HashMap result = new HashMap();
		String msgKey = "";
		boolean isSuccessMsg = true;
		String msg = null;
		try {
			if (NCMClientUtil.isDemo(userName)) {
				result.put("statusMsg", NmsUtil.GetString("js.commonstr.SettingsModelAlert9"));
				result.put("isSuccess", Boolean.valueOf(false));
				return result;
			}
			msgKey = "ncm.deleteCompRuleSuccess";
			msg = deleteRules(ruleIds);
			if (msg != null) {
				msgKey = "ncm.deleteUsedCompRulesFailure";
				isSuccessMsg = false;
			}
		} catch (Exception ex) {
			LOGGER.log(Level.SEVERE, "Exception in PolicyMenuAction", ex);
			isSuccessMsg = false;
			msgKey = NCMClientUtil.removeSuccessWithFailure(msgKey);
			NCMClientUtil.markTransactionForRollback();
		}
		if (msg == null) {
			result.put("statusMsg", NmsUtil.GetString(msgKey));
		} else {
			result.put("statusMsg", MessageFormat.format(NmsUtil.GetString(msgKey), new Object[] { msg }));
		}
		result.put("isSuccess", Boolean.valueOf(isSuccessMsg));
		return result;
	}

	private String deleteRules(Long[] ruleIdArray) throws Exception {
		SelectQuery queryImpl = new SelectQueryImpl(new Table("NCMComplianceRule"));
		queryImpl.addSelectColumn(new Column("NCMComplianceRule", "COMPRULE_ID"));
		queryImpl.addSelectColumn(new Column("NCMComplianceRule", "COMPRULE_NAME"));
		queryImpl.addSelectColumn(new Column("NCMComplianceRule", "MARKED_FOR_DELETE"));
		queryImpl.addSelectColumn(new Column("NCMRuleGroupToRuleMap", "*"));
		queryImpl.addSelectColumn(new Column("NCMResourceRuleMap", "RESOURCE_RULE_ID"));
		queryImpl.addSelectColumn(new Column("NCMResourceRuleMap", "COMPRULE_ID"));
		Join join = new Join("NCMComplianceRule", "NCMRuleGroupToRuleMap", new String[] { "COMPRULE_ID" }, new String[] { "COMPRULE_ID" }, 1);
		queryImpl.addJoin(join);
		join = new Join("NCMComplianceRule", "NCMResourceRuleMap", new String[] { "COMPRULE_ID" }, new String[] { "COMPRULE_ID" }, 1);
		queryImpl.addJoin(join);
		Criteria cri = new Criteria(new Column("NCMComplianceRule", "COMPRULE_ID"), ruleIdArray, 8);
		queryImpl.setCriteria(cri);
		DataObject dObj = NCMLookupUtil.getInstance().getPersistence().get(queryImpl);
		LOGGER.finest("Rule DO : " + dObj);
		if (!dObj.containsTable("NCMRuleGroupToRuleMap")) {
			Iterator resRuleMapItr = dObj.getRows("NCMResourceRuleMap");
			ArrayList runtimeRulesList = new ArrayList();
			Long ruleId = null;
			while (resRuleMapItr.hasNext()) {
				ruleId = (Long) ((Row) resRuleMapItr.next()).get("COMPRULE_ID");
				if (!runtimeRulesList.contains(ruleId)) {
					runtimeRulesList.add(ruleId);
				}
			}
			LOGGER.finest("Rules with runtime data : " + runtimeRulesList);
			int size = runtimeRulesList.size();
			long[] runtimeRulesArr = new long[size];
			for (int i = 0; i < size; i++) {
				runtimeRulesArr[i] = ((Long) runtimeRulesList.get(i)).longValue();
			}
			Column compRuleIdCol = new Column("NCMComplianceRule", "COMPRULE_ID");
			cri = new Criteria(compRuleIdCol, runtimeRulesArr, 9);
			dObj.deleteRows("NCMComplianceRule", cri);
			cri = new Criteria(compRuleIdCol, runtimeRulesArr, 8);
			Iterator compRuleItr = dObj.getRows("NCMComplianceRule", cri);
			Boolean mfdStatus = Boolean.valueOf(true);
			Row compRuleRow = null;
			while (compRuleItr.hasNext()) {
				compRuleRow = (Row) compRuleItr.next();
				compRuleRow.set("MARKED_FOR_DELETE", mfdStatus);
				dObj.updateRow(compRuleRow);
			}
			LOGGER.finest("DO to be updated : " + dObj);
			NCMLookupUtil.getInstance().getPersistence().update(dObj);
			NCMPushNotificationUtil.getInstance().crudAlertInstantlyNCMGrid("DELETE", "NCMComplianceRule");
			return null;
		}
		return getCompRuleNames(dObj);
	}

	private String getCompRuleNames(DataObject dObj) throws Exception {
		Iterator itr = dObj.getRows("NCMRuleGroupToRuleMap");
		String compRuleName = null;
		Row ruleGrpRuleMapRow = null;
		Row compRuleRow = null;
		String usedRuleNames = null;
		String ruleName = null;
		while (itr.hasNext()) {
			ruleGrpRuleMapRow = (Row) itr.next();
			compRuleRow = dObj.getRow("NCMComplianceRule", ruleGrpRuleMapRow);
			ruleName = (String) compRuleRow.get("COMPRULE_NAME");
			if (usedRuleNames != null) {
				if (usedRuleNames.indexOf(ruleName) == -1) {
					usedRuleNames = usedRuleNames + "," + ruleName;
				}
			} else {
				usedRuleNames = ruleName;
			}
		}
		return usedRuleNames;
	}
	
	// POST parameters
	// COMPRULE_ID : Comma separated list.
	// CREATE_NEW:false/true
	// RULEGROUP_NAME:""
	// RULEGROUP_DESCR:""
	// COMPRULEGROUP_IDS:Comma separated list.
	public void associateRuleGroup(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
		Map result = new HashMap();
		String msgKey = "ncm.addComplianceRuleGroupAssocaitedSuccess";
		boolean isSuccessMsg = true;
		HashMap tmap = new HashMap();
		tmap.put("UserName", params.csUName);
		try {
			String ruleIdStr = params.request.getParameter("COMPRULE_ID");
			List<Long> ruleIds = null;
			if(ruleIdStr != null && !ruleIdStr.equalsIgnoreCase("")){
				ruleIds = RESTApiQueryUtil.getInstance().getAsLongList(ruleIdStr);
				tmap.put("COMPRULE_ID", ruleIds);
			}
			Boolean createNew = Boolean.valueOf(params.request.getParameter("CREATE_NEW"));
			String ruleGroupName = params.request.getParameter("RULEGROUP_NAME");
			String ruleGroupDesc = params.request.getParameter("RULEGROUP_DESCR");
			
			if(createNew) {
				HashMap map = new HashMap();
				map.putAll(tmap);
				map.put("RULEGROUP_NAME", ruleGroupName);
				map.put("RULEGROUP_DESCR", ruleGroupDesc);
				Map resultMap = addRuleGroup(map, false);
				if(!(Boolean)resultMap.get("isSuccess")){ // if error return this result
					params.resp.sendMapResponse(params, resultMap);
					return;
				}
			}
			
			// forceUpdate - true/false; when it is absent, existing associations are kept.
			boolean association = true;
			if(params.request.getParameter("forceUpdate") != null){
				association = !Boolean.valueOf(params.request.getParameter("forceUpdate"));
			}
			
			String rulegrpIdStr = params.request.getParameter("COMPRULEGROUP_IDS");
			List<Long> ruleGroupIds = null;
			if(rulegrpIdStr != null && !rulegrpIdStr.equalsIgnoreCase("")){
				ruleGroupIds = RESTApiQueryUtil.getInstance().getAsLongList(rulegrpIdStr);
				for(int i=0 ; i < ruleGroupIds.size(); i++ ){
					HashMap map = new HashMap();
					map.putAll(tmap);
					List ruleList = new ArrayList();
					ruleList.addAll(ruleIds); // each call gets its own copy of the rule ids
					map.put("COMPRULE_ID", ruleList); // Send only one Rule Group Id. Loop for multiple Ids.
					map.put("COMPRULEGROUP_ID", ruleGroupIds.get(i)+"");
					Map resultMap = addRuleGroup(map, true);
					if(!(Boolean)resultMap.get("isSuccess")){ // if error return this result
						params.resp.sendMapResponse(params, resultMap);
						return;
					}
				}
			}	
			
			if(!association) { // remove associations to groups that are not in the given list
				DataObject ruleDO = getRuleData(new Long(ruleIds.get(0)));
				Iterator ruleGrpRulMapItr = ruleDO.getRows("NCMRuleGroupToRuleMap");
				Row ruleGrpRuleMapRow = null;
				while (ruleGrpRulMapItr.hasNext()) {
					ruleGrpRuleMapRow = (Row) ruleGrpRulMapItr.next();
					Long ruleGId = (Long) ruleGrpRuleMapRow.get("COMPRULEGROUP_ID");
					if(ruleGroupIds != null && ruleGroupIds.contains(ruleGId)){ // keep associations to the requested groups
						continue;
					}
					Row compRuleGrpRow = ruleDO.getRow(
							"NCMCompRuleGroup",
							new Criteria(
									new Column("NCMCompRuleGroup",
											"COMPRULEGROUP_ID"),
											ruleGId, 0));
					compRuleGrpRow.set("LAST_MODIFIED_BY", params.csUName);
					ruleDO.updateRow(compRuleGrpRow);

					ruleGrpRulMapItr.remove();
				}
				NCMLookupUtil.getInstance().getPersistence().update(ruleDO);
			}
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Error while associating rules to existing rule groups", e);
			msgKey = NCMClientUtil.removeSuccessWithFailure(msgKey);
			isSuccessMsg = false;
		}
		result.put("isSuccess", isSuccessMsg);
		result.put("statusMsg", NmsUtil.GetString(msgKey)); 
		params.resp.sendMapResponse(params, result);
	}
	
	public void addRuleGroup(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
		HashMap tmap = new HashMap();
		// POST params
		// RULEGROUP_NAME:""
		// RULEGROUP_DESCR:""
		// COMPRULE_ID : Comma separated list.
		Map paramMap = params.request.getParameterMap();
		Iterator iter = paramMap.entrySet().iterator();
		tmap.put("loginId",params.csUId);
		while(iter.hasNext()) {
			Map.Entry<String,String[]> entry = (Map.Entry) iter.next();
			String key = entry.getKey();
			String value = entry.getValue()[0];
			tmap.put(key, value);
		}
		tmap.put("UserName", params.csUName);
		String ruleIdStr = params.request.getParameter("COMPRULE_ID");
		if(ruleIdStr!=null && !ruleIdStr.equalsIgnoreCase("")){
			try {
				List<Long> ruleIds = RESTApiQueryUtil.getInstance().getAsLongList(ruleIdStr);
				tmap.put("COMPRULE_ID", ruleIds);
				params.resp.sendMapResponse( params , addRuleGroup(tmap, false) );
			} catch (Exception e) {
				LOGGER.log(Level.SEVERE, "Advanced filter is not well formatted", e);
			}
		}
	}
	
	// Rule group related operations [add/delete/fetch/edit]
	
	public Map addRuleGroup(HashMap map,boolean assocaite) throws Exception {
		HashMap result = new HashMap();
		String msgKey = "ncm.addComplianceRuleGroupSuccess";
		boolean isSuccessMsg = true;
		String ruleGrpName ="";
		String loginName = (String) map.get("UserName");
		Long loginId =(Long)map.get("loginId");
		Long tagId = RESTApiQueryUtil.getInstance().getTagIdforUser(loginId);
		try{
            
            if (NCMClientUtil.isDemo(loginName)) { 
                result.put("statusMsg", NmsUtil.GetString("js.commonstr.SettingsModelAlert9"));
                result.put("isSuccess", false);
                return result;
            }
            String descr =  (String)map.get("RULEGROUP_DESCR");
            String[] validateFields = {descr};
            HashMap details = RESTApiQueryUtil.getInstance().detectXSSVulnerability(validateFields,"XSS Attempted in addRuleGroup");
            if (details.get("isSuccess").equals(false)) {
                return details;
            }
			List<Long> ruleIds = (List<Long>)map.get("COMPRULE_ID");
			String ruleGroupId =  (String)map.get("COMPRULEGROUP_ID");
			Long longRuleGroupId = null;
			if(ruleGroupId==null) {  // Add rule group
				ruleGrpName = (String) map.get("RULEGROUP_NAME");
				ruleGrpName =ruleGrpName.trim();
				descr =descr.trim();
                
	            details = new HashMap();
	            details = RESTApiQueryUtil.getInstance().detectXSSVulnerability(ruleGrpName,"XSS Attempted in addRuleGroup");
	            if (details.get("isSuccess").equals(false)) {
	                return details;
	            }
				boolean uniqueFlag = RESTApiQueryUtil.getInstance().isUniqueColumn("NCMCompRuleGroup", "COMPRULEGROUP_NAME", ruleGrpName);
				if(uniqueFlag) {
					LOGGER.finest("Adding new Rule Group " + ruleGrpName);
					DataObject dObj = NCMLookupUtil.getInstance().getPersistence().constructDataObject();

					Row compRuleGrpRow = new Row("NCMCompRuleGroup");
					compRuleGrpRow.set("COMPRULEGROUP_NAME", ruleGrpName);
					compRuleGrpRow.set("DESCRIPTION",descr);
					compRuleGrpRow.set("CREATED_BY", loginName);
					compRuleGrpRow.set("LAST_MODIFIED_BY", loginName);
					dObj.addRow(compRuleGrpRow);
					
					Row ruleGrpRuleMapRow = null;
					for(Long ruleId : ruleIds) {
						ruleGrpRuleMapRow = new Row("NCMRuleGroupToRuleMap");
						ruleGrpRuleMapRow.set("COMPRULEGROUP_ID", compRuleGrpRow.get("COMPRULEGROUP_ID"));
						ruleGrpRuleMapRow.set("COMPRULE_ID", ruleId);
						dObj.addRow(ruleGrpRuleMapRow);
					}
					NCMLookupUtil.getInstance().getPersistence().add(dObj);
					longRuleGroupId=(Long)dObj.getFirstValue("NCMCompRuleGroup","COMPRULEGROUP_ID");
					if(null==tagId){
						String tagIdName =(String)map.get("TAG_ID");
						if(null!=tagIdName && tagIdName.trim().length() > 0){
							tagId =Long.valueOf(tagIdName);
						 }
					}
					
					if(tagId != null){
						Map mergeMap =RESTApiQueryUtil.getInstance().addTagtoObject(tagId, longRuleGroupId, "NCMTagCompRuleGroup", "COMPRULEGROUP_ID");
						if((Boolean)mergeMap.get("isSuccess")){
							dObj.merge((DataObject)mergeMap.get("DataObject"));
						}
					}
					NCMPushNotificationUtil.getInstance().crudAlertInstantlyNCMGrid("ADD", "NCMRuleGroupToRuleMap");
					
				} else {
					msgKey ="webclient.ncm.compliance.validateRG.DulplicateNamealert";
					isSuccessMsg = false;
				}
			} else {
				longRuleGroupId=new Long(ruleGroupId);				
				msgKey ="ncm.editComplianceRuleGroupSuccess";
				if(tagId != null){
					Map tagDetails =  RESTApiQueryUtil.getInstance().getTagDetailsforObject(longRuleGroupId, "NCMTagCompRuleGroup", "TAG_ID", "COMPRULEGROUP_ID");
					Long tagIdforRG =(Long)tagDetails.get("tagId");
					if(!tagId.equals(tagIdforRG)){
						result.put("statusMsg", NmsUtil.GetString("ncm.AuthorizationRestriction"));
						result.put("isSuccess", false);
						return result;
					}
							
				}
				DataObject ruleGrpDO = getRuleGroupData(new Long(ruleGroupId));
				Row compRuleGrpRow = ruleGrpDO.getFirstRow("NCMCompRuleGroup");
				ruleGrpName = (String) compRuleGrpRow.get("COMPRULEGROUP_NAME");
				LOGGER.finest("Editing existing Rule Group : " + ruleGrpName);
				if(!assocaite){
					compRuleGrpRow.set("DESCRIPTION",descr);
				}
				compRuleGrpRow.set("LAST_MODIFIED_BY", loginName);

				ruleGrpDO.updateRow(compRuleGrpRow);
				Iterator ruleGrpRulMapItr = ruleGrpDO.getRows("NCMRuleGroupToRuleMap");
				Row ruleGrpRuleMapRow = null;

				while(ruleGrpRulMapItr.hasNext()) {
					ruleGrpRuleMapRow = (Row) ruleGrpRulMapItr.next();
					Long ruleId = (Long) ruleGrpRuleMapRow.get("COMPRULE_ID");
					if(ruleIds.contains(ruleId)) {
						ruleIds.remove(ruleId);
					} else {
						if(!assocaite){
							ruleGrpRulMapItr.remove();
						}
					}
				}
				for(Long ruleId : ruleIds) {
					ruleGrpRuleMapRow = new Row("NCMRuleGroupToRuleMap");
					ruleGrpRuleMapRow.set("COMPRULEGROUP_ID", compRuleGrpRow.get("COMPRULEGROUP_ID"));
					ruleGrpRuleMapRow.set("COMPRULE_ID", ruleId);
					ruleGrpDO.addRow(ruleGrpRuleMapRow);
				}
				NCMLookupUtil.getInstance().getPersistence().update(ruleGrpDO);
				try{
					List array =new ArrayList();
					Map gridRow = new HashMap();
					gridRow.put("id", ruleGroupId);
					Map columns = new HashMap();
					columns.put("NCMRuleGroupToRuleMap__DESCRIPTION", descr);
					columns.put("NCMRuleGroupToRuleMap__LAST_MODIFIED_BY", loginName);
					gridRow.put("columns", columns);
					array.add(gridRow);
					Map obj = new HashMap();
					obj.put("data",array);
					NCMPushNotificationUtil.getInstance().alertInstantlyNCMGrid(obj, "NCMRuleGroupToRuleMap");
				}
				catch(Exception e){
					LOGGER.log(Level.SEVERE, "Error due to , ", e);
				}
				
			}
		} catch(Exception e) {
			LOGGER.log(Level.SEVERE, "Exception while adding/editing compliance rule group", e);
			msgKey =  NCMClientUtil.removeSuccessWithFailure(msgKey);
			isSuccessMsg = false;
			NCMClientUtil.markTransactionForRollback();
			
		}
		UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("rulegroup_save");

		result.put("isSuccess",isSuccessMsg);
		result.put("statusMsg",MessageFormat.format(NmsUtil.GetString(msgKey),IAMEncoder.encodeHTML(ruleGrpName)));
		
		return(result);
	}
	
	private DataObject getRuleData(Long compRuleId)  throws Exception {
		SelectQuery queryImpl = new SelectQueryImpl(new Table("NCMComplianceRule"));
		queryImpl.addSelectColumn(new Column("NCMComplianceRule", "*"));

		queryImpl.addSelectColumn(new Column("NCMRuleGroupToRuleMap", "*"));
		queryImpl.addSelectColumn(new Column("NCMCompRuleGroup", "*"));
		Join join = new Join("NCMComplianceRule", "NCMRuleGroupToRuleMap", new String[]{"COMPRULE_ID"}, new String[]{"COMPRULE_ID"}, 2);
		queryImpl.addJoin(join);
		join = new Join("NCMRuleGroupToRuleMap", "NCMCompRuleGroup", new String[]{"COMPRULEGROUP_ID"}, new String[]{"COMPRULEGROUP_ID"}, 2);
		queryImpl.addJoin(join);

		Criteria criteria = new Criteria(new Column("NCMComplianceRule", "COMPRULE_ID"), compRuleId, QueryConstants.EQUAL);
		queryImpl.setCriteria(criteria);
		return NCMLookupUtil.getInstance().getPersistence().get(queryImpl);

	}

	private DataObject getRuleGroupPolicyData(Long compRuleGrpId)  throws Exception {
		SelectQuery queryImpl = new SelectQueryImpl(new Table("NCMCompRuleGroup"));
		queryImpl.addSelectColumn(new Column("NCMCompRuleGroup", "*"));

		queryImpl.addSelectColumn(new Column("NCMPolicyToRuleGrpMap", "*"));
		queryImpl.addSelectColumn(new Column("NCMCompliancePolicy", "*"));
		Join join = new Join("NCMCompRuleGroup", "NCMPolicyToRuleGrpMap", new String[]{"COMPRULEGROUP_ID"}, new String[]{"COMPRULEGROUP_ID"}, 2);
		queryImpl.addJoin(join);
		join = new Join("NCMPolicyToRuleGrpMap", "NCMCompliancePolicy", new String[]{"COMPPOLICY_ID"}, new String[]{"COMPPOLICY_ID"}, 2);
		queryImpl.addJoin(join);
		

		Criteria criteria = new Criteria(new Column("NCMCompRuleGroup", "COMPRULEGROUP_ID"), compRuleGrpId, QueryConstants.EQUAL);
		queryImpl.setCriteria(criteria);
		return NCMLookupUtil.getInstance().getPersistence().get(queryImpl);

	}

	private DataObject getRuleGroupData(Long compRuleGrpId) throws Exception {
		SelectQuery queryImpl = new SelectQueryImpl(new Table("NCMCompRuleGroup"));
		queryImpl.addSelectColumn(new Column("NCMCompRuleGroup", "*"));
		queryImpl.addSelectColumn(new Column("NCMRuleGroupToRuleMap", "*"));
		Join join = new Join("NCMCompRuleGroup", "NCMRuleGroupToRuleMap", new String[]{"COMPRULEGROUP_ID"}, new String[]{"COMPRULEGROUP_ID"}, 2);
		queryImpl.addJoin(join);
		Criteria criteria = new Criteria(new Column("NCMCompRuleGroup", "COMPRULEGROUP_ID"), compRuleGrpId, QueryConstants.EQUAL);
		queryImpl.setCriteria(criteria);

		return NCMLookupUtil.getInstance().getPersistence().get(queryImpl);
	}

	public void deleteRuleGroup(ApiRequestParams params,HttpServletRequest req, HttpServletResponse res) throws Exception {
		params.resp.sendMapResponse(params,deleteRuleGroup(params));

	}
	
	public Map deleteRuleGroup(ApiRequestParams params) throws Exception{
		
		HashMap result = new HashMap();
		
		String policyIdsStr = params.request.getParameter("COMP_POLICYIDS");
		
		if(policyIdsStr == null || "".equals(policyIdsStr)){
			policyIdsStr = params.request.getParameter("COMP_RGIDS");
		}
		String msgKey = "ncm.deleteRuleGroupSuccess";
		boolean isSuccessMsg = true;
		String msg= null;
		if(policyIdsStr == null || policyIdsStr.equalsIgnoreCase("")) {
			return result;
		} else {
			try {
                
                if (NCMClientUtil.isDemo(params.csUName)) { 
                    result.put("statusMsg", NmsUtil.GetString("js.commonstr.SettingsModelAlert9"));
                    result.put("isSuccess", false);
                    return result;
                }
			Long[] ruleGrpIds =RESTApiQueryUtil.getInstance().getAsLongArray(policyIdsStr);
			  msg= deleteRuleGroups(ruleGrpIds);
			if(msg != null){ 
			msgKey = "ncm.deleteUsedRuleGroupsFailure";
			isSuccessMsg = false; }

			} catch (Exception e) {
				isSuccessMsg = false;
				msgKey =  NCMClientUtil.removeSuccessWithFailure(msgKey);
				NCMClientUtil.markTransactionForRollback();
				LOGGER.log(Level.SEVERE, "Advanced filter is not well formatted", e);
			} 
			if(msg == null){
				result.put("statusMsg", NmsUtil.GetString(msgKey));
			} else {
				result.put("statusMsg", MessageFormat.format(NmsUtil.GetString(msgKey), msg));
			}
			result.put("isSuccess", isSuccessMsg);
			return result;
		}
		
	}
	
	private String deleteRuleGroups(Long[] ruleGrpIdArray) throws Exception {
		SelectQuery queryImpl = new SelectQueryImpl(new Table("NCMCompRuleGroup"));
		queryImpl.addSelectColumn(new Column("NCMCompRuleGroup", "COMPRULEGROUP_ID"));
		queryImpl.addSelectColumn(new Column("NCMCompRuleGroup", "COMPRULEGROUP_NAME"));
		queryImpl.addSelectColumn(new Column("NCMCompRuleGroup", "MARKED_FOR_DELETE"));

		queryImpl.addSelectColumn(new Column("NCMPolicyToRuleGrpMap", "*"));
		queryImpl.addSelectColumn(new Column("NCMResourceRGroupMap", "RESOURCE_RULEGROUP_ID"));
		queryImpl.addSelectColumn(new Column("NCMResourceRGroupMap", "COMPRULEGROUP_ID"));

		Join join = new Join("NCMCompRuleGroup", "NCMPolicyToRuleGrpMap", new String[]{"COMPRULEGROUP_ID"}, new String[]{"COMPRULEGROUP_ID"}, 1);
		queryImpl.addJoin(join);
		join = new Join("NCMCompRuleGroup", "NCMResourceRGroupMap", new String[]{"COMPRULEGROUP_ID"}, new String[]{"COMPRULEGROUP_ID"}, 1);
		queryImpl.addJoin(join);

		Criteria cri = new Criteria(new Column("NCMCompRuleGroup", "COMPRULEGROUP_ID"), ruleGrpIdArray, QueryConstants.IN); 
		queryImpl.setCriteria(cri);
		DataObject dObj = NCMLookupUtil.getInstance().getPersistence().get(queryImpl);
		LOGGER.finest("Rule Group DO : " + dObj);
		
		if(!dObj.containsTable("NCMPolicyToRuleGrpMap")) {
			Iterator resRGrpMapItr = dObj.getRows("NCMResourceRGroupMap");
			ArrayList runtimeRGList = new ArrayList();
			Long ruleGrpId = null;
			while(resRGrpMapItr.hasNext()) {
				ruleGrpId = (Long) ((Row)resRGrpMapItr.next()).get("COMPRULEGROUP_ID");
				if(!runtimeRGList.contains(ruleGrpId)) {
					runtimeRGList.add(ruleGrpId);
				}
			}
			LOGGER.finest("Rule Groups with runtime data : " + runtimeRGList);
			int size = runtimeRGList.size();
			
			long runtimeRGArr[] = new long[size];
			for(int i=0;i<size;i++) {
				runtimeRGArr[i] = ((Long)runtimeRGList.get(i));
			}			
			Column compRuleGrpIdCol = new Column("NCMCompRuleGroup", "COMPRULEGROUP_ID");
			// Rule groups without runtime data are deleted, the rest are only marked for delete
			cri = new Criteria(compRuleGrpIdCol, runtimeRGArr, QueryConstants.NOT_IN); 
			dObj.deleteRows("NCMCompRuleGroup",cri);
			cri = new Criteria(compRuleGrpIdCol, runtimeRGArr, QueryConstants.IN);

			Iterator compRuleGrpItr = dObj.getRows("NCMCompRuleGroup", cri);		
			Row compRuleGrpRow = null;
			Boolean mfdStatus = Boolean.TRUE; 
			while(compRuleGrpItr.hasNext()) {
				compRuleGrpRow = (Row) compRuleGrpItr.next();
				compRuleGrpRow.set("MARKED_FOR_DELETE", mfdStatus);
				dObj.updateRow(compRuleGrpRow);
			}

			Criteria delCri = new Criteria(new Column("NCMRuleGroupToRuleMap", "COMPRULEGROUP_ID"), runtimeRGArr, QueryConstants.IN);
			NCMLookupUtil.getInstance().getPersistence().delete(delCri);
			LOGGER.finest("DO to be updated : " + dObj);
			NCMLookupUtil.getInstance().getPersistence().update(dObj);
			NCMPushNotificationUtil.getInstance().crudAlertInstantlyNCMGrid("DELETE","NCMRuleGroupToRuleMap");
			return null;
		}
		
		return getCompRuleGroupNames(dObj);

	}
	
	private String getCompRuleGroupNames(DataObject dObj) throws Exception {
		Iterator itr = dObj.getRows("NCMPolicyToRuleGrpMap");
		String compRuleGrpName = null;
		Row policyRuleGrpMapRow = null;
		Row compRGRow = null;
		String usedRuleGrpNames = null;
		String ruleGrpName = null;
		while(itr.hasNext()) {
			policyRuleGrpMapRow = (Row)itr.next();
			compRGRow = dObj.getRow("NCMCompRuleGroup",policyRuleGrpMapRow);
			ruleGrpName = (String)compRGRow.get("COMPRULEGROUP_NAME");
			if(usedRuleGrpNames != null) {
				if(usedRuleGrpNames.indexOf(ruleGrpName) == -1) {
					usedRuleGrpNames = usedRuleGrpNames + "," + ruleGrpName;
				}
			} else {
				usedRuleGrpNames = ruleGrpName;
			}
		}
		return usedRuleGrpNames;

	}
    
    public void addCompPolicy(ApiRequestParams params,HttpServletRequest req, HttpServletResponse res) throws Exception {
        HashMap tmap = new HashMap();
        tmap.put("UserName", params.csUName);
        tmap.put("loginId", params.csUId);
         Map paramMap = params.request.getParameterMap();
         Iterator iter = paramMap.entrySet().iterator();
         while (iter.hasNext()) {
             Map.Entry<String,String[]> entry= (Map.Entry)iter.next();
             String key = entry.getKey();
             String value = entry.getValue()[0];
             tmap.put(key, value);
         }
        
         String descr =  params.request.getParameter("COMPPOLICY_DESCR");
        HashMap result = RESTApiQueryUtil.getInstance().detectXSSVulnerability(descr, "XSS Attempted while adding policy");
        if (result.get("isSuccess").equals(false)) {
            params.resp.sendMapResponse(params,result);
            return;
        }
         String ruleGrpIdStr = params.request.getParameter("COMPRULEGROUP_ID");
         if(ruleGrpIdStr == null || ruleGrpIdStr.equalsIgnoreCase("")) {
             return;
         } 
         else{
              try {
                  List ruleGrpIds = RESTApiQueryUtil.getInstance().getAsLongList(ruleGrpIdStr);
                  tmap.put("COMPRULEGROUP_ID", ruleGrpIds);
              Map resMap = addCompPolicy(tmap);

              if (params.request.getParameter("ASSOCIATE") != null && "true".equalsIgnoreCase(params.request.getParameter("ASSOCIATE"))) {
                  Map assoMap = assocCompDev(params,(Long)resMap.get("NEW_POLICY_ID"));
                  if (!(Boolean)assoMap.get("isSuccess")) {
                      resMap.putAll(assoMap);
                  }
              }
              
              UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("savePolicy");

              params.resp.sendMapResponse(params,resMap);
            } catch (Exception e) {
                  LOGGER.log(Level.SEVERE, "Advanced filter is not well formatted", e);
              } 
         }
        
        
    }
	
	public void associateToPolicy(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
		String msgKey = "ncm.addCompliancePolicyAssocaitedSuccess";
		boolean isSuccessMsg = true;
		String successString="";
		Map result = new HashMap();
		try
        {
        	
			String ruleGrpIdStr = params.request.getParameter("COMPRULEGROUP_IDS");
			List<Long> ruleGrpIds = null;			
			if(ruleGrpIdStr!=null && !ruleGrpIdStr.equalsIgnoreCase(""))
			{
				ruleGrpIds = RESTApiQueryUtil.getInstance().getAsLongList(ruleGrpIdStr);
			}	
			String policyIds = params.request.getParameter("COMPPOLICY_IDS");
			List<Long> policyIdsList = null;
			if(policyIds!=null && !policyIds.equalsIgnoreCase(""))
			{
				policyIdsList = RESTApiQueryUtil.getInstance().getAsLongList(policyIds);
				
			}
			Boolean createNew =  Boolean.valueOf(params.request.getParameter("CREATE_NEW"));
			if(createNew)
			{
				HashMap tmap=new HashMap();
				tmap.put("UserName",params.csUName);
				Map paramMap = params.request.getParameterMap();
			    
			    Iterator iter = paramMap.entrySet().iterator();
			    while (iter.hasNext())
			    {
			         Map.Entry<String,String[]> entry = (Map.Entry) iter.next();

			        String key = entry.getKey();
			        String value = entry.getValue()[0];
					tmap.put(key, value);
			        
			    }	
			    tmap.put("COMPRULEGROUP_ID",ruleGrpIds );
			    String policyName = (String)tmap.get("COMPPOLICY_NAME");
			    String descr = (String)tmap.get("COMPPOLICY_DESCR");
			    String[] validateFields = {policyName,descr};
			    HashMap result1 = RESTApiQueryUtil.getInstance().detectXSSVulnerability(validateFields, "XSS Attempted in addCompPolicy");
			    if(result1.get("isSuccess").equals(false))
				{
					params.resp.sendMapResponse(params, result1);
					return;
				} 
			    Map resultMap = addCompPolicy(tmap);
			    if((boolean) resultMap.get("isSuccess") && policyIdsList != null && policyIdsList.size() != 0)
			    	{
			    		successString=(String) resultMap.get("statusMsg")+". ";
			    	}
			    else
			    	{
			    		params.resp.sendMapResponse(params, resultMap);
			    		return;
			    	}
			}
			
			if(policyIdsList != null && policyIdsList.size()>0)
			{
			
				for(int i=0; i< policyIdsList.size();i++)
				{
					/*Associate selected Compliance policy to Rule group */
					DataObject compPolicyDO = getPolicyData(new Long(policyIdsList.get(i)));
					LOGGER.finest("Existing Policy DO : "+compPolicyDO);
					Row compPolicyRow = compPolicyDO.getFirstRow("NCMCompliancePolicy");
					List<Long> newRGList = new ArrayList<Long>();
					newRGList.addAll(ruleGrpIds);
					Iterator policyRGMapItr = compPolicyDO.getRows("NCMPolicyToRuleGrpMap");
					Row policyRGMapRow = null;
					Long rgId = null;
					while(policyRGMapItr.hasNext())
					{
						policyRGMapRow = (Row)policyRGMapItr.next();
						rgId = (Long)policyRGMapRow.get("COMPRULEGROUP_ID");

						if(newRGList.contains(rgId))
						{
							newRGList.remove(rgId);
						}
					}
					
					for(Long nrGroup : newRGList)
					{
						policyRGMapRow = new Row("NCMPolicyToRuleGrpMap");
						policyRGMapRow.set("COMPPOLICY_ID", compPolicyRow.get("COMPPOLICY_ID"));
						policyRGMapRow.set("COMPRULEGROUP_ID", nrGroup);
						compPolicyDO.addRow(policyRGMapRow);
					}
					
					LOGGER.finest("Policy DO to be updated "+compPolicyDO);
					Persistence per = NCMLookupUtil.getInstance().getPersistence();
					per.update(compPolicyDO);
					
				}
			}
		
			boolean association = true;
			if(params.request.getParameter("forceUpdate")!=null)
			{
				association = !Boolean.valueOf(params.request.getParameter("forceUpdate"));
			}
			if(!association)
			{
				DataObject ruleGDO = getRuleGroupPolicyData(new Long(ruleGrpIds.get(0)));
				Iterator ruleGrpRulMapItr = ruleGDO.getRows("NCMPolicyToRuleGrpMap");
				Row rulepolicyRuleGMapRow = null;
				while(ruleGrpRulMapItr.hasNext())
				{
					rulepolicyRuleGMapRow = (Row)ruleGrpRulMapItr.next();
					Long policyId = (Long)rulepolicyRuleGMapRow.get("COMPPOLICY_ID");

					if(policyIdsList != null && policyIdsList.contains(policyId))
					{
						
					}
					else {
						Row comppolicyRow = ruleGDO.getRow("NCMCompliancePolicy",new Criteria(new Column("NCMCompliancePolicy", "COMPPOLICY_ID"), policyId, 0));
						comppolicyRow.set("LAST_MODIFIED_BY", params.csUName);
						ruleGDO.updateRow(comppolicyRow);
						ruleGrpRulMapItr.remove();
					}
					
				}
				Persistence per = NCMLookupUtil.getInstance().getPersistence();
				per.update(ruleGDO);
			}
        }
        catch (Exception e) 
        {
            LOGGER.log(Level.SEVERE, "Exception while adding/editing compliance policy", e);
            msgKey=NCMClientUtil.removeSuccessWithFailure(msgKey);
            isSuccessMsg = false;
            NCMClientUtil.markTransactionForRollback();
            
        }
		result.put("statusMsg", successString+NmsUtil.GetString(msgKey));
		result.put("isSuccess", isSuccessMsg);
		params.resp.sendMapResponse(params, result);
	}

	public Map addCompPolicy(HashMap map) throws Exception 
	{
        HashMap result = new HashMap();
		String msgKey="ncm.addCompliancePolicySuccess";
        boolean isSuccessMsg = true;
        
        String policyName = "";
        String loginName = (String)map.get("UserName");
       	Long loginId = (Long)map.get("loginId");
     	Long tagId = RESTApiQueryUtil.getInstance().getTagIdforUser(loginId);
        try
        {
        	if (NCMClientUtil.isDemo(loginName)) 
    		{
    			
    			result.put("statusMsg", NmsUtil.GetString("js.commonstr.SettingsModelAlert9"));
				result.put("isSuccess", false);
				return result;
    		}
        	
        	
        	 String descr = (String)map.get("COMPPOLICY_DESCR");
             descr = descr.trim();
             String configType = (String)map.get("CONFIG_TYPE");
             String complianceCriteria = (String)map.get("COMP_CRITERIA");
        	
            String policyId = (String)map.get("COMPPOLICY_ID");
            Long longPolicyId=null;
            if(policyId==null)
            {
                policyName = (String)map.get("COMPPOLICY_NAME");
                policyName = policyName.trim();
            	boolean uniqueFlag = RESTApiQueryUtil.getInstance().isUniqueColumn("NCMCompliancePolicy", "COMPPOLICY_NAME", policyName);
            	if(uniqueFlag) {
					HashMap XSSdetails = new HashMap();
					XSSdetails = RESTApiQueryUtil.getInstance().detectXSSVulnerability(policyName,"XSS Attempted while adding policy");
					if(XSSdetails.get("isSuccess").equals(false))
						{
							return XSSdetails;
						}
	                LOGGER.finest("Adding new Policy "+policyName);
	                
	                DataObject dObj = NCMLookupUtil.getInstance().getPersistence().constructDataObject();


	                
	                Row compPolicyRow = new Row("NCMCompliancePolicy");
	                compPolicyRow.set("COMPPOLICY_NAME",policyName);
	                compPolicyRow.set("DESCRIPTION",descr);
	                compPolicyRow.set("CONFIG_TYPE",configType);
	                compPolicyRow.set("COMPLIANCE_CRITERIA",complianceCriteria);
	                compPolicyRow.set("CREATED_BY",loginName);
	                compPolicyRow.set("LAST_MODIFIED_BY", loginName);
	                dObj.addRow(compPolicyRow); 
                     
	                List<Long> ruleGrpIds = (List<Long>)map.get("COMPRULEGROUP_ID");
	                
	                Row policyRuleGrpMapRow = null;
	                for(Long grpId : ruleGrpIds)
	                {
	                	policyRuleGrpMapRow = new Row("NCMPolicyToRuleGrpMap");
	                	policyRuleGrpMapRow.set("COMPPOLICY_ID", compPolicyRow.get("COMPPOLICY_ID"));
	                	policyRuleGrpMapRow.set("COMPRULEGROUP_ID", grpId);
	                	dObj.addRow(policyRuleGrpMapRow);
	                	
	                }
	                NCMLookupUtil.getInstance().getPersistence().add(dObj);
	                policyId =  Long.toString((Long)dObj.getFirstValue("NCMCompliancePolicy","COMPPOLICY_ID"));
	             	if(tagId == null)
	    			{
	    				String tagIdName = (String) map.get("TAG_ID");
	    				if(tagIdName != null && tagIdName.trim().length() > 0){
	    					tagId =  Long.valueOf(tagIdName);
	    				}
	    			}
	    			if(tagId != null){
	    				Map mergeMap = RESTApiQueryUtil.getInstance().addTagtoObject(tagId,new Long(policyId),"NCMTagCompliancePolicy","COMPPOLICY_ID");
	    				if((boolean)mergeMap.get("isSuccess")){
	    					dObj.merge((DataObject)mergeMap.get("DataObject"));
	    				}

	    			}

					result.put("NEW_POLICY_ID",dObj.getFirstValue("NCMCompliancePolicy","COMPPOLICY_ID"));
					NCMPushNotificationUtil.getInstance().crudAlertInstantlyNCMGrid("ADD", "NCMCompliancePolicy", true);

            	} else{
            		msgKey="webclient.ncm.compliane.validatePolicy.DulplicateNamealert";//duplicate alert key
					isSuccessMsg = false;

				}
            }
            else
            {
                msgKey="ncm.editCompliancePolicySuccess";
                longPolicyId=new Long(policyId);

    			if(tagId != null)
    			{

    				Map tagDetails = RESTApiQueryUtil.getInstance().getTagDetailsforObject(longPolicyId,"NCMTagCompliancePolicy","TAG_ID","COMPPOLICY_ID");
    				Long tagIdforPolicy=(Long)tagDetails.get("tagId");
    				if(! tagId.equals(tagIdforPolicy)) 
    				{
    					result.put("statusMsg", NmsUtil.GetString("ncm.AuthorizationRestriction"));
        				result.put("isSuccess", false);
    					return result;
    				}
    			}
                DataObject compPolicyDO = getPolicyData(new Long(policyId));
                Row compPolicyRow = compPolicyDO.getFirstRow("NCMCompliancePolicy");
                policyName = (String)compPolicyRow.get("COMPPOLICY_NAME");
                LOGGER.finest("Editing existing policy "+policyName);
                compPolicyRow.set("DESCRIPTION", descr);
                compPolicyRow.set("CONFIG_TYPE", configType);
                compPolicyRow.set("COMPLIANCE_CRITERIA", complianceCriteria);
                compPolicyRow.set("LAST_MODIFIED_BY", loginName);
                compPolicyDO.updateRow(compPolicyRow);
                
                /* Edit existing policy itself*/
                List<Long> newRGList =  (List<Long>)map.get("COMPRULEGROUP_ID");
                Iterator policyRGMapItr = compPolicyDO.getRows("NCMPolicyToRuleGrpMap");
				Row policyRGMapRow = null;
				Long rgId = null;
				while(policyRGMapItr.hasNext())
				{
					policyRGMapRow = (Row)policyRGMapItr.next();
					rgId = (Long)policyRGMapRow.get("COMPRULEGROUP_ID");

					if(newRGList.contains(rgId))
					{
						newRGList.remove(rgId);
					}
					else
					{
						policyRGMapItr.remove();
					}
				}
				
				for(Long nrGroup : newRGList)
				{
					policyRGMapRow = new Row("NCMPolicyToRuleGrpMap");
					policyRGMapRow.set("COMPPOLICY_ID", compPolicyRow.get("COMPPOLICY_ID"));
					policyRGMapRow.set("COMPRULEGROUP_ID", nrGroup);
					compPolicyDO.addRow(policyRGMapRow);
				}
				Persistence per = NCMLookupUtil.getInstance().getPersistence();
				per.update(compPolicyDO);
				
				String tagIdName = (String) map.get("TAG_ID");
				if(tagIdName != null && tagIdName.trim().length() > 0){
					tagId =  Long.valueOf(tagIdName);
				}
				if(tagId != null){
					RESTApiQueryUtil.getInstance().addTagtoObject(tagId,new Long(policyId),"NCMTagCompliancePolicy","COMPPOLICY_ID");
				}
				
				try
				{
					List array = new ArrayList();

					Map gridRow = new HashMap();
					gridRow.put("id", policyId);
								
				

					Map columns = new HashMap();
					columns.put("NCMCompliancePolicy__DESCRIPTION", descr);
					columns.put("NCMCompliancePolicy__CONFIG_TYPE", configType);
					columns.put("NCMCompliancePolicy__LAST_MODIFIED_BY", loginName);
					gridRow.put("columns", columns);
					array.add(gridRow);
					Map obj = new HashMap();
					obj.put("data", array);
					NCMPushNotificationUtil.getInstance().alertInstantlyNCMGrid(obj,"NCMCompliancePolicy");
				}
				catch (Exception e) {
					LOGGER.log(Level.SEVERE,"Error due to , ", e);
				}
				
            }
        }
        catch (Exception e) 
        {
            LOGGER.log(Level.SEVERE, "Exception while adding/editing compliance policy", e);
            msgKey=NCMClientUtil.removeSuccessWithFailure(msgKey);
            isSuccessMsg = false;
            NCMClientUtil.markTransactionForRollback();
            
        }
		result.put("statusMsg", MessageFormat.format(NmsUtil.GetString(msgKey), IAMEncoder.encodeHTML(policyName)));
		result.put("isSuccess", isSuccessMsg);
        return result;
    }
	
	private DataObject getPolicyData(Long compPolicyId) throws Exception
	{
		SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("NCMCompliancePolicy"));
		queryImpl.addSelectColumn(new Column("NCMCompliancePolicy", "*"));
		queryImpl.addSelectColumn(new Column("NCMPolicyToRuleGrpMap", "*"));
		
		Join join = new Join("NCMCompliancePolicy","NCMPolicyToRuleGrpMap", 
				new String[]{"COMPPOLICY_ID"}, new String[]{"COMPPOLICY_ID"}, 1);
		queryImpl.addJoin(join);
		Criteria criteria = new Criteria(new Column("NCMCompliancePolicy", "COMPPOLICY_ID"), compPolicyId, 0);
		
		queryImpl.setCriteria(criteria);
		return NCMLookupUtil.getInstance().getPersistence().get(queryImpl);
	}
	
	public void deleteCompPolicy(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res)throws Exception {
        HashMap map = new HashMap();
        HashMap result = new HashMap();
        String msgKey="ncm.deletePolicySuccess";
        String msgData = null;
        boolean isSuccessMsg = true;
		String policyIdsStr = params.request.getParameter("COMP_POLICYIDS");
		if(policyIdsStr!=null && !policyIdsStr.equalsIgnoreCase("")) 
		{
			try{
				 if (NCMClientUtil.isDemo(params.csUName)) 
				  {	 
					 msgKey="js.commonstr.SettingsModelAlert9";
					 isSuccessMsg = false;
				  }
				  else
				  {
						Long[] ruleGrpIds = RESTApiQueryUtil.getInstance().getAsLongArray(policyIdsStr);				
						msgData = deletePolicies(ruleGrpIds);  
						 if(msgData!=null)
					    	{
					    		msgKey = "ncm.deleteUsedPoliciesFailure";
					    		isSuccessMsg=false;
					    	}
				  }
			}
			catch (Exception e) 
			{
				LOGGER.log(Level.SEVERE, "Advanced filter is not well formatted", e);
				isSuccessMsg = false;
				msgKey = NCMClientUtil.removeSuccessWithFailure(msgKey);
				NCMClientUtil.markTransactionForRollback();
			}
			if(msgData==null)
				result.put("statusMsg", NmsUtil.GetString(msgKey));
			else
				result.put("statusMsg", MessageFormat.format(NmsUtil.GetString(msgKey),msgData));
			
			result.put("isSuccess", isSuccessMsg);
			params.resp.sendMapResponse(params, result);
		 }
	}
	
	private String deletePolicies(Long[] policyIds) throws Exception
	{
		int len = policyIds.length;
		long[] policyIdArray = new long[len];
		for(int i=0;i<len;i++)
			policyIdArray[i] = new Long(policyIds[i]);
		
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		SelectQuery queryImpl = new SelectQueryImpl(new Table("NCMCompliancePolicy"));
		queryImpl.addSelectColumn(new Column("NCMCompliancePolicy", "COMPPOLICY_ID"));
		queryImpl.addSelectColumn(new Column("NCMCompliancePolicy", "COMPPOLICY_NAME"));
		
		queryImpl.addSelectColumn(new Column("NCMPolicyResourceMap", "*"));
		queryImpl.addSelectColumn(new Column("NCMPolicyDGMap", "*"));
		queryImpl.addSelectColumn(new Column("NCMResourcePolicyMap", "RESOURCE_POLICY_ID"));
		queryImpl.addSelectColumn(new Column("NCMResourcePolicyMap", "COMPPOLICY_ID"));
		
		Join join = new Join("NCMCompliancePolicy","NCMPolicyResourceMap", 
				new String[]{"COMPPOLICY_ID"}, new String[]{"COMPPOLICY_ID"}, 1);
		queryImpl.addJoin(join);
		
		join = new Join("NCMCompliancePolicy","NCMPolicyDGMap", 
				new String[]{"COMPPOLICY_ID"}, new String[]{"COMPPOLICY_ID"}, 1);
		queryImpl.addJoin(join);
		
		
		join = new Join("NCMCompliancePolicy","NCMResourcePolicyMap", 
				new String[]{"COMPPOLICY_ID"}, new String[]{"COMPPOLICY_ID"}, 1);
		queryImpl.addJoin(join);
		
		Criteria cri = new Criteria(new Column("NCMCompliancePolicy", "COMPPOLICY_ID"), policyIdArray, 8);
		queryImpl.setCriteria(cri);
		DataObject dObj = persistence.get(queryImpl);
		LOGGER.finest("Policies mapped DO : "+dObj);
		boolean isPolicyUsed = 	dObj.containsTable("NCMPolicyResourceMap") ||
								dObj.containsTable("NCMPolicyDGMap");
		
		LOGGER.finest("isPolicyUsed : "+isPolicyUsed);
		if(isPolicyUsed)
		{
			String usedPolicyNames = getCompPolicyNames(dObj);
			
			return usedPolicyNames;
		}
		
		
		/* Policies without runtime data are deleted,
		 * policies with runtime data are marked for delete */
		Iterator resPolicyMapItr = dObj.getRows("NCMResourcePolicyMap");
		
		ArrayList runtimePolicyList = new ArrayList();
		Long policyId = null;
		while(resPolicyMapItr.hasNext())
		{
			policyId = (Long)((Row)resPolicyMapItr.next()).get("COMPPOLICY_ID");
			if(!runtimePolicyList.contains(policyId))
			{
				runtimePolicyList.add(policyId);
			}
		}
		LOGGER.finest("Policies with runtime data : "+runtimePolicyList);
		int size=runtimePolicyList.size();
		long[] runtimePolicyArr = new long[size];//building array with size of runtimearray
		for(int i=0;i<size;i++)
		{
			runtimePolicyArr[i] = (Long)runtimePolicyList.get(i);
		}
		
		
		Column compPolicyIdCol = new Column("NCMCompliancePolicy","COMPPOLICY_ID");
		cri = new Criteria(compPolicyIdCol, runtimePolicyArr, 9);
		dObj.deleteRows("NCMCompliancePolicy",cri);
		
		cri = new Criteria(compPolicyIdCol, runtimePolicyArr, 8);
		Iterator compPolicyItr = dObj.getRows("NCMCompliancePolicy",cri);
		
		Boolean mfdStatus = Boolean.TRUE;
		Row compPolicyRow = null;
		while(compPolicyItr.hasNext())
		{
			compPolicyRow = (Row)compPolicyItr.next();
			compPolicyRow.set("MARKED_FOR_DELETE", mfdStatus);
			dObj.updateRow(compPolicyRow);
		}
		Criteria delCri = new Criteria(new Column("NCMPolicyToRuleGrpMap","COMPPOLICY_ID"), runtimePolicyArr, 8);
		persistence.delete(delCri);
		
		LOGGER.finest("DO to be updated : "+dObj);
		persistence.update(dObj);
		NCMPushNotificationUtil.getInstance().crudAlertInstantlyNCMGrid("DELETE", "NCMCompliancePolicy", true);
		return null;
		
	}

  private String getCompPolicyNames(DataObject dObj) throws Exception {
    Iterator itr = dObj.getRows("NCMPolicyResourceMap");
    String compPolicyName = null;
    Row policyResMapRow = null;
    Row compPolicyRow = null;
    String usedPolicyNames = null;
    String policyName = null;

    while (itr.hasNext()) {
      policyResMapRow = (Row) itr.next();
      compPolicyRow = dObj.getRow("NCMCompliancePolicy", policyResMapRow);
      policyName = (String) compPolicyRow.get("COMPPOLICY_NAME");

      if (usedPolicyNames != null) {
        if (("," + usedPolicyNames + ",").indexOf("," + policyName + ",") == -1) {
          usedPolicyNames = usedPolicyNames + "," + policyName;
        }
      } else {
        usedPolicyNames = policyName;
      }
    }

    itr = dObj.getRows("NCMPolicyDGMap");
    Row policyDGMapRow = null;

    while (itr.hasNext()) {
      policyDGMapRow = (Row) itr.next();
      compPolicyRow = dObj.getRow("NCMCompliancePolicy", policyDGMapRow);

      policyName = (String) compPolicyRow.get("COMPPOLICY_NAME");
      if (usedPolicyNames != null) {
        if (("," + usedPolicyNames + ",").indexOf("," + policyName + ",") == -1) {
          usedPolicyNames = usedPolicyNames + "," + policyName;
        }
      } else {
        usedPolicyNames = policyName;
      }
    }

    return usedPolicyNames;
  }

  public void exeComplianceCheck(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
    params.resp.sendMapResponse(params, complianceCheck(params));
  }

  /*
   this method runs compliance check for :
   1. selected policies from the policy page
   2. selected Device from Device Page
   3. selected DG from Device Group page
   */
  public Map complianceCheck(ApiRequestParams params)  throws Exception {
    HashMap result = new HashMap();

    String msgKey = "ncm.runComplianceCheckSuccess";
    boolean isSuccessMsg = true;

    try {
      NCMLookupUtil.getInstance().getPersistence();
      ComplianceUtil complianceUtil = ComplianceUtil.getInstance();
      ComplianceChecker.getInstance();
      DeviceMgmtUtils deviceMgmtUtils = DeviceMgmtUtils.getInstance();

      Long loginId = params.userId;
      String loginName = params.csUName;

      String policyIds = params.request.getParameter("COMPPOLICY_IDS");
      String resourceId = params.request.getParameter("RESOURCEID");  //For associate device from device page
      String deviceGroupId = params.request.getParameter("DEVICE_GROUP_ID"); //For associate device group from device group page

      if (policyIds != null) {
        LOGGER.finest("Called from Policy Page, policyId : " + policyIds);

        Long[] complainceIds = RESTApiQueryUtil.getInstance().getAsLongArray(policyIds);
        msgKey = "ncm.noDeviceAvaForPolicyFailure";
        isSuccessMsg = false;

        for (int i = 0; i < complainceIds.length; i++) {
          long resourceIds[] = complianceUtil.getResourcesForPolicy(complainceIds[i], loginId);

          if (resourceIds.length == 0) {
            LOGGER.log(Level.INFO, "Cannot run compliance check for policy : " + complainceIds[i] + ", no device associated with this policy for this user");
          } else {
            msgKey = "ncm.runComplianceCheckSuccess";
            isSuccessMsg = true;

            Long resIdArr[] = NCMClientUtil.getInstance().getAsLongArray(resourceIds);
            ArrayList policyList = (ArrayList) RESTApiQueryUtil.getInstance().getAsList(complainceIds);
            resIdArr = deviceMgmtUtils.performStatusCheck(resIdArr);
            deviceMgmtUtils.setInprogressStatusForOperation(resIdArr, loginName, "ComplianceCheck");

            ComplianceCheckScheduleTask timerTask = new ComplianceCheckScheduleTask(resourceIds, policyList, loginName);
            NCMClientUtil.getInstance().getScheduledExecutor().schedule(timerTask, 50, TimeUnit.MILLISECONDS);
          }
        }
        //For single resource Id
      } else if (resourceId != null) {
        LOGGER.finest("Called from Device Page, resourceId : " + resourceId);

        Long resIdLong = new Long(resourceId);
        long resourceIds[] = {resIdLong};
        Long resIdArr[] = {resIdLong};

        deviceMgmtUtils.performStatusCheck(resIdLong);

        if (NCMClientUtil.getInstance().isResourceBackedup(resIdLong)) {
          deviceMgmtUtils.setInprogressStatusForOperation(resIdArr, loginName, "ComplianceCheck");

          ComplianceCheckScheduleTask timerTask = new ComplianceCheckScheduleTask(resourceIds, loginName);
          NCMClientUtil.getInstance().getScheduledExecutor().schedule(timerTask, 50, TimeUnit.MILLISECONDS);
        } else {
          LOGGER.finest("Cannot run compliance check. Device not backed up");
          msgKey = "ncm.deviceNotBackedupFailure";
          isSuccessMsg = false;
        }

      } else if (deviceGroupId != null) {
        LOGGER.finest("Called from Device Group Page, dgId : " + deviceGroupId);
        long resourceIds[] = complianceUtil.getResourcesForDeviceGroup(Long.valueOf(deviceGroupId), loginId);

        if (resourceIds.length == 0) {
          LOGGER.log(Level.INFO, "Device group is empty. Cannot run compliance check");
          msgKey = "ncm.noDeviceInDGFailure";
          isSuccessMsg = false;
        } else {
          Long resIdArr[] = NCMClientUtil.getInstance().getAsLongArray(resourceIds);
          resIdArr = deviceMgmtUtils.performStatusCheck(resIdArr);
          deviceMgmtUtils.setInprogressStatusForOperation(resIdArr, loginName, "ComplianceCheck");

          ComplianceCheckScheduleTask timerTask = new ComplianceCheckScheduleTask(resourceIds, loginName);
          NCMClientUtil.getInstance().getScheduledExecutor().schedule(timerTask, 50, TimeUnit.MILLISECONDS);
        }
      }

      LOGGER.finest("Compliance Check successfully done");
    } catch (Exception e) {
      LOGGER.log(Level.SEVERE, "Exception in PolicyCompCheckAction while running compliance check", e);

      String str = NCMClientUtil.getErrorKeyForConfigOperationFailure(e);
      msgKey = (str != null) ? str : NCMClientUtil.removeSuccessWithFailure(msgKey);
      isSuccessMsg = false;
    }

    result.put("statusMsg", NmsUtil.GetString(msgKey));
    result.put("isSuccess", isSuccessMsg);

    return result;
  }

  public void exeAssociatePolicies(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
    params.resp.sendMapResponse(params, associatePolicies(params));
  }
  
  /*
  This method associates the list of policies(from request parameter 'ASSIGNED_POLICIES') to the defined resource/DG id
  */
  public Map associatePolicies(ApiRequestParams params) throws Exception {
    HashMap result = new HashMap();

    LOGGER.finest("processEventInTxn in DDManagePolicyAssociation called");

    String msgKey = "ncm.devicePolicyAssociationSuccess";
    boolean isSuccessMsg = true;

    try {
      List<Long> newPolicyList = RESTApiQueryUtil.getInstance().getAsLongList(params.request.getParameter("ASSIGNED_POLICIES"));

      Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
      List<Long> resourceIds = new ArrayList<Long>();

      if (params.request.getParameter("RESOURCEID") != null) {
        msgKey = "ncm.devicePolicyAssociationRunSuccess";
        String resId = params.request.getParameter("RESOURCEID");
        Long resourceId = new Long(resId);

        Criteria criteria = new Criteria(new Column("NCMPolicyResourceMap", "RESOURCEID"), resourceId, 0);
        DataObject policyResMapDO = persistence.get("NCMPolicyResourceMap", criteria);

        int size = newPolicyList.size();
        Column policyIdCol = new Column("NCMPolicyResourceMap", "COMPPOLICY_ID");
        Long policyId = null;
        Row policyResMapRow = null;

        for (int i = 0; i < size; i++) {
          policyId = newPolicyList.get(i);
          criteria = new Criteria(policyIdCol, policyId, 0);
          policyResMapRow = policyResMapDO.getRow("NCMPolicyResourceMap", criteria);

          if (policyResMapRow == null) {
            policyResMapRow = new Row("NCMPolicyResourceMap");
            policyResMapRow.set("COMPPOLICY_ID", policyId);
            policyResMapRow.set("RESOURCEID", resourceId);
            policyResMapDO.addRow(policyResMapRow);
          }
        }
        resourceIds.add(resourceId);
        persistence.update(policyResMapDO);
      } else if (params.request.getParameter("DG_ID") != null) {
        msgKey = "ncm.dgPolicyAssociationRunSuccess";
        Long resourceId = new Long(params.request.getParameter("DG_ID"));

        Criteria criteria = new Criteria(new Column("NCMPolicyDGMap", "DEVICE_GROUP_ID"), resourceId, 0);
        DataObject policyResMapDO = persistence.get("NCMPolicyDGMap", criteria);

        int size = newPolicyList.size();
        Column policyIdCol = new Column("NCMPolicyDGMap", "COMPPOLICY_ID");
        Long policyId = null;
        Row policyResMapRow = null;

        for (int i = 0; i < size; i++) {
          policyId = newPolicyList.get(i);
          criteria = new Criteria(policyIdCol, policyId, 0);
          policyResMapRow = policyResMapDO.getRow("NCMPolicyDGMap", criteria);

          if (policyResMapRow == null) {
            policyResMapRow = new Row("NCMPolicyDGMap");
            policyResMapRow.set("COMPPOLICY_ID", policyId);
            policyResMapRow.set("DEVICE_GROUP_ID", resourceId);
            policyResMapDO.addRow(policyResMapRow);
          }
        }
        resourceIds = RESTApiQueryUtil.getInstance().resourceIdforDG(Long.valueOf(resourceId), Long.valueOf(params.userId));
        persistence.update(policyResMapDO);
      }
      String runCompCheckStatus = params.request.getParameter("RUNCOMPCHECK_STATUS");

      if ((runCompCheckStatus != null) && runCompCheckStatus.equalsIgnoreCase("true")) {
        String loginName = params.userName;

        try {
          DeviceMgmtUtils deviceMgmtUtils = DeviceMgmtUtils.getInstance();
           deviceMgmtUtils.performStatusCheck(resourceIds);
          
          if ((resourceIds.size() == 1) && (!NCMClientUtil.getInstance().isResourceBackedup(resourceIds.get(0)))) {
            LOGGER.finest("Cannot run compliance check. Device not backed up");
            msgKey = "ncm.devicePolicyAssociationRunFailure";
            isSuccessMsg = false;
          } else {

            int index = 0;
            long resIdArr[] = new long[resourceIds.size()];
            Long resIdLongarr[] = new Long[resourceIds.size()];

            for (Iterator iterator = resourceIds.iterator(); iterator.hasNext();) {
              Long long1 = (Long) iterator.next();
              resIdArr[index] = long1.longValue();
              resIdLongarr[index++] = long1;
            }
            deviceMgmtUtils.setInprogressStatusForOperation(resIdLongarr, loginName, "ComplianceCheck");

            ComplianceCheckScheduleTask timerTask = new ComplianceCheckScheduleTask(resIdArr, loginName);
            NCMClientUtil.getInstance().getScheduledExecutor().schedule(timerTask, 50, TimeUnit.MILLISECONDS);
          }
        } catch (NCMException ncme) {
          String str = NCMClientUtil.getErrorKeyForConfigOperationFailure(ncme);
          LOGGER.log(Level.FINEST, "Cannot run compliance check for resource : " + resourceIds + " reason : " + str);
        }
      }

    } catch (Exception e) {
      LOGGER.log(Level.SEVERE, "Exception while managing policy association for resource", e);
      msgKey = NCMClientUtil.removeSuccessWithFailure(msgKey);
      isSuccessMsg = false;

      NCMClientUtil.markTransactionForRollback();
    }

    result.put("statusMsg", NmsUtil.GetString(msgKey));
    result.put("isSuccess", isSuccessMsg);

    return result;
  }

    public void getRulePreRenders(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
	params.resp.sendMapResponse(params, rulePreRenders(params));
    }
  
  public Map rulePreRenders(ApiRequestParams params) throws Exception {
    HashMap details = new HashMap();
    long remediation_templateID = 0l;
    String advOccurence = "0";
    String criteriaType = "Simple";
    boolean isBlockConfig = false;

    String compRuleId = params.request.getParameter("COMPRULE_ID");
    LOGGER.finest("processPreRendering in AddCompRuleViewController called, ruleId : " + compRuleId);

    DataObject ruleDataDO = null;
    DataObject customTemplateDO = null;

    Long tagId = RESTApiQueryUtil.getInstance().getTagIdforUser(params.csUId);

    if (tagId == null && compRuleId != null && (!compRuleId.equalsIgnoreCase("new"))) {
      Map tagDetails = RESTApiQueryUtil.getInstance().getTagDetailsforObject(new Long(compRuleId), "NCMTagCompRule", "TAG_ID", "COMPRULE_ID");
      tagId = (Long) tagDetails.get("tagId");
    }

    if (tagId != null) {
      SelectQuery sq = new SelectQueryImpl(new Table("NCMTemplate"));
      sq.addSelectColumn(new Column("NCMTemplate", "*"));
      sq.addJoin(new Join("NCMTemplate", "NCMTagConfiglet", new String[]{"TEMPLATE_ID"}, new String[]{"CONFIGLET_ID"}, 1));

      sq.setCriteria(RESTApiQueryUtil.getInstance().getCriteriaforTagsConfiglets(tagId, params.csUId, params.csUName));
      customTemplateDO = NCMLookupUtil.getInstance().getPersistence().get(sq);
    } else {
      String visibleToAllStr = SystemProperties.getInstance().get("ncm.templates.visibletoall", "false");
      Boolean visibleToAll = Boolean.valueOf(visibleToAllStr);
      boolean isAdminServer = NCMUserMgmtUtil.getInstance().isAdminServer(params.csUId);

      if (visibleToAll || isAdminServer)
        customTemplateDO = CustomTemplateUtil.getInstance().getAllCustomTemplates();
      else {
        Criteria cri = new Criteria(new Column("NCMTemplate", "OWNER_NAME"), params.csUName, 0);
        Criteria cri1 = new Criteria(new Column("NCMTemplate", "OWNER_NAME"), "system", 0);
        cri1 = RESTApiQueryUtil.getInstance().getOrCriteria(cri1, NCMConfigletGroupUtil.getInstance().getConfigletsFromGroup(params.csUId));
        customTemplateDO = CustomTemplateUtil.getInstance().getAllCustomTemplates(cri.or(cri1));
      }
    }
    LinkedHashMap customTemplateMap = new LinkedHashMap();
    Row ctRow = null;
    if (customTemplateDO != null && customTemplateDO.containsTable("NCMTemplate")) {
      customTemplateMap.put("0", NmsUtil.GetString("webclient.compliance.configlet.none"));
      customTemplateDO.getRows("NCMTemplate");
      for (Iterator itr = customTemplateDO.getRows("NCMTemplate"); itr.hasNext();) {
        ctRow = (Row) itr.next();
        customTemplateMap.put(ctRow.get("TEMPLATE_ID").toString(), ctRow.get("TEMPLATE_NAME"));
      }
    }
    details.put("Configlets", customTemplateMap);
    if (compRuleId != null && (!compRuleId.equalsIgnoreCase("new"))) {
      ruleDataDO = ComplianceUtil.getInstance().getCompRuleData(new Long(compRuleId));
      LOGGER.finest("Compliance Rule Data DO : " + ruleDataDO);
    }

    if (ruleDataDO != null) {
      Row compRow = ruleDataDO.getFirstRow("NCMComplianceRule");
      details.put("RuleName", (String) compRow.get("COMPRULE_NAME"));
      details.put("Description", (String) compRow.get("DESCRIPTION"));
      details.put("RemediationDesc", (String) compRow.get("REMEDIATION_DESCR"));
      details.put("ViolationSeverity", (String) compRow.get("VIOLATION_SEVERITY"));
      try { 
            remediation_templateID = (long) (Long) compRow.get("REMEDIATION_TEMPLATE_ID");
            details.put("RemediationTemplateID", remediation_templateID);
       }
       catch(NullPointerException npe)
       {
           remediation_templateID = 0;
       }
      if (remediation_templateID >= 0) {
        details.put("RemediationTemplateName", (String) customTemplateMap.get(Long.toString(remediation_templateID)));
      }
      criteriaType = (String) compRow.get("CRITERIA_TYPE");
      details.put("CriteriaType", criteriaType);
      isBlockConfig = criteriaType.equals("AdvancedBlockCriteria");
      if (isBlockConfig) {
        details.put("BlockStart", (String) compRow.get("BLOCK_START"));
        details.put("BlockEnd", (String) compRow.get("BLOCK_END"));
        details.put("BlockCondition", (String) compRow.get("BLOCK_CONDITION"));
        details.put("BlockConditionValue", (String) compRow.get("BLOCK_COND_VALUE"));
      }
      if (criteriaType.equals("Simple")) {
        Row compCriteriaRow = ruleDataDO.getFirstRow("NCMCompRuleCriteria");

        details.put("SimpleCondition", (int) (Integer) compCriteriaRow.get("CONDITION"));
        details.put("Simplepattern", (String) compCriteriaRow.get("PATTERN"));
        details.put("SimpleOccurence", (String) compCriteriaRow.get("ALLOWED_COUNT"));
      }

      if (criteriaType.equals("Advanced") || criteriaType.equals("AdvancedBlockCriteria")) {
        Iterator itr = ruleDataDO.getRows("NCMCompRuleCriteria");
        Row criteriaRow = null;
        String op = null;
        int condition = 80;
        String conditionDisp = null;
        String pattern = null;

        List conditionList = new ArrayList();

        while (itr.hasNext()) {
          criteriaRow = (Row) itr.next();
          Map map = new HashMap();
          op = (String) criteriaRow.get("OPERATOR");
          advOccurence = (String) criteriaRow.get("ALLOWED_COUNT");

          if (op.equals("NA")) {
            op = "or";
          }
          map.put("Operator", op);
          map.put("AllowedCount", advOccurence);

          condition = (int) (Integer) criteriaRow.get("CONDITION");
          conditionDisp = condition + "";

          map.put("Condition", conditionDisp);

          pattern = (String) criteriaRow.get("PATTERN");
          map.put("Pattern", pattern);

          conditionList.add(map);
        }
        details.put("criteriaList", conditionList);
      }
    }

    UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("rule_addedit");

    return details;
  }
  
  public void getRuleGroupPreRenders(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
	params.resp.sendMapResponse(params,  ruleGroupPreRenders(params));
    }

    /**
     * Builds the data for the add/edit rule group form. With no COMPRULEGROUP_ID only AllRules is
     * filled; with one, the group's name, description and member rule ids are added as well. A
     * non-numeric id makes new Long throw.
     */
    public Map ruleGroupPreRenders(ApiRequestParams params) throws Exception {
        // see processPreRendering in AddCompRuleGrpViewController
        HashMap details = new HashMap();
        String compRuleGrpId = params.request.getParameter("COMPRULEGROUP_ID");
        LOGGER.finest("processPreRendering in AddCompRuleGrpViewController called, rulegrpid : " + compRuleGrpId);        
        if (compRuleGrpId != null) {//existing ruleGroup
            DataObject compRuleGrpDO = getRuleGroupData(new Long(compRuleGrpId));
            LOGGER.finest("Compliance Rule Group Data DO : " + compRuleGrpDO);
            Iterator itr = compRuleGrpDO.getRows("NCMRuleGroupToRuleMap");
            Row ruleGrpToRule = null;
            List rules = new ArrayList();
            while (itr.hasNext()) {
                ruleGrpToRule = (Row) itr.next();
                rules.add(ruleGrpToRule.get("COMPRULE_ID"));
            }
            details.put("Rules", rules);
            // Assumes the group row exists; an unknown id leaves getFirstRow without a row to
            // read.
            Row ruleGrp = compRuleGrpDO.getFirstRow("NCMCompRuleGroup");
            details.put("CompRuleGroupId", ruleGrp.get("COMPRULEGROUP_ID"));
            details.put("CompRuleGroupName", (String) ruleGrp.get("COMPRULEGROUP_NAME"));
            details.put("CompRuleGroupDesc", (String) ruleGrp.get("DESCRIPTION"));
        } 
        // The usage counter is bumped on every call, for both new and existing groups.
        UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("rulegroup_addedit");
        details.put("AllRules", this.ruleList(params));
        return details;
    }

    /**
     * Sends policy form data, plus snapshot details when snapType is given and the device
     * association data in every case.
     */
    public void getPolicyPreRenders(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        String snapshotName = null;
        Map policyDetails = new HashMap();
        policyDetails = this.policyPreRenders(params);
        if ( params.request.getParameter("snapType") != null) {   
        snapshotName = params.request.getParameter("snapType");
        policyDetails.put("snapDetails", SnapshotDetails.getSnapDetailsList(snapshotName));            
        }
        policyDetails.put("associationDetails", this.assocCompDevPreRender(params)); 
        UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("policy_addedit");
        params.resp.sendMapResponse(params, policyDetails);        
    }
    
    /**
     * Builds the add/edit policy form data; returns an empty map for a new policy, where
     * COMPPOLICY_ID is absent.
     */
    public Map policyPreRenders(ApiRequestParams params) throws Exception {
        // see processPreRendering in AddCompPolicyViewController
        HashMap details = new HashMap();
        String compPolicyId = params.request.getParameter("COMPPOLICY_ID");
        LOGGER.finest("processPreRendering in AddCompPolicyViewController called, policyId : " + compPolicyId);
        if (compPolicyId != null) {//existing Compliance policy
            DataObject compPolicyDO = getPolicyData(new Long(compPolicyId));
            LOGGER.finest("Compliance Policy Data DO : " + compPolicyDO);
            Iterator itr = compPolicyDO.getRows("NCMPolicyToRuleGrpMap");
            Row policytoRuleGrp = null;
            List rulesGroups = new ArrayList();            
            while (itr.hasNext()) {
                policytoRuleGrp = (Row) itr.next();
                rulesGroups.add(policytoRuleGrp.get("COMPRULEGROUP_ID"));
            }
            details.put("RuleGroups", rulesGroups);
            Row policyRow = compPolicyDO.getFirstRow("NCMCompliancePolicy");
            details.put("PolicyId", policyRow.get("COMPPOLICY_ID"));
            details.put("PolicyName", (String) policyRow.get("COMPPOLICY_NAME"));
            details.put("PolicyDesc", (String) policyRow.get("DESCRIPTION"));
            details.put("ConfigType", (String) policyRow.get("CONFIG_TYPE"));
            details.put("ViolationCriteria", (String) policyRow.get("COMPLIANCE_CRITERIA"));
        }
        return details;
    }

    /**
     * Lists policies not marked for deletion. When the user has a tag, only policies linked to
     * that tag are returned. Query errors are logged and give a partial or empty list instead of
     * an exception.
     */
    public List policyList(ApiRequestParams params) throws Exception {
        List detailsList = new ArrayList();
        SelectQuery sq = new SelectQueryImpl(new Table("NCMCompliancePolicy"));
        sq.setCriteria(new Criteria(new Column("NCMCompliancePolicy", "MARKED_FOR_DELETE"), Boolean.FALSE, 0));
        sq.addSelectColumn(new Column("NCMCompliancePolicy", "*"));
        Long tagId = RESTApiQueryUtil.getInstance().getTagIdforUser(params.csUId);
        if (tagId != null) {
            // The final 1 is the join type passed to Join; the tag criteria below then keeps only
            // rows matching the user's tag.
            sq.addJoin(new Join("NCMCompliancePolicy", "NCMTagCompliancePolicy", new String[]{"COMPPOLICY_ID"}, new String[]{"COMPPOLICY_ID"}, 1));
            Criteria criteria = new Criteria(new Column("NCMTagCompliancePolicy", "TAG_ID"), tagId, 0);
            sq.setCriteria(sq.getCriteria().and(criteria));
        }
        RelationalAPI relapi = RelationalAPI.getInstance();
        LOGGER.log(Level.SEVERE, "Select Query is:" + sq);
        Connection conn = null;
        DataSet ds = null;
        try {
            conn = relapi.getConnection();
            ds = relapi.executeQuery(sq, conn);
            while (ds.next()) {
                Map details = new HashMap();
                details.put("PolicyId", ds.getValue("COMPPOLICY_ID"));
                details.put("PolicyName", (String) ds.getValue("COMPPOLICY_NAME"));
                details.put("PolicyDesc", (String) ds.getValue("DESCRIPTION"));
                details.put("ConfigType", (String) ds.getValue("CONFIG_TYPE"));
                details.put("ViolationCriteria", (String) ds.getValue("COMPLIANCE_CRITERIA"));
                detailsList.add(details);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:", e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return detailsList;
    }

    /**
     * Lists rules not marked for deletion, limited by tag. A user without a tag who is editing an
     * existing group is limited to the group's own tag, so the form offers only rules from that
     * group's tag.
     */
    public List ruleList(ApiRequestParams params) throws Exception {        
        String compRuleGrpId = params.request.getParameter("COMPRULEGROUP_ID");
        List detailsList = new ArrayList();
        SelectQuery sq = new SelectQueryImpl(new Table("NCMComplianceRule"));
        sq.setCriteria(new Criteria(new Column("NCMComplianceRule", "MARKED_FOR_DELETE"), Boolean.FALSE, 0));
        sq.addSelectColumn(new Column("NCMComplianceRule", "*"));
        Long tagId = RESTApiQueryUtil.getInstance().getTagIdforUser(params.csUId);
        // "new" is the placeholder group id used for an unsaved group, which has no tag to look
        // up.
        if(tagId == null && compRuleGrpId!=null && !compRuleGrpId.equalsIgnoreCase("new")) {
            Map tagDetails = RESTApiQueryUtil.getInstance().getTagDetailsforObject(new Long(compRuleGrpId), "NCMTagCompRuleGroup", "TAG_ID", "COMPRULEGROUP_ID");           
            tagId = (Long)tagDetails.get("tagId");
        } 
        if(tagId!=null) {
            sq.addJoin(new Join("NCMComplianceRule", "NCMTagCompRule", new String[] {"COMPRULE_ID"}, new String[]{"COMPRULE_ID"},1));
            Criteria criteria = new Criteria(new Column("NCMTagCompRule", "TAG_ID"), tagId,
                        0);
            sq.setCriteria(sq.getCriteria().and(criteria));
        }
       
        RelationalAPI relapi = RelationalAPI.getInstance();
        LOGGER.log(Level.SEVERE, "Select Query is:" + sq);
        Connection conn = null;
        DataSet ds = null;
        try {
            conn = relapi.getConnection();
            ds = relapi.executeQuery(sq, conn);
            while (ds.next()) {
                Map details = new HashMap();
                details.put("COMPRULE_ID", ds.getValue("COMPRULE_ID"));
                details.put("COMPRULE_NAME", ds.getValue("COMPRULE_NAME"));
                details.put("DESCRIPTION", ds.getValue("DESCRIPTION"));
                details.put("REMEDIATION_DESCR", ds.getValue("REMEDIATION_DESCR"));
                details.put("REMEDIATION_TEMPLATE_ID", ds.getValue("REMEDIATION_TEMPLATE_ID"));
                detailsList.add(details);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:", e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return detailsList;
    }

    /**
     * Lists rule groups not marked for deletion, limited to the user's tag when there is one;
     * errors give an empty or partial list.
     */
    public List ruleGroupList(ApiRequestParams params) throws Exception {
        List detailsList = new ArrayList();
        SelectQuery sq = new SelectQueryImpl(new Table("NCMCompRuleGroup"));
        sq.setCriteria(new Criteria(new Column("NCMCompRuleGroup", "MARKED_FOR_DELETE"), Boolean.FALSE, 0));
        sq.addSelectColumn(new Column("NCMCompRuleGroup", "*"));
        Long tagId = RESTApiQueryUtil.getInstance().getTagIdforUser(params.csUId);
        if (tagId != null) {
            sq.addJoin(new Join("NCMCompRuleGroup", "NCMTagCompRuleGroup", new String[]{"COMPRULEGROUP_ID"}, new String[]{"COMPRULEGROUP_ID"}, 1));
            Criteria criteria = new Criteria(new Column("NCMTagCompRuleGroup", "TAG_ID"), tagId, 0);
            sq.setCriteria(sq.getCriteria().and(criteria));
        }
        RelationalAPI relapi = RelationalAPI.getInstance();
        LOGGER.log(Level.SEVERE, "Select Query is:" + sq);
        Connection conn = null;
        DataSet ds = null;
        try {
            conn = relapi.getConnection();
            ds = relapi.executeQuery(sq, conn);
            while (ds.next()) {
                Map details = new HashMap();
                details.put("COMPRULEGROUP_ID", ds.getValue("COMPRULEGROUP_ID"));
                details.put("COMPRULEGROUP_NAME", ds.getValue("COMPRULEGROUP_NAME"));
                details.put("DESCRIPTION", ds.getValue("DESCRIPTION"));
                detailsList.add(details);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is:", e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return detailsList;
    }
    public void getAdhocTestPreRenders(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, this.adhocTestPreRenders(params));
    }    
    /**
     * Gathers everything the ad hoc test form needs: device group chooser data and the policy,
     * rule group and rule lists, each filtered by the user's tag.
     */
    public Map adhocTestPreRenders(ApiRequestParams params) throws Exception {
        HashMap details = new HashMap();
        details.put("LoginId", params.userId);
        details.put("CSLoginId", params.csUId);
        details.put("IsDeviceGroupSelected", false);
        RESTApiQueryUtil.getInstance().fillDeviceGroupChooserInfo(details);
        details.put("policies", this.policyList(params));
        details.put("ruleGroups", this.ruleGroupList(params));
        details.put("rules", this.ruleList(params));
        return details;
    }
    
    public void getRuleAdhocTestResult(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, ruleAdhocTestResult(params));
    }
    
    /**
     * Runs an ad hoc compliance test of the chosen rules or rule groups against either a device
     * group or a set of specific devices, and shapes the result per device into violated and
     * compliant rule lists.
     */
    public Map ruleAdhocTestResult(ApiRequestParams params) throws Exception {
        HashMap details = new HashMap();
        LOGGER.finest("processPreRendering in RuleAdhocTestResultVC called");       
        List<Long> resourceIds = null;
        boolean dg_selected = DeviceChooserUtil.getInstance().isDeviceGroupSelected(
                params.request);
        //Get the Selected Resources IDs
        dg_selected = DeviceChooserUtil.getInstance().isDeviceGroupSelected(params.request);        
        // With a device group, only the group's resources associated with this user are tested.
        if (dg_selected) {
            LOGGER.log(Level.FINEST,
                    "Device Group Selected for Custom Template Upload");
            Long dg_id = DeviceChooserUtil.getInstance().getDeviceGroupId(
                    params.request);
            resourceIds = DeviceChooserUtil.getInstance()
                    .getAssociatedResourceIdsForUser(dg_id,params.request,params.userId);
            LOGGER.log(Level.FINEST, "Resources present in the DeviceGroup({0}) : {1}", new Object[]{dg_id, resourceIds});
        } else {
            LOGGER.log(Level.FINEST,
                    "Specific devices are selected for Custom Template Upload");
            SelectQuery deviceQuery = RESTApiQueryUtil.getInstance().getSelectQueryForSpecificDevices(params.request);
            // The device ids are read back out of the query built for the chosen devices: the
            // right-hand side of its criteria holds the selected ids as a String array, so this
            // depends on how getSelectQueryForSpecificDevices shapes that criteria.
            String[] resourceIdStr = (String[]) deviceQuery
                    .getCriteria().getRightCriteria().getValue();
            resourceIds = NCMServerUtil.getAsList(resourceIdStr);
            LOGGER.log(Level.FINEST, "Selected devices are " + resourceIds);
        }
        //converting resourceIds to long array
        long[] resIds = new long[resourceIds.size()];
        int j = 0;
        for (Long res : resourceIds) {
            resIds[j++] = res.longValue();
        }       
        String configType = params.request.getParameter("CONFIG_TYPE");
        LOGGER.finest("Config Type to test : " + configType);
        HashMap resultMap = null;
        long[] ruleIds = null;
        String compRuleIds = params.request.getParameter("COMPRULE_ID");
        String compRGIds = params.request.getParameter("COMPRULEGROUP_ID");
        if (compRuleIds != null) {//for rule
            ruleIds = RESTApiQueryUtil.getInstance().getAslongArray(compRuleIds);
            // The last argument tells runRuleRGAdhocTest whether the ids are rule ids (true) or
            // rule group ids (false); when both parameters are sent, the rule ids win and the
            // group ids are ignored.
            resultMap = ComplianceChecker.getInstance().runRuleRGAdhocTest(ruleIds, resIds, configType, true);
            UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("rule_adhoctest_result");
        } else if (compRGIds != null) {//for rulegrp
            ruleIds = RESTApiQueryUtil.getInstance().getAslongArray(compRGIds);
            resultMap = ComplianceChecker.getInstance().runRuleRGAdhocTest(ruleIds, resIds, configType, false);
            UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("rulegroup_adhoctest_result");
        }
        // A null result means neither COMPRULE_ID nor COMPRULEGROUP_ID was supplied, or the
        // checker returned nothing; the caller then gets only an Error flag and no device list.
        if(resultMap == null) {          
            details.put("Error",true);
            return details;
        }
        DataObject ruleDataDO = (DataObject) resultMap.get("RULE_DATA_DO");
        ArrayList resIdList = (ArrayList) resultMap.get("RESID_LIST");
        Iterator resItr = resIdList.iterator();
        Column ruleCol = new Column("NCMComplianceRule", "COMPRULE_ID");
        Column ruleGrpCol = new Column("NCMCompRuleGroup", "COMPRULEGROUP_ID");
        ArrayList resultList = new ArrayList();
        while (resItr.hasNext()) {
            HashMap tempMap = new HashMap();
            Long resId = (Long) resItr.next();
            // The result map is keyed both by fixed string keys and by each resource id (a Long);
            // RESID_LIST gives the ids whose per-device maps can be looked up here.
            HashMap resResultMap = (HashMap) resultMap.get(resId);
            String resName = (String) resResultMap.get("RESOURCENAME");
            ArrayList successList = (ArrayList) resResultMap.get("SUCCESS_LIST");
            ArrayList failureList = (ArrayList) resResultMap.get("FAILED_LIST");
            failureList.size();
            // These counts are unboxed to int, so every per-device map must carry all three
            // violation counts or this line throws.
            int vioCriCount = (Integer) resResultMap.get("VIO_CRITICAL_COUNT");
            int vioMajCount = (Integer) resResultMap.get("VIO_MAJOR_COUNT");
            int vioWarnCount = (Integer) resResultMap.get("VIO_WARNING_COUNT");            
            tempMap.put("resName", resName);
            tempMap.put("Violations", NmsUtil.GetString("jsp.commonstr.Violations"));
            tempMap.put("vioCriCount", vioCriCount);
            tempMap.put("vioMajCount", vioMajCount);
            tempMap.put("vioWarnCount", vioWarnCount);
            // Table names are derived from the resource id, e.g. resource 1205 gives
            // "1205__compliance" and "1205__violant", so each device in the response gets its own
            // pair of table ids.
            tempMap.put("compliantTable", resId + "__compliance");
            tempMap.put("violationTable", resId + "__violant");
            HashMap result = new HashMap();
            int failureSize = failureList.size();
            int successSize = successList.size();            
            if (failureSize > 0) {
                tempMap.put("ViolatedRules", NmsUtil.GetString("jsp.commonstr.ViolatedRules"));
                ArrayList failList = new ArrayList();
                for (int i = 0; i < failureSize; i++) {
                    HashMap failMap = new HashMap();
                    AdhocTestRuleInfo ruleInfo = (AdhocTestRuleInfo) failureList.get(i);
                    Long ruleId = ruleInfo.getRuleId();
                    Criteria ruleCri = new Criteria(ruleCol, ruleId, 0);
                    // Rule rows are looked up in the DataObject returned by the checker rather
                    // than queried again, so every rule id in the success and failure lists must
                    // be present in RULE_DATA_DO.
                    Row compRuleRow = ruleDataDO.getRow("NCMComplianceRule", ruleCri);
                    // Critical is the default icon; any severity other than "Major" or "Warning"
                    // shows the critical icon.
                    String severityImgName = "critical_ico.gif";
                    String ruleName = (String) compRuleRow.get("COMPRULE_NAME");
                    String severity = (String) compRuleRow.get("VIOLATION_SEVERITY");
                    // Severity text is localised by prefixing it with "jsp.commonstr.", e.g.
                    // "Major" looks up "jsp.commonstr.Major".
                    String severity_disp = NmsUtil.GetString("jsp.commonstr." + severity);
                    if (severity.equals("Major")) {
                        severityImgName = "major_ico.gif";
                    } else if (severity.equals("Warning")) {
                        severityImgName = "warning_ico.gif";
                    }
                    String descr = (String) compRuleRow.get("DESCRIPTION");
                    Long rgId = ruleInfo.getRuleGrpId();
                    String rgName = null;
                    // A rule tested on its own carries no rule group id, so rgName is set only
                    // when the rule came from a group, and the rgName key is left out otherwise.
                    if (rgId != null) {
                        Criteria ruleGrpCri = new Criteria(ruleGrpCol, rgId, 0);
                        Row compRGRow = ruleDataDO.getRow("NCMCompRuleGroup", ruleGrpCri);
                        rgName = (String) compRGRow.get("COMPRULEGROUP_NAME");
                    }                    
                    failMap.put("severityImgName",severityImgName);
                    failMap.put("severity",severity_disp);
                    failMap.put("COMPRULE_ID", ruleId);
                    failMap.put("RESOURCEID", resId);
                    failMap.put("CONFIG_TYPE", configType);
                    failMap.put("ruleName", NmsUtil.GetString(ruleName));
                    if (rgName != null) {
                        failMap.put("rgName", NmsUtil.GetString(rgName));                        
                    }
                    failMap.put("descr", (NmsUtil.GetString(descr)));                    
                    failList.add(failMap);                   
                }
                result.put("Failure", failList);
            }
            // The compliant-rules branch builds the same entries as the violated-rules branch
            // above; keep the two in step when changing the keys.
            if (successSize > 0) {
                tempMap.put("CompliantRules", NmsUtil.GetString("jsp.commonstr.CompliantRules"));
                ArrayList succList = new ArrayList();
                for (int i = 0; i < successSize; i++) {
                    HashMap succMap = new HashMap();
                    AdhocTestRuleInfo ruleInfo = (AdhocTestRuleInfo) successList.get(i);
                    Long ruleId = ruleInfo.getRuleId();
                    Criteria ruleCri = new Criteria(ruleCol, ruleId, 0);
                    Row compRuleRow = ruleDataDO.getRow("NCMComplianceRule", ruleCri);
                    String severityImgName = "critical_ico.gif";
                    String ruleName = (String) compRuleRow.get("COMPRULE_NAME");
                    String severity = (String) compRuleRow.get("VIOLATION_SEVERITY");
                    if (severity.equals("Major")) {
                        severityImgName = "major_ico.gif";
                    } else if (severity.equals("Warning")) {
                        severityImgName = "warning_ico.gif";
                    }
                    String descr = (String) compRuleRow.get("DESCRIPTION");
                    Long rgId = ruleInfo.getRuleGrpId();
                    String rgName = null;
                    if (rgId != null) {
                        Criteria ruleGrpCri = new Criteria(ruleGrpCol, rgId, 0);
                        Row compRGRow = ruleDataDO.getRow("NCMCompRuleGroup", ruleGrpCri);
                        rgName = (String) compRGRow.get("COMPRULEGROUP_NAME");
                    }                    
                    succMap.put("severityImgName", severityImgName);
                    succMap.put("severity",NmsUtil.GetString("jsp.commonstr." + severity));
                    succMap.put("COMPRULE_ID", ruleId);
                    succMap.put("RESOURCEID", resId);
                    succMap.put("CONFIG_TYPE", configType);
                    succMap.put("ruleName", (NmsUtil.GetString(ruleName)));
                    if (rgName != null) {
                        succMap.put("rgName", (NmsUtil.GetString(rgName)));                        
                    }
                    succMap.put("descr", (NmsUtil.GetString(descr)));                    
                    succList.add(succMap);                          
                }
                result.put("Success", succList);
            }
            // Status holds only the Failure and Success lists that are non-empty, so a device with
            // no results gets an empty map.
            tempMap.put("Status",result);
            resultList.add(tempMap);                
        }
        details.put("CouldNotTest",NmsUtil.GetString("jsp.compliance.RuleAdhocTestResultView.CouldNotTest"));
        // Devices that could not be tested are passed through as the checker returned them, next
        // to the localised heading text.
        details.put("NOT_TESTED_LIST", resultMap.get("NOT_TESTED_LIST"));
        details.put("Devices", resultList);
        return details;
    }

	/**
	 * Handles compliance-related REST API requests.
	 */        
       
    public List notTestedDOfun(DataObject notTestedDO) throws Exception
    {
        Row row=null;
        List notTesteList=new ArrayList();
        Iterator itr=notTestedDO.getRows("NCMDevices");
        while(itr.hasNext())
         {
             row=(Row)itr.next();
             Map map = new HashMap(); 
             map.put("RESOURCEID", row.get("RESOURCEID"));
             map.put("RESOURCENAME", row.get("RESOURCENAME"));
             notTesteList.add(map);
         }
         return notTesteList; 
    }   
  
   public void getPolicyAdhocResult(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception
   {
      params.resp.sendMapResponse(params,policyAdhocResult(params));
   }
 
   public Map policyAdhocResult(ApiRequestParams params) throws Exception
   {
      HashMap details= new HashMap();
      List<Long> resourceIds = null;
      // First see if the device group is selected
      boolean dg_selected = DeviceChooserUtil.getInstance().isDeviceGroupSelected(params.request);
      dg_selected=DeviceChooserUtil.getInstance().isDeviceGroupSelected(params.request);
       if(dg_selected)
       {
           LOGGER.log(Level.FINEST, "Device Group Selected for Custom Template Upload");
           //Device group is selected. get the corresponding device group id
           Long dg_id = DeviceChooserUtil.getInstance().getDeviceGroupId(params.request);
           //get the list of devices in the device group (for the user)
           resourceIds = DeviceChooserUtil.getInstance().getAssociatedResourceIdsForUser(dg_id,params.request,params.userId);
           LOGGER.log(Level.FINEST, "Resources present in the DeviceGroup({0}) : {1}", new Object[]{dg_id, resourceIds});
       }
       else
       {
           LOGGER.log(Level.FINEST, "Specific devices are selected for Custom Template Upload");
            //Individual devices are selected. Get the corresponding deviceids
            SelectQuery deviceQuery = RESTApiQueryUtil.getInstance().getSelectQueryForSpecificDevices(params.request);
            String[] resourceIdStr = (String[]) deviceQuery.getCriteria().getRightCriteria().getValue();
            resourceIds = NCMServerUtil.getAsList(resourceIdStr);
            LOGGER.log(Level.FINEST, "Selected devices are " + resourceIds);
       }            
    //Constructing the array with resourceId
    long []resIds = new long[resourceIds.size()];
    int j = 0;
        for (Long res : resourceIds) 
        {
            resIds[j++] = res;
        }
    
    String configType=params.request.getParameter("CONFIG_TYPE");
    LOGGER.finest("Config Type to test : " + configType);
    
    HashMap resultMap = null;                    
    DataObject policyDO=null;
    String[] compPolicyIds = RESTApiQueryUtil.getInstance().getAsStringArray(params.request.getParameter("COMPPOLICY_ID"));
    
    if(compPolicyIds!=null)
    {
        int size = compPolicyIds.length;
        long[] newPolicyArr = new long[size];
        for(int i=0;i<size;i++)
        {	
           newPolicyArr[i] = new Long(compPolicyIds[i]).longValue();
        }
        policyDO = ComplianceUtil.getInstance().getCompletePolicyData(newPolicyArr);
        LOGGER.finest("Policy Data DO for adhoc policy check : " + policyDO);
        //Get the result for the Policy Test
        resultMap = ComplianceChecker.getInstance().runPolicyAdhocTest(resIds, policyDO, configType);
        // Add the "could not test" message for the config type
        details.put("CouldNotTest",MessageFormat.format(NmsUtil.GetString("jsp.compliance.RuleAdhocTestResultView.CouldNotTest"), new Object[] {configType} ));
        details.put("NOT_TESTED_LIST",resultMap.get("NOT_TESTED_LIST"));
    }
    details.putAll(RESTApiQueryUtil.getInstance().compCheckResultRender(null, null, null, null, configType, policyDO,resultMap));  
    // ##### Adding/Incrementing Tracker count #####
    UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("policy_adhoctest_result");
    return details;
   }
   
   public void exeValidateRule(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception
   {
      params.resp.sendMapResponse(params,validateCriteriaRule(params));
   }
 
   public Map validateCriteriaRule(ApiRequestParams params) throws Exception
   {
      HashMap details= new HashMap();
      boolean isSuccess=Boolean.TRUE;
      try
      {
        DataObject ruleData = null;
        Boolean validateCriteria = Boolean.valueOf(params.request.getParameter("VALIDATECRITERIA"));

        if(validateCriteria) {//Validate a temporary rule built from the request parameters
            String criteriaType = params.request.getParameter("CRITERIATYPE");
            String startBlockConfig = params.request.getParameter("STARTBLOCKCONFIG");
            String endBlockConfig = params.request.getParameter("ENDBLOCKCONFIG");

            String blockCondition = params.request.getParameter("BLOCK_CONDITION");
            String blockConditionValue = params.request.getParameter("BLOCK_CONDITION_VALUE");
            blockCondition = (blockCondition == null) ? "NONE" : blockCondition; // NO I18N

            ruleData = NCMLookupUtil.getInstance().getPersistence().constructDataObject();
            Row compRuleRow = new Row("NCMComplianceRule");

            compRuleRow.set("COMPRULE_ID",new Long(700));
            compRuleRow.set("COMPRULE_NAME", "temp");
            compRuleRow.set("DESCRIPTION", "NA");
            compRuleRow.set("CRITERIA_TYPE", criteriaType);
            compRuleRow.set("VIOLATION_SEVERITY", "NA");
            compRuleRow.set("REMEDIATION_DESCR", "NA");
            compRuleRow.set("CREATED_BY", "NONE");
            compRuleRow.set("LAST_MODIFIED_BY", "NONE");
            compRuleRow.set("MARKED_FOR_DELETE", "0");
            compRuleRow.set("BLOCK_START", startBlockConfig);
            compRuleRow.set("BLOCK_END", endBlockConfig);
            compRuleRow.set("BLOCK_CONDITION", blockCondition);
            compRuleRow.set("BLOCK_COND_VALUE", blockConditionValue);
            ruleData.addRow(compRuleRow);

            String criteriaJSON = params.request.getParameter("CRITERIA_LIST");
            List criteriaList = getCriteriaList(criteriaJSON);
            for(int i = 0 ; i < criteriaList.size(); i++) {
                Map cri = (Map)criteriaList.get(i);
                String allowedCount = "0";
                String operator = null;
                String condition = null;
                String pattern = null;
                int currentRowId = i + 1;
                condition = (String)cri.get("condition");
                operator = (String)cri.get("operator");
                pattern = (String)cri.get("pattern");
                if(i == 0) {
                    operator = "NA";
                }
                if(condition.equals("80")) {
                    allowedCount = (String)cri.get("allowedCount");
                }
                Row compRuleCriteriaRow = new Row("NCMCompRuleCriteria");
                compRuleCriteriaRow.set("COMPRULE_ID",new Long(700));
                compRuleCriteriaRow.set("SEQUENCE_NO", new Integer(currentRowId));
                compRuleCriteriaRow.set("OPERATOR", operator);
                compRuleCriteriaRow.set("CONDITION",Integer.parseInt(condition));
                compRuleCriteriaRow.set("PATTERN", pattern);
                compRuleCriteriaRow.set("ALLOWED_COUNT", allowedCount);
                ruleData.addRow(compRuleCriteriaRow);
            }
            Row ruleRow = ruleData.getFirstRow("NCMComplianceRule");
            Iterator criteriaRows= ruleData.getRows("NCMCompRuleCriteria", compRuleRow);

            String configContents = params.request.getParameter("CONTENT");

            ArrayList individualResult = new ArrayList();
            boolean compCheckResult = ComplianceChecker.getInstance().validateAdvancedCriteria(ruleRow,criteriaRows,"Running",configContents,null,individualResult);
            details.put("RULE_RESULT",compCheckResult);
            details.put("INDIVIDUAL_RESULT",individualResult);
            details.put("isValidateCriteria",Boolean.TRUE);
            details.put("isSimpleCriteria",Boolean.FALSE);
            details.putAll(compCheckResult(criteriaType,ruleData,compCheckResult,individualResult));
        } else {//Validate a stored rule against a device configuration
            NCMLookupUtil.getInstance().getPersistence();
            Long ruleId = new Long(params.request.getParameter("COMPRULE_ID"));
            ruleData = ComplianceUtil.getInstance().getCompRuleData(ruleId);
            String resourceId = params.request.getParameter("RESOURCEID");
            if(resourceId!=null)
            {
                ComplianceChecker checkerInst = ComplianceChecker.getInstance();
                Long resPolicyID = -1L;
                String configType  = null;
                if( params.request.getParameter("RESPOLICY_ID") != null)
                {
                    resPolicyID = Long.valueOf(params.request.getParameter("RESPOLICY_ID"));
                    configType = getConfigTypeForResPolicy(resPolicyID);
                }
                else
                {
                    configType = params.request.getParameter("CONFIG_TYPE");
                }

                String configContents = null;
                if(!configType.equals("DRAFT"))
                {
                    String versionId = params.request.getParameter("VERSION_ID");
                    byte[] contents=null;
                    if(versionId == null)
                    {
                        DataObject configDO = checkerInst.getConfigContentsForResources(new long[]{new Long(resourceId).longValue()}, configType, false);
                        contents=checkerInst.getFileContentFromDO(configDO,configType);
                    }
                    else
                    {
                        contents = VersionUtils.getInstance().getFileContentsForVersionId(new Long(versionId));
                    }
                    configContents=new String(contents);
                }
                else
                {
                    Long draftId= new Long(params.request.getParameter("DRAFT_ID"));
                    byte[] contents=DraftUtils.getInstance().getDraftContents(draftId);
                    configContents=new String(contents);
                }
                Row ruleRow= ruleData.getFirstRow("NCMComplianceRule");

                String criteriaType=(String)ruleRow.get("CRITERIA_TYPE");
                Iterator criteriaRows= ruleData.getRows("NCMCompRuleCriteria", ruleRow);         

                if (criteriaType.equals("Simple"))
                {
                    ArrayList failureLineNos = new ArrayList();
                    boolean compCheckResult=true;

                    if(configType!=null && configType.equalsIgnoreCase("Running"))
                    {
                       compCheckResult=checkerInst.validateSimpleCriteria((Row)criteriaRows.next(),configType,configContents,null,failureLineNos);
                    }
                    else if(configType!=null && configType.equalsIgnoreCase("Startup"))
                    {
                        compCheckResult=checkerInst.validateSimpleCriteria((Row)criteriaRows.next(),configType,null,configContents,failureLineNos);
                    }
                    details.put("FAILURE_LINES",failureLineNos);
                    details.put("RULE_RESULT",compCheckResult);
                    details.put("isSimpleCriteria",Boolean.TRUE);

                    Row compCriteriaRow = ruleData.getFirstRow("NCMCompRuleCriteria");
                    int simpleCon = ((Integer)compCriteriaRow.get("CONDITION")).intValue();
                    String simplePatt = (String)compCriteriaRow.get("PATTERN");
                    String allowedCountStr = (String)compCriteriaRow.get("ALLOWED_COUNT");
                    int allowedCount = Integer.parseInt(allowedCountStr);
                    String conditionStr=null;
                    String countSuffix = (allowedCount > 1) ? MessageFormat.format( NmsUtil.GetString("jsp.commonstr.NumOfTimes"), new Object[]{allowedCount}) : NmsUtil.GetString("jsp.commonstr.Once");
                    if(allowedCount == 0)
                    {
                        countSuffix = ".";
                    }
                    boolean colorAll = false;
                    switch(simpleCon)
                    {
                      case 10 : conditionStr = NmsUtil.GetString("jsp.commonstr.ShouldContainAll") + countSuffix;
                            break;
                      case 20 : conditionStr = NmsUtil.GetString("jsp.commonstr.ShouldNotContainAny");
                            break;
                      case 30 : conditionStr = NmsUtil.GetString("jsp.commonstr.ShouldContainExact") +  countSuffix;
                            break;
                      case 40 : conditionStr = NmsUtil.GetString("jsp.commonstr.ShouldNotContainExact");
                            break;
                    }
                    details.put("conditionStr",conditionStr);
                    StringTokenizer strTok = new StringTokenizer(simplePatt,"\n");
                    ArrayList configLinesList = new ArrayList();
                    while(strTok.hasMoreTokens()) {
                        configLinesList.add(strTok.nextToken());
                    }
                    details.put("configLines",configLinesList);
                }
                else if (criteriaType.equals("Advanced") || criteriaType.equals("AdvancedBlockCriteria"))
                {
                    ArrayList individualResult = new ArrayList();
                    boolean compCheckResult=true;

                    if(configType!=null && configType.equalsIgnoreCase("Running"))
                    {
                        compCheckResult=checkerInst.validateAdvancedCriteria(ruleRow,criteriaRows,configType,configContents,null,individualResult);
                    }
                    else if(configType!=null && configType.equalsIgnoreCase("Startup"))
                    {
                        compCheckResult=checkerInst.validateAdvancedCriteria(ruleRow,criteriaRows,configType,null,configContents,individualResult);
                    }

                    details.put("INDIVIDUAL_RESULT",individualResult);
                    details.put("RULE_RESULT",compCheckResult);
                    details.put("isValidateCriteria",Boolean.FALSE);
                    details.put("isSimpleCriteria",Boolean.FALSE);
                    details.putAll(compCheckResult(criteriaType,ruleData,compCheckResult,individualResult));
                }
            }
        }

        Row compRow = ruleData.getFirstRow("NCMComplianceRule");
        String blockStart = (String)compRow.get("BLOCK_START");
        String blockEnd = (String)compRow.get("BLOCK_END");
        String blockCondition = (String)compRow.get("BLOCK_CONDITION");
        String blockConditionValue = (String)compRow.get("BLOCK_COND_VALUE");
        details.put("blockStart",getStringorNa(blockStart));
        details.put("blockEnd",getStringorNa(blockEnd));
        details.put("blockCondition",getStringorNa(blockCondition));
        details.put("blockConditionValue",getStringorNa(blockConditionValue));

        String blockConditionStr = (blockCondition.equals("CONTAINS")) ? NmsUtil.GetString("jsp.compliance.RuleSummaryView.ShouldContain") : NmsUtil.GetString("jsp.compliance.RuleSummaryView.ShouldNotContain");
        details.put("blockConditionStr",getStringorNa(blockConditionStr));

        String remediationDesc = (String)compRow.get("REMEDIATION_DESCR");
        details.put("remediationDesc",getStringorNa(remediationDesc));

        String vioSever = (String)compRow.get("VIOLATION_SEVERITY");
        details.put("vioSever",getStringorNa(vioSever));

        String vioSeverStr = NmsUtil.GetString("jsp.commonstr."+vioSever);
        details.put("vioSeverStr",vioSeverStr);
      }
      catch (Exception e) 
      {
              isSuccess=Boolean.FALSE;
              e.printStackTrace();
      }
      // ##### Adding/Incrementing Tracker count #####
      UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("compliance_validate_result");
      details.put("isSuccess",isSuccess);
      return details;
    }
   
   public String getConfigTypeForResPolicy(Long resPolicyID)
   {

    String configType = null;
    try
    {
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        SelectQueryImpl selectQueryImpl = new SelectQueryImpl(new Table("NCMResourcePolicyMap"));        
        selectQueryImpl.addSelectColumn(new Column("NCMResourcePolicyMap", "RESOURCE_POLICY_ID"));
        selectQueryImpl.addSelectColumn(new Column("NCMResourcePolicyMap", "COMPPOLICY_ID"));
        selectQueryImpl.addSelectColumn(new Column("NCMCompliancePolicy", "COMPPOLICY_ID"));
        selectQueryImpl.addSelectColumn(new Column("NCMCompliancePolicy", "CONFIG_TYPE"));

        Join join1 = new Join("NCMResourcePolicyMap","NCMCompliancePolicy",new String[]{"COMPPOLICY_ID"},new String[]{"COMPPOLICY_ID"},2);
        selectQueryImpl.addJoin(join1);

        Criteria criteria =  new Criteria(new Column("NCMResourcePolicyMap","RESOURCE_POLICY_ID"),resPolicyID,0);
        selectQueryImpl.setCriteria(criteria);
        DataObject dObj = persistence.get(selectQueryImpl);
        if (dObj !=null && !dObj.isEmpty())
        {
             configType =(String)dObj.getFirstValue("NCMCompliancePolicy", "CONFIG_TYPE");
        }

    }
    catch (Exception e)
    {
        LOGGER.log(Level.SEVERE,"#### Exception while fetching config type ####",e);
    }

    return configType;
   }
   
    public String getStringorNa(String str) throws Exception
    {
        if(str==null || str.equals(""))
        {
            return NmsUtil.GetString("jsp.commonstr.NA");
        }
        else
        {
            return str;
        }
    }
    
    /**
     * Builds the display map for a checked rule. For "AdvancedBlockCriteria", individualResult
     * holds BlockConfiguration objects, one per block found. For every other type it holds one
     * Boolean per criteria row of ruleData, in row order.
     */
    public Map compCheckResult(String criteriaType,DataObject ruleData,boolean compCheckResult,ArrayList individualResult) throws Exception {
        HashMap details = new HashMap();
        boolean isMatched = Boolean.TRUE;
        if(!compCheckResult){
            isMatched = Boolean.FALSE;
        }
        details.put("isMatched", isMatched);
        
        Row criteriaRow = null;
        String op = null;
        int condition  = 80;
        String allowedCountStr = null;
        String conditionDisp = null;
        String pattern =   null;
        String criteriaPattern = null;
        ArrayList ruleResultList = new ArrayList();
        if(criteriaType.equals("AdvancedBlockCriteria")){
            details.put("isBlockCriteria", Boolean.TRUE);
            boolean isNoConfigBlock = Boolean.FALSE;
            //No Configuration Block
            if(individualResult != null && individualResult.size() == 0){
            	isNoConfigBlock = Boolean.TRUE;
                details.put("isNoConfigBlock", Boolean.TRUE);
            }
            else{
            //Other Blocks
            int failureBlockCount = 0;
            ArrayList blockList = new ArrayList();
            for (int i=0; i < individualResult.size(); i++) {
            	ArrayList blockRuleResultList = new ArrayList();
            	BlockConfiguration bc = (BlockConfiguration) individualResult.get(i);
                boolean blockResult = bc.getStatus();
                if(blockResult == false){
                    failureBlockCount++;                    
                }
                HashMap blockDetailsMap = new HashMap();
                blockDetailsMap.put("blockResult", blockResult);
                String blockContent = bc.getBlockContent();
                StringBuilder strBuilder = new StringBuilder();
                // The null branch yields a one-element array holding null, so the output shows
                // "null<br>" rather than throwing.
                String blockArr[] = blockContent != null ? blockContent.split("\n") : new String[] {blockContent};
                for(int bcc=0;bcc<blockArr.length;bcc++){
                    strBuilder.append(blockArr[bcc] + "<br>");
                }
                blockDetailsMap.put("blockContent", strBuilder.toString());
                int criCount = 0;
                for (Iterator criItr = bc.getCriteriaList().iterator(); criItr.hasNext();) {
                	HashMap ruleResultMap = new HashMap();
                    criteriaRow = (Row) criItr.next();
                    op = (String) criteriaRow.get("OPERATOR");
        			int seqNo = (Integer) criteriaRow.get("SEQUENCE_NO");
        			// "NA" marks a criterion with no joining operator, normally the first one. It
        			// is shown as an empty string.
        			if (op.equals("NA")) {
        				op = "";
        			}
        			condition = (Integer) criteriaRow
        					.get("CONDITION");
        			if (condition == 80) {
        				conditionDisp = NmsUtil.GetString("jsp.compliance.RuleSummaryView.ShouldContain");
        			} else {
        				conditionDisp = NmsUtil.GetString("jsp.compliance.RuleSummaryView.ShouldNotContain");
        			}
        			allowedCountStr = (String) criteriaRow
        					.get("ALLOWED_COUNT");
        			// An ALLOWED_COUNT of "0" means no count limit and is shown as "Any". The
        			// value must not be null, or equals throws.
        			if (allowedCountStr.equals("0")) {
        				allowedCountStr = "Any";
        			}
        			if (condition == 80) {
        				conditionDisp = NmsUtil.GetString("jsp.compliance.RuleSummaryView.ShouldContain");
        			} else {
        				conditionDisp = NmsUtil.GetString("jsp.compliance.RuleSummaryView.ShouldNotContain");
        			}
        			pattern = (String) criteriaRow.get("PATTERN");
        			ruleResultMap.put("id", criCount + 1);
        			ruleResultMap.put("operator", op);
        			ruleResultMap.put("condition", conditionDisp);
        			ruleResultMap.put("allowedCount", allowedCountStr);
        			ruleResultMap.put("pattern", pattern);
        			boolean criStatus = bc.getCriteriaStatus(seqNo);
        			ruleResultMap.put("criteriaStatus", criStatus);
        			// Builds the nesting text left to right from the sequence order. For operators
        			// AND then OR, the three criteria give "( ( 1 AND 2 ) OR 3 )". The first
        			// criterion's operator is never used in the text.
        			if (criCount != 0) {
        				criteriaPattern = "( " + criteriaPattern + " " + op
        						+ " " + (criCount + 1) + " )";
        			} else {
        				criteriaPattern = "1";
        			}
        			ruleResultMap.put("criteriaPattern", criteriaPattern);
                    criCount++;
                    blockRuleResultList.add(ruleResultMap);
                }
                blockDetailsMap.put("blockRuleResultList", blockRuleResultList);
                blockList.add(blockDetailsMap);
            }
            details.put("failureBlockCount", failureBlockCount);
            details.put("blockList", blockList);
            }
            details.put("isNoConfigBlock", isNoConfigBlock);
        }
        else{
    	details.put("isBlockCriteria", Boolean.FALSE);
        Iterator itr = ruleData
        .getRows("NCMCompRuleCriteria");
        int criCount = 0;
        while (itr.hasNext()) {
        	criteriaRow = (Row) itr.next();
			HashMap ruleResultMap = new HashMap();			
			op = (String) criteriaRow.get("OPERATOR");
			if (op.equals("NA")) {
				op = "";
			}
			condition = (Integer) criteriaRow
					.get("CONDITION");
			allowedCountStr = (String) criteriaRow
					.get("ALLOWED_COUNT");
			if (allowedCountStr.equals("0")) {
				allowedCountStr = "Any";
			}
			if (condition == 80) {
				conditionDisp = NmsUtil.GetString("jsp.compliance.RuleSummaryView.ShouldContain");
			} else {
				conditionDisp = NmsUtil.GetString("jsp.compliance.RuleSummaryView.ShouldNotContain");
			}

			pattern = (String) criteriaRow.get("PATTERN");
			ruleResultMap.put("id", criCount + 1);
			ruleResultMap.put("operator", op);
			ruleResultMap.put("condition", conditionDisp);
			ruleResultMap.put("allowedCount", allowedCountStr);
			ruleResultMap.put("pattern", pattern);
            // Positional match: the n-th criteria row is paired with the n-th Boolean in
            // individualResult. That list needs at least as many entries as there are rows, or
            // get() throws.
            boolean individualResultVal = ((Boolean) individualResult.get(criCount)).booleanValue();
            ruleResultMap.put("criteriaStatus", individualResultVal);
            if (criCount != 0) {
            	criteriaPattern = "( " + criteriaPattern + " " + op
            			+ " " + (criCount + 1) + " )";
            } else {
            	criteriaPattern = "1";
            }
            ruleResultMap.put("criteriaPattern", criteriaPattern);
            criCount++;
            ruleResultList.add(ruleResultMap);
        }
        details.put("ruleResultList", ruleResultList);
        }
        return details;
    }
    
    /**
     * Evaluates the criteria from the request against the CONTENT text without storing a rule. Any
     * exception is logged and whatever was put in details so far is returned, so callers may get a
     * partial map.
     */
    public Map validateRule(ApiRequestParams params) throws Exception {
        HashMap details = new HashMap();
        DataObject ruleDataDO = null;
        try{
            Boolean validateCriteria = true; 
            Boolean ruleResultObj = null;
            ArrayList individualResultList = null;

            if(validateCriteria){
                String criteriaType = params.request.getParameter("CRITERIA_TYPE");
                String startBlockConfig = params.request.getParameter("START_BLOCK_CONFIG");
                String endBlockConfig = params.request.getParameter("END_BLOCK_CONFIG");
                String blockCondition = params.request.getParameter("BLOCK_CONDITION");
                String blockConditionValue = params.request.getParameter("BLOCK_CONDITION_VALUE");
                blockCondition = blockCondition == null ? "NONE" : blockCondition;
                String singleRowFlag = params.request.getParameter("SINGLECOUNTFLAG");
                ComplianceChecker checkerInst = ComplianceChecker
                        .getInstance();

                ArrayList operatorList = new ArrayList();
                ArrayList conditionList = new ArrayList();  
                ArrayList patternList = new ArrayList();             
                ArrayList occrList = new ArrayList();          

                int conditionint = 0;
                int i = 0;       
                
                String criteriaJSON = String.valueOf(params.request.getParameter("CRITERIA_LIST"));
                List criteriaList = getCriteriaList(criteriaJSON);
                for (i=0;i<criteriaList.size(); i++){
                    Map cri = (Map) criteriaList.get(i); 
                    String allowedCount = "0";  

                    String operator = null;
                    String condition = null;
                    String pattern  = null;

                    int currentRowId = i + 1; 
                    condition = (String) cri.get("condition");
                    operator = (String) cri.get("operator");
                    pattern = (String)cri.get("pattern");

                    // The first criterion never has a joining operator, so whatever the client
                    // sent is replaced by "NA".
                    if(i == 0){
                        operator = "NA";
                    }    
                    // A missing condition skips the parse, but the equals call on the next check
                    // then throws. conditionint also keeps the previous row's value.
                    if(condition != null){
                        conditionint = Integer.parseInt(condition);                           
                    }
                    // An allowed count is only taken for condition 80. Any other condition records
                    // "0", which displays as "Any".
                    if(condition.equals("80")){
                        allowedCount = (String)cri.get("allowedCount");
                    }         
                    operatorList.add(operator);
                    conditionList.add(conditionint);                   
                    patternList.add(pattern);
                  
                    occrList.add(allowedCount);                  
                          
                }
           
                // Temporary in-memory rule used only to evaluate the submitted criteria
                Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
                DataObject ruleDataDO2 = persistence.constructDataObject();
                Row r = new Row("NCMComplianceRule");
                r.set("COMPRULE_ID", new Long(700L));
                r.set("COMPRULE_NAME", "temp");
                r.set("DESCRIPTION", "NA");
                r.set("CRITERIA_TYPE", criteriaType);
                r.set("VIOLATION_SEVERITY", "NA");
                r.set("REMEDIATION_DESCR","NA");    
                r.set("CREATED_BY","NONE");
                r.set("LAST_MODIFIED_BY","NONE");
                r.set("MARKED_FOR_DELETE","0");
                r.set("BLOCK_START",startBlockConfig);
                r.set("BLOCK_END",endBlockConfig);
                r.set("BLOCK_CONDITION",blockCondition);    
                r.set("BLOCK_COND_VALUE",blockConditionValue);
                ruleDataDO2.addRow(r);   
                // Worked example: with three submitted criteria, i ends at 3, limit becomes 4, and
                // k = 1..3 builds three rows. With one criterion, i is 1, so the flag is forced to
                // "1" and limit becomes 2, giving one row. With none, i is 0 and limit is 1,
                // giving no rows unless SINGLECOUNTFLAG is "1", in which case reading index 0 of
                // the empty lists throws.
                int limit = 0;
                limit = i;
                if(i == 1){
                    singleRowFlag = "1";
                }else{
                    limit ++;
                }
                if(singleRowFlag != null && singleRowFlag.equals("1")){
                    limit = 2;
                }  
                // The first row gets SEQUENCE_NO 1, so k runs from 1 and reads list index k-1.
                // When the flag is "1", limit is 2, which builds only the first criterion whatever
                // the list size.
                for (int k = 1; k < limit; k++) {   
                    Row r1 = new Row(
                            "NCMCompRuleCriteria");
                    r1.set("COMPRULE_ID", new Long(700L));
                    r1.set("SEQUENCE_NO", k);
                    r1.set("OPERATOR", operatorList.get(k-1));
                    r1.set("CONDITION", conditionList.get(k-1));
                    r1.set("PATTERN", patternList.get(k-1));
                    r1.set("ALLOWED_COUNT", occrList.get(k-1));
                    ruleDataDO2.addRow(r1);
                } 
                
                Row rule = ruleDataDO2
                        .getFirstRow("NCMComplianceRule");
                criteriaType = (String) rule
                        .get("CRITERIA_TYPE");
                Iterator criteriaRows = ruleDataDO2
                        .getRows("NCMCompRuleCriteria",
                                rule);
                String configContents = params.request.getParameter("CONTENT");
                ArrayList individualResult = new ArrayList();
                ruleDataDO = ruleDataDO2;
                // validateAdvancedCriteria fills individualResult as it runs. Its shape depends on
                // the criteria type, as compCheckResult expects.
                boolean isSuccess = checkerInst
                        .validateAdvancedCriteria(
                                rule, criteriaRows,
                                "Running", configContents,
                                null,individualResult); 
                individualResultList = individualResult;
                ruleResultObj = isSuccess;                
            }
            Row compRow = ruleDataDO.getFirstRow("NCMComplianceRule");
            String blockStart = (String)compRow.get("BLOCK_START");
            String blockEnd = (String)compRow.get("BLOCK_END");
            String blockCondition = (String)compRow.get("BLOCK_CONDITION");
            String blockConditionValue = (String)compRow.get("BLOCK_COND_VALUE");
            blockConditionValue = RESTApiQueryUtil.getEscapedString(blockConditionValue);
            String blockConditionStr = NmsUtil.GetString("jsp.commonstr.None");
            String displayCriType = "";
            String criteriaType = "Simple";
            String vioSever = "";
            String severityImgName = "critical_ico.gif";
            // A null BLOCK_CONDITION parameter was defaulted to "NONE" earlier, so this row value
            // is never null here.
            if(!blockCondition.equals("NONE")){
                blockConditionStr = NmsUtil.GetString("jsp.compliance.RuleSummaryView.Block")+ (blockCondition.equals("CONTAINS") ? NmsUtil.GetString("jsp.compliance.RuleSummaryView.ShouldContain") : NmsUtil.GetString("jsp.compliance.RuleSummaryView.ShouldNotContain"))+ blockConditionValue;        
            }
            criteriaType = (String)compRow.get("CRITERIA_TYPE");
            boolean isBlockCriteria = criteriaType.equals("AdvancedBlockCriteria");
            // vioSever is always empty here, so the critical icon is kept.
            if(vioSever.equals("Major")){
               severityImgName = "major_ico.gif";
            }else if(vioSever.equals("Warning")){
                severityImgName = "warning_ico.gif";
            }
            displayCriType = NmsUtil.GetString("jsp.commonstr.SimpleCriteria");
            displayCriType = criteriaType.equals("Advanced") ? NmsUtil.GetString("jsp.commonstr.AdvancedCriteria") : displayCriType;
            displayCriType = criteriaType.equals("AdvancedBlockCriteria") ? NmsUtil.GetString("jsp.commonstr.AdvancedCustomCriteria") : displayCriType;
            String criResultDisplay = NmsUtil.GetString("jsp.compliance.RuleSummaryView.Compliant");
            String resultColor = "#509902";
            String resultImg = "compliant_ico.gif";
            // A missing result counts as a violation for display purposes.
            boolean ruleResult = ruleResultObj != null ? ruleResultObj.booleanValue() : false;
            if(!ruleResult){
                criResultDisplay = NmsUtil.GetString("jsp.commonstr.Violations");             
                resultColor = "#ce0b0b";
                resultImg = "violation_ico.gif";
            }
            boolean showResult = ruleResultObj != null ? true : false;
            String noConfigBlockMsg = NmsUtil.GetString("jsp.compliance.RuleSummaryView.NoConfiguration");
            if(validateCriteria)
            {
                criResultDisplay = NmsUtil.GetString("jsp.compliance.RuleSummaryView.RuleCriteriaMatches");
                resultImg = "success.gif";
                if(!ruleResult){
                    criResultDisplay = NmsUtil.GetString("jsp.compliance.RuleSummaryView.RuleCriteriaDoes");
                    resultImg = "failed.gif";
                }
                // A block-type rule whose list is empty found no configuration block. This
                // overrides the matches or does-not-match text with the no-configuration message.
                if(criteriaType.equals("AdvancedBlockCriteria") && (individualResultList != null && individualResultList.size() == 0)){
                    criResultDisplay = noConfigBlockMsg;
                    resultColor = "#ce0b0b";
                    resultImg = "failed.gif";
                }
                details.put("Result", resultImg);
                details.put("criResultDisplay", criResultDisplay);                
            }
            details.put("showResult", showResult);
            if(showResult && criteriaType.equals("AdvancedBlockCriteria")){
               displayCriType = displayCriType + NmsUtil.GetString("jsp.compliance.RuleSummaryView.CheckItemizedResults");
            }
            // Any evaluated list forces showResult on, even where the earlier showResult flag was
            // false.
            if(individualResultList != null){
                showResult = true;                
            }
            details.put("displayCriType", displayCriType);            
            // Block rules with results go to the itemized per-block view. The Advanced and
            // unshown-block case below receives the whole DataObject instead.
            if(isBlockCriteria && showResult){
                details.put("individualResultList", individualResultList);                
                blockCriteriaValidate(details);                
            }
            if(criteriaType.equals("Advanced") || (isBlockCriteria && !showResult)){ 
                if(isBlockCriteria && !showResult){
                    details.put("ConfigBlockStart", blockStart);     
                    details.put("ConfigBlockEnd", blockEnd);     
                    details.put("AdditionalBlockCriteria", blockConditionStr);                        
                }   
                details.put("ruleDataDO", ruleDataDO);                
                details.put("individualResultList", individualResultList);                
                advBlockValidate(details);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is",e);
        }
        return details;
    }
    
    /**
     * Writes a per-block summary into details. Each key such as "Block", "BlockContent" and
     * "Result" is overwritten on every pass, so only the last block's values remain, while
     * failureblockcounter and OutOf cover all blocks.
     */
    public void blockCriteriaValidate(HashMap details) throws Exception{                                               
            String criteriaPattern = "";          
            
            // The DataObject and raw list are removed so neither is returned to the client.
            details.remove("ruleDataDO");
            ArrayList individualResultList = (ArrayList)details.get("individualResultList");
            details.remove("individualResultList");
            // An empty list means no configuration block matched the markers. It is reported as a
            // message with no counts.
            if (individualResultList.size() == 0) {
                criteriaPattern = "";
                details.put("noConfigBlockMsg", NmsUtil.GetString("jsp.compliance.RuleSummaryView.NoConfiguration"));
            }
            else {
                int failureBlockCount = 0;
                for (int i=0; i < individualResultList.size(); i++) {
                    BlockConfiguration bc = (BlockConfiguration) individualResultList.get(i);
                    boolean blockResult = bc.getStatus();   
					String blockResultStr = blockResult ? NmsUtil.GetString("jsp.compliance.RuleSummaryView.Compliant") : NmsUtil.GetString("jsp.commonstr.Violations");
					String blockResultImg = blockResult ? "compliant_ico.gif": "violation_ico.gif";					
                    if (blockResult == false) {
                        failureBlockCount++;                                           
                    }
                    details.put("Block", (i + 1));
                    details.put("blockResultStr", blockResultStr);
                    String blockContent = bc.getBlockContent();                    
                    String blockArr[] = blockContent != null ? blockContent
                            .split("\n") : new String[] { blockContent };
                    details.put("BlockContent", bc.getBlockContent());
                    details.put("BlockCheckResult", NmsUtil.GetString("jsp.compliance.RuleSummaryView.BlockCheckResult"));
                    
                    ArrayList resultList = new ArrayList();
                    Row criteriaRow = null;
                    String op = null;
                    int condition = 80;
                    String allowedCountStr = null;
                    String conditionDisp = null;
                    String pattern = null;                    
                    int criCount = 0;
                    for (Iterator criItr = bc.getCriteriaList().iterator(); criItr
                            .hasNext();) {
                        HashMap resultDataMap = new HashMap();
                        criteriaRow = (Row) criItr.next();
                        op = (String) criteriaRow.get("OPERATOR");
                        int seqNo = (Integer) criteriaRow.get("SEQUENCE_NO");
                        if (op.equals("NA")) {
                            op = "";
                        }
                        condition = (Integer) criteriaRow
                                .get("CONDITION");
                        if (condition == 80) {
                        	conditionDisp = NmsUtil.GetString("jsp.compliance.RuleSummaryView.ShouldContain"); 
                        } else {
                        	conditionDisp = NmsUtil.GetString("jsp.compliance.RuleSummaryView.ShouldNotContain");  
                        }
                        allowedCountStr = (String) criteriaRow
                        .get("ALLOWED_COUNT");
                        if(allowedCountStr.equals("0")){
                            allowedCountStr = "Any";
                        }
                        if (condition == 80) {
                            conditionDisp = NmsUtil.GetString("jsp.compliance.RuleSummaryView.ShouldContain");  
                        } else {
                            conditionDisp = NmsUtil.GetString("jsp.compliance.RuleSummaryView.ShouldNotContain");  
                        }                        
                        pattern = (String) criteriaRow
                                .get("PATTERN");
                        resultDataMap.put("op", op);                     
                        resultDataMap.put("Condition", conditionDisp);                                          
                        resultDataMap.put("NumberOfTimes", allowedCountStr);
                        resultDataMap.put("Pattern", pattern);       
                        boolean criStatus = bc.getCriteriaStatus(seqNo);
                        String criResultStr = criStatus ? NmsUtil.GetString("jsp.compliance.RuleSummaryView.Matches") : NmsUtil.GetString("jsp.compliance.RuleSummaryView.DoesNotMatch");
                        String criResultImg = criStatus ? "success.gif" : "failed.gif";                        
                        resultDataMap.put("criResultImg", criResultImg);
                        resultDataMap.put("Result", criResultStr);              
                        // Same left-nested pattern as in compCheckResult. It restarts at "1" for
                        // each block, but the value is never put into details.
                        if (criCount != 0) {
                            criteriaPattern = "( " + criteriaPattern + " "
                                    + op + " " + (criCount + 1) + " )";
                        } else {
                            criteriaPattern = "1";
                        }
                        criCount++;                        
                        resultList.add(resultDataMap);  
                    }
                    details.put("criCount", criCount);                    
                    details.put("Result", resultList);
                }                                  
                details.put("failureblockcounter", failureBlockCount);
                details.put("OutOf", individualResultList.size());
                // Picks the singular wording only for exactly one failed block. Zero and two or
                // more both use the plural form.
                details.put("RuleSummaryView.Has_or_have", failureBlockCount == 1 ? NmsUtil.GetString("jsp.compliance.RuleSummaryView.Has") : NmsUtil.GetString("jsp.compliance.RuleSummaryView.Have"));
            }                               
    }

    /**
     * Turns the NCMCompRuleCriteria rows of a rule into display maps under "Result", and sets
     * "criCount" to the number of criteria. When showResult is true, it also adds per-criterion
     * match results and the combined expression under "RuleCriteria". The three input keys are
     * taken out of details, so details must hold all of them and showResult must not be null.
     */
    public void advBlockValidate(HashMap details) throws Exception {
        int criCount = 0;
        String criteriaPattern = "";
        ArrayList resultList = new ArrayList();

        ArrayList individualResultList = (ArrayList) details.get("individualResultList");
        details.remove("individualResultList");

        Row criteriaRow = null;
        DataObject ruleDataDO = (DataObject) details.get("ruleDataDO");
        details.remove("ruleDataDO");
        Iterator itr = ruleDataDO.getRows("NCMCompRuleCriteria");

        String op = null;
        int condition = 80;
        String allowedCountStr = null;
        String conditionDisp = null;
        String pattern = null;

        boolean showResult = ((Boolean) details.get("showResult")).booleanValue();
        details.remove("showResult");

        while (itr.hasNext()) {
            HashMap resultDataMap = new HashMap();
            criteriaRow = (Row) itr.next();

            op = (String) criteriaRow.get("OPERATOR");
            // "NA" marks a criterion with no joining operator, usually the first one, and is shown
            // as blank.
            if (op.equals("NA")) {
                op = "";
            }
            condition = ((Integer) criteriaRow.get("CONDITION")).intValue();
            allowedCountStr = (String) criteriaRow.get("ALLOWED_COUNT");
            // An allowed count of "0" is shown as "Any".
            if (allowedCountStr.equals("0")) {
                allowedCountStr = "Any";
            }

            // Condition 80 is treated as "should contain". Any other value is shown as "should not
            // contain".
            if (condition == 80) {
                conditionDisp = NmsUtil.GetString("jsp.compliance.RuleSummaryView.ShouldContain");
            } else {
                conditionDisp = NmsUtil.GetString("jsp.compliance.RuleSummaryView.ShouldNotContain");
            }
            pattern = (String) criteriaRow.get("PATTERN");

            if (showResult) {
                // Only a running value. The final criCount put after the loop overwrites it
                // whether or not showResult is set.
                details.put("criCount", criCount + 1);
            }
            resultDataMap.put("op", op);
            resultDataMap.put("Condition", conditionDisp);
            resultDataMap.put("NumberOfTimes", allowedCountStr);
            resultDataMap.put("Pattern", pattern);

            if (showResult) {
                // individualResultList is indexed by criteria position, so it must hold at least
                // as many Booleans as there are criteria rows, in the same iteration order.
                boolean individualResult = ((Boolean) individualResultList.get(criCount)).booleanValue();
                String resultDisplayStr = individualResult ? NmsUtil.GetString("jsp.compliance.RuleSummaryView.Matches")
                        : NmsUtil.GetString("jsp.compliance.RuleSummaryView.DoesNotMatch");
                String indResultImg = individualResult ? "success.gif" : "failed.gif";
                resultDataMap.put("indResultImg", indResultImg);
                resultDataMap.put("Result", resultDisplayStr);
            }

            if (criCount != 0) {
                // Nests the expression left to right with 1-based criterion numbers. For three
                // rows joined by AND then OR, this builds "( ( 1 AND 2 ) OR 3 )". The first row's
                // operator is never used.
                criteriaPattern = "( " + criteriaPattern + " " + op + " " + (criCount + 1) + " )";
            } else {
                criteriaPattern = "1";
            }
            criCount++;
            resultList.add(resultDataMap);
        }
        details.put("Result", resultList);
        details.put("criCount", criCount);
        if (showResult) {
            details.put("RuleCriteria", criteriaPattern);
        }
    }

    public void exeAssocCompDevPreRender(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, assocCompDevPreRender(params));
    }

    public Map assocCompDevPreRender(ApiRequestParams params) throws Exception {

        HashMap details = new HashMap();

        String compPolicyIdStr = params.request.getParameter("COMPPOLICY_ID");
        // A missing or non-numeric COMPPOLICY_ID stays -1. Every lookup below then finds no policy
        // or mapping, so everything visible is listed as available.
        Long compPolicyId = Long.valueOf(-1);

        if (compPolicyIdStr != null) {
            try {
                compPolicyId = new Long(compPolicyIdStr);
            } catch (Exception e) {

            }
        }

        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("NCMCompliancePolicy"));
        queryImpl.addSelectColumn(new Column("NCMCompliancePolicy", "*"));
        Criteria criteria = new Criteria(new Column("NCMCompliancePolicy", "COMPPOLICY_ID"), compPolicyId, 0);
        queryImpl.setCriteria(criteria);
        DataObject compPolicyDO = NCMLookupUtil.getInstance().getPersistence().get(queryImpl);
        LOGGER.finest("Compliance Policy Data DO : " + compPolicyDO);

        // When no policy matches, the policy fields are left out of the response and the rest is
        // still built.
        if (compPolicyDO != null && compPolicyDO.containsTable("NCMCompliancePolicy")) {
            Row compRow = compPolicyDO.getFirstRow("NCMCompliancePolicy");
            String policyName = (String) compRow.get("COMPPOLICY_NAME");
            String descr = (String) compRow.get("DESCRIPTION");
            String configType = (String) compRow.get("CONFIG_TYPE");
            String compCriteria = (String) compRow.get("COMPLIANCE_CRITERIA");

            // Any value other than ANY_FAILURE is shown as "only if critical".
            if (compCriteria.equals("ANY_FAILURE")) {
                compCriteria = NmsUtil.GetString("jsp.commonstr.AnyRule");
            } else {
                compCriteria = NmsUtil.GetString("jsp.commonstr.OnlyifCritical");
            }
            details.put("policyName", policyName);
            details.put("descr", descr);
            details.put("configType", configType);
            details.put("compCriteria", compCriteria);
        }
        Long tagId = RESTApiQueryUtil.getInstance().getTagIdforUser(params.csUId);
        // A user with no tag of their own falls back to the policy's tag, so the device and
        // rule-group lists are limited to that tag.
        if (tagId == null) {
            Map tagDetails = RESTApiQueryUtil.getInstance().getTagDetailsforObject(new Long(compPolicyId.longValue()), "NCMTagCompliancePolicy", "TAG_ID", "COMPPOLICY_ID");
            tagId = (Long) tagDetails.get("tagId");
        }

        Criteria userDeviceCr = NCMUserMgmtUtil.getInstance().getDeviceCriteriaForUser(params.userId);

        queryImpl = (SelectQueryImpl) NCMUserMgmtUtil.getInstance().getResourceSelectQuery();
        queryImpl.setCriteria(userDeviceCr);
        if (tagId != null) {
            Criteria cri = RESTApiQueryUtil.getInstance().getCriteriaforTagsDevices(tagId.toString());
            // The tag criteria are ANDed onto the user's device criteria, so both restrictions
            // apply.
            queryImpl.setCriteria(queryImpl.getCriteria().and(cri));
        }
        SortColumn sortColumn = new SortColumn(new Column("NCMDevices", "RESOURCENAME"), true);

        DataObject resourcesDO = NCMLookupUtil.getInstance().getPersistence().get(queryImpl);

        criteria = new Criteria(new Column("NCMPolicyResourceMap", "COMPPOLICY_ID"), compPolicyId, 0);
        DataObject policyResMapDO = NCMLookupUtil.getInstance().getPersistence().get("NCMPolicyResourceMap", criteria);
        ArrayList availableResMap = new ArrayList();
        ArrayList availableGrpMap = new ArrayList();
        ArrayList assignedResMap = new ArrayList();
        ArrayList assignedGrpMap = new ArrayList();

        Iterator itr = resourcesDO.getRows("NCMDevices");
        Row resRow = null;
        Long resId = null;
        String resName = null;
        Row policyResRow = null;

        while (itr.hasNext()) {
            resRow = (Row) itr.next();
            resId = (Long) resRow.get("RESOURCEID");
            resName =  (String) resRow.get("RESOURCENAME");

            policyResRow = new Row("NCMPolicyResourceMap");
            policyResRow.set("COMPPOLICY_ID", compPolicyId);
            policyResRow.set("RESOURCEID", resId);

            // findRow matches on the policy and resource IDs, which puts each visible device in
            // exactly one of the two lists.
            policyResRow = policyResMapDO.findRow(policyResRow);
            if (policyResRow != null) {
                Map map = new HashMap();
                map.put("id", resId);
                map.put("Name", resName);
                assignedResMap.add(map);
            } else {
        Map map = new HashMap();
        map.put("id", resId);
        map.put("Name", resName);
        availableResMap.add(map);
            }
        }

        details.put("AVAILABLE_RESOURCE_LIST", availableResMap);
        details.put("SELECTED_RESOURCE_LIST", assignedResMap);

        queryImpl = new SelectQueryImpl(new Table("NCMDeviceGroup"));
        queryImpl.addSelectColumn(new Column("NCMDeviceGroup", "DEVICE_GROUP_ID"));
        queryImpl.addSelectColumn(new Column("NCMDeviceGroup", "DEVICE_GROUP_NAME"));
        // The join must be an outer join so that groups without a tag row still come back. The
        // TAG_ID null checks below depend on this.
        queryImpl.addJoin(new Join("NCMDeviceGroup", "NCMTagDeviceGroup", new String[] {"DEVICE_GROUP_ID"}, new String[] {"DEVICE_GROUP_ID"}, 1));
        queryImpl.addSelectColumn(new Column("NCMTagDeviceGroup", "*"));
        Criteria dgGlobalCri = new Criteria(new Column("NCMDeviceGroup", "GLOBAL_GROUP"), Boolean.valueOf(true), 0);

        // Admin servers also see untagged groups, and so do users with no tag: global groups plus
        // untagged groups for admins. Tagged users see global groups limited to their tag's
        // groups. Anyone else sees only global groups that have no tag.
        if (NCMUserMgmtUtil.getInstance().isAdminServer(params.csUId)) {
           dgGlobalCri = dgGlobalCri.or(new Criteria(new Column("NCMTagDeviceGroup", "TAG_ID"), null, 1));
        } else if (tagId != null) {
            dgGlobalCri = dgGlobalCri.and(RESTApiQueryUtil.getInstance().getCriteriaforTagsDeviceGroups(tagId));
         } else {
            dgGlobalCri = dgGlobalCri.and(new Criteria(new Column("NCMTagDeviceGroup", "TAG_ID"), null, 0));
         }
        queryImpl.setCriteria(dgGlobalCri);
        NCMEEUtil.getInstance().addCriteriaForMSPCustomer(queryImpl, "NCMDeviceGroup", "DEVICE_GROUP_ID", Long.valueOf(params.userId));
        sortColumn = new SortColumn(new Column("NCMDeviceGroup", "DEVICE_GROUP_NAME"), true);
        queryImpl.addSortColumn(sortColumn);
        DataObject dgDO = NCMLookupUtil.getInstance().getPersistence().get(queryImpl);

        criteria = new Criteria(new Column("NCMPolicyDGMap", "COMPPOLICY_ID"), compPolicyId, 0);
        DataObject policyDGMapDO = NCMLookupUtil.getInstance().getPersistence().get("NCMPolicyDGMap", criteria);

        itr = dgDO.getRows("NCMDeviceGroup");
        Row dgRow = null;
        Long dgId = null;
        String dgName = null;
        Row policyDGRow = null;

        while (itr.hasNext()) {
            dgRow = (Row) itr.next();
            dgId = (Long) dgRow.get("DEVICE_GROUP_ID");
            dgName = (String) dgRow.get("DEVICE_GROUP_NAME");

            policyDGRow = new Row("NCMPolicyDGMap");
            policyDGRow.set("COMPPOLICY_ID", compPolicyId);
            policyDGRow.set("DEVICE_GROUP_ID", dgId);

            policyDGRow = policyDGMapDO.findRow(policyDGRow);
            if (policyDGRow != null) {
                Map map = new HashMap();
                map.put("id", dgId);
                map.put("Name", dgName);
                assignedGrpMap.add(map);
            } else {
                Map map = new HashMap();
                map.put("id", dgId);
                map.put("Name", dgName);
                availableGrpMap.add(map);
            }
        }

        queryImpl = new SelectQueryImpl(new Table("NCMCompRuleGroup"));
        queryImpl.addSelectColumn(new Column("NCMCompRuleGroup", "COMPRULEGROUP_ID"));
        queryImpl.addSelectColumn(new Column("NCMCompRuleGroup", "COMPRULEGROUP_NAME"));
        queryImpl.setCriteria(new Criteria(new Column("NCMCompRuleGroup", "MARKED_FOR_DELETE"), Boolean.valueOf(false), 0));
        if(tagId != null) {
          // Rule groups are joined only when a tag exists, which limits the list to that tag's
          // groups. Without a tag, every rule group not marked for delete is listed.
          queryImpl.addJoin(new Join("NCMCompRuleGroup", "NCMTagCompRuleGroup", new String[] {"COMPRULEGROUP_ID"}, new String[] {"COMPRULEGROUP_ID"}, 2));
          criteria = new Criteria(new Column("NCMTagCompRuleGroup", "TAG_ID"), tagId, 0);
          queryImpl.setCriteria(queryImpl.getCriteria().and(criteria));
        }

        sortColumn = new SortColumn(new Column("NCMCompRuleGroup", "COMPRULEGROUP_NAME"), true);
        queryImpl.addSortColumn(sortColumn);
        DataObject rgDO = NCMLookupUtil.getInstance().getPersistence().get(queryImpl);

        itr = rgDO.getRows("NCMCompRuleGroup");
        List allRGs = new ArrayList();
        while (itr.hasNext()) {
            // These variables are reused from the device-group loop and hold rule-group values
            // here.
            dgRow = (Row) itr.next();
            dgId = (Long) dgRow.get("COMPRULEGROUP_ID");
            dgName = (String) dgRow.get("COMPRULEGROUP_NAME");
            Map hashmap = new HashMap();
            hashmap.put("rgID", dgId);
            hashmap.put("rgName", dgName);
            allRGs.add(hashmap);
        }
        details.put("AVAILABLE_RULEGROUP_LIST", allRGs);
        details.put("AVAILABLE_GROUP_LIST", availableGrpMap);
        details.put("SELECTED_GROUP_LIST", assignedGrpMap);
        return details;
    }
    public void exeAssocCompDev(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, assocCompDev(params, null));
    }

    /**
     * Replaces the policy's device and device-group mappings with the ones in the request, then
     * may schedule a compliance check. compPolicyId may be null, in which case it is read from
     * COMPPOLICY_ID. Any exception marks the transaction for rollback and reports failure with the
     * policy name. The name stays empty if the failure happens before it is read.
     */
    public Map assocCompDev(ApiRequestParams params, Long compPolicyId) throws Exception {
        HashMap details = new HashMap();
        LOGGER.finest("processEventInTxn in PolicyDeviceAssociationVC called");
        String msgKey = "ncm.policyDeviceAssociationSuccess";
        boolean isSuccessMsg = true;
        String policyName = "";
        try {
            // Demo users cannot change associations. The method returns before anything is read or
            // written.
            if (NCMClientUtil.isDemo(params.csUName)) {
                details.put("statusMsg", NmsUtil.GetString("js.commonstr.SettingsModelAlert9"));
                details.put("isSuccess", Boolean.valueOf(false));
                return details;
            }

            if (compPolicyId == null) {
                compPolicyId = new Long(params.request.getParameter("COMPPOLICY_ID"));
            }
            LOGGER.finest("Policy Id : " + compPolicyId);

            Criteria criteria = new Criteria(new Column("NCMCompliancePolicy", "COMPPOLICY_ID"), compPolicyId, 0);
            DataObject compPolicyDO = NCMLookupUtil.getInstance().getPersistence().get("NCMCompliancePolicy", criteria);
            policyName = (String) compPolicyDO.getFirstValue("NCMCompliancePolicy", "COMPPOLICY_NAME");
            SelectQueryImpl queryImpl = RESTApiQueryUtil.getInstance().associateCompQuery();

            Criteria userDeviceCr = NCMUserMgmtUtil.getInstance().getDeviceCriteriaForUser(params.userId);
            // Only mappings for devices the user can see are loaded and changed.
            queryImpl.setCriteria(criteria.and(userDeviceCr));

            DataObject policyResMapDO = NCMLookupUtil.getInstance().getPersistence().get(queryImpl);

            LOGGER.finest("Existing Policy-Resource Mapping : " + policyResMapDO);
            List<Long> newResList = RESTApiQueryUtil.getInstance().getAsLongList(params.request.getParameter("ASSIGNED_RESOURCES"));
            HashMap userResourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.csUId);
            ArrayList keyList = new ArrayList(userResourceMap.keySet());

            if (newResList == null) {
                newResList = new ArrayList<>();
            }
            // Drops every requested resource ID the caller's user cannot see, so a forged ID can
            // never be mapped to the policy. An absent parameter was already turned into an empty
            // list, so every existing mapping gets removed.
            newResList.retainAll(keyList);
            Iterator policyResMapItr = policyResMapDO.getRows("NCMPolicyResourceMap");
            Row policyResourceMapRow = null;
            Long resId = null;
            while (policyResMapItr.hasNext()) {
                policyResourceMapRow = (Row) policyResMapItr.next();
                resId = (Long) policyResourceMapRow.get("RESOURCEID");
                // remove(Object) is picked here because resId is a Long, so the ID is removed by
                // value, not by index. Whatever is left in newResList afterwards has no mapping
                // yet.
                if (newResList.contains(resId)) {
                    newResList.remove(resId);
                } else {
                    // Removing through the iterator marks the row deleted in the DataObject, so
                    // the update below drops the mapping for resources that are no longer
                    // selected. Existing rows outside the user's device criteria are never loaded,
                    // so they survive.
                    policyResMapItr.remove();
                }
            }

            int len = newResList.size();
            for (int i = 0; i < len; i++) {
                policyResourceMapRow = new Row("NCMPolicyResourceMap");
                policyResourceMapRow.set("COMPPOLICY_ID", compPolicyId);
                policyResourceMapRow.set("RESOURCEID", newResList.get(i));
                policyResMapDO.addRow(policyResourceMapRow);
            }
            LOGGER.finest("Policy Resource Map DO to be updated : " + policyResMapDO);
            NCMLookupUtil.getInstance().getPersistence().update(policyResMapDO);

            // Policy to device group mapping
            criteria = new Criteria(new Column("NCMPolicyDGMap", "COMPPOLICY_ID"), compPolicyId, 0);
            DataObject policyDGMapDO = NCMLookupUtil.getInstance().getPersistence().get("NCMPolicyDGMap", criteria);

            LOGGER.finest("Existing Policy-DG Mapping : " + policyDGMapDO);
            HashMap prevAssociatedDGMap = new HashMap();
            for (Iterator itr = policyDGMapDO.getRows("NCMPolicyDGMap"); itr.hasNext();) {
                Row policyDGMapRow = (Row) itr.next();
                // Keyed by the ID as a string, to match the string IDs parsed from the request.
                // What is left in this map after the loop gets deleted.
                prevAssociatedDGMap.put(policyDGMapRow.get("DEVICE_GROUP_ID").toString(), policyDGMapRow);
            }

            // Insert newly assigned deviceGroup
            String dgIds = params.request.getParameter("ASSIGNED_DEVICEGROUP");
            // A missing parameter is treated as an empty selection, so all earlier group mappings
            // are deleted below.
            if (dgIds != null) {
                String[] dgIdList = RESTApiQueryUtil.getInstance().getAsStringArray(dgIds);
                LOGGER.finest("Newly assigned devicegroup list : " + Arrays.toString(dgIdList));

                HashMap dgMap = new HashMap();
                dgMap.put("LoginId", params.csUId);
                dgMap.put("SHOW_ONLY_PUBLIC_DEVICE_GROUP", true);
                HashMap userGroups = RESTApiQueryUtil.getInstance().getAllDeviceGroupsForUser(dgMap);
                ArrayList dgIDList = new ArrayList(((HashMap) userGroups.get("DG_INFO")).keySet());

                for (String dgID : dgIdList) {
                    // Only public groups visible to the login user may be associated. Any other ID
                    // is logged and skipped.
                    if (dgIDList.contains(dgID)) {
                        if (prevAssociatedDGMap.containsKey(dgID)) {
                            prevAssociatedDGMap.remove(dgID);
                        } else {
                            Row policyDGMapRow = new Row("NCMPolicyDGMap");
                            policyDGMapRow.set("COMPPOLICY_ID", compPolicyId);
                            policyDGMapRow.set("DEVICE_GROUP_ID", Long.valueOf(Long.parseLong(dgID)));
                            policyDGMapDO.addRow(policyDGMapRow);
                        }
                    } else {
                        LOGGER.log(Level.SEVERE, "### User cannot associate this device group : " + dgID);
                    }
                }
            } else {
                LOGGER.finest("No DeviceGroup selected for association of the policyid=" + compPolicyId);
            }
            // Groups that were mapped before but not sent again are unmapped here.
            for (Iterator itr = prevAssociatedDGMap.keySet().iterator(); itr.hasNext();) {
                policyDGMapDO.deleteRow((Row) prevAssociatedDGMap.get(itr.next()));
            }
            NCMLookupUtil.getInstance().getPersistence().update(policyDGMapDO);

            String runCompCheckStatus = params.request.getParameter("RUNCOMPCHECK_STATUS");
            if ((runCompCheckStatus != null) && (runCompCheckStatus.equalsIgnoreCase("true"))) {
                long policyResIds[] = ComplianceUtil.getInstance().getResourcesForPolicy(compPolicyId, params.userId);
                // The check runs only over devices this user can see on the policy. With no such
                // devices, nothing is scheduled.
                if (policyResIds.length == 0) {
                    LOGGER.log(Level.FINEST, "Cannot run compliance check for policy : " + compPolicyId + ", no device associated with this policy for this user");
                } else {
                    try {
                        Long[] resIdArr = NCMClientUtil.getInstance().getAsLongArray(policyResIds);
                        DeviceMgmtUtils deviceMgmtUtils = DeviceMgmtUtils.getInstance();
                        // The status check may shorten the list. Only the returned IDs are marked
                        // in progress, but the task gets the full policyResIds.
                        resIdArr = deviceMgmtUtils.performStatusCheck(resIdArr);
                        deviceMgmtUtils.setInprogressStatusForOperation(resIdArr, params.csUName, "ComplianceCheck");
                        ComplianceCheckScheduleTask timerTask = new ComplianceCheckScheduleTask(policyResIds, params.csUName);
                        // The check runs on the executor after 50 ms, so the response does not
                        // wait for it.
                        NCMClientUtil.getInstance().getScheduledExecutor().schedule(timerTask, 50L, TimeUnit.MILLISECONDS);
                        msgKey = "ncm.policyDeviceAssociationRunSuccess";
                    } catch (NCMException ncme) {
                        String str = NCMClientUtil.getErrorKeyForConfigOperationFailure(ncme);
                        LOGGER.log(Level.FINEST, "Cannot run compliance check for policy : " + compPolicyId + " reason : " + str);
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception while associating device & device group to policy", e);
            // Turns the success key into its failure counterpart. That key is what gets formatted
            // with the policy name below.
            msgKey = NCMClientUtil.removeSuccessWithFailure(msgKey);
            isSuccessMsg = false;
            NCMClientUtil.markTransactionForRollback();
        }
        details.put("statusMsg", MessageFormat.format(NmsUtil.GetString(msgKey), new Object[] { policyName }));
        details.put("isSuccess", Boolean.valueOf(isSuccessMsg));
        return details;
    }

    /**
     * Sends the compliance pop-up table for a device group and status.
     * @param params
     * @param req
     * @param res
     * @throws Exception 
     */
    public void getCompliancePopupTable(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
    	String status = params.request.getParameter("Status");
        String dgId = params.request.getParameter("DG_ID");
        
        // Status and DG_ID are passed on as given, including null when a parameter is absent.
        params.resp.sendMapResponse(params,  RESTApiQueryUtil.getInstance().compliancePopupTable(params.userId,dgId,status));
    }
    
    /**
     * Get Central Compliance Table
     * @param params
     * @param req
     * @param res
     * @throws Exception 
     */
    public void getCentralComplianceList(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
    	String status = params.request.getParameter("Status");
        String dgId = params.request.getParameter("DG_ID");
        // The cast requires a grid request; any other kind of params fails here with a
        // ClassCastException.
        JQGridRequestParams jqParams  = (JQGridRequestParams) params;
        
        params.resp.sendMapResponse(params,  RESTApiQueryUtil.getInstance().centralComplianceList(Long.valueOf(params.userId),dgId,status,jqParams));
    }
    
    public void getPCIReviewDetails(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        
        params.resp.sendMapResponse(params,  pciReviewDetails(params));
    }
    
    public Map pciReviewDetails(ApiRequestParams params) throws Exception{
        ArrayList backeduplist = new ArrayList();
        String rStatus = params.request.getParameter("Status");
        
        Map<String,Object> backedupmap = new HashMap<String,Object>();
        // The cast requires a grid request; any other kind of params fails here with a
        // ClassCastException.
        JQGridRequestParams jqParams  = (JQGridRequestParams) params;
        backedupmap.put("page", jqParams.ctx.pageNumber);
        
        
        HashMap map = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.userId);
        // Restricts rows to the resources this user may see, taken from the keys of the user's
        // resource map.
        Criteria cri = new Criteria(new Column("NCMResource", "RESOURCEID"), map.keySet().toArray(), 8);
        
        SelectQuery sq = RESTApiQueryUtil.getInstance().getBackupDetailsQuery();
        sq.addSelectColumn(new Column("NCMPCIReviewStateHolder","REVIEW_STATE"));
        sq.addJoin(new Join("NCMDevices","NCMPCIReviewStateHolder",new String[]{"RESOURCEID"},new String[]{"RESOURCEID"},2));
        Criteria cri2 = null;
        if(rStatus != null){
            cri2 = new Criteria(new Column("NCMPCIReviewStateHolder","REVIEW_STATE"), rStatus, 0);
        }
        String[] tdata = {"Backup","None"};
        Criteria cri3 = new Criteria(new Column("NCMClientOperationStatus","OPERATIONTYPE"), tdata, 8);
        
        // The review state filter is added only when Status was given; without it every review
        // state is returned. The resource filter and the operation type filter always apply.
        Criteria cri4 = cri;
        if(cri2 !=null){
            cri4 = cri.and(cri2);
        }
        sq.setCriteria(cri4.and(cri3));
        
        RelationalAPI relapi = RelationalAPI.getInstance();
        LOGGER.log(Level.SEVERE, "Select Query is:" + sq);
        Connection conn = null;
        DataSet ds = null;
        try {
            conn = relapi.getConnection();
            // Paging and sorting by REVIEW_STATE must be applied to the query before it runs, and
            // they also write their paging details into backedupmap alongside "page".
            RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, "NCMDevices", jqParams, backedupmap, new Column("NCMPCIReviewStateHolder","REVIEW_STATE"), true);
            ds = relapi.executeQuery(sq, conn);

            // The order of values added to each cell list is the grid's column order; adding,
            // removing or moving one shifts every column after it.
            while (ds.next()) {
                ArrayList tbackeduplist = new ArrayList();
                HashMap tbackedupmap = new HashMap();
                tbackeduplist.add(ds.getValue("RESOURCEID"));
                tbackedupmap.put("id", ds.getValue("RESOURCEID"));
                // VALIDITY is read as text, so a null value becomes "null" and counts as false,
                // the same as any value other than "true" in any letter case.
                Boolean cred = Boolean.valueOf(String.valueOf(ds.getValue("VALIDITY")));
                  
                if(cred){
                    tbackeduplist.add(true);
                    // A valid credential shows the protocol's display name, or the localized NA
                    // text when none is stored.
                    Object prot = (ds.getValue("ProtocolDisplayName"));
                    if(prot != null){
                        tbackeduplist.add(prot);
                    }
                    else{
                        tbackeduplist.add(NmsUtil.GetString("jsp.commonstr.NA"));
                    }
                }
                else {
                    // Without a valid credential the row is marked false and the protocol column
                    // shows the localized NA text.
                    tbackeduplist.add(false);
                    tbackeduplist.add(NmsUtil.GetString("jsp.commonstr.NA"));
                }
                tbackeduplist.add(ds.getValue("RESOURCENAME"));
                // REVIEW_STATE is used as a resource key, so the grid shows its localized text
                // rather than the stored value.
                tbackeduplist.add(NmsUtil.GetString((String)ds.getValue("REVIEW_STATE"))); 
                tbackeduplist.add(ds.getValue("NCMPERSONALITY_DISPLAYNAME"));
                tbackeduplist.add(ds.getValue("MODEL"));

                tbackeduplist.add(ds.getValue("TIMESTAMP"));
                Object status = ds.getValue("DISPLAYNAME");

                // A stored DISPLAYNAME for the operation status is shown as is; only when it is
                // null is a message derived from STATUS.
                if(status !=null){
                    tbackeduplist.add(status);
                }
                else{
                    String resStatus = String.valueOf( ds.getValue("STATUS"));
                    // Only a STATUS of exactly "NOTREADY" reports a missing credential; a null
                    // status, or any other status, reports that no backup was performed.
                    if(resStatus ==null || "null".equals(resStatus) || !("NOTREADY".equals(resStatus)) ) {
                        tbackeduplist.add(NmsUtil.GetString("ncm.InventoryImageTr.No_Backup_Performed"));
                    }
                    else{
                        tbackeduplist.add(NmsUtil.GetString("ncm.InventoryImageTr.No_Credential"));
                    }
                }
                String imgIcon = (String) ds.getValue("IMAGEICON");
                // IMAGEICON must be non-null and hold at least three slash-separated parts; only
                // the third is kept. For example "images/ncm/router.png" gives
                // "/apiclient/fluidicv2/img/ncm/router.png".
                String[] img = imgIcon.split("/");
                tbackeduplist.add("/apiclient/fluidicv2/img/ncm/"+img[2]);
                tbackeduplist.add(ds.getValue("OPERATIONSTATUS"));
                tbackeduplist.add(ds.getValue("STATUS"));

                tbackeduplist.add(ds.getValue("ADDRESS"));
                
                //add the probe name for the RESOURCEID to the grid row
                NCMEEUtil.getInstance().addProbeNameToGridList(tbackeduplist, ds.getValue("RESOURCEID").toString());
                 tbackedupmap.put("cell", tbackeduplist);
                backeduplist.add(tbackedupmap);
            }
            backedupmap.put("rows", backeduplist);
        }
        catch(Exception e){
            LOGGER.log(Level.SEVERE,"Exception is:",e);
        }
        finally{
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }

        return backedupmap;
    }
    
    public void importRuleXML(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params,  importRuleXML(params));
    }
    
    /**
     * Method to validate ImportRule Via XML and set the corresponding message.
     * @param params
     * @return
     * @throws Exception 
     */
    public Map importRuleXML(ApiRequestParams params) throws Exception{
        XMLUtil xmlUtil = XMLUtil.getInstance();
        boolean isSuccess=true;
        String statusMsg = NmsUtil.GetString("jsp.commonstr.compRuleSuccess");
        HashMap details = new HashMap();
        try{
            InputStream is = RESTApiQueryUtil.getInstance().getFileInputStream(params);
            Document doc = xmlUtil.getDocforParsingXMLfromIs(is);
            NodeList nList = doc.getElementsByTagName("RULE");
            // The result is stored under the key "Reuslt", spelled exactly as written here.
            details.put("Reuslt",addRulefromXML(nList,params.csUName));
        }
        catch(Exception e){
            LOGGER.log(Level.SEVERE,"Exception while importing Rule Via XML",e);
            statusMsg = NCMClientUtil.removeSuccessWithFailure(statusMsg);
            isSuccess=false;
        }
        details.put("statusMsg", statusMsg);
        details.put("isSuccess", isSuccess);
        return details;
    }
    
    /**
     * Method to add the Rules read from XML
     * @param nList
     * @param userName
     * @return
     * @throws Exception 
     */
    public Map addRulefromXML(NodeList nList,String userName) throws Exception{
        HashMap details = new HashMap();
        ArrayList ruleList = (ArrayList) importRule(nList,userName);
        for(int i=0;i<ruleList.size();i++){
            HashMap rule = (HashMap) addRule((HashMap)ruleList.get(i));
            // Each pass overwrites "isSuccess", so the map holds only the last rule's result; with
            // no rules the map stays empty.
            details.put("isSuccess",rule.get("isSuccess"));
        }    
        return details;
    }
    
    /**
     * Method to read Rules from XML
     * @param nList
     * @param userName
     * @return
     */
    public List importRule(NodeList nList,String userName){
        XMLUtil xmlUtil = XMLUtil.getInstance();
        ArrayList ruleList = new ArrayList();
        try{
        for (int temp = 0; temp < nList.getLength(); temp++) {

                Node nNode = nList.item(temp);
                LOGGER.log(Level.FINEST, "Current Element :" + nNode.getNodeName());

                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                    
                    HashMap details = new HashMap();
                    Element eElement = (Element) nNode;
                    
                    details.put("UserName",userName);
                    boolean isBlockConfig = false;
                    details.put("COMPRULE_NAME",xmlUtil.getTextFromNode(eElement, "RULE_NAME"));
                    details.put("COMPRULE_DESCR",xmlUtil.getTextFromNode(eElement, "RULE_DESCRIPTION"));
                    details.put("REMEDIATION_DESCR",xmlUtil.getTextFromNode(eElement, "REMEDIATION_DESCRIPTION"));
                    details.put("VIOLATION_SEVERITY",xmlUtil.getTextFromNode(eElement, "VIOLATION_SEVERITY"));
                    String tempName = xmlUtil.getTextFromNode(eElement, "REMEDIATION_TEMPLATE_NAME");
                    long tempId = 0L;
                    // The name "None" means no remediation template and keeps the id at 0, which
                    // is then stored as the string "0".
                    if (!tempName.equals("None")){
                    	tempId = RESTApiQueryUtil.getInstance().getTemplateID(tempName);
                    }
                    details.put("REMEDIATION_TEMPLATE",String.valueOf(tempId));
                    NodeList criList = eElement.getElementsByTagName("CRITERIA");
                    LOGGER.log(Level.SEVERE,"criList :" + criList.getLength());
                    for (int critemp=0; critemp < nList.getLength(); critemp++) {

                        Node criNode = nList.item(temp);
                        if (criNode.getNodeType() == Node.ELEMENT_NODE) {
                            HashMap tempMap = new HashMap();
                            Element criElement = (Element) criNode;
                            String criteriaType = xmlUtil.getTextFromNode(criElement, "TYPE");
                            details.put("CRITERIA_TYPE", criteriaType);
                            // Block criteria carry their start and end lines and a block
                            // condition, and also take the advanced criteria list below.
                            isBlockConfig = criteriaType.equals("AdvancedBlockCriteria");
                            if(isBlockConfig){
                                LOGGER.log(Level.SEVERE, "START_BLOCK_CONFIG :" + xmlUtil.getTextFromNode(criElement, "START_BLOCK_CONFIG"));
                                details.put("START_BLOCK_CONFIG", xmlUtil.getTextFromNode(criElement, "START_BLOCK_CONFIG"));
                                details.put("END_BLOCK_CONFIG",xmlUtil.getTextFromNode(criElement, "END_BLOCK_CONFIG"));
                                details.put("BLOCK_CONDITION",xmlUtil.getTextFromNode(criElement, "BLOCK_CONDITION"));
                                details.put("BLOCK_CONDITION_VALUE",xmlUtil.getTextFromNode(criElement, "BLOCK_CONDITION_VALUE"));
                            }
                            // The simple condition text is stored as its numeric code, turned into
                            // a string.
                            if(criteriaType.equals("Simple")){
                                details.put("SIMPLE_CONDITION",String.valueOf(RESTApiQueryUtil.getInstance().compRuleConditiontoCode(xmlUtil.getTextFromNode(criElement, "SIMPLE_CONDITION"))));
                                details.put("SIMPLE_PATTERN",xmlUtil.getTextFromNode(criElement, "SIMPLE_PATTERN"));
                                details.put("SIMPLE_ALLOWED_COUNT",xmlUtil.getTextFromNode(criElement, "SIMPLE_ALLOWED_COUNT"));
                            }
                            // Both advanced criteria types store their sub-criteria as a JSON
                            // array string.
                            if(criteriaType.equals("Advanced")||criteriaType.equals("AdvancedBlockCriteria")){
                                details.put("CRITERIA_LIST",advCriteriaMap(criElement,"CRITERIA_LIST"));
                            }
                        }
                    }
                    LOGGER.log(Level.SEVERE, "Rule in temp is:"+ temp);
                    ruleList.add(details);
                }
            }
        }
        catch(Exception e){
            LOGGER.log(Level.SEVERE,"Exception is:",e);
        }
        return ruleList;
    }
    
    /**
     * Builds a JSON array string from the CRITERIA_LIST elements below the given element.
     */
    public String advCriteriaMap(Element eElement,String name){
        XMLUtil xmlUtil = XMLUtil.getInstance();
        ArrayList list = new ArrayList();
        // Every CRITERIA_LIST element at any depth below eElement is read; the name argument is
        // not used for the lookup.
        NodeList criteriaNodeList = eElement.getElementsByTagName("CRITERIA_LIST");
        for (int temp = 0; temp < criteriaNodeList.getLength(); temp++) {
            Node cNode = criteriaNodeList.item(temp);
              if (cNode.getNodeType() == Node.ELEMENT_NODE) {
                  Element cElement = (Element) cNode;
                  
                  HashMap details = new HashMap();
                  LOGGER.log(Level.FINEST, "operator :" + xmlUtil.getTextFromNode(cElement, "OPERATOR"));
                  details.put("operator",xmlUtil.getTextFromNode(cElement, "OPERATOR"));
                  details.put("allowedCount",xmlUtil.getTextFromNode(cElement, "ALLOWED_COUNT"));
                  details.put("condition",RESTApiQueryUtil.getInstance().compRuleConditiontoCode(xmlUtil.getTextFromNode(cElement, "CONDITION")));
                  details.put("pattern",xmlUtil.getTextFromNode(cElement, "PATTERN"));
                  list.add(details);
              }
        }
        // Each element of the array is one map holding operator, allowedCount, condition and
        // pattern; no matching elements give "[]".
        JSONArray jsonObj = new JSONArray(list);
        return jsonObj.toString();
    }
    
    public void importRGXML(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params,  importRGXML(params));
    }
    
    /**
     * Method to validate ImportRuleGroup Via XML and set the corresponding message.
     * @param params
     * @return
     * @throws Exception 
     */
    public Map importRGXML(ApiRequestParams params) throws Exception{
        XMLUtil xmlUtil = XMLUtil.getInstance();
        boolean isSuccess=true;
        String statusMsg = NmsUtil.GetString("jsp.commonstr.compRGSuccess");
        HashMap details = new HashMap();
        try{
            InputStream is = RESTApiQueryUtil.getInstance().getFileInputStream(params);
            Document doc = xmlUtil.getDocforParsingXMLfromIs(is);
            NodeList nList = doc.getElementsByTagName("RULEGROUP");
            details.put("Reuslt",addRGfromXML(nList,params.csUName));
        }
        catch(Exception e){
            LOGGER.log(Level.SEVERE,"Exception while importing RuleGroup Via XML",e);
            statusMsg = NCMClientUtil.removeSuccessWithFailure(statusMsg);
            isSuccess=false;
        }
        details.put("statusMsg", statusMsg);
        details.put("isSuccess", isSuccess);
        return details;
    }
    /**
     * Method to add the RuleGroups read from XML
     * @param nList
     * @param userName
     * @return
     * @throws Exception 
     */
    public Map addRGfromXML(NodeList nList,String userName) throws Exception{
        HashMap details = new HashMap();
        ArrayList rgList = (ArrayList) importRG(nList,userName);
        for(int i=0;i<rgList.size();i++){
            HashMap ruleGroup = (HashMap) addRuleGroup((HashMap)rgList.get(i),false);
            // Each pass overwrites "isSuccess", so the map holds only the last group's result;
            // with no groups the map stays empty.
            details.put("isSuccess",ruleGroup.get("isSuccess"));
        }
        return details;
    }
    
    /**
     * Method to read RuleGroups from XML, adding their Rules first
     * @param nList
     * @param userName
     * @return
     */
    public List importRG(NodeList nList,String userName){
        XMLUtil xmlUtil = XMLUtil.getInstance();
        ArrayList rgList = new ArrayList();
        try{
        for (int temp = 0; temp < nList.getLength(); temp++) {
                Node nNode = nList.item(temp);
                LOGGER.log(Level.FINEST, "Current Element :" + nNode.getNodeName());
                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                    HashMap details = new HashMap();
                    Element eElement = (Element) nNode;
                    details.put("UserName", userName);
                    details.put("RULEGROUP_NAME",xmlUtil.getTextFromNode(eElement, "RULEGROUP_NAME"));
                    details.put("RULEGROUP_DESCR",xmlUtil.getTextFromNode(eElement, "RULEGROUP_DESCRIPTION"));
                    NodeList ruleNodeList = eElement.getElementsByTagName("RULE");
                    // The group's rules are stored before their ids are looked up by RULE_NAME, so
                    // rules defined inside the group can be found in the next step.
                    addRulefromXML(ruleNodeList, userName);
                    details.put("COMPRULE_ID",getIdsFromNodeList(ruleNodeList,"RULE_NAME", false));
                    LOGGER.log(Level.SEVERE, "RuleGroup in temp is:"+ temp);
                    rgList.add(details);
                }
            }
        }
        catch(Exception e){
            LOGGER.log(Level.SEVERE,"Exception is:",e);
        }
        return rgList;
    }
    
    /**
     * Looks up the ids of the rules (or rule groups when isRg is true) named in the given nodes.
     * @param nList
     * @param nodeName
     * @param isRg
     * @return
     * @throws Exception 
     */
    public List getIdsFromNodeList(NodeList nList,String nodeName,boolean isRg) throws Exception{
        XMLUtil xmlUtil = XMLUtil.getInstance();
        ArrayList idList = new ArrayList();
        
        for (int i = 0; i < nList.getLength(); i++) {
            Node nNode = nList.item(i);
            LOGGER.log(Level.FINEST, "Current Element :" + nNode.getNodeName());
            if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                Element eElement = (Element) nNode;
                // isRg chooses between looking up rule group ids and rule ids by the text of
                // nodeName; one id is added for each element node, in document order.
                if (isRg){	
                	idList.add(RESTApiQueryUtil.getInstance().getRGID(xmlUtil.getTextFromNode(eElement, nodeName)));
                }
                else{
                	idList.add(RESTApiQueryUtil.getInstance().getRuleID(xmlUtil.getTextFromNode(eElement, nodeName)));
                }
            }
        }
        
        return idList;
    }
    
    public void importPolicyXML(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params,  importPolicyXML(params));
    }
    
    /**
     * Method to validate ImportPolicy Via XML and set the corresponding message.
     * @param params
     * @return
     * @throws Exception 
     */
    public Map importPolicyXML(ApiRequestParams params) throws Exception{
        XMLUtil xmlUtil = XMLUtil.getInstance();
        boolean isSuccess=true;
        String statusMsg = NmsUtil.GetString("jsp.commonstr.compPolicySuccess");
        HashMap details = new HashMap();
        try{
            InputStream is = RESTApiQueryUtil.getInstance().getFileInputStream(params);
            Document doc = xmlUtil.getDocforParsingXMLfromIs(is);
            NodeList nList = doc.getElementsByTagName("POLICY");
            details.put("Reuslt",addPolicyfromXML(nList,params.csUName));
        }
        catch(Exception e){
            LOGGER.log(Level.SEVERE,"Exception while importing Policy Via XML",e);
            statusMsg = NCMClientUtil.removeSuccessWithFailure(statusMsg);
            isSuccess=false;
        }
        details.put("statusMsg", statusMsg);
        details.put("isSuccess", isSuccess);
        return details;
    }
    
    /**
     * Method to add the Policies read from XML
     * @param nList
     * @param userName
     * @return
     * @throws Exception 
     */
    public Map addPolicyfromXML(NodeList nList,String userName) throws Exception{
        HashMap details = new HashMap();
        ArrayList policyList = (ArrayList) importPolicy(nList,userName);
        for(int i=0;i<policyList.size();i++){
            HashMap policy = (HashMap) addCompPolicy((HashMap)policyList.get(i));
            // Each pass overwrites "isSuccess", so the map holds only the last policy's result;
            // with no policies the map stays empty.
            details.put("isSuccess",policy.get("isSuccess"));
        }
        return details;
    }
    
    /**
     * Method to read Policies from XML, adding their RuleGroups first
     * @param nList
     * @param userName
     * @return
     */
    public List importPolicy(NodeList nList,String userName){
        XMLUtil xmlUtil = XMLUtil.getInstance();
        ArrayList rgList = new ArrayList();
        try{
        for (int temp = 0; temp < nList.getLength(); temp++) {
                Node nNode = nList.item(temp);
                LOGGER.log(Level.FINEST, "Current Element :" + nNode.getNodeName());
                if (nNode.getNodeType() == Node.ELEMENT_NODE) {

                    HashMap details = new HashMap();
                    Element eElement = (Element) nNode;
                    details.put("UserName",userName);
                    details.put("COMPPOLICY_NAME",xmlUtil.getTextFromNode(eElement, "POLICY_NAME"));
                    details.put("COMPPOLICY_DESCR",xmlUtil.getTextFromNode(eElement, "POLICY_DESCRIPTION"));
                    details.put("CONFIG_TYPE",xmlUtil.getTextFromNode(eElement, "POLICY_CONFIG_TYPE"));
                    details.put("COMP_CRITERIA",xmlUtil.getTextFromNode(eElement, "POLICY_CRITERIA"));
                    
                    NodeList ruleNodeList = eElement.getElementsByTagName("RULEGROUP");
                    // The policy's rule groups, and through them their rules, are stored before
                    // their ids are looked up by RULEGROUP_NAME in the next step.
                    addRGfromXML(ruleNodeList, userName);
                    details.put("COMPRULEGROUP_ID",getIdsFromNodeList(ruleNodeList,"RULEGROUP_NAME",true));
                    rgList.add(details);
                }
            }
        }
        catch(Exception e){
            LOGGER.log(Level.SEVERE,"Exception is:",e);
        }
        return rgList;
    }
    
    /**
     * Exports the requested rules as Rules.xml.
     * @param params
     * @param req
     * @param res
     * @throws Exception
     */
    public void ruleXML(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        // COMPRULE_ID is turned into an array of ids, and each listed rule is written into the
        // exported document.
        Long[] compRuleId = RESTApiQueryUtil.getInstance().getAsLongArray(params.request.getParameter("COMPRULE_ID"));
        XMLUtil xmlUtil = XMLUtil.getInstance();
        Document doc = xmlUtil.getDocumentforXML();
        // The built rules element becomes the document root, so it must be appended only once and
        // before the document is normalized.
        doc.appendChild(ruleXML(doc,compRuleId));
        String xmlString = xmlUtil.normalizeXML(doc);
        // The normalized XML is sent in the response as a download named Rules.xml.
        xmlUtil.exportXMLFile(params.response,"Rules.xml",xmlString);
    }

    
    /**
     * This builds one RULE element per ID that has rule data and appends them under a single RULES
     * element. IDs with no rule data produce no element, so the output can have fewer RULE entries
     * than IDs.
     */
    public Element ruleXML(Document doc,Long[] compRuleId) throws Exception{
           LOGGER.finest("Rule XML in ComplianceRestAPIModule");
           XMLUtil xmlUtil = XMLUtil.getInstance();
           Element rules=xmlUtil.createElement(doc,"RULES");
           for(int i=0;i<compRuleId.length;i++){
               long remediation_templateID=0l;
               String advOccurence     = "0";
               String criteriaType     = "Simple";
               boolean isBlockConfig = false;
               DataObject ruleDataDO=null;
               // The template list is re-read for every rule ID and is used only to resolve the
               // remediation template name.
               DataObject customTemplateDO = CustomTemplateUtil.getInstance().getAllCustomTemplates();
               
               if(compRuleId!=null && !compRuleId.equals("new")){
                  ruleDataDO=ComplianceUtil.getInstance().getCompRuleData(compRuleId[i]);
                  LOGGER.finest("Compliance Rule Data DO : "+ruleDataDO);
               }
               if(ruleDataDO!=null){
                   Element rule =xmlUtil.createElement(doc,"RULE");
                   Row compRow=ruleDataDO.getFirstRow("NCMComplianceRule");
                   rule.appendChild(xmlUtil.createNodewithText(doc,"RULE_NAME",( String)compRow.get("COMPRULE_NAME")));
                   rule.appendChild(xmlUtil.createNodewithText(doc,"RULE_DESCRIPTION",( String)compRow.get("DESCRIPTION")));
                   rule.appendChild(xmlUtil.createNodewithText(doc,"REMEDIATION_DESCRIPTION",(String)compRow.get("REMEDIATION_DESCR")));
                   rule.appendChild(xmlUtil.createNodewithText(doc,"VIOLATION_SEVERITY",( String)compRow.get("VIOLATION_SEVERITY")));

                   try {
                        // Casting a missing REMEDIATION_TEMPLATE_ID to Long and unboxing it throws
                        // NullPointerException, so the value falls back to 0.
                        remediation_templateID = (Long)compRow.get("REMEDIATION_TEMPLATE_ID");
                   }catch(NullPointerException npe) {
                        remediation_templateID = 0l;
                        LOGGER.log(Level.SEVERE,"TEMPLATE EXCEPTION CHECK",npe);
                   }
                   String tempName="None";
                   LinkedHashMap customTemplateMap = new LinkedHashMap();
                   Row ctRow = null;

                   if (customTemplateDO != null && customTemplateDO.containsTable("NCMTemplate")) {
                        // Key "0" maps to the localized "none" label, so a rule with template ID 0
                        // gets that label as its template name.
                        customTemplateMap.put("0", NmsUtil.GetString("webclient.compliance.configlet.none"));
                        ArrayList templateIDs =  CustomTemplateUtil.getInstance().getAllCustomTemplateIds();
                        String templID = null;

                        Iterator itr = templateIDs.iterator();
                        while(itr.hasNext()) {
                            templID = (String) itr.next();
                            // Each template ID must have a matching NCMTemplate row in
                            // customTemplateDO. Otherwise ctRow is null and the put throws.
                            Criteria cri = new Criteria(new Column("NCMTemplate", "TEMPLATE_ID"),templID, 0);
                            ctRow = customTemplateDO.getRow("NCMTemplate", cri);
                            // Keys are stored as strings so the lookup below can use
                            // Long.toString(remediation_templateID).
                            customTemplateMap.put(ctRow.get("TEMPLATE_ID").toString(), ctRow.get("TEMPLATE_NAME"));
                        }
                   }
                   try {
                        remediation_templateID = (Long)compRow.get("REMEDIATION_TEMPLATE_ID");
                   }catch(NullPointerException npe) {
                        remediation_templateID = 0l;
                   }
                   if(remediation_templateID>=0){
                       // When the template table is absent, the map is empty and the element is
                       // created with a null text value.
                       rule.appendChild(xmlUtil.createNodewithText(doc,"REMEDIATION_TEMPLATE_NAME",(String)customTemplateMap.get(Long.toString(remediation_templateID))));
                   }
                   criteriaType = (String) compRow.get("CRITERIA_TYPE");
                   new HashMap();
                   Element criteria=xmlUtil.createElement(doc,"CRITERIA");
                   // CRITERIA_TYPE is expected to be "Simple", "Advanced" or
                   // "AdvancedBlockCriteria". Any other value emits only the TYPE element inside
                   // CRITERIA.
                   isBlockConfig = ( criteriaType.equals("AdvancedBlockCriteria") );
                   if(isBlockConfig) {
                       criteria.appendChild(xmlUtil.createNodewithText(doc,"START_BLOCK_CONFIG", (String) compRow.get("BLOCK_START")));
                       criteria.appendChild(xmlUtil.createNodewithText(doc,"END_BLOCK_CONFIG", (String) compRow.get("BLOCK_END")));
                       criteria.appendChild(xmlUtil.createNodewithText(doc,"BLOCK_CONDITION", (String) compRow.get("BLOCK_CONDITION")));
                       criteria.appendChild(xmlUtil.createNodewithText(doc,"BLOCK_CONDITION_VALUE", (String) compRow.get("BLOCK_COND_VALUE")));
                   }
                   if ( criteriaType.equals("Simple")) {
                       // A simple rule uses only the first criteria row, and any further rows are
                       // ignored.
                       Row compCriteriaRow = ruleDataDO.getFirstRow("NCMCompRuleCriteria");
                       String conditionDisp = null;
                       int condition = (Integer) compCriteriaRow.get("CONDITION");
                       criteria.appendChild(xmlUtil.createNodewithText(doc,"SIMPLE_CONDITION",RESTApiQueryUtil.getInstance().compRuleCodetoCondition(condition)));
                       criteria.appendChild(xmlUtil.createNodewithText(doc,"SIMPLE_PATTERN", (String) compCriteriaRow.get("PATTERN")));
                       criteria.appendChild(xmlUtil.createNodewithText(doc,"SIMPLE_ALLOWED_COUNT", (String)compCriteriaRow.get("ALLOWED_COUNT")));
                   }
                   // Block criteria emit both the block fields above and the full CRITERIA_LIST,
                   // one element per criteria row.
                   if ( criteriaType.equals("Advanced") || criteriaType.equals("AdvancedBlockCriteria")) {
                       Iterator itr = ruleDataDO.getRows("NCMCompRuleCriteria");
                       Row criteriaRow = null;
                       String op = null;
                       int condition = 80;
                       String conditionDisp = null;
                       String pattern = null;
                       new ArrayList();
                       while (itr.hasNext()) {
                          Element criterialist=xmlUtil.createElement(doc,"CRITERIA_LIST");
                          criteriaRow = (Row) itr.next();
                          new HashMap();
                          op = (String) criteriaRow.get("OPERATOR");
                          advOccurence = (String) criteriaRow.get("ALLOWED_COUNT");
                          // An operator stored as "NA" is exported as "or".
                          if (op.equals("NA"))
                          {
                                  op = "or";
                          }
                          criterialist.appendChild(xmlUtil.createNodewithText(doc,"OPERATOR",op));
                          criterialist.appendChild(xmlUtil.createNodewithText(doc,"ALLOWED_COUNT",advOccurence));
                          condition = (Integer) criteriaRow.get("CONDITION");
                          LOGGER.log(Level.SEVERE, "condition:" + condition);
                          criterialist.appendChild(xmlUtil.createNodewithText(doc,"CONDITION",RESTApiQueryUtil.getInstance().compRuleCodetoCondition(condition)));
                          pattern = (String) criteriaRow.get("PATTERN");
                          criterialist.appendChild(xmlUtil.createNodewithText(doc,"PATTERN",pattern));
                          xmlUtil.appendChildtoParent(criteria,criterialist);
                       }

                   }

                   // TYPE is appended after the criteria details, so it is the last child of
                   // CRITERIA.
                   criteria.appendChild(xmlUtil.createNodewithText(doc,"TYPE",criteriaType));
                   xmlUtil.appendChildtoParent(rule,criteria);
                   xmlUtil.appendChildtoParent(rules,rule);
               }

           }
           return rules;
    }

         public void ruleGroupXML(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception{
             Long[] compRuleGrpId=RESTApiQueryUtil.getInstance().getAsLongArray(params.request.getParameter("COMPRULEGROUP_ID"));
             XMLUtil xmlUtil = XMLUtil.getInstance();
             Document doc = xmlUtil.getDocumentforXML();
             // The returned RULEGROUPS element becomes the document root.
             doc.appendChild(ruleGroupXML(doc,compRuleGrpId));

             String xmlString = xmlUtil.normalizeXML(doc);
             xmlUtil.exportXMLFile(params.response,  "RuleGroups.xml", xmlString);
         }

         public Element ruleGroupXML(Document doc, Long[] compRuleGrpId) throws Exception{
              XMLUtil xmlUtil = XMLUtil.getInstance();
              LOGGER.finest("RuleGroup XML in ComplianceRestAPIModule");
              Element ruleGroups=xmlUtil.createElement(doc,"RULEGROUPS");
             // Each group is built inside its own try, so a failing group is logged and skipped
             // while the rest are still exported. A failure partway through leaves that group out
             // entirely, because the append happens last.
             for (int i=0;i<compRuleGrpId.length;i++){
                try{
                  Element ruleGroup=xmlUtil.createElement(doc,"RULEGROUP");
                  // A null ID still yields an empty RULEGROUP element.
                  if(compRuleGrpId[i]!=null){
                      DataObject compRuleGrpDO=getRuleGroupData(compRuleGrpId[i]);
                      LOGGER.finest("Compliance Rule Group Data DO : "+compRuleGrpDO);
                      Row ruleGrp=compRuleGrpDO.getFirstRow("NCMCompRuleGroup");
                      ruleGroup.appendChild(xmlUtil.createNodewithText(doc,"RULEGROUP_NAME",( String)ruleGrp.get("COMPRULEGROUP_NAME")));
                      ruleGroup.appendChild(xmlUtil.createNodewithText(doc,"RULEGROUP_DESCRIPTION",( String)ruleGrp.get("DESCRIPTION")));
                      Iterator itr=compRuleGrpDO.getRows("NCMRuleGroupToRuleMap");
                      Row ruleGrpToRule=null;
                      List rules=new ArrayList();
                      while(itr.hasNext()){
                        ruleGrpToRule=(Row)itr.next();
                        rules.add(ruleGrpToRule.get("COMPRULE_ID"));
                      }
                      // The rule IDs are passed in list toString form, for example "[5, 9]".
                      Long [] ruleIds=RESTApiQueryUtil.getInstance().getAsLongArray(rules.toString());
                      xmlUtil.appendChildtoParent(ruleGroup,ruleXML(doc,ruleIds));
                  }
                  
                  xmlUtil.appendChildtoParent(ruleGroups,ruleGroup);
                }
                catch(Exception e)
                {
                    LOGGER.log(Level.SEVERE, "Exception is:",e);
                }

            }
            return ruleGroups;
         }

         public void policyXML(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception{

              Long[] compPolicyId=RESTApiQueryUtil.getInstance().getAsLongArray(params.request.getParameter("COMPPOLICY_ID"));
              XMLUtil xmlUtil = XMLUtil.getInstance();
              Document doc = xmlUtil.getDocumentforXML();
              // The returned POLICIES element becomes the document root.
              doc.appendChild(policyXML(doc,compPolicyId));

              String xmlString = xmlUtil.normalizeXML(doc);
              xmlUtil.exportXMLFile(params.response,  "Policies.xml", xmlString);
         }

         public Element policyXML(Document doc,Long[] compPolicyId) throws Exception{

             XMLUtil xmlUtil = XMLUtil.getInstance();
             Element policys=xmlUtil.createElement(doc,"POLICIES");

             // Unlike rule groups, there is no per-item try here. An exception from one policy
             // aborts the whole export.
             for(int i=0;i<compPolicyId.length;i++){
                DataObject compPolicyDO=null;
                 new HashMap();
                 LOGGER.finest("Policy XML in ComplianceRestAPIModule");
                // A null policy ID produces no POLICY element at all.
                if(compPolicyId[i]!=null){
                    compPolicyDO=getPolicyData(compPolicyId[i]);
                    LOGGER.finest("Compliance Policy Data DO : "+compPolicyDO);
                    Iterator itr=compPolicyDO.getRows("NCMPolicyToRuleGrpMap");
                    Row policytoRuleGrp=null;
                    List rulesGroups=new ArrayList();
                    while(itr.hasNext()){
                       policytoRuleGrp=(Row)itr.next();
                       rulesGroups.add(policytoRuleGrp.get("COMPRULEGROUP_ID"));
                    }
                    // Rule group IDs are passed in list toString form, for example "[3, 4]". They
                    // are nested under the policy as a RULEGROUPS element.
                    Long [] ruleGrpIds=RESTApiQueryUtil.getInstance().getAsLongArray(rulesGroups.toString());
                    Element policy=xmlUtil.createElement(doc,"POLICY");
                    Row policyRow=compPolicyDO.getFirstRow("NCMCompliancePolicy");
                    policy.appendChild(xmlUtil.createNodewithText(doc,"POLICY_NAME",( String)policyRow.get("COMPPOLICY_NAME")));
                    policy.appendChild(xmlUtil.createNodewithText(doc,"POLICY_DESCRIPTION",( String)policyRow.get("DESCRIPTION")));
                    policy.appendChild(xmlUtil.createNodewithText(doc,"POLICY_CONFIG_TYPE",( String)policyRow.get("CONFIG_TYPE")));
                    policy.appendChild(xmlUtil.createNodewithText(doc,"POLICY_CRITERIA",( String)policyRow.get("COMPLIANCE_CRITERIA")));
                    xmlUtil.appendChildtoParent(policy,ruleGroupXML(doc,ruleGrpIds));
                    xmlUtil.appendChildtoParent(policys,policy);
                }
              }
              return policys;
           }

    public void exeRulesInPolicy(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception{
        params.resp.sendMapResponse(params, rulesInPolicy(params));
    }

    public HashMap rulesInPolicy(ApiRequestParams params) {
        HashMap map = new HashMap();

        // Long.valueOf throws NumberFormatException when COMPPOLICY_ID is absent or not numeric.
        // That happens before any query runs, so the caller gets an exception and no map.
        Long compPolicyId = Long.valueOf(params.request.getParameter("COMPPOLICY_ID"));
        ArrayList list = new ArrayList();
        boolean addCompliant = true;
        boolean addViolation = true;
        boolean addNA = true;
        // An unknown or absent complianceType leaves all three flags true. Each known option
        // clears exactly two flags, so at least one always stays set.
        if(params.request.getParameter("complianceType") != null ) {
            String  option  = params.request.getParameter("complianceType");
            Criteria statusCri = null;
            if ( option.equals("VIOLATED_RULES_ONLY")) {
                addCompliant = false;
                addNA = false;
            }
            else if ( option.equals("COMPLIANT_RULES_ONLY")) {
                addViolation = false;
                addNA        = false;
            }
            else if ( option.equals("DATA_NOT_AVAIL")) {
                addViolation = false;
                addCompliant = false;
            }
        }
        long[] resIds = null;
        String resIdCriteria = "";
        int totalCount=0;
        try{
            // If the resource lookup throws, resIdCriteria stays "" and totalCount stays 0. The
            // per-rule counts below then stay at their zero defaults.
            resIds = ComplianceUtil.getInstance().getResourcesForPolicy(compPolicyId, params.csUId);
            resIdCriteria = NCMAPIUtil.getInstance().getCommaSeparatedString(resIds);
            totalCount = resIds.length;
        }catch(Exception e){}

        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        ResultSet rs = null;
        PreparedStatement stmt = null;
        Map ruleCompMap = new HashMap();
        Map ruleViolationMap = new HashMap();


        try {
            // This returns one row per (rule, STATUS) pair, counting distinct device names across
            // the policy's resources. A rule whose devices are all compliant has only a
            // true-STATUS row.
            String queryRuleDist = "select COMPRULE_ID, STATUS, count(distinct RESOURCENAME) "
                    + "from NCMDevices "
                    + "inner join NCMResourcePolicyMap on NCMDevices.RESOURCEID = NCMResourcePolicyMap.RESOURCEID "
                    + "inner join NCMResourceRGroupMap on NCMResourcePolicyMap.RESOURCE_POLICY_ID=NCMResourceRGroupMap.RESOURCE_POLICY_ID "
                    + "inner join NCMResourceRuleMap on NCMResourceRGroupMap.RESOURCE_RULEGROUP_ID=NCMResourceRuleMap.RESOURCE_RULEGROUP_ID "
                    + "where NCMDevices.RESOURCEID in ( "+ resIdCriteria + " ) and NCMResourcePolicyMap.COMPPOLICY_ID = ? group by "
                    + "STATUS,COMPRULE_ID order by COMPRULE_ID";

            conn = relapi.getConnection();
            stmt = conn.prepareStatement(queryRuleDist);
            stmt.setLong(1, compPolicyId);
            rs = stmt.executeQuery();
            while (rs.next()) {
                // A rule ID appears at most once per status because of the group by. A later put
                // therefore never overwrites an earlier one for the same status.
                Long ruleId = rs.getLong(1);
                Boolean status = rs.getBoolean(2);
                // a true STATUS counts the devices as compliant, otherwise as violating
                if (status) {
                    ruleCompMap.put(ruleId, rs.getLong(3));
                } else {
                    ruleViolationMap.put(ruleId, rs.getLong(3));
                }
            }
        }catch(Exception e) {
           LOGGER.log(Level.SEVERE, "Exception while getting compliant and violation map", e);
        }finally {
           RESTApiQueryUtil.getInstance().closeResultSet(rs);
           RESTApiQueryUtil.getInstance().closePreparedStatement(stmt);
           NCMServerUtil.closeConnection(conn);
           }

        String query = "select COMPPOLICY_ID,NCMComplianceRule.COMPRULE_ID,NCMComplianceRule.COMPRULE_NAME,NCMTemplate.TEMPLATE_ID,NCMTemplate.TEMPLATE_NAME,"
                +"NCMComplianceRule.DESCRIPTION,NCMComplianceRule.REMEDIATION_DESCR "
                +"from NCMComplianceRule "
                +"join NCMRuleGroupToRuleMap on NCMRuleGroupToRuleMap.COMPRULE_ID=NCMComplianceRule.COMPRULE_ID "
                +"join NCMPolicyToRuleGrpMap on NCMPolicyToRuleGrpMap.COMPRULEGROUP_ID=NCMRuleGroupToRuleMap.COMPRULEGROUP_ID "
                +"left join NCMTemplate on NCMComplianceRule.REMEDIATION_TEMPLATE_ID=NCMTemplate.TEMPLATE_ID "
                +"where COMPPOLICY_ID = ? "
                + "group by COMPPOLICY_ID,NCMComplianceRule.COMPRULE_ID,COMPRULE_NAME,TEMPLATE_NAME,TEMPLATE_ID,NCMComplianceRule.REMEDIATION_DESCR,NCMComplianceRule.DESCRIPTION";
        try {

            // The first block's finally already closed conn, stmt and rs. Fresh ones are opened
            // here and closed again in the second finally.
            conn = relapi.getConnection();
            stmt = conn.prepareStatement(query);
            stmt.setLong(1, compPolicyId);
            rs = stmt.executeQuery();
            while (rs.next()) {
                // The cell order is fixed for the client: ruleId, policyId, rule name,
                // description, violated, compliant, not available, template ID, remediation
                // description, template name.
                ArrayList innerRuleList = new ArrayList();
                HashMap innerRuleMap    = new HashMap();
                Long policyId = rs.getLong(1);
                Long ruleId = rs.getLong(2);
                innerRuleMap.put("id", ruleId);
                innerRuleList.add(ruleId);
                innerRuleList.add(policyId);
                innerRuleList.add(rs.getString(3));
                innerRuleList.add(rs.getString(6));

                Object violCountO = ruleViolationMap.get(ruleId);
                Object compCountO = ruleCompMap.get(ruleId);
                int violCount = 0;
                // The values come from rs.getLong, so they are Long. The Integer branch only
                // matters if another kind of number is stored, and a missing entry counts as 0.
                if (violCountO != null && violCountO instanceof Long) {
                    violCount = ((Long) violCountO).intValue();
                }else if(violCountO != null && violCountO instanceof Integer){
                    violCount = (Integer)violCountO;
                }
                int compCount = 0;
                if (compCountO != null && compCountO instanceof Long) {
                    compCount = ((Long) compCountO).intValue();
                }else if(compCountO != null && compCountO instanceof Integer){
                    compCount = (Integer)compCountO;
                }

                // The known options always keep one flag set, so the else branch is reached only
                // if that changes.
                if(addCompliant || addViolation || addNA)
                {
                    innerRuleList.add(addViolation ? violCount:0);
                    innerRuleList.add(addCompliant ? compCount:0);
                    // Devices with neither status are counted as data not available. For example,
                    // 10 resources with 6 compliant and 3 violating give 1.
                    innerRuleList.add(addNA ? (totalCount-(compCount + violCount)):0);
                }
                else
                {
                    innerRuleList.add(0);
                    innerRuleList.add(0);
                    innerRuleList.add(0);

                }
                // The template comes from a left join. getLong returns 0 for a SQL NULL, so a rule
                // without a remediation template reports template ID 0.
                innerRuleList.add(rs.getLong(4));
                innerRuleList.add(rs.getString(7));
                String tempName=rs.getString(5);
                // A NULL template name from the left join becomes the localized NA text.
                innerRuleList.add(naCheckValue(tempName));
                innerRuleMap.put("cell", innerRuleList);
                list.add(innerRuleMap);
            }

            // "rows" is set only when the rule query completes. On an exception the returned map
            // has no "rows" key.
            map.put("rows", list);
        }catch( Exception e) {
        	LOGGER.log(Level.SEVERE, "Exception is:",e);
        }
        finally
        {
            RESTApiQueryUtil.getInstance().closeResultSet(rs);
            RESTApiQueryUtil.getInstance().closePreparedStatement(stmt);
            NCMServerUtil.closeConnection(conn);
            // The usage statistic is incremented in finally, so it counts failed requests too.
            UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("rule_compliance");
        }


       return map;
    }

    public void exeDevAssocwithRules(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception{
        // This statistic is recorded before the device lookup runs, so it is counted even if that
        // lookup throws.
        UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("rule_compliance_details");
        params.resp.sendMapResponse(params,RESTApiQueryUtil.getInstance().devicesAssociatedwithRules(params));
    }


    /**
     * A null input maps to the localized NA text. Any other string, including "", is returned
     * unchanged.
     */
    public String naCheckValue(String str) throws Exception{
        if( str == null )
            return NmsUtil.GetString("jsp.commonstr.NA");
        else
            return str;
    }

    public void getCompliancePolicyViolations(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception{
        params.resp.sendMapResponse(params, compliancePolicyViolations(params));
    }

	/**
	 * Builds the top-five compliance policy rows for the resources the user can see, shaped as a
	 * jqGrid page with "page" and "rows". Any failure inside the query block returns the map with
	 * only "page" set, so callers must handle a missing "rows" key.
	 */
	public Map compliancePolicyViolations(ApiRequestParams params)
			throws Exception {
		String usedDB = PersistenceInitializer.getConfigurationValue("DBName");
		String queryStr = "";
		RelationalAPI relapi = RelationalAPI.getInstance();
		Connection conn = null;
		List resIdLIst = new ArrayList();
		String resIdStr = params.request.getParameter("ResourceId");
		HashMap map = NCMUserMgmtUtil.getInstance()
				.getAvailableResourcesInfoForUser(params.userId);
		// With a ResourceId parameter, only a resource the user can already access is kept. An
		// unknown or foreign id leaves the list empty rather than falling back to every resource.
		if (resIdStr != null) {
			String reqResId = resIdStr.trim();
			for (Object key : map.keySet()) {
				if (String.valueOf(key).equals(reqResId)) {
					resIdLIst.add(key);
					break;
				}
			}
		} else {
			resIdLIst.addAll(Arrays.asList(map.keySet().toArray()));
		}
		// ridIn is derived from the list's "[a, b]" text by dropping the brackets. For an empty
		// list, "[]" yields "".
		String ridIn = "";
		String ridList = resIdLIst.toString();
		int end = ridList.indexOf("]");
		ridIn = ridList.substring(1, end);
		if (usedDB.equals("mssql")) {
			// Policies 1, 2 and 3 get fixed sort keys of 10002, 10001 and 10000, so they always
			// lead in that order. Every other policy sorts by its summed critical count, for
			// example a policy with 40 criticals falls after those three. Only the first five rows
			// are returned.
			queryStr = "select top 5 NCMCompliancePolicy.COMPPOLICY_ID as COMP_ID,COMPPOLICY_NAME,sum(CRITICAL_COUNT) as CRITICAL_COUNT,sum(MAJOR_COUNT) as MAJOR_COUNT,sum(WARNING_COUNT) as WARNING_COUNT,sum(SUCCESS_COUNT) as SUCCESS_COUNT,DUMMY_COUNT = CASE NCMCompliancePolicy.COMPPOLICY_ID WHEN 1 then 10002 WHEN 2 then 10001 WHEN 3 then 10000 ELSE sum(CRITICAL_COUNT) END from NCMCompliancePolicy inner join NCMResourcePolicyMap on NCMCompliancePolicy.COMPPOLICY_ID=NCMResourcePolicyMap.COMPPOLICY_ID where NCMResourcePolicyMap.RESOURCEID ? and NCMCompliancePolicy.COMPPOLICY_ID in (select COMPPOLICY_ID from NCMPolicyDGMap union select COMPPOLICY_ID from NCMPolicyResourceMap)  group by NCMCompliancePolicy.COMPPOLICY_ID,COMPPOLICY_NAME order by DUMMY_COUNT desc";
		} else if (usedDB.equals("postgres")) {
			// The postgres variant computes dummy_col but orders by policy name descending with
			// limit 5. The two databases can therefore return a different five policies for the
			// same data.
			queryStr = "select NCMCompliancePolicy.COMPPOLICY_ID as COMP_ID,COMPPOLICY_NAME,sum(CRITICAL_COUNT) as CRITICAL_COUNT,sum(MAJOR_COUNT) as MAJOR_COUNT,sum(WARNING_COUNT) as WARNING_COUNT,sum(SUCCESS_COUNT) as SUCCESS_COUNT,case NCMCompliancePolicy.COMPPOLICY_ID  when 1 then  10002 when 2 then  10001 when 3 then  10000 else sum(CRITICAL_COUNT) end as dummy_col from NCMCompliancePolicy inner join NCMResourcePolicyMap on NCMCompliancePolicy.COMPPOLICY_ID=NCMResourcePolicyMap.COMPPOLICY_ID where NCMResourcePolicyMap.RESOURCEID ? and NCMCompliancePolicy.COMPPOLICY_ID in (select COMPPOLICY_ID from NCMPolicyDGMap union select COMPPOLICY_ID from NCMPolicyResourceMap) group by NCMCompliancePolicy.COMPPOLICY_NAME,NCMCompliancePolicy.COMPPOLICY_ID order by NCMCompliancePolicy.COMPPOLICY_NAME desc limit 5";
		}
		JQGridRequestParams jqParams = (JQGridRequestParams) params;
		Map<String, Object> policyMap = new HashMap<String, Object>();
		policyMap.put("page", jqParams.ctx.pageNumber);
		ArrayList policyList = new ArrayList();
		ResultSet compRS = null;
		PreparedStatement st = null;
		try {
			conn = relapi.getConnection();
			// This check uses PureServerUtils and is case-insensitive, unlike the exact "mssql"
			// match used above to pick the query text. Both must agree for the placeholder shape
			// to match the SQL.
			boolean isMssql = (PureServerUtils.getDatabaseName())
					.equalsIgnoreCase("MSSQL");
			// On non-MSSQL databases the whole resource list is bound as one bigint array, so the
			// statement takes exactly one parameter at index 1. MSSQL gets no array and instead
			// has each value bound separately through setValues.
			Array criteria = (((!isMssql) == true) ? conn.createArrayOf(
					"bigint", RESTApiQueryUtil.getInstance().getLongArray(
							resIdLIst)) : null);
			// The "?" after RESOURCEID is rewritten here from the list size and the database flag.
			// It must stay a single placeholder in both query strings, or the binding below will
			// no longer line up.
			queryStr = RESTApiQueryUtil.getInstance().getPreparedStmtForQuery(
					queryStr, resIdLIst.size(), isMssql);
			st = conn.prepareStatement(queryStr);
			if (!isMssql)
				st.setArray(1, criteria);
			else {
				RESTApiQueryUtil.getInstance().setValues(st, resIdLIst);
			}
			compRS = st.executeQuery();
			while (compRS.next()) {
				ArrayList tempPolicyList = new ArrayList();
				HashMap tempPolicyMap = new HashMap();
				tempPolicyMap.put("id", compRS.getString("COMP_ID"));
				tempPolicyList.add(compRS.getString("COMP_ID"));
				tempPolicyList.add(compRS.getString("COMPPOLICY_NAME"));
				tempPolicyList.add(compRS.getString("CRITICAL_COUNT"));
				tempPolicyList.add(compRS.getString("MAJOR_COUNT"));
				tempPolicyList.add(compRS.getString("WARNING_COUNT"));
				tempPolicyList.add(compRS.getString("SUCCESS_COUNT"));
				tempPolicyMap.put("cell", tempPolicyList);
				policyList.add(tempPolicyMap);
			}
			policyMap.put("rows", policyList);
		} catch (Exception e) {
			return policyMap;
		} finally {
			// Resources are closed in reverse order of opening. This also runs on the early return
			// from the catch block.
			NCMServerUtil.closeResultSet(compRS);
			NCMServerUtil.closeStatement(st);
			NCMServerUtil.closeConnection(conn);
		}
		return policyMap;
	}

	/**
	 * Starts a firmware vulnerability data sync and always answers with isSuccess, status and
	 * showMsg, even when it fails.
	 */
	public void startFirmwareVulDataSyncProcess(ApiRequestParams params,
			HttpServletRequest req, HttpServletResponse res) throws Exception {

		UserStatisticsTracker.getInstance()
				.addOrIncrementNCMClientStatistics(
						"fv_start_sync_process");

		boolean isSucess = true;
		String status = "";

		HashMap map = new HashMap();

		try {
			// A sync that is already running is reported through the exception path, so the client
			// sees status "FAILURE", not a distinct code.
			if (NCMFirmVulnManager.getInstance().isSyncProgress()) {
				throw new NCMFirmVulnDataUpdateException(13);
			}

			 if (HttpUtil.testInternetConnectivity()) {
                 // check stratus connectivity
                 if (HttpUtil.testStratusServerConnectivity()) {
                	 		NCMFirmVulnManager.getInstance().startSyncProcess(params.userName, ImportUsersUtil.getRemoteHost(params.request.getRemoteAddr()), true, false);
                 } else {
                     isSucess = false;
                     status = "CONNECTION_FAILURE";
                 }
			 }
			 else {
                 isSucess = false;
                 status = "NOINTERNET";
             }
			// On either connectivity failure, the flag is recorded in SystemProperties and the
			// sync state is set to the same status string the client receives.
			if (!isSucess) {
				SystemProperties.getInstance().put(
						"ncm.stratus.connectionFailure", "true");
				NCMFirmVulnManager.getInstance().updateSyncProgressState(status);

			}

			// For a valid installation with server role 1, a probe database sync is scheduled.
			// This happens even when the connectivity checks above failed.
			if (NCMEEUtil.getInstance().isValidInstallation()
					&& NmsUtil.getServerRole() == 1) {
				NCMMethodScheduler
						.builder(NCMFirmVulnEnterpriseManager.class,
								"syncProbeDb")
						.setExecutor(
								NCMFirmwareVulnerabilityUtil
										.getScheduledExecutor()).schedule();
			}

		} catch (Exception e) {
			isSucess = false;
			status = "FAILURE";
			e.printStackTrace();
		}

		map.put("isSuccess", isSucess);
		map.put("status", status);
		map.put("showMsg", true);
		params.resp.sendMapResponse(params, map);
	}


	public void getFirmwareVulnerabilityGridSeverityCount(ApiRequestParams params,
			HttpServletRequest req, HttpServletResponse res) throws Exception {
		boolean updateDeviceGrp = true;
		params.resp.sendMapResponse(params, RESTApiQueryUtil.getInstance()
				.getFirmVulListAllDashCount(params.csUId, updateDeviceGrp));
	}

	/**
	 * Returns one row per CVE visible to the user, with severity, base score, affected device
	 * count, exploit flag, reference URLs, vulnerability types and summary.
	 */
	public void getFirmVulnDetails(ApiRequestParams params, HttpServletRequest req,
			HttpServletResponse res) throws Exception {
		LinkedHashMap<String, HashMap> cveDetails = new LinkedHashMap();
		Long loginId = params.csUId;

		HashMap finalRowsMap = new HashMap();
		HashMap eachRowMap = new HashMap();
		LinkedList ListOfHashMaps = new LinkedList();

		Connection conn = null;
		DataSet ds = null;
		RelationalAPI relapi = RelationalAPI.getInstance();
		try {
			Criteria resourceIdCri = null;
			Column cveIdCol = new Column("NCMFVVULNERABILITYDETAILS", "CVEID");
			Column baseScoreCol = new Column("NCMFVVULNERABILITYDETAILS",
					"BASESCORE2");
			Column severityNameCol = new Column("NCMFVSeverityDetails",
					"SEVERITYNAME");
			Column urlCol = new Column("NCMFVREFERENCELINKS", "URL");
			Column vulIdCol = new Column("NCMFVVULNERABILITYDETAILS", "VULID");
			SelectQuery sq = new SelectQueryImpl(new Table("VULNERABLEDEVICES"));
			sq.addSelectColumn(cveIdCol);
			sq.addSelectColumn(baseScoreCol);
			sq.addSelectColumn(severityNameCol);
			sq.addSelectColumn(vulIdCol);
			sq.addSelectColumn(urlCol);
			Join join1 = new Join("VULNERABLEDEVICES",
					"NCMFVVULNERABILITYDETAILS", new String[] { "VULID" },
					new String[] { "VULID" }, 2);
			sq.addJoin(join1);
			Join join2 = new Join("NCMFVVULNERABILITYDETAILS",
					"NCMFVSeverityDetails", new String[] { "SEVERITYID" },
					new String[] { "SEVERITYID" }, 2);
			sq.addJoin(join2);
			Join join3 = new Join("NCMFVVULNERABILITYDETAILS",
					"NCMFVCVETOREFLINKS", new String[] { "VULID" },
					new String[] { "VULID" }, 1);
			sq.addJoin(join3);
			Join join4 = new Join("NCMFVCVETOREFLINKS",
					"NCMFVREFERENCELINKS", new String[] { "URLID" },
					new String[] { "URLID" }, 1);
			sq.addJoin(join4);
            // TYPENAME is grouped on below, so addSqlVulType has to bring NCMCVETypeDetails into
            // the query first.
            RESTApiQueryUtil.getInstance().addSqlVulType(sq);
			List list = new ArrayList();
			list.add(cveIdCol);
			list.add(baseScoreCol);
			list.add(severityNameCol);
			list.add(urlCol);
			list.add(vulIdCol);
            list.add(new Column("NCMCVETypeDetails", "TYPENAME"));
			// The count is of distinct resources per group. Because URL and TYPENAME are in the
			// group-by, each CVE can span several rows. Only the first row's count is kept.
			Column countColumn = (new Column("VULNERABLEDEVICES", "RESOURCEID"))
					.distinct().count();
			countColumn.setColumnAlias("TOTAL_DEVICES");
			sq.addSelectColumn(countColumn);
			sq.setGroupByClause(new GroupByClause(list));
			Map map = NCMUserMgmtUtil.getInstance()
					.getAvailableResourcesInfoForUser(loginId);
			// Restricts results to the user's accessible resources. The same visibility rule
			// applies in the sub-grid below.
			resourceIdCri = new Criteria(new Column(
					"VULNERABLEDEVICES", "RESOURCEID"), map.keySet()
					.toArray(), 8);
			sq.setCriteria(resourceIdCri);
			// Rows come back by base score descending, then CVE id ascending. The LinkedHashMap
			// keeps that order for the response.
			sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS",
					"BASESCORE2", false));
			sq.addSortColumn(new SortColumn(
					"NCMFVVULNERABILITYDETAILS", "CVEID", true));
			NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sq);
			try {
				conn = relapi.getConnection();
				ds = relapi.executeQuery(sq, conn);
				while (ds.next()) {
					String cveId = ds.getAsString("CVEID");
					String url = ds.getAsString("URL");
                    String vulType = ds.getAsString("TYPENAME");
					// Later rows for an already-seen CVE only add URLs and types to the existing
					// sets. Severity, score, count and VULID stay as read from the first row.
					if (cveDetails.containsKey(cveId)) {
						HashMap detMap = cveDetails.get(cveId);
						if (url != null) {
							HashSet<String> prevUrl = (HashSet<String>) detMap.get("URL");
                            prevUrl.add(url);
							detMap.put("URL", prevUrl);
						}
                        if (vulType != null) {
                            HashSet<String> vulTypeList = (HashSet<String>) detMap.get("VULTYPE");
                            vulTypeList.add(vulType);
                            detMap.put("VULTYPE", vulTypeList);
                        }
						cveDetails.put(cveId,detMap);
					} else {
						HashMap detMap = new HashMap();
						detMap.put("SEVERITY", ds.getAsString("SEVERITYNAME"));
						detMap.put("BASESCORE", ds.getValue("BASESCORE2"));
						// The count is read as an Integer. A driver returning another numeric type
						// would throw here, ending the loop through the inner catch.
						detMap.put("COUNT", ((Integer) ds.getValue("TOTAL_DEVICES")).intValue());
						HashSet<String> urlList = new HashSet<String>();
						if (url != null)
							urlList.add(url);
						detMap.put("URL", urlList);
                        HashSet<String> vulTypeList = new HashSet<String>();
                        if (vulType != null)
                            vulTypeList.add(vulType);
                        detMap.put("VULTYPE", vulTypeList);
						detMap.put("VULID", ds.getValue("VULID"));
						cveDetails.put(cveId, detMap);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				NCMServerUtil.closeDataSet(ds);
				NCMServerUtil.closeConnection(conn);
			}
			// The summaries are fetched once for all vulnerabilities and looked up by VULID. A
			// missing id yields a null summary.
			HashMap<Long, String> summaryMap = RESTApiQueryUtil
					.getInstance().getFirmVulSummaryDetails(null);

			for (String cve : cveDetails.keySet()) {
				HashMap detMap = cveDetails.get(cve);
				eachRowMap = new HashMap();
				Long vulId = (Long) detMap.get("VULID");
				eachRowMap.put("cveid", cve);
				eachRowMap.put("basescore", detMap.get("BASESCORE"));
				eachRowMap.put("severity", detMap.get("SEVERITY"));
				// getExploitkeySet is called once per CVE. The flag is true only when this VULID
				// is in the user's exploit key set.
				eachRowMap.put("exploit", NCMFirmwareVulnerabilityUtil
						.getInstance().getExploitkeySet(loginId).contains(vulId));
				eachRowMap.put("devicecount", detMap.get("COUNT"));
                eachRowMap.put("vulType", detMap.get("VULTYPE"));
				eachRowMap.put("url", (HashSet<String>) detMap.get("URL"));
				eachRowMap.put("summary", summaryMap.get(vulId));
				eachRowMap.put("vulid", vulId);
				ListOfHashMaps.add(eachRowMap);
			}

			finalRowsMap.put("details", ListOfHashMaps);
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Error in getting getFirmVulnDetails ==> "
					+ e);
			e.printStackTrace();
		}
		// The response is always sent. When an error occurs before the details are placed, it is
		// an empty map.
		params.resp.sendMapResponse(params, finalRowsMap);

	}


	/**
	 * Lists the devices the user can see that are affected by one vulnerability, for the expanding
	 * sub-grid.
	 */
	public void getNCMFirmwareVulListAllSubGrid(ApiRequestParams params,
			HttpServletRequest req, HttpServletResponse res) throws Exception {
		// The vulId parameter is parsed outside any try block. A missing or non-numeric value
		// throws NumberFormatException to the caller before any query runs.
		Long vulId = new Long(params.request.getParameter("vulId"));
		Long loginId = params.csUId;
		HashMap details = new HashMap();
		RelationalAPI relapi = RelationalAPI.getInstance();
		Connection conn = null;
		DataSet ds = null;
		SelectQuery sq = new SelectQueryImpl(new Table(
				"NCMFVVULNERABILITYDETAILS"));
		sq.addSelectColumn(new Column("VULNERABLEDEVICES", "RESOURCEID"));
		sq.addSelectColumn(new Column("VULNERABLEDEVICES",
				"Vulnerable_devices_ID"));
		sq.addSelectColumn(new Column("NCMDevices", "RESOURCENAME"));
		sq.addSelectColumn(new Column("VULNERABLEDEVICES", "STATE"));
		sq.addSelectColumn(new Column("NCMResource", "SERIES"));
		sq.addSelectColumn(new Column("NCMResource", "MODEL"));
		sq.addSelectColumn(new Column("NCMResource", "OSVERSION"));
		sq.addSelectColumn(new Column("NCMVendor", "VENDORNAME"));
		Join join1 = new Join("NCMFVVULNERABILITYDETAILS",
				"VULNERABLEDEVICES", new String[] { "VULID" },
				new String[] { "VULID" }, 2);
		sq.addJoin(join1);
		Join join2 = new Join("VULNERABLEDEVICES", "NCMDevices",
				new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" },
				2);
		sq.addJoin(join2);
		Join join3 = new Join("NCMDevices", "NCMResource",
				new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" },
				2);
		sq.addJoin(join3);
		Join join4 = new Join("NCMResource", "NCMResourcesInfo",
				new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" },
				2);
		sq.addJoin(join4);
		Join join5 = new Join("NCMResourcesInfo", "NCMVendorDevice",
				new String[] { "DEVICETEMPLATEID" },
				new String[] { "DEVICETEMPLATEID" }, 2);
		sq.addJoin(join5);
		Join join6 = new Join("NCMVendorDevice", "NCMVendor",
				new String[] { "VENDORID" }, new String[] { "VENDORID" }, 2);
		sq.addJoin(join6);
		Criteria criteria = new Criteria(new Column(
				"NCMFVVULNERABILITYDETAILS", "VULID"),
				vulId, 0);
		Map resourceMap = NCMUserMgmtUtil
				.getInstance().getAvailableResourcesInfoForUser(loginId);
		Criteria resourceIdCri = new Criteria(new Column(
				"VULNERABLEDEVICES", "RESOURCEID"), resourceMap
				.keySet().toArray(), 8);
		sq.setCriteria(criteria.and(resourceIdCri));
		sq.addSortColumn(new SortColumn("NCMResource", "RESOURCEID", true));
		// The firmware vulnerability state filter is applied after the criteria are set, as in
		// getFirmVulnDetails, so both views filter the same way.
		NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sq);
		ArrayList toRetList = new ArrayList();
		try {
			conn = relapi.getConnection();
			ds = relapi.executeQuery(sq, conn);
			while (ds.next()) {
				HashMap map = new HashMap();
				String deviceId = ds.getAsString("RESOURCEID");
				map.put("vulid", ds.getAsString("Vulnerable_devices_ID"));
				map.put("HostName", ds.getAsString("RESOURCENAME"));
				map.put("Vendor", ds.getAsString("VENDORNAME"));
				map.put("Version", ds.getAsString("OSVERSION"));
				map.put("STATE", ds.getAsString("STATE"));
				map.put("Series", ds.getAsString("SERIES"));
				map.put("Model", ds.getAsString("MODEL"));
				map.put("resourceID", deviceId);
                // The probe name is added only on a valid installation with server role 1.
                // Otherwise rows carry no PROBENAME key.
                if (NCMEEUtil.getInstance().isValidInstallation()
						&& NmsUtil.getServerRole() == 1) {
									
					map.put("PROBENAME", NCMEEUtil.getInstance()
							.getProbeForDevice(String.valueOf(deviceId)));
					
				} 
				toRetList.add(map);
			}
			details.put("Result", toRetList);
		} catch (Exception e) {
			LOGGER.log(
					Level.SEVERE,
					"CANNOT GET getNCMFirmwareVulnerabilitySubGrid " + e);
			e.printStackTrace();
		} finally {
			NCMServerUtil.closeDataSet(ds);
			NCMServerUtil.closeConnection(conn);
		}
		params.resp.sendMapResponse(params, details);
	}
	
	public void getFVLastUpdatedDetails(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        HashMap details = new HashMap();
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        try {
            RelationalAPI relapi = RelationalAPI.getInstance();
            Connection conn = null;
            DataSet ds = null;
            SelectQuery sq = NCMSelectQueryUtil.getFirmVulnSyncDetailsSQ();
            try {
                conn = relapi.getConnection();
                ds = relapi.executeQuery(sq, conn);
                // Only the first row of the sync-details query is read. With no rows, the status
                // and last-update keys are left out of the response.
                if(ds.next()) {
                    String updateStatus = ds.getAsString("STATUS");
                    String statusMsg = "";
                    if(updateStatus.equals("INPROGRESS")) {
                        statusMsg = NmsUtil.GetString("ncm.firmvuln.db_update_inprogress");
                        // For an in-progress update, the transfer message replaces the generic one
                        // when the enterprise installation check passes, the server role is 1 and
                        // a dump transfer is running.
                        if(NCMEEUtil.getInstance().isValidInstallation() && NmsUtil.getServerRole() == 1 && NCMFirmVulnEnterpriseManager.getInstance().isDumpDataTransferRunning()) {
                            statusMsg = NmsUtil.GetString("ncm.firmvuln.probe.data.transfer_inprogress");
                        }
                        details.put("statusMsg",statusMsg);
                    }               
                    details.put("lastUpdateStatus",updateStatus);
                    Long lastUpdateTime = (Long)ds.getAsLong("LastUpdatedTime");
                    details.put("lastUpdateTime",RESTApiQueryUtil.getInstance().getDateFromEpoch(lastUpdateTime));
                }
            }
            catch (Exception e) {
                // A failure here is logged but does not stop the schedule and license checks
                // below.
                LOGGER.log(Level.SEVERE, "############CANNOT GET getFVLastUpdatedDetails "+e);
                e.printStackTrace();
            }
            finally {
                NCMServerUtil.closeDataSet(ds);
                NCMServerUtil.closeConnection(conn);
            }

            sq = new SelectQueryImpl(new Table("Task_Input"));
            sq.addSelectColumn(new Column ("Task_Input", "*"));
            sq.addSelectColumn(new Column ("Schedule", "*"));
            sq.addJoin(new Join("Task_Input","Schedule", new String[]{"SCHEDULE_ID"},new String[]{"SCHEDULE_ID"},2));
            Criteria criteria = new Criteria (new Column("Schedule","SCHEDULE_NAME"),"NCMFirmwareVulnerabilitydetails",0);
            sq.setCriteria(criteria);
            DataObject dObj = persistence.get(sq);
            // The next run time comes from the first task row of the named schedule. Without that
            // schedule, the nextUpdateTime keys are omitted.
            if(dObj.containsTable("Task_Input")) {
                Row row = dObj.getFirstRow("Task_Input");
                Timestamp nextRunTime = (Timestamp) row.get("SCHEDULE_TIME");
                HashMap dateTimeDetails = RESTApiQueryUtil.getInstance().getDateFromEpochForUpdateDetailsFV(nextRunTime.getTime());
                details.put("nextUpdateTime_monthDay", dateTimeDetails.get("dateYr"));
                details.put("nextUpdateTime_time", dateTimeDetails.get("time"));
            }
            String skipFirmwareSync = SystemProperties.getInstance().get("ncm.creator.skipFirmwareSync");
            // An expired license takes precedence over the skip-sync property and overwrites any
            // in-progress statusMsg set above.
            if(LicenseUtil.getInstance().isModuleExpired("AMS")){
                LOGGER.info("### Skipping Firmware sync with creator. License check failed ###");
                details.put("isSuccess",false);
                details.put("statusMsg",NmsUtil.GetString("ncm.fw.licenseCheck.fail"));
            } else if(skipFirmwareSync != null && skipFirmwareSync.equals("true")){
                LOGGER.info("### Skipping Firmware sync with creator. Firmware Sync is disabled ###");
                details.put("isSuccess",false);
                // Admin users get a different message than other users.
                if(NCMUserMgmtUtil.getInstance().isAdminServer(params.userId)){
                    details.put("statusMsg",NmsUtil.GetString("ncm.fw.sync.disable"));
                } else {
                    details.put("statusMsg",NmsUtil.GetString("ncm.fw.sync.disable.unAuthorized"));
                }
            }else {
                details.put("isSuccess",true);
            }

            
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Error in getting NCMFIRMVULNDETAILS ==> "+e);
            e.printStackTrace();
        }
        // This flag is added even after an error, defaulting to "false" when the property is
        // unset.
        details.put("stratusConnFailure",SystemProperties.getInstance().get("ncm.stratus.connectionFailure", "false"));
        params.resp.sendMapResponse(params, details);
    }
    
    public void setFirmwareVulnerabilityPeriodicUpdateTime(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("fv_update_db_time");
        HashMap details = new HashMap();
        boolean isSuccess = true;
        String newTime = params.request.getParameter("newTime");
        String newFormedDateTime = null;
        SimpleDateFormat dateFormatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {   
            String currTimeDate = dateFormatter.format(new Date(System.currentTimeMillis()));
            String[] currTimeDateArr = currTimeDate.split(" ");
            String[] currTime = currTimeDateArr[1].split(":");
            int currHr = Integer.parseInt(currTime[0]);
            int currMin = Integer.parseInt(currTime[1]);
            int currTimeInMins = currHr*60 + currMin;
            
            // newTime is expected as "H:M". A null value, a missing colon or a non-numeric part
            // throws an exception that is not a ParseException, so it escapes this method rather
            // than setting isSuccess to false.
            String[] uiTime = newTime.split(":");
            int uiHr = Integer.parseInt(uiTime[0]);
            int uiMin = Integer.parseInt(uiTime[1]);
            int uiTimeInMins = uiHr*60 + uiMin;
            // Strict comparison: a chosen time equal to the current minute is scheduled for
            // tomorrow. For example, at 14:30 (870 minutes) a chosen 15:00 (900) runs today, while
            // 14:30 or 09:00 runs tomorrow.
            if (currTimeInMins < uiTimeInMins) {
                // Hour and minute are joined without zero padding, so 09:05 becomes "9:5:00". The
                // parse further down still reads this against the "HH:mm:ss" pattern.
                newFormedDateTime = currTimeDateArr[0] + " " + uiHr + ":" + uiMin + ":00";
            } else {
                Date dt = new Date();
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(dt);
                calendar.add(Calendar.DATE, 1);
                dt = calendar.getTime();
                // Only the date part of tomorrow is kept. The chosen hour and minute replace the
                // current time of day.
                newFormedDateTime = dateFormatter.format(dt).split(" ")[0] + " " + uiHr + ":" + uiMin + ":00";
            }
            
            // The local schedule is stored first. Probe distribution below is attempted only
            // afterwards, and its failure does not undo the local change.
            RESTApiQueryUtil.getInstance().updateFirmwareVulnerabilityScheduleTime(newFormedDateTime,uiTimeInMins);
            
            if(NmsUtil.getServerRole() == 1 && NCMEEUtil.getInstance().isValidInstallation()){
                try {
                    //synchronize the update time of probes
                    NCMEEDataCollector.getInstance().distributeFirmwareVulnerablityScheduleTime(newFormedDateTime,uiTimeInMins);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (ParseException e) {
            isSuccess = false;
            e.printStackTrace();
        }

        // The stored string is parsed back only to reformat it for the response as "MMM dd, yyyy
        // HH:mm:ss".
        Date date = dateFormatter.parse(newFormedDateTime);

        details.put("nextScheduleTime",new SimpleDateFormat("MMM dd, yyyy HH:mm:ss").format(date));
        details.put("isSuccess",isSuccess);

        try {
            // A failed audit entry is logged and ignored, so it never changes the reported result.
            ImportUsersUtil.userAudit(params.userName, "N/A", ImportUsersUtil.getRemoteHost(params.request.getRemoteAddr()), "", NmsUtil.GetString("ncm.firmvuln.schedule.updated"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        params.resp.sendMapResponse(params, details);
        
    }
    
    public void saveFirmwareVulnerabilityCveStateValues(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        Timestamp currTimeStamp = new Timestamp(new Date().getTime());
        HashMap details = new HashMap();
        boolean isSuccess = true;
        String stateDet = params.request.getParameter("STATEDETAILS");
        // STATEDETAILS is parsed outside the try block, so malformed JSON or a missing "vulid" or
        // "state" key propagates to the caller. If the same vulid appears twice, the last entry in
        // the array wins.
        JSONArray arr = new JSONArray(stateDet);
        HashMap<Long, String> vulStateMap = new HashMap<>();
        for(int i=0;i<arr.length();i++) {
            JSONObject obj = arr.getJSONObject(i);
            Long vulnerableDeviceId = Long.valueOf(String.valueOf(obj.get("vulid")));
            String stateVal = String.valueOf(obj.get("state"));
            vulStateMap.put(vulnerableDeviceId, stateVal);
        }
        try {
            Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
            // Only rows whose ids were submitted are loaded. Submitted ids with no matching row
            // are silently ignored.
            Criteria cri = new Criteria(new Column("VULNERABLEDEVICES", "Vulnerable_devices_ID"), vulStateMap.keySet().toArray(), 8);
            DataObject dObj = persistence.get("VULNERABLEDEVICES", cri); 
            NCMFVInfoModelList vulnInfoList = new NCMFVInfoModelList();
            HashMap<Long, ArrayList<Long>> resolvedResVulnMap = new HashMap<>();
            
            for (Iterator iterator = dObj.getRows("VULNERABLEDEVICES"); iterator.hasNext();) {
                Row row = (Row) iterator.next();
                Long vulnerableDevicesId = (Long)row.get("Vulnerable_devices_ID");
                // The STATE value is copied exactly as sent. The Resolved/Fixed check below is
                // case-insensitive, but this stored value keeps its original case.
                row.set("STATE",vulStateMap.get(vulnerableDevicesId));
                Long rsid = (Long)row.get("RESOURCEID");
                Long vulid = (Long)row.get("VULID");
                NCMFVInfoModel model = new NCMFVInfoModel(rsid, "Vulnerable_devices_ID", String.valueOf(vulnerableDevicesId));
                String state = vulStateMap.get(vulnerableDevicesId);
                // Resolved and Fixed vulnerabilities are grouped per resource id so their tickets
                // can be closed in one call.
                if (state != null && (state.equalsIgnoreCase("Resolved") || state.equalsIgnoreCase("Fixed"))) {
                    if (resolvedResVulnMap.containsKey(rsid)) {
                        ArrayList<Long> vulnList = resolvedResVulnMap.get(rsid);
                        vulnList.add(vulid);
                        resolvedResVulnMap.put(rsid, vulnList);
                    } else {
                        ArrayList<Long> vulnList = new ArrayList<>();
                        vulnList.add(vulid);
                        resolvedResVulnMap.put(rsid, vulnList);
                    }
                }
                model.setState(state);
                model.setVulid(vulid);
                vulnInfoList.add(model);    
                dObj.updateRow(row);
            }

            // Tickets are closed before the device rows are persisted. A later failure leaves the
            // tickets closed while isSuccess becomes false.
            if (resolvedResVulnMap != null && !resolvedResVulnMap.isEmpty()) {
                NCMFirmwareVulnerabilityUtil.getInstance().closeFVTicketsManually(resolvedResVulnMap,true);
            }
            
            // The snapshot is taken before the update so that the exact changed rows can still be
            // sent to the central server after persisting.
            DataObject clonedObject = (DataObject) dObj.clone();
            persistence.update(dObj);
            
            Long[] affectedRsids = vulnInfoList.getRsidArr();
            Long[] vulids = vulnInfoList.getVulnArr();

            // Fetch the vuln info IDs in advance through vuln IDs.
            SelectQuery sq = new SelectQueryImpl(new Table("NCMResourcesVulnerabilities"));
            sq.addSelectColumn(new Column("NCMResourcesVulnerabilities", "VULN_INFO_ID"));
            sq.addSelectColumn(new Column("NCMResourcesVulnerabilities", "DEVICE_INFO_ID"));
            sq.addSelectColumn(new Column("NCMResourcesVulnerabilities", "VULID"));

            Criteria vulidsCri = new Criteria(new Column("NCMResourcesVulnerabilities", "VULID"), vulids, 8);
            sq.setCriteria(vulidsCri);

            DataObject resourcesVulnDobj = persistence.get(sq);

            DataObject cveHistoryAddDobj = new WritableDataObject();
            // Passing null requests the latest version id for every resource. It is used only when
            // a resource-vulnerability row has to be created.
            HashMap<Long, Long> maxVersionDetails = NCMFirmVulnCheckerUtil.getLatestVersionId(null);

            Criteria rsIdStatusCri = new Criteria(new Column("NCMFVResourceStatus", "RESOURCEID"), affectedRsids, 8);
            Criteria vulidStatusCri = new Criteria(new Column("NCMFVResourceStatus", "VULID"), vulnInfoList.getVulnArr(), 8);

            // Both criteria are IN lists, so this may load more rows than the exact (resource,
            // vulid) pairs. The loop below picks each pair out individually.
            DataObject statusDobj = persistence.get(("NCMFVResourceStatus"), rsIdStatusCri.and(vulidStatusCri));

            for (NCMFVInfoModel resourceInfo : vulnInfoList.getList()) {
                // A status row is assumed to exist for every updated pair. Without one, the
                // DEVICE_INFO_ID lookup throws and the whole request reports failure.
                Row currStatusRow = statusDobj.getRow("NCMFVResourceStatus", NCMFirmVulnCheckerUtil.getVulnCri("NCMFVResourceStatus", resourceInfo.getVulid()).and(NCMFirmVulnCheckerUtil.getRsidCri("NCMFVResourceStatus", resourceInfo.getRsid())));
                Long deviceInfoId = (Long) currStatusRow.get("DEVICE_INFO_ID");
                Row resourceRow = resourcesVulnDobj.getRow("NCMResourcesVulnerabilities", NCMFirmVulnCheckerUtil.getVulnCri("NCMResourcesVulnerabilities", resourceInfo.getVulid()).and(NCMFirmVulnCheckerUtil.getDeviceInfoCri("NCMResourcesVulnerabilities", deviceInfoId)));
                Object vulnInfoId = null;
                // If the resource and the vulnerability are not yet in NCMResourcesVulnerabilities, add them.
                if (resourceRow == null) {
                    Row ncmResRow = new Row("NCMResourcesVulnerabilities");
                    ncmResRow.set("DEVICE_INFO_ID", maxVersionDetails.get(resourceInfo.getRsid()));
                    ncmResRow.set("VULID", resourceInfo.getVulid());
                    cveHistoryAddDobj.addRow(ncmResRow);
                    vulnInfoId = ncmResRow.get("VULN_INFO_ID");
                } else {
                    vulnInfoId = resourceRow.get("VULN_INFO_ID");
                }
                Row cveHistoryRow = new Row("NCMCVEHistory");
                cveHistoryRow.set("VULN_INFO_ID", vulnInfoId);
                cveHistoryRow.set("UPDATEDTIME", currTimeStamp);
                cveHistoryRow.set("COMMENT", "[NA]");
                cveHistoryRow.set("STATE", resourceInfo.getState());
                // One history entry is written per updated device row, all sharing the timestamp
                // captured at the start of the request.
                cveHistoryAddDobj.addRow(cveHistoryRow);
                
                Row statusRow = statusDobj.getRow("NCMFVResourceStatus", NCMFirmVulnCheckerUtil.getRsidCri("NCMFVResourceStatus", resourceInfo.getRsid()).and(NCMFirmVulnCheckerUtil.getVulnCri("NCMFVResourceStatus", resourceInfo.getVulid())));
                statusRow.set("STATE", resourceInfo.getState());
                statusDobj.updateRow(statusRow);            
            }

            persistence.add(cveHistoryAddDobj);
            
            // The clone is taken before the update for the same reason as the device-row snapshot:
            // the changed status rows are forwarded afterwards.
            DataObject clonedStatusObject = (DataObject) statusDobj.clone();
            persistence.update(statusDobj);
            
            try {
                // Forwarding errors are only printed. The local save has already happened, so
                // isSuccess stays true.
                if(NmsUtil.getServerRole() == 2 && NCMEEUtil.getInstance().isValidInstallation()){
                    //sends the updated vulnerable device rows
                    NCMEEDataCollector.getInstance().sendFirwareVulnerableDeviceUpdateToCentral(clonedObject);
                    //sends cve history, resource vulnerability and status rows
                    NCMEEDataCollector.getInstance().sendFirwareVulnerableDeviceUpdateToCentral(cveHistoryAddDobj, clonedStatusObject, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            isSuccess = false;
            e.printStackTrace();
            LOGGER.log(Level.SEVERE, "Error in updating Firmware vuln state values ==>  "+e);
        }
        details.put("isSuccess",isSuccess);
        params.resp.sendMapResponse(params, details);
    }
    
    public void stopCveSearchTool(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        HashMap details = new HashMap();
        boolean isSuccess = true;
        String msg = NmsUtil.GetString("ncm.firmwarevulnerability.SearchStop");
        try {
            // Both search attributes are removed before the search thread is deactivated. With no
            // session, nothing is stopped, yet the response still reports success.
            HttpSession session = req.getSession();
            if (session != null) {
                session.removeAttribute("VULNERABILITY_DATA_SEARCH");
                session.removeAttribute("VULNERABILITY_DATA_SEARCH_WEBCONEXT");
                NCMCveSearchUtil.getInstance().deactivateThread();
            } else {
                LOGGER.log(Level.SEVERE, "session is null");
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
            msg = NmsUtil.GetString("ncm.firmwarevulnerability.SearchCannotStop");
        }
        
        details.put("isSuccess",isSuccess);
        details.put("msg", msg);
        params.resp.sendMapResponse(params, details);
    }
    
    public void getCveGridDetailsForSearchTool(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        HashMap details = new HashMap();
        // An exception marks the process as completed, so the caller sees the search as finished
        // instead of still running.
        boolean isProcessCompleted = false;
        try {
            String searchStr = params.request.getParameter("searchStr");
            NCMCveSearchUtil.getInstance().startSearch(req.getSession(), searchStr);
        }
        catch (Exception e) {
            e.printStackTrace();
            isProcessCompleted = true;
        }        
        details.put("isProcessCompleted",isProcessCompleted);
        params.resp.sendMapResponse(params, details);
    }
  

    /**
     * Sends the firmware vulnerabilities of one resource, one row per CVE:
     * resource id, CVE id (twice), vulnerability types, base score and severity name.
     *
     * @param params the apirequestparams params object
     * @param req the httpservletrequest req object
     * @param res the httpservletresponse res object
     * @throws Exception when error occurs
     */
    public void getSnapshotFirmwareVulnerabilityDetails(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception
    {
       // Entries are keyed by CVE id in insertion order, so the response rows follow the query's
       // sort order even though several result rows collapse into one entry.
       LinkedHashMap<String, HashMap> cveDetails = new LinkedHashMap<String, HashMap>();
       JQGridRequestParams jqParams = (JQGridRequestParams) params;
        HashMap details = new HashMap();
        // A missing or non-numeric resourceId throws here, before any query runs, and no map
        // response is sent.
        Long resourceId = new Long(params.request.getParameter("resourceId"));
        RelationalAPI relapi =  RelationalAPI.getInstance();
        Connection conn=null;
        DataSet ds=null;
        SelectQuery sq = new SelectQueryImpl(new Table("VULNERABLEDEVICES"));
        sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS","CVEID"));
        sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS","BASESCORE2"));
        sq.addSelectColumn(new Column("NCMFVSeverityDetails","SEVERITYNAME"));
        sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS","VULID"));
        sq.addSelectColumn(new Column("NCMFVREFERENCELINKS","URL"));
        sq.addSelectColumn(new Column("VULNERABLEDEVICES","RESOURCEID"));
        Join join1 = new Join("VULNERABLEDEVICES", "NCMFVVULNERABILITYDETAILS", new String[] { "VULID" }, new String[] { "VULID" },
                2);
        sq.addJoin(join1);
        Join join2 = new Join("NCMFVVULNERABILITYDETAILS", "NCMFVSeverityDetails", new String[] { "SEVERITYID" }, new String[] { "SEVERITYID" },
                2);
        sq.addJoin(join2);
        Join join3 = new Join("NCMFVVULNERABILITYDETAILS", "NCMFVCVETOREFLINKS", new String[] { "VULID" }, new String[] { "VULID" },
                1);
        sq.addJoin(join3);
        Join join4 = new Join("NCMFVCVETOREFLINKS", "NCMFVREFERENCELINKS", new String[] { "URLID" }, new String[] { "URLID" },
                1);
        sq.addJoin(join4);
        // This restricts the query to the single requested resource. The next criterion limits it
        // further to what the user may see.
        Criteria cri = new Criteria(new Column("VULNERABLEDEVICES", "RESOURCEID"),resourceId, 0);
	sq.setCriteria(cri);
        Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.userId);
        Criteria resourceIdCri = new Criteria(new Column("VULNERABLEDEVICES","RESOURCEID") ,resourceMap.keySet().toArray(),8);
        // The single-resource criterion is combined with the set of resources the user may see. A
        // resourceId outside that set returns no rows rather than an error.
        sq.setCriteria(RESTApiQueryUtil.getInstance().getCriteria(sq.getCriteria(), resourceIdCri,null));
        ArrayList rowsList = new ArrayList();


        RESTApiQueryUtil.getInstance().addSqlVulType(sq);
        if(jqParams.ctx.getSortColumn()!=null)
        {
            sq.addSortColumn(jqParams.ctx.getSortColumn());
        }
        else
        {
            // When the client gives no sort column, the highest base score comes first.
            sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS", "BASESCORE2", false));
        }
        
        // The firmware state filter is applied before paging, so the paged rows include only
        // vulnerabilities in the allowed states.
        NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sq);
        // The details map is passed in so the paging helper writes its entries into the same map
        // that later receives rows and page.
        RESTApiQueryUtil.getInstance().addPagingForFirmwareVulTable(sq, jqParams, details,new Column("NCMFVVULNERABILITYDETAILS", "BASESCORE2"),false);
        try {
            conn= relapi.getConnection();
            ds=relapi.executeQuery(sq,conn);
            while(ds.next())
            {
               String cveId = ds.getAsString("CVEID");
               String url = ds.getAsString("URL");
               String vulType = ds.getAsString("TYPENAME");
               // The outer joins to the reference links and the vulnerability-type rows return one
               // row per CVE for each link and type combination. Later rows only add to the URL
               // list and the type set of the entry that already exists. Severity, score, resource
               // id and VULID are kept from the first row seen for that CVE.
               if(cveDetails.containsKey(cveId)){
                    HashMap detMap = cveDetails.get(cveId);
                    // A null URL or type comes from an outer join that found no match. It is
                    // skipped, so the collections hold only real values and may be empty.
                    if(url!=null){
                        ArrayList prevUrl = (ArrayList)detMap.get("URL");
                        prevUrl.add(url);
                        detMap.put("URL", prevUrl);
                    }
                    if(vulType!=null){
                        // A HashSet is used for the types because the same type repeats once for
                        // every reference link of the CVE.
                        HashSet vulTypeList = (HashSet)detMap.get("VULTYPE");
                        vulTypeList.add(vulType);
                        detMap.put("VULTYPE", vulTypeList);
                    }
                    cveDetails.put(cveId, detMap);
                    continue;
               }
               HashMap detMap = new HashMap();
               detMap.put("RESOURCEID", ds.getValue("RESOURCEID"));
               detMap.put("SEVERITY", ds.getAsString("SEVERITYNAME"));
               detMap.put("BASESCORE", ds.getValue("BASESCORE2"));
               ArrayList urlList = new ArrayList();
               if(url!=null){
                    urlList.add(url);
                }
               detMap.put("URL", urlList);
               HashSet vulTypeList = new HashSet();
               if(vulType!=null){
                    vulTypeList.add(vulType);
                }
               detMap.put("VULTYPE", vulTypeList);
               detMap.put("VULID", ds.getValue("VULID"));
               
               cveDetails.put(cveId, detMap);
           }
        } catch (Exception ex) {
            ex.printStackTrace();
        }finally{
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        // One grid row is built per CVE. The URLs and VULID are collected but not written to any
        // cell.
        Iterator cveids = cveDetails.keySet().iterator();
        while( cveids.hasNext() )
        {
            String cve = (String) cveids.next();
            HashMap detMap = cveDetails.get(cve);
            HashMap currRowMap = new HashMap();
            ArrayList currRowList = new ArrayList();
            currRowList.add(detMap.get("RESOURCEID"));
            currRowList.add(cve);
            // The CVE id goes into two cells because the grid has two columns fed from it. Both
            // must stay, or every later cell shifts left by one.
            currRowList.add(cve);
            currRowList.add(detMap.get("VULTYPE"));
            currRowList.add(detMap.get("BASESCORE"));
            currRowList.add(detMap.get("SEVERITY"));
            currRowMap.put("cell", currRowList);
            rowsList.add(currRowMap);
        }
        details.put("rows", rowsList);
        // The page number is echoed from the request context and does not depend on how many rows
        // were found.
        details.put("page", jqParams.ctx.pageNumber);
        params.resp.sendMapResponse(params, details);
 }
    
    /**
     * Sends the firmware vulnerabilities of the user's resources, one row per
     * vulnerability: id, CVE id, base score, severity id, exploit flag and device count.
     * With SEVERITY=high only critical and important ones are listed.
     *
     * @param params the apirequestparams params object
     * @param req the httpservletrequest req object
     * @param res the httpservletresponse res object
     * @throws Exception when error occurs
     */
    public void getFirmwareVulnerabilityDashBoardTable(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception
    { 
        HashMap finalRowsMap    = new HashMap();
        HashMap eachRowMap    = new HashMap(); 
        java.util.LinkedList ListOfHashMaps = new java.util.LinkedList();
        List currRowList = new ArrayList();
        JQGridRequestParams jqParams = (JQGridRequestParams) params;
        finalRowsMap.put("page", jqParams.ctx.pageNumber);
        Long loginId = params.userId;
        boolean isDashboard=false;
        String severity = params.request.getParameter("SEVERITY");
        // The check ignores case, so "HIGH" and "High" also limit the list to the two severity
        // names below. Any other value, or none, lists all severities.
        if(severity!=null && severity.equalsIgnoreCase("high")){
            isDashboard=true;
        }
        try
        {
            Column cveCol = new Column("NCMFVVULNERABILITYDETAILS","CVEID");
            Column baseScoreCol = new Column("NCMFVVULNERABILITYDETAILS","BASESCORE2");
            Column severityNameCol = new Column("NCMFVSeverityDetails","SEVERITYID");
            Column vulIdCol = new Column("NCMFVVULNERABILITYDETAILS","VULID");
            SelectQuery sq = new SelectQueryImpl(new Table("VULNERABLEDEVICES"));
            sq.addSelectColumn(vulIdCol);
            sq.addSelectColumn(cveCol);
            sq.addSelectColumn(baseScoreCol);
            sq.addSelectColumn(severityNameCol);
            Join join1 = new Join("VULNERABLEDEVICES", "NCMFVVULNERABILITYDETAILS", new String[] { "VULID" }, new String[] { "VULID" },
                    2);
            sq.addJoin(join1);
            Join join2 = new Join("NCMFVVULNERABILITYDETAILS", "NCMFVSeverityDetails", new String[] { "SEVERITYID" }, new String[] { "SEVERITYID" },
                    2);
            sq.addJoin(join2);
            Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(loginId);
            Criteria resourceIdCri = new Criteria(new Column("VULNERABLEDEVICES","RESOURCEID") ,resourceMap.keySet().toArray(),8);
            sq.setCriteria(resourceIdCri);
            if(isDashboard){
                String[] highSevArr = new String[] { "Critical", "Important" };
                Criteria highSevCri = new Criteria(new Column("NCMFVSeverityDetails", "SEVERITYNAME"),highSevArr, 8,false);
                sq.setCriteria(RESTApiQueryUtil.getInstance().getCriteria(sq.getCriteria(), highSevCri,null));
            }
            RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, "NCMFVVULNERABILITYDETAILS", jqParams, finalRowsMap,new Column("NCMFVVULNERABILITYDETAILS", "BASESCORE2"),false);
            List list = new ArrayList();
            list.add(vulIdCol);
            list.add(cveCol);
            list.add(baseScoreCol);
            list.add(severityNameCol);
            // The grouping uses every selected non-aggregate column. COUNT is therefore the number
            // of VULNERABLEDEVICES rows, one per affected device entry, for each vulnerability.
            sq.setGroupByClause(new GroupByClause(list));
            Column countColumn=new Column("VULNERABLEDEVICES","VULID").count();
            countColumn.setColumnAlias("COUNT");
            sq.addSelectColumn(countColumn);
            Connection conn=null;
            DataSet ds=null;
            RelationalAPI relapi =  RelationalAPI.getInstance();
            if(jqParams.ctx.getSortColumn()!=null)
            {
                sq.addSortColumn(jqParams.ctx.getSortColumn());
            }
            else
            {
                sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS", "BASESCORE2", false));
            }
            // CVEID is added after the main sort as a tie-breaker. Rows with equal scores then
            // keep a stable order from page to page.
            sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS", "CVEID", true));
            try {
                conn= relapi.getConnection();
                ds=relapi.executeQuery(sq,conn);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try
            {
                while(ds.next())
                {
                    eachRowMap = new HashMap();
                    currRowList = new ArrayList();
                    Long vulId=(Long)ds.getValue("VULID");
                    currRowList.add(vulId);
                    currRowList.add(ds.getValue("CVEID"));
                    currRowList.add(ds.getValue("BASESCORE2"));
                    currRowList.add(ds.getValue("SEVERITYID"));
                    // The exploit key set is fetched again for every row. A row is flagged true
                    // only when its VULID is in that set.
                    currRowList.add(NCMFirmwareVulnerabilityUtil.getInstance().getExploitkeySet(loginId).contains(vulId));
                    // The cast expects the count to come back as an Integer.
                    currRowList.add((Integer)ds.getValue("COUNT"));
                    eachRowMap.put("cell", currRowList);
                    ListOfHashMaps.add(eachRowMap);
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }finally{
                NCMServerUtil.closeDataSet(ds);
                NCMServerUtil.closeConnection(conn);
            }
            finalRowsMap.put("rows", ListOfHashMaps);
        }catch(Exception ex){
            LOGGER.log(java.util.logging.Level.SEVERE, "Exception in getFirmwareVulnerabilityDashBoardTable==> " + ex);
            ex.printStackTrace();
        }
        params.resp.sendMapResponse(params, finalRowsMap);
        
    }

    /**
     * Sends the filtered firmware vulnerabilities of the user's resources, one row
     * per CVE: vulnerability id, CVE id, base score, severity id, vulnerability types,
     * exploit flag and device count.
     *
     * @param params the apirequestparams params object
     * @param req the httpservletrequest req object
     * @param res the httpservletresponse res object
     * @throws Exception when error occurs
     */
    public void getFirmVulnGrid(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception
    { 
        HashMap finalRowsMap    = new HashMap();
        HashMap eachRowMap    = new HashMap(); 
        java.util.LinkedList ListOfHashMaps = new java.util.LinkedList();
        List currRowList = new ArrayList();
        JQGridRequestParams jqParams = (JQGridRequestParams) params;
        finalRowsMap.put("page", jqParams.ctx.pageNumber);
        Long loginId = params.userId;
        String severity = params.request.getParameter("SEVERITY");
        LinkedHashMap<String, HashMap> cveDetails = new LinkedHashMap<String, HashMap>();
        try
        {
            Column cveCol = new Column("NCMFVVULNERABILITYDETAILS","CVEID");
            Column baseScoreCol = new Column("NCMFVVULNERABILITYDETAILS","BASESCORE2");
            Column severityNameCol = new Column("NCMFVSeverityDetails","SEVERITYID");
            Column vulIdCol = new Column("NCMFVVULNERABILITYDETAILS","VULID");
            SelectQuery sq = new SelectQueryImpl(new Table("VULNERABLEDEVICES"));
            sq.addSelectColumn(vulIdCol);
            sq.addSelectColumn(cveCol);
            sq.addSelectColumn(baseScoreCol);
            sq.addSelectColumn(severityNameCol);
            Join join1 = new Join("VULNERABLEDEVICES", "NCMFVVULNERABILITYDETAILS", new String[] { "VULID" }, new String[] { "VULID" },
                    2);
            sq.addJoin(join1);
            Join join2 = new Join("NCMFVVULNERABILITYDETAILS", "NCMFVSeverityDetails", new String[] { "SEVERITYID" }, new String[] { "SEVERITYID" },
                    2);
            sq.addJoin(join2);

            // Both the visible resources and the request filters are resolved for csUId. The
            // exploit flag below uses userId.
            Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.csUId);
            Criteria resourceIdCri = new Criteria(new Column("VULNERABLEDEVICES","RESOURCEID") ,resourceMap.keySet().toArray(),8);
            // Request parameters and the severity value are turned into extra criteria. These are
            // combined with the resource restriction in one call.
            Criteria filterCri=RESTApiQueryUtil.getInstance().getCriFirmVulnDet(params.request,severity,Long.valueOf(params.csUId),false);
            sq.setCriteria(RESTApiQueryUtil.getInstance().getCriteria(sq.getCriteria(),resourceIdCri,filterCri));
            RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, "NCMFVVULNERABILITYDETAILS", jqParams, finalRowsMap,new Column("NCMFVVULNERABILITYDETAILS", "BASESCORE2"),false);
            
            // The type join adds TYPENAME to each row. Because TYPENAME is also in the grouping
            // below, the query returns one row per CVE and type pair.
            RESTApiQueryUtil.getInstance().addSqlVulType(sq);
            
            List list = new ArrayList();
            list.add(vulIdCol);
            list.add(cveCol);
            list.add(baseScoreCol);
            list.add(severityNameCol);
            list.add(new Column("NCMCVETypeDetails","TYPENAME"));
            // COUNT is therefore counted per type. Only the first type row of a CVE supplies the
            // count shown.
            sq.setGroupByClause(new GroupByClause(list));
            Column countColumn=new Column("VULNERABLEDEVICES","VULID").count();
            countColumn.setColumnAlias("COUNT");
            sq.addSelectColumn(countColumn);
            Connection conn=null;
            DataSet ds=null;
            RelationalAPI relapi =  RelationalAPI.getInstance();
            
            if(jqParams.ctx.getSortColumn()!=null)
            {
                sq.addSortColumn(jqParams.ctx.getSortColumn());
            }
            else
            {
                sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS", "BASESCORE2", false));
            }
            // This tie-breaker keeps all rows of one CVE next to each other when scores are equal.
            // The merge below does not need that, because it looks entries up by key.
            sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS", "CVEID", true));
            
            // The state filter is applied after sorting and grouping are set. It is still applied
            // before the query is executed.
            NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sq);
            
            try {
                conn= relapi.getConnection();
                ds=relapi.executeQuery(sq,conn);
                
                while(ds.next())
                {
                   String cveId = ds.getAsString("CVEID");
                   String vulType = ds.getAsString("TYPENAME");
                   // Repeated CVE rows differ only in type, so only the type set is extended.
                   if(cveDetails.containsKey(cveId)){
                        HashMap detMap = cveDetails.get(cveId);
                        if(vulType!=null){
                            HashSet vulTypeList = (HashSet)detMap.get("VULTYPE");
                            vulTypeList.add(vulType);
                            detMap.put("VULTYPE", vulTypeList);
                        }
                        cveDetails.put(cveId, detMap);
                        continue;
                   }
                   HashMap detMap = new HashMap();
                   detMap.put("SEVERITY", ds.getValue("SEVERITYID"));
                   detMap.put("BASESCORE", ds.getValue("BASESCORE2"));
                   HashSet vulTypeList = new HashSet();
                   if(vulType!=null){
                        vulTypeList.add(vulType);
                    }
                   detMap.put("VULTYPE", vulTypeList);
                   detMap.put("VULID", ds.getValue("VULID"));
                   // The count is taken once, from the first row of the CVE, and is not summed
                   // over its type rows.
                   detMap.put("COUNT", (Integer)ds.getValue("COUNT"));

                   cveDetails.put(cveId, detMap);
               }
                Iterator cveids = cveDetails.keySet().iterator();
                while( cveids.hasNext() )
                {
                    String cve = (String) cveids.next();
                    HashMap details = cveDetails.get(cve);
                    eachRowMap = new HashMap();
                    currRowList = new ArrayList();
                    Object vulId=details.get("VULID");
                    currRowList.add(vulId);
                    currRowList.add(cve);
                    currRowList.add(details.get("BASESCORE"));
                    currRowList.add(details.get("SEVERITY"));
                    currRowList.add(details.get("VULTYPE"));
                    // The exploit flag is checked against loginId, and the key set is fetched once
                    // per CVE.
                    currRowList.add(NCMFirmwareVulnerabilityUtil.getInstance().getExploitkeySet(loginId).contains(vulId));
                    currRowList.add(details.get("COUNT"));
                    eachRowMap.put("cell", currRowList);
                    ListOfHashMaps.add(eachRowMap);
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }finally{
                NCMServerUtil.closeDataSet(ds);
                NCMServerUtil.closeConnection(conn);
            }
            finalRowsMap.put("rows", ListOfHashMaps);
        }catch(Exception ex){
            LOGGER.log(java.util.logging.Level.SEVERE, "Exception in getFirmVulnGrid==> " + ex);
            ex.printStackTrace();
        }
        params.resp.sendMapResponse(params, finalRowsMap);
        
    }
    
    /**
     * Sends the details of the CVE given by the CVEID parameter.
     *
     * @param params the apirequestparams params object
     * @param req the httpservletrequest req object
     * @param res the httpservletresponse res object
     * @throws Exception when error occurs
     */
    public void getCveDetailsForFirmwareVulnerability(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception
    { 
       HashMap details = new HashMap();
       // A missing CVEID parameter is passed on as null. What happens then depends on
       // getCveDetailsForId.
       String cveId = params.request.getParameter("CVEID");
       // The result replaces the empty map made above. It is sent exactly as returned.
       details = RESTApiQueryUtil.getInstance().getCveDetailsForId(new Long("-1"),cveId,true);
       params.resp.sendMapResponse(params, details);
   
    }

	/**
	 * REST handlers for firmware vulnerability views: CVE-affected devices, CVE comments, CVE search,
	 * vulnerability data import and severity widgets. Each handler writes its result through
	 * params.resp.sendMapResponse and does not rethrow most inner failures, so the client gets a map
	 * even when a step fails.
	 */

    /**
     * This method is used to get the devices which are vulnerable to the current CVE ID
     *
     * @param params request params
     * @param req    http request object
     * @param res    http response object
     * @throws Exception
     */
    public void getCveAffectedDeviceDetails(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        Long loginId = params.csUId;
        HashMap details = new HashMap();
        String cveId = params.request.getParameter("CVEID");
        ArrayList list = new ArrayList();
        JQGridRequestParams jqParams = (JQGridRequestParams) params;
        // The page number is echoed back in the response, as the grid expects.
        details.put("page", jqParams.ctx.pageNumber);

        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        SelectQuery sq = new SelectQueryImpl(new Table("VULNERABLEDEVICES"));
        sq.addSelectColumn(new Column("VULNERABLEDEVICES", "Vulnerable_devices_ID"));
        sq.addSelectColumn(new Column("VULNERABLEDEVICES", "STATE"));
        sq.addSelectColumn(new Column("NCMDevices", "RESOURCENAME"));
        sq.addSelectColumn(new Column("NCMResource", "SERIES"));
        sq.addSelectColumn(new Column("NCMResource", "MODEL"));
        sq.addSelectColumn(new Column("NCMResource", "OSVERSION"));
        sq.addSelectColumn(new Column("NCMVendor", "VENDORNAME"));
        Join join1 = new Join("VULNERABLEDEVICES", "NCMDevices", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2);
        sq.addJoin(join1);
        Join join2 = new Join("VULNERABLEDEVICES", "NCMFVVULNERABILITYDETAILS", new String[]{"VULID"}, new String[]{"VULID"}, 2);
        sq.addJoin(join2);
        Join join3 = new Join("NCMDevices", "NCMResource", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2);
        sq.addJoin(join3);
        Join join4 = new Join("NCMResource", "NCMResourcesInfo", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2);
        sq.addJoin(join4);
        Join join5 = new Join("NCMResourcesInfo", "NCMVendorDevice", new String[]{"DEVICETEMPLATEID"}, new String[]{"DEVICETEMPLATEID"}, 2);
        sq.addJoin(join5);
        Join join6 = new Join("NCMVendorDevice", "NCMVendor", new String[]{"VENDORID"}, new String[]{"VENDORID"}, 2);
        sq.addJoin(join6);
        Criteria criteria = new Criteria(new Column("NCMFVVULNERABILITYDETAILS", "CVEID"), cveId, 0);
        Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(loginId);
        // Operator 8 restricts rows to resources the user may see. An empty resource map produces
        // an empty IN list, whose behaviour depends on the query layer.
        Criteria resourceIdCri = new Criteria(new Column("VULNERABLEDEVICES", "RESOURCEID"), resourceMap.keySet().toArray(), 8);
        sq.setCriteria(criteria.and(resourceIdCri));
        // Paging and sorting are added after the criteria are set, using VULID as the column
        // passed to addPagingContextDetails.
        RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, "VULNERABLEDEVICES", jqParams, details, new Column("VULNERABLEDEVICES", "VULID"), true);
        // The state filter is added last, so it applies on top of both the CVE and resource
        // criteria.
        NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sq);
        try {
            conn = relapi.getConnection();
            ds = relapi.executeQuery(sq, conn);
            while (ds.next()) {
                HashMap map = new HashMap();
                ArrayList currRowList = new ArrayList();
                //vulnerable devices id
                currRowList.add(ds.getValue("Vulnerable_devices_ID"));
                //resource name
                currRowList.add(ds.getValue("RESOURCENAME"));
                //vendor name
                currRowList.add(ds.getValue("VENDORNAME"));
                //os version
                currRowList.add(ds.getValue("OSVERSION"));
                //series
                currRowList.add(ds.getValue("SERIES"));
                //model
                currRowList.add(ds.getValue("MODEL"));
                //state
                currRowList.add(ds.getValue("STATE"));
                //state
                currRowList.add(ds.getValue("STATE"));
                map.put("cell", currRowList);
                list.add(map);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        details.put("rows", list);
        params.resp.sendMapResponse(params, details);
    }

    /**
     * This method is used to update / save the comment value for a CVE
     *
     * @param params request params
     * @param req    http request object
     * @param res    http response object
     * @throws Exception
     */
    public void saveCommentValCveDetails(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        HashMap details = new HashMap();
        boolean isSuccess = true;
        String comment = params.request.getParameter("comment");
        String cveId = params.request.getParameter("cveId");
        Long vulId = null;
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        try {
            SelectQuery sq = new SelectQueryImpl(new Table("NCMFVVULNERABILITYDETAILS"));
            sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS", "VULID"));
            sq.addSelectColumn(new Column("FIRMWAREVULNERABILITYCVECOMMENTVALUES", "*"));
            // Join type 1 lets a CVE with no comment row yet still return its VULID, which is how
            // an add is told apart from an update below.
            sq.addJoin(new Join("NCMFVVULNERABILITYDETAILS", "FIRMWAREVULNERABILITYCVECOMMENTVALUES", new String[]{"VULID"}, new String[]{"VULID"}, 1));
            // The trailing false makes the CVE id match without regard to case.
            Criteria criteria = new Criteria(new Column("NCMFVVULNERABILITYDETAILS", "CVEID"), cveId, 0, false);
            sq.setCriteria(criteria);
            DataObject dObj = persistence.get(sq);
            // If no detail row matches the CVE id, vulId stays null and the comment row is written
            // with a null VULID.
            if (dObj.containsTable("NCMFVVULNERABILITYDETAILS")) {
                Row row = dObj.getRow("NCMFVVULNERABILITYDETAILS");
                vulId = (Long) row.get("VULID");
            }
            Row row = null;
            boolean isAdd = false;
            if (dObj.containsTable("FIRMWAREVULNERABILITYCVECOMMENTVALUES")) {
                row = dObj.getRow("FIRMWAREVULNERABILITYCVECOMMENTVALUES");
            }
            if (row == null) {
                isAdd = true;
                row = new Row("FIRMWAREVULNERABILITYCVECOMMENTVALUES");
            }
            row.set("VULID", vulId);
            row.set("COMMENT", comment);
            if (!isAdd) {
                dObj.updateRow(row);
            } else {
                dObj.addRow(row);
            }
            // The clone is taken before persistence.update so that, on an edit, the object passed
            // to the central sync is a separate copy of the in-memory DataObject.
            DataObject clonedObject = (DataObject) dObj.clone();
            // On an add, the sync receives the same DataObject that was persisted rather than the
            // clone taken above.
            if (isAdd) {
                clonedObject = dObj;
            }
            persistence.update(dObj);
            try {
                // Forwarding to the central server happens only when the server role is 2 and the
                // installation is valid. A failure here is caught on its own, so the local save
                // still reports success.
                if ((NmsUtil.getServerRole() == 2) && NCMEEUtil.getInstance().isValidInstallation()) {
                    NCMEEDataCollector.getInstance().sendFirwareVulnerableDeviceUpdateToCentral(clonedObject, null, isAdd);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            isSuccess = false;
            e.printStackTrace();
        }
        details.put("isSuccess", isSuccess);
        params.resp.sendMapResponse(params, details);
    }

    /**
     * This method is used on a CVE search tool, which briefs about a CVE
     *
     * @param params request params
     * @param req    http request object
     * @param res    http response object
     * @throws Exception
     */
    public void getCveDetailsForFirmwareVulnerabilityCveSearchTool(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        HashMap details = new HashMap();
        String cveId = params.request.getParameter("CVE_ID");
        String rsId = params.request.getParameter("resourceId");
        // A resourceId switches to the device-specific lookup. A non-numeric value throws
        // NumberFormatException from the handler.
        if (rsId != null) {
            details = RESTApiQueryUtil.getInstance().getCveDetailsForId(Long.valueOf(rsId), cveId, true);
        } else {
            details = RESTApiQueryUtil.getInstance().getCveDetailsForIdWithoutDeviceSpecific(cveId);
        }
        params.resp.sendMapResponse(params, details);
    }

    /**
     * This method is used to import vulnerability data to NCM
     *
     * @param params request params
     * @param req    http request object
     * @param res    http response object
     * @throws Exception
     */
    public void importVulData(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        HashMap details = new HashMap();
        String checkSumEnc = params.request.getParameter("checkSum");
        boolean isSuccess = false;
        String auditMsg = null;
        String msg = NmsUtil.GetString("ncm.firmvuln.invalidFileImported");
        InputStream is = null;
        Long timestamp = -1L;
        try {
            // Import is refused while a sync is running. Error code 13 is handled separately
            // below: it only sets a message, with no audit entry.
            if (NCMFirmVulnManager.getInstance().isSyncProgress()) {
                throw new NCMFirmVulnDataUpdateException(13);
            }
            is = RESTApiQueryUtil.getInstance().getFileInputStream(params);
            if (is == null) {
                throw new NCMFirmVulnDataUpdateException(11);
            }
            // The upload is first written to a dump file. The checksum below is checked against
            // FVDATA.dat in SQLDATAFOLDERPATH, so this step must finish before the comparison.
            HashMap fileDetMap = RESTApiQueryUtil.getInstance().writeToDumpFile(is);
            // A missing or non-true isSuccess entry counts as failure, because the value is
            // compared as a string and defaults to "false".
            if (!Boolean.valueOf(String.valueOf(fileDetMap.getOrDefault("isSuccess", "false")))) {
                throw new NCMFirmVulnDataUpdateException(11);
            }
            String fileLoc = NCMFirmwareVulConstants.SQLDATAFOLDERPATH + File.separator + "FVDATA.dat";
            // the check sum sent with the request is encrypted
            if (!RESTApiQueryUtil.getInstance().isCheckSumMatch(new File(fileLoc), NCMClientUtil.decrypt(checkSumEnc))) {
                msg = NmsUtil.GetString("ncm.firmvuln.vuln.import.checksum.errorMsg");
                throw new NCMFirmVulnDataUpdateException(10);
            }
            // The message says importing is in progress, so this call is expected to start the
            // database update rather than finish it before the response.
            NCMFirmVulnImportDataUtil.getInstance().updateVulnDataToDB(params.csUName, ImportUsersUtil.getRemoteHost(params.request.getRemoteAddr()));
            msg = NmsUtil.GetString("ncm.firmvuln.DataImportingInprogress");
            isSuccess = true;
        } catch (NCMFirmVulnDataUpdateException e) {
            LOGGER.log(Level.SEVERE, "######EXCEPTION WHILE IMPORTING VUL DATA " + e);
            e.printStackTrace();
            // Every import failure with a known error code clears the data folder, so no partly
            // written dump is left for a later import.
            NCMFirmwareVulnerabilityUtil.cleanupDataFolder();
            if (e.getErrorCode() == 13) {
                msg = "Sync is in progress, cannot import vulnerability data";
            } else {
                // The audit message defaults to whatever user message was set before the failure.
                // A checksum mismatch (code 10) uses its own audit text instead.
                auditMsg = msg;
                if (e.getErrorCode() == 10) {
                    auditMsg = NmsUtil.GetString("ncm.firmvuln.vuln.import.checksum.erroraudit");
                }
                try {
                    ImportUsersUtil.userAudit(params.userName, "N/A", ImportUsersUtil.getRemoteHost(params.request.getRemoteAddr()), "", auditMsg);
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "######EXCEPTION WHILE IMPORTING VUL DATA " + e);
            e.printStackTrace();
            auditMsg = msg;
            try {
                ImportUsersUtil.userAudit(params.userName, "N/A", ImportUsersUtil.getRemoteHost(params.request.getRemoteAddr()), "", auditMsg);
            } catch (Exception e1) {
                e1.printStackTrace();
            }
        } finally {
            // The upload stream is closed on every path. An IOException from close would escape
            // the method before any response is sent.
            if (is != null) {
                is.close();
            }
        }
        details.put("isSuccess", isSuccess);
        details.put("msg", msg);
        params.resp.sendMapResponse(params, details);
    }

    /**
     * This method is used to get CVE severity status count for the devices the logged in user may view
     *
     * @param params request params
     * @param req    http request object
     * @param res    http response object
     * @throws Exception
     */
    public void getFirmVulCveSeverityStatus(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, firmVulCveSeverityStatus(params));
    }

    /**
     * Builds the CVE-count widget for the user's visible devices. The Data rows go in the order
     * Critical, Important, Moderate, Low, and must line up one-to-one with the Color array below.
     */
    public Map firmVulCveSeverityStatus(ApiRequestParams params) throws Exception {
        HashMap details = new HashMap();
        Long loginId = params.csUId;
        // The EXPLOIT flag is parsed by Boolean.valueOf, so a missing or unrecognised value means
        // false.
        HashMap countMap = RESTApiQueryUtil.getInstance().getFirmVulCveBasedSevCount(Boolean.valueOf(params.request.getParameter("EXPLOIT")), loginId);
        Long criticalCount = 0L;
        Long importantCount = 0L;
        Long moderateCount = 0L;
        Long lowCount = 0L;
        // Counts absent from countMap stay null in the output. They are not treated as zero,
        // despite the 0L initial values.
        criticalCount = (Long) countMap.get("Critical");
        importantCount = (Long) countMap.get("Important");
        moderateCount = (Long) countMap.get("Moderate");
        lowCount = (Long) countMap.get("Low");
        details.put("criticalCveCount", criticalCount);
        details.put("importantCveCount", importantCount);
        details.put("moderateCveCount", moderateCount);
        details.put("lowCveCount", lowCount);
        JSONArray widgetJson = new JSONArray();
        JSONArray resultJSON = new org.json.JSONArray();
        resultJSON.put(NmsUtil.GetString("opu.common.CRITICAL"));
        resultJSON.put(criticalCount);
        widgetJson.put(resultJSON);
        resultJSON = new JSONArray();
        resultJSON.put("Important");
        resultJSON.put(importantCount);
        widgetJson.put(resultJSON);
        resultJSON = new JSONArray();
        resultJSON.put("Moderate");
        resultJSON.put(moderateCount);
        widgetJson.put(resultJSON);
        resultJSON = new JSONArray();
        resultJSON.put("Low");
        resultJSON.put(lowCount);
        widgetJson.put(resultJSON);
        details.put("Data", widgetJson);
        details.put("totalCount", countMap.get("totalCount"));
        details.put("Label", NmsUtil.GetString("ncm.firmvuln.totalVulnCount"));
        details.put("DescriptionName", NmsUtil.GetString("ncm.firmvuln.vuln"));
        JSONArray colorJson = new JSONArray();
        colorJson.put("#F34848");
        colorJson.put("#FAAD5A");
        colorJson.put("#FFE89E");
        colorJson.put("#AC4CAB");
        details.put("Color", colorJson);
        HashMap<String, Integer> exploitCountMap = new HashMap<>();
        // Exploit counts are tallied per severity name taken from exploitTableCache. A VULID
        // missing from the cache is counted under a null key and does not appear in the four
        // totals.
        for (Long vulid : NCMFirmwareVulnerabilityUtil.getInstance().getExploitkeySet(loginId)) {
            String sev = NCMFirmwareVulnerabilityUtil.getInstance().exploitTableCache.get(vulid);
            exploitCountMap.put(sev, exploitCountMap.getOrDefault(sev, 0) + 1);
        }
        details.put("exploitCriticalCount", exploitCountMap.getOrDefault("Critical", 0));
        details.put("exploitImportantCount", exploitCountMap.getOrDefault("Important", 0));
        details.put("exploitModerateCount", exploitCountMap.getOrDefault("Moderate", 0));
        details.put("exploitLowCount", exploitCountMap.getOrDefault("Low", 0));
        return details;
    }

    /**
     * This method is used to get Device Severity Status for a given datagroup ID.
     *
     * @param params request params
     * @param req    http request object
     * @param res    http response object
     * @throws Exception
     */
    public void getFirmVulDeviceSeverityStatus(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, firmVulDeviceSeverityStatus(params));
    }

    /**
     * Same widget shape as the CVE version, but counted per device for the DG_ID data group. A
     * missing or non-numeric DG_ID throws NumberFormatException.
     */
    public Map firmVulDeviceSeverityStatus(ApiRequestParams params) throws Exception {
        HashMap countMap = RESTApiQueryUtil.getInstance().getFirmVulDeviceBasedSevCount(Long.valueOf(params.request.getParameter("DG_ID")), Long.valueOf(params.csUId), true);
        HashMap details = new HashMap();
        Long criticalCount = (Long) countMap.get("Critical");
        Long importantCount = (Long) countMap.get("Important");
        Long moderateCount = (Long) countMap.get("Moderate");
        Long lowCount = (Long) countMap.get("Low");
        details.put("criticalCveCount", criticalCount);
        details.put("importantCveCount", importantCount);
        details.put("moderateCveCount", moderateCount);
        details.put("lowCveCount", lowCount);
        JSONArray widgetJson = new JSONArray();
        JSONArray resultJSON = new org.json.JSONArray();
        resultJSON.put(NmsUtil.GetString("opu.common.CRITICAL"));
        resultJSON.put(criticalCount);
        widgetJson.put(resultJSON);
        resultJSON = new JSONArray();
        resultJSON.put("Important");
        resultJSON.put(importantCount);
        widgetJson.put(resultJSON);
        resultJSON = new JSONArray();
        resultJSON.put("Moderate");
        resultJSON.put(moderateCount);
        widgetJson.put(resultJSON);
        resultJSON = new JSONArray();
        resultJSON.put("Low");
        resultJSON.put(lowCount);
        widgetJson.put(resultJSON);
        details.put("Data", widgetJson);
        details.put("totalCount", countMap.get("totalCount"));
        details.put("Label", NmsUtil.GetString("ncm.firmvuln.vulndevice.count"));
        details.put("DescriptionName", NmsUtil.GetString("pdf.Devices"));
        JSONArray colorJson = new JSONArray();
        colorJson.put("#F34848");
        colorJson.put("#FAAD5A");
        colorJson.put("#FFE89E");
        colorJson.put("#AC4CAB");
        details.put("Color", colorJson);
        // Unlike the CVE version, exploit counts come precomputed in countMap. If that map lacks
        // exploitCountMap, the lines below throw NullPointerException.
        HashMap exploitCountMap = (HashMap) countMap.get("exploitCountMap");
        details.put("exploitCriticalCount", exploitCountMap.getOrDefault("Critical", 0));
        details.put("exploitImportantCount", exploitCountMap.getOrDefault("Important", 0));
        details.put("exploitModerateCount", exploitCountMap.getOrDefault("Moderate", 0));
        details.put("exploitLowCount", exploitCountMap.getOrDefault("Low", 0));
        return details;
    }

    public void getFirmVulDeviceReportTable(com.adventnet.ncm.api.ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
        HashMap details = new HashMap();
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        ArrayList toRet = new ArrayList();
        HashMap<Long, String> resourceIdToNameMap = new HashMap<>();
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        Long dg_id = Long.valueOf(params.request.getParameter("DG_ID"));
        boolean isCentral = NCMEEUtil.getInstance().isValidInstallation() && NmsUtil.getServerRole() == 1;

        Column resourceIdCol = new Column("VULNERABLEDEVICES", "RESOURCEID");
        Column sevNameCol = new Column("NCMFVSeverityDetails", "SEVERITYNAME");
        Column resourceNameCol = new Column("NCMDevices", "RESOURCENAME");
        SelectQuery sq = new SelectQueryImpl(new Table("VULNERABLEDEVICES"));
        sq.addSelectColumn(resourceIdCol);
        sq.addSelectColumn(sevNameCol);
        sq.addSelectColumn(resourceNameCol);

        Column countColumn = new Column("NCMFVVULNERABILITYDETAILS", "SEVERITYID").count();
        countColumn.setColumnAlias("count");
        sq.addSelectColumn(countColumn);

        Join join1 = new Join("VULNERABLEDEVICES", "NCMFVVULNERABILITYDETAILS", new String[]{"VULID"}, new String[]{"VULID"}, 2);
        sq.addJoin(join1);
        Join join2 = new Join("NCMFVVULNERABILITYDETAILS", "NCMFVSeverityDetails", new String[]{"SEVERITYID"}, new String[]{"SEVERITYID"}, 2);
        sq.addJoin(join2);
        Join join3 = new Join("VULNERABLEDEVICES", "NCMDevices", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2);
        sq.addJoin(join3);

        List list = new ArrayList();
        list.add(resourceIdCol);
        list.add(sevNameCol);
        list.add(resourceNameCol);
        sq.setGroupByClause(new GroupByClause(list));

        long queryId = DeviceChooserUtil.getInstance().getDeviceGroupSelectQueryID(dg_id);
        List resIdList = DeviceChooserUtil.getInstance().getAssociatedResourceIdsUsingSQForUser(queryId, params.csUId);
        Criteria dgCriteria = new Criteria(new Column("NCMDevices", "RESOURCEID"), (Long[]) resIdList.toArray(new Long[resIdList.size()]), 8);
        sq.setCriteria(dgCriteria);

        boolean isExploit = Boolean.valueOf(params.request.getParameter("EXPLOIT"));
        if (isExploit) {
            ArrayList<Long> vulIdList = new ArrayList<>();
            SelectQuery subQuery = new SelectQueryImpl(new Table("NCMFVCVETOREFLINKS"));
            subQuery.addSelectColumn(new Column("NCMFVCVETOREFLINKS", "*"));
            Join subJoin1 = new Join("NCMFVCVETOREFLINKS", "NCMFVREFERENCELINKS", new String[]{"URLID"}, new String[]{"URLID"}, 1);
            subQuery.addJoin(subJoin1);
            Join subJoin2 = new Join("NCMFVCVETOREFLINKS", "VULNERABLEDEVICES", new String[]{"VULID"}, new String[]{"VULID"}, 1);
            subQuery.addJoin(subJoin2);
            Criteria exploitCri = new Criteria(new Column("NCMFVREFERENCELINKS", "URL"), "*exploit-db*", 2);
            subQuery.setCriteria(exploitCri);
            DataObject dataObject = persistence.get(subQuery);
            if (dataObject.containsTable("NCMFVCVETOREFLINKS")) {
                Iterator iterator = dataObject.getRows("NCMFVCVETOREFLINKS");
                while (iterator.hasNext()) {
                    Row row = (Row) iterator.next();
                    vulIdList.add((Long) row.get("VULID"));
                }
            }
            Criteria oldCri = sq.getCriteria();
            sq.setCriteria(oldCri.and(new Criteria(new Column("NCMFVVULNERABILITYDETAILS", "VULID"), vulIdList.toArray(), 8)));
        }
        HashMap<Long, HashMap> map = new HashMap<>();
        NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sq);
        try {
            conn = relapi.getConnection();
            ds = relapi.executeQuery(sq, conn);
            while (ds.next()) {
                Long resourceId = ds.getAsLong("RESOURCEID");
                HashMap sevMap = null;
                if (map.get(resourceId) == null) {
                    sevMap = new HashMap<>();
                } else {
                    sevMap = map.get(resourceId);
                }
                sevMap.put(ds.getAsString("SEVERITYNAME"), ds.getAsLong("count"));
                map.put(resourceId, sevMap);
                if (!resourceIdToNameMap.containsKey(resourceId)) {
                    resourceIdToNameMap.put(resourceId, ds.getAsString("RESOURCENAME"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            LOGGER.log(Level.SEVERE, "Exception getFirmVulDeviceSevTable is:", e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        for (Long resId : map.keySet()) {
            Long criticalCount = 0L;
            Long importantCount = 0L, moderateCount = 0L, lowCount = 0L;
            HashMap currMap = new HashMap();
            ArrayList rowList = new ArrayList();

            rowList.add(resId);
            rowList.add(resourceIdToNameMap.get(resId));

            HashMap sevMap = map.get(resId);
            if (sevMap.containsKey("Critical")) {
                criticalCount = (Long) sevMap.get("Critical");
            }
            if (sevMap.containsKey("Important")) {
                importantCount = (Long) sevMap.get("Important");
            }
            if (sevMap.containsKey("Moderate")) {
                moderateCount = (Long) sevMap.get("Moderate");
            }
            if (sevMap.containsKey("Low")) {
                lowCount = (Long) sevMap.get("Low");
            }

            rowList.add(criticalCount);
            rowList.add(importantCount);
            rowList.add(moderateCount);
            rowList.add(lowCount);
            if (isCentral) {
                rowList.add(NCMEEUtil.getInstance().getProbeForDevice(String.valueOf(resId)));
            }
            currMap.put("cell", rowList);
            toRet.add(currMap);

        }
        details.put("rows", toRet);
        params.resp.sendMapResponse(params, details);
    }

    public void getFirmVulDeviceCveSubTable(com.adventnet.ncm.api.ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
        HashMap details = new HashMap();
        JQGridRequestParams jqParams = (JQGridRequestParams) params;
        details.put("page", jqParams.ctx.pageNumber);
        LinkedHashMap<String, HashMap> cveDetails = new LinkedHashMap<>();
        boolean isExploit = Boolean.valueOf(params.request.getParameter("EXPLOIT"));
        Long resourceId = Long.valueOf(params.request.getParameter("resourceId"));
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        ArrayList toRet = new ArrayList();
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        SelectQuery sq = new SelectQueryImpl(new Table("NCMFVVULNERABILITYDETAILS"));
        sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS", "CVEID"));
        sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS", "BASESCORE2"));
        sq.addSelectColumn(new Column("NCMFVSeverityDetails", "SEVERITYNAME"));
        sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS", "PUBLISHED_DATE"));
        sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS", "LAST_UPDATED_DATE"));
        sq.addSelectColumn(new Column("NCMFVREFERENCELINKS", "URL"));
        sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS", "VULID"));
        Join join1 = new Join("NCMFVVULNERABILITYDETAILS", "VULNERABLEDEVICES", new String[]{"VULID"}, new String[]{"VULID"}, 2);
        sq.addJoin(join1);
        Join join2 = new Join("NCMFVVULNERABILITYDETAILS", "NCMFVSeverityDetails", new String[]{"SEVERITYID"}, new String[]{"SEVERITYID"}, 2);
        sq.addJoin(join2);
        Join join3 = new Join("NCMFVVULNERABILITYDETAILS", "NCMFVCVETOREFLINKS", new String[]{"VULID"}, new String[]{"VULID"}, 1);
        sq.addJoin(join3);
        Join join4 = new Join("NCMFVCVETOREFLINKS", "NCMFVREFERENCELINKS", new String[]{"URLID"}, new String[]{"URLID"}, 1);
        sq.addJoin(join4);

        Criteria resourceCri = new Criteria(new Column("VULNERABLEDEVICES", "RESOURCEID"), resourceId, 0);
        sq.setCriteria(resourceCri);

        if (isExploit) {
            ArrayList<Long> vulIdList = new ArrayList<>();
            SelectQuery subQuery = new SelectQueryImpl(new Table("NCMFVCVETOREFLINKS"));
            subQuery.addSelectColumn(new Column("NCMFVCVETOREFLINKS", "*"));
            Join subJoin1 = new Join("NCMFVCVETOREFLINKS", "NCMFVREFERENCELINKS", new String[]{"URLID"}, new String[]{"URLID"}, 1);
            subQuery.addJoin(subJoin1);
            Join subJoin2 = new Join("NCMFVCVETOREFLINKS", "VULNERABLEDEVICES", new String[]{"VULID"}, new String[]{"VULID"}, 1);
            subQuery.addJoin(subJoin2);
            Criteria exploitCri = new Criteria(new Column("NCMFVREFERENCELINKS", "URL"), "*exploit-db*", 2);
            subQuery.setCriteria(exploitCri.and(resourceCri));
            DataObject dataObject = persistence.get(subQuery);
            if (dataObject.containsTable("NCMFVCVETOREFLINKS")) {
                Iterator iterator = dataObject.getRows("NCMFVCVETOREFLINKS");
                while (iterator.hasNext()) {
                    Row row = (Row) iterator.next();
                    vulIdList.add((Long) row.get("VULID"));
                }
            }
            Criteria oldCri = sq.getCriteria();
            sq.setCriteria(oldCri.and(new Criteria(new Column("NCMFVVULNERABILITYDETAILS", "VULID"), vulIdList.toArray(), 8)));
        }

        HashMap<Long, String> summaryMap = RESTApiQueryUtil.getInstance().getFirmVulSummaryDetails(resourceCri);
        try {
            if (jqParams.ctx.getSortColumn() != null) {
                sq.addSortColumn(jqParams.ctx.getSortColumn());
            } else {
                sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS", "BASESCORE2", false));
            }
            sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS", "CVEID", true));
            conn = relapi.getConnection();
            ds = relapi.executeQuery(sq, conn);
            while (ds.next()) {
                String cveId = ds.getAsString("CVEID");
                String url = ds.getAsString("URL");
                if (cveDetails.containsKey(cveId)) {
                    if (url != null) {
                        HashMap detMap = cveDetails.get(cveId);
                        ArrayList prevUrl = (ArrayList) detMap.get("URL");
                        prevUrl.add(url);
                        detMap.put("URL", prevUrl);
                        cveDetails.put(cveId, detMap);
                    }
                } else {
                    HashMap detMap = new HashMap();
                    detMap.put("SEVERITY", ds.getAsString("SEVERITYNAME"));
                    detMap.put("BASESCORE", ds.getValue("BASESCORE2"));
                    detMap.put("PUBLISHED_DATE", RESTApiQueryUtil.getInstance().getDateFromEpoch(ds.getAsLong("PUBLISHED_DATE")));
                    detMap.put("LAST_UPDATED_DATE", RESTApiQueryUtil.getInstance().getDateFromEpoch(ds.getAsLong("LAST_UPDATED_DATE")));
                    ArrayList urlList = new ArrayList();
                    if (url != null) {
                        urlList.add(url);
                    }
                    detMap.put("URL", urlList);
                    detMap.put("VULID", ds.getValue("VULID"));
                    cveDetails.put(cveId, detMap);
                }

            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception getFirmVulDeviceCveTable is:", e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        if (!cveDetails.isEmpty()) {
            for (String cve : cveDetails.keySet()) {
                HashMap currMap = new HashMap();
                HashMap detMap = cveDetails.get(cve);
                ArrayList rowList = new ArrayList();
                rowList.add(cve);
                rowList.add(detMap.get("BASESCORE"));
                rowList.add(detMap.get("SEVERITY"));
                rowList.add(detMap.get("PUBLISHED_DATE"));
                rowList.add(detMap.get("LAST_UPDATED_DATE"));
                rowList.add(detMap.get("URL"));
                rowList.add(summaryMap.get(detMap.get("VULID")));
                currMap.put("cell", rowList);
                toRet.add(currMap);
            }
        }
        details.put("rows", toRet);
        params.resp.sendMapResponse(params, details);
    }

    public void getFirmVulVersionSeverityStatus(com.adventnet.ncm.api.ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception {
        params.resp.sendMapResponse(params, firmVulVersionSeverityStatus(params));
    }

    public Map firmVulVersionSeverityStatus(com.adventnet.ncm.api.ApiRequestParams params) throws Exception {
        HashMap countMap = RESTApiQueryUtil.getInstance().getFirmVulVersionBasedSevCount(Long.valueOf(params.request.getParameter("DG_ID")), Long.valueOf(params.csUId), true);
        Long criticalCount = (Long) countMap.get("Critical");
        Long importantCount = (Long) countMap.get("Important");
        Long moderateCount = (Long) countMap.get("Moderate");
        Long lowCount = (Long) countMap.get("Low");
        HashMap details = new HashMap();
        details.put("criticalCveCount", criticalCount);
        details.put("importantCveCount", importantCount);
        details.put("moderateCveCount", moderateCount);
        details.put("lowCveCount", lowCount);
        JSONArray widgetJson = new JSONArray();
        JSONArray resultJSON = new JSONArray();
        resultJSON.put(NmsUtil.GetString("opu.common.CRITICAL"));
        resultJSON.put(criticalCount);
        resultJSON.put("#F34848");
        widgetJson.put(resultJSON);
        resultJSON = new JSONArray();
        resultJSON.put("Important");
        resultJSON.put(importantCount);
        resultJSON.put("#FAAD5A");
        widgetJson.put(resultJSON);
        resultJSON = new JSONArray();
        resultJSON.put("Moderate");
        resultJSON.put(moderateCount);
        resultJSON.put("#FFE89E");
        widgetJson.put(resultJSON);
        resultJSON = new JSONArray();
        resultJSON.put("Low");
        resultJSON.put(lowCount);
        resultJSON.put("#AC4CAB");
        widgetJson.put(resultJSON);
        details.put("Data", widgetJson);
        details.put("totalCount", countMap.get("totalCount"));
        details.put("Label", NmsUtil.GetString("ncm.firmvuln.firmversions.count"));
        details.put("DescriptionName", NmsUtil.GetString("ncm.firmvuln.firmversions.title"));
        JSONArray colorJson = new JSONArray();
        colorJson.put("#F34848");
        colorJson.put("#FAAD5A");
        colorJson.put("#FFE89E");
        colorJson.put("#AC4CAB");
        details.put("Color", colorJson);

        HashMap exploitCountMap = (HashMap) countMap.get("exploitCountMap");
        details.put("exploitCriticalCount", exploitCountMap.getOrDefault("Critical", 0));
        details.put("exploitImportantCount", exploitCountMap.getOrDefault("Important", 0));
        details.put("exploitModerateCount", exploitCountMap.getOrDefault("Moderate", 0));
        details.put("exploitLowCount", exploitCountMap.getOrDefault("Low", 0));
        return details;
    }
    /**
     * Returns the data object for the firmware vulnerability's version wise dashboard table
     *
     * @param ApiRequestParams params, HttpServletRequest req, HttpServletResponse res
     * @throws Exception
     */
    public void getFirmVulVersionDashTable(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        HashMap details = new HashMap();
        final JQGridRequestParams jqParams = (JQGridRequestParams) params;
        // Returns a jqGrid style map with page, records, total and rows, where each row is a cell
        // list of vendor, version, vulnerability count and device count.
        details.put("page", jqParams.ctx.pageNumber);

        boolean isHighSev = false;
        final String severity = params.request.getParameter("SEVERITY");

        ArrayList toRet = new ArrayList();
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        Column vendorCol = new Column("NCMVendor","VENDORNAME");
        Column versionCol = new Column("NCMResource","OSVERSION");
        Column resourceIdCol = new Column("VULNERABLEDEVICES","RESOURCEID");
        Column vendorIdCol  = new Column("NCMVendor", "VENDORID");
        Column vulid = new Column("VULNERABLEDEVICES","VULID");
        SelectQuery sq = new SelectQueryImpl(new Table("VULNERABLEDEVICES"));
        sq.addSelectColumn(vendorCol);
        sq.addSelectColumn(versionCol);
        sq.addSelectColumn(resourceIdCol);
        sq.addSelectColumn(vendorIdCol);
        sq.addSelectColumn(vulid);
        // When DG_ID is missing or not a number, the group restriction is left out and only the
        // user's resource criteria below apply.
        try {
            Long dg_id = Long.valueOf(params.request.getParameter("DG_ID"));
            long queryId = DeviceChooserUtil.getInstance().getDeviceGroupSelectQueryID(dg_id);
            List resIdList = DeviceChooserUtil.getInstance().getAssociatedResourceIdsUsingSQForUser(queryId, params.csUId);
            Criteria dgCriteria = new Criteria(new Column("NCMResource","RESOURCEID"), resIdList.toArray(new Long[resIdList.size()]),8);
            sq.setCriteria(dgCriteria);
        } catch (Exception e) {
            e.printStackTrace();
        }
        final Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.csUId);
        final Criteria resourceIdCri = new Criteria(new Column("VULNERABLEDEVICES", "RESOURCEID"), resourceMap.keySet().toArray(), 8);
        // Restricts rows to the resources this user may see, combined with any device group
        // criteria set just before.
        sq.setCriteria(RESTApiQueryUtil.getInstance().getCriteria(sq.getCriteria(),resourceIdCri,null));

        Criteria searchCriteria = jqParams.ctx.getSearchCriteria();

        Join join1 = new Join("VULNERABLEDEVICES","NCMResource",new String[]{"RESOURCEID"},new String[]{"RESOURCEID"},2);
        sq.addJoin(join1);
        Join join2 = new Join("NCMResource","NCMResourcesInfo",new String[]{"RESOURCEID"},new String[]{"RESOURCEID"},2);
        sq.addJoin(join2);
        Join join3 = new Join("NCMResourcesInfo","NCMVendorDevice",new String[]{"DEVICETEMPLATEID"},new String[]{"DEVICETEMPLATEID"},2);
        sq.addJoin(join3);
        Join join4 = new Join("NCMVendorDevice","NCMVendor",new String[]{"VENDORID"},new String[]{"VENDORID"},2);
        sq.addJoin(join4);

        final Join join6 = new Join("VULNERABLEDEVICES", "NCMFVVULNERABILITYDETAILS", new String[] {"VULID"}, new String[] {"VULID"}, 2);
        sq.addJoin(join6);
        final Join join7 = new Join("NCMFVVULNERABILITYDETAILS", "NCMFVSeverityDetails", new String[] {"SEVERITYID"}, new String[] {"SEVERITYID"}, 2);
        sq.addJoin(join7);

        // With no SEVERITY parameter the table shows the high severity view, which needs the
        // per-device severity holder joined in; isHighSev then also skips the state filter below.
        if (severity == null) {
            final Join join5 = new Join("NCMResource", "NCMFirmVulDeviceSeverityHolder", new String[] {"RESOURCEID"}, new String[] {"RESOURCEID"}, 2);
            sq.addJoin(join5);
            isHighSev = true;
        }

        // Search, severity and the device group or user resource criteria are combined into one
        // criteria set for the query.
        sq.setCriteria(RESTApiQueryUtil.getInstance().getCriteria(searchCriteria,
                RESTApiQueryUtil.getInstance().getCriFirmVulnDet(params.request, severity, params.csUId, isHighSev), sq.getCriteria()));

        if(jqParams.ctx.getSortColumn() != null)
            sq.addSortColumn(jqParams.ctx.getSortColumn());//Sortcoln for vendor and version alone
        else
            sq.addSortColumn(new SortColumn("NCMVendor","VENDORNAME",true));// by default sort vendor name

        // The vulnerability state filter is applied only for an explicit severity request.
        if (!isHighSev) {
            NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sq);
        }

        // vulnerability and device count per vendor and version
        LinkedHashMap<String, HashSet> vulnDetails = new LinkedHashMap();
        LinkedHashMap<String, HashSet> devicesDet = new LinkedHashMap();
        try{
            conn = relapi.getConnection();
            ds=relapi.executeQuery(sq, conn);
            while(ds.next()){
                String vendorNameStr = ds.getAsString("VENDORNAME");
                String osVersionStr = ds.getAsString("OSVERSION");
                // Vendor and OS version are joined with a double underscore into one key so that
                // each vendor/version pair becomes one grid row; the key is split back into its
                // two parts when the rows are built.
                String key = vendorNameStr+"__"+osVersionStr;

                // A set per key, so a vulnerability hit by several devices of the same version is
                // counted once, and the same holds for devices below.
                HashSet vulnList = new HashSet();
                if(vulnDetails.containsKey(key)){
                    vulnList = vulnDetails.get(key);
                }
                vulnList.add((Long) ds.getAsLong("VULID"));
                vulnDetails.put(key, vulnList);
                HashSet deviceList = new HashSet();
                if(devicesDet.containsKey(key)){
                    deviceList = devicesDet.get(key);
                }

                deviceList.add((Long) ds.getAsLong("RESOURCEID"));
                devicesDet.put(key, deviceList);
            }
        }catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception getFirmVulVersionDashTable is:", e);
            e.printStackTrace();
        }finally{
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }

        if(!devicesDet.isEmpty()){
            for( String key : devicesDet.keySet()) {
                HashMap currMap=new HashMap();
                String[] val = key.split("__");
                ArrayList<Object> rowList = new ArrayList<>();
                rowList.add(val[0]);
                rowList.add(val[1]);
                rowList.add(vulnDetails.get(key).size());
                rowList.add(devicesDet.get(key).size());
                currMap.put("cell", rowList);
                toRet.add(currMap);
            }
        }


        // On any paging failure the rows stay empty while page, records and total already put are
        // still sent.
        List finalModList= new ArrayList();
        try {
            int totalRec = toRet.size();
            // Paging is worked out only after all rows are grouped, because the total is the
            // number of vendor/version pairs, not the number of query rows; with 25 pairs and 10
            // per page this gives 3 pages.
            jqParams.ctx.processPagingContext(totalRec);
            details.put("records", String.valueOf(totalRec));
            details.put("total", jqParams.ctx.totalPages);
            Range range = jqParams.ctx.getRange();
            int startInd = range.getStartIndex();
            int totalObjects = range.getNumberOfObjects();
            int lastInd = (startInd - 1 + totalObjects);
            int listSize = toRet.size();
            // The paging range is one-based while subList is zero-based, so one is subtracted from
            // the start and the end is clamped to the list size; with start 11, 10 objects and 15
            // rows this takes indexes 10 to 15, the last five rows.
            finalModList = toRet.subList(startInd - 1, lastInd > listSize ? listSize : lastInd);
        } catch (Exception ex) {
            //hide the error
        }
        details.put("rows", finalModList);
        params.resp.sendMapResponse(params, details);
    }

    /**
     * Returns the data object for the firmware vulnerability's high severity devices dashboard table
     *
     * @param ApiRequestParams params, HttpServletRequest req, HttpServletResponse res
     * @throws Exception
     */
    public void getFirmVulHighVulDeviceDashTable(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        HashMap finalRowsMap = new HashMap();
        HashMap eachRowMap = new HashMap();
        LinkedList ListOfHashMaps = new LinkedList();
        List currRowList = new ArrayList();
        JQGridRequestParams jqParams = (JQGridRequestParams)params;
        finalRowsMap.put("page", jqParams.ctx.pageNumber);

        Long loginId = params.csUId;
        try{
            Column resourceNameCol = new Column("NCMDevices","RESOURCENAME");
            Column vendorNameCol = new Column("NCMVendor","VENDORNAME");
            Column osVerCol = new Column("NCMResource","OSVERSION");
            Column rIdCol=new Column("NCMDevices","RESOURCEID");
            SelectQuery sq = new SelectQueryImpl(new Table("VULNERABLEDEVICES"));
            sq.addSelectColumn(resourceNameCol);
            sq.addSelectColumn(vendorNameCol);
            sq.addSelectColumn(osVerCol);
            sq.addSelectColumn(rIdCol);

            Join join1 = new Join("VULNERABLEDEVICES","NCMDevices",new String[]{"RESOURCEID"},new String[]{"RESOURCEID"},2);
            sq.addJoin(join1);
            Join join2 = new Join("VULNERABLEDEVICES","NCMResourcesInfo",new String[]{"RESOURCEID"},new String[]{"RESOURCEID"},2);
            sq.addJoin(join2);
            // Vendor tables are joined with a different join type than the other tables in this
            // query.
            Join join3 = new Join("NCMResourcesInfo", "NCMVendorDevice", new String[] {"DEVICETEMPLATEID"}, new String[] {"DEVICETEMPLATEID"}, 1);
            sq.addJoin(join3);
            Join join4 = new Join("NCMVendorDevice","NCMVendor",new String[]{"VENDORID"},new String[]{"VENDORID"},1);
            sq.addJoin(join4);
            Join join5 = new Join("VULNERABLEDEVICES", "NCMResource", new String[] {"RESOURCEID"}, new String[] {"RESOURCEID"}, 2);
            sq.addJoin(join5);

            Join join6 = new Join("NCMDevices", "NCMFirmVulDeviceSeverityHolder", new String[] {"RESOURCEID"}, new String[] {"RESOURCEID"}, 2);
            sq.addJoin(join6);

            final Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(loginId);
            Criteria resourceIdCri = new Criteria(new Column("VULNERABLEDEVICES", "RESOURCEID"), resourceMap.keySet().toArray(), 8);

            // Paging and sorting by device name are done in the query here, unlike the version
            // table, which pages in memory.
            RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, "NCMDevices", jqParams, finalRowsMap, new Column("NCMDevices", "RESOURCENAME"), true);

            List list = new ArrayList();
            list.add(resourceNameCol);
            list.add(vendorNameCol);
            list.add(osVerCol);
            list.add(rIdCol);
            // Grouping by device name, vendor, version and id makes the VULID count below the
            // number of vulnerabilities per device.
            sq.setGroupByClause(new GroupByClause(list));

            Column countColumn = new Column("VULNERABLEDEVICES", "VULID").count();
            countColumn.setColumnAlias("COUNT");
            sq.addSelectColumn(countColumn);

            Connection conn = null;
            DataSet ds = null;
            RelationalAPI relapi = RelationalAPI.getInstance();
            String[] highSevArr = {"Critical", "Important"};
            // Only devices whose severity in the holder table is Critical or Important are listed.
            final Criteria highSevCri = new Criteria(new Column("NCMFirmVulDeviceSeverityHolder", "SEVERITY"), highSevArr, 8, false);
            sq.setCriteria(RESTApiQueryUtil.getInstance().getCriteria(sq.getCriteria(), highSevCri, resourceIdCri));
            try{
                conn = relapi.getConnection();
                ds=relapi.executeQuery(sq, conn);
            }catch(Exception e){
                e.printStackTrace();
            }
            // If the query threw above, ds is null and the loop fails into the catch below, so
            // rows stay empty.
            try {
                while(ds.next()) {
                    eachRowMap = new HashMap();
                    currRowList = new ArrayList();
                    currRowList.add(ds.getValue("RESOURCEID"));
                    currRowList.add(ds.getValue("RESOURCENAME"));
                    currRowList.add(ds.getValue("VENDORNAME"));
                    currRowList.add(ds.getValue("OSVERSION"));
                    currRowList.add((Integer) ds.getValue("COUNT"));
                    eachRowMap.put("cell", currRowList);
                    ListOfHashMaps.add(eachRowMap);
                }
            }catch(Exception e){
                e.printStackTrace();
            }finally {
                NCMServerUtil.closeDataSet(ds);
                NCMServerUtil.closeConnection(conn);
            }
            // Each row's cell list holds resource id, name, vendor, OS version and vulnerability
            // count in that order.
            finalRowsMap.put("rows", ListOfHashMaps);
        }catch(Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in getFirmwareVulnerabilityDashBoardTable==> "+e);
            e.printStackTrace();
        }
        params.resp.sendMapResponse(params, finalRowsMap);
    }

    /**
     * Returns the vulnerability, device exploit count for the firmware vulnerability dashboard widget
     *
     * @param ApiRequestParams params, HttpServletRequest req, HttpServletResponse res
     * @throws Exception
     */
    public void getFirmVulDashDataCount(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        HashMap details = new HashMap();
        Long loginId = params.csUId;
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        DataObject dObj = null;
        final SelectQuery sq = new SelectQueryImpl(new Table("VULNERABLEDEVICES"));
        sq.addSelectColumn(new Column("VULNERABLEDEVICES", "*"));
        final Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(loginId);
        Criteria resourceIdCri = new Criteria(new Column("VULNERABLEDEVICES", "RESOURCEID"), resourceMap.keySet().toArray(), 8);
        sq.setCriteria(resourceIdCri);

        // Sets hold distinct vulnerability and device ids, so a vulnerability on many devices
        // counts once in vulerabilityCount.
        HashSet<Long> vulIdList = new HashSet<Long>();
        HashSet<Long> resourceIdList = new HashSet<Long>();
        try {
            dObj = persistence.get(sq);
            final Iterator iterator = dObj.getRows("VULNERABLEDEVICES");
            while (iterator.hasNext()) {
                final Row row = (Row) iterator.next();
                vulIdList.add((Long) row.get("VULID"));
                resourceIdList.add((Long) row.get("RESOURCEID"));
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in getFirmVulDashDataCount==> "+e);
            e.printStackTrace();
        } finally {
            details.put("vulerabilityCount", vulIdList.size());
            details.put("deviceCount", resourceIdList.size());
            // The exploit count comes from a separate lookup for this user and is not limited by
            // the query above.
            details.put("exploitCount", NCMFirmwareVulnerabilityUtil.getInstance().getExploitkeySetForDashboard(loginId).size());
        }
        params.resp.sendMapResponse(params, details);
    }

    /**
     * Returns the count of vulnerabilities found in the specified timeperiod
     *
     * @param ApiRequestParams params, HttpServletRequest req, HttpServletResponse res
     * @throws Exception
     */
    public void getFirmVulDiscoverDashWidgetCount(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        final HashMap details = new HashMap();
        final Long loginId = params.csUId;
        final HashSet<Long> vulIdList = new HashSet<Long>();

        String DEFAULT_PREDEFINED_TIME = "last_7_days";
        String timeDuration = params.request.getParameter("TIME_DURATION");
        final Boolean isDashboard = Boolean.valueOf(params.request.getParameter("isDashboard"));
        // A custom range must be two comma separated millisecond times; anything else is taken as
        // a predefined period name, defaulting to the last seven days when empty.
        if (timeDuration == null || (timeDuration.split(",").length != 2)) {
            final HashMap map = new HashMap();
            map.put("IS_PREDEFINED", true);
            if (timeDuration != null && !("".equals(timeDuration))) {
                DEFAULT_PREDEFINED_TIME = timeDuration;
            }
            map.put("PREDEFINED_TIME", DEFAULT_PREDEFINED_TIME);
            timeDuration = RESTApiQueryUtil.getInstance().getTimeDuration(map);
        }
        final String[] values = timeDuration.split(",");
        // Both bounds are parsed as longs, so a non-numeric custom range throws out of the method.
        final long startTime = new Long(values[0]);
        final long endTime = new Long(values[1]);

        // The start and end times bound DISCOVERYTIME to the chosen period.
        Criteria timeCriteria = new Criteria(new Column("VULNERABILITYDISCOVERYREPORT", "DISCOVERYTIME"), new Timestamp(startTime), 5);
        timeCriteria = timeCriteria.and(new Criteria(new Column("VULNERABILITYDISCOVERYREPORT", "DISCOVERYTIME"), new Timestamp(endTime), 7));

        final Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        DataObject dObj = null;
        final SelectQuery sq = new SelectQueryImpl(new Table("VULNERABILITYDISCOVERYREPORT"));
        sq.addSelectColumn(new Column("VULNERABILITYDISCOVERYREPORT", "*"));
        sq.setCriteria(timeCriteria);

        // The join to VULNERABLEDEVICES lets the result be limited to the user's resources.
        Join join1 = new Join("VULNERABILITYDISCOVERYREPORT","VULNERABLEDEVICES",new String[]{"VULID"},new String[]{"VULID"},2);
        sq.addJoin(join1);

        final Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(loginId);
        final Criteria resourceIdCri = new Criteria(new Column("VULNERABLEDEVICES", "RESOURCEID"), resourceMap.keySet().toArray(), 8);

        sq.setCriteria(RESTApiQueryUtil.getInstance().getCriteria(sq.getCriteria(), resourceIdCri, null));
        // Dashboard callers skip the state filter and count every matching discovered
        // vulnerability.
        if (!isDashboard) {
            NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sq);
        }

        try {
            dObj = persistence.get(sq);
            final Iterator iterator = dObj.getRows("VULNERABILITYDISCOVERYREPORT");
            while (iterator.hasNext()) {
                final Row row = (Row) iterator.next();
                // Distinct VULIDs are counted, so a vulnerability reported several times in the
                // period counts once.
                vulIdList.add((Long) row.get("VULID"));
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "cannot get getFirmVulDiscoverDashWidgetCount details==>" + e);
            e.printStackTrace();
        }
        details.put("VulCount", vulIdList.size());
        params.resp.sendMapResponse(params, details);
    }

    /**
     * Request for upating vulnerability data
     *
     * @param ApiRequestParams params, HttpServletRequest req, HttpServletResponse res
     * @throws Exception
     */
    public void requestFirmVulDataUpdate(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params, requestVulDataUpdate(params));
    }

    /**
     * Sends mail to support team to request to get vulnerability data update
     *
     * @param ApiRequestParams params
     * @throws Exception
     */
    private HashMap requestVulDataUpdate(ApiRequestParams params) throws Exception {
        HashMap details = new HashMap();
        final String vendor = params.request.getParameter("vendor");
        final String product = params.request.getParameter("product");
        final String version = params.request.getParameter("version");
        boolean isSuccess = true;
        // Any of vendor, product or version failing the XSS check stops the request before a mail
        // is built, as these values go into an HTML mail body.
        if (XSSUtil.detectXSS(vendor) || XSSUtil.detectXSS(product) || XSSUtil.detectXSS(version)) {
            HashMap result = new HashMap();
            result.put("msg", NmsUtil.GetString("opu.general.XSS_ATTEMPTED_EITHER_DELIBERATELY"));
            result.put("isSuccess", false);
            LOGGER.log(Level.SEVERE, "XSS Attempted in Request vulnerability data option");
            return result;
        }
        String msg = NmsUtil.GetString("ncm.firmvuln.VulnDataRequested");
        // Without primary mail server settings no mail is attempted and the user gets the mail
        // server message instead.
        if (!NmsUtil.hasPrimaryMailServerSettings()) {
            isSuccess = false;
            msg = NmsUtil.GetString("jsp.ncm.reports.eol.request.mailserver");
            details.put("isSuccess", isSuccess);
            details.put("msg", msg);
            return details;
        }
        try {
            final ArrayList toAddress = new ArrayList();
            toAddress.add("vuln-support@mail.example");
            // The sender is taken from the first mail server entry, falling back to the fixed
            // support address when it is empty.
            String fromMailID = (String) ((Properties) NmsUtil.mailServerDetailsHash.get(1)).get("fromemailid");
            if (fromMailID == null || "".equals(fromMailID)) {
                fromMailID = "vuln-support@mail.example";
            }
            String subject = "Request for Vulnerability Data update";
            String emailBody = getVulDataReqMsg(vendor, product, version);
            EmailReportUtil.getInstance().sendEmail(fromMailID, toAddress, null,subject,emailBody,"");
        } catch (Exception e) {
            isSuccess = false;
            msg = NmsUtil.GetString("jsp.ncm.reports.eol.request.failure");
            e.printStackTrace();
        }
        details.put("isSuccess", isSuccess);
        details.put("msg", msg);
        return details;
    }

    /**
     * Returns the vulnerability data update request message with vendor,product and version
     *
     * @param vendor, product, version
     * @return String
     */
    private String getVulDataReqMsg(String vendor, String product, String version) {
        final StringBuilder sb = new StringBuilder();
        sb.append("Hi Team,<br>");
        sb.append("Please update the Vulnerability Data for ");
        sb.append("<br>");
        if(vendor!=null && vendor.length()>0){
            sb.append("vendor - " + vendor + " " + "<br>");
        }
        if(product!=null && product.length()>0){
            sb.append("product - " + product + " " + "<br>");
        }
        if(version!=null && version.length()>0){
            sb.append("version - " + version + " " + "<br>");
        }
        sb.append("Thank you.<br>");
        return sb.toString();
    }

    /**
     * Lists the devices exposed to firmware vulnerabilities, with the number of vulnerabilities per device.
     *
     * @param params request parameters
     * @param req servlet request
     * @param res servlet response
     * @throws Exception if sending the response fails
     */
    public void getFirmVulnExposedDevicesList(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception
    {
        HashMap details = new HashMap();
        Long loginId = params.csUId;
        LinkedList<HashMap> ListOfHashMaps = new LinkedList<HashMap>();
        String severity = params.request.getParameter("SEVERITY");
        JQGridRequestParams jqParams = (JQGridRequestParams) params;
        try {
            boolean isCentral = NCMEEUtil.getInstance().isValidInstallation() && NmsUtil.getServerRole() == 1;
            Column rIdCol = new Column("NCMDevices", "RESOURCEID");
            Column resourceNameCol = new Column("NCMDevices", "RESOURCENAME");
            Column seriesCol = new Column("NCMResource", "SERIES");
            Column modelCol = new Column("NCMResource", "MODEL");
            Column vendorNameCol = new Column("NCMVendor", "VENDORNAME");
            Column osVerCol = new Column("NCMResource", "OSVERSION");
            SelectQuery sq = new SelectQueryImpl(new Table("VULNERABLEDEVICES"));
            sq.addSelectColumn(rIdCol);
            sq.addSelectColumn(resourceNameCol);
            sq.addSelectColumn(vendorNameCol);
            sq.addSelectColumn(seriesCol);
            sq.addSelectColumn(modelCol);
            sq.addSelectColumn(osVerCol);
            Join join1 = new Join("VULNERABLEDEVICES", "NCMResource", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2);
            sq.addJoin(join1);
            Join join2 = new Join("VULNERABLEDEVICES", "NCMResourcesInfo", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2);
            sq.addJoin(join2);
            Join join3 = new Join("NCMResourcesInfo", "NCMVendorDevice", new String[]{"DEVICETEMPLATEID"}, new String[]{"DEVICETEMPLATEID"}, 1);
            sq.addJoin(join3);
            Join join4 = new Join("NCMVendorDevice", "NCMVendor", new String[]{"VENDORID"}, new String[]{"VENDORID"}, 1);
            sq.addJoin(join4);
            Join join5 = new Join("VULNERABLEDEVICES", "NCMDevices", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2);
            sq.addJoin(join5);
            Join join6 = new Join("VULNERABLEDEVICES", "NCMFVVULNERABILITYDETAILS", new String[]{"VULID"}, new String[]{"VULID"}, 1);
            sq.addJoin(join6);
            Join join7 = new Join("NCMFVVULNERABILITYDETAILS", "NCMFVSeverityDetails", new String[]{"SEVERITYID"}, new String[]{"SEVERITYID"}, 2);
            sq.addJoin(join7);
            Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(loginId);
            // Limits rows to resources available to the logged-in user; operator 8 matches the
            // column against the array of allowed ids.
            Criteria resourceIdCri = new Criteria(new Column("VULNERABLEDEVICES", "RESOURCEID"), resourceMap.keySet().toArray(), 8);
            sq.setCriteria(resourceIdCri);
            // Paging and sort context are added before the group-by and count column, with
            // RESOURCENAME as the named sort column.
            RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, "NCMDevices", jqParams, details, new Column("NCMDevices", "RESOURCENAME"), true);
            List list = new ArrayList();
            list.add(rIdCol);
            list.add(resourceNameCol);
            list.add(vendorNameCol);
            list.add(seriesCol);
            list.add(modelCol);
            list.add(osVerCol);
            // Groups on every plain select column so the count below is taken per device.
            sq.setGroupByClause(new GroupByClause(list));
            // Counts vulnerability rows per device; the value is read back under the COUNT alias.
            Column countColumn = new Column("VULNERABLEDEVICES", "VULID").count();
            countColumn.setColumnAlias("COUNT");
            sq.addSelectColumn(countColumn);
            Connection conn = null;
            DataSet ds = null;
            RelationalAPI relapi = RelationalAPI.getInstance();
            // Combines the user's resource restriction with the severity-based firmware
            // vulnerability criteria.
            sq.setCriteria(RESTApiQueryUtil.getInstance().getCriteria(sq.getCriteria(), RESTApiQueryUtil.getInstance().getCriFirmVulnDet(params.request, severity, params.csUId, false), null));
            NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sq);
            try {
                conn = relapi.getConnection();
                // If getting the connection or running the query fails, ds stays null and the loop
                // below fails inside its own try, so the response carries an empty rows list.
                ds = relapi.executeQuery(sq, conn);
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                while (ds.next()) {
                    HashMap eachRowMap = new HashMap();
                    ArrayList currRowList = new ArrayList();
                    Long rsId = ds.getAsLong("RESOURCEID");
                    currRowList.add(rsId);
                    currRowList.add(ds.getValue("RESOURCENAME"));
                    currRowList.add(ds.getValue("VENDORNAME"));
                    // Cell order here is OSVERSION, then SERIES, then MODEL, which differs from
                    // the select order; the client reads cells by position.
                    currRowList.add(ds.getValue("OSVERSION"));
                    currRowList.add(ds.getValue("SERIES"));
                    currRowList.add(ds.getValue("MODEL"));
                    currRowList.add((Integer) ds.getValue("COUNT"));
                    // The probe name is appended only on a central server, so cells have one more
                    // column there.
                    if (isCentral) {
                        currRowList.add(NCMEEUtil.getInstance().getProbeForDevice(String.valueOf(rsId)));
                    }
                    eachRowMap.put("cell", currRowList);
                    ListOfHashMaps.add(eachRowMap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Closing happens in finally so the data set and connection are released even when
                // reading rows fails.
                NCMServerUtil.closeDataSet(ds);
                NCMServerUtil.closeConnection(conn);
            }
            details.put("rows", ListOfHashMaps);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in getFirmwareVulnerabilityDashBoardTable==> " + e);
            e.printStackTrace();
        }
        // Runs even after an exception, so the client always gets a response, possibly without
        // "rows".
        params.resp.sendMapResponse(params,details );
    }

    /**
     * Get device Vulnerability details
     * @param params request parameters
     * @param req servlet request
     * @param res servlet response
     */
    public void getFirmVulExposedDeviceVul(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {

        HashMap details = new HashMap();
        LinkedList<HashMap> ListOfHashMaps = new LinkedList<HashMap>();
        JQGridRequestParams jqParams = (JQGridRequestParams) params;
        // Long.valueOf throws before the try block if rsId is missing or not numeric, so no
        // response map is sent.
        Long rsId = Long.valueOf(params.request.getParameter("rsId"));
        String severity = params.request.getParameter("SEVERITY");
        Long loginId = params.csUId;
        try {

            SelectQuery sq = new SelectQueryImpl(new Table("VULNERABLEDEVICES"));
            sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS", "CVEID"));
            sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS", "BASESCORE2"));
            sq.addSelectColumn(new Column("NCMFVSeverityDetails", "SEVERITYID"));
            sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS", "VULID"));

            Join join1 = new Join("VULNERABLEDEVICES", "NCMFVVULNERABILITYDETAILS", new String[]{"VULID"}, new String[]{"VULID"}, 2);
            sq.addJoin(join1);
            Join join2 = new Join("NCMFVVULNERABILITYDETAILS", "NCMFVSeverityDetails", new String[]{"SEVERITYID"}, new String[]{"SEVERITYID"}, 2);
            sq.addJoin(join2);
            RESTApiQueryUtil.getInstance().addSqlVulType(sq);

            // Equality match (operator 0) on the single requested device; it is merged below with
            // the user's allowed-resource criteria, so a device outside the user's set yields no
            // rows.
            Criteria resourceIdCri = new Criteria(new Column("VULNERABLEDEVICES", "RESOURCEID"), rsId, 0);
            Connection conn = null;
            DataSet ds = null;
            RelationalAPI relapi = RelationalAPI.getInstance();

            // A grid-requested sort replaces the default of highest base score first; CVEID
            // ascending is added afterwards as a tie-breaker.
            if (jqParams.ctx.getSortColumn() != null) {
                sq.addSortColumn(jqParams.ctx.getSortColumn());
            } else {
                sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS", "BASESCORE2", false));
            }

            Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(loginId);
            Criteria rsIdCri = new Criteria(new Column("VULNERABLEDEVICES", "RESOURCEID"), resourceMap.keySet().toArray(), 8);
            // setCriteria replaces any criteria already on the query, so this must come before the
            // merge on the next line.
            sq.setCriteria(rsIdCri);

            sq.setCriteria(RESTApiQueryUtil.getInstance().getCriteria(sq.getCriteria(), RESTApiQueryUtil.getInstance().getCriFirmVulnDet(params.request, severity, params.csUId, false), resourceIdCri));
            sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS", "CVEID", true));
            NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sq);
            try {
                conn = relapi.getConnection();
                ds = relapi.executeQuery(sq, conn);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LinkedHashMap<String, Object> cveDet = new LinkedHashMap<String, Object>();
            try {
                while (ds.next()) {
                    String cve = ds.getAsString("CVEID");
                    String vulType = ds.getAsString("TYPENAME");
                    HashMap cveDetMap = new HashMap();
                    HashSet vulTypeList = new HashSet();
                    // A CVE may arrive on several rows, one per vulnerability type added by the
                    // type join; rows for a known CVE only extend its type set, so each CVE
                    // appears once.
                    if (cveDet.containsKey(cve)) {
                        cveDetMap = (HashMap) cveDet.get(cve);
                        Object object = cveDetMap.get("VULTYPE");
                        vulTypeList = (HashSet) ((object != null) ? object : new HashSet());
                    } else {
                        cveDetMap.put("CVEID", ds.getValue("CVEID"));
                        cveDetMap.put("BASESCORE", ds.getValue("BASESCORE2"));
                        cveDetMap.put("SEVERITY", ds.getValue("SEVERITYID"));
                        // The exploit key set is fetched again for every new CVE; the flag is true
                        // when this row's VULID is in it.
                        cveDetMap.put("EXPLOIT", NCMFirmwareVulnerabilityUtil.getInstance().getExploitkeySet(loginId).contains(ds.getAsLong("VULID")));
                    }
                    // VULTYPE is only set when a type name exists, so a CVE with no type has no
                    // VULTYPE key rather than an empty set.
                    if (vulType != null) {
                        vulTypeList.add(vulType);
                        cveDetMap.put("VULTYPE", vulTypeList);
                    }
                    // Putting an existing key again keeps its original insertion position in the
                    // LinkedHashMap, so CVE order follows the first row of each CVE.
                    cveDet.put(cve, cveDetMap);

                }
                // Rows are emitted in first-seen CVE order, which keeps the query's sort.
                for (String cve : cveDet.keySet()) {
                    HashMap eachRowMap = (HashMap) cveDet.get(cve);

                    ListOfHashMaps.add(eachRowMap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                NCMServerUtil.closeDataSet(ds);
                NCMServerUtil.closeConnection(conn);
            }
            details.put("rows", ListOfHashMaps);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in getFirmwareVulnerabilityDashBoardTable==> " + e);
            e.printStackTrace();
        }
        params.resp.sendMapResponse(params,details );
    }

    /**
     * JQgrid for Version wise fetches details about subtable for specific vendor and version
     * @param params request parameters
     * @param req servlet request
     * @param res servlet response
     */
    public void getFirmVulVersionSubTable(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {

        HashMap details = new HashMap();
        LinkedList<HashMap> ListOfHashMaps = new LinkedList<HashMap>();
        JQGridRequestParams jqParams = (JQGridRequestParams) params;
        String osVersion = params.request.getParameter("osVer");
        String vendor = params.request.getParameter("vendor");
        String severity = params.request.getParameter("SEVERITY");
        try {
            // The base query already carries its own criteria, so each filter is merged into it
            // rather than set directly.
            SelectQuery sq = RESTApiQueryUtil.getInstance().getVulnDetailsSq(false);
            RESTApiQueryUtil.getInstance().addSqlVulType(sq);
            Criteria osVerCri = new Criteria(new Column("NCMResource", "OSVERSION"), osVersion, 0);
            Criteria vendorCri = new Criteria(new Column("NCMVendor", "VENDORNAME"), vendor, 0);
            sq.setCriteria(RESTApiQueryUtil.getInstance().getCriteria(sq.getCriteria(), osVerCri, vendorCri));
            Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.csUId);
            Criteria rsIdCri = new Criteria(new Column("NCMResource", "RESOURCEID"), resourceMap.keySet().toArray(), 8);
            sq.setCriteria(RESTApiQueryUtil.getInstance().getCriteria(sq.getCriteria(), rsIdCri, null));
            sq.setCriteria(RESTApiQueryUtil.getInstance().getCriteria(sq.getCriteria(), RESTApiQueryUtil.getInstance().getCriFirmVulnDet(params.request, severity, params.csUId, false), null));
            Connection conn = null;
            DataSet ds = null;
            RelationalAPI relapi = RelationalAPI.getInstance();
            if (jqParams.ctx.getSortColumn() != null) {
                sq.addSortColumn(jqParams.ctx.getSortColumn());
            } else {
                sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS", "BASESCORE2", false));
            }
            sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS", "CVEID", true));
            NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sq);
            try {
                conn = relapi.getConnection();
                ds = relapi.executeQuery(sq, conn);
            } catch (Exception e) {
                e.printStackTrace();
            }
            LinkedHashMap<String, Object> cveDet = new LinkedHashMap<String, Object>();
            HashMap resHostMap = new HashMap();
            // Records each distinct CVE and device pair in first-seen order, so the output keeps
            // the query's sort order and lists a pair once even when several type rows repeat it.
            LinkedHashSet<String> orderedCveResid = new LinkedHashSet<String>();
            // A central installation is one that is valid and has server role 1; only then is the
            // probe per device looked up.
            boolean isCentral = NCMEEUtil.getInstance().isValidInstallation() && NmsUtil.getServerRole() == 1;
            try {
                while (ds.next()) {
                    String cve = ds.getAsString("CVEID");
                    String vulType = ds.getAsString("TYPENAME");
                    HashMap cveDetMap = new HashMap();
                    HashSet vulTypeList = new HashSet();
                    Long rsId = ds.getAsLong("RESOURCEID");
                    String cveRsidKey = cve + "__" + String.valueOf(rsId);
                    orderedCveResid.add(cveRsidKey);
                    // The per-CVE entry is built from the first row seen for that CVE, so its ID,
                    // SERIES and MODEL come from whichever device sorted first; later rows only
                    // add vulnerability types.
                    if (cveDet.containsKey(cve)) {
                        cveDetMap = (HashMap) cveDet.get(cve);
                        Object object = cveDetMap.get("VULTYPE");
                        vulTypeList = (HashSet) ((object != null) ? object : new HashSet());
                    } else {
                        cveDetMap.put("CVEID", cve);
                        cveDetMap.put("BASESCORE", ds.getValue("BASESCORE2"));
                        cveDetMap.put("SEVERITY", ds.getValue("SEVERITYID"));
                        // Uses params.userId for the exploit lookup, while the resource filter in
                        // this method uses params.csUId.
                        cveDetMap.put("EXPLOIT", NCMFirmwareVulnerabilityUtil.getInstance().getExploitkeySet(params.userId).contains(ds.getAsLong("VULID")));
                        cveDetMap.put("ID", rsId);
                        cveDetMap.put("SERIES", ds.getValue("SERIES"));
                        cveDetMap.put("MODEL", ds.getValue("MODEL"));
                    }
                    if (vulType != null) {
                        vulTypeList.add(vulType);
                        cveDetMap.put("VULTYPE", vulTypeList);
                    }
                    // Device names are kept per resource id because the shared CVE entry holds
                    // only one device's fields.
                    resHostMap.put(rsId, ds.getAsString("RESOURCENAME"));
                    cveDet.put(cve, cveDetMap);
                }
                // one row per CVE and device, sharing the CVE details
                for (String cveRsidKey : orderedCveResid) {
                    // The key was built as CVE id, then "__", then resource id, so split yields
                    // the CVE at index 0 and the id at index 1; a CVE id containing "__" would
                    // shift these parts.
                    String[] key = cveRsidKey.split("__");
                    String cve = key[0];
                    Long rsid = Long.valueOf(key[1]);
                    HashMap eachRowMap = (HashMap) cveDet.get(cve);
                  
                    // Each device row gets its own shallow copy so HOSTNAME and PROBENAME differ
                    // per device, while the VULTYPE set and other values stay shared with the CVE
                    // entry.
                    HashMap clonedMap = (HashMap) eachRowMap.clone();
                    clonedMap.put("HOSTNAME", resHostMap.get(rsid));
                    if (isCentral) {
                         clonedMap.put("PROBENAME", NCMEEUtil.getInstance().getProbeForDevice(String.valueOf(rsid)));
                    }
                    ListOfHashMaps.add(clonedMap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                NCMServerUtil.closeDataSet(ds);
                NCMServerUtil.closeConnection(conn);
            }

            details.put("rows", ListOfHashMaps);
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception in getFirmVulVersionSubTable==> " + e);
            e.printStackTrace();
        }
        params.resp.sendMapResponse(params,details );
    }

    /**
     * Sends the dashboard counts of devices exposed to firmware vulnerabilities.
     * @param params request parameters
     * @param req servlet request
     * @param res servlet response
     */
    public void getFirmVulnExposedDeviceDashCount(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res)throws Exception {
        // Always asks the helper to update device groups for the count.
        boolean updateDeviceGrp = true;
        params.resp.sendMapResponse(params,RESTApiQueryUtil.getInstance().getFirmVulnExposedDeviceDashCount(params.csUId, updateDeviceGrp));
    }

    /**
     * Sends the dashboard counts of the firmware vulnerability distribution by version.
     * @param params request parameters
     * @param req servlet request
     * @param res servlet response
     */
    public void getFirmVulnVersionDistDashCount(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res)throws Exception {
        // Always asks the helper to update device groups for the count.
        boolean updateDeviceGrp = true;
        params.resp.sendMapResponse(params,RESTApiQueryUtil.getInstance().getFirmVulnVersionDistDashCount(params.csUId, updateDeviceGrp));
    }

    /**
     * API method to update the vulnerability states of devices from an uploaded file.
     * Each line of the file holds an IP address or host name, a CVE id and a state,
     * separated by commas.
     * <APIURL>
     * Sample Response:
     * <code>
     * {
     *       "isSuccess": true,
     *       "statusMsg": "..."
     * }
     * </code>
     * </APIURL>
     */
    public void updateFVVulnStates (ApiRequestParams params, 
            HttpServletRequest req, HttpServletResponse res) throws Exception {
        HashMap response = new HashMap();
        boolean isSuccess = true;
        boolean isDataAdded = false;
        boolean isPartialUpdate = false;
        String statusMsg = NmsUtil.GetString("ncm.fv.stateimport.audit.success");
        final Timestamp currTimeStamp = new Timestamp(new Date().getTime());
        try{
            InputStream is = null;
            final NCMFVInfoModelList dataList = new NCMFVInfoModelList();
            try{
                final HashMap<String, String> dataMap = new HashMap();
                final ArrayList<String> ipAddressList = new ArrayList();
                final HashSet<String> cveList = new HashSet();
                is = RESTApiQueryUtil.getInstance().getFileInputStream(params);
                if (is != null) {
                    final BufferedReader br = new BufferedReader(new InputStreamReader(is));
                    String line = br.readLine();
                    // Reading stops at end of file or at the first empty line, so any rows after a
                    // blank line are ignored.
                    while (line != null && line.length() > 0) {
                        final String[] rowArr = line.split(",");
                        line = br.readLine();
                        // Rows that do not have exactly three comma-separated non-empty fields are
                        // skipped silently; they are not logged and do not mark the update as
                        // partial.
                        if (rowArr.length != 3 || NCMFirmVulnCheckerUtil.isEmpty(rowArr[0]) || NCMFirmVulnCheckerUtil.isEmpty(rowArr[1]) || NCMFirmVulnCheckerUtil.isEmpty(rowArr[2])) {
                            continue;
                        }
                        final String ipAddress = rowArr[0].trim();
                        final String cveid = rowArr[1].trim();
                        final String state = rowArr[2].trim();
                        ipAddressList.add(ipAddress);
                        cveList.add(cveid);
                        final String key = ipAddress + "__" + cveid;
                        dataMap.put(key, state);
                    }
                }
                // Lookup is two-pass: addresses that resolve as IPs are removed from ipAddressList
                // so only the remaining entries are tried as host names, and the host-name results
                // are merged into the same map keyed by the original text.
                final HashMap<String, Long> ipRsidMap = RESTApiQueryUtil.getInstance().getIpMappedRsidFromIpArr(RESTApiQueryUtil.getInstance().getAsStringArray(ipAddressList));
                ipAddressList.removeAll(ipRsidMap.keySet());
                ipRsidMap.putAll(RESTApiQueryUtil.getRsidFromHostName(RESTApiQueryUtil.getInstance().getAsStringArray(ipAddressList)));
                final Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.csUId);
                final HashMap<String, Long> cveVulidMap = NCMFirmwareVulnerabilityUtil.getVulidsFromCve(cveList);
                final HashMap<Long, ArrayList<Long>> resolvedResVulnMap = new HashMap();
                // Because rows were keyed by address plus "__" plus CVE id, a repeated pair in the
                // file keeps only its last state, and each pair is processed once regardless of
                // file order.
                for (final String key : dataMap.keySet()) {
                    String state = dataMap.get(key);
                    // Splitting on "__" assumes neither the address nor the CVE id contains that
                    // sequence; if one does, keyArr[0] and keyArr[1] no longer match the parsed
                    // values and the lookups miss.
                    final String[] keyArr = key.split("__");
                    final Long rsid = ipRsidMap.get(keyArr[0]);
                    // This check runs before the "ip not found" check, so an unresolved address
                    // gives a null rsid and is reported as not available for the user rather than
                    // as not found.
                    if (!resourceMap.containsKey(rsid)) {
                        isPartialUpdate = true;
                        LOGGER.severe("######## FVD State Update through file failure (ip not available for user) " + IAMEncoder.encodeHTML(key) + "|" + IAMEncoder.encodeHTML(dataMap.get(key)));
                    }
                    else if (!ipRsidMap.containsKey(keyArr[0])) {
                        isPartialUpdate = true;
                        LOGGER.severe("######## FVD State Update through file failure (ip not found) for " + IAMEncoder.encodeHTML(key) + "|" + IAMEncoder.encodeHTML(dataMap.get(key)));
                    }
                    else if (!cveVulidMap.containsKey(keyArr[1])) {
                        isPartialUpdate = true;
                        LOGGER.severe("######## FVD State Update through file failure (cve not found) for " + IAMEncoder.encodeHTML(key) + "|" + IAMEncoder.encodeHTML(dataMap.get(key)));
                    }
                    else {
                        final NCMFVInfoModel dataModel = new NCMFVInfoModel(rsid, null, null);
                        // The raw state text is normalised here; a null result means the value was
                        // not recognised and the row is counted as a partial failure instead of
                        // being stored.
                        state = NCMFirmwareVulnerabilityUtil.getUpdatedStateVal(state);
                        if (state == null) {
                            isPartialUpdate = true;
                            LOGGER.severe("######## FVD State Update through file failure for " + IAMEncoder.encodeHTML(key) + "|" + IAMEncoder.encodeHTML(dataMap.get(key)));
                        }
                        else {
                            // Resolved or fixed states are grouped per resource so their tickets
                            // can be closed in one call after the loop, before any state rows are
                            // written to the database.
                            if (state != null && (state.equalsIgnoreCase("Resolved") || state.equalsIgnoreCase("Fixed"))) {
                                if (resolvedResVulnMap.containsKey(rsid)) {
                                    final ArrayList<Long> vulnList = resolvedResVulnMap.get(rsid);
                                    vulnList.add(cveVulidMap.get(keyArr[1]));
                                    resolvedResVulnMap.put(rsid, vulnList);
                                }
                                else {
                                    final ArrayList<Long> vulnList = new ArrayList();
                                    vulnList.add(cveVulidMap.get(keyArr[1]));
                                    resolvedResVulnMap.put(rsid, vulnList);
                                }
                            }
                            dataModel.setState(state);
                            dataModel.setVulid(cveVulidMap.get(keyArr[1]));
                            dataList.add(dataModel);
                        }
                    }
                }
                if (resolvedResVulnMap != null && !resolvedResVulnMap.isEmpty()) {
                    NCMFirmwareVulnerabilityUtil.getInstance().closeFVTicketsManually(resolvedResVulnMap, true);
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
            finally {
                if (is != null) {
                    is.close();
                }
            }
            final Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
            // Only entries returned here go on to the database; if none remain, the NCMException
            // below turns into the generic failure message in the outer catch.
            final NCMFVInfoModelList updatedDataList = NCMFirmwareVulnerabilityUtil.getVulnInfoUpdatedDataList(dataList);
            if(updatedDataList.getList().isEmpty()){
                throw new NCMException("No valid data found in input file");
            }
            
            DataObject cveHistoryAddDobj;
            try {
                // Both tables are loaded once for all resource ids and vulnerability ids in the
                // batch, and each row is then looked up in memory. The combined criteria can also
                // match cross pairs, which is why the exact pair is selected again inside the
                // loop.
                final Criteria rsidStatusCri = new Criteria(new Column("NCMFVResourceStatus", "RESOURCEID"), updatedDataList.getRsidArr(), 8);
                final Criteria vulidStatusCri = new Criteria(new Column("NCMFVResourceStatus", "VULID"), updatedDataList.getVulnArr(), 8);
                final DataObject statusDobj = persistence.get("NCMFVResourceStatus", rsidStatusCri.and(vulidStatusCri));
                final Criteria rsidCri = new Criteria(new Column("VULNERABLEDEVICES", "RESOURCEID"), updatedDataList.getRsidArr(), 8);
                final Criteria vulidCri = new Criteria(new Column("VULNERABLEDEVICES", "VULID"), updatedDataList.getVulnArr(), 8);
                final DataObject vulnDobj =persistence.get("VULNERABLEDEVICES", rsidCri.and(vulidCri));
                cveHistoryAddDobj = new WritableDataObject();
                for (final NCMFVInfoModel dataModel : updatedDataList.getList()) {
                    final Criteria ridCri = new Criteria(new Column("VULNERABLEDEVICES", "RESOURCEID"), dataModel.getRsid(), 0);
                    final Criteria vulnCri = new Criteria(new Column("VULNERABLEDEVICES", "VULID"), dataModel.getVulid(), 0);
                    Row vulnRow = vulnDobj.getRow("VULNERABLEDEVICES", ridCri.and(vulnCri));
                    final boolean isAddRow = false;
                    // When no vulnerable-device row exists for the pair, nothing is written for
                    // it, and it does not set isDataAdded.
                    if (vulnRow == null) {
                        final HashSet<Long> vulidList = new HashSet();
                        vulidList.add(dataModel.getVulid());
                    }
                    else{
                        final String previousState = String.valueOf(vulnRow.get("STATE"));
                        // A state equal to the stored one is skipped, so re-importing the same
                        // file writes no history rows and ends up reported as a failure through
                        // the isDataAdded check below.
                        if (previousState.equals(dataModel.getState())) {
                            continue;
                        }
                        isDataAdded = true;
                        vulnRow.set("STATE", dataModel.getState());
                        if (isAddRow) {
                            vulnDobj.addRow(vulnRow);
                        }
                        else {
                            vulnDobj.updateRow(vulnRow);
                        }
                        Object vulnInfoId = dataModel.getColumnValue();
                        if (dataModel.getColumnName().equalsIgnoreCase("DEVICE_INFO_ID")) {
                            // If the model is keyed by device info id, a resource-vulnerability
                            // row is added in the same batch and its VULN_INFO_ID becomes the
                            // history row's link. This relies on the row generating that id before
                            // it is persisted.
                            final Row resVulnRow = new Row("NCMResourcesVulnerabilities");
                            resVulnRow.set("DEVICE_INFO_ID", dataModel.getColumnValue());
                            resVulnRow.set("VULID", dataModel.getVulid());
                            cveHistoryAddDobj.addRow(resVulnRow);
                            vulnInfoId = resVulnRow.get("VULN_INFO_ID");
                        }
                        final Row newRow = new Row("NCMCVEHistory");
                        newRow.set("VULN_INFO_ID", vulnInfoId);
                        newRow.set("STATE", dataModel.getState());
                        newRow.set("COMMENT", "[NA]");
                        newRow.set("UPDATEDTIME", currTimeStamp);
                        cveHistoryAddDobj.addRow(newRow);
                        final Criteria ridStatusCri = new Criteria(new Column("NCMFVResourceStatus", "RESOURCEID"), dataModel.getRsid(), 0);
                        final Criteria vulnStatusCri = new Criteria(new Column("NCMFVResourceStatus", "VULID"), dataModel.getVulid(), 0);
                        Row statusRow = statusDobj.getRow("NCMFVResourceStatus", ridStatusCri.and(vulnStatusCri));
                        boolean isAddStatusRow = false;
                        if (statusRow == null) {
                            isAddStatusRow = true;
                            statusRow = new Row("NCMFVResourceStatus");
                            statusRow.set("RESOURCEID", dataModel.getRsid());
                            statusRow.set("VULID", dataModel.getVulid());
                        }
                        statusRow.set("STATE", dataModel.getState());
                        if (isAddStatusRow) {
                            statusDobj.addRow(statusRow);
                        }
                        else {
                            statusDobj.updateRow(statusRow);
                        }
                    }
                }
                DataObject clonedStatusObject = null;
                DataObject clonedVulnDobj = null;
                if (isDataAdded) {
                    persistence.add(cveHistoryAddDobj);
                    // The clones are taken before update so the copies sent to the central server
                    // still hold the pending add or update state of each row.
                    clonedStatusObject = (DataObject)statusDobj.clone();
                    persistence.update(statusDobj);
                    clonedVulnDobj = (DataObject)vulnDobj.clone();
                    persistence.update(vulnDobj);
                }
                try {
                    // Forwarding to the central server runs only for server role 2 on a valid
                    // installation. A failure there is only printed, so data already persisted is
                    // not reported as a failed import.
                    if (NmsUtil.getServerRole() == 2 && NCMEEUtil.getInstance().isValidInstallation() && isDataAdded) {
                        NCMEEDataCollector.getInstance().sendFirwareVulnerableDeviceUpdateToCentral(cveHistoryAddDobj, clonedStatusObject, true);
                        NCMEEDataCollector.getInstance().sendFirwareVulnerableDeviceUpdateToCentral(clonedVulnDobj);
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
            }
            catch (Exception e) {
                e.printStackTrace();
                throw e;
            }
        }
        catch (NCMFirmVulnException e) {
            e.printStackTrace();
            isSuccess = false;
            // Error codes 1 and 2 get the localised import-failure text; any other code keeps the
            // default status message while isSuccess becomes false.
            if (e.getErrorCode() == 1 || e.getErrorCode() == 2) {
                statusMsg = NmsUtil.GetString("ncm.fv.stateimport.failure.msg");
            }
            LOGGER.log(Level.SEVERE, "##### Exception occurred while updating firmare vulnerability state values through file " + e.getMessage());
        }
        catch (Exception e) {
            e.printStackTrace();
            isSuccess = false;
            statusMsg = e.getMessage();
        }
        // This overrides every earlier message: when no row actually changed, including after an
        // exception, the response reports failure with this text.
        if (!isDataAdded) {
            isSuccess = false;
            statusMsg = NmsUtil.GetString("ncm.customTemplate.FileContainsMoreVariable");
        }
        try {
            // The audit entry uses the same success and partial flags as the response, and an
            // audit failure never changes what the client receives.
            final String msg = isSuccess ? (isPartialUpdate ? NmsUtil.GetString("ncm.fv.stateimport.audit.partial.success") : NmsUtil.GetString("ncm.fv.stateimport.audit.success")) : NmsUtil.GetString("ncm.fv.stateimport.audit.failure");
            final String remoteIpAddress = ImportUsersUtil.getRemoteHost(params.request.getRemoteAddr());
            ImportUsersUtil.userAudit(params.csUName, "N/A", remoteIpAddress, "", msg);
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        if (isSuccess && isPartialUpdate) {
            statusMsg = NmsUtil.GetString("ncm.fv.stateimport.audit.partial.success");
        }
        response.put("isSuccess", isSuccess);
        response.put("statusMsg", statusMsg);
        params.resp.sendMapResponse(params, response);
    }
}
