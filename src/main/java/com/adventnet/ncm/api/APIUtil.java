/*
 * Turns stored device, template, credential and discovery data into JSON-ready results, and drives
 * device operations on behalf of API callers. A lazily created singleton keeps the persistence
 * handle in a static field, and the static lookups that query through that field depend on
 * getInstance having run first. The conversion methods call one another recursively, so nested
 * lists, maps, tables and dates become JSONArray and JSONObject trees, with dates rendered as
 * text. Template execution and device discovery start background work through other utilities,
 * then keep re-reading status rows until those rows leave INPROGRESS, so both calls block until
 * the work settles. The operation methods catch their failures and report them as status strings,
 * partial objects or log entries, while the query and conversion helpers let exceptions reach the
 * caller.
 */
package com.adventnet.ncm.api;

import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.model.table.CVTableModel;
import com.adventnet.ncm.client.configtemplates.custom.CustomTemplateUtil;
import com.adventnet.ncm.client.credential.NCMCredentialRequest;
import com.adventnet.ncm.client.credential.NCMCredentialUtil;
import com.adventnet.ncm.client.deviceprop.RecentConfigChangesData;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.deviceconfig.util.DiscoveryUtil;
import com.adventnet.ncm.deviceconfig.util.MessageBoard;
import com.adventnet.ncm.devicemgmt.audit.NCMAudit;
import com.adventnet.ncm.devicemgmt.utils.AddResource;
import com.adventnet.ncm.devicemgmt.utils.DeviceMgmtUtils;
import com.adventnet.ncm.devicemgmt.utils.NCMPersonalityConfigurationUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMTopoUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.ncm.versioning.utils.VersionUtils;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.io.InputStream;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class APIUtil
{
	/**
	 * Shared instance, created on the first getInstance call and handed back unchanged on every
	 * later call.
	 */
	private static APIUtil inst = null;
	/**
	 * Set only by the constructor, so it is null until getInstance has run once. isIPAvailable,
	 * getAvailableIpAddresses and getIPAddresses are static yet query through it, so they depend
	 * on that first call.
	 */
	static Persistence persistence = null;
	private static Logger logger = Logger.getLogger(APIUtil.class.getName());

	/**
	 * Private so that instances come only from getInstance; each construction reassigns the static
	 * persistence handle from the lookup utility.
	 */
	private APIUtil()
	{
		persistence = NCMLookupUtil.getInstance().getPersistence();
	}

	public static APIUtil getInstance() throws Exception
	{
		// Lazy creation: the first caller pays for the constructor, and later callers get the
		// cached object.
		if (inst == null)
		{
			inst = new APIUtil();
		}
		return inst;
	}

	public static String cdata(Object content)
    {
            // The content goes in as is. A null content shows up as the text null inside the
            // section, because string concatenation converts it that way.
            return "<![CDATA["+content+"]]>";
    }

	/**
     * gets the String parameter and returns it in JSON format
     * @param String mess
     * @return String
     * @throw Exception
     */
	public String messToJSON(String mess) throws Exception
	{
		// Parses the text and serialises it again, so the result is compact JSON text. Input that
		// is not a JSON object makes the constructor throw JSONException, which reaches the
		// caller.
		JSONObject jObj = new JSONObject(mess);
		return jObj.toString();
	}

	/**
     * gets the List parameter and returns it in JSON format
     * @param List list
     * @return String
     * @throw Exception
     */
	public String listToJSON(List list) throws Exception
	{
		// Leaves the element-by-element conversion to listToJSONArray and only renders the result
		// as text.
		JSONArray jsonArr = listToJSONArray(list);
		return jsonArr.toString();
	}

	/**
     * gets the List parameter and returns it in JSONArray format
     * @param List list
     * @return JSONArray
     * @throw Exception
     */
	public JSONArray listToJSONArray(List list) throws Exception
	{
		// Walks the list in index order and converts each element by type before appending it. It
		// recurses through the sibling converters, so nested collections of any depth become
		// nested JSON, and dates and timestamps become text from getFormattedDate. Other values
		// are put unchanged, and an empty list gives an empty JSONArray.
		JSONArray jsonArr = new JSONArray();
		// The size is read once before the loop, so the list must not change while it is being
		// converted.
		int size = list.size();
		for (int i = 0; i < size; i++)
		{
			Object value = list.get(i);
			if (value instanceof List)
			{
				value = listToJSONArray((List) value);
			}
			else if (value instanceof Map)
			{
				value = mapToJSONObject((Map) value);
			}
			else if (value instanceof Properties)
			{
				value = propertyToJSON((Properties) value);
			}
			else if (value instanceof Hashtable)
			{
				value = tableToJsonArray((Hashtable<?, ?>) value);
			}
			else if (value instanceof Vector)
			{
				value = vectorToJSONArray((Vector) value);
			}
			else if (value instanceof java.sql.Timestamp || value instanceof java.util.Date)
			{
				value = getFormattedDate(value);
			}
			jsonArr.put(value);
		}
		return jsonArr;
	}

	/**
	 * Same type dispatch as listToJSONArray, applied to a Vector; the array keeps the vector's
	 * element order.
	 */
	public JSONArray vectorToJSONArray(Vector list) throws Exception
	{
		JSONArray jsonArr = new JSONArray();
		int size = list.size();
		for (int i = 0; i < size; i++)
		{
			Object value = list.get(i);
			if (value instanceof List)
			{
				value = listToJSONArray((List) value);
			}
			else if (value instanceof Map)
			{
				value = mapToJSONObject((Map<String, Object>) value);
			}
			else if (value instanceof Properties)
			{
				value = propertyToJSON((Properties) value);
			}
			else if (value instanceof Hashtable)
			{
				value = tableToJsonArray((Hashtable) value);
			}
			else if (value instanceof Vector)
			{
				value = vectorToJSONArray((Vector) value);
			}
			else if (value instanceof java.sql.Timestamp || value instanceof java.util.Date)
			{
				value = getFormattedDate(value);
			}
			jsonArr.put(value);
		}
		return jsonArr;
	}

	/**
     * gets the HashTable object and returns it in JSONObject format
     * @param Hashtable tab
     * @return JSONObject
     * @throw Exception
     */
	public JSONObject tableToJsonArray(Hashtable tab) throws Exception
	{
		// Builds a JSONObject, not an array, keyed by the String.valueOf form of each key, and
		// converts values with the same type dispatch as the list converters. Keys that render
		// alike collide: an Integer 1 and a String "1" both become key "1", and whichever is
		// enumerated later wins.
		JSONObject jObj = new JSONObject();
		Object key = "";
		Enumeration keys = tab.keys();
			while (keys.hasMoreElements())
			{
				key = keys.nextElement();
				Object val = tab.get(key);
				if (val instanceof Map)
				{
					val = mapToJSONObject((Map) val);
				}
				else if (val instanceof Properties)
				{
					val = propertyToJSON((Properties) val);
				}
				else if (val instanceof List)
				{
					val = listToJSONArray((List) val);
				}
				else if (val instanceof Hashtable)
				{
					val = tableToJsonArray((Hashtable) val);
				}
				else if (val instanceof Vector)
				{
					val = vectorToJSONArray((Vector) val);
				}
				else if (val instanceof java.sql.Timestamp || val instanceof java.util.Date)
				{
					val = getFormattedDate(val);
				}
				// JSONObject.put throws JSONException for a value it rejects. Nothing here catches
				// that exception, so one bad value ends the whole conversion.
				jObj.put(String.valueOf(key), val);
			}
		return jObj;
	}

	/**
     * gets the Properties object and returns it in JSONObject format
     * @param Properties map
     * @return JSONObject
     * @throw Exception
     */
	public JSONObject propertyToJSON(Properties map) throws Exception
	{
		// Copies each entry without converting nested values. keySet and get read only the table
		// itself, so defaults chained in through the Properties constructor do not appear in the
		// result.
		JSONObject jsonObj = new JSONObject();
		for (Object key : map.keySet())
		{
			Object value = map.get(key);
			try
			{
				jsonObj.put(String.valueOf(key), value);
			}
			catch (JSONException j)
			{ // whenever the value cannot be stored, simply put an empty string.
				jsonObj.put(String.valueOf(key), "");
			}
		}
		return jsonObj;
	}

	/**
     * gets the Map object to process
     * @param Map<String, Object> map
     * @return JSONObject
     * @throw Exception
     */
	public JSONObject mapToJSONObject(Map<String, Object> map) throws Exception
	{
		// Looks up each key from the key set and converts nested values with the same type
		// dispatch as the list converters. When a value is rejected, this method puts 0 where
		// propertyToJSON puts an empty string, so readers of the JSON see a number in that slot.
		JSONObject jsonObj = new JSONObject();
		for (Object key : map.keySet())
		{
			Object value = map.get(key);
			if (value instanceof Map)
			{
				value = mapToJSONObject((Map) value);
			}
			else if (value instanceof Properties)
			{
				value = propertyToJSON((Properties) value);
			}
			else if (value instanceof List)
			{
				value = listToJSONArray((List) value);
			}
			else if (value instanceof Hashtable)
			{
				value = tableToJsonArray((Hashtable) value);
			}
			else if (value instanceof Vector)
			{
				value = vectorToJSONArray((Vector) value);
			}
			else if (value instanceof java.sql.Timestamp || value instanceof java.util.Date)
			{
				value = getFormattedDate(value);
			}

			try
			{
				jsonObj.put(String.valueOf(key), value);
			}
			catch (JSONException j)
			{ // whenever the value cannot be stored, simply put a 0.
				jsonObj.put(String.valueOf(key), 0);
			}
		}
		return jsonObj;
	}

	/**
     * gets a timestamp or date object and returns it in formatted form
     * @param Object dateObj
     * @return String
     */
	public String getFormattedDate(Object dateObj)
	{
		// A new formatter is built on every call because SimpleDateFormat holds mutable state and
		// cannot be shared between threads. The pattern gives the abbreviated month, two-digit day
		// and four-digit year, then the 24-hour clock from HH, followed by the AM/PM marker from
		// a.
		SimpleDateFormat dateFormat = new SimpleDateFormat("MMM dd, yyyy HH:mm a");
		// An object that is neither a Timestamp nor a Date keeps -1 milliseconds, so it is
		// formatted as the instant one millisecond before the epoch, in the default time zone,
		// rather than causing a failure.
		Long timeinMillis = -1L;
		if (dateObj instanceof java.sql.Timestamp)
		{
			timeinMillis = ((java.sql.Timestamp) dateObj).getTime();
		}
		else if (dateObj instanceof java.util.Date)
		{
			timeinMillis = ((java.util.Date) dateObj).getTime();
		}
		java.util.Date date = new java.util.Date(timeinMillis);
		return dateFormat.format(date);
	}
	
	/**
     * gets a template name and user specified values to replace variables in template which is obtained from DB
     * @param String templateName
     * @param String templateVariables
     * @param String userName
     * @param List resourceIds
     * @return JSONObject
     */
	
	public JSONObject executeTemplate(String templateName,String templateVariables,String userName,List resourceIds){
		// Looks up the template by exact name, substitutes the caller's values into its %name%
		// placeholders and runs it through CustomTemplateUtil on the given resources. It then
		// blocks, re-reading status rows until the bulk run and the first resource's run leave
		// INPROGRESS. The result holds DEVICE_RESPONSE and OPERATION_STATUS from that resource's
		// operation audit row; only the first resource is reported, however many the list holds.
		// Any exception is logged at INFO, and the object built so far is returned.
		boolean isSNMP = false;		
		String dbTemplateType = "";
		String dbContent = "";
		String oprStatus = "";
		String deviceResponse = "";
		Long dbTemplateId = null;
		JSONObject deviceDetails = new JSONObject();
		SelectQueryImpl sq = new SelectQueryImpl(new Table("NCMTemplate"));
		try 
		{
			sq.addSelectColumn(new Column("NCMTemplate", "*"));  
			sq.setCriteria(new Criteria(new Column("NCMTemplate", "TEMPLATE_NAME"), templateName, 0));
			// Only the first matching row's id, type and contents are used.
			DataObject dobj = persistence.get(sq);
			if (!dobj.isEmpty())
			{
				dbTemplateId = (Long) dobj.getFirstValue("NCMTemplate", "TEMPLATE_ID");
				dbTemplateType = (String) dobj.getFirstValue("NCMTemplate", "TEMPLATE_TYPE");
				dbContent =  new String(VersionUtils.getByteArrayFromStream((InputStream) dobj.getFirstValue("NCMTemplate","TEMPLATE_CONTENTS")));
				// An empty string means no substitution, so the stored contents are sent
				// unchanged.
				if(!templateVariables.equals(""))
				{
					// Splits on a comma only when the text after it reads name=, so values may
					// themselves contain commas. For a=1,2,b=3, the comma after 1 is followed by 2
					// and then another comma rather than an equals sign, so it is kept, giving the
					// pieces a=1,2 and b=3.
					String[] variables = templateVariables.split(",(?=[^,=]+=)");
					int len = variables.length;
					for (int i = 0; i < len; i++) {
						// A limit of 2 splits at the first equals sign only, so a value may
						// contain = as well. A piece with no equals sign yields no second element,
						// the index below throws, and the outer catch ends the call.
						String[] variableAndValue = variables[i].split("=", 2);
						// Placeholders are the variable name wrapped in percent signs, so the
						// piece a=1,2 turns every %a% in the contents into 1,2.
						String templateVariable = "%" + variableAndValue[0] + "%";
						String value = variableAndValue[1];
						while (dbContent.contains(templateVariable)){
							dbContent = dbContent.replace(templateVariable, value);
						}
					}
				}
			}
			else
			{
				// A missing template is flagged here, but execution goes on with dbTemplateId
				// still null. The toString call on it further down then throws, the catch logs it,
				// and the caller receives just this ERROR entry.
				deviceDetails.put("ERROR", "ERROR");
			}
            // TFTP transfer templates skip this check. For any other type with exactly one target,
            // a device whose management protocol reports SNMP is taken out of the list before the
            // status check runs.
            if (resourceIds.size() == 1 && !dbTemplateType.equals("TFTP_FILE_TRANSFER_MODE")) 
            {
                String protocol = NCMAudit.getInstance().getMgmtProtocolName((Long) (resourceIds.get(0)));
                if (protocol != null && protocol.equals("SNMP")) {
                    resourceIds.remove(0);
                    isSNMP = true;
                }
            }
             // The list is replaced by whatever performStatusCheck returns, and every later step,
             // including the per-resource status lookup, works on that returned list.
             resourceIds = DeviceMgmtUtils.getInstance().performStatusCheck(resourceIds);
			    // The bytes use the platform default charset, the same one used when the stored
			    // stream was turned into text above.
			    byte[] fileContents = dbContent.getBytes();
			    String downloadOption = "Running";

			    downloadOption = (dbTemplateType.equals("COMMAND_LINE_MODE")) ? "Script" : downloadOption;
			    downloadOption = (dbTemplateType.equals("ADVANCED_COMMAND_LINE_MODE")) ? "AdvancedScript" : downloadOption;
			    CustomTemplateUtil templateUtil = CustomTemplateUtil.getInstance();
			    boolean backupEnabled = false;
			    // The returned execution id keys both the bulk execution row and the per-resource
			    // status rows polled below; false is passed for backupEnabled.
			    Long bulkExecutionId = templateUtil.executeTemplate(dbTemplateId.toString(), templateName,dbTemplateType, resourceIds, userName, fileContents, backupEnabled);
			    Criteria criteria = new Criteria(new Column("NCMBulkExecution", "EXECUTION_ID"), bulkExecutionId, 0); 
			    sq = new SelectQueryImpl(new Table("NCMBulkExecution"));
			    sq.addSelectColumn(new Column("NCMBulkExecution", "*"));
			    String bulkStatus = null;
			    // Queries again straight away on each pass and stops only when the status is
			    // anything other than INPROGRESS. A missing row gives a null status, which also
			    // ends the loop, since equalsIgnoreCase of null is false.
			    do{
			         dobj = persistence.get("NCMBulkExecution", criteria);
			        bulkStatus = (String)dobj.getFirstValue("NCMBulkExecution","STATUS");
			       
			     }while("INPROGRESS".equalsIgnoreCase(bulkStatus));
			    
			    ArrayList auditIdList = new ArrayList();
			    Criteria cri=new Criteria(new Column("NCMBulkExecutionStatus", "EXECUTION_ID"),bulkExecutionId,0);
				// Only the first resource of the checked list is followed. An empty list makes
				// this get throw, and the outer catch logs it.
				Criteria cri1=new Criteria(new Column("NCMBulkExecutionStatus", "RESOURCEID"),(Long)resourceIds.get(0),0);
				String tempStatus=null;
				// Waits the same way on that resource's own status row before its audit id can be
				// read.
				do{
					dobj=persistence.get("NCMBulkExecutionStatus",cri.and(cri1));
					tempStatus=(String)dobj.getFirstValue("NCMBulkExecutionStatus", "STATUS");
				}
				while("INPROGRESS".equalsIgnoreCase(tempStatus));
				sq = new SelectQueryImpl(new Table("NCMBulkExecutionStatus"));
				sq.addSelectColumn(new Column("NCMBulkExecutionStatus", "*"));
				sq.setCriteria(cri.and(cri1));
				dobj = persistence.get(sq);
				// The status row links to the operation audit row that holds the device's reply.
				Long operationAuditId = (Long) dobj.getFirstValue("NCMBulkExecutionStatus", "AUDIT_ID");
				auditIdList.add(operationAuditId);
			
			// auditIdList only ever holds the one id added above, so this reads the audit row for
			// the first resource.
			cri=new Criteria(new Column("NCMOperationAudit", "OPERATION_AUDIT_ID"),(Long)auditIdList.get(0),0);
			sq = new SelectQueryImpl(new Table("NCMOperationAudit"));
			sq.addSelectColumn(new Column("NCMOperationAudit", "*"));
			sq.setCriteria(cri);
			dobj = persistence.get(sq);
			oprStatus = (String) dobj.getFirstValue("NCMOperationAudit", "OPERATIONSTATUS");
			// The device response is stored as a stream and is decoded with the platform default
			// charset before being returned as text.
			deviceResponse =  new String(VersionUtils.getByteArrayFromStream((InputStream) dobj.getFirstValue("NCMOperationAudit", "DEVICE_RESPONSE")));
			deviceDetails.put("DEVICE_RESPONSE", deviceResponse);
			deviceDetails.put("OPERATION_STATUS", oprStatus);
		}
		catch (Exception ncmEx)
		{
			logger.log(Level.INFO, "Exception in executing custom template.", ncmEx);
		}

		return deviceDetails;
	}
	
	/**
	 * Same flow as the string-based overload, except that the placeholder values come from the
	 * keys and values of a JSON object, so no comma or equals-sign parsing is needed. The template
	 * lookup, the polling, the reporting of only the first resource and the ERROR-only result for
	 * an unknown template all work exactly as described on that overload.
	 */
	public JSONObject executeTemplate(String templateName,JSONObject templateVariables,String userName,List resourceIds){
		boolean isSNMP = false;		
		String dbTemplateType = "";
		String dbContent = "";
		String oprStatus = "";
		String deviceResponse = "";
		Long dbTemplateId = null;
		JSONObject deviceDetails = new JSONObject();
		SelectQueryImpl sq = new SelectQueryImpl(new Table("NCMTemplate"));
		try 
		{
			sq.addSelectColumn(new Column("NCMTemplate", "*"));  
			sq.setCriteria(new Criteria(new Column("NCMTemplate", "TEMPLATE_NAME"), templateName, 0));
			DataObject dobj = persistence.get(sq);
			if (!dobj.isEmpty())
			{
				dbTemplateId = (Long) dobj.getFirstValue("NCMTemplate", "TEMPLATE_ID");
				dbTemplateType = (String) dobj.getFirstValue("NCMTemplate", "TEMPLATE_TYPE");
				dbContent =  new String(VersionUtils.getByteArrayFromStream((InputStream) dobj.getFirstValue("NCMTemplate","TEMPLATE_CONTENTS")));
				// An empty object yields no iterations, so the stored contents are sent unchanged.
				if(!templateVariables.equals(""))
				{
					Iterator variables = templateVariables.keys();
					while(variables.hasNext()){
						String variable = (String) (variables.next());
						String templateVariable = "%" +variable+ "%";
						// Each key k replaces every %k% in the contents with its value, so a key
						// host with value r1 turns %host% into r1.
						String value =  templateVariables.getString(variable);
						while (dbContent.contains(templateVariable)){
							dbContent = dbContent.replace(templateVariable, value);
						}
					}
				}
			}
			else
			{
				deviceDetails.put("ERROR", "ERROR");
			}
            if (resourceIds.size() == 1 && !dbTemplateType.equals("TFTP_FILE_TRANSFER_MODE")) 
            {
                String protocol = NCMAudit.getInstance().getMgmtProtocolName((Long) (resourceIds.get(0)));
                if (protocol != null && protocol.equals("SNMP")) {
                    resourceIds.remove(0);
                    isSNMP = true;
                }
            }
             resourceIds = DeviceMgmtUtils.getInstance().performStatusCheck(resourceIds);
			    byte[] fileContents = dbContent.getBytes();
			    String downloadOption = "Running";

			    downloadOption = (dbTemplateType.equals("COMMAND_LINE_MODE")) ? "Script" : downloadOption;
			    downloadOption = (dbTemplateType.equals("ADVANCED_COMMAND_LINE_MODE")) ? "AdvancedScript" : downloadOption;
			    CustomTemplateUtil templateUtil = CustomTemplateUtil.getInstance();
			    boolean backupEnabled = false;
			    Long bulkExecutionId = templateUtil.executeTemplate(dbTemplateId.toString(), templateName,dbTemplateType, resourceIds, userName, fileContents, backupEnabled);
			    Criteria criteria = new Criteria(new Column("NCMBulkExecution", "EXECUTION_ID"), bulkExecutionId, 0); 
			    sq = new SelectQueryImpl(new Table("NCMBulkExecution"));
			    sq.addSelectColumn(new Column("NCMBulkExecution", "*"));
			    String bulkStatus = null;
			    do{
			         dobj = persistence.get("NCMBulkExecution", criteria);
			        bulkStatus = (String)dobj.getFirstValue("NCMBulkExecution","STATUS");
			       
			     }while("INPROGRESS".equalsIgnoreCase(bulkStatus));
			    
			    ArrayList auditIdList = new ArrayList();
			    Criteria cri=new Criteria(new Column("NCMBulkExecutionStatus", "EXECUTION_ID"),bulkExecutionId,0);
				Criteria cri1=new Criteria(new Column("NCMBulkExecutionStatus", "RESOURCEID"),(Long)resourceIds.get(0),0);
				String tempStatus=null;
				do{
					dobj=persistence.get("NCMBulkExecutionStatus",cri.and(cri1));
					tempStatus=(String)dobj.getFirstValue("NCMBulkExecutionStatus", "STATUS");
				}
				while("INPROGRESS".equalsIgnoreCase(tempStatus));
				sq = new SelectQueryImpl(new Table("NCMBulkExecutionStatus"));
				sq.addSelectColumn(new Column("NCMBulkExecutionStatus", "*"));
				sq.setCriteria(cri.and(cri1));
				dobj = persistence.get(sq);
				Long operationAuditId = (Long) dobj.getFirstValue("NCMBulkExecutionStatus", "AUDIT_ID");
				auditIdList.add(operationAuditId);
			
			cri=new Criteria(new Column("NCMOperationAudit", "OPERATION_AUDIT_ID"),(Long)auditIdList.get(0),0);
			sq = new SelectQueryImpl(new Table("NCMOperationAudit"));
			sq.addSelectColumn(new Column("NCMOperationAudit", "*"));
			sq.setCriteria(cri);
			dobj = persistence.get(sq);
			oprStatus = (String) dobj.getFirstValue("NCMOperationAudit", "OPERATIONSTATUS");
			deviceResponse =  new String(VersionUtils.getByteArrayFromStream((InputStream) dobj.getFirstValue("NCMOperationAudit", "DEVICE_RESPONSE")));
			deviceDetails.put("DEVICE_RESPONSE", deviceResponse);
			deviceDetails.put("OPERATION_STATUS", oprStatus);
		}
		catch (Exception ncmEx)
		{
			logger.log(Level.INFO, "Exception in executing custom template.", ncmEx);
		}

		return deviceDetails;

	}
	
	/**
     * gets the ip address parameter and returns resource id's
     * @param String [] ipAddress
     * @return List
     * @throw Exception
     */
	public List getResourceIdsForIpAddresses(String[] ipAddress) throws Exception
	{
		// Runs the shared resource query filtered by IPv4 address over the whole array and
		// collects RESOURCEID from each NCMDevices row. Addresses with no device add nothing, so
		// the list can be shorter than the input, and its order follows the returned rows rather
		// than the array.
		List list  =  new ArrayList();
		SelectQuery sq = NCMUserMgmtUtil.getInstance().getResourceSelectQuery();
		Criteria cri = new Criteria(new Column("IPv4Address", "ADDRESS"), ipAddress, 8);
		sq.setCriteria(cri);
		DataObject dobj = persistence.get(sq);
		Row resRow = null;
		Iterator itr = dobj.getRows("NCMDevices");
		while (itr.hasNext())
		{
			resRow = (Row) itr.next();
			list.add(resRow.get("RESOURCEID"));
		}
		return list;
	}
	

	/**
     * gets the JSONObject parameter which contains details of devices and helps to update credentials
     * @param JSONObject jobj
     * @return String
     */
	public static String updateCredentials(JSONObject jobj)
    {
        // Builds the flat key map that NCMCredentialRequest takes, for one device found by IP
        // address, then applies it inside a transaction. Fields for the chosen protocol come from
        // the JSON, and any absent field defaults to an empty string. Returns SUCCESS after a
        // commit, PROTOCOL_MISMATCH when building or applying the request fails and is rolled
        // back, and FAILURE when anything earlier fails, such as a missing PROTOCOL or IPADDRESS
        // key.
        try
        {
            Map hashMap = new HashMap();
            String protocol = jobj.getString("PROTOCOL");
            hashMap.put("protocolCombinationList", protocol);
            // An empty protocol falls back to TELNET, and the map entry is rewritten so that the
            // request and the branch tests below agree.
            if ("".equals(protocol))
            {
                protocol = "TELNET";
                hashMap.put("protocolCombinationList", protocol);
            }
            String ipAddress = jobj.getString("IPADDRESS");
            // The id is used twice: as text in the one-element RESOURCEID_LIST array, and parsed
            // back to a Long for the personality lookup that chooses the prompt texts below.
            String idofDevice = NCMTopoUtil.getInstance().getResourceId(ipAddress).toString();
            Long longResourceId = Long.parseLong(idofDevice.trim());
            String[] temp = new String[1];
            temp[0] = idofDevice;
            hashMap.put("RESOURCEID_LIST", temp);
            String personality = null;
            personality = NCMServerUtil.getPersonality(longResourceId);

            // Protocol names are compared ignoring case. Each credential field is trimmed when
            // present and set to an empty string when absent.
            if ("TELNET".equalsIgnoreCase(protocol) || "TELNET - TFTP".equalsIgnoreCase(protocol))
            {
                if (jobj.has("TELNET_LOGINNAME"))
                {
                    hashMap.put("TELNET_LOGINNAME", jobj.getString("TELNET_LOGINNAME").trim());
                }
                else
                {
                    hashMap.put("TELNET_LOGINNAME", "");
                }
                if (jobj.has("TELNET_PASSWORD"))
                {
                    hashMap.put("TELNET_PASSWORD", jobj.getString("TELNET_PASSWORD").trim());
                }
                else
                {
                    hashMap.put("TELNET_PASSWORD", "");
                }
                if (jobj.has("TELNET_PROMPT"))
                {
                    hashMap.put("TELNET_PROMPT", jobj.getString("TELNET_PROMPT").trim());
                }
                else
                {
                    hashMap.put("TELNET_PROMPT", "");
                }
                if (jobj.has("TELNET_ENABLEUSERNAME"))
                {
                    hashMap.put("TELNET_ENABLEUSERNAME", jobj.getString("TELNET_ENABLEUSERNAME").trim());
                }
                else
                {
                    hashMap.put("TELNET_ENABLEUSERNAME", "");
                }
                if (jobj.has("TELNET_ENABLEPASSWORD"))
                {
                    hashMap.put("TELNET_ENABLEPASSWORD", jobj.getString("TELNET_ENABLEPASSWORD").trim());
                }
                else
                {
                    hashMap.put("TELNET_ENABLEPASSWORD", "");
                }
                if (jobj.has("TELNET_ENABLEPROMPT"))
                {
                    hashMap.put("TELNET_ENABLEPROMPT", jobj.getString("TELNET_ENABLEPROMPT").trim());
                }
                else
                {
                    hashMap.put("TELNET_ENABLEPROMPT", "");
                }

                // Fixed telnet settings: port 23, and a colon for every login and enable prompt.
                // The personality checks below may override these prompts.
                hashMap.put("TELNET_PORT", "23");
                hashMap.put("TELNET_LOGINPROMPT", ":");
                hashMap.put("TELNET_PASSWORDPROMPT", ":");
                hashMap.put("TELNET_ENABLEUSERNAMEPROMPT", ":");
                hashMap.put("TELNET_ENABLEPASSWORDPROMPT", ":");

                // Two personalities get localized prompt texts from the resource bundle in place
                // of the bare colon.
                if ("NortelBayStackSwitch".equals(personality))
                {
                    hashMap.put("TELNET_PASSWORDPROMPT", NmsUtil.GetString("jsp.commonstr.EnterPassword"));
                }
                else if ("HPSwitch".equals(personality))
                {
                    hashMap.put("TELNET_LOGINPROMPT", NmsUtil.GetString("jsp.importusers.AddLDAPServer.UserName"));
                    hashMap.put("TELNET_PASSWORDPROMPT", NmsUtil.GetString("jsp.commonstr.EnterPassword"));
                }
                // When a login name or a password was supplied but no command prompt was, > is
                // assumed as the prompt. When neither was supplied, the prompt stays empty.
                if (!hashMap.get("TELNET_LOGINNAME").equals("") || !hashMap.get("TELNET_PASSWORD").equals(""))
                {
                    if (hashMap.get("TELNET_PROMPT").equals(""))
                    {
                        hashMap.put("TELNET_PROMPT", ">");
                    }
                }
            }

            // Mirrors the telnet branch for the three SSH combinations, with port 22, the same
            // empty-string defaults and the same > prompt rule.
            if ("SSH".equalsIgnoreCase(protocol) || "SSH - TFTP".equalsIgnoreCase(protocol) || "SSH - SCP".equalsIgnoreCase(protocol))
            {

                if (jobj.has("SSH_LOGINNAME"))
                {
                    hashMap.put("SSH_LOGINNAME", jobj.getString("SSH_LOGINNAME").trim());
                }
                else
                {
                    hashMap.put("SSH_LOGINNAME", "");
                }
                if (jobj.has("SSH_PASSWORD"))
                {
                    hashMap.put("SSH_PASSWORD", jobj.getString("SSH_PASSWORD").trim());
                }
                else
                {
                    hashMap.put("SSH_PASSWORD", "");
                }
                if (jobj.has("SSH_PROMPT"))
                {
                    hashMap.put("SSH_PROMPT", jobj.getString("SSH_PROMPT").trim());
                }
                else
                {
                    hashMap.put("SSH_PROMPT", "");
                }

                if (jobj.has("SSH_ENABLEUSERNAME"))
                {
                    hashMap.put("SSH_ENABLEUSERNAME", jobj.getString("SSH_ENABLEUSERNAME").trim());

                }
                else
                {
                    hashMap.put("SSH_ENABLEUSERNAME", "");
                }
                if (jobj.has("SSH_ENABLEPASSWORD"))
                {
                    hashMap.put("SSH_ENABLEPASSWORD", jobj.getString("SSH_ENABLEPASSWORD").trim());
                }
                else
                {
                    hashMap.put("SSH_ENABLEPASSWORD", "");
                }
                if (jobj.has("SSH_ENABLEPROMPT"))
                {
                    hashMap.put("SSH_ENABLEPROMPT", jobj.getString("SSH_ENABLEPROMPT").trim());
                }
                else
                {
                    hashMap.put("SSH_ENABLEPROMPT", "");
                }

                hashMap.put("SSH_PORT", "22");
                hashMap.put("SSH_LOGINPROMPT", ":");
                hashMap.put("SSH_PASSWORDPROMPT", ":");
                hashMap.put("SSH_ENABLEUSERNAMEPROMPT", ":");
                hashMap.put("SSH_ENABLEPASSWORDPROMPT", ":");
                
                if ("NortelBayStackSwitch".equals(personality)) 
                {
                    hashMap.put("SSH_PASSWORDPROMPT", NmsUtil.GetString("jsp.commonstr.EnterPassword"));
                }
                else if ("HPSwitch".equals(personality)) 
                {
                    hashMap.put("SSH_LOGINPROMPT", NmsUtil.GetString("jsp.commonstr.EnterPassword"));
                    hashMap.put("SSH_PASSWORDPROMPT", NmsUtil.GetString("jsp.commonstr.EnterPassword"));
                }
                if (!hashMap.get("SSH_LOGINNAME").equals("") || !hashMap.get("SSH_PASSWORD").equals("")) {
                	if(hashMap.get("SSH_PROMPT").equals("")) {
                		hashMap.put("SSH_PROMPT", ">");
                	}
                }
            }

            // For SNMP only the version, port and two community strings come from the JSON,
            // trimmed. The auth and privacy protocol codes are fixed values, and the user name and
            // both passwords are left empty.
            if ("SNMP - TFTP".equalsIgnoreCase(protocol) || "SNMP".equalsIgnoreCase(protocol))
            {
                if (jobj.has("SNMP_VERSION"))
                {
                    hashMap.put("SNMP_VERSION", jobj.getString("SNMP_VERSION").trim());
                }
                else
                {
                    hashMap.put("SNMP_VERSION", "");
                }

                if (jobj.has("SNMP_PORT"))
                {
                    hashMap.put("SNMP_PORT", jobj.getString("SNMP_PORT").trim());
                }
                else
                {
                    hashMap.put("SNMP_PORT", "");
                }

                if (jobj.has("SNMP_READCOMMUNITY"))
                {
                    hashMap.put("SNMP_READCOMMUNITY", jobj.getString("SNMP_READCOMMUNITY").trim());
                }
                else
                {
                    hashMap.put("SNMP_READCOMMUNITY", "");
                }

                if (jobj.has("SNMP_WRITECOMMUNITY"))
                {
                    hashMap.put("SNMP_WRITECOMMUNITY", jobj.getString("SNMP_WRITECOMMUNITY").trim());
                }
                else
                {
                    hashMap.put("SNMP_WRITECOMMUNITY", "");
                }

                hashMap.put("SNMP_AUTHPROTOCOL", "20");
                hashMap.put("SNMP_PRIVPROTOCOL", "51");
                hashMap.put("SNMP_AUTHPASSWORD", "");
                hashMap.put("SNMP_PRIVPASSWORD", "");
                hashMap.put("SNMP_USERNAME", "");

            }
            // Every request carries these keys, whatever the protocol: profile lists, context name
            // and NAT addresses are blank, and USERPRINCIPALNAME is fixed to admin.
            hashMap.put("TELNET_PROFILELIST", "");
            hashMap.put("SNMP_CONTEXTNAME", "");
            hashMap.put("SNMP_NATIP", "");
            hashMap.put("TELNET_NATIP", "");
            hashMap.put("SSH_NATIP", "");
            hashMap.put("SNMP_PROFILELIST", "");
            hashMap.put("UPDATE_TYPE", "");
            hashMap.put("SSH_PROFILELIST", "");
            hashMap.put("USERPRINCIPALNAME", "admin");
            // Begin, update and commit run as one unit. On any exception the stack trace is
            // printed, the transaction is rolled back and PROTOCOL_MISMATCH is returned, whatever
            // the actual cause.
            try 
            {
                NCMCredentialRequest object = new NCMCredentialRequest(hashMap);
                DeviceMgmtUtils.getInstance().beginTransaction();
                NCMCredentialUtil.getInstance().handleUpdateAction(object);
                DeviceMgmtUtils.getInstance().commitTransaction();
            } 
            catch(Exception e) 
            {
            	e.printStackTrace();
            	DeviceMgmtUtils.getInstance().rollbackTransaction();
            	return "PROTOCOL_MISMATCH";
            }

            return "SUCCESS";
        }
        catch (Exception e)
        {
            return "FAILURE";
        }
    }
	
	/**
     * gets the ip address parameter and returns the resource id to that ip
     * @param String ipAddress
     * @return Long
     * @throw Exception
     */
	
	public static Long isIPAvailable(String ipAddress) throws Exception {
		// Runs the shared resource query for one exact address and returns the RESOURCEID of the
		// first NCMDevices row, or null when no IPv4Address row came back.
		SelectQuery sq = NCMUserMgmtUtil.getInstance().getResourceSelectQuery();
		Criteria cri = new Criteria(new Column("IPv4Address", "ADDRESS"), ipAddress, 0);
		sq.setCriteria(cri);
		DataObject dobj = persistence.get(sq);
		Long resId = null;
		if(dobj.containsTable("IPv4Address")) { // if it contains ip then fetch its res id.
			Row row = dobj.getFirstRow("NCMDevices");
			resId = (Long) row.get("RESOURCEID");
		}
		
		
		return resId;
	}
	
	/**
     * gets the ip address parameters and returns those which are already present
     * @param String[] ipAddress
     * @return String[]
     * @throw Exception
     */
	
	public static String[] getAvailableIpAddresses(String[] ipAddress) throws Exception{
		// Returns those of the given addresses that match a stored IPv4Address row. The values are
		// read from the rows rather than the input, so unknown addresses are dropped, and an empty
		// array means none are known.
		SelectQuery sq = NCMUserMgmtUtil.getInstance().getResourceSelectQuery();
		ArrayList<String> list =  new ArrayList<String>();
		
		String[] availableResID = null;
		Criteria cri = new Criteria(new Column("IPv4Address", "ADDRESS"), ipAddress, 8);
		sq.setCriteria(cri);
		DataObject dobj = persistence.get(sq);
		Row resRow = null;
		Iterator itr = dobj.getRows("IPv4Address");
		while(itr.hasNext()) {
			resRow = (Row)itr.next();
			list.add(resRow.get("ADDRESS").toString());
		}
		availableResID = list.toArray(new String[0]);
		return availableResID;
	}

	/**
	 * The result is as long as the input but is filled in the order the IPv4Address rows arrive,
	 * not the order of resIDs, so slot i need not belong to resIDs[i]. Slots beyond the rows found
	 * stay null. Any exception is logged as SEVERE, and the array is returned as filled so far.
	 */
	public static String[] getIPAddresses(Long[] resIDs) {

		String[] ipAddress = new String[resIDs.length];
		try {
			SelectQuery sq = NCMUserMgmtUtil.getInstance().getResourceSelectQuery();

			Criteria cri = new Criteria(new Column("NCMDevices", "RESOURCEID"), resIDs, 8);
			sq.setCriteria(cri);

			DataObject dobj = persistence.get(sq);
			int i = 0;
			Row resRow = null;
			Iterator itr = dobj.getRows("IPv4Address");
			while (itr.hasNext()) {

				resRow = (Row) itr.next();
				ipAddress[i] = (String) resRow.get("ADDRESS");

				i++;
			}
		}

		catch (Exception ex) {
			logger.log(Level.SEVERE, " Not Able to match IP for resID ", ex);
		}

		return ipAddress;

	}
/**
 * gets the template name and returns template ID corresponding to that template name
 * @param String templateName
 * @return Long
 * @throw Exception
 */
	private static Long getTemplateID(String templateName) throws Exception {
		// Reads DEVICETEMPLATEID for the template whose display name matches exactly.
		// manualAddition calls it only to validate the device type and treats any exception as an
		// unknown type.
		DataObject dobj;
		SelectQuery queryImpl = new SelectQueryImpl(new Table(
				"NCMDeviceTemplate"));
		queryImpl.addSelectColumn(new Column("NCMDeviceTemplate",
				"DEVICETEMPLATEID"));
		Criteria cri = new Criteria(new Column(
				"NCMDeviceTemplate", "DISPLAYNAME"), templateName,
				0);
		queryImpl.setCriteria(cri);
		// Takes persistence from the lookup utility directly rather than from the static field, so
		// this lookup does not depend on getInstance having run.
		dobj = NCMLookupUtil.getInstance().getPersistence().get(queryImpl);
		return (Long) dobj.getFirstValue("NCMDeviceTemplate",
				"DEVICETEMPLATEID");

	}

	/**
	 * Picks from an already loaded DataObject the row that meets both the property-name criteria
	 * and the profile id, and returns its value, or null when that profile lacks the property. No
	 * query is issued.
	 */
	private static String getProfilePropertyValue(DataObject dataObject, Object profileId, Criteria propertyCri) throws Exception {
		Row row = dataObject.getRow("NCMProfileProps", propertyCri.and(new Criteria(new Column("NCMProfileProps", "PROFILEID"), profileId, 0)));
		return (row == null) ? null : (String) row.get("PROPERTYVALUE");
	}
	
	/**
     * gets the JSONObject parameter and returns whether taks completed successfully or not(ipAddress)
     * @param JSONObject jobj
     * @return String
     */
	public static String manualAddition(JSONObject jobj) {

		// Adds one device by name or address. It checks that the device type exists, gathers the
		// optional series, model and three column values, resolves the address, takes the first
		// SNMP connection spec name for it and passes the assembled map to AddResource. Exceptions
		// become message strings rather than reaching the caller.
		String series = "";
		String model = "";
		String column1Value = "";
		String column2Value = "";
		String column3Value = "";
		String ipAddress = "";
		try {
			DeviceMgmtUtils.getInstance().doLC(
					1);
			AddResource addResourceUtil = AddResource.getInstance();
			String nameOrIP = jobj.getString("IPADDRESS").trim();
			String deviceBehaviour = jobj.getString("DEVICE_TYPE").trim();
			try {
				// Only a thrown exception matters here; the returned id is discarded.
				getTemplateID(deviceBehaviour);
			} catch (Exception db) {
				return NmsUtil.GetString("api.devicetype.notavailable");
			}

			// Optional fields stay empty strings when absent, and present ones are trimmed.
			if (jobj.has("SERIES"))
				series = jobj.getString("SERIES").trim();

			if (jobj.has("MODEL"))
				model = jobj.getString("MODEL").trim();

			if (jobj.has("COLUMNNAME1"))
				column1Value = jobj.getString("COLUMNNAME1").trim();

			if (jobj.has("COLUMNNAME2"))
				column2Value = jobj.getString("COLUMNNAME2").trim();

			if (jobj.has("COLUMNNAME3"))
				column3Value = jobj.getString("COLUMNNAME3").trim();
			ipAddress = DiscoveryUtil.getIpAddress(nameOrIP);
			// Only the first connection spec name is used. An empty list makes get(0) throw, which
			// ends in the failure message below.
			String connectionSpecName = (String) addResourceUtil.getSnmpCSpecNames(ipAddress).get(0);

			// When resolution returns the input unchanged, the input was taken as the address, and
			// the resource name then comes from reverse DNS.
			if (ipAddress.equals(nameOrIP)) {
				nameOrIP = NCMServerUtil.reverseDns(ipAddress);
			}

			HashMap map = new HashMap();
			map.put("ipaddress", ipAddress);
			map.put("resourcename", nameOrIP);
			map.put("devicebehaviour", deviceBehaviour);
			map.put("connectionspecname", connectionSpecName);
			map.put("series", series);
			map.put("model", model);

			map.put("COLUMNNAME1", column1Value);
			map.put("COLUMNNAME2", column2Value);
			map.put("COLUMNNAME3", column3Value);

			addResourceUtil.addResource(map);
		} catch (Exception e) {
			// An error whose message mentions already added is reported as a duplicate. Any other
			// failure names the address, which is still an empty string if resolution had not
			// happened yet.
			if(e.getMessage() != null && e.getMessage().contains("already added"))
				return "Device Already Exists";
			else
			return "Adding " + ipAddress + " Failed";
		}
		return ipAddress + " Added Successfully";

	}
	
	/**
     * gets the JSONObject parameter, runs discovery for the given devices and returns the discovery status of each device.
     * @param JSONObject jobj
     * @return JSONArray
     * 
     */
	public JSONArray addDevices(JSONObject jobj) {

		// Discovers devices given as one address, a host-name array or a start and end range,
		// checked in that order so only the first form present is used. With all four SNMP keys it
		// finds or creates a matching SNMP profile and connection spec, records a discovery task
		// and blocks until the task and each device leave INPROGRESS, returning one IPADDRESS,
		// STATUS and DESCRIPTION entry per device. Without those keys only Unknown Host entries
		// are returned, and exceptions are printed, returning the entries gathered so far.
		String usnmpVersion = null;
		String usnmpPort = null;
		String ureadCommunity = null;
		String uwriteCommunity = null;
		String startIP = null;
		String endIP = null;
		List discoverDevicesList = new ArrayList();
		JSONObject deviceDetails = new JSONObject();
		String discoverTaskName = null;
		JSONArray jsonArray = new JSONArray();
		String ipAddress = null;
		// Discovery SNMP defaults: timeout 4000 unless SNMP_TIMEOUT is supplied, and retries fixed
		// at 1.
		String timeout = "4000";
		String retries = "1";

		try {
			if (jobj.has("IPADDRESS")) {
				ipAddress = jobj.getString("IPADDRESS");
				discoverDevicesList.add(ipAddress);
				discoverTaskName = ipAddress;
			}else if(jobj.has("HOSTNAMES")){
				JSONArray hostNamesJSON = jobj.getJSONArray("HOSTNAMES");
				for(int i=0;i<hostNamesJSON.length();i++){
					String hostName = hostNamesJSON.getString(i).trim();
					// A host name that cannot be resolved gets its own Unknown Host entry at once
					// and is left out of the device list, yet it is still appended to the task
					// name.
					try{
						DiscoveryUtil.getInstance();
						ipAddress = DiscoveryUtil.getIpAddress(hostName);
						discoverDevicesList.add(ipAddress);
					}catch(UnknownHostException uhe){
						uhe.printStackTrace();
						deviceDetails.put("IPADDRESS",hostName);
						deviceDetails.put("STATUS","Unknown Host");
						deviceDetails.put("DESCRIPTION","Couldn't resolve IPAddress for the host name.");
						jsonArray.put(deviceDetails);
						// A fresh object is started after each append so that entries never share
						// one JSONObject.
						deviceDetails = new JSONObject();
						logger.log(Level.ALL, "Unknown Host exception " + hostName, uhe);
					}
					// The task name joins the host names with commas, so two names r1 and r2 give
					// r1,r2.
					if(discoverTaskName!=null) {
						discoverTaskName = discoverTaskName+","+hostName;
					}else {
						discoverTaskName = hostName;
					}
				}
			} else if (jobj.has("START_IP")) {
				startIP = jobj.getString("START_IP");
				endIP = jobj.getString("END_IP");
				
				if (jobj.has("SNMP_TIMEOUT")){
					timeout = jobj.getString("SNMP_TIMEOUT");
				}
				// For a range, the device list comes from MessageBoard, and DiscoveryUtil's SNMP
				// interaction settings receive the timeout and retries. The task name is the start
				// and end joined by To.
				discoverDevicesList = MessageBoard.getInstance().getDiscoverDeviceRange(startIP, endIP);
				DiscoveryUtil.getInstance().updateDiscoverySnmpInteractionSettings(timeout, retries);
				discoverDevicesList = MessageBoard.getInstance().getDiscoverDeviceRange(startIP, endIP);
				discoverTaskName = startIP+" To "+endIP;
			}
			// Reading SNMP_TIMEOUT again here lets the single-address and host-name forms use it
			// too, since it feeds the task's in-memory SNMP values below.
			if (jobj.has("SNMP_TIMEOUT"))
				timeout = jobj.getString("SNMP_TIMEOUT");
			// All the code that discovers devices sits inside this test. A request lacking any of
			// the four SNMP keys falls through to the final return.
			if (jobj.has("SNMP_VERSION") && jobj.has("SNMP_PORT")&& jobj.has("SNMP_READ_COMMUNITY") && jobj.has("SNMP_WRITE_COMMUNITY")) {
				usnmpVersion = jobj.getString("SNMP_VERSION");
				usnmpPort = jobj.getString("SNMP_PORT");
				ureadCommunity = jobj.getString("SNMP_READ_COMMUNITY");
				uwriteCommunity = jobj.getString("SNMP_WRITE_COMMUNITY");
				// The version text becomes the stored code: V1 maps to 0, V2C or V2 maps to 1, and
				// any other text, V3 included, also maps to 0.
				if(usnmpVersion.equalsIgnoreCase("V1")) {
					usnmpVersion = "0";
				}
				else if(usnmpVersion.equalsIgnoreCase("V2C") || usnmpVersion.equalsIgnoreCase("V2")){
					usnmpVersion = "1";
				}
				else {
					usnmpVersion = "0";
				}
				// look for an existing SNMP profile with the same Read, Write, SnmpPort and SnmpVersion; otherwise a profile and connectionspec are created
				SelectQueryImpl selectQuery = new SelectQueryImpl(new Table("NCMProfileProps"));
				selectQuery.addSelectColumn(new Column("NCMProfileProps", "*"));
				Criteria readCommunityCri = new Criteria(new Column("NCMProfileProps", "PROPERTYNAME"), "ReadCommunity", 0);
				Criteria writeCommunityCri = new Criteria(new Column("NCMProfileProps", "PROPERTYNAME"), "WriteCommunity", 0);
				Criteria snmpPortCri = new Criteria(new Column("NCMProfileProps", "PROPERTYNAME"), "SnmpPort", 0);
				Criteria snmpVersionCri = new Criteria(new Column("NCMProfileProps", "PROPERTYNAME"), "SnmpVersion", 0);
				// One query loads every ReadCommunity, WriteCommunity, SnmpPort and SnmpVersion
				// property of every profile, so the matching below works in memory on this
				// DataObject.
				Criteria finalCriteria = readCommunityCri.or(writeCommunityCri).or(snmpPortCri).or(snmpVersionCri);
				selectQuery.setCriteria(finalCriteria);
				DataObject dataObject = persistence.get(selectQuery);
				Row ncmProfilePropsRow = null;
				Iterator ncmProfilePropsIterator = null;
				String propertyName = null;
				String propertyValue = null;
				ArrayList readCommunityList = new ArrayList();
				ArrayList writeCommunityList = new ArrayList();
				ArrayList snmpPortList = new ArrayList();
				ArrayList snmpVersionList = new ArrayList();
				
				ncmProfilePropsIterator = dataObject.getRows("NCMProfileProps", readCommunityCri);
				while(ncmProfilePropsIterator.hasNext()) {
					ncmProfilePropsRow = (Row) ncmProfilePropsIterator.next();
					propertyName = (String) ncmProfilePropsRow.get("PROPERTYNAME");
					propertyValue = (String) ncmProfilePropsRow.get("PROPERTYVALUE");
					readCommunityList.add(propertyValue);
				}
				
				ncmProfilePropsIterator = dataObject.getRows("NCMProfileProps", writeCommunityCri);
				while(ncmProfilePropsIterator.hasNext()) {
					ncmProfilePropsRow = (Row) ncmProfilePropsIterator.next();
					propertyName = (String) ncmProfilePropsRow.get("PROPERTYNAME");
					propertyValue = (String) ncmProfilePropsRow.get("PROPERTYVALUE");
					writeCommunityList.add(propertyValue);
				}
				
				ncmProfilePropsIterator = dataObject.getRows("NCMProfileProps", snmpPortCri);
				while(ncmProfilePropsIterator.hasNext()) {
					ncmProfilePropsRow = (Row) ncmProfilePropsIterator.next();
					propertyName = (String) ncmProfilePropsRow.get("PROPERTYNAME");
					propertyValue = (String) ncmProfilePropsRow.get("PROPERTYVALUE");
					snmpPortList.add(propertyValue);
				}
				
				ncmProfilePropsIterator = dataObject.getRows("NCMProfileProps", snmpVersionCri);
				while(ncmProfilePropsIterator.hasNext()) {
					ncmProfilePropsRow = (Row) ncmProfilePropsIterator.next();
					propertyName = (String) ncmProfilePropsRow.get("PROPERTYNAME");
					propertyValue = (String) ncmProfilePropsRow.get("PROPERTYVALUE");
					snmpVersionList.add(propertyValue);
				}
				String readDB = null;
				String writeDB = null;
				String snmpPortDB = null;
				String snmpVersionDB = null;
				Boolean snmpCredentialExists = false;
				
				// For each ReadCommunity row, the other three values are looked up for the same
				// PROFILEID, and the first profile whose four values all equal the request's stops
				// the search. Case and whitespace count: the request values are compared
				// untrimmed, while a new profile below stores them trimmed.
				ncmProfilePropsIterator = dataObject.getRows("NCMProfileProps", readCommunityCri);
				while(ncmProfilePropsIterator.hasNext()) {
					ncmProfilePropsRow = (Row) ncmProfilePropsIterator.next();
					readDB = (String) ncmProfilePropsRow.get("PROPERTYVALUE");
					writeDB = getProfilePropertyValue(dataObject, ncmProfilePropsRow.get("PROFILEID"), writeCommunityCri);
					snmpPortDB = getProfilePropertyValue(dataObject, ncmProfilePropsRow.get("PROFILEID"), snmpPortCri);
					snmpVersionDB = getProfilePropertyValue(dataObject, ncmProfilePropsRow.get("PROFILEID"), snmpVersionCri);
					
					// A property the profile lacks comes back as null, and equals(null) is false,
					// so an incomplete profile never matches.
					if(ureadCommunity.equals(readDB) && uwriteCommunity.equals(writeDB) && usnmpPort.equals(snmpPortDB) && usnmpVersion.equals(snmpVersionDB)) {
						snmpCredentialExists = true;
						break;
					}
				}
				if(!snmpCredentialExists) {
					String description = "Profile Created using API";
					DataObject dobj = new WritableDataObject();
					String profileName = "Snmp_";
					// The new NCMSharedProfile row supplies the PROFILEID that ties every property
					// row below to it. The profile name is Snmp_ followed by that id's hashCode.
					Row nsp = new Row("NCMSharedProfile");
					profileName = profileName + nsp.get("PROFILEID").hashCode();
					nsp.set("PROFILENAME", profileName);
					nsp.set("DESCRIPTION", description);
					nsp.set("ISSNMPPROFILE", true);
					dobj.addRow(nsp);
					// Besides the profile name and the four SNMP values, the telnet and SSH
					// credential names are written with null values, so the profile gets one
					// property row for each of the seventeen keys.
					Map snmpMapForTable = new HashMap();
					snmpMapForTable.put("PROFILENAME", profileName);
					snmpMapForTable.put("SnmpPort", usnmpPort.trim());
					snmpMapForTable.put("SnmpVersion", usnmpVersion.trim());
					snmpMapForTable.put("ReadCommunity", ureadCommunity.trim());
					snmpMapForTable.put("WriteCommunity", uwriteCommunity.trim());
					snmpMapForTable.put("TELNET_LoginName", null);
					snmpMapForTable.put("TELNET_Password", null);
					snmpMapForTable.put("TELNET_Prompt", null);
					snmpMapForTable.put("TELNET_EnableUserName", null);
					snmpMapForTable.put("TELNET_EnablePassword", null);
					snmpMapForTable.put("TELNET_EnablePrompt", null);
					snmpMapForTable.put("SSH_LoginName", null);
					snmpMapForTable.put("SSH_Password", null);
					snmpMapForTable.put("SSH_Prompt", null);
					snmpMapForTable.put("SSH_EnableUserName", null);
					snmpMapForTable.put("SSH_EnablePassword", null);
					snmpMapForTable.put("SSH_EnablePrompt", null);
					Iterator itr = snmpMapForTable.keySet().iterator();

					while (itr.hasNext()) {

						Object key = itr.next();
						String value =  (String) snmpMapForTable.get(key);
						// Values are trimmed once more, and nulls are stored as null instead of
						// failing on trim.
						value = value !=null ? value.trim(): value;
						Row npp = new Row("NCMProfileProps");
						npp.set("PROFILEID", nsp.get("PROFILEID"));
						npp.set("PROPERTYNAME", key);
						npp.set("PROPERTYVALUE", value);
						dobj.addRow(npp);

					}
					// The profile row and all its property rows are written in a single add call.
					persistence.add(dobj);
					// adding connectionspec and setting it as the default
					profileName = "$" + profileName;
					// The connection spec uses the $-prefixed profile name, and
					// updateDiscoverySettings receives the same name. Port and version must be
					// whole numbers: new Integer throws NumberFormatException otherwise, and the
					// outer catch prints it and returns the entries gathered so far.
					HashMap snmpConnectionSpecMap = new HashMap();
					snmpConnectionSpecMap.put("READ_COMMUNITY", ureadCommunity);
					snmpConnectionSpecMap.put("WRITE_COMMUNITY", uwriteCommunity);
					snmpConnectionSpecMap.put("CONNECITON_SPEC_NAME", profileName);
					snmpConnectionSpecMap.put("REMOTEHOST", "$REMOTE_HOST");
					snmpConnectionSpecMap.put("REMOTEPORT", new Integer(usnmpPort));
					snmpConnectionSpecMap.put("SNMP_VERSION", new Integer(usnmpVersion));
					String subnetMask = "255.255.255.0";
					snmpConnectionSpecMap.put("SUBNET_MASK", subnetMask);
					AddResource.getInstance().createSnmpConnectionSpec(snmpConnectionSpecMap);
					DiscoveryUtil.getInstance().updateDiscoverySettings(profileName);
				}

				Long taskId = null;
				// SNMP timeout and retries used by the discovery task
				HashMap snmpValueMap = new HashMap();
				// These values are stored per task in memory once the task id is known, and are
				// cleared again while the results are read.
				snmpValueMap.put("TIMEOUT", timeout);
				snmpValueMap.put("RETRIES", retries);
				DeviceMgmtUtils.getInstance().doLC(
						1);
				// Recording the task with status INPROGRESS returns a DataObject whose
				// NCMDiscoveryTask row supplies the task id. handleStateInfo then receives that
				// same object.
				dataObject = MessageBoard.getInstance().addDiscoveryTaskInfo(discoverTaskName, discoverDevicesList, "INPROGRESS");
				taskId = (Long) dataObject.getFirstValue("NCMDiscoveryTask","TASKID");
				MessageBoard.getInstance().setSnmpPropertiesInMemory(taskId,snmpValueMap);
				MessageBoard.getInstance().handleStateInfo(dataObject);
				Row taskRow = dataObject.getFirstRow("NCMDiscoveryTask");
				String taskStatus = null;
				taskStatus = (String) taskRow.get("TASKSTATUS");
				Criteria cri = null;
				taskId = (Long) taskRow.get("TASKID");
				cri = new Criteria(new Column("NCMDiscoveryTask", "TASKID"), taskId,0);
				// wait until the discovery task is no longer in progress
				do {
					// Each pass queries again without pausing. A missing task row gives a null
					// status, which also ends the wait.
					taskStatus = (String) persistence.get("NCMDiscoveryTask", cri).getFirstValue("NCMDiscoveryTask", "TASKSTATUS");
				} while ("INPROGRESS".equalsIgnoreCase(taskStatus));
				// Joins task, mapper and state holder on TASKID and DISCOVERYID, giving one state
				// row per device of this task.
				SelectQuery sq = new SelectQueryImpl(
						new Table("NCMDiscoveryTask"));
				sq.addSelectColumn(new Column("NCMDiscoveryTask", "*"));
				sq.addSelectColumn(new Column("NCMDiscoveryTaskMapper", "*"));
				sq.addSelectColumn(new Column("NCMDiscoveryStateHolder", "*"));
				Join join = new Join("NCMDiscoveryTask", "NCMDiscoveryTaskMapper",
						new String[] { "TASKID" }, new String[] { "TASKID" },
						2);
				sq.addJoin(join);
				join = new Join("NCMDiscoveryTaskMapper","NCMDiscoveryStateHolder",
						new String[] { "DISCOVERYID" },new String[] { "DISCOVERYID" },2);
				sq.addJoin(join);
				cri = new Criteria(new Column("NCMDiscoveryTask", "TASKID"), taskId,0);
				sq.setCriteria(cri);
				dataObject = persistence.get(sq);
				Iterator innerItr = dataObject.getRows("NCMDiscoveryStateHolder");
				while (innerItr.hasNext()) {
					Row mapperRow = (Row) innerItr.next();
					do{
						// Each device's state row is re-read by DISCOVERYID until its own status
						// leaves INPROGRESS, so entries are reported only for finished devices, in
						// the order the rows came back.
						mapperRow = persistence.get("NCMDiscoveryStateHolder", new Criteria(new Column("NCMDiscoveryStateHolder", "DISCOVERYID"), mapperRow.get("DISCOVERYID"), 0)).getFirstRow("NCMDiscoveryStateHolder");
						taskStatus = (String) mapperRow.get("DISCOVERYSTATUS");	
					}while("INPROGRESS".equalsIgnoreCase(taskStatus));
					
					MessageBoard.getInstance().clearSnmpPropertiesFromMemory(taskId);
					Long id = (Long) mapperRow.get("DISCOVERYID");
					String ipAddressTemp = (String) mapperRow.get("IPADDRESS");
					String description = (String) mapperRow.get("DESCRIPTION");
					String discoveryStatus = (String) mapperRow.get("DISCOVERYSTATUS");
					deviceDetails.put("IPADDRESS", ipAddressTemp);
					deviceDetails.put("STATUS", discoveryStatus);
					deviceDetails.put("DESCRIPTION", description);
					// A new object follows each append so that array entries do not share state.
					jsonArray.put(deviceDetails);
					deviceDetails = new JSONObject();


				}
				return jsonArray;

			}
		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return jsonArray;
	}

	/**
     *  checks the status of backup and returns the status
     * @param Long resId
     * @return String
     */
	public String getBackupStatus(Long resId){
		// Reads the resource's NCMOperationStateHolder row. When its OPERATIONTYPE starts with
		// Backup, that row's OPERATIONSTATUS is returned; otherwise BACKUP_STATUS comes from
		// NCMBackupStateHolder. Any exception prints its stack trace and yields ERROR.
		String status = "";
		String operation = "";
		try {
			SelectQuery sq = new SelectQueryImpl(new Table("NCMOperationStateHolder"));
			sq.addSelectColumn(new Column("NCMOperationStateHolder", "*"));

			Criteria cri = new Criteria(new Column("NCMOperationStateHolder", "RESOURCEID"),resId, 0);
			sq.setCriteria(cri);

			DataObject dataObject = persistence.get(sq);
			Row statusRow = null;
			// Only the first operation row is read, in whatever order the rows come back.
			statusRow = dataObject.getFirstRow("NCMOperationStateHolder");
			operation = statusRow.get("OPERATIONTYPE").toString();
			if (operation.startsWith("Backup"))
			{
				status = statusRow.get("OPERATIONSTATUS").toString();
			}
			else {
							sq = new SelectQueryImpl(new Table("NCMBackupStateHolder"));
							sq.addSelectColumn(new Column("NCMBackupStateHolder", "*"));

							cri = new Criteria(new Column("NCMBackupStateHolder", "RESOURCEID"),resId, 0);
							sq.setCriteria(cri);
							dataObject = persistence.get(sq);
							statusRow = dataObject.getFirstRow("NCMBackupStateHolder");
							status = statusRow.get("BACKUP_STATUS").toString();
					}
			}
		
		catch (Exception e) {

			status = "ERROR";
			e.printStackTrace();
		}
		return status;
	}
	
	/**
     *  gets the resource id and range(upto which data to be fetched) and returns the data
     * @param Long resourceId
     * @param int range
     * @return DataObject
     * @throws Exception
     */
	
	public DataObject getRecentChanges(Long resourceId,int range) throws Exception{
		// Lists version ids for the resource through the config file version and resource config
		// file tables, newest TIMESTAMP first. The Range starting at 1 with size range limits how
		// many rows come back. Only VERSION_ID is selected, and the VERSION_NO condition compares
		// against 1.
		SelectQuery sq = new SelectQueryImpl(new Table("NCMVersion"));
		Range first_5_range = new Range(1, range);
		sq.setRange(first_5_range);
		sq.addSelectColumn(new Column("NCMVersion", "VERSION_ID"));
		sq.addSortColumn(new SortColumn("NCMVersion", "TIMESTAMP", false));
		sq.addJoin(new Join("NCMVersion","NCMConfigFileVersion", new String[] { "VERSION_ID" }, new String[] { "VERSION_ID" }, 2));
		sq.addJoin(new Join("NCMConfigFileVersion","NCMResourceConfigFile", new String[] { "FILE_ID" }, new String[] { "FILE_ID" }, 2));
		Criteria cri1 = new Criteria(new Column("NCMResourceConfigFile", "RESOURCEID"), resourceId, 0);
		Criteria cri2 = new Criteria(new Column("NCMVersion", "VERSION_NO"), new Integer(1), 1);
		sq.setCriteria(cri1.and(cri2));
		return persistence.get(sq);
	}
	
	/**
     *  gets the array of version ids and returns the details of those versions
     * @param Long[] versionIds
     * @return HashMap
     * @throws Exception
     */

	public HashMap getVersionDetails(Long[] versionIds) throws Exception {
        // Returns a map from VERSION_ID to a RecentConfigChangesData holding the file type,
        // version fields and the file contents read fully into bytes. The getValueAt indexes 0 to
        // 6 follow the addSelectColumn order, so any change to the select columns must update
        // those indexes and casts. The descending sort does not survive in the HashMap, and ids
        // with no row are simply absent.
        SelectQuery sq = new SelectQueryImpl(new Table("NCMConfigFile"));
        sq.addSelectColumn(new Column("NCMConfigFile","FILE_TYPE"));
        sq.addSelectColumn(new Column("NCMVersion","VERSION_ID"));
        sq.addSelectColumn(new Column("NCMVersion","VERSION_NO"));
        sq.addSelectColumn(new Column("NCMVersion","CHANGED_BY"));
        sq.addSelectColumn(new Column("NCMVersion","TIMESTAMP"));
        sq.addSelectColumn(new Column("NCMVersion","ANNOTATION"));
        sq.addSelectColumn(new Column("NCMVersion","FILE_CONTENTS"));
        sq.addJoin(new Join("NCMConfigFile","NCMConfigFileVersion",new String[]{"FILE_ID"},new String[]{"FILE_ID"},2));
        sq.addJoin(new Join("NCMConfigFileVersion","NCMVersion",new String[]{"VERSION_ID"},new String[]{"VERSION_ID"},2));
        SortColumn sortColumn1 = new SortColumn(new Column("NCMVersion" , "VERSION_ID") , false);
        sq.addSortColumn(sortColumn1);
        
        Criteria cri = new Criteria(new Column("NCMVersion", "VERSION_ID"), (Object) versionIds, 8);
        sq.setCriteria(cri);
        CVTableModel cvTableModel = NCMServerUtil.getCVModelUsingSQ("RecentConfigChangesGet", sq);
        HashMap toReturn = new HashMap();
        
        for (int rowCount = 0; rowCount < cvTableModel.getRowCount(); rowCount++) {
            String fileType = (String) cvTableModel.getValueAt(rowCount,0);
            Long versionId = (Long) cvTableModel.getValueAt(rowCount,1);
            Integer versionNo = (Integer) cvTableModel.getValueAt(rowCount,2);
            String changedBy = (String) cvTableModel.getValueAt(rowCount,3);
            java.sql.Timestamp timeStamp = (java.sql.Timestamp) cvTableModel.getValueAt(rowCount,4);
            String annotation = (String) cvTableModel.getValueAt(rowCount,5);
            byte[] fileContents = VersionUtils.getByteArrayFromStream((InputStream)cvTableModel.getValueAt(rowCount,6));
            
            RecentConfigChangesData data = new RecentConfigChangesData(versionId);
            
            
            data.fileType = fileType;
            data.versionNo = versionNo;
            data.annotation = annotation;
            data.changedBy = changedBy;
            data.timeStamp = timeStamp;
            data.fileContents = fileContents;
            
            toReturn.put(versionId,data);
        }
        return toReturn;
    }
	
	/**
     *  gets the resource id and returns the details of device having that id
     * @param Long resId
     * @return JSONObject
     */
	
	public JSONObject getDeviceDetails(Long resId)
    {
        // Assembles a flat JSON summary of one device: its personality data merged with NCM data,
        // hardware fields, end-of-life dates, device type, location, a shortened system
        // description, vendor and resource fields, state and credential validity. Any exception is
        // printed and the keys filled so far are returned, so callers can receive a partial
        // object.
        DataObject ncmDO = null;
        DataObject topoDO = null;
        JSONObject deviceDetails = new JSONObject();
        List sequenceList = new ArrayList();
        Row row = new Row("NCMDevices");

        try 
        {
            row.set("RESOURCEID", resId);
            String displayPersonality = NCMServerUtil.getPersonality(resId);

            topoDO = NCMPersonalityConfigurationUtil.getForPersonality(displayPersonality, row);
            // Merging the NCM data into the personality DataObject lets every later getFirstValue
            // read from a single object.
            ncmDO = NCMClientUtil.getInstance().getNCMData(resId, new Long(1));
            topoDO.merge(ncmDO);

            //end of life details of the devices
            SelectQuery sq = new SelectQueryImpl(new Table("NCMDeviceEOL"));
            // The whole end-of-life table is loaded here and filtered in memory for this resource
            // further down.
            sq.addSelectColumn(new Column("NCMDeviceEOL", "*"));
            DataObject eolDO = persistence.get(sq);
            Row eolRowAdd;
            Criteria eolCri;
            String creatorendof_saleDate = null;
            String creatorendof_supportDate = null;

            //adding hardware details corresponding to each resource.
            Row resourceRow = topoDO.getFirstRow("NCMDevices");
            String personality = (String) resourceRow.get("DISPLAYTYPE");

            NCMClientUtil ncmClientUtil = NCMClientUtil.getInstance();
            String hardwareTableName = ncmClientUtil.getHardwareTableNameForPersonality(personality);

            HashMap hardwareValueMap = new HashMap(); //stores (diaplayName,value) of hardware parameters tab for a particular resource.
            
            // UnknowTableName is the exact value meaning the personality has no hardware table;
            // the hardware section is then skipped.
            if (!hardwareTableName.equals("UnknowTableName")) 
            {
                Row specificRow = topoDO.getFirstRow(hardwareTableName);

                TableDefinition tableDefinition = MetaDataUtil.getTableDefinitionByName(hardwareTableName);
                List columnNames = tableDefinition.getColumnNames();

                HashMap columnMap = ncmClientUtil.getColumnDetailsForTable(hardwareTableName);
                HashMap displayColumnMap = (HashMap) columnMap.get("DISPLAYNAME_MAP");
                HashMap sequenceMap = (HashMap) columnMap.get("SEQUENCEID_MAP");

                String columnName = null;
                HashMap newSequenceMap = new HashMap();

                Iterator columnItr = columnNames.iterator();
                while (columnItr.hasNext()) 
                {
                    columnName = (String) columnItr.next();
                    // A column without a display name uses its own name, and either one is then
                    // looked up as a resource bundle key. RESOURCEID is left out of both maps.
                    String displayName = (String) displayColumnMap.get(columnName);
                    displayName = (displayName == null) ? columnName : displayName;
                    displayName = NmsUtil.GetString(displayName);

                    if (!columnName.equals("RESOURCEID")) 
                    {
                        hardwareValueMap.put(displayName, specificRow.get(columnName));
                        newSequenceMap.put(displayName, sequenceMap.get(columnName));
                    }
                }

                // getOrderedSequenceList orders the display names by sequence id, and only names
                // in that list are emitted below.
                sequenceList = ncmClientUtil.getOrderedSequenceList(newSequenceMap);

                String key = "";
                String value = "";

                Iterator itr = sequenceList.iterator();
                while (itr.hasNext()) 
                {
                    key = (String) itr.next();
                    // Null values and the text NOT AVAILABLE, in any case, are skipped. The rest
                    // go in with key and value upper-cased, so a display name Serial Number with
                    // value abc becomes SERIAL NUMBER with ABC.
                    if (hardwareValueMap.get(key) != null) {
                        value = hardwareValueMap.get(key).toString();
                        if (!hardwareValueMap.get(key).toString().equalsIgnoreCase("NOT AVAILABLE"))
                        {
                            deviceDetails.put(key.toUpperCase(), value.toUpperCase());
                        }

                    }
                }
            }

            eolCri = new Criteria(new Column("NCMDeviceEOL", "RESOURCEID"), resId, 0);
            eolRowAdd = eolDO.getRow("NCMDeviceEOL", eolCri);
            // The sale and support dates are added only when the resource has an end-of-life row.
            if (eolRowAdd != null)
            {
                creatorendof_saleDate = (String) eolRowAdd.get("ENDOFSALEDATE");
                deviceDetails.put("EO_SALE_DATE", creatorendof_saleDate);
                creatorendof_supportDate = (String) eolRowAdd.get("ENDOFSUPPORTDATE");
                deviceDetails.put("EO_SUPPORT_DATE", creatorendof_supportDate);
            }
            String deviceBehaviour = (String) topoDO.getFirstValue("NCMDeviceTemplate", "DISPLAYNAME");

            String sysDescValue = (String) topoDO.getFirstValue("NEDetails", "SYSTEMDESCRIPTION");
            String sysLocation = (String) topoDO.getFirstValue("NEDetails", "SYSTEMLOCATION");
            // An empty or missing location is replaced by the localized Not Available text.
            sysLocation = (sysLocation == null || sysLocation.length() == 0) ? NmsUtil.GetString("jsp.commonstr.NotAvailable") :  sysLocation;

            deviceDetails.put("DEVICE_TYPE", deviceBehaviour);
            deviceDetails.put("LOCATION", sysLocation);
            
            String sysDesc = null;
            int trimSize = 30;
            // Descriptions longer than 30 characters keep their first 28, escaped through
            // RESTApiQueryUtil, followed by ..., which makes 31 characters before escaping; a
            // 40-character description loses its last 12. Shorter ones pass through unescaped.
            if (sysDescValue.length() > trimSize)                 
            {
                sysDesc = RESTApiQueryUtil.getEscapedString(sysDescValue.substring(0, trimSize-2)) + "...";
            } 
            else 
            {
                sysDesc = sysDescValue;
            }
            deviceDetails.put("SYSTEM_DESCRIPTION", sysDesc);

            String make = (String) topoDO.getFirstValue("NCMVendor", "DISPLAYNAME");
            String series = (String) topoDO.getFirstValue("NCMResource", "SERIES");
            String model = (String) topoDO.getFirstValue("NCMResource", "MODEL");
            String osType = (String) topoDO.getFirstValue("NCMResource", "OSTYPE");
            String osVersion = (String) topoDO.getFirstValue("NCMResource", "OSVERSION");
            String mac = (String) topoDO.getFirstValue("NCMResource", "MACADDRESS");
            String serial = (String) topoDO.getFirstValue("NCMResource", "SERIALNUMBER");
            String imgFile = (String) topoDO.getFirstValue("NCMResource", "IMAGEFILENAME");
            
            // The marker [NA] in these four resource fields becomes the localized Not Available
            // text.
            series = (series.equals("[NA]"))? NmsUtil.GetString("jsp.commonstr.NotAvailable") : series;
            model = (model.equals("[NA]"))? NmsUtil.GetString("jsp.commonstr.NotAvailable") : model;
            osType = (osType.equals("[NA]"))? NmsUtil.GetString("jsp.commonstr.NotAvailable") : osType;
            osVersion = (osVersion.equals("[NA]"))? NmsUtil.GetString("jsp.commonstr.NotAvailable") : osVersion;
            
            deviceDetails.put("MAKE", make);
            deviceDetails.put("SERIES", series);
            deviceDetails.put("MODEL", model);
            deviceDetails.put("OS_TYPE", osType);
            deviceDetails.put("OS_VERSION", osVersion);

            String resourceStatus = (String) topoDO.getFirstValue("NCMResourceStateHolder","STATUS");
            // The Boolean is unboxed, so a null validity value throws here, and STATUS and
            // CREDENTIAL_SUPPLIED are left out.
            boolean credentialValidity = (Boolean) topoDO.getFirstValue("NCMCredentialValidity", "VALIDITY");

            deviceDetails.put("STATUS", resourceStatus);
            deviceDetails.put("CREDENTIAL_SUPPLIED", credentialValidity);
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
        }
        return deviceDetails;
    }
	
	/**
     *  checks for missing parameters.
     * @param HttpServletRequest request - request object specifying requesting parameters
     * @param String[] params - parameters to be checked 
     * @return List
     */
	public List getMissingParams(HttpServletRequest request, String[] params) {
		// Only parameters absent from the request count as missing; a parameter sent with an empty
		// value is present. The result keeps the order of params.
		List paramList = new ArrayList();
		for (String obj : params) {
			if (request.getParameter(obj) == null)
				paramList.add(obj);
		}
		return paramList;
	}
	
	/**
     *  gets the List and returns it in the String form separated by comma.
     * @param List list (List) 
     * @return String
     */
	public String getListAsString(List<String> list) {
		// Joins by appending a comma after every element and deleting the last one: a and b build
		// a,b, and end as a,b. An empty list yields an empty string.
		StringBuilder sb = new StringBuilder();
		for (String str : list) {
			sb.append(str).append(",");
		}
		return (sb.length() == 0) ? "" : sb.deleteCharAt(sb.length() - 1).toString();
	}
}
