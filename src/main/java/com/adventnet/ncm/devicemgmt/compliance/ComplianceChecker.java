package com.adventnet.ncm.devicemgmt.compliance;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;
import java.util.stream.LongStream;

/**
 * Checks device configurations against compliance rules.
 * <p>
 * A pattern line matches a configuration line when both, trimmed, are equal or when the pattern is a
 * regular expression that matches the whole trimmed line. Blank lines are ignored on both sides. A
 * pattern of several lines is matched as a block: its lines must stand on consecutive configuration
 * lines in the same order.
 * <ul>
 * <li>Simple criteria (one NCMCompRuleCriteria row, its PATTERN one line per entry): CONDITION 10 the
 * configuration contains every line, 20 it contains none of them, 30 it contains the lines as one block,
 * 40 it does not contain that block. For 10 and 30 an ALLOWED_COUNT above 0 asks for exactly that many
 * occurrences (of each line, of the block); 0 asks for at least one.</li>
 * <li>Advanced criteria (rows by SEQUENCE_NO): CONDITION 80 should contain the pattern (ALLOWED_COUNT as
 * above), any other should not contain it. The results are joined left to right by each row's OPERATOR
 * (AND / OR; the first row's "NA" is not used): 1 AND 2 OR 3 is ((1 AND 2) OR 3).</li>
 * <li>Block criteria (CRITERIA_TYPE AdvancedBlockCriteria): the configuration is cut into blocks, each
 * from a line matching BLOCK_START (or starting with it) to the next line matching BLOCK_END (or starting
 * with it), that line included; without BLOCK_END a block is its start line and the indented lines that
 * follow it. BLOCK_CONDITION CONTAINS keeps the blocks containing BLOCK_COND_VALUE, any other value but
 * NONE keeps those not containing it. The advanced criteria are evaluated in each block; the rule holds
 * when at least one block is checked and every checked block holds.</li>
 * </ul>
 * A policy's rule groups' rules are checked against the configuration of the policy's CONFIG_TYPE; with
 * COMPLIANCE_CRITERIA ANY_FAILURE the policy is violated by any failed rule, otherwise only by a failed
 * rule of severity Critical.
 */
public class ComplianceChecker {

	private static final Logger LOGGER = Logger.getLogger(ComplianceChecker.class.getName());

	/**
	 * Shared instance. The only state is the static PATTERNS cache, so every instance behaves
	 * alike.
	 */
	private static final ComplianceChecker INSTANCE = new ComplianceChecker();

	/** Compiled pattern lines; a line that is no valid regular expression maps to NO_REGEX. */
	private static final Map<String, Pattern> PATTERNS = new ConcurrentHashMap<String, Pattern>();

	/**
	 * An empty negative lookahead fails at every position, so an invalid regular expression can
	 * match a line only by plain equality.
	 */
	private static final Pattern NO_REGEX = Pattern.compile("(?!)");

	public ComplianceChecker() {
	}

	public static ComplianceChecker getInstance() {
		return INSTANCE;
	}

	// ---------------------------------------------------------------- configurations

	/**
	 * The devices (NCMDevices rows) with the configuration file of the type and its latest version
	 * (NCMResourceConfigFile, NCMConfigFile, NCMConfigFileMaxVersion, NCMVersion with FILE_CONTENTS), or
	 * with baseline the file's baseline version (NCMConfigFileBaselineVersion); empty when none of the
	 * devices has such a version.
	 */
	public DataObject getConfigContentsForResources(long[] resourceIds, String configType, boolean baseline) throws Exception {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMDevices"));
		sq.addSelectColumn(new Column("NCMDevices", "*"));
		sq.addSelectColumn(new Column("NCMResourceConfigFile", "*"));
		sq.addSelectColumn(new Column("NCMConfigFile", "*"));
		sq.addSelectColumn(new Column("NCMVersion", "*"));
		sq.addJoin(new Join("NCMDevices", "NCMResourceConfigFile", new String[] {"RESOURCEID"}, new String[] {"RESOURCEID"}, 2));
		sq.addJoin(new Join("NCMResourceConfigFile", "NCMConfigFile", new String[] {"FILE_ID"}, new String[] {"FILE_ID"}, 2));
		// Baseline switches both the version table and the column that names the version.
		String versionTable = baseline ? "NCMConfigFileBaselineVersion" : "NCMConfigFileMaxVersion";
		String versionColumn = baseline ? "VERSION_ID" : "MAX_VERSION_ID";
		sq.addSelectColumn(new Column(versionTable, "*"));
		sq.addJoin(new Join("NCMConfigFile", versionTable, new String[] {"FILE_ID"}, new String[] {"FILE_ID"}, 2));
		sq.addJoin(new Join(versionTable, "NCMVersion", new String[] {versionColumn}, new String[] {"VERSION_ID"}, 2));
		// Only devices with a file of the type and a version of the chosen kind appear in the
		// answer.
		Criteria cri = new Criteria(new Column("NCMDevices", "RESOURCEID"), resourceIds, 8);
		cri = cri.and(new Criteria(new Column("NCMConfigFile", "FILE_TYPE"), configType, 0, false));
		sq.setCriteria(cri);
		return NCMLookupUtil.getInstance().getPersistence().get(sq);
	}

