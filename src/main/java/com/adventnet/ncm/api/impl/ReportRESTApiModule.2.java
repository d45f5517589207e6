package com.adventnet.ncm.api.impl;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.iam.xss.IAMEncoder;
import com.adventnet.iam.xss.XSSUtil;
import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.NCMPushNotificationUtil;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.api.UserStatisticsTracker;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.importusers.ImportUsersUtil;
import com.adventnet.ncm.reporting.utils.NCMInventoryColumnMgr;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * REST operations for advanced reports: deleting, adding and editing them,
 * including permission checks, XSS screening of criteria, and audit logging.
 */
public class ReportRESTApiModule extends DefaultApiHandler 
{
    private static final Logger LOGGER = Logger.getLogger(ReportRESTApiModule.class
            .getName());


    /**
     * Deletes the given advanced reports. Every report is checked for the user's access
     * before anything is deleted; default reports are never deleted.
     */
    public void deleteAdvReport (ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception 
    {
        HashMap details = new HashMap();
        String msgKey = "ncm.AdvReportDeleteSuccess";
        boolean isSuccessMsg = true;
        
        // The report_id parameter is turned into an array of Long ids, so one request can delete
        // several reports at once.
        Long[] reportIDArr = RESTApiQueryUtil.getInstance().getAsLongArray( params.request.getParameter( "report_id" ) );        
        String statusMessage = "";
        String remoteipAddress = "";
        
        try {
            remoteipAddress = ImportUsersUtil.getRemoteHost( params.request.getRemoteAddr() );
            Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
            // Every id is checked before anything is deleted. The first report the user may not
            // access ends the whole request. In that case nothing is deleted, and the audit entry
            // names that report.
            for(int index=0; index<reportIDArr.length; index++){
                if ( !NCMUserMgmtUtil.getInstance().isAdvReportAllowed(reportIDArr[index], params.csUId) ) {
                    NCMUserMgmtUtil.getInstance().sendUnauthorizedError(params);
                    String reportName = NCMInventoryColumnMgr.getInstance().getAdvReportName(reportIDArr[index]);
                    String message = MessageFormat.format( NmsUtil.GetString( "ncm.AdvReportDeleteRestriction" ), IAMEncoder.encodeHTML( reportName ) );
                    ImportUsersUtil.userAudit( IAMEncoder.encodeHTML( params.userName ), "N/A", remoteipAddress, NmsUtil.GetString( "ncm.AdvReport.deleteAudit" ), message );
                    // The unauthorized error has already been sent at this point, so the success
                    // or failure map below is not sent as well.
                    return;
                }
            }
            // 0 = equal, 8 = in
            Criteria def_report_cri = new Criteria(new Column("NCMAdvancedReports", "IS_DEFAULT"),Boolean.valueOf(false),0);
            // All ids are deleted in one call, using an "in" match on REPORTID together with the
            // non-default condition.
            Criteria criteria = new Criteria(new Column("NCMAdvancedReports", "REPORTID"),reportIDArr,8).and(def_report_cri);
            persistence.delete( criteria );
        } catch ( Exception e ) {
            LOGGER.log( Level.SEVERE, "Exception while deleting advanced report : ", e );
            msgKey = "ncm.AdvReport.delete.failure";
            isSuccessMsg = false;
            // On failure the transaction is marked for rollback. The failure message is still
            // audited and sent back below.
            NCMClientUtil.markTransactionForRollback();
        } 
        statusMessage = NmsUtil.GetString( msgKey );
        
        // Making audit for the delete operation
        ImportUsersUtil.userAudit( IAMEncoder.encodeHTML( params.userName ), "N/A", remoteipAddress, NmsUtil.GetString( "ncm.AdvReport.deleteAudit" ), statusMessage );
        details.put("statusMsg", statusMessage);
        details.put("isSuccess", isSuccessMsg);
        params.resp.sendMapResponse( params, details );
    }
    
    /**
     * Creates an advanced report, audits the outcome and sends it as the response.
     */
    public void addAdvReport ( ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception 
    {
        Map response = createAdvancedReport( params );
        // The outcome is audited whether or not creation succeeded, because the audit text is
        // taken from the returned status message.
        String remoteipAddress = ImportUsersUtil.getRemoteHost( params.request.getRemoteAddr() );
        String statusMessage = ( String )response.get("statusMsg");
        ImportUsersUtil.userAudit( IAMEncoder.encodeHTML( params.userName ), "N/A", remoteipAddress, NmsUtil.GetString( "ncm.AdvReport.addAudit" ), statusMessage );
        // The usage counter goes up on every call, including failed ones.
        UserStatisticsTracker.getInstance().addOrIncrementNCMClientStatistics("adv_report_add");
        params.resp.sendMapResponse( params, response ); 
    }

    /** 
     * Creates an advanced report.
     * The steps are:
     * Reject criteria containing XSS strings.
     * Check whether the report already exists. If yes return "ncm.AdvReportAddDuplicate".
     * Else, copy the device filter of the inventory and associate it to the report. If that fails, "ncm.AdvReportFailure" is returned.
     * Based on report type insert into the matching reports table.
     * Finally insert the selected columns and the filter_id for the report.
     */
    private Map createAdvancedReport( ApiRequestParams params ) throws Exception {
        HashMap details = new HashMap();
        String msgKey = "ncm.AdvReportAddSuccess";
        boolean isSuccessMsg = true;
        String reportName = null;
        try  {
            Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
            params.request.getParameter( "filter_type");
            reportName = params.request.getParameter( "report_name" );
            String description = params.request.getParameter( "report_desc" );
            Boolean isPublic = Boolean.valueOf( params.request.getParameter( "is_public" ) );
            String type = params.request.getParameter( "report_type" );
            // A missing or empty report_type falls back to NETWORK, which is the only type that
            // gets a row in a type-specific table.
            if (type == null || "".equals(type)) {
                type = "NETWORK";
            }
            String criteriaList = params.request.getParameter( "criteria_list" );
            if (criteriaList != null) {
                JSONArray arr = new JSONArray(criteriaList);
                // The index is advanced at the end of the body. If any one criterion has an XSS
                // string in any of its four fields, the whole request is rejected before anything
                // is written.
                for (int i = 0; i < arr.length(); ) {
                    JSONObject obj= (JSONObject)arr.get(i);
	            // getString throws if a key is missing or the entry is not an object. That
	            // exception is caught below and reported as the generic failure.
	            String field = obj.getString("column_id");
	            String value = obj.getString("value");
	            String condition = obj.getString("condition");
	            String comparator = obj.getString("comparator");
	            if(XSSUtil.detectXSS(field) || XSSUtil.detectXSS(value) || XSSUtil.detectXSS(condition) || XSSUtil.detectXSS(comparator)) {
                        isSuccessMsg = false;
                        //@ if request contains XSS string, return an error
                        details.put("statusMsg", NmsUtil.GetString( "opu.general.XSS_ATTEMPTED_EITHER_DELIBERATELY" ));
                        details.put("isSuccess", isSuccessMsg);
                        LOGGER.log(Level.SEVERE, "XSS Attempted in Add report");
                        return details; 
	            }
                    i++;
                }
            }
            // The name must be unique among all advanced reports. The check runs before any device
            // filter is created.
            if ( !RESTApiQueryUtil.getInstance().isUniqueColumn( "NCMAdvancedReports", "NAME", reportName ) ) {
                isSuccessMsg = false;
                msgKey = "ncm.AdvReportAddDuplicate";
                details.put("statusMsg", MessageFormat.format(NmsUtil.GetString( msgKey ), IAMEncoder.encodeHTML( reportName )));
                details.put("isSuccess", isSuccessMsg);
                return details;
            }
            //@ Copy filters of selected inventory into report
            Long filter_id = NCMInventoryColumnMgr.getInstance().addDeviceFilter( params );
            // A filter id of zero or less is treated as unauthorized access. The exception is
            // caught below and reported as the generic failure.
            if (filter_id <= 0L) {
                throw new NCMException("Unauthorized Access");
            }
            Row report_row = new Row( "NCMAdvancedReports" );
            report_row.set("NAME", reportName );
            report_row.set("DESCRIPTION", description );
            report_row.set("LOGIN_ID", Long.valueOf( params.csUId ) );
            report_row.set("TYPE", (type != null && !"".equals(type)) ? type : "NETWORK" );
            Timestamp timestamp = new Timestamp( new Date().getTime() );
            report_row.set( "LAST_MODIFIED_TIME", timestamp );
            report_row.set("IS_PUBLIC", isPublic);
            DataObject additional_do = persistence.constructDataObject();
            additional_do.addRow( report_row );
            // The report row is added on its own first, so that its REPORTID can be read back from
            // the same DataObject. The rows that follow all need that id.
            persistence.add( additional_do );
            DataObject additional_do1 = persistence.constructDataObject();
            Long report_id =  (Long)additional_do.getFirstValue("NCMAdvancedReports", "REPORTID");
            // Types other than NETWORK get no type-specific row, only the main report row.
            switch( type ) {
                case "NETWORK":
                    Row adv_network_do = new Row( "NCMAdvNetworkReports" );
                    adv_network_do.set("REPORTID", report_id );
                    Boolean similar_devices = Boolean.valueOf( params.request.getParameter( "similar_devices" ) );
                    // SIMILAR_DEVICES stays true only when a non-blank personality_id is also
                    // given; otherwise it is set back to false. A non-numeric personality_id makes
                    // Long.valueOf throw.
                    if (similar_devices) {
                        adv_network_do.set( "SIMILAR_DEVICES", similar_devices );
                        String personality_id = params.request.getParameter( "personality_id" );
                        if (personality_id != null && !personality_id.trim().equals("")) {
                            Long personalityId = Long.valueOf( personality_id );
                            adv_network_do.set("PERSONALITYID", personalityId );
                        } else {
                            adv_network_do.set( "SIMILAR_DEVICES", Boolean.valueOf( false ) );
                        }
                    }
                   additional_do1.addRow( adv_network_do );
            }
       
            //@ Adding Selected Columns to report
            String sel_columns = params.request.getParameter( "sel_columns" );
            // A missing sel_columns parameter makes the JSONArray constructor throw, which ends in
            // the failure message.
            JSONArray sel_cols_array = new JSONArray( sel_columns );
            List<String> column_ids = new ArrayList();
            for(int i=0;i<sel_cols_array.length();i++){
                String column_id = (String)sel_cols_array.getString(i);
                column_ids.add(column_id);
            }
            // Rows are built from the list this call returns, not from the raw ids, so ids it
            // drops get no column row.
            List <HashMap> columns_map = NCMInventoryColumnMgr.getInstance().getFilteredInvColumns(column_ids);
            for (int i=0; i<columns_map.size();i++) {
                HashMap column = columns_map.get(i);
                Row col_row = new Row("NCMAdvReportColumns");
                col_row.set("REPORTID",report_id);
                col_row.set("COLUMN_ID",column.get("id"));
                col_row.set("DISPLAY_NAME",column.get("name"));
                // ORDER is 1-based and follows the order of the returned list. For example, three
                // columns get 1, 2 and 3.
                col_row.set("ORDER",i+1);
                additional_do1.addRow(col_row);
            }
            
            //@ Adding Filters to Report
            Row report_filter_row = new Row("NCMAdvReportFilters");
            report_filter_row.set("FILTER_ID",filter_id);
            report_filter_row.set("REPORTID",report_id);
            additional_do1.addRow(report_filter_row);

            // The columns, the filter link and the network row are written together in one add.
            persistence.add( additional_do1 );
            // The grid is notified only after the writes succeed.
            NCMPushNotificationUtil.getInstance().crudAlertInstantlyNCMGrid("ADD","NCMAdvancedReports");
        } catch ( Exception e) {
            LOGGER.log( Level.SEVERE, "Exception while adding Label", e );
            msgKey = "ncm.AdvReportFailure";
            isSuccessMsg = false;
        }
        // reportName is still null if the failure happened before the parameter was read.
        details.put("statusMsg", MessageFormat.format(NmsUtil.GetString( msgKey ), IAMEncoder.encodeHTML( reportName )));
        details.put( "isSuccess", isSuccessMsg );
        return details;
    }

    /**
     * Edits an advanced report, audits the outcome and sends it as the response.
     */
    public void editAdvReport ( ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception 
    {
        HashMap response = editAdvReport( params );
        String remoteipAddress = ImportUsersUtil.getRemoteHost( params.request.getRemoteAddr() );
        String statusMessage = ( String )response.get("statusMsg");
        ImportUsersUtil.userAudit( IAMEncoder.encodeHTML( params.userName ), "N/A", remoteipAddress, NmsUtil.GetString( "ncm.AdvReport.editAudit" ), statusMessage );
        params.resp.sendMapResponse( params, response ); 
    }

    /**
     * Updates name, description and visibility of an advanced report and replaces its columns.
     * Default reports and reports the user may not access are refused.
     */
    public HashMap editAdvReport( ApiRequestParams params ) throws Exception {
        HashMap details = new HashMap();
        String msgKey = "ncm.AdvReportEditSuccess";
        boolean isSuccessMsg = true;
        String reportName = null;
        try  {
            Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
            // A missing or non-numeric report_id throws here and is reported as the generic
            // failure.
            Long report_id = new Long( params.request.getParameter( "report_id" ) );
            // Access and the default flag are both checked before any other parameter is read or
            // anything is changed.
            if ( !NCMUserMgmtUtil.getInstance().isAdvReportAllowed(report_id, params.csUId)
                    || NCMInventoryColumnMgr.getInstance().isDefaultReport(report_id) ) {
                isSuccessMsg = false;
                details.put("isSuccess", isSuccessMsg);
                details.put("statusMsg", NmsUtil.GetString( "ncm.AuthorizationRestriction" ));
                return details;
            }
            params.request.getParameter( "filter_type");
            reportName = params.request.getParameter( "report_name" );
            String description = params.request.getParameter( "report_desc" );
            Boolean isPublic = Boolean.valueOf( params.request.getParameter( "is_public" ) );
            String type = params.request.getParameter( "type" );
            if (type == null || "".equals(type)) {
                type = "NETWORK";
            }
            String criteriaList = params.request.getParameter( "criteria_list" );
            if (criteriaList != null) {
                JSONArray arr = new JSONArray(criteriaList);
                for (int i = 0; i < arr.length(); ) {
                    JSONObject obj= (JSONObject)arr.get(i);
	            String field = obj.getString("column_id");
	            String value = obj.getString("value");
	            String condition = obj.getString("condition");
	            String comparator = obj.getString("comparator");
	            // If any one criterion has an XSS string in any of its four fields, the whole edit
	            // is rejected before anything is written.
	            if(XSSUtil.detectXSS(field) || XSSUtil.detectXSS(value) || XSSUtil.detectXSS(condition) || XSSUtil.detectXSS(comparator)) {
                        isSuccessMsg = false;
                        //@ if request contains XSS string, return an error
                        details.put("statusMsg", NmsUtil.GetString( "opu.general.XSS_ATTEMPTED_EITHER_DELIBERATELY" ));
                        details.put("isSuccess", isSuccessMsg);
                        LOGGER.log(Level.SEVERE, "XSS Attempted in Add report");
                        return details; 
	            }
                    i++;
                }
            }
            // The current report is left out of the uniqueness check, so keeping its own name
            // passes.
            if ( !RESTApiQueryUtil.getInstance().isUniqueColumn( "NCMAdvancedReports", "NAME", reportName, "REPORTID", report_id ) ) {
                isSuccessMsg = false;
                msgKey = "ncm.AdvReportAddDuplicate";
                details.put("statusMsg", MessageFormat.format(NmsUtil.GetString( msgKey ), IAMEncoder.encodeHTML( reportName )));
                details.put("isSuccess", isSuccessMsg);
                return details;
            }
            Criteria criteria = new Criteria(new Column("NCMAdvancedReports", "REPORTID"), report_id, 0);
            DataObject additional_do = persistence.get( "NCMAdvancedReports", criteria );
            Row report_row = additional_do.getFirstRow( "NCMAdvancedReports" );
            report_row.set("NAME", reportName );
            report_row.set("DESCRIPTION", description );
            Timestamp timestamp = new Timestamp( new Date().getTime() );
            report_row.set( "LAST_MODIFIED_TIME", timestamp );
            report_row.set("IS_PUBLIC", isPublic);
            // This only changes the DataObject in memory. It is written to the database together
            // with the new columns further down.
            additional_do.updateRow( report_row );

            //@ Replacing Selected Columns of report
            String sel_columns = params.request.getParameter( "sel_columns" );
            JSONArray sel_cols_array = new JSONArray( sel_columns );
            List<String> column_ids = new ArrayList();
            for(int i=0;i<sel_cols_array.length();i++){
                String column_id = (String)sel_cols_array.getString(i);
                column_ids.add(column_id);
            }
            // Rows are built from the list this call returns, not from the raw ids, so ids it
            // drops get no column row.
            List <HashMap> columns_map = NCMInventoryColumnMgr.getInstance().getFilteredInvColumns(column_ids);
            for (int i=0; i<columns_map.size();i++) {
                HashMap column = columns_map.get(i);
                Row col_row = new Row("NCMAdvReportColumns");
                col_row.set("REPORTID",report_id);
                col_row.set("COLUMN_ID",column.get("id"));
                col_row.set("DISPLAY_NAME",column.get("name"));
                // ORDER is 1-based and follows the order of the returned list. For example, three
                // columns get 1, 2 and 3.
                col_row.set("ORDER",i+1);
                additional_do.addRow(col_row);
            }

            Long filter_id = NCMInventoryColumnMgr.getInstance().addDeviceFilter( params );
            // The old columns are deleted and the changes written only when a positive filter id
            // comes back.
            if (filter_id > 0L) {
                Criteria criteria1 = new Criteria(new Column("NCMAdvReportColumns", "REPORTID"), report_id, 0);
                // The existing column rows are deleted before the update, so the new rows replace
                // the old set instead of adding to it.
                persistence.delete( criteria1 );
                persistence.update( additional_do );
                // The grid is notified only after the update has been written.
                NCMPushNotificationUtil.getInstance().crudAlertInstantlyNCMGrid("ADD","NCMAdvancedReports");
            }
        } catch ( Exception e) {
            LOGGER.log( Level.SEVERE, "Exception while adding Label", e );
            msgKey = "ncm.AdvReportFailure";
            isSuccessMsg = false;
        }
        // reportName is still null if the failure happened before the parameter was read.
        details.put("statusMsg", MessageFormat.format(NmsUtil.GetString( msgKey ), IAMEncoder.encodeHTML( reportName )));
        details.put( "isSuccess", isSuccessMsg );
        return details;
    }
}
