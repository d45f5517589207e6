/*
 * Client-side helper for the network configuration module: builds persistence queries for device,
 * config file, draft, operation and client-property data and turns the results into strings, maps
 * and counts for pages and callers. It also holds static state. The OS flag, shared scheduler and
 * license/AMS message fields are filled in static initializers when the class loads, and doLVCheck
 * can be called again later to recompute the license fields. Instance methods go through the
 * singleton from getInstance, which keeps one persistence handle, while static methods look
 * persistence up on each call. There are also small pieces of HTML/JSP output, array conversion
 * and delegation to NCMFileSecurityUtil for encryption.
 */
package com.adventnet.ncm.client.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.Range;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.util.APIThreadLocal;
import com.adventnet.me.opmanager.server.util.LicenseUtil;
import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.netflow.flow.util.NetFlowUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.tools.prevalent.Wield;
import com.lowagie.text.DocumentException;
import com.lowagie.text.pdf.BaseFont;
import com.me.opmanager.server.license.LicenseFrameWorkAPI;

import java.io.File;
import java.io.IOException;
import java.sql.Connection;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspWriter;


/**
 * Utility Class to do some of the housekeeping operations like  getNCMData(), isDemo().
 */
public class NCMClientUtil {
	
	// static flag read from a system property, to see if it is an OEM build
    public static boolean IS_OEM_BUILD = Boolean.parseBoolean(System.getProperty("check.ncm.IS_OEM_BUILD"));
	/**
	 * Lazily created singleton; getInstance fills it on first use and returns the same object
	 * afterwards.
	 */
	public static NCMClientUtil inst=null;
    public static final String NCM_SUCCESS_MSG = "ncm.success";
    public static final String NCM_FAILURE_MSG = "ncm.success";
    
    /**
     * Shown in place of a non-empty TRAP_COMMUNITY value by getDefaultTrapSettings, so the stored
     * secret never reaches the page.
     */
    public static final String NOT_TO_DISPLAY = "not_to_display";//Shown in place of a masked value
    public static final String DEMO_MESSAGE = "This Operation is disabled for online demo";

    
    /**
     * Set only by the static block below, when os.name contains "indow" after lowercasing.
     */
    public static boolean IS_WINDOWS = false;
    /**
     * Operation status strings; getBackupOperationalStatus compares OPERATIONSTATUS against
     * bKP_NOTSTARTED and returns one of these values.
     */
    public static String bKP_NOTSTARTED = "NOTSTARTED";
    public static String bKP_SUCCESS = "SUCCESS";
    public static String bKP_FAILURE = "FAILURE";
    public static String bKP_INPROGRESS = "INPROGRESS";
    public static String bKP_INTERRUPTED = "INTERRUPTED";
    
    /**
     * Resource status value that, together with a NOTSTARTED backup, makes
     * getBackupOperationalStatus report bKP_CRED_NOT_SUPPLIED.
     */
    public static String rESOURCESTATEHOLDER_NOTREADY = "NOTREADY";
    public static String rESOURCESTATEHOLDER_DISABLED = "DISABLED";
	public static String bKP_CRED_NOT_SUPPLIED = "NOCREDENTIAL";

    
    /**
     * Resolved once when the singleton is constructed and shared by the instance methods that
     * query through it.
     */
    private Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
    private static Logger logger = Logger.getLogger(NCMClientUtil.class.getName());
    /**
     * Boolean.parseBoolean returns false for a missing property, so these flags are false unless
     * the property is exactly "true", ignoring case.
     */
    private static boolean isStandAlone = Boolean.parseBoolean(System.getProperty("check.ncm.standalone"));
    /**
     * Read again by doLVCheck, so a later call picks up a changed system property.
     */
    private static boolean showAMSMessage = Boolean.parseBoolean(System.getProperty("check.ncm.showamsmessage"));

    /**
     * Static pool with 5 core threads, shared by every caller of getScheduledExecutor.
     */
    private static ScheduledThreadPoolExecutor genericSCheduler = new ScheduledThreadPoolExecutor ( 5 ) ;

	public static BaseFont base_font= null;
	
	static {
		// Lowercasing first lets the "indow" substring match both "Windows" and "windows".
		String osname = System.getProperty("os.name");
		if(osname.toLowerCase().contains("indow")) {
			logger.log(Level.INFO, "Running in windows");
			IS_WINDOWS = true;
		}
	}
	
	
	/**
	 * Picks a PDF base font by locale and builds a new BaseFont on each call; the base_font field
	 * is not touched. Returns null if font creation throws.
	 */
	public BaseFont getBaseFont(){
		try
        {
			// The thread-local Properties carries the per-request user locale; when that is absent
			// the global NetFlowUtil.Localevalue is used instead.
			Properties map = (Properties)APIThreadLocal.get();
			String Locale = "";
			if(map != null && map.get("userLocale") != null){
				// Only the language part is kept, e.g. "zh_CN" split on "_" gives "zh", which
				// selects the Chinese font below.
				String [] language = ((String) map.get("userLocale")).split("_");
				Locale = language[0];
			}
			else
				Locale = NetFlowUtil.Localevalue;
			// indexOf rather than equals, so any locale string containing "zh" takes the Chinese
			// font, while "ja" and "ko" must match exactly.
			if(Locale.indexOf("zh")!=-1){
			    return BaseFont.createFont("STSong-Light","UniGB-UCS2-H",
						BaseFont.NOT_EMBEDDED);
			}
			else if(Locale.equals("ja")){
		        return BaseFont.createFont("HeiseiKakuGo-W5","UniJIS-UCS2-H",
						BaseFont.NOT_EMBEDDED);
			}
			else if(Locale.equals("ko")){
		        return BaseFont.createFont("HYGoThic-Medium","UniKS-UCS2-H",
						BaseFont.NOT_EMBEDDED);
			}
			else
				return BaseFont.createFont(BaseFont.HELVETICA,BaseFont.CP1252,
						BaseFont.NOT_EMBEDDED);
        }
		catch (DocumentException de) {
            de.printStackTrace();
        }
        catch (IOException ioe) {
            ioe.printStackTrace();
        }
		return null;
	}
	
    /**
	 * Returns an unique instance for NCMClientUtil.
	 *
	 * @return the NCMClientUtil Instance.
	 */
	public static NCMClientUtil getInstance() {
		// Check-then-create with no locking; concurrent first calls can each build an instance,
		// and the last one assigned is kept.
		if(inst == null) {
			inst = new NCMClientUtil();
		}
		return inst;
	}
	
	public ScheduledThreadPoolExecutor getScheduledExecutor() {
		return genericSCheduler;

	}

    /**
     * Drops the last seven characters, the length of "Success", and appends "Failure", e.g.
     * "ncm.BackupSuccess" becomes "ncm.BackupFailure"; the key is not checked to end with
     * "Success".
     */
    public static String removeSuccessWithFailure(String msgKey) {
        int length  = msgKey.length();
        int successLength = "Success".length();
        msgKey = msgKey.substring(0,length - successLength);
        msgKey = msgKey + "Failure";
        return msgKey;
    }

