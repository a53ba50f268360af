package com.soltedex.connect.common.db.init.fw;

import com.soltedex.connect.common.db.init.exception.ReflectionException;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Uses reflection to get values required for seeding.
 */
public final class SeedReflection
{
  /**
   * Use this function to retrieve a field value in a
   * specific class, if the field is of type integer.
   *
   * @param className   The fully qualified name of the class where the
   * field is to be found, for example:
   * com.soltedex.connect.common.db.xe.XeFetchModes
   *
   * @param fieldName   The name of the field to retrieve.
   *
   * @exception ReflectionException  Thrown if any error occurs.
   *
   * @return  The value of the field, specified by fieldName,
   * in the specified class.
   */
  public static int getIntFieldValue(String className, String fieldName)
    throws ReflectionException
  {
    try {
      // getField has already checked that the field is public, static and final, so the null
      // instance argument is a static access.
      Field myField = getField(className, fieldName);

      // getInt fails for a non-int field with IllegalArgumentException, which is unchecked and
      // escapes without conversion. Only IllegalAccessException is wrapped here.
      return myField.getInt(null);
    }
    catch (IllegalAccessException iae) {
      ReflectionException re =
        new ReflectionException(iae.toString(), className, fieldName);
      re.writeToLog();
      throw re;
    }
  }


  /**
   * Use this function to retrieve a field value in a
   * specific class, if the field is of type long.
   *
   * @param className   The fully qualified name of the class where the
   * field is to be found, for example:
   * com.soltedex.connect.common.db.xe.XeFetchModes
   *
   * @param fieldName   The name of the field to retrieve.
   *
   * @exception ReflectionException  Thrown if any error occurs.
   *
   * @return  The value of the field, specified by fieldName,
   * in the specified class.
   */
  public static long getLongFieldValue(String className, String fieldName)
    throws ReflectionException
  {
    try {
      Field myField = getField(className, fieldName);

      return myField.getLong(null);
    }
    catch (IllegalAccessException iae) {
      ReflectionException re =
        new ReflectionException(iae.toString(), className, fieldName);
      re.writeToLog();
      throw re;
    }
  }


  /**
   * Use this function to retrieve a field value in a
   * specific class, if the field is of type String.
   *
   * @param className   The fully qualified name of the class where the
   * field is to be found, for example:
   * com.soltedex.connect.common.db.xe.XeFetchModes
   *
   * @param fieldName   The name of the field to retrieve.
   *
   * @exception ReflectionException  Thrown if any error occurs.
   *
   * @return  The value of the field, specified by fieldName,
   * in the specified class.
   */
  public static String getStringFieldValue(String className, String fieldName)
    throws ReflectionException
  {
    try {
      Field myField = getField(className, fieldName);

      // The cast throws ClassCastException if the field is not a String. That is not wrapped.
      return (String)myField.get(null);
    }
    catch (IllegalAccessException iae) {
      ReflectionException re =
        new ReflectionException(iae.toString(), className, fieldName);
      re.writeToLog();
      throw re;
    }
  }


  /**
   * Get the Field object representing a field in a
   * specific class.
   *
   * @param className   The fully qualified name of the class where the
   * field is to be found, for example:
   * com.soltedex.connect.common.db.xe.XeFetchModes
   *
   * @param fieldName   The name of the field to retrieve.
   *
   * @exception ReflectionException  Thrown if any error occurs.
   *
   * @return  Field object representing the field in the
   * specified class.
   */
  private static Field getField(String className, String fieldName)
    throws ReflectionException
  {
    try {
      // Loading the class runs its static initializers. A null className gives
      // NullPointerException, which is wrapped below.
      Class myClass = Class.forName(className);
      // getField finds only public fields, including inherited ones. A non-public field fails here
      // as NoSuchFieldException before the modifier check.
      Field myField = myClass.getField(fieldName);
      int modifier = myField.getModifiers();

      // Check if field is static, public, final
      if (!(Modifier.isStatic(modifier) && Modifier.isPublic(modifier) &&
            Modifier.isFinal(modifier))) {
        ReflectionException re =
          new ReflectionException("Field modifier not static, public, final",
                                  className, fieldName);
        re.writeToLog();
        // This exception is a ReflectionException, which none of the catch clauses below match, so
        // it propagates unchanged and is logged only once.
        throw re;
      }

      return myField;
    }
    catch (NoSuchFieldException nsfe) {
      ReflectionException re =
        new ReflectionException(nsfe.toString(), className, fieldName);
      re.writeToLog();
      throw re;
    }
    catch (NullPointerException npe) {
      ReflectionException re =
        new ReflectionException(npe.toString(), className, fieldName);
      re.writeToLog();
      throw re;
    }
    catch (IllegalArgumentException iare) {
      ReflectionException re =
        new ReflectionException(iare.toString(), className, fieldName);
      re.writeToLog();
      throw re;
    }
    catch (ClassNotFoundException cnfe) {
      ReflectionException re =
        new ReflectionException(cnfe.toString(), className, fieldName);
      re.writeToLog();
      throw re;
    }
  }
}
