/*
 * Runs a once-a-day housekeeping pass that trims configuration version history, operation and user
 * audits, schedule audit records with their result files, old web server log files, syslog message
 * trend rows and firmware vulnerability history. The first getInstance call builds the singleton,
 * looks up persistence and the shared scheduled executor, and schedules one NCMCleanupTask at the
 * configured time of day. Each run of that task calls the delete methods in a fixed order and then
 * reschedules itself in a finally block, so the cycle repeats daily. Retention limits come from
 * client properties (version and audit keys) and from SystemProperties (syslog and firmware keys).
 */
package com.adventnet.ncm.util;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.api.FileUtil;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.devicemgmt.compliance.ComplianceUtil;
import com.adventnet.ncm.devicemgmt.utils.DeviceMgmtUtils;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.DeleteUtil;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;

import java.io.File;
import java.sql.Connection;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

public class NCMCleanupUtil
{
    private static Logger logger = Logger.getLogger(NCMCleanupUtil.class.getName());
    /**
     * Created lazily by getInstance; creating it also starts the daily schedule through
     * initialize.
     */
    private static NCMCleanupUtil instance = null;
    /**
     * clientUtil, persistence and threadPoolExecutor stay null until initialize runs, so every
     * method here needs an instance obtained through getInstance.
     */
    private NCMClientUtil clientUtil = null;
    private Persistence persistence = null;
    private ScheduledThreadPoolExecutor threadPoolExecutor = null;
 
    /**
     * These three keys are read through clientUtil.getClientProps; an empty or null value turns
     * the matching cleanup step off in NCMCleanupTask.run.
     */
    public static final String VERSION_HISTORY_SIZE = "VERSION_HISTORY_SIZE";
    public static final String AUDIT_HISTORY_SIZE = "AUDIT_HISTORY_SIZE";
    public static final String VERSION_HISTORY_SIZE_DAYS = "VERSION_HISTORY_SIZE_DAYS";
    /**
     * These three keys are read from SystemProperties rather than client properties, with defaults
     * supplied where they are read.
     */
    public static final String SYSOG_MSG_HISTORY_SIZE_CHK = "SYSOG_MSG_HISTORY_SIZE_CHK";
    public static final String SYSOG_MSG_HISTORY_SIZE = "SYSOG_MSG_HISTORY_SIZE";
    public static final String FV_HISTORY_RETAIN_DAYS = "FV_HISTORY_RETAIN_DAYS";

    /**
     * Read once in the constructor from the system property cleanupUserAudit (default false); when
     * true, user audits are trimmed together with operation audits.
     */
    private boolean cleanupUserAudit = false;
    //Older audits are deleted in blocks of at most this many rows, splitting the time range until a block fits.
    
    private static final int SAFE_AUDIT_DELETE_COUNT = 10000;

    private NCMCleanupUtil()
    {			
	// Any value other than a case-insensitive "true" yields false here.
	cleanupUserAudit = Boolean.valueOf(SystemProperties.getInstance().get("cleanupUserAudit","false"));
    }

    /**
     * The first call both constructs and initializes, which schedules the first cleanup run; later
     * calls return the same object.
     */
    public static NCMCleanupUtil getInstance()
    {
	if ( instance == null )
	{
	    instance = new NCMCleanupUtil();
	    instance.initialize();
	}
	return instance;
    }

    /**
     * The executor must be set before rescheduleTask, which submits the task to it.
     */
    private void initialize()
    {
	persistence = NCMLookupUtil.getInstance().getPersistence();
	clientUtil = NCMClientUtil.getInstance();
	threadPoolExecutor = clientUtil.getScheduledExecutor();
	rescheduleTask();
    }

    /**
     * Schedules exactly one run; repetition comes from NCMCleanupTask.run calling this again in
     * its finally block.
     */
    private void rescheduleTask()
    {
	Calendar toSchedule = Calendar.getInstance();
	try
	{
	    String hourStr = SystemProperties.getInstance().get("ncm.cleanup.hour", "2");
	    String minuteStr = SystemProperties.getInstance().get("ncm.cleanup.minute", "0");
	    String secondStr = SystemProperties.getInstance().get("ncm.cleanup.second", "0");
	    logger.log(Level.ALL,"CLEANUP TIME IS---->"+hourStr+"hrs "+minuteStr+"min "+secondStr+" sec");
	    int hour = Integer.parseInt(hourStr);
	    int minute = Integer.parseInt(minuteStr);
	    int second = Integer.parseInt(secondStr);
	    // Sets today's date to the configured time, 02:00:00.000 by default.
	    toSchedule.set(Calendar.HOUR_OF_DAY, hour);
	    toSchedule.set(Calendar.MINUTE, minute);
	    toSchedule.set(Calendar.SECOND, second);
	    toSchedule.set(Calendar.MILLISECOND, 0);

	    long scheduleTimeInLong = toSchedule.getTimeInMillis();
	    // If that time has already passed today, the run moves to the same time tomorrow; for
	    // example at 03:00 with hour 2, the target becomes tomorrow 02:00 and the delay is about
	    // 23 hours.
	    if ( scheduleTimeInLong < System.currentTimeMillis() )
	    {
		scheduleTimeInLong += (24*60*60*1000);
	    }
	    long delayForRunningTask = scheduleTimeInLong-System.currentTimeMillis();
	    NCMCleanupTask timerTask = new NCMCleanupTask();

	    threadPoolExecutor.schedule(timerTask,delayForRunningTask,TimeUnit.MILLISECONDS);
	    logger.finest("Cleanup activity scheduled for " + new Date(scheduleTimeInLong));

	}
	catch(Exception e)
	{
	    // A non-numeric hour, minute or second lands here, and then no task is submitted.
	    logger.finest("Exception in CleaupAudit... " + e);
	}
    }

