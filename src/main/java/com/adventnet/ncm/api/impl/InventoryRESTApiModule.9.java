package com.adventnet.ncm.api.impl;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.report.ReportUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.nms.util.NmsUtil;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class InventoryRESTApiModule extends DefaultApiHandler
{
    /**
     * Every handler here always sends a response: failures are only logged, and the client then
     * gets whatever keys were filled before the failure.
     */
    private static final Logger LOGGER = Logger.getLogger(InventoryRESTApiModule.class.getName());

    /**
     * Builds the device inventory filter panel: "TotalCount" is the number of resources the user
     * may see, "mainFilters" is the backup status group, and "Filters" lists the other groups in
     * display order.
     */
    public void listDevicesFilters(
            ApiRequestParams params,
            HttpServletRequest req,
            HttpServletResponse res) throws Exception
    {
        Map finalMap = new HashMap();
        List resultMap = new ArrayList();
        try
        {
            RelationalAPI relapi = RelationalAPI.getInstance();
            Connection conn = null;
            NCMLookupUtil.getInstance().getPersistence();
            try
            {
                conn = relapi.getConnection();
                HashMap map = new HashMap();
                map = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.userId);
                // TotalCount comes from the user's resource map, not from a query, so it counts
                // every resource the user can access, whatever the filter groups return.
                finalMap.put("TotalCount", map.size());
                Map columnTemp = new HashMap();
                // The null key supplies the label for rows whose grouped column is null, so they
                // show as NA instead of a blank value.
                columnTemp.put(null, NmsUtil.GetString("jsp.commonstr.NA"));
                SelectQuery sq = RESTApiQueryUtil.getInstance().getDevicesFilterSelectQuery();
                // Restricts every group to the resources this user can see. If the user has no
                // resources the key array is empty, and what the criterion then matches depends on
                // how Criteria handles an empty list.
                Criteria cri1 = new Criteria(new Column("NCMDevices", "RESOURCEID"), map.keySet().toArray(), 8);
                sq.setCriteria(cri1);
                // Each group query gets its own clone of sq, so whatever addNextGroupMap changes
                // in one query cannot leak into the next group; reusing sq directly would couple
                // the groups.
                Map detailMap = RESTApiQueryUtil.getInstance().addNextGroupMap((SelectQuery) sq.clone(), "NCMBackupStateHolder", "BACKUP_STATUS", "Backup Status", conn, columnTemp);
                finalMap.put("mainFilters", detailMap);
                detailMap = RESTApiQueryUtil.getInstance().addNextGroupMap((SelectQuery) sq.clone(), "NCMDeviceTemplate", "DISPLAYNAME", NmsUtil.GetString("ipsla.Type"), conn, columnTemp);
                resultMap.add(detailMap);
                detailMap = RESTApiQueryUtil.getInstance().addNextGroupMap((SelectQuery) sq.clone(), "NCMTag", "TAGNAME", NmsUtil.GetString("ncm.columnname.tags"), conn, columnTemp);
                resultMap.add(detailMap);
                // columnTemp is shared and mutated between calls, so each group sees whatever
                // true/false labels were last put; the order of these puts against the calls below
                // decides which labels a group gets.
                columnTemp.put(true, NmsUtil.GetString("ncm.ReportTransformer.Credentials_Supplied"));
                columnTemp.put(false, NmsUtil.GetString("ncm.ReportTransformer.Credentials_Not_Supplied"));
                detailMap = RESTApiQueryUtil.getInstance().addNextGroupMap((SelectQuery) sq.clone(), "NCMCredentialValidity", "VALIDITY", NmsUtil.GetString("ncm.acd.Credential_Status"), conn, columnTemp);
                resultMap.add(detailMap);
                detailMap = RESTApiQueryUtil.getInstance().addNextGroupMap((SelectQuery) sq.clone(), "NCMVendor", "DISPLAYNAME", NmsUtil.GetString("ncm.acd.Vendor"), conn, columnTemp);
                resultMap.add(detailMap);
                detailMap = RESTApiQueryUtil.getInstance().addNextGroupMap((SelectQuery) sq.clone(), "NCMResource", "MODEL", NmsUtil.GetString("ncm.tools.sysoid.SysOIDView.Model"), conn, columnTemp);
                resultMap.add(detailMap);
                // These labels overwrite the credential labels, so the conflict, compliance, and
                // every later group up to the next puts see Conflict/InSync for true/false.
                columnTemp.put(true, NmsUtil.GetString("jsp.commonstr.Conflict"));
                columnTemp.put(false, NmsUtil.GetString("jsp.commonstr.InSync"));
                detailMap = RESTApiQueryUtil.getInstance().addNextGroupMap((SelectQuery) sq.clone(), "NCMResourcesConfConflict", "ISCONFLICT", NmsUtil.GetString("jsp.commonstr.Conflict"), conn, columnTemp);
                resultMap.add(detailMap);
                detailMap = RESTApiQueryUtil.getInstance().addNextGroupMap((SelectQuery) sq.clone(), "NCMResourceCompStatus", "COMPLIANCE_STATUS", NmsUtil.GetString("ncm.mid.Compliance"), conn, columnTemp);
                resultMap.add(detailMap);
                // Managed/Unmanaged now stay in place for ManagedStateHolder and also for the
                // OSTYPE and SERIES groups that follow, since nothing resets columnTemp between
                // them.
                columnTemp.put(true, NmsUtil.GetString("Managed"));
                columnTemp.put(false, NmsUtil.GetString("Unmanaged"));
                detailMap = RESTApiQueryUtil.getInstance().addNextGroupMap((SelectQuery) sq.clone(), "ManagedStateHolder", "MANAGED", NmsUtil.GetString("ncm.acd.Status"), conn, columnTemp);
                resultMap.add(detailMap);
                detailMap = RESTApiQueryUtil.getInstance().addNextGroupMap((SelectQuery) sq.clone(), "NCMResource", "OSTYPE", NmsUtil.GetString("ncm.acd.OS_Type"), conn, columnTemp);
                resultMap.add(detailMap);
                detailMap = RESTApiQueryUtil.getInstance().addNextGroupMap((SelectQuery) sq.clone(), "NCMResource", "SERIES", NmsUtil.GetString("ncm.acd.Series"), conn, columnTemp);
                resultMap.add(detailMap);
                // Puts the Conflict/InSync labels back after the Managed/Unmanaged labels above,
                // so the baseline conflict group does not show those status labels for its boolean
                // values.
                columnTemp.put(true, NmsUtil.GetString("jsp.commonstr.Conflict"));
                columnTemp.put(false, NmsUtil.GetString("jsp.commonstr.InSync"));
                detailMap = RESTApiQueryUtil.getInstance().addNextGroupMap((SelectQuery) sq.clone(), "NCMBaseRunningConflict", "ISCONFLICT", NmsUtil.GetString("ncm.baseline.conflict"), conn, columnTemp);
                resultMap.add(detailMap);
                // Set only after every group succeeds; if any group throws, "Filters" is absent
                // while earlier keys such as "mainFilters" remain.
                finalMap.put("Filters", resultMap);
            }
            catch (Exception ex)
            {
                ex.printStackTrace();
                InventoryRESTApiModule.LOGGER.log(Level.SEVERE, "Exception while getting custom template execution info", ex);
            }
            finally
            {
                NCMServerUtil.closeConnection(conn);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            InventoryRESTApiModule.LOGGER.log(Level.SEVERE, "Exception while fetching config details due to, ", ex);
        }
        params.resp.sendMapResponse(params, finalMap);
    }

    /**
     * Filters for configuration drafts: "mainFilter" (singular, unlike the device handler) holds
     * the configuration type group, and "Filters" holds device type, vendor, model, and OS.
     */
    public void listDraftFilters(
            ApiRequestParams params,
            HttpServletRequest req,
            HttpServletResponse res) throws Exception
    {
        Map finalMap = new HashMap();
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        List resultList = new ArrayList();
        NCMLookupUtil.getInstance().getPersistence();
        try
        {
            conn = relapi.getConnection();
            HashMap map = new HashMap();
            map = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.userId);
            Map columnTemp = new HashMap();
            columnTemp.put(null, NmsUtil.GetString("jsp.commonstr.NA"));
            Criteria cri1 = new Criteria(new Column("NCMDevices", "RESOURCEID"), map.keySet().toArray(), 8);
            SelectQuery sq = RESTApiQueryUtil.getInstance().getConfigDraftsFilterSelectQuery();
            sq.setCriteria(cri1);
            // A null label map is passed, so values from these groups appear unlabelled.
            Map detailMap = RESTApiQueryUtil.getInstance().addNextGroupMap((SelectQuery) sq.clone(), "NCMConfigFile", "FILE_TYPE", NmsUtil.GetString("jsp.commonstr.ConfigurationType"), conn, null);
            finalMap.put("mainFilter", detailMap);
            resultList.add(RESTApiQueryUtil.getInstance().addNextGroupMap((SelectQuery) sq.clone(), "NCMDeviceTemplate", "DISPLAYNAME", NmsUtil.GetString("jsp.commonstr.DeviceType"), conn, null));
            resultList.add(RESTApiQueryUtil.getInstance().addNextGroupMap((SelectQuery) sq.clone(), "NCMVendor", "DISPLAYNAME", NmsUtil.GetString("ncm.commonstr.Vendor"), conn, null));
            resultList.add(RESTApiQueryUtil.getInstance().addNextGroupMap((SelectQuery) sq.clone(), "NCMResource", "MODEL", NmsUtil.GetString("jsp.commonstr.Model"), conn, null));
            resultList.add(RESTApiQueryUtil.getInstance().addNextGroupMap((SelectQuery) sq.clone(), "NCMResource", "OSTYPE", NmsUtil.GetString("jsp.commonstr.OS"), conn, null));
            finalMap.put("Filters", resultList);
        }
        catch (Exception ex)
        {
            InventoryRESTApiModule.LOGGER.log(Level.SEVERE, "Exception while getting custom template execution info", ex);
        }
        finally
        {
            NCMServerUtil.closeConnection(conn);
        }
        params.resp.sendMapResponse(params, finalMap);
    }

    /**
     * Same layout as the draft filters but built on the configs inventory query, with the main
     * group under "ConfigType" instead of "mainFilter".
     */
    public void listConfigFilters(
            ApiRequestParams params,
            HttpServletRequest req,
            HttpServletResponse res) throws Exception
    {
        Map finalMap = new HashMap();
        RelationalAPI relapi = RelationalAPI.getInstance();
        Connection conn = null;
        DataSet ds = null;
        List resultList = new ArrayList();
        NCMLookupUtil.getInstance().getPersistence();
        try
        {
            conn = relapi.getConnection();
            HashMap map = new HashMap();
            map = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.userId);
            Map columnTemp = new HashMap();
            columnTemp.put(null, NmsUtil.GetString("jsp.commonstr.NA"));
            Criteria cri1 = new Criteria(new Column("NCMDevices", "RESOURCEID"), map.keySet().toArray(), 8);
            SelectQuery sq = RESTApiQueryUtil.getInstance().getConfigsInvFilterQuery();
            sq.setCriteria(cri1);
            Map detailMap = RESTApiQueryUtil.getInstance().addNextGroupMap((SelectQuery) sq.clone(), "NCMConfigFile", "FILE_TYPE", NmsUtil.GetString("jsp.commonstr.ConfigurationType"), conn, null);
            finalMap.put("ConfigType", detailMap);
            resultList.add(RESTApiQueryUtil.getInstance().addNextGroupMap((SelectQuery) sq.clone(), "NCMDeviceTemplate", "DISPLAYNAME", NmsUtil.GetString("jsp.commonstr.DeviceType"), conn, null));
            resultList.add(RESTApiQueryUtil.getInstance().addNextGroupMap((SelectQuery) sq.clone(), "NCMVendor", "DISPLAYNAME", NmsUtil.GetString("ncm.commonstr.Vendor"), conn, null));
            resultList.add(RESTApiQueryUtil.getInstance().addNextGroupMap((SelectQuery) sq.clone(), "NCMResource", "MODEL", NmsUtil.GetString("jsp.commonstr.Model"), conn, null));
            resultList.add(RESTApiQueryUtil.getInstance().addNextGroupMap((SelectQuery) sq.clone(), "NCMResource", "OSTYPE", NmsUtil.GetString("jsp.commonstr.OS"), conn, null));
            finalMap.put("Filters", resultList);
        }
        catch (Exception ex)
        {
            InventoryRESTApiModule.LOGGER.log(Level.SEVERE, "Exception while getting custom template execution info", ex);
        }
        finally
        {
            NCMServerUtil.closeConnection(conn);
        }
        params.resp.sendMapResponse(params, finalMap);
    }

    public void listChangesFilters(
            ApiRequestParams params,
            HttpServletRequest req,
            HttpServletResponse res) throws Exception
    {
        params.resp.sendMapResponse(params, getChangesFilters(params));
    }

    /**
     * Returns the map instead of sending it, so other callers can reuse the filters for
     * configuration changes. The result always has "Filters", possibly an empty list, while
     * "mainFilters" is present only when every group query succeeded.
     */
    public Map getChangesFilters(ApiRequestParams params)
    {
        List resultList = new ArrayList();
        Map resultMap = new HashMap();
        try
        {
            RelationalAPI relapi = RelationalAPI.getInstance();
            Connection conn = null;
            DataSet ds = null;
            try
            {
                conn = relapi.getConnection();
                Map columnTemp = new HashMap();
                // Labels the change type group by integer value: 0 is shown as Authorized and 1 as
                // Unauthorized; any other value gets no label from this map.
                columnTemp.put(0, "Authorized");
                columnTemp.put(1, "Unauthorized");
                SelectQuery sq = RESTApiQueryUtil.getInstance().getConfigDevicesFilterQuery();
                Map map = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.userId);
                Criteria cri1 = new Criteria(new Column("NCMDevices", "RESOURCEID"), map.keySet().toArray(), 8);
                // Keeps the VERSION_NO = 1 condition on NCMVersion, so the groups are counted over
                // the version rows this condition matches and not over every version.
                Criteria cri = new Criteria(new Column("NCMVersion", "VERSION_NO"), Integer.valueOf(1), 1);
                // A null time criterion means the request sets no time range, so the version
                // condition is used alone.
                Criteria timeCriteria = RESTApiQueryUtil.getInstance().getTimeCriteria(params, ReportUtil.getInstance().getConfigFileTableProperties());
                if (timeCriteria != null)
                {
                    cri = cri.and(timeCriteria);
                }
                // Both the resource access restriction and the version/time condition must hold
                // for every group built from sq.
                sq.setCriteria(cri1.and(cri));
                resultList.add(RESTApiQueryUtil.getInstance().addNextGroupMap((SelectQuery) sq.clone(), "NCMVersion", "CHANGED_BY", NmsUtil.GetString("jsp.commonstr.ChangedBy"), conn, null));
                resultList.add(RESTApiQueryUtil.getInstance().addNextGroupMap((SelectQuery) sq.clone(), "NCMVendor", "DISPLAYNAME", NmsUtil.GetString("ncm.commonstr.Vendor"), conn, null));
                resultList.add(RESTApiQueryUtil.getInstance().addNextGroupMap((SelectQuery) sq.clone(), "NCMResource", "MODEL", NmsUtil.GetString("jsp.commonstr.Model"), conn, null));
                resultList.add(RESTApiQueryUtil.getInstance().addNextGroupMap((SelectQuery) sq.clone(), "NCMConfigFile", "FILE_TYPE", NmsUtil.GetString("jsp.commonstr.ConfigurationType"), conn, null));
                // The change type group is added last, so an exception in any earlier group leaves
                // "mainFilters" out of the result.
                resultMap.put("mainFilters", RESTApiQueryUtil.getInstance().addNextGroupMap((SelectQuery) sq.clone(), "NCMVersion", "CHANGE_TYPE", NmsUtil.GetString("ncm.acd.Change_Type"), conn, columnTemp));
            }
            catch (Exception ex)
            {
                InventoryRESTApiModule.LOGGER.log(Level.SEVERE, "Exception while getting custom template execution info", ex);
            }
            finally
            {
                NCMServerUtil.closeConnection(conn);
            }
            // Set outside the inner try, so "Filters" is returned even when a query fails, holding
            // only the groups completed before the failure.
            resultMap.put("Filters", resultList);
        }
        catch (Exception ex)
        {
            InventoryRESTApiModule.LOGGER.log(Level.SEVERE, "Exception while fetching config details due to, ", ex);
        }
        return resultMap;
    }

    /**
     * Sends the tab details as built by getInventoryTabDetails, which is inherited since this
     * class does not define it.
     */
    public void listInventoryTabs(
            ApiRequestParams params,
            HttpServletRequest req,
            HttpServletResponse res) throws Exception
    {
        params.resp.sendMapResponse(params, getInventoryTabDetails(params));
    }
}