	/** The contents of the (first) configuration of the type in an object of getConfigContentsForResources; null when it has none. */
	public byte[] getFileContentFromDO(DataObject configDO, String configType) throws Exception {
		Iterator itr = configDO.getRows("NCMResourceConfigFile");
		while (itr.hasNext()) {
			// Answers for the first device whose contents are found; the others are ignored.
			byte[] contents = getFileContentFromDO(configDO, (Long) ((Row) itr.next()).get("RESOURCEID"), configType);
			if (contents != null) {
				return contents;
			}
		}
		return null;
	}

	/** The contents of the device's configuration of the type in an object of getConfigContentsForResources; null when it has none. */
	byte[] getFileContentFromDO(DataObject configDO, Long resourceId, String configType) throws Exception {
		Iterator resFiles = configDO.getRows("NCMResourceConfigFile", new Criteria(new Column("NCMResourceConfigFile", "RESOURCEID"), resourceId, 0));
		while (resFiles.hasNext()) {
			Object fileId = ((Row) resFiles.next()).get("FILE_ID");
			Criteria fileCri = new Criteria(new Column("NCMConfigFile", "FILE_ID"), fileId, 0).and(new Criteria(new Column("NCMConfigFile", "FILE_TYPE"), configType, 0, false));
			if (configDO.getRow("NCMConfigFile", fileCri) == null) {
				continue;
			}
			// The latest version row is tried first and the baseline row only without it, so
			// objects built either way can be read.
			Row versionRef = configDO.getRow("NCMConfigFileMaxVersion", new Criteria(new Column("NCMConfigFileMaxVersion", "FILE_ID"), fileId, 0));
			Object versionId = versionRef != null ? versionRef.get("MAX_VERSION_ID") : null;
			if (versionRef == null) {
				versionRef = configDO.getRow("NCMConfigFileBaselineVersion", new Criteria(new Column("NCMConfigFileBaselineVersion", "FILE_ID"), fileId, 0));
				versionId = versionRef != null ? versionRef.get("VERSION_ID") : null;
			}
			Row version = versionId == null ? null : configDO.getRow("NCMVersion", new Criteria(new Column("NCMVersion", "VERSION_ID"), versionId, 0));
			if (version != null) {
				return readAll(version.get("FILE_CONTENTS"));
			}
		}
		return null;
	}

	private static byte[] readAll(Object contents) throws Exception {
		if (contents == null) {
			// Null contents are an empty file, not a missing one, so the device is still checked
			// against zero lines.
			return new byte[0];
		}
		if (contents instanceof byte[]) {
			return (byte[]) contents;
		}
		if (contents instanceof String) {
			return ((String) contents).getBytes(StandardCharsets.UTF_8);
		}
		// Anything else is taken to be an InputStream and read to its end; this method does not
		// close it.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		((InputStream) contents).transferTo(out);
		return out.toByteArray();
	}

	/** The contents of the latest configuration of the type of each device that has one. */
	Map<Long, String> getConfigurations(long[] resourceIds, String configType) throws Exception {
		Map<Long, String> configs = new HashMap<Long, String>();
		// An empty id array returns at once, without querying for no ids.
		if (resourceIds.length == 0) {
			return configs;
		}
		DataObject configDO = getConfigContentsForResources(resourceIds, configType, false);
		for (long resId : resourceIds) {
			byte[] contents = getFileContentFromDO(configDO, resId, configType);
			if (contents != null) {
				// Decoded as UTF-8, the same charset readAll uses for String contents.
				configs.put(resId, new String(contents, StandardCharsets.UTF_8));
			}
		}
		return configs;
	}

	/** RESOURCEID to RESOURCENAME of the devices. */
	Map<Long, String> getResourceNames(long[] resourceIds) throws Exception {
		// Keeps the order of the rows as read; ids without an NCMDevices row are absent.
		Map<Long, String> names = new LinkedHashMap<Long, String>();
		DataObject dObj = NCMLookupUtil.getInstance().getPersistence().get("NCMDevices", new Criteria(new Column("NCMDevices", "RESOURCEID"), resourceIds, 8));
		for (Iterator itr = dObj.getRows("NCMDevices"); itr.hasNext();) {
			Row row = (Row) itr.next();
			names.put((Long) row.get("RESOURCEID"), (String) row.get("RESOURCENAME"));
		}
		return names;
	}

	// ---------------------------------------------------------------- matching

	private static Pattern pattern(String patternLine) {
		// Invalid lines are cached too (as NO_REGEX), so each line is compiled only once.
		return PATTERNS.computeIfAbsent(patternLine, p -> {
			try {
				return Pattern.compile(p);
			} catch (PatternSyntaxException e) {
				return NO_REGEX;
			}
		});
	}

	/** A configuration line matches a pattern line when equal (trimmed) or fully matched by it as a regular expression. */
	static boolean lineMatches(String configLine, String patternLine) {
		String line = configLine.trim();
		String p = patternLine.trim();
		return line.equals(p) || pattern(p).matcher(line).matches();
	}