    /**
     * Only files with more than VERSION_HISTORY_SIZE versions are selected by the HAVING clause;
     * each is then handed to getOlderVersions and all collected ids are removed in one
     * deleteVersions call.
     */
    public void deleteOlderVersions() throws Exception
    {
	String versionHistorySizeStr = clientUtil.getClientProps(VERSION_HISTORY_SIZE);
	// A null or non-numeric property throws here; run only calls this when the value is non-empty.
	int keepVersionCount = Integer.parseInt(versionHistorySizeStr);
	SelectQuery sq = new SelectQueryImpl(new Table("NCMResourceConfigFile"));
	sq.addSelectColumn(new Column("NCMResourceConfigFile","FILE_ID"));

	Column countColumn = new Column("NCMResourceConfigFile","FILE_ID");
	countColumn = countColumn.count();
	countColumn.setColumnAlias("COUNTCOLUMN");
	sq.addSelectColumn(countColumn);
	Join join1 = new Join("NCMResourceConfigFile", "NCMConfigFileVersion",
			      new String[]{"FILE_ID"},new String[]{"FILE_ID"},Join.INNER_JOIN);
	sq.addJoin(join1);
	Column groupByColumn = new Column("NCMResourceConfigFile","FILE_ID");
	ArrayList groupByColumnList = new ArrayList();
	groupByColumnList.add(groupByColumn);
	// The HAVING criterion uses the aliased count column, so a file with exactly keepVersionCount
	// versions is left alone.
	Criteria havingCriteria = new Criteria(countColumn,new Integer(keepVersionCount),QueryConstants.GREATER_THAN);
	GroupByClause gbc = new GroupByClause(groupByColumnList,havingCriteria);
	sq.setGroupByClause(gbc);
	
	DataObject dataObject = persistence.get(sq);
	ArrayList toDeleteVersions = new ArrayList();
	Iterator it = dataObject.get("NCMResourceConfigFile","FILE_ID");
	while (it.hasNext())
	{
	    Long fileId = (Long)it.next();
	    ArrayList olderVersions =  getOlderVersions(fileId,keepVersionCount);
	    toDeleteVersions.addAll(olderVersions);
	}
	deleteVersions(toDeleteVersions);
    }

    /**
     * Returns the version ids of one file that fall outside the newest keepVersionCount and are
     * also lower than the file's baseline VERSION_ID, so the baseline and anything after it are
     * always kept.
     */
    private ArrayList getOlderVersions(Long fileId,int keepVersionCount) throws Exception
    {
	ArrayList olderVersions = new ArrayList();
	SelectQuery sq = new SelectQueryImpl(new Table("NCMConfigFileVersion"));
	sq.addSelectColumn(new Column("NCMConfigFileVersion","*"));
	sq.addSelectColumn(new Column("NCMConfigFileBaselineVersion","*"));
	Join join1 = new Join("NCMConfigFileVersion", "NCMConfigFileBaselineVersion",
			      new String[]{"FILE_ID"},new String[]{"FILE_ID"},Join.INNER_JOIN);
	sq.addJoin(join1);
	// The sort flag false orders VERSION_ID from high to low, which the counter below relies on to
	// treat the first rows as the ones to keep.
	sq.addSortColumn(new SortColumn(new Column("NCMConfigFileVersion","VERSION_ID"),false));
	Criteria fileIdCriteria = new Criteria(new Column("NCMConfigFileVersion","FILE_ID"),fileId,QueryConstants.EQUAL);
	sq.setCriteria(fileIdCriteria);
	DataObject dataObject = persistence.get(sq);
	
	// The baseline table is joined on FILE_ID only, so its first VERSION_ID row is taken as the
	// file's baseline.
	long baseLineVersionId = ((Long)dataObject.getFirstValue("NCMConfigFileBaselineVersion","VERSION_ID")).longValue();
	int i = 0;
	Iterator it = dataObject.get("NCMConfigFileVersion","VERSION_ID");
	while (it.hasNext())
	{
	    Long versionId = (Long)it.next();
	    // i is incremented before the comparison, so the first keepVersionCount rows are skipped;
	    // for example with count 3 and ids 9,8,7,6,5 and baseline 7, ids 6 and 5 are returned.
	    if ( ++i > keepVersionCount && versionId.longValue() < baseLineVersionId)
	    {
		olderVersions.add(versionId);
	    }
	}
	return olderVersions;
    }