    /**
     * To find the Managed Status of Device
     * @param resourceId
     * @return return Value
     */
    public static boolean isManaged(Long resourceId) throws Exception{
        // Looks up ManagedStateHolder by primary key; only an explicit Boolean FALSE in MANAGED
        // counts as unmanaged, so a null value reads as managed.
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        Row pkRow = new Row("ManagedStateHolder");
        pkRow.set("RESOURCEID",resourceId);
        DataObject dataObject = persistence.get("ManagedStateHolder",pkRow);
        return !Boolean.FALSE.equals(dataObject.getFirstValue("ManagedStateHolder","MANAGED"));

    }

    public static String getErrorKeyForConfigOperationFailure(Throwable exe) {
        // Anything other than an NCMException gives null, and so does any error code not listed in
        // the switch.
        if(!(exe instanceof NCMException))
            return null;
        int errorCode = ((NCMException)exe).getErrorCode();

        String errorKey = null;
        switch(errorCode)
        {
            case 10001 :
                errorKey = "ncm.CredentialNotGivenFailure";
                break;

            case 10002 :
                errorKey = "ncm.ResourceDisabledFailure";
                break;

            case 10003 :
                errorKey = "ncm.ConfigurationInProgressTryLater";
                break;

            case 10004 :
                errorKey = "ncm.LicenseCheckFailure";
                break;

            case 10005 :
                errorKey = "ncm.DeviceNotBackedUp";
                break;

            case 10007 :
                errorKey = "ncm.DemoRestriction";
                break;
            case 10008 :
                errorKey = "ncm.NoOperationFound";
                break;
            case 10020:
            	errorKey = "ncm.InvalidScheduleTime";
            	break;
        }
        return errorKey;
    }

    /**
     * Stores a query-string fragment on the request, e.g. key "ncm.x" with success gives
     * "NCM_MSG_KEY=ncm.x&NCM_SUCCESS_MSG=true", for the page to append to a popup URL.
     */
    public static void addMessagesForPopupWindowScenario(String msgKey,boolean isSuccessMsg, HttpServletRequest request) {
        String toBeAppended = "NCM_MSG_KEY="+msgKey;
        if(isSuccessMsg)
            toBeAppended += "&NCM_SUCCESS_MSG=true";
        else
            toBeAppended += "&NCM_FAILURE_MSG=true";

        request.setAttribute("ADDITIONAL_PARAMS",toBeAppended);
    }




    /**
     * Names of credential fields to mask. A new list is built on every call, so callers may change
     * it freely.
     */
    public static List getMaskedFields() throws Exception{

        List maskValuesList = new ArrayList();
        maskValuesList.add("ReadCommunity");
        maskValuesList.add("WriteCommunity");
        maskValuesList.add("AuthPassword");
        maskValuesList.add("PrivPassword");
        maskValuesList.add("TELNET_Password");
        maskValuesList.add("TELNET_EnablePassword");
        maskValuesList.add("SSH_Password");
        maskValuesList.add("SSH_EnablePassword");

        return maskValuesList;

    }

   /**
    * Selects the draft id and name of every draft linked to the device through NCMResourceDraft.
    * The inner joins drop drafts with no link row.
    */
   public DataObject getDraftNameDetails(Long resourceId)throws Exception{
        SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("NCMDraft"));

        Column column = new Column("NCMDraft","DRAFT_ID");
        queryImpl.addSelectColumn(column);

        column = new Column("NCMDraft","DRAFT_NAME");
        queryImpl.addSelectColumn(column);

        Join join = new Join("NCMDraft","NCMResourceDraft",new String[]{"DRAFT_ID"},new String[]{"DRAFT_ID"},Join.INNER_JOIN);
        queryImpl.addJoin(join);

        join = new Join("NCMResourceDraft","NCMDevices",new String[]{"RESOURCEID"},new String[]{"RESOURCEID"},Join.INNER_JOIN);
        queryImpl.addJoin(join);

        Criteria criteria = new Criteria(new Column("NCMDevices","RESOURCEID"),resourceId,QueryConstants.EQUAL);
        queryImpl.setCriteria(criteria);

        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        DataObject dobj = persistence.get(queryImpl);

