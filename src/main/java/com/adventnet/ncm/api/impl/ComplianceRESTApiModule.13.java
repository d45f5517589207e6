package com.adventnet.ncm.api.impl;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.JQGridRequestParams;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.api.XMLUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.ncm.util.NCMServerUtil;
import com.adventnet.ncm.util.NCMUserMgmtUtil;
import com.adventnet.nms.util.NmsUtil;
import java.io.InputStream;
import java.sql.Connection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.json.JSONArray;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class ComplianceRESTApiModule extends DefaultApiHandler{
    private static final Logger LOGGER = Logger.getLogger(ComplianceRESTApiModule.class.getName());

    /**
     * Sends the compliance pop-up table for a device group and status.
     * @param params
     * @param req
     * @param res
     * @throws Exception 
     */
    public void getCompliancePopupTable(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
    	String status = params.request.getParameter("Status");
        String dgId = params.request.getParameter("DG_ID");
        
        // Status and DG_ID are passed on as given, including null when a parameter is absent.
        params.resp.sendMapResponse(params,  RESTApiQueryUtil.getInstance().compliancePopupTable(params.userId,dgId,status));
    }
    
    /**
     * Get Central Compliance Table
     * @param params
     * @param req
     * @param res
     * @throws Exception 
     */
    public void getCentralComplianceList(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
    	String status = params.request.getParameter("Status");
        String dgId = params.request.getParameter("DG_ID");
        // The cast requires a grid request; any other kind of params fails here with a
        // ClassCastException.
        JQGridRequestParams jqParams  = (JQGridRequestParams) params;
        
        params.resp.sendMapResponse(params,  RESTApiQueryUtil.getInstance().centralComplianceList(Long.valueOf(params.userId),dgId,status,jqParams));
    }
    
    public void getPCIReviewDetails(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        
        params.resp.sendMapResponse(params,  pciReviewDetails(params));
    }
    
    public Map pciReviewDetails(ApiRequestParams params) throws Exception{
        ArrayList backeduplist = new ArrayList();
        String rStatus = (String) params.request.getParameter("Status");
        
        Map<String,Object> backedupmap = new HashMap<String,Object>();
        // The cast requires a grid request; any other kind of params fails here with a
        // ClassCastException.
        JQGridRequestParams jqParams  = (JQGridRequestParams) params;
        backedupmap.put("page", jqParams.ctx.pageNumber);
        
        
        HashMap map = NCMUserMgmtUtil.getInstance().getAvailableResourcesInfoForUser(params.userId);
        // Restricts rows to the resources this user may see, taken from the keys of the user's
        // resource map.
        Criteria cri = new Criteria(new Column("NCMResource", "RESOURCEID"), map.keySet().toArray(), 8);
        
        SelectQuery sq = RESTApiQueryUtil.getInstance().getBackupDetailsQuery();
        sq.addSelectColumn(new Column("NCMPCIReviewStateHolder","REVIEW_STATE"));
        sq.addJoin(new Join("NCMDevices","NCMPCIReviewStateHolder",new String[]{"RESOURCEID"},new String[]{"RESOURCEID"},2));
        Criteria cri2 = null;
        if(rStatus != null){
            cri2 = new Criteria(new Column("NCMPCIReviewStateHolder","REVIEW_STATE"), rStatus, 0);
        }
        String[] tdata = {"Backup","None"};
        Criteria cri3 = new Criteria(new Column("NCMClientOperationStatus","OPERATIONTYPE"), tdata, 8);
        
        // The review state filter is added only when Status was given; without it every review
        // state is returned. The resource filter and the operation type filter always apply.
        Criteria cri4 = cri;
        if(cri2 !=null){
            cri4 = cri.and(cri2);
        }
        sq.setCriteria(cri4.and(cri3));
        
        RelationalAPI relapi = RelationalAPI.getInstance();
        LOGGER.log(Level.SEVERE, "Select Query is:" + sq);
        Connection conn = null;
        DataSet ds = null;
        try {
            conn = relapi.getConnection();
            // Paging and sorting by REVIEW_STATE must be applied to the query before it runs, and
            // they also write their paging details into backedupmap alongside "page".
            RESTApiQueryUtil.getInstance().addPagingContextDetails(sq, "NCMDevices", jqParams, backedupmap, new Column("NCMPCIReviewStateHolder","REVIEW_STATE"), true);
            ds = relapi.executeQuery(sq, conn);

            // The order of values added to each cell list is the grid's column order; adding,
            // removing or moving one shifts every column after it.
            while (ds.next()) {
                ArrayList tbackeduplist = new ArrayList();
                HashMap tbackedupmap = new HashMap();
                tbackeduplist.add(ds.getValue("RESOURCEID"));
                tbackedupmap.put("id", ds.getValue("RESOURCEID"));
                // VALIDITY is read as text, so a null value becomes "null" and counts as false,
                // the same as any value other than "true" in any letter case.
                Boolean cred = Boolean.valueOf(String.valueOf(ds.getValue("VALIDITY")));
                  
                if(cred){
                    tbackeduplist.add(true);
                    // A valid credential shows the protocol's display name, or the localized NA
                    // text when none is stored.
                    Object prot = (ds.getValue("ProtocolDisplayName"));
                    if(prot != null){
                        tbackeduplist.add(prot);
                    }
                    else{
                        tbackeduplist.add(NmsUtil.GetString("jsp.commonstr.NA"));
                    }
                }
                else {
                    // Without a valid credential the row is marked false and the protocol column
                    // shows the localized NA text.
                    tbackeduplist.add(false);
                    tbackeduplist.add(NmsUtil.GetString("jsp.commonstr.NA"));
                }
                tbackeduplist.add(ds.getValue("RESOURCENAME"));
                // REVIEW_STATE is used as a resource key, so the grid shows its localized text
                // rather than the stored value.
                tbackeduplist.add(NmsUtil.GetString((String)ds.getValue("REVIEW_STATE"))); 
                tbackeduplist.add(ds.getValue("NCMPERSONALITY_DISPLAYNAME"));
                tbackeduplist.add(ds.getValue("MODEL"));

                tbackeduplist.add(ds.getValue("TIMESTAMP"));
                Object status = ds.getValue("DISPLAYNAME");

                // A stored DISPLAYNAME for the operation status is shown as is; only when it is
                // null is a message derived from STATUS.
                if(status !=null){
                    tbackeduplist.add(status);
                }
                else{
                    String resStatus = String.valueOf( ds.getValue("STATUS"));
                    // Only a STATUS of exactly "NOTREADY" reports a missing credential; a null
                    // status, or any other status, reports that no backup was performed.
                    if(resStatus ==null || "null".equals(resStatus) || !("NOTREADY".equals(resStatus)) ) {
                        tbackeduplist.add(NmsUtil.GetString("ncm.InventoryImageTr.No_Backup_Performed"));
                    }
                    else{
                        tbackeduplist.add(NmsUtil.GetString("ncm.InventoryImageTr.No_Credential"));
                    }
                }
                String imgIcon = (String) ds.getValue("IMAGEICON");
                // IMAGEICON must be non-null and hold at least three slash-separated parts; only
                // the third is kept. For example "images/ncm/router.png" gives
                // "/apiclient/fluidicv2/img/ncm/router.png".
                String[] img = imgIcon.split("/");
                tbackeduplist.add("/apiclient/fluidicv2/img/ncm/"+img[2]);
                tbackeduplist.add(ds.getValue("OPERATIONSTATUS"));
                tbackeduplist.add(ds.getValue("STATUS"));

                tbackeduplist.add(ds.getValue("ADDRESS"));
                
                //add the probe name for the RESOURCEID to the grid row
                NCMEEUtil.getInstance().addProbeNameToGridList(tbackeduplist, ds.getValue("RESOURCEID").toString());
                 tbackedupmap.put("cell", tbackeduplist);
                backeduplist.add(tbackedupmap);
            }
            backedupmap.put("rows", backeduplist);
        }
        catch(Exception e){
            LOGGER.log(Level.SEVERE,"Exception is:",e);
        }
        finally{
            NCMServerUtil.closeDataSet(ds);
            NCMServerUtil.closeConnection(conn);
        }

        return backedupmap;
    }
    
    public void importRuleXML(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params,  importRuleXML(params));
    }
    
    /**
     * Method to validate ImportRule Via XML and set the corresponding message.
     * @param params
     * @return
     * @throws Exception 
     */
    public Map importRuleXML(ApiRequestParams params) throws Exception{
        XMLUtil xmlUtil = XMLUtil.getInstance();
        boolean isSuccess=true;
        String statusMsg = NmsUtil.GetString("jsp.commonstr.compRuleSuccess");
        HashMap details = new HashMap();
        try{
            InputStream is = RESTApiQueryUtil.getInstance().getFileInputStream(params);
            Document doc = xmlUtil.getDocforParsingXMLfromIs(is);
            NodeList nList = doc.getElementsByTagName("RULE");
            // The result is stored under the key "Reuslt", spelled exactly as written here.
            details.put("Reuslt",addRulefromXML(nList,params.csUName));
        }
        catch(Exception e){
            LOGGER.log(Level.SEVERE,"Exception while importing Rule Via XML",e);
            statusMsg = NCMClientUtil.removeSuccessWithFailure(statusMsg);
            isSuccess=false;
        }
        details.put("statusMsg", statusMsg);
        details.put("isSuccess", isSuccess);
        return details;
    }
    
    /**
     * Method to add the Rules read from XML
     * @param nList
     * @param userName
     * @return
     * @throws Exception 
     */
    public Map addRulefromXML(NodeList nList,String userName) throws Exception{
        HashMap details = new HashMap();
        ArrayList ruleList = (ArrayList) importRule(nList,userName);
        for(int i=0;i<ruleList.size();i++){
            HashMap rule = (HashMap) addRule((HashMap)ruleList.get(i));
            // Each pass overwrites "isSuccess", so the map holds only the last rule's result; with
            // no rules the map stays empty.
            details.put("isSuccess",rule.get("isSuccess"));
        }    
        return details;
    }
    
    /**
     * Method to read Rules from XML
     * @param nList
     * @param userName
     * @return
     */
    public List importRule(NodeList nList,String userName){
        XMLUtil xmlUtil = XMLUtil.getInstance();
        ArrayList ruleList = new ArrayList();
        try{
        for (int temp = 0; temp < nList.getLength(); temp++) {

                Node nNode = nList.item(temp);
                LOGGER.log(Level.FINEST, "Current Element :" + nNode.getNodeName());

                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                    
                    HashMap details = new HashMap();
                    Element eElement = (Element) nNode;
                    
                    details.put("UserName",userName);
                    boolean isBlockConfig = false;
                    details.put("COMPRULE_NAME",xmlUtil.getTextFromNode(eElement, "RULE_NAME"));
                    details.put("COMPRULE_DESCR",xmlUtil.getTextFromNode(eElement, "RULE_DESCRIPTION"));
                    details.put("REMEDIATION_DESCR",xmlUtil.getTextFromNode(eElement, "REMEDIATION_DESCRIPTION"));
                    details.put("VIOLATION_SEVERITY",xmlUtil.getTextFromNode(eElement, "VIOLATION_SEVERITY"));
                    String tempName = xmlUtil.getTextFromNode(eElement, "REMEDIATION_TEMPLATE_NAME");
                    long tempId = 0L;
                    // The name "None" means no remediation template and keeps the id at 0, which
                    // is then stored as the string "0".
                    if (!tempName.equals("None")){
                    	tempId = RESTApiQueryUtil.getInstance().getTemplateID(tempName);
                    }
                    details.put("REMEDIATION_TEMPLATE",String.valueOf(tempId));
                    NodeList criList = eElement.getElementsByTagName("CRITERIA");
                    LOGGER.log(Level.SEVERE,"criList :" + criList.getLength());
                    for (int critemp=0; critemp < nList.getLength(); critemp++) {

                        Node criNode = nList.item(temp);
                        if (criNode.getNodeType() == Node.ELEMENT_NODE) {
                            HashMap tempMap = new HashMap();
                            Element criElement = (Element) criNode;
                            String criteriaType = xmlUtil.getTextFromNode(criElement, "TYPE");
                            details.put("CRITERIA_TYPE", criteriaType);
                            // Block criteria carry their start and end lines and a block
                            // condition, and also take the advanced criteria list below.
                            isBlockConfig = criteriaType.equals("AdvancedBlockCriteria");
                            if(isBlockConfig){
                                LOGGER.log(Level.SEVERE, "START_BLOCK_CONFIG :" + xmlUtil.getTextFromNode(criElement, "START_BLOCK_CONFIG"));
                                details.put("START_BLOCK_CONFIG", xmlUtil.getTextFromNode(criElement, "START_BLOCK_CONFIG"));
                                details.put("END_BLOCK_CONFIG",xmlUtil.getTextFromNode(criElement, "END_BLOCK_CONFIG"));
                                details.put("BLOCK_CONDITION",xmlUtil.getTextFromNode(criElement, "BLOCK_CONDITION"));
                                details.put("BLOCK_CONDITION_VALUE",xmlUtil.getTextFromNode(criElement, "BLOCK_CONDITION_VALUE"));
                            }
                            // The simple condition text is stored as its numeric code, turned into
                            // a string.
                            if(criteriaType.equals("Simple")){
                                details.put("SIMPLE_CONDITION",String.valueOf(RESTApiQueryUtil.getInstance().compRuleConditiontoCode(xmlUtil.getTextFromNode(criElement, "SIMPLE_CONDITION"))));
                                details.put("SIMPLE_PATTERN",xmlUtil.getTextFromNode(criElement, "SIMPLE_PATTERN"));
                                details.put("SIMPLE_ALLOWED_COUNT",xmlUtil.getTextFromNode(criElement, "SIMPLE_ALLOWED_COUNT"));
                            }
                            // Both advanced criteria types store their sub-criteria as a JSON
                            // array string.
                            if(criteriaType.equals("Advanced")||criteriaType.equals("AdvancedBlockCriteria")){
                                details.put("CRITERIA_LIST",advCriteriaMap(criElement,"CRITERIA_LIST"));
                            }
                        }
                    }
                    LOGGER.log(Level.SEVERE, "Rule in temp is:"+ temp);
                    ruleList.add(details);
                }
            }
        }
        catch(Exception e){
            LOGGER.log(Level.SEVERE,"Exception is:",e);
        }
        return ruleList;
    }
    
    /**
     * Builds a JSON array string from the CRITERIA_LIST elements below the given element.
     */
    public String advCriteriaMap(Element eElement,String name){
        XMLUtil xmlUtil = XMLUtil.getInstance();
        ArrayList list = new ArrayList();
        // Every CRITERIA_LIST element at any depth below eElement is read; the name argument is
        // not used for the lookup.
        NodeList criteriaNodeList = eElement.getElementsByTagName("CRITERIA_LIST");
        for (int temp = 0; temp < criteriaNodeList.getLength(); temp++) {
            Node cNode = criteriaNodeList.item(temp);
              if (cNode.getNodeType() == Node.ELEMENT_NODE) {
                  Element cElement = (Element) cNode;
                  
                  HashMap details = new HashMap();
                  LOGGER.log(Level.FINEST, "operator :" + xmlUtil.getTextFromNode(cElement, "OPERATOR"));
                  details.put("operator",xmlUtil.getTextFromNode(cElement, "OPERATOR"));
                  details.put("allowedCount",xmlUtil.getTextFromNode(cElement, "ALLOWED_COUNT"));
                  details.put("condition",RESTApiQueryUtil.getInstance().compRuleConditiontoCode(xmlUtil.getTextFromNode(cElement, "CONDITION")));
                  details.put("pattern",xmlUtil.getTextFromNode(cElement, "PATTERN"));
                  list.add(details);
              }
        }
        // Each element of the array is one map holding operator, allowedCount, condition and
        // pattern; no matching elements give "[]".
        JSONArray jsonObj = new JSONArray(list);
        return jsonObj.toString();
    }
    
    public void importRGXML(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params,  importRGXML(params));
    }
    
    /**
     * Method to validate ImportRuleGroup Via XML and set the corresponding message.
     * @param params
     * @return
     * @throws Exception 
     */
    public Map importRGXML(ApiRequestParams params) throws Exception{
        XMLUtil xmlUtil = XMLUtil.getInstance();
        boolean isSuccess=true;
        String statusMsg = NmsUtil.GetString("jsp.commonstr.compRGSuccess");
        HashMap details = new HashMap();
        try{
            InputStream is = RESTApiQueryUtil.getInstance().getFileInputStream(params);
            Document doc = xmlUtil.getDocforParsingXMLfromIs(is);
            NodeList nList = doc.getElementsByTagName("RULEGROUP");
            details.put("Reuslt",addRGfromXML(nList,params.csUName));
        }
        catch(Exception e){
            LOGGER.log(Level.SEVERE,"Exception while importing RuleGroup Via XML",e);
            statusMsg = NCMClientUtil.removeSuccessWithFailure(statusMsg);
            isSuccess=false;
        }
        details.put("statusMsg", statusMsg);
        details.put("isSuccess", isSuccess);
        return details;
    }
    /**
     * Method to add the RuleGroups read from XML
     * @param nList
     * @param userName
     * @return
     * @throws Exception 
     */
    public Map addRGfromXML(NodeList nList,String userName) throws Exception{
        HashMap details = new HashMap();
        ArrayList rgList = (ArrayList) importRG(nList,userName);
        for(int i=0;i<rgList.size();i++){
            HashMap ruleGroup = (HashMap) addRuleGroup((HashMap)rgList.get(i),false);
            // Each pass overwrites "isSuccess", so the map holds only the last group's result;
            // with no groups the map stays empty.
            details.put("isSuccess",ruleGroup.get("isSuccess"));
        }
        return details;
    }
    
    /**
     * Method to read RuleGroups from XML, adding their Rules first
     * @param nList
     * @param userName
     * @return
     */
    public List importRG(NodeList nList,String userName){
        XMLUtil xmlUtil = XMLUtil.getInstance();
        ArrayList rgList = new ArrayList();
        try{
        for (int temp = 0; temp < nList.getLength(); temp++) {
                Node nNode = nList.item(temp);
                LOGGER.log(Level.FINEST, "Current Element :" + nNode.getNodeName());
                if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                    HashMap details = new HashMap();
                    Element eElement = (Element) nNode;
                    details.put("UserName", userName);
                    details.put("RULEGROUP_NAME",xmlUtil.getTextFromNode(eElement, "RULEGROUP_NAME"));
                    details.put("RULEGROUP_DESCR",xmlUtil.getTextFromNode(eElement, "RULEGROUP_DESCRIPTION"));
                    NodeList ruleNodeList = eElement.getElementsByTagName("RULE");
                    // The group's rules are stored before their ids are looked up by RULE_NAME, so
                    // rules defined inside the group can be found in the next step.
                    addRulefromXML(ruleNodeList, userName);
                    details.put("COMPRULE_ID",getIdsFromNodeList(ruleNodeList,"RULE_NAME", false));
                    LOGGER.log(Level.SEVERE, "RuleGroup in temp is:"+ temp);
                    rgList.add(details);
                }
            }
        }
        catch(Exception e){
            LOGGER.log(Level.SEVERE,"Exception is:",e);
        }
        return rgList;
    }
    
    /**
     * Looks up the ids of the rules (or rule groups when isRg is true) named in the given nodes.
     * @param nList
     * @param nodeName
     * @param isRg
     * @return
     * @throws Exception 
     */
    public List getIdsFromNodeList(NodeList nList,String nodeName,boolean isRg) throws Exception{
        XMLUtil xmlUtil = XMLUtil.getInstance();
        ArrayList idList = new ArrayList();
        
        for (int i = 0; i < nList.getLength(); i++) {
            Node nNode = nList.item(i);
            LOGGER.log(Level.FINEST, "Current Element :" + nNode.getNodeName());
            if (nNode.getNodeType() == Node.ELEMENT_NODE) {
                Element eElement = (Element) nNode;
                // isRg chooses between looking up rule group ids and rule ids by the text of
                // nodeName; one id is added for each element node, in document order.
                if (isRg){	
                	idList.add(RESTApiQueryUtil.getInstance().getRGID(xmlUtil.getTextFromNode(eElement, nodeName)));
                }
                else{
                	idList.add(RESTApiQueryUtil.getInstance().getRuleID(xmlUtil.getTextFromNode(eElement, nodeName)));
                }
            }
        }
        
        return idList;
    }
    
    public void importPolicyXML(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        params.resp.sendMapResponse(params,  importPolicyXML(params));
    }
    
    /**
     * Method to validate ImportPolicy Via XML and set the corresponding message.
     * @param params
     * @return
     * @throws Exception 
     */
    public Map importPolicyXML(ApiRequestParams params) throws Exception{
        XMLUtil xmlUtil = XMLUtil.getInstance();
        boolean isSuccess=true;
        String statusMsg = NmsUtil.GetString("jsp.commonstr.compPolicySuccess");
        HashMap details = new HashMap();
        try{
            InputStream is = RESTApiQueryUtil.getInstance().getFileInputStream(params);
            Document doc = xmlUtil.getDocforParsingXMLfromIs(is);
            NodeList nList = doc.getElementsByTagName("POLICY");
            details.put("Reuslt",addPolicyfromXML(nList,params.csUName));
        }
        catch(Exception e){
            LOGGER.log(Level.SEVERE,"Exception while importing Policy Via XML",e);
            statusMsg = NCMClientUtil.removeSuccessWithFailure(statusMsg);
            isSuccess=false;
        }
        details.put("statusMsg", statusMsg);
        details.put("isSuccess", isSuccess);
        return details;
    }
    
    /**
     * Method to add the Policies read from XML
     * @param nList
     * @param userName
     * @return
     * @throws Exception 
     */
    public Map addPolicyfromXML(NodeList nList,String userName) throws Exception{
        HashMap details = new HashMap();
        ArrayList policyList = (ArrayList) importPolicy(nList,userName);
        for(int i=0;i<policyList.size();i++){
            HashMap policy = (HashMap) addCompPolicy((HashMap)policyList.get(i));
            // Each pass overwrites "isSuccess", so the map holds only the last policy's result;
            // with no policies the map stays empty.
            details.put("isSuccess",policy.get("isSuccess"));
        }
        return details;
    }
    
    /**
     * Method to read Policies from XML, adding their RuleGroups first
     * @param nList
     * @param userName
     * @return
     */
    public List importPolicy(NodeList nList,String userName){
        XMLUtil xmlUtil = XMLUtil.getInstance();
        ArrayList rgList = new ArrayList();
        try{
        for (int temp = 0; temp < nList.getLength(); temp++) {
                Node nNode = nList.item(temp);
                LOGGER.log(Level.FINEST, "Current Element :" + nNode.getNodeName());
                if (nNode.getNodeType() == Node.ELEMENT_NODE) {

                    HashMap details = new HashMap();
                    Element eElement = (Element) nNode;
                    details.put("UserName",userName);
                    details.put("COMPPOLICY_NAME",xmlUtil.getTextFromNode(eElement, "POLICY_NAME"));
                    details.put("COMPPOLICY_DESCR",xmlUtil.getTextFromNode(eElement, "POLICY_DESCRIPTION"));
                    details.put("CONFIG_TYPE",xmlUtil.getTextFromNode(eElement, "POLICY_CONFIG_TYPE"));
                    details.put("COMP_CRITERIA",xmlUtil.getTextFromNode(eElement, "POLICY_CRITERIA"));
                    
                    NodeList ruleNodeList = eElement.getElementsByTagName("RULEGROUP");
                    // The policy's rule groups, and through them their rules, are stored before
                    // their ids are looked up by RULEGROUP_NAME in the next step.
                    addRGfromXML(ruleNodeList, userName);
                    details.put("COMPRULEGROUP_ID",getIdsFromNodeList(ruleNodeList,"RULEGROUP_NAME",true));
                    rgList.add(details);
                }
            }
        }
        catch(Exception e){
            LOGGER.log(Level.SEVERE,"Exception is:",e);
        }
        return rgList;
    }
    
    /**
     * Exports the requested rules as Rules.xml.
     * @param params
     * @param req
     * @param res
     * @throws Exception
     */
    public void ruleXML(ApiRequestParams params, HttpServletRequest req, HttpServletResponse res) throws Exception {
        // COMPRULE_ID is turned into an array of ids, and each listed rule is written into the
        // exported document.
        Long[] compRuleId = RESTApiQueryUtil.getInstance().getAsLongArray(params.request.getParameter("COMPRULE_ID"));
        XMLUtil xmlUtil = XMLUtil.getInstance();
        Document doc = xmlUtil.getDocumentforXML();
        // The built rules element becomes the document root, so it must be appended only once and
        // before the document is normalized.
        doc.appendChild(ruleXML(doc,compRuleId));
        String xmlString = xmlUtil.normalizeXML(doc);
        // The normalized XML is sent in the response as a download named Rules.xml.
        xmlUtil.exportXMLFile(params.response,"Rules.xml",xmlString);
    }
}
