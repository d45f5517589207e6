/*
 * Supports the report views: it turns a saved or submitted time choice into a "start,end" pair of
 * epoch milliseconds, stores each user's per-view device group and time choice, and builds the
 * criteria, queries and counts that the reports chart. getTimeDuration is the shared parser:
 * addDCInfo and updateDCInfo, which handleDCInfo chooses between, use it to widen custom dates to
 * whole days before saving, and constructTimeCriteria narrows its output to a single day.
 * getConfigChangeTrendMap starts from the zero-filled per-day map that getDateMap builds and
 * overwrites it with grouped SQL counts of authorized and unauthorized changes. One lazily built
 * instance from getInstance holds the Persistence handle used by every read and write, and the
 * default group id is cached in a static field after its first lookup.
 */
package com.adventnet.ncm.client.report;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.GroupByClause;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ds.query.util.QueryUtil;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.components.devicechooser.DeviceChooserUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.PersistenceInitializer;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.jfree.data.DefaultPieDataset;

public class ReportUtil {
	
    private static Logger logger = Logger.getLogger(ReportUtil.class.getName());

	/**
	 * Lazily created single instance handed out by getInstance; it stays null until the first
	 * construction succeeds.
	 */
	private static ReportUtil reportUtil = null;
	
	public static boolean isHomeForNotEOLView = false;
	public static final String DEFAULT_DEVICEGROUP_NAME = "All Devices Group";
	
	public static final String SELECTQUERYID = "SELECTQUERYID_STR";
	
	/**
	 * Caches the id of the group named DEFAULT_DEVICEGROUP_NAME after the first lookup in
	 * getDefaultDeviceGroupID; it is shared by every caller and is not refreshed afterwards within
	 * this class.
	 */
	private static Long default_dg_id = null;
	
	/**
	 * Time key stored for a new customization when only a device group is submitted; it must be
	 * one of the keys getTimeDuration recognises, or later parsing yields an empty result.
	 */
	public static final String DEFAULT_PREDEFINED_TIME = "last_7_days";
	/**
	 * Shared formatter for month/day/year text, used by convertDate to parse its input.
	 */
	public static final SimpleDateFormat SDF = new SimpleDateFormat("MM/dd/yyyy");
	private static final String TABLEVIEWFORMAT = "Table";

	/**
	 * Persistence handle fetched once in the constructor; every read and write of customization
	 * rows in this class goes through it.
	 */
	private Persistence persistence = null;
	private static DeviceChooserUtil deviceChooserUtil = null;
        /**
         * Read from the check.ncm.standalone system property when the instance is built;
         * parseBoolean gives false when the property is absent.
         */
        boolean isStandAlone = Boolean.parseBoolean(System.getProperty("check.ncm.standalone"));
	
	/**
	 * Looks up the services the instance needs; if a lookup throws, the exception reaches
	 * getInstance and no instance is stored.
	 */
	private ReportUtil() throws Exception{
		persistence = NCMLookupUtil.getInstance().getPersistence();
		deviceChooserUtil = DeviceChooserUtil.getInstance();
	}
	
	/**
	 * Creates the instance on the first call and returns the same object afterwards; a failed
	 * construction leaves the field null, so a later call tries again.
	 */
	public static ReportUtil getInstance() throws Exception {
		if (reportUtil == null) {
			reportUtil = new ReportUtil();
		}
		return reportUtil;
	}
		
	/**
	 * Fetches NCMDeviceGroup rows whose DEVICE_GROUP_NAME matches the default name under
	 * comparator code 0 and keeps the first DEVICE_GROUP_ID; addDCInfo uses it as the device group
	 * for customizations that only set a time.
	 */
	public Long getDefaultDeviceGroupID() throws Exception {
		if(default_dg_id == null){
			Criteria cri = new Criteria(new Column("NCMDeviceGroup", "DEVICE_GROUP_NAME"), DEFAULT_DEVICEGROUP_NAME, 0);
			DataObject dobj = persistence.get("NCMDeviceGroup", cri);
			default_dg_id = (Long) dobj.getFirstValue("NCMDeviceGroup", "DEVICE_GROUP_ID");
		}
		return default_dg_id;
	}
	
