package com.soltedex.connect.common.db;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.logging.Errors;

import java.math.BigDecimal;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * This class represents an database record. A DataObject is entirely
 * dependent on external methods of hydration.
 *
 * @see DataRow
 * @see DataRowArray
 */
public class DataObject extends CRMObject {

   /**
    * Stores field values.
    */
   protected Hashtable fields = null;

   /**
    * Constructor for class. Creates an empty instance.
    */
   public DataObject() {
       fields = new Hashtable();

   }

   /**
    * Constructor for class. Creates an instance of a DataObject with members
    * of the object set to values from the ResultSet.
    *
    * @param i_rs The result set with the contents to load into this object.
    *
    * @exception java.sql.SQLException Thrown if something went wrong with the
    *            call to ResultSet.getObject().
    */
   public DataObject(ResultSet i_rs) throws SQLException {
       ResultSetMetaData rsmd = i_rs.getMetaData();
       int numOfFields = rsmd.getColumnCount();
       String fieldName = null;
       Object obj = null;
       int type = 0;

       // Field names are stored upper-cased, so lookups through getObject and addField are
       // case-insensitive as long as callers also upper-case, which both do.
       fields = new Hashtable(numOfFields);

       for (int i = 1; i <= numOfFields; i++) {
            fieldName = rsmd.getColumnName(i).toUpperCase();
            // On MySQL the column label is used as the field name
            if (Database.isMySql()){
               fieldName = rsmd.getColumnLabel(i).toUpperCase();
            }
            obj = i_rs.getObject(i);
            // SQL NULL is never stored: DECIMAL and NUMERIC columns become Long 0 and every other
            // type becomes an empty string, so getObject never sees null for a loaded column.
            if (obj == null) {
               type = rsmd.getColumnType(i);
               if (type == Types.DECIMAL ||
                   type == Types.NUMERIC) {
                   obj = new Long(0);
               } else {
                  obj = new String();
               }
            }
            fields.put(fieldName, obj);
       }
       // Runs after all columns are stored, so subclasses computing derived fields can read any
       // loaded value.
       addCalcFields();
   }

   /** Returns the names of the fields in this collection.
    * @return an enumeration of the field names in this collection.
    */
   public Enumeration fieldNames() {
      return fields.keys();
   }

   /** Adds/replaces i_obj's field name/value pair to the collection. */
   public void addField(Object i_obj) {
      // The value's own toString() becomes the field name, so the same object is both key and
      // value.
      addField(i_obj.toString(), i_obj);
   }

   /**
    * Adds/replaces i_name/i_obj field name/value pair to the collection.
    */
   public void addField(String i_name, Object i_obj) {
      String name = i_name.toUpperCase();
      fields.put(name, i_obj);
   }

   /**
    * Get the value of field 'i_colName' as a long
    */
   public long getLong(String i_colName) {
      BigDecimal bd = getDecimal(i_colName);

      // A missing, empty or null-mapped field gives 0; a non-numeric string makes the BigDecimal
      // constructor throw NumberFormatException.
      return bd != null ? bd.longValue() : 0;
   }

   private BigDecimal getDecimal(String i_colName) {
      if (getString(i_colName) != null && getString(i_colName).length() != 0) {
         return new BigDecimal(getString(i_colName));
      }
      return null;
   }

   /** Get the value of field 'i_colName' as a double. */
   public double getDouble(String i_colName) {
      String val = null;
      double dVal = 0;
      Double dObj;

      // A missing field yields "" from getString, which fails to parse and returns 0 here, as does
      // any non-numeric text.
      try {
         val = getString(i_colName);
         dObj = new Double(val);
      } catch (NumberFormatException ex) {
         return dVal;
      }
      return dObj.doubleValue();
   }

   /** Get the value of field 'i_colName' as an object. */
   public Object getObject(String i_colName) {
      Object obj = fields.get(i_colName.toUpperCase());

      // Hashtable cannot hold null values, so a null from get always means the name is absent.
      if (obj == null) {
         throw new UnknownColumnException(i_colName
                                      + " doesn't exist in this object");
      }
      return obj;
   }

