package com.adventnet.ncm.api.impl;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.JQGridRequestParams;
import com.adventnet.ncm.api.NCMClientPropsUtil;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.report.CustomReportUtil;
import com.adventnet.ncm.client.report.ReportUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.devicemgmt.utils.EmailReportUtil;
import com.adventnet.ncm.importusers.ImportUsersUtil;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.util.EOLUtil;
import com.adventnet.ncm.util.NCMMessageUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import java.sql.Connection;
import java.sql.Timestamp;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/*
 * Handles report-related REST API requests: rendering and emailing reports, End-of-Life updates,
 * configuration change data, and creating, listing, showing and editing custom reports.
 */
public class ReportRESTApiModule extends DefaultApiHandler{

    private static final Logger LOGGER = Logger.getLogger(ReportRESTApiModule.class.getName());
	CustomReportUtil reportUtil = CustomReportUtil.getInstance();

	public HashMap getAnnotationReportPreRender(ApiRequestParams params) throws Exception{
		HashMap details = new HashMap();
		try {
			String dGroupIdStr = params.request.getParameter("DG_ID");
			if (dGroupIdStr != null) {
				// An empty DG_ID maps to group 0, while an absent DG_ID skips the group list
				// entirely.
				long dGroupID = ("".equals(dGroupIdStr)) ? 0 : Long.valueOf(dGroupIdStr);
				RESTApiQueryUtil.getInstance().updateDeviceGroupList(params.csUId, details, dGroupID);
			}

			details.put("REPORT_TIME", NCMClientUtil.getInstance().getFormatedDateString(System.currentTimeMillis()));
			String exportPDF = "/viewpdf/GenerateDGReport_PDF.pdf?&CUSTOMIZE_DATA_VIEWNAME=AnnotationReport_RTab&DEVICE_GROUP_ID=";
			details.put("EXPORT_PDF_URL", exportPDF);

			String[] exportPDFUrl = exportPDF.split("\\?");
			// The part after "?" is reused as the link query with DG_ID appended, e.g.
			// "&CUSTOMIZE_DATA_VIEWNAME=AnnotationReport_RTab&DEVICE_GROUP_ID=&DG_ID=".
			details.put("EXPORT_PDF_LINK", exportPDFUrl[1]+"&DG_ID=");
			details.put("PDF_HANDLER_VIEW", "GenerateDGReport_PDF");
			details.put("CUSTOMIZE_DATA_VIEWNAME", "AnnotationReport_RTab");
			details.put("TITLE", "Configuration Change Annotation Report");
			details.putAll(getDevicesCount(params));
		} catch (Exception e) {
			LOGGER.log(Level.SEVERE,"### Exception while rendering annotation report : ",e);
		}
		return details;
	}
	
	public void sendReportMail(ApiRequestParams params,HttpServletRequest req, HttpServletResponse res) throws Exception{
	    params.resp.sendMapResponse(params, sendReportMail(params)); 
	}
	
