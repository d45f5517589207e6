/*
 * Builds end-of-life (EOL) records for managed network devices and keeps three tables in step:
 * NCMDeviceEOL holds devices with dates, and NCMDeviceNotEOL holds resources that have none. A
 * bulk sync first matches each resource's SYSOID against an encrypted local XML file, then fills
 * the remaining devices from a JSON array fetched from a remote service, matched by series and
 * model. Shared static fields carry state between the two passes: the creator array, the list of
 * resources the file pass already wrote, and the last report date. Single-device methods handle a
 * new resource, and on a server whose role is 2 with a valid installation each change set is also
 * sent to a central server.
 */
package com.adventnet.ncm.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.Join;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.me.opmanager.server.util.APIThreadLocal;
import com.adventnet.me.opmanager.server.util.LicenseUtil;
import com.adventnet.me.opmanager.server.util.XmlUtil;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.util.NCMClientUtil;
import com.adventnet.ncm.externaldb.NCMStratusManager;
import com.adventnet.ncm.ncmee.NCMEEDataCollector;
import com.adventnet.ncm.ncmee.NCMEEUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.persistence.WritableDataObject;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.security.Key;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.crypto.Cipher;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpression;
import javax.xml.xpath.XPathFactory;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class EOLUtil {

    private static Logger logger = Logger.getLogger(EOLUtil.class.getName());
    private static EOLUtil eolUtil = null;
    /**
     * Entries from the remote fetch, keyed by "deviceeoldata"; null means no creator data is held,
     * which makes the bulk creator pass return at once and the single-device path fall through to
     * a not-EOL row.
     */
    public static JSONArray creatorJsonArray = null;
    /**
     * Set true after a bulk pass finishes its writes; set false when the creator pass fails.
     */
    public static boolean eolDataFetched = false;
    public static Key key = null;
    /**
     * Formatted time of the last completed sync, or of a failed fetch, produced by
     * NCMClientUtil.getFormatedDateString.
     */
    public static String reportGenerationDate = null;
    public static String creatorConnectionStatus = null;
    /**
     * Resource ids written by the file pass in the current sync; the creator pass skips them so
     * file data is not overwritten. It must be non-null before either pass runs, since both call
     * add or contains on it.
     */
    public static ArrayList<Long> devicesAlreadyUpdated = null;
    /**
     * Encrypted EOL data file under the server home's conf/ncm folder; it is decrypted to a
     * temporary XML file before each read.
     */
    public static final String EOLEOS_LOCAL_DATABASE_PATH = NCMServerUtil.SERVER_HOME + File.separator + "conf" + File.separator + "ncm"+ File.separator + "EOL.dat";

    /**
     * Creates the instance lazily on first call and returns the same one afterwards; every member
     * shown here is static, so the instance holds no state of its own.
     */
    public static EOLUtil getInstance() {
        if (eolUtil == null) {
            eolUtil = new EOLUtil();
        }
        return eolUtil;
    }

    /**
     * Runs the full sync: the file pass first, then the creator pass only if some resources are
     * still unresolved. Fetch failures are rethrown to the caller after the creator array is
     * cleared.
     */
    public static void getJSONArrayFromCreator() throws Exception {

        // Reset before the file pass, because tryWithEOLFile appends to this list and
        // dropTableAndGetNewData reads it to skip those devices.
        devicesAlreadyUpdated = new ArrayList(); 

        // Number of NCMResource rows the file pass did not write, or Integer.MAX_VALUE when the
        // resource table could not be read.
        int remainingDevices = tryWithEOLFile();         
        String skipCreatorSync = SystemProperties.getInstance().get("ncm.creator.skipEOLSync");
        logger.info("###Skip Creator Sync : "+skipCreatorSync);
        // Stops here when the AMS module license has expired, when the file covered every
        // resource, or when the system property ncm.creator.skipEOLSync is "true". For example, 40
        // resources with 40 written by the file gives 0 and no remote fetch; 40 with 35 written
        // gives 5 and the fetch goes ahead unless the property is set.
        if (LicenseUtil.getInstance().isModuleExpired("AMS") || remainingDevices==0 || (remainingDevices != 0 && skipCreatorSync != null && skipCreatorSync.equals("true")))
        {
            logger.info("### Skipping EOL sync with creator. Either License check failed or creator sync is disabled ###");
            return;
        }

        logger.log(Level.SEVERE,"### Checking EOL details in Creator ###");

        try {
            long timeBeforeFetchingCreatorData = System.currentTimeMillis();
            // String.valueOf turns a null result into the text "null", which is why the next check
            // tests for that string as well as for null.
            String jsonStringFromCreator = String.valueOf(NCMStratusManager.getData("EOL_MANUAL_UPDATE"));
            if (jsonStringFromCreator == null || jsonStringFromCreator.equals("null")) {
                logger.finest("The managenengine connected but exportzoho failed so returning");
                long miliSecond = System.currentTimeMillis();
                // The report date is stamped even on this failure path, before the exception is
                // raised to reach the catch below.
                reportGenerationDate = NCMClientUtil.getInstance().getFormatedDateString(miliSecond);
                throw new Exception();
            }
            else{
                JSONObject jsonobj = new JSONObject(jsonStringFromCreator); 
                creatorJsonArray = jsonobj.getJSONArray("deviceeoldata");
            }
            long diff = System.currentTimeMillis() - timeBeforeFetchingCreatorData;             
            logger.finest("The time taken to fetch data from creator is --"+diff+" ms");
            // Runs only after creatorJsonArray has been assigned; "serverStartup" matches neither
            // of the caller names that method checks, so it goes straight to the data work.
            dropTableAndGetNewData("serverStartup");
                     
        } catch (Exception expTion) {
            expTion.printStackTrace();
            // Clearing the array makes later single-device calls write not-EOL rows instead of
            // using stale or partial creator data.
            creatorJsonArray = null;
            logger.finest("Exception while getting creator data @Server Startup");

            throw expTion;
        }
    }
    
    
    /**
     * File pass: for each resource with a SYSOID mapping, finds the matching Device node in the
     * decrypted XML, writes or refreshes its NCMDeviceEOL row, removes rows chosen by the id
     * criteria, then adds NCMDeviceNotEOL rows for resources left without an EOL row. Any
     * exception ends the pass quietly and the return value still reports how many resources
     * remain.
     */
    private static int tryWithEOLFile(){
        logger.log(Level.SEVERE,"Checking EOL details in file");        
         
        // deviceAddList collects ids of new EOL rows and deviceUpdateList ids of existing rows
        // that were rewritten; both are merged later into the id list used for deletion.
        ArrayList deviceAddList = new ArrayList();
        ArrayList deviceUpdateList = new ArrayList();
        DataObject eolAddDobj= new WritableDataObject();
        DataObject dobj = null;
        File inputFile = new File(EOLEOS_LOCAL_DATABASE_PATH);
        // Decryption target in the user's home folder; the finally block deletes it when the
        // method ends.
        File outputFile = new File(System.getProperty("user.home") + File.separator + "Temp.xml"); 
        try {
            
            Persistence persistence =  (Persistence) NCMLookupUtil.getInstance().getPersistence();
            persistence = (Persistence) NCMLookupUtil.getInstance().getPersistence();
            SelectQuery sq1 = new SelectQueryImpl(new Table("NCMResource"));
            sq1.addSelectColumn(new Column("NCMResource","*"));
            // The resource table is read before decryption so that a decrypt failure can still
            // return the full resource count as unresolved.
            dobj = persistence.get(sq1); 
        
        // On decrypt failure every resource is reported as unresolved, so the caller goes on to
        // the creator fetch.
        if (!NCMClientUtil.crypto(Cipher.DECRYPT_MODE, inputFile, outputFile)) {
            logger.log(Level.SEVERE,"Error while decrypting EOL file");
            return dobj.size("NCMResource");
        }                
        
        Document doc = XmlUtil.parseXML(outputFile);       
        XPathFactory xPathfactory = XPathFactory.newInstance();
        XPath xpath = xPathfactory.newXPath();       
       
        SelectQuery sq = new SelectQueryImpl(new Table("NCMDeviceEOL"));
        sq.addSelectColumn(new Column("NCMDeviceEOL","*"));
        // The EOL, SYSOID mapping and device tables are loaded whole and queried in memory inside
        // the loop, which avoids one database query per resource.
        DataObject eolDO = persistence.get(sq);
        
        SelectQuery sq2 = new SelectQueryImpl(new Table("NCMDeviceSysoidMapping"));
        sq2.addSelectColumn(new Column("NCMDeviceSysoidMapping","*"));
        DataObject mapping = persistence.get(sq2);
        
        SelectQuery sq3 = new SelectQueryImpl(new Table("NCMDevices"));
        sq3.addSelectColumn(new Column("NCMDevices","*"));
        DataObject deviceObj = persistence.get(sq3);
        
	
        Iterator it = dobj.getRows("NCMResource");
        while(it.hasNext())
        {            
            Row row = (Row)it.next();
            long resourceID = (long)row.get("RESOURCEID");
            String series = (String)row.get("SERIES");
            String model = (String)row.get("MODEL");
            logger.log(Level.FINE,"Checking for reource: "+resourceID);
            
            // Resources without a SYSOID mapping are skipped; they are never added to
            // devicesAlreadyUpdated and so stay counted as unresolved.
            Row temp = mapping.getRow("NCMDeviceSysoidMapping",new Criteria(new Column("NCMDeviceSysoidMapping","RESOURCEID"),resourceID,0));            
            if(temp==null)
            {
                logger.log(Level.FINE,"Mapping doesn't have data for the resource ID: "+resourceID);
                continue;
            }
            
            String oid = (String)temp.get("SYSOID");
            logger.log(Level.FINE,"OID for reource: "+oid);
            // the OID is bound as an XPath variable so it cannot change the expression
            xpath.setXPathVariableResolver(variableName -> oid);
            // The resolver returns the OID for any variable name, so $deviceId always resolves to
            // the current resource's OID.
            XPathExpression expr = xpath.compile("//Device[@id=$deviceId]");
            NodeList nl = (NodeList)expr.evaluate(doc, XPathConstants.NODESET);
            // When the exact OID matches no Device id, the lookup is retried with its first
            // character removed, for example a leading dot. An empty OID would make substring(1)
            // throw, and the method-level catch then ends the whole pass.
            if(nl.getLength()==0)
            {
                String trimmedOid = oid.substring(1);
                xpath.setXPathVariableResolver(variableName -> trimmedOid);
                expr = xpath.compile("//Device[@id=$deviceId]");
                nl = (NodeList)expr.evaluate(doc, XPathConstants.NODESET);
            }
            if(nl.getLength()==0)
            {
                logger.log(Level.FINE,"No Data found in the EOL file for resource ID: " + resourceID);
                continue;
            }            
            logger.log(Level.FINE,"Data found in file");
             
            // Only the first matching Device node is used when several share the id.
            Node node = nl.item(0);   

            Element element = (Element) node;
                
            String seriesvalue = null;
            String devicevalue = null;
            String saledatevalue = "NA";
            String enggvalue = "NA";
            String contactvalue = "NA";
            String supportvalue = "NA";
            try
            {
                // An AdditionalDevice child whose Series and Model equal the resource's, ignoring
                // case, replaces the Device element as the data source. A child missing either
                // attribute, or a null series or model on the resource, throws here; the catch
                // below keeps whichever element was selected, which is the Device itself unless a
                // match had already been found.
                NodeList additionalDevice = element.getElementsByTagName("AdditionalDevice");
                if(additionalDevice.getLength()!=0)
                {
                    for( int i=0;i<additionalDevice.getLength();i++)
                    {
                        Node additionalNode = additionalDevice.item(i);
                        seriesvalue = additionalNode.getAttributes().getNamedItem("Series").getNodeValue();
                        devicevalue = additionalNode.getAttributes().getNamedItem("Model").getNodeValue();
                        if(series.equalsIgnoreCase(seriesvalue) && model.equalsIgnoreCase(devicevalue))
                        {
                            Element additionalElement = (Element)additionalNode;
                            element = additionalElement;
                            break;
                        }
                
                    }
                }
            }
            catch(Exception e)
            {
                logger.log(Level.FINE,"Exception while parsing additional device date : " + resourceID);
            }
            
            // DOM getAttribute returns an empty string, not null, when the attribute is absent, so
            // these values are never null.
            seriesvalue = element.getAttribute("Series");
            devicevalue = element.getAttribute("Model");
             
            
            // getElementsByTagName searches all descendants in document order and the first hit is
            // taken. Any date element that is missing leaves its value as "NA", which later fails
            // date parsing.
            if(element.getElementsByTagName("EndOfSale").item(0)!=null)
            {
                saledatevalue = ((Element)element.getElementsByTagName("EndOfSale").item(0)).getAttribute("Date"); 
            }
            if(element.getElementsByTagName("EndOfEnggSupport").item(0)!=null)
            {
                enggvalue = ((Element)element.getElementsByTagName("EndOfEnggSupport").item(0)).getAttribute("Date");
            }
            if(element.getElementsByTagName("EndOfServiceExtension").item(0)!=null)
            {
                contactvalue = ((Element)element.getElementsByTagName("EndOfServiceExtension").item(0)).getAttribute("Date");
            }
            if(element.getElementsByTagName("EndOfSupport").item(0)!=null)
            {
                supportvalue = ((Element)element.getElementsByTagName("EndOfSupport").item(0)).getAttribute("Date");
            }
            // The user id comes from the thread-local API properties when a USERID entry is
            // present; otherwise null is passed to the personality lookup.
            Properties localProp=(Properties)APIThreadLocal.get();
            Long userid = null; 
            if(localProp!=null)
            {
                if(localProp.getProperty("USERID")!=null)
                {
                    userid = Long.parseLong(localProp.getProperty("USERID"));
                }
            }
            String templatevalue = RESTApiQueryUtil.getInstance().getResourcePersonality(resourceID, userid);

                
            // This formatter uses Locale.ENGLISH, like the remote paths. Month abbreviations are
            // therefore parsed the same way whatever the server
            // locale.
            DateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);  
            Date saleDate = null;
            Date supportDate = null;
            // Counts failed parses of the sale and support dates; other date fields are stored as
            // text and never parsed.
            int parseCount = 0;
             
            try
            {
                saleDate = (Date)formatter.parse(saledatevalue); 
            }
            catch(Exception e)
            {
                parseCount ++;
            }
                
            try
            {
                supportDate = (Date)formatter.parse(supportvalue);
            }   
            catch(Exception e)
            {
                parseCount ++;
                logger.severe(e.toString());
                // Only when both dates fail does the resource get skipped, for example "NA" and
                // "NA". A single failure, say sale "31-Jan-2025" with support "NA", still writes
                // the row, with FUTURE_EOL false.
                if(parseCount == 2)
                {
                    continue;
                }                       
            }
                   
            // Only NCMDevices rows whose DISPLAYTYPE equals the resolved personality are selected,
            // so a device whose display type differs gets no EOL row from this pass and stays
            // counted as unresolved.
            Criteria idCriteria = new Criteria(new Column("NCMDevices","RESOURCEID"),resourceID,0);
            Criteria displayTypeCri = new Criteria(new Column("NCMDevices","DISPLAYTYPE"),templatevalue,0);
            Criteria finalRresourcesCri = idCriteria.and(displayTypeCri);
            Iterator itr1 = deviceObj.getRows("NCMDevices",finalRresourcesCri);
                
                       
                while(itr1.hasNext())
                {
                    Row nameRow = (Row)itr1.next();
                    String resourceName = (String)nameRow.get("RESOURCENAME");
                    long resourceId = (long)nameRow.get("RESOURCEID");    
                    Criteria eolCri = new Criteria(new Column("NCMDeviceEOL","RESOURCEID"),resourceId,0);
                    Row eolRowAdd  = eolDO.getRow("NCMDeviceEOL", eolCri);
                     Long sale_date_mili = null;
                     Long support_date_mili = null;
                     if(saleDate!=null)
                        sale_date_mili = saleDate.getTime();
                     if(supportDate!=null)
                        support_date_mili = supportDate.getTime();

                     long current_mili_sec = System.currentTimeMillis();
                     
                     
                     // No existing EOL row for this device: a full new row is built and queued in
                     // eolAddDobj for a single insert after the loop.
                     if(eolRowAdd == null)
        	         {
        	        	eolRowAdd = new Row("NCMDeviceEOL");
    					eolRowAdd.set("RESOURCEID",resourceId );                                                                        
    			        eolRowAdd.set("RESOURCENAME",resourceName);                                
    			        eolRowAdd.set("PERSONALITYNAME",templatevalue);
    					eolRowAdd.set("SERIES",seriesvalue);
    			        eolRowAdd.set("MODEL", devicevalue);
    			        eolRowAdd.set("ENDOFSALEDATE",saledatevalue);
    			        eolRowAdd.set("ENDOFSUPPORTDATE",supportvalue);

                        // FUTURE_EOL is true only when both dates parsed and both lie after the
                        // current time. With sale "01-Jan-2030" and support "01-Jan-2032" before
                        // those dates it is true; if either is missing, unparsable or already
                        // past, it is false.
                        if(sale_date_mili!=null && sale_date_mili>current_mili_sec && support_date_mili!=null && support_date_mili>current_mili_sec)
                            eolRowAdd.set("FUTURE_EOL",true);
                        else
                            eolRowAdd.set("FUTURE_EOL",false);

    			        eolRowAdd.set("ENDOFENGINEERINGDATE",enggvalue);
    			        eolRowAdd.set("ENDOFCONTACTRENEWALDATE",contactvalue);
    			        try{
    			        	// findRow keeps the same row from being queued twice in the add
    			        	// object; a failure of the check is logged and the row is dropped.
    			        	if(eolAddDobj.findRow(eolRowAdd)==null)
    			        	{
    			        		eolAddDobj.addRow(eolRowAdd); 
                                deviceAddList.add(resourceId);
                                // The outer resource id is recorded so the creator pass will skip
                                // this resource and the return count goes down.
                                devicesAlreadyUpdated.add(resourceID);
    			        	}
    			        }
    			        catch(Exception e)
    			        {
    			        	logger.finest("Already a row is present in the DO :: "+ eolRowAdd);
    			        }    			        
        	         }
        	         else
        	         {    	        	 
        	        	 
    			        String creatorendof_saleDate = (String) eolRowAdd.get("ENDOFSALEDATE");
    			        String creatorendof_supportDate = (String) eolRowAdd.get("ENDOFSUPPORTDATE");
    			        String creatorendof_engineeringDate = (String) eolRowAdd.get("ENDOFENGINEERINGDATE");
    			        String creatorendof_contactDate = (String) eolRowAdd.get("ENDOFCONTACTRENEWALDATE");
    			        logger.log(Level.FINE,creatorendof_saleDate+ " :: " + creatorendof_supportDate + " :: " + creatorendof_engineeringDate+ " :: " + creatorendof_contactDate + " :: "+ saledatevalue + " :: "+ supportvalue + " :: "+ enggvalue + " :: "+contactvalue);
    					// The four date strings are compared ignoring case and overwritten
    					// together when any of them differs; series, model, name and personality
    					// on an existing row are not refreshed.
    					if(!creatorendof_saleDate.equalsIgnoreCase(saledatevalue) 
    					     || !creatorendof_engineeringDate.equalsIgnoreCase(enggvalue) 
    					     || !creatorendof_supportDate.equalsIgnoreCase(supportvalue) 
    					     || !creatorendof_contactDate.equalsIgnoreCase(contactvalue))
    					{
    						eolRowAdd.set("ENDOFSALEDATE",saledatevalue );
    						eolRowAdd.set("ENDOFENGINEERINGDATE",enggvalue);
    						eolRowAdd.set("ENDOFSUPPORTDATE",supportvalue );                                        								
    						eolRowAdd.set("ENDOFCONTACTRENEWALDATE",contactvalue);                                        
    					}
                        if(sale_date_mili!=null && sale_date_mili>current_mili_sec && support_date_mili!=null && support_date_mili>current_mili_sec)
                            eolRowAdd.set("FUTURE_EOL",true);
                        else
                            eolRowAdd.set("FUTURE_EOL",false);

    					// The row is marked updated whether or not a date changed, so FUTURE_EOL
    					// is recomputed against the current time on every sync.
    					eolDO.updateRow(eolRowAdd);
                        deviceUpdateList.add(resourceId);
                        devicesAlreadyUpdated.add(resourceID);
        	         }
                }
               
        }
        
        // Snapshot of the pending updates, taken before they are written, to be sent to the
        // central server as EOL_UPDATE_OBJECT.
        DataObject clonedEOLUpdateObj = (DataObject)eolDO.clone();
        persistence.add(eolAddDobj);
        persistence.update(eolDO);
        deviceAddList.addAll(deviceUpdateList);
        int len = deviceAddList.size();
        long[] ruleIdArray = new long[len];
        for (int i = 0; i < len; i++) {
            ruleIdArray[i] = new Long(deviceAddList.get(i).toString());
        }
        // The EOL table is read again after the insert and update so the deletion works on current
        // rows, including the ones just added.
        DataObject eolDeleteDO = persistence.get(sq);
        Criteria idTODeleteCri = new Criteria(new Column("NCMDeviceEOL", "RESOURCEID"), ruleIdArray, 9);
        eolDeleteDO.deleteRows("NCMDeviceEOL", idTODeleteCri);
        // Clone of the table after deletion, kept for the central sync and for the not-EOL checks
        // below.
        DataObject eolDeleteCloned = (DataObject) eolDeleteDO.clone();
        persistence.update(eolDeleteDO);
        
        // Second phase: each resource with no row left in the post-deletion EOL data gets an
        // NCMDeviceNotEOL row unless it already has one.
        sq1  = new SelectQueryImpl(new Table("NCMResource"));
        sq1.addSelectColumn(new Column("NCMResource","*"));
        DataObject eolDO1 = persistence.get(sq1);
        Iterator itr = eolDO1.getRows("NCMResource");   
        
        sq2  = new SelectQueryImpl(new Table("NCMDeviceNotEOL"));
        sq2.addSelectColumn(new Column("NCMDeviceNotEOL","*"));
        DataObject noteolDO = persistence.get(sq2);
        DataObject noteolAddDobj= new WritableDataObject();
        deviceAddList = new ArrayList();
        deviceUpdateList = new ArrayList();
    	while(itr.hasNext())
    	{    		
			Row eolidRow = (Row)itr.next();
			long ncmresourceid = (long)eolidRow.get("RESOURCEID");			
    		Criteria eolCri = new Criteria(new Column("NCMDeviceEOL","RESOURCEID"),ncmresourceid,0);    		
    		// Looks in eolDeleteDO, the state after deletion, so resources whose EOL rows were
    		// just removed are treated as not EOL.
    		Row eolRow  = eolDeleteDO.getRow("NCMDeviceEOL", eolCri);
    		if(eolRow == null)
    		{
    			 Criteria noteolCri = new Criteria(new Column("NCMDeviceNotEOL","RESOURCEID"),ncmresourceid,0);   		
     	    	 Row notEOLRow  = noteolDO.getRow("NCMDeviceNotEOL", noteolCri);
     	    	 // New not-EOL rows go to deviceAddList; resources that already have one go to
     	    	 // deviceUpdateList, and both lists feed the id criteria for the not-EOL deletion
     	    	 // below.
     	    	 if(notEOLRow == null)
     	    	 {
     	    		Row noteolrow = new Row("NCMDeviceNotEOL");
                    noteolrow.set("RESOURCEID", ncmresourceid);
                    noteolAddDobj.addRow(noteolrow);
                    deviceAddList.add(ncmresourceid);
     	    	 }
     	    	 else
     	    	 {
     	    		deviceUpdateList.add(ncmresourceid);
     	    	 }    			
    		}
    	}
    	persistence.add(noteolAddDobj);    	
    	deviceAddList.addAll(deviceUpdateList);
        noteolDO = persistence.get(sq2);
        // toArray yields Long objects here, whereas the EOL deletion above builds a primitive long
        // array.
        Criteria idTODeleteNotEOLCri = new Criteria(new Column("NCMDeviceNotEOL", "RESOURCEID"), deviceAddList.toArray(), 9);
        noteolDO.deleteRows("NCMDeviceNotEOL", idTODeleteNotEOLCri);
        DataObject notEOLDeleteCloned = (DataObject) noteolDO.clone();
        persistence.update(noteolDO);
        // Two separate sends are needed because both delete snapshots use the EOL_DELETE_OBJECT
        // key and a HashMap holds one value per key. Send failures are printed and do not undo the
        // local writes.
        if (NmsUtil.getServerRole() == 2 && NCMEEUtil.getInstance().isValidInstallation()) {
            try {
                HashMap<String, Object> sendToCentral = new HashMap<String, Object>();
                sendToCentral.put("EOL_ADD_OBJECT", eolAddDobj);
                sendToCentral.put("EOL_UPDATE_OBJECT", clonedEOLUpdateObj);
                sendToCentral.put("EOL_DELETE_OBJECT", eolDeleteCloned);
                sendToCentral.put("NOT_EOL_ADD_OBJECT", noteolAddDobj);
                NCMEEDataCollector.getInstance().sendEOLDataToCentral(sendToCentral);
                HashMap<String, Object> notEOLDeleteToCentral = new HashMap<String, Object>();
                notEOLDeleteToCentral.put("EOL_DELETE_OBJECT", notEOLDeleteCloned);
                NCMEEDataCollector.getInstance().sendEOLDataToCentral(notEOLDeleteToCentral);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Marks the data as fetched and stamps the report time only when every local write above
        // succeeded.
        eolDataFetched = true;        
        long miliSecond = System.currentTimeMillis();
        reportGenerationDate = NCMClientUtil.getInstance().getFormatedDateString(miliSecond);
       
        }
        catch(Exception e){
            StringWriter error = new StringWriter();
            e.printStackTrace(new PrintWriter(error));
        }
        finally {
            outputFile.delete();
        }
        
        // The result is the number of resources the file did not resolve. For example, 50
        // resources with 42 written gives 8, and Integer.MAX_VALUE means the resource table itself
        // could not be read.
        return dobj==null ? Integer.MAX_VALUE : dobj.size("NCMResource")-devicesAlreadyUpdated.size();
    }
    
    /**
     * Creator pass: writes EOL rows from creatorJsonArray for devices the file pass did not touch,
     * then runs the same deletion, not-EOL fill and central sync as the file pass. The calledFrom
     * text only changes the early-return behaviour when no array is held.
     */
    private static void dropTableAndGetNewData(String calledFrom) {
        try {
                JSONArray local_creatorJsonArray = null;
                int lenght = 0;
            // From "addDevice" with no array the method returns at once; from any caller, a null
            // array ends the method before any table is touched.
            if (creatorJsonArray == null && "addDevice".equalsIgnoreCase(calledFrom)) {
                logger.finest("Called from add device, going to return and ll add in noteol...");
                return;
            } else if (creatorJsonArray == null && "whileGrenratingReport".equalsIgnoreCase(calledFrom)) {
                logger.finest("going to fetch data from creator while clicking report");
            }
            
            if(creatorJsonArray==null){
                return;
            }
            
            // The array is read through a local reference for the entries, though the loop bound
            // is taken from the static field.
            local_creatorJsonArray = creatorJsonArray;
            
            
            int jArrayLength = local_creatorJsonArray.length();
            
            if (jArrayLength > 0) {
                lenght = creatorJsonArray.length();
            }
              
            Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
            long thisTime = System.currentTimeMillis();
            persistence = NCMLookupUtil.getInstance().getPersistence();
            SelectQuery sq = new SelectQueryImpl(new Table("NCMDeviceEOL"));
            sq.addSelectColumn(new Column("NCMDeviceEOL","*"));
            DataObject eolDO = persistence.get(sq);
            
            SelectQuery sq1 = new SelectQueryImpl(new Table("NCMResource"));
            sq1.addSelectColumn(new Column("NCMResource","*"));
            // The join pulls NCMResource and NCMDevices rows into one data object, so both tables
            // can be filtered in memory per creator entry.
            sq1.addSelectColumn(new Column("NCMDevices","*"));
            Join join = new Join("NCMResource", "NCMDevices", new String[]{"RESOURCEID"}, new String[]{"RESOURCEID"}, 2);
            sq1.addJoin(join);
            DataObject dobj = persistence.get(sq1);
            
            
            
            ArrayList deviceAddList = new ArrayList();
            ArrayList deviceUpdateList = new ArrayList();
            DataObject eolAddDobj= new WritableDataObject();
            // Every creator entry is applied in order; when two entries match the same device, the
            // later one rewrites the row it queued or updated.
            for (int i = 0; i < lenght; i++) {

                // getString throws when a key is missing, which ends the whole pass through the
                // outer catch.
                String templatevalue = local_creatorJsonArray.getJSONObject(i).getString("Device_Template_Name");
                String seriesvalue = local_creatorJsonArray.getJSONObject(i).getString("Device_Series");
                String devicevalue = local_creatorJsonArray.getJSONObject(i).getString("Device_Model");
                String saledatevalue = local_creatorJsonArray.getJSONObject(i).getString("End_Of_Sale_Date");
                String enggvalue = local_creatorJsonArray.getJSONObject(i).getString("End_Of_Engg_Date");
                String contactvalue = local_creatorJsonArray.getJSONObject(i).getString("End_Of_Contact_Renewal_Date");
                String supportvalue = local_creatorJsonArray.getJSONObject(i).getString("End_Of_Support_Date");
                
                
                
                
                // Resources are selected by the entry's series and model only; the template name
                // is stored as PERSONALITYNAME but is not used for matching here.
                Criteria criteria2 = new Criteria(new Column("NCMResource","SERIES"),seriesvalue,0);
                Criteria criteria3 = new Criteria(new Column("NCMResource","MODEL"),devicevalue,0);
                Criteria seriesModelCri = criteria2.and(criteria3);
                Iterator itr = dobj.getRows("NCMResource",seriesModelCri);
                dobj.size("NCMResource");

                while (itr.hasNext()) {
                    Row idRow = (Row) itr.next();
                    long resourceId1 = (long)idRow.get("RESOURCEID");
                    // Devices written by the file pass are skipped so the file data takes priority
                    // over creator data.
                    if(devicesAlreadyUpdated.contains(resourceId1))
                        continue;

                    Criteria idCriteria = new Criteria(new Column("NCMDevices", "RESOURCEID"), resourceId1, 0);
                    Iterator itr1 = dobj.getRows("NCMDevices", idCriteria);
                    while (itr1.hasNext()) {
                        Row nameRow = (Row) itr1.next();
                        String resourceName = (String) nameRow.get("RESOURCENAME");
                        long resourceId = (long) nameRow.get("RESOURCEID");
                        Criteria eolCri = new Criteria(new Column("NCMDeviceEOL", "RESOURCEID"), resourceId, 0);
                        Row eolRowAdd = eolDO.getRow("NCMDeviceEOL", eolCri);

                        // A fresh English-locale formatter per device, so month names such as
                        // "Jan" parse the same way on any server locale.
                        DateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);

                        Date saleDate = null;
                        Date supportDate = null;
                        Long sale_date_mili = null;
                        Long support_date_mili = null;
                        int parseCount = 0;
                        try {
                            saleDate = formatter.parse(saledatevalue);
                            sale_date_mili = saleDate.getTime();
                        } catch (Exception e) {
                            parseCount++;
                        }

                        try {
                            supportDate = formatter.parse(supportvalue);
                            support_date_mili = supportDate.getTime();
                        } catch (Exception e) {
                            parseCount++;
                            if (parseCount == 2) {
                                // With both dates unparsable only this device row is skipped; the
                                // loop moves on to the next device row for the same resource.
                                continue;
                            }
                        }
                        long current_mili_sec = System.currentTimeMillis();

                        // Same insert logic as the file pass: build a full row, set FUTURE_EOL
                        // from both parsed dates, and queue it once in eolAddDobj.
                        if (eolRowAdd == null) {
                            eolRowAdd = new Row("NCMDeviceEOL");
        			        eolRowAdd.set("RESOURCEID",resourceId );                                                                        
        			        eolRowAdd.set("RESOURCENAME",resourceName);                                
        			        eolRowAdd.set("PERSONALITYNAME",templatevalue);
        					eolRowAdd.set("SERIES",seriesvalue);
        			        eolRowAdd.set("MODEL", devicevalue);
        			        eolRowAdd.set("ENDOFSALEDATE",saledatevalue);
        			        eolRowAdd.set("ENDOFSUPPORTDATE",supportvalue);
        			        
        			        if(sale_date_mili!=null && sale_date_mili>current_mili_sec && support_date_mili!=null && support_date_mili>current_mili_sec)
        			            eolRowAdd.set("FUTURE_EOL",true);
        			        else
        			            eolRowAdd.set("FUTURE_EOL",false);
        			        
        			        eolRowAdd.set("ENDOFENGINEERINGDATE",enggvalue);
        			        eolRowAdd.set("ENDOFCONTACTRENEWALDATE",contactvalue);
        			        try{
        			        	if(eolAddDobj.findRow(eolRowAdd)==null)
        			        	{
        			        		eolAddDobj.addRow(eolRowAdd); 
                                    deviceAddList.add(resourceId);
        			        	}
        			        }
        			        catch(Exception e)
        			        {
        			        	logger.finest("Already a row is present in the DO :: "+ eolRowAdd);
        			        }    			        
            	         }  
            	         else
            	         {    	        	 
        			        String creatorendof_saleDate = (String) eolRowAdd.get("ENDOFSALEDATE");
        			        String creatorendof_supportDate = (String) eolRowAdd.get("ENDOFSUPPORTDATE");
        			        String creatorendof_engineeringDate = (String) eolRowAdd.get("ENDOFENGINEERINGDATE");
        			        String creatorendof_contactDate = (String) eolRowAdd.get("ENDOFCONTACTRENEWALDATE");
        					// Dates are rewritten only when a stored value differs, ignoring case;
        					// the row is still updated so FUTURE_EOL reflects the current time.
        					if(!creatorendof_saleDate.equalsIgnoreCase(saledatevalue) 
        					     || !creatorendof_engineeringDate.equalsIgnoreCase(enggvalue) 
        					     || !creatorendof_supportDate.equalsIgnoreCase(supportvalue) 
        					     || !creatorendof_contactDate.equalsIgnoreCase(contactvalue))
        					{
        						eolRowAdd.set("ENDOFSALEDATE",saledatevalue );
        						eolRowAdd.set("ENDOFENGINEERINGDATE",enggvalue);
        						eolRowAdd.set("ENDOFSUPPORTDATE",supportvalue );                                        								
        						eolRowAdd.set("ENDOFCONTACTRENEWALDATE",contactvalue);                                        
        					}
                            if (sale_date_mili != null && sale_date_mili > current_mili_sec && support_date_mili != null
                                        && support_date_mili > current_mili_sec) {
        			            eolRowAdd.set("FUTURE_EOL",true);
        			        }
        			        else
        			            	eolRowAdd.set("FUTURE_EOL",false);
                            
                            eolDO.updateRow(eolRowAdd);
                            deviceUpdateList.add(resourceId);
                        }
                    }
                }
                
            }
            // Snapshot of pending updates for the central sync, taken before they are written.
            DataObject clonedEOLUpdateObj = (DataObject) eolDO.clone();
            persistence.add(eolAddDobj);
            persistence.update(eolDO);
            deviceAddList.addAll(deviceUpdateList);
            
            // Ids from the file pass join the list, so the deletion criteria covers every device
            // written in this sync, not only the creator writes.
            deviceAddList.addAll(devicesAlreadyUpdated);

            int len = deviceAddList.size();
            long[] ruleIdArray = new long[len];
            for (int i = 0; i < len; i++) {
                ruleIdArray[i] = new Long(deviceAddList.get(i).toString());
            }
            // The table is re-read after the insert and update so the deletion sees the rows just
            // added.
            DataObject eolDeleteDO = persistence.get(sq);
            Criteria idTODeleteCri = new Criteria(new Column("NCMDeviceEOL", "RESOURCEID"), ruleIdArray, 9);
            eolDeleteDO.deleteRows("NCMDeviceEOL", idTODeleteCri);
            DataObject eolDeleteCloned = (DataObject) eolDeleteDO.clone();
            persistence.update(eolDeleteDO);
            
            // Rebuilds the not-EOL table against the post-deletion EOL data in the same way as the
            // file pass.
            sq1  = new SelectQueryImpl(new Table("NCMResource"));
            sq1.addSelectColumn(new Column("NCMResource","*"));
            DataObject eolDO1 = persistence.get(sq1);
            Iterator itr = eolDO1.getRows("NCMResource");   
            
            SelectQuery sq2  = new SelectQueryImpl(new Table("NCMDeviceNotEOL"));
            sq2.addSelectColumn(new Column("NCMDeviceNotEOL","*"));
            DataObject noteolDO = persistence.get(sq2);
            
            DataObject noteolAddDobj= new WritableDataObject();
            deviceAddList = new ArrayList();
            deviceUpdateList = new ArrayList();
        	while(itr.hasNext())
        	{    		
    			Row eolidRow = (Row)itr.next();
    			long ncmresourceid = (long)eolidRow.get("RESOURCEID");
        		Criteria eolCri = new Criteria(new Column("NCMDeviceEOL","RESOURCEID"),ncmresourceid,0);
        		Row eolRow  = eolDeleteDO.getRow("NCMDeviceEOL", eolCri);
        		if(eolRow == null)
        		{
        			Criteria noteolCri = new Criteria(new Column("NCMDeviceNotEOL","RESOURCEID"),ncmresourceid,0); 
         	    	Row notEOLRow  = noteolDO.getRow("NCMDeviceNotEOL", noteolCri);
         	    	if(notEOLRow == null)
         	    	{
         	    		Row noteolrow = new Row("NCMDeviceNotEOL");
                        noteolrow.set("RESOURCEID", ncmresourceid);
                        noteolAddDobj.addRow(noteolrow);
                        deviceAddList.add(ncmresourceid);
         	    	 }
     	    	 	else
     	    	 	{
     	    	 		deviceUpdateList.add(ncmresourceid);
     	    	 	}
 				}
        	}
            persistence.add(noteolAddDobj);

            deviceAddList.addAll(deviceUpdateList);
            noteolDO = persistence.get(sq2);
            Criteria idTODeleteNotEOLCri = new Criteria(new Column("NCMDeviceNotEOL", "RESOURCEID"), deviceAddList.toArray(), 9);
            noteolDO.deleteRows("NCMDeviceNotEOL", idTODeleteNotEOLCri);
            DataObject notEOLDeleteCloned = (DataObject) noteolDO.clone();
            persistence.update(noteolDO);
            // Same two-step central send as the file pass, because both delete snapshots share the
            // EOL_DELETE_OBJECT key.
            if (NmsUtil.getServerRole() == 2 && NCMEEUtil.getInstance().isValidInstallation()) {
                try {
                    HashMap<String, Object> sendToCentral = new HashMap<String, Object>();
                    sendToCentral.put("EOL_ADD_OBJECT", eolAddDobj);
                    sendToCentral.put("EOL_UPDATE_OBJECT", clonedEOLUpdateObj);
                    sendToCentral.put("EOL_DELETE_OBJECT", eolDeleteCloned);
                    sendToCentral.put("NOT_EOL_ADD_OBJECT", noteolAddDobj);
                    NCMEEDataCollector.getInstance().sendEOLDataToCentral(sendToCentral);
                    HashMap<String, Object> notEOLDeleteToCentral = new HashMap<String, Object>();
                    notEOLDeleteToCentral.put("EOL_DELETE_OBJECT", notEOLDeleteCloned);
                    NCMEEDataCollector.getInstance().sendEOLDataToCentral(notEOLDeleteToCentral);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            long thatTime = System.currentTimeMillis();
            long diff = thatTime - thisTime;
            // Elapsed milliseconds become whole seconds and are split for the log. For example,
            // 3725000 ms gives 3725 s, which is 1 hour, 2 minutes and 5 seconds.
            long time = diff / 1000;
            String seconds = Integer.toString((int) (time % 60));
            String minutes = Integer.toString((int) ((time % 3600) / 60));
            String hours = Integer.toString((int) (time / 3600));
            logger.finest("The time taken to fill the EOL and NON EOL Table is-- hours-" + hours + "--minutes--" + minutes + "--seconds--" + seconds);
            eolDataFetched = true;
            long miliSecond = System.currentTimeMillis();
            reportGenerationDate = NCMClientUtil.getInstance().getFormatedDateString(miliSecond);
        } catch (Exception eeee) {
            // Any failure in the pass resets the fetched flag; writes already made before the
            // failure stay in the database.
            eolDataFetched = false;
            eeee.printStackTrace();
        }
    }

    
      /**
       * Classifies one resource using the creator array held in memory. The first entry whose
       * series, model and template name all match, ignoring case, becomes its EOL row and removes
       * any not-EOL row; otherwise a not-EOL row with status "DATANOTSENT" is written. Errors,
       * such as a resource with no series or model, are printed and nothing is written.
       */
      public static void defineEOLNotEOLAndPutInRespectiveTable(long resourceId)
     {
        try{
            
            
            DataObject seriesModelDO = NCMServerUtil.getResourceModelDetails(resourceId);   
            String series = (String)seriesModelDO.getFirstValue("NCMResource","SERIES"); 
            String model = (String)seriesModelDO.getFirstValue("NCMResource","MODEL"); 
            // The personality is compared with each entry's Device_Template_Name, so a device
            // needs all three values to match.
            String personalityName_DisplayType = NCMServerUtil.getPersonality(resourceId);
            String deviceName = NCMClientUtil.getInstance().getResourceName(resourceId);
            
            logger.finest("The series and model is ----"+series+"--"+model);
            logger.finest("The name and  personalityName_DisplayType is ----"+deviceName+"--"+personalityName_DisplayType);
            boolean eolMatched=false;
            Persistence persistence = NCMLookupUtil.getInstance().getPersistence();
            // With no creator data held, eolMatched stays false and the resource goes straight to
            // the not-EOL table.
            if(creatorJsonArray!=null)
            {
                logger.finest("The json creator is not null");
                int length = creatorJsonArray.length();
                for(int i=0;i<length;i++)
                {
                    String templatevalue = creatorJsonArray.getJSONObject(i).getString("Device_Template_Name");
                    String seriesValue = creatorJsonArray.getJSONObject(i).getString("Device_Series");
                    String modelValue = creatorJsonArray.getJSONObject(i).getString("Device_Model");
                    if(series.equalsIgnoreCase(seriesValue) && model.equalsIgnoreCase(modelValue) && personalityName_DisplayType.equalsIgnoreCase(templatevalue))
                    {
                        String saledatevalue = creatorJsonArray.getJSONObject(i).getString("End_Of_Sale_Date");
                        String enggvalue = creatorJsonArray.getJSONObject(i).getString("End_Of_Engg_Date");
                        String contactvalue = creatorJsonArray.getJSONObject(i).getString("End_Of_Contact_Renewal_Date");
                        String supportvalue = creatorJsonArray.getJSONObject(i).getString("End_Of_Support_Date");
                        
                        // The flag is set before the dates are parsed, so an entry whose two dates
                        // both fail still counts as matched: no EOL row is written for it, yet the
                        // not-EOL branch below is not taken.
                        eolMatched = true;
                        DateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);  
                        
                        Date saleDate = null;
                        Date supportDate = null;
                        Long sale_date_mili = null;
                        Long support_date_mili = null;
                        int parseCount = 0;
                        
                        try{
                            saleDate = formatter.parse(saledatevalue); 
                            sale_date_mili = saleDate.getTime();
                        }
                        catch(Exception e)
                        {
                            parseCount ++;
                        }
                        
                        try
                        {
                            supportDate = formatter.parse(supportvalue);
                            support_date_mili = supportDate.getTime();
                        }
                        catch(Exception e)
                        {
                            parseCount ++;
                            if(parseCount == 2)
                            {
                                // Both dates failed, so the loop continues with the next creator
                                // entry instead of writing this one.
                                continue;
                            }                       
                        }
                        
                        long current_mili_sec = System.currentTimeMillis();

                        // A fresh data object holding the one new row is written with
                        // persistence.update, and the same object is then sent to the central
                        // server.
                        DataObject eolAddDobj= new WritableDataObject();
    					Row eolRowAdd = new Row("NCMDeviceEOL");
						eolRowAdd.set("RESOURCEID",resourceId );                                                                        
				        eolRowAdd.set("RESOURCENAME",deviceName);                                
				        eolRowAdd.set("PERSONALITYNAME",templatevalue);
						eolRowAdd.set("SERIES",seriesValue);
				        eolRowAdd.set("MODEL", modelValue);
				        eolRowAdd.set("ENDOFSALEDATE",saledatevalue);
				        eolRowAdd.set("ENDOFENGINEERINGDATE",enggvalue);
				        eolRowAdd.set("ENDOFCONTACTRENEWALDATE",contactvalue);
				        eolRowAdd.set("ENDOFSUPPORTDATE",supportvalue);
                        if(sale_date_mili!=null && sale_date_mili>current_mili_sec && support_date_mili!=null && support_date_mili>current_mili_sec)
                            eolRowAdd.set("FUTURE_EOL",true);
                        else
                            eolRowAdd.set("FUTURE_EOL",false);

		    	        eolAddDobj.addRow(eolRowAdd); 
                        persistence.update(eolAddDobj);
                        if (NmsUtil.getServerRole() == 2 && NCMEEUtil.getInstance().isValidInstallation()) {
                            try {
                                HashMap<String, Object> sendToCentral = new HashMap<String, Object>();
                                sendToCentral.put("EOL_ADD_OBJECT", eolAddDobj);
                                NCMEEDataCollector.getInstance().sendEOLDataToCentral(sendToCentral);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
    					// Only the first matching entry is applied.
    					break;                            				        	    		
        		    }
                }
            }
            // The not-EOL row carries EOLOPERATIONSTATUS "DATANOTSENT", which the bulk passes
            // never set on the rows they add.
            if(!eolMatched)
            {
                DataObject tempDobj = new WritableDataObject();
                Row ncmDeviceNotEol = new Row("NCMDeviceNotEOL");
                ncmDeviceNotEol.set("RESOURCEID",resourceId);
                ncmDeviceNotEol.set("EOLOPERATIONSTATUS","DATANOTSENT");
                tempDobj.addRow(ncmDeviceNotEol);
                persistence.update(tempDobj);
                if (NmsUtil.getServerRole() == 2 && NCMEEUtil.getInstance().isValidInstallation()) {
                    try {
                        HashMap<String, Object> sendToCentral = new HashMap<String, Object>();
                        sendToCentral.put("NOT_EOL_ADD_OBJECT", tempDobj);
                        NCMEEDataCollector.getInstance().sendEOLDataToCentral(sendToCentral);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }          
            else
            {
                // The whole not-EOL table is loaded and only this resource's rows are removed, so
                // a resource now matched does not stay listed as not EOL.
                SelectQuery sq = new SelectQueryImpl(new Table("NCMDeviceNotEOL"));
                sq.addSelectColumn(new Column("NCMDeviceNotEOL","*"));
                Criteria delCri = new Criteria(new Column("NCMDeviceNotEOL","RESOURCEID"),resourceId,0);
                DataObject notEOLDO = persistence.get(sq);
                notEOLDO.deleteRows("NCMDeviceNotEOL", delCri);
                DataObject notEOLDeleteCloned = (DataObject) notEOLDO.clone();
                persistence.update(notEOLDO);
                if (NmsUtil.getServerRole() == 2 && NCMEEUtil.getInstance().isValidInstallation()) {
                    try {
                        HashMap<String, Object> sendToCentral = new HashMap<String, Object>();
                        sendToCentral.put("EOL_DELETE_OBJECT", notEOLDeleteCloned);
                        NCMEEDataCollector.getInstance().sendEOLDataToCentral(sendToCentral);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } 
        catch(Exception ee)
        {
           ee.printStackTrace();
        }
    }
      
      
      /**
       * Looks up one resource's EOL data in the local file by its OID and writes the row; any
       * failure, such as a decrypt error, no Device node or two unparsable dates, falls back to
       * the creator-based classification. Being static synchronized, calls to this method run one
       * at a time on the class lock.
       */
      public static synchronized void updateEOLData(Long resourceId, String oid)
      {
          try
          {
        	  File inputFile = new File(EOLEOS_LOCAL_DATABASE_PATH);
              File outputFile = new File(System.getProperty("user.home") + File.separator + "Temp.xml"); 
              if (!NCMClientUtil.crypto(Cipher.DECRYPT_MODE, inputFile, outputFile)) {
                  logger.log(Level.FINE,"Error while decrypting EOL file");
                  // Throwing here sends control to the catch at the end, which tries the creator
                  // data instead.
                  throw new Exception("Error while decrypting EOL file");
              }
              
              Document doc = XmlUtil.parseXML(outputFile); 
              XPathFactory xPathfactory = XPathFactory.newInstance();
              XPath xpath = xPathfactory.newXPath();
              Persistence persistence =  NCMLookupUtil.getInstance().getPersistence();
              persistence = NCMLookupUtil.getInstance().getPersistence();
              // the OID is bound as an XPath variable so it cannot change the expression
              xpath.setXPathVariableResolver(variableName -> oid);
              XPathExpression expr = xpath.compile("//Device[@id=$deviceId]");
              NodeList nl = (NodeList)expr.evaluate(doc, XPathConstants.NODESET);
              // Retries without the first character of the OID, as the file pass does.
              if(nl.getLength()==0)
              {
                  String trimmedOid = oid.substring(1);
                  xpath.setXPathVariableResolver(variableName -> trimmedOid);
                  expr = xpath.compile("//Device[@id=$deviceId]");
                  nl = (NodeList)expr.evaluate(doc, XPathConstants.NODESET);
              }
              if(nl.getLength()==0)
              {
                  logger.log(Level.FINE,"No Data found in the EOL file for resource ID: " + resourceId);
                  // No Device node for either form of the OID: the exception routes this resource
                  // to the creator-based fallback.
                  throw new Exception("No Data found in the EOL file for resource ID: " + resourceId);
              }
              else{
              logger.log(Level.FINE,"Data found in file");
                  String series = null;
                  String model = null;
                  // Series and model stay null when the resource has no model details; the
                  // AdditionalDevice comparison then throws, is caught, and the Device element is
                  // used as is.
                  DataObject seriesModelDO = NCMServerUtil.getResourceModelDetails(resourceId);
                  if(! seriesModelDO.isEmpty()){
                  series  = (String)seriesModelDO.getFirstValue("NCMResource","SERIES");
                  model = (String)seriesModelDO.getFirstValue("NCMResource","MODEL");
                  }
              Node node = nl.item(0);   
              
             Element element = (Element) node;

                  String seriesValue = null;
                  String modelValue = null;
                  String saledatevalue = "NA";
                  String enggvalue = "NA";
                  String contactvalue = "NA";
                  String supportvalue = "NA";
                  try
                  {
                      // An AdditionalDevice whose Series and Model equal the resource's, ignoring
                      // case, replaces the Device element; otherwise the Device element's own data
                      // is used.
                      NodeList additionalDevice = element.getElementsByTagName("AdditionalDevice");
                      if(additionalDevice.getLength()!=0)
                      {
                          for( int i=0;i<additionalDevice.getLength();i++)
                          {
                              Node additionalNode = additionalDevice.item(i);
                              seriesValue = additionalNode.getAttributes().getNamedItem("Series").getNodeValue();
                              modelValue = additionalNode.getAttributes().getNamedItem("Model").getNodeValue();
                              if(series.equalsIgnoreCase(seriesValue) && model.equalsIgnoreCase(modelValue))
                              {
                                  Element additionalElement = (Element)additionalNode;
                                  element = additionalElement;
                                  break;
                              }
                      
                          }
                      }
                  }
                  catch(Exception e)
                  {
                      logger.log(Level.FINE,"Exception while parsing additional device date : " +resourceId);
                  }
                  
                  seriesValue = element.getAttribute("Series");
                  modelValue = element.getAttribute("Model");
                  // Date elements are searched among all descendants and the first is taken; any
                  // that are missing keep the text "NA".
                  if(element.getElementsByTagName("EndOfSale").item(0)!=null)
                  {
                      saledatevalue = ((Element)element.getElementsByTagName("EndOfSale").item(0)).getAttribute("Date"); 
                  }
                  if(element.getElementsByTagName("EndOfEnggSupport").item(0)!=null)
                  {
                      enggvalue = ((Element)element.getElementsByTagName("EndOfEnggSupport").item(0)).getAttribute("Date");
                  }
                  if(element.getElementsByTagName("EndOfServiceExtension").item(0)!=null)
                  {
                      contactvalue = ((Element)element.getElementsByTagName("EndOfServiceExtension").item(0)).getAttribute("Date");
                  }
                  if(element.getElementsByTagName("EndOfSupport").item(0)!=null)
                  {
                      supportvalue = ((Element)element.getElementsByTagName("EndOfSupport").item(0)).getAttribute("Date");
                  }
                  // The user id from the thread-local API properties, when present, is passed to
                  // the personality lookup that fills PERSONALITYNAME.
                  Properties localProp=(Properties)APIThreadLocal.get();
                  Long userid = null; 
                  if(localProp!=null)
                  {
                      if(localProp.getProperty("USERID")!=null)
                      {
                          userid = Long.parseLong(localProp.getProperty("USERID"));
                      }
                  }
                   String templatevalue = RESTApiQueryUtil.getInstance().getResourcePersonality(resourceId, userid);  
                  DateFormat formatter = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH);  
                                                                                          
                  Date saleDate = null;
                  Date supportDate = null;
                  Long sale_date_mili = null;
                  Long support_date_mili = null;
                  int parseCount = 0;
                  
                  try{
                      saleDate = formatter.parse(saledatevalue); 
                      sale_date_mili = saleDate.getTime();
                  }
                  catch(Exception e)
                  {
                      parseCount ++;
                      logger.fine(e.toString());
                  }
                  
                  try
                  {
                      supportDate = formatter.parse(supportvalue);
                      support_date_mili = supportDate.getTime();
                  }
                  catch(Exception e)
                  {
                      parseCount ++;
                      logger.fine(e.toString());
                      if(parseCount == 2)
                      {
                          // When both dates fail the parse exception is rethrown, so the creator
                          // data is tried instead of writing a row with no usable dates.
                          throw e;
                      }                       
                  }
                  
                  long current_mili_sec = System.currentTimeMillis();
                  String deviceName = NCMClientUtil.getInstance().getResourceName(resourceId);
                  DataObject eolAddDobj= new WritableDataObject();
                  Row eolRowAdd = new Row("NCMDeviceEOL");
                  eolRowAdd.set("RESOURCEID",resourceId );                                                                        
                  eolRowAdd.set("RESOURCENAME",deviceName);                                
                  eolRowAdd.set("PERSONALITYNAME",templatevalue);
                  eolRowAdd.set("SERIES",seriesValue);
                  eolRowAdd.set("MODEL", modelValue);
                  eolRowAdd.set("ENDOFSALEDATE",saledatevalue);
                  eolRowAdd.set("ENDOFENGINEERINGDATE",enggvalue);
                  eolRowAdd.set("ENDOFCONTACTRENEWALDATE",contactvalue);
                  eolRowAdd.set("ENDOFSUPPORTDATE",supportvalue);
                  // FUTURE_EOL is true only when both dates parsed and both are later than now;
                  // for example a support date of "NA" makes it false.
                  if(sale_date_mili!=null && sale_date_mili>current_mili_sec && support_date_mili!=null && support_date_mili>current_mili_sec)
                      eolRowAdd.set("FUTURE_EOL",true);
                  else
                      eolRowAdd.set("FUTURE_EOL",false);

                  eolAddDobj.addRow(eolRowAdd); 
                  // The data object returned by update replaces the local one, so the central
                  // server receives the persisted result.
                  eolAddDobj = persistence.update(eolAddDobj);
                  if (NmsUtil.getServerRole() == 2 && NCMEEUtil.getInstance().isValidInstallation()) {
                      try {
                          HashMap<String, Object> sendToCentral = new HashMap<String, Object>();
                          sendToCentral.put("EOL_ADD_OBJECT", eolAddDobj);
                          NCMEEDataCollector.getInstance().sendEOLDataToCentral(sendToCentral);
                      } catch (Exception e) {
                          e.printStackTrace();
                      }
                  }
              }
          }
          catch(Exception e)
          {
              logger.log(Level.FINE, e.toString());
              // Fallback for every failure above: the resource is classified from the creator
              // array held in memory, and gets a not-EOL row when that array is null or has no
              // match.
              defineEOLNotEOLAndPutInRespectiveTable(resourceId);
          }
      }
}