        return dobj;
    }

    /**
     * Reloads the whole NCMClientProps table on every lookup; returns null for an unknown name.
     */
    public String getClientProps(String propertyName) throws Exception{
        return getAllClientProps().getProperty(propertyName);
    }

    public static Properties getAllClientProps() throws DataAccessException{
        Properties allClientProps = new Properties();

        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        // A null criteria fetches every row of the table.
        DataObject dataObject = persistence.get("NCMClientProps",(Criteria)null);
        Iterator it = dataObject.getRows("NCMClientProps");
        while(it.hasNext()){
            Row rr = (Row)it.next();
            // Properties is a Hashtable, so a row with a null name or value makes put throw
            // NullPointerException.
            allClientProps.put(rr.get("PROPERTYNAME"),rr.get("PROPERTYVALUE"));
        }
        return allClientProps;
    }

    public DataObject getClientPropsDO(String propertyName) throws Exception{
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        Criteria cri = new Criteria(new Column("NCMClientProps","PROPERTYNAME"),propertyName,QueryConstants.EQUAL);
        return persistence.get("NCMClientProps",cri);
    }

    /**
     * Sets PROPERTYVALUE on whatever rows the name criteria matched and writes them back in one
     * update.
     */
    public void updateClientProps(String propertyName,String propertyValue) throws Exception{
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        Criteria cri = new Criteria(new Column("NCMClientProps","PROPERTYNAME"),propertyName,QueryConstants.EQUAL);
        DataObject dataObject = persistence.get("NCMClientProps",cri);
        dataObject.set("NCMClientProps","PROPERTYVALUE",propertyValue);
        persistence.update(dataObject);
    }


    /**
     * Falls back in order: the configured from-address, then the configured recipient address,
     * then the fixed default above.
     */
    public String getDefaultFromAddress() throws Exception{
        String mailId = "noreply@mailhost.example";
        // Mail settings are cached in NmsUtil under key 1; they are loaded only when the cache has
        // no entry yet.
        Properties prop = (Properties)NmsUtil.mailServerDetailsHash.get(1);
        if(prop == null){
            NmsUtil.loadMailServerSettings();
            prop = (Properties)NmsUtil.mailServerDetailsHash.get(1);
        }
        if(prop != null){
            String fromEmailId = (String)prop.get("fromemailid") != null ? (String)prop.get("fromemailid") : "";
            String toEmailId = (String)prop.get("emailid") != null ? (String)prop.get("emailid") : "";
            if(fromEmailId != null && !"".equals(fromEmailId)){
                mailId = fromEmailId;
            }else if(toEmailId != null && !"".equals(toEmailId)){
                mailId = toEmailId;
            }
        }
        return mailId;
    }


    /**
     * Marks the current container transaction so that it can only roll back; this needs an active
     * transaction to succeed.
     */
    public static void markTransactionForRollback() throws Exception{
        DataAccess.getTransactionManager().setRollbackOnly();
    }


    /**
     * Any lookup failure is logged and gives null, unlike getDeviceGroupName, which lets
     * exceptions propagate.
     */
    public String getResourceName(Long resource_id) throws Exception {
           String resource_name = null;
           try{
        	   Row row = new Row("NCMDevices");
               row.set("RESOURCEID",resource_id);
               DataObject dobj = persistence.get("NCMDevices",row);
               resource_name = (String)dobj.getFirstValue("NCMDevices","RESOURCENAME");
           }
           catch (Exception e) {
        	   logger.log(Level.SEVERE, "### Exception while fetching resource name : " , e);
			}
           return resource_name;
    }

    public String getDeviceGroupName(Long dgId)throws Exception{
        Row row = new Row("NCMDeviceGroup");
        row.set("DEVICE_GROUP_ID",dgId);
        DataObject dobj = persistence.get("NCMDeviceGroup",row);
        return (String)dobj.getFirstValue("NCMDeviceGroup","DEVICE_GROUP_NAME");
    }


    /**
     * Parses each string with Long.parseLong, so a non-numeric or blank entry throws
     * NumberFormatException.
     */
    public static long[] getAsArr(String values[]) throws Exception{
		long[] resourceIdArr = new long[values.length];
        for (int i = 0; i < values.length; i++) {
			resourceIdArr[i] = Long.parseLong(values[i]);
		}
        return resourceIdArr;
    }

    /**
		* Returns the Array as a comma separated String
		* @param strArray
		* @return
		*/
		public static String getAsStringValue(String strArray[]) {
			// Joins with ", ", e.g. {"a","b","c"} gives "a, b, c"; an empty array gives "".
			String strValue = "";
			int len = strArray.length;
			for(int i=0;i<len;i++) {
				if(i > 0) {
					strValue = strValue + ", " + strArray[i];
				}
				else {
					strValue = strArray[i];
				}
			}
			return strValue;
		}

    public String getFormatedDateString(long dateValue){
        // Built per call: SimpleDateFormat is not thread-safe, and a local instance avoids sharing
        // it. The output uses a 12-hour clock with an AM/PM marker in the JVM default locale and
        // time zone.
        SimpleDateFormat sdf = new SimpleDateFormat("MMM d, yyyy hh:mm aaa");
        Date date = new Date(dateValue);
        return sdf.format(date);
    }

    /**
		 * Returns whether it is a DemoVersion of NCM/DMM or Product
		 *
		 * @return true/false
		 */
		public static boolean isDemo(String loggedInUserName) {
            // Standalone demos limit the restriction to the "demouser" login; otherwise any demo
            // build restricts every user.
            if(isStandAlone){
                if(NCMServerUtil.IS_DEMO && "demouser".equals(loggedInUserName))
                    return true;
            }else{
                  if(NCMServerUtil.IS_DEMO)
                        return true;
            }
            return false;

		}

    /**
    * Method to encode special characters in a string to html characters
    * @param input
    * @return The encoded string
    */
   public static String encodeToHtml( String input )
   {

       // encode the '&' otherwise all other replaces would be mess up with a little recursion
       input = input.replaceAll("&","&amp;");

       //Encode html and javascript (from other places)
       input = input.replaceAll("\"","&quot;");
       // Once '&' is escaped, entities made here are not escaped again, e.g. "a<b & c" becomes
       // "a&lt;b &amp; c"; newlines become <br> tags.
       input = input.replaceAll("<","&lt;");
       input = input.replaceAll(">","&gt;");
       input = input.replaceAll("\n", "<br>");

       return input;
  }

    /**
     * Returns the DataObject with the SNMPTraps Settings propertyNames
     * @return DataObject
     * @throws java.lang.Exception
     */
    public static DataObject getSNMPTrapSettingsDO()
            throws Exception {
        // Fetches only the three trap-related property rows in a single IN query;
        // getDefaultTrapSettings reads the result.
        final String[] propNames = {"TRAP_MGR_HOST","TRAP_MGR_PORT","TRAP_COMMUNITY"};
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        Criteria cri = new Criteria(new Column("NCMClientProps","PROPERTYNAME"),propNames,QueryConstants.IN);
        return persistence.get("NCMClientProps",cri);
    }


    /**
     * Parses the DO as returned from getSNMPTrapSettingsDO and returns a HashMap with values for
     * given properties
     * @param dObj
     * @return
     * @throws java.lang.Exception
     */
    public static HashMap getDefaultTrapSettings(DataObject dObj)
              throws Exception {
        // Copies host and port as they are. A property missing from the DataObject is absent from
        // the map rather than mapped to null.
        Iterator itr = dObj.getRows("NCMClientProps");
        Row clientPropRow = null;
        String propName = null, propValue = null;
        HashMap retValues = new HashMap();

        while(itr.hasNext()) {
            clientPropRow = (Row)itr.next();
            propName = (String) clientPropRow.get("PROPERTYNAME");
            propValue = (String) clientPropRow.get("PROPERTYVALUE");
            if(propName.equals("TRAP_MGR_HOST")){
                retValues.put("TRAP_MGR_HOST",propValue);
            }
            else if(propName.equals("TRAP_MGR_PORT")){
                retValues.put("TRAP_MGR_PORT",propValue);
            }
            else if(propName.equals("TRAP_COMMUNITY")){
                // Any non-empty community becomes NOT_TO_DISPLAY and an empty one stays "", so the
                // map never holds the real community string.
                propValue = (propValue.length()>0)?NOT_TO_DISPLAY:"";
                retValues.put("TRAP_COMMUNITY",propValue);
            }
        }
        return retValues;
    }



    /**
     * Finds the NCMColumnDetails rows of the named personality and returns the TABLE_NAME of the
     * first one; with no match it returns the fixed "UnknowTableName".
     */
    public String getHardwareTableNameForPersonality(String personality) throws Exception {

        SelectQuery sq = new SelectQueryImpl (new Table ("NCMColumnDetails"));
      	sq.addSelectColumn(new Column("NCMColumnDetails","*"));

        Join join = new Join("NCMColumnDetails","NCMPersonality",new String[] {"PERSONALITY_ID"},new String[] {"PERSONALITYID"},Join.INNER_JOIN);
        sq.addJoin(join);

        Criteria criteria = new Criteria(new Column("NCMPersonality","PERSONALITYNAME"),personality,QueryConstants.EQUAL);
        sq.setCriteria(criteria);

        DataObject dobj = persistence.get(sq);

        if (dobj.containsTable("NCMColumnDetails") ) {
            return (String) dobj.getFirstValue("NCMColumnDetails","TABLE_NAME");
        }
        else {
            return new String("UnknowTableName");   // this should not happen
        }

    }
     /**
     * Method to sort the elements of HashMap based on its seqence id and return a list
     * for the same field
     * @param sequenceMap Map containing the primarykeys and its corresponding sequenceId
     * @return List containing the columnNames in sorted order
     */
    public List getOrderedSequenceList(HashMap sequenceMap) throws Exception {

        // The inverted map goes from sequence id back to column name. With duplicate ids only the
        // last column seen is kept, so it appears once per duplicate and the other column is
        // dropped.
        HashMap invertMap = new HashMap();
        List sequenceList = new ArrayList();


        Object key=null;

        for (Iterator itr=sequenceMap.keySet().iterator(); itr.hasNext();) {
            key=  itr.next();
            invertMap.put(sequenceMap.get(key),key);
            sequenceList.add((sequenceMap.get(key)));
        }

        // Every value must be an Integer, as SEQUENCEID_MAP from getColumnDetailsForTable
        // provides; any other type makes toArray throw ArrayStoreException.
        Integer[] sortedArray=(Integer[])sequenceList.toArray(new Integer[sequenceList.size()]);
        Arrays.sort(sortedArray);

        List sortedList = new ArrayList();
        for (int i = 0; i <sortedArray.length; i++) {
            // The result follows ascending sequence id, e.g. {A=3, B=1, C=2} gives [B, C, A].
            sortedList.add(invertMap.get(sortedArray[i]));
        }

        return sortedList;

    }

    /**
     * Method to find the display name and sequence for a column from NCMColumnDetails table
     * corresponding to a personality
     * @param tableName
     * @return  A hashmap with key as DISPLAYNAME_MAP for the columnNames and the display names
     * and key as SEQUENCEID_MAP for the columnNames and the sequence id
     */
    public HashMap getColumnDetailsForTable(String tableName) throws Exception {

        // Builds both maps keyed by COLUMN_NAME in one pass; the SEQUENCEID_MAP entry is what
        // getOrderedSequenceList sorts.
        Criteria criteria = new Criteria(new Column("NCMColumnDetails","TABLE_NAME"),tableName,QueryConstants.EQUAL);
        DataObject dobj = persistence.get("NCMColumnDetails",criteria);
        Row row= null;
        HashMap displayMap = new HashMap();
        HashMap sequenceMap= new HashMap();
        for(Iterator itr = dobj.getRows("NCMColumnDetails");itr.hasNext();) {
            row = (Row)itr.next();
            displayMap.put(row.get("COLUMN_NAME"),row.get("DISPLAY_NAME"));
            sequenceMap.put(row.get("COLUMN_NAME"),row.get("SEQUENCEID"));
         }

        HashMap resultMap = new HashMap();
        resultMap.put("DISPLAYNAME_MAP",displayMap);
        resultMap.put("SEQUENCEID_MAP",sequenceMap);
        return resultMap;


    }

    // ##### for License ###############
	 private static  String msgToDisplay = "";
	 /**
	  * License display state: written by doLVCheck and read through the static getters below.
	  * These initializers run before the later static block because Java runs static initializers
	  * in source order.
	  */
	 private static  boolean anythingToDisplay = false;
	 private static  boolean amsMsgDisplay = false;
	 private static boolean isCrackUser = false;
	 private static String userType = "";


	 private static String amsMsgToDisplay = "";
	 private static String remainingAMSDays = "";

	 private static long remainingLicenseDays = -1;

	 public static boolean isAnyMsgToDisplay()
	 {
		return anythingToDisplay;
	 }

	 public static boolean isAMSMsgToDisplay(){
		 return amsMsgDisplay;
	 }

	public static boolean showAMSMessage(){
		return showAMSMessage;
	}

	public static boolean isCrackUser()
	{
		return isCrackUser;
	}

	 public static String getMsgToDisplay()
	 {
		return msgToDisplay;
	 }

	public static String getAMSMsgToDisplay()
	{
	    return amsMsgToDisplay;
  	}

	public static String getUserType()
	{
		return userType;
	}

	public static long getRemainingLicenseDays(){
		return remainingLicenseDays;
	}

	public static String getRemainingAMSDays(){
		return remainingAMSDays;
	}

	 static{

        // Runs the license check once at class load; callers can invoke doLVCheck again to refresh
        // the fields.
        doLVCheck();
	 }
	 public static void doLVCheck()
     {
		 // Only these four fields are reset. The AMS message, its flag and remainingAMSDays keep
		 // whatever an earlier call left unless a branch below overwrites them.
		 msgToDisplay = "";
		 anythingToDisplay = false;
		 isCrackUser = false;
		 userType = "";

		 Wield wield = (Wield)LicenseFrameWorkAPI.getInstance().getLicenseObject();
		 // Without a license object, userType stays "" and every message stays empty.
		 if(wield == null)
			 return;
		 userType = wield.getUserType();

		 remainingLicenseDays = LicenseUtil.getInstance().getRemainingEvalutionDaysForAddon("NCM");

		 showAMSMessage = Boolean.parseBoolean(System.getProperty("check.ncm.showamsmessage"));
		try{

			// Trial license ("T"): shows the days left, or the expired-trial text once the count
			// reaches 0 or below and the license is not bare.
			if(userType != null && userType.equals("T")) {
				msgToDisplay = MessageFormat.format(NmsUtil.GetString("ncm.client.util.trailversion.1"), remainingLicenseDays);
		         if ((remainingLicenseDays <= 0) && !wield.isBare()) {
			         msgToDisplay = NmsUtil.GetString("ncm.client.util.trailversion.2");
		         }
			}
			else if(userType != null && userType.equals("R")) {
				// Registered license ("R"): the AMS day count defaults to 10000 when no AMS expiry
				// is known, so no AMS message is produced in that case.
				String companyName =(String) wield.getCompanyName();
				remainingAMSDays = getAmsRemainingdaysToExpire();
				long remainingAMSdays =10000;
			    if(!remainingAMSDays.equals(""))
			    	remainingAMSdays = Long.parseLong(remainingAMSDays);

				// A license registered to this fixed company name is flagged through isCrackUser
				// and given the invalid-license message instead of any expiry text.
				if ((companyName.equals("SHOCK TEAM"))){
			               msgToDisplay = NmsUtil.GetString("ncm.client.util.invalidlicense");
					             isCrackUser = true;
				}
				else if(remainingLicenseDays==-2){
					remainingLicenseDays = 1000;
                    // The AMS warning covers 1 to 30 days, e.g. 12 days left formats the message
                    // with 12; 0 or fewer days gives the AMS-expired text instead.
                    if((remainingAMSdays <= 30) && (remainingAMSdays > 0) ){
						amsMsgToDisplay =  MessageFormat.format(NmsUtil.GetString("ncm.client.util.amsexpiry"), remainingAMSdays);
                   }
					if (remainingAMSdays <= 0) {
						amsMsgToDisplay = NmsUtil.GetString("ncm.client.util.amsexpiry1");
					}
                    logger.finest("The ams msg to display is--"+ amsMsgToDisplay+"remaining dayis- "+remainingAMSdays);

                }

		        else if(remainingLicenseDays <= 30){
					msgToDisplay = MessageFormat.format(NmsUtil.GetString("ncm.client.util.registeredlicenseexpiry"), remainingLicenseDays);
				   if((remainingAMSdays <= 30) && (remainingAMSdays > 0) ){
					   amsMsgToDisplay = MessageFormat.format(NmsUtil.GetString("ncm.client.util.amsexpiry"), remainingAMSdays);
				   }
				    if (remainingAMSdays <= 0) {
						amsMsgToDisplay = NmsUtil.GetString("ncm.client.util.amsexpiry1");
					}
                logger.finest("The ams msg to display is--"+ amsMsgToDisplay+"remaining dayis- "+remainingAMSdays);
			    }
			}

			else if(userType != null && userType.equals("F")) {
				msgToDisplay = NmsUtil.GetString("ncm.client.util.freeversion");
		   }

			  // The display flags are derived from message length, so an empty resource string
			  // leaves its flag false.
			  if(msgToDisplay.length() > 0 )
			        anythingToDisplay = true;
			    if(amsMsgToDisplay.length() > 0)
				    	amsMsgDisplay = true;
		}
		catch(Exception e){
			// Any failure, such as an unparsable AMS day count, is logged. Fields already set
			// before the failure keep their values.
			logger.log(Level.SEVERE, "Issue while license check " +e.getMessage());
		}


	}



		/**
		 * Reads the "Expiry" property of the license's AMS module; gives null when that module has
		 * no properties or reading fails.
		 */
		private static String getAMSExpiryString(){
				Wield wield = (Wield)LicenseFrameWorkAPI.getInstance().getLicenseObject();
				if(wield.getModuleProperties("AMS") != null){
					try {
						String amsexpiry=(String) wield.getModuleProperties("AMS").getProperty("Expiry");
						return amsexpiry;
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}
				return null;
		}
		public static String getAmsRemainingdaysToExpire(){
			String amsExpiry=getAMSExpiryString();
			String remDays ="";
			if(amsExpiry!=null){
				SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
				try{
					Date dt = (Date)dateFormat.parse(amsExpiry);
					// Integer division by the milliseconds in a day truncates toward zero, so 2.5
					// days ahead gives "2" and half a day past gives "0".
					long time = (dt.getTime() -System.currentTimeMillis() )/ 86400000L;
					remDays =String.valueOf(time);
				}catch (Exception e) {
					e.printStackTrace();
				}
			}
			// "" means no expiry was found or it could not be parsed as yyyy-MM-dd; doLVCheck
			// treats "" as no AMS limit.
			return remDays;
	    }



	 public void uploadFile(String supportFile,String fromAddress,String userMessage)throws Exception{
	    }


	    /**
	     * Deletes every regular file ending in ".zip" in the directory holding supportFile. A path
	     * with no separator or a missing directory throws, and the exception is logged at FINEST
	     * only.
	     */
	    private void cleanUpSupportLogsDirectory(String supportFile){
	        try{
	            String dirName = supportFile.substring(0,supportFile.lastIndexOf(File.separatorChar));

	            logger.log(Level.FINEST,"SupportLogs Directory Name : {0}",dirName);

	            File dirFile = new File(dirName);
	            File[] filesList = dirFile.listFiles();
	            File file = null;
	            String name = null;
	            boolean status = false;
	            for(int i=0;i<filesList.length;i++){
	                file =  filesList[i];
	                name = file.getName();
	                logger.log(Level.FINEST,"File Name is ({0})",name);

	                if( file.exists() && file.isFile() && (file.getPath()).endsWith(".zip")){
	                    status = file.delete();
	                    logger.log(Level.FINEST,"File ({0}) deletion status {1}",new Object[]{name,Boolean.valueOf(status)});
	                }
	            }
	        }catch(Exception e){
	            logger.log(Level.FINEST,"Exception while cleaning up the SupportLogs directory. : {0}",e);
	        }
	    }

	    /**
	     * Same query as the two-argument form with no user restriction.
	     */
	    public DataObject getNCMData(Long resourceID) throws Exception {
		   return getNCMData(resourceID,null);
       }
	    /**
	     * Device row plus its operation state; the inner join gives an empty result when the
	     * device has no NCMOperationStateHolder row.
	     */
	    public DataObject getNCMLastOperationData(Long resourceID)throws Exception {
		   
	    	SelectQuery sq = new SelectQueryImpl( new Table("NCMDevices"));
			sq.addSelectColumn( new Column("NCMDevices","*") );
			sq.addSelectColumn( new Column("NCMOperationStateHolder","*") );
			
			Join join  = new Join("NCMDevices", "NCMOperationStateHolder", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"},Join.INNER_JOIN);
	          sq.addJoin(join);
				
			   Criteria criteria = new Criteria(new Column("NCMDevices","RESOURCEID"),resourceID,QueryConstants.EQUAL);
		       sq.setCriteria(criteria);
		       return persistence.get(sq);
       }
	    /**
	     * Loads everything the device pages need in one query. Inner joins require the device to
	     * have rows in the state, resource, interface/IP, vendor, credential and personality
	     * tables, or the result is empty. The left-joined protocol, syslog, conflict, compliance,
	     * managed-state and tag tables may be missing.
	     */
	    public DataObject getNCMData(Long resourceID,Long loginId) throws Exception {
	        SelectQuery sq = new SelectQueryImpl( new Table("NCMDevices"));
            sq.addSelectColumn( new Column("NCMDevices","*") );
            sq.addSelectColumn( new Column("NCMResourcesInfo","*") );
            sq.addSelectColumn( new Column("NCMResource","*") );
            sq.addSelectColumn( new Column("NCMVendorDevice","*") );
            sq.addSelectColumn( new Column("NCMVendor","*") );
            sq.addSelectColumn( new Column("NCMResourceStateHolder","*") );
            sq.addSelectColumn( new Column("NCMOperationStateHolder","*") );
            sq.addSelectColumn( new Column("NEComponent","*") );
            sq.addSelectColumn( new Column("NEInterface","*") );
            sq.addSelectColumn( new Column("IPv4Address","*") );
            sq.addSelectColumn( new Column("NCMCredentialValidity","*") );
            sq.addSelectColumn( new Column("NCMClientOperationStatus","*"));
            sq.addSelectColumn( new Column("NCMClientResourceStatus","*"));
            sq.addSelectColumn( new Column("NCMSyslogTrackingState","*"));
						sq.addSelectColumn( new Column("NCMDeviceTemplate","*") );
						sq.addSelectColumn( new Column("NCMPersonality","*"));
            sq.addSelectColumn( new Column("NCMResourcesConfConflict","*"));
            sq.addSelectColumn( new Column("NCMResourceCompStatus","*"));
	    		sq.addSelectColumn(new Column("ManagedStateHolder","*"));
	    		sq.addSelectColumn(new Column("NCMDeviceSyslogTemplate","*") );
	    		sq.addSelectColumn(new Column("NCMTagResource","*") );
	    		sq.addSelectColumn(new Column("NCMTag","*") );
            sq.addSelectColumn(new Column("NCMResourcesProtocol","*"));             //NO I18N
            sq.addSelectColumn(new Column("NCMProtocolCombination","*"));           //NO I18N

            Join join  = new Join("NCMDevices", "NCMResourcesProtocol", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"},Join.LEFT_JOIN);//NO I18N
                        sq.addJoin(join);

            join  = new Join("NCMResourcesProtocol", "NCMProtocolCombination", new String[]{"DEVICEPROTOCOLID"}, new String[]{"DEVICEPROTOCOLID"},Join.LEFT_JOIN);//NO I18N
                        sq.addJoin(join);

            join  = new Join("NCMDevices", "NCMResourceStateHolder", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"},Join.INNER_JOIN);//NO I18N
                        sq.addJoin(join);

            join  = new Join("NCMDevices", "NCMResource", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"},Join.INNER_JOIN);
                        sq.addJoin(join);

            join  = new Join("NCMDevices", "NCMOperationStateHolder", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"},Join.INNER_JOIN);
                        sq.addJoin(join);

            join  = new Join("NCMDevices", "NEComponent", new String[]{"RESOURCEID"}, new String[]{"NETWORKELEMENTID"},Join.INNER_JOIN);
                        sq.addJoin(join);

            join  = new Join("NEComponent", "NEInterface", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"},Join.INNER_JOIN);
                        sq.addJoin(join);

            join  = new Join("NEInterface", "IPv4Address", new String[]{"NEINTERFACEADDRESSID"}, new String[]{"ADDRESSID"},Join.INNER_JOIN);
                        sq.addJoin(join);

            // Joins on both OPERATIONTYPE and OPERATIONSTATUS, so only status combinations that
            // have a client-side entry come through.
            join  = new Join("NCMOperationStateHolder", "NCMClientOperationStatus", new String[]{"OPERATIONTYPE", "OPERATIONSTATUS"}, new String[]{"OPERATIONTYPE", "OPERATIONSTATUS"},Join.INNER_JOIN);
                        sq.addJoin(join);

            join  = new Join("NCMResourceStateHolder", "NCMClientResourceStatus", new String[]{"STATUS"}, new String[]{"STATUS"},Join.INNER_JOIN);
                        sq.addJoin(join);

            join  = new Join("NCMDevices", "NCMSyslogTrackingState", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"},Join.LEFT_JOIN);
            sq.addJoin(join);


            join  = new Join("NCMDevices", "NCMResourcesInfo", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"},Join.INNER_JOIN);
                        sq.addJoin(join);

            join  = new Join("NCMResourcesInfo", "NCMVendorDevice", new String[]{"DEVICETEMPLATEID"}, new String[]{"DEVICETEMPLATEID"},Join.INNER_JOIN);
                                sq.addJoin(join);

            join  = new Join("NCMVendorDevice", "NCMVendor", new String[]{"VENDORID"}, new String[]{"VENDORID"},Join.INNER_JOIN);
                                sq.addJoin(join);


            join  = new Join("NCMResourcesInfo", "NCMCredentialValidity", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"},Join.INNER_JOIN);
                        sq.addJoin(join);

                        join  = new Join("NCMResourcesInfo", "NCMDeviceTemplate", new String[]{"DEVICETEMPLATEID"}, new String[]{"DEVICETEMPLATEID"},Join.INNER_JOIN);
                        sq.addJoin(join);

                        join  = new Join("NCMDeviceTemplate", "NCMDevicePersonality", new String[]{"DEVICETEMPLATEID"}, new String[]{"DEVICETEMPLATEID"},Join.INNER_JOIN);
                        sq.addJoin(join);

                        join  = new Join("NCMDevicePersonality", "NCMPersonality", new String[]{"PERSONALITYID"}, new String[]{"PERSONALITYID"},Join.INNER_JOIN);
                        sq.addJoin(join);

            join  = new Join("NCMResourcesInfo", "NCMResourcesConfConflict", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"},Join.LEFT_JOIN);
                        sq.addJoin(join);

            join  = new Join("NCMDevices", "NCMResourceCompStatus", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"},Join.LEFT_JOIN);
                        sq.addJoin(join);

            join  = new Join("NCMDevices", "NCMResourceCustomColumn", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"},Join.LEFT_JOIN);
                        sq.addJoin(join);

    		join  = new Join("NCMDevices", "ManagedStateHolder", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"},Join.LEFT_JOIN);
                        sq.addJoin(join);
    		
    		join  = new Join("NCMResourcesInfo", "NCMDeviceSyslogTemplate", new String[]{"DEVICETEMPLATEID"}, new String[]{"DEVICETEMPLATEID"},Join.LEFT_JOIN);
            sq.addJoin(join);
            
    		join  = new Join("NCMDevices", "NCMTagResource", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"},Join.LEFT_JOIN);
            sq.addJoin(join);

    		// The column names differ on the two sides: TAG_ID in NCMTagResource matches TAGID in
    		// NCMTag.
    		join  = new Join("NCMTagResource", "NCMTag", new String[]{"TAG_ID"}, new String[]{"TAGID"},Join.LEFT_JOIN);
            sq.addJoin(join);

            Criteria criteria = new Criteria(new Column("NCMDevices","RESOURCEID"),resourceID,QueryConstants.EQUAL);
            // With a login id, the result is further limited to devices that NCMUserMgmtUtil
            // allows for that user, so a device outside the user's scope gives an empty result.
            if(loginId != null) {
            	Criteria userCri = NCMUserMgmtUtil.getInstance().getDeviceCriteriaForUser(loginId);
            	logger.finest("User Criteria is : "+ userCri);
            	criteria = criteria.and(userCri);
            }
            sq.setCriteria(criteria);
            return persistence.get(sq);
	    }

	    /**
	     * Walks device template, then personality, then display view to find the InterfaceProp
	     * view of the device's personality; null when there is no such view.
	     */
	    public String getInterfaceViewName(Long resourceID) throws Exception {
	        SelectQuery sq = new SelectQueryImpl(new Table("NCMDisplayPersonalityView"));
	        sq.addSelectColumn(new Column("NCMDisplayPersonalityView", "*"));
	        sq.addJoin(new Join("NCMDisplayPersonalityView", "NCMPersonality", new String[]{"PERSONALITY"}, new String[]{"PERSONALITYNAME"}, 2));
	        sq.addJoin(new Join("NCMPersonality","NCMDevicePersonality", new String[]{"PERSONALITYID"}, new String[]{"PERSONALITYID"}, 2));
			sq.addJoin(new Join("NCMDevicePersonality","NCMResourcesInfo", new String[]{"DEVICETEMPLATEID"}, new String[]{"DEVICETEMPLATEID"}, 2));
			Criteria cri = new Criteria(new Column("NCMResourcesInfo","RESOURCEID"),resourceID,QueryConstants.EQUAL);
	        cri = cri.and(new Criteria(new Column("NCMDisplayPersonalityView","VIEWTYPE"),"InterfaceProp",QueryConstants.EQUAL));
	        sq.setCriteria(cri);
	        DataObject dobj = persistence.get(sq);
	        String interfacceViewName = null;
	        if(dobj.containsTable("NCMDisplayPersonalityView")) {
	            interfacceViewName = (String)dobj.getFirstValue("NCMDisplayPersonalityView", "VIEWNAME");
	        }
	        return interfacceViewName;
	    }

	    public HashMap getConfigCount(Long resourceId) throws Exception {
	    	HashMap configMap = new HashMap();
	  	  SelectQuery sq = new SelectQueryImpl( new Table("NCMConfigFileVersion"));
	  	  // One count query reused for two criteria on the same connection: first the Running
	  	  // files, then the Startup files of the device.
	  	  sq.addSelectColumn( new Column("NCMConfigFileVersion","VERSION_ID").count() );

	  	  sq.addJoin( new Join("NCMConfigFileVersion", "NCMConfigFile", new String[]{"FILE_ID"}, new String[]{"FILE_ID"},Join.INNER_JOIN) );
	  	 sq.addJoin( new Join("NCMConfigFile", "NCMResourceConfigFile", new String[]{"FILE_ID"}, new String[]{"FILE_ID"},Join.INNER_JOIN) );

	  	Criteria cri = new Criteria(new Column("NCMResourceConfigFile","RESOURCEID"),resourceId,QueryConstants.EQUAL);
		 Criteria criRunning = cri.and(new Criteria(new Column("NCMConfigFile","FILE_TYPE"),"Running",QueryConstants.EQUAL)); //NO I18N
		 Criteria criStartup = cri.and(new Criteria(new Column("NCMConfigFile","FILE_TYPE"),"Startup",QueryConstants.EQUAL)); //NO I18N
		 RelationalAPI relapi = RelationalAPI.getInstance();
		 Connection conn = null;
		 DataSet ds1 = null, ds2 = null;
		 try {
			 conn = relapi.getConnection();
			 sq.setCriteria(criRunning);
			 ds1 = relapi.executeQuery(sq, conn);
			 
			 // A COUNT query returns one row, so each key is set once; if an exception occurs the
			 // missing counts are simply absent from the map.
			 while(ds1.next()) {
				 configMap.put("RUNNING_COUNT", ds1.getValue(1));
			 }
			 sq.setCriteria(criStartup);
			 ds2 = relapi.executeQuery(sq, conn);
			 
			 while(ds2.next()) {
				 configMap.put("STARTUP_COUNT", ds2.getValue(1));
			 }
		 } catch(Exception ex) { 
			 logger.log(Level.SEVERE,"Exception while fetching config count"+ex);
		 } finally {
			 // Data sets and the connection are closed in the finally block, whether the queries
			 // succeed or fail.
			 NCMServerUtil.closeDataSet(ds2);
			 NCMServerUtil.closeDataSet(ds1);
			 NCMServerUtil.closeConnection(conn);
		 }
		 return configMap;

	    }
	    
	    /**
	     * Counts the device's NCMResourceDraft rows with a direct JDBC query; returns 0 when the
	     * query fails.
	     */
	    public int getDraftCount(Long resourceId) throws Exception {
	    	HashMap configMap = new HashMap();
	    	  SelectQuery sq = new SelectQueryImpl( new Table("NCMResourceDraft"));//NO I18N
	    	  sq.addSelectColumn( new Column("NCMResourceDraft","RESOURCEID").count() );//NO I18N

	    	  Criteria criteria = new Criteria(new Column("NCMResourceDraft","RESOURCEID"),resourceId,QueryConstants.EQUAL);//NO I18N
	    	  sq.setCriteria(criteria);
			 RelationalAPI relapi = RelationalAPI.getInstance();
			 Connection conn = null;
			 DataSet ds = null;
			 int draftCount = 0;
			 try {
				 conn = relapi.getConnection();
				 ds = relapi.executeQuery(sq, conn);
				 while(ds.next()) {
					 // The cast assumes the driver returns the count as an Integer.
					 draftCount = (Integer) ds.getValue(1);
				 }
			 } catch(Exception ex) {
				 logger.log(Level.SEVERE,"Exception while fetching draft count"+ex);
			 } finally {
				 NCMServerUtil.closeDataSet(ds);
				 NCMServerUtil.closeConnection(conn);
			 }
			 return draftCount;
		    
	 }

    public Long[] getAsLongArray (long [] resourceIds) {

        int len = resourceIds.length;
         Long [] resIdArr = new Long[len];

         for (int i =0; i< len; i ++) {
                resIdArr[i] = new Long (resourceIds[i]);
         }
        return resIdArr;
    }

    /**
     * True as soon as any NCMResourceConfigFile row exists for the device, whatever its file type.
     */
    public boolean isResourceBackedup(Long resourceId) throws Exception{
        Criteria cri = new Criteria(new Column("NCMResourceConfigFile","RESOURCEID"),resourceId,QueryConstants.EQUAL);
        DataObject dObj = NCMLookupUtil.getInstance().getPersistence().get("NCMResourceConfigFile",cri);
        if(dObj.isEmpty())
            return false;
        return true;
    }

  /**
   * Sorts by EXECUTEDON with ascending set to false and keeps only the first row, so this is the
   * latest FAILURE audit id; null when the device has none.
   */
  public Long getFailureOperationAuditID(Long resourceId)throws Exception{
          SelectQuery sq = new SelectQueryImpl(new Table("NCMOperationAudit"));
          sq.addSelectColumn(new Column("NCMOperationAudit","OPERATION_AUDIT_ID"));
          SortColumn sortColumn = new SortColumn("NCMOperationAudit","EXECUTEDON",false);
          sq.addSortColumn(sortColumn);

          Criteria cri = new Criteria(new Column("NCMOperationAudit","RESOURCEID"),resourceId,QueryConstants.EQUAL);
          cri = cri.and(new Criteria(new Column("NCMOperationAudit","OPERATIONSTATUS"),"FAILURE",QueryConstants.EQUAL)); //NO I18N
          sq.setCriteria(cri);
          sq.setRange(new Range(0,1));

          DataObject dobj = persistence.get(sq);
          if(!dobj.isEmpty())
              return (Long)dobj.getFirstValue("NCMOperationAudit","OPERATION_AUDIT_ID");
          return (Long)null;
  }


/**
 * Writes one option per index, using the value from valueList and the display key from
 * displayList, resolved through NmsUtil.GetString. displayList must be at least as long as
 * valueList.
 */
public static void fillOptionTags(JspWriter out,List valueList,List displayList,String selectedValue) throws Exception{
        for(int i=0; i<valueList.size(); i++){
            String value = (String)valueList.get(i);
            String display = (String)displayList.get(i);
            display = NmsUtil.GetString(display).trim();
            if(value.equals(selectedValue))
                out.print("<option value=\""+value+"\""+"selected>"+display+"</option>");    //NO I18N
            else
                out.print("<option value=\""+value+"\">"+display+"</option>");    //NO I18N
        }
    }

    /**
     * Walks keyMap in insertion order; an entry whose value is not "true" opens an optgroup
     * labelled with the key, and an entry valued "true" becomes a selectable option.
     */
    public static void fillOptionTags(JspWriter out,LinkedHashMap keyMap,HashMap displayMap,String selectedValue) throws Exception{
    	for (Iterator it=keyMap.keySet().iterator(); it.hasNext(); ) {
    	      String viewName = (String)it.next();//I18N_TBD
            String display = (String)displayMap.get(viewName);
            display = NmsUtil.GetString(display).trim();
            if(!(keyMap.get(viewName).equals("true"))){
            	out.println("<optgroup class=\"listboxdottedline\" label=\""+ viewName +"\">");//NO I18N
    		}else{
	            if(viewName.equals(selectedValue))
	                out.print("<option value=\""+viewName+"\""+"selected>"+display+"</option>");    //NO I18N
	            else
	                out.print("<option value=\""+viewName+"\">"+display+"</option>");    //NO I18N
    		}
    	}
    }
    
    /**
     * Reports whether the sysOID is registered. A failed query also returns true, so callers treat
     * the OID as existing.
     */
    public static boolean isOidExists(String oid) {
    	SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("NCMDeviceSysOID"));
        queryImpl.addSelectColumn(new Column("NCMDeviceSysOID","*"));
        Criteria c = new Criteria(new Column("NCMDeviceSysOID","SYSOID"), oid, QueryConstants.EQUAL);
        queryImpl.setCriteria(c);

        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        try {
        	DataObject dataObject = persistence.get(queryImpl);
        	if(!dataObject.isEmpty()) {
				return true;
			}
        	else {
        		return false;
        	}
        }
        catch(Exception e) {
            e.printStackTrace();
            return true;
        } 
    }
    
    /**
     * Returns whether NCMDeviceEOL holds no rows; a read failure is logged at FINEST only.
     */
    public static boolean isEOLTableEmpty() {
    	Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
    	SelectQuery sq = new SelectQueryImpl(new Table("NCMDeviceEOL"));
		sq.addSelectColumn(new Column("NCMDeviceEOL", "*"));
		DataObject tempDobj = null;
		try {
			tempDobj = persistence.get(sq);
		}catch(Exception ee) {
			logger.finest("Exception while reading the EOLTable"+ee);
		}
		return tempDobj.isEmpty();
    }
    
    /**
     * Same check as isEOLTableEmpty, against NCMDeviceNotEOL.
     */
    public static boolean isNotEOLTableEmpty() {
    	Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
    	SelectQuery sq = new SelectQueryImpl(new Table("NCMDeviceNotEOL"));
		sq.addSelectColumn(new Column("NCMDeviceNotEOL", "*"));
		DataObject tempDobj = null;
		try {
			tempDobj = persistence.get(sq);
		}catch(Exception ee) {
			logger.finest("Exception while reading the NOTEOLTable"+ee);
		}
		return tempDobj.isEmpty();
    }
    
    /**
     * These three methods delegate to NCMFileSecurityUtil and return its result unchanged.
     */
    public static String decrypt(String encryptedData) {
  		return NCMFileSecurityUtil.decrypt(encryptedData);
  	}
    
    public static boolean crypto(int cipherMode, File inputFile, File outputFile) {
    	return NCMFileSecurityUtil.crypto(cipherMode, inputFile, outputFile);
    }
    
    public static String encryptString(int cipherMode, String str) {
      	return NCMFileSecurityUtil.encryptString(cipherMode, str);
      }
    
	public long[] getStringAsLongArray(String str) {
		// split drops trailing empty strings, so "1,2," gives length 2; an empty middle segment
		// stays 0, e.g. "1,,3" gives [1, 0, 3].
		String[] arr = str.split(",");
		int len = arr.length;
		long[] returnArr = new long[len];
		for(int i = 0; i < len; i++) {
			if (arr[i] == null || arr[i].length() == 0) {
				continue;
			}
			// The Long constructor does not trim, so " 2" throws NumberFormatException.
			Long longVal = new Long(arr[i]).longValue();
			returnArr[i] = longVal;
		}
		return returnArr;
	}
	
	/**
	 * Returns "" when the device has no Backup operation row. Otherwise it returns the backup
	 * status, except that NOTSTARTED on a NOTREADY resource becomes NOCREDENTIAL.
	 */
	public String getBackupOperationalStatus(Long resourceId) throws DataAccessException {
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();


		String bkpStatusValue = new String();
          SelectQuery queryImpl = new SelectQueryImpl(new Table("NCMOperationStateHolder"));
          queryImpl.addSelectColumn(new Column("NCMOperationStateHolder","RESOURCEID"));
          queryImpl.addSelectColumn(new Column("NCMOperationStateHolder","OPERATIONTYPE"));
          queryImpl.addSelectColumn(new Column("NCMOperationStateHolder","OPERATIONSTATUS"));
        	  
          Join join = new Join("NCMOperationStateHolder","NCMResourceStateHolder",new String[] {"RESOURCEID"},new String[] {"RESOURCEID"},Join.INNER_JOIN);
          queryImpl.addJoin(join);
      
          queryImpl.addSelectColumn(new Column("NCMResourceStateHolder","RESOURCEID"));
          queryImpl.addSelectColumn(new Column("NCMResourceStateHolder","STATUS"));

          Criteria criteria = new Criteria(new Column("NCMOperationStateHolder","RESOURCEID"),resourceId,QueryConstants.EQUAL);
          Criteria bkpCriteria = new Criteria(new Column("NCMOperationStateHolder","OPERATIONTYPE"),"Backup",QueryConstants.EQUAL); //NO I18N
          queryImpl.setCriteria(criteria.and(bkpCriteria));
		DataObject dobj = persistence.get(queryImpl);

		if(!dobj.isEmpty()){
        	 bkpStatusValue = (String)dobj.getFirstValue("NCMOperationStateHolder","OPERATIONSTATUS");
        	if(bkpStatusValue.equals(bKP_NOTSTARTED)){
	             String resStatus = (String)dobj.getFirstValue("NCMResourceStateHolder","STATUS");
	             if(resStatus.equals(rESOURCESTATEHOLDER_NOTREADY))
	            		bkpStatusValue = bKP_CRED_NOT_SUPPLIED;
        		else
        		   bkpStatusValue = bKP_NOTSTARTED;
        	}
         }
         return bkpStatusValue;
	}
    



}
