package com.soltedex.connect.server.lib;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.logging.Errors;

import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * The WorkItem class encapsulates a general server work item that implements
 * the method DoWork. WorkItem takes these 3 parameters:
 *
 * Class - name of a class. The class is the type of object created to accomplish
 *         the work.
 * Method - the name of a method to be called to accomplish the work
 * Object - the handle to a particular instance of a class to be used for the
 *          work. If null then a static method will be called. Otherwise the
 *          object is an instance of the 'Method' class that will be reused.
 */

public class WorkItem extends CRMObject {
  private Method method;      // method to be called
  private Object calledObject = null;

  /**
   * Declare an actual method argument list if the
   * method that you are trying to call takes arguments.
   */
  private Object methodArgs[] = null;

  // two methods of declaring work are allowed: Class or className

  public WorkItem(Class objClass, String methodName) {
    this(objClass, methodName, null);
  }

  /**
   * An empty argument array means the method is looked up with no parameters.
   */
  public WorkItem(Class cls, String methodName, Object calledObject) {
    methodArgs = new Object[]{};
    init(cls, methodName, calledObject, methodArgs);
  }

  public WorkItem(Class cls, String methodName,
                  Object calledObject, Object[] args) {
    init(cls, methodName, calledObject, args);
  }

  public WorkItem(String className, String methodName) {
    this(className, methodName, null);
  }

  public WorkItem(String className, String methodName, Object calledObject) {
    methodArgs = new Object[]{};
    init(lookupClass(className), methodName, calledObject, methodArgs);
  }

  public WorkItem(String className, String methodName,
                  Object calledObject, Object[] args) {
    init(lookupClass(className), methodName, calledObject, args);
  }

  // private methods

  private Class lookupClass(String className) {
    Class workclass = null;

    try {
      workclass = Class.forName(className);
    }
    catch (ClassNotFoundException cnfe) {
      throw new RuntimeException("WorkItem failed to lookup class "
          + className);
    }
    return workclass;
  }

  /**
   * Parameter types are taken from the runtime classes of the arguments, so a method declared with
   * primitive or supertype parameters won't match, and a null argument throws when its class is
   * read.
   */
  private void init(Class cls, String methodName, Object calledObject, Object[] args) {
    // init the calledObject
    this.calledObject = calledObject;

    // init the method args
    methodArgs = args;

    // init the method class array
    Class parmTypes[] = new Class[Array.getLength(methodArgs)];
    for (int i = 0; i < Array.getLength(methodArgs); i++) {
      parmTypes[i] = methodArgs[i].getClass();
    }

    try {
      // getMethod sees only public methods, including inherited ones.
      method = cls.getMethod(methodName, parmTypes);
    }
    catch (NoSuchMethodException nsme) {
      throw new RuntimeException("WorkItem failed to lookup method "
          + methodName + " in class " + cls);
    }
  }

  public String toString() {
    return "call " + method;
  }

  // public methods

  public void doWork() {
    // Failures are escalated rather than thrown, so a timed caller keeps running and still reposts
    // a repeating item.
    try {
      method.invoke(calledObject, methodArgs);
    }
    catch (Exception e) {
      // Reflection wraps the called method's own exception; the wrapped cause is escalated so the
      // real error is reported.
      if (e instanceof InvocationTargetException) {
        Errors.escalateCritical(((InvocationTargetException) e).getTargetException(),
            "WorkItem.DoWork- " + method);
      }
      else {
        Errors.escalateCritical(e, "WorkItem.DoWork- " + method);
      }
    }
  }

} // WorkItem /////////
