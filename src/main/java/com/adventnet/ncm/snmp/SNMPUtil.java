/*
 * Sets up AdventNet SnmpTarget objects for community-based SNMP or SNMP v3. The settings can come
 * from plain arguments, credential maps, connection-spec DataObjects or SnmpDevice records. The
 * class then runs single gets, multi-OID gets and table walks on those targets; when a version-0
 * request fails, it retries once at version 1. A lazily created singleton holds the methods and
 * hands out one shared scheduled executor. Callers first call an init method, then either set OIDs
 * themselves or use the OID helpers, which route through snmpGet, snmpGetList or snmpGetAllList.
 * The batch methods work through resource IDs, trying the device's associated SNMP profile and
 * then each given profile in turn until one succeeds; they store the fetched sysLocation and
 * sysDescr or the sysObjectID, remap the device to the profile that worked, and record failures.
 */
package com.adventnet.ncm.snmp;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;
import com.adventnet.ncm.NCMException;
import com.adventnet.ncm.api.RESTApiQueryUtil;
import com.adventnet.ncm.client.credential.NCMCredentialUtil;
import com.adventnet.ncm.deviceconfig.util.MessageBoard;
import com.adventnet.ncm.devicemgmt.audit.NCMAudit;
import com.adventnet.ncm.util.NCMLookupUtil;
import com.adventnet.nms.util.NmsUtil;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Persistence;
import com.adventnet.persistence.Row;
import com.adventnet.snmp.beans.SnmpTarget;
import com.manageengine.opmanager.server.util.SnmpDevice;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.logging.Level;
import java.util.logging.Logger;

public class SNMPUtil
{

    private static Logger logger = Logger.getLogger(SNMPUtil.class.getName());
    /**
     * Volatile so that the unsynchronized null check in getInstance cannot see a partly
     * constructed instance published by another thread.
     */
    private static volatile SNMPUtil instance;
    private  static  Object  obj = new Object();

    /**
     * USM protocol codes handed straight to SnmpTarget. NO_AUTH and NO_PRIV are the values the v3
     * initializers compare against when choosing the security level and when dropping unused
     * passwords.
     */
    public static final int NO_AUTH = 20;
    public static final int NO_PRIV = 51;

    public static final int MD5_AUTH = 21;
    public static final int SHA_AUTH = 22;

    /**
     * Privacy cipher codes; initSnmpV3Target(Map) produces these from either their numeric text or
     * a spaced name such as "AES 192".
     */
    public static final int DES = 50;
    public static final int AES_128 = 49;
    public static final int AES_192 = 48;
    public static final int AES_256 = 47;

    /**
     * Keys for credential maps; of these, the map-based v3 initializer reads only the last six,
     * from CONTEXT_NAME through PRIV_PASSWORD.
     */
    public static final String HOSTNAME = "hostname";
    public static final String SNMP_PORT = "port";
    public static final String READ_COMMUNITY = "community";
    public static final String WRITE_COMMUNITY = "WriteCommunity";
    public static final String SNMP_VERSION = "VER_TYPE";
    public static final String CONTEXT_NAME = "contextName";
    public static final String USER_NAME = "userName";
    public static final String AUTH_PROTOCOL = "authProtocol";
    public static final String AUTH_PASSWORD = "authPassword";
    public static final String PRIV_PROTOCOL = "privProtocol";
    public static final String PRIV_PASSWORD = "privPassword";

    /**
     * Scalar OIDs end in .0 and are read with snmpGet or snmpGetList, while the two table OIDs
     * have no instance suffix and are walked with snmpGetAllList.
     */
    public static final String SYSOBJECTID_OID = ".1.3.6.1.2.1.1.2.0";
    public static final String SYSLOCATION_OID = ".1.3.6.1.2.1.1.6.0";
    public static final String SYSDESCRIPTION_OID = ".1.3.6.1.2.1.1.1.0";
    public static final String HOSTNAME_OID = ".1.3.6.1.2.1.1.5.0";
    public static final String INTERFACE_INDEX_OID = ".1.3.6.1.2.1.2.2.1.1";
    public static final String INTERFACE_IPADDRESS_OID = ".1.3.6.1.2.1.4.20.1.1";

    /**
     * Static, so every caller of getScheduledExecutor gets the same pool with five core threads;
     * nothing in this class submits work to it.
     */
    private static ScheduledThreadPoolExecutor snmpScheduler = new ScheduledThreadPoolExecutor(5);


    /**
     * Private so the only instance is the one built by getInstance.
     */
    private SNMPUtil()
    {

    }

    public ScheduledThreadPoolExecutor getScheduledExecutor()
    {
        return snmpScheduler;
    }

    public static SNMPUtil getInstance()
    {
        logger.log(Level.FINEST, "############################### SNMPUtil getInstance begins");
       
        // Double-checked locking: the outer test skips the lock once the instance exists, and the
        // inner test stops two threads that both saw null from building two instances.
        if ( instance == null )
        {
            synchronized ( SNMPUtil.class )
            {
                instance = (instance == null) ? new SNMPUtil() : instance;
            }
        }
        logger.log(Level.FINEST, "############################### SNMPUtil getInstance returning result and ends");
        return instance;
    }