	/**
	 * This API will return the time duration (comma separated) based upon the predefined time duration
	 * i.e if predefined time value is last_7_days then this API will return the time duration of last 7 days 
	 */
	public String getTimeDuration(HashMap map) throws Exception{
		
		// IS_PREDEFINED must be present as a Boolean, because unboxing a missing value throws. The
		// result is two epoch-millisecond values joined by a comma, which updateDCInfo, addDCInfo
		// and constructTimeCriteria split back apart; an unrecognised predefined key leaves it as
		// an empty string.
		boolean isPredefined = (Boolean) map.get("IS_PREDEFINED");
		String result_str = "";
		long start_time;
		long end_time;
		
		// Every branch starts from the current moment in the default time zone and works on this
		// one Calendar or a fresh copy.
		Calendar calendar = Calendar.getInstance();
		if(isPredefined){
			String pre_value = (String) map.get("PREDEFINED_TIME");
			if(pre_value.equals("today")){
				// today: runs from 00:00:00 of the current day up to now.
				long current_time = calendar.getTimeInMillis();
				
				calendar.set(Calendar.HOUR_OF_DAY,0);
				calendar.set(Calendar.MINUTE,0);
				calendar.set(Calendar.SECOND,0);
				start_time = calendar.getTimeInMillis();
				
				result_str = ""+start_time+","+current_time;
			}
			else if(pre_value.equals("yesterday")) {
                // Steps back exactly 86,400,000 ms (24 hours) into the previous day, then sets a
                // separate Calendar to 00:00:00 and then 23:59:59 of that day.
                long before_time = calendar.getTimeInMillis()-86400000;
                
                Calendar temp = Calendar.getInstance();
                temp.setTime(new Date(before_time));
				temp.set(Calendar.HOUR_OF_DAY,0);
				temp.set(Calendar.MINUTE,0);
				temp.set(Calendar.SECOND,0);
				start_time = temp.getTimeInMillis();
				
				temp.set(Calendar.HOUR_OF_DAY,23);
				temp.set(Calendar.MINUTE,59);
				temp.set(Calendar.SECOND,59);
				end_time = temp.getTimeInMillis();
                
				result_str = ""+start_time+","+end_time;
            }
			else if(pre_value.equals("last_7_days")){
				long current_time = calendar.getTimeInMillis();
				
				// The cast applies to 6 before the multiplications, so the product is computed as
				// a long: 518,400,000 ms, or six days. Counting today, the window covers seven
				// calendar days and ends now.
				long time_diff = (long) 6*24*60*60*1000;
				start_time = current_time - time_diff;
				
				result_str = ""+start_time+","+current_time;
			}
			else if(pre_value.equals("last_30_days")){
				long current_time = calendar.getTimeInMillis();
				
				// 29 days is 2,505,600,000 ms, more than the int maximum of 2,147,483,647, so the
				// leading long cast is what keeps this value from wrapping.
				long time_diff = (long) 29*24*60*60*1000;
				start_time = current_time - time_diff;
				
				result_str = ""+start_time+","+current_time;
			}
            else if(pre_value.equals("last_week")){
                // DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, and stepping back currentDay +
                // 6 days always lands on a Sunday: on a Wednesday (4) it goes back 10 days. The
                // end is that Sunday plus 6 days, a Saturday. Both ends keep the current time of
                // day, because no hour, minute or second is reset.
                int currentDay = calendar.get(Calendar.DAY_OF_WEEK);
                //this time will indicate Sunday of last week.
                calendar.add(Calendar.DATE , -(currentDay+6));
                start_time = calendar.getTimeInMillis();
                
                Calendar temp = Calendar.getInstance();
                temp.setTimeInMillis(start_time);
                temp.add(Calendar.DATE , 6);
                long endTime = temp.getTimeInMillis();
                
                result_str = ""+start_time+","+endTime;
            }
            else if(pre_value.equals("last_month")){
                //subtract the number of month here from the current month and set it back , subtracting -1 will bring you to last month
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH)-1, 1);
                // The Calendar is lenient by default, so month - 1 in January rolls to December of
                // the previous year: from January 2024 the set yields December 1, 2023, and the
                // month and year read here reflect that rollover.
                int currentMonth = calendar.get(Calendar.MONTH);
                int currentYear = calendar.get(Calendar.YEAR);
                
                start_time = calendar.getTimeInMillis();
                
                Calendar temp = Calendar.getInstance();
                // The end is the last day of that month from getMonthLastDate, at the current time
                // of day, since hour, minute and second are not set.
                temp.set(currentYear, currentMonth, getMonthLastDate(currentMonth , currentYear));
                long endTime = temp.getTimeInMillis();
                result_str = ""+start_time+","+endTime;
            }
            else if(pre_value.equals("this_month")){
                // this_month: runs from the 1st of the current month, at the current time of day,
                // up to now.
                long endTime = calendar.getTimeInMillis();
                
                //set the date to 1
                calendar.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), 1);
                start_time = calendar.getTimeInMillis();
                
                result_str = ""+start_time+","+endTime;
            }
            else if(pre_value.equals("this_week")){
            		// this_week: stepping back currentDay - 1 days reaches this week's Sunday, and
            		// on a Sunday it steps back 0 days. The time of day is kept, and the end is
            		// now.
            		long endTime = calendar.getTimeInMillis();
            	
            		int currentDay = calendar.get(Calendar.DAY_OF_WEEK);
            		//this time will indicate Sunday of current week
            		calendar.add(Calendar.DATE , -(currentDay-1));
            		start_time = calendar.getTimeInMillis();
	        	
            		result_str = ""+start_time+","+endTime;	
            }			
		}
		else{
			// Custom range: the strings come straight from the caller, either as dates with a
			// two-digit month and day or as epoch-millisecond numbers.
			String startTime=(String)map.get("START_TIME");
			String endTime=(String)map.get("END_TIME");

			String datePattern = "\\d{2}:\\d{2}:\\d{4}"; //MM:dd:yyyy format
			String datePattern1 = "\\d{2}/\\d{2}/\\d{4}";//MM/dd/yyyy format
			Boolean startTimeValid = startTime.matches(datePattern)||startTime.matches(datePattern1);
			Boolean endTimeValid = startTime.matches(datePattern)||startTime.matches(datePattern1);
			if(startTimeValid && endTimeValid){
				// Positions are fixed: characters 0-1 are the month, 3-4 the day and 6 onward the
				// year, so the separators at 2 and 5 are never checked. For example, 03/15/2024
				// gives month index 2, day 15 and year 2024, and the start becomes March 15, 2024
				// at 00:00:00; the end string is cut the same way and set to 23:59:59.
				int month=new Integer(startTime.substring(0,2)).intValue()-1,date=new Integer(startTime.substring(3,5)),year=new Integer(startTime.substring(6,startTime.length()));
				calendar.set(year,month,date,0,0,0);
				start_time = calendar.getTimeInMillis();	
				month=new Integer(endTime.substring(0,2)).intValue()-1;
				date=new Integer(endTime.substring(3,5));
				year=new Integer(endTime.substring(6,endTime.length()));
				calendar.set(year,month,date,23,59,59);
				end_time = calendar.getTimeInMillis();
				result_str = ""+start_time+","+end_time;
			}
			else{
				// Otherwise both strings are parsed as epoch milliseconds and widened to whole
				// days: the start is set to 00:00:00 and the end to 23:59:59 of their own days. A
				// non-numeric string throws NumberFormatException here.
				calendar.setTimeInMillis(new Long(startTime));
				calendar.set(Calendar.HOUR_OF_DAY,0);
				calendar.set(Calendar.MINUTE,0);
				calendar.set(Calendar.SECOND,0);
				Long startTimeLong=calendar.getTimeInMillis();
				calendar.setTimeInMillis(new Long(endTime));
				calendar.set(Calendar.HOUR_OF_DAY,23);
				calendar.set(Calendar.MINUTE,59);
				calendar.set(Calendar.SECOND,59);
				Long endTimeLong=calendar.getTimeInMillis();
				result_str = ""+startTimeLong+","+endTimeLong;
			}	
		}
		return result_str;		
	}
	
    /**
     * Returns the day count for a 0-based Calendar month, where 0 is January and 1 is February.
     * Among 0 to 11 only February reaches default, where a year divisible by 4 gives 29: 2024
     * yields 29 and 2023 yields 28.
     */
    private static int getMonthLastDate(int month, int year) {
        switch (month) {
            case 0:
            case 2:
            case 4:
            case 6:
            case 7:
            case 9:
            case 11:
                return 31;
            case 3:
            case 5:
            case 8:
            case 10:
                return 30;
            default:
                return year % 4 == 0 ? 29 : 28;
        }
    }
	
	/**
	 * Saves a user's report settings: if the stored data already has a NCMUserViewDC row for this
	 * account and view, the existing rows are edited; otherwise a new set of rows is inserted.
	 */
	public void handleDCInfo(HttpServletRequest request, long accountId) throws Exception{
		String customizeDataViewName = request.getParameter("CUSTOMIZE_DATA_VIEWNAME");
		DataObject dobj = getStoredDCInfo(customizeDataViewName, accountId);

		if(dobj.containsTable("NCMUserViewDC")){
			updateDCInfo(request, dobj);
		}
		else{
			addDCInfo(request, accountId);
		}
	}
	
	/**
	 * Reads the view, per-user, device group, group and time tables together, limited by account
	 * id and view name, each matched under comparator code 0. The second list is passed to the
	 * library as the omit list of the get call.
	 */
	public DataObject getStoredDCInfo(String viewName, long accountId) throws Exception{
		List tablelist = new ArrayList();
		tablelist.add("NCMViewDC");tablelist.add("NCMUserViewDC");tablelist.add("NCMDeviceGroupDC");tablelist.add("NCMDeviceGroup");tablelist.add("NCMPredefinedTimeDC");tablelist.add("NCMCustomTimeDC");
		List omitlist = new ArrayList();
		omitlist.add("NCMPredefinedTimeDC");omitlist.add("NCMCustomTimeDC");omitlist.add("NCMDeviceGroup");
		Criteria criteria = new Criteria(new Column("NCMUserViewDC", "ACCOUNT_ID"), Long.valueOf(accountId), 0);
		criteria = criteria.and(new Criteria(new Column("NCMViewDC", "VIEW_NAME"), viewName, 0));
		return persistence.get(tablelist, omitlist, criteria);
	}
	
	/**
	 * Returns the NCMViewDC row for the view name; unlike getViewDCRow, it does not check for an
	 * empty result first.
	 */
	public Row getViewDataCustomizationRow(String viewName) throws Exception{
		Criteria criteria = new Criteria(new Column("NCMViewDC", "VIEW_NAME"), viewName, 0);
		DataObject dobj = persistence.get("NCMViewDC", criteria);
		return dobj.getRow("NCMViewDC");
	}

	/**
	 * Works on the DataObject from getStoredDCInfo, marking rows as updated, deleted or added,
	 * then writes every change in a single persistence.update at the end. One request edits either
	 * the device group or the time, never both.
	 */
	public void updateDCInfo(HttpServletRequest request, DataObject dobj) throws Exception{
		boolean isDGComponent = new Boolean(request.getParameter("DG_COMPONENT")).booleanValue();
        // Used as the parent row to find the matching child rows in the other tables.
        Row viewDCRow = dobj.getFirstRow("NCMUserViewDC");
		
		if(isDGComponent){
			Long dg_id = new Long(request.getParameter("DEVICE_GROUP_ID")).longValue();
			// Assumes a NCMDeviceGroupDC row exists for this user view, which addDCInfo inserts on
			// both of its paths.
			Row dgRow = dobj.getRow("NCMDeviceGroupDC", viewDCRow);
			dgRow.set("DEVICE_GROUP_ID", dg_id);
			dobj.updateRow(dgRow);
		}
		else{
			String pre_value;
			String start_time;
			String end_time;
			String time_comp;
			boolean predefinedSelected;
			boolean predefinedUsed;
			Object accountId;
			Object customizeDataViewId;

			pre_value = request.getParameter("PREDEFINED_TIME");
			start_time = request.getParameter("START_TIME");
			end_time = request.getParameter("END_TIME");
			time_comp = request.getParameter("TIMECOMPONENT");
			// TIMECOMPONENT must be present, because a missing parameter makes equals throw on
			// null.
			predefinedSelected = time_comp.equals("PREDEFINED");
			// Tells which kind of time row is stored now. The branches below replace one kind with
			// the other when the submitted kind differs, so each user view keeps one time row.
			predefinedUsed = dobj.containsTable("NCMPredefinedTimeDC");
			accountId = viewDCRow.get("ACCOUNT_ID");
			customizeDataViewId = viewDCRow.get("VIEW_ID");
			
			if(predefinedSelected){
				if(predefinedUsed){
					Row preDC = dobj.getRow("NCMPredefinedTimeDC", viewDCRow);
					preDC.set("TIME", pre_value);
					dobj.updateRow(preDC);
				}
				else{
					// Switching from custom to predefined: the custom row is deleted and a
					// predefined row is added with the same account and view keys.
					Row customDC = dobj.getRow("NCMCustomTimeDC", viewDCRow);
					dobj.deleteRow(customDC);
					Row preDC = new Row("NCMPredefinedTimeDC");
					preDC.set("ACCOUNT_ID", accountId);
					preDC.set("VIEW_ID", customizeDataViewId);
					preDC.set("TIME", pre_value);
					dobj.addRow(preDC);
				}
			}
			else{
				// Routes the raw request strings through getTimeDuration so they get the same
				// parsing and whole-day widening as everywhere else, then stores the two halves as
				// Timestamps.
				HashMap map = new HashMap();
				map.put("IS_PREDEFINED", new Boolean(false));
				map.put("START_TIME", start_time);
				map.put("END_TIME", end_time);
				
				String timeDuration = getTimeDuration(map);
				String[] values = timeDuration.split(",");
				long start_time_long = new Long(values[0]).longValue();
				long end_time_long = new Long(values[1]).longValue();
				
				// Switching from predefined to custom: the predefined row is deleted and a custom
				// row with the parsed range is added.
				if(predefinedUsed){
					Row preDC = dobj.getRow("NCMPredefinedTimeDC", viewDCRow);
					dobj.deleteRow(preDC);

					Row customDC = new Row("NCMCustomTimeDC");
					customDC.set("ACCOUNT_ID", accountId);
					customDC.set("VIEW_ID", customizeDataViewId);
					customDC.set("START_TIME", new Timestamp(start_time_long));
					customDC.set("END_TIME", new Timestamp(end_time_long));
					dobj.addRow(customDC);
				}
				else{
					Row customDC = dobj.getRow("NCMCustomTimeDC", viewDCRow);
					customDC.set("START_TIME", new Timestamp(start_time_long));
					customDC.set("END_TIME", new Timestamp(end_time_long));
					dobj.updateRow(customDC);					
				}
			}
		}
		// Nothing reaches the database until this call.
		persistence.update(dobj);
		return;
	}
	
	/**
	 * Inserts a full customization for a view the user has not saved before: the NCMUserViewDC
	 * parent plus one device group row and one time row, so a later updateDCInfo call finds both
	 * kinds of child.
	 */
	public void addDCInfo(HttpServletRequest request, long accountId) throws Exception{
		boolean isDGComponent = new Boolean(request.getParameter("DG_COMPONENT")).booleanValue();		
		String customizeDataViewName = request.getParameter("CUSTOMIZE_DATA_VIEWNAME");
		// The view id ties every new row to the named view; the call throws if no NCMViewDC row
		// has that name.
		Object customizeDataViewId = getViewId(customizeDataViewName);
		DataObject dobj = new WritableDataObject();

		Row viewDCRow = new Row("NCMUserViewDC");
		viewDCRow.set("ACCOUNT_ID", new Long(accountId));
		viewDCRow.set("VIEW_ID", customizeDataViewId);
		dobj.addRow(viewDCRow);

		// Only the submitted part comes from the request. When the device group is submitted, the
		// time falls back to DEFAULT_PREDEFINED_TIME.
		if(isDGComponent){
			Long dg_id = new Long(request.getParameter("DEVICE_GROUP_ID")).longValue();
			Row dgRow = new Row("NCMDeviceGroupDC");
			dgRow.set("ACCOUNT_ID", new Long(accountId));
			dgRow.set("VIEW_ID", customizeDataViewId);
			dgRow.set("DEVICE_GROUP_ID", dg_id);
			dobj.addRow(dgRow);
			
			//adding customize predefined time
			Row preDC = new Row("NCMPredefinedTimeDC");
			preDC.set("ACCOUNT_ID", new Long(accountId));
			preDC.set("VIEW_ID", customizeDataViewId);
			preDC.set("TIME", DEFAULT_PREDEFINED_TIME);
			dobj.addRow(preDC);
		}
		else{
			//adding customize device group
			Row dgRow = new Row("NCMDeviceGroupDC");
			dgRow.set("ACCOUNT_ID", new Long(accountId));
			dgRow.set("VIEW_ID", customizeDataViewId);
			// When the time is submitted, the device group falls back to the id cached by
			// getDefaultDeviceGroupID.
			dgRow.set("DEVICE_GROUP_ID", getDefaultDeviceGroupID());
			dobj.addRow(dgRow);
			
			String pre_value;
			String start_time;
			String end_time;
			String time_comp;
			boolean predefinedSelected;

			pre_value = request.getParameter("PREDEFINED_TIME");
			start_time = request.getParameter("START_TIME");
			end_time = request.getParameter("END_TIME");

			time_comp = request.getParameter("TIMECOMPONENT");
			predefinedSelected = time_comp.equals("PREDEFINED");

			if(predefinedSelected){
				Row preDC = new Row("NCMPredefinedTimeDC");
				preDC.set("ACCOUNT_ID", new Long(accountId));
				preDC.set("VIEW_ID", customizeDataViewId);
				preDC.set("TIME", pre_value);
				dobj.addRow(preDC);
			}
			else{
				// Uses the same parsing path as updateDCInfo, so a stored custom range runs from
				// 00:00:00 of its first day to 23:59:59 of its last.
				HashMap map = new HashMap();
				map.put("IS_PREDEFINED", new Boolean(false));
				map.put("START_TIME", start_time);
				map.put("END_TIME", end_time);
				
				String timeDuration = getTimeDuration(map);
				String[] values = timeDuration.split(",");
				long start_time_long = new Long(values[0]).longValue();
				long end_time_long = new Long(values[1]).longValue();

				//adding customize start & end time
				Row customDC = new Row("NCMCustomTimeDC");
				customDC.set("ACCOUNT_ID", new Long(accountId));
				customDC.set("VIEW_ID", customizeDataViewId);
				customDC.set("START_TIME", new Timestamp(start_time_long));
				customDC.set("END_TIME",new Timestamp(end_time_long));
				dobj.addRow(customDC);
			}
		}
		// Adds all the built rows in one call.
		persistence.add(dobj);
		return;
	}
	
	/**
	 * ANDs newCriteria onto whatever criteria the query already has. When only one side is
	 * non-null it is used alone, and when both are null the query is left untouched.
	 */
	public void updateCriteria(SelectQuery query, Criteria newCriteria) throws Exception{
		Criteria existingCriteria = query.getCriteria();
		if(existingCriteria == null && newCriteria == null){
			logger.log(Level.FINEST, "No criteria added in the query.");
		}
		else{
			Criteria finalCriteria = null;
			if (existingCriteria != null && newCriteria != null) {
				finalCriteria = existingCriteria.and(newCriteria);
			}
			else if(existingCriteria != null && newCriteria == null){
				finalCriteria = existingCriteria;
			}
			else if(existingCriteria == null && newCriteria != null){
				finalCriteria = newCriteria;
			}
			query.setCriteria(finalCriteria);
			logger.log(Level.FINEST, "Criteria properly updated in the query");
		}
	}
	
	/**
	 * Keys are strings getTimeDuration accepts as PREDEFINED_TIME and values are their display
	 * labels, and the LinkedHashMap keeps this listing order. Only four of the keys
	 * getTimeDuration handles are listed here.
	 */
	public LinkedHashMap getPredefinedTimeMap(){
		LinkedHashMap predefinedTimeMap = new LinkedHashMap();
		predefinedTimeMap.put("today", "Today");
		predefinedTimeMap.put("yesterday", "Yesterday");
		predefinedTimeMap.put("last_7_days", "Last 7 Days");
		predefinedTimeMap.put("last_30_days", "Last 30 Days");
		return predefinedTimeMap;
	}
	
	/**
	 * Returns null when no NCMViewDC row has the name.
	 */
	public Row getViewDCRow(String viewName) throws Exception {
		Criteria criteria = new Criteria(new Column("NCMViewDC", "VIEW_NAME"), viewName, 0);
		DataObject dobj = persistence.get("NCMViewDC", criteria);
		if (!dobj.isEmpty()) {
			return dobj.getFirstRow("NCMViewDC");
		}
		return null;
	}	
	
	/**
	 * A view name with no row makes getViewDCRow return null, so reading VIEW_ID throws
	 * NullPointerException.
	 */
	public Object getViewId(String viewName) throws Exception{
		return getViewDCRow(viewName).get("VIEW_ID");
	}
	
	/**
	 * Reformats month/day/year text for display: 03/15/2024 becomes Mar 15, 2024, with the month
	 * name taken from the default locale. Text that does not parse throws ParseException.
	 */
	public String convertDate(String datestr) throws Exception{
		Date date = SDF.parse(datestr) ;
		SimpleDateFormat sdf2 = new SimpleDateFormat("MMM dd, yyyy");
		return sdf2.format(date);
	}
	
	/**
	 * Names the table and timestamp column that a time criteria should target in
	 * configuration-version reports.
	 */
	public Properties getConfigFileTableProperties(){
		Properties prop = new Properties();
		prop.setProperty("TIME_CRITERIA_TABLE_NAME", "NCMVersion");
		prop.setProperty("TIME_CRITERIA_COLUMN_NAME", "TIMESTAMP");
		return prop;
	}
	
	/**
	 * Same idea for change-approval audit reports, pointing at the audit row's creation time.
	 */
	public Properties getChangeAuditTableProperties(){
		Properties prop = new Properties();
		prop.setProperty("TIME_CRITERIA_TABLE_NAME", "NCMApprovalRequestAudit");
		prop.setProperty("TIME_CRITERIA_COLUMN_NAME", "CREATED_TIME");
		return prop;
	}
	
	/**
	 * Builds a per-day map of authorized and unauthorized configuration change counts. getDateMap
	 * first fills it with zeros for every day in timeCriteria, then two grouped SQL queries
	 * overwrite the days that have changes. Because the return sits in finally, the map is
	 * returned on every path and exceptions are logged rather than thrown.
	 */
	public LinkedHashMap getConfigChangeTrendMap(Criteria resCriteria, Criteria timeCriteria) throws Exception{
		Connection conn = null;
		LinkedHashMap dateMap = getDateMap(timeCriteria);
		try {
			RelationalAPI relapi = RelationalAPI.getInstance();
			conn = relapi.getConnection();

			long resourceCount;
			// resCriteria is either a single criteria whose value is the resource id array or a
			// compound one whose left side holds that array; either way the array length is the
			// number of selected devices.
			if(resCriteria.getLeftCriteria()!=null)
				resourceCount = ((Long[]) resCriteria.getLeftCriteria().getValue()).length;
			else
				resourceCount = ((Long[]) resCriteria.getValue()).length;
			
            // With no devices selected, no SQL runs and the all-zero map comes back.
            if (resourceCount > 0) {
            	// The SQL is written per configured database name because each dialect truncates a
            	// timestamp to its date differently; all three forms yield yyyy-MM-dd text. For
            	// any other name both query strings stay null, and the failure that follows is
            	// caught by the outer handler.
            	String usedDB = PersistenceInitializer.getConfigurationValue("DBName");
            	String authorizedQuery=null;
            	String unAuthorizedQuery=null;
				if (usedDB.equals("mysql") || usedDB.equals("postgres")) {
					// Criteria are spliced into the SQL through their string form. Rows with
					// VERSION_NO 1 are left out, and CHANGE_TYPE 0 and 1 split the same query into
					// the counts stored under Authorized and Unauthorized.
					String queryStr = "select date(NCMVersion.TIMESTAMP) DATE, count(NCMVersion.VERSION_ID) from NCMVersion inner join NCMConfigFileVersion on NCMVersion.VERSION_ID = NCMConfigFileVersion.VERSION_ID inner join NCMResourceConfigFile on NCMConfigFileVersion.FILE_ID = NCMResourceConfigFile.FILE_ID inner join NCMDevices on NCMResourceConfigFile.RESOURCEID = NCMDevices.RESOURCEID" + " where" + " NCMVersion.VERSION_NO != 1 and " + resCriteria + " and " + timeCriteria;
					authorizedQuery = queryStr + " and NCMVersion.CHANGE_TYPE=" + 0 + " group by DATE";
					unAuthorizedQuery = queryStr + " and NCMVersion.CHANGE_TYPE=" + 1 + " group by DATE";
				}
				else if (usedDB.equals("oracle")) {
					List tableList = new ArrayList();
					tableList.add(new Table("NCMVersion"));
					
					// Here the criteria are rendered by the library's SQL generator instead;
					// timeCriteria first gets column types from the NCMVersion table list before
					// it is rendered.
					String criteria = RelationalAPI.getInstance().getDBAdapter().getSQLGenerator().formWhereClause(resCriteria);
					QueryUtil.setTypeForCriteria(timeCriteria, tableList);
					criteria = criteria + " and " +RelationalAPI.getInstance().getDBAdapter().getSQLGenerator().formWhereClause(timeCriteria);
					
					
					String queryStr = "select to_char(NCMVersion.TIMESTAMP,'YYYY-MM-DD')"+ ", count(NCMVersion.VERSION_ID) from NCMVersion inner join NCMConfigFileVersion on NCMVersion.VERSION_ID = NCMConfigFileVersion.VERSION_ID inner join NCMResourceConfigFile on NCMConfigFileVersion.FILE_ID = NCMResourceConfigFile.FILE_ID inner join NCMDevices on NCMResourceConfigFile.RESOURCEID = NCMDevices.RESOURCEID where NCMVersion.VERSION_NO != 1 and " + criteria;
					authorizedQuery = queryStr + " and NCMVersion.CHANGE_TYPE=" + 0 + " group by to_char(NCMVersion.TIMESTAMP,'YYYY-MM-DD')";
					unAuthorizedQuery = queryStr + " and NCMVersion.CHANGE_TYPE=" + 1 + " group by to_char(NCMVersion.TIMESTAMP,'YYYY-MM-DD')";					
				}
				else if (usedDB.equals("mssql")) {
					List tableList = new ArrayList();
					tableList.add(new Table("NCMVersion"));
					
					String criteria = RelationalAPI.getInstance().getDBAdapter().getSQLGenerator().formWhereClause(resCriteria);
					QueryUtil.setTypeForCriteria(timeCriteria, tableList);
					criteria = criteria + " and " +RelationalAPI.getInstance().getDBAdapter().getSQLGenerator().formWhereClause(timeCriteria);
					
					
					String queryStr = "select CONVERT (varchar(10),NCMVersion.TIMESTAMP, 121)"+ ", count(NCMVersion.VERSION_ID) from NCMVersion inner join NCMConfigFileVersion on NCMVersion.VERSION_ID = NCMConfigFileVersion.VERSION_ID inner join NCMResourceConfigFile on NCMConfigFileVersion.FILE_ID = NCMResourceConfigFile.FILE_ID inner join NCMDevices on NCMResourceConfigFile.RESOURCEID = NCMDevices.RESOURCEID where NCMVersion.VERSION_NO != 1 and " + criteria;
					authorizedQuery = queryStr + " and NCMVersion.CHANGE_TYPE=" + 0 + " group by CONVERT (varchar(10),NCMVersion.TIMESTAMP, 121)";
					unAuthorizedQuery = queryStr + " and NCMVersion.CHANGE_TYPE=" + 1 + " group by CONVERT (varchar(10),NCMVersion.TIMESTAMP,121)";
				}
				
				java.sql.ResultSet rs_auth_trend = null;
				PreparedStatement prst1 = null;
				try{
					// Each row holds a date and a count. The date is reparsed from yyyy-MM-dd and
					// reformatted as MMM dd, yyyy so it matches the keys getDateMap made:
					// 2024-03-15 becomes Mar 15, 2024.
					prst1 = conn.prepareStatement(authorizedQuery);
					rs_auth_trend = prst1.executeQuery();
					if(rs_auth_trend.next()){
						do{
							
							String date = rs_auth_trend.getObject(1).toString();
	
							SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
							SimpleDateFormat sdf2 = new SimpleDateFormat("MMM dd, yyyy");
							date = sdf2.format(sdf1.parse(date));
	
							Integer count = new Integer(rs_auth_trend.getObject(2).toString());
							// A date missing from the map returns null here; the put then throws
							// into the outer catch, and later rows are left unfilled.
							HashMap changesMap = (HashMap) dateMap.get(date);
							changesMap.put("Authorized", count);
						}while(rs_auth_trend.next());
					}
				}finally{
					// Closed in finally, so the statement is released whether or not the loop
					// throws, before the second query opens its own.
					closeResultSet(rs_auth_trend);
					closePreparedStatement(prst1);
				}
				
				java.sql.ResultSet rs_unauth_trend = null;
				PreparedStatement prst2 = null;
				try{
					// Same parsing as the first query, filling the Unauthorized entry instead.
					prst2 = conn.prepareStatement(unAuthorizedQuery);
					rs_unauth_trend = prst2.executeQuery();
					if(rs_unauth_trend.next()){
						do{
							String date = rs_unauth_trend.getObject(1).toString();
	
							SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
							SimpleDateFormat sdf2 = new SimpleDateFormat("MMM dd, yyyy");
							date = sdf2.format(sdf1.parse(date));
							
							Integer count = new Integer(rs_unauth_trend.getObject(2).toString());
							HashMap changesMap = (HashMap) dateMap.get(date);
							changesMap.put("Unauthorized", count);
						}while(rs_unauth_trend.next());
					}				
				}finally{
					closeResultSet(rs_unauth_trend);
					closePreparedStatement(prst2);
				}
				
            }
            logger.log(Level.FINEST, "ConfigChangedTrendGraph : Map = " + dateMap);
        }
        catch (Exception e) {
            logger.log(Level.SEVERE, "Exception while executing Chagne Trend graph select queries ", e);
        }
        finally {
            // The connection is closed on every path, including when the early steps throw.
            NCMServerUtil.closeConnection(conn);
            return dateMap;
        }
	}

	/**
	 * Closes quietly: null is skipped and any close failure is only logged, so cleanup in a
	 * finally block does not replace an exception already in flight.
	 */
	private void closeResultSet(ResultSet rs) {
		try {
			if(rs != null ) {
				rs.close();
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in closing ResultSet ", e);
		}
	}
	
	/**
	 * Same null-tolerant, log-only closing for statements.
	 */
	private void closePreparedStatement(PreparedStatement prst) {
		try {
			if(prst != null ) {
				prst.close();
			}
		} catch (Exception e) {
			logger.log(Level.SEVERE, "Exception in closing PreparedStatement ", e);
		}
	}

    /**
     * Counts devices matching resCriteria that have no NCMDeviceEOL row. It first collects the
     * RESOURCEID of every device that has such a row, then queries devices filtered against that
     * id array and counts the NCMDevices rows that resCriteria selects in memory. With no EOL rows
     * at all, it falls back to getAllDeviceCount.
     */
    public long getNOTEOLDeviceCount(Criteria resCriteria) throws Exception {

        SelectQuery ncmResourceInfoJoinncmDeviceEolSQ1 = new SelectQueryImpl(
                new Table("NCMDevices"));
        ncmResourceInfoJoinncmDeviceEolSQ1.addSelectColumn(new Column(
                "NCMDevices", "*"));
        ncmResourceInfoJoinncmDeviceEolSQ1.addSelectColumn(new Column(
                "NCMDeviceEOL", "*"));
        ncmResourceInfoJoinncmDeviceEolSQ1.addJoin(new Join("NCMDevices",
                "NCMDeviceEOL", new String[] { "RESOURCEID" },
                new String[] { "RESOURCEID" }, Join.INNER_JOIN));

        // This first read is not limited by resCriteria; it covers every device joined to an EOL
        // row.
        DataObject dobjInnerJoin = persistence
                .get(ncmResourceInfoJoinncmDeviceEolSQ1);
        int len = dobjInnerJoin.size("NCMDeviceEOL");
        int len1 = len;
        long IdArray[] = null;
        if (len > 0) {
            IdArray = new long[len];
        } else {
            IdArray = null;
        }

        // The array is filled from its last slot down to 0 as len counts down. Any failure while
        // filling is printed, and the method carries on with whatever ids were set.
        try {
            Iterator itr1 = dobjInnerJoin.getRows("NCMDeviceEOL");
            while (itr1.hasNext()) {
                Row eolRow = (Row) itr1.next();
                long ncmresourceid = ((Long) (eolRow.get("RESOURCEID")))
                        .longValue();
                len--;
                IdArray[len] = ncmresourceid;
            }
        } catch (Exception ee) {
            ee.printStackTrace();
        }

        long eolDataNotAvailable = 0;
        if (len1 > 0) {
            SelectQuery ncmResourceInfoJoinncmDeviceEolSQ = new SelectQueryImpl(
                    new Table("NCMDevices"));
            ncmResourceInfoJoinncmDeviceEolSQ.addSelectColumn(new Column(
                    "NCMDevices", "*"));
            ncmResourceInfoJoinncmDeviceEolSQ.addSelectColumn(new Column(
                    "NCMDeviceEOL", "*"));
            // Comparator code 9 is applied to RESOURCEID, with the whole id array as its value.
            Criteria idForEOLDataNotAvailable = new Criteria(new Column(
                    "NCMDevices", "RESOURCEID"), IdArray, 9);

            ncmResourceInfoJoinncmDeviceEolSQ.addJoin(new Join("NCMDevices",
                    "NCMDeviceEOL", new String[] { "RESOURCEID" },
                    new String[] { "RESOURCEID" }, Join.LEFT_JOIN));

            ncmResourceInfoJoinncmDeviceEolSQ
                    .setCriteria(idForEOLDataNotAvailable);
            DataObject dobjLeftJoin = persistence
                    .get(ncmResourceInfoJoinncmDeviceEolSQ);

            // Criteria - gives only Resource Ids
            Iterator itr = dobjLeftJoin.getRows("NCMDevices", resCriteria);
            while (itr.hasNext()) {
                Row noteolidRow = (Row) itr.next();
                long id = (((Long) noteolidRow.get("RESOURCEID")).longValue());
                eolDataNotAvailable++;
            }
        } else {
            eolDataNotAvailable = getAllDeviceCount(resCriteria);
        }

        return eolDataNotAvailable;
    }

	/**
	 * Counts joined devices matching resCriteria whose FUTURE_EOL is 0, taken as the number of
	 * NCMDeviceEOL rows the query returns. resCriteria must be non-null because and is called on
	 * it.
	 */
	public long getEOLDeviceCount(Criteria resCriteria) throws Exception{
        
        SelectQuery sq = new SelectQueryImpl(new Table("NCMDevices")); 
        sq.addSelectColumn(new Column("NCMDeviceEOL", "*"));
        sq.addSelectColumn(new Column("NCMDevices", "*"));
        sq.addJoin(new Join("NCMDevices", "NCMDeviceEOL", new String[]{ "RESOURCEID"}, new String[]{ "RESOURCEID"},Join.INNER_JOIN));

        Criteria criteria = new Criteria(new Column("NCMDeviceEOL", "FUTURE_EOL"), 0, 0);
        resCriteria = resCriteria.and(criteria);	
        
        sq.setCriteria(resCriteria);
        long eolDeviceCount;
        DataObject dob = persistence.get(sq);
        eolDeviceCount = dob.size("NCMDeviceEOL") ;
         // Any negative size is reported as zero.
         if(eolDeviceCount < 0 ){
          eolDeviceCount = 0;
          }
            
        
        return eolDeviceCount;
        }
    /**
     * Mirror of getEOLDeviceCount with FUTURE_EOL equal to 1; the two counts split the devices
     * that have an EOL row.
     */
    public long getTOBEEOLDeviceCount(Criteria resCriteria) throws Exception{
        
        SelectQuery sq = new SelectQueryImpl(new Table("NCMDevices")); 
        sq.addSelectColumn(new Column("NCMDeviceEOL", "*"));
        sq.addSelectColumn(new Column("NCMDevices", "*"));
        sq.addJoin(new Join("NCMDevices", "NCMDeviceEOL", new String[]{ "RESOURCEID"}, new String[]{ "RESOURCEID"},Join.INNER_JOIN));
        
        Criteria criteria = new Criteria(new Column("NCMDeviceEOL", "FUTURE_EOL"), 1, 0);
    	resCriteria = resCriteria.and(criteria);
    	 sq.setCriteria(resCriteria);
        long toBEeolDeviceCount;
        DataObject dob = persistence.get(sq);
        toBEeolDeviceCount = dob.size("NCMDeviceEOL") ;
        if(toBEeolDeviceCount<0 ){
             toBEeolDeviceCount = 0;
            }
        return toBEeolDeviceCount;
    }
  /**
   * Counts NCMResourcesInfo rows joined to devices matching resCriteria, reporting any negative
   * size as zero. It also supplies the count in getNOTEOLDeviceCount when no EOL rows exist.
   */
  public long getAllDeviceCount(Criteria resCriteria) throws Exception{
      
      SelectQuery sq = new SelectQueryImpl(new Table("NCMDevices")); 
      sq.addSelectColumn(new Column("NCMResourcesInfo", "*"));
      sq.addSelectColumn(new Column("NCMDevices", "*"));
      sq.addJoin(new Join("NCMDevices", "NCMResourcesInfo", new String[]{ "RESOURCEID"}, new String[]{ "RESOURCEID"},Join.INNER_JOIN));
      sq.setCriteria(resCriteria);
      long allDevicesCount;
      DataObject dobj = persistence.get(sq);
      allDevicesCount = dobj.size("NCMResourcesInfo") ;
      if(allDevicesCount < 0 ){
          allDevicesCount = 0;
      }
      return allDevicesCount;
  }
	
	/**
	 * Builds a query without running it. The query gives one row per REVIEW_STATE with its count
	 * under the alias COUNTCOLUMN, limited to devices matching resCriteria through the inner join.
	 */
	public SelectQuery getReviewStatusSQ(Criteria resCriteria) throws Exception{
		
		SelectQuery sq = new SelectQueryImpl(new Table("NCMPCIReviewStateHolder"));
		sq.addSelectColumn(new Column("NCMPCIReviewStateHolder", "REVIEW_STATE"));
		Column countColumn = new Column("NCMPCIReviewStateHolder", "REVIEW_STATE").count();
		countColumn.setColumnAlias("COUNTCOLUMN");
		sq.addSelectColumn(countColumn);
		sq.addJoin(new Join("NCMPCIReviewStateHolder", "NCMDevices", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, Join.INNER_JOIN));
		List groupList = new ArrayList();
		groupList.add(new Column("NCMPCIReviewStateHolder", "REVIEW_STATE"));
		sq.setGroupByClause(new GroupByClause(groupList));
		sq.setCriteria(resCriteria);	
		return sq;
	}
	
	/**
	 * Same shape as getReviewStatusSQ, grouped on BACKUP_STATUS.
	 */
	public SelectQuery getBackupCountSQ(Criteria resCriteria) throws Exception{
			
		SelectQuery sq = new SelectQueryImpl(new Table("NCMBackupStateHolder"));
		sq.addSelectColumn(new Column("NCMBackupStateHolder", "BACKUP_STATUS"));
		Column countColumn = new Column("NCMBackupStateHolder", "BACKUP_STATUS").count();
		countColumn.setColumnAlias("COUNTCOLUMN");
		sq.addSelectColumn(countColumn);
		sq.addJoin(new Join("NCMBackupStateHolder", "NCMDevices", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, Join.INNER_JOIN));
		List groupList = new ArrayList();
		groupList.add(new Column("NCMBackupStateHolder", "BACKUP_STATUS"));
		sq.setGroupByClause(new GroupByClause(groupList));
		sq.setCriteria(resCriteria);	
		return sq;
	}
	
	/**
	 * Counts distinct devices that have at least one configuration version matching timeCriteria,
	 * with VERSION_NO compared to 1 under comparator code 1. The joins follow device, resource
	 * info, config file link, config file, file version and version; distinct makes a device with
	 * several versions count once.
	 */
	public SelectQuery getConfigChangedDeviceCountSQ(Criteria resCriteria, Criteria timeCriteria) throws Exception{
		SelectQuery sq = new SelectQueryImpl(new Table("NCMDevices"));
		sq.addSelectColumn(new Column("NCMDevices", "RESOURCEID").distinct().count());
		
		Join join1 = new Join("NCMDevices", "NCMResourcesInfo", new String[]{"RESOURCEID"}, new String[] {"RESOURCEID"}, Join.INNER_JOIN);
		sq.addJoin(join1);
		Join join2 = new Join("NCMResourcesInfo", "NCMResourceConfigFile", new String[]{"RESOURCEID"}, new String[] {"RESOURCEID"}, Join.INNER_JOIN);
		sq.addJoin(join2);
		Join join3 = new Join("NCMResourceConfigFile", "NCMConfigFile", new String[]{"FILE_ID"}, new String[] {"FILE_ID"}, Join.INNER_JOIN);
		sq.addJoin(join3);
		Join join4 = new Join("NCMConfigFile", "NCMConfigFileVersion", new String[]{"FILE_ID"}, new String[] {"FILE_ID"}, Join.INNER_JOIN);
		sq.addJoin(join4);
		Join join5 = new Join("NCMConfigFileVersion", "NCMVersion", new String[]{"VERSION_ID"}, new String[] {"VERSION_ID"}, Join.INNER_JOIN);
		sq.addJoin(join5);
		
		Criteria criteria = new Criteria(new Column("NCMVersion", "VERSION_NO"), 1, 1);
		sq.setCriteria(criteria.and(resCriteria).and(timeCriteria));
		return sq;
	}
	
	/**
	 * The left join keeps resources with no NCMResourcesConfConflict row; in SQL those group
	 * together under a null ISCONFLICT, apart from the true and false groups.
	 */
	public SelectQuery getConfigurationConflictCountSQ(Criteria resCriteria) throws Exception{
		
		SelectQuery sq = new SelectQueryImpl(new Table("NCMResourcesInfo"));
        sq.addSelectColumn(new Column("NCMResourcesInfo", "RESOURCEID").count());
        sq.addSelectColumn(new Column("NCMResourcesConfConflict", "ISCONFLICT"));
        Join join1 = new Join("NCMResourcesInfo", "NCMResourcesConfConflict", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, Join.LEFT_JOIN);
        sq.addJoin(join1);
        Join join2 = new Join("NCMResourcesInfo", "NCMDevices", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, Join.INNER_JOIN);
        sq.addJoin(join2);
        List groupList = new ArrayList();
        groupList.add(new Column("NCMResourcesConfConflict", "ISCONFLICT"));
        sq.setGroupByClause(new GroupByClause(groupList));
        sq.setCriteria(resCriteria);	
        
        return sq;
	}
	
	/**
	 * Uses the same joins and criteria as getConfigChangedDeviceCountSQ, but runs the query and
	 * returns device id rows, one per matching version; constructResourceList later drops the
	 * repeats.
	 */
	public DataObject getConfigChangedDevicesDO(Criteria resCriteria, Criteria timeCriteria) throws Exception{
		
		SelectQuery sq = new SelectQueryImpl(new Table("NCMDevices"));
		sq.addSelectColumn(new Column("NCMDevices", "RESOURCEID"));
		Join join1 = new Join("NCMDevices", "NCMResourcesInfo", new String[]{"RESOURCEID"}, new String[] {"RESOURCEID"}, Join.INNER_JOIN);
		sq.addJoin(join1);
		Join join2 = new Join("NCMResourcesInfo", "NCMResourceConfigFile", new String[]{"RESOURCEID"}, new String[] {"RESOURCEID"}, Join.INNER_JOIN);
		sq.addJoin(join2);
		Join join3 = new Join("NCMResourceConfigFile", "NCMConfigFile", new String[]{"FILE_ID"}, new String[] {"FILE_ID"}, Join.INNER_JOIN);
		sq.addJoin(join3);
		Join join4 = new Join("NCMConfigFile", "NCMConfigFileVersion", new String[]{"FILE_ID"}, new String[] {"FILE_ID"}, Join.INNER_JOIN);
		sq.addJoin(join4);
		Join join5 = new Join("NCMConfigFileVersion", "NCMVersion", new String[]{"VERSION_ID"}, new String[] {"VERSION_ID"}, Join.INNER_JOIN);
		sq.addJoin(join5);
		
		Criteria criteria = new Criteria(new Column("NCMVersion", "VERSION_NO"), 1, 1);
		sq.setCriteria(criteria.and(resCriteria).and(timeCriteria));
		return persistence.get(sq);
	}
	
	/**
	 * Maps NO_CONFLICT to false and CONFLICT to true; any other type, or null, leaves the compared
	 * value null. Grouping by RESOURCEID returns each resource once.
	 */
	public DataObject getConflictDevicesDO(Criteria resCriteria, String conflictType) throws Exception{

		Object cri_value = null;
		if(conflictType != null){
			if(conflictType.equals("NO_CONFLICT")) cri_value = new Boolean(false);
			else if(conflictType.equals("CONFLICT")) cri_value = new Boolean(true);
		}
		
		SelectQuery sq = new SelectQueryImpl(new Table("NCMResourcesInfo"));
		sq.addSelectColumn(new Column("NCMResourcesInfo", "RESOURCEID"));
		Join join = new Join("NCMResourcesInfo", "NCMResourcesConfConflict", new String[]{"RESOURCEID"}, new String[] {"RESOURCEID"}, Join.LEFT_JOIN);
		sq.addJoin(join);
		join = new Join("NCMResourcesInfo", "NCMDevices", new String[]{"RESOURCEID"}, new String[] {"RESOURCEID"}, Join.LEFT_JOIN);
		sq.addJoin(join);
		Criteria criteria = new Criteria(new Column("NCMResourcesConfConflict", "ISCONFLICT"),cri_value, 0);
		
		sq.setCriteria(criteria.and(resCriteria));
		List groupList = new ArrayList();
        groupList.add(new Column("NCMResourcesInfo", "RESOURCEID"));
        sq.setGroupByClause(new GroupByClause(groupList));
		return persistence.get(sq);
	}
	
	/**
	 * Narrows a "start,end" range from getTimeDuration to the single day named by dateString,
	 * which is parsed as that day's midnight in MMM dd, yyyy form. The start is the later of that
	 * midnight and the range start, and the end is 23:59:59 of the start's day. For a range
	 * starting Mar 10, 2024 at 14:30, Mar 10 gives 14:30 to 23:59:59, while Mar 12 gives 00:00:00
	 * to 23:59:59 of that day.
	 */
	public Criteria constructTimeCriteria(String timeDuration, String dateString) throws Exception{
		SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
		long selectedTime = sdf.parse(dateString).getTime();
		
		String[] values = timeDuration.split(",");
		long startTime = new Long(values[0]).longValue();
		long endTime = new Long(values[1]).longValue();
		
		long selectedStartTime = (selectedTime <= startTime) ? startTime : selectedTime;
		long selectedEndTime;
		Calendar temp = Calendar.getInstance();
		temp.setTime(new Date(selectedStartTime));
		temp.set(Calendar.HOUR_OF_DAY,23);
		temp.set(Calendar.MINUTE,59);
		temp.set(Calendar.SECOND,59);
		selectedEndTime = temp.getTimeInMillis();
		
		// The start criteria is the left side of the AND and the end criteria the right side;
		// getDateMap reads them in that order.
		Criteria timeCriteria = new Criteria(new Column("NCMVersion", "TIMESTAMP"), new Timestamp(selectedStartTime), 5);
		timeCriteria = timeCriteria.and(new Criteria(new Column("NCMVersion", "TIMESTAMP"), new Timestamp(selectedEndTime), 7));

		return timeCriteria;
	}
	
	/**
	 * Pre-fills one entry per day from the left criteria's Timestamp to the right one's, stepping
	 * 86,400,000 ms, each entry holding Authorized and Unauthorized set to 0. For 00:00:00 Mar 1
	 * to 23:59:59 Mar 3, 2024, the keys are Mar 01, 2024, Mar 02, 2024 and Mar 03, 2024. If
	 * timeCriteria is not such an AND of two Timestamp values, the error is logged and the map
	 * built so far is returned.
	 */
	private LinkedHashMap getDateMap(Criteria timeCriteria) {
		LinkedHashMap map = new LinkedHashMap();
		SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy");
		try {
			Criteria leftCri = timeCriteria.getLeftCriteria();
			Criteria rightCri = timeCriteria.getRightCriteria();
			long startTime = ((java.sql.Timestamp) leftCri.getValue()).getTime();
			long endTime = ((java.sql.Timestamp) rightCri.getValue()).getTime();
			long dayCount = 24 * 60 * 60 * 1000;
			while (startTime <= endTime) {
				String dateStr = sdf.format(new Date(startTime));
				HashMap changesMap = new HashMap();
				changesMap.put("Authorized", new Integer(0));
				changesMap.put("Unauthorized", new Integer(0));
				map.put(dateStr, changesMap);
				startTime = startTime + dayCount;
			}
			logger.log(Level.FINEST, "Successfully constructed the Date Map " + map);
		} catch (Exception ex) {
			logger.log(Level.SEVERE, "Exception while constructiong the Date Map " + ex);
		}
		return map;
	}
	
	/**
	 * Returns a javascript: link. On the home view it loads the view into DEFAULTCONTENTAREA with
	 * the request parameters; elsewhere it opens viewName.cc with those parameters in a dialog,
	 * escaping the title for that case.
	 */
	public String getReturnURL(String viewName,String reqParams,String title,boolean isHome){
		String returnURL="javascript:addViewWithParamsToCA('"+ viewName +"','"+ viewName +"','DEFAULTCONTENTAREA','"+reqParams+"','"+viewName+"');";
		if(!isHome) {
			title=RESTApiQueryUtil.getEscapedString(title);
			returnURL="javascript:showURLInDialog('"+ viewName+".cc?" +reqParams+"','title="+title+"');";
		}
		return returnURL;
	}
	
	/**
	 * Builds a query without running it; the query counts devices per display type, series and
	 * model and sorts by display type ascending.
	 */
	private SelectQuery getDeviceModelCountSQ(Criteria resCriteria) throws Exception {
		Column displayTypeColumn = new Column("NCMDevices", "DISPLAYTYPE");
		Column seriesColumn = new Column("NCMResource", "SERIES");
		Column modelColumn = new Column("NCMResource", "MODEL");
		SelectQuery sq = new SelectQueryImpl(new Table("NCMDevices"));
		sq.addSelectColumn(displayTypeColumn);
		sq.addSelectColumn(seriesColumn);
		sq.addSelectColumn(modelColumn);
		sq.addSelectColumn(modelColumn.count());
		sq.addSortColumn(new SortColumn(displayTypeColumn, true));
		sq.addJoin(new Join("NCMDevices", "NCMResource", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, Join.INNER_JOIN));
		sq.setCriteria(resCriteria);                                                
		List groupList = new ArrayList();
		groupList.add(displayTypeColumn);
        groupList.add(seriesColumn);
        groupList.add(modelColumn);
        sq.setGroupByClause(new GroupByClause(groupList));
		return sq;
	}
	
	/**
	 * Copies each key and count into a pie dataset in the map's insertion order; every value must
	 * be a Long, or the cast throws.
	 */
	public DefaultPieDataset getCountPieDataSet(LinkedHashMap hashMap) throws Exception{
		DefaultPieDataset data = new DefaultPieDataset();
		Iterator itr = hashMap.keySet().iterator();
		while(itr.hasNext()){
			String key = (String)itr.next();
			data.setValue(key, ((Long)hashMap.get(key)).longValue());
		}
		return data;
	}
	
	/**
	 * Returns the items of total that are absent from subset, keeping total's order and any
	 * repeats. Each check scans subset with contains, so the cost grows with the size of total
	 * times the size of subset.
	 */
	public List getUniqueList(List total, List subset) throws Exception{
		List uniqueList = new ArrayList();
		for(int i=0;i<total.size();i++){
			if(!subset.contains(total.get(i))){
				uniqueList.add(total.get(i));
			}
		}
		return uniqueList;
	}
	
	/**
	 * Expects a simple criteria whose value is a Long array, as updateConfigChangesReportCriteria
	 * passes in; a compound criteria fails the cast.
	 */
	public List getResourceListFromCriteria(Criteria resCriteria) throws Exception{
		Long[] resourceIds = (Long[]) resCriteria.getValue();
		List list = new ArrayList();
		for(int i=0;i<resourceIds.length;i++){
			list.add(resourceIds[i]);
		}
		return list;
	}
	
	/**
	 * Reads RESOURCEID from NCMResourcesInfo rows if that table is present, otherwise from
	 * NCMDevices, and keeps each id once in first-seen order.
	 */
	public List constructResourceList(DataObject dobj) throws Exception{
		List list = new ArrayList();
		String tableName = dobj.containsTable("NCMResourcesInfo") ? "NCMResourcesInfo" : "NCMDevices";
		Iterator itr = dobj.getRows(tableName);
		while(itr.hasNext()){
			Row row = (Row) itr.next();
			Object object = row.get("RESOURCEID");
			if(!list.contains(object)){
				list.add(object);
			}
		}
		return list;
	}
	
	/**
	 * Fetches full device rows with resource, component, interface and IPv4 address rows, sorted
	 * by resource name. The device id is matched against NEComponent.NETWORKELEMENTID, and because
	 * every join is inner, a device with no component, interface or address row is not returned.
	 */
	public DataObject getResourceDetailsDO(Criteria resCriteria) throws Exception{
		
		SelectQuery sq = new SelectQueryImpl(new Table("NCMDevices"));
		sq.addSelectColumn(new Column("NCMDevices", "*"));
		sq.addSelectColumn(new Column("NCMResource", "*"));
		sq.addSelectColumn(new Column("IPv4Address", "*"));
		sq.addSelectColumn(new Column("NEInterface", "*"));
		sq.addSelectColumn(new Column("NEComponent", "*"));
		sq.addSortColumn(new SortColumn(new Column("NCMDevices", "RESOURCENAME"), true));
		sq.addJoin(new Join("NCMDevices", "NCMResource", new String[] { "RESOURCEID" }, new String[]{ "RESOURCEID"}, Join.INNER_JOIN));
		sq.addJoin(new Join("NCMDevices", "NEComponent", new String[] { "RESOURCEID" }, new String[]{ "NETWORKELEMENTID"}, Join.INNER_JOIN));
		sq.addJoin(new Join("NEComponent", "NEInterface", new String[] { "RESOURCEID" }, new String[]{ "RESOURCEID"}, Join.INNER_JOIN));
		sq.addJoin(new Join("NEInterface", "IPv4Address", new String[] { "NEINTERFACEADDRESSID" }, new String[]{ "ADDRESSID"}, Join.INNER_JOIN));	
		sq.setCriteria(resCriteria);	
		return persistence.get(sq);
	}
	
	/**
	 * Chooses the device filter for a configuration change report. UNCHANGED keeps the selected
	 * devices with no matching version in the time window. Otherwise the filter is either all
	 * changed devices or, when SHOW_DETAILED_CHANGES is true, the one device from the RESOURCEID
	 * parameter together with the time window. updateCriteria ANDs the result onto the query's
	 * criteria.
	 */
	public void updateConfigChangesReportCriteria(SelectQuery query, Criteria resCriteria, Criteria timeCriteria, String changeType, HttpServletRequest request) throws Exception{
		Criteria finalCriteria = null;
		if(changeType.equals("UNCHANGED")){
			DataObject changedDO = getConfigChangedDevicesDO(resCriteria, timeCriteria);
			List changedlist = constructResourceList(changedDO);
			List totalList = getResourceListFromCriteria(resCriteria);
			// All selected ids minus the changed ones; an empty list yields an empty array value.
			List unchangedlist = getUniqueList(totalList, changedlist);
			finalCriteria = new Criteria(new Column("NCMDevices", "RESOURCEID"), unchangedlist.toArray(new Long[unchangedlist.size()]), 8);
		}
		else{
			boolean showChangesDetails = new Boolean(request.getParameter("SHOW_DETAILED_CHANGES")).booleanValue();
			if(!showChangesDetails){
				boolean isContainsVersionTableJoin = false;
				Iterator itr = query.getTableList().iterator();
	            while (itr.hasNext()) {
	                Table table = (Table) itr.next();
	                if(table.getTableName().equals("NCMVersion")){
	                	isContainsVersionTableJoin = true;
	                	break;
	                }
	            }
				// If the query already joins NCMVersion, the resource and time criteria apply to
				// it directly; otherwise the changed device ids are found with a separate query
				// and matched by id.
				if(isContainsVersionTableJoin){
					finalCriteria = resCriteria.and(timeCriteria);
				}
				else{
					DataObject changedDO = getConfigChangedDevicesDO(resCriteria, timeCriteria);
					List changedlist = constructResourceList(changedDO);
					finalCriteria = new Criteria(new Column("NCMDevices", "RESOURCEID"), changedlist.toArray(new Long[changedlist.size()]), 8);
				}
			}
			else{
				// Throws NumberFormatException if RESOURCEID is missing or not a number.
				Long resourceId = new Long(request.getParameter("RESOURCEID"));
				finalCriteria = new Criteria(new Column("NCMDevices", "RESOURCEID"), resourceId, 0);
				finalCriteria = finalCriteria.and(timeCriteria);
			}
		}
		updateCriteria(query, finalCriteria);
	}
	
	/**
	 * Counts configuration versions of one device in the time window, skipping rows whose
	 * VERSION_NO matches 1 under comparator code 1. A changeType of -1 means any change type;
	 * otherwise CHANGE_TYPE must equal it. The query runs on its own connection, and any failure
	 * is logged and gives 0.
	 */
	public long getDeviceConfigChangesCount(Long resourceId, Criteria timeCriteria,int changeType) throws Exception{
		long count = 0L;
		SelectQuery sq = new SelectQueryImpl(new Table("NCMVersion"));
		sq.addSelectColumn(new Column("NCMVersion", "VERSION_ID").count());
		sq.addJoin(new Join("NCMVersion", "NCMConfigFileVersion", new String[]{"VERSION_ID"}, new String[] {"VERSION_ID"}, Join.INNER_JOIN));
		sq.addJoin(new Join("NCMConfigFileVersion", "NCMResourceConfigFile", new String[]{"FILE_ID"}, new String[] {"FILE_ID"}, Join.INNER_JOIN));
		sq.addJoin(new Join("NCMResourceConfigFile", "NCMDevices", new String[]{"RESOURCEID"}, new String[] {"RESOURCEID"}, Join.INNER_JOIN));
		Criteria criteria = new Criteria(new Column("NCMDevices", "RESOURCEID"), resourceId, 0);
		criteria = criteria.and(new Criteria(new Column("NCMVersion", "VERSION_NO"), new Long(1L), 1));
		if(changeType != -1){
			criteria = criteria.and(new Criteria(new Column("NCMVersion", "CHANGE_TYPE"), new Integer(changeType), 0));
		}
		sq.setCriteria(criteria.and(timeCriteria));

		Connection conn = null;
		DataSet countDS = null;
		try{
			RelationalAPI relapi = RelationalAPI.getInstance();
			conn = relapi.getConnection();
			countDS = relapi.executeQuery(sq, conn);
			// The count column is read as an Integer; when no row comes back, the count is 0.
			count = (countDS.next() ? ((Integer)countDS.getValue(1)).intValue() : 0);
		}catch (Exception e) {
			logger.log(Level.SEVERE, "Exception while fetching Config Changes count info", e);
		}finally{
			// Both are closed whether or not the query succeeds.
			NCMServerUtil.closeDataSet(countDS);
			NCMServerUtil.closeConnection( conn );
		}
		return count;
	}
}
