/*
 * Works out which persistence tables make up a resource of a given personality, and which table
 * leads the fetch, then loads those tables for one resource. getConstituentTables builds the table
 * list from the static templates, first passing most names through renamePersonalityIfNeeded.
 * getDominantTable picks the leading table. getForPersonality merges the two results and queries
 * DataAccess, filtering on NCMDevices.RESOURCEID. The IPNetwork and IPInterface lists are returned
 * as the shared static instances rather than copies, so any change a caller makes to them carries
 * into later calls.
 */
package com.adventnet.ncm.devicemgmt.utils;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.QueryConstants;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;

import java.util.ArrayList;
import java.util.Arrays;

public class NCMPersonalityConfigurationUtil {

    private static ArrayList<String> constituentTables = null;
    private static ArrayList<String> workflowUnitTables = null;
    private static ArrayList<String> removeContaineeTableList = null;
    private static ArrayList<String> ipNetworkConstituentTables = null;
    private static ArrayList<String> ipInterfaceConstituentTables =null;
    private static final String DEFAULT_DOMINANT_TABLE = "NCMDevices";
    /**
     * Index at which a personality's own table is inserted into the base list. That index falls
     * after NCMDevices, ResourceConnection, ManagedResource, NetworkElement and NCMResource, and
     * before NENetwork.
     */
    private static final int POSITION_OF_PERSONALITY_TABLE = 5;

    static {
        // The base template, in order. getConstituentTables clones it for every name other than
        // the three IP names and NCMCommandMapping.
        constituentTables = new ArrayList<String>();
        constituentTables.add("NCMDevices");
        constituentTables.add("ResourceConnection");
        constituentTables.add("ManagedResource");
        constituentTables.add("NetworkElement");
        constituentTables.add("NCMResource");
        constituentTables.add("NENetwork");
        constituentTables.add("AlarmStateHolder");
        constituentTables.add("ManagedStateHolder");
        constituentTables.add("ResourceContainer");
        constituentTables.add("ResourceContainee");
        constituentTables.add("NEDetails");

        //Personality tables whose constituent table list must not include ResourceContainee
        removeContaineeTableList = new ArrayList<String>(Arrays.asList(
                new String[]{"NortelBayStackSwitch", "NortelConVPNRouter", "NortelSwitchModule"}));

        // Used only for the NCMCommandMapping personality. A clone of this list is returned
        // instead of the base list.
        workflowUnitTables = new ArrayList<String>(Arrays.asList(
                new String[]{"Workflow_Unit", "Templates", "Task_Templates", "Task_Conf", "NCMCommandMapping"}));

        ipNetworkConstituentTables = new ArrayList<String>(Arrays.asList(new String[]{"NCMDevices", "ResourceConnection",
                "Network", "AlarmStateHolder", "ManagedStateHolder", "ResourceContainer", "ResourceContainee", "IPNetwork"}));
        
        ipInterfaceConstituentTables = new ArrayList<String>(Arrays.asList(new String[]{"NCMDevices", "ResourceConnection",
                "ManagedResource", "NEComponent", "NEInterface", "NEInterfaceDetails", "AlarmStateHolder", "ManagedStateHolder", "ResourceContainer", "ResourceContainee", "IPInterface", "IPInterfaceNetwork"}));
    }

  

