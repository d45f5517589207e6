/*
 * Turns a named device operation into a sequence of CLI commands and runs them over one shared
 * session, collecting one result per command sent. The two execute methods build Record objects,
 * from the database or from record ids, and pass them to run. run resolves the login once with
 * deviceLogin, expands iterative records into one run per input line and calls runRecord for each.
 * runRecord fills the {UserInput:...} placeholders, opens the session on demand through
 * DeviceLogin.open, sends through send and matches the output against the error pattern. The
 * session sits in a one-element array so that runRecord can close and reopen it, while run closes
 * whatever is left in its finally block.
 */
package com.adventnet.ncm.devicemgmt.utils;

import com.adventnet.cli.CLIMessage;
import com.adventnet.cli.CLISession;
import com.adventnet.cli.transport.CLIProtocolOptions;
import com.adventnet.cli.transport.TelnetProtocolOptionsImpl;
import com.adventnet.cli.transport.ssh.SshProtocolOptionsImpl;
import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.client.credential.NCMCredentialUtil;
import com.adventnet.ncm.config.ExecutableRecordResult;
import com.adventnet.ncm.config.ExecutableTargetResult;
import com.adventnet.ncm.config.NEResult;
import com.adventnet.ncm.deviceconfig.util.MessageBoard;
import com.adventnet.ncm.devicemgmt.audit.NCMAudit;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.SystemProperties;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.adventnet.protocol.connector.cci.ProtocolResponseRecord;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs device operations over the device's CLI (its management protocol, SSH or TELNET, with its credentials): the
 * records of the operation's execution group (see ncm-schema.sql), or the commands of the user input
 * CommandToExecute for ScriptExecution when the device defines no ScriptExecution of its own.
 * <p>
 * An iterative record runs once per line of its user input ITERATIVE_KEY, the other records once. The result map:
 * EXECUTION_RESULT (ExecutableTargetResult of all records run; each record's response record holds the Command sent
 * and the device's Response), MAIN_EXECUTION_RESULT (one ExecutableTargetResult per line of the iterative record,
 * keys "1", "2", ...; without one, EXECUTION_RESULT under "1") and MAIN_EXECUTION_USERINPUT_MAP (per key the user
 * input of that run as "{UserInput:KEY}" to value).
 * A record fails when the device gives no prompt in time or answers with an error line (e.g. "% Invalid input");
 * the first failure ends the operation.
 */
public class NCMConfigurationUtil {

	private static final Logger LOGGER = Logger.getLogger(NCMConfigurationUtil.class.getName());
	private static final NCMConfigurationUtil INSTANCE = new NCMConfigurationUtil();
	private static final String SCRIPT_EXECUTION = "ScriptExecution";
	/**
	 * Group 1 is the key, so "show {UserInput:Iface}" looks up "Iface".
	 */
	private static final Pattern USER_INPUT = Pattern.compile("\\{UserInput:([^}]+)\\}");
	/** Error lines of common device CLIs; the setting ncm.cli.error.regex replaces it. */
	private static final String DEFAULT_ERROR_REGEX = "(?im)^\\s*(%\\s*(invalid|incomplete|ambiguous|unknown|unrecognized|error)|error:|syntax error|unknown command)";
	/**
	 * Used when the credentials give no prompt; package-visible for prompts callers.
	 */
	static final String[] DEFAULT_PROMPTS = new String[] {"#", ">", "$"};

	public NCMConfigurationUtil() {
	}

	public static NCMConfigurationUtil getInstance() {
		return INSTANCE;
	}

	/** Throws when the operation failed on the device (EXECUTION_RESULT not SUCCESS). */
	public void checkResult(String operationName, Long resourceId, HashMap executionMap) throws NCMException {
		// A null map, a missing entry or any status other than "SUCCESS" throws, with the result's
		// error text in the message.
		ExecutableTargetResult result = executionMap == null ? null : (ExecutableTargetResult) executionMap.get("EXECUTION_RESULT");
		if (result == null || !"SUCCESS".equals(result.getExecutionStatus())) {
			throw new NCMException(operationName + " failed on resource " + resourceId + ": " + (result == null ? "no result" : result.getError()));
		}
	}

