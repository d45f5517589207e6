/*
 * Answers role and access questions for the network configuration module. Building the lazily
 * created singleton fetches two persistence handles and reads two API restriction lists, which
 * isAPIRestricted later checks against a login's Operator or read-only admin (power user) role
 * from UserUtil. Device visibility starts in getDeviceCriteriaForUser, which turns a login's
 * device-group, specific-device or tag assignment into a Criteria.
 * getAvailableResourcesInfoForUser runs that criteria against the device query from
 * getResourceSelectQuery, and the isResourceAccessRestricted overloads compare requested IDs with
 * the resulting map, with admins skipping the lookup. Device groups, advanced reports and
 * per-login approval request counts, which are held in the framework cache, are filtered or looked
 * up by login ID in the same way.
 */
package com.adventnet.ncm.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.util.QueryUtil;
import com.adventnet.me.itom.framework.usermgmnt.ITOMAAAUtil;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.me.opmanager.server.util.UserUtil;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.FileUtil;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.nms.util.FileConstants;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.ReadOnlyPersistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.cache.CacheManager;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

public class NCMUserMgmtUtil{

    private static Logger logger = Logger.getLogger(NCMUserMgmtUtil.class.getName());
    /**
     * Both handles are assigned by the constructor from NCMLookupUtil. The writable one serves the
     * device map and getLoginName(Long). The read-only cached one serves the AaaLogin name and ID
     * lookups and getDeviceCriteriaForUser.
     */
    private static Persistence persistence = null;
    private static ReadOnlyPersistence cachedPersistence = null;
    private static NCMUserMgmtUtil ncmUserMgmtUtil = null;
    /**
     * These hold the method names denied to Operators and to power users. They stay empty until
     * the singleton is built, then each is replaced by the lines of its restriction file.
     */
    private static List<String> operatorRestricted = new ArrayList<>();
    private static List<String> powerUserRestricted = new ArrayList<>();

    /**
     * If either lookup or a file read throws here, getInstance passes the exception on and leaves
     * the singleton unset, so the next call tries the whole construction again.
     */
    private NCMUserMgmtUtil() throws Exception{
        persistence = NCMLookupUtil.getInstance().getPersistence();
        cachedPersistence=NCMLookupUtil.getInstance().getCachedPersistence();
        processAPIRestriction();
    }

    private void processAPIRestriction(){
        // Each line read becomes one list entry, and isAPIRestricted compares whole entries with
        // the method name. A file therefore lists one method name per line.
        operatorRestricted = FileUtil.getInstance().readFileLines(FileConstants.NCM_OPER_RESTR_API_FILE);
        powerUserRestricted = FileUtil.getInstance().readFileLines(FileConstants.NCM_POWER_RESTR_API_FILE);
    }

    public static NCMUserMgmtUtil getInstance() throws Exception{
        // The instance is built on the first call, and every later call returns that same instance
        // with the lists loaded at that time.
        if(ncmUserMgmtUtil == null){
            ncmUserMgmtUtil = new NCMUserMgmtUtil();
        }
        return ncmUserMgmtUtil;
    }
    
    /**
     * Getter to decide whether the corresponding API is restricted for Operator/Poweruser 
     * @param methodName
     * @param loginId
     * @return
     */
    public boolean  isAPIRestricted(String methodName, Long loginId){
        // A method name in the operator list blocks only logins holding Operator, and one in the
        // power user list blocks only read-only admins. A login with neither role is never
        // restricted. Example: with X listed only for operators, a power user calling X gets
        // false.
        if(getOperatorRestrictedAPIs().contains(methodName) && isOperator(loginId)){
            return true;
        }else if(getPowerUserRestrictedAPIs().contains(methodName) && isPowerUser(loginId)){
            return true;
        }else{
            return false;
        }
    }
    
    /**
     * API which returns the list of API's which are restricted for Operator
     * @return List<String>
     */
    public List<String> getOperatorRestrictedAPIs() {
        return operatorRestricted;
    }
    
    /**
     * API which returns the list of API's which are restricted for Poweruser
     * @return List<String>
     */
    public List<String> getPowerUserRestrictedAPIs() {
        return powerUserRestricted;
    }
    /**
     * True only when the user role is Administrator and that he is not a power user
     * @param loginid
     * @return boolean
     */
   
    public boolean isAdminServer(Long loginid) {
	List<String> role = null;
        boolean isAdminServer=false;
        try
        {
	    // The role names are matched exactly, so only the string "Administrator" counts.
	    role = UserUtil.getInstance().getRoleListForLoginId(loginid);
            isAdminServer=role.contains("Administrator");
            // Power users are excluded even when they also hold Administrator. Example: a login
            // with roles [Administrator] that is also a read-only admin gives false. Any
            // exception, including one from a missing role list, gives false.
            return (isAdminServer && !(getInstance().isPowerUser(loginid)));
        }
        catch(Exception e)
        {
            logger.log(Level.SEVERE, "### Exception in checking ncm admin user : ", e);
            return false;
        }
    }
    
