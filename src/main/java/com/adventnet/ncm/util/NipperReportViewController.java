/*
 * Maps a device to the device-type option string used for a Nipper report. A static map, filled
 * once when the class loads, links template and personality names to option strings.
 * getDeviceTypeOption reads the device's template and personality names from the database. It
 * tries the template name first, then the personality name, and on Windows hosts replaces the
 * switch option. It returns null when neither name is mapped.
 */
package com.adventnet.ncm.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.persistence.DataObject;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This util is used to fetch the Nipper DeviceType Option for the device.
 *
 */
public class NipperReportViewController {

    private static Logger logger = Logger.getLogger(NipperReportViewController.class.getName());
    /**
     * Written only in the static block and shared by every caller; two keys may share a value, as
     * both Procurve spellings do.
     */
    private static HashMap deviceTypeOptionMap = null;

    static{
        try{
            deviceTypeOptionMap = new HashMap();

            //Device Template Vs Nipper Config File Device type option MAP
            deviceTypeOptionMap.put("CiscoFirewall", "--pix");
            deviceTypeOptionMap.put("CiscoASA", "--asa");
            deviceTypeOptionMap.put("Cisco_PIX_Firewall_FWSM", "--fwsm");
            deviceTypeOptionMap.put("CiscoRouter", "--ios-router");
            deviceTypeOptionMap.put("CiscoSwitch", "--ios-switch");
            deviceTypeOptionMap.put("CiscoCatOSSwitch", "--catos");
            deviceTypeOptionMap.put("CiscoContentSwitch", "--css");
            deviceTypeOptionMap.put("NetscreenFirewall", "--netscreen");
            deviceTypeOptionMap.put("NortelPassportSwitch", "--passport");
            deviceTypeOptionMap.put("CheckPointFirewall", "--fw1");
            deviceTypeOptionMap.put("HPEProcurveSwitch", "--procurve");
            deviceTypeOptionMap.put("HPE_Procurve_Switch", "--procurve");

            // The FortiGate keys exist only when os.name contains "windows", so on other hosts
            // such devices get null unless their other name is mapped.
            if(System.getProperty("os.name").toLowerCase().contains("windows")) {
                deviceTypeOptionMap.put("FortiGateFirewall", "--fortigate");
                deviceTypeOptionMap.put("FortiGateFortiAnalyzer", "--fortigate");
                deviceTypeOptionMap.put("FortiGateFirewallVER4", "--fortigate");
            }
        }catch(Exception ex){
            // The exception is logged and not rethrown, so the class still loads, keeping whatever
            // entries were added before the failure.
            logger.log(Level.SEVERE, "Exception while initializing the DeviceTypeOption map.", ex);
        }
    }

    /**
     * One query joins NCMDevices through NCMResourcesInfo to the template, and through
     * NCMDevicePersonality to the personality, filtered on resourceID; persistence errors
     * propagate to the caller.
     */
    public String getDeviceTypeOption(Long resourceID) throws Exception{
        SelectQuery sq = new SelectQueryImpl(new Table("NCMDevices"));
        sq.addSelectColumn(new Column("NCMDevices", "*"));
        sq.addSelectColumn(new Column("NCMPersonality", "*"));
        sq.addSelectColumn(new Column("NCMDeviceTemplate", "*"));
        sq.addJoin(new Join("NCMDevices", "NCMResourcesInfo", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"},2));
        sq.addJoin(new Join("NCMResourcesInfo", "NCMDeviceTemplate", new String[]{"DEVICETEMPLATEID"},new String[]{"DEVICETEMPLATEID"},2));
        sq.addJoin(new Join("NCMResourcesInfo", "NCMDevicePersonality", new String[]{"DEVICETEMPLATEID"},new String[]{"DEVICETEMPLATEID"},2));
        sq.addJoin(new Join("NCMDevicePersonality", "NCMPersonality", new String[]{"PERSONALITYID"},new String[]{"PERSONALITYID"},2));

        Criteria criteria = new Criteria(new Column("NCMDevices", "RESOURCEID"),resourceID, 0);
        sq.setCriteria(criteria);
        DataObject dobj = NCMLookupUtil.getInstance().getPersistence().get(sq);

        // getFirstValue reads only the first row, so if several personality rows come back, only
        // the first name is consulted.
        String personalityName = (String)dobj.getFirstValue("NCMPersonality", "PERSONALITYNAME");
        String deviceTemplateName= (String)dobj.getFirstValue("NCMDeviceTemplate", "TEMPLATENAME");
        logger.log(Level.INFO, "Retrived info for ResourceID={0} => PersonalityName={1}, DeviceTemplateName={2}", new Object[]{resourceID, personalityName,deviceTemplateName});

        // The template name wins: a template of CiscoASA gives --asa whatever the personality,
        // while an unmapped template with personality CiscoRouter gives --ios-router.
        String deviceTypeOption = (String)deviceTypeOptionMap.get(deviceTemplateName);
        if(deviceTypeOption == null){
            deviceTypeOption = (String)deviceTypeOptionMap.get(personalityName);
            if(deviceTypeOption  == null){
                logger.log(Level.SEVERE, "Nipper report not supported this personality. PersonalityName={0}, DeviceTemplateName={1}", new Object[]{personalityName,deviceTemplateName});
            }
        }
        logger.log(Level.INFO, "DeviceTypeOption = "+deviceTypeOption);

        // Only --ios-switch is rewritten: on Windows it becomes --ios-catalyst, elsewhere it is
        // kept; a null option skips this and is returned as is.
        if(deviceTypeOption != null && deviceTypeOption.equalsIgnoreCase("--ios-switch")) {
            deviceTypeOption = System.getProperty("os.name").toLowerCase().contains("windows") ? "--ios-catalyst" : deviceTypeOption;
        }
        return deviceTypeOption;
    }
}
