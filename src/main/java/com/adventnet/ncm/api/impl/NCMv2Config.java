/*
 * Serves a device's configuration change history as a paged map. getDevChanges reads the device id
 * from the request and passes it to getDeviceChanges, which queries that device's config file
 * versions, adds paging from the grid request parameters, turns each row into a map and returns
 * the rows together with the page number. The map is then written back through the response object
 * held on the request parameters.
 */
package com.adventnet.ncm.api.impl;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.JQGridRequestParams;
import com.adventnet.ncm.api.NCMSelectQueryUtil;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.util.NCMServerUtil;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class NCMv2Config extends ConfigRESTApiModule
{

	private static final Logger LOGGER = Logger.getLogger(NCMv2Config.class.getName());


    @Override
    public void getDevChanges(ApiRequestParams params, HttpServletRequest req,HttpServletResponse res) throws Exception {
        // The deviceId parameter must be a numeric string; if it is missing or not numeric,
        // Long.valueOf throws NumberFormatException and the method exits before any response is
        // sent.
        long deviceId        = Long.valueOf(params.request.getParameter("deviceId"));
        params.resp.sendMapResponse(params,this.getDeviceChanges(params, deviceId));
    }

    public Map  getDeviceChanges(ApiRequestParams params, long resourceId) throws Exception
    {

            // Callers must pass a JQGridRequestParams, or the cast fails; its context supplies the
            // page number and the paging details applied below.
            JQGridRequestParams jqParams = (JQGridRequestParams) params;
            Map<String, Object> resultMap = new HashMap<String, Object>();

            resultMap.put("page", jqParams.ctx.pageNumber);

            ArrayList configList = new ArrayList();

            SelectQuery sq = NCMSelectQueryUtil.getConfigFilesForDevSQ(resourceId);

            RelationalAPI relapi = RelationalAPI.getInstance();
            Connection conn = null;
            DataSet ds = null;
            params.request.getRequestURI().contains("v2");

            try
            {
                conn = relapi.getConnection();

                // Paging is added to the query before it runs; the request parameters, the result
                // map and the NCMVersion TIMESTAMP column are passed along with it.
                RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, "NCMVersion", jqParams, resultMap,new Column("NCMVersion", "TIMESTAMP"), false);
                ds = relapi.executeQuery(sq, conn);

                while(ds.next())
                {
                    HashMap change = new HashMap<>();
                    // Each row becomes one map, with VERSION_ID exposed under the key "id" and the
                    // other columns under camel-case keys.
                    Long versionId = (Long)ds.getValue("VERSION_ID");
                    change.put("id", versionId);
                    change.put("versionNo", ds.getValue("VERSION_NO"));
                    change.put("approvedBy", ds.getValue("APPROVED_BY"));
                    change.put("backedupBy", ds.getValue("BACKEDUP_BY"));
                    change.put("changeType", ds.getValue("CHANGE_TYPE"));
                    change.put("changedBy", ds.getValue("CHANGED_BY"));
                    change.put("timestamp", ds.getValue("TIMESTAMP"));
                    change.put("comments", ds.getValue("COMMENTS"));
                    change.put("fileType", ds.getValue("FILE_TYPE"));
                    configList.add(change);
                }

                resultMap.put("rows", configList);
            }
            catch (Exception e)
            {
                // Any failure is only logged, so the caller still gets the map with "page" but
                // possibly without "rows".
                LOGGER.log(Level.SEVERE, "Exception is:", e);
            }
            finally
            {
                NCMServerUtil.closeDataSet(ds);
                NCMServerUtil.closeConnection(conn);
            }
            return resultMap;
        }
    }