	public Map sendReportMail(ApiRequestParams params) throws Exception{

		HashMap details = new HashMap();
        LOGGER.log(Level.FINEST,"processEvent in NCMEmailReportViewController called");
        String msgKey = "ncm.emailReportSuccess";
        boolean isSuccessMsg = true;
        boolean  isComplianceCR = false;
        HashMap complianceCRParameterMap = new HashMap();
        String messageStr=NmsUtil.GetString("ncm.client.report.NCMEmailReportViewController.Reportemailed.msg");
        String vulReportType = null;
        HashMap jqParamsMap = new HashMap();
        try {
            String reportName = params.request.getParameter("CUSTOMIZE_DATA_VIEWNAME");
            String pdfHandlerViewName = params.request.getParameter("PDF_HANDLER_VIEW");
            // The PDF view descriptor is built up as "handler;CUSTOMIZE_DATA_VIEWNAME=name"
            // followed by comma-separated key=value pairs, so any commas inside a value would be
            // read as extra pairs.
            String pdfReportViewName = pdfHandlerViewName + ";CUSTOMIZE_DATA_VIEWNAME=" + reportName;
            String apiKey = params.request.getParameter("apiKey");
            pdfReportViewName = pdfReportViewName + ",apiKey=" + apiKey;
            String dgId = params.request.getParameter("DEVICE_GROUP_ID");
            if(dgId != null){
                pdfReportViewName = pdfReportViewName + ",DEVICE_GROUP_ID=" + dgId;
            }
            String compPolicyId = params.request.getParameter("COMPPOLICY_ID");
            if(compPolicyId != null){
                pdfReportViewName = pdfReportViewName + ",COMPPOLICY_ID=" + compPolicyId;
            }

            if(reportName.equals("ConfigChangesReport_RTab") || reportName.equals("ConfigChangeTrendReport_RTab") || reportName.equalsIgnoreCase("FvFixTrendCveReport_RTab") || reportName.equalsIgnoreCase("FvFixTrendReport_RTab")){
                String time = params.request.getParameter("TIME_DURATION");
                if(time != null && !"".equalsIgnoreCase(time)){
                    // For a custom range the start and end times are appended as separate pairs
                    // after the literal "custom"; otherwise only the preset duration is sent.
                    String urlParams = (time.equalsIgnoreCase("custom")) ? time + ",START_TIME=" + params.request.getParameter("START_TIME") + ",END_TIME=" + params.request.getParameter("END_TIME") : time;
                    pdfReportViewName = pdfReportViewName + ",TIME_DURATION=" + urlParams;
                }
            }
            String title = params.request.getParameter("TITLE");
            if(reportName.contains("FirmVul") || reportName.contains("FirmwareVulnerabilityReport_RTab")){
                String firmVulnExploit = params.request.getParameter("EXPLOIT");
                    if(firmVulnExploit != null){
                        pdfReportViewName = pdfReportViewName + ",EXPLOIT=" + firmVulnExploit;
                    }
                    String firmVulnSev = params.request.getParameter("SEVERITY");
                    if(firmVulnSev != null){
                        // Commas in the severity list are changed to hyphens so the list survives
                        // the comma-separated descriptor, e.g. "High,Critical" becomes
                        // "High-Critical".
                        firmVulnSev = firmVulnSev.replaceAll(",", "-");
                        pdfReportViewName = pdfReportViewName + ",SEVERITY=" + firmVulnSev;
                    }
				
                    vulReportType = params.request.getParameter("vulReportType");
                if(vulReportType != null){
                    pdfReportViewName = pdfReportViewName + ",vulReportType=" + vulReportType;
                    title = RESTApiQueryUtil.getInstance().updateFirmVulnFileName(vulReportType, null);
                }
            } else if(reportName.equalsIgnoreCase("FvFixTrendCveReport_RTab")) { 
                pdfReportViewName = pdfReportViewName + ",CVEID=" + params.request.getParameter("CVEID");
            } else if(reportName.equals("AnnotationReport_RTab")){
                // The annotation report needs grid options for its CSV content, which requires the
                // request parameters to be the JQGrid subtype; any other subtype throws
                // ClassCastException and is reported as a mail failure.
                JQGridRequestParams jqParams = (JQGridRequestParams)params;
                jqParamsMap.put("jqParamsMap", (HashMap)RESTApiQueryUtil.getInstance().getCSVReportOption(jqParams));
            }else if(reportName.equals("BackupStatusReport_RTab")){
                String filterValue = params.request.getParameter("FILTER_VALUE");
                if(filterValue != null){
                    // The same comma-to-hyphen swap is applied here so a multi-value filter stays
                    // a single descriptor entry.
                    filterValue = filterValue.replaceAll(",", "-");
                    pdfReportViewName = pdfReportViewName + ",FILTER_VALUE=" + filterValue;
                }
            }
            LOGGER.log(Level.FINEST,"ViewName is : " +reportName+" Title is : "+title);
            String fromAddress = NCMClientUtil.getInstance().getDefaultFromAddress();
            // TO_ADDRESS is required; when it is missing, the NullPointerException is caught below
            // and reported as a mail-settings failure.
            String toAddrStr = params.request.getParameter("TO_ADDRESS").trim();
            ArrayList toAddresses=new ArrayList();
            StringTokenizer strTok = new StringTokenizer(toAddrStr, ",");
            while(strTok.hasMoreTokens()){
                toAddresses.add(strTok.nextToken());
            }

            ArrayList ccList=new ArrayList();
            String subject = title;
            String message = MessageFormat.format(NmsUtil.GetString("ncm.client.report.NCMEmailReportViewController.mailbodymsg"), NCMMessageUtil.getInstance().getProductName());
            LOGGER.log(Level.FINEST,"From Address is : " +fromAddress+" Subject is : "+subject+" Message is : "+message);
            boolean deletePDF = Boolean.TRUE;
            String savePdfStr = NCMClientPropsUtil.getInstance().getClientPropertyValue("ncm.report.saveAfterEmail");
	    try{
                if (savePdfStr == null) {
                    savePdfStr = "false";
                }
		// Unless ncm.report.saveAfterEmail is set to "true", the generated PDF is deleted after
		// mailing; a missing property counts as false.
		deletePDF = !Boolean.valueOf(savePdfStr);
	    }catch(Exception ee){
                LOGGER.log(Level.SEVERE,"Exception while retrieving ncm.report.deletePDFMail",ee);
	    }
            // isComplianceCR is never set to true in this method, so the compliance branch and its
            // empty parameter map are not reached from here.
            if(!isComplianceCR){
                if(reportName.equals("AnnotationReport_RTab")){
                    EmailReportUtil.getInstance().sendEmailWithPdfAttachment(fromAddress, toAddresses, ccList, subject, message, pdfReportViewName,title,deletePDF,Long.valueOf(params.userId),jqParamsMap,false);
                }else{
                    EmailReportUtil.getInstance().sendEmailWithPdfAttachment(fromAddress, toAddresses, ccList, subject, message, pdfReportViewName,title,deletePDF,Long.valueOf(params.userId));
                }
            }else{
                pdfReportViewName = "NCMComplianceCustomReportsView";
                EmailReportUtil.getInstance().sendEmailWithPdfAttachment(fromAddress, toAddresses, ccList, subject, message, pdfReportViewName,title,deletePDF,Long.valueOf(params.userId),complianceCRParameterMap);
            }
        }catch (Exception e) {
            isSuccessMsg = false;
            msgKey = NCMClientUtil.removeSuccessWithFailure(msgKey);
            LOGGER.log(Level.SEVERE, "Exception in sending report through email",e);
            // The failure key is overwritten here, so the result of removeSuccessWithFailure is
            // not used in the response.
            msgKey = "ncm.emailFailedCheckMailSettings";
            details.put("messageStr", messageStr);
         }
		details.put("isSuccess",isSuccessMsg);
        details.put("statusMsg",NmsUtil.GetString(msgKey));

		// The audit entry is written only after a successful send, and its file name uses the
		// vulnerability report type when one was given.
		if(isSuccessMsg){
			String auditType = "Report Generated";
			String viewName = params.request.getParameter("CUSTOMIZE_DATA_VIEWNAME");
			String fName = RESTApiQueryUtil.getInstance().fileNameforReport(viewName);
			if(vulReportType != null){
				fName = RESTApiQueryUtil.getInstance().updateFirmVulnFileName(vulReportType, viewName);
			}
			String auditDesc = "Report - "+fName+" - Mail";
			String remoteipAddress = ImportUsersUtil.getRemoteHost(params.request.getRemoteAddr());
			ImportUsersUtil.userAudit(params.csUName, "N/A", remoteipAddress, auditType, auditDesc);
		}
		return details;
	}