    /**
     * AUDIT_HISTORY_SIZE is a number of days here; operation audits with EXECUTEDON before that
     * cutoff are removed in bounded blocks.
     */
    public void deleteOlderAudits() throws Exception
    {
	String auditHistorySizeStr = clientUtil.getClientProps(AUDIT_HISTORY_SIZE);
	long keepAuditCount = Long.parseLong(auditHistorySizeStr);

	// The count is a long, so the product is computed in long arithmetic; 30 days gives a cutoff
	// 2,592,000,000 ms before now.
	long retainTime = System.currentTimeMillis() - (keepAuditCount*24*60*60*1000);

	long minAuditTime = getMinAuditTime();
	// -1 means the table had no rows with a positive id or the min query failed, so there is
	// nothing to split.
	if(minAuditTime!=-1)
	{
	    deleteAuditPartByPart(retainTime,minAuditTime);
	}
	else
	{
	    logger.info("No older Audits present");
	}
    }

    /**
     * Same day-based cutoff as deleteOlderAudits, applied to NCM_UserAudit by LASTACCESSEDTIME;
     * run calls it only when cleanupUserAudit is true.
     */
    public void deleteOlderUserAudits() throws Exception
    {
	logger.info("cleanupUserAudit VALUE IS SET TO TRUE.. GOING TO DELETE USERAUDTI");
	String auditHistorySizeStr = clientUtil.getClientProps(AUDIT_HISTORY_SIZE);
	long keepAuditCount = Long.parseLong(auditHistorySizeStr);

	long retainTime = System.currentTimeMillis() - (keepAuditCount*24*60*60*1000);

	long minAuditTime = getMinUserAuditTime();
	if(minAuditTime!=-1)
	{
	    deleteUserAuditPartByPart(retainTime,minAuditTime);
	}
	else
	{
	    logger.info("No older UserAudit Presents");
	}
    }

    /**
     * Deletes NCMOperationAudit rows older than retainTime in blocks of at most
     * SAFE_AUDIT_DELETE_COUNT rows. It returns the upper time bound it deleted to, or -1 if
     * the count of older rows could not be read.
     */
    private long deleteAuditPartByPart(long retainTime, long minTime)  throws Exception
    {
	logger.finest("Method called with retainTime" +retainTime+" min time " + minTime);

	long count = getOlderAuditsCountWithTimestamp(retainTime);
	// Stopping here also stops the enclosing split, since callers treat a non-positive result as
	// failure.
	if(count<0)
	{
	    // -1 means the count query failed, because the count helper returns -1 on error.
	    return -1;
	}

	// A range small enough is removed with a single delete of everything older than retainTime,
	// which also covers any earlier blocks already emptied.
	if(count<= SAFE_AUDIT_DELETE_COUNT)
	{
	    Criteria toDeleteCriteria = new Criteria(new Column("NCMOperationAudit","EXECUTEDON"),new Timestamp(retainTime),QueryConstants.LESS_THAN);
	    logger.info("Going to delete audit in a block. Criteria used to delete older audits are " +toDeleteCriteria);
	    DeleteUtil.executeDelete("NCMOperationAudit",toDeleteCriteria);
	    return retainTime;
	}
	// Otherwise the range is halved: with minTime 0, retainTime 1000 and 25,000 older rows, the
	// older half up to 500 is handled first.
	long newRetainTime = ((retainTime + minTime)/2);

	// The older half is deleted first, so when the second call re-counts rows before retainTime,
	// only rows between newRetainTime and retainTime remain to be counted.
	long newMinTime = deleteAuditPartByPart(newRetainTime,minTime);
	if(newMinTime>0)
	{
	    // The returned bound is only tested for being positive; the newer half is split again if
	    // it still holds too many rows.
	    return  deleteAuditPartByPart(retainTime, newRetainTime);
	}
	return -1;
    }
    
    /**
     * Mirrors deleteAuditPartByPart for NCM_UserAudit, using the LASTACCESSEDTIME column and the
     * user audit count helper.
     */
    private long deleteUserAuditPartByPart(long retainTime, long minTime)  throws Exception
    {
	logger.finest("USERAUDIT DELETE Method called with retainTime" +retainTime+" min time " + minTime);

	long count = getOlderUserAuditsCountWithTimestamp(retainTime);
	if(count<0)
	{
	    return -1;
	}

	if(count<= SAFE_AUDIT_DELETE_COUNT)
	{
	    Criteria toDeleteCriteria = new Criteria(new Column("NCM_UserAudit","LASTACCESSEDTIME"),new Timestamp(retainTime),QueryConstants.LESS_THAN);
	    logger.info("Going to delete USERAUDIT in a block. Criteria used to delete older audits are " +toDeleteCriteria);
	    DeleteUtil.executeDelete("NCM_UserAudit",toDeleteCriteria);
	    return retainTime;
	}
	// Halving works because each recursion narrows the time range toward minTime until the count
	// fits SAFE_AUDIT_DELETE_COUNT.
	long newRetainTime = ((retainTime + minTime)/2);

	long newMinTime = deleteUserAuditPartByPart(newRetainTime,minTime);
	if(newMinTime>0)
	{
	    return  deleteUserAuditPartByPart(retainTime, newRetainTime);
	}
	return -1;
    }
    