	/** The non-blank lines of a text. */
	static List<String> lines(String text) {
		List<String> lines = new ArrayList<String>();
		if (text != null) {
			// Handles CRLF, LF and CR endings. Leading whitespace is kept, because checkBlocks
			// uses indentation. Blank lines are dropped, so failure numbers count only non-blank
			// pattern lines.
			for (String line : text.split("\\r?\\n|\\r")) {
				if (!line.trim().isEmpty()) {
					lines.add(line);
				}
			}
		}
		return lines;
	}

	/** How often the pattern lines stand on consecutive configuration lines (a one-line pattern: the lines it matches). */
	static int countOccurrences(List<String> config, List<String> patternLines) {
		if (patternLines.isEmpty()) {
			// An empty pattern counts 0: "contain" conditions fail and "not contain" conditions
			// hold.
			return 0;
		}
		int count = 0;
		// Overlapping occurrences all count: the pattern [a, a] in the configuration [a, a, a]
		// counts 2.
		for (int i = 0; i + patternLines.size() <= config.size(); i++) {
			boolean all = true;
			for (int j = 0; j < patternLines.size() && all; j++) {
				all = lineMatches(config.get(i + j), patternLines.get(j));
			}
			if (all) {
				count++;
			}
		}
		return count;
	}

	private static int allowedCount(Row criteriaRow) {
		Object allowed = criteriaRow.get("ALLOWED_COUNT");
		try {
			// A null, blank or non-numeric ALLOWED_COUNT becomes 0, which means at least once.
			return allowed == null ? 0 : Integer.parseInt(allowed.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Found often enough: exactly allowed times when allowed is above 0, else at least once. */
	private static boolean occursAsAllowed(int count, int allowed) {
		// E.g. allowed 2 with count 3 fails; allowed 0 with count 3 holds.
		return allowed > 0 ? count == allowed : count > 0;
	}

	private static String select(String configType, String runningConfig, String startupConfig) {
		// Any type but Startup, null included, selects the running configuration.
		return "Startup".equalsIgnoreCase(configType) ? startupConfig : runningConfig;
	}

	// ---------------------------------------------------------------- simple criteria

	public boolean validateSimpleCriteria(Row criteriaRow, String configType, String runningConfig, String startupConfig, ArrayList failureLineNos) {
		return validateSimpleCriteria(criteriaRow, configType, runningConfig, startupConfig, failureLineNos, null);
	}

	/**
	 * Checks the simple criteria row against the configuration of the type (running or startup); the
	 * numbers (1-based) of the pattern lines that fail go into failureLineNos and, when given, the result
	 * and those numbers into summaryMap (RESULT, FAILURE_LINES).
	 */
	public boolean validateSimpleCriteria(Row criteriaRow, String configType, String runningConfig, Object startupConfig, ArrayList failureLineNos, HashMap summaryMap) {
		// startupConfig must be a String or null; any other type throws ClassCastException.
		String content = select(configType, runningConfig, (String) startupConfig);
		List<String> config = lines(content);
		List<String> patternLines = lines((String) criteriaRow.get("PATTERN"));
		int condition = ((Number) criteriaRow.get("CONDITION")).intValue();
		int allowed = allowedCount(criteriaRow);
		List<Integer> failures = new ArrayList<Integer>();
		switch (condition) {
		case 10:
		case 20:
			for (int i = 0; i < patternLines.size(); i++) {
				// Each line is counted on its own, so the lines need not be adjacent.
				int count = countOccurrences(config, patternLines.subList(i, i + 1));
				boolean holds = condition == 10 ? occursAsAllowed(count, allowed) : count == 0;
				if (!holds) {
					failures.add(i + 1);
				}
			}
			break;
		case 30:
		case 40:
			int count = countOccurrences(config, patternLines);
			boolean holds = condition == 30 ? occursAsAllowed(count, allowed) : count == 0;
			if (!holds) {
				// A block that fails marks every pattern line failed, since a block has no single
				// failing line.
				for (int i = 0; i < patternLines.size(); i++) {
					failures.add(i + 1);
				}
			}
			break;
		default:
			LOGGER.log(Level.WARNING, "Unknown simple criteria condition {0}", condition);
			failures.add(0);
		}
		// A missing configuration fails even where the conditions hold with nothing to match, e.g.
		// CONDITION 20 on no lines.
		boolean result = content != null && failures.isEmpty();
		if (failureLineNos != null) {
			failureLineNos.addAll(failures);
		}
		if (summaryMap != null) {
			summaryMap.put("RESULT", result);
			summaryMap.put("FAILURE_LINES", new ArrayList<Integer>(failures));
		}
		return result;
	}

	// ---------------------------------------------------------------- advanced and block criteria

	public boolean validateAdvancedCriteria(Row ruleRow, Iterator criteriaRows, String configType, String runningConfig, String startupConfig, ArrayList individualResult) {
		return validateAdvancedCriteria(ruleRow, criteriaRows, configType, runningConfig, startupConfig, individualResult, null);
	}

	/**
	 * Checks the rule's advanced criteria rows against the configuration of the type. For a block
	 * criteria rule individualResult gets one BlockConfiguration per checked block, else one Boolean per
	 * criteria row in sequence order; summaryMap (when given) gets RESULT and INDIVIDUAL_RESULT.
	 */
	public boolean validateAdvancedCriteria(Row ruleRow, Iterator criteriaRows, String configType, String runningConfig, Object startupConfig, ArrayList individualResult, HashMap summaryMap) {
		String content = select(configType, runningConfig, (String) startupConfig);
		List<Row> criteria = new ArrayList<Row>();
		while (criteriaRows.hasNext()) {
			criteria.add((Row) criteriaRows.next());
		}
		// Sorted here whatever order the iterator gave; a null SEQUENCE_NO throws.
		criteria.sort(Comparator.comparingInt(r -> ((Number) r.get("SEQUENCE_NO")).intValue()));
		List<String> config = lines(content);
		boolean result;
		List<Object> results = new ArrayList<Object>();
		if ("AdvancedBlockCriteria".equals(ruleRow.get("CRITERIA_TYPE"))) {
			List<BlockConfiguration> blocks = checkBlocks(ruleRow, criteria, config);
			results.addAll(blocks);
			// No checked block means the rule fails.
			result = !blocks.isEmpty();
			for (BlockConfiguration block : blocks) {
				result &= block.getStatus();
			}
		} else {
			List<Boolean> each = new ArrayList<Boolean>();
			result = evaluate(criteria, config, each);
			results.addAll(each);
		}
		// A missing configuration fails the rule whatever the criteria gave.
		result &= content != null;
		if (individualResult != null) {
			individualResult.addAll(results);
		}
		if (summaryMap != null) {
			summaryMap.put("RESULT", result);
			summaryMap.put("INDIVIDUAL_RESULT", new ArrayList<Object>(results));
		}
		return result;
	}

	/** Evaluates the advanced criteria rows on the lines, the result of each row into each, joined left to right by the rows' operators. */
	private static boolean evaluate(List<Row> criteria, List<String> config, List<Boolean> each) {
		// The first row only seeds the result, so its OPERATOR is never read.
		Boolean result = null;
		for (Row row : criteria) {
			int count = countOccurrences(config, lines((String) row.get("PATTERN")));
			int condition = ((Number) row.get("CONDITION")).intValue();
			// Any condition other than 80 means "should not contain".
			boolean holds = condition == 80 ? occursAsAllowed(count, allowedCount(row)) : count == 0;
			each.add(holds);
			if (result == null) {
				result = holds;
			} else if ("OR".equalsIgnoreCase(String.valueOf(row.get("OPERATOR")).trim())) {
				result = result || holds;
			} else {
				result = result && holds;
			}
		}
		// No rows means the rule fails.
		return result != null && result;
	}

	private static boolean startsBlock(String line, String marker) {
		// The prefix test lets the plain marker "interface" start the block at "interface Gi0/1".
		return lineMatches(line, marker) || line.trim().startsWith(marker.trim());
	}

	/** The blocks of the configuration that the rule's block condition selects, each with its criteria results. */
	private static List<BlockConfiguration> checkBlocks(Row ruleRow, List<Row> criteria, List<String> config) {
		String start = (String) ruleRow.get("BLOCK_START");
		String end = (String) ruleRow.get("BLOCK_END");
		String condition = (String) ruleRow.get("BLOCK_CONDITION");
		List<String> condValue = lines((String) ruleRow.get("BLOCK_COND_VALUE"));
		List<BlockConfiguration> blocks = new ArrayList<BlockConfiguration>();
		// Without BLOCK_START there are no blocks, so validateAdvancedCriteria fails the rule.
		if (start == null || start.trim().isEmpty()) {
			return blocks;
		}
		boolean hasEnd = end != null && !end.trim().isEmpty();
		for (int i = 0; i < config.size(); i++) {
			if (!startsBlock(config.get(i), start)) {
				continue;
			}
			int last = i;
			if (hasEnd) {
				// The end is searched from the next line, so a start line that also matches the
				// end marker does not close its own block.
				last = i + 1;
				while (last < config.size() && !startsBlock(config.get(last), end)) {
					last++;
				}
				// With no end line found, the block runs to the last configuration line: last
				// equals size and is clamped to size - 1.
				last = Math.min(last, config.size() - 1);
			} else {
				// Lines from lines() are never empty, so charAt(0) is always valid here.
				while (last + 1 < config.size() && Character.isWhitespace(config.get(last + 1).charAt(0))) {
					last++;
				}
			}
			List<String> block = config.subList(i, last + 1);
			// The search resumes after the block, so blocks never overlap and a start marker
			// inside a block opens no new block.
			i = last;
			// NONE, a null condition or a blank BLOCK_COND_VALUE keeps every block.
			if (condition != null && !"NONE".equalsIgnoreCase(condition) && !condValue.isEmpty()) {
				boolean contains = countOccurrences(block, condValue) > 0;
				// CONTAINS keeps blocks containing the value; any other condition keeps those that
				// do not. A dropped block is not counted as checked.
				if (contains != "CONTAINS".equalsIgnoreCase(condition)) {
					continue;
				}
			}
			BlockConfiguration bc = new BlockConfiguration(String.join("\n", block), criteria);
			List<Boolean> each = new ArrayList<Boolean>();
			bc.setStatus(evaluate(criteria, block, each));
			for (int c = 0; c < criteria.size(); c++) {
				// evaluate gives results in criteria order, so position c pairs with that row's
				// sequence number.
				bc.setCriteriaStatus(((Number) criteria.get(c).get("SEQUENCE_NO")).intValue(), each.get(c));
			}
			blocks.add(bc);
		}
		return blocks;
	}

	/** Checks one rule (its row and criteria rows in the object) against a configuration of the type. */
	boolean checkRule(DataObject ruleDO, Row ruleRow, String configType, String config) throws Exception {
		List<Row> criteria = new ArrayList<Row>();
		for (Iterator itr = ruleDO.getRows("NCMCompRuleCriteria", new Criteria(new Column("NCMCompRuleCriteria", "COMPRULE_ID"), ruleRow.get("COMPRULE_ID"), 0)); itr.hasNext();) {
			criteria.add((Row) itr.next());
		}
		// The configuration goes into the slot that select will read for this type.
		String running = "Startup".equalsIgnoreCase(configType) ? null : config;
		String startup = "Startup".equalsIgnoreCase(configType) ? config : null;
		if ("Simple".equals(ruleRow.get("CRITERIA_TYPE"))) {
			// A simple rule uses only its first criteria row; a rule with no rows fails.
			return !criteria.isEmpty() && validateSimpleCriteria(criteria.get(0), configType, running, startup, null);
		}
		return validateAdvancedCriteria(ruleRow, criteria.iterator(), configType, running, startup, null);
	}

	// ---------------------------------------------------------------- policies

	/**
	 * Checks a policy of the complete policy data on a configuration: COMPLIANCE_STATUS, CRITICAL_COUNT,
	 * MAJOR_COUNT and WARNING_COUNT (failed rules by severity), SUCCESS_COUNT, SUCCESS_LIST and FAILED_LIST
	 * (AdhocTestRuleInfo) and RULEGROUP_RESULTS (rule group id to rule id to result, in policy order).
	 */
	HashMap checkPolicy(DataObject policyDO, Long policyId, String configType, String config) throws Exception {
		HashMap result = new HashMap();
		Row policyRow = policyDO.getRow("NCMCompliancePolicy", new Criteria(new Column("NCMCompliancePolicy", "COMPPOLICY_ID"), policyId, 0));
		// Failed rules counted as [critical, major, warning].
		int[] violations = new int[3];
		int success = 0;
		ArrayList successList = new ArrayList();
		ArrayList failedList = new ArrayList();
		Map<Long, Map<Long, Boolean>> groupResults = new LinkedHashMap<Long, Map<Long, Boolean>>();
		for (Iterator groups = policyDO.getRows("NCMPolicyToRuleGrpMap", new Criteria(new Column("NCMPolicyToRuleGrpMap", "COMPPOLICY_ID"), policyId, 0)); groups.hasNext();) {
			Long groupId = (Long) ((Row) groups.next()).get("COMPRULEGROUP_ID");
			Map<Long, Boolean> ruleResults = new LinkedHashMap<Long, Boolean>();
			groupResults.put(groupId, ruleResults);
			for (Iterator rules = policyDO.getRows("NCMRuleGroupToRuleMap", new Criteria(new Column("NCMRuleGroupToRuleMap", "COMPRULEGROUP_ID"), groupId, 0)); rules.hasNext();) {
				Long ruleId = (Long) ((Row) rules.next()).get("COMPRULE_ID");
				Row ruleRow = policyDO.getRow("NCMComplianceRule", new Criteria(new Column("NCMComplianceRule", "COMPRULE_ID"), ruleId, 0));
				if (ruleRow == null) {
					// A rule that the policy data does not contain is skipped and counted nowhere.
					continue;
				}
				// A rule mapped to two of the policy's groups is checked and counted once for each
				// group.
				boolean holds = checkRule(policyDO, ruleRow, configType, config);
				ruleResults.put(ruleId, holds);
				if (holds) {
					success++;
					successList.add(new AdhocTestRuleInfo(ruleId, groupId, true));
				} else {
					failedList.add(new AdhocTestRuleInfo(ruleId, groupId, false));
					countViolation(ruleRow, violations);
				}
			}
		}
		// A missing policy row is treated as ANY_FAILURE. Otherwise only critical failures break
		// compliance: two failed Major rules and no Critical one still count as compliant.
		boolean anyFailure = policyRow == null || "ANY_FAILURE".equals(policyRow.get("COMPLIANCE_CRITERIA"));
		result.put("COMPLIANCE_STATUS", anyFailure ? failedList.isEmpty() : violations[0] == 0);
		result.put("CRITICAL_COUNT", violations[0]);
		result.put("MAJOR_COUNT", violations[1]);
		result.put("WARNING_COUNT", violations[2]);
		result.put("SUCCESS_COUNT", success);
		result.put("SUCCESS_LIST", successList);
		result.put("FAILED_LIST", failedList);
		result.put("RULEGROUP_RESULTS", groupResults);
		return result;
	}

	/** Counts a failed rule into violations [critical, major, warning] by its VIOLATION_SEVERITY; any other severity counts as critical. */
	private static void countViolation(Row ruleRow, int[] violations) {
		String severity = (String) ruleRow.get("VIOLATION_SEVERITY");
		// A null or unknown severity counts as critical.
		violations["Major".equalsIgnoreCase(severity) ? 1 : "Warning".equalsIgnoreCase(severity) ? 2 : 0]++;
	}

	private static String configTypeOf(DataObject policyDO, Long policyId) throws Exception {
		Object type = policyDO.getValue("NCMCompliancePolicy", "CONFIG_TYPE", new Criteria(new Column("NCMCompliancePolicy", "COMPPOLICY_ID"), policyId, 0));
		// A policy without CONFIG_TYPE is checked against the running configuration.
		return type != null ? type.toString() : "Running";
	}

	/**
	 * Devices in names without a configuration. Ids that have no NCMDevices row appear in neither
	 * list.
	 */
	private static List<Map> notTested(Map<Long, String> names, Map<Long, String> configs) {
		List<Map> notTested = new ArrayList<Map>();
		for (Map.Entry<Long, String> e : names.entrySet()) {
			if (!configs.containsKey(e.getKey())) {
				Map map = new HashMap();
				map.put("RESOURCEID", e.getKey());
				map.put("RESOURCENAME", e.getValue());
				notTested.add(map);
			}
		}
		return notTested;
	}

	// ---------------------------------------------------------------- ad hoc tests

	/**
	 * Tests rules (isRule) or rule groups on the devices' configurations of the type, nothing stored:
	 * RULE_DATA_DO (the rules, groups and criteria), RESID_LIST (the devices tested), NOT_TESTED_LIST
	 * (RESOURCEID, RESOURCENAME of devices without such a configuration) and per device id RESOURCENAME,
	 * SUCCESS_LIST and FAILED_LIST (AdhocTestRuleInfo) and VIO_CRITICAL_COUNT, VIO_MAJOR_COUNT,
	 * VIO_WARNING_COUNT.
	 */
	public HashMap runRuleRGAdhocTest(long[] ids, long[] resourceIds, String configType, boolean isRule) throws Exception {
		SelectQuery sq;
		if (isRule) {
			sq = new SelectQueryImpl(new Table("NCMComplianceRule"));
			sq.setCriteria(new Criteria(new Column("NCMComplianceRule", "COMPRULE_ID"), ids, 8));
		} else {
			sq = new SelectQueryImpl(new Table("NCMCompRuleGroup"));
			sq.addSelectColumn(new Column("NCMCompRuleGroup", "*"));
			sq.addSelectColumn(new Column("NCMRuleGroupToRuleMap", "*"));
			sq.addJoin(new Join("NCMCompRuleGroup", "NCMRuleGroupToRuleMap", new String[] {"COMPRULEGROUP_ID"}, new String[] {"COMPRULEGROUP_ID"}, 2));
			sq.addJoin(new Join("NCMRuleGroupToRuleMap", "NCMComplianceRule", new String[] {"COMPRULE_ID"}, new String[] {"COMPRULE_ID"}, 2));
			sq.setCriteria(new Criteria(new Column("NCMCompRuleGroup", "COMPRULEGROUP_ID"), ids, 8));
		}
		sq.addSelectColumn(new Column("NCMComplianceRule", "*"));
		sq.addSelectColumn(new Column("NCMCompRuleCriteria", "*"));
		sq.addJoin(new Join("NCMComplianceRule", "NCMCompRuleCriteria", new String[] {"COMPRULE_ID"}, new String[] {"COMPRULE_ID"}, 1));
		// Criteria come sorted; validateAdvancedCriteria sorts them again anyway.
		sq.addSortColumn(new SortColumn(new Column("NCMCompRuleCriteria", "SEQUENCE_NO"), true));
		DataObject ruleDO = NCMLookupUtil.getInstance().getPersistence().get(sq);

		List<Object[]> tests = new ArrayList<Object[]>();
		if (isRule) {
			for (Iterator itr = ruleDO.getRows("NCMComplianceRule"); itr.hasNext();) {
				// A rule tested on its own has a null group.
				tests.add(new Object[] {itr.next(), null});
			}
		} else {
			for (Iterator itr = ruleDO.getRows("NCMRuleGroupToRuleMap"); itr.hasNext();) {
				Row map = (Row) itr.next();
				Row ruleRow = ruleDO.getRow("NCMComplianceRule", new Criteria(new Column("NCMComplianceRule", "COMPRULE_ID"), map.get("COMPRULE_ID"), 0));
				tests.add(new Object[] {ruleRow, map.get("COMPRULEGROUP_ID")});
			}
		}
		Map<Long, String> names = getResourceNames(resourceIds);
		// Configurations are read once and shared by all rules and devices.
		Map<Long, String> configs = getConfigurations(resourceIds, configType);
		HashMap result = new HashMap();
		ArrayList resIdList = new ArrayList();
		for (Map.Entry<Long, String> device : names.entrySet()) {
			String config = configs.get(device.getKey());
			// Devices without a configuration are skipped here and reported in NOT_TESTED_LIST.
			if (config == null) {
				continue;
			}
			ArrayList successList = new ArrayList();
			ArrayList failedList = new ArrayList();
			int[] violations = new int[3];
			for (Object[] test : tests) {
				Row ruleRow = (Row) test[0];
				Long ruleId = (Long) ruleRow.get("COMPRULE_ID");
				if (checkRule(ruleDO, ruleRow, configType, config)) {
					successList.add(new AdhocTestRuleInfo(ruleId, (Long) test[1], true));
				} else {
					failedList.add(new AdhocTestRuleInfo(ruleId, (Long) test[1], false));
					countViolation(ruleRow, violations);
				}
			}
			HashMap resResult = new HashMap();
			resResult.put("RESOURCENAME", device.getValue());
			resResult.put("SUCCESS_LIST", successList);
			resResult.put("FAILED_LIST", failedList);
			resResult.put("VIO_CRITICAL_COUNT", violations[0]);
			resResult.put("VIO_MAJOR_COUNT", violations[1]);
			resResult.put("VIO_WARNING_COUNT", violations[2]);
			result.put(device.getKey(), resResult);
			resIdList.add(device.getKey());
		}
		result.put("RULE_DATA_DO", ruleDO);
		result.put("RESID_LIST", resIdList);
		result.put("NOT_TESTED_LIST", notTested(names, configs));
		return result;
	}

	/**
	 * Tests the policies of the complete policy data on the devices, nothing stored, each policy on the
	 * configuration of the given type (the policy's own CONFIG_TYPE when none is given): RESID_LIST,
	 * NOT_TESTED_LIST as runRuleRGAdhocTest, and per device id RESOURCENAME and POLICY_RESULTS (policy id
	 * to the result of checkPolicy).
	 */
	public HashMap runPolicyAdhocTest(long[] resourceIds, DataObject policyDO, String configType) throws Exception {
		Map<Long, String> names = getResourceNames(resourceIds);
		Map<String, Map<Long, String>> configsByType = new HashMap<String, Map<Long, String>>();
		Map<Long, String> tested = new HashMap<Long, String>();
		HashMap result = new HashMap();
		ArrayList resIdList = new ArrayList();
		for (Map.Entry<Long, String> device : names.entrySet()) {
			LinkedHashMap policyResults = new LinkedHashMap();
			for (Iterator itr = policyDO.getRows("NCMCompliancePolicy"); itr.hasNext();) {
				Long policyId = (Long) ((Row) itr.next()).get("COMPPOLICY_ID");
				// An empty configType counts as none given.
				String type = configType != null && !configType.isEmpty() ? configType : configTypeOf(policyDO, policyId);
				// Configurations of a type are fetched for all devices at once, the first time
				// that type is needed.
				if (!configsByType.containsKey(type)) {
					configsByType.put(type, getConfigurations(resourceIds, type));
				}
				String config = configsByType.get(type).get(device.getKey());
				if (config != null) {
					policyResults.put(policyId, checkPolicy(policyDO, policyId, type, config));
				}
			}
			// A device checked by no policy is reported as not tested.
			if (!policyResults.isEmpty()) {
				HashMap resResult = new HashMap();
				resResult.put("RESOURCENAME", device.getValue());
				resResult.put("POLICY_RESULTS", policyResults);
				result.put(device.getKey(), resResult);
				resIdList.add(device.getKey());
				tested.put(device.getKey(), device.getValue());
			}
		}
		result.put("RESID_LIST", resIdList);
		// The tested devices stand in for configurations, so untested devices are those missing
		// from tested.
		result.put("NOT_TESTED_LIST", notTested(names, tested));
		return result;
	}

	// ---------------------------------------------------------------- compliance check

	/**
	 * Checks each device against the policies that apply to it (only those of policyIds when given) and
	 * stores the results: per device and policy an NCMResourcePolicyMap row (replacing the previous
	 * one) with its NCMResourceRGroupMap and NCMResourceRuleMap rows, and the device's
	 * NCMResourceCompStatus (Compliant when all its policy results are compliant, else Violation).
	 * A policy whose configuration type the device has no version of is not checked for it. Answers the
	 * devices checked against at least one policy.
	 */
	public List<Long> runComplianceCheck(long[] resourceIds, long[] policyIds, Long loginId) throws Exception {
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		Map<String, Map<Long, String>> configsByType = new HashMap<String, Map<Long, String>>();
		Map<String, DataObject> policyData = new HashMap<String, DataObject>();
		List<Long> checked = new ArrayList<Long>();
		for (long resId : resourceIds) {
			long[] policies = ComplianceUtil.getInstance().getPoliciesForResource(resId, loginId);
			if (policyIds != null) {
				// Keeps only the device's policies that are also in policyIds; an empty policyIds
				// array checks nothing.
				policies = LongStream.of(policies).filter(p -> LongStream.of(policyIds).anyMatch(g -> g == p)).toArray();
			}
			if (policies.length == 0) {
				continue;
			}
			// The key follows array order, so the same policies in another order are fetched
			// again. The cache lasts only for this call.
			String key = Arrays.toString(policies);
			DataObject policyDO = policyData.get(key);
			if (policyDO == null) {
				policyDO = ComplianceUtil.getInstance().getCompletePolicyData(policies);
				policyData.put(key, policyDO);
			}
			boolean any = false;
			for (long policyId : policies) {
				Row policyRow = policyDO.getRow("NCMCompliancePolicy", new Criteria(new Column("NCMCompliancePolicy", "COMPPOLICY_ID"), policyId, 0));
				// Policies marked for delete are neither checked nor stored.
				if (policyRow == null || Boolean.TRUE.equals(policyRow.get("MARKED_FOR_DELETE"))) {
					continue;
				}
				String type = configTypeOf(policyDO, policyId);
				if (!configsByType.containsKey(type)) {
					configsByType.put(type, getConfigurations(resourceIds, type));
				}
				String config = configsByType.get(type).get(resId);
				if (config == null) {
					LOGGER.log(Level.INFO, "Device {0} has no {1} configuration; policy {2} not checked", new Object[] {resId, type, policyId});
					continue;
				}
				storePolicyResult(persistence, resId, policyId, checkPolicy(policyDO, policyId, type, config));
				any = true;
			}
			if (any) {
				// The status is recomputed from all stored results of the device, including
				// policies not checked in this run.
				updateResourceStatus(persistence, resId);
				checked.add(resId);
			}
		}
		return checked;
	}

	private void storePolicyResult(Persistence persistence, long resId, long policyId, HashMap result) throws Exception {
		Criteria old = new Criteria(new Column("NCMResourcePolicyMap", "RESOURCEID"), resId, 0).and(new Criteria(new Column("NCMResourcePolicyMap", "COMPPOLICY_ID"), policyId, 0));
		// The previous result for this device and policy is removed before the new one is added.
		persistence.delete(old);
		DataObject dObj = persistence.constructDataObject();
		Row resPolicyRow = new Row("NCMResourcePolicyMap");
		resPolicyRow.set("RESOURCEID", resId);
		resPolicyRow.set("COMPPOLICY_ID", policyId);
		for (String column : new String[] {"COMPLIANCE_STATUS", "CRITICAL_COUNT", "MAJOR_COUNT", "WARNING_COUNT", "SUCCESS_COUNT"}) {
			resPolicyRow.set(column, result.get(column));
		}
		dObj.addRow(resPolicyRow);
		Map<Long, Map<Long, Boolean>> groupResults = (Map<Long, Map<Long, Boolean>>) result.get("RULEGROUP_RESULTS");
		for (Map.Entry<Long, Map<Long, Boolean>> group : groupResults.entrySet()) {
			Row resGroupRow = new Row("NCMResourceRGroupMap");
			// Children reference their parent through the id read from the parent row after
			// addRow. All three levels are written by the single add at the end.
			resGroupRow.set("RESOURCE_POLICY_ID", resPolicyRow.get("RESOURCE_POLICY_ID"));
			resGroupRow.set("COMPRULEGROUP_ID", group.getKey());
			dObj.addRow(resGroupRow);
			for (Map.Entry<Long, Boolean> rule : group.getValue().entrySet()) {
				Row resRuleRow = new Row("NCMResourceRuleMap");
				resRuleRow.set("RESOURCE_RULEGROUP_ID", resGroupRow.get("RESOURCE_RULEGROUP_ID"));
				resRuleRow.set("COMPRULE_ID", rule.getKey());
				resRuleRow.set("STATUS", rule.getValue());
				dObj.addRow(resRuleRow);
			}
		}
		persistence.add(dObj);
	}

	private void updateResourceStatus(Persistence persistence, long resId) throws Exception {
		SelectQuery sq = new SelectQueryImpl(new Table("NCMResourcePolicyMap"));
		sq.addSelectColumn(new Column("NCMResourcePolicyMap", "*"));
		sq.addJoin(new Join("NCMResourcePolicyMap", "NCMCompliancePolicy", new String[] {"COMPPOLICY_ID"}, new String[] {"COMPPOLICY_ID"}, 2));
		// Results of policies marked for delete do not affect the status.
		sq.setCriteria(new Criteria(new Column("NCMResourcePolicyMap", "RESOURCEID"), resId, 0).and(new Criteria(new Column("NCMCompliancePolicy", "MARKED_FOR_DELETE"), Boolean.FALSE, 0)));
		DataObject results = persistence.get(sq);
		boolean compliant = true;
		for (Iterator itr = results.getRows("NCMResourcePolicyMap"); itr.hasNext();) {
			// With no rows the device counts as Compliant.
			compliant &= Boolean.TRUE.equals(((Row) itr.next()).get("COMPLIANCE_STATUS"));
		}
		DataObject statusDO = persistence.get("NCMResourceCompStatus", new Criteria(new Column("NCMResourceCompStatus", "RESOURCEID"), resId, 0));
		Row statusRow = statusDO.getFirstRow("NCMResourceCompStatus");
		// A device checked for the first time gets a new status row.
		if (statusRow == null) {
			statusRow = new Row("NCMResourceCompStatus");
			statusRow.set("RESOURCEID", resId);
			statusDO.addRow(statusRow);
		}
		statusRow.set("COMPLIANCE_STATUS", compliant ? "Compliant" : "Violation");
		// Epoch milliseconds.
		statusRow.set("LAST_CHECKED_TIME", System.currentTimeMillis());
		statusDO.updateRow(statusRow);
		persistence.update(statusDO);
	}
}