    /**
     * Initialize Snmp target for V1
     * @param target
     * @param hostname
     * @param port
     * @param community
     * @param timeOut
     * @param snmpRetries
     */
    public void initSnmpV1Target(SnmpTarget target, String hostname, int port, String community, int timeOut, int snmpRetries)
    {
        // Delegates with debug turned off.
        initSnmpV1Target(target, hostname, port, community, timeOut, snmpRetries, Boolean.FALSE.booleanValue());
    }

    /**
     * Initialize Snmp target for V1 with debug level
     * @param target
     * @param hostname
     * @param port
     * @param community
     * @param timeOut
     * @param snmpRetries
     */
    public void initSnmpV1Target(SnmpTarget target, String hostname, int port, String community, int timeOut, int snmpRetries, boolean debug)
    {
        target.setTargetHost(hostname);
        target.setTimeout(timeOut);
        target.setRetries(snmpRetries);
        target.setTargetPort(port);
        // Version 0 is the only version the get methods retry; on failure they switch the target
        // to 1 (logged as v2c) and leave it there, so a reused target may carry version 1
        // afterwards.
        target.setSnmpVersion(0);
        target.setCommunity(community);
        target.setDebug(debug);
    }

    /**
     * Initialize Snmp target for V3
     * @param target
     * @param hostname
     * @param port
     * @param timeOut
     * @param snmpRetries
     * @param snmpV3Credentials
     */
    public void initSnmpV3Target(SnmpTarget target, String hostname, int port, int timeOut, int snmpRetries, Map snmpV3Credentials)
            throws NCMException
    {
        // All entries are cast to String, so numeric protocol codes must arrive as text such as
        // "21", and both protocol entries must be present because equals is called on them.
        String userName = (String) snmpV3Credentials.get(USER_NAME);
        String contextName = (String) snmpV3Credentials.get(CONTEXT_NAME);
        String authProtocol = (String) snmpV3Credentials.get(AUTH_PROTOCOL);
        String authPassword = (String) snmpV3Credentials.get(AUTH_PASSWORD);
        String privProtocol = (String) snmpV3Credentials.get(PRIV_PROTOCOL);
        String privPassword = (String) snmpV3Credentials.get(PRIV_PASSWORD);

        // Boolean.valueOf yields true only for the text "true" in any letter case; an absent entry
        // means debug off.
        String v3Debug = (String) snmpV3Credentials.get("snmpv3Debug");

        int authProtocolVal = NO_AUTH;
        int privProtocolVal = NO_PRIV;

        // Accepts either the protocol name or its numeric code as text; for example "SHA" and "22"
        // both give SHA_AUTH, and any other value falls back to NO_AUTH.
        if ( authProtocol.equals("MD5") || authProtocol.equals("21") )
        {
            authProtocolVal = MD5_AUTH;
        }
        else if ( authProtocol.equals("SHA") || authProtocol.equals("22") )
        {
            authProtocolVal = SHA_AUTH;
        }
        else if ( authProtocol.equals("SHA-256") || authProtocol.equals("23") )
        {
            // SHA-256 and SHA-512 have no named constant here and are passed as the raw codes 23
            // and 24.
            authProtocolVal = 23;
        }
        else if ( authProtocol.equals("SHA-512") || authProtocol.equals("24") )
        {
            authProtocolVal = 24;
        }
        else
        {
            authProtocolVal = NO_AUTH;
        }

        // Normalises the privacy value to one spelling first so the switch below needs one case
        // per cipher; for example "AES 128" and "49" both become "AES-128" and then AES_128, and
        // any unmatched value becomes NO_PRIV.
        if ( privProtocol.equals("50") || privProtocol.equals("DES") )
        {
            privProtocol = "DES";
        }
        else if ( privProtocol.equals("49") || privProtocol.equals("AES 128") )
        {
            privProtocol = "AES-128";
        }
        else if ( privProtocol.equals("48") || privProtocol.equals("AES 192") )
        {
            privProtocol = "AES-192";
        }
        else if ( privProtocol.equals("47") || privProtocol.equals("AES 256") )
        {
            privProtocol = "AES-256";
        }
        else
        {
            privProtocol = "NO_PRIV";
        }

        switch ( privProtocol )
        {
            case "DES":
                privProtocolVal = DES;
                break;

            case "AES-128":
                privProtocolVal = AES_128;
                break;

            case "AES-192":
                privProtocolVal = AES_192;
                break;

            case "AES-256":
                privProtocolVal = AES_256;
                break;

            default:
                privProtocolVal = NO_PRIV;
                break;
        }

        // A password whose protocol is off is replaced with null, so the full initializer clears
        // it on the target rather than setting an unused secret.
        authPassword = (authProtocolVal == NO_AUTH) ? null : authPassword;
        privPassword = (privProtocolVal == NO_PRIV) ? null : privPassword;

        // Security model 3 is the user-based security model, the same value
        // initSnmpV3TargetfromDevice marks as USM.
        int securityModel = 3;

        initSnmpV3Target(target, hostname, port, timeOut, snmpRetries, userName, contextName, authProtocolVal, authPassword,
                privProtocolVal, privPassword, securityModel, Boolean.valueOf(v3Debug));
    }

