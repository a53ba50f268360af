/*
 * Holds one filter of a targeting query as a database row, with its operator, data type, column
 * function and flags, while its values live as separate rows reached through TQFilterValueTable.
 * Changing the filter's type, table, column or ID column clears its stored values and operator, so
 * a filter does not keep values chosen for a different target. Values are loaded lazily into a
 * cached list that addValue extends and clearValues drops. Setting the data type recomputes the
 * column function, which becomes "MS" for TIMESTAMP filters whose database column is not itself a
 * timestamp.
 */
package com.soltedex.connect.common.db;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.lib.Debug;

import java.sql.Types;
import java.util.Calendar;
import java.util.Date;

/**
 * TQFilterRow
 */
public final class TQFilterRow extends BaseFilterParameterRow
{
  public static final String SMS_NUMBER_FILTER = "sms_number";

  /**
   * New filters start as attribute filters that match case-insensitively.
   */
  protected void setRowDefaults()
  {
    setType(ATTRIBUTE);
    setIgnoreCase(true);
  }

  public long getTargetingQueryID()
  {
    return getLong("targeting_query_id");
  }

  public void setTargetingQueryID(long id)
  {
    setLong("targeting_query_id", id);
  }

  /**
   * Get the filter type (Attribute, Preference, etc).
   * @return type - filter type.
   */
  public int getType()
  {
    return getInt("filter_type_code");
  }

  /**
   * Set the filter type (Attribute, Preference, etc).
   * @param type - filter type.
   */
  public void setType(int type)
  {
    // On a real type change every field tied to the old type is reset; the setters skip their own
    // clearing when given null, so clearValues is called explicitly. Data type 0 is not TIMESTAMP,
    // so the column-function assertion cannot fire here.
    if (getType() != type)
    {
      setTableName(null);
      setColumnName(null);
      setIDColumnName(null);
      setIDColumnValue(null);
      clearValues();
      setOperator(null);
      setDataType(0);
    }

    setInt("filter_type_code", type);
  }

  /**
   * Only a non-null name that differs from the current one clears values and operator; passing
   * null just stores null.
   */
  public void setTableName(String table)
  {
    // clear the values and operator when the table changes
    if ((table != null) && !table.equals(getTableName()))
    {
      clearValues();
      setOperator(null);
    }
    super.setTableName(table);
  }

  /**
   * Same rule as setTableName, here and in the two ID-column setters below.
   */
  public void setColumnName(String column)
  {
    if ((column != null) && !column.equals(getColumnName()))
    {
      clearValues();
      setOperator(null);
    }
    super.setColumnName(column);
  }

  public void setIDColumnName(String column)
  {
    if ((column != null) && !column.equals(getIDColumnName()))
    {
      clearValues();
      setOperator(null);
    }
    super.setIDColumnName(column);
  }

  public void setIDColumnValue(String value)
  {
    if ((value != null) && !value.equals(getIDColumnValue()))
    {
      clearValues();
      setOperator(null);
    }
    super.setIDColumnValue(value);
  }

  /**
   * Get the operator.
   * @return operator.
   */
  public String getOperator()
  {
    return getString("operator");
  }

  /**
   * Set the operator.
   * @param operator - operator.
   */
  public void setOperator(String operator)
  {
    setString("operator", operator, false);
  }

  /**
   * Get the data type.
   */
  public int getDataType()
  {
    return getInt("data_type_code");
  }

  /**
   * Set the data type
   */
  public void setDataType(int type)
  {
    setInt("data_type_code", type);
    // Keeps the column function in step with the new type, so table and column must already be set
    // when the type is TIMESTAMP.
    updateColumnFunction();
  }

  public String getColumnFunction()
  {
    return getString("column_function");
  }

  public void setColumnFunction(String colFunc)
  {
    setString("column_function", colFunc, false);
  }

  public boolean isOuterJoin()
  {
    return getIndicator("outer_join_ind");
  }

  public void setOuterJoin(boolean flag)
  {
    setIndicator("outer_join_ind", flag);
  }

  public boolean isIgnoreCase()
  {
    return getIndicator("ignore_case_ind");
  }