    /**
     * Returns the earliest EXECUTEDON in milliseconds, which is the lower bound for the audit
     * split; -1 is returned on an empty table, a null minimum or a query error.
     */
    private long getMinAuditTime()
    {
	SelectQuery sq = new SelectQueryImpl(new Table("NCMOperationAudit"));

	Column countColumn = new Column("NCMOperationAudit","EXECUTEDON");
	countColumn = countColumn.minimum();
	sq.addSelectColumn(countColumn);
	
	// Only rows with OPERATION_AUDIT_ID above zero take part in the minimum.
	Criteria timeCriteria = new Criteria(new Column("NCMOperationAudit","OPERATION_AUDIT_ID"),new Long(0),QueryConstants.GREATER_THAN);
	sq.setCriteria(timeCriteria);

	DataSet ds = null; 
	Connection conn = null;
	Timestamp minTimestamp=null;
	try
	{
	    RelationalAPI relapi = RelationalAPI.getInstance();
	    conn=relapi.getConnection();
	    ds = relapi.executeQuery(sq,conn);
	    logger.finest(relapi.getSelectSQL(sq));
            if ( ds.next() )
	    {
		minTimestamp = (Timestamp)ds.getValue(1);
	    }
	}
	catch(Exception e)
	{
	    logger.log(Level.SEVERE,"Exception in querying for min audit time ",e);
	}
	finally
	{
	    // Closed in finally so the pooled connection is released even when the query throws.
	    NCMServerUtil.closeDataSet(ds);
	    NCMServerUtil.closeConnection(conn);
	}
	if ( minTimestamp != null )
	{
	    return minTimestamp.getTime();
	}
	return -1;
    }
    
    /**
     * Same as getMinAuditTime but over NCM_UserAudit.LASTACCESSEDTIME, restricted to AUDITID above
     * zero; -1 signals no value or an error.
     */
    private long getMinUserAuditTime()
    {
	SelectQuery sq = new SelectQueryImpl(new Table("NCM_UserAudit"));

	Column countColumn = new Column("NCM_UserAudit","LASTACCESSEDTIME");
	countColumn = countColumn.minimum();
	sq.addSelectColumn(countColumn);
	
	Criteria timeCriteria = new Criteria(new Column("NCM_UserAudit","AUDITID"),new Long(0),QueryConstants.GREATER_THAN);
	sq.setCriteria(timeCriteria);

	DataSet ds = null; 
	Connection conn = null;
	Timestamp minTimestamp=null;
	try
	{
	    RelationalAPI relapi = RelationalAPI.getInstance();
	    conn=relapi.getConnection();
	    ds = relapi.executeQuery(sq,conn);
	    logger.finest(relapi.getSelectSQL(sq));
            if ( ds.next() )
	    {
		minTimestamp = (Timestamp)ds.getValue(1);
	    }
	}
	catch(Exception e)
	{
	    logger.log(Level.SEVERE,"Exception in querying for min audit time ",e);
	}
	finally
	{
	    NCMServerUtil.closeDataSet(ds);
	    NCMServerUtil.closeConnection(conn);
	}
	if ( minTimestamp != null )
	{
	    return minTimestamp.getTime();
	}
	return -1;
    }
    