    /**
     * V3 target initialization using a connection spec DataObject
     *
     * @param target
     * @param ipAddress
     * @param port
     * @param timeOut
     * @param retries
     * @param cSpecDO
     * @throws DataAccessException
     * @throws NCMException
     */
    public  void initSnmpV3TargetUsingDO(SnmpTarget target , String ipAddress ,int port ,int  timeOut , int retries , 
            DataObject cSpecDO)
            throws DataAccessException
            , NCMException
    {
        // Expects the DataObject to hold an SnmpV3ConnectionSpec row and a USMParams row. The
        // Integer protocol and model values are unboxed in the call below, so none of them may be
        // null.
        Row v3CSpecRow = cSpecDO.getRow("SnmpV3ConnectionSpec");
        Row usmParamsRow = cSpecDO.getRow("USMParams");

        String contextName = (String) v3CSpecRow.get("ContextName");

        String userName = ( String ) usmParamsRow.get("UserName");
        Integer authProtocol = ( Integer )usmParamsRow.get("AuthProtocol");
        String authPassword = ( String ) usmParamsRow.get("AuthPassword");
        Integer privProtocol = ( Integer ) usmParamsRow.get("PrivProtocol");
        String privPassword = ( String ) usmParamsRow.get("PrivPassword");
        Integer securityModel = ( Integer ) usmParamsRow.get("SecurityModel");

        initSnmpV3Target( target , ipAddress, port, timeOut, retries, userName, contextName,  
                authProtocol, authPassword, privProtocol ,privPassword,  securityModel, false);
    }

    /**
     * Same as the full initializer with security model 3 and debug off.
     */
    public void initSnmpV3Target(SnmpTarget target, String ipAddress, int port, int timeOut, int retries, String userName,
            String contextName, int authProtocol, String authPassword, int privProtocol, String privPassword)
            throws NCMException
    {
        initSnmpV3Target( target , ipAddress, port, timeOut, retries, userName, contextName,  
                authProtocol, authPassword, privProtocol ,privPassword, 3, false);
    }
    /**
     * Same as the full initializer with debug off.
     */
    public void initSnmpV3Target(SnmpTarget target, String ipAddress, int port, int timeOut, int retries, String userName,
            String contextName, int authProtocol, String authPassword, int privProtocol, String privPassword, int securityModel)
            throws NCMException
    {
        initSnmpV3Target( target , ipAddress, port, timeOut, retries, userName, contextName,  
                authProtocol, authPassword, privProtocol ,privPassword,  securityModel, false);
    }
    /**
     * Applies host, timing and USM settings to the target, then registers the user through
     * create_v3_tables. Every table failure is turned into an NCMException whose text includes the
     * getErrorMsgforCode message, so a normal return means the table step ended with error code
     * -1.
     */
    public  void initSnmpV3Target(SnmpTarget target , String ipAddress ,int port ,int  timeOut , int retries ,
            String userName, String contextName ,int authProtocol, String authPassword, int privProtocol ,String privPassword,
            int securityModel, boolean debug)
            throws NCMException
    {
        target.setTargetHost(ipAddress);
        target.setTargetPort(port);
        target.setTimeout(timeOut);
        target.setRetries(retries);
        target.setSnmpVersion(3);
        target.setAttemptPartial(true);
        target.setSecurityModel(securityModel);
        target.validateUser(true);

        // The level follows only from the two protocol codes: auth without priv gives 1, auth with
        // priv gives 3, and no auth gives 0 even if a priv protocol is set. These values match the
        // USM message-flag bits, where authentication is 1 and privacy is 2.
        byte securityLevel = 0;

        if ( authProtocol != NO_AUTH && privProtocol == NO_PRIV )
        {
            securityLevel = 1;
        }
        else if ( authProtocol != NO_AUTH && privProtocol != NO_PRIV )
        {
            securityLevel = 3;
        }

        target.setSecurityLevel(securityLevel);

        target.setPrincipal(userName);

        // A null or empty context name leaves whatever context the target already had, which
        // matters when targets are pooled and reused.
        if ( contextName != null && contextName.length() > 0 )
        {
            target.setContextName(contextName);
        }

        target.setAuthProtocol(authProtocol);

        // Empty passwords are passed as null, never as an empty string.
        if ( authPassword != null && authPassword.length() > 0 )
        {
            target.setAuthPassword(authPassword);
        }
        else
        {
            target.setAuthPassword(null);
        }

        target.setPrivProtocol(privProtocol);

        if ( (privPassword != null) && (privPassword.length() > 0) )
        {
            target.setPrivPassword(privPassword);
        }
        else
        {
            target.setPrivPassword(null);
        }

        target.setDebug(debug);

        // create_v3_tables returns a status code; a return of -3 is handled by calling
        // manage_v3_tables instead, after which the error code is checked exactly as on success.
        int result = target.create_v3_tables();

        logger.log(Level.FINEST, "############  SNMPUtil getSysoid initSnmpV3Target result : " + result);

        boolean alreadyExists = false;
        if ( result == -3 )
        {
            target.manage_v3_tables();
            alreadyExists = true;
        }

        logger.log(Level.FINEST, "############  SNMPUtil getSysoid initSnmpV3Target target.getErrorCode() : " + target.getErrorCode());

        // After success or the -3 path, only error code -1 counts as clean, and any other code,
        // for example 48, throws with its mapped message. Negative results other than -3 throw in
        // every case.
        if ( alreadyExists || result >= 0 )
        {
            if ( target.getErrorCode() != -1 )
            {
                int errorCode = target.getErrorCode();
                logger.log(Level.FINEST, "############  SNMPUtil getSysoid initSnmpV3Target final target.getErrorCode() : " + target.getErrorCode());
                logger.log(Level.FINEST, "############  SNMPUtil getSysoid initSnmpV3Target final target.getErrorString() : " +
                        target.getErrorString());
                throw new NCMException("Exception while creating or managing Snmp V3 tables : " + "Error Code : " + errorCode + " Error Message : " +
                        getErrorMsgforCode(errorCode) + " Error String : " + target.getErrorString());
            }
        }
        else
        {
            int errorCode = target.getErrorCode();
            logger.log(Level.FINEST, "############  SNMPUtil getSysoid initSnmpV3Target final target.getErrorCode() : " + target.getErrorCode());
            logger.log(Level.FINEST, "############  SNMPUtil getSysoid initSnmpV3Target final target.getErrorString() : " +
                    target.getErrorString());
            throw new NCMException("Exception while creating or managing Snmp V3 tables : " + "Error Code : " + errorCode + " Error Message : " +
                    getErrorMsgforCode(errorCode) + " Error String : " + target.getErrorString());
        }
    }
    