	public void updateEOL(ApiRequestParams params,HttpServletRequest req, HttpServletResponse res) throws Exception{
		params.resp.sendMapResponse(params, updateEOL(params)); 
	}

	public Map updateEOL(ApiRequestParams params) throws Exception{
		HashMap details = new HashMap(); 
		boolean isSuccess = true;
		// The shared status moves from "inprogress" to "completed" and then back to null within
		// this call, and it is reset even when the fetch fails because the exception is caught.
		EOLUtil.creatorConnectionStatus = "inprogress";
		try {
			EOLUtil.getJSONArrayFromCreator();
		}catch(Exception e) {
			isSuccess = false;
            LOGGER.log(Level.SEVERE, e.toString());
		}
		EOLUtil.creatorConnectionStatus = "completed";
		if(isSuccess) { 
			// The generation time is reported only on success, since a failed fetch leaves the
			// previous reportGenerationDate in place.
			details.put("EOLGeneratedTime", EOLUtil.reportGenerationDate);
		}
		EOLUtil.creatorConnectionStatus = null;
		details.put("isSuccess",isSuccess);
		return details;
	}

	public void exeConfigChangeInnerData(ApiRequestParams params,HttpServletRequest req, HttpServletResponse res) throws Exception{
		params.resp.sendMapResponse(params, configChangeInnerData(params)); 
	}
	
