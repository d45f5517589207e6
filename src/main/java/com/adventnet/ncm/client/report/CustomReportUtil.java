/*
 * Backs the custom report screens: it reads report definitions, device types (personalities),
 * device groups and column metadata, then turns them into maps, lists and paged grid rows.
 * Hardware reports join NCMDevices, NCMResource, a per-personality table, NEDetails, interface and
 * address tables and custom columns. Compliance reports first rerun rules against each device's
 * running configuration, store the results in NCMResourceRuleStatus, then count them per severity.
 * The static persistence field and columnDisplayMap are state shared by every caller. Many methods
 * refresh persistence from the lookup before using it, while others use whatever value it already
 * holds.
 */
package com.adventnet.ncm.client.report;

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
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.JQGridRequestParams;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.api.UserStatisticsTracker;
import com.adventnet.ncm.client.components.devicechooser.DeviceChooserUtil;
import com.adventnet.ncm.client.configtemplates.custom.CustomTemplateUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.devicemgmt.compliance.ComplianceChecker;
import com.adventnet.ncm.devicemgmt.compliance.ComplianceUtil;
import com.adventnet.ncm.ncmee.NCMEEDataCollector;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.nms.util.PureServerUtils;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.sql.Array;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.ArrayUtils;

/**
 * Has no instance fields of its own, so the instance methods act on the same static state as the
 * static ones. Callers reach them through getInstance or through a plain constructor call.
 */
public class CustomReportUtil {

    /**
     * Set once when the class loads. Many methods below overwrite it with a fresh lookup result
     * before querying. getAllCustomReports, deleteSelectQueryRows,
     * getQueryIdsFromCustomViewConfiguration, getDGOfSamePersonality and others read it as it
     * stands, so they depend on that earlier assignment.
     */
    public static Persistence persistence = getPersistence();
    public static Logger logger = Logger.getLogger(CustomReportUtil.class.getName());
    /**
     * Raw map from column name to display label. Only storeSelectQueryDetails writes to it, and
     * nothing here clears it, so entries from earlier reports stay visible to later readers and a
     * repeated column name keeps its latest label.
     */
    public static HashMap columnDisplayMap = new HashMap();
    private static CustomReportUtil inst = null;
    public static final String CUSTOMREPORT_DEVICES = "Device";
    public static final String CUSTOMREPORT_DEVICEGROUP = "DeviceGroup";
    public static final String CUSTOMREPORT_HARDWARE = "network_report";
    public static final String CUSTOMREPORT_COMPLIANCE = "compliance_report";
    public static final String CUSTOMREPORT_REPORTVIEW = "CustomReports_RTab";

    public CustomReportUtil() {

    }

    /**
     * Creates the shared instance on the first call and returns that same object on every later
     * call. Several static methods use it to reach instance helpers such as getCriteriaAsLong and
     * getDevicesOfPersonality.
     */
    public static CustomReportUtil getInstance() {
        if (inst != null) {
            return inst;
        }
        inst = new CustomReportUtil();
        return inst;
    }

    public static Persistence getPersistence() {
        return NCMLookupUtil.getInstance().getPersistence();
    }

    /**
     * Uses the static persistence field without refreshing it, so it works only once that field
     * holds a usable Persistence.
     */
    public static DataObject getNewDO() throws DataAccessException {
        return persistence.constructDataObject();
    }

    /**
     * Copies each element into a new String object and keeps the array order. A null array, or a
     * null element (rejected by the String copy constructor), throws NullPointerException to the
     * caller.
     */
    public static List getAsList(String values[]) {
        List list = new ArrayList();
        for (int i = 0; i < values.length; i++) {
            list.add(new String(values[i]));
        }
        return list;
    }

    /**
     * Builds PERSONALITYID → DISPLAYNAME. LinkedHashMap keeps insertion order, so iteration
     * follows the ascending DISPLAYNAME sort of the query. Any failure is logged at FINEST and
     * gives null instead of an exception, despite the throws clause.
     */
    public static LinkedHashMap getAvailablePersonalityNames() throws Exception {
        try {
            LinkedHashMap map = new LinkedHashMap();
            DataObject dobj;
            Row resRow;
            persistence = NCMLookupUtil.getInstance().getPersistence();
            SelectQuery sq = new SelectQueryImpl(new Table("NCMPersonality"));
            sq.addSelectColumn(new Column("NCMPersonality", "*"));
            sq.addSortColumn(new SortColumn("NCMPersonality", "DISPLAYNAME", true));
            dobj = persistence.get(sq);
            resRow = null;
            // The update clause runs after the body has assigned resRow, so each iteration puts
            // the row it just read. Duplicate ids would keep the last display name seen.
            for (Iterator itr = dobj.getRows("NCMPersonality"); itr.hasNext(); map.put(resRow.get("PERSONALITYID"), resRow.get("DISPLAYNAME"))) {
                resRow = (Row) itr.next();
            }

            return map;
        } catch (Exception e) {
            logger.log(Level.FINEST, "Exception in retrieving availablePersonality names" + e);
            return null;
        }
    }