    /**
     * Same setup and table handling as the full initSnmpV3Target, but host, port, timing and USM
     * values are read from the SnmpDevice, the security model is fixed at 3 and debug is always
     * off.
     */
    public void initSnmpV3TargetfromDevice(SnmpTarget target, SnmpDevice snmpDevice) throws NCMException
    {

        target.setTargetHost(snmpDevice.getTargetHost());
        target.setTargetPort(snmpDevice.getTargetPort());
        target.setTimeout(snmpDevice.getTimeout());
        target.setRetries(snmpDevice.getRetries());
        target.setSnmpVersion(3);
        target.setAttemptPartial(true);
        target.setSecurityModel(3); //USM
        target.validateUser(true);

        byte securityLevel = 0;

        int authProtocol = snmpDevice.getAuthProtocol();
        int privProtocol = snmpDevice.getPrivProtocol();

        if ( authProtocol != NO_AUTH && privProtocol == NO_PRIV)
        {
            securityLevel = 1;
        }
        else if (authProtocol != NO_AUTH && privProtocol != NO_PRIV)
        {
            securityLevel = 3;
        }

        target.setSecurityLevel(securityLevel);

        target.setPrincipal(snmpDevice.getUserName());

        String contextName = snmpDevice.getContextName();
        if (contextName != null && contextName.length() > 0)
        {
            target.setContextName(contextName);
        }

        target.setAuthProtocol(authProtocol);

        String authPassword = snmpDevice.getAuthPassword();
        if (authPassword != null && authPassword.length() > 0)
        {
            target.setAuthPassword(authPassword);
        }
        else
        {
            target.setAuthPassword(null);
        }

        target.setPrivProtocol(privProtocol);

        String privPassword = snmpDevice.getPrivPassword();
        if ((privPassword != null) && (privPassword.length() > 0))
        {
            target.setPrivPassword(privPassword);
        }
        else
        {
            target.setPrivPassword(null);
        }

        target.setDebug(false);

        int result = target.create_v3_tables();

        logger.log(Level.FINEST,"############  SNMPUtil getSysoid initSnmpV3Target result : " + result);

        boolean alreadyExists = false;
        if (result == -3)
        {
            target.manage_v3_tables();
            alreadyExists = true;
        }

        logger.log(Level.FINEST,"############  SNMPUtil getSysoid initSnmpV3Target target.getErrorCode() : " + target.getErrorCode());

        if (alreadyExists || (result >= 0) ) 
        {
            if(target.getErrorCode() != -1)
            {
                int errorCode = target.getErrorCode();
                logger.log(Level.FINEST,"############  SNMPUtil getSysoid initSnmpV3Target final target.getErrorCode() : " + target.getErrorCode());
                logger.log(Level.FINEST,"############  SNMPUtil getSysoid initSnmpV3Target final target.getErrorString() : " + target.getErrorString());
                 
                throw new NCMException("Exception while creating or managing Snmp V3 tables : " + "Error Code : " + errorCode +" Error Message : " + getErrorMsgforCode(errorCode) + " Error String : " + target.getErrorString());
            }
        }
        else {
                
                int errorCode = target.getErrorCode();
                logger.log(Level.FINEST,"############  SNMPUtil getSysoid initSnmpV3Target final target.getErrorCode() : " + target.getErrorCode());
                logger.log(Level.FINEST,"############  SNMPUtil getSysoid initSnmpV3Target final target.getErrorString() : " + target.getErrorString());
                throw new NCMException("Exception while creating or managing Snmp V3 tables : " + "Error Code : " + errorCode +" Error Message : " + getErrorMsgforCode(errorCode) + " Error String : " + target.getErrorString());               
        }

    }
    /**
     * Copies the device's own version instead of forcing 0, so a device stored at version 1 starts
     * at 1 and the get methods will not retry it.
     */
    public void initSnmpV1TargetfromDevice(SnmpTarget target, SnmpDevice snmpDevice)
    {
        target.setTargetHost(snmpDevice.getTargetHost());
        target.setTimeout(snmpDevice.getTimeout());
        target.setRetries(snmpDevice.getRetries());
        target.setTargetPort(snmpDevice.getTargetPort());
        target.setSnmpVersion(snmpDevice.getVersion());
        target.setCommunity(snmpDevice.getCommunity());
        target.setDebug(false);
    }
    
