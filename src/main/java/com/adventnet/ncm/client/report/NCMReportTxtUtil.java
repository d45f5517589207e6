/*
 * Supplies the query columns for the custom template result report, which the text generator uses
 * to fetch one row per host. The column aliases are the same localized strings the generator later
 * uses as row keys, so a change on one side needs the same change on the other.
 */
package com.adventnet.ncm.client.report;

import com.adventnet.db.persistence.metadata.ColumnDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.nms.util.NmsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.logging.Logger;

public class NCMReportTxtUtil {

    private static Logger logger = Logger.getLogger(NCMReportTxtUtil.class.getName());
    private static volatile NCMReportTxtUtil instance = null;
    public static String configlet_RESPONSE = "DEVICERESPONSE";

    /**
     * Lazily created shared instance, guarded by double-checked locking on the class object.
     */
    public static NCMReportTxtUtil getInstance() {
        if (instance == null) {
            synchronized (NCMReportTxtUtil.class) {
                if (instance == null) {
                    instance = new NCMReportTxtUtil();
                }
            }
        }
        return instance;
    }

    /**
     * Only CustomTemplateResultView yields columns, five in all; any other view, a null name or an
     * exception gives an empty or partly filled list.
     */
    public ArrayList getRequiredColumns(String viewName, HashMap map) {
        ArrayList columnList = new ArrayList();
        try {
            if (viewName != null && viewName.equals("CustomTemplateResultView")) {
                columnList.add(new Column("NCMScriptExecution", "TEMPLATE_NAME", NmsUtil.GetString("jsp.commonstr.TemplateName")));
                columnList.add(new Column("NCMBulkExecutionStatus", "RESOURCENAME", NmsUtil.GetString("jsp.commonstr.HostName")));
                columnList.add(new Column("NCMBulkExecution", "START_TIME", NmsUtil.GetString("jsp.commonstr.InvokedOn")));
                columnList.add(new Column("NCMOperationAudit", "OPERATIONSTATUS", NmsUtil.GetString("jsp.commonstr.Status")));
            	Column deviceResponseCol = new Column("NCMOperationAudit","DEVICE_RESPONSE", NmsUtil.GetString("DEVICE_RESPONSE"));
            	// The device response column takes its table metadata, with the description set to
            	// DEVICERESPONSE, before it is added to the list.
            	ColumnDefinition def = MetaDataUtil.getTableDefinitionByName("NCMOperationAudit").getColumnDefinitionByName("DEVICE_RESPONSE");
            	def.setDescription(configlet_RESPONSE);
            	deviceResponseCol.setDefinition(def);
            	columnList.add(deviceResponseCol);
            }
        } catch (Exception e) {
            logger.severe("###Exception while fetching column details -> " + e);
        }
        return columnList;
    }    
}
