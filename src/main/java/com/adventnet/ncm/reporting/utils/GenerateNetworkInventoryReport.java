/*
 * Builds device inventory report rows from the persistence layer. generateReport returns one
 * HashMap per device, getCiscoInventory one map per Cisco inventory entry, and interfaceList one
 * map per device interface. generateReport first runs one joined query over devices, components,
 * interfaces and IPv4 addresses, filtered by the caller's criteria and sorted by device name. It
 * then issues a second query per device for details, vendor, backup state, custom columns,
 * end-of-life data and, when the device type maps to a hardware table, that table's columns. The
 * other two methods open and close their own connection through RelationalAPI, and they log errors
 * instead of throwing them.
 */
package com.adventnet.ncm.reporting.utils;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.db.persistence.metadata.TableDefinition;
import com.adventnet.db.persistence.metadata.util.MetaDataUtil;
import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.SortColumn;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.ncm.util.NCMServerUtil;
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
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Holds no per-report state apart from the logger; each call builds its own queries and its own
 * result Vector.
 */
public class GenerateNetworkInventoryReport {
	
    private Logger logger = Logger.getLogger(GenerateNetworkInventoryReport.class.getName());

    /**
     * Returns a Vector of HashMaps, one per NCMDevices row matched by reportCriteria, with fixed
     * keys such as HOSTNAME, VENDOR, HARDWARE_MAP and SEQUENCE_LIST. Unlike the other two public
     * methods, any query or lookup failure here propagates to the caller and no partial result is
     * returned.
     */
    public Vector generateReport(Criteria reportCriteria) throws Exception {
        logger.log(Level.FINE, "generateReport called in GenerateNetworkInventoryReport");
        
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        ReportUtils reportUtils = ReportUtils.getInstance();

        Vector tableData = new Vector();

        // Selecting every column of each joined table keeps those rows inside assignedResourcesDO,
        // which getIpAddress later searches without another query.
        SelectQuery sq = new SelectQueryImpl(new Table("NCMDevices"));
        sq.addSelectColumn(new Column("NCMDevices", "*"));
        sq.addSelectColumn(new Column("NEComponent", "*"));
        sq.addSelectColumn(new Column("NEInterface", "*"));
        sq.addSelectColumn(new Column("IPv4Address", "*"));
        sq.addSelectColumn(new Column("NCMResourceCustomColumn", "*"));
        sq.addSelectColumn(new Column("NCMDeviceEOL", "*"));

        // The chain NCMDevices to NEComponent to NEInterface to IPv4Address built here is the same
        // path getIpAddress walks in the resulting DataObject, so these joins and getIpAddress
        // must change together.
        Join join = new Join("NCMDevices", "NCMResourcesInfo", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 2);
        sq.addJoin(join);
        join = new Join("NCMDevices", "NEComponent", new String[] { "RESOURCEID" }, new String[] { "NETWORKELEMENTID" }, 2);
        sq.addJoin(join);
        join = new Join("NEComponent", "NEInterface", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 2);
        sq.addJoin(join);
        join = new Join("NEInterface", "IPv4Address", new String[] { "NEINTERFACEADDRESSID" }, new String[] { "ADDRESSID" }, 2);
        sq.addJoin(join);
        join = new Join("NCMDevices", "NCMResourceCustomColumn", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 1);
        sq.addJoin(join);
        join = new Join("NCMDevices", "NCMDeviceEOL", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 1);
        sq.addJoin(join);

        SortColumn sc = new SortColumn("NCMDevices", "RESOURCENAME", true);
        sq.addSortColumn(sc);
        sq.setCriteria(reportCriteria);

        DataObject assignedResourcesDO = persistence.get(sq);

        logger.log(Level.FINEST, "Devices for which reports to be generated : " + assignedResourcesDO);
        List resourceIDList = new ArrayList();

        Iterator itr = assignedResourcesDO.getRows("NCMDevices");

        while (itr.hasNext()) {
            resourceIDList.add(((Row) itr.next()).get("RESOURCEID"));
        }
        
        Row resourceRow = null;
        String personality = null;
        
        // Second pass over the same device rows. Each iteration issues its own query, so the
        // report costs one extra database round trip per matched device.
        Iterator itr1 = assignedResourcesDO.getRows("NCMDevices");

        while (itr1.hasNext()) {
            
            resourceRow = (Row) itr1.next();
            personality = (String) resourceRow.get("DISPLAYTYPE");
            NCMClientUtil ncmClientUtil = NCMClientUtil.getInstance();
            // Device types with no hardware table come back as the literal UnknowTableName. In
            // that case the hardware table is left out of both the select list and the joins
            // below, and HARDWARE_MAP stays empty.
            String hardwareTableName = ncmClientUtil.getHardwareTableNameForPersonality(personality);
            boolean isHardwareInfoAvailable = !hardwareTableName.equals("UnknowTableName");

            logger.log(Level.FINEST, "HardwareTableName is : "+hardwareTableName);

            logger.log(Level.FINEST, "Hardware info availability : "+isHardwareInfoAvailable);

            logger.log(Level.FINEST, "Going to retrieve data for the devicetype '"+personality+"', TableName : '"+hardwareTableName+"'.");
            
            HashMap rowData = new HashMap();

            // Reuses sq and join for a fresh per-device query. assignedResourcesDO is still kept
            // because the IP lookup reads from it.
            sq = new SelectQueryImpl(new Table("NCMDevices"));
            sq.addSelectColumn(new Column("NEDetails", "*"));
            sq.addSelectColumn(new Column("NCMResource", "*"));
            if (isHardwareInfoAvailable){
            	sq.addSelectColumn(new Column(hardwareTableName, "*"));
            }
            sq.addSelectColumn(new Column("NCMVendor", "*"));
            sq.addSelectColumn(new Column("NCMOperationStateHolder", "*"));
            sq.addSelectColumn(new Column("NCMResourceCustomColumn", "*"));
            sq.addSelectColumn(new Column("NCMDeviceEOL", "*"));
            
            join = new Join("NCMDevices", "NEDetails", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 2);
            sq.addJoin(join);
            join = new Join("NCMDevices", "NCMResource", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 2);
            sq.addJoin(join);
            if (isHardwareInfoAvailable){
            	join = new Join("NCMDevices", hardwareTableName, new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 2);
            	sq.addJoin(join);
            }
            join = new Join("NCMDevices", "NCMResourcesInfo", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 2);
            sq.addJoin(join);
            join = new Join("NCMResourcesInfo", "NCMVendorDevice", new String[] { "DEVICETEMPLATEID" }, new String[] { "DEVICETEMPLATEID" }, 2);
            sq.addJoin(join);
            join = new Join("NCMVendorDevice", "NCMVendor", new String[] { "VENDORID" }, new String[] { "VENDORID" }, 2);
            sq.addJoin(join);
            join = new Join("NCMDevices", "NCMOperationStateHolder", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 2);
            sq.addJoin(join);
            join = new Join("NCMDevices", "NCMResourceCustomColumn", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 1);
            sq.addJoin(join);
            join = new Join("NCMDevices", "NCMDeviceEOL", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 1);
            sq.addJoin(join);

            // Restricts the per-device query to this device's RESOURCEID (comparator 0), so the
            // getRow and getFirstValue calls below read this device's data.
            Criteria criteria = new Criteria(new Column("NCMDevices", "RESOURCEID"), resourceRow.get("RESOURCEID"), 0);
            sq.setCriteria(criteria);

            DataObject resourceDO = persistence.get(sq);
            Row extendedRow = resourceDO.getRow("NCMResource");
            Row vendorRow = resourceDO.getRow("NCMVendor");
            Row customColumnRow = resourceDO.getRow("NCMResourceCustomColumn");
            Row eolRow = resourceDO.getRow("NCMDeviceEOL");
            
            // A stored value of -1 keeps the Not Backedup label. Any other value is formatted as a
            // date string.
            long backupTime = (Long) resourceDO.getFirstValue("NCMOperationStateHolder", "LASTBACKUPOPERATIONTIME");
            String systemDescription = (String) resourceDO.getFirstValue("NEDetails", "SYSTEMDESCRIPTION");
            String systemLocation = (String) resourceDO.getFirstValue("NEDetails", "SYSTEMLOCATION");
            
            String lastBackedupTime = "Not Backedup";
            
            // A null description or location is reported as Not Available rather than null.
            systemDescription = (systemDescription == null) ? "Not Available" : systemDescription;
            systemLocation = (systemLocation == null) ? "Not Available" : systemLocation;
            
            if (backupTime != -1L) {
                lastBackedupTime = NCMClientUtil.getInstance().getFormatedDateString(backupTime);
            }
            
            // The address comes from the first query's DataObject, not from resourceDO, because
            // only the first query joined IPv4Address.
            rowData.put("IPADDRESS", getIpAddress(assignedResourcesDO, resourceRow));
            rowData.put("RESOURCEID", (Long) resourceRow.get("RESOURCEID"));
            rowData.put("HOSTNAME", (String) resourceRow.get("RESOURCENAME"));
            rowData.put("DEVICETYPE", personality);
            rowData.put("VENDOR", (String) vendorRow.get("VENDORNAME"));
            rowData.put("SERIES", (String) extendedRow.get("SERIES"));
            rowData.put("MODEL", (String) extendedRow.get("MODEL"));
            rowData.put("OSTYPE", (String) extendedRow.get("OSTYPE"));
            rowData.put("OSVERSION", (String) extendedRow.get("OSVERSION"));
            rowData.put("SYSTEMDESCRIPTION", systemDescription);
            rowData.put("SYSTEMLOCATION", systemLocation);
            rowData.put("LASTBACKUPDATE", lastBackedupTime);
            String colVal1 = null;
            String colVal2 = null;
            String colVal3 = null;
            // Fetched once per device and used as the fallback source for all three custom column
            // values below.
            DataObject cusDobj=NCMServerUtil.getCustomColumnDetails();
            
            if (customColumnRow != null){
            	colVal1 =  (String) customColumnRow.get("COLUMNVALUE1");           	
            }
            if (customColumnRow != null){
            	colVal2 = (String) customColumnRow.get("COLUMNVALUE2");
            
            }
            if (customColumnRow != null){
            	colVal3 = (String) customColumnRow.get("COLUMNVALUE3");
            	
            }
            // A device value that is empty, null or equal to the localized NA string falls back to
            // a default. The default is NA when no custom column details exist; otherwise it is
            // the first NCMCustomColumnDetails value for the same column. For example, a device
            // with COLUMNVALUE1 of "" and a details row holding "Rack" reports "Rack", and with no
            // details rows it reports NA. The empty and null tests come first, so a null never
            // reaches the equals call.
            if("".equals(colVal1) || colVal1 == null || colVal1.equals(NmsUtil.GetString("jsp.commonstr.NA"))){
            	
            	if (cusDobj.isEmpty()){
            		colVal1 = NmsUtil.GetString("jsp.commonstr.NA");
            	}
            	else {
            		colVal1 = (String) cusDobj.getFirstValue("NCMCustomColumnDetails", "COLUMNVALUE1");
            	}
            }
            if("".equals(colVal2) || colVal2 == null || colVal2.equals(NmsUtil.GetString("jsp.commonstr.NA"))){
            	
            	if (cusDobj.isEmpty()){
            		colVal2 = NmsUtil.GetString("jsp.commonstr.NA");
            	}
            	else {
            		colVal2 = (String) cusDobj.getFirstValue("NCMCustomColumnDetails", "COLUMNVALUE2");
            	}
            }
            if("".equals(colVal3) || colVal3 == null || colVal3.equals(NmsUtil.GetString("jsp.commonstr.NA"))){
            	
            	if (cusDobj.isEmpty()){
            		colVal3 = NmsUtil.GetString("jsp.commonstr.NA");
            	}
            	else {
            		colVal3 = (String) cusDobj.getFirstValue("NCMCustomColumnDetails", "COLUMNVALUE3");
            	}
            }
            rowData.put("COLUMNVALUE1", colVal1);
            rowData.put("COLUMNVALUE2",colVal2) ;
            rowData.put("COLUMNVALUE3",colVal3);
                        
            // These defaults apply only when the device has no EOL row. When a row exists, its two
            // dates are copied as stored, even if they are null.
            String end_of_saledate = "Not Available";
            String end_of_supportdate = "Not Available";
            
            if (eolRow != null) {
            	end_of_saledate = (String) eolRow.get("ENDOFSALEDATE");
                end_of_supportdate = (String) eolRow.get("ENDOFSUPPORTDATE");
            	
            }
            rowData.put("ENDOFSALEDATE", end_of_saledate);
            rowData.put("ENDOFSUPPORTDATE", end_of_supportdate);
            HashMap hardwareValueMap = new HashMap();
            HashMap newSequenceMap = new HashMap();
            String columnName = null;
            // Builds HARDWARE_MAP keyed by display name rather than column name, while
            // newSequenceMap holds each display name's sequence id for ordering. A column with no
            // entry in DISPLAYNAME_MAP keeps its raw column name as key. RESOURCEID is skipped
            // because it only links the table to the device. Two columns mapped to the same
            // display name would overwrite each other in both maps.
            if(isHardwareInfoAvailable){
            	Row specificRow = resourceDO.getFirstRow(hardwareTableName);
            	// Column names come from the table's metadata, so every column the hardware table
            	// defines, apart from RESOURCEID, is copied into the report.
            	TableDefinition tableDefinition = MetaDataUtil.getTableDefinitionByName(hardwareTableName);
            	List columnNames = tableDefinition.getColumnNames();
            	HashMap columnMap = ncmClientUtil.getColumnDetailsForTable(hardwareTableName);
            	HashMap displayColumnMap = (HashMap) columnMap.get("DISPLAYNAME_MAP");
            	HashMap sequenceMap = (HashMap) columnMap.get("SEQUENCEID_MAP");
            	Iterator columnItr = columnNames.iterator();
            	while(columnItr.hasNext()) {
            		columnName = (String) columnItr.next();
            		String displayName = (String) displayColumnMap.get(columnName);
            		displayName = (displayName == null) ? columnName : displayName;
            		if(!columnName.equals("RESOURCEID") ){
            			hardwareValueMap.put(displayName,specificRow.get(columnName));
            			newSequenceMap.put(displayName,sequenceMap.get(columnName));
            		}
            	}
            }
            rowData.put("MACADDRESS", (String) extendedRow.get("MACADDRESS"));
            rowData.put("IMAGEFILENAME", (String) extendedRow.get("IMAGEFILENAME"));
            rowData.put("SERIALNUMBER", (String) extendedRow.get("SERIALNUMBER"));
            rowData.put("HARDWARE_MAP", hardwareValueMap);
            // getOrderedSequenceList turns the display-name to sequence-id map into the ordered
            // list stored under SEQUENCE_LIST, pairing with the keys of HARDWARE_MAP.
            rowData.put("SEQUENCE_LIST", ncmClientUtil.getOrderedSequenceList(newSequenceMap));
            logger.log(Level.FINEST, "DeviceInfo : "+ rowData);
            tableData.addElement(rowData);
           
        }

        return tableData;
    }
    