    /**
     * Counts user audit rows with LASTACCESSEDTIME before countTime; -1 is returned when no row
     * comes back or the query throws, which the split method treats as a stop signal.
     */
    private long getOlderUserAuditsCountWithTimestamp(long countTime)
    {
	SelectQuery sq = new SelectQueryImpl(new Table("NCM_UserAudit"));
	Column countColumn=new Column("NCM_UserAudit","AUDITID");
	countColumn = countColumn.count();
	sq.addSelectColumn(countColumn);
	Criteria timeCriteria= new Criteria(new Column("NCM_UserAudit","LASTACCESSEDTIME"),new Timestamp(countTime),QueryConstants.LESS_THAN); 
	sq.setCriteria(timeCriteria);
	DataSet ds = null; 
	Connection conn = null;
	long countValue=-1;
	try
	{
	    RelationalAPI relapi = RelationalAPI.getInstance();
	    conn=relapi.getConnection();
	    ds = relapi.executeQuery(sq,conn);
	    logger.finest(relapi.getSelectSQL(sq));
            if ( ds.next() )
	    {
		// The count value is read as an Integer before being widened to long.
		countValue = ((Integer)ds.getValue(1)).intValue();
	    }
	}
	catch(Exception e)
	{
            logger.log(Level.SEVERE,"Exception in querying for count of audit with timestamp ",e);
	}
	finally
	{
	    NCMServerUtil.closeDataSet(ds);
	    NCMServerUtil.closeConnection(conn);
	}
	return countValue;
    }

    
    /**
     * Counts operation audits with EXECUTEDON before countTime; -1 means no result or an error.
     */
    private long getOlderAuditsCountWithTimestamp(long countTime)
    {
	SelectQuery sq = new SelectQueryImpl(new Table("NCMOperationAudit"));
	Column countColumn=new Column("NCMOperationAudit","OPERATION_AUDIT_ID");
	countColumn = countColumn.count();
	sq.addSelectColumn(countColumn);

	Criteria timeCriteria= new Criteria(new Column("NCMOperationAudit","EXECUTEDON"),new Timestamp(countTime),QueryConstants.LESS_THAN); 
	sq.setCriteria(timeCriteria);
	
	DataSet ds = null; 
	Connection conn = null;
	long countValue=-1;
	try
	{
	    RelationalAPI relapi = RelationalAPI.getInstance();
	    conn=relapi.getConnection();
	    
	    ds = relapi.executeQuery(sq,conn);
	    logger.finest(relapi.getSelectSQL(sq));
            if ( ds.next() )
	    {
		countValue = ((Integer)ds.getValue(1)).intValue();
	    }
	}
	catch(Exception e)
	{
            logger.log(Level.SEVERE,"Exception in querying for count of audit with timestamp ",e);
	}
	finally
	{
	    NCMServerUtil.closeDataSet(ds);
	    NCMServerUtil.closeConnection(conn);
	}
	return countValue;
    }
    
    

    /**
     * VERSION_HISTORY_SIZE_DAYS is used as follows: for each file, the number of its versions
     * dated after the cutoff becomes its keep count, so versions older than the cutoff and below
     * the baseline are removed while recent ones stay.
     */
    public void deleteOlderVersionsDays() throws Exception
    {
	String versionHistorySizeDaysStr = clientUtil.getClientProps(VERSION_HISTORY_SIZE_DAYS);
	long keepVersionDaysCount = Long.parseLong(versionHistorySizeDaysStr);
	long retainTime = System.currentTimeMillis() - (keepVersionDaysCount*24*60*60*1000);

	SelectQuery sq = new SelectQueryImpl(new Table("NCMConfigFileVersion"));
	Column fileIdColumn = new Column("NCMConfigFileVersion","FILE_ID");
	Column versionCount = new Column("NCMConfigFileVersion","VERSION_ID").count();

	sq.addSelectColumn(fileIdColumn);
	sq.addSelectColumn(versionCount);
	fileIdColumn.setColumnAlias("FILE_ID");
	versionCount.setColumnAlias("VERSION_COUNT");
	
	Join join1 = new Join("NCMConfigFileVersion", "NCMVersion",
			      new String[]{"VERSION_ID"},new String[]{"VERSION_ID"},Join.INNER_JOIN);
	sq.addJoin(join1);

	// Only versions newer than the cutoff are counted; a file whose versions are all older has no
	// group row and is left untouched.
	Criteria toDeleteCriteria = new Criteria(new Column("NCMVersion","TIMESTAMP"),new Timestamp(retainTime),QueryConstants.GREATER_THAN);
	sq.setCriteria(toDeleteCriteria);

	List groupList = new ArrayList();
	groupList.add(fileIdColumn);
	sq.setGroupByClause(new GroupByClause(groupList));
	
        ArrayList toDeleteVersions = new ArrayList();
	
        ArrayList olderVersions=null; 
	DataSet ds=null;
	Connection conn=null;
	RelationalAPI relapi=RelationalAPI.getInstance();
	// The connection is taken before the try, and the finally block closes it together with the
	// data set.
	conn=relapi.getConnection();
	
	try
	{
            ds = relapi.executeQuery(sq,conn);
	    logger.finest(relapi.getSelectSQL(sq));
	    
            while ( ds.next() )
	    {
		long fileID =ds.getLong("FILE_ID");
		int keepVersionCount=ds.getInt("VERSION_COUNT");
		// For example, a file with 2 versions in the last 30 days keeps its 2 highest version ids,
		// and older ids below its baseline are collected.
		olderVersions =  getOlderVersions(fileID,keepVersionCount);
                toDeleteVersions.addAll(olderVersions);
            }
            // The delete is skipped when nothing was collected, which only logs a message.
            if(toDeleteVersions.size()>0)
	    {
		deleteVersions(toDeleteVersions);
            }
	    else
	    {
		logger.log(Level.INFO,"No old configurations to delete.");
	    }
	}
	catch(Exception e)
	{
	    logger.log(Level.SEVERE,"Exception in querying for version counts to clean up",e);
	}
	finally
	{
	    NCMServerUtil.closeDataSet(ds);
	    NCMServerUtil.closeConnection(conn);
	}
    }

