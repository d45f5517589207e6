package com.adventnet.ncm.api.impl;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.me.opmanager.server.api.APIUtil;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.JQGridRequestParams;
import com.adventnet.ncm.api.NCMPushNotificationUtil;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.report.CustomReportUtil;
import com.adventnet.ncm.client.report.NCMReportCSVGenerator;
import com.adventnet.ncm.client.report.ScheduleReportPdfGenerator;
import com.adventnet.ncm.importusers.ImportUsersUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMReportsQueryUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ReportRESTApiModule extends DefaultApiHandler
{
	private static final Logger LOGGER = Logger.getLogger(ReportRESTApiModule.class.getName());

	CustomReportUtil reportUtil=CustomReportUtil.getInstance();

	/**
	 * Updates a custom report from the request parameters and always answers with a map holding
	 * "statusMsg" and "isSuccess".
	 */
	public void updateCustomReport(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		@SuppressWarnings("rawtypes")
		Map toReturn = new HashMap();

		boolean isSuccess = true;
		// The new definition is added first, and the existing one is deleted only once the add has
		// succeeded, so a failed add leaves the stored report as it was.
		boolean isAdded = CustomReportUtil.addCustomReportInfo(params.request, params.userId, params.userName);
		if(isAdded)
		{
			// Success is reported only when both the add and the delete succeed. A failed delete
			// still reports failure, even though the new definition has already been added.
			boolean isDeleted = CustomReportUtil.deleteCustomReportInfo(params.request);
			if(isDeleted){
				toReturn.put("statusMsg", NmsUtil.GetString("Report has been successfully updated"));
			} else {
				toReturn.put("statusMsg", NmsUtil.GetString("Unable to update report. Report updation failed"));
				isSuccess = false;
			}
		} else {
			toReturn.put("statusMsg", NmsUtil.GetString("Unable to update report. Report updation failed"));
			isSuccess = false;
		}
		toReturn.put("isSuccess", isSuccess);
		params.resp.sendMapResponse(params, toReturn);
	}

	/**
	 * Deletes the custom report identified by the request and answers with "statusMsg" and
	 * "isSuccess".
	 */
	public void deleteCustomReport(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		@SuppressWarnings("rawtypes")
		Map toReturn = new HashMap();

		boolean isSuccess = true;
		boolean isDeleted = CustomReportUtil.deleteCustomReportInfo(params.request);
		if(isDeleted){
			toReturn.put("statusMsg", NmsUtil.GetString("Report has been successfully deleted"));
		} else {
			toReturn.put("statusMsg", NmsUtil.GetString("Unable to delete report. Report deletion failed"));
			isSuccess = false;
		}
		toReturn.put("isSuccess", isSuccess);
		params.resp.sendMapResponse(params, toReturn);
	}

	/**
	 * generates pdf of a report on the server
	 *
	 * @param   request - request carrying the report parameters
	 * @param   title - name of the file on server and title of the pdf
	 * @return  path of the pdf generated, or null if it cannot be placed in the report directory
	 */
	public String reportPDFCreator(HttpServletRequest request, String title) throws Exception
	{
		String FS = System.getProperty("file.separator");
		String pdfParentDirectory = NCMServerUtil.SERVER_HOME + FS + "schedule_results" + FS + "report";
		String viewName = "NCMGenerateReportView"; //NO I18n

		final SimpleDateFormat df = new SimpleDateFormat("MMM_d_H_mm_ss");
		// Spaces and both slash characters become underscores, so the title cannot add directory
		// levels. For example, "Config Report/A" becomes "Config_Report_A".
		title = title.replace(" ", "_").replace("/","_").replace("\\", "_");

		// The name is the title plus a timestamp, such as "Config_Report_Jan_5_14_03_09.pdf". The
		// pattern has no year and only one-second resolution, so two calls with the same title in
		// the same second share one file name.
		String fname = title + "_" + df.format(new Date()) + ".pdf";
		final File pdfFileHome = new File(pdfParentDirectory);
		if(!pdfFileHome.exists()){
			pdfFileHome.mkdirs();
		}

		String pdfFileName = pdfFileHome.getAbsolutePath() + FS + fname;
		// Resolving the canonical path turns any ".." or link left in the name into a real
		// location, so the prefix check below compares actual locations.
		pdfFileName = new File(pdfFileName).getCanonicalPath();

		// Writing happens only when the resolved path stays under the report directory. Otherwise
		// null is returned and no file is created.
		if (pdfFileName != null && pdfFileName.startsWith(pdfParentDirectory)) {

			File f = new File(pdfFileName);
			String filePath = f.toString();
			FileOutputStream fos = null;
			try{
				// The stream is closed in the finally block, whether PDF generation succeeds or
				// throws.
				fos = new FileOutputStream(f);

				ScheduleReportPdfGenerator pdfGen=new ScheduleReportPdfGenerator();
				pdfGen.generatePDF(viewName, request, fos);
			}finally{
				if(fos!=null){
					fos.close();
				}
			}
			return filePath;
		} else {
			return null;
		}
	}

	/**
	 * download report to PDF
	 * @param   params - CUSTOMIZE_DATA_VIEWNAME and grid options from UI necessary to identify report
	 * @param   request
	 * @param   response - pdf generated as output stream to user
	 */
	public void NCMReportPDFGenerator(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		OutputStream responseOutputStream = null;
		String viewName = request.getParameter("CUSTOMIZE_DATA_VIEWNAME");
		Long currTime = System.currentTimeMillis();
		// Firmware vulnerability reports register a push channel keyed by currTime. The same key
		// is used at the end of this method to tell the client to re-enable its export icons, so
		// both calls must use the same currTime value.
		if(NCMReportsQueryUtil.isFvReport(viewName)) {
			NCMPushNotificationUtil.getInstance().registerNCMNotificationByContext(request, String.valueOf(currTime), NCMPushNotificationUtil.sessionContext);
		}

		try {
			String fname = RESTApiQueryUtil.getInstance().fileNameforReport(viewName);
			// These four firmware vulnerability views take their download name from the
			// "vulReportType" parameter instead of the view name.
			if (viewName.equalsIgnoreCase("FirmwareVulnerabilityReport_RTab") || viewName.equalsIgnoreCase("FirmVulCveReport_RTab") || viewName.equalsIgnoreCase("FirmVulDeviceReport_RTab") || viewName.equalsIgnoreCase("FirmVulVersionReport_RTab")) {
				fname = RESTApiQueryUtil.getInstance().updateFirmVulnFileName(request.getParameter("vulReportType"), viewName);
			}
			JQGridRequestParams jqParams=((JQGridRequestParams) params);
			HashMap jqParamsMap = (HashMap) RESTApiQueryUtil.getInstance().getCSVReportOption(jqParams);
			// The PDF generator reads the grid options from this request attribute, so it must be
			// set before reportPDFCreator is called.
			request.setAttribute("jqParamsMap", jqParamsMap);
			String path = null;

			try {
				// The view name is used as the title of the server-side file. The download name
				// sent to the user comes from fname instead.
				path = reportPDFCreator(request, viewName);
				if(path == null) {
		     			LOGGER.log(Level.SEVERE,"### PDF generation is not possible in the specified location. Invalid value may be specified in title attribute");
					return;
				}
			} catch(Exception e) {
				LOGGER.log(Level.SEVERE,"### Exception while generating PDF : ", e);
			}

			File file = new File(path);
			final SimpleDateFormat df = new SimpleDateFormat("MMM_d_H_mm_ss");
			// Any whitespace becomes an underscore. URL encoding then makes the remaining
			// characters fit for the Content-Disposition header.
			String file_on_server = fname.replaceAll("\\s","_") + "_" + df.format(new Date()) + ".pdf";
			file_on_server = URLEncoder.encode(file_on_server, "UTF-8");
			responseOutputStream = params.response.getOutputStream();
			// In MSP and RMM editions, a null output stream is answered with an authorization
			// message instead of the file.
			if(responseOutputStream == null &&  (NmsUtil.isMSPEdition || NmsUtil.isRMMEdition)){
				Map<String,Object> resultMap = new HashMap<String,Object>();
				resultMap.put("statusMsg",NmsUtil.GetString("ncm.AuthorizationRestriction"));
				resultMap.put("isSuccess", false);
				params.resp.sendMapResponse(params, resultMap);
				return;
			}

			FileInputStream fileInputStream = null;
			params.response.setContentType("application/pdf");
			params.response.addHeader("Content-Disposition", "attachment; filename=" + file_on_server);
			// The length is cast to int, so the header is only correct for files under 2 GB.
			params.response.setContentLength((int) file.length());

			try {
				String auditType = "Report Generated";
				String auditDesc = "Report - "+ fname + " - PDF";
				String remoteipAddress = ImportUsersUtil.getRemoteHost(params.request.getRemoteAddr());
				ImportUsersUtil.userAudit(params.csUName, "N/A", remoteipAddress, auditType, auditDesc);
				fileInputStream = new FileInputStream(file);
				int bytes;
				// The file is copied one byte at a time. The audit entry above is written before
				// copying starts, so it is recorded even if the copy fails.
				while ((bytes = fileInputStream.read()) != -1) {
					responseOutputStream.write(bytes);
				}
			}
			finally {
				if(fileInputStream != null) {
					fileInputStream.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Re-enable the export icons on the client for firmware vulnerability reports
		try {
			if(NCMReportsQueryUtil.isFvReport(viewName)) {
				HashMap json = new HashMap();
				NCMPushNotificationUtil.getInstance().alertInstantlyByContext("enableFvExportIcons", json, String.valueOf(currTime));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * used for extracting report type for given report id
	 * @param   reportId
	 * @return  reportType - e.g. network_report
	 */
	public String getCustomReportTypeforId(Long reportId) throws Exception{
		// Looks up the report definition by its primary key REPORTID and returns its REPORTTYPE
		// column.
		Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
		Row row = new Row("NCMCustomReportDefinition");
		row.set("REPORTID", reportId);
		DataObject dobj = persistence.get("NCMCustomReportDefinition",row);
		return (String) dobj.getFirstValue("NCMCustomReportDefinition", "REPORTTYPE");
	}

	/**
	 * used for generating map of details of a column for jqgrid
	 * @param   name/index - colName/index of column
	 * @param   hidden
	 * @param   width - width of column
	 * @param   formatter
	 * @param   sortable
	 * @param   searchable
	 * @param   searchType
	 * @param   className
	 * @result  map of Column Details
	 */

	public Map getColumnDetailsMap(String name,String index,boolean hidden,int width,String formatter,boolean sortable,boolean searchable,String searchType,String className){
		HashMap map = new HashMap();
		map.put("name", name);
		map.put("index", index);
		map.put("hidden", hidden);
		// A width of 0 or less leaves "width" out of the map, so the grid uses its default width.
		// Empty or blank formatter, search type and class values are left out in the same way.
		if(width>0){
			map.put("width", width);
		}
		if(formatter!=null && !formatter.trim().equalsIgnoreCase("")){
			map.put("formatter", formatter);
		}
		map.put("sortable", sortable);
		map.put("search", searchable);
		if(searchType!=null && !searchType.trim().equalsIgnoreCase("")){
			map.put("searchtype", searchType);
		}
		if(className!=null && !className.trim().equalsIgnoreCase("")){
			map.put("classes", className);
		}
		return map;
	}

	/**
	 * used for generating list of column names and model list required for the jqgrid of a custom report
	 * @param   params - REPORTID of the custom report
	 * @return  colNamesList - names of columns
	 * @return	colModelList - model of the columns
	 */
	public void getCustomReportColNameandModels(ApiRequestParams params,HttpServletRequest request,HttpServletResponse response) throws Exception
	{
		HashMap details = new HashMap();
		boolean isSuccess = Boolean.TRUE;
		try{

			// A missing or non-numeric REPORTID throws here. The catch block below then sends
			// isSuccess as false with no column data.
			Long reportID = Long.valueOf(params.request.getParameter("REPORTID"));
			String reportType = getCustomReportTypeforId(reportID);
			String gridId = "";
			String apiUrl = "/client/api/json/ncmreports/showCustomReportDetails";
			List colNameList = new ArrayList();
			List colModelList = new ArrayList();
			Map colNamesAndModel = new HashMap();
			// The first column is hidden and unnamed, and the host name always comes second. Every
			// name added must be paired with a model added at the same position.
			colNameList.add("");
			colModelList.add(getColumnDetailsMap("", "", Boolean.TRUE, 0, null, Boolean.FALSE,Boolean.FALSE, null, null));
			colNameList.add(NmsUtil.GetString("jsp.commonstr.HostName"));
			colModelList.add(getColumnDetailsMap("hostName", "hostName", Boolean.FALSE, 0, null, Boolean.FALSE, Boolean.FALSE, null, null));

			details.put("reportType", reportType);
			if("network_report".equals(reportType)){
				List selectedRepCols = reportUtil.getCustomReportSelColsforId(reportID);
				// A null column list ends the request early with a "device type not available"
				// message.
				if(selectedRepCols == null) {
					details.put("isSuccess", false);
					details.put("statusMsg", NmsUtil.GetString("ncm.customreports.DeviceTypeNA"));
					params.resp.sendMapResponse(params, details);
					return;
				}
				gridId = "NetworkReportGrid";
				// Sorting keeps the column order the same on every request, whatever order the
				// stored selection has.
				Collections.sort(selectedRepCols);
				for(int i=0; i<selectedRepCols.size(); i++){
					String colName = (String)selectedRepCols.get(i);
					colNameList.add(colName);
					colModelList.add(getColumnDetailsMap(colName, colName, Boolean.FALSE, 0, null, Boolean.FALSE, Boolean.FALSE, null, null)); 
				}
			}
			else{
				// Any report type other than "network_report" is shown as a compliance grid with
				// fixed severity count columns.
				gridId = "ComplianceReportGrid";
				colNameList.add(NmsUtil.GetString("jsp.commonstr.Critical"));
				colModelList.add(getColumnDetailsMap("critical", "critical", Boolean.FALSE, 0, null, Boolean.FALSE, Boolean.FALSE, null, null));
				colNameList.add(NmsUtil.GetString("jsp.commonstr.Major"));
				colModelList.add(getColumnDetailsMap("major", "major", Boolean.FALSE, 0, null, Boolean.FALSE, Boolean.FALSE, null, null));
				colNameList.add(NmsUtil.GetString("jsp.commonstr.Warning"));
				colModelList.add(getColumnDetailsMap("warning", "warning", Boolean.FALSE, 0, null, Boolean.FALSE, Boolean.FALSE, null, null));
				colNameList.add(NmsUtil.GetString("jsp.commonstr.Compliant"));
				colModelList.add(getColumnDetailsMap("compliant", "compliant", Boolean.FALSE, 0, null, Boolean.FALSE, Boolean.FALSE, null, null));
			}
			details.put("id", gridId);
			details.put("apiUrl", apiUrl);
			details.put("remote", Boolean.TRUE);
			details.put("dataUrl", "");
			details.put("colNamesList", colNameList);
			details.put("colModelList", colModelList);
		}
		catch(Exception e){
			isSuccess = Boolean.FALSE;
			e.printStackTrace();
		}
		details.put("isSuccess", isSuccess);
		params.resp.sendMapResponse(params, details);
	}

	/**
	 * used for extracting time range from request Params for generating CSV
	 * @param   request
	 * @return	TimeComponentDetailsMapforCSV
	 */

	public Map getTimeComponentDetailsMapforCSV(HttpServletRequest request) throws Exception
	{
		final String DEFAULT_PREDEFINED_TIME = "last_7_days";

		String time = request.getParameter("TIME_DURATION");

		// A missing TIME_DURATION falls back to "last_7_days".
		time = time == null ? DEFAULT_PREDEFINED_TIME : time;

		HashMap map = new HashMap();

		// "custom" in any letter case uses the raw START_TIME and END_TIME parameters. Any other
		// value is passed on as a predefined range name.
		if("custom".equalsIgnoreCase(time)) {
			map.put("IS_PREDEFINED", Boolean.FALSE);

			map.put("START_TIME", request.getParameter("START_TIME"));
			map.put("END_TIME", request.getParameter("END_TIME"));
		}
		else {
			map.put("IS_PREDEFINED", Boolean.TRUE);
			map.put("PREDEFINED_TIME", time);
		}
		return map;
	}

	/**
	 * Create CSV file of a report from the download icon
	 * @param   request - specifies details as to what time period and what report should be exported
	 * @param   response - used by Servlet to generate CSV file for the download
	 * @throws  Exception
	 */
	public void NCMReportCSVGenerator(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception
	{
		String viewName = params.request.getParameter("CUSTOMIZE_DATA_VIEWNAME"); //No I18N

		try {
			String fname = RESTApiQueryUtil.getInstance().fileNameforReport(viewName);
			SimpleDateFormat df = new SimpleDateFormat("MMM_d_H_mm_ss");
			// Only spaces are replaced here; the PDF path replaces all whitespace.
			String file_on_server= fname.replace(" ","_") + "_" +  df.format(new Date()) + ".csv"; //No I18N
			file_on_server = URLEncoder.encode(file_on_server, "UTF-8");

			NCMReportCSVGenerator csvGen = new NCMReportCSVGenerator();
			OutputStream os = response.getOutputStream();
			if(os == null &&  (NmsUtil.isMSPEdition || NmsUtil.isRMMEdition)) {
				Map<String,Object> resultMap = new HashMap<String,Object>();
				resultMap.put("statusMsg",NmsUtil.GetString("ncm.AuthorizationRestriction"));
				resultMap.put("isSuccess", false);
				params.resp.sendMapResponse(params, resultMap);
				return;
			}
			response.setHeader("Pragma","public");//No I18N
			response.setHeader("Cache-Control","max-age=0");//No I18N
			response.setHeader("Content-Disposition","attachment; filename=" + file_on_server);        //No I18N

			FileInputStream inputStream = null;
			JQGridRequestParams jqParams=((JQGridRequestParams) params);
			HashMap csvDetailsMap=new HashMap();
			try {
				LOGGER.fine("Going to generate CSV Report-->" + params + " Opened outputStream");//No I18N
				csvDetailsMap = (HashMap) RESTApiQueryUtil.getInstance().getCSVReportOption(jqParams);
				// Custom reports need REPORTID. Without it, the method returns before anything is
				// written to the already-opened stream.
				if (viewName.equals("CustomReports_RTab")) {
					if (params.request.getParameter("REPORTID") == null) {
						LOGGER.fine("Exception in Creating CSV of CUSTOMREPORTS.. NO REPORTID FOUND IN PARAMS..");//No I18N
						return;
					}
					Long reportId = Long.valueOf(params.request.getParameter("REPORTID"));
					String[] resIds = getSelectedDevicesOfCustomReports(request, reportId);
					// When no devices are selected, no device criteria is set.
					Criteria cri = (resIds == null || resIds.length <= 0) ? null : new Criteria(new Column("NCMDevices", "RESOURCEID"), resIds, 8);
					// For users who are not on the admin server, the selected devices are narrowed
					// to the resources that user can access. This narrowing happens only when
					// device criteria exist.
					if(!NCMUserMgmtUtil.getInstance().isAdminServer(APIUtil.getInstance().getLoginId())){
						Map resourceMap = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(APIUtil.getInstance().getLoginId());
						Criteria cri2 = new Criteria(new Column("NCMDevices", "RESOURCEID"), resourceMap.keySet().toArray(), 8);
						if(cri!=null && cri2!=null){
							cri=cri.and(cri2);
						}
					}
					csvDetailsMap.put("RES_CRITERIA", cri);

					ArrayList<Properties> reportList = (ArrayList<Properties>) CustomReportUtil.getReportDefintions(reportId);
					// A report with no stored definition ends the request without writing any CSV
					// content.
					if (reportList.isEmpty()) {
						LOGGER.log(Level.ALL, "ERROR IN GETTING REPORTDETAILS FOR CSV CREATION");
						return;
					}
					Properties prop = reportList.get(0);
					String reportType = (String) prop.get("reporttype");
					csvDetailsMap.put("REPORT_TYPE", reportType);
					// Network reports are filled in through the instance method, and all other
					// types through the static compliance method. Both add their settings to
					// csvDetailsMap.
					if (reportType.equals("network_report")) {
						reportUtil.getHardwareCustomReportCSVDetailsMap(prop, csvDetailsMap);
					} else { // COMPLIANCE_REPORT
						CustomReportUtil.getComplianceCustomReportCSVDetailsMap(prop, csvDetailsMap);
					}
				} else if(!"CustomTemplateResultView".equalsIgnoreCase(viewName) && !"RestApiCustomTemplateResultView".equalsIgnoreCase(viewName) && !"DiscoveryReport_RTab".equalsIgnoreCase(viewName) && !"FirmVulCveReport_RTab".equalsIgnoreCase(viewName)  && !"FirmVulDeviceReport_RTab".equalsIgnoreCase(viewName) && !"FirmVulVersionReport_RTab".equalsIgnoreCase(viewName) && !"FirmwareVulnerabilityReport_RTab".equalsIgnoreCase(viewName) && !"BackupStatusReport_RTab".equalsIgnoreCase(viewName) && !"FvFixTrendReport_RTab".equalsIgnoreCase(viewName) && !"FvFixTrendCveReport_RTab".equalsIgnoreCase(viewName)) {
					Criteria resCriteria = RESTApiQueryUtil.getInstance().criteriaReportRes(params);
					csvDetailsMap.put("RES_CRITERIA", resCriteria);
				} else if (!"CustomTemplateResultView".equalsIgnoreCase(viewName) && !"RestApiCustomTemplateResultView".equalsIgnoreCase(viewName)){
					if("DiscoveryReport_RTab".equalsIgnoreCase(viewName)){//No I18N
						csvDetailsMap.put("PROFILE_ID",params.request.getParameter("PROFILE_ID"));//No I18N
					}else if ("BackupStatusReport_RTab".equalsIgnoreCase(viewName)) {
						Criteria resCriteria = RESTApiQueryUtil.getInstance().backupStatusReportCriteria(params);
						csvDetailsMap.put("CRITERIA",resCriteria);
					}
				} else {
					// The script execution views require EXECUTION_ID. If it is missing or not a
					// number, the exception is caught and logged below, and no CSV is produced.
					Long bulkExecutionId = Long.valueOf(params.request.getParameter("EXECUTION_ID"));
					if(params.request.getParameter("RESOURCE_ID")!=null){
						csvDetailsMap.put("RESOURCEID",params.request.getParameter("RESOURCE_ID")); //Scriptname vs Resource(res-wise details)
					}
					csvDetailsMap.put("IS_SCRIPT_EXECUTION",true);//No I18N                               
					csvDetailsMap.put("EXECUTION_ID", bulkExecutionId);//No I18N
				}

				String time = params.request.getParameter("TIME_DURATION");
				// Time settings are added only when TIME_DURATION is present and not empty. The
				// helper then fills in either a predefined range or custom start and end times.
				if(time != null && !time.equalsIgnoreCase("")){
					csvDetailsMap.put("TIME_DURATION", "true");//No I18N
					csvDetailsMap.putAll(getTimeComponentDetailsMapforCSV(params.request));
				}
				csvGen.generateCSV(request, response, os, csvDetailsMap);

				String auditType = "Report Generated";
				String auditDesc = "Report - "+ fname + " - CSV";
				String remoteipAddress = ImportUsersUtil.getRemoteHost(params.request.getRemoteAddr());
				ImportUsersUtil.userAudit(params.csUName, "N/A", remoteipAddress, auditType, auditDesc);

				// The stream is flushed and closed here on success. The finally block closes it
				// again in every case.
				os.flush();
				os.close();
			}catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (os != null) {
					os.close();
					LOGGER.fine("....OUtPUT STREAM CLOSED");//No I18N
				}
				if (inputStream != null) {
					inputStream.close();
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	

}
