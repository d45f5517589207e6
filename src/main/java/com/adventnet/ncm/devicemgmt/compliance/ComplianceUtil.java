package com.adventnet.ncm.devicemgmt.compliance;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;
import java.util.logging.Logger;

/**
 * Reads the compliance definitions (rules with their criteria, rule groups, policies) and the devices a
 * policy or device group applies to.
 */
public class ComplianceUtil {

	private static final Logger LOGGER = Logger.getLogger(ComplianceUtil.class.getName());

	private static final ComplianceUtil INSTANCE = new ComplianceUtil();

	public ComplianceUtil() {
	}

	public static ComplianceUtil getInstance() {
		return INSTANCE;
	}

	/** The rule row with its criteria rows in sequence order. */
	public DataObject getCompRuleData(Long ruleId) throws Exception {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMComplianceRule"));
		sq.addSelectColumn(new Column("NCMComplianceRule", "*"));
		sq.addSelectColumn(new Column("NCMCompRuleCriteria", "*"));
		sq.addJoin(new Join("NCMComplianceRule", "NCMCompRuleCriteria", new String[] {"COMPRULE_ID"}, new String[] {"COMPRULE_ID"}, 1));
		sq.setCriteria(new Criteria(new Column("NCMComplianceRule", "COMPRULE_ID"), ruleId, 0));
		sq.addSortColumn(new SortColumn(new Column("NCMCompRuleCriteria", "SEQUENCE_NO"), true));
		return NCMLookupUtil.getInstance().getPersistence().get(sq);
	}

	/**
	 * The policies with their rule groups, the groups' rules and the rules' criteria (criteria in sequence
	 * order); groups and rules marked for delete are left out.
	 */
	public DataObject getCompletePolicyData(long[] policyIds) throws Exception {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMCompliancePolicy"));
		for (String table : new String[] {"NCMCompliancePolicy", "NCMPolicyToRuleGrpMap", "NCMCompRuleGroup", "NCMRuleGroupToRuleMap", "NCMComplianceRule", "NCMCompRuleCriteria"}) {
			sq.addSelectColumn(new Column(table, "*"));
		}
		sq.addJoin(new Join("NCMCompliancePolicy", "NCMPolicyToRuleGrpMap", new String[] {"COMPPOLICY_ID"}, new String[] {"COMPPOLICY_ID"}, 1));
		sq.addJoin(new Join("NCMPolicyToRuleGrpMap", "NCMCompRuleGroup", new String[] {"COMPRULEGROUP_ID"}, new String[] {"COMPRULEGROUP_ID"}, 1));
		sq.addJoin(new Join("NCMCompRuleGroup", "NCMRuleGroupToRuleMap", new String[] {"COMPRULEGROUP_ID"}, new String[] {"COMPRULEGROUP_ID"}, 1));
		sq.addJoin(new Join("NCMRuleGroupToRuleMap", "NCMComplianceRule", new String[] {"COMPRULE_ID"}, new String[] {"COMPRULE_ID"}, 1));
		sq.addJoin(new Join("NCMComplianceRule", "NCMCompRuleCriteria", new String[] {"COMPRULE_ID"}, new String[] {"COMPRULE_ID"}, 1));
		sq.setCriteria(new Criteria(new Column("NCMCompliancePolicy", "COMPPOLICY_ID"), policyIds, 8));
		sq.addSortColumn(new SortColumn(new Column("NCMCompRuleCriteria", "SEQUENCE_NO"), true));
		DataObject dObj = NCMLookupUtil.getInstance().getPersistence().get(sq);
		Criteria groupMFD = new Criteria(new Column("NCMCompRuleGroup", "MARKED_FOR_DELETE"), Boolean.TRUE, 0);
		for (Iterator itr = dObj.getRows("NCMCompRuleGroup", groupMFD); itr.hasNext();) {
			Row group = (Row) itr.next();
			dObj.deleteRows("NCMPolicyToRuleGrpMap", new Criteria(new Column("NCMPolicyToRuleGrpMap", "COMPRULEGROUP_ID"), group.get("COMPRULEGROUP_ID"), 0));
		}
		Criteria ruleMFD = new Criteria(new Column("NCMComplianceRule", "MARKED_FOR_DELETE"), Boolean.TRUE, 0);
		for (Iterator itr = dObj.getRows("NCMComplianceRule", ruleMFD); itr.hasNext();) {
			Row rule = (Row) itr.next();
			dObj.deleteRows("NCMRuleGroupToRuleMap", new Criteria(new Column("NCMRuleGroupToRuleMap", "COMPRULE_ID"), rule.get("COMPRULE_ID"), 0));
		}
		return dObj;
	}