    /**
     * Deletes NCMVersion rows by id with an IN criterion, at most maxDeleteCount ids per
     * statement.
     */
    public void deleteVersions(ArrayList toDeleteVersions) throws Exception
    {
	Criteria versionCleanupCriteria = null;
	int maxDeleteCount=50;

	logger.log(Level.INFO,"Deleting "+toDeleteVersions.size()+" old history configurations.");
	if (toDeleteVersions.size() > maxDeleteCount)
	{
	    logger.log(Level.INFO,"Spliting up the deletion of history configuration logic");
	    ArrayList tempList = new ArrayList();
	    Iterator itr = toDeleteVersions.iterator();
	    while(itr.hasNext())
	    {
		tempList.add(itr.next());
		// A batch is flushed when it reaches 50 ids or when the iterator is exhausted, so 120 ids
		// go out as 50, 50 and 20.
		if(tempList.size() != maxDeleteCount && itr.hasNext())
		{
		    continue;
		}

		Long[] versionIdsToBeDeleted = (Long[])tempList.toArray(new Long[tempList.size()]);
		versionCleanupCriteria = new Criteria(new Column("NCMVersion","VERSION_ID"), versionIdsToBeDeleted,QueryConstants.IN);
		logger.info("More versions => Criteria used in version cleanup is " +versionCleanupCriteria);
		DeleteUtil.executeDelete("NCMVersion",versionCleanupCriteria);
		
		// A fresh list starts each batch so earlier ids are not deleted twice.
		tempList = new ArrayList();
	    }
	}
	else
	{
	    // Lists of 50 or fewer ids go out in a single delete; an empty list still builds an IN
	    // criterion with no values.
	    Long[] versionIdsToBeDeleted = (Long[])toDeleteVersions.toArray(new Long[toDeleteVersions.size()]);
	    versionCleanupCriteria = new Criteria(new Column("NCMVersion","VERSION_ID"), versionIdsToBeDeleted,QueryConstants.IN);
	    logger.log(Level.INFO,"Lesser versions => Criteria used in version cleanup is " + versionCleanupCriteria);
	    DeleteUtil.executeDelete("NCMVersion",versionCleanupCriteria);
	}
    }
    
    /**
     * Inner class so it can reach the enclosing singleton's clientUtil and delete methods.
     */
    public  class NCMCleanupTask implements Runnable 
    {
	public void run()
	{
	    try
	    {
		// These checks run before any cleanup, and an exception from them skips the whole pass but
		// still reaches the finally block.
		NCMClientUtil.doLVCheck();
		DeviceMgmtUtils.getInstance().updateLCDetails();

		if ( NCMClientUtil.isCrackUser() )
		{
		    logger.info("########### abnormal termination.. Trying to start again #############");
		    System.out.println("########### abnormal termination.. Trying to start again #############");
		}

		// Cleanup for maximum count
		String versionHistorySizeStr = clientUtil.getClientProps(VERSION_HISTORY_SIZE);
		if ( (versionHistorySizeStr != null) && (versionHistorySizeStr.length() > 0) )
		{
		    logger.finest("Cleanup activity called. Going to delete older versions");
		    deleteOlderVersions();
		}
		else
		{
		    logger.finest("Version Cleanup activity wrt count not enabled");
		}

		// Cleanup for maximum count of  days
		String versionHistorySizeDaysStr = clientUtil.getClientProps(VERSION_HISTORY_SIZE_DAYS);
		if ( (versionHistorySizeDaysStr != null) && (versionHistorySizeDaysStr.length() > 0) )
		{
		    logger.finest("Cleanup activity called. Going to delete older versions with respect to timestamp");
		    deleteOlderVersionsDays();
		}
		else
		{
		    logger.finest("Version Cleanup activity wrt days not enabled");
		}

		// Audit cleanup for the configured number of days
		String auditHistorySizeStr = clientUtil.getClientProps(AUDIT_HISTORY_SIZE);
		if ( (auditHistorySizeStr != null) && (auditHistorySizeStr.length() > 0) )
		{
		    logger.finest("Going to delete older audits");
		    deleteOlderAudits();
		   
		    // User audits are only trimmed when operation audit trimming is enabled as well.
		    if (cleanupUserAudit)
		    {			
			deleteOlderUserAudits();
		    }
		}
                else
		{
		    logger.finest("Audit Cleanup activity wrt days not enabled");
		}

		logger.finest("Going to delete older schedule audit records");
		// Schedule audit and compliance cleanup run every pass, with no property controlling them.
		deleteOlderScheduleAuditRecords();
		logger.finest("Going to delete rules, rulegrps and policies that have been marked");
		ComplianceUtil.getInstance().markedForDeleteCleanup();
		deleteOldAccessAndLocalhostLogs();
		// The syslog step has its own try, so its failure does not stop the firmware history
		// cleanup that follows.
		try {
		    if(SystemProperties.getInstance().get(SYSOG_MSG_HISTORY_SIZE_CHK, "true").equalsIgnoreCase("true")){
			logger.finest("Deleting Syslog Message Trend");
                        int noOfDays = Integer.parseInt(SystemProperties.getInstance().get(SYSOG_MSG_HISTORY_SIZE, "30"));
	                // 24L makes the product a long; the default 30 days gives 2,592,000,000 ms,
	                // which exceeds the int range.
	                long time = System.currentTimeMillis() - ( noOfDays*24L*60*60*1000);
        	        Timestamp timestamp = new Timestamp(time);
		        DataAccess.delete("SyslogMSGCount", new Criteria(new Column("SyslogMSGCount", "UPDATEDAT"), timestamp,
		                QueryConstants.LESS_THAN));
		        logger.finest("Syslog Message Trend Deleted Successfully");
		    }
		} catch (Exception e) {
		    e.printStackTrace();
		}
		deteleFvHistoryData();
		logger.finest("End of cleanup activity");
	    }
	    catch(Exception e)
	    {
		logger.log(Level.SEVERE,"Exception in running cleanup task",e);
	    }
	    finally
	    {
		// Rescheduling in finally keeps the daily cycle going even when a step above throws.
		rescheduleTask();
	    }
	}
    }

