/*
 * Helpers for configuration search: in-memory string tests that the crawler applies to each
 * configuration text, builders for SQL WHERE fragments that use LIKE substring matching for
 * "mssql" and the case-insensitive regex operator ~* otherwise, a joiner for such fragments, and
 * the cleanup that ends an advanced search by clearing its session attributes.
 */
package com.adventnet.ncm.api.search;

import javax.servlet.http.HttpSession;

public class NCMSearchUtil {
    
    /**
     * Unrecognised condition names fall through to a plain contains test; a null condition,
     * content or value throws NullPointerException.
     */
    public static boolean getconditionalString(String content, String condition, String value){
        switch (condition) {
            case "contains":
                {
                    return content.contains(value);
                }
            case "notcontains":
                {
                    return !content.contains(value);
                }
            case "startswith":
                {
                    return (content.startsWith(value));
                }
            case "notstartswith":
                {
                    return !(content.startsWith(value));
                }
            case "endswith":
                {
                    return content.endsWith(value);
                }
            case "notendswith":
                {
                    return !content.endsWith(value);
                }
            // Matches at the very start or right after any newline, so "a\nhostname x" matches the
            // value "hostname".
            case "linestartswith":
                {
                    return (content.startsWith(value) || content.contains("\n"+value));
                }
            case "lineendswith":
                {
                    // Matches when the value ends the whole text or comes right before a newline.
                    return content.endsWith(value) || content.contains(value+"\n");
                }
        }
        return content.contains(value);
    }
    /**
     * The value is escaped before being embedded; for "mssql" it is a substring inside LIKE
     * '%...%', otherwise it is read as a regular expression.
     */
    public static String getConditionalString(String tableAlias,String columnAlias,String value,String usedDB){
        value = escapeSqlLiteral(value);
        if(usedDB.equalsIgnoreCase("mssql")){
            return "( "+tableAlias+"."+columnAlias+" LIKE '%"+value+"%' )";
        }
        return "( "+tableAlias+"."+columnAlias+" ~* '"+value+"' )";
    }
    /**
     * Applies the same test to two columns joined by op; op "OR" gives "( t.c ~* 'v' OR t1.c1 ~*
     * 'v' )".
     */
    public static String getConditionalString(String tableAlias, String tableAlias1,String columnAlias,String columnAlias1,String value,String op,String usedDB){
        value = escapeSqlLiteral(value);
        if(usedDB.equalsIgnoreCase("mssql")){
            return "( "+tableAlias+"."+columnAlias+" LIKE '%"+value+"%' "+op+" "+tableAlias1+"."+columnAlias1+" LIKE '%"+value+"%' )";
        }
        return "( "+tableAlias+"."+columnAlias+" ~* '"+value+"' "+op+" "+tableAlias1+"."+columnAlias1+" ~* '"+value+"' )";
    }

    // Doubles single quotes so the value cannot terminate the SQL string literal
    private static String escapeSqlLiteral(String value){
        if(value == null){
            return null;
        }
        return value.replace("'", "''");
    }

    /**
     * The first fragment gets no operator: appending "A" and then "B" with "AND" gives " A AND B".
     */
    public static void appendCriteria(StringBuilder criteria, String append,String op){
        if(criteria.length() == 0){
            criteria.append(" "+append);
        }
        else{
            criteria.append(" "+op+" ").append(append);
        }
    }
    /**
     * Removing ADVANCED_CONFIG_SEARCH makes the crawler's isActiveSearch return false; a null
     * session is ignored.
     */
    public static void deActivateSearch(HttpSession session){
        if (session != null) {
                    session.removeAttribute("ADVANCED_CONFIG_SEARCH");
                    session.removeAttribute("ADVANCED_CONFIG_SEARCH_WEBCONEXT");
                }
    }
}
