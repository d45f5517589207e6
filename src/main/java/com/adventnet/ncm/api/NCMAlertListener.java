/*
 * An empty public class with no fields or methods.
 */
package com.adventnet.ncm.api;

public class NCMAlertListener {


}