    public void getVlanSnmpTargetfromDevice(SnmpTarget target, SnmpDevice snmpDevice) throws NCMException
    {
        // Versions 0 and 1 use the community path; every other version, not only 3, goes through
        // the v3 setup and can throw on table errors.
        if(snmpDevice.getVersion()==0 || snmpDevice.getVersion()==1)
        {
            initSnmpV1TargetfromDevice(target,snmpDevice);
        }
        else
        {
            initSnmpV3TargetfromDevice(target,snmpDevice);
        }
    }
    
    /**
     * Maps a v3 table error code to a localised message through NmsUtil resource keys. Codes 46
     * and 52 share the time-sync text, and any code not listed, including -1, returns the literal
     * "NoError".
     */
    public String getErrorMsgforCode(int errorCode)
    {

        String errorString = "NoError";
        if ( errorCode == 51 )
        {
            errorString = NmsUtil.GetString("webclient.admin.devicetype.discoveryfailed");

        }
        else if ( errorCode == 52 )
        {
            errorString = NmsUtil.GetString("webclient.admin.devicetype.timesyncfailed");
        }
        else if ( errorCode == 48 )
        {
            errorString = NmsUtil.GetString("webclient.admin.devicetype.incorrectauthprotocol");
        }
        else if ( errorCode == 49 )
        {
            errorString = NmsUtil.GetString("webclient.admin.devicetype.incorrectprivprotocol");
        }
        else if ( errorCode == 47 )
        {
            errorString = NmsUtil.GetString("webclient.admin.devicetype.incorrectengineid");
        }
        else if ( errorCode == 46 )
        {
            errorString = NmsUtil.GetString("webclient.admin.devicetype.timesyncfailed");
        }
        else if ( errorCode == 44 )
        {
            errorString = NmsUtil.GetString("webclient.admin.devicetype.incorrectsecuritylevel");
        }

        return errorString;
    }

    /**
     * Reads every OID set by setObjectIDList in one request. A null array or a non-zero error code
     * counts as failure, but only a version-0 target is retried, after switching to version 1, and
     * a second failure throws. For any other version the failure is logged and the result,
     * possibly null, is returned as it came.
     */
    public String[] snmpGetList(SnmpTarget target) 
            throws NCMException
    {
        logger.log(Level.FINEST,"############################### snmpGetList target begins");

        String[] values = null;

        values = target.snmpGetList();

        if ((values == null) || (target.getErrorCode() != 0)) 
        {
            logger.log(Level.SEVERE,"############################### snmpGetList target getErrorString : "+target.getErrorString());
            logger.log(Level.SEVERE,"############################### snmpGetList target getErrorCode : "+target.getErrorCode());

            if ( target.getSnmpVersion() == 0 )
            {
                // The switch stays on the target, so later requests through the same target also
                // use version 1.
                target.setSnmpVersion(1);
                values = target.snmpGetList();
                if ((values == null) || (target.getErrorCode() != 0)) 
                {
                    logger.log(Level.SEVERE,"############################### snmpGetList target getErrorString for Version 2C : "+target.getErrorString());
                    logger.log(Level.SEVERE,"############################### snmpGetList target getErrorCode for Version 2C : "+target.getErrorCode());
                    throw new NCMException("Exception while fetching SnmpGetList : "+ target.getErrorString());
                }
            }
        }

        logger.log(Level.FINEST,"############################### snmpGetList target ends");
        return values;
    }

    /**
     *  Perform Snmp GetAllList
     * @param target
     * @return
     * @throws NCMException
     */
    public String[][] snmpGetAllList(SnmpTarget target)
            throws NCMException
    {
        // Unlike snmpGetList, library exceptions are caught here. A v3 failure throws at once; for
        // other versions values stays null, which for a version-0 target triggers the retry below
        // and otherwise is returned.
        String[][] values = null;
        try
        {
            values = target.snmpGetAllList();
        }
        catch ( Exception ex )
        {
            logger.log(Level.FINEST, "############################### SnmpGetAllList failed for version : " + target.getSnmpVersion());
            if ( 3 == target.getSnmpVersion() )
            {
                throw new NCMException("Exception while fetching SnmpGetAllList for Version 3 Error String : " + target.getErrorString() +
                        " Error Code : " + target.getErrorCode());
            }
        }

        // Handle retry
        if ( 0 == target.getSnmpVersion() && ((values == null) || (target.getErrorCode() != 0)) )
        {
            // Retry with SNMP v2c

            logger.log(Level.FINEST, "############################### retrying with SNMP Version 2 ");

            // On the retry an exception becomes an NCMException, but a null or error result that
            // raises no exception is returned without a check.
            try
            {
                target.setSnmpVersion(1);
                values = target.snmpGetAllList();
            }
            catch ( Exception e )
            {
                throw new NCMException("Exception while fetching SnmpGetAllList : " + target.getErrorString() + " Error Code : " + target.getErrorCode());
            }
        }
        return values;
    }

