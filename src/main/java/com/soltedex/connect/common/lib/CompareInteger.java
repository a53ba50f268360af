/*
 * Orders Integer values numerically; both arguments must be Integers.
 */
package com.soltedex.connect.common.lib;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.Compare;

/**
* comparing Integers
*/
public class CompareInteger extends CRMObject implements Compare{
  public int compare(Object obj1, Object obj2){
    int value1 = ((Integer)obj1).intValue();
    int value2 = ((Integer)obj2).intValue();
    // Comparing rather than subtracting avoids int overflow, so MIN_VALUE against 1 still gives
    // -1.
    return (value1 > value2) ? 1 : (value1 < value2) ? -1 : 0 ;
  }
}
