/*
 * Checked exception for test failures; one constructor also keeps a causing exception privately.
 */
package com.soltedex.connect.server.test;

public final class TestException extends Exception {

    private Exception e=null;
    
    public TestException() { 
	super();
    }

    public TestException(String st) { 
	super(st);
    }

    public TestException(Exception e,String st) { 
	super(st);
	this.e = e;
    }

}