	/**
	 * The devices a policy applies to for the user: those associated with it directly and those of the
	 * device groups associated with it, limited to the devices the user may see; ascending, each once.
	 */
	public long[] getResourcesForPolicy(Long policyId, Long loginId) throws Exception {
		TreeSet<Long> resources = new TreeSet<Long>();
		Criteria cri = new Criteria(new Column("NCMPolicyResourceMap", "COMPPOLICY_ID"), policyId, 0);
		DataObject dObj = NCMLookupUtil.getInstance().getPersistence().get("NCMPolicyResourceMap", cri);
		for (Iterator itr = dObj.getRows("NCMPolicyResourceMap"); itr.hasNext();) {
			resources.add((Long) ((Row) itr.next()).get("RESOURCEID"));
		}
		cri = new Criteria(new Column("NCMPolicyDGMap", "COMPPOLICY_ID"), policyId, 0);
		dObj = NCMLookupUtil.getInstance().getPersistence().get("NCMPolicyDGMap", cri);
		for (Iterator itr = dObj.getRows("NCMPolicyDGMap"); itr.hasNext();) {
			Long dgId = (Long) ((Row) itr.next()).get("DEVICE_GROUP_ID");
			List dgResources = RESTApiQueryUtil.getInstance().resourceIdforDG(dgId, loginId);
			for (Object resId : dgResources) {
				resources.add(Long.valueOf(resId.toString()));
			}
		}
		resources.retainAll(userResources(loginId));
		return toArray(resources);
	}

	/** The devices of a device group that the user may see; ascending, each once. */
	public long[] getResourcesForDeviceGroup(Long deviceGroupId, Long loginId) throws Exception {
		TreeSet<Long> resources = new TreeSet<Long>();
		for (Object resId : RESTApiQueryUtil.getInstance().resourceIdforDG(deviceGroupId, loginId)) {
			resources.add(Long.valueOf(resId.toString()));
		}
		resources.retainAll(userResources(loginId));
		return toArray(resources);
	}

	/** The policies (not marked for delete) that apply to a device: associated directly or through one of its device groups. */
	public long[] getPoliciesForResource(Long resourceId, Long loginId) throws Exception {
		TreeSet<Long> policies = new TreeSet<Long>();
		SelectQuery sq = new SelectQueryImpl(new Table("NCMCompliancePolicy"));
		sq.addSelectColumn(new Column("NCMCompliancePolicy", "*"));
		sq.addSelectColumn(new Column("NCMPolicyResourceMap", "*"));
		sq.addSelectColumn(new Column("NCMPolicyDGMap", "*"));
		sq.addJoin(new Join("NCMCompliancePolicy", "NCMPolicyResourceMap", new String[] {"COMPPOLICY_ID"}, new String[] {"COMPPOLICY_ID"}, 1));
		sq.addJoin(new Join("NCMCompliancePolicy", "NCMPolicyDGMap", new String[] {"COMPPOLICY_ID"}, new String[] {"COMPPOLICY_ID"}, 1));
		sq.setCriteria(new Criteria(new Column("NCMCompliancePolicy", "MARKED_FOR_DELETE"), Boolean.FALSE, 0));
		DataObject dObj = NCMLookupUtil.getInstance().getPersistence().get(sq);
		for (Iterator itr = dObj.getRows("NCMPolicyResourceMap", new Criteria(new Column("NCMPolicyResourceMap", "RESOURCEID"), resourceId, 0)); itr.hasNext();) {
			policies.add((Long) ((Row) itr.next()).get("COMPPOLICY_ID"));
		}
		for (Iterator itr = dObj.getRows("NCMPolicyDGMap"); itr.hasNext();) {
			Row dgRow = (Row) itr.next();
			Long policyId = (Long) dgRow.get("COMPPOLICY_ID");
			if (!policies.contains(policyId)) {
				List dgResources = RESTApiQueryUtil.getInstance().resourceIdforDG((Long) dgRow.get("DEVICE_GROUP_ID"), loginId);
				for (Object resId : dgResources) {
					if (resourceId.equals(Long.valueOf(resId.toString()))) {
						policies.add(policyId);
					}
				}
			}
		}
		return toArray(policies);
	}

	/** The devices the user may see (all devices for a user without restriction). */
	private List<Long> userResources(Long loginId) throws Exception {
		List<Long> ids = new ArrayList<Long>();
		for (Object resId : NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(loginId).keySet()) {
			ids.add(Long.valueOf(resId.toString()));
		}
		return ids;
	}

	private static long[] toArray(TreeSet<Long> ids) {
		long[] arr = new long[ids.size()];
		int i = 0;
		for (Long id : ids) {
			arr[i++] = id;
		}
		return arr;
	}

	public long[] getRulesForPolicy(long[] arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public <T> T getRulesForRuleGroup(Long arg0, List arg1, boolean arg2) {
		throw new UnsupportedOperationException("unwritten");
	}

	public <T> T getRulesForRuleGroup(long[] arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void markedForDeleteCleanup() {
		throw new UnsupportedOperationException("unwritten");
	}
}
