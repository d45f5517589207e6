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
import com.adventnet.persistence.Persistence;
import java.util.ArrayList;
import java.util.HashMap;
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

	/**
	 * The class holds no state beyond the logger, so this instance and one built with the public
	 * constructor behave the same.
	 */
	private static final ComplianceUtil INSTANCE = new ComplianceUtil();

	public ComplianceUtil() {
	}

	public static ComplianceUtil getInstance() {
		return INSTANCE;
	}

	/** The rule row with its criteria rows in sequence order; null for an unknown rule. */
	public DataObject getCompRuleData(Long ruleId) throws Exception {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMComplianceRule"));
		sq.addSelectColumn(new Column("NCMComplianceRule", "*"));
		sq.addSelectColumn(new Column("NCMCompRuleCriteria", "*"));
		sq.addJoin(new Join("NCMComplianceRule", "NCMCompRuleCriteria", new String[] {"COMPRULE_ID"}, new String[] {"COMPRULE_ID"}, 1));
		sq.setCriteria(new Criteria(new Column("NCMComplianceRule", "COMPRULE_ID"), ruleId, 0));
		// The sort keeps the criteria rows in SEQUENCE_NO order when they are read from the
		// DataObject.
		sq.addSortColumn(new SortColumn(new Column("NCMCompRuleCriteria", "SEQUENCE_NO"), true));
		DataObject dObj = NCMLookupUtil.getInstance().getPersistence().get(sq);
		// The persistence get returns a DataObject even when nothing matches, so a missing rule
		// table is the only sign of an unknown rule id.
		return dObj.containsTable("NCMComplianceRule") ? dObj : null;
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
		// The map rows are removed from dObj alone, so a walk from policy to group skips marked
		// groups; the marked group rows themselves stay in dObj.
		Criteria groupMFD = new Criteria(new Column("NCMCompRuleGroup", "MARKED_FOR_DELETE"), Boolean.TRUE, 0);
		for (Iterator itr = dObj.getRows("NCMCompRuleGroup", groupMFD); itr.hasNext();) {
			Row group = (Row) itr.next();
			dObj.deleteRows("NCMPolicyToRuleGrpMap", new Criteria(new Column("NCMPolicyToRuleGrpMap", "COMPRULEGROUP_ID"), group.get("COMPRULEGROUP_ID"), 0));
		}
		Criteria ruleMFD = new Criteria(new Column("NCMComplianceRule", "MARKED_FOR_DELETE"), Boolean.TRUE, 0);
		// A marked rule loses its map rows under every group, including groups that are not
		// marked.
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
		// The TreeSet drops a device that is mapped both directly and through a group, and gives
		// the ascending order of the result.
		TreeSet<Long> resources = new TreeSet<Long>();
		Criteria cri = new Criteria(new Column("NCMPolicyResourceMap", "COMPPOLICY_ID"), policyId, 0);
		DataObject dObj = NCMLookupUtil.getInstance().getPersistence().get("NCMPolicyResourceMap", cri);
		for (Iterator itr = dObj.getRows("NCMPolicyResourceMap"); itr.hasNext();) {
			// A null RESOURCEID throws NullPointerException here, since a TreeSet with natural
			// ordering takes no null.
			resources.add((Long) ((Row) itr.next()).get("RESOURCEID"));
		}
		cri = new Criteria(new Column("NCMPolicyDGMap", "COMPPOLICY_ID"), policyId, 0);
		dObj = NCMLookupUtil.getInstance().getPersistence().get("NCMPolicyDGMap", cri);
		for (Iterator itr = dObj.getRows("NCMPolicyDGMap"); itr.hasNext();) {
			Long dgId = (Long) ((Row) itr.next()).get("DEVICE_GROUP_ID");
			List dgResources = RESTApiQueryUtil.getInstance().resourceIdforDG(dgId, loginId);
			for (Object resId : dgResources) {
				// Ids are parsed from their text, so whatever type the list holds compares equal
				// in the set; a non-numeric id throws NumberFormatException.
				resources.add(Long.valueOf(resId.toString()));
			}
		}
		// Both the direct devices and the group devices are cut down to the user's devices;
		// retainAll calls contains on the list once per set element.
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
		// The query reads the maps of every policy not marked for delete; the match on the device
		// happens only here, in memory.
		for (Iterator itr = dObj.getRows("NCMPolicyResourceMap", new Criteria(new Column("NCMPolicyResourceMap", "RESOURCEID"), resourceId, 0)); itr.hasNext();) {
			policies.add((Long) ((Row) itr.next()).get("COMPPOLICY_ID"));
		}
		for (Iterator itr = dObj.getRows("NCMPolicyDGMap"); itr.hasNext();) {
			Row dgRow = (Row) itr.next();
			Long policyId = (Long) dgRow.get("COMPPOLICY_ID");
			// A policy that already matched directly needs no device group lookup.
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

	/** The ids of the rules (not marked for delete) of the policies' rule groups, ascending, each once. */
	public long[] getRulesForPolicy(long[] policyIds) throws Exception {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMPolicyToRuleGrpMap"));
		sq.addSelectColumn(new Column("NCMPolicyToRuleGrpMap", "*"));
		sq.setCriteria(new Criteria(new Column("NCMPolicyToRuleGrpMap", "COMPPOLICY_ID"), policyIds, 8));
		TreeSet<Long> groups = new TreeSet<Long>();
		for (Iterator itr = NCMLookupUtil.getInstance().getPersistence().get(sq).getRows("NCMPolicyToRuleGrpMap"); itr.hasNext();) {
			groups.add((Long) ((Row) itr.next()).get("COMPRULEGROUP_ID"));
		}
		return getRulesForRuleGroup(toArray(groups));
	}

	/**
	 * Adds the ids of the rule group's rules to ruleIds (those not there yet; rules marked for delete only with
	 * withMarkedForDelete): RULE_IDS, the list (a new one for null).
	 */
	public HashMap getRulesForRuleGroup(Long ruleGroupId, List ruleIds, boolean withMarkedForDelete) throws Exception {
		// The caller's list is copied, never changed; its ids keep their order and the new ones
		// follow in ascending order, e.g. [7, 3] plus rules {3, 5} gives [7, 3, 5].
		ArrayList ids = ruleIds != null ? new ArrayList(ruleIds) : new ArrayList();
		for (long ruleId : rulesOfGroups(new long[] {ruleGroupId}, withMarkedForDelete)) {
			// ruleId is boxed to a Long, so an equal id the caller stored as an Integer or String
			// does not match and is added again.
			if (!ids.contains(ruleId)) {
				ids.add(ruleId);
			}
		}
		HashMap result = new HashMap();
		result.put("RULE_IDS", ids);
		return result;
	}

	/** The ids of the rules (not marked for delete) of the rule groups, ascending, each once. */
	public long[] getRulesForRuleGroup(long[] ruleGroupIds) throws Exception {
		return rulesOfGroups(ruleGroupIds, false);
	}

	private long[] rulesOfGroups(long[] ruleGroupIds, boolean withMarkedForDelete) throws Exception {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMRuleGroupToRuleMap"));
		sq.addSelectColumn(new Column("NCMRuleGroupToRuleMap", "*"));
		// The join lets the criteria test the rule's MARKED_FOR_DELETE; only map rows are read
		// back.
		sq.addJoin(new Join("NCMRuleGroupToRuleMap", "NCMComplianceRule", new String[] {"COMPRULE_ID"}, new String[] {"COMPRULE_ID"}, 2));
		Criteria cri = new Criteria(new Column("NCMRuleGroupToRuleMap", "COMPRULEGROUP_ID"), ruleGroupIds, 8);
		if (!withMarkedForDelete) {
			cri = cri.and(new Criteria(new Column("NCMComplianceRule", "MARKED_FOR_DELETE"), Boolean.FALSE, 0));
		}
		sq.setCriteria(cri);
		TreeSet<Long> rules = new TreeSet<Long>();
		for (Iterator itr = NCMLookupUtil.getInstance().getPersistence().get(sq).getRows("NCMRuleGroupToRuleMap"); itr.hasNext();) {
			rules.add((Long) ((Row) itr.next()).get("COMPRULE_ID"));
		}
		return toArray(rules);
	}

	/**
	 * Deletes the rules, rule groups and policies marked for delete (kept while check results named them) that no
	 * check result names any more.
	 */
	public void markedForDeleteCleanup() throws Exception {
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		// Each entry holds the table, its id column and the result map table checked before the
		// delete. Entries run in this order, so policies go before groups and groups before rules.
		String[][] kinds = {{"NCMCompliancePolicy", "COMPPOLICY_ID", "NCMResourcePolicyMap"}, {"NCMCompRuleGroup", "COMPRULEGROUP_ID", "NCMResourceRGroupMap"},
				{"NCMComplianceRule", "COMPRULE_ID", "NCMResourceRuleMap"}};
		for (String[] kind : kinds) {
			DataObject marked = persistence.get(kind[0], new Criteria(new Column(kind[0], "MARKED_FOR_DELETE"), Boolean.TRUE, 0));
			for (Iterator itr = marked.getRows(kind[0]); itr.hasNext();) {
				Object id = ((Row) itr.next()).get(kind[1]);
				// An id is deleted only while no row of the result map names it; otherwise it
				// stays marked for a later run.
				if (persistence.get(kind[2], new Criteria(new Column(kind[2], kind[1]), id, 0)).isEmpty()) {
					persistence.delete(new Criteria(new Column(kind[0], kind[1]), id, 0));
					LOGGER.finest("Deleted " + kind[0] + " " + id + " marked for delete");
				}
			}
		}
	}
}