   /** Get the string value of the name value. */
   public String getString(String i_colName) {
      try {
         // Unknown columns read as "" rather than failing.
         return getObject(i_colName).toString();
      } catch (UnknownColumnException ex) {
         return "";
      } catch (NullPointerException ex) {
         return "";
      }
   }

   /** Get the date value of the name value. */
   public Date getDate(String i_colName) {
      Date date = null;
      try {
         // Null-loaded date columns were stored as an empty string, so the cast fails and null is
         // returned.
         date = (Date)getObject(i_colName);
      } catch (UnknownColumnException ex) {
         date = null;
      } catch (ClassCastException ex) {
         date = null;
      }
      return date;
   }

   /**
    * Retrieve the number of fields in a data object
    */
   public int size() {
      return fields.size();
   }

   /**
    * Over-ride this method in objects that want to add calculated fields to the hash.
    */
   public void addCalcFields() {
   }

   /**
    * Add i_dataObject to this
    */
   public void add(DataObject i_dataObject) {
      String fName = null;
      Object objToAdd = null;

      for (Enumeration k = i_dataObject.fieldNames(); k.hasMoreElements();) {
         fName = (String) k.nextElement();
         // Only fields present in both objects and holding a Number in the argument are summed;
         // others are left unchanged.
         if (fields.containsKey(fName)) {
            objToAdd = i_dataObject.getObject(fName);
            if (objToAdd instanceof Number) {
               addValToField(fName, (Number) i_dataObject.getObject(fName));
            }
         }
      }
   }

   protected void addValToField(String name, Number addVal) {
      Object curVal = fields.get(name);
      Number thisVal = curVal instanceof Number ? (Number) curVal : new Long(0);

      // A zero current value is replaced by a copy of the added value, adopting its type; e.g.
      // Long 0 plus BigDecimal 2.5 gives BigDecimal 2.5.
      if (thisVal.doubleValue() == 0) {
         if (addVal instanceof BigDecimal) {
            thisVal = new BigDecimal(addVal.toString());
         }
         if (addVal instanceof Long) {
            thisVal = new Long(addVal.longValue());
         }
         if (addVal instanceof Double) {
            thisVal = new Double(addVal.doubleValue());
         }
         if (addVal instanceof Float) {
            thisVal = new Float(addVal.floatValue());
         }
         if (addVal instanceof Integer) {
            thisVal = new Integer(addVal.intValue());
         }
         if (addVal instanceof Short) {
            thisVal = new Short(addVal.shortValue());
         }
      } else {
         if (addVal.doubleValue() != 0) {
            // Make sure both fields are of the same type
            if (!thisVal.getClass().equals(addVal.getClass())) {
               // The mismatch is only logged; the cast below still throws ClassCastException when
               // the types differ.
               Errors.println(new NumberFormatException(), "Field types doesn't agree");
            }
            if (addVal instanceof BigDecimal) {
               thisVal = ((BigDecimal) thisVal).add((BigDecimal) addVal);
            }
            if (addVal instanceof Long) {
               thisVal = new Long(addVal.longValue() + ((Long) thisVal).longValue());
            }
            if (addVal instanceof Double) {
               thisVal = new Double(addVal.doubleValue() + ((Double) thisVal).doubleValue());
            }
            if (addVal instanceof Float) {
               thisVal = new Float(addVal.floatValue() + ((Float) thisVal).floatValue());
            }
            if (addVal instanceof Integer) {
               thisVal = new Integer(addVal.intValue() + ((Integer) thisVal).intValue());
            }
            if (addVal instanceof Short) {
               thisVal = new Short((short) (addVal.shortValue() + ((Short) thisVal).shortValue()));
            }
         }
      }
      // Stores under the upper-cased name, replacing the old value.
      addField(name, thisVal);
   }

   /**
    * Implement a clone method
    */
   @Override
   public Object clone() {
      String myName = getClass().getName();
      DataObject obj = null;

      try {
         // Needs a public no-argument constructor in the subclass; on failure the error is logged
         // and null is returned.
         obj = (DataObject) java.lang.Class.forName(myName).newInstance();
         // Shallow copy: the table is new but the field values are shared with the original.
         obj.fields = (Hashtable) fields.clone();
      } catch (Exception ex) {
         Errors.println(ex, "Can't clone " + myName);
      }

      return obj;
   }

}