    /**
     * Finds the device whose primary interface has the given IPv4 address by joining NCMDevices to
     * NEComponent, NEInterface and IPv4Address.
     */
    public Row getResourceDetails(String primaryIP) throws Exception
    {
	SelectQuery queryImpl = new SelectQueryImpl(new Table("NCMDevices"));
        queryImpl.addSelectColumn(new Column("NCMDevices", "*"));
        Join join = new Join("NCMDevices", "NEComponent", new String[] { "RESOURCEID" }, new String[] { "NETWORKELEMENTID" }, Join.INNER_JOIN);
        queryImpl.addJoin(join);
        join = new Join("NEComponent", "NEInterface", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, Join.INNER_JOIN);
        queryImpl.addJoin(join);
        join = new Join("NEInterface", "IPv4Address", new String[] { "NEINTERFACEADDRESSID" }, new String[] { "ADDRESSID" }, Join.INNER_JOIN);
        queryImpl.addJoin(join);
        
	Criteria neInterfaceCriteria = new Criteria(new Column("NEInterface", "ISPRIMARY"), new Boolean(true), QueryConstants.EQUAL);
	Criteria ipAddressCriteria = new Criteria(new Column("IPv4Address", "ADDRESS"),primaryIP, QueryConstants.EQUAL);
	
	// Both criteria must match, so an address found only on a non-primary interface returns no
	// device.
	queryImpl.setCriteria(ipAddressCriteria.and(neInterfaceCriteria));
	
	Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
	DataObject dataObject = persistence.get(queryImpl);
	return dataObject.getFirstRow("NCMDevices");
    }

    /**
     * Removes Schedule_Audit rows finished before a fixed age, first deleting the result files
     * recorded in NCMScheduleResultAudit for those rows.
     */
    private void deleteOlderScheduleAuditRecords() throws Exception
    {
	SelectQuery sq = new SelectQueryImpl(new Table("Schedule_Audit"));
	sq.addSelectColumn(new Column("Schedule_Audit","AUDIT_ID")); 
	sq.addSelectColumn(new Column("NCMScheduleResultAudit","AUDIT_ID"));
	sq.addSelectColumn(new Column("NCMScheduleResultAudit","FILEPATH"));    
	 
       Join join = new Join("Schedule_Audit" , "NCMScheduleResultAudit" , new String[]{"AUDIT_ID"} , new String[]{"AUDIT_ID"} ,Join.INNER_JOIN); 
       sq.addJoin(join);
	
       // The age cutoff is a fixed offset in milliseconds subtracted from the current time.
       Timestamp olderAuditTS = new Timestamp(System.currentTimeMillis() - 889032704L);
	 
       Criteria cri = new Criteria(new Column("Schedule_Audit","SCHEDULE_FINISH_TIME"), olderAuditTS ,  QueryConstants.LESS_THAN);
       sq.setCriteria(cri);
       
       DataObject dObj = persistence.get(sq);

	logger.finest("Schedule Audit DO : " + dObj);
       Iterator itr = dObj.getRows("NCMScheduleResultAudit");
	 
	Row auditResultRow = null;
	String filePath = null;
	File fileToDelete = null;
	final String FS = System.getProperty("file.separator");
		
	while(itr.hasNext())
	{
	    auditResultRow = (Row)itr.next();
	    filePath = (String)auditResultRow.get("FILEPATH");

	    // Paths set to "Not Available" or not containing schedule_results are skipped, so only
	    // files in the results area are removed.
	    if(filePath != null && !(filePath.equals("Not Available")))
	    {
		if(filePath.contains("schedule_results"))
		{
		    // The full path is built from SERVER_HOME plus the stored relative path, and the
		    // schedule_results folder is passed as the second argument.
		    FileUtil.getInstance().deleteFile(NCMServerUtil.SERVER_HOME+FS+filePath,NCMServerUtil.SERVER_HOME+FS+"schedule_results");
		}
	    }
	}
	// Rows are deleted after the files because the file paths are read from these rows.
	persistence.delete(cri);
    }
    