    /**
     * Do SnmpGet 
     * @param target
     * @return
     * @throws NCMException
     */
    public String snmpGet(SnmpTarget target)
            throws NCMException
    {

        // Follows the same fallback rules as snmpGetAllList, applied to the single OID set with
        // setObjectID.
        logger.log(Level.FINEST, "############################### snmpGet target begins");

        logger.log(Level.FINEST, "############################### snmpGet target OID : " + target.getObjectID());
        String value = null;
        try
        {
            value = target.snmpGet();
        }
        catch ( Exception ex )
        {
            logger.log(Level.FINEST, "############################### snmpGet failed for version : " + target.getSnmpVersion());
            if ( 3 == target.getSnmpVersion() )
            {
                throw new NCMException("Exception while fetching SnmpGet for Version 3 Error String : " + target.getErrorString() +
                        " Error Code : " + target.getErrorCode());
            }
        }

        // Handle Retry
        if ( 0 == target.getSnmpVersion() && ((value == null) || (target.getErrorCode() != 0)) )
        {
            // Retry with V2
            logger.log(Level.FINEST, "############################### retrying with SNMP Version 2 ");

            try
            {
                target.setSnmpVersion(1);
                value = target.snmpGet();
            }
            catch ( Exception e )
            {
                throw new NCMException("Exception while fetching SnmpGet : " + target.getErrorString() +
                        " Error Code : " + target.getErrorCode());
            }
        }
        logger.log(Level.FINEST, "############################### snmpGet target ends");
        return value;
    }

    /**
     *  Fetches sysDescr and sysObjectID
     * @param target
     * @return
     * @throws NCMException
     */
    public String[] getSysObjIdAndDesc(SnmpTarget target)
            throws NCMException
    {
        // Values come back in OID order, so index 0 holds sysDescr and index 1 holds sysObjectID.
        String[] oidList = { SYSDESCRIPTION_OID , SYSOBJECTID_OID };
        target.setObjectIDList(oidList);
        return snmpGetList(target);
    }

    /**
     *  Fetches sysDescr and sysLocation
     * @param target
     * @return
     * @throws NCMException
     */
    public String[] getSysLocAndDesc(SnmpTarget target)
            throws NCMException
    {
        // updateSyslocationDetails relies on this order, storing index 0 as SYSTEMDESCRIPTION and
        // index 1 as SYSTEMLOCATION.
        String[] oidList = { SYSDESCRIPTION_OID , SYSLOCATION_OID };
        target.setObjectIDList(oidList);
        return snmpGetList(target);
    }

    public  String  getHostname(SnmpTarget target)
    throws NCMException
    {
        // Goes through snmpGet, so a version-0 target may be left at version 1 after this call.
        target.setObjectID(HOSTNAME_OID);
        return snmpGet(target);
    }

    /**
     *  Walks the interface index table
     * @param target
     * @return
     * @throws NCMException
     */
    public String[][]  getInterfaceIndex(SnmpTarget target)
            throws NCMException
    {
        // Walked with snmpGetAllList, so a failure on a non-v3 target can return null without an
        // exception.
        target.setObjectID(INTERFACE_INDEX_OID);
        return snmpGetAllList(target);
    }

    /**
     *  Walks the interface IP address table
     * @param target
     * @return
     * @throws NCMException
     */
    public String[][]  getInterfaceIPAddress(SnmpTarget target)
            throws NCMException
    {
        // Same walk and failure rules as getInterfaceIndex, on the IP address table.
        target.setObjectID(INTERFACE_IPADDRESS_OID);
        return snmpGetAllList(target);
    }