    /**
     * A null name returns null. The three IP names are matched case-insensitively before any
     * renaming and get fixed lists. Every other name gets a fresh clone of the base list, adjusted
     * according to the renamed name.
     */
    public static ArrayList<String> getConstituentTables(String personalityName) {
        if (personalityName == null) {
            return null;
        }
        if ("IPNetwork".equalsIgnoreCase(personalityName)) {
            return ipNetworkConstituentTables;
        }
        if ("IPInterface".equalsIgnoreCase(personalityName)) {
            return ipInterfaceConstituentTables;
        }
        if ("IPv4Address".equalsIgnoreCase(personalityName)) {
            return new ArrayList<>(Arrays.asList("Address", "IPv4Address"));
        }
        // Cloning keeps the static template unchanged across calls.
        ArrayList<String> constituentTablesClone = (ArrayList<String>) constituentTables.clone();
        // Renaming happens before the remaining comparisons, so the later checks see the renamed
        // value. For example, "NortelContivityVPNRouter" becomes "NortelConVPNRouter", which is in
        // removeContaineeTableList, so ResourceContainee is dropped.
        personalityName = renamePersonalityIfNeeded(personalityName);
        if ("NCMResource".equalsIgnoreCase(personalityName)) {
            constituentTablesClone.remove("NEDetails");
        } else if ("NCMCommandMapping".equalsIgnoreCase(personalityName)) {
            return (ArrayList<String>) workflowUnitTables.clone();
        } else {
            // Example: "CiscoNexusSwitch" is renamed to "CiscoNexus" and inserted at index 5. This
            // gives 12 tables, with CiscoNexus between NCMResource and NENetwork. The indexOf
            // check that follows is case-sensitive.
            constituentTablesClone.add(POSITION_OF_PERSONALITY_TABLE, personalityName);
            if (removeContaineeTableList.indexOf(personalityName) != -1) {
                constituentTablesClone.remove("ResourceContainee");
            }
        }
        return constituentTablesClone;
    }

    /*
    Use the following method only where personality
    names need to be renamed in the domain layer
    */
    public static String renamePersonalityIfNeeded(String personalityName) {
        // A switch on a String throws NullPointerException for null, so callers must pass a
        // non-null name. Unlisted names come back unchanged, and both Ciena names get "Table"
        // appended.
        switch (personalityName) {
            case "NortelContivityVPNRouter":
                return "NortelConVPNRouter";
            case "HP5500Switch":
                return "HPSwitch5500";
            case "3Com5500Switch":
                return "ThreeComSwitch5500";
            case "Vyatta":
                return "Vyattasoftware";
            case "BrocadeSilkWormFiberSwitch":
                return "BrocadeSLKWRMFiberSwitch";
            case "AlliedTelesisEthernetSwitch":
                return "AlliedTelesisESwitch";
            case "CienaLEOSSwitch":
            case "CienaSAOSSwitch":
                return personalityName+"Table";
            case "CiscoNexusSwitch":
                return "CiscoNexus";
            case "Motorola":
                return "MotorolaSwitch";
            case "HitachiCableSwitch":
                return "HitachiSwitch";
            case "FujitsuPYCBSwitch":
                return "FujitsuSwitch";
            case "ExtremeSwitch":
                return "ExtremeBDSwitch";
            case "HPPSeriesSwitch":
                return "HPPSwitch";
            case "3ComSwitch":
                return "ThreeComSwitch";
            default:
                return personalityName;
        }
    }

    /**
     * Comparisons ignore case. A null name matches neither case, so it yields NCMDevices.
     */
    public static String getDominantTable(String personalityName) {
        if ("NCMCommandMapping".equalsIgnoreCase(personalityName)) {
            return "Workflow_Unit";
        } else {
            if ("IPv4Address".equalsIgnoreCase(personalityName)) {
                return "Address";
            }
            return DEFAULT_DOMINANT_TABLE;
        }
    }

    public static DataObject getForPersonality(String personality, Row resourcesRow) throws Exception {

        ArrayList<String> tableList = getConstituentTables(personality);
        String dominantTable = getDominantTable(personality);
        // The dominant table is appended only if it is missing, so it never appears twice. For
        // IPv4Address the list already holds Address, so nothing is added.
        if (!tableList.contains(dominantTable)) {
            tableList.add(dominantTable);
        }
        return DataAccess.get(tableList, new Criteria(new Column("NCMDevices", "RESOURCEID"), resourcesRow.get("RESOURCEID"), QueryConstants.EQUAL));
    }
}
