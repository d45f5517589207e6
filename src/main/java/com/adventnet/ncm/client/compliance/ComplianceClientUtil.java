/*
 * Builds compliance counts, chart datasets and report query results for one policy, one device or
 * a device group, reading them through the persistence query API. The summary methods run
 * left-joined resource queries, sort each device into compliant, violating or no-data buckets, and
 * store the totals as request attributes. Each graph method first checks for those attributes,
 * fills them through the matching summary method when they are absent, and then hands the numbers
 * to GraphUtil. The report methods return wide result sets that chain devices through policy map,
 * rule-group map and rule map to rule definitions, with a fixed sort order. The request attributes
 * act as a per-request cache: the policy path and the device-group path write the same four keys,
 * so whichever runs first in a request decides what both graph methods read.
 */
package com.adventnet.ncm.client.compliance;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.ncm.client.components.devicechooser.DeviceChooserUtil;
import com.adventnet.ncm.client.report.NCMReportPdfUtil;
import com.adventnet.ncm.client.util.GraphUtil;
import com.adventnet.ncm.devicemgmt.compliance.ComplianceUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.jfree.data.DefaultCategoryDataset;
import org.jfree.data.DefaultPieDataset;

public class ComplianceClientUtil {
	private static Logger logger = Logger.getLogger(ComplianceClientUtil.class.getName());
	/**
	 * Shared instance, built on the first getInstance call and reused after that.
	 */
	private static ComplianceClientUtil compClientUtil = null;
	/**
	 * Set once in the constructor. It stays null if the lookup throws, because that exception is
	 * only logged. The report methods and getComplianceStatus use this field, while the summary
	 * methods look up their own Persistence.
	 */
	private Persistence persistence = null ;
	
	/**
	 * Private so callers go through getInstance. A failed Persistence lookup is logged rather than
	 * thrown, so construction never fails.
	 */
	private ComplianceClientUtil() {
		try {
			persistence = NCMLookupUtil.getInstance().getPersistence();
		}
		catch(Exception e ) {
			logger.log(Level.SEVERE, "Exception while initializing ComplianceClientUtil", e);
		}
	}

	public static ComplianceClientUtil getInstance() {
		if(compClientUtil == null ) {
			compClientUtil = new ComplianceClientUtil();
		}
		return compClientUtil;
	}
	
	/**
	 * Counts the devices in scope for the policy named by the COMPPOLICY_ID parameter. For
	 * example, five resources where three map rows hold true, one holds false and one resource has
	 * no map row give total 5, compliant 3, violation 1 and data not available 1.
	 */
	public void setPolicyCountSummaryInReq(HttpServletRequest request) throws Exception {
		logger.finest("setPolicyCountSummaryInReq called");
		int totalDeviceCount = 0;
		int complianceCount = 0 ;
		int nonCompliantCount = 0;
		int dataNotAvailable = 0;
		
		// Needed only when the caller has not already put the resource list in the request.
		Long loginId = NCMUserMgmtUtil.getInstance().getAnalyzedLoginID(request);
		// A missing or non-numeric COMPPOLICY_ID throws NumberFormatException here, before any
		// query runs.
		Long policyId = new Long(request.getParameter("COMPPOLICY_ID")) ;
		logger.finest("PolicyId : " + policyId + " LoginId : " + loginId  );
		
		SelectQuery sq = new SelectQueryImpl(new Table("NCMResourcesInfo"));
		sq.addSelectColumn(new Column("NCMResourcesInfo","*"));
		sq.addSelectColumn(new Column("NCMResourcePolicyMap","*"));
		// The left join keeps resources that have no policy map row, so they reach the
		// data-not-available branch instead of disappearing.
		Join join = new Join("NCMResourcesInfo","NCMResourcePolicyMap",new String[] {"RESOURCEID"},new String[] {"RESOURCEID"},Join.LEFT_JOIN);
		sq.addJoin(join);
		
		Column policyIdColumn = new Column("NCMResourcePolicyMap","COMPPOLICY_ID") ;
		Criteria criteria = new Criteria(policyIdColumn,policyId,QueryConstants.EQUAL);
		// With the left join, a resource with no map row has a null COMPPOLICY_ID, and this OR
		// keeps it. A resource whose only map rows belong to other policies fails both tests and
		// is left out of every count.
		criteria = criteria.or(new Criteria(policyIdColumn,null,QueryConstants.EQUAL));
		
		// A caller can put a precomputed resource array in the request under this key and skip the
		// ComplianceUtil lookup.
		long[]resourceArr = (long[]) request.getAttribute("RESOURCES_FOR_POLICY");
        if (resourceArr == null) {
            resourceArr = ComplianceUtil.getInstance().getResourcesForPolicy(policyId, loginId);
        }
       Criteria resCri = new Criteria(new Column("NCMResourcesInfo", "RESOURCEID"), resourceArr, QueryConstants.IN);
       
       criteria = criteria.and(resCri);
		
		sq.setCriteria(criteria);
		// This local lookup shadows the field, so the query runs even if the constructor's lookup
		// failed.
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		
		DataObject dObj = persistence.get(sq);
		Iterator itr = dObj.getRows("NCMResourcesInfo");
		Row resInfoRow = null;
		Row resPolicyMapRow = null;
		boolean compStatus = true;
		while(itr.hasNext()){
			resInfoRow = (Row)itr.next();
			totalDeviceCount++;
			// Picks the NCMResourcePolicyMap row joined to this resource. A null result means the
			// resource has no mapping for this policy.
			resPolicyMapRow = dObj.getRow("NCMResourcePolicyMap", resInfoRow);
			if ( resPolicyMapRow != null) {
				// In this table the status is a Boolean and is unboxed directly. The device-group
				// path instead reads a String status from NCMResourceCompStatus.
				compStatus = (Boolean)resPolicyMapRow.get("COMPLIANCE_STATUS");
				if ( compStatus ) {
					complianceCount++;
				}
				else {
					nonCompliantCount++ ;
				}
			}
			else {
				dataNotAvailable++;
			}
			
		}

		logger.finest("Total Device Count : " + totalDeviceCount + " Compliant : " + complianceCount + " Violation : " + nonCompliantCount);
	
		// The counts are stored as Strings because both pie graph methods parse them back with new
		// Long. The key names and the String type must match those readers.
		request.setAttribute("TOTAL_DEVICE_COUNT", ""+totalDeviceCount) ;
		request.setAttribute("COMPLIANT_DEVICE_COUNT", ""+complianceCount) ;
		request.setAttribute("VIOLATION_DEVICE_COUNT", ""+nonCompliantCount) ;
		request.setAttribute("DATANOTAVA_DEVICE_COUNT", ""+dataNotAvailable) ;		
		
	}
	