  public void setIgnoreCase(boolean flag)
  {
    setIndicator("ignore_case_ind", flag);
  }

  public void setAttribute(AttributeRow attribute)
  {
    super.setAttribute(attribute);
    setColumnFunction(null);
    if (attribute.isRowPerAttribute() && (attribute.getDataType() ==
      Types.TIMESTAMP))
    {
      setColumnFunction("MS");
    }
    // setDataType recomputes the column function from the table and column, after the
    // attribute-based choice above.
    setDataType(attribute.getDataType());
  }

  public void setPreference(PreferenceRow preference)
  {
    super.setPreference(preference);
    setDataType(preference.getDataType());
    // Runs after setDataType, so this choice replaces the one updateColumnFunction just made.
    if (getDataType() == Types.TIMESTAMP)
    {
      setColumnFunction("MS");
    }
    else
    {
      setColumnFunction(null);
    }
  }

  /**
   * Values are kept in a separate table.
   */
  public void clearValues()
  {
    // Deletes the stored value rows and drops the cache, so the next getValues reloads from the
    // table.
    TQFilterValueTable.getInstance().delete(this);
    valueRows = null;
  }

  /**
   * Values are kept in a separate table.
   */
  public VArray getValues()
  {
    if (valueRows == null)
    {
      valueRows = TQFilterValueTable.getInstance().getRows(this);
    }
    return valueRows;
  }

  /**
   * Values are kept in a separate table.
   */
  public TQFilterValueRow addValue(String value, int order)
  {
    TQFilterValueTable valueTable = TQFilterValueTable.getInstance();
    TQFilterValueRow valueRow = valueTable.createRow(this);
    valueRow.setValue(value);
    valueRow.setOrder(order);

    // The cache is extended only if already loaded; otherwise getValues queries the table when
    // first called.
    if (valueRows != null)
    {
      valueRows.addElement(valueRow);
    }

    return valueRow;
  }

  public TQFilterValueRow addValue(Calendar value, int order)
  {
    // Stored as epoch milliseconds in decimal text: an instant 1.5 seconds after the epoch becomes
    // "1500".
    Date date = value.getTime();
    long ms = date.getTime();
    return addValue(Long.toString(ms), order);
  }

  public TQFilterValueRow addValue(long value, int order)
  {
    return addValue(Long.toString(value), order);
  }


  private void updateColumnFunction()
  {
    String columnFunction = null;
    String tableName = getTableName();
    String columnName = getColumnName();
    if (getDataType() == Types.TIMESTAMP)
    {
      Debug.kcassert((tableName != null) && (columnName != null),
                     "Can't set Column_Function when table_name and " +
                     "column_name are null");
      // Names are trimmed before the schema lookup; "MS" is used only when the real column is not
      // TIMESTAMP, otherwise the function stays null.
      if (Database.getColumnType(
        tableName.trim(),
        columnName.trim()) != java.sql.Types.TIMESTAMP)
      {
        columnFunction = "MS";
      }
    }
    setColumnFunction(columnFunction);
  }

  public void delete()
  {
    // Value rows are deleted first, so none remain for the deleted filter's ID.
    TQFilterValueTable.getInstance().delete(this);
    super.delete();
  }

  public boolean hasValue(String value)
  {
    if (valueRows == null)
    {
      getValues();
    }
    int cRows = valueRows.size();

    for (int i = 0; i < cRows; i++)
    {
      TQFilterValueRow row = (TQFilterValueRow) valueRows.elementAt(i);
      // Matches case-insensitively on the stored text, so "ABC" finds a stored "abc".
      if (row.getValue().equalsIgnoreCase(value))
      {
        return true;
      }
    }
    return false;
  }
  
  public TargetingQueryRow getTargetingQuery()
  {
    return (TargetingQueryRow) TargetingQueryTable.getInstance().
        getRow(getTargetingQueryID());
  }
  
  public long getCompanyID()
  {
    // Looks up the owning targeting query on each call and reads its company.
    return(getTargetingQuery().getCompanyID());
  }
}