	public Map configChangeInnerData(ApiRequestParams params) throws Exception{

		ReportUtil reportUtil = ReportUtil.getInstance();
		Criteria resourceCriteria = RESTApiQueryUtil.getInstance().criteriaReportRes(params);
		ArrayList usrAuditList=new ArrayList();
		Map<String, Object> usrAuditMap = new HashMap<String, Object>();

		// A request attribute takes precedence over the parameter, so a forwarding caller can
		// supply the range without altering the query string.
		String timeDuration = (String) params.request.getAttribute("TIME_DURATION");
		if (timeDuration == null) {
			timeDuration = params.request.getParameter("TIME_DURATION");
		}
		Properties prop = reportUtil.getConfigFileTableProperties(); 
		// The time column comes from the config-file table properties, so the same range filter is
		// applied both to the changed-device lookup and to each per-device change count below.
		String tableName = prop.getProperty("TIME_CRITERIA_TABLE_NAME");
		String columnName = prop.getProperty("TIME_CRITERIA_COLUMN_NAME");
		// TIME_DURATION must hold at least two comma-separated epoch-millisecond values, start
		// then end, e.g. "1700000000000,1700086400000"; one value throws
		// ArrayIndexOutOfBoundsException and a null value throws NullPointerException, both before
		// any connection is opened.
		String[] values = timeDuration.split(",");

		long startTime = new Long(values[0]);
		long endTime = new Long(values[1]);
		Criteria timeCriteria=new Criteria(new Column(tableName, columnName), new Timestamp(startTime),5);
		timeCriteria = timeCriteria.and(new Criteria(new Column(tableName, columnName), new Timestamp(endTime),7));

		DataObject changedDO = reportUtil.getConfigChangedDevicesDO(resourceCriteria,timeCriteria);
		List changedlist = reportUtil.constructResourceList(changedDO);
		// The result set is restricted to devices that had at least one config change in the
		// range; an empty changed list yields an IN-criteria with no values.
		resourceCriteria = new Criteria(new Column("NCMDevices", "RESOURCEID"), changedlist.toArray(new Long[changedlist.size()]), 8);

		RelationalAPI relapi = RelationalAPI.getInstance();
		Connection conn = null;
		DataSet ds = null;
		SelectQueryImpl query = null;
		try {
			conn = relapi.getConnection();
			query = RESTApiQueryUtil.getInstance().getConfigNoChangesReportQuery();
			query.setCriteria(resourceCriteria);
			ds = relapi.executeQuery(query, conn);

			while(ds.next()) {
				ArrayList tusrAuditList=new ArrayList();
				HashMap tusrAuditMap = new HashMap();
				tusrAuditMap.put("id", ds.getValue("RESOURCEID"));
				tusrAuditList.add(ds.getValue("RESOURCEID"));
				tusrAuditList.add(ds.getValue("RESOURCENAME"));
				tusrAuditList.add(ds.getValue("DISPLAYNAME"));
				tusrAuditList.add(ds.getValue("MODEL"));
				// The second argument selects the change kind, 0 for the authorized count and 1
				// for the unauthorized count; both reuse timeCriteria so the counts match the
				// window used to pick the devices.
				long authChangeCnt = RESTApiQueryUtil.getInstance().getDeviceConfigChangesCount((Long)ds.getValue("RESOURCEID"),0,timeCriteria);
				long unAuthChangeCnt = RESTApiQueryUtil.getInstance().getDeviceConfigChangesCount((Long)ds.getValue("RESOURCEID"),1,timeCriteria);
				tusrAuditList.add(authChangeCnt);
				tusrAuditList.add(unAuthChangeCnt);
				String opstat = NmsUtil.GetString("jsp.commonstr.NA");
				String optype = NmsUtil.GetString("jsp.commonstr.NA");
				// Operation status and type are only shown when both are present; otherwise both
				// cells fall back to the localized NA string so the pair stays consistent.
				if((ds.getValue("OPERATIONSTATUS") != null) && (ds.getValue("OPERATIONTYPE") != null)) {
					opstat = (String)ds.getValue("OPERATIONSTATUS");
					optype = (String)ds.getValue("OPERATIONTYPE");
				}

				// Status and type are packed into one cell joined by a double underscore, e.g.
				// "Backup__Success", so the grid receives them as a single column.
				tusrAuditList.add(optype+"__"+opstat);
				NCMEEUtil.getInstance().addProbeNameToGridList(tusrAuditList, ds.getValue("RESOURCEID").toString());

				tusrAuditMap.put("cell", tusrAuditList);
				usrAuditList.add(tusrAuditMap);
			}
			usrAuditMap.put("rows", usrAuditList);
		}
		catch (Exception e) {
			LOGGER.log(Level.SEVERE, "Exception is:", e);
			// On any query failure the map is returned without a "rows" key rather than with an
			// empty list; the finally block still closes the data set and connection.
			return usrAuditMap;
		}
		finally {
			NCMServerUtil.closeDataSet(ds);
			NCMServerUtil.closeConnection(conn);
		}
		return usrAuditMap;
	}