	/**
	 * Builds a three-slice pie dataset of compliant, violating and no-data devices for a policy.
	 * It reuses counts that are already in the request.
	 */
	public DefaultPieDataset getPolicyGraphDataSet(HttpServletRequest request) throws Exception {
		long complianceCount = 0;
		long violationCount = 0 , dataNotAvailable = 0;
		String compliantStr = (String)request.getAttribute("COMPLIANT_DEVICE_COUNT");
		
		// Only COMPLIANT_DEVICE_COUNT is checked. The other three keys are assumed to be set
		// together with it, as both summary methods do.
		if ( compliantStr == null ) {
			setPolicyCountSummaryInReq(request);
		}
		
		compliantStr = (String)request.getAttribute("COMPLIANT_DEVICE_COUNT");
		complianceCount = new Long(compliantStr).longValue();
		violationCount = new Long((String)request.getAttribute("VIOLATION_DEVICE_COUNT")).longValue();
		dataNotAvailable = new Long((String)request.getAttribute("DATANOTAVA_DEVICE_COUNT")).longValue();
		logger.log(Level.FINEST,"PolicyDataGraph : Compliant : " + complianceCount 
				+ " Violation : " + violationCount
				+ " DataNotAvailable : " + dataNotAvailable );
		GraphUtil graphutil = new GraphUtil();
		return graphutil.getPolicyCompPieDataSet(complianceCount, violationCount,dataNotAvailable);
		
	}
	