    /**
     * Works through the devices one at a time, trying the device's associated profile first and
     * then each name in snmpProfiles in order until one stores location and description. The first
     * listed profile that works becomes the device's SNMP mapping. Any exception for one device is
     * caught, so the loop always goes on to the next.
     */
    public  void  startUpdation(long[] resourceIDs, String user, String snmpProfiles[])
    {
        String ipAddress = null;
        // Each message is wrapped in these markers before being turned into the bytes of the audit
        // record content.
        String COMMAND_START = "[COMMAND_START]";
        String COMMAND_END = "[COMMAND_END]";
        for(int i=0; i< resourceIDs.length; i++){
            long r_id = resourceIDs[i];
            // One list per device, shared by every attempt for it, so each failure record written
            // inside updateSyslocationDetails also carries the messages of earlier failed
            // attempts.
            ArrayList result = new ArrayList();
            try{
                ipAddress= MessageBoard.getInstance().getIpAddress(r_id);
                boolean fetched_Value = false;
                String profile = RESTApiQueryUtil.getInstance().getAssociatedSNMPProfile(r_id);
                if(profile!=null){
                    // substring(5) drops a five-character prefix, matching the "Snmp_" prefix this
                    // code adds when it looks up profile IDs; for example "Snmp_core" becomes
                    // "core".
                    fetched_Value = updateSyslocationDetails(profile.substring(5),r_id,ipAddress,user,result);
                }
                if(!fetched_Value){
                    for(String snmpProfile : snmpProfiles){
                        fetched_Value = updateSyslocationDetails(snmpProfile,r_id,ipAddress,user,result);
                        if(fetched_Value){
                            // Profile IDs are looked up by the prefixed name. A result of -1 means
                            // no ID was found, and the device mapping is then left unchanged.
                            long profileId = RESTApiQueryUtil.getInstance().getSNMPProfileIDFromName("Snmp_"+snmpProfile);
                            if(profileId!=-1){
                                RESTApiQueryUtil.getInstance().updateDeviceSNMPMapping(new long[]{r_id},profileId);
                            }
                            break;
                        }
                    }
                }
                // Written once all profiles have failed, on top of any records already added
                // inside updateSyslocationDetails.
                if(!fetched_Value){
                    result.add(COMMAND_START + new String("Error while fetching syslocation and description, please try again") + COMMAND_END);
                    byte[] deviceResponse = getResponseBytes(result);
                    InputStream contentStream = new ByteArrayInputStream(deviceResponse);
                    NCMAudit.getInstance().addOperationAuditRecord(r_id,"System location & Description Update","FAILURE",user,"System location & description update failed",contentStream);
                    logger.log(Level.FINEST,"Error while fetching syslocation and description"+ipAddress+" so Added the failure report");
                }
            }catch(Exception ee){
                // The outer handler writes the same failure record so that an unexpected error
                // still leaves an audit entry; a failure while auditing is only printed.
                ee.printStackTrace();
                try{
                    result.add(COMMAND_START + new String("Error while fetching syslocation and description, please try again") + COMMAND_END);
                    byte[] deviceResponse = getResponseBytes(result);
                    InputStream contentStream = new ByteArrayInputStream(deviceResponse);
                    NCMAudit.getInstance().addOperationAuditRecord(r_id,"System location & Description Update","FAILURE",user,"System location & description update failed",contentStream);
                    logger.log(Level.FINEST,"Error while fetching syslocation and description"+ipAddress+" so Added the failure report");
                }catch(Exception eee){
                    eee.printStackTrace();
                }
            }
        }
    }
    /**
     * Returns true after storing the values, or false after an NCMException, which it records in
     * the audit log itself; any other exception propagates to the caller. The SNMP target is
     * borrowed from NCMSnmpTargetFactory and handed back in the finally block.
     */
    private boolean updateSyslocationDetails(String snmpProfile, long r_id, String ipAddress, String user, ArrayList result) throws Exception{
        NCMSnmpTarget ncmSnmpTarget = null;
        SNMPUtil ncmSnmpUtil = null;
        String COMMAND_START = "[COMMAND_START]";
        String COMMAND_END = "[COMMAND_END]";
        Persistence persistence = null;
        boolean fetched_Value = true;
        // Fixed values for this fetch: timeout 5 and a single retry, independent of any device
        // settings.
        int snmpTimeOut = 5;
        int snmpRetries = 1;
        Row drRow = null;
        String cSpecName = null;
        DataObject cSpecDO = null;
        // Connection specs are stored under the bare profile name with a "$Snmp_" prefix.
        cSpecName = "$Snmp_"+snmpProfile;
        
        
        try{
            ncmSnmpTarget = NCMSnmpTargetFactory.getInstance().getSnmpTarget();
            ncmSnmpUtil = getInstance();
            persistence = NCMLookupUtil.getInstance().getPersistence();
           //-------get the deviceConnectionDO from CSpecname
            cSpecDO = NCMCredentialUtil.getInstance().getSnmpConnectionSpec(cSpecName);
                                // The int casts unbox these values, so a spec without SnmpVersion
                                // or RemotePort fails here with an exception that is not an
                                // NCMException, and that exception propagates.
                                int snmpVersion = (int)cSpecDO.getFirstValue("SnmpConnectionSpec","SnmpVersion");
                                Row remotePortRow = cSpecDO.getFirstRow("IPParameters");
                                int remotePort = (int)remotePortRow.get("RemotePort");
            if(ncmSnmpTarget!=null)
            {
                // Version 3 reads the USM rows of the spec. Any other version uses the spec's
                // community through the version-0 initializer, so the get may fall back to version
                // 1.
                if(snmpVersion==3)
                        ncmSnmpUtil.initSnmpV3TargetUsingDO(ncmSnmpTarget,ipAddress,remotePort,snmpTimeOut,snmpRetries,                   
                            cSpecDO);
                else             
                {
                        String community = (String)cSpecDO.getFirstValue("SnmpConnectionSpec","Community");
                        ncmSnmpUtil.initSnmpV1Target(ncmSnmpTarget,ipAddress,remotePort,community,snmpTimeOut,snmpRetries);
                }
                
                String[] snmpGetArr = ncmSnmpUtil.getSysLocAndDesc(ncmSnmpTarget);
                // Exactly two values are required; any other outcome is turned into an
                // NCMException so it takes the audited failure path below.
                if(snmpGetArr!=null && snmpGetArr.length == 2) {
                    Criteria NEcriteria = new Criteria(new Column("NEDetails", "RESOURCEID"), r_id, 0);
                    SelectQuery NEsq = new SelectQueryImpl(new Table("NEDetails"));
                    NEsq.addSelectColumn(new Column("NEDetails", "*"));
                    NEsq.setCriteria(NEcriteria);
                    DataObject nedobj = persistence.get(NEsq);
                    Row neRow = nedobj.getFirstRow("NEDetails");
                    // A null value leaves that column as it was instead of clearing it.
                    if(snmpGetArr[1]!=null){
                        neRow.set("SYSTEMLOCATION",snmpGetArr[1]);
                    }
                    if(snmpGetArr[0]!=null){
                        neRow.set("SYSTEMDESCRIPTION",snmpGetArr[0]);
                    }
                    nedobj.updateRow(neRow);
                    // Writes the changed NEDetails row back in a single update.
                    persistence.update(nedobj);
                }else{
                    throw new NCMException("Exception while fetching and updating syslocation and sys description");
                }
            }
        }catch(NCMException ncmEx){
            // The message is appended to the device's shared list, and the whole list is stored as
            // the audit record content.
            result.add(COMMAND_START + new String("Error while updating the device, Please try again.") + COMMAND_END);
            byte[] deviceResponse = getResponseBytes(result);
            InputStream contentStream = new ByteArrayInputStream(deviceResponse);
            NCMAudit.getInstance().addOperationAuditRecord(r_id, "System location & Description Update", "FAILURE", user, "System location & description update failed", contentStream);
            fetched_Value = false;
            logger.finest("Error while updating the Device--"+ipAddress+"-- so Added the failure report--"+ncmEx.getCause());
        }
        finally
        {
            // Runs even when an exception propagates, so the borrowed target goes back to the
            // factory on every path.
            NCMSnmpTargetFactory.getInstance().returnSnmpTarget(ncmSnmpTarget);
        }
        return fetched_Value;
    }
    /**
     * Concatenates the entries in order, two per pass. With three entries a, b and c, the first
     * pass adds a and b, the index then reaches 2, and the second pass adds c followed by an empty
     * string. The bytes use the platform default charset.
     */
    public byte[] getResponseBytes(ArrayList result) throws Exception{
        String devResponse = "";
        String command = "";
        String outputString = "";
        for(int i=0; i<result.size(); i++){
            
            devResponse = (i<result.size()?(String)result.get(i):"");
            command= (++i<result.size()?(String)result.get(i):"");
            outputString = outputString +devResponse+command;
        }
        return outputString.getBytes();
    }
    
    
    