	/** Runs the records (by id, with their delays in ms and whether to close the connection after each) as one run. */
	public HashMap executeCommand(String operationName, Long resourceId, List ispecList, List recordList, List delayList, List closeConnectionList,
			HashMap userInput) throws NCMException {
		List<Record> records = new ArrayList<Record>();
		// recordList holds record ids; delayList and closeConnectionList line up with it by index.
		// A missing or null delay counts as 0, and only Boolean.TRUE closes the connection.
		// Records built this way are never iterative.
		for (int i = 0; i < recordList.size(); i++) {
			Record r = commandRecord((String) recordList.get(i));
			if (r == null) {
				// Same code as an operation that is not defined for the device.
				throw new NCMException("No command for record " + recordList.get(i) + " of " + operationName, Integer.valueOf(10008));
			}
			r.delay = delayList != null && i < delayList.size() && delayList.get(i) != null ? ((Number) delayList.get(i)).longValue() : 0;
			r.closeConnection = closeConnectionList != null && i < closeConnectionList.size() && Boolean.TRUE.equals(closeConnectionList.get(i));
			records.add(r);
		}
		return run(operationName, resourceId, records, userInput);
	}

	public HashMap executeCommandAndGetResult(String operationName, Long resourceId, HashMap userInput) throws NCMException {
		return executeCommandAndGetResult(operationName, resourceId, userInput, null);
	}

	/** Runs the device's operation; bulkTaskExecutionId only names the bulk run in the log. */
	public HashMap executeCommandAndGetResult(String operationName, Long resourceId, HashMap userInput, Long bulkTaskExecutionId) throws NCMException {
		LOGGER.log(Level.FINE, "Executing {0} on resource {1} (bulk execution {2})", new Object[] {operationName, resourceId, bulkTaskExecutionId});
		List<Record> records = operationRecords(operationName, resourceId);
		// Fallback for ScriptExecution: a single iterative record whose whole command is the line.
		// "conf t\r\nexit" runs "conf t" and then "exit", each with its own MAIN_EXECUTION_RESULT
		// entry, "1" and "2".
		if (records.isEmpty() && SCRIPT_EXECUTION.equals(operationName)) {
			// A null prompt and timeout 0 mean the login's prompts and the session's request
			// timeout.
			Record r = new Record(SCRIPT_EXECUTION, "{UserInput:CommandToExecute}", null, 0);
			r.iterativeKey = "CommandToExecute";
			records.add(r);
		}
		if (records.isEmpty()) {
			throw new NCMException("Operation " + operationName + " is not defined for resource " + resourceId, Integer.valueOf(10008));
		}
		return run(operationName, resourceId, records, userInput);
	}

	/** Logs in to the device, sends one command and answers its output (without echo and prompt). */
	public String runCommand(Long resourceId, String command) throws NCMException {
		// Failures in reading the login pass out as NCMException before any connection is made.
		DeviceLogin login = deviceLogin(resourceId);
		CLISession session = null;
		try {
			session = login.open();
			// Uses the login prompts and no per-command timeout, so the session's request timeout
			// applies.
			return send(session, command, login.prompts, 0);
		} catch (NCMException e) {
			throw e;
		} catch (Exception e) {
			// A null session means open failed, so the message says the login failed rather than
			// the command.
			throw new NCMException((session == null ? "Cannot log in to " : "No answer to " + command + " from ") + login.host + ": " + e.getMessage(), e);
		} finally {
			if (session != null) {
				// The session is closed on every path, including a send failure.
				session.close();
			}
		}
	}