	/**
	 * Returns every device in the policy's scope with its policy map, overall status, rule groups
	 * and rules, as one DataObject for the policy PDF.
	 */
	public DataObject getDataForPolicyComplianceReportPdf(HttpServletRequest request)
	throws Exception {

		Long loginId = NCMUserMgmtUtil.getInstance().getAnalyzedLoginID(request);
		Long compPolicyId = new Long(request.getParameter("COMPPOLICY_ID"));

		logger.finest("getDataForPolicyComplianceReportPdf : policyId " + compPolicyId + " loginId " + loginId );
		
		// Starting from NCMDevices with left joins throughout keeps devices that have no map or
		// rule data, with those columns null.
		SelectQuery queryImpl = new SelectQueryImpl(new Table("NCMDevices"));
		Column resId = new Column("NCMDevices", "RESOURCEID");
		queryImpl.addSelectColumn(resId);
		queryImpl.addSelectColumn(new Column("NCMDevices", "RESOURCENAME"));
		
		queryImpl.addSelectColumn(new Column("NCMResourcePolicyMap", "*"));
		queryImpl.addSelectColumn(new Column("NCMResourceCompStatus", "*"));
		Column ruleGrpIdCol = new Column("NCMCompRuleGroup", "COMPRULEGROUP_ID");
		queryImpl.addSelectColumn(ruleGrpIdCol);
		queryImpl.addSelectColumn(new Column("NCMCompRuleGroup", "COMPRULEGROUP_NAME"));
		queryImpl.addSelectColumn(new Column("NCMComplianceRule", "COMPRULE_ID"));
		queryImpl.addSelectColumn(new Column("NCMComplianceRule", "COMPRULE_NAME"));
		queryImpl.addSelectColumn(new Column("NCMComplianceRule", "DESCRIPTION"));
		queryImpl.addSelectColumn(new Column("NCMComplianceRule", "REMEDIATION_DESCR"));

		Column vioSeverity = new Column("NCMComplianceRule", "VIOLATION_SEVERITY");
		queryImpl.addSelectColumn(vioSeverity);
		queryImpl.addSelectColumn(new Column("NCMResourceRGroupMap", "*"));
		queryImpl.addSelectColumn(new Column("NCMResourceRuleMap", "*"));

		Join join = new Join("NCMDevices","NCMResourcePolicyMap",new String[] {"RESOURCEID"},new String[] {"RESOURCEID"},Join.LEFT_JOIN);
		queryImpl.addJoin(join);
        // The overall status table is joined directly from the device, not through the policy map,
        // so it appears even when the policy columns are null.
        join = new Join("NCMDevices","NCMResourceCompStatus",new String[] {"RESOURCEID"},new String[] {"RESOURCEID"},Join.LEFT_JOIN);
        queryImpl.addJoin(join);
        // The joins chain from policy map to rule-group map, and from there to the rule group, the
        // rule map and the rule definition. Each join depends on the table joined before it.
        join = new Join("NCMResourcePolicyMap","NCMResourceRGroupMap",new String[] {"RESOURCE_POLICY_ID"},new String[] {"RESOURCE_POLICY_ID"},Join.LEFT_JOIN);
        queryImpl.addJoin(join);
        join = new Join("NCMResourceRGroupMap","NCMCompRuleGroup",new String[] {"COMPRULEGROUP_ID"},new String[] {"COMPRULEGROUP_ID"},Join.LEFT_JOIN);
        queryImpl.addJoin(join);
        join = new Join("NCMResourceRGroupMap","NCMResourceRuleMap",new String[] {"RESOURCE_RULEGROUP_ID"},new String[] {"RESOURCE_RULEGROUP_ID"},Join.LEFT_JOIN);
        queryImpl.addJoin(join);
        join = new Join("NCMResourceRuleMap","NCMComplianceRule",new String[] {"COMPRULE_ID"},new String[] {"COMPRULE_ID"},Join.LEFT_JOIN);
        queryImpl.addJoin(join);

		// Same filter as the policy summary: this policy's rows, or devices with no map row at
		// all.
		Column resPolicyIdCol = new Column("NCMResourcePolicyMap","COMPPOLICY_ID");
		Criteria criteria = new Criteria(resPolicyIdCol,compPolicyId,QueryConstants.EQUAL);
		criteria = criteria.or(new Criteria(resPolicyIdCol,null,QueryConstants.EQUAL));

		// Reuses a resource array already put in the request, so the report covers the same set as
		// the summary.
		long[]resourceArr = (long[]) request.getAttribute("RESOURCES_FOR_POLICY");
        if (resourceArr == null) {
            resourceArr = ComplianceUtil.getInstance().getResourcesForPolicy(compPolicyId, loginId);
        }
        Criteria resCri = new Criteria(new Column("NCMDevices", "RESOURCEID"), resourceArr, QueryConstants.IN);
       criteria = criteria.and(resCri);
		
		queryImpl.setCriteria(criteria);
		
		// sort by compliance status, then rule status, violation severity and rule group id
		SortColumn sortColumn = new SortColumn(new Column("NCMResourcePolicyMap", "COMPLIANCE_STATUS"), true);
		queryImpl.addSortColumn(sortColumn);
        sortColumn = new SortColumn(new Column("NCMResourceRuleMap", "STATUS"), true);
        queryImpl.addSortColumn(sortColumn);
        sortColumn = new SortColumn(vioSeverity, true);
        queryImpl.addSortColumn(sortColumn);
        sortColumn = new SortColumn(ruleGrpIdCol, true);
        queryImpl.addSortColumn(sortColumn);

		// Uses the field, which is null if the constructor's lookup failed.
		return persistence.get(queryImpl);
	}

	
	/**
	 * Adds up the per-policy counters across every policy mapped to the device named by the
	 * RESOURCEID parameter, rather than counting rows. For example, two map rows with
	 * CRITICAL_COUNT 2 and 1 and MAJOR_COUNT 0 and 3 give critical 3 and major 3.
	 */
	void setDeviceCompCountSummaryInReq(HttpServletRequest request) throws Exception {
		String resourceId = request.getParameter("RESOURCEID") ;
		logger.finest("setDeviceCompCountSummaryInReq, resourceId : " + resourceId);
		
		int criticalCount = 0;
		int majorCount = 0 ;
		int warnCount = 0;
		int compliantCount = 0;

		SelectQuery sq = new SelectQueryImpl(new Table("NCMResourcePolicyMap"));
		Column col = new Column("NCMResourcePolicyMap","*");
		sq.addSelectColumn(col);
		
		// A missing or non-numeric RESOURCEID throws NumberFormatException.
		Criteria criteria = new Criteria(new Column("NCMResourcePolicyMap","RESOURCEID"), new Long(resourceId),QueryConstants.EQUAL);
		sq.setCriteria(criteria);
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		
		DataObject dObj = persistence.get(sq);
		Iterator itr = dObj.getRows("NCMResourcePolicyMap");
		Row resPolicyRow = null;
		
		while(itr.hasNext()){
			resPolicyRow = (Row)itr.next();
			// Each counter column is cast to Integer and unboxed as it is added.
			criticalCount = criticalCount + ((Integer)resPolicyRow.get("CRITICAL_COUNT")).intValue();
			majorCount   = majorCount  + ((Integer)resPolicyRow.get("MAJOR_COUNT")).intValue();
			warnCount = warnCount + ((Integer)resPolicyRow.get("WARNING_COUNT")).intValue();
			compliantCount = compliantCount + ((Integer)resPolicyRow.get("SUCCESS_COUNT")).intValue();
		}
		
		logger.finest("Critical : "+ criticalCount+ " Major : "  + majorCount+ " Warning : "+warnCount 
				+ " Compliant : " + compliantCount );
		// These four values are autoboxed Integers, unlike the String counts of the policy path.
		// getDDCompGraphDataSet casts them back to Integer, so the two must change together.
		request.setAttribute("CRITICAL_VIO_COUNT", criticalCount) ;
		request.setAttribute("MAJOR_VIO_COUNT", majorCount) ;
		request.setAttribute("WARN_VIO_COUNT", warnCount) ;
		request.setAttribute("COMPLIANT_COUNT", compliantCount) ;
	}
	