    /**
     * True when the user is a read-only admin (power user)
     * @param loginid
     * @return boolean
     */
    public boolean isPowerUser(Long loginid){
        try {
            // This delegates to UserUtil's read-only admin check. A failure is logged and treated
            // as not a power user.
            return UserUtil.getInstance().isROAdmin(loginid);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "### Exception in checking ncm restricted user : ", e);
            return false;
        }
    }
    /**
     * Method which identifies whether the user is an operator or not
     * @param loginid
     * @return boolean
     */
    public boolean isOperator(Long loginid) {
        List<String> role = null;
        boolean isOperator = false;
        try {
            // Only a DataAccessException is caught here, and the flag then stays false, so a
            // failed lookup reads as "not an operator".
            role = UserUtil.getInstance().getRoleListForLoginId(loginid);
            isOperator = role.contains("Operator");
        }
        catch (DataAccessException e) {
            e.printStackTrace();
        }
        return isOperator;
    }
    /**Method which identifies whether the user's apikey holds Operator Role or not
     * @param apikey
     * @return boolean
     */
    public boolean isOperator(String apiKey) {
        List<String> role = null;
        try {
            // Here the roles are looked up by API key instead of by login ID. A
            // DataAccessException falls through to the false at the end.
            role = UserUtil.getInstance().getRoleListForApiKey(apiKey);
            return role.contains("Operator");
        }
        catch (DataAccessException e) {
            e.printStackTrace();
        }
        return false;
    }
    /**
     * Used to check if the role is either Admin or PowerUser
     * @param loginID
     * @return boolean
     */
    public boolean isAdminRoleUser(Long loginID)
    {
      try {
          // isAdminServer leaves out power users, so the second test is what lets them in.
          // Together the two tests accept anyone who holds Administrator or is a read-only admin.
          // Example: a plain Operator gives false.
          return getInstance().isAdminServer(loginID) || getInstance().isPowerUser(loginID);
      } catch (Exception e) {
          logger.log(Level.SEVERE, "### Exception in isAdminRoleUser : ", e);
          return false;
      }
    }
    /*
     * Always returns the default admin login name
     */
    public String getLoginName(HttpServletRequest request) throws Exception{
        // The request is not read, so every caller gets the same name.
        return "admin";
    }
    /*
     * Returns the loginID of the super admin user
     */
    @Deprecated
    public Long getLoginID(HttpServletRequest request) throws Exception{
        // The request is ignored. The super admin's name is resolved through the cached lookup in
        // getLoginID(String), which returns null when no AaaLogin row has that name.
        String loginName = ITOMAAAUtil.getSuperAdminUserName();
        return getLoginID(loginName);
    }
    /*
     * Returns the Login ID passed as CREATED_LOGIN_ID request parameter or attribute
     */
    public Long getCreatedLoginID(HttpServletRequest request) throws Exception{
        Long createdLoingID = null;
        // A request parameter takes precedence over an attribute of the same key. Example:
        // parameter "42" gives 42L even if the attribute holds 7L. The parameter is parsed as a
        // decimal long, so a non-numeric value throws NumberFormatException to the caller. The
        // attribute must already hold a Long, or the cast fails.
        if(request.getParameter(CREATED_LOGIN_ID)==null){
            createdLoingID = (Long)request.getAttribute(CREATED_LOGIN_ID);
            if(createdLoingID == null){
                return null;
           }
        }
        else{
            createdLoingID = new Long(request.getParameter(CREATED_LOGIN_ID));
        }
        return createdLoingID;
    }
    /*
     * This is used by APIs to get the loginID that initiates the request.
     * Falls back to the API's login ID when no created login ID is given
     */
    public Long getAnalyzedLoginID(HttpServletRequest request) throws Exception{
        // When neither a parameter nor an attribute is present, the result is the login that
        // APIUtil reports for the current API call.
        Long loginID = getCreatedLoginID(request);
        if(loginID == null)
        {
            loginID = APIUtil.getInstance().getLoginId();
        }
        return loginID;
    }

    /**
     * The Static string which is used as attribute and the request parameter
     */
    public static final String CREATED_LOGIN_ID="CREATED_LOGIN_ID";
    
    
    /**
     * Method should be used to check whether the provided user is allowed to select the provided report
     * @param report_id
     * @param user_id
     * @return boolean
     */
    public boolean isAdvReportAllowed(Long report_id, Long user_id){
        // One query over NCMAdvancedReports, joined to AaaLogin on LOGIN_ID, decides the answer:
        // any matching row allows access. An admin, as isAdminServer decides, only needs the
        // report ID to exist.
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        try{
            conn = relapi.getConnection();
            SelectQuery sq = new SelectQueryImpl(new Table("NCMAdvancedReports"));
            sq.addSelectColumn(new Column("NCMAdvancedReports", "REPORTID"));
            Join join1 = new Join("NCMAdvancedReports", "AaaLogin", new String[]{"LOGIN_ID"}, new String[]{"LOGIN_ID"}, 1);
            sq.addJoin(join1);
            Criteria report_cri = new Criteria(new Column("NCMAdvancedReports", "REPORTID"), report_id, 0);
            Criteria  criteria = null;
            // Non-admins must also own the report or find it marked public. Example: user 9 asking
            // for report 3 is filtered by REPORTID = 3 AND (LOGIN_ID = 9 OR IS_PUBLIC = true).
            if(!getInstance().isAdminServer(user_id)){
                criteria = new Criteria(new Column("NCMAdvancedReports", "LOGIN_ID"), user_id, 0);
                criteria = criteria.or(new Column("NCMAdvancedReports", "IS_PUBLIC"), Boolean.TRUE, 0);
                report_cri = report_cri.and(criteria);
            }
            sq.setCriteria(report_cri);
            ds = relapi.executeQuery(sq, conn);
            if(!ds.next()){
                return false;
            }
            return true;
        }catch(Exception e){
            // Any failure, including failing to get a connection, is logged and denies access.
            logger.log(Level.SEVERE , "Exception is:" , e);
            return false;
        }finally{
            // The data set and connection are handed to NCMServerUtil in finally, so this runs on
            // the early false, the true and the exception path alike.
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
    }
    
    
    /**
     * Method is used by UI to get the list of devices that is available for users
     * Used for fetching lists of resources
     * @param loginID
     * @return LinkedHashMap
     * @throws Exception
     */
    public LinkedHashMap getAvailableResourcesInfoForUser(Long loginID) throws Exception{
        
        // Entries are inserted in the query's RESOURCENAME order, so callers get devices
        // alphabetically, keyed by RESOURCEID. The access checks look up Long IDs in these keys.
        LinkedHashMap map = new LinkedHashMap();
        SelectQuery sq = getResourceSelectQuery();
        // When the login has no device-group, device or tag assignment, this criteria is null and
        // the query is given a null criteria.
        Criteria criteria = getDeviceCriteriaForUser(loginID);
        sq.setCriteria(criteria);
        DataObject dobj = persistence.get(sq);
        Row resRow = null;
        Iterator itr = dobj.getRows("NCMDevices");
        while(itr.hasNext()){
            resRow = (Row)itr.next();
            map.put(resRow.get("RESOURCEID"), resRow.get("RESOURCENAME"));
        }
        logger.log(Level.FINEST, "Assigned devices for the user({0}) is {1}", new Object[]{loginID, map});
        return map;
     
    }
    /**
     * Method is used by UI to get the list of devices and their MOID that is available for users
     * Used for fetching lists and maps of resources
     * @param userID
     * @return HashMap
     * @throws Exception
     */
    public HashMap getMOIDsForUser(Long userID) throws Exception {

        // This maps each MOID to its RESOURCEID, using the same device query and per-user criteria
        // as getAvailableResourcesInfoForUser plus a join from NCMResource to OPMToNCMMapping.
        // Unlike that method, a failure is logged and the map built so far is returned, possibly
        // empty, instead of an exception being thrown.
        HashMap resultMap = new HashMap();
        try {
            SelectQuery sq = getResourceSelectQuery();
            sq.addSelectColumn(new Column("OPMToNCMMapping", "*"));
            Join join = new Join("NCMResource", "OPMToNCMMapping", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" },
                    2);
            sq.addJoin(join);
            Criteria criteria = getDeviceCriteriaForUser(userID);
            sq.setCriteria(criteria);
            DataObject dobj = NCMLookupUtil.getInstance().getPersistence().get(sq);
            Row row = null;
            // The check comes first because the result may not contain the mapping table at all,
            // and in that case the map stays empty.
            if (dobj.containsTable("OPMToNCMMapping")) {
                Iterator itr = dobj.getRows("OPMToNCMMapping");
                while (itr.hasNext()) {
                    row = (Row) itr.next();
                    resultMap.put(row.get("MOID"), row.get("RESOURCEID"));
                }
            }
        } catch (Exception e) {
            logger.log(Level.SEVERE, "### Exception while fetching moids for user : ", e);
        }
        return resultMap;

    }
    /**
     * Method is used by UI to get the list of DG that is available for users
     * Used for fetching the lists of device groups
     * @param loginID
     * @return LinkedHashMap
     * @throws Exception
     */
    public LinkedHashMap getAvailableDGInfoForUser(Long loginID, Boolean showOnlyGlobalDG) throws Exception{
    	// This passes isSchedule as false, so the central-server schedule filter is never added on
    	// this path.
    	return getAvailableDGInfoForUser(loginID, showOnlyGlobalDG, false);
    }
    public LinkedHashMap getAvailableDGInfoForUser(Long loginID, Boolean showOnlyGlobalDG, boolean isSchedule) throws Exception{
        
        LinkedHashMap map = new LinkedHashMap();
        // Groups are sorted by name. They are joined through NCMTagDeviceGroup to NCMTag so that
        // the tag conditions below can refer to TAG_ID.
        SelectQuery sq = new SelectQueryImpl(new Table("NCMDeviceGroup"));
        sq.addSelectColumn(new Column("NCMDeviceGroup","*"));
        sq.addSortColumn(new SortColumn("NCMDeviceGroup" , "DEVICE_GROUP_NAME",true));
        Join join1 = new Join("NCMDeviceGroup","NCMTagDeviceGroup",new String[]{"DEVICE_GROUP_ID"},new String[]{"DEVICE_GROUP_ID"},1);
        sq.addJoin(join1);
        sq.addSelectColumn(new Column("NCMTagDeviceGroup", "TAG_ID"));
        Join join2 = new Join("NCMTagDeviceGroup","NCMTag",new String[]{"TAG_ID"},new String[]{"TAGID"},1);
        sq.addJoin(join2);
        sq.addSelectColumn(new Column("NCMTag", "DISPLAYNAME"));
        Criteria criteria = null;
        // A null showOnlyGlobalDG counts as false. In global-only mode just the global groups
        // qualify. Otherwise the user's own groups and the global ones qualify.
        if(showOnlyGlobalDG != null && showOnlyGlobalDG){
            criteria = new Criteria(new Column("NCMDeviceGroup", "GLOBAL_GROUP"), true, 0);
        }
        else{
            criteria = new Criteria(new Column("NCMDeviceGroup", "LOGIN_ID"), loginID , 0);
            criteria = criteria.or(new Criteria(new Column("NCMDeviceGroup", "GLOBAL_GROUP"), true , 0));    
        }
        // Admins also see groups with no owner. For other users, a tag assigned to the user limits
        // the result to that tag's groups, and without a tag only groups with no tag link are
        // kept. Example: non-admin login 4 with no tag gets (LOGIN_ID = 4 OR GLOBAL_GROUP = true)
        // AND TAG_ID is null.
        if(isAdminServer(loginID)){
            criteria = criteria.or(new Criteria(new Column("NCMDeviceGroup", "LOGIN_ID"), null, 0));
        }
        else{
             Long tagId = RESTApiQueryUtil.getInstance().getTagIdforUser(loginID);
             if(tagId !=null){
                 criteria = criteria.and(RESTApiQueryUtil.getInstance().getCriteriaforTagsDeviceGroups(tagId));
             }
             else{
                 criteria = criteria.and(new Criteria(new Column("NCMTagDeviceGroup", "TAG_ID"), null, 0));
             }
        }
        sq.setCriteria(criteria);
        // server role 1: central (admin) server
        if(isSchedule && NCMEEUtil.getInstance().isValidInstallation() && 1 == NmsUtil.getServerRole()){
            // For scheduling on a valid installation's central server, a further RESTApiQueryUtil
            // criteria is ANDed onto everything built above.
            sq.setCriteria(sq.getCriteria().and(RESTApiQueryUtil.getInstance().getDGCriforCentralSch()));
        }
        // The MSP customer filter is applied to the query last, after all the role and tag
        // conditions.
        NCMEEUtil.getInstance().addCriteriaForMSPCustomer(sq, "NCMDeviceGroup", "DEVICE_GROUP_ID", loginID);
        DataObject dobj = NCMLookupUtil.getInstance().getPersistence().get(sq);
        Row row = null;
        Long dg_id = null;
        Iterator itr = dobj.getRows("NCMDeviceGroup");
        while(itr.hasNext()){
            row = (Row)itr.next();
            // Keys are DEVICE_GROUP_ID Longs, the form in which isDGAccessRestricted looks them
            // up.
            dg_id = (Long)row.get("DEVICE_GROUP_ID");
          map.put(dg_id, row.get("DEVICE_GROUP_NAME"));      
        }
        return map;
    }
    public boolean isResourcesAvailableForUser(Long loginID, Long[] resources) throws Exception{
        
        // The result is true when the user is an admin or every ID is among the user's devices.
        // Because the checker reports its own failures as "not restricted", such a failure reads
        // as available here.
        return !isResourceAccessRestricted(resources, loginID);
    }
    
    public boolean isResourceAvailableForUser(Long loginID, Object resourceID)throws Exception{
        // A String ID is parsed as a decimal long, so a non-numeric string throws
        // NumberFormatException to the caller. Any other type must be a Long, or the cast fails.
        if(resourceID instanceof String){
            return !isResourceAccessRestricted(new Long((String)resourceID), loginID);
       }else{
           return !isResourceAccessRestricted((Long)resourceID, loginID);
      }
    }
    
    /**
     * Overload for Restricting the Access to other resources
     */
    public boolean isResourceAccessRestricted(Long resourceId, Long userId) {
     try{
             // A null ID or an admin user is never restricted. Otherwise the user's whole device
             // map is rebuilt for this one check, and the ID must be one of its keys. Example: a
             // user who sees {101, 102} asking for 103 gets true.
             if(resourceId == null || (getInstance().isAdminServer(userId))){
             return false;
          }
    	 HashMap map = getInstance().getAvailableResourcesInfoForUser(userId);
         if (map.containsKey(resourceId))
         {
             return false;
         }
         else
         {
             return true;
         }    
      }catch(Exception e){
          // Errors are logged and reported as not restricted.
          logger.log(Level.SEVERE,"Exception ",e);
         return false;
      }
    }
    
    public boolean isResourceAccessRestricted(List<Long> resourceIds, Long userId){
        try{
            // The loop stops at the first ID missing from the user's map. An empty list passes
            // because nothing is missing.
            if(resourceIds == null || (getInstance().isAdminServer(userId))){
                return false;
            }
            HashMap map = getInstance().getAvailableResourcesInfoForUser(userId);
            for(int i=0; i<resourceIds.size(); i++)
            {
                if (!map.containsKey(resourceIds.get(i)))
                {
                    return true;
                }
            }
            return false;
        }catch(Exception e){
            logger.log(Level.SEVERE,"Exception ",e);
            return false;
        }
    }

    public boolean isResourceAccessRestricted(String[] resourceIds, Long userId){
        try{
            // Each string is parsed to a Long before the lookup so that it matches the map's keys.
            // A non-numeric entry throws inside the try and is logged, and the method returns
            // false.
            if(resourceIds == null || (getInstance().isAdminServer(userId))){
                return false;
            }
            HashMap map = getInstance().getAvailableResourcesInfoForUser(userId);
            for(int i=0; i<resourceIds.length; i++)
            {
                if (!map.containsKey(new Long(resourceIds[i])))
                {
                    return true;
                }
            }
            return false;
        }catch(Exception e){
            logger.log(Level.SEVERE,"Exception ",e);
            return false;
        }
    }
    
    public boolean isResourceAccessRestricted(long[] resourceId, Long userId){
        try{
            // The primitive values are autoboxed to Long for containsKey, which matches the Long
            // RESOURCEID keys.
            if(resourceId == null || (getInstance().isAdminServer(userId))){
                return false;
            }
            HashMap map = getInstance().getAvailableResourcesInfoForUser(userId);
            for(int i=0; i<resourceId.length; i++)
            {
                if (!map.containsKey(resourceId[i]))
                {
                    return true;
                }
            }
            return false;
        }catch(Exception e){
            logger.log(Level.SEVERE,"Exception ",e);
            return false;
        }
    }
    
    public boolean isDGAccessRestricted( Long[] dg_ids , Long userId) {
       try{
           // The comparison uses the groups from getAvailableDGInfoForUser, meaning the user's own
           // and global groups after the tag and MSP filters, without the schedule filter. One
           // group outside that map restricts the whole request.
           if((getInstance().isAdminServer(userId)))
            {
            return false;
         }
        HashMap map = getInstance().getAvailableDGInfoForUser(userId , false);
       for(int i=0; i<dg_ids.length; i++)
       {
           if (!map.containsKey(dg_ids[i]))
           {
               return true;
         }
     }
       return false;       
       }catch(Exception e){
           logger.log(Level.SEVERE,"Exception ",e);
           return false;
       }
   }
    
    /**
     * Assesses the access criteria to the given resource IDs
     * @param resourceId [Long[]] 
     * @param userId [Long]
     * @return boolean  
     */
   
    
    public boolean isResourceAccessRestricted(Long[] resourceId, Long userId) {
        try{
      // The rule is the same as in the List overload: admins pass, and otherwise every ID must be
      // among the user's visible devices, with the first missing one returning true. Failures are
      // logged and read as not restricted.
      if((getInstance().isAdminServer(userId)))
      {
        return false;
      }
       HashMap map = getInstance().getAvailableResourcesInfoForUser(userId);
       for(int i=0; i<resourceId.length; i++)
       {
           if (!map.containsKey(resourceId[i]))
           {
               return true;
           }
       }
       return false;
        }catch(Exception e){
        	logger.log(Level.SEVERE,"Exception ",e);
            return false;
         }
   }
    /** 
     * Prepares a selectquery criteria for the 
     * record fetch using the LoginId
     * @param tableName [String] Name of the table to the Queried
     * @param columnName Name of the column for those details
     * @param request HttpServletRequrest
     * @return Criteria (STRING EQUAL LoginId)
     */
    public Criteria getUserCriteria(String tableName , String columnName , HttpServletRequest request) throws Exception{
        // The login ID comes from the deprecated getLoginID(request), which ignores the request,
        // so the criteria always matches the super admin's login ID.
        Long loginID =  getLoginID(request);
        return new Criteria(new Column(tableName, columnName), loginID, 0);
    }

    public boolean isDownloadNeedsApproval(Long loginID) throws Exception
    {
        // The rule is the same as isApprovalNeeded: only logins that are neither a non-power-user
        // administrator nor a power user need approval.
        return isApprovalNeeded(loginID);
    }
    
    /**
     * Is used for generating error message for REST when a given user 
     *   does not have enough privileges to perform a given operation.
     * @return Map
     */
	public Map getUnauthorizedError(){
		// The message text is looked up from a resource key. If that lookup fails, the map still
		// carries isSuccess false, just without a statusMsg.
		Map rep = new HashMap();
		rep.put("isSuccess", false);
		try {
			rep.put("statusMsg", NmsUtil.GetString("ncm.AuthorizationRestriction"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return rep;
	}
	
	/**
	 * Sends Unauthorized Error Messages to the Response Object
	 */
	public void sendUnauthorizedError(ApiRequestParams params){
		try{
			// This builds the same map as getUnauthorizedError and writes it through the request's
			// response helper. A failure in the lookup or the send is only logged, so the caller
			// cannot tell whether a response went out.
			Map rep = new HashMap();
			rep.put("isSuccess", false);
			rep.put("statusMsg", NmsUtil.GetString("ncm.AuthorizationRestriction"));
			params.resp.sendMapResponse(params, rep);
		}catch(Exception e){
			logger.log(Level.SEVERE, "Exception in sendUnauthorizedError", e);
		}
	}
    
    /*
     * This API checks whether based on the loginID approval activity would be needed
     * Be it General Approvals, Download points
     */
    public boolean isApprovalNeeded(Long loginID)
    {
        // This is the negation of isAdminRoleUser. Example: a plain Operator gives false and
        // false, so approval is needed. A read-only admin gives true, so it is not.
        boolean isAdminUser = isAdminServer(loginID);
        boolean isPowerUser = isPowerUser(loginID);
        return (!isAdminUser && !isPowerUser);
    }
        
    
    /*
     * True if the roles of the request's apiKey do not include Operator
     */
    public boolean isApprovalAllowed(HttpServletRequest request, Long requestedOperatorID) throws Exception{
          boolean approvalAllowed=false;
          // The roles come from the request's apiKey parameter, and any role list without Operator
          // allows approval.
          List<String> roles = UserUtil.getInstance().getRoleListForApiKey(request.getParameter("apiKey"));
          approvalAllowed=!roles.contains("Operator");
          
          return approvalAllowed;
      }
    
    /**
     * Select query for NCMResources(NCMDevices), sorted by resource name.
     */
    public SelectQuery getResourceSelectQuery() throws Exception {
        return getResourceSelectQuery(true);
    }

    /**
     * This selects only each group's ID and its SELECTQUERYID, the saved-query ID that
     * getDeviceCriteriaForUser uses to build a group's device criteria.
     */
    public SelectQuery getDeviceSubgroupSelectQuery() throws Exception {

        SelectQuery sq = new SelectQueryImpl(new Table("NCMDeviceGroup"));
        sq.addSelectColumn(new Column("NCMDeviceGroup", "DEVICE_GROUP_ID"));
        sq.addSelectColumn(new Column("NCMDeviceGroup", "SELECTQUERYID"));

        return sq;
    }

    public SelectQuery getResourceSelectQuery(boolean addSortColumn) throws Exception {

        // Every column of NCMDevices is selected, plus the address, managed-state, backup-state,
        // conflict and compliance tables, so callers can read all of them from one DataObject.
        SelectQuery sq = new SelectQueryImpl(new Table("NCMDevices"));
        sq.addSelectColumn(new Column("NCMDevices", "*"));
        sq.addSelectColumn(new Column("IPv4Address", "*"));
        sq.addSelectColumn(new Column("ManagedStateHolder", "*"));
        sq.addSelectColumn(new Column("NCMBackupStateHolder", "*"));
        sq.addSelectColumn(new Column("NCMResourcesConfConflict", "*"));
        // Only this flag and RESOURCEID are taken from NCMBaseRunningConflict, with the flag read
        // back under the alias BASELINE_ISCONFLICT.
        Column col = new Column("NCMBaseRunningConflict", "ISCONFLICT");
        col.setColumnAlias("BASELINE_ISCONFLICT");
        sq.addSelectColumn(col);
        sq.addSelectColumn(new Column("NCMBaseRunningConflict", "RESOURCEID"));
        sq.addSelectColumn(new Column("NCMResourceCompStatus", "*"));
        if (addSortColumn) {
            sq.addSortColumn(new SortColumn("NCMDevices", "RESOURCENAME", true));
        }
        // The first chain links each device to its network element, interfaces and IPv4 addresses,
        // then to resource info, template, vendor and state holder, and finally to NCMResource,
        // which getMOIDsForUser joins further. These all use one join type, while the
        // custom-column, state and conflict tables below use the other.
        Join join1 = new Join("NCMDevices", "NEComponent", new String[] { "RESOURCEID" }, new String[] { "NETWORKELEMENTID" },
                2);
        sq.addJoin(join1);
        Join join2 = new Join("NEComponent", "NEInterface", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 2);
        sq.addJoin(join2);
        Join join3 = new Join("NEInterface", "IPv4Address", new String[] { "NEINTERFACEADDRESSID" }, new String[] { "ADDRESSID" },
                2);
        sq.addJoin(join3);
        Join join4 = new Join("NCMDevices", "NCMResourcesInfo", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" },
                2);
        sq.addJoin(join4);
        Join join5 = new Join("NCMResourcesInfo", "NCMDeviceTemplate", new String[] { "DEVICETEMPLATEID" }, new String[] { "DEVICETEMPLATEID" },
                2);
        sq.addJoin(join5);
        Join join6 = new Join("NCMDeviceTemplate", "NCMVendorDevice", new String[] { "DEVICETEMPLATEID" }, new String[] { "DEVICETEMPLATEID" },
                2);
        sq.addJoin(join6);
        Join join7 = new Join("NCMVendorDevice", "NCMVendor", new String[] { "VENDORID" }, new String[] { "VENDORID" }, 2);
        sq.addJoin(join7);
        Join join8 = new Join("NCMResourcesInfo", "NCMResourceStateHolder", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" },
                2);
        sq.addJoin(join8);
        Join join9 = new Join("NCMDevices", "NCMResource", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 2);
        sq.addJoin(join9);

        Join join10 = new Join("NCMDevices", "NCMResourceCustomColumn", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 1);
        sq.addJoin(join10);
        
        
        // join01 is reused for each status table. Each join is added before the variable is
        // reassigned, so all five are kept.
        Join join01 = new Join("NCMDevices", "ManagedStateHolder", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 1);
        sq.addJoin(join01);
        
        join01 = new Join("NCMDevices", "NCMBackupStateHolder", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 1);
        sq.addJoin(join01);
        
        join01 = new Join("NCMDevices", "NCMResourcesConfConflict", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 1);
        sq.addJoin(join01);
        
        join01 = new Join("NCMDevices", "NCMBaseRunningConflict", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 1);
        sq.addJoin(join01); 
        
        join01 = new Join("NCMDevices", "NCMResourceCompStatus", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 1);
        sq.addJoin(join01);
        
        return sq;
    }

    /**
     * These tables are passed to CacheManager together with every cached upload request count.
     */
    private static ArrayList approvalRequestCacheTableList = new ArrayList();

    static {
        approvalRequestCacheTableList.add("NCMApprovalRequest");
        approvalRequestCacheTableList.add("NCMApprovalUsers");
        approvalRequestCacheTableList.add("AaaLogin");
        approvalRequestCacheTableList.add("AaaAuthorizedRole");
    }

    /**
     * The login name is appended to this prefix, so counts are cached separately per login name.
     */
    private static final String NCM_UPLOAD_REQUEST_CACHE_KEY = "ncm.uploadrequest.count.for.";

    public int getUploadRequestCount(boolean isAdminUser, String loginName) throws Exception {
        // On a miss the count is computed and stored, then read back from the cache, so both paths
        // return the cached value.
        Object cacheObj = CacheManager.getCacheRepository().getFromCache(NCM_UPLOAD_REQUEST_CACHE_KEY + loginName);
        if (cacheObj == null) {
            populateRequestCountIntoCache(isAdminUser, loginName);
            cacheObj = CacheManager.getCacheRepository().getFromCache(NCM_UPLOAD_REQUEST_CACHE_KEY + loginName);
        }
        return (Integer) cacheObj;
    }

    private void populateRequestCountIntoCache(boolean isAdminUser, String loginName) throws Exception {
        // Admins get the total number of approval requests. Other logins get the sum of two counts
        // over the same connection.
        int count = 0;
        DataSet ds = null;
        Connection conn = null;
        try {
            RelationalAPI relapi = RelationalAPI.getInstance();
            conn = relapi.getConnection();
            if (isAdminUser) {
                SelectQuery sq = new SelectQueryImpl(new Table("NCMApprovalRequest"));
                sq.addSelectColumn(new Column("NCMApprovalRequest", "REQUEST_ID").count());
                ds = relapi.executeQuery(sq, conn);
                if (ds.next()) {
                    count = (Integer) ds.getValue(1);
                }
            } else {
                // The first part counts requests raised by operators for whom the named login is
                // an approver. NCMApprovalUsers links the approver, by name through AaaLogin, to
                // the operator whose LOGIN_ID raised each request.
                SelectQuery sq = new SelectQueryImpl(new Table("NCMApprovalUsers"));
                sq.addSelectColumn(new Column("NCMApprovalRequest", "REQUEST_ID").count());
                sq.addJoin(new Join("NCMApprovalUsers", "AaaLogin", new String[] { "APPROVER_LOGIN_ID" }, new String[] { "LOGIN_ID" },
                        2));
                sq.addJoin(new Join("NCMApprovalUsers", "NCMApprovalRequest", new String[] { "OPERATOR_LOGIN_ID" }, new String[] { "LOGIN_ID" },
                        2));
                Criteria newCri = new Criteria(new Column("AaaLogin", "NAME"), loginName, 0);
                sq.setCriteria(newCri);
                ds = relapi.executeQuery(sq, conn);
                if (ds.next()) {
                    count = (Integer) ds.getValue(1);
                }

                // The second part counts requests the named login raised itself. Example: 3
                // requests from operators this user approves plus 2 of their own gives 5.
                sq = new SelectQueryImpl(new Table("NCMApprovalRequest"));
                sq.addSelectColumn(new Column("NCMApprovalRequest", "REQUEST_ID").count());
                sq.addJoin(new Join("NCMApprovalRequest", "AaaLogin", new String[] { "LOGIN_ID" }, new String[] { "LOGIN_ID" }, 2));
                newCri = new Criteria(new Column("AaaLogin", "NAME"), loginName, 0);
                sq.setCriteria(newCri);
                ds = relapi.executeQuery(sq, conn);
                if (ds.next()) {
                    count += (Integer) ds.getValue(1);
                }

            }

        } catch (Exception e) {
            // A query failure is logged, and the count reached so far is still cached: 0 if the
            // first query failed, or the first part alone if the second failed.
            logger.log(Level.SEVERE, "Exception in querying for count of NCMAPPROVALREQUEST", e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        CacheManager.getCacheRepository().addToCache(NCM_UPLOAD_REQUEST_CACHE_KEY + loginName, new Integer(count), approvalRequestCacheTableList);
    }

    public String getLoginName(Long loginID) throws Exception {
        // The AaaLogin row is fetched by LOGIN_ID through the writable persistence, and the NAME
        // of the first row returned is given back.
        Row aaaLoginRow = new Row("AaaLogin");
        aaaLoginRow.set("LOGIN_ID", loginID);
        DataObject dobj = persistence.get("AaaLogin", aaaLoginRow);
        return (String) dobj.getFirstValue("AaaLogin", "NAME");
    }

    public String getLoginNameForUserId(Long userId) throws Exception {
        Criteria userIdCriteria = new Criteria(new Column("AaaLogin","USER_ID"),userId,0);
        // This reads through the cached read-only persistence. It returns null when no login has
        // that USER_ID, and otherwise the first row's NAME.
        DataObject dobj = cachedPersistence.get("AaaLogin",userIdCriteria);
        if(dobj.isEmpty()) {
            return null;
        }
        return (String) dobj.getFirstValue("AaaLogin", "NAME");
    }

    public Long getLoginID(String loginName) throws Exception {
        // This is an exact name match through the cached persistence. It returns null when no row
        // matches, and otherwise the first row's LOGIN_ID.
        Criteria loginIdCriteria = new Criteria(new Column("AaaLogin","NAME"),loginName,0);
        DataObject dobj = cachedPersistence.get("AaaLogin",loginIdCriteria); 
        if(dobj.isEmpty()) {
            return null;
        }
        return (Long) dobj.getFirstValue("AaaLogin", "LOGIN_ID");
    }
    
    public Criteria getDeviceCriteriaForUser(Long loginID)throws Exception
    {
        // This login-only criteria is the fallback returned, with the MSP filter added, when the
        // lookup below throws. An assignment found later replaces it with a device criteria.
        Criteria criteria = new Criteria(new Column("AaaLogin","LOGIN_ID"), loginID, 0);
        try{
                SelectQuery sq = new SelectQueryImpl(new Table("AaaLogin"));
                sq.addSelectColumn(new Column("AaaLogin","*"));
                                
                // The login is loaded with its user, role and contact tables. The three assignment
                // tables are optional, so the login still loads when it has none, and whichever of
                // them is present decides how devices are scoped.
                DataObject dObj=getDataObject(cachedPersistence,loginID);
                boolean isDGUsed = false, isSpecificDevice = false, isTagsUsed = false;
                
                // The checks run in a fixed order: device group first, then specific devices, then
                // tags. A login with both a group and a tag assignment is therefore scoped by its
                // group alone. With no assignment the method returns null before the MSP filter is
                // applied.
                if(dObj.containsTable("NCMUserDeviceGroupInfo"))
                {
                	isDGUsed = true;
                	sq.addSelectColumn(new Column("NCMUserDeviceGroupInfo", "*"));
                	sq.addSelectColumn(new Column("NCMDeviceGroup", "*"));
                	sq.addJoin(new Join("AaaLogin", "NCMUserDeviceGroupInfo", new String[] { "LOGIN_ID" }, new String[] { "LOGIN_ID" }, 1));
                	sq.addJoin(new Join("NCMUserDeviceGroupInfo",
                            "NCMDeviceGroup", new String[] { "DEVICE_GROUP_ID" }, new String[] { "DEVICE_GROUP_ID" },
                           1));
                }
                else if(dObj.containsTable("NCMUserDevicesInfo"))
                {
                	isSpecificDevice = true;
                	sq.addSelectColumn(new Column("NCMUserDevicesInfo", "*"));
                    sq.addJoin(new Join("AaaLogin", "NCMUserDevicesInfo", new String[] { "LOGIN_ID" }, new String[] { "LOGIN_ID" }, 1));
                    
                }
                else if(dObj.containsTable("NCMUserTagsInfo"))
                {
                    isTagsUsed = true;
                    sq.addSelectColumn(new Column("NCMUserTagsInfo", "*"));
                    sq.addSelectColumn(new Column("NCMTag", "*"));
                    sq.addJoin(new Join("AaaLogin", "NCMUserTagsInfo", new String[] { "LOGIN_ID" }, new String[] { "LOGIN_ID" }, 1));
                    sq.addJoin(new Join("NCMUserTagsInfo", "NCMTag", new String[]{"TAG_ID"} , new String[]{"TAGID"}, 1));
                }
                else
                {
                    return null;
                }
                sq.setCriteria(criteria);
                // This second query re-reads the login with the chosen assignment table joined in,
                // to reach the group's SELECTQUERYID, the device QUERY_ID or the tag row.
                dObj=cachedPersistence.get(sq);
                Long queryID = null;
                String dg_id[] = null;
                if(isDGUsed)
                {
                    // Only the first assigned group is read. Its saved select query, rebuilt by
                    // RESTApiQueryUtil, supplies the device criteria.
                    String dgids = dObj.getFirstValue("NCMUserDeviceGroupInfo", "DEVICE_GROUP_ID").toString();
                  queryID = (Long) dObj.getFirstValue("NCMDeviceGroup", "SELECTQUERYID");              
                  dg_id = new String[]{dgids};
                  
                  sq = RESTApiQueryUtil.getInstance().getDeviceSubGroupSelectQuery(Long.valueOf(queryID.longValue()));
                  criteria = sq.getCriteria();
                }
                if(isSpecificDevice)
                {
                    // For a specific-device assignment, the stored QUERY_ID names a saved query,
                    // and that query's criteria becomes the device filter.
                    queryID = (Long) dObj.getFirstValue("NCMUserDevicesInfo", "QUERY_ID");
                    sq = QueryUtil.getSelectQuery(queryID);
                    criteria = sq.getCriteria();
                }
                if(isTagsUsed)
                {
                    // For tags, the first assigned TAG_ID is turned into a device criteria by
                    // RESTApiQueryUtil.
                    String tagId = dObj.getFirstValue("NCMUserTagsInfo", "TAG_ID").toString();
                    criteria = RESTApiQueryUtil.getInstance().getCriteriaforTagsDevices(tagId);
                }
                
                Criteria NewCriteria =null;
                
                if(isDGUsed && dg_id!=null && dg_id.length>1)
                {
                for(int i=1;i<dg_id.length;i++)
                {
                    NewCriteria = new Criteria(new Column("NCMDeviceGroup", "DEVICE_GROUP_ID"), dg_id[i] , 0);
                    dObj=cachedPersistence.get("NCMDeviceGroup", NewCriteria);
                    Long sq_id = (Long) dObj.getFirstValue("NCMDeviceGroup", "SELECTQUERYID");
                    sq = RESTApiQueryUtil.getInstance().getDeviceSubGroupSelectQuery(Long.valueOf(sq_id.longValue()));
                    NewCriteria = sq.getCriteria();
                    criteria = criteria.or(NewCriteria);
                }
                }
            }catch(Exception e){
                logger.log(Level.SEVERE, "Exception in getDeviceCriteriaForUser", e);
            }
        // The MSP customer filter is added to whatever criteria resulted, the login-only fallback
        // included.
        criteria = NCMEEUtil.getInstance().addCriteriaForMSPCustomer(criteria, "NCMDevices", "RESOURCEID", loginID);
        return criteria;
    }
    
    private DataObject getDataObject(ReadOnlyPersistence persistence , Long loginId){
        // It returns null on a DataAccessException. getDeviceCriteriaForUser then fails on
        // containsTable and falls back through its own catch to the login-only criteria.
        try
        {
        List tables=new ArrayList();
        tables.add("AaaLogin");
        tables.add("AaaAccount");
        tables.add("AaaAuthorizedRole");
        tables.add("AaaRole");
        tables.add("AaaUser");
        tables.add("AaaUserContactInfo");
        tables.add("AaaContactInfo");
        tables.add("NCMUserDevicesInfo");
        tables.add("NCMUserDeviceGroupInfo");
        tables.add("NCMUserTagsInfo");
        List optionaltables=new ArrayList();
        optionaltables.add("NCMUserDevicesInfo");
        optionaltables.add("NCMUserDeviceGroupInfo");
        optionaltables.add("NCMUserTagsInfo");
        optionaltables.add("AaaUserContactInfo");
        optionaltables.add("AaaContactInfo");
        // The fetch is by LOGIN_ID. The five optional tables may be absent from the result, while
        // the other five are required.
        Criteria criteria= new Criteria(new Column("AaaLogin", "LOGIN_ID"), new Long(loginId.longValue()), 0);
        DataObject dobj = persistence.get(tables,optionaltables,criteria); 
        
        return dobj;
        }catch(DataAccessException ex){
            logger.log(Level.SEVERE, "Exception in getDataObject of userdetails", ex);
            return null;
        }
    }
	
	public HashMap getAvailableResorceForCustomer(HashMap map, Long customerId)throws Exception{
        // This maps RESOURCEID to RESOURCENAME for devices that have a probe mapping. On an OPM
        // MSP installation the customer filter comes from NCMEEUtil and the passed map is not
        // used. Otherwise a device must be a key of the passed map, and its probe must equal a
        // CUSTOMERINFO name with the given customer ID.
        HashMap resMap = new HashMap();
        SelectQuery sq = new SelectQueryImpl(new Table("NCMDevices"));
        sq.addSelectColumn(new Column("NCMDevices","*"));
        sq.addJoin(new Join("NCMDevices", "NCMDeviceToProbeMapping", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2));
       
        if(NCMEEUtil.getInstance().isValidOPMMSPInstallation()){
            Criteria cri = NCMEEUtil.getInstance().addCriteriaForMSPCustomer(null, "NCMDevices", "RESOURCEID", customerId , null);
            sq.setCriteria(cri);
        }
        else{
            sq.addJoin(new Join("NCMDeviceToProbeMapping", "CUSTOMERINFO", new String[]{"PROBE"}, new String[]{"CUSTOMERNAME"}, 2));
            Criteria criteria = new Criteria(new Column("CUSTOMERINFO", "CUSTOMERID"), customerId, 0);
            Criteria cri = new Criteria(new Column("NCMDevices", "RESOURCEID"), map.keySet().toArray(), 8);
            cri = cri.and(criteria);
            sq.setCriteria(cri);
        }
        // The query is read through DataAccess directly instead of through the instance's
        // persistence handles.
        DataObject dobj = DataAccess.get(sq);
        Row resRow = null;
        Iterator itr = dobj.getRows("NCMDevices");
        while(itr.hasNext()){
            resRow = (Row)itr.next();
            resMap.put(resRow.get("RESOURCEID"), resRow.get("RESOURCENAME"));
        }
        return resMap;
    }
}