	private HashMap run(String operationName, Long resourceId, List<Record> records, HashMap userInput) throws NCMException {
		// The caller's map is only read; iterative runs work on copies.
		HashMap input = userInput == null ? new HashMap() : userInput;
		DeviceLogin login = deviceLogin(resourceId);
		ExecutableTargetResult all = new ExecutableTargetResult(operationName);
		LinkedHashMap mainResults = new LinkedHashMap();
		LinkedHashMap mainInputs = new LinkedHashMap();
		// Any iterative record switches MAIN_EXECUTION_RESULT from one whole-run entry to per-line
		// entries; in a mixed operation, the non-iterative records then appear only in
		// EXECUTION_RESULT.
		boolean iterative = false;
		for (Record r : records) {
			iterative |= r.iterativeKey != null;
		}
		if (!iterative) {
			mainResults.put("1", all);
			mainInputs.put("1", shown(input));
		}
		// Read for every run, so a changed setting applies to the next operation.
		Pattern error = Pattern.compile(SystemProperties.getInstance().get("ncm.cli.error.regex", DEFAULT_ERROR_REGEX));
		// Holder that lets runRecord open, close and reopen the session while run keeps sight of
		// it for the final close.
		CLISession[] session = new CLISession[1];
		try {
			for (Record r : records) {
				List<HashMap> runs = new ArrayList<HashMap>();
				if (r.iterativeKey == null) {
					runs.add(input);
				} else {
					Object value = input.get(r.iterativeKey);
					// Splits on LF or CRLF and skips blank lines, so "a\r\n\r\nb" gives two runs.
					// A null or all-blank value runs the record zero times and adds nothing.
					for (String line : String.valueOf(value == null ? "" : value).split("\r?\n")) {
						if (!line.trim().isEmpty()) {
							// The copy keeps all other inputs and replaces only the iterative key
							// with the one line.
							HashMap runInput = new HashMap(input);
							runInput.put(r.iterativeKey, line);
							runs.add(runInput);
						}
					}
				}
				for (HashMap runInput : runs) {
					ExecutableRecordResult result = runRecord(r, runInput, login, session, error, operationName, resourceId);
					all.addRecordResult(result);
					if (r.iterativeKey != null) {
						ExecutableTargetResult one = new ExecutableTargetResult(operationName);
						one.addRecordResult(result);
						// Keys follow the count so far, so two iterative records of 2 and 3 lines
						// give keys "1" to "5".
						String key = String.valueOf(mainResults.size() + 1);
						mainResults.put(key, one);
						mainInputs.put(key, shown(runInput));
					}
					// The first failing record ends the operation; the result holds the records
					// run so far, and the finally block still closes the session.
					if (result.getError() != null) {
						return result(all, mainResults, mainInputs, operationName, resourceId);
					}
				}
			}
		} catch (NCMException e) {
			// An NCMException raised during a record, such as a refused enable mode, is kept as
			// the overall error instead of being thrown. Login lookup errors from deviceLogin,
			// outside this try, still throw.
			all.setError(e.getMessage());
		} finally {
			if (session[0] != null) {
				session[0].close();
			}
		}
		return result(all, mainResults, mainInputs, operationName, resourceId);
	}