	/**
	 * Builds a four-category bar dataset of critical, major, warning and compliant counts for one
	 * device, filling the counts first when they are missing.
	 */
	public DefaultCategoryDataset getDDCompGraphDataSet( HttpServletRequest request) throws Exception {
		int criticalCount = 0;
		int majorCount = 0 ;
		int warnCount = 0;
		int compliantCount = 0;

		Integer criCount = (Integer) request.getAttribute("CRITICAL_VIO_COUNT");
		
		// CRITICAL_VIO_COUNT serves as the marker that all four device counts are present.
		if ( criCount == null ) {
			setDeviceCompCountSummaryInReq(request);
		}
		
		criCount = (Integer) request.getAttribute("CRITICAL_VIO_COUNT");
		criticalCount = criCount.intValue();
		majorCount = ((Integer) request.getAttribute("MAJOR_VIO_COUNT")).intValue();
		warnCount = ((Integer) request.getAttribute("WARN_VIO_COUNT")).intValue();
		compliantCount = ((Integer) request.getAttribute("COMPLIANT_COUNT")).intValue();
		logger.log(Level.FINEST,"DDCompPolicyGraph : Critical : "+ criticalCount+ " Major : "  + majorCount+ " Warning : "+warnCount 
				+ " Compliant : " + compliantCount );
		
		GraphUtil graphutil = new GraphUtil();
		return graphutil.getDeviceCompBarDataSet(criticalCount, majorCount,warnCount, compliantCount);
	}
	
	
	/**
	 * Resolves the device group and the user, finds the group's resources and delegates the
	 * counting. DEVICE_GROUP_ID wins unless it is null or empty, so DEVICE_GROUP_ID="" with
	 * DG_ID="7" gives "7".
	 */
	void setDGCompCountSummaryInReq(HttpServletRequest request) throws Exception {
        String dgId = (request.getParameter("DEVICE_GROUP_ID") == null ||"".equals(request.getParameter("DEVICE_GROUP_ID"))) ? request.getParameter("DG_ID") 
                      : request.getParameter("DEVICE_GROUP_ID");
        // Both branches below overwrite this starting value.
        Long loginID = -1L;
       // Without an apiKey the user comes from the request's login. With one, the user comes from
       // the USERID property of the key's details.
       if (request.getParameter("apiKey") == null) {
            loginID = NCMUserMgmtUtil.getInstance().getCreatedLoginID(request);
        }
        else {
            Properties userDetailsForKey = APIUtil.getInstance().getUserDetailsForKey(request.getParameter("apiKey"));
            loginID = Long.valueOf(userDetailsForKey.getProperty("USERID"));
        }
        logger.finest("setDGCompCountSummaryInReq, dgId : " + dgId + " loginId " + loginID);

        long[] resArray = (long[]) request.getAttribute("RESOURCES_FOR_DG");
        if (resArray == null) {
            // If neither group parameter is set, dgId is null and new Long throws
            // NumberFormatException.
            resArray = ComplianceUtil.getInstance().getResourcesForDeviceGroup(new Long(dgId), loginID);
        }
        getCompSummaryForMulDevices(request, resArray);	
	}
	