	public void getDevicesAndColumnsOfDevType(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception{
		HashMap toReturn = new HashMap();
		String devTypeID = params.request.getParameter("TYPEID");

		// TYPEID must be numeric; the devices are filtered by this user's accessible resources
		// while the column names are returned for the type regardless.
		Map devMap = reportUtil.getDevicesOfSpecificDevTypes(Long.valueOf(devTypeID));
		if(!devMap.isEmpty()){
			ArrayList devList = new ArrayList();
			HashMap map = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.userId);

			// keep only the devices this user may access
			for (Object resId : devMap.keySet()) {
				if (map.containsKey(resId)) {
					devList.add(devMap.get(resId));
				}
			}
			toReturn.put("devices",devList);

		}else{
			toReturn.put("devices",new ArrayList<>());
		}
		toReturn.put("columnNames",reportUtil.getColumnsOfHardwareCustomReports(Long.valueOf(devTypeID)));
		params.resp.sendMapResponse(params,toReturn);
	}

	public void getListOfCustomReports(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception{
		params.resp.sendMapResponse(params, reportUtil.getAllCustomReportDetailsMap(params));
	}

	public void showCustomReportDetails(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception{
		String reportID = params.request.getParameter("REPORTID");
		List<Properties> reportList = reportUtil.getReportDefintions(Long.valueOf(reportID));
		HashMap details = new HashMap();

		if(!reportList.isEmpty()){
			Properties prop = reportList.get(0);
            String selectedDev = null;
			String reportOption = (String)prop.get("reportoption");
			// For device-based reports the stored device list is reduced to the devices the
			// current user may access; for group-based reports the devices come from the group as
			// resolved for this user.
			if(reportOption.equalsIgnoreCase("Device")){
				selectedDev = retainAccessibleDevices(params, (String)prop.get("selecteddevices"));
			}else {
				String deviceGroup = (String)prop.get("selecteddevicegroup");
				List<Map> devGroupList = reportUtil.getAllDeviceGroups(Long.valueOf(deviceGroup), null,params.userId);
				// The first group returned for the stored id is used, so an empty group list
				// throws IndexOutOfBoundsException.
				Long devGroupID = (Long)devGroupList.get(0).get("groupID");
				Properties props = reportUtil.getAssociatedDevicesForDeviceGroup(devGroupID, params.userId);
				Map devMap = (Map)props.get("devices");
				Set keySet = devMap.keySet();
				if (!keySet.isEmpty()) {
					Object[] arrObj = keySet.toArray();
					selectedDev = NCMServerUtil.ObjectArrayToString(arrObj);
				}
			}

			if("network_report".equalsIgnoreCase((String)prop.get("reporttype"))){
				Long personalityID = Long.valueOf((String)prop.get("devicetype"));
				String deviceType = reportUtil.getPersonalityName(personalityID);
				// A missing personality name is recorded as a failure status, but report details
				// are still gathered and added afterwards.
				if(deviceType==null){
					details.put("isSuccess", false);
					details.put("statusMsg", "ncm.customreports.deviceType_NA");
				}
				String tableName = reportUtil.getDevTypeSpecificTableName(personalityID);
				String columns = (String)prop.get("selectedreportcolumns");
				LOGGER.log(Level.SEVERE,"DeviceType  = "+deviceType+" ,PersonalityID = "+personalityID+" ,TableName = "+tableName+" SelectedDevices = "+selectedDev);
				details.putAll(reportUtil.getNetworkCustomReportDetails(params,tableName, columns, selectedDev));
			}else{
				Properties complianceIdsProp = reportUtil.getCustomReportComplianceDetails(prop,"ID");
				details.putAll(reportUtil.getComplianceCustomReportDetails(params,selectedDev,complianceIdsProp));
			}
		}
		params.resp.sendMapResponse(params,details);
	}

	/**
	 * Returns the accessible ids from a comma-separated list with blanks skipped, e.g. "5, 7,,9"
	 * with access to 5 and 9 becomes the string form of [5, 9]; it returns null when the input is
	 * null or nothing is accessible, and a non-numeric token throws NumberFormatException.
	 */
	private String retainAccessibleDevices(ApiRequestParams params, String selectedDev) throws Exception{
		if (selectedDev == null) {
			return null;
		}
		HashMap map = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.userId);
		List<Object> accessible = new ArrayList<Object>();
		StringTokenizer strTok = new StringTokenizer(selectedDev, ",");
		while (strTok.hasMoreTokens()) {
			String token = strTok.nextToken().trim();
			if (token.isEmpty()) {
				continue;
			}
			Long resId = Long.valueOf(token);
			if (map != null && map.containsKey(resId)) {
				accessible.add(resId);
			}
		}
		return accessible.isEmpty() ? null : NCMServerUtil.ObjectArrayToString(accessible.toArray());
	}

	public void addNewCustomReport(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception{
		Map toReturn = new HashMap();
		boolean isSuccess = true;
		boolean isAdded = reportUtil.addCustomReportInfo(params.request, params.userId, params.csUName);

		if(isAdded){
			toReturn.put("statusMsg",NmsUtil.GetString("Report has been successfully added"));
		}else{
			toReturn.put("statusMsg",NmsUtil.GetString("Unable to add report. Report addition failed"));
			isSuccess = false;
		}
		toReturn.put("isSuccess",isSuccess);
		params.resp.sendMapResponse(params, toReturn);
	}

	public void editCustomReport(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception{
		params.resp.sendMapResponse(params,reportUtil.customReportPreRenders(params));
	}
}