	/** Runs one record (logging in first when no session is open); a device error or a missing prompt fails it. */
	private ExecutableRecordResult runRecord(Record r, HashMap input, DeviceLogin login, CLISession[] session, Pattern error, String operationName,
			Long resourceId) throws NCMException {
		// Substituted before the try so that a failure result can still report the command.
		String command = substitute(r.command, input);
		try {
			// The delay comes before every run of the record, including each line of an iterative
			// one.
			if (r.delay > 0) {
				Thread.sleep(r.delay);
			}
			// The session opens lazily, so a record after a closeConnection record logs in again.
			if (session[0] == null) {
				session[0] = login.open();
			}
			// A record's own prompts replace the login prompts rather than adding to them; timeout
			// 0 keeps the session's request timeout.
			String output = send(session[0], command, r.prompts != null ? r.prompts : login.prompts, r.timeout);
			if (r.closeConnection) {
				session[0].close();
				session[0] = null;
			}
			HashMap values = new HashMap();
			values.put("Command", command);
			values.put("Response", output);
			// The pattern is applied to the whole output; the error text is the trimmed matching
			// line. For an output ending in "\n% Invalid input detected", that gives "The device
			// reported an error: % Invalid input detected".
			Matcher m = error.matcher(output);
			return new ExecutableRecordResult(r.id, new NEResult(new ProtocolResponseRecord(values, null)),
					m.find() ? "The device reported an error: " + output.substring(m.start()).split("\n")[0].trim() : null);
		} catch (NCMException e) {
			// NCMException (for example from a refused enable mode during open) escapes to run,
			// which records it on the whole result.
			throw e;
		} catch (Exception e) {
			// Timeouts, I/O errors and the like become a failed record with only the Command, and
			// the exception's message (or its text) as the error.
			LOGGER.log(Level.FINE, operationName + " record " + r.id + " failed on resource " + resourceId, e);
			HashMap values = new HashMap();
			values.put("Command", command);
			return new ExecutableRecordResult(r.id, new NEResult(new ProtocolResponseRecord(values, null)), e.getMessage() == null ? e.toString() : e.getMessage());
		}
	}

	/**
	 * Logs the overall result and packs the three maps described in the class comment.
	 */
	private static HashMap result(ExecutableTargetResult all, LinkedHashMap mainResults, LinkedHashMap mainInputs, String operationName, Long resourceId) {
		LOGGER.log(Level.FINE, "Executed {0} on resource {1}: {2}", new Object[] {operationName, resourceId, all});
		HashMap result = new HashMap();
		result.put("EXECUTION_RESULT", all);
		result.put("MAIN_EXECUTION_RESULT", mainResults);
		result.put("MAIN_EXECUTION_USERINPUT_MAP", mainInputs);
		return result;
	}

	/** The user input as the result shows it: "{UserInput:KEY}" to value. */
	private static HashMap shown(HashMap input) {
		// {Iface=Gi0/1} becomes {"{UserInput:Iface}"=Gi0/1}.
		HashMap shown = new HashMap();
		for (Object key : input.keySet()) {
			shown.put("{UserInput:" + key + "}", input.get(key));
		}
		return shown;
	}

	private static String send(CLISession session, String command, String[] prompts, int timeout) throws Exception {
		// With both echoes off, the answer holds only the device's output; the prompt list decides
		// where that output ends.
		CLIMessage msg = new CLIMessage(command);
		msg.setCLIPromptList(prompts);
		msg.setCommandEcho(false);
		msg.setPromptEcho(false);
		if (timeout > 0) {
			msg.setRequestTimeout(timeout);
		}
		CLIMessage answer = session.syncSend(msg);
		// A null answer or null data gives "", so later matching never sees null.
		return answer == null || answer.getData() == null ? "" : answer.getData();
	}