	/**
	 * Counts compliant, violating and no-data devices for any given resource array. It writes the
	 * same four String attributes as the policy summary, so both pie graph methods can read its
	 * output.
	 */
	public void getCompSummaryForMulDevices(HttpServletRequest request, long[] resArray) throws Exception {
		int totalDeviceCount = 0;
		int complianceCount = 0 ;
		int violationCount = 0;
		int dataNotAvailable = 0;
		
		SelectQuery sq = new SelectQueryImpl(new Table("NCMResourcesInfo"));

		sq.addSelectColumn(new Column("NCMResourcesInfo","*"));
		sq.addSelectColumn(new Column("NCMResourceCompStatus","*"));
		// The left join keeps resources with no status row, and those are counted as data not
		// available.
		Join join = new Join("NCMResourcesInfo","NCMResourceCompStatus",new String[] {"RESOURCEID"},new String[] {"RESOURCEID"},Join.LEFT_JOIN);
		sq.addJoin(join);

		Criteria criteria = new Criteria(new Column("NCMResourcesInfo","RESOURCEID"),resArray, QueryConstants.IN);
		sq.setCriteria(criteria);

		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		DataObject dObj = persistence.get(sq);
		Iterator itr = dObj.getRows("NCMResourcesInfo");
		Row resInfoRow = null;
		Row resCompStatusRow = null;
		String compStatus = null;
		while(itr.hasNext()){
			resInfoRow = (Row)itr.next();
			totalDeviceCount++;
			resCompStatusRow = dObj.getRow("NCMResourceCompStatus", resInfoRow);
			if ( resCompStatusRow != null) {
				compStatus = (String)resCompStatusRow.get("COMPLIANCE_STATUS");
				// Only the exact, case-sensitive text "Compliant" counts as compliant. Any other
				// status text is counted as a violation.
				if ( compStatus.equals("Compliant") ) {
					complianceCount++;
				}
				else {
					violationCount++ ;
				}
			}
			else {
				dataNotAvailable++;
			}
		}

		logger.finest("Total Device Count : " + totalDeviceCount + " Compliant : " + complianceCount + " Violation : " + violationCount );
	
		request.setAttribute("TOTAL_DEVICE_COUNT", ""+totalDeviceCount) ;
		request.setAttribute("COMPLIANT_DEVICE_COUNT", ""+complianceCount) ;
		request.setAttribute("VIOLATION_DEVICE_COUNT", ""+violationCount) ;
		request.setAttribute("DATANOTAVA_DEVICE_COUNT", ""+dataNotAvailable) ;
	}
	
	/**
	 * Does the same job as getPolicyGraphDataSet, but fills missing counts through the
	 * device-group path. Counts already written by the policy path in the same request are reused
	 * as they are.
	 */
	public DefaultPieDataset getDGCompGraphDataSet(HttpServletRequest request) throws Exception {
		long complianceCount = 0;
		long violationCount = 0 , dataNotAvailable = 0;
		String compliantStr = (String)request.getAttribute("COMPLIANT_DEVICE_COUNT");
		
		if ( compliantStr == null ) {
			setDGCompCountSummaryInReq(request);
		}
		
		compliantStr = (String)request.getAttribute("COMPLIANT_DEVICE_COUNT");
		complianceCount = new Long(compliantStr).longValue();
		violationCount = new Long((String)request.getAttribute("VIOLATION_DEVICE_COUNT")).longValue();
		dataNotAvailable = new Long((String)request.getAttribute("DATANOTAVA_DEVICE_COUNT")).longValue();
		logger.log(Level.FINEST,"DGDataGraph : Compliant : " + complianceCount 
				+ " Violation : " + violationCount
				+ " DataNotAvailable : " + dataNotAvailable );
		
		GraphUtil graphutil = new GraphUtil();
		return graphutil.getPolicyCompPieDataSet(complianceCount, violationCount,dataNotAvailable);
	}
	