    /**
     * Returns one map per NCMCiscoInventory row joined to its device, filtered by criteria and
     * sorted by device name. Keys are localized labels from NmsUtil.GetString, so they depend on
     * the active resource bundle. Blank or null DESCR, PID, VID and SN values become the localized
     * NA string, while NAME and RESOURCENAME are stored as returned. On any exception the error is
     * logged and the rows collected so far are returned.
     */
    public Vector getCiscoInventory(Criteria criteria){
    	Vector tableData = new Vector();
    	SelectQuery sq = new SelectQueryImpl(new Table("NCMCiscoInventory"));
        sq.addJoin(new Join("NCMCiscoInventory","NCMDevices", new String[] {"RESOURCEID"}, new String[] { "RESOURCEID" }, 2));
        sq.setCriteria(criteria);
        RelationalAPI relapi=RelationalAPI.getInstance();
    	Connection conn = null;
    	HashMap map=new HashMap();
    	DataSet ds = null;
    	// conn and ds start as null outside the try, so the finally block runs its close helpers
    	// on every path, including a failure before either is assigned.
    	try{
    		conn=relapi.getConnection();
    		sq.addSelectColumn(new Column("NCMCiscoInventory", "*"));
    		sq.addSelectColumn(new Column("NCMDevices","RESOURCENAME"));
    		sq.addSelectColumn(new Column("NCMDevices","RESOURCEID"));

    		SortColumn sortColumn = new SortColumn("NCMDevices", "RESOURCENAME", true);
    		sq.addSortColumn(sortColumn);
    		ds=relapi.executeQuery(sq,conn);
    		
    		while (ds.next()) {
            	Map rowData = new HashMap();
            	String naStr = NmsUtil.GetString("jsp.commonstr.NA");
            	rowData.put(NmsUtil.GetString("ncm.acd.Hostname"),ds.getValue("RESOURCENAME") );
            	rowData.put(NmsUtil.GetString("ncm.acd.Name"),ds.getValue("NAME") );
            	String desc=(String) ds.getValue("DESCR");
            	desc = (desc == null || "".equals(desc)) ? naStr : desc;
            	rowData.put(NmsUtil.GetString("ncm.acd.Description"),desc );
            	String pid=(String) ds.getValue("PID");
            	pid = (pid == null || "".equals(pid)) ? naStr : pid;
            	rowData.put(NmsUtil.GetString("ncm.acd.Product_Version"),pid );
            	
            	String vid=(String) ds.getValue("VID");
            	vid = (vid == null || "".equals(vid)) ? naStr : vid;
            	rowData.put(NmsUtil.GetString("ncm.acd.Version_No"), vid);
            	
            	String sn=(String) ds.getValue("SN");
            	sn = (sn == null || "".equals(sn)) ? naStr : sn;
            	rowData.put(NmsUtil.GetString("ncm.acd.Serial_No"), sn);
            	tableData.addElement(rowData);
    		}
    	
    	}
    	catch(Exception e){
    		logger.log(Level.SEVERE, "Exception in Cisco Inventory:", e);
    		// The finally block still closes the data set and connection before this return
    		// completes.
    		return tableData;
    	}
    	finally {
        	NCMServerUtil.closeDataSet(ds);
        	NCMServerUtil.closeConnection(conn);
        }
    	return tableData;
    }
    