    /**
     * Same profile-fallback flow as startUpdation, but each attempt builds a credential map from
     * the profile and calls updateDeviceSysOIDMapping. Failures are only logged with their stack
     * trace, and no audit record is written.
     */
    public void startSysOIDUpdation(List<Long> resourceIDs, String user, String snmpProfiles[])
    {
        HashMap<String, String> cred = new HashMap<>();
        for (long l : resourceIDs) {
            long resourceId = l;
            String hostname = null;
            try {
                // Falls back to the stored host name only when the IP lookup throws; a null from
                // either lookup skips the device without any log.
                hostname = RESTApiQueryUtil.getInstance().ipAddrforResId(resourceId);
            } catch (Exception e) {
                hostname = RESTApiQueryUtil.getInstance().getHostNameForResourceID(resourceId);
            }
            if (hostname != null) {
                String profile = RESTApiQueryUtil.getInstance().getAssociatedSNMPProfile(resourceId);
                boolean updated = false;
                if(profile!=null){
                    cred.clear();
                    try{
                        // Same five-character prefix removal as in startUpdation before the
                        // profile's credentials are fetched.
                        cred = RESTApiQueryUtil.getInstance().getCredentialMapFromSNMPProfile(profile.substring(5));
                        updated = RESTApiQueryUtil.getInstance().updateDeviceSysOIDMapping(resourceId, hostname, cred);
                    }
                    catch(Exception e){
                        // The stack trace is rendered into the log message so it goes through the
                        // logger rather than standard error.
                        StringWriter sw = new StringWriter();
                        PrintWriter pw = new PrintWriter(sw);
                        e.printStackTrace(pw);
                        String sStackTrace = sw.toString(); // stack trace as a string
                        logger.log(Level.SEVERE, "Exception occurred while updating sysoid for :: "+resourceId + " :: "+ hostname + " :: Exception : "+sStackTrace);
                    }
                }
                if(!updated){
                    for(String snmpProfile : snmpProfiles){
                        cred.clear();
                        try{
                            cred = RESTApiQueryUtil.getInstance().getCredentialMapFromSNMPProfile(snmpProfile);
                            updated = RESTApiQueryUtil.getInstance().updateDeviceSysOIDMapping(resourceId, hostname, cred);
                            if(updated){
                                // As in startUpdation, the first working profile is mapped to the
                                // device when its prefixed name resolves to an ID other than -1.
                                long profileId = RESTApiQueryUtil.getInstance().getSNMPProfileIDFromName("Snmp_"+snmpProfile);
                                if(profileId!=-1){
                                    RESTApiQueryUtil.getInstance().updateDeviceSNMPMapping(new long[]{resourceId}, profileId);
                                }
                                break;
                            }
                            
                        }catch(Exception e){
                            StringWriter sw = new StringWriter();
                            PrintWriter pw = new PrintWriter(sw);
                            e.printStackTrace(pw);
                            String sStackTrace = sw.toString(); // stack trace as a string
                            logger.log(Level.SEVERE, "Exception occurred while updating sysoid for :: "+resourceId + " :: "+ hostname + " :: Exception : "+sStackTrace);
                        }
                    }
                }
                
            }
        }
    }
}