    /**
     * Scans SERVER_HOME/logs and removes access_log and localhost_log files that have not been
     * modified recently.
     */
    private void deleteOldAccessAndLocalhostLogs() throws Exception
    {
	String logsFolderName = NCMServerUtil.SERVER_HOME+"/logs";
	// Backslashes are turned into forward slashes so the path is built the same way on every
	// platform.
	logsFolderName=logsFolderName.replace('\\','/');

	File logDir = new File(logsFolderName);

	File []fileArr = logDir.listFiles();

	//log files not modified within the last 10 days are deleted
	long tenDaysOldTimeForRef = System.currentTimeMillis()-(10*24*60*60*1000);
	
	String logFileName;
	long lastModifiedTime;
	
	for(int i=0;i<fileArr.length;i++)
	{
	    logFileName = fileArr[i].getName();
	    lastModifiedTime = fileArr[i].lastModified();

	    //now if the filename contains localhost_log or access_log, and if it has not been updated since last 10 days
	    if((logFileName.indexOf("localhost_log")>=0 || logFileName.indexOf("access_log")>=0)&&lastModifiedTime<tenDaysOldTimeForRef)
	    {
		//then we can delete that file
		if(!(fileArr[i].delete()))
		{
		    logger.warning("Could not delete log FIleName "+logFileName+" with last mod time "+lastModifiedTime);
		}
	    }
	}	
    }
	
    
    
    
    /**
     * Uses FV_HISTORY_RETAIN_DAYS (default 30) as a cutoff, deletes vulnerability rows tied to
     * older firmware history entries, then deletes older fix trend rows; any exception is printed
     * and swallowed.
     */
    public void deteleFvHistoryData() {
	try {
	    logger.severe("##### Deleting Firmware Vulnerabilities History data !!!");
            int noOfDays = Integer.parseInt(SystemProperties.getInstance().get(FV_HISTORY_RETAIN_DAYS, "30"));
	    // 24L keeps the millisecond product in long arithmetic for large day counts.
	    long time = System.currentTimeMillis() - ( noOfDays*24L*60*60*1000);
	    Timestamp timestamp = new Timestamp(time);
	    // The ids come from firmware history entries updated before the cutoff, so vulnerability
	    // rows are matched through that history and not by their own date.
	    DataAccess.delete("NCMResourcesVulnerabilities", new Criteria(new Column("NCMResourcesVulnerabilities", "DEVICE_INFO_ID"),
		    getFVHistoryIds(timestamp), QueryConstants.IN));
	    DataAccess.delete("NCMFVFixTrend", new Criteria(new Column("NCMFVFixTrend", "DATE"), timestamp,
		    QueryConstants.LESS_THAN));
	    logger.severe("##### Firmware Vulnerabilities History data deleted successfully!!!");
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }
    
    /**
     * Collects DEVICE_INFO_ID values of firmware history rows updated before the timestamp,
     * skipping nulls; if the query fails, the ids gathered so far are still returned.
     */
    private Long[] getFVHistoryIds(Timestamp timestamp) {
	Connection conn = null;
	DataSet ds = null;
	RelationalAPI relapi = RelationalAPI.getInstance();
	SelectQuery sq = new SelectQueryImpl(new Table("NCMResourceFirmwareHistory"));
	sq.addSelectColumn(new Column("NCMResourceFirmwareHistory","DEVICE_INFO_ID"));
	Criteria criteria = new Criteria(new Column("NCMResourceFirmwareHistory", "UPDATEDTIME"), timestamp,
		QueryConstants.LESS_THAN);
	sq.setCriteria(criteria);
	ArrayList<Long> list  = new ArrayList<>();
	try {
	    conn = relapi.getConnection();
	    ds = relapi.executeQuery(sq, conn);
	    while (ds.next()) {
		Long deviceInfoId = ds.getAsLong("DEVICE_INFO_ID");
		if(deviceInfoId!=null) {
		    list.add(deviceInfoId);
		}
	    }
	} catch (Exception e) {
	    e.printStackTrace();
	} finally {
	    NCMServerUtil.closeDataSet(ds);
	    NCMServerUtil.closeConnection(conn);
	}
	// The list is converted to the Long array the IN criterion expects.
	return RESTApiQueryUtil.getInstance().getAsLongArr(list);
    }
}
