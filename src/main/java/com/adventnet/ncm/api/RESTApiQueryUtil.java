package com.adventnet.ncm.api;

import java.text.ParseException;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.persistence.DataObject;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.Vector;
import javax.servlet.http.HttpServletRequest;

public class RESTApiQueryUtil {

	private static final RESTApiQueryUtil INSTANCE = new RESTApiQueryUtil();

	public RESTApiQueryUtil() {
	}

	public static RESTApiQueryUtil getInstance() {
		return INSTANCE;
	}

	public void addCriteriaForDeviceByCriteria(HashMap arg0, SelectQuery arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public long addCustomTerminalDevice(HttpServletRequest arg0, String arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public long addCustomTerminalDeviceGroup(String arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Map addDevice(HashMap arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public boolean addDeviceGroup(String arg0, String arg1, Boolean arg2, ArrayList arg3, Long arg4, boolean arg5) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Map addNextGroupMap(SelectQuery arg0, String arg1, String arg2, String arg3, Connection arg4, Map arg5) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void addPagingContextDetails(SelectQuery arg0, Column arg1, Connection arg2, JQGridRequestParams arg3, Map arg4, Column arg5, boolean arg6) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void addPagingContextDetails(SelectQuery arg0, String arg1, JQGridRequestParams arg2, Map arg3, Column arg4, boolean arg5) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void addPagingForFirmwareVulTable(SelectQuery arg0, JQGridRequestParams arg1, HashMap arg2, Column arg3, boolean arg4) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void addPollToOPM(String arg0, String arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public SelectQuery addSelectColumntoSq(SelectQuery arg0, String arg1, HashMap arg2, List arg3) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void addSqlVulType(SelectQuery arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Map addTagtoObject(Long arg0, Long arg1, String arg2, String arg3) {
		throw new UnsupportedOperationException("unwritten");
	}

	public SelectQueryImpl associateCompQuery() {
		throw new UnsupportedOperationException("unwritten");
	}

	public Criteria backupStatusReportCriteria(ApiRequestParams arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Object baseRunningConflictDetails(ApiRequestParams arg0, long[] arg1, boolean arg2) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Map baseRunningconfDetail(Long[] arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Object centralComplianceList(Long arg0, String arg1, String arg2, JQGridRequestParams arg3) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void closeBufferedReader(BufferedReader arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void closePreparedStatement(PreparedStatement arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void closeResultSet(ResultSet arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Map compCheckResultRender(Object arg0, Object arg1, Object arg2, Object arg3, String arg4, DataObject arg5, HashMap arg6) {
		throw new UnsupportedOperationException("unwritten");
	}

	public String compRuleCodetoCondition(int arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public boolean compRuleConditiontoCode(String arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Object compliancePopupTable(Long arg0, String arg1, String arg2) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Object configConflictDetails(ApiRequestParams arg0, long[] arg1, Boolean arg2) {
		throw new UnsupportedOperationException("unwritten");
	}

	public DataObject createDraftBasedDownloadRequest(Long arg0, String arg1, Long arg2, Long arg3, HttpServletRequest arg4) {
		throw new UnsupportedOperationException("unwritten");
	}

	public DataObject createVersionBasedDownloadRequest(Long arg0, String arg1, Long arg2, Long arg3) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Criteria criteriaReportRes(ApiRequestParams arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public boolean deleteCustomTerminalDeviceGroup(String arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public boolean deleteCustomTerminalDevices(String[] arg0, Long arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public int deleteDevice(Long arg0, String arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public HashMap detectXSSVulnerability(Object arg0, String arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public SelectQuery deviceAuditReportQuery() {
		throw new UnsupportedOperationException("unwritten");
	}

	public SelectQuery deviceStatusReportQuery() {
		throw new UnsupportedOperationException("unwritten");
	}

	public Object devicesAssociatedwithRules(ApiRequestParams arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Object eolAnnouncedDeviceslist(ApiRequestParams arg0, Criteria arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Object eolDeviceslist(ApiRequestParams arg0, Criteria arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public String fileNameforReport(String arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void fillDeviceGroupChooserInfo(HashMap arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void getAllConfigs(Long arg0, boolean arg1, boolean arg2) {
		throw new UnsupportedOperationException("unwritten");
	}

	public HashMap getAllDeviceGroupsForUser(HashMap arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public SelectQuery getAllDevicesSelectQuery() {
		throw new UnsupportedOperationException("unwritten");
	}

	public List<String> getAllIpAddresses() {
		throw new UnsupportedOperationException("unwritten");
	}

	public SelectQuery getAllReviewSelecteQuery(Long arg0, String arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Map getAllSNMPProfiles() {
		throw new UnsupportedOperationException("unwritten");
	}

	public List getAllSyslogServerIps(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public List getAllVersionIdList(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Object getApprovedRequestList(ApiRequestParams arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Long[] getAsArray(String[] arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Object getAsList(Object arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Long[] getAsLongArr(ArrayList arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Long[] getAsLongArray(String arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public List getAsLongList(String arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public String[] getAsStringArray(Object arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public long[] getAslongArray(Object arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public ArrayList getAssociatedConfigletsForUser(String arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public String getAssociatedSNMPProfile(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Map getBackupCountDetails(Long[] arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public SelectQuery getBackupDetailsQuery() {
		throw new UnsupportedOperationException("unwritten");
	}

	public HashMap getBackupDeviceCount(Criteria arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Vector getBackupStatusReportData(Criteria arg0, boolean arg1, JQGridRequestParams arg2, Map arg3) {
		throw new UnsupportedOperationException("unwritten");
	}

	public SelectQuery getBackupStatusResourceIdsSQ() {
		throw new UnsupportedOperationException("unwritten");
	}

	public Object getCSVReportOption(JQGridRequestParams arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Object getChangeDetectionPreRendersData(long[] arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public List getCloneList(String arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public String getCommaSepString(String[] arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public List getCommonLabelsList(List arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public SelectQuery getComplianceDevicesFilterQuery() {
		throw new UnsupportedOperationException("unwritten");
	}

	public SelectQuery getCompliancePolicyQuery() {
		throw new UnsupportedOperationException("unwritten");
	}

	public SelectQuery getComplianceRuleGroupsQuery() {
		throw new UnsupportedOperationException("unwritten");
	}

	public SelectQuery getComplianceRulesQuery() {
		throw new UnsupportedOperationException("unwritten");
	}

	public LinkedHashMap getConfigChangeTrendMap(Criteria arg0, Criteria arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public SelectQueryImpl getConfigChangesReportQuery(boolean arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public SelectQueryImpl getConfigChangesReportQuery(boolean arg0, Criteria arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public SelectQuery getConfigDevicesFilterQuery() {
		throw new UnsupportedOperationException("unwritten");
	}

	public SelectQuery getConfigDraftsFilterSelectQuery() {
		throw new UnsupportedOperationException("unwritten");
	}

	public SelectQuery getConfigDraftsSelectQuery() {
		throw new UnsupportedOperationException("unwritten");
	}

	public SelectQuery getConfigFilesFilterQuery() {
		throw new UnsupportedOperationException("unwritten");
	}

	public SelectQuery getConfigFilesSelectQuery() {
		throw new UnsupportedOperationException("unwritten");
	}

	public SelectQueryImpl getConfigNoChangesReportQuery() {
		throw new UnsupportedOperationException("unwritten");
	}

	public SelectQuery getConfigletResultQueryforCSV() {
		throw new UnsupportedOperationException("unwritten");
	}

	public SelectQuery getConfigsInvFilterQuery() {
		throw new UnsupportedOperationException("unwritten");
	}

	public <T> T getCredentialMapFromSNMPProfile(String arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Criteria getCriFirmVulnDet(HttpServletRequest arg0, String arg1, Long arg2, boolean arg3) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Criteria getCriteria(Criteria arg0, Criteria arg1, Criteria arg2) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Criteria getCriteria(Criteria arg0, Criteria arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Criteria getCriteriaforTagsConfiglets(Long arg0, Long arg1, String arg2) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Criteria getCriteriaforTagsDeviceGroups(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Criteria getCriteriaforTagsDevices(String arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public String getCustomDeviceLoginName(Long arg0, String arg1, String arg2) {
		throw new UnsupportedOperationException("unwritten");
	}

	public HashMap<String,Object> getCustomTerminalDeviceDetails(Long arg0, String arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public String getCustomTerminalHost(Long arg0, String arg1, String arg2) {
		throw new UnsupportedOperationException("unwritten");
	}

	public HashMap getCustomerSpecificData(HashMap arg0, Long arg1, String arg2) {
		throw new UnsupportedOperationException("unwritten");
	}

	public HashMap getCveDetailsForId(Long arg0, String arg1, boolean arg2) {
		throw new UnsupportedOperationException("unwritten");
	}

	public HashMap getCveDetailsForIdWithoutDeviceSpecific(String arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Criteria getDGCriforCentralSch() {
		throw new UnsupportedOperationException("unwritten");
	}

	public Criteria getDGUserCriteria(Long arg0, boolean arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public SelectQuery getDGroupStatusBackupSQ() {
		throw new UnsupportedOperationException("unwritten");
	}

	public Object getDateFromEpoch(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public HashMap getDateFromEpochForUpdateDetailsFV(long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Map getDetailforResId(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public long getDeviceConfigChangesCount(Long arg0, int arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public long getDeviceConfigChangesCount(Long arg0, int arg1, Criteria arg2) {
		throw new UnsupportedOperationException("unwritten");
	}

	public List getDeviceGroupsListForUser(HashMap arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Map getDeviceInvData(ApiRequestParams arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public SelectQuery getDeviceModelCountSQ() {
		throw new UnsupportedOperationException("unwritten");
	}

	public SelectQuery getDeviceOSVersionCountSQ() {
		throw new UnsupportedOperationException("unwritten");
	}

	public SelectQuery getDevicePolicyCompDetailQuery(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Criteria getDeviceSortCriteria(String arg0, String arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public SelectQuery getDeviceSubGroupSelectQuery(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public SelectQuery getDevicesComplianceFilterQuery() {
		throw new UnsupportedOperationException("unwritten");
	}

	public SelectQuery getDevicesFilterSelectQuery() {
		throw new UnsupportedOperationException("unwritten");
	}

	public SelectQuery getDistributionPolicyQuery(long[] arg0, Long arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Object getEolDataNotAvailablelist(ApiRequestParams arg0, Criteria arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public static String getEscapedString(String arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public InputStream getFileInputStream(ApiRequestParams arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public HashMap getFirmVulCveBasedSevCount(Boolean arg0, Long arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public HashMap getFirmVulDeviceBasedSevCount(Long arg0, Long arg1, boolean arg2) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Object getFirmVulListAllDashCount(Long arg0, boolean arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public HashMap<Long,String> getFirmVulSummaryDetails(Criteria arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public HashMap getFirmVulVersionBasedSevCount(Long arg0, Long arg1, boolean arg2) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Object getFirmVulnExposedDeviceDashCount(Long arg0, boolean arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Object getFirmVulnVersionDistDashCount(Long arg0, boolean arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Map getFirmwareInvData(ApiRequestParams arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public SelectQuery getHardwareInvReportDataQuery(boolean arg0, String arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public String getHostNameForResourceID(long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public long getInventoryWidgetAssocId() {
		throw new UnsupportedOperationException("unwritten");
	}

	public HashMap<String,Long> getIpMappedRsidFromIpArr(String[] arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Object[] getLongArray(List arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public HashMap<String,Long> getMoNamesMapFromRsid(Long[] arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Map getNCMDevicesListforUserId(String arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Map getNCMSecurityAuditGeneratedFile(Long arg0, String arg1, String arg2, String arg3, String arg4, String arg5) {
		throw new UnsupportedOperationException("unwritten");
	}

	public SelectQuery getNetworkInvResReportQuery() {
		throw new UnsupportedOperationException("unwritten");
	}

	public Criteria getOrCriteria(Criteria arg0, Object arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Object getOrderedSequenceList(HashMap arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Object getPendingRequestList(ApiRequestParams arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public String getPreparedStmtForQuery(String arg0, int arg1, boolean arg2) {
		throw new UnsupportedOperationException("unwritten");
	}

	public String getPrevScriptExeStatus(HashMap arg0, Long arg1, String arg2) {
		throw new UnsupportedOperationException("unwritten");
	}

	public ArrayList<String> getProbeNamesForTag(String arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Object getProperValue(String arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public SelectQuery getProtocolDetailsForResource(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Object getRGID(String arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Object getRejectedRequestList(ApiRequestParams arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public List getResourceData(Long arg0, Long arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Long getResourceFromIP(String arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Long getResourceIdFromConfigVersion(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Long getResourceIdFromDraftId(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public <T> T getResourceIdsUsingSQForUser(Long arg0, Long arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public String getResourcePersonality(Long arg0, Long arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public int getResultCount(SelectQuery arg0, String arg1, String arg2) {
		throw new UnsupportedOperationException("unwritten");
	}

	public int getResultCount(SelectQuery arg0, String arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public SelectQuery getReviewStatusSelecteQuery(Long arg0, Long arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public static Map<? extends String,? extends Long> getRsidFromHostName(String[] arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Object getRuleID(String arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public long getSNMPProfileIDFromName(String arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public List getSNMPRefDevices(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public String getScheduleSubject(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public long getScheduledTime(HttpServletRequest arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public String getScriptExecutionTemplateName(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public List getSearchDeviceList(String arg0, boolean arg1, Long arg2) {
		throw new UnsupportedOperationException("unwritten");
	}

	public SelectQuery getSelectQuery(HashMap arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public SelectQuery getSelectQueryForAllLabels(Object arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public SelectQuery getSelectQueryForSpecificDevices(HttpServletRequest arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public String getSyslogSeverIpFromSettings() {
		throw new UnsupportedOperationException("unwritten");
	}

	public Map getTagDetailsforObject(Long arg0, String arg1, String arg2, String arg3) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Long getTagIdforUser(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public long getTemplateID(String arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Criteria getTimeCriteria(ApiRequestParams arg0, Properties arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public String getTimeDuration(HashMap arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public int getTotalVulnCount(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public ArrayList getUserResourcesForTerminal(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public LinkedHashMap getV2ConfigChangeTrendMap(Criteria arg0, Criteria arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Set<String> getVendorListForRsids(Long[] arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public SelectQuery getVulnDetailsSq(boolean arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Object interfaceList(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public String ipAddrforResId(Long arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public boolean isCheckSumMatch(File arg0, String arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public boolean isResourceAccessRestricted(Object arg0, Long arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public boolean isUniqueColumn(String arg0, String arg1, String arg2) {
		throw new UnsupportedOperationException("unwritten");
	}

	public boolean isUniqueColumn(String arg0, String arg1, String arg2, String arg3, Long arg4) {
		throw new UnsupportedOperationException("unwritten");
	}

	public boolean isUniqueLabel(String arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public SelectQuery labelCurrConfigQuery(List arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public SelectQuery labelCurrConfigQuery2(Long arg0, Long arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Map manageDevice(Long[] arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void processInvReportPAging(SelectQuery arg0, int arg1, int arg2, HashMap arg3) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Map removeDevice(HashMap arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public List resourceIdforDG(Long arg0, Long arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public List resourceIdforDG(ApiRequestParams arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void sendMapResponse(ApiRequestParams arg0, String arg1, boolean arg2) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void setAsBaseline(Long arg0, boolean arg1, String arg2) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void setValues(PreparedStatement arg0, List arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void splitAndExecuteBackup(Long[] arg0, String arg1, String arg2) {
		throw new UnsupportedOperationException("unwritten");
	}

	public Map unManageDevice(Long[] arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public boolean updateCustomTerminalDevice(HttpServletRequest arg0, String arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public boolean updateCustomTerminalDeviceGroup(String arg0, String arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void updateDNSName(String arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void updateDeviceGroupFilter(SelectQuery arg0, long arg1, Long arg2) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void updateDeviceGroupList(Long arg0, HashMap arg1, long arg2) {
		throw new UnsupportedOperationException("unwritten");
	}

	public boolean updateDeviceSNMPMapping(long[] arg0, long arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public boolean updateDeviceSysOIDMapping(long arg0, String arg1, HashMap arg2) {
		throw new UnsupportedOperationException("unwritten");
	}

	public String updateFirmVulnFileName(String arg0, String arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void updateFirmwareVulnerabilityScheduleTime(String arg0, int arg1) throws ParseException {
		throw new UnsupportedOperationException("unwritten");
	}

	public void updateIpAddress(String arg0, String arg1) {
		throw new UnsupportedOperationException("unwritten");
	}

	public void updateSelectQueryInDB(HashMap arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public SelectQuery userAccessReportQuery() {
		throw new UnsupportedOperationException("unwritten");
	}

	public HashMap validateCustomColumnFile(InputStream arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public HashMap validateImportEditHostNamesFile(InputStream arg0) {
		throw new UnsupportedOperationException("unwritten");
	}

	public HashMap writeToDumpFile(InputStream arg0) {
		throw new UnsupportedOperationException("unwritten");
	}
}
