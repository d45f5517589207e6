package com.adventnet.ncm.api.impl;
import com.adventnet.ncm.api.ApiRequestParams;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.devicemgmt.compliance.BlockConfiguration;
import com.adventnet.ncm.devicemgmt.compliance.ComplianceChecker;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ComplianceRESTApiModule extends DefaultApiHandler {

    private static final Logger LOGGER = Logger.getLogger(ComplianceRESTApiModule.class.getName());
    
    /**
     * Builds the display map for a checked rule. For "AdvancedBlockCriteria", individualResult
     * holds BlockConfiguration objects, one per block found. For every other type it holds one
     * Boolean per criteria row of ruleData, in row order.
     */
    public Map compCheckResult(String criteriaType,DataObject ruleData,boolean compCheckResult,ArrayList individualResult) throws Exception {
        HashMap details = new HashMap();
        boolean isMatched = Boolean.TRUE;
        if(!compCheckResult){
            isMatched = Boolean.FALSE;
        }
        details.put("isMatched", isMatched);
        
        Row criteriaRow = null;
        String op = null;
        int condition  = 80;
        String allowedCountStr = null;
        String conditionDisp = null;
        String pattern =   null;
        String criteriaPattern = null;
        ArrayList ruleResultList = new ArrayList();
        if(criteriaType.equals("AdvancedBlockCriteria")){
            details.put("isBlockCriteria", Boolean.TRUE);
            boolean isNoConfigBlock = Boolean.FALSE;
            //No Configuration Block
            if(individualResult != null && individualResult.size() == 0){
            	isNoConfigBlock = Boolean.TRUE;
                details.put("isNoConfigBlock", Boolean.TRUE);
            }
            else{
            //Other Blocks
            int failureBlockCount = 0;
            ArrayList blockList = new ArrayList();
            for (int i=0; i < individualResult.size(); i++) {
            	ArrayList blockRuleResultList = new ArrayList();
            	BlockConfiguration bc = (BlockConfiguration) individualResult.get(i);
                boolean blockResult = bc.getStatus();
                if(blockResult == false){
                    failureBlockCount++;                    
                }
                HashMap blockDetailsMap = new HashMap();
                blockDetailsMap.put("blockResult", blockResult);
                String blockContent = bc.getBlockContent();
                StringBuilder strBuilder = new StringBuilder();
                // The null branch yields a one-element array holding null, so the output shows
                // "null<br>" rather than throwing.
                String blockArr[] = blockContent != null ? blockContent.split("\n") : new String[] {blockContent};
                for(int bcc=0;bcc<blockArr.length;bcc++){
                    strBuilder.append(blockArr[bcc] + "<br>");
                }
                blockDetailsMap.put("blockContent", strBuilder.toString());
                int criCount = 0;
                for (Iterator criItr = bc.getCriteriaList().iterator(); criItr.hasNext();) {
                	HashMap ruleResultMap = new HashMap();
                    criteriaRow = (Row) criItr.next();
                    op = (String) criteriaRow.get("OPERATOR");
        			int seqNo = (Integer) criteriaRow.get("SEQUENCE_NO");
        			// "NA" marks a criterion with no joining operator, normally the first one. It
        			// is shown as an empty string.
        			if (op.equals("NA")) {
        				op = "";
        			}
        			condition = (Integer) criteriaRow
        					.get("CONDITION");
        			if (condition == 80) {
        				conditionDisp = NmsUtil.GetString("jsp.compliance.RuleSummaryView.ShouldContain");
        			} else {
        				conditionDisp = NmsUtil.GetString("jsp.compliance.RuleSummaryView.ShouldNotContain");
        			}
        			allowedCountStr = (String) criteriaRow
        					.get("ALLOWED_COUNT");
        			// An ALLOWED_COUNT of "0" means no count limit and is shown as "Any". The
        			// value must not be null, or equals throws.
        			if (allowedCountStr.equals("0")) {
        				allowedCountStr = "Any";
        			}
        			if (condition == 80) {
        				conditionDisp = NmsUtil.GetString("jsp.compliance.RuleSummaryView.ShouldContain");
        			} else {
        				conditionDisp = NmsUtil.GetString("jsp.compliance.RuleSummaryView.ShouldNotContain");
        			}
        			pattern = (String) criteriaRow.get("PATTERN");
        			ruleResultMap.put("id", criCount + 1);
        			ruleResultMap.put("operator", op);
        			ruleResultMap.put("condition", conditionDisp);
        			ruleResultMap.put("allowedCount", allowedCountStr);
        			ruleResultMap.put("pattern", pattern);
        			boolean criStatus = bc.getCriteriaStatus(seqNo);
        			ruleResultMap.put("criteriaStatus", criStatus);
        			// Builds the nesting text left to right from the sequence order. For operators
        			// AND then OR, the three criteria give "( ( 1 AND 2 ) OR 3 )". The first
        			// criterion's operator is never used in the text.
        			if (criCount != 0) {
        				criteriaPattern = "( " + criteriaPattern + " " + op
        						+ " " + (criCount + 1) + " )";
        			} else {
        				criteriaPattern = "1";
        			}
        			ruleResultMap.put("criteriaPattern", criteriaPattern);
                    criCount++;
                    blockRuleResultList.add(ruleResultMap);
                }
                blockDetailsMap.put("blockRuleResultList", blockRuleResultList);
                blockList.add(blockDetailsMap);
            }
            details.put("failureBlockCount", failureBlockCount);
            details.put("blockList", blockList);
            }
            details.put("isNoConfigBlock", isNoConfigBlock);
        }
        else{
    	details.put("isBlockCriteria", Boolean.FALSE);
        Iterator itr = ruleData
        .getRows("NCMCompRuleCriteria");
        int criCount = 0;
        while (itr.hasNext()) {
        	criteriaRow = (Row) itr.next();
			HashMap ruleResultMap = new HashMap();			
			op = (String) criteriaRow.get("OPERATOR");
			if (op.equals("NA")) {
				op = "";
			}
			condition = (Integer) criteriaRow
					.get("CONDITION");
			allowedCountStr = (String) criteriaRow
					.get("ALLOWED_COUNT");
			if (allowedCountStr.equals("0")) {
				allowedCountStr = "Any";
			}
			if (condition == 80) {
				conditionDisp = NmsUtil.GetString("jsp.compliance.RuleSummaryView.ShouldContain");
			} else {
				conditionDisp = NmsUtil.GetString("jsp.compliance.RuleSummaryView.ShouldNotContain");
			}

			pattern = (String) criteriaRow.get("PATTERN");
			ruleResultMap.put("id", criCount + 1);
			ruleResultMap.put("operator", op);
			ruleResultMap.put("condition", conditionDisp);
			ruleResultMap.put("allowedCount", allowedCountStr);
			ruleResultMap.put("pattern", pattern);
            // Positional match: the n-th criteria row is paired with the n-th Boolean in
            // individualResult. That list needs at least as many entries as there are rows, or
            // get() throws.
            boolean individualResultVal = ((Boolean) individualResult.get(criCount)).booleanValue();
            ruleResultMap.put("criteriaStatus", individualResultVal);
            if (criCount != 0) {
            	criteriaPattern = "( " + criteriaPattern + " " + op
            			+ " " + (criCount + 1) + " )";
            } else {
            	criteriaPattern = "1";
            }
            ruleResultMap.put("criteriaPattern", criteriaPattern);
            criCount++;
            ruleResultList.add(ruleResultMap);
        }
        details.put("ruleResultList", ruleResultList);
        }
        return details;
    }
    
    /**
     * Evaluates the criteria from the request against the CONTENT text without storing a rule. Any
     * exception is logged and whatever was put in details so far is returned, so callers may get a
     * partial map.
     */
    public Map validateRule(ApiRequestParams params) throws Exception {
        HashMap details = new HashMap();
        DataObject ruleDataDO = null;
        try{
            Boolean validateCriteria = true; 
            Boolean ruleResultObj = null;
            ArrayList individualResultList = null;

            if(validateCriteria){
                String criteriaType = params.request.getParameter("CRITERIA_TYPE");
                String startBlockConfig = params.request.getParameter("START_BLOCK_CONFIG");
                String endBlockConfig = params.request.getParameter("END_BLOCK_CONFIG");
                String blockCondition = params.request.getParameter("BLOCK_CONDITION");
                String blockConditionValue = params.request.getParameter("BLOCK_CONDITION_VALUE");
                blockCondition = blockCondition == null ? "NONE" : blockCondition;
                String singleRowFlag = params.request.getParameter("SINGLECOUNTFLAG");
                ComplianceChecker checkerInst = ComplianceChecker
                        .getInstance();

                ArrayList operatorList = new ArrayList();
                ArrayList conditionList = new ArrayList();  
                ArrayList patternList = new ArrayList();             
                ArrayList occrList = new ArrayList();          

                int conditionint = 0;
                int i = 0;       
                
                String criteriaJSON = String.valueOf(params.request.getParameter("CRITERIA_LIST"));
                List criteriaList = getCriteriaList(criteriaJSON);
                for (i=0;i<criteriaList.size(); i++){
                    Map cri = (Map) criteriaList.get(i); 
                    String allowedCount = "0";  

                    String operator = null;
                    String condition = null;
                    String pattern  = null;

                    int currentRowId = i + 1; 
                    condition = (String) cri.get("condition");
                    operator = (String) cri.get("operator");
                    pattern = (String)cri.get("pattern");

                    // The first criterion never has a joining operator, so whatever the client
                    // sent is replaced by "NA".
                    if(i == 0){
                        operator = "NA";
                    }    
                    // A missing condition skips the parse, but the equals call on the next check
                    // then throws. conditionint also keeps the previous row's value.
                    if(condition != null){
                        conditionint = Integer.parseInt(condition);                           
                    }
                    // An allowed count is only taken for condition 80. Any other condition records
                    // "0", which displays as "Any".
                    if(condition.equals("80")){
                        allowedCount = (String)cri.get("allowedCount");
                    }         
                    operatorList.add(operator);
                    conditionList.add(conditionint);                   
                    patternList.add(pattern);
                  
                    occrList.add(allowedCount);                  
                          
                }
           
                // Temporary in-memory rule used only to evaluate the submitted criteria
                Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
                DataObject ruleDataDO2 = persistence.constructDataObject();
                Row r = new Row("NCMComplianceRule");
                r.set("COMPRULE_ID", new Long(700L));
                r.set("COMPRULE_NAME", "temp");
                r.set("DESCRIPTION", "NA");
                r.set("CRITERIA_TYPE", criteriaType);
                r.set("VIOLATION_SEVERITY", "NA");
                r.set("REMEDIATION_DESCR","NA");    
                r.set("CREATED_BY","NONE");
                r.set("LAST_MODIFIED_BY","NONE");
                r.set("MARKED_FOR_DELETE","0");
                r.set("BLOCK_START",startBlockConfig);
                r.set("BLOCK_END",endBlockConfig);
                r.set("BLOCK_CONDITION",blockCondition);    
                r.set("BLOCK_COND_VALUE",blockConditionValue);
                ruleDataDO2.addRow(r);   
                // Worked example: with three submitted criteria, i ends at 3, limit becomes 4, and
                // k = 1..3 builds three rows. With one criterion, i is 1, so the flag is forced to
                // "1" and limit becomes 2, giving one row. With none, i is 0 and limit is 1,
                // giving no rows unless SINGLECOUNTFLAG is "1", in which case reading index 0 of
                // the empty lists throws.
                int limit = 0;
                limit = i;
                if(i == 1){
                    singleRowFlag = "1";
                }else{
                    limit ++;
                }
                if(singleRowFlag != null && singleRowFlag.equals("1")){
                    limit = 2;
                }  
                // The first row gets SEQUENCE_NO 1, so k runs from 1 and reads list index k-1.
                // When the flag is "1", limit is 2, which builds only the first criterion whatever
                // the list size.
                for (int k = 1; k < limit; k++) {   
                    Row r1 = new Row(
                            "NCMCompRuleCriteria");
                    r1.set("COMPRULE_ID", new Long(700L));
                    r1.set("SEQUENCE_NO", k);
                    r1.set("OPERATOR", operatorList.get(k-1));
                    r1.set("CONDITION", conditionList.get(k-1));
                    r1.set("PATTERN", patternList.get(k-1));
                    r1.set("ALLOWED_COUNT", occrList.get(k-1));
                    ruleDataDO2.addRow(r1);
                } 
                
                Row rule = ruleDataDO2
                        .getFirstRow("NCMComplianceRule");
                criteriaType = (String) rule
                        .get("CRITERIA_TYPE");
                Iterator criteriaRows = ruleDataDO2
                        .getRows("NCMCompRuleCriteria",
                                rule);
                String configContents = params.request.getParameter("CONTENT");
                ArrayList individualResult = new ArrayList();
                ruleDataDO = ruleDataDO2;
                // validateAdvancedCriteria fills individualResult as it runs. Its shape depends on
                // the criteria type, as compCheckResult expects.
                boolean isSuccess = checkerInst
                        .validateAdvancedCriteria(
                                rule, criteriaRows,
                                "Running", configContents,
                                null,individualResult); 
                individualResultList = individualResult;
                ruleResultObj = isSuccess;                
            }
            Row compRow = ruleDataDO.getFirstRow("NCMComplianceRule");
            String blockStart = (String)compRow.get("BLOCK_START");
            String blockEnd = (String)compRow.get("BLOCK_END");
            String blockCondition = (String)compRow.get("BLOCK_CONDITION");
            String blockConditionValue = (String)compRow.get("BLOCK_COND_VALUE");
            blockConditionValue = RESTApiQueryUtil.getEscapedString(blockConditionValue);
            String blockConditionStr = NmsUtil.GetString("jsp.commonstr.None");
            String displayCriType = "";
            String criteriaType = "Simple";
            String vioSever = "";
            String severityImgName = "critical_ico.gif";
            // A null BLOCK_CONDITION parameter was defaulted to "NONE" earlier, so this row value
            // is never null here.
            if(!blockCondition.equals("NONE")){
                blockConditionStr = NmsUtil.GetString("jsp.compliance.RuleSummaryView.Block")+ (blockCondition.equals("CONTAINS") ? NmsUtil.GetString("jsp.compliance.RuleSummaryView.ShouldContain") : NmsUtil.GetString("jsp.compliance.RuleSummaryView.ShouldNotContain"))+ blockConditionValue;        
            }
            criteriaType = (String)compRow.get("CRITERIA_TYPE");
            boolean isBlockCriteria = criteriaType.equals("AdvancedBlockCriteria");
            // vioSever is always empty here, so the critical icon is kept.
            if(vioSever.equals("Major")){
               severityImgName = "major_ico.gif";
            }else if(vioSever.equals("Warning")){
                severityImgName = "warning_ico.gif";
            }
            displayCriType = NmsUtil.GetString("jsp.commonstr.SimpleCriteria");
            displayCriType = criteriaType.equals("Advanced") ? NmsUtil.GetString("jsp.commonstr.AdvancedCriteria") : displayCriType;
            displayCriType = criteriaType.equals("AdvancedBlockCriteria") ? NmsUtil.GetString("jsp.commonstr.AdvancedCustomCriteria") : displayCriType;
            String criResultDisplay = NmsUtil.GetString("jsp.compliance.RuleSummaryView.Compliant");
            String resultColor = "#509902";
            String resultImg = "compliant_ico.gif";
            // A missing result counts as a violation for display purposes.
            boolean ruleResult = ruleResultObj != null ? ruleResultObj.booleanValue() : false;
            if(!ruleResult){
                criResultDisplay = NmsUtil.GetString("jsp.commonstr.Violations");             
                resultColor = "#ce0b0b";
                resultImg = "violation_ico.gif";
            }
            boolean showResult = ruleResultObj != null ? true : false;
            String noConfigBlockMsg = NmsUtil.GetString("jsp.compliance.RuleSummaryView.NoConfiguration");
            if(validateCriteria)
            {
                criResultDisplay = NmsUtil.GetString("jsp.compliance.RuleSummaryView.RuleCriteriaMatches");
                resultImg = "success.gif";
                if(!ruleResult){
                    criResultDisplay = NmsUtil.GetString("jsp.compliance.RuleSummaryView.RuleCriteriaDoes");
                    resultImg = "failed.gif";
                }
                // A block-type rule whose list is empty found no configuration block. This
                // overrides the matches or does-not-match text with the no-configuration message.
                if(criteriaType.equals("AdvancedBlockCriteria") && (individualResultList != null && individualResultList.size() == 0)){
                    criResultDisplay = noConfigBlockMsg;
                    resultColor = "#ce0b0b";
                    resultImg = "failed.gif";
                }
                details.put("Result", resultImg);
                details.put("criResultDisplay", criResultDisplay);                
            }
            details.put("showResult", showResult);
            if(showResult && criteriaType.equals("AdvancedBlockCriteria")){
               displayCriType = displayCriType + NmsUtil.GetString("jsp.compliance.RuleSummaryView.CheckItemizedResults");
            }
            // Any evaluated list forces showResult on, even where the earlier showResult flag was
            // false.
            if(individualResultList != null){
                showResult = true;                
            }
            details.put("displayCriType", displayCriType);            
            // Block rules with results go to the itemized per-block view. The Advanced and
            // unshown-block case below receives the whole DataObject instead.
            if(isBlockCriteria && showResult){
                details.put("individualResultList", individualResultList);                
                blockCriteriaValidate(details);                
            }
            if(criteriaType.equals("Advanced") || (isBlockCriteria && !showResult)){ 
                if(isBlockCriteria && !showResult){
                    details.put("ConfigBlockStart", blockStart);     
                    details.put("ConfigBlockEnd", blockEnd);     
                    details.put("AdditionalBlockCriteria", blockConditionStr);                        
                }   
                details.put("ruleDataDO", ruleDataDO);                
                details.put("individualResultList", individualResultList);                
                advBlockValidate(details);
            }
        } catch (Exception e) {
            LOGGER.log(Level.SEVERE, "Exception is",e);
        }
        return details;
    }
    
    /**
     * Writes a per-block summary into details. Each key such as "Block", "BlockContent" and
     * "Result" is overwritten on every pass, so only the last block's values remain, while
     * failureblockcounter and OutOf cover all blocks.
     */
    public void blockCriteriaValidate(HashMap details) throws Exception{                                               
            String criteriaPattern = "";          
            
            // The DataObject and raw list are removed so neither is returned to the client.
            details.remove("ruleDataDO");
            ArrayList individualResultList = (ArrayList)details.get("individualResultList");
            details.remove("individualResultList");
            // An empty list means no configuration block matched the markers. It is reported as a
            // message with no counts.
            if (individualResultList.size() == 0) {
                criteriaPattern = "";
                details.put("noConfigBlockMsg", NmsUtil.GetString("jsp.compliance.RuleSummaryView.NoConfiguration"));
            }
            else {
                int failureBlockCount = 0;
                for (int i=0; i < individualResultList.size(); i++) {
                    BlockConfiguration bc = (BlockConfiguration) individualResultList.get(i);
                    boolean blockResult = bc.getStatus();   
					String blockResultStr = blockResult ? NmsUtil.GetString("jsp.compliance.RuleSummaryView.Compliant") : NmsUtil.GetString("jsp.commonstr.Violations");
					String blockResultImg = blockResult ? "compliant_ico.gif": "violation_ico.gif";					
                    if (blockResult == false) {
                        failureBlockCount++;                                           
                    }
                    details.put("Block", (i + 1));
                    details.put("blockResultStr", blockResultStr);
                    String blockContent = bc.getBlockContent();                    
                    String blockArr[] = blockContent != null ? blockContent
                            .split("\n") : new String[] { blockContent };
                    details.put("BlockContent", bc.getBlockContent());
                    details.put("BlockCheckResult", NmsUtil.GetString("jsp.compliance.RuleSummaryView.BlockCheckResult"));
                    
                    ArrayList resultList = new ArrayList();
                    Row criteriaRow = null;
                    String op = null;
                    int condition = 80;
                    String allowedCountStr = null;
                    String conditionDisp = null;
                    String pattern = null;                    
                    int criCount = 0;
                    for (Iterator criItr = bc.getCriteriaList().iterator(); criItr
                            .hasNext();) {
                        HashMap resultDataMap = new HashMap();
                        criteriaRow = (Row) criItr.next();
                        op = (String) criteriaRow.get("OPERATOR");
                        int seqNo = (Integer) criteriaRow.get("SEQUENCE_NO");
                        if (op.equals("NA")) {
                            op = "";
                        }
                        condition = (Integer) criteriaRow
                                .get("CONDITION");
                        if (condition == 80) {
                        	conditionDisp = NmsUtil.GetString("jsp.compliance.RuleSummaryView.ShouldContain"); 
                        } else {
                        	conditionDisp = NmsUtil.GetString("jsp.compliance.RuleSummaryView.ShouldNotContain");  
                        }
                        allowedCountStr = (String) criteriaRow
                        .get("ALLOWED_COUNT");
                        if(allowedCountStr.equals("0")){
                            allowedCountStr = "Any";
                        }
                        if (condition == 80) {
                            conditionDisp = NmsUtil.GetString("jsp.compliance.RuleSummaryView.ShouldContain");  
                        } else {
                            conditionDisp = NmsUtil.GetString("jsp.compliance.RuleSummaryView.ShouldNotContain");  
                        }                        
                        pattern = (String) criteriaRow
                                .get("PATTERN");
                        resultDataMap.put("op", op);                     
                        resultDataMap.put("Condition", conditionDisp);                                          
                        resultDataMap.put("NumberOfTimes", allowedCountStr);
                        resultDataMap.put("Pattern", pattern);       
                        boolean criStatus = bc.getCriteriaStatus(seqNo);
                        String criResultStr = criStatus ? NmsUtil.GetString("jsp.compliance.RuleSummaryView.Matches") : NmsUtil.GetString("jsp.compliance.RuleSummaryView.DoesNotMatch");
                        String criResultImg = criStatus ? "success.gif" : "failed.gif";                        
                        resultDataMap.put("criResultImg", criResultImg);
                        resultDataMap.put("Result", criResultStr);              
                        // Same left-nested pattern as in compCheckResult. It restarts at "1" for
                        // each block, but the value is never put into details.
                        if (criCount != 0) {
                            criteriaPattern = "( " + criteriaPattern + " "
                                    + op + " " + (criCount + 1) + " )";
                        } else {
                            criteriaPattern = "1";
                        }
                        criCount++;                        
                        resultList.add(resultDataMap);  
                    }
                    details.put("criCount", criCount);                    
                    details.put("Result", resultList);
                }                                  
                details.put("failureblockcounter", failureBlockCount);
                details.put("OutOf", individualResultList.size());
                // Picks the singular wording only for exactly one failed block. Zero and two or
                // more both use the plural form.
                details.put("RuleSummaryView.Has_or_have", failureBlockCount == 1 ? NmsUtil.GetString("jsp.compliance.RuleSummaryView.Has") : NmsUtil.GetString("jsp.compliance.RuleSummaryView.Have"));
            }                               
    }
}