	/**
	 * Parses RESOURCEID, which throws NumberFormatException when it is missing or non-numeric,
	 * then delegates.
	 */
	public DataObject getDataForDeviceComplianceReportPdf(HttpServletRequest request) throws Exception {
		Long resourceId = new Long(request.getParameter("RESOURCEID"));
		
		return getDataForDeviceComplianceReportPdf(resourceId);
	}
	
	/**
	 * Returns one device's policy mappings with each policy's rule groups and rules for the device
	 * PDF. The query starts from NCMResourcePolicyMap, so a device with no mapped policy returns
	 * no rows.
	 */
	public DataObject getDataForDeviceComplianceReportPdf(Long resourceId) throws Exception {
		logger.finest("getDataForDeviceComplianceReportPdf : ResourceId " + resourceId);
		
		SelectQuery queryImpl = new SelectQueryImpl(new Table("NCMResourcePolicyMap"));
		queryImpl.addSelectColumn(new Column("NCMResourcePolicyMap","*"));
		queryImpl.addSelectColumn(new Column("NCMCompliancePolicy", "*"));
		Column ruleGrpIdCol = new Column("NCMCompRuleGroup", "COMPRULEGROUP_ID");

		queryImpl.addSelectColumn(ruleGrpIdCol);
		queryImpl.addSelectColumn(new Column("NCMCompRuleGroup", "COMPRULEGROUP_NAME"));
		queryImpl.addSelectColumn(new Column("NCMComplianceRule", "COMPRULE_ID"));
		queryImpl.addSelectColumn(new Column("NCMComplianceRule", "COMPRULE_NAME"));
		queryImpl.addSelectColumn(new Column("NCMComplianceRule", "REMEDIATION_DESCR"));
		queryImpl.addSelectColumn(new Column("NCMComplianceRule", "DESCRIPTION"));
		Column vioSeverity = new Column("NCMComplianceRule", "VIOLATION_SEVERITY");
		queryImpl.addSelectColumn(vioSeverity);
		queryImpl.addSelectColumn(new Column("NCMResourceRGroupMap", "*"));
		queryImpl.addSelectColumn(new Column("NCMResourceRuleMap", "*"));

		Join join = new Join("NCMResourcePolicyMap","NCMCompliancePolicy",new String[] {"COMPPOLICY_ID"},new String[] {"COMPPOLICY_ID"},2);
		queryImpl.addJoin(join);
		// Left joins from here on keep policies that have no rule groups or rules.
		join = new Join("NCMResourcePolicyMap","NCMResourceRGroupMap",new String[] {"RESOURCE_POLICY_ID"},new String[] {"RESOURCE_POLICY_ID"},Join.LEFT_JOIN);
        queryImpl.addJoin(join);
        join = new Join("NCMResourceRGroupMap","NCMCompRuleGroup",new String[] {"COMPRULEGROUP_ID"},new String[] {"COMPRULEGROUP_ID"},Join.LEFT_JOIN);
        queryImpl.addJoin(join);
        join = new Join("NCMResourceRGroupMap","NCMResourceRuleMap",new String[] {"RESOURCE_RULEGROUP_ID"},new String[] {"RESOURCE_RULEGROUP_ID"},Join.LEFT_JOIN);
        queryImpl.addJoin(join);
        join = new Join("NCMResourceRuleMap","NCMComplianceRule",new String[] {"COMPRULE_ID"},new String[] {"COMPRULE_ID"},Join.LEFT_JOIN);
        queryImpl.addJoin(join);

		// Restricts the rows to the single resource, across all of its policies.
		Criteria criteria = new Criteria(new Column("NCMResourcePolicyMap","RESOURCEID"),resourceId, QueryConstants.EQUAL);
		queryImpl.setCriteria(criteria);

		// sort by compliance status, then rule status, violation severity and rule group id
		SortColumn sortColumn = new SortColumn(new Column("NCMResourcePolicyMap", "COMPLIANCE_STATUS"), true);
		queryImpl.addSortColumn(sortColumn);
        sortColumn = new SortColumn(new Column("NCMResourceRuleMap", "STATUS"), true);
        queryImpl.addSortColumn(sortColumn);
        sortColumn = new SortColumn(vioSeverity, true);
        queryImpl.addSortColumn(sortColumn);
        sortColumn = new SortColumn(ruleGrpIdCol, true);
        queryImpl.addSortColumn(sortColumn);

		return persistence.get(queryImpl);
	}

