package com.adventnet.ncm.api.impl;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.JQGridRequestParams;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.compliance.PCIReviewUtil;
import com.adventnet.ncm.devicemgmt.compliance.ComplianceUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;

public class ComplianceRESTApiModule extends DefaultApiHandler {

  private static final Logger LOGGER = Logger.getLogger(ComplianceRESTApiModule.class.getName());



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

}