    /**
     * Lists rows from NCMResourceInterfaceInfo with their device name, sorted by device name and
     * then by interface name. Blank or null interface names and IP addresses become the localized
     * NA string. Type, status, speed and netmask values are stored exactly as returned. Although
     * the method declares Exception, failures while connecting or querying are logged and the rows
     * gathered so far are returned.
     */
    public Vector interfaceList(Criteria criteria) throws Exception {
        Vector tableData = new Vector();
        Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
        SelectQuery sq = new SelectQueryImpl(new Table("NCMResourceInterfaceInfo"));
        sq.addJoin(new Join("NCMResourceInterfaceInfo", "NCMDevices", new String[] { "RESOURCEID" }, new String[] { "RESOURCEID" }, 1));
        sq.addSelectColumn(new Column("NCMResourceInterfaceInfo", "*"));
        sq.addSelectColumn(new Column("NCMDevices", "RESOURCENAME"));
        sq.addSelectColumn(new Column("NCMDevices", "RESOURCEID"));
        // Two sort columns give a stable order: all interfaces of one device stay together,
        // alphabetized by interface name within that device.
        List<SortColumn> sortColumn = new ArrayList<SortColumn>();
        sortColumn.add(new SortColumn("NCMDevices","RESOURCENAME",true));
        sortColumn.add(new SortColumn("NCMResourceInterfaceInfo", "INTERFACENAME",true));
        sq.addSortColumns(sortColumn);
        sq.setCriteria(criteria);
        RelationalAPI relapi=RelationalAPI.getInstance();
    	Connection conn = null;
    	DataSet ds = null;
    	List resourceList=new ArrayList();
    	try {
    		conn=relapi.getConnection();
    		ds=relapi.executeQuery(sq,conn);
    		while (ds.next()) {
    			String naStr = NmsUtil.GetString("jsp.commonstr.NA");
    			Map rowData = new HashMap();
    			rowData.put(NmsUtil.GetString("ncm.acd.Hostname"), ds.getValue("RESOURCENAME"));
    			String infName=(String) ds.getValue("INTERFACENAME");
    			infName = (infName == null || "".equals(infName)) ? naStr : infName;
    			rowData.put(NmsUtil.GetString("ncm.acd.Name"), infName);
    			String ip=(String) ds.getValue("IPADDRESS");
    			ip = (ip == null || "".equals(ip)) ? naStr : ip;
    			rowData.put(NmsUtil.GetString("jsp.commonstr.IpAddress"),ip);
    			rowData.put(NmsUtil.GetString("opu.views.TYPE"),ds.getValue("IFTYPE") );
    			rowData.put(NmsUtil.GetString("opu.views.ADMIN_STATUS"),ds.getValue("IFADMINSTATUS"));
    			rowData.put(NmsUtil.GetString("ncm.interface.operStat"),ds.getValue("IFOPERSTATUS"));
    			rowData.put(NmsUtil.GetString("index.Inspeed"),ds.getValue("IFINSPEED"));
    			rowData.put(NmsUtil.GetString("index.Outspeed"),ds.getValue("IFOUTSPEED"));
    			rowData.put(NmsUtil.GetString("Netmask"),ds.getValue("IFNETMASK"));
    			tableData.addElement(rowData);
    		}
    	
    	}
    	catch(Exception e){
    		logger.log(Level.SEVERE, "Exception is:",e);
    		return tableData;
    	}
    	finally {
        	// Runs after both the normal and the exception return, so the connection obtained
        	// above is handed back on every path.
        	NCMServerUtil.closeDataSet(ds);
        	NCMServerUtil.closeConnection(conn);
        }
    	return tableData;
    }
    
    /**
     * Walks the first query's DataObject from device to IP address. It finds the NEComponent row
     * whose NETWORKELEMENTID matches the device's RESOURCEID, then the NEInterface row linked to
     * that component, then the IPv4Address row whose ADDRESSID equals the interface's
     * NEINTERFACEADDRESSID. Only one matching row is used at each step, so a device with several
     * components reports a single address.
     */
    private String getIpAddress(DataObject dobj, Row resourceRow) throws Exception {
    	
    	Criteria criteria = new Criteria(new Column("NEComponent", "NETWORKELEMENTID"), resourceRow.get("RESOURCEID"), 0);
        Row neComponentRow = dobj.getRow("NEComponent", criteria);
        Row neInterfaceRow = dobj.getRow("NEInterface", neComponentRow);
        // A Row with only ADDRESSID set serves as a template for findRow, which locates the stored
        // IPv4Address row carrying that id.
        Row ipv4AddressRow = new Row("IPv4Address");
        ipv4AddressRow.set("ADDRESSID", neInterfaceRow.get("NEINTERFACEADDRESSID"));
        ipv4AddressRow = dobj.findRow(ipv4AddressRow);
        
        return (String) ipv4AddressRow.get("ADDRESS");
    }
    
}