	/**
	 * Looks up the stored select query id for the device group, then returns the resource ids that
	 * this query yields for the given login.
	 */
	public List getDeviceListForDGReport(Long loginID , Long dg_id) throws Exception {
		
			
			DeviceChooserUtil deviceChooserUtil = DeviceChooserUtil.getInstance();
	        long queryId = deviceChooserUtil.getDeviceGroupSelectQueryID(dg_id);	
	        return deviceChooserUtil.getAssociatedResourceIdsUsingSQForUser(queryId, loginID);
	}
	
	/**
	 * Picks the device criteria in one of three ways. For the NCMCompCheckSchReportView view with
	 * a group id, it uses the group's devices for the user. For that view without a group id, it
	 * uses the RESOURCES_FOR_DG attribute or a single DEVICE_ID. For any other view, it uses
	 * NCMReportPdfUtil's criteria from the request.
	 */
	public DataObject getDataForDGComplianceReportPdf(HttpServletRequest request) throws Exception {
		Criteria criteria = null;
		if(request.getParameter("CUSTOMIZE_DATA_VIEWNAME")!= null && request.getParameter("CUSTOMIZE_DATA_VIEWNAME").equalsIgnoreCase("NCMCompCheckSchReportView")){
                // Here DG_ID is preferred, the reverse of setDGCompCountSummaryInReq. DG_ID=""
                // with DEVICE_GROUP_ID="9" gives "9", and with both absent dgIdStr is null and the
                // else branch runs.
                String dgIdStr = (request.getParameter("DG_ID")!=null && !"".equals(request.getParameter("DG_ID"))) ? request.getParameter("DG_ID") : request.getParameter("DEVICE_GROUP_ID");
                if(dgIdStr!=null){
                        List resourceIdList = null;
                        Long dg_Id = Long.valueOf(dgIdStr);
               
                            Long loginID = NCMUserMgmtUtil.getInstance().getCreatedLoginID(request);
                            // With no login id from the request, the user comes from the apiKey
                            // parameter's details.
                            if(loginID == null){
                                Properties userDetailsForKey = APIUtil.getInstance().getUserDetailsForKey(request.getParameter("apiKey"));
                                loginID = Long.valueOf(userDetailsForKey.getProperty("USERID"));
                            }
                            resourceIdList = getDeviceListForDGReport(loginID,dg_Id);
                            // toArray gives an Object array of the ids that the device chooser
                            // returned.
                            criteria = new Criteria(new Column("NCMDevices","RESOURCEID"), resourceIdList.toArray(), QueryConstants.IN);
                       
            }
                else
                {
                    long [] resArray  = (long []) request.getAttribute("RESOURCES_FOR_DG");
                    // A missing or empty array falls back to the single DEVICE_ID. If that
                    // parameter cannot be parsed, the exception is ignored and resArray keeps its
                    // null or empty value.
                    if (resArray == null || resArray.length == 0) {
                        try {
                        Long resId = new Long(request.getParameter("DEVICE_ID"));
                        resArray = new long[] { resId.longValue() };
                        } catch (Exception e) {}
                    }
                    criteria = new Criteria(new Column("NCMDevices","RESOURCEID"), resArray, QueryConstants.IN);
                    
                }
	}
	else
	{
		criteria = new NCMReportPdfUtil().getResourceCriteriaFromRequest(request);
	}
		
	    
	    	SelectQuery queryImpl = new SelectQueryImpl(new Table("NCMDevices"));
		Column resId = new Column("NCMDevices", "RESOURCEID");
		queryImpl.addSelectColumn(resId);
		queryImpl.addSelectColumn(new Column("NCMDevices", "RESOURCENAME"));
		queryImpl.addSelectColumn(new Column("NCMResourceCompStatus", "*"));
		queryImpl.addSelectColumn(new Column("NCMResourcePolicyMap", "*"));
		queryImpl.addSelectColumn(new Column("NCMCompliancePolicy", "*"));
		Column ruleGrpIdCol = new Column("NCMCompRuleGroup", "COMPRULEGROUP_ID");
		queryImpl.addSelectColumn(ruleGrpIdCol);
		queryImpl.addSelectColumn(new Column("NCMCompRuleGroup", "COMPRULEGROUP_NAME"));
		queryImpl.addSelectColumn(new Column("NCMComplianceRule", "COMPRULE_ID"));
		queryImpl.addSelectColumn(new Column("NCMComplianceRule", "COMPRULE_NAME"));
		queryImpl.addSelectColumn(new Column("NCMComplianceRule", "DESCRIPTION"));
		queryImpl.addSelectColumn(new Column("NCMComplianceRule", "REMEDIATION_DESCR"));
		Column vioSeverity = new Column("NCMComplianceRule", "VIOLATION_SEVERITY");
		queryImpl.addSelectColumn(vioSeverity);
		queryImpl.addSelectColumn(new Column("NCMResourceRGroupMap", "*"));
		queryImpl.addSelectColumn(new Column("NCMResourceRuleMap", "*"));

		// The status table is joined from the device, and the policy map is joined from the status
		// table's RESOURCEID. So a device with no status row also gets null policy and rule
		// columns.
		Join join = new Join("NCMDevices","NCMResourceCompStatus",new String[] {"RESOURCEID"},new String[] {"RESOURCEID"},Join.LEFT_JOIN);
		queryImpl.addJoin(join);
		join = new Join("NCMResourceCompStatus","NCMResourcePolicyMap",new String[] {"RESOURCEID"},new String[] {"RESOURCEID"},Join.LEFT_JOIN);
		queryImpl.addJoin(join);
		// This policy join is a left join, unlike the device report, so devices without a policy
		// still appear.
		join = new Join("NCMResourcePolicyMap","NCMCompliancePolicy",new String[] {"COMPPOLICY_ID"},new String[] {"COMPPOLICY_ID"},Join.LEFT_JOIN);
		queryImpl.addJoin(join);
		join = new Join("NCMResourcePolicyMap","NCMResourceRGroupMap",new String[] {"RESOURCE_POLICY_ID"},new String[] {"RESOURCE_POLICY_ID"},Join.LEFT_JOIN);
        queryImpl.addJoin(join);
        join = new Join("NCMResourceRGroupMap","NCMCompRuleGroup",new String[] {"COMPRULEGROUP_ID"},new String[] {"COMPRULEGROUP_ID"},Join.LEFT_JOIN);
        queryImpl.addJoin(join);

        join = new Join("NCMResourceRGroupMap","NCMResourceRuleMap",new String[] {"RESOURCE_RULEGROUP_ID"},new String[] {"RESOURCE_RULEGROUP_ID"},Join.LEFT_JOIN);
        queryImpl.addJoin(join);
        join = new Join("NCMResourceRuleMap","NCMComplianceRule",new String[] {"COMPRULE_ID"},new String[] {"COMPRULE_ID"},Join.LEFT_JOIN);
        queryImpl.addJoin(join);

		queryImpl.setCriteria(criteria);

		// sort by resource id, then compliance status, rule status, violation severity and rule group id
		SortColumn sortColumn = new SortColumn(resId, true);
		queryImpl.addSortColumn(sortColumn);
		sortColumn = new SortColumn(new Column("NCMResourcePolicyMap", "COMPLIANCE_STATUS"), true);
		queryImpl.addSortColumn(sortColumn);
        sortColumn = new SortColumn(new Column("NCMResourceRuleMap", "STATUS"), true);
        queryImpl.addSortColumn(sortColumn);
        sortColumn = new SortColumn(vioSeverity, true);
        queryImpl.addSortColumn(sortColumn);
        sortColumn = new SortColumn(ruleGrpIdCol, true);
        queryImpl.addSortColumn(sortColumn);
		return persistence.get(queryImpl);
	}

	/**
	 * Returns the overall compliance status text of one resource from its first status row. A
	 * DataAccessException gives the text "Data Not Available" instead.
	 */
	public String getComplianceStatus(Long resId) {
		String status = null;
		try {
			SelectQuery sq = new SelectQueryImpl(new Table("NCMResourceCompStatus"));
			sq.addSelectColumn(new Column("NCMResourceCompStatus","*"));

			Criteria cri = new Criteria(new Column("NCMResourceCompStatus","RESOURCEID"), resId,
					QueryConstants.EQUAL);
			sq.setCriteria(cri);

			DataObject DO = persistence.get(sq);

			Row resRow = DO.getFirstRow("NCMResourceCompStatus");
			// The stored value is turned into its string form, which the String checks in
			// getCompSummaryForMulDevices also rely on.
			status = resRow.get("COMPLIANCE_STATUS").toString();

		} catch (DataAccessException ex) {
			status = "Data Not Available";
			ex.printStackTrace();
		}

		return status;
	}
}
