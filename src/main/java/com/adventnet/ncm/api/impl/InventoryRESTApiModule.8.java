package com.adventnet.ncm.api.impl;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.JQGridRequestParams;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import org.json.JSONArray;

public class InventoryRESTApiModule extends DefaultApiHandler {

  private static final java.util.logging.Logger LOGGER = java.util.logging.Logger.getLogger(InventoryRESTApiModule.class.getName());

  public void addCustomTerminalDeviceGroup(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception
  {
    HashMap returnMap = new HashMap();
    long id = -2;
    String statusMsg = NmsUtil.GetString("ncm.customDeviceGroup.addSuccess");
    try
    {
      if(NCMUserMgmtUtil.getInstance().isOperator(Long.valueOf(params.csUId)))
      {
        returnMap.put("statusMsg", NmsUtil.GetString("ncm.AuthorizationRestriction"));
        returnMap.put("isSuccess", false);
        params.resp.sendMapResponse(params, returnMap);
        return;
      }
      String groupName    = request.getParameter("groupName");
      if(groupName != null)
      {
        HashMap result = RESTApiQueryUtil.getInstance().detectXSSVulnerability(groupName, "XSS Attempted in addCustomTerminalDeviceGroup");
        if(result.get("isSuccess").equals(false))
        {
          params.resp.sendMapResponse(params, result);
          return;
        }
        id = RESTApiQueryUtil.getInstance().addCustomTerminalDeviceGroup(groupName);
        if(id == -2)
          statusMsg = NmsUtil.GetString("ncm.customDeviceGroup.addFailure");
        else if(id == -1)
          statusMsg = NmsUtil.GetString("ncm.customDeviceGroup.addFailureExist");
      }
    }
    catch(Exception e)
    {
      LOGGER.log(Level.SEVERE, "Exception in adding CustomTerminalDeviceGroup:", e);
      statusMsg = NmsUtil.GetString("ncm.customDeviceGroup.addFailure");
    }
    returnMap.put("isSuccess", id > 0);
    returnMap.put("statusMsg", statusMsg);
    if(id > 0)
      returnMap.put("id", id);
    params.resp.sendMapResponse(params, returnMap);
  }

  public void updateCustomTerminalDeviceGroup(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception
  {
    HashMap returnMap = new HashMap();
    String statusMsg = NmsUtil.GetString("Message.Notupdated");
    boolean success = false;
    try
    {
      if(NCMUserMgmtUtil.getInstance().isOperator(Long.valueOf(params.csUId)))
      {
        returnMap.put("statusMsg", NmsUtil.GetString("ncm.AuthorizationRestriction"));
        returnMap.put("isSuccess", false);
        params.resp.sendMapResponse(params, returnMap);
        return;
      }
      String groupID    = request.getParameter("groupID");
      String groupName    = request.getParameter("groupName");
      if(groupID != null && groupName != null)
      {
        HashMap result = RESTApiQueryUtil.getInstance().detectXSSVulnerability(groupName, "XSS Attempted in updateCustomTerminalDeviceGroup");
        if(result.get("isSuccess").equals(false))
        {
          params.resp.sendMapResponse(params, result);
          return;
        }
        success = RESTApiQueryUtil.getInstance().updateCustomTerminalDeviceGroup(groupID, groupName);
        if(success)
          statusMsg = NmsUtil.GetString("ValueUpdated");
      }
    }
    catch(Exception e)
    {
      LOGGER.log(Level.SEVERE, "Exception in adding CustomTerminalDeviceGroup:", e);
    }
    returnMap.put("isSuccess", success);
    returnMap.put("statusMsg", statusMsg);
    params.resp.sendMapResponse(params, returnMap);
  }

  public void deleteCustomTerminalDeviceGroup(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception
  {
    HashMap returnMap = new HashMap();
    String statusMsg = NmsUtil.GetString("ncm.deleteDeviceGroupFailure");
    boolean success = false;
    try
    {
      if(NCMUserMgmtUtil.getInstance().isOperator(Long.valueOf(params.csUId)))
      {
        returnMap.put("statusMsg", NmsUtil.GetString("ncm.AuthorizationRestriction"));
        returnMap.put("isSuccess", false);
        params.resp.sendMapResponse(params, returnMap);
        return;
      }
      String groupID    = request.getParameter("groupID");
      if(groupID != null)
      {
        success = RESTApiQueryUtil.getInstance().deleteCustomTerminalDeviceGroup(groupID);
        if(success)
          statusMsg = NmsUtil.GetString("ncm.deleteDeviceGroupSuccess");
        else
          statusMsg = NmsUtil.GetString("ncm.deleteDeviceGroup.deleteAssocDevices");
      }
    }
    catch(Exception e)
    {
      LOGGER.log(Level.SEVERE, "Exception in adding CustomTerminalDeviceGroup:", e);
    }
    returnMap.put("isSuccess", success);
    returnMap.put("statusMsg", statusMsg);
    params.resp.sendMapResponse(params, returnMap);
  }

  public void getCustomTerminalDeviceGroups(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception
  {
    HashMap<String, Object> resultMap = new HashMap();
    try
    {
      if(NCMUserMgmtUtil.getInstance().isOperator(Long.valueOf(params.csUId)))
      {
        resultMap.put("statusMsg", NmsUtil.GetString("ncm.AuthorizationRestriction"));
        resultMap.put("isSuccess", false);
        params.resp.sendMapResponse(params, resultMap);
        return;
      }
      if(request.getParameter("devGroup") != null)
        RESTApiQueryUtil.getInstance().addCustomTerminalDeviceGroup(request.getParameter("devGroup"));
      SelectQuery sq = new SelectQueryImpl(new Table("NCMTerminalDeviceGroups"));
      sq.addSelectColumn(new Column("NCMTerminalDeviceGroups", "*"));
      sq.addSortColumn(new SortColumn(new Column("NCMTerminalDeviceGroups", "NAME"), true));
      Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
      DataObject dObj = persistence.get(sq);
      List<HashMap<String, Object>> list = new ArrayList();
      Iterator<Row> rowIterator = dObj.getRows("NCMTerminalDeviceGroups");
      while(rowIterator.hasNext())
      {
        Row row = rowIterator.next();
        HashMap<String, Object> map = new HashMap();
        map.put("TERMINALGROUPID", row.get("TERMINALGROUPID"));
        map.put("NAME", row.get("NAME"));
        list.add(map);
      }
      resultMap.put("data", list);
    } 
    catch(Exception e)
    {
      LOGGER.log(Level.SEVERE, "Exception in getCustomTerminalDeviceGroups:", e);
    }
    params.resp.sendMapResponse(params, resultMap);
  }

  public void getCustomTerminalDeviceDetails(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception
  {
    boolean success = true;
    HashMap<String, Object> map = null;
    try
    {
      if(NCMUserMgmtUtil.getInstance().isOperator(Long.valueOf(params.csUId)))
      {
        map = new HashMap();
        map.put("statusMsg", NmsUtil.GetString("ncm.AuthorizationRestriction"));
        map.put("isSuccess", false);
        params.resp.sendMapResponse(params, map);
        return;
      }
      String deviceID    = request.getParameter("deviceID");
      map = RESTApiQueryUtil.getInstance().getCustomTerminalDeviceDetails(params.csUId, deviceID);
      if(map == null)
      {
        map = new HashMap();
        success = false;
      }
      else
      {
        String password = (String)map.get("password");
        password = password.length() > 0 ? "not_to_display" :"";
        map.put("password", password);
      }
    }
    catch(Exception e)
    {
      LOGGER.log(Level.SEVERE, "Exception in getCustomTerminalDeviceDetails:", e);
      success = false;
    }
    map.put("isSuccess", success);
    params.resp.sendMapResponse(params, map);
  }

  public void addCustomTerminalDevice(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception
  {
    HashMap returnMap = new HashMap();
    String userid = params.userName;
    String statusMsg = NmsUtil.GetString("ncm.customDevice.addSuccess");
    long id = -1;
    try
    {
      if(NCMUserMgmtUtil.getInstance().isOperator(Long.valueOf(params.csUId)))
      {
        returnMap.put("statusMsg", NmsUtil.GetString("ncm.AuthorizationRestriction"));
        returnMap.put("isSuccess", false);
        params.resp.sendMapResponse(params, returnMap);
        return;
      }
      String loginName = params.request.getParameter("loginName");
      String password = params.request.getParameter("password");
      String deviceType   = params.request.getParameter("type");
      String host = params.request.getParameter("host");
      String[] validateFields = {host, loginName, password, deviceType, host};
      HashMap result = RESTApiQueryUtil.getInstance().detectXSSVulnerability(validateFields, "XSS Attempted in addCustomTerminalDevice");
      if(result.get("isSuccess").equals(false))
      {
        params.resp.sendMapResponse(params, result);
        return;
      }
      id = RESTApiQueryUtil.getInstance().addCustomTerminalDevice(request, userid);
      if(id == -2)
        statusMsg = NmsUtil.GetString("ncm.customDevice.addFailure");
      else if(id == -1)
        statusMsg = NmsUtil.GetString("ncm.customDevice.addFailureExist");
    }
    catch(Exception e)
    {
      LOGGER.log(Level.SEVERE, "Exception in adding CustomTerminalDevice:", e);
      statusMsg = NmsUtil.GetString("ncm.customDevice.addFailure");
    }
    returnMap.put("isSuccess", id >= 0);
    returnMap.put("statusMsg", statusMsg);
    params.resp.sendMapResponse(params, returnMap);
  }

  public void updateCustomTerminalDevice(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception
  {
    HashMap returnMap = new HashMap();
    String userid = params.userName;
    String statusMsg = NmsUtil.GetString("ncm.customDevice.updateSuccess");
    boolean success = true;
    try
    {
      if(NCMUserMgmtUtil.getInstance().isOperator(Long.valueOf(params.csUId)))
      {
        returnMap.put("statusMsg", NmsUtil.GetString("ncm.AuthorizationRestriction"));
        returnMap.put("isSuccess", false);
        params.resp.sendMapResponse(params, returnMap);
        return;
      }
      String loginName = params.request.getParameter("loginName");
      String password = params.request.getParameter("password");
      String deviceType   = params.request.getParameter("type");
      String host = params.request.getParameter("host");
      String[] validateFields = {host, loginName, password, deviceType, host};
      HashMap result = RESTApiQueryUtil.getInstance().detectXSSVulnerability(validateFields, "XSS Attempted in updateCustomTerminalDevice");
      if(result.get("isSuccess").equals(false))
      {
        params.resp.sendMapResponse(params, result);
        return;
      }
      success = RESTApiQueryUtil.getInstance().updateCustomTerminalDevice(request, userid);
      if(!success)
        statusMsg = NmsUtil.GetString("ncm.customDevice.updateFailure");
    }
    catch(Exception e)
    {
      LOGGER.log(Level.SEVERE, "Exception in adding CustomTerminalDevice:", e);
      statusMsg = NmsUtil.GetString("ncm.customDevice.updateFailure");
      success = false;
    }
    returnMap.put("isSuccess", success);
    returnMap.put("statusMsg", statusMsg);
    params.resp.sendMapResponse(params, returnMap);
  }

  public void deleteCustomTerminalDevice(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception
  {
    HashMap returnMap = new HashMap();
    if(NCMUserMgmtUtil.getInstance().isOperator(Long.valueOf(params.csUId)))
    {
      returnMap.put("statusMsg", NmsUtil.GetString("ncm.AuthorizationRestriction"));
      returnMap.put("isSuccess", false);
      params.resp.sendMapResponse(params, returnMap);
      return;
    }
    JSONArray jObj = new JSONArray(request.getParameter("deviceIDs"));
    String[] deviceIds = new String[jObj.length()];
    for(int i=0;i<jObj.length();i++)
      deviceIds[i] = jObj.get(i).toString();
    boolean success = true;
    String statusMsg = NmsUtil.GetString("ncm.customDevice.deleteSuccess");
    try
    {
      success = RESTApiQueryUtil.getInstance().deleteCustomTerminalDevices(deviceIds, params.csUId);
      if(!success)
        statusMsg = NmsUtil.GetString("ncm.customDevice.deleteFailure");
    }
    catch(Exception e)
    {
      LOGGER.log(Level.SEVERE, "Exception in adding CustomTerminalDevice:", e);
      statusMsg = NmsUtil.GetString("ncm.customDevice.deleteFailure");
      success = false;
    }
    returnMap.put("isSuccess", success);
    returnMap.put("statusMsg", statusMsg);
    params.resp.sendMapResponse(params, returnMap);
  }

  public void getTerminalDeviceAuditList(ApiRequestParams params, HttpServletRequest request, HttpServletResponse response) throws Exception
  {
    JQGridRequestParams jqParams = (JQGridRequestParams)params;
    Map<String, Object> resultMap = new HashMap<>();
    resultMap.put("page", jqParams.ctx.pageNumber);

    ArrayList devList = new ArrayList();

    String deviceType=request.getParameter("Type");

    SelectQuery sq = getCustomDeviceAuditHistory(deviceType);
    LOGGER.log(Level.INFO,"Audit Sql Query = "+sq.toString());

    RelationalAPI relapi = RelationalAPI.getInstance();
    Connection conn = null;
    DataSet ds = null;
    try {
      HashMap inventoriedResMap=NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.csUId);
      ArrayList customResourceMap =RESTApiQueryUtil.getInstance().getUserResourcesForTerminal(params.csUId);
      RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, "NCMOperationAudit", jqParams, resultMap, new Column("NCMOperationAudit", "EXECUTEDON"), false);
      conn = relapi.getConnection();
      ds = relapi.executeQuery(sq, conn);
      while (ds.next())
      {
        boolean isResAllowedForUser=true;
        String operationName = (String)ds.getValue("OPERATIONNAME");
        Long resourceID = (Long)ds.getValue("RESOURCEID");
        if(operationName.indexOf("(")==-1)
          isResAllowedForUser=inventoriedResMap.containsKey(resourceID);
        else
          isResAllowedForUser=customResourceMap.contains(resourceID);

        if(isResAllowedForUser)
        {
          List dev = new ArrayList();

          Map<String, Object>rowMap = new HashMap<String, Object>();
          long auditID = (Long)ds.getValue("OPERATION_AUDIT_ID");
          dev.add(auditID);
          rowMap.put("id",auditID);
          dev.add(ds.getValue("RESOURCENAME"));
          dev.add(operationName.substring(0,operationName.indexOf("Access")+6));
          dev.add(ds.getValue("OPERATIONSTATUS"));
          dev.add(ds.getValue("INVOKEDBY"));
          dev.add(ds.getValue("EXECUTEDON"));
          dev.add(ds.getValue("MESSAGE"));
          dev.add(operationName.indexOf("(")==-1?"Inventoried":"Custom");
          rowMap.put("cell", dev);
          devList.add(rowMap);
        }
      }
      resultMap.put("rows",devList);
    }
    catch (Exception e)
    {
      LOGGER.log(Level.SEVERE, "Exception while feching audit details:", e);
    }
    finally
    {
      NCMServerUtil.closeDataSet(ds);
      NCMServerUtil.closeConnection(conn);
    }
    params.resp.sendMapResponse(params, resultMap);
  }
  private SelectQuery getCustomDeviceAuditHistory(String deviceType)
  {
    SelectQuery sq = new SelectQueryImpl(new Table("NCMOperationAudit"));
    sq.addSelectColumn(new Column("NCMOperationAudit", "OPERATION_AUDIT_ID"));
    sq.addSelectColumn(new Column("NCMOperationAudit", "RESOURCEID"));
    sq.addSelectColumn(new Column("NCMOperationAudit", "RESOURCENAME"));
    sq.addSelectColumn(new Column("NCMOperationAudit", "OPERATIONNAME"));
    sq.addSelectColumn(new Column("NCMOperationAudit", "OPERATIONSTATUS"));
    sq.addSelectColumn(new Column("NCMOperationAudit", "INVOKEDBY"));
    sq.addSelectColumn(new Column("NCMOperationAudit", "EXECUTEDON"));
    sq.addSelectColumn(new Column("NCMOperationAudit", "MESSAGE"));
    Criteria cri = null;
    if(deviceType.equals("All"))
      cri = new Criteria(new Column("NCMOperationAudit", "OPERATIONNAME"), "SSH Access*", 2).or(new Column("NCMOperationAudit", "OPERATIONNAME"), "TELNET Access*", 2);
    else if(deviceType.equals("Inventoried"))
      cri = new Criteria(new Column("NCMOperationAudit", "OPERATIONNAME"), "SSH Access", 0).or(new Column("NCMOperationAudit", "OPERATIONNAME"), "TELNET Access", 0);
    else
      cri = new Criteria(new Column("NCMOperationAudit", "OPERATIONNAME"), "SSH Access (*", 2).or(new Column("NCMOperationAudit", "OPERATIONNAME"), "TELNET Access (*", 2);
    sq.setCriteria(cri);
    return sq;
  }
}