    /**
     * The argument is compared with NCMColumnDetails.PERSONALITY_ID, not with a name, and the
     * TABLE_NAME of the first matching row is returned. Every exception becomes null.
     */
    public static String getTableNameForPersonality(String templateName) throws Exception {
        String tableName = null;
        DataObject dobj;
        try {
            persistence = NCMLookupUtil.getInstance().getPersistence();
            SelectQuery selectquery = new SelectQueryImpl(new Table("NCMColumnDetails"));
            Column column = new Column("NCMColumnDetails", "*");
            selectquery.addSelectColumn(column);
            Criteria cri = new Criteria(new Column("NCMColumnDetails", "PERSONALITY_ID"), templateName, 0);
            selectquery.setCriteria(cri);
            dobj = persistence.get(selectquery);

            // If getFirstValue yields null, String.valueOf returns the four-character text "null"
            // rather than a null reference. In that case callers such as createMickeyView see a
            // non-null table name.
            tableName = String.valueOf(dobj.getFirstValue("NCMColumnDetails", "TABLE_NAME"));

            return tableName;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Convenience form that applies no column filter, so every column described for the table is
     * returned.
     */
    public static HashMap getColumnsFromTable(String tableName, boolean isPersonality) throws Exception {
        return getColumnsFromTable(tableName, isPersonality, null);
    }
    //get columns from tableName

    public static HashMap getColumnsFromTable(String tableName, boolean isPersonality, String selectedColumns[]) throws Exception {
        // isPersonality chooses the metadata source. Personality tables are described in
        // NCMColumnDetails, and other tables in ColumnDetails joined to TableDetails. Both paths
        // return COLUMN_NAME → DISPLAY_NAME. A null or empty selectedColumns means all columns,
        // and any exception from either path is logged and becomes null.
        try {
            HashMap map = null;
            if (isPersonality) {
                map = getColumnsFromNCMColumnDetails(tableName, selectedColumns);
            } else {
                map = getColumnsFromColumnDetails(tableName, selectedColumns);

            }
            return map;
        } catch (Exception e) {
            logger.log(Level.FINEST, "Exception in retrieving columns from table" + e);
            return null;
        }

    }

    public static HashMap getColumnsFromColumnDetails(String tableName) {
        return getColumnsFromColumnDetails(tableName, null);
    }

    /**
     * Queries ColumnDetails joined to TableDetails on TABLE_ID and keeps rows whose
     * TableDetails.TABLE_NAME equals tableName. When selectedColumns is non-empty, it also
     * requires COLUMN_NAME to be among them (comparator 8 with the array). For example,
     * NCMResource with {"MODEL"} yields at most the MODEL entry. Failures are logged at FINEST and
     * return null.
     */
    public static HashMap getColumnsFromColumnDetails(String tableName, String selectedColumns[]) {
        try {
            SelectQuery selectquery = null;
            persistence = NCMLookupUtil.getInstance().getPersistence();
            HashMap map = new HashMap();


            selectquery = new SelectQueryImpl(new Table("ColumnDetails"));
            selectquery.addSelectColumn(new Column("TableDetails", "TABLE_ID"));
            Column column = new Column("ColumnDetails", "*");
            selectquery.addSelectColumn(column);
            SortColumn sc = new SortColumn(new Column("ColumnDetails", "DISPLAY_NAME"), true);
            selectquery.addSortColumn(sc);

            Join join = new Join("ColumnDetails", "TableDetails", new String[]{"TABLE_ID"}, new String[]{"TABLE_ID"}, 1);
            selectquery.addJoin(join);

            Criteria cri = new Criteria(new Column("TableDetails", "TABLE_NAME"), tableName, 0);
            // An empty array is treated like null, so an empty selection returns every column
            // instead of none.
            if (selectedColumns != null && selectedColumns.length > 0) {
                Criteria cri1 = new Criteria(new Column("ColumnDetails", "COLUMN_NAME"), selectedColumns, 8);
                cri = cri.and(cri1);
            }
            selectquery.setCriteria(cri);

            DataObject dobj = persistence.get(selectquery);
            Row resRow = null;
            String key = null;
            String value = null;
            // The result is a HashMap, so the DISPLAY_NAME sort applied in the query is not kept
            // in the map's iteration order.
            if (dobj != null) {
                for (Iterator itr = dobj.getRows("ColumnDetails"); itr.hasNext();) {
                    resRow = (Row) itr.next();

                    key = (String) resRow.get("COLUMN_NAME");
                    value = (String) resRow.get("DISPLAY_NAME");

                    map.put(key, value);
                }
            }
            return map;
        } catch (Exception e) {
            logger.log(Level.FINEST, "Exception in getColumnsFromColumnDetails names" + e);
            return null;
        }
    }

    public static HashMap getColumnsFromNCMColumnDetails(String tableName) {
        return getColumnsFromNCMColumnDetails(tableName, null);
    }

    /**
     * Same contract as the ColumnDetails variant, but NCMColumnDetails carries TABLE_NAME itself,
     * so no join is needed. A later row with the same COLUMN_NAME overwrites an earlier one in the
     * map.
     */
    public static HashMap getColumnsFromNCMColumnDetails(String tableName, String selectedColumns[]) {
        try {
            SelectQuery selectquery = null;
            persistence = NCMLookupUtil.getInstance().getPersistence();
            HashMap map = new HashMap();


            selectquery = new SelectQueryImpl(new Table("NCMColumnDetails"));
            Column column = new Column("NCMColumnDetails", "*");
            selectquery.addSelectColumn(column);
            selectquery.addSortColumn(new SortColumn("NCMColumnDetails", "DISPLAY_NAME", true));
            Criteria cri = new Criteria(new Column("NCMColumnDetails", "TABLE_NAME"), tableName, 0);
            // As above, only a non-empty selection narrows the query, so null and empty behave
            // alike.
            if (selectedColumns != null && selectedColumns.length > 0) {
                Criteria cri1 = new Criteria(new Column("NCMColumnDetails", "COLUMN_NAME"), selectedColumns, 8);
                cri = cri.and(cri1);
            }
            selectquery.setCriteria(cri);
            DataObject dobj = persistence.get(selectquery);
            Row resRow = null;
            String key = null;
            String value = null;
            if (dobj != null) {
                for (Iterator itr = dobj.getRows("NCMColumnDetails"); itr.hasNext();) {
                    resRow = (Row) itr.next();
                    key = (String) resRow.get("COLUMN_NAME");
                    value = (String) resRow.get("DISPLAY_NAME");
                    map.put(key, value);
                }
            }
            return map;
        } catch (Exception e) {
            logger.log(Level.FINEST, "Exception in getColumnsFromNCMColumnDetails names" + e);
            return null;
        }
    }

    public static HashMap getCustomColumns() throws Exception {
        return getCustomColumns(null);
    }

    /**
     * Returns the three custom column keys COLUMNVALUE1 to COLUMNVALUE3 with their labels.
     * Defaults come from the resource bundle. When NCMCustomColumnDetails has a row, each
     * COLUMNNAMEn replaces its default unless it equals [NA], compared ignoring case.
     */
    public static HashMap getCustomColumns(String[] selectedColumns) throws Exception {
        try {
            SelectQuery selectquery = null;
            persistence = NCMLookupUtil.getInstance().getPersistence();
            selectquery = new SelectQueryImpl(new Table("NCMCustomColumnDetails"));
            Column column = new Column("NCMCustomColumnDetails", "*");
            selectquery.addSelectColumn(column);
            String column1 = "COLUMNVALUE1";
            String column2 = "COLUMNVALUE2";
            String column3 = "COLUMNVALUE3";
            String column1_display = NmsUtil.GetString("ncm.CustomColumn1");
            String column2_display = NmsUtil.GetString("ncm.CustomColumn2");
            String column3_display = NmsUtil.GetString("ncm.CustomColumn3");
            String display1 = null;
            String display2 = null;
            String display3 = null;
            HashMap custumColumnMap = new HashMap();

            DataObject dobj = persistence.get(selectquery);
            // Only the first row of the table is read. A null COLUMNNAMEn makes equalsIgnoreCase
            // throw, and the catch then turns the whole result into null.
            if (!dobj.isEmpty()) {
                Row resRow = dobj.getFirstRow("NCMCustomColumnDetails");
                display1 = (String) resRow.get("COLUMNNAME1");
                display2 = (String) resRow.get("COLUMNNAME2");
                display3 = (String) resRow.get("COLUMNNAME3");
                if (!display1.equalsIgnoreCase("[NA]")) {
                    column1_display = display1;
                }
                if (!display2.equalsIgnoreCase("[NA]")) {
                    column2_display = display2;
                }
                if (!display3.equalsIgnoreCase("[NA]")) {
                    column3_display = display3;
                }
            }
            custumColumnMap.put(column1, column1_display);
            custumColumnMap.put(column2, column2_display);
            custumColumnMap.put(column3, column3_display);

            HashMap returnMap = new HashMap();
            // With a selection, only requested keys that are custom columns come back. For
            // example, {"COLUMNVALUE2","MODEL"} yields a map holding COLUMNVALUE2 alone. With null
            // or an empty array, all three entries are returned.
            if (selectedColumns != null && selectedColumns.length > 0) {
                List selColumnList = new ArrayList();
                selColumnList = Arrays.asList(selectedColumns);
                for (int i = 0; i < selColumnList.size(); i++) {
                    String col = (String) selColumnList.get(i);
                    if (custumColumnMap.containsKey(col)) {
                        String val = (String) custumColumnMap.get(col);
                        returnMap.put(col, val);
                    }
                }
                return returnMap;
            }
            return custumColumnMap;
        } catch (Exception ex) {
            logger.log(Level.FINEST, "Exception in getCustomColumns" + ex);
            return null;
        }

    }

    /**
     * Collects RESOURCEID from NCMResourcesInfo rows whose DEVICETEMPLATEID maps, through
     * NCMDevicePersonality, to a PERSONALITYID equal to the given value. The id arrives as a
     * string. On error, null is returned after logging at FINEST.
     */
    public static ArrayList getResourceId(String personality) throws Exception {
        try {
            ArrayList resourceId = new ArrayList();
            Row resRow = null;

            persistence = NCMLookupUtil.getInstance().getPersistence();
            SelectQuery selectquery = new SelectQueryImpl(new Table("NCMResourcesInfo"));
            selectquery.addSelectColumn(new Column("NCMDevicePersonality", "*"));
            Column column = new Column("NCMResourcesInfo", "*");
            selectquery.addSelectColumn(column);

            Join join = new Join("NCMResourcesInfo", "NCMDevicePersonality", new String[]{"DEVICETEMPLATEID"}, new String[]{"DEVICETEMPLATEID"}, 1);
            selectquery.addJoin(join);

            Criteria cri = new Criteria(new Column("NCMDevicePersonality", "PERSONALITYID"), personality, 0);
            selectquery.setCriteria(cri);

            DataObject dobj = persistence.get(selectquery);

            // The update clause adds the id of the row that the body just read, giving one entry
            // per joined row.
            for (Iterator itr = dobj.getRows("NCMResourcesInfo"); itr.hasNext(); resourceId.add(resRow.get("RESOURCEID"))) {
                resRow = (Row) itr.next();
            }

            return resourceId;
        } catch (Exception e) {
            logger.log(Level.FINEST, "Exception in getResourceId" + e);
            return null;
        }

    }

    /**
     * Persists a fresh SelectQuery row built by addSelectQueryRow, then resolves the personality's
     * table name next to the common report tables. Failures are logged at FINEST and never reach
     * the caller.
     */
    public static void createMickeyView(List selectedColumns, String viewName, String personality, String title, long[] resourceArray, boolean isSave) throws Exception {
        try {
            DataObject queryDO = DataAccess.constructDataObject();
            Row selectQueryRow = addSelectQueryRow();
            queryDO.addRow(selectQueryRow);
            persistence.add(queryDO);

            ArrayList allTables = new ArrayList();
            allTables.add("NCMResource");
            allTables.add("NEDetails");
            allTables.add("NCMDevices");
            allTables.add("NCMResourceCustomColumn");
            allTables.add("IPv4Address");
            String personalityTableName = getTableNameForPersonality(personality);
            if (personalityTableName != null) {
                allTables.add(personalityTableName);
            }

        } catch (Exception e) {
            logger.log(Level.FINEST, "Exception in CreateMickeyView" + e);
        }
    }

    /**
     * Builds an unsaved SelectQuery row with STARTINDEX 1 and NUMOFOBJECTS 25. QUERYID is not set
     * here; the row builders below copy whatever QUERYID this row carries, so all rows of one
     * query share it.
     */
    public static Row addSelectQueryRow() throws Exception {
        try {
            Row selectQueryRow = new Row("SelectQuery");
            selectQueryRow.set("STARTINDEX", 1);
            selectQueryRow.set("NUMOFOBJECTS", 25);
            return selectQueryRow;
        } catch (Exception e) {
            logger.log(Level.FINEST, "Exception in addSelectQuery" + e);
            return null;
        }

    }

    /**
     * Creates a SelectTable row under the query's QUERYID and uses the table name as its alias.
     * addJoinTableRow and addJoinColumnsRow later read that alias to choose join targets.
     */
    public static Row addSelectTableRow(Row selectQueryRow, String tableName, boolean isPersonality, List selectedColumns) throws DataAccessException, Exception {
        try {
            Row selectTableRow = new Row("SelectTable");
            selectTableRow.set("QUERYID", selectQueryRow.get("QUERYID"));
            selectTableRow.set("TABLENAME", tableName);
            selectTableRow.set("TABLEALIAS", tableName);
            return selectTableRow;
        } catch (Exception e) {
            logger.log(Level.FINEST, "Exception in addSelectTableRow" + e);
            return null;
        }
    }

    /**
     * Copies QUERYID from the table row and records the column under the table alias at
     * columnIndex. The post-increment changes only the local parameter, so callers must advance
     * their own counter, as storeSelectQueryDetails does with columnIndex++.
     */
    public static Row addSelectColumnRow(Row selectTableRow, String tableName, String columnName, int columnIndex, boolean isPersonality) throws DataAccessException, Exception {
        try {
            Row selectColumnRow = new Row("SelectColumn");
            Long queryId = (Long) selectTableRow.get("QUERYID");
            selectColumnRow.set("QUERYID", queryId);
            selectColumnRow.set("COLUMNINDEX", columnIndex++);
            selectColumnRow.set("COLUMNNAME", columnName);
            selectColumnRow.set("COLUMNALIAS", columnName);
            selectColumnRow.set("TABLEALIAS", tableName);

            return selectColumnRow;
        } catch (Exception e) {
            logger.log(Level.FINEST, "Exception in addSelectColumnRow" + e);
            return null;
        }

    }

    /**
     * Chooses the table to join from the alias. IPv4Address links to NEInterface, NEInterface to
     * NEComponent and NEComponent to NCMDevices, while every other alias joins NCMResource
     * directly. A missing alias makes equals throw, which returns null.
     */
    public static Row addJoinTableRow(Row selectTableRow) {
        try {
            String selectTableAlias = (String) selectTableRow.get("TABLEALIAS");
            Row joinTableRow = new Row("JoinTable");
            joinTableRow.set("QUERYID", selectTableRow.get("QUERYID"));
            joinTableRow.set("TABLEALIAS", selectTableAlias);
            if (selectTableAlias.equals("IPv4Address")) {
                joinTableRow.set("REFERENCEDTABLE", "NEInterface");
            } else if (selectTableAlias.equals("NEInterface")) {
                joinTableRow.set("REFERENCEDTABLE", "NEComponent");
            } else if (selectTableAlias.equals("NEComponent")) {
                joinTableRow.set("REFERENCEDTABLE", "NCMDevices");
            } else {
                joinTableRow.set("REFERENCEDTABLE", "NCMResource");
            }

            // NCMResourceCustomColumn gets join type 1 and every other table type 2, which matches
            // the join types used for the same tables in getHardwareCustomReportSQ.
            if (selectTableRow.get("TABLEALIAS").toString().equalsIgnoreCase("NCMResourceCustomColumn")) {
                joinTableRow.set("JOINTYPE", new Integer("1"));
            } else {
                joinTableRow.set("JOINTYPE", new Integer("2"));
            }
            return joinTableRow;
        } catch (Exception ex) {
            logger.log(Level.FINEST, "Exception in addJoinTableRow" + ex);
            return null;
        }

    }

    /**
     * Sets the join columns for the same aliases. IPv4Address uses NEINTERFACEADDRESSID with
     * ADDRESSID, and NEComponent uses RESOURCEID with NETWORKELEMENTID. NEInterface and all others
     * pair RESOURCEID with RESOURCEID.
     */
    public static Row addJoinColumnsRow(Row joinTableRow) {
        try {
            String joinTableAlias = (String) joinTableRow.get("TABLEALIAS");
            Row joinColumnRow = new Row("JoinColumns");
            joinColumnRow.set("QUERYID", joinTableRow.get("QUERYID"));
            joinColumnRow.set("TABLEALIAS", joinTableAlias);
            if (joinTableAlias.equals("IPv4Address")) {
                joinColumnRow.set("BASETABLECOLUMN", "NEINTERFACEADDRESSID");
                joinColumnRow.set("REFERENCEDTABLECOLUMN", "ADDRESSID");
            } else if (joinTableAlias.equals("NEInterface")) {
                joinColumnRow.set("BASETABLECOLUMN", "RESOURCEID");
                joinColumnRow.set("REFERENCEDTABLECOLUMN", "RESOURCEID");
            } else if (joinTableAlias.equals("NEComponent")) {
                joinColumnRow.set("BASETABLECOLUMN", "RESOURCEID");
                joinColumnRow.set("REFERENCEDTABLECOLUMN", "NETWORKELEMENTID");
            } else {
                joinColumnRow.set("BASETABLECOLUMN", "RESOURCEID");
                joinColumnRow.set("REFERENCEDTABLECOLUMN", "RESOURCEID");
            }
            return joinColumnRow;
        } catch (Exception ex) {
            logger.log(Level.FINEST, "Exception in addJoinColumnsRow" + ex);
            return null;
        }
    }

    /**
     * Scans every TableDetails row with the given name and keeps the TABLE_ID of the last one as a
     * string. The result is null when nothing matches or when the query fails.
     */
    public static String getTableId(String tableName) throws DataAccessException {
        String tableId = null;
        try {
            persistence = NCMLookupUtil.getInstance().getPersistence();
            SelectQuery selectquery = new SelectQueryImpl(new Table("TableDetails"));
            Column column = new Column("TableDetails", "*");
            selectquery.addSelectColumn(column);
            Criteria cri = new Criteria(new Column("TableDetails", "TABLE_NAME"), tableName, 0);
            selectquery.setCriteria(cri);

            DataObject dobj = persistence.get(selectquery);

            Row resRow = null;
            for (Iterator itr = dobj.getRows("TableDetails"); itr.hasNext();) {
                resRow = (Row) itr.next();
                tableId = resRow.get("TABLE_ID").toString();
            }

            return tableId;
        } catch (Exception e) {
            logger.log(Level.FINEST, "Exception in getTableId" + e);
            return null;
        }
    }

    /**
     * Adds the JoinTable row and then its JoinColumns row to dobj, and returns that same
     * DataObject. The JoinTable row is added before its null check. A null return tells
     * storeSelectQueryDetails to keep the reference it already holds.
     */
    public static DataObject addJoin(DataObject dobj, Row selectTableRow) {
        try {
            Row joinTableRow = addJoinTableRow(selectTableRow);
            dobj.addRow(joinTableRow);
            if (joinTableRow == null) {
                return null;
            }

            Row joinColumnRow = addJoinColumnsRow(joinTableRow);
            dobj.addRow(joinColumnRow);

            return dobj;
        } catch (Exception ex) {
            logger.log(Level.FINEST, "Exception in addJoin" + ex);
            return null;
        }

    }

    /**
     * Builds a CustomViewConfiguration row that ties cvname to the query's QUERYID. dobj is not
     * touched, so the caller has to add the returned row itself.
     */
    public static Row addCustomViewConfigurationRow(DataObject dobj, Row selectQueryRow, String cvname) {
        try {
            Row customViewConfigurationRow = new Row("CustomViewConfiguration");
            customViewConfigurationRow.set("QUERYID", selectQueryRow.get("QUERYID"));
            customViewConfigurationRow.set("CVNAME", cvname);
            return customViewConfigurationRow;
        } catch (Exception e) {
            logger.log(Level.FINEST, "Exception in addCustomViewconfigurationRow" + e);
            return null;
        }
    }

    /**
     * Adds to dobj the rows that put tableName into a stored query. These are the table row, the
     * joins that reach NCMResource, fixed columns for NCMDevices and IPv4Address, and every
     * selected column the table knows. Display labels of added columns go into columnDisplayMap.
     * Any failure returns null instead of a partly built DataObject.
     */
    public static DataObject storeSelectQueryDetails(DataObject dobj, Row selectQueryRow, String tableName, boolean isPersonality, List selectedColumns) {
        try {
            DataObject tempDobj = null;
            Row selectTableRow;
            selectTableRow = addSelectTableRow(selectQueryRow, tableName, isPersonality, selectedColumns);
            dobj.addRow(selectTableRow);
            Row selectColumnRow = null;


            // NCMResource is the base that the other tables join to, so it gets no join rows of
            // its own.
            if (tableName.compareTo("NCMResource") != 0) {
                tempDobj = addJoin(dobj, selectTableRow);
                if (tempDobj != null) {
                    dobj = tempDobj;
                }

                // IPv4Address reaches NCMResource only through NEInterface and NEComponent. Those
                // two tables and their joins are therefore added in chain order, before
                // IPv4Address's own ADDRESSID column at index 1.
                if (tableName.equals("IPv4Address")) {

                    Row neInterfaceTableRow = addSelectTableRow(selectQueryRow, "NEInterface", false, selectedColumns);
                    dobj.addRow(neInterfaceTableRow);
                    tempDobj = addJoin(dobj, neInterfaceTableRow);
                    if (tempDobj != null) {
                        dobj = tempDobj;
                    }


                    Row neComponentTableRow = addSelectTableRow(selectQueryRow, "NEComponent", false, selectedColumns);
                    dobj.addRow(neComponentTableRow);
                    tempDobj = addJoin(dobj, neComponentTableRow);
                    if (tempDobj != null) {
                        dobj = tempDobj;
                    }

                    selectColumnRow = addSelectColumnRow(selectTableRow, "IPv4Address", "ADDRESSID", new Integer("1"), false);
                    dobj.addRow(selectColumnRow);
                }
            }
            // This check does not depend on the join branch above. NCMDevices gets RESOURCENAME at
            // index 0 with the hostname label from the resource bundle, plus an ascending sort on
            // it.
            if (tableName.equals("NCMDevices")) {
                selectColumnRow = addSelectColumnRow(selectTableRow, tableName, "RESOURCENAME", new Integer("0"), false);
                dobj.addRow(selectColumnRow);
                columnDisplayMap.put("RESOURCENAME", NmsUtil.GetString("jsp.commonstr.HostName"));
                Row sortColumnRow = addSortColumnRow(selectTableRow);
                dobj.addRow(sortColumnRow);
            }

            HashMap m = new HashMap();
            // Custom column labels come from the single NCMCustomColumnDetails row rather than
            // from column metadata, so that table takes the separate lookup.
            if (tableName.equals("NCMResourceCustomColumn")) {

                m = getCustomColumns();
            } else {
                m = getColumnsFromTable(tableName, isPersonality);
            }
            if (m != null) {
                // Indexes 0 and 1 are taken by RESOURCENAME and ADDRESSID, so selected columns
                // start at 2. For example, ["MODEL","X"] where only MODEL is known gives MODEL
                // index 2 and skips X. A null selectedColumns throws here and the method returns
                // null.
                int columnIndex = 2;
                for (int i = 0; i < selectedColumns.size(); i++) {
                    String columnName = (String) selectedColumns.get(i);
                    if (m.containsKey(columnName)) {
                        columnDisplayMap.put(columnName, m.get(columnName).toString());
                        selectColumnRow = addSelectColumnRow(selectTableRow, tableName, columnName, columnIndex++, isPersonality);
                        dobj.addRow(selectColumnRow);
                    }
                }
            }
            return dobj;
        } catch (DataAccessException ex) {
            logger.log(Level.FINEST, "Exception in storeSelectqueryDetails" + ex);
            return null;
        } catch (Exception ex) {
            logger.log(Level.FINEST, "Exception in storeSelectQueryDetails" + ex);
            return null;
        }

    }

    /**
     * Orders the query ascending on RESOURCENAME of the given table alias, as sort position 0.
     */
    public static Row addSortColumnRow(Row selectTableRow) {
        try {
            Row sortColumnRow = new Row("SortColumn");
            sortColumnRow.set("SORTINDEX", 0);
            sortColumnRow.set("QUERYID", selectTableRow.get("QUERYID"));
            sortColumnRow.set("TABLEALIAS", selectTableRow.get("TABLEALIAS"));
            sortColumnRow.set("COLUMNNAME", "RESOURCENAME");
            sortColumnRow.set("COLUMNALIAS", "RESOURCENAME");
            sortColumnRow.set("ASCENDING_ORDER", true);
            return sortColumnRow;
        } catch (Exception e) {
            logger.log(Level.FINEST, "Exception in addSortColumnRow" + e);
            return null;
        }

    }

    /**
     * Finds every query id attached to the view name, loads those SelectQuery rows, marks them
     * deleted and writes the change back. A null id array, which means the lookup failed, skips
     * deletion. DataAccessException is logged at FINEST.
     */
    public static void deleteSelectQueryRows(String viewName, boolean isSavedReport) {
        try {
            Long queryId[] = getQueryIdsFromCustomViewConfiguration(viewName, isSavedReport);
            if (queryId != null) {
                Column col = new Column("SelectQuery", "QUERYID");
                Criteria cri = new Criteria(col, queryId, 8);
                DataObject dataObj = persistence.get("SelectQuery", cri);
                // The null Criteria deletes every SelectQuery row in the loaded DataObject, which
                // holds only the rows fetched by the id criteria above.
                dataObj.deleteRows("SelectQuery", (Criteria) null);
                dataObj = persistence.update(dataObj);
            }
        } catch (DataAccessException ex) {
            logger.log(Level.FINEST, "Exception in deleteSelectQueryRows" + ex);
        }
    }

    /**
     * Saved reports match CVNAME with comparator 0, other views with comparator 10. Every matching
     * QUERYID is copied into a Long array, which is empty, not null, when nothing matches. Null is
     * returned only on an exception.
     */
    public static Long[] getQueryIdsFromCustomViewConfiguration(String viewName, boolean isSavedReport) {
        Long queryIds[];
        try {
            List queryIdsList = new ArrayList();
            Column col = new Column("CustomViewConfiguration", "CVNAME");
            Criteria crit = null;
            if (isSavedReport) {
                crit = new Criteria(col, viewName, 0);
            } else {
                crit = new Criteria(col, viewName, 10);
            }
            DataObject dataObj = persistence.get("CustomViewConfiguration", crit);
            Iterator it = dataObj.get("CustomViewConfiguration", "QUERYID");
            while (it.hasNext()) {
                Object id = it.next();
                queryIdsList.add(id);
            }
            int len = queryIdsList.size();
            queryIds = new Long[len];
            for (int i = 0; i < queryIdsList.size(); i++) {
                queryIds[i] = (Long) queryIdsList.get(i);
            }
            return queryIds;
        } catch (Exception e) {
            logger.log(Level.FINEST, "Exception in getQueryIdsFromViewConfiguration" + e);
            return null;
        }


    }

    /**
     * Loads NCMCustomReports rows with NCMComplianceCustomReports joined on CUSTOMREPORTID =
     * COMP_CUSTOMREPORTID. Only NCMCustomReports columns are selected. Errors propagate, and the
     * static persistence field is used without refreshing.
     */
    public static DataObject getAllCustomReports() throws Exception {
        DataObject dobj;
        SelectQuery sq = new SelectQueryImpl(new Table("NCMCustomReports"));
        sq.addSelectColumn(new Column("NCMCustomReports", "*"));
        sq.addJoin(new Join("NCMCustomReports", "NCMComplianceCustomReports", new String[]{"CUSTOMREPORTID"}, new String[]{"COMP_CUSTOMREPORTID"}, 1));
        dobj = persistence.get(sq);
        return dobj;
    }

    /**
     * Creates the Criteria row for a stored query with LOGICALREPRESENTATION "1".
     */
    public static Row addCriteriaRow(Row selectQueryRow) {
        Row criteriaRow = new Row("Criteria");
        criteriaRow.set("QUERYID", selectQueryRow.get("QUERYID"));
        criteriaRow.set("LOGICALREPRESENTATION", "1");
        return criteriaRow;
    }

    /**
     * Joins the resource ids with "::", so {5,7,9} becomes "5::7::9". The result is stored as a
     * BIGINT value tested against NCMDevices.RESOURCEID with comparator 8. RELATIONALCRITERIAID is
     * fixed at 1, and CRITERIAID is copied from the given Criteria row.
     */
    private static Row addRelationalCriteria(Row selectQueryRow, Row criteriaRow, long[] resArray) {
        String value = new String();
        for (int i = 0; i < resArray.length; i++) {
            String val = String.valueOf(resArray[i]);
            if (i == 0) {
                value = val;
            } else {
                value = value + "::" + val;
            }
        }

        Row relationalCriteriaRow = new Row("RelationalCriteria");
        relationalCriteriaRow.set("QUERYID", selectQueryRow.get("QUERYID"));

        relationalCriteriaRow.set("CRITERIAID", criteriaRow.get("CRITERIAID"));
        relationalCriteriaRow.set("TABLEALIAS", "NCMDevices");
        relationalCriteriaRow.set("COLUMNNAME", "RESOURCEID");
        relationalCriteriaRow.set("COMPARATOR", 8);
        relationalCriteriaRow.set("VALUE", value);
        relationalCriteriaRow.set("RELATIONALCRITERIAID", new Long("1"));
        relationalCriteriaRow.set("VALUE_DATATYPE", "BIGINT");
        return relationalCriteriaRow;
    }

    /**
     * Matches PERSONALITYNAME exactly and reads PERSONALITYID from the fetched DataObject with the
     * same criteria. Any exception is logged and gives null.
     */
    public Long getPersonalityId(String personalityName) {
        Long personalityId;
        DataObject dobj;
        try {
            persistence = NCMLookupUtil.getInstance().getPersistence();
            SelectQuery sq = new SelectQueryImpl(new Table("NCMPersonality"));
            sq.addSelectColumn(new Column("NCMPersonality", "*"));
            Criteria cri = new Criteria(new Column("NCMPersonality", "PERSONALITYNAME"), personalityName, 0);
            sq.setCriteria(cri);
            dobj = persistence.get(sq);

            personalityId = (Long) dobj.getValue("NCMPersonality", "PERSONALITYID", cri);
            return personalityId;
        } catch (Exception e) {
            logger.log(Level.FINEST, "Exception in retrieving availablePersonality names" + e);
            return null;
        }
    }

    /**
     * Fetches one report by CUSTOMREPORTID and returns REPORTNAME, DESCRIPTION and REPORT_OPTION,
     * each taken from the first fetched row. Unlike most lookups here, DataAccessException reaches
     * the caller.
     */
    public Map getValuesForComplianceReport(Long reportId) throws DataAccessException {
        DataObject dobj;
        String reportName;
        String reportDescr;
        String reportOption;
        SelectQuery sq = new SelectQueryImpl(new Table("NCMCustomReports"));
        sq.addSelectColumn(new Column("NCMCustomReports", "*"));
        sq.addSelectColumn(new Column("NCMComplianceCustomReports", "*"));
        Join join = new Join("NCMCustomReports", "NCMComplianceCustomReports", new String[]{"CUSTOMREPORTID"}, new String[]{"COMP_CUSTOMREPORTID"}, 1);
        sq.addJoin(join);
        Criteria reportIdCri = new Criteria(new Column("NCMCustomReports", "CUSTOMREPORTID"), reportId, 0);
        sq.setCriteria(reportIdCri);
        dobj = persistence.get(sq);
        reportName = (String) dobj.getFirstValue("NCMCustomReports", "CUSTOMREPORTNAME");
        reportDescr = (String) dobj.getFirstValue("NCMCustomReports", "DESCRIPTION");
        reportOption = (String) dobj.getFirstValue("NCMCustomReports", "REPORT_OPTION");

        Map returnMap = new HashMap();
        returnMap.put("REPORTNAME", reportName);
        returnMap.put("DESCRIPTION", reportDescr);
        returnMap.put("REPORT_OPTION", reportOption);

        return returnMap;
    }

    /**
     * Loads the table names stored for the view's query and returns the first one outside the
     * common list. If every table is common, the loop ends on the last name, which is returned.
     * Any exception gives null.
     */
    public String getPersonalityFromSelectQuery(String viewname) throws DataAccessException {
        try {
            List tableNamesList = new ArrayList();
            tableNamesList.add("NCMResource");
            tableNamesList.add("NCMResourceCustomColumn");
            tableNamesList.add("NEDetails");
            tableNamesList.add("NCMDevices");
            tableNamesList.add("NEComponent");
            tableNamesList.add("NEInterface");
            tableNamesList.add("IPv4Address");

            String tableName = "";
            Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
            SelectQuery sq = new SelectQueryImpl(new Table("CustomViewConfiguration"));
            sq.addSelectColumn(new Column("CustomViewConfiguration", "*"));
            sq.addSelectColumn(new Column("SelectTable", "*"));
            Join join = new Join("CustomViewConfiguration", "SelectTable", new String[]{"QUERYID"}, new String[]{"QUERYID"}, 2);
            sq.addJoin(join);
            Criteria cri = new Criteria(new Column("CustomViewConfiguration", "CVNAME"), viewname, 0);
            sq.setCriteria(cri);
            DataObject dobj = persistence.get(sq);
            Iterator it = dobj.get("SelectTable", "TABLENAME");

            // the first table that is not one of the common tables is the personality table
            while (it.hasNext()) {
                tableName = (String) it.next();
                if (!tableNamesList.contains(tableName)) {
                    break;
                }
            }

            return tableName;
        } catch (Exception e) {
            return null;
        }


    }

    /**
     * Returns PERSONALITY_ID of the first NCMColumnDetails row for the table. It uses a local
     * Persistence, so the static field is left unchanged. Every exception, and an empty result,
     * gives null.
     */
    public Long getPersonalityIdOfTable(String tableName) {
        Long personalityId;
        DataObject dobj;
        try {
            Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
            SelectQuery sq = new SelectQueryImpl(new Table("NCMColumnDetails"));
            sq.addSelectColumn(new Column("NCMColumnDetails", "*"));
            Criteria cri = new Criteria(new Column("NCMColumnDetails", "TABLE_NAME"), tableName, 0);
            sq.setCriteria(cri);
            dobj = persistence.get(sq);
            personalityId = (Long) dobj.getFirstValue("NCMColumnDetails", "PERSONALITY_ID");
            return personalityId;
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Maps a device to its personality by joining NCMDevices.DISPLAYTYPE to
     * NCMPersonality.PERSONALITYNAME with join type 2. Only DataAccessException is caught; other
     * exceptions propagate.
     */
    public Long getPersonalityIdOfResId(Long resourceId) {
        Long personalityId;
        DataObject dobj;
        try {
            persistence = NCMLookupUtil.getInstance().getPersistence();
            SelectQuery sq = new SelectQueryImpl(new Table("NCMDevices"));
            sq.addSelectColumn(new Column("NCMDevices", "*"));
            sq.addSelectColumn(new Column("NCMPersonality", "*"));
            Join join = new Join("NCMDevices", "NCMPersonality", new String[]{"DISPLAYTYPE"}, new String[]{"PERSONALITYNAME"}, 2);
            sq.addJoin(join);

            Criteria cri = new Criteria(new Column("NCMDevices", "RESOURCEID"), resourceId, 0);
            sq.setCriteria(cri);
            dobj = persistence.get(sq);

            personalityId = (Long) dobj.getValue("NCMPersonality", "PERSONALITYID", cri);
            return personalityId;
        } catch (DataAccessException ex) {
            return null;
        }
    }

    /**
     * Maps each resource id of the personality to its name, with the id turned into a string for
     * getResourceId. If that lookup fails it returns null, and the size() call then throws to the
     * caller.
     */
    public HashMap getDevicesOfPersonality(Long personality) throws Exception {
        String personalityValue = String.valueOf(personality);
        HashMap hashMap = new HashMap();
        ArrayList resIdList = CustomReportUtil.getResourceId(personalityValue);
        for (int i = 0; i < resIdList.size(); i++) {
            Long resourceId = (Long) resIdList.get(i);
            String resourceName = NCMClientUtil.getInstance().getResourceName(resourceId);
            hashMap.put(resourceId, resourceName);
        }
        return hashMap;
    }

    /**
     * For each device group, runs the group's stored sub-group query. When every member device
     * shares one DISPLAYTYPE, ignoring case, it maps DEVICE_GROUP_ID to that type's PERSONALITYID.
     * Groups with mixed types are left out, and a DataAccessException makes the whole result null.
     */
    public HashMap getDGOfSamePersonality() {
        String displayType;
        try {
            HashMap dg_PersonalityMap = new HashMap();
            DataObject dobj = persistence.get("NCMDeviceGroup", (Criteria) null);
            Iterator it = dobj.getRows("NCMDeviceGroup");
            while (it.hasNext()) {
                Row r = (Row) it.next();
                Long selectQueryId = (Long) r.get("SELECTQUERYID");
                Long dgId = (Long) r.get("DEVICE_GROUP_ID");
                SelectQuery sq = RESTApiQueryUtil.getInstance().getDeviceSubGroupSelectQuery(selectQueryId);
                DataObject tempDataObject = persistence.get(sq);
                int rowCount = tempDataObject.size("NCMDevices");
                // A row count of -1 skips the group. Any other count goes on to the display-type
                // comparison.
                if (rowCount != -1) {
                    Iterator displayTypeIT = tempDataObject.get("NCMDevices", "DISPLAYTYPE");
                    if (hasSimilarValue(displayTypeIT)) {
                        displayType = (String) tempDataObject.getFirstValue("NCMDevices", "DISPLAYTYPE");
                        Long personalityId = getPersonalityId(displayType);
                        dg_PersonalityMap.put(dgId, personalityId);
                    }
                }
            }
            return dg_PersonalityMap;
        } catch (DataAccessException ex) {
            return null;
        }
    }

    /**
     * Compares every later value with the first, ignoring case, and stops at the first difference.
     * For example, ["ios","IOS","nxos"] gives false on the third value. next() is called before
     * any hasNext check, so the iterator must yield at least one String.
     */
    public boolean hasSimilarValue(Iterator it) {
        String value;
        boolean result = true;
        String firstValue = (String) it.next();
        while (it.hasNext()) {
            value = (String) it.next();
            if (value.compareToIgnoreCase(firstValue) != 0) {
                result = false;
                break;
            }
        }
        return result;
    }

    /**
     * RESOURCEIDS holds a stored query id rather than the ids themselves. That query is rebuilt
     * with QueryUtil and run, and the RESOURCEID of each NCMDevices row is unboxed into a long
     * array in row order. Only DataAccessException is caught and turned into null.
     */
    public long[] getResourceIdsOfSavedCR(Long crId) {
        DataObject crDO;
        try {
            Criteria cri = new Criteria(new Column("NCMCustomReports", "CUSTOMREPORTID"), crId, 0);
            crDO = persistence.get("NCMCustomReports", cri);
            Long queryId = (Long) crDO.getFirstValue("NCMCustomReports", "RESOURCEIDS");
            SelectQuery sq = QueryUtil.getSelectQuery(queryId);
            DataObject resourcesDO = persistence.get(sq);
            Iterator resItr = resourcesDO.getRows("NCMDevices");
            ArrayList resourceList = new ArrayList();
            while (resItr.hasNext()) {
                resourceList.add(((Row) resItr.next()).get("RESOURCEID"));
            }
            int size = resourceList.size();
            long resArray[] = new long[size];
            for (int i = 0; i < size; i++) {
                resArray[i] = (Long) resourceList.get(i);
            }
            return resArray;
        } catch (DataAccessException ex) {
            logger.log(Level.ALL, "Exceptionj in getting ResourceIds of Saved Reports for CRID-->" + crId + ", Exception is " + ex);
            return null;
        }
    }

    /**
     * Only reports whose REPORT_OPTION is DEVICE_GROUP resolve. For them, RESOURCEIDS is the
     * group's SELECTQUERYID and is used to find the NCMDeviceGroup row. Other options return null,
     * and a null option throws NullPointerException.
     */
    public Long getDGIdOfCustomReport(Long reportId) throws DataAccessException {
        DataObject dgDO;
        Criteria cri = new Criteria(new Column("NCMCustomReports", "CUSTOMREPORTID"), reportId, 0);
        DataObject customReportsDO = persistence.get("NCMCustomReports", cri);
        String reportOption = (String) customReportsDO.getValue("NCMCustomReports", "REPORT_OPTION", cri);
        if (reportOption.equals("DEVICE_GROUP")) {
            Long selectQueryId = (Long) customReportsDO.getValue("NCMCustomReports", "RESOURCEIDS", cri);
            Criteria dgCri = new Criteria(new Column("NCMDeviceGroup", "SELECTQUERYID"), selectQueryId, 0);
            dgDO = persistence.get("NCMDeviceGroup", dgCri);
            return (Long) dgDO.getValue("NCMDeviceGroup", "DEVICE_GROUP_ID", dgCri);
        } else {
            return null;
        }
    }

    /**
     * Returns DISPLAYNAME of the personality, or null if getValue finds no matching row.
     */
    public String getDisplayNameOfPersonality(Long personalityId) throws DataAccessException {
        persistence = NCMLookupUtil.getInstance().getPersistence();
        Criteria cri = new Criteria(new Column("NCMPersonality", "PERSONALITYID"), personalityId, 0);
        DataObject dobj = persistence.get("NCMPersonality", cri);
        return (String) dobj.getValue("NCMPersonality", "DISPLAYNAME", cri);
    }

    /**
     * Reads REPORT_OPTION for one report id after refreshing the shared persistence field.
     */
    public String getReportOption(Long reportId) throws DataAccessException {
        persistence = NCMLookupUtil.getInstance().getPersistence();
        Criteria cri = new Criteria(new Column("NCMCustomReports", "CUSTOMREPORTID"), reportId, 0);
        DataObject dobj = persistence.get("NCMCustomReports", cri);
        return (String) dobj.getValue("NCMCustomReports", "REPORT_OPTION", cri);
    }

    /**
     * columnName is a column of NCMCustomColumnDetails, such as COLUMNNAME1, and its value in the
     * first row is returned.
     */
    private String getDisplayNameOfCustomColumn(String columnName) throws DataAccessException {
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        SelectQuery sq = new SelectQueryImpl(new Table("NCMCustomColumnDetails"));
        sq.addSelectColumn(new Column("NCMCustomColumnDetails", "*"));
        DataObject dobj = persistence.get(sq);
        return (String) dobj.getFirstValue("NCMCustomColumnDetails", columnName);
    }

    /**
     * Same check without collecting summary details, passing null as the summary map.
     */
    public static boolean checkComplianceForResource(Long resourceId, Long ruleId, HashMap bkUpMap, byte[] running) throws Exception {
        return checkComplianceForResource(resourceId, ruleId, bkUpMap, running, null);
    }

    /**
     * Evaluates one compliance rule against a running configuration given as bytes and returns
     * whether it passed. CRITERIA_TYPE Simple checks only the first criteria row. Advanced and
     * AdvancedBlockCriteria check all criteria rows with the rule row. Any other type returns
     * false.
     */
    public static boolean checkComplianceForResource(Long resourceId, Long ruleId, HashMap bkUpMap, byte[] running, HashMap summaryMap) throws Exception {
        boolean isSuccess = false;

        DataObject ruleDO = ComplianceUtil.getInstance().getCompRuleData(ruleId);
        String runningConfig = null;
        String startupConfig = null;
        String criteriaType = "Simple";
        String ruleSeverity = "Critical";
        boolean ruleStatus = true;

        // Set before the configuration check, so the caller's map holds true even when this method
        // then returns false for a missing configuration.
        bkUpMap.put("ISBACKEDUP", true);

        if (running != null) {
            // new String(byte[]) decodes with the platform's default charset.
            runningConfig = new String(running);
        }

        // With no running configuration there is nothing to validate, so the rule counts as not
        // passed.
        if (runningConfig == null && startupConfig == null) {
            return false;
        }
        boolean isResourceCompliant = true;
        Criteria ruleCri = new Criteria(new Column("NCMComplianceRule", "COMPRULE_ID"), ruleId, 0);
        Row compRuleRow = ruleDO.getRow("NCMComplianceRule", ruleCri);
        Iterator criteriaRows = ruleDO.getRows("NCMCompRuleCriteria", compRuleRow);
        // Both values are read from the rule row. A rule id missing from ruleDO leaves compRuleRow
        // null and throws here, which reaches the caller.
        criteriaType = (String) compRuleRow.get("CRITERIA_TYPE");
        ruleSeverity = (String) compRuleRow.get("VIOLATION_SEVERITY");
        logger.finest("Severity : " + ruleSeverity);
        if (criteriaType.equals("Simple")) {
            ArrayList failureLineNoList = new ArrayList();
            isSuccess = ComplianceChecker.getInstance().validateSimpleCriteria((Row) criteriaRows.next(), "Running", runningConfig, null, failureLineNoList, summaryMap);
        } else if (criteriaType.equals("Advanced") || criteriaType.equals("AdvancedBlockCriteria")) {
            ArrayList conResultList = new ArrayList();
            isSuccess = ComplianceChecker.getInstance().validateAdvancedCriteria(compRuleRow, criteriaRows, "Running", runningConfig, null, conResultList, summaryMap);
        }


        return isSuccess;
    }

    /**
     * Turns the stored compliance criteria of a saved report into three entries. SHOW is
     * ALL_RULES, VIOLATED_RULES_ONLY or COMPLIANT_RULES_ONLY. COMP_OPTION is POLICYIDS, RGIDS or
     * RULEIDS. VALUE is a long array of the ids that the criteria selects.
     */
    public HashMap complianceDetailsOfSavedCR(Long crId) throws DataAccessException {
        Criteria compDtlsCri;
        String compOption = " ";
        HashMap map = new HashMap();
        Criteria cri = new Criteria(new Column("NCMComplianceCustomReports", "COMP_CUSTOMREPORTID"), crId, 0);
        DataObject crDO = persistence.get("NCMComplianceCustomReports", cri);
        Long queryId = (Long) crDO.getFirstValue("NCMComplianceCustomReports", "COMP_CRITERIA");
        SelectQuery sq = QueryUtil.getSelectQuery(queryId);
        String policyName = " ";
        Criteria cri1 = sq.getCriteria();
        compDtlsCri = cri1;
        String columnName = " ";
        Column statusColumn = new Column("NCMResourceRuleStatus", "STATUS");
        String value = "ALL_RULES";
        // When the stored query selects NCMResourceRuleStatus.STATUS, the criteria is read as a
        // left id part and a right status part. The left side names the id column, and only the
        // left part is reused when the ids are fetched.
        if (sq.getSelectColumns().contains(statusColumn)) {
            Criteria leftCriteria = cri1.getLeftCriteria();
            columnName = leftCriteria.getColumn().getColumnAlias();
            Criteria rightCriteria = cri1.getRightCriteria();
            String compValue = (String) rightCriteria.getValue();
            compDtlsCri = leftCriteria;
            // For example, a status value of "Violation" gives VIOLATED_RULES_ONLY and "Compliant"
            // gives COMPLIANT_RULES_ONLY. Any other value keeps ALL_RULES.
            if (compValue.equals("Violation")) {
                value = "VIOLATED_RULES_ONLY";
            } else if (compValue.equals("Compliant")) {
                value = "COMPLIANT_RULES_ONLY";
            }
        } else {
            columnName = cri1.getColumn().getColumnAlias();
        }
        String tableName = " ";
        // The column alias picks both the option and the table its ids are read from.
        // COMPPOLICY_NAME also takes the policy name from the criteria value, since ids cannot be
        // read directly in that case.
        if (columnName.equals("COMPPOLICY_ID")) {
            compOption = "POLICYIDS";
            tableName = "NCMCompliancePolicy";
        } else if (columnName.equals("COMPRULEGROUP_ID")) {
            compOption = "RGIDS";
            tableName = "NCMCompRuleGroup";
        } else if (columnName.equals("COMPRULE_ID")) {
            compOption = "RULEIDS";
            tableName = "NCMComplianceRule";
        } else if (columnName.equals("COMPPOLICY_NAME")) {
            compOption = "POLICYIDS";
            tableName = "NCMCompliancePolicy";
            policyName = (String) cri1.getValue();
        }
        List idsList = new ArrayList();
        // For id columns, the stored query is rerun with only the id criteria, and the ids are
        // read from the mapped table. For a policy name, that single policy's id is looked up by
        // name instead.
        if (!columnName.equals("COMPPOLICY_NAME")) {
            sq.setCriteria(compDtlsCri);
            DataObject complianceDO = persistence.get(sq);
            Iterator it = complianceDO.get(tableName, columnName);
            while (it.hasNext()) {
                Long id = (Long) it.next();
                idsList.add(id);
            }
        } else {
            persistence = NCMLookupUtil.getInstance().getPersistence();
            SelectQuery complianceSq = new SelectQueryImpl(new Table("NCMCompliancePolicy"));
            complianceSq.addSelectColumn(new Column("NCMCompliancePolicy", "*"));
            Criteria policyNameCri = new Criteria(new Column("NCMCompliancePolicy", "COMPPOLICY_NAME"), policyName, 0);
            complianceSq.setCriteria(policyNameCri);
            DataObject dobj = persistence.get(complianceSq);
            Long policyId = (Long) dobj.getFirstValue("NCMCompliancePolicy", "COMPPOLICY_ID");
            idsList.add(policyId);
        }
        // Unboxes into a primitive array. A null id in the list would throw NullPointerException.
        long[] idArray = new long[idsList.size()];
        for (int i = 0; i < idsList.size(); i++) {
            idArray[i] = ((Long) idsList.get(i));
        }
        map.put("SHOW", value);
        map.put("COMP_OPTION", compOption);
        map.put("VALUE", idArray);

        return map;
    }

    /**
     * Joins the numbers with commas, so {3,4} gives "3,4". A null array gives an empty string.
     */
    public String getLongArrayAsString(long array[]) {
        String returnValue = "";
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                String str = String.valueOf(array[i]);
                if (i == 0) {
                    returnValue = str;
                } else {
                    returnValue = returnValue + "," + str;
                }
            }
        }
        return returnValue;
    }

    /**
     * Evaluates the rules and discards the per-resource summaries by passing a fresh map.
     */
    public static void fillResRuleStatusTable(long[] resIdArr, long[] ruleIdArr) throws DataAccessException {
        CustomReportUtil.fillResRuleStatusTable(resIdArr, ruleIdArr, new HashMap());
    }

    /**
     * For each resource that has a running configuration, evaluates every rule and records
     * Compliant or Violation in NCMResourceRuleStatus. It updates the existing row for the
     * resource and rule pair, or adds a new one. Per-rule summary maps are gathered into
     * resSummaryMap under the resource id. Errors for one rule or one resource are logged, and the
     * loop continues.
     */
    public static void fillResRuleStatusTable(long[] resIdArr, long[] ruleIdArr, HashMap resSummaryMap) throws DataAccessException {
        if (resIdArr == null) {
            logger.log(Level.ALL, "ResIDs array is empty in fillResRuleStatusTable()");
            return;
        }
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        DataObject resRuleDO = new WritableDataObject();
        // All existing status rows are loaded once and used as the lookup for every pair. Rows
        // inserted during this call go into resRuleDO, not tempDO, so they are not found by later
        // lookups in the same call.
        DataObject tempDO = persistence.get("NCMResourceRuleStatus", (Criteria) null);
        Row tempRow = null;
        Row resRuleStatusRow = null;
        HashMap bkUpMap = new HashMap();
        bkUpMap.put("ISBACKEDUP", true);
        if (resSummaryMap == null) {
            resSummaryMap = new HashMap();
        }
        for (int i = 0; i < resIdArr.length; i++) {
            HashMap ruleSummaryMap = new HashMap();
            try {
                long resourceId = resIdArr[i];
                DataObject configContentDO = ComplianceChecker.getInstance().getConfigContentsForResources(new long[]{resourceId}, "Running", false);
                // Resources without a stored running configuration are only logged. They get no
                // status rows and no entry in resSummaryMap.
                if (configContentDO.isEmpty()) {
                    logger.log(Level.ALL, "RESOURCE With resourceid --> " + resourceId + " doesn't have configuration...");
                } else {
                    byte[] running = ComplianceChecker.getInstance().getFileContentFromDO(configContentDO, "Running");
                    // ruleIdArr is not null-checked. A null array throws inside the resource's try
                    // block and is logged as a configuration retrieval error.
                    for (int j = 0; j < ruleIdArr.length; j++) {
                        HashMap summaryMap = new HashMap();
                        try {
                            long ruleId = ruleIdArr[j];
                            Criteria resCri = new Criteria(new Column("NCMResourceRuleStatus", "RESOURCEID"), resourceId, 0);
                            Criteria resRuleCri = resCri.and(new Column("NCMResourceRuleStatus", "COMPRULE_ID"), ruleId, 0);
                            boolean status = checkComplianceForResource(resourceId, ruleId, bkUpMap, running, summaryMap);
                            ruleSummaryMap.put(ruleId, summaryMap);
                            // bkUpMap is only ever written with true (here and in
                            // checkComplianceForResource), so a status is written for every pair
                            // that was evaluated without an exception.
                            boolean isBkUp = (Boolean) bkUpMap.get("ISBACKEDUP");
                            if (isBkUp) {
                                String statusValue;
                                if (status) {
                                    statusValue = "Compliant";
                                } else {
                                    statusValue = "Violation";
                                }
                                tempRow = tempDO.getRow("NCMResourceRuleStatus", resRuleCri);
                                if (tempRow != null) {
                                    tempRow.set("STATUS", statusValue);
                                    tempDO.updateRow(tempRow);
                                    // Each update writes the whole tempDO back. Each insert writes
                                    // resRuleDO back, including the new rows added earlier in the
                                    // loop.
                                    persistence.update(tempDO);
                                } else {
                                    resRuleStatusRow = new Row("NCMResourceRuleStatus");
                                    resRuleStatusRow.set("RESOURCEID", resourceId);
                                    resRuleStatusRow.set("COMPRULE_ID", ruleId);
                                    resRuleStatusRow.set("STATUS", statusValue);
                                    resRuleDO.addRow(resRuleStatusRow);
                                    persistence.update(resRuleDO);
                                }
                            }
                        } catch (Exception ex) {
                            Logger.getLogger(CustomReportUtil.class.getName()).log(Level.SEVERE, "EXCEPTION IN UPDATING NCMRESOURCERULESTATUS.TABLE", ex);
                        }
                    }
                    resSummaryMap.put(resourceId, ruleSummaryMap);
                }
            } catch (Exception ex) {
                Logger.getLogger(CustomReportUtil.class.getName()).log(Level.SEVERE, "Exception in Retrreiving Configuration Contents", ex);
            }

        }
    }

    /**
     * Gathers rule ids from every rule group, passing the accumulated list into each lookup. It
     * then evaluates them against the resources through fillResRuleStatusTable. Nothing runs when
     * no rules are found, and exceptions are logged at FINE only.
     */
    public void fillResRuleStatusTable_RG(long[] resIdArr, long[] rgIdArr) {
        try {
            List<Long> ruleIdsList = new ArrayList();
            for (int i = 0; i < rgIdArr.length; i++) {
                Long rgId = rgIdArr[i];
                HashMap map = ComplianceUtil.getInstance().getRulesForRuleGroup(rgId, ruleIdsList, false);
                // The RULE_IDS entry of the result becomes the accumulator passed to the next
                // group's lookup.
                ruleIdsList = (ArrayList) map.get("RULE_IDS");
            }
            if (ruleIdsList != null && ruleIdsList.size() > 0) {
                // The Long list is unboxed with ArrayUtils.toPrimitive, which throws
                // NullPointerException if any element is null.
                long ruleIdArr[] = new long[ruleIdsList.size()];
                ruleIdArr = ArrayUtils.toPrimitive(ruleIdsList.toArray(new Long[ruleIdsList.size()]));
                CustomReportUtil.fillResRuleStatusTable(resIdArr, ruleIdArr);
            }
        } catch (Exception ex) {
            logger.log(Level.FINE, "Exception in  populating data in ncmresourcerulestatus table", ex);
        }
    }

    /**
     * Lists every personality as a map with typeid, the PERSONALITYID as text, and name, ordered
     * by DISPLAYNAME. On an exception the entries read so far are returned. The data set and
     * connection are closed in finally either way.
     */
    public static List getAllDeviceTypes() {
        List toReturn = new ArrayList();
        DataSet ds = null;
        Connection conn = null;
        RelationalAPI relapi = RelationalAPI.getInstance();
        try {
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("NCMPersonality"));
            queryImpl.addSelectColumn(new Column("NCMPersonality", "DISPLAYNAME"));
            queryImpl.addSelectColumn(new Column("NCMPersonality", "PERSONALITYID"));
            queryImpl.addSortColumn(new SortColumn("NCMPersonality", "DISPLAYNAME", true));
            // The SQL text is generated only for the log line; the query itself runs from the
            // SelectQueryImpl.
            String selectSql = RelationalAPI.getInstance().getSelectSQL(queryImpl);
            logger.log(Level.SEVERE, "Getting all devicetypes :: query = " + selectSql);
            conn = relapi.getConnection();
            ds = relapi.executeQuery(queryImpl, conn);
            while (ds.next()) {
                String name = (String) ds.getValue("DISPLAYNAME");
                Long typeID = (Long) ds.getValue("PERSONALITYID");
                Map tempMap = new HashMap();
                tempMap.put("typeid", "" + typeID);
                tempMap.put("name", name);
                toReturn.add(tempMap);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while getting all deviceTypes = " + toReturn, ex);
            return toReturn;
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return toReturn;
    }

    /**
     * Returns TABLE_NAME from the first distinct NCMColumnDetails row for the personality. The row
     * counts only if the join finds a matching NCMPersonality row. Null is returned when nothing
     * matches or on an exception.
     */
    public static String getDevTypeSpecificTableName(Long personalityID) {
        DataSet ds = null;
        Connection conn = null;
        RelationalAPI relapi = RelationalAPI.getInstance();
        try {
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("NCMColumnDetails"));
            queryImpl.addSelectColumn(new Column("NCMColumnDetails", "TABLE_NAME"));
            queryImpl.addJoin(new Join("NCMColumnDetails", "NCMPersonality", new String[]{"PERSONALITY_ID"}, new String[]{"PERSONALITYID"}, 2));
            Criteria criteria = new Criteria(new Column("NCMColumnDetails", "PERSONALITY_ID"), personalityID, 0);
            queryImpl.setCriteria(criteria);
            queryImpl.setDistinct(true);
            String selectSql = relapi.getSelectSQL(queryImpl);
            logger.log(Level.SEVERE, "Getting TableName of specific device type :: query = " + selectSql);
            conn = relapi.getConnection();
            ds = RelationalAPI.getInstance().executeQuery(queryImpl, conn);
            if (ds.next()) {
                return (String) ds.getValue("TABLE_NAME");
            } else {
                return null;
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while getting tableName of specific device type = " + personalityID, ex.getMessage());
            return null;
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
    }

    /**
     * A non-empty displayName takes precedence and matches DISPLAYNAME. Otherwise a non-empty
     * personalityName matches PERSONALITYNAME. When both are empty no criteria is set, and the
     * PERSONALITYID of whichever row comes first is returned.
     */
    public static Long getPersonalityID(String displayName, String personalityName) {
        DataSet ds = null;
        Connection conn = null;
        Criteria criteria = null;
        RelationalAPI relapi = RelationalAPI.getInstance();
        try {
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("NCMPersonality"));
            queryImpl.addSelectColumn(new Column("NCMPersonality", "PERSONALITYID"));
            if (displayName != null && displayName.length() > 0) {
                criteria = new Criteria(new Column("NCMPersonality", "DISPLAYNAME"), displayName, 0);
            } else if (personalityName != null && personalityName.length() > 0) {
                criteria = new Criteria(new Column("NCMPersonality", "PERSONALITYNAME"), personalityName, 0);
            }
            queryImpl.setCriteria(criteria);
            String selectSql = relapi.getSelectSQL(queryImpl);
            logger.log(Level.INFO, "Getting PersonalityName :: query = " + selectSql);
            conn = relapi.getConnection();
            ds = relapi.executeQuery(queryImpl, conn);
            if (ds.next()) {
                return (Long) ds.getValue("PERSONALITYID");
            } else {
                return null;
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while getting personalityID from personalityName = " + personalityName, ex.getMessage());
            return null;
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
    }

    /**
     * Returns PERSONALITYNAME for the id, or null when there is no row or the query fails.
     */
    public static String getPersonalityName(Long personalityId) {
        DataSet ds = null;
        Connection conn = null;
        RelationalAPI relapi = RelationalAPI.getInstance();
        try {
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("NCMPersonality"));
            queryImpl.addSelectColumn(new Column("NCMPersonality", "PERSONALITYNAME"));
            Criteria criteria = new Criteria(new Column("NCMPersonality", "PERSONALITYID"), personalityId, 0);
            queryImpl.setCriteria(criteria);
            String selectSql = relapi.getSelectSQL(queryImpl);
            logger.log(Level.SEVERE, "Getting PersonalityName :: query = " + selectSql);
            conn = relapi.getConnection();
            ds = relapi.executeQuery(queryImpl, conn);
            if (ds.next()) {
                return (String) ds.getValue("PERSONALITYNAME");
            } else {
                return null;
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while getting personalityID from personalityName = " + personalityId, ex.getMessage());
            return null;
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
    }

    /**
     * Returns the names of the given resources joined by commas, such as "r1,r2". Logins that are
     * not admin are also limited to their available resources. The trailing comma is dropped by
     * shortening the builder. With no rows the length is 0, setLength(-1) throws, and the catch
     * returns null.
     */
    public static String getResourceNamesFromID(List resourceIDs) {
        DataSet ds = null;
        Connection conn = null;
        RelationalAPI relapi = RelationalAPI.getInstance();
        StringBuilder strBuilder = new StringBuilder();
        try {
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("NCMDevices"));
            queryImpl.addSelectColumn(new Column("NCMDevices", "RESOURCENAME"));
            Criteria criteria = new Criteria(new Column("NCMDevices", "RESOURCEID"), resourceIDs.toArray(), 8);
            Criteria cri2 = null;
            if (!NCMUserMgmtUtil.getInstance().isAdminServer(APIUtil.getInstance().getLoginId())) {
                Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(APIUtil.getInstance().getLoginId());
                cri2 = new Criteria(new Column("NCMDevices", "RESOURCEID"), resourceMap.keySet().toArray(), 8);
            }
            if (cri2 == null) {
                queryImpl.setCriteria(criteria);
            } else {
                queryImpl.setCriteria(criteria.and(cri2));
            }
            String selectSql = relapi.getSelectSQL(queryImpl);
            logger.log(Level.SEVERE, "Getting getResourceNamesFromID :: query = " + selectSql);
            conn = relapi.getConnection();
            ds = relapi.executeQuery(queryImpl, conn);
            while (ds.next()) {
                strBuilder.append((String) ds.getValue("RESOURCENAME")).append(",");
            }
            strBuilder.setLength(strBuilder.length() - 1);
            return strBuilder.toString();
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while getting resourceNames From resourcesID  = " + resourceIDs, ex.getMessage());
            return null;
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
    }

    /**
     * An id of -1 sets no criteria, so every NCMResourcesInfo row's RESOURCEID is returned. A null
     * id fails the unboxing comparison inside the try and yields null. Connection and data set are
     * closed in finally.
     */
    public static List<Long> getResourceId(Long personalityID) throws Exception {
        List<Long> resourcesList = new ArrayList<Long>();
        DataSet ds = null;
        Connection conn = null;
        RelationalAPI relapi = RelationalAPI.getInstance();
        try {
            SelectQuery selectquery = new SelectQueryImpl(new Table("NCMResourcesInfo"));
            selectquery.addSelectColumn(new Column("NCMDevicePersonality", "*"));
            selectquery.addSelectColumn(new Column("NCMResourcesInfo", "*"));
            selectquery.addJoin(new Join("NCMResourcesInfo", "NCMDevicePersonality", new String[]{"DEVICETEMPLATEID"}, new String[]{"DEVICETEMPLATEID"}, 1));
            if (personalityID != -1) {
                Criteria cri = new Criteria(new Column("NCMDevicePersonality", "PERSONALITYID"), personalityID, 0);
                selectquery.setCriteria(cri);
            }
            String selectSql = relapi.getSelectSQL(selectquery);
            logger.log(Level.SEVERE, "Getting getResourceId :: query = " + selectSql);
            conn = relapi.getConnection();
            ds = relapi.executeQuery(selectquery, conn);
            while (ds.next()) {
                resourcesList.add((Long) ds.getValue("RESOURCEID"));
            }
            return resourcesList;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in getResourceId " + e);
            return null;
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
    }

    /**
     * Returns the device groups visible to userId as maps with groupID, groupName and description.
     * A group is visible if the user owns it or it is global; admins also see groups with no
     * LOGIN_ID. A deviceGroupID of -1 and a null or empty groupName add no filter. On error the
     * list built so far is returned.
     */
    public static List getAllDeviceGroups(Long deviceGroupID, String groupName, Long userId) {
        List toReturn = new ArrayList();
        DataSet ds = null;
        Connection conn = null;
        RelationalAPI relapi = RelationalAPI.getInstance();
        try {
            SelectQueryImpl queryImpl = new SelectQueryImpl(new Table("NCMDeviceGroup"));
            queryImpl.addSelectColumn(new Column("NCMDeviceGroup", "DEVICE_GROUP_ID"));
            queryImpl.addSelectColumn(new Column("NCMDeviceGroup", "DEVICE_GROUP_NAME"));
            queryImpl.addSelectColumn(new Column("NCMDeviceGroup", "DESCRIPTION"));
            // The OR terms are combined first, and each later filter is ANDed onto the whole. The
            // result is (owner OR global [OR no owner]) AND tag AND id AND name.
            Criteria criteria = new Criteria(new Column("NCMDeviceGroup", "LOGIN_ID"), userId, 0);
            criteria = criteria.or(new Criteria(new Column("NCMDeviceGroup", "GLOBAL_GROUP"), true, 0));
            if (NCMUserMgmtUtil.getInstance().isAdminServer(userId)) {
               criteria = criteria.or(new Criteria(new Column("NCMDeviceGroup", "LOGIN_ID"), null, 0));
            }
            queryImpl.setCriteria(criteria);
            Long tagId = RESTApiQueryUtil.getInstance().getTagIdforUser(userId);
            // A user with a tag also needs a matching NCMTagDeviceGroup row, filtered by the tag
            // criteria from RESTApiQueryUtil.
            if (tagId != null) {
                queryImpl.addJoin(new Join("NCMDeviceGroup", "NCMTagDeviceGroup", new String[]{"DEVICE_GROUP_ID"}, new String[]{"DEVICE_GROUP_ID"}, 1));
                queryImpl.addSelectColumn(new Column("NCMTagDeviceGroup", "TAG_ID"));
                queryImpl.setCriteria(queryImpl.getCriteria().and(RESTApiQueryUtil.getInstance().getCriteriaforTagsDeviceGroups(tagId)));
            }
            if (deviceGroupID != -1) {
                Criteria cri = new Criteria(new Column("NCMDeviceGroup", "DEVICE_GROUP_ID"), deviceGroupID, 0);
                queryImpl.setCriteria(queryImpl.getCriteria().and(cri));
            }
            if (groupName != null && groupName.length() > 0) {
                Criteria cri = new Criteria(new Column("NCMDeviceGroup", "DEVICE_GROUP_NAME"), groupName, 0);
                queryImpl.setCriteria(queryImpl.getCriteria().and(cri));
            }
            String selectSql = RelationalAPI.getInstance().getSelectSQL(queryImpl);
            logger.log(Level.SEVERE, "Getting all device groups :: query = " + selectSql);
            conn = relapi.getConnection();
            ds = relapi.executeQuery(queryImpl, conn);
            while (ds.next()) {
                String devGroupName = (String) ds.getValue("DEVICE_GROUP_NAME");
                Long groupID = (Long) ds.getValue("DEVICE_GROUP_ID");
                String desc = (String) ds.getValue("DESCRIPTION");
                Map tempMap = new HashMap();
                tempMap.put("groupID", groupID);
                tempMap.put("groupName", devGroupName);
                tempMap.put("description", desc);
                toReturn.add(tempMap);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while getting all device groups = " + toReturn, ex);
            return toReturn;
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return toReturn;
    }

    /**
     * Maps each resource id of the personality to a small map of resourceId and resourceName. A
     * failed id lookup returns null, and the size() call then throws to the caller.
     */
    public static Map getDevicesOfPersonalityID(Long personalityID) throws Exception {
        Map toReturn = new HashMap();
        List<Long> devList = getResourceId(personalityID);
        logger.log(Level.SEVERE, "getDevicesOfPersonalityID == devList == " + devList);
        for (int i = 0; i < devList.size(); i++) {
            Long resID = devList.get(i);
            String resName = NCMClientUtil.getInstance().getResourceName(resID);
            Map tempMap = new HashMap();
            tempMap.put("resourceId", resID);
            tempMap.put("resourceName", resName);
            toReturn.put(resID, tempMap);
        }
        return toReturn;
    }

    /**
     * Turns any failure of the lookup into Collections.EMPTY_MAP, which is immutable, so callers
     * must not modify an empty result.
     */
    public static Map getDevicesOfSpecificDevTypes(Long personalityID) {
        try {
            Map toReturn = getDevicesOfPersonalityID(personalityID);
            logger.finest("Getting resources details : " + toReturn);
            return toReturn;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while getting devices list for specific devicetypes = DeviceTypeID = " + personalityID, ex);
            return Collections.EMPTY_MAP;
        }
    }

    /**
     * Merges NCMResource's column names with those of the personality table and drops duplicates
     * through a HashSet, which loses the order. It then appends the three custom column labels,
     * removes RESOURCEID and appends ADDRESS, SYSTEMLOCATION and SYSTEMDESCRIPTION.
     */
    public static List getPersonalitySpecificColumns(Long personalityID) {
        try {
            // If NCMResource's columns cannot be read, the immutable empty list returned makes
            // addAll throw, and the catch returns an empty list.
            List columnsList = getTableColumnNames("NCMResource");
            String personalityName = getDevTypeSpecificTableName(personalityID);
            logger.log(Level.SEVERE, "Getting Personality Related Columns specific dtls :: columnsList = " + columnsList + " , PersonalityID = " + personalityID + " , PersonalityName = " + personalityName);
            columnsList.addAll(getTableColumnNames(personalityName));
            Set hs = new HashSet();
            hs.addAll(columnsList);
            columnsList.clear();
            columnsList.addAll(hs);
            HashMap customColumnsMap = CustomReportUtil.getCustomColumns();
            if (customColumnsMap != null) {
                columnsList.add(customColumnsMap.get("COLUMNVALUE1"));
                columnsList.add(customColumnsMap.get("COLUMNVALUE2"));
                columnsList.add(customColumnsMap.get("COLUMNVALUE3"));
            }
            columnsList.remove("RESOURCEID");
            columnsList.add("ADDRESS");
            columnsList.add("SYSTEMLOCATION");
            columnsList.add("SYSTEMDESCRIPTION");
            return columnsList;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception while getting devices list for specific devicetypes = DeviceTypeID = " + personalityID, ex);
            return Collections.EMPTY_LIST;
        }
    }

    /**
     * Reads a report definition by REPORTID, joined by REPORTID to its compliance settings, into
     * Properties with lower-case keys. Optional columns are put only when not null, because
     * Properties, a Hashtable, rejects null values. Exceptions are logged, and whatever list was
     * built is returned.
     */
    public static List<Properties> getReportDefintions(Long reportID) throws Exception {
        SelectQuery sq = new SelectQueryImpl(new Table("NCMCustomReportDefinition"));
        sq.addJoin(new Join("NCMCustomReportDefinition", "NCMCustomReportCompliance", new String[]{"REPORTID"}, new String[]{"REPORTID"}, 1));
        sq.addSelectColumn(new Column("NCMCustomReportDefinition", "*"));
        sq.addSelectColumn(new Column("NCMCustomReportCompliance", "*"));
        sq.setCriteria(new Criteria(new Column("NCMCustomReportDefinition", "REPORTID"), reportID, 0));
        ArrayList list = new ArrayList();
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        try {
            Properties prop = new Properties();
            conn = relapi.getConnection();
            ds = relapi.executeQuery(sq, conn);
            // One Properties object is created before the loop, so every row fills and adds that
            // same object again.
            while (ds.next()) {
                prop.put("reportid", ds.getAsLong("REPORTID"));
                prop.put("reportname", ds.getValue("REPORTNAME"));
                prop.put("reporttype", ds.getValue("REPORTTYPE"));
                prop.put("DESCRIPTION",ds.getValue("DESCRIPTION"));
                prop.put("reportoption", ds.getValue("REPORTOPTION"));
                if (ds.getValue("DEVICETYPE") != null) {
                    prop.put("devicetype",ds.getValue("DEVICETYPE"));
                }
                if (ds.getValue("SELECTEDDEVICEGROUP") != null) {
                    prop.put("selecteddevicegroup", ds.getValue("SELECTEDDEVICEGROUP"));
                }
                if (ds.getValue("SELECTEDDEVICES") != null) {
                    prop.put("selecteddevices", ds.getValue("SELECTEDDEVICES"));
                }
                if (ds.getValue("SELECTEDREPORTCOLUMNS") != null) {
                    prop.put("selectedreportcolumns", ds.getValue("SELECTEDREPORTCOLUMNS"));
                }
                if (ds.getValue("COMPLIANCEID") != null) { // Compliance report varaibales
                    prop.put("complianceid",ds.getAsLong("COMPLIANCEID"));
                }
                if (ds.getValue("SELECTEDCOMPLIANCEPOLICIES") != null) {
                    prop.put("selectedcompliancepolicies", (String) ds.getValue("SELECTEDCOMPLIANCEPOLICIES"));
                }
                if (ds.getValue("SELECTEDRULEGROUPS") != null) {
                    prop.put("selectedrulegroups", (String) ds.getValue("SELECTEDRULEGROUPS"));
                }
                if (ds.getValue("SELECTEDRULES") != null) {
                    prop.put("selectedrules", (String) ds.getValue("SELECTEDRULES"));
                }
                if (ds.getValue("SHOWONLY") != null) {
                    prop.put("showonly", (String) ds.getValue("SHOWONLY"));
                }
                list.add(prop);
            }

        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception for getting report definitions", ex);
        } finally {
            if (conn != null) {
                conn.close();
            }
            if (ds != null) {
                ds.close();
            }
        }
        logger.log(Level.ALL, "Returning customreport definition list---->" + list);
        return list;
    }

    /**
     * Builds and runs raw SQL over the personality table joined to NCMResource and NCMDEVICES for
     * the given resources. Requested columns that belong to NCMResource are dropped from the
     * personality list, since every NCMResource column is selected separately. The rest are kept
     * only if the table has them. For example, "MODEL,SLOT", where NCMResource has MODEL, keeps
     * SLOT if the table holds it.
     */
    public static List<Properties> getCustomReportDetails(String tableName, String columnName,String resources) {
        List list = null;
        List ncmResourceColList = new ArrayList();
        ncmResourceColList.addAll(getTableColumnNames("NCMResource"));
        List selColList = new ArrayList();
        selColList.addAll(Arrays.asList(columnName.split(",")));
        selColList.removeAll(ncmResourceColList);
        columnName =  RESTApiQueryUtil.getInstance().getCommaSepString((String[])selColList.toArray(new String[selColList.size()])); 
        // Finding NCMResource table Columns to be included in report extraction
        String ncmResColName = RESTApiQueryUtil.getInstance().getCommaSepString((String[])ncmResourceColList.toArray(new String[selColList.size()])); 
        StringBuilder qryBuilder = new StringBuilder();
        try {
            List<String> tableColList = getTableColumnNames(tableName);
            // A personality table whose columns cannot be read returns null right away, because
            // list is still null here.
            if (tableColList.isEmpty()) {
                logger.log(Level.SEVERE, "No columns found for report table, Table Name = " + tableName);
                return list;
            }
            List tableSelColList = new ArrayList();
            // Entries are trimmed and upper-cased for the check, since getTableColumnNames reports
            // upper-case names, but they are added in their trimmed original case.
            for (Object col : selColList) {
                if (col != null && tableColList.contains(((String) col).trim().toUpperCase())) {
                    tableSelColList.add(((String) col).trim());
                }
            }
            columnName = RESTApiQueryUtil.getInstance().getCommaSepString((String[]) tableSelColList.toArray(new String[tableSelColList.size()]));
            // toIdList rewrites each id through Long.parseLong. A non-numeric entry throws
            // NumberFormatException, which the catch turns into a null result.
            resources = toIdList(resources);
            qryBuilder.append("SELECT " + NCMServerUtil.avoidAmbiguousColumn(tableName, columnName)
                    + "," + NCMServerUtil.avoidAmbiguousColumn("NCMResource", ncmResColName) + ",NCMDEVICES.RESOURCENAME from " + tableName + " JOIN NCMResource ON  " + tableName + ".RESOURCEID=NCMResource.RESOURCEID");
            qryBuilder.append(" JOIN NCMDEVICES ON NCMDEVICES.RESOURCEID = NCMResource.RESOURCEID");
            qryBuilder.append("  WHERE NCMDEVICES.RESOURCEID in (" + resources + ")");
            logger.log(Level.SEVERE, "Execute Query for Report Details = " + qryBuilder.toString());
            return NCMServerUtil.getListFromExecutedQuery(qryBuilder.toString());
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception occured for getting report details , Table Name = " + tableName, ex);
            return list;
        }
    }

    /**
     * Splits on commas, trims and reparses each part as a long, so " 12, 7" gives "12,7". An empty
     * part throws NumberFormatException to the caller.
     */
    private static String toIdList(String ids) {
        String[] parts = ids.split(",");
        StringBuilder idBuilder = new StringBuilder();
        for (int i = 0; i < parts.length; i++) {
            if (i > 0) {
                idBuilder.append(",");
            }
            idBuilder.append(Long.parseLong(parts[i].trim()));
        }
        return idBuilder.toString();
    }

    /**
     * Resolves the personality's table name first and then returns every available column of a
     * hardware report.
     */
    public static HashMap getColumnsOfHardwareCustomReports(Long personalityId) throws Exception {
        String personalityTableName = CustomReportUtil.getDevTypeSpecificTableName(personalityId);
        return getColumnsOfHardwareCustomReports(personalityTableName);

    }

    public static HashMap getColumnsOfHardwareCustomReports(String personalityTableName) throws Exception {
        // An empty array, like null further down, means no column filter.
        return CustomReportUtil.getColumnsOfHardwareCustomReports(personalityTableName, new String[0]);
    }

    /**
     * Returns null when the id has no NCMPersonality row, instead of resolving its table and
     * columns.
     */
    public static HashMap getColumnsOfHardwareCustomReports(Long personalityId, String[] selectedColumns) throws Exception {
        if (isPersonalityAvailable(personalityId)) {
            String personalityTableName = CustomReportUtil.getDevTypeSpecificTableName(personalityId);
            return getColumnsOfHardwareCustomReports(personalityTableName, selectedColumns);
        } else {
            return null;
        }
    }

    /**
     * Merges NCMResource columns, the personality table's columns and custom columns into one name
     * → label map. On duplicate names, later maps override earlier ones. It then adds ADDRESS,
     * SYSTEMDESCRIPTION and SYSTEMLOCATION with fixed labels, all of them or only the selected
     * ones, and finally removes RESOURCEID.
     */
    public static HashMap getColumnsOfHardwareCustomReports(String personalityTableName, String[] selectedColumns) throws Exception {
        HashMap allColumnsMap = new HashMap();

        HashMap ncmResourceTableColumns = getColumnsMapOfTable("NCMResource", false, selectedColumns);
        // A lookup that failed returns null, and size() then throws to the caller.
        if (ncmResourceTableColumns.size() > 0) {
            allColumnsMap.putAll(ncmResourceTableColumns);
        }
        HashMap personalityTableColumns = getColumnsMapOfTable(personalityTableName, true, selectedColumns);
        if (personalityTableColumns.size() > 0) {
            allColumnsMap.putAll(personalityTableColumns);
        }
        HashMap customColumns = getCustomColumns(selectedColumns);
        if (customColumns.size() > 0) {
            allColumnsMap.putAll(customColumns);
        }


        logger.log(Level.FINEST, "ALL Columns for personality table--->" + personalityTableName + " is--->" + allColumnsMap);
        // Anonymous HashMap subclass whose initializer block fills the three fixed columns;
        // ADDRESS is labelled IPADDRESS.
        HashMap otherTableColumns = new HashMap() {

            {
                put("ADDRESS", "IPADDRESS");
                put("SYSTEMDESCRIPTION", "SYSTEMDESCRIPTION");
                put("SYSTEMLOCATION", "SYSTEMLOCATION");
            }
        };

        // For example, {"ADDRESS","MODEL"} adds only ADDRESS → IPADDRESS from this map. MODEL, if
        // known, came from the table lookups above.
        if (selectedColumns != null && selectedColumns.length > 0) {
            List tempList = Arrays.asList(selectedColumns);
            Iterator it = otherTableColumns.keySet().iterator();
            while (it.hasNext()) {
                String colName = (String) it.next();
                if (tempList.contains(colName)) {
                    allColumnsMap.put(colName, otherTableColumns.get(colName));
                }

            }
        } else {
            allColumnsMap.putAll(otherTableColumns);
        }
        allColumnsMap.remove("RESOURCEID");
        return allColumnsMap;
    }

    /**
     * Custom columns ignore selectedColumns here and always return all three entries. Other tables
     * are filtered by the selection.
     */
    public static HashMap getColumnsMapOfTable(String tableName, boolean isPersonalityTable, String[] selectedColumns) throws Exception {
        HashMap map = new HashMap();
        if (tableName.equals("NCMResourceCustomColumn")) {
            map = CustomReportUtil.getCustomColumns();
        } else {
            map = CustomReportUtil.getColumnsFromTable(tableName, isPersonalityTable, selectedColumns);
        }

        return map;
    }

    /**
     * Groups the selected columns by their owning table. These are NCMResource, the personality
     * table, IPv4Address for ADDRESS, NEDetails for the two system columns, and
     * NCMResourceCustomColumn for custom ones. Each value is a column → label map, which is the
     * shape getHardwareCustomReportSQ and the CSV details rely on.
     */
    public static HashMap getTablesMapOfSelColumn(String persTableName, String[] columnsArr) throws Exception {
        HashMap<String, HashMap> returnMap = new HashMap();

        HashMap allNcmResourceColMap = getColumnsMapOfTable("NCMResource", false, columnsArr);
        returnMap.put("NCMResource", allNcmResourceColMap);

        HashMap allChassisColMap = getColumnsMapOfTable(persTableName, true, columnsArr);
        returnMap.put(persTableName, allChassisColMap);

        HashMap allCustomColMap = getCustomColumns(columnsArr);
        HashMap selCustCol = new HashMap();
        HashMap selNEdetailsCol = new HashMap();
        List selectedColsList = Arrays.asList(columnsArr);

        if (selectedColsList.contains("ADDRESS")) {
            returnMap.put("IPv4Address", new HashMap() {

                {
                    put("ADDRESS", "IPADDRESS");
                }
            });
        }


        // Both NEDetails branches put the same map object. Selecting both columns therefore yields
        // one NEDetails entry holding two columns.
        if (selectedColsList.contains("SYSTEMDESCRIPTION")) {
            selNEdetailsCol.put("SYSTEMDESCRIPTION", "SYSTEMDESCRIPTION");
            returnMap.put("NEDetails", selNEdetailsCol);
        }
        if (selectedColsList.contains("SYSTEMLOCATION")) {
            selNEdetailsCol.put("SYSTEMLOCATION", "SYSTEMLOCATION");
            returnMap.put("NEDetails", selNEdetailsCol);
        }

        // getCustomColumns already applied the selection, so this loop copies the same entries
        // after checking membership again.
        Iterator it = allCustomColMap.keySet().iterator();
        while (it.hasNext()) {
            String custColName = (String) it.next();
            String custColVal = (String) allCustomColMap.get(custColName);
            if (selectedColsList.contains(custColName)) {
                selCustCol.put(custColName, custColVal);
            }
        }
        // This key is put unconditionally, possibly with an empty map. NEDetails and IPv4Address
        // appear only when their columns are selected.
        returnMap.put("NCMResourceCustomColumn", selCustCol);

        return returnMap;
    }

    /**
     * Builds the hardware report query from NCMDevices with a fixed join tree. NCMResource, the
     * personality table and NEDetails join by RESOURCEID. NEComponent, NEInterface and IPv4Address
     * form the address chain. The custom column table joins with type 1 and all others with type
     * 2. RESOURCEID and the localized hostname take positions 0 and 1.
     */
    public static SelectQuery getHardwareCustomReportSQ(String tableName, HashMap tablesColumnsMap) throws Exception {
        SelectQuery query = new SelectQueryImpl(new Table("NCMDevices"));
        query.addJoin(new Join("NCMDevices", "NCMResource", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2));
        query.addJoin(new Join("NCMResource", tableName, new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2));
        query.addJoin(new Join("NCMResource", "NEDetails", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2));
        query.addJoin(new Join("NCMDevices", "NEComponent", new String[]{"RESOURCEID"}, new String[]{"NETWORKELEMENTID"}, 2));
        query.addJoin(new Join("NEComponent", "NEInterface", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2));
        query.addJoin(new Join("NEInterface", "IPv4Address", new String[]{"NEINTERFACEADDRESSID"}, new String[]{"ADDRESSID"}, 2));
        query.addJoin(new Join("NCMResource", "NCMResourceCustomColumn", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 1));

        Column col1 = new Column("NCMDevices", "RESOURCEID");
        col1.setColumnIndex(0);
        query.addSelectColumn(col1, 0);

        // The third argument is the column alias. getNetworkCustomReportDetails reads the hostname
        // back by that same localized string.
        Column column2 = new Column("NCMDevices", "RESOURCENAME", NmsUtil.GetString("ncm.acd.Hostname"));
        query.addSelectColumn(column2, 1);

        List sortedList = new ArrayList();

        // Labels from every table are pooled and sorted into one list. That list is passed to
        // addSelectColumntoSq for every table, and getNetworkCustomReportDetails builds the same
        // sorted list to read the cells.
        Iterator it = tablesColumnsMap.values().iterator();
        while (it.hasNext()) {
            HashMap map = (HashMap) it.next();
            sortedList.addAll(map.values());
        }
        Collections.sort(sortedList);

        Iterator it1 = tablesColumnsMap.keySet().iterator();
        while (it1.hasNext()) {
            String table = (String) it1.next();
            HashMap columnsNameDisplayMap = (HashMap) tablesColumnsMap.get(table);
            query = RESTApiQueryUtil.getInstance().addSelectColumntoSq(query, table, columnsNameDisplayMap, sortedList);

        }
        return query;
    }

    /**
     * Produces one page of hardware report rows in grid form, {page, rows:[{id, cell:[resourceId,
     * hostname, values...]}]}, plus any paging details added by addPagingContextDetails. Every
     * string value is HTML-encoded with IAMEncoder before it goes into a cell.
     */
    public static Map getNetworkCustomReportDetails(ApiRequestParams params,String tableName, String columnName,String resources) throws Exception {
        List getColList = new ArrayList();
        String selColumnArr[] = columnName.split(",");

        HashMap tablesColumnsMap = CustomReportUtil.getTablesMapOfSelColumn(tableName, selColumnArr);
        Iterator it = tablesColumnsMap.values().iterator();
        while (it.hasNext()) {
            HashMap map = (HashMap) it.next();
            getColList.addAll(map.values());
        }
        Collections.sort(getColList);
        logger.log(Level.ALL, "SelectColumns going to be used are-->" + getColList + "  and its tablename mappings--->" + tablesColumnsMap);
        SelectQuery query = getHardwareCustomReportSQ(tableName, tablesColumnsMap);

        //Adding criteria with login
        boolean isAdmin=NCMUserMgmtUtil.getInstance().isAdminServer(params.csUId);
        // Admin status is checked with csUId, and the available resources are fetched with userId.
        // Users that are not admin are first restricted to their own resources.
        if(!isAdmin){
            Map map = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.userId);
            query.setCriteria(new Criteria(new Column("NCMDevices", "RESOURCEID"), map.keySet().toArray(), 8));
        }
        
        
        // Given resource ids are ANDed onto the user restriction for users that are not admin. For
        // admins they replace any criteria, so all their devices are listed when no ids are given.
        if (resources != null && resources.length() > 0) {
            if(!isAdmin){
                query.setCriteria(query.getCriteria().and(new Criteria(new Column("NCMDevices", "RESOURCEID"), resources.split(","), 8)));
            }else{
                query.setCriteria(new Criteria(new Column("NCMDevices", "RESOURCEID"), resources.split(","), 8));
            }
            
        }

        ArrayList rowList = new ArrayList();
        Map<String,Object> rowMap = new HashMap<String,Object>();
        // params must be a JQGridRequestParams. Otherwise the cast throws before the try and the
        // exception reaches the caller.
        JQGridRequestParams jqParams = (JQGridRequestParams) params;
        rowMap.put("page",jqParams.ctx.pageNumber);
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        try {
            RESTApiQueryUtil.getInstance().addPagingContextDetails(query, "NCMDevices", jqParams, rowMap, new Column("NCMDevices", "RESOURCENAME"), true);
            conn = relapi.getConnection();
            logger.log(Level.ALL, "Query to be executed for customreport is" + relapi.getDBAdapter().getSQLGenerator().getSQLForSelect(query));
            ds = relapi.executeQuery(query, conn);
            while (ds.next()) {
                ArrayList dataList = new ArrayList();
                HashMap dataMap = new HashMap();
                Long resid = (Long) ds.getValue("RESOURCEID");
                dataMap.put("id", resid);

                dataList.add(resid);
                dataList.add(IAMEncoder.encodeHTML((String) ds.getValue(NmsUtil.GetString("ncm.acd.Hostname"))));
                // Cells after the hostname follow the sorted label order in getColList, which is
                // the same order given to getHardwareCustomReportSQ. Null values are added as
                // null, without encoding.
                for (int i = 0; i < getColList.size(); i++) {
                    String colName = (String) getColList.get(i);
                    String colValue = (String) ds.getValue((String) getColList.get(i));
                    if (colValue != null) {
                        colValue = IAMEncoder.encodeHTML(colValue);
                    }
                    dataList.add(colValue);
                }
                dataMap.put("cell", dataList);
                rowList.add(dataMap);
            }
            rowMap.put("rows", rowList);
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception is:", e);
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return rowMap;
    }

    /**
     * Uses a Row holding only PERSONALITYID both as the fetch template and as the row to find, so
     * the answer is true only when that id has a stored row.
     */
    private static boolean isPersonalityAvailable(Long personalityId) throws DataAccessException {
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        Row row = new Row("NCMPersonality");
        row.set("PERSONALITYID", personalityId);
        DataObject dobj = persistence.get("NCMPersonality", row);
        logger.log(Level.ALL, "PERSONALITY ID DOBJ--->" + dobj);
        return dobj.findRow(row) != null;
    }

    /**
     * Returns the display labels of a saved hardware report's chosen columns. DEVICETYPE is stored
     * as text and parsed as the personality id. Null is returned when that personality no longer
     * exists. The labels come from a HashMap, so their order is unspecified.
     */
    public List getCustomReportSelColsforId(Long reportId) throws Exception {
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        Row row = new Row("NCMCustomReportDefinition");
        row.set("REPORTID", reportId);
        DataObject dobj = persistence.get("NCMCustomReportDefinition", row);
        Long personalityId = Long.valueOf((String) dobj.getFirstValue("NCMCustomReportDefinition", "DEVICETYPE"));
        logger.log(Level.ALL, "Going to check if personality id available--->" + personalityId);
        if (!isPersonalityAvailable(personalityId)) {
            return null;
        }
        String selectedColStr = (String) dobj.getFirstValue("NCMCustomReportDefinition", "SELECTEDREPORTCOLUMNS");
        List toReturn = new ArrayList();
        if (selectedColStr != null && selectedColStr.length() > 0) {
            String selectedCol[] = selectedColStr.split(",");
            HashMap tablesColumnsMap = CustomReportUtil.getColumnsOfHardwareCustomReports(personalityId, selectedCol);
            Iterator it = tablesColumnsMap.values().iterator();
            while (it.hasNext()) {
                String displayName = (String) it.next();
                toReturn.add(displayName);
            }
        }
        return toReturn;
    }
    
   /**
    * Fills csvDetailsMap with the table-keyed column map and the personality table name of a saved
    * hardware report. devicetype and selectedreportcolumns must be present, or the parsing and
    * split calls throw.
    */
   public void getHardwareCustomReportCSVDetailsMap(Properties prop, HashMap csvDetailsMap) throws Exception{
     
       Long personalityID = Long.valueOf(( (String)prop.get("devicetype")));
       
       String tableName = getDevTypeSpecificTableName(personalityID);
       String columns = (String) prop.get("selectedreportcolumns");
       String[] selColumnArr = columns.split(",");
       HashMap tablesColumnsMap = CustomReportUtil.getTablesMapOfSelColumn(tableName, selColumnArr);
       csvDetailsMap.put("CUSTOMREPORTS_COLUMNSMAP",tablesColumnsMap);
       csvDetailsMap.put("PERSONALITY_TABLE",tableName);
    }
    
    /**
     * Resolves the report's selected policies, rule groups or rules to ids and builds a comparator
     * 8 criteria on the matching id column, using the rule column by default. It then stores that
     * criteria, the selected column name and the rule ids the selection expands to.
     */
    public static void getComplianceCustomReportCSVDetailsMap(Properties prop,HashMap csvDetailsMap) throws Exception{
        String showOnlyValue = (String) prop.get("showonly");
        Properties complianceProp = getCustomReportComplianceDetails(prop, "ID");
        String selectedColumn = complianceProp.getProperty("selectedColumn");
        Column column = new Column("NCMComplianceRule", "COMPRULE_ID");
        if (selectedColumn.equals("COMPPOLICY_ID")) {
            column = new Column("NCMCompliancePolicy", "COMPPOLICY_ID");
        } else if (selectedColumn.equals("COMPRULEGROUP_ID")) {
            column = new Column("NCMCompRuleGroup", "COMPRULEGROUP_ID");
        }
        long selectedIdArr[] = (long[]) complianceProp.get(selectedColumn);
        Criteria criteria = new Criteria(column, selectedIdArr, 8);
        Criteria shCriteria = criteria;
        // COMPLIANT_RULES_ONLY adds STATUS = Compliant and VIOLATED_RULES_ONLY adds STATUS =
        // Violation. Other values, such as ALL_RULES, leave only the id criteria. A missing
        // showonly throws NullPointerException.
        if (showOnlyValue.equals("COMPLIANT_RULES_ONLY")) {
            shCriteria = criteria.and(new Criteria(new Column("NCMResourceRuleStatus", "STATUS"), "Compliant", 0));
        } else if (showOnlyValue.equals("VIOLATED_RULES_ONLY")) {
            shCriteria = criteria.and(new Criteria(new Column("NCMResourceRuleStatus", "STATUS"), "Violation", 0));
        }
        long ruleIds[] = getAssociatedRulesArrayOfCR(complianceProp);
        csvDetailsMap.put("COMPLIANCE_CRITERIA",shCriteria);
        csvDetailsMap.put("selectedColumn",selectedColumn);
        csvDetailsMap.put("ASSOCIATED_RULEIDS",ruleIds);
       
    }
    
    /**
     * Builds the join chain from NCMDevices through NCMResourceRuleStatus to NCMComplianceRule. It
     * extends through the rule group map for COMPRULEGROUP_ID, and further through the policy map
     * for COMPPOLICY_ID. No select columns or criteria are set here.
     */
    public static SelectQuery getCompliancceCustomReportsSQ(String selectedColumn){
        try {
            SelectQuery query = new SelectQueryImpl(new Table("NCMDevices"));
            query.addJoin(new Join("NCMDevices", "NCMResourceRuleStatus", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2));
            query.addJoin(new Join("NCMResourceRuleStatus", "NCMComplianceRule", new String[]{"COMPRULE_ID"}, new String[]{"COMPRULE_ID"}, 2));
            if (selectedColumn.equals("COMPRULEGROUP_ID")) {
                query.addJoin(new Join("NCMComplianceRule", "NCMRuleGroupToRuleMap", new String[]{"COMPRULE_ID"}, new String[]{"COMPRULE_ID"}, 2));
                query.addJoin(new Join("NCMRuleGroupToRuleMap", "NCMCompRuleGroup", new String[]{"COMPRULEGROUP_ID"}, new String[]{"COMPRULEGROUP_ID"}, 2));
            } else if (selectedColumn.equals("COMPPOLICY_ID")) {
                query.addJoin(new Join("NCMComplianceRule", "NCMRuleGroupToRuleMap", new String[]{"COMPRULE_ID"}, new String[]{"COMPRULE_ID"}, 2));
                query.addJoin(new Join("NCMRuleGroupToRuleMap", "NCMCompRuleGroup", new String[]{"COMPRULEGROUP_ID"}, new String[]{"COMPRULEGROUP_ID"}, 2));
                query.addJoin(new Join("NCMCompRuleGroup", "NCMPolicyToRuleGrpMap", new String[]{"COMPRULEGROUP_ID"}, new String[]{"COMPRULEGROUP_ID"}, 2));
                query.addJoin(new Join("NCMPolicyToRuleGrpMap", "NCMCompliancePolicy", new String[]{"COMPPOLICY_ID"}, new String[]{"COMPPOLICY_ID"}, 2));
            }
            return query;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in getting SQ of ComplianceCustomReports:", e);
            return null;
        }
    }
    
    /**
     * Expands the chosen policies or rule groups into their rule ids through ComplianceUtil, or
     * takes rule ids as stored. Any other selectedColumn value leaves the result null.
     */
    public static long[] getAssociatedRulesArrayOfCR(Properties complianceProperties) throws Exception{
        long ruleArr[] = null;
        String selectedColumn = (String)complianceProperties.get("selectedColumn");
        ComplianceUtil util = ComplianceUtil.getInstance();
        if (selectedColumn.equals("COMPPOLICY_ID")) {
            long policyArr[] = (long[]) complianceProperties.get("COMPPOLICY_ID");
            ruleArr = util.getRulesForPolicy(policyArr);
        } else if (selectedColumn.equals("COMPRULEGROUP_ID")) {
            long ruleGroupArr[] = (long[]) complianceProperties.get("COMPRULEGROUP_ID");
            ruleArr = util.getRulesForRuleGroup(ruleGroupArr);
        } else if (selectedColumn.equals("COMPRULE_ID")) {
            ruleArr = (long[]) complianceProperties.get("COMPRULE_ID");
        }
        return ruleArr;
    }
    
    /**
     * Re-evaluates the report's rules for the given resources so the stored statuses are current.
     * It then counts Warning, Major and Critical violations and Compliant results per device, as
     * grid rows {id, cell:[id, name, Warning, Major, Critical, Compliant]}. A missing
     * selectedColumn returns an empty map.
     */
    public static Map getComplianceCustomReportDetails(ApiRequestParams params,String resources,Properties complianceProperties) {
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        JQGridRequestParams jqParams = (JQGridRequestParams)params;
        Map<String,Object> rowMap = new HashMap<String,Object>();
        rowMap.put("page",jqParams.ctx.pageNumber);
        ArrayList rowList = new ArrayList();
        ComplianceUtil.getInstance();
        try {
            if(complianceProperties.get("selectedColumn")==null){
                logger.log(Level.SEVERE, "Exception in geting compliance customreport");
                return new HashMap<>();
            }
            long ruleArr[] = getAssociatedRulesArrayOfCR(complianceProperties);
            
            long resIds[] = NCMClientUtil.getInstance().getStringAsLongArray(resources);
            // Runs before the counting query, so the counts reflect the evaluation done in this
            // call rather than older status rows.
            CustomReportUtil.fillResRuleStatusTable(resIds, ruleArr);
            boolean isAdmin = NCMUserMgmtUtil.getInstance().isAdminServer(params.csUId);
            Criteria userDevCriteria=null;
            if(!isAdmin){
                Map map=NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.userId);
                userDevCriteria=new Criteria(new Column("NCMDevices","RESOURCEID"),map.keySet().toArray(),8);
            }
            Criteria ruleCri = new Criteria(new Column("NCMComplianceRule", "COMPRULE_ID"), ruleArr, 8);
            Criteria resCri = new Criteria(new Column("NCMDevices", "RESOURCEID"), resIds, 8);
            // A null COMPRULE_ID is also accepted, which is what the left joins give for a device
            // with no status rows. Such devices are kept and show zero counts.
            Criteria cri = resCri.and(ruleCri.or(new Criteria(new Column("NCMComplianceRule", "COMPRULE_ID"), null, 0)));
            if(userDevCriteria!=null){
                cri=cri.and(userDevCriteria);
            }
            // The criteria's text form follows WHERE, so the counts use the same resource, rule
            // and user filters built above.
            final String criteriaStr = cri.toString();
            final String selectQuery = "SELECT NCMDevices.RESOURCEID "
                    + ", RESOURCENAME"
                    + ",count(CASE WHEN VIOLATION_SEVERITY='Warning' and STATUS='Violation' THEN 1 END) as Warning"
                    + ",count(CASE WHEN VIOLATION_SEVERITY='Major' and STATUS='Violation' THEN 1 END) as Major"
                    + ",count(CASE WHEN VIOLATION_SEVERITY='Critical' and STATUS='Violation' THEN 1 END) as Critical"
                    + ",count(CASE WHEN STATUS='Compliant' THEN 1 END) as Compliant "
                    + "FROM NCMDevices "
                    + "LEFT JOIN NCMResourceRuleStatus ON NCMDevices.RESOURCEID=NCMResourceRuleStatus.RESOURCEID "
                    + "LEFT JOIN NCMComplianceRule ON NCMResourceRuleStatus.COMPRULE_ID=NCMComplianceRule.COMPRULE_ID "
                    + "WHERE" + criteriaStr + " GROUP BY NCMDevices.RESOURCEID,RESOURCENAME";
            conn = relapi.getConnection();
            ds = relapi.executeQuery(selectQuery, conn);
            while(ds.next()) {
                ArrayList dataList = new ArrayList();
                HashMap dataMap = new HashMap();
                Long resid = (Long) ds.getValue("RESOURCEID");
                dataMap.put("id", resid);
                dataList.add(resid);
                dataList.add(IAMEncoder.encodeHTML((String) ds.getValue("RESOURCENAME")));
               // The counts are read through the aliases given in the SELECT list and added in the
               // same order.
               dataList.add(ds.getValue("Warning"));
               dataList.add(ds.getValue("Major"));
               dataList.add(ds.getValue("Critical"));
               dataList.add(ds.getValue("Compliant"));
               dataMap.put("cell", dataList);
               rowList.add(dataMap);
            logger.log(Level.SEVERE, "Exception is:"+rowList);
                
                
            }
            rowMap.put("rows", rowList);
        } catch(Exception e){
            logger.log(Level.SEVERE, "Exception is:",e);
        }finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        return rowMap;
    }
    
    /**
     * Runs SELECT * on the table and reads only the column names from the result metadata,
     * upper-cased, in result order. Any failure, such as an unknown table, returns the immutable
     * Collections.EMPTY_LIST.
     */
    public static List<String> getTableColumnNames(String tableName) {
        DataSet ds = null;
        Connection conn = null;
        List<String> columnList = new ArrayList();
        RelationalAPI relapi = RelationalAPI.getInstance();
        try {
            SelectQuery query = new SelectQueryImpl(new Table(tableName));
            query.addSelectColumn(new Column(tableName, "*"));
            conn = relapi.getConnection();
            ds = relapi.executeQuery(query, conn);
            int columnCount = ds.getColumnCount();
            for (int i = 0; i < columnCount; i++) {
                columnList.add(ds.getColumnName(i + 1).toUpperCase());

            }
            return columnList;
        } catch (Exception e) {
            logger.log(Level.SEVERE, " Error while getting columnnames from == " + tableName, e);
        } finally {
            if (ds != null || conn != null) {
                try {
                    NCMServerUtil.closeConnection(conn);
                    NCMServerUtil.closeDataSet(ds);
                } catch (Exception e) {
                }
            }

        }
        return Collections.EMPTY_LIST;
    }
    
    /**
     * Groups the given resources by personality display name and returns that name only when
     * exactly one group comes back, meaning every listed device has the same type. resourceIDs
     * goes into the IN clause as written, so it must be a comma-separated list of numeric ids.
     */
    public static String getDeviceTypeAsSame(String resourceIDs){
        String query = "SELECT DISPLAYNAME,COUNT(*) as DEVTYPE_CNT FROM NCMDEVICES JOIN NCMPERSONALITY ON NCMDEVICES.DISPLAYTYPE=NCMPERSONALITY.PERSONALITYNAME WHERE RESOURCEID IN (" + resourceIDs+") GROUP BY DISPLAYNAME";
        Connection conn = null;
        DataSet ds = null;
        int numberOfRows = 0;
        RelationalAPI relapi = RelationalAPI.getInstance();
        String devType=null;
        try{
            logger.log(Level.SEVERE, "Getting getResourceIds :: query = " + query);
            conn = relapi.getConnection();
            ds = relapi.executeQuery(query, conn);
            while (ds.next()) {
                numberOfRows++;
                devType=ds.getAsString("DISPLAYNAME");
            }
            logger.log(Level.SEVERE, "Getting numberOfRows = "+numberOfRows);
            if(numberOfRows!=0 && numberOfRows ==1){
                logger.log(Level.SEVERE, "Inside condition = " + numberOfRows+" DevType = "+devType);
                return devType;
            }
            
        }catch(Exception ex){
            logger.log(Level.SEVERE, "Exception for getting same device type count =  "+ex);
        }finally{
            if (ds != null || conn != null) {
            try {
            NCMServerUtil.closeConnection(conn);
            NCMServerUtil.closeDataSet(ds);
            } catch (Exception e) {
            }
            }
        }
        return null;
    }

    /**
     * Returns one Properties per device, with id, name, MODEL, display name and personality id as
     * text. When any device is found, one extra Properties with createdBy and the device count
     * follows. For example, three devices give four entries, the last holding totalDevicesCnt 3.
     */
    public static List<Properties> getDeviceGroupResourcesAndModelInfo(String resourceIDs,String createdBy){
        List resList = Arrays.asList(resourceIDs.split(","));        
        String query = "SELECT PERSONALITYID,DISPLAYNAME,NCMDEVICES.RESOURCEID,RESOURCENAME,MODEL FROM NCMDEVICES JOIN NCMPERSONALITY ON NCMDEVICES.DISPLAYTYPE=NCMPERSONALITY.PERSONALITYNAME LEFT JOIN NCMRESOURCE ON NCMDEVICES.RESOURCEID=NCMRESOURCE.RESOURCEID WHERE NCMDEVICES.RESOURCEID ? GROUP BY DISPLAYNAME,NCMDEVICES.RESOURCEID, RESOURCENAME, MODEL,PERSONALITYID"; 
        Connection conn = null;
        ResultSet rs = null;
        PreparedStatement st = null;
        RelationalAPI relapi = RelationalAPI.getInstance();
        String devType=null;
        List<Properties> toReturn = new ArrayList();
        List<Properties> otherList = new ArrayList();
        int numberOfResource = 0;
        try{
            conn = relapi.getConnection();
            // The '?' placeholder is expanded by getPreparedStmtForQuery. On databases other than
            // MSSQL, the ids are bound as one bigint SQL array at parameter 1; on MSSQL, setValues
            // binds them instead.
            boolean isMssql = PureServerUtils.getDatabaseName().equalsIgnoreCase("MSSQL");
            Array criteria = null;
            if (!isMssql) { 
                criteria = conn.createArrayOf("bigint", RESTApiQueryUtil.getInstance().getLongArray(resList));
            }
            query = RESTApiQueryUtil.getInstance().getPreparedStmtForQuery(query, resList.size(), isMssql);
            st = conn.prepareStatement(query);
            logger.log(Level.SEVERE, "Getting getResourceIds :: query = " + query);
            if(!isMssql){
                if (!(resList == null || resList.isEmpty())){
                st.setArray(1,criteria);
                }
            }else{
                RESTApiQueryUtil.getInstance().setValues(st,resList);
            }
            
            rs = st.executeQuery();
            while (rs.next()) {
                numberOfResource++;
                Properties prop = new Properties();
                prop.put("resourceID",rs.getLong("RESOURCEID"));
                prop.put("resourceName",rs.getString("RESOURCENAME"));
                prop.put("resourceModel",rs.getString("MODEL"));
                prop.put("devType",devType = rs.getString("DISPLAYNAME"));
                prop.put("personalityId",rs.getLong("PERSONALITYID")+"");
                toReturn.add(prop);  
               }
            if(!toReturn.isEmpty()){
                Properties otherProps = new Properties();
                otherProps.put("createdBy", createdBy);
                otherProps.put("totalDevicesCnt",numberOfResource);
                otherList.add(otherProps);
                toReturn.addAll(otherList);
            }
        }catch(Exception ex){
            logger.log(Level.SEVERE, "Exception for getting same device type count =  "+ex);
        }finally{
            try {
                NCMServerUtil.closeResultSet(rs);
                NCMServerUtil.closeStatement(st);
                NCMServerUtil.closeConnection(conn);
            } catch (Exception e) {
                e.printStackTrace();
            }
            
        }
        return toReturn;    
    }
    
    /**
     * Stores the definition row. For report types other than network_report it also stores the
     * compliance row. If that fails, the definition is deleted again, the deletion is forwarded
     * when the server role is 1 on a valid installation, and false is returned. Any exception also
     * gives false.
     */
    public static boolean addCustomReportInfo(HttpServletRequest request,long userID, String userName) {
        try {
            Long reportID = addCustomReportDefinition(request,userID,userName);
            if (!(request.getParameter("REPORTTYPE").equalsIgnoreCase(CustomReportUtil.CUSTOMREPORT_HARDWARE))) {
               boolean isCompAdded = addComplianceRelatedDetails(request, reportID);
               if(!isCompAdded){
                   Criteria delCriteria = new Criteria(new Column("NCMCustomReportDefinition", "REPORTID"), reportID, 0);
                   DataAccess.delete(delCriteria);
                    try {
                        if (NmsUtil.getServerRole() == 1) {
                            if (NCMEEUtil.getInstance().isValidInstallation()) {
                                NCMEEDataCollector.getInstance().distributeCustomReportDelete(delCriteria);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                   return false;  
               }
            }
            return true;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, " Error while adding the custom report  == ", ex);
            return false;
        }

    }
    
    
    /**
     * Looks up REPORTIDs of the eight built-in report names, matched exactly with comparator 8.
     * deleteCustomReportInfo uses them to exclude those reports.
     */
    public static List<Long> getDefaultCustomReportsId() throws Exception{
        List<String> defaultList = new ArrayList();
        List<Long> idList = new ArrayList();
        defaultList.add("Cisco Router General Properties");
        defaultList.add("Cisco Router Chassis Details");
        defaultList.add("Cisco Switch General Properties");
        defaultList.add("Cisco Switch Chassis Details");
        defaultList.add("NetScreen Firewall General Properties");
        defaultList.add("NetScreen Firewall Chassis Details");
        defaultList.add("CiscoIOSPolicy report for CiscoRouters");
        defaultList.add("CiscoIOSPolicy report for CiscoSwitch");
        String[] defaultArray = new String[defaultList.size()];
        defaultArray = defaultList.toArray(defaultArray);
        SelectQuery sq = new SelectQueryImpl(new Table("NCMCustomReportDefinition"));
        sq.addSelectColumn(new Column("NCMCustomReportDefinition", "REPORTID"));
        Criteria cri = new Criteria(new Column("NCMCustomReportDefinition", "REPORTNAME"), defaultArray, 8);
        sq.setCriteria(cri);
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        DataObject dobj = persistence.get(sq);
        Iterator it = dobj.get("NCMCustomReportDefinition","REPORTID");
        while(it.hasNext()){
            Long reportid = (Long)it.next();
            idList.add(reportid);
        }
        return idList;
    }

    /**
     * With REPORTTYPE present, deletes the single REPORTID given. Otherwise REPORTID is parsed as
     * a list. The built-in report ids are ANDed in with comparator 9. With neither parameter
     * delCriteria stays null, the and() call throws, and false is returned.
     */
    public static boolean deleteCustomReportInfo(HttpServletRequest request) {
        try {
            Criteria delCriteria = null;
            List<Long> defaultIds = getDefaultCustomReportsId();
            Long defaultArray[] = new Long[defaultIds.size()];
            defaultArray = defaultIds.toArray(defaultArray);
            Criteria excludeCri = new Criteria(new Column("NCMCustomReportDefinition", "REPORTID"),defaultArray,9);
            if (request.getParameter("REPORTTYPE") != null) {
                delCriteria = new Criteria(new Column("NCMCustomReportDefinition", "REPORTID"), request.getParameter("REPORTID"), 0);
            } else if (request.getParameter("REPORTID") != null) {
                String reportIDArr[] = RESTApiQueryUtil.getInstance().getAsStringArray(request.getParameter("REPORTID"));
                delCriteria = new Criteria(new Column("NCMCustomReportDefinition", "REPORTID"), reportIDArr, 8);
            }
            delCriteria = delCriteria.and(excludeCri);
            DataAccess.delete(delCriteria);
            return true;
        } catch (Exception ex) {
            logger.log(Level.SEVERE, " Error while deleting the custom report  == ", ex);
            return false;
        }

    }
    
    /**
     * Checks policies first, then rule groups, then rules, and uses the first list present. With
     * columnname "ID" it stores a long array under the id column name; otherwise it stores a list
     * of names under the name column. The chosen column goes under selectedColumn. The given
     * Properties is changed in place and returned.
     */
    public static Properties getCustomReportComplianceDetails(Properties prop,String columnname) throws Exception{
        SelectQuery queryImpl = null;
        Criteria cri = null;        
        String query = null;
        String commaSepValues = null;
        String propName = "";
        String selectColumn = "";
        Properties otherProp = prop;
        if ((commaSepValues = (String) prop.get("selectedcompliancepolicies")) != null) {
            // getCriteriaAsLong quotes each parsed id, so "4,9" becomes '4','9'. A non-numeric
            // entry makes it return null, and no query is run.
            String criteria = CustomReportUtil.getInstance().getCriteriaAsLong(commaSepValues);
            if (criteria != null) {
                selectColumn = columnname!=null && columnname.equals("ID") ? "COMPPOLICY_ID" : "COMPPOLICY_NAME";
                query = "SELECT " + selectColumn + " FROM NCMCompliancePolicy WHERE COMPPOLICY_ID IN (" + criteria + ")";
            }
        } else if ((commaSepValues = (String) prop.get("selectedrulegroups")) != null) {
            String criteria = CustomReportUtil.getInstance().getCriteriaAsLong(commaSepValues);
            if (criteria != null) {
                selectColumn = columnname!=null && columnname.equals("ID") ? "COMPRULEGROUP_ID" : "COMPRULEGROUP_NAME";
                query = "SELECT " + selectColumn + " FROM NCMCompRuleGroup WHERE COMPRULEGROUP_ID IN (" + criteria + ")";
            }
        } else if ((commaSepValues = (String) prop.get("selectedrules")) != null) {
            String criteria = CustomReportUtil.getInstance().getCriteriaAsLong(commaSepValues);
            if (criteria != null) {
                selectColumn = columnname!=null && columnname.equals("ID") ? "COMPRULE_ID" : "COMPRULE_NAME";
                query = "SELECT " + selectColumn + " FROM NCMComplianceRule WHERE COMPRULE_ID IN (" + criteria + ")";
            }
        }
        if (query != null) {
            logger.log(Level.ALL, "Going to execute query " + query + " for columns" + selectColumn);
            if (columnname!=null && columnname.equals("ID")) {
                List<Long> idsList = getListFromQuery(query,true);
                long idArray[] = toLongArray(idsList);
                otherProp.put(selectColumn, idArray);
            } else {
                List<String> namesList = getListFromQuery(query,false);
                otherProp.put(selectColumn, namesList);
            }

        }
        // Stays empty when nothing was selected or parsing failed, and
        // getComplianceCustomReportDetails treats that as no selection.
        otherProp.put("selectedColumn", selectColumn);
        return otherProp;
    }

    /**
     * Parses each comma-separated part with Long.valueOf and wraps it in single quotes, with
     * commas between parts. Spaces are not trimmed, so " 4" fails to parse, which gives a logged
     * null.
     */
    public String getCriteriaAsLong(String value){
        try{
        String splitValues[] = value.split(",");
        StringBuilder result = new StringBuilder();
        for(int i=0;i<splitValues.length;i++){
            if (i == splitValues.length - 1) {
                result.append("'").append(Long.valueOf(splitValues[i])).append("'");
            } else {
                result.append("'").append(Long.valueOf(splitValues[i])).append("',");
            }
        }
        return result.toString();
        }catch(Exception e){
            logger.log(Level.SEVERE, "### Exception while parsing custom report data : ", e);
            return null;
        }
        
    }
    
    /**
     * Reads the first result column of each row as a Long or as a String, depending on isId.
     * Errors are logged and printed, and the rows read so far are still returned.
     */
    private static List getListFromQuery(String queryStr,boolean isId) throws SQLException{
        List<String> returnNamesList = new ArrayList<String>();
        List<Long> returnIdsList = new ArrayList<Long>();
        DataSet ds = null;
        Connection conn = null;
        try{
            RelationalAPI relApi = RelationalAPI.getInstance();
            conn = relApi.getConnection();
            ds = relApi.executeQuery(queryStr, conn);
            if(isId){
            while(ds.next()){
                returnIdsList.add(ds.getAsLong(1));
            }
            }else{
                while (ds.next()) {
                returnNamesList.add(ds.getAsString(1));
                }
            }
        }catch(Exception e){
            logger.log(Level.ALL, "Exception in executing Query:"+queryStr+" :::  for Name");
            e.printStackTrace();
        }finally{
            try {
                NCMServerUtil.closeDataSet(ds);
                NCMServerUtil.closeConnection(conn);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return isId?returnIdsList:returnNamesList;
    }
    
    /**
     * Enriches a saved report's Properties for editing. Device-based reports get the selected
     * devices and the remaining devices of the same type. Group-based reports get the groups whose
     * members share one type. network_report also gets its unselected columns.
     */
    private static Properties getCustomReportProps(Properties prop,String reportType,long userID) throws Exception {
        String selectedDevType = (String) prop.get("devicetype");
        Long personalityID = -1L;
        if (selectedDevType != null && selectedDevType.length() > 0) {
            personalityID = getPersonalityID(selectedDevType,null);
        }
        if (((String) prop.get("reportoption")).equalsIgnoreCase(CustomReportUtil.CUSTOMREPORT_DEVICES)) {
            Map devMap = CustomReportUtil.getDevicesOfSpecificDevTypes(personalityID);
            if (!devMap.isEmpty()) {
                List<String> selectedIDs = Arrays.asList(((String) prop.get("selecteddevices")).split(","));
                Map selectedMap = new HashMap();
                for (int i = 0; i < selectedIDs.size(); i++) {
                    Long resID = Long.valueOf(selectedIDs.get(i));
                    String resName = NCMClientUtil.getInstance().getResourceName(resID);
                    Map tempMap = new HashMap();
                    tempMap.put("resourceId", resID);
                    tempMap.put("resourceName", resName);
                    selectedMap.put(resID, tempMap);
                }
                Collection allKeys = new HashSet();
                allKeys.addAll(devMap.keySet());
                allKeys.addAll(selectedMap.keySet());
                Iterator iterator = allKeys.iterator();
                while (iterator.hasNext()) {
                    Object key = iterator.next();
                    // Keys found in both maps, or in neither, are removed from devMap, and keys
                    // only in devMap stay. For example, type devices {1,2,3} with selected {2,4}
                    // leave 1 and 3 in devMap, while 4 stays only in selectedMap.
                    if (devMap.containsKey(key) == selectedMap.containsKey(key)) {
                        devMap.remove(key);
                    }
                }
                List devList = new ArrayList(devMap.values());
                List selectedDevList = new ArrayList(selectedMap.values());
                logger.log(Level.SEVERE, " Devices List == " + devList);
                logger.log(Level.SEVERE, " Selected Devices List == " + selectedDevList);
                prop.put("devices", devList);
                prop.put("selecteddevices", selectedDevList);
            }
        } else {
            List<Map> toList = new ArrayList();
            String selectedDevGroup = (String) prop.get("selecteddevicegroup");
            List<Map> devGroupList = getAllDeviceGroups(-1L,selectedDevGroup,userID);
            // The selected group is looked up by name. An unknown name leaves the list empty, and
            // get(0) throws to the caller.
            Long devGroupID = (Long)devGroupList.get(0).get("groupID");
            String description =  (String)devGroupList.get(0).get("description");
            Map<String, Object> devGroups = CustomReportUtil.getDeviceGroupVsAssociatedResources(userID);
            for (Map.Entry<String, Object> entry : devGroups.entrySet()) {
                String key = entry.getKey();
                String devType = null;
                Properties devProp = (Properties) entry.getValue();
                Map devMap = (Map) devProp.get("devices");
                Map devGroup = (Map) devProp.get("devGroup");
                logger.log(Level.SEVERE, "Key  = " + key + " Device Groups = " + devGroup);
                Set keySet = devMap.keySet();
                if (!keySet.isEmpty()) {
                    Object[] arrObj = keySet.toArray();
                    String resources = NCMServerUtil.ObjectArrayToString(arrObj);
                    devType = CustomReportUtil.getDeviceTypeAsSame(resources);
                    logger.log(Level.SEVERE, "DeviceType  = " + devType);
                    if (devType != null) {
                        devGroup.put("devType", devType);
                        toList.add(devGroup);
                    }
                }
            }
            List<Map> toReturnGroupList = new ArrayList();
            for (Map<String,Object> map : toList) {
                Long groupID = (Long) map.get("groupID");
                String groupName = (String) map.get("groupName");
                String deviceType = (String) map.get("devType");
                // Group names are shown as "name - type", and description and devType are then
                // removed from each group map.
                String groupNameToShow = groupName + " - " + deviceType;
                map.put("groupName", groupNameToShow);
                map.remove("description");
                map.remove("devType");
                toReturnGroupList.add(map);
            }
            prop.put("deviceGroups", toReturnGroupList);
            prop.put("selectedDesc", description);
        }

        if (reportType.equalsIgnoreCase(CustomReportUtil.CUSTOMREPORT_HARDWARE)) {
            HashMap columnsMap = CustomReportUtil.getColumnsOfHardwareCustomReports(personalityID);
            // Chosen columns are removed from the full column map, so columnNames holds only the
            // columns still available to add.
            List selectedColumnsList = Arrays.asList(((String) prop.get("selectedreportcolumns")).split(","));
            for (int i = 0; i < selectedColumnsList.size(); i++) {
                columnsMap.remove(selectedColumnsList.get(i));
            }
            logger.log(Level.SEVERE, " All Columns Map == " + columnsMap);
            logger.log(Level.SEVERE, " Selected Columns List == " + selectedColumnsList);
            prop.put("columnNames", columnsMap);
            prop.put("selectedDevType", selectedDevType);
            logger.log(Level.SEVERE, " For Getting properties  == " + prop);
        }
        return prop;
    }
    
    /**
     * Reads the report's fields from request parameters, using an empty DESCRIPTION when it is
     * absent. For network_report with the Device option, devices and DEVICETYPE come from the
     * request. For network_report with a group, DEVICETYPE is the personality id of the first
     * member returned by getDeviceGroupResourcesAndModelInfo. The REPORTID read back from the
     * added row is returned.
     */
    private static Long addCustomReportDefinition(HttpServletRequest request,long userID, String userName) throws Exception {
        String reportName = null;
        String description = null;
        String reportType = null;
        String reportOption = null;
        String deviceType = null;
        String selectedDevices = null;
        String selectedDevGroup = null;
        String selectedReportCols = null;
        String devGroupID = null;
        reportName = request.getParameter("REPORTNAME");
        description = ((description = request.getParameter("DESCRIPTION")) != null) ? description : "";
        reportOption = request.getParameter("REPORTOPTION");
        reportType = request.getParameter("REPORTTYPE");
        if (reportType.equalsIgnoreCase(CustomReportUtil.CUSTOMREPORT_HARDWARE)) {
            if (reportOption.equalsIgnoreCase(CustomReportUtil.CUSTOMREPORT_DEVICES)) {
                selectedDevices = request.getParameter("SELECTEDDEVICES");
                deviceType = request.getParameter("DEVICETYPE");
            } else {
                devGroupID = request.getParameter("SELECTEDDEVICEGROUP");
                Properties props = getAssociatedDevicesForDeviceGroup(Long.valueOf(devGroupID), userID);
                Map devMap = (Map) props.get("devices");
                Set keySet = devMap.keySet();
                // An empty group leaves DEVICETYPE null.
                if (!keySet.isEmpty()) {
                    Object[] arrObj = keySet.toArray();
                    String resources = NCMServerUtil.ObjectArrayToString(arrObj);
                    List<Properties> details = getDeviceGroupResourcesAndModelInfo(resources, userName);
                    logger.log(Level.SEVERE, "Device Group Associated List = " + details);
                    if (!details.isEmpty()) {
                        deviceType = (String) details.get(0).get("personalityId");
                    }
                }
            }
            selectedReportCols = request.getParameter("SELECTEDREPORTCOLS");
            String selRepColsArray[] = RESTApiQueryUtil.getInstance().getAsStringArray(selectedReportCols);
            selectedReportCols = RESTApiQueryUtil.getInstance().getCommaSepString(selRepColsArray);
        } else if (reportOption.equalsIgnoreCase(CustomReportUtil.CUSTOMREPORT_DEVICES)) {
            selectedDevices = request.getParameter("SELECTEDDEVICES");
        } else {
            devGroupID = request.getParameter("SELECTEDDEVICEGROUP");
        }
        DataObject addDataObj = DataAccess.constructDataObject();
        Row tableRow = new Row("NCMCustomReportDefinition");
        tableRow.set("REPORTNAME", reportName);
        tableRow.set("DESCRIPTION", description);
        tableRow.set("REPORTTYPE", reportType);
        tableRow.set("REPORTOPTION", reportOption);
        tableRow.set("DEVICETYPE", deviceType);
        // SELECTEDDEVICES is stored when present. Otherwise the group id, which may be null, goes
        // into SELECTEDDEVICEGROUP.
        if (selectedDevices != null) {
            String devArray[] = RESTApiQueryUtil.getInstance().getAsStringArray(selectedDevices);
            tableRow.set("SELECTEDDEVICES", RESTApiQueryUtil.getInstance().getCommaSepString(devArray));
        } else {
            tableRow.set("SELECTEDDEVICEGROUP", devGroupID);
        }
        tableRow.set("SELECTEDREPORTCOLUMNS", selectedReportCols);
        addDataObj.addRow(tableRow);
        addDataObj = DataAccess.add(addDataObj);
        try {
            // On server role 1 with a valid installation, the added definition is forwarded to the
            // data collector. Failures there are only printed and do not undo the add.
            if (NmsUtil.getServerRole() == 1) {
                if (NCMEEUtil.getInstance().isValidInstallation()) {
                    NCMEEDataCollector.getInstance().distributeCustomReportAdd(addDataObj, reportName);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return (Long) addDataObj.getFirstValue("NCMCustomReportDefinition", "REPORTID");
    }
    
    
    /**
     * Returns the comma-joined names of report resources whose ids are not among the devices of
     * the given personality. An empty result means all of them matched or no ids were given.
     */
    public String getOtherPersonalityDevicesOfDG(String reportResourceIds,Long personalityId) throws Exception{
        List resIdList = new ArrayList();
        if(reportResourceIds!=null && reportResourceIds.length()>0){
            Long resIdArr[] = RESTApiQueryUtil.getInstance().getAsArray(reportResourceIds.split(","));
            resIdList = Arrays.asList(resIdArr);
        }
        HashMap allDevicesOfPersonality = getInstance().getDevicesOfPersonality(personalityId);
        // The devices map is keyed by Long, and removeAll compares with equals, so the Long values
        // from getAsArray match directly.
        List allDevicesOfPersList = allDevicesOfPersonality.size()>0?Arrays.asList(allDevicesOfPersonality.keySet().toArray()):new ArrayList();
        StringBuilder toReturn = new StringBuilder();
        List unselectedList = new ArrayList();
        if (resIdList != null && !resIdList.isEmpty()) {
            unselectedList.addAll(resIdList);
            unselectedList.removeAll(allDevicesOfPersList);
        }
        if (unselectedList.size() > 0) {
            HashMap resNameMap = CustomTemplateUtil.getInstance().getResourceNameMap(unselectedList);
            Iterator it = resNameMap.values().iterator();
            while(it.hasNext()){ 
                String resName = (String) it.next();
                    toReturn.append(resName).append(",");
            }
            toReturn.setLength(toReturn.length()-1);
        }
        return toReturn.toString();
    }

    
    /**
     * Stores one of rules, rule groups or policies, checked in that order, plus SHOWONLY, in an
     * NCMCustomReportCompliance row keyed by the report id. Any exception returns false, which
     * makes addCustomReportInfo delete the definition again.
     */
    private static boolean addComplianceRelatedDetails(HttpServletRequest request, Long reportID) {
        String selectedRules = null;
        String selectedRuleGroups = null;
        String selectedPolicies = null;
        String ruleSeverity = null;
        try {
            if (request.getParameter("SELECTEDRULES") != null) {
                selectedRules = request.getParameter("SELECTEDRULES");
                String selRuleArray[] = RESTApiQueryUtil.getInstance().getAsStringArray(selectedRules);
                selectedRules = RESTApiQueryUtil.getInstance().getCommaSepString(selRuleArray);

            } else if (request.getParameter("SELECTEDRULEGROUPS") != null) {
                selectedRuleGroups = request.getParameter("SELECTEDRULEGROUPS");
                String selRGArray[] = RESTApiQueryUtil.getInstance().getAsStringArray(selectedRuleGroups);
                selectedRuleGroups = RESTApiQueryUtil.getInstance().getCommaSepString(selRGArray);

            } else if (request.getParameter("SELECTEDPOLICIES") != null) {
                selectedPolicies = request.getParameter("SELECTEDPOLICIES");
                String selPolArray[] = RESTApiQueryUtil.getInstance().getAsStringArray(selectedPolicies);
                selectedPolicies = RESTApiQueryUtil.getInstance().getCommaSepString(selPolArray);

            }
            ruleSeverity = request.getParameter("SHOWONLY");
            DataObject addDataObj = DataAccess.constructDataObject();
            Row tableRow = new Row("NCMCustomReportCompliance");
            tableRow.set("REPORTID", reportID);
            tableRow.set("SELECTEDCOMPLIANCEPOLICIES", selectedPolicies);
            tableRow.set("SELECTEDRULEGROUPS", selectedRuleGroups);
            tableRow.set("SELECTEDRULES", selectedRules);
            tableRow.set("SHOWONLY", ruleSeverity);
            addDataObj.addRow(tableRow);
            DataAccess.add(addDataObj);
            try {
            if (NmsUtil.getServerRole() == 1) {
                if (NCMEEUtil.getInstance().isValidInstallation()) {
                    NCMEEDataCollector.getInstance().distributeCustomReportAdd(addDataObj, null);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
           }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }
    
    /**
     * Runs the given query over a connection closed in finally and returns RESOURCEID from each
     * row. Any exception gives null.
     */
    private static List<Long> getResourceIDs(SelectQuery selectquery) {
        DataSet ds = null;
        Connection conn = null;
        RelationalAPI relapi = RelationalAPI.getInstance();
        List<Long> resourcesList = new ArrayList<Long>();
        try {
            String selectSql = relapi.getSelectSQL(selectquery);
            logger.log(Level.SEVERE, "Getting getResourceIds :: query = " + selectSql);
            conn = relapi.getConnection();
            ds = relapi.executeQuery(selectquery, conn);
            while (ds.next()) {
                resourcesList.add((Long) ds.getValue("RESOURCEID"));
            }
            return resourcesList;
        } catch (Exception e) {
            logger.log(Level.SEVERE, "Exception in getResourceIds " + e);
            return null;
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
    } 
    
    /**
     * Maps each visible group's id, as text, to Properties holding the group's devices and the
     * group's own map. If one group fails, the map built so far is returned.
     */
    public static Map<String,Object> getDeviceGroupVsAssociatedResources(Long userID) {
        Map<String,Object> toReturn  = new HashMap<String,Object>();
        try {
            List<Map> devGroups = getAllDeviceGroups(-1L,null,userID);
            Iterator<Map> iterator = devGroups.iterator();
            while (iterator.hasNext()) {
                Map devGroupMap = iterator.next();
                Long groupID = (Long) devGroupMap.get("groupID");
                Properties prop = getAssociatedDevicesForDeviceGroup(groupID,userID);
                prop.put("devGroup", devGroupMap);
                toReturn.put( groupID+"",prop);
            }
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception for getting device groups and associated resources=  "+ex);
        }
        return toReturn;
    }
    
    /**
     * Resolves the group's stored query id, then fetches the resources that query yields for the
     * user into the devices entry.
     */
    public static Properties getAssociatedDevicesForDeviceGroup(Long groupID,Long userID) throws Exception {
        long selectQueryID = DeviceChooserUtil.getInstance().getDeviceGroupSelectQueryID(groupID);
        Map resourceMap = RESTApiQueryUtil.getInstance().getResourceIdsUsingSQForUser(new Long(selectQueryID),userID);
        Properties prop = new Properties();
        prop.put("devices", resourceMap);
        return prop;
    }
    
    /**
     * Runs the compliance policy query from RESTApiQueryUtil as SQL text. Failures give an
     * immutable empty list.
     */
    public static List<Properties> getCompliancePoliciesList() {
        try {
            SelectQuery queryImpl = RESTApiQueryUtil.getInstance().getCompliancePolicyQuery();
            String complianceQuery = RelationalAPI.getInstance().getSelectSQL(queryImpl);
            logger.log(Level.SEVERE, "Query of Compliance Policies =  "+complianceQuery);
            return NCMServerUtil.getListFromExecutedQuery(complianceQuery);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception for getting compliance policies =  "+ex);
            return Collections.EMPTY_LIST;
        }
    }
    
    /**
     * With a policy id, lists that policy's rule groups together with the policy's own fields.
     * Long.valueOf rejects a non-numeric id, which gives an empty list. Without an id, all rule
     * groups come from RESTApiQueryUtil's query.
     */
    public static List<Properties> getComplianceRuleGroupsList(String compPolicyID) {
        String ruleGroupsQuery = null;
        StringBuilder queryBuilder = new StringBuilder();
        try {
            if (compPolicyID != null && compPolicyID.length() > 0) {
                queryBuilder.append("SELECT NCMCompliancePolicy.COMPPOLICY_NAME,NCMCompliancePolicy.DESCRIPTION,NCMCompliancePolicy.CONFIG_TYPE,"
                                    + "NCMCompRuleGroup.COMPRULEGROUP_NAME,NCMCompRuleGroup.DESCRIPTION FROM NCMCompliancePolicy");
                queryBuilder.append(" INNER JOIN  NCMPolicyToRuleGrpMap ON NCMCompliancePolicy.COMPPOLICY_ID=NCMPolicyToRuleGrpMap.COMPPOLICY_ID");
                queryBuilder.append(" INNER JOIN NCMCompRuleGroup ON NCMPolicyToRuleGrpMap.COMPRULEGROUP_ID=NCMCompRuleGroup.COMPRULEGROUP_ID");
                queryBuilder.append(" WHERE NCMCompliancePolicy.COMPPOLICY_ID="+Long.valueOf(compPolicyID));
                ruleGroupsQuery = queryBuilder.toString();
            } else {
                SelectQuery queryImpl = RESTApiQueryUtil.getInstance().getComplianceRuleGroupsQuery();
                ruleGroupsQuery = RelationalAPI.getInstance().getSelectSQL(queryImpl);
            }
            logger.log(Level.SEVERE, "Query of Compliance Rule Groups =  " + ruleGroupsQuery);
            return NCMServerUtil.getListFromExecutedQuery(ruleGroupsQuery);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception for getting compliance rule groups =  " + ex);
            return Collections.EMPTY_LIST;
        }
    }
    
    /**
     * With a rule group id, lists the rules in that group through NCMRuleGroupToRuleMap. The id is
     * parsed with Long.valueOf first. Without one, all rules come from RESTApiQueryUtil's query.
     */
    public static List<Properties> getComplianceRulesList(String compPolicyGroupID) {
        String rulesQuery = null;
        StringBuilder queryBuilder = new StringBuilder();
        try {
            if (compPolicyGroupID != null && compPolicyGroupID.length() > 0) {
                queryBuilder.append("SELECT NCMComplianceRule.COMPRULE_ID,NCMComplianceRule.COMPRULE_NAME,NCMComplianceRule.DESCRIPTION "
                                  + "FROM NCMComplianceRule");
                queryBuilder.append(" INNER JOIN NCMRuleGroupToRuleMap ON NCMRuleGroupToRuleMap.COMPRULE_ID=NCMComplianceRule.COMPRULE_ID");
                queryBuilder.append(" INNER JOIN NCMCompRuleGroup ON NCMCompRuleGroup.COMPRULEGROUP_ID=NCMRuleGroupToRuleMap.COMPRULEGROUP_ID");
                queryBuilder.append(" WHERE NCMCompRuleGroup.COMPRULEGROUP_ID="+Long.valueOf(compPolicyGroupID));
                rulesQuery = queryBuilder.toString();
            } else {
                SelectQuery queryImpl = RESTApiQueryUtil.getInstance().getComplianceRulesQuery();
                rulesQuery = RelationalAPI.getInstance().getSelectSQL(queryImpl);
            }
            logger.log(Level.SEVERE, "Query of Compliance Rules =  " + rulesQuery);
            return NCMServerUtil.getListFromExecutedQuery(rulesQuery);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception for getting compliance rules =  " + ex);
            return Collections.EMPTY_LIST;
        }
    }
    
    /**
     * With a rule id, returns the rule's fields once for each of its criteria rows, each carrying
     * that row's PATTERN. A non-numeric id gives an empty list.
     */
    public static List<Properties> getRuleCriteriasForSelectedRule(String compRuleID) {
        String rulesQuery = null;
        StringBuilder queryBuilder = new StringBuilder();
        try {
            if (compRuleID != null && compRuleID.length() > 0) {
                queryBuilder.append("SELECT NCMComplianceRule.COMPRULE_ID,NCMComplianceRule.COMPRULE_NAME,NCMComplianceRule.DESCRIPTION,NCMComplianceRule.CRITERIA_TYPE"
                                     + ",NCMComplianceRule.VIOLATION_SEVERITY,NCMComplianceRule.REMEDIATION_DESCR,NCMCompRuleCriteria.PATTERN");
                queryBuilder.append(" FROM NCMComplianceRule INNER JOIN NCMCompRuleCriteria ON NCMComplianceRule.COMPRULE_ID=NCMCompRuleCriteria.COMPRULE_ID");
                queryBuilder.append(" WHERE NCMComplianceRule.COMPRULE_ID="+Long.valueOf(compRuleID));
            } 
                rulesQuery = queryBuilder.toString();
            logger.log(Level.SEVERE, "Query of Compliance Rule Criteria =  " + rulesQuery);
            return NCMServerUtil.getListFromExecutedQuery(rulesQuery);
        } catch (Exception ex) {
            logger.log(Level.SEVERE, "Exception for getting compliance rule criteria =  " + ex);
            return Collections.EMPTY_LIST;
        }
    }
    
    /**
     * Lists name, description and type of every stored report definition. Failures give an
     * immutable empty list.
     */
    public static List<Properties> getAllCustomReportDetails(){
        try {
            return NCMServerUtil.getListFromExecutedQuery("SELECT REPORTNAME,DESCRIPTION,REPORTTYPE FROM NCMCustomReportDefinition");
        }catch(Exception ex){
            ex.printStackTrace();
            return Collections.EMPTY_LIST;
        }
    }
    
    /**
     * Returns one page of report definitions in grid form, {page, rows:[{id, cell:[id, name,
     * description, type]}]}. The usage counter is bumped in finally, even when the query fails and
     * the map is returned without rows.
     */
    public static Map getAllCustomReportDetailsMap(ApiRequestParams params) throws Exception {
        HashMap details = new HashMap();
        JQGridRequestParams jqParams = (JQGridRequestParams)params;
        details.put("page",jqParams.ctx.pageNumber);
        ArrayList reportList = new ArrayList();
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        SelectQuery sq = new SelectQueryImpl(new Table("NCMCustomReportDefinition"));
        sq.addSelectColumn(new Column("NCMCustomReportDefinition", "REPORTID"));
        sq.addSelectColumn(new Column("NCMCustomReportDefinition", "REPORTNAME"));
        sq.addSelectColumn(new Column("NCMCustomReportDefinition", "DESCRIPTION"));
        sq.addSelectColumn(new Column("NCMCustomReportDefinition", "REPORTTYPE"));
        try {
            conn = relapi.getConnection();
            RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, "NCMCustomReportDefinition", jqParams, details,new Column("NCMCustomReportDefinition", "REPORTNAME"),true);
            ds = relapi.executeQuery(sq, conn);
            while (ds.next()) {
                HashMap reportMap = new HashMap();
                Long reportId = (Long) ds.getValue("REPORTID");
                ArrayList report = new ArrayList();
                reportMap.put("id", reportId);
                report.add(reportId);
                report.add(ds.getValue("REPORTNAME"));
                report.add(ds.getValue("DESCRIPTION"));
                report.add(ds.getValue("REPORTTYPE"));
                reportMap.put("cell",report);
                reportList.add(reportMap);
            }
            details.put("rows", reportList);
        } catch (Exception e) {
            return details;
        } finally {
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
            UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("custom_report");
        }
        return details;
    }
   /**
    * Splits on commas without trimming, so "a, b" gives "a" and " b".
    */
   public List stringtoList(String str){
       String[] strArray = str.split(",");
       ArrayList list = new ArrayList();
       for(int i=0;i<strArray.length;i++){
           list.add(strArray[i]);
       }
       return list;
   }
    

    
    /**
     * Gathers what the report editor needs: device types, groups whose members share one type, and
     * the user's devices and groups for compliance reports. For an existing report, with REPORTID
     * not "new", it adds the saved name, option, columns, devices or group and compliance choice.
     * Any exception is printed, and the map built so far is returned.
     */
    public Map customReportPreRenders(ApiRequestParams params) throws Exception {
        HashMap details = new HashMap();
        try {
            String reportIdStr = params.request.getParameter("REPORTID");
            Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
            String reportOption = CustomReportUtil.CUSTOMREPORT_DEVICES;
            String selectedDevice = null;
            String selectedDg = null;
            Long personalityID = -1L;
            List colNameList = null;
            List selectedDeviceList = new ArrayList();
            List compSelectedDeviceList = new ArrayList();
            List devTypes = getAllDeviceTypes();
            // The first device type in display-name order is the initial personality. An empty
            // type list makes get(0) throw, and the method returns an empty map.
            personalityID = CustomReportUtil.getPersonalityID((String) ((Map) devTypes.get(0)).get("name"), null);
            details.put("devTypes", devTypes);
            List<Long> devList = getResourceId(personalityID);
            List<Map> toList = new ArrayList();
            Map<String, Object> devGroups = CustomReportUtil.getDeviceGroupVsAssociatedResources(params.userId);
            for (Map.Entry<String, Object> entry : devGroups.entrySet()) {
                String key = entry.getKey();
                String devType = null;
                Properties devProp = (Properties) entry.getValue();
                Map devMap = (Map) devProp.get("devices");
                Map devGroup = (Map) devProp.get("devGroup");
                logger.log(Level.SEVERE, "Key  = " + key + " Device Groups = " + devGroup);
                Set keySet = devMap.keySet();
                if (!keySet.isEmpty()) {
                    Object[] arrObj = keySet.toArray();
                    String resources = NCMServerUtil.ObjectArrayToString(arrObj);
                    devType = CustomReportUtil.getDeviceTypeAsSame(resources);
                    logger.log(Level.SEVERE, "DeviceType  = " + devType);
                    if (devType != null) {
                        devGroup.put("devType", devType);
                        toList.add(devGroup);
                    }
                }
            }
            List<Map> toReturnGroupList = new ArrayList();
            for (Map<String, Object> map : toList) {
                String devType = (String) map.get("devType");
                String groupName = (String) map.get("groupName");
                map.remove("description");
                // Names are shown here as "name-(type)", and each group also gets its
                // personalityId for the editor.
                map.put("groupName", groupName + "-(" + devType + ")");
                map.put("personalityId", CustomReportUtil.getPersonalityID(devType, null));
                toReturnGroupList.add(map);
            }
            HashMap compDevmap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.userId);
            List<Map> devGroupList = getAllDeviceGroups(-1L,null,params.userId);
            HashMap compDgMap = new HashMap();
            for(int i = 0 ; i < devGroupList.size(); i++){
	            HashMap dgMap = (HashMap) devGroupList.get(i);
	            compDgMap.put(dgMap.get("groupID"),dgMap.get("groupName"));
            }
            if(reportIdStr!=null && !reportIdStr.equals("new")){
                Long reportId = Long.valueOf(reportIdStr);
                SelectQuery queryImpl = new SelectQueryImpl(new Table("NCMCustomReportDefinition"));
                queryImpl.addSelectColumn(new Column("NCMCustomReportDefinition", "*"));
                queryImpl.addSelectColumn(new Column("NCMCustomReportCompliance", "*"));
                queryImpl.addJoin(new Join("NCMCustomReportDefinition", "NCMCustomReportCompliance", new String[]{"REPORTID"}, new String[]{"REPORTID"}, 1));
                queryImpl.setCriteria(new Criteria(new Column("NCMCustomReportDefinition", "REPORTID"), reportId, 0));
                DataObject dobj = persistence.get(queryImpl);
                Row customReportDefRow = dobj.getFirstRow("NCMCustomReportDefinition");
                String reportType = (String)customReportDefRow.get("REPORTTYPE");
                details.put("reportName",customReportDefRow.get("REPORTNAME"));
                details.put("reportDesc", customReportDefRow.get("DESCRIPTION"));
                reportOption = (String) customReportDefRow.get("REPORTOPTION");
                details.put("reportOption", reportOption);
                details.put("reportType", reportType);
                if (customReportDefRow.get("SELECTEDDEVICES") != null) {
                    selectedDevice = (String) customReportDefRow.get("SELECTEDDEVICES");
                } else {
                    selectedDg = (String) customReportDefRow.get("SELECTEDDEVICEGROUP");
                }
                        
                
                if (reportType.equals(CustomReportUtil.CUSTOMREPORT_HARDWARE)) {
                    personalityID = Long.valueOf((String)customReportDefRow.get("DEVICETYPE"));
                    String deviceType = null;
                    // A personality name is looked up only for a positive id.
                    if(personalityID!=null && personalityID>0){
                        deviceType = CustomReportUtil.getPersonalityName(personalityID);
                    }
                    details.put("deviceType",deviceType);
                    details.put("personalityId", personalityID);
                    devList = CustomReportUtil.getResourceId(personalityID);
                    HashMap columnsMap = CustomReportUtil.getColumnsOfHardwareCustomReports(personalityID);
                    HashMap selectedColsMap = new HashMap();
                    // Each saved column moves from the available map into selectedColsMap with its
                    // label. A column the type no longer has gets a null label.
                    if(customReportDefRow.get("SELECTEDREPORTCOLUMNS")!=null && ((String)customReportDefRow.get("SELECTEDREPORTCOLUMNS")).length()>0){
                    String[] selectedColsArr = ((String)customReportDefRow.get("SELECTEDREPORTCOLUMNS")).split(",");
                    for(int i=0;i<selectedColsArr.length;i++){
                        String columnVal = selectedColsArr[i];
                        String colDisplayName = (String)columnsMap.get(columnVal);
                        selectedColsMap.put(columnVal, colDisplayName);
                        columnsMap.remove(columnVal);
                    }
                    }
                    details.put("columnNames", columnsMap);
                    details.put("selectedReportCols",selectedColsMap);
                    if (reportOption.equals(CustomReportUtil.CUSTOMREPORT_DEVICES)) {
                        String[] strArr = selectedDevice.split(",");
                        for (String str: strArr) {
                            selectedDeviceList.add(Long.valueOf(str));
                        }
                        // Saved devices are removed from the type's device list, so it keeps only
                        // the unselected ones.
                        devList.removeAll(selectedDeviceList);
                    } else { 
                        details.put("nwSelectedDG", selectedDg);
                    }

                } else {
                    boolean isCompPolicy = Boolean.FALSE;
                    boolean isCompRG = Boolean.FALSE;
                    boolean isCompRule = Boolean.FALSE;
                    Row customReportCompRow = dobj.getFirstRow("NCMCustomReportCompliance");
                    String compPolicyStr = null;
                    if(customReportCompRow.get("SELECTEDCOMPLIANCEPOLICIES")!=null){
                        compPolicyStr = (String)customReportCompRow.get("SELECTEDCOMPLIANCEPOLICIES");
                        details.put("selectedCompPolicy", stringtoList(compPolicyStr));
                        isCompPolicy = Boolean.TRUE;
                    }
                    String compRGStr = null;
                    if(customReportCompRow.get("SELECTEDRULEGROUPS")!=null){
                        compRGStr = (String)customReportCompRow.get("SELECTEDRULEGROUPS");
                        details.put("selectedCompRG", stringtoList(compRGStr));
                        isCompRG = Boolean.TRUE;
                    }
                    String compRuleStr = null;
                    if(customReportCompRow.get("SELECTEDRULES")!=null){
                        compRuleStr = (String)customReportCompRow.get("SELECTEDRULES");
                        details.put("selectedCompRule", stringtoList(compRuleStr));
                        isCompRule = Boolean.TRUE;
                    }
                    details.put("isCompPolicy", isCompPolicy);
                    details.put("isCompRG", isCompRG);
                    details.put("isCompRule",isCompRule);
                    if (reportOption.equals(CustomReportUtil.CUSTOMREPORT_DEVICES)) {
                        String[] strArr = selectedDevice.split(",");
                        for (String str: strArr) {
                            // Saved devices are removed from the user's available devices and
                            // collected as selected, so the two compliance lists do not overlap.
                            compDevmap.remove(Long.valueOf(str));
                            compSelectedDeviceList.add(Long.valueOf(str));
                        }
                    } else {
                        details.put("compSelectedDG", selectedDg);
                    }
                    details.put("reportingOption", (String) customReportCompRow.get("SHOWONLY"));
                }
            } else {
                if (!devTypes.isEmpty()) {
                    String selectedDevType = (String) ((Map) devTypes.get(0)).get("name");
                    // A new report starts with the first device type's full column list.
                    personalityID = NCMServerUtil.getPersonalityID(selectedDevType);
                }
                details.put("columnNames", CustomReportUtil.getColumnsOfHardwareCustomReports(personalityID));
            }
            List userResList = new ArrayList();
            Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(APIUtil.getInstance().getLoginId());
            if (resourceMap != null && !resourceMap.isEmpty()) {
                userResList = Arrays.asList(resourceMap.keySet().toArray());
            }
            // Both selected lists keep only resources available to the current login, so devices
            // the user cannot see are dropped from the editor.
            selectedDeviceList.retainAll(userResList);
            details.put("nwSelectedDevices", getDeviceNameMapforResId(selectedDeviceList));
            details.put("nwUnselectedDevices", getDeviceNameMapforResId(devList));
            details.put("nwUnselectedDG", toReturnGroupList);
            compSelectedDeviceList.retainAll(userResList);
            details.put("compUnselectedDevices", compDevmap);
            details.put("compSelectedDevices", getDeviceNameMapforResId(compSelectedDeviceList));
            details.put("compUnselectedDGMap",compDgMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return details;
    }
    
    /**
     * Each element is converted through its string form to a Long, so Long, Integer or numeric
     * String elements all work. The map keeps the original element as the key.
     */
    public Map getDeviceNameMapforResId(List list) throws Exception{
        HashMap map = new HashMap();
        for (int i = 0; i < list.size(); i++) {
            String resName = NCMClientUtil.getInstance().getResourceName(Long.valueOf(list.get(i)+""));
            map.put(list.get(i), resName);
        }
        return map;
    }
    
    /**
     * Uses a template NCMDevices row carrying DEVICE_GROUP_ID as the fetch condition, and returns
     * RESOURCENAME of the first matching row.
     */
    public String getDgNameforId(String dgId) throws Exception {
        Row row = new Row("NCMDevices");
        row.set("DEVICE_GROUP_ID", dgId);
        DataObject dobj = persistence.get("NCMDevices", row);
        return (String) dobj.getFirstValue("NCMDevices", "RESOURCENAME");
    }
    
     /**
      * Unboxes in list order. A null element throws NullPointerException.
      */
     public static long[] toLongArray(List<Long> list) {
        long[] ret = new long[list.size()];
        int i = 0;
        for (Long e : list) {
            ret[i++] = e;
        }
        return ret;
    }


    /**
     * Parses each string with Long.valueOf, so "12" gives 12. A non-numeric entry throws
     * NumberFormatException.
     */
    public static long[] stringListtoLongArray(List<String> list) {
        long[] ret = new long[list.size()];
        int i = 0;
        for (String e : list) {
            ret[i++] = Long.valueOf(e);
        }
        return ret;
    }
    
    private void updateNCMResourceRuleStatusTable(long resId, long ruleId,String status) {
        return;
    }
}
