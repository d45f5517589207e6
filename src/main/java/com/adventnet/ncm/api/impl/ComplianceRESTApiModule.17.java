package com.adventnet.ncm.api.impl;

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
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.JQGridRequestParams;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.devicemgmt.firmwarevulnerability.NCMFirmwareVulnerabilityUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ComplianceRESTApiModule extends DefaultApiHandler
{
   private static final Logger LOGGER = Logger.getLogger(ComplianceRESTApiModule.class.getName());
  

    /**
     * Sends the firmware vulnerabilities of one resource, one row per CVE:
     * resource id, CVE id (twice), vulnerability types, base score and severity name.
     *
     * @param params the apirequestparams params object
     * @param req the httpservletrequest req object
     * @param res the httpservletresponse res object
     * @throws Exception when error occurs
     */
    public void getSnapshotFirmwareVulnerabilityDetails(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception
    {
       // Entries are keyed by CVE id in insertion order, so the response rows follow the query's
       // sort order even though several result rows collapse into one entry.
       LinkedHashMap<String, HashMap> cveDetails = new LinkedHashMap<String, HashMap>();
       JQGridRequestParams jqParams = (JQGridRequestParams) params;
        HashMap details = new HashMap();
        // A missing or non-numeric resourceId throws here, before any query runs, and no map
        // response is sent.
        Long resourceId = new Long(params.request.getParameter("resourceId"));
        RelationalAPI relapi =  RelationalAPI.getInstance();
        Connection conn=null;
        DataSet ds=null;
        SelectQuery sq = new SelectQueryImpl(new Table("VULNERABLEDEVICES"));
        sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS","CVEID"));
        sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS","BASESCORE2"));
        sq.addSelectColumn(new Column("NCMFVSeverityDetails","SEVERITYNAME"));
        sq.addSelectColumn(new Column("NCMFVVULNERABILITYDETAILS","VULID"));
        sq.addSelectColumn(new Column("NCMFVREFERENCELINKS","URL"));
        sq.addSelectColumn(new Column("VULNERABLEDEVICES","RESOURCEID"));
        Join join1 = new Join("VULNERABLEDEVICES", "NCMFVVULNERABILITYDETAILS", new String[] { "VULID" }, new String[] { "VULID" },
                2);
        sq.addJoin(join1);
        Join join2 = new Join("NCMFVVULNERABILITYDETAILS", "NCMFVSeverityDetails", new String[] { "SEVERITYID" }, new String[] { "SEVERITYID" },
                2);
        sq.addJoin(join2);
        Join join3 = new Join("NCMFVVULNERABILITYDETAILS", "NCMFVCVETOREFLINKS", new String[] { "VULID" }, new String[] { "VULID" },
                1);
        sq.addJoin(join3);
        Join join4 = new Join("NCMFVCVETOREFLINKS", "NCMFVREFERENCELINKS", new String[] { "URLID" }, new String[] { "URLID" },
                1);
        sq.addJoin(join4);
        // This restricts the query to the single requested resource. The next criterion limits it
        // further to what the user may see.
        Criteria cri = new Criteria(new Column("VULNERABLEDEVICES", "RESOURCEID"),resourceId, 0);
	sq.setCriteria(cri);
        Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.userId);
        Criteria resourceIdCri = new Criteria(new Column("VULNERABLEDEVICES","RESOURCEID") ,resourceMap.keySet().toArray(),8);
        // The single-resource criterion is combined with the set of resources the user may see. A
        // resourceId outside that set returns no rows rather than an error.
        sq.setCriteria(RESTApiQueryUtil.getInstance().getCriteria(sq.getCriteria(), resourceIdCri,null));
        ArrayList rowsList = new ArrayList();


        RESTApiQueryUtil.getInstance().addSqlVulType(sq);
        if(jqParams.ctx.getSortColumn()!=null)
        {
            sq.addSortColumn(jqParams.ctx.getSortColumn());
        }
        else
        {
            // When the client gives no sort column, the highest base score comes first.
            sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS", "BASESCORE2", false));
        }
        
        // The firmware state filter is applied before paging, so the paged rows include only
        // vulnerabilities in the allowed states.
        NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sq);
        // The details map is passed in so the paging helper writes its entries into the same map
        // that later receives rows and page.
        RESTApiQueryUtil.getInstance().addPagingForFirmwareVulTable(sq, jqParams, details,new Column("NCMFVVULNERABILITYDETAILS", "BASESCORE2"),false);
        try {
            conn= relapi.getConnection();
            ds=relapi.executeQuery(sq,conn);
            while(ds.next())
            {
               String cveId = (String)ds.getAsString("CVEID");
               String url = (String)ds.getAsString("URL");
               String vulType = (String)ds.getAsString("TYPENAME");
               // The outer joins to the reference links and the vulnerability-type rows return one
               // row per CVE for each link and type combination. Later rows only add to the URL
               // list and the type set of the entry that already exists. Severity, score, resource
               // id and VULID are kept from the first row seen for that CVE.
               if(cveDetails.containsKey(cveId)){
                    HashMap detMap = (HashMap)cveDetails.get(cveId);
                    // A null URL or type comes from an outer join that found no match. It is
                    // skipped, so the collections hold only real values and may be empty.
                    if(url!=null){
                        ArrayList prevUrl = (ArrayList)detMap.get("URL");
                        prevUrl.add(url);
                        detMap.put("URL", prevUrl);
                    }
                    if(vulType!=null){
                        // A HashSet is used for the types because the same type repeats once for
                        // every reference link of the CVE.
                        HashSet vulTypeList = (HashSet)detMap.get("VULTYPE");
                        vulTypeList.add(vulType);
                        detMap.put("VULTYPE", vulTypeList);
                    }
                    cveDetails.put(cveId, detMap);
                    continue;
               }
               HashMap detMap = new HashMap();
               detMap.put("RESOURCEID", ds.getValue("RESOURCEID"));
               detMap.put("SEVERITY", ds.getAsString("SEVERITYNAME"));
               detMap.put("BASESCORE", ds.getValue("BASESCORE2"));
               ArrayList urlList = new ArrayList();
               if(url!=null){
                    urlList.add(url);
                }
               detMap.put("URL", urlList);
               HashSet vulTypeList = new HashSet();
               if(vulType!=null){
                    vulTypeList.add(vulType);
                }
               detMap.put("VULTYPE", vulTypeList);
               detMap.put("VULID", ds.getValue("VULID"));
               
               cveDetails.put(cveId, detMap);
           }
        } catch (Exception ex) {
            ex.printStackTrace();
        }finally{
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }
        // One grid row is built per CVE. The URLs and VULID are collected but not written to any
        // cell.
        Iterator cveids = cveDetails.keySet().iterator();
        while( cveids.hasNext() )
        {
            String cve = (String) cveids.next();
            HashMap detMap = (HashMap)cveDetails.get(cve);
            HashMap currRowMap = new HashMap();
            ArrayList currRowList = new ArrayList();
            currRowList.add(detMap.get("RESOURCEID"));
            currRowList.add(cve);
            // The CVE id goes into two cells because the grid has two columns fed from it. Both
            // must stay, or every later cell shifts left by one.
            currRowList.add(cve);
            currRowList.add(detMap.get("VULTYPE"));
            currRowList.add(detMap.get("BASESCORE"));
            currRowList.add(detMap.get("SEVERITY"));
            currRowMap.put("cell", currRowList);
            rowsList.add(currRowMap);
        }
        details.put("rows", rowsList);
        // The page number is echoed from the request context and does not depend on how many rows
        // were found.
        details.put("page", jqParams.ctx.pageNumber);
        params.resp.sendMapResponse(params, details);
 }
    
    /**
     * Sends the firmware vulnerabilities of the user's resources, one row per
     * vulnerability: id, CVE id, base score, severity id, exploit flag and device count.
     * With SEVERITY=high only critical and important ones are listed.
     *
     * @param params the apirequestparams params object
     * @param req the httpservletrequest req object
     * @param res the httpservletresponse res object
     * @throws Exception when error occurs
     */
    public void getFirmwareVulnerabilityDashBoardTable(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception
    { 
        HashMap finalRowsMap    = new HashMap();
        HashMap eachRowMap    = new HashMap(); 
        java.util.LinkedList ListOfHashMaps = new java.util.LinkedList();
        List currRowList = new ArrayList();
        JQGridRequestParams jqParams = (JQGridRequestParams) params;
        finalRowsMap.put("page", jqParams.ctx.pageNumber);
        Long loginId = params.userId;
        boolean isDashboard=false;
        String severity = params.request.getParameter("SEVERITY");
        // The check ignores case, so "HIGH" and "High" also limit the list to the two severity
        // names below. Any other value, or none, lists all severities.
        if(severity!=null && severity.equalsIgnoreCase("high")){
            isDashboard=true;
        }
        try
        {
            Column cveCol = new Column("NCMFVVULNERABILITYDETAILS","CVEID");
            Column baseScoreCol = new Column("NCMFVVULNERABILITYDETAILS","BASESCORE2");
            Column severityNameCol = new Column("NCMFVSeverityDetails","SEVERITYID");
            Column vulIdCol = new Column("NCMFVVULNERABILITYDETAILS","VULID");
            SelectQuery sq = new SelectQueryImpl(new Table("VULNERABLEDEVICES"));
            sq.addSelectColumn(vulIdCol);
            sq.addSelectColumn(cveCol);
            sq.addSelectColumn(baseScoreCol);
            sq.addSelectColumn(severityNameCol);
            Join join1 = new Join("VULNERABLEDEVICES", "NCMFVVULNERABILITYDETAILS", new String[] { "VULID" }, new String[] { "VULID" },
                    2);
            sq.addJoin(join1);
            Join join2 = new Join("NCMFVVULNERABILITYDETAILS", "NCMFVSeverityDetails", new String[] { "SEVERITYID" }, new String[] { "SEVERITYID" },
                    2);
            sq.addJoin(join2);
            Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(loginId);
            Criteria resourceIdCri = new Criteria(new Column("VULNERABLEDEVICES","RESOURCEID") ,resourceMap.keySet().toArray(),8);
            sq.setCriteria(resourceIdCri);
            if(isDashboard){
                String[] highSevArr = new String[] { "Critical", "Important" };
                Criteria highSevCri = new Criteria(new Column("NCMFVSeverityDetails", "SEVERITYNAME"),highSevArr, 8,false);
                sq.setCriteria(RESTApiQueryUtil.getInstance().getCriteria(sq.getCriteria(), highSevCri,null));
            }
            RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, "NCMFVVULNERABILITYDETAILS", jqParams, finalRowsMap,new Column("NCMFVVULNERABILITYDETAILS", "BASESCORE2"),false);
            List list = new ArrayList();
            list.add(vulIdCol);
            list.add(cveCol);
            list.add(baseScoreCol);
            list.add(severityNameCol);
            // The grouping uses every selected non-aggregate column. COUNT is therefore the number
            // of VULNERABLEDEVICES rows, one per affected device entry, for each vulnerability.
            sq.setGroupByClause(new GroupByClause(list));
            Column countColumn=new Column("VULNERABLEDEVICES","VULID").count();
            countColumn.setColumnAlias("COUNT");
            sq.addSelectColumn(countColumn);
            Connection conn=null;
            DataSet ds=null;
            RelationalAPI relapi =  RelationalAPI.getInstance();
            if(jqParams.ctx.getSortColumn()!=null)
            {
                sq.addSortColumn(jqParams.ctx.getSortColumn());
            }
            else
            {
                sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS", "BASESCORE2", false));
            }
            // CVEID is added after the main sort as a tie-breaker. Rows with equal scores then
            // keep a stable order from page to page.
            sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS", "CVEID", true));
            try {
                conn= relapi.getConnection();
                ds=relapi.executeQuery(sq,conn);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            try
            {
                while(ds.next())
                {
                    eachRowMap = new HashMap();
                    currRowList = new ArrayList();
                    Long vulId=(Long)ds.getValue("VULID");
                    currRowList.add(vulId);
                    currRowList.add(ds.getValue("CVEID"));
                    currRowList.add(ds.getValue("BASESCORE2"));
                    currRowList.add(ds.getValue("SEVERITYID"));
                    // The exploit key set is fetched again for every row. A row is flagged true
                    // only when its VULID is in that set.
                    currRowList.add(NCMFirmwareVulnerabilityUtil.getInstance().getExploitkeySet(loginId).contains(vulId));
                    // The cast expects the count to come back as an Integer.
                    currRowList.add((Integer)ds.getValue("COUNT"));
                    eachRowMap.put("cell", currRowList);
                    ListOfHashMaps.add(eachRowMap);
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }finally{
                NCMServerUtil.closeDataSet(ds);
                NCMServerUtil.closeConnection(conn);
            }
            finalRowsMap.put("rows", ListOfHashMaps);
        }catch(Exception ex){
            LOGGER.log(java.util.logging.Level.SEVERE, "Exception in getFirmwareVulnerabilityDashBoardTable==> " + ex);
            ex.printStackTrace();
        }
        params.resp.sendMapResponse(params, finalRowsMap);
        
    }

    /**
     * Sends the filtered firmware vulnerabilities of the user's resources, one row
     * per CVE: vulnerability id, CVE id, base score, severity id, vulnerability types,
     * exploit flag and device count.
     *
     * @param params the apirequestparams params object
     * @param req the httpservletrequest req object
     * @param res the httpservletresponse res object
     * @throws Exception when error occurs
     */
    public void getFirmVulnGrid(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception
    { 
        HashMap finalRowsMap    = new HashMap();
        HashMap eachRowMap    = new HashMap(); 
        java.util.LinkedList ListOfHashMaps = new java.util.LinkedList();
        List currRowList = new ArrayList();
        JQGridRequestParams jqParams = (JQGridRequestParams) params;
        finalRowsMap.put("page", jqParams.ctx.pageNumber);
        Long loginId = params.userId;
        String severity = params.request.getParameter("SEVERITY");
        LinkedHashMap<String, HashMap> cveDetails = new LinkedHashMap<String, HashMap>();
        try
        {
            Column cveCol = new Column("NCMFVVULNERABILITYDETAILS","CVEID");
            Column baseScoreCol = new Column("NCMFVVULNERABILITYDETAILS","BASESCORE2");
            Column severityNameCol = new Column("NCMFVSeverityDetails","SEVERITYID");
            Column vulIdCol = new Column("NCMFVVULNERABILITYDETAILS","VULID");
            SelectQuery sq = new SelectQueryImpl(new Table("VULNERABLEDEVICES"));
            sq.addSelectColumn(vulIdCol);
            sq.addSelectColumn(cveCol);
            sq.addSelectColumn(baseScoreCol);
            sq.addSelectColumn(severityNameCol);
            Join join1 = new Join("VULNERABLEDEVICES", "NCMFVVULNERABILITYDETAILS", new String[] { "VULID" }, new String[] { "VULID" },
                    2);
            sq.addJoin(join1);
            Join join2 = new Join("NCMFVVULNERABILITYDETAILS", "NCMFVSeverityDetails", new String[] { "SEVERITYID" }, new String[] { "SEVERITYID" },
                    2);
            sq.addJoin(join2);

            // Both the visible resources and the request filters are resolved for csUId. The
            // exploit flag below uses userId.
            Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.csUId);
            Criteria resourceIdCri = new Criteria(new Column("VULNERABLEDEVICES","RESOURCEID") ,resourceMap.keySet().toArray(),8);
            // Request parameters and the severity value are turned into extra criteria. These are
            // combined with the resource restriction in one call.
            Criteria filterCri=RESTApiQueryUtil.getInstance().getCriFirmVulnDet(params.request,severity,Long.valueOf(params.csUId),false);
            sq.setCriteria(RESTApiQueryUtil.getInstance().getCriteria(sq.getCriteria(),resourceIdCri,filterCri));
            RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, "NCMFVVULNERABILITYDETAILS", jqParams, finalRowsMap,new Column("NCMFVVULNERABILITYDETAILS", "BASESCORE2"),false);
            
            // The type join adds TYPENAME to each row. Because TYPENAME is also in the grouping
            // below, the query returns one row per CVE and type pair.
            RESTApiQueryUtil.getInstance().addSqlVulType(sq);
            
            List list = new ArrayList();
            list.add(vulIdCol);
            list.add(cveCol);
            list.add(baseScoreCol);
            list.add(severityNameCol);
            list.add(new Column("NCMCVETypeDetails","TYPENAME"));
            // COUNT is therefore counted per type. Only the first type row of a CVE supplies the
            // count shown.
            sq.setGroupByClause(new GroupByClause(list));
            Column countColumn=new Column("VULNERABLEDEVICES","VULID").count();
            countColumn.setColumnAlias("COUNT");
            sq.addSelectColumn(countColumn);
            Connection conn=null;
            DataSet ds=null;
            RelationalAPI relapi =  RelationalAPI.getInstance();
            
            if(jqParams.ctx.getSortColumn()!=null)
            {
                sq.addSortColumn(jqParams.ctx.getSortColumn());
            }
            else
            {
                sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS", "BASESCORE2", false));
            }
            // This tie-breaker keeps all rows of one CVE next to each other when scores are equal.
            // The merge below does not need that, because it looks entries up by key.
            sq.addSortColumn(new SortColumn("NCMFVVULNERABILITYDETAILS", "CVEID", true));
            
            // The state filter is applied after sorting and grouping are set. It is still applied
            // before the query is executed.
            NCMFirmwareVulnerabilityUtil.getInstance().addFirmVulnStateFilter(sq);
            
            try {
                conn= relapi.getConnection();
                ds=relapi.executeQuery(sq,conn);
                
                while(ds.next())
                {
                   String cveId = (String)ds.getAsString("CVEID");
                   String vulType = (String)ds.getAsString("TYPENAME");
                   // Repeated CVE rows differ only in type, so only the type set is extended.
                   if(cveDetails.containsKey(cveId)){
                        HashMap detMap = (HashMap)cveDetails.get(cveId);
                        if(vulType!=null){
                            HashSet vulTypeList = (HashSet)detMap.get("VULTYPE");
                            vulTypeList.add(vulType);
                            detMap.put("VULTYPE", vulTypeList);
                        }
                        cveDetails.put(cveId, detMap);
                        continue;
                   }
                   HashMap detMap = new HashMap();
                   detMap.put("SEVERITY", ds.getValue("SEVERITYID"));
                   detMap.put("BASESCORE", ds.getValue("BASESCORE2"));
                   HashSet vulTypeList = new HashSet();
                   if(vulType!=null){
                        vulTypeList.add(vulType);
                    }
                   detMap.put("VULTYPE", vulTypeList);
                   detMap.put("VULID", ds.getValue("VULID"));
                   // The count is taken once, from the first row of the CVE, and is not summed
                   // over its type rows.
                   detMap.put("COUNT", (Integer)ds.getValue("COUNT"));

                   cveDetails.put(cveId, detMap);
               }
                Iterator cveids = cveDetails.keySet().iterator();
                while( cveids.hasNext() )
                {
                    String cve = (String) cveids.next();
                    HashMap details = (HashMap)cveDetails.get(cve);
                    eachRowMap = new HashMap();
                    currRowList = new ArrayList();
                    Object vulId=details.get("VULID");
                    currRowList.add(vulId);
                    currRowList.add(cve);
                    currRowList.add(details.get("BASESCORE"));
                    currRowList.add(details.get("SEVERITY"));
                    currRowList.add(details.get("VULTYPE"));
                    // The exploit flag is checked against loginId, and the key set is fetched once
                    // per CVE.
                    currRowList.add(NCMFirmwareVulnerabilityUtil.getInstance().getExploitkeySet(loginId).contains(vulId));
                    currRowList.add(details.get("COUNT"));
                    eachRowMap.put("cell", currRowList);
                    ListOfHashMaps.add(eachRowMap);
                }
            }catch(Exception ex){
                ex.printStackTrace();
            }finally{
                NCMServerUtil.closeDataSet(ds);
                NCMServerUtil.closeConnection(conn);
            }
            finalRowsMap.put("rows", ListOfHashMaps);
        }catch(Exception ex){
            LOGGER.log(java.util.logging.Level.SEVERE, "Exception in getFirmVulnGrid==> " + ex);
            ex.printStackTrace();
        }
        params.resp.sendMapResponse(params, finalRowsMap);
        
    }
    
    /**
     * Sends the details of the CVE given by the CVEID parameter.
     *
     * @param params the apirequestparams params object
     * @param req the httpservletrequest req object
     * @param res the httpservletresponse res object
     * @throws Exception when error occurs
     */
    public void getCveDetailsForFirmwareVulnerability(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception
    { 
       HashMap details = new HashMap();
       // A missing CVEID parameter is passed on as null. What happens then depends on
       // getCveDetailsForId.
       String cveId = params.request.getParameter("CVEID");
       // The result replaces the empty map made above. It is sent exactly as returned.
       details = RESTApiQueryUtil.getInstance().getCveDetailsForId(new Long("-1"),cveId,true);
       params.resp.sendMapResponse(params, details);
   
    }
}