	/** The value of the user input (an unknown key gives an empty text). */
	private static String substitute(String command, HashMap input) {
		// quoteReplacement keeps '$' and '\' in values literal, so a value "a$1" gives "a$1". An
		// unknown key leaves nothing, so "show {UserInput:X}" becomes "show ".
		Matcher m = USER_INPUT.matcher(command);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			Object value = input.get(m.group(1));
			m.appendReplacement(sb, Matcher.quoteReplacement(value == null ? "" : String.valueOf(value)));
		}
		m.appendTail(sb);
		return sb.toString();
	}

	/** The records of the operation's execution group for the device, in sequence; empty when it has none. */
	private List<Record> operationRecords(String operationName, Long resourceId) throws NCMException {
		try {
			// The device's own operation takes precedence; only when it has none is the operation
			// of its protocol combination used.
			Long groupId = executionGroupId("NCMResourcesOperation", "NCMResourcesOperation", resourceId, operationName);
			if (groupId == null) {
				groupId = executionGroupId("NCMDeviceOperation", "NCMResourcesProtocol", resourceId, operationName);
			}
			List<Record> records = new ArrayList<Record>();
			if (groupId == null) {
				return records;
			}
			// Group rows joined to their command text, ordered by SEQUENCEID ascending, which is
			// the order records run in.
			SelectQuery sq = new SelectQueryImpl(new Table("NCMExecutionGroupInfo"));
			sq.addSelectColumn(new Column("NCMExecutionGroupInfo", "*"));
			sq.addSelectColumn(new Column("NCMCommandRecord", "COMMAND"));
			sq.addSelectColumn(new Column("NCMCommandRecord", "PROMPT"));
			sq.addSelectColumn(new Column("NCMCommandRecord", "TIMEOUT"));
			// join type 1: left outer, so that a record without a command is seen and refused
			sq.addJoin(new Join("NCMExecutionGroupInfo", "NCMCommandRecord", new String[] {"RECORDID"}, new String[] {"RECORDID"}, 1));
			sq.setCriteria(new Criteria(new Column("NCMExecutionGroupInfo", "EXECUTIONGROUPID"), groupId, 0));
			sq.addSortColumn(new SortColumn(new Column("NCMExecutionGroupInfo", "SEQUENCEID"), true));
			Connection conn = null;
			DataSet ds = null;
			try {
				conn = RelationalAPI.getInstance().getConnection();
				ds = RelationalAPI.getInstance().executeQuery(sq, conn);
				while (ds.next()) {
					// A single row without a command aborts the whole read, so no partial record
					// list is ever returned.
					String id = ds.getAsString("RECORDID");
					if (ds.getAsString("COMMAND") == null) {
						throw new NCMException("No command for record " + id + " of " + operationName, Integer.valueOf(10008));
					}
					// Null TIMEOUT and DELAY become 0. CLOSECONNECTION and IS_ITERATIVE count only
					// when TRUE, and ITERATIVE_KEY is ignored unless IS_ITERATIVE is TRUE.
					Record r = new Record(id, ds.getAsString("COMMAND"), ds.getAsString("PROMPT"), ds.getValue("TIMEOUT") == null ? 0 : ds.getInt("TIMEOUT"));
					r.delay = ds.getValue("DELAY") == null ? 0 : ds.getLong("DELAY");
					r.closeConnection = Boolean.TRUE.equals(ds.getAsBoolean("CLOSECONNECTION"));
					r.iterativeKey = Boolean.TRUE.equals(ds.getAsBoolean("IS_ITERATIVE")) ? ds.getAsString("ITERATIVE_KEY") : null;
					records.add(r);
				}
			} finally {
				NCMServerUtil.closeDataSet(ds);
				NCMServerUtil.closeConnection(conn);
			}
			return records;
		} catch (NCMException e) {
			throw e;
		} catch (Exception e) {
			// Database failures are wrapped with the operation and resource; NCMException passes
			// through unchanged.
			throw new NCMException("Cannot read operation " + operationName + " of resource " + resourceId, e);
		}
	}

	/** The execution group of the operation: of the device's own operation, or of its protocol combination's. */
	private static Long executionGroupId(String opTable, String byTable, Long resourceId, String operationName) throws Exception {
		// With equal tables, NCMResourcesOperation is searched by RESOURCEID directly. Otherwise
		// the search starts at NCMResourcesProtocol and reaches the operation table through
		// DEVICEPROTOCOLID.
		SelectQuery sq = new SelectQueryImpl(new Table(byTable));
		sq.addSelectColumn(new Column(opTable, "EXECUTIONGROUPID"));
		if (!opTable.equals(byTable)) {
			sq.addJoin(new Join(byTable, opTable, new String[] {"DEVICEPROTOCOLID"}, new String[] {"DEVICEPROTOCOLID"}, 2));
		}
		sq.addJoin(new Join(opTable, "NCMOperation", new String[] {"OPERATIONID"}, new String[] {"OPERATIONID"}, 2));
		sq.setCriteria(new Criteria(new Column(byTable, "RESOURCEID"), resourceId, 0)
				.and(new Criteria(new Column("NCMOperation", "OPERATIONNAME"), operationName, 0)));
		Connection conn = null;
		DataSet ds = null;
		try {
			conn = RelationalAPI.getInstance().getConnection();
			ds = RelationalAPI.getInstance().executeQuery(sq, conn);
			// Only the first matching row is used; no row gives null.
			return ds.next() ? ds.getAsLong("EXECUTIONGROUPID") : null;
		} finally {
			NCMServerUtil.closeDataSet(ds);
			NCMServerUtil.closeConnection(conn);
		}
	}

	private static Record commandRecord(String recordId) throws NCMException {
		try {
			DataObject dobj = NCMLookupUtil.getInstance().getPersistence()
					.get("NCMCommandRecord", new Criteria(new Column("NCMCommandRecord", "RECORDID"), recordId, 0));
			// No row gives null, which executeCommand turns into the 10008 error.
			Row row = dobj.getFirstRow("NCMCommandRecord");
			return row == null ? null : new Record(recordId, (String) row.get("COMMAND"), (String) row.get("PROMPT"),
					row.get("TIMEOUT") == null ? 0 : ((Number) row.get("TIMEOUT")).intValue());
		} catch (Exception e) {
			throw new NCMException("Cannot read record " + recordId, e);
		}
	}

	/** How to log in to the device: address, protocol, credentials and login dialogue. */
	private static DeviceLogin deviceLogin(Long resourceId) throws NCMException {
		try {
			DeviceLogin l = new DeviceLogin();
			// Matched in any case and then upper-cased, because it prefixes the credential keys;
			// "ssh" reads "SSH_LoginName".
			l.protocol = NCMAudit.getInstance().getMgmtProtocolName(resourceId);
			if (l.protocol == null || !(l.protocol.equalsIgnoreCase("SSH") || l.protocol.equalsIgnoreCase("TELNET"))) {
				throw new NCMException("Resource " + resourceId + " is not managed over SSH or TELNET", Integer.valueOf(10001));
			}
			l.protocol = l.protocol.toUpperCase();
			l.host = MessageBoard.getInstance().getIpAddress(resourceId);
			String p = l.protocol + "_";
			HashMap cred = NCMCredentialUtil.getInstance().getNewCredentialValues(resourceId, NCMServerUtil.getProtocolId(l.protocol),
					new String[] {p + "LoginName", p + "Password", p + "Prompt", p + "RemotePort", p + "LoginPrompt", p + "PasswordPrompt"});
			l.loginName = (String) cred.get(p + "LoginName");
			l.password = (String) cred.get(p + "Password");
			// The && binds first: this fails when the host is missing, or when both login name and
			// password are missing; one of the two is enough.
			if (l.host == null || l.loginName == null && l.password == null) {
				throw new NCMException("No " + l.protocol + " credentials for resource " + resourceId, Integer.valueOf(10001));
			}
			String port = (String) cred.get(p + "RemotePort");
			// Defaults to 22 for SSH and 23 for TELNET; a port that is not a number is wrapped by
			// the catch below.
			l.port = port == null || port.trim().isEmpty() ? ("SSH".equals(l.protocol) ? 22 : 23) : Integer.parseInt(port.trim());
			// "R#,R>" gives the two prompts "R#" and "R>"; a blank value gives DEFAULT_PROMPTS.
			l.prompts = prompts((String) cred.get(p + "Prompt"), DEFAULT_PROMPTS);
			l.loginPrompt = (String) cred.get(p + "LoginPrompt");
			l.passwordPrompt = (String) cred.get(p + "PasswordPrompt");
			// open reads the login prefix, enable command and post-login command from this row;
			// the enable map holds the enable credentials.
			l.loginParams = NCMServerUtil.getCLILoginParams(resourceId);
			l.enable = NCMServerUtil.getCLIEnableLoginParams(resourceId, l.protocol);
			l.resourceId = resourceId;
			return l;
		} catch (NCMException e) {
			throw e;
		} catch (Exception e) {
			throw new NCMException("Cannot read the CLI login of resource " + resourceId, e);
		}
	}

	/** Prompts separated by commas; the defaults when none is given. */
	static String[] prompts(String value, String[] defaults) {
		if (value == null || value.trim().isEmpty()) {
			return defaults;
		}
		List<String> list = new ArrayList<String>();
		for (String s : value.split(",")) {
			if (!s.trim().isEmpty()) {
				list.add(s.trim());
			}
		}
		return list.isEmpty() ? defaults : list.toArray(new String[0]);
	}

	private static class DeviceLogin {
		Long resourceId;
		String protocol, host, loginName, password, loginPrompt, passwordPrompt;
		int port;
		String[] prompts;
		Row loginParams;
		HashMap enable;

		/**
		 * Opens a CLI session and logs in: the login prefix of the device's login parameters, enable mode when they
		 * give an enable command and an enable password is set, then their post-login command (e.g. terminal length 0).
		 */
		CLISession open() throws Exception {
			CLIProtocolOptions options;
			String prefixPrompt = (String) loginParams.get("LOGINPREFIXPROMPT"), prefix = (String) loginParams.get("LOGINPREFIXCOMMAND");
			// Settings in milliseconds, read on every login; the request timeout set below applies
			// to sends without their own timeout.
			int timeout = Integer.parseInt(SystemProperties.getInstance().get("ncm.cli.login.timeout", "15000"));
			if ("SSH".equals(protocol)) {
				SshProtocolOptionsImpl ssh = new SshProtocolOptionsImpl();
				ssh.setRemoteHost(host);
				ssh.setRemotePort(port);
				ssh.setLoginName(loginName);
				ssh.setPassword(password);
				ssh.setPromptList(prompts);
				ssh.setLoginTimeout(timeout);
				ssh.setLoginPrefixPrompt(prefixPrompt);
				ssh.setLoginPrefix(prefix);
				options = ssh;
			} else {
				TelnetProtocolOptionsImpl telnet = new TelnetProtocolOptionsImpl();
				telnet.setRemoteHost(host);
				telnet.setRemotePort(port);
				telnet.setLoginName(loginName);
				telnet.setPassword(password);
				// The default suffixes "ogin:" and "assword:" match both the capitalized and the
				// lower-case forms of the usual prompts.
				telnet.setLoginPrompt(loginPrompt == null || loginPrompt.isEmpty() ? "ogin:" : loginPrompt);
				telnet.setPasswdPrompt(passwordPrompt == null || passwordPrompt.isEmpty() ? "assword:" : passwordPrompt);
				telnet.setPromptList(prompts);
				telnet.setLoginTimeout(timeout);
				telnet.setLoginPrefixPrompt(prefixPrompt);
				telnet.setLoginPrefix(prefix);
				options = telnet;
			}
			CLISession session = new CLISession(options);
			session.setRequestTimeout(Integer.parseInt(SystemProperties.getInstance().get("ncm.cli.request.timeout", "30000")));
			session.open();
			// Once the session is open, a failure in enable mode or in the post-login command
			// closes it before rethrowing, so callers never get a half-prepared session.
			try {
				enterEnableMode(session);
				String postLogin = (String) loginParams.get("POSTLOGINCOMMAND");
				if (postLogin != null && !postLogin.trim().isEmpty()) {
					// Without POSTLOGINPROMPT, this uses the current prompts, which already
					// include the enable prompts when enable mode was entered.
					send(session, postLogin, prompts((String) loginParams.get("POSTLOGINPROMPT"), prompts), 0);
				}
			} catch (Exception e) {
				session.close();
				throw e;
			}
			LOGGER.log(Level.FINE, "Logged in to resource {0} at {1}:{2} over {3}", new Object[] {resourceId, host, port, protocol});
			return session;
		}

		/** Sends the enable command, answers the user name and password prompts and waits for the enable prompt. */
		private void enterEnableMode(CLISession session) throws Exception {
			String command = (String) loginParams.get("ENABLECOMMAND");
			String p = protocol + "_";
			String password = (String) enable.get(p + "EnablePassword");
			// Enable mode is skipped when there is no command, no password, or the password type
			// is "noEnablePassword" (any case).
			if (command == null || command.trim().isEmpty() || password == null || "noEnablePassword".equalsIgnoreCase((String) enable.get(p + "EnablePasswordType"))) {
				return;
			}
			String user = (String) enable.get(p + "EnableUserName");
			String[] enablePrompts = prompts((String) enable.get(p + "EnablePrompt"), new String[] {"#"});
			String passwordPrompt = blank((String) enable.get(p + "EnablePasswordPrompt"), "assword:");
			String userPrompt = blank((String) enable.get(p + "EnableUserNamePrompt"), "sername:");
			// Any command containing "su" gets the user appended, so "su" with user "admin" sends
			// "su admin".
			if (command.contains("su") && user != null) {
				command += " " + user;
			}
			// Waiting for the enable, password and user name prompts together lets the dialogue
			// branch on whichever one the device shows.
			List<String> waitFor = new ArrayList<String>(Arrays.asList(enablePrompts));
			waitFor.add(passwordPrompt);
			waitFor.add(userPrompt);
			CLIMessage msg = new CLIMessage(command);
			msg.setCLIPromptList(waitFor.toArray(new String[0]));
			// Prompt echo is on so the data ends with the prompt reached, which lastLine then
			// inspects.
			msg.setPromptEcho(true);
			String answer = lastLine(session.syncSend(msg).getData());
			// The user name step and the password step are each taken only when their prompt
			// appeared, so a device that goes straight to the enable prompt skips both.
			if (answer.endsWith(userPrompt)) {
				msg = new CLIMessage(user == null ? "" : user);
				msg.setCLIPromptList(new String[] {passwordPrompt});
				msg.setPromptEcho(true);
				answer = lastLine(session.syncSend(msg).getData());
			}
			if (answer.endsWith(passwordPrompt)) {
				msg = new CLIMessage(password);
				msg.setCLIPromptList(waitFor.toArray(new String[0]));
				msg.setPromptEcho(true);
				answer = lastLine(session.syncSend(msg).getData());
			}
			// Success when the last line ends with an enable prompt. This DeviceLogin's prompts
			// are then extended, so later sends and later logins through it also accept the enable
			// prompt.
			for (String ep : enablePrompts) {
				if (answer.endsWith(ep)) {
					List<String> all = new ArrayList<String>(Arrays.asList(prompts));
					all.addAll(Arrays.asList(enablePrompts));
					prompts = all.toArray(new String[0]);
					return;
				}
			}
			// Anything else, such as a repeated password prompt, fails with the last line the
			// device showed.
			throw new NCMException("Enable mode refused by " + host + ": " + answer);
		}

		private static String lastLine(String data) {
			String t = data == null ? "" : data.trim();
			// "out\nR#  " gives "R#"; null data gives "".
			return t.substring(t.lastIndexOf('\n') + 1).trim();
		}

		private static String blank(String value, String def) {
			// Returns the trimmed value, or def when the value is null or blank.
			return value == null || value.trim().isEmpty() ? def : value.trim();
		}
	}

	/**
	 * One command to send. Null prompts mean the login's prompts, and timeout 0 means the session
	 * default. delay, closeConnection and iterativeKey are set by the code that builds the record.
	 */
	private static class Record {
		final String id, command;
		final String[] prompts;
		final int timeout;
		long delay;
		boolean closeConnection;
		String iterativeKey;

		Record(String id, String command, String prompt, int timeout) {
			this.id = id;
			this.command = command;
			// A prompt made only of commas also yields null here, so the login's prompts apply.
			this.prompts = prompt == null || prompt.trim().isEmpty() ? null : prompts(prompt, null);
			this.timeout = timeout;
		}
	}
}
