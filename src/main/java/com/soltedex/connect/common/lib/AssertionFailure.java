package com.soltedex.connect.common.lib;

/**
 * This class is an exception that is thrown by Debug.assertFailure.
 * 
 */

public class AssertionFailure extends java.lang.RuntimeException {
   /** Creates a new AssertionFailure exception with no details */
   public AssertionFailure() {}

   /**
    * Creates a new AssertionFailure exception with the given details
    * @param s details of the exception
    */
   public AssertionFailure(String s) {super(s);}
}
