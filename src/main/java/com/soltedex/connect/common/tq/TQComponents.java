/*
 * Collects the pieces of a generated SQL query (tables with optional aliases, join conditions,
 * where conditions and a select table) in two parallel sets: a main set and a set whose rows are
 * subtracted from it. The subtractFilter flag picks which set every accessor and adder works on,
 * so callers switch it with setMinus or resetMinus before adding parts. addJoinTable links each
 * table already added to a join table through a shared id column. getHeadlessQuery renders the
 * main set's from and where text, then switches to the subtracted set and appends it as a MINUS
 * block or, on MySQL, as a "not in" subquery.
 */
package com.soltedex.connect.common.tq;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.Database;
import com.soltedex.connect.common.db.TQFilterRow;
import com.soltedex.connect.common.sysparam.tq.UseEnhancedCustomerJoins;

import java.util.StringTokenizer;

public class TQComponents extends CRMObject {
  /**
   * Main-set state. tables and tabAlias are parallel lists, and a null alias means the table is
   * referred to by its own name. filters are kept in insertion order so that addJoinTable can pair
   * filter i with table i.
   */
  VArray filters = null, tabAlias = null, tables = null, where = null;
  /**
   * Subtracted-set counterparts of tables, tabAlias and where, used in their place while
   * subtractFilter is true.
   */
  VArray minusTables = null, minusTabAlias = null, minusWhere = null;
  boolean outerJoin = false, subtractFilter = false;
  private String select = null, minusSelect = null;

  public TQComponents() {
    super();
    filters = new VArray();
    tables = new VArray();
    tabAlias = new VArray();
    where = new VArray();
    minusTables = new VArray();
    minusTabAlias = new VArray();
    minusWhere = new VArray();
  }

  public void addFilter(TQFilterRow tqfr) {
    filters.addElement(tqfr);
  }

  public String addTable(String table) {
    return addTable(table, null);
  }

  /**
   * Without an idColumn a table already present, compared case-insensitively, is not added again.
   * With one, the table is always appended under a new alias, so the same table can appear several
   * times.
   */
  public String addTable(String table, String idColumn) {
    if (idColumn == null) {
      // A match returns the caller's spelling of the name, not the uppercased form that is stored.
      for (int i = 0; i < getTableCount(); i++)
        if (getTable(i).equalsIgnoreCase(table))
          return table;
    }
    getTables().addElement(table.toUpperCase());
    String talias = null;
    if (idColumn == null) {
      getTabAliases().addElement(null);
    }
    else {
      // The alias is the table's initials plus the current alias count. For example,
      // CUST_SUBSCRIPTION added when three aliases exist becomes "CS3", and the count suffix keeps
      // repeated tables distinct.
      talias = buildAlias(table.toUpperCase()) + getTabAliases().size();
      getTabAliases().addElement(talias);
    }
    return (talias == null ? table : talias);
  }

  public String addJoinTable(String joinTable) {
    String joinColumn = null, aliasJoinTable = null, prevCustAttribAlias = null;
    // Only instance_queue joins on INSTANCE_ID; every other join table joins on CUSTOMER_ID.
    if (joinTable.equalsIgnoreCase("instance_queue"))
      joinColumn = "INSTANCE_ID";
    else
      joinColumn = "CUSTOMER_ID";
    // getTableCount is reread on each pass, so a CUSTOMER_MASTER table added inside the loop is
    // visited by later passes as well.
    for (int i = 0; i < getTableCount(); i++) {
      if (!getTable(i).equalsIgnoreCase(joinTable)) {
        // A filter is looked up by the table's position, and tables beyond the filter count are
        // joined without filter-specific columns.
        TQFilterRow filter = i < filters.size() ? (TQFilterRow) filters.elementAt(i) : null;
        if (Database.hasColumn(getTable(i), joinColumn)
            || (filter != null && filter.getExtTableJoinField() != null && Database.hasColumn(getTable(i),
                                                                            filter.getExtTableJoinField()))) {
          // With enhanced joins, aliased "CA" tables joined to cust_subscription form a chain
          // instead of each joining it directly. For example, with CA0 and then CA2 this gives
          // "CA0.CUSTOMER_ID = cust_subscription.CUSTOMER_ID" and "CA2.CUSTOMER_ID =
          // CA0.CUSTOMER_ID".
          if (UseEnhancedCustomerJoins.getInstance().getBoolean()
              && joinTable.equalsIgnoreCase("cust_subscription") && getTabAliases().elementAt(i) != null
              && getTabAlias(i).substring(0, 2).equals("CA")) {
            if (prevCustAttribAlias == null) {
              prevCustAttribAlias = getTabAlias(i);
              aliasJoinTable = joinTable;
            }
            else {
              aliasJoinTable = prevCustAttribAlias;
              prevCustAttribAlias = getTabAlias(i);
            }
            addWhere(getTabAlias(i) + "." + joinColumn + " = " + aliasJoinTable + "." + joinColumn);
          }
          else {
            String joinColumnCust = filter == null ? null : filter.getExtCustJoinField();
            if (joinColumnCust == null)
              joinColumnCust = joinColumn;
            String joinColumnTable = filter == null ? null : filter.getExtTableJoinField();
            if (joinColumnTable == null)
              joinColumnTable = joinColumn;
            // A filter whose customer-side join field is not customer_id joins through
            // CUSTOMER_MASTER on that field, and CUSTOMER_MASTER is added to the from list if it
            // is absent.
            if (filter != null && filter.getExtCustJoinField() != null
                && !filter.getExtCustJoinField().equalsIgnoreCase("customer_id")) {
              addWhere(getTabAlias(i) + "." + joinColumnTable + " = " + "CUSTOMER_MASTER" + "."
                       + joinColumnCust);
              addTable("CUSTOMER_MASTER");
            }
            else {
              addWhere(getTabAlias(i) + "." + joinColumnTable + " = " + joinTable + "."
                       + joinColumnCust);
            }
          }
        }
      }
    }
    // The join table is added last and without an alias, so an existing entry is reused rather
    // than duplicated.
    return addTable(joinTable);
  }

  /**
   * Takes the first character of each underscore-separated token, so "CUST_SUBSCRIPTION" gives
   * "CS". Runs of underscores count as a single separator.
   */
  private String buildAlias(String table) {
    String token = null;
    StringBuffer sb = new StringBuffer(30);
    StringTokenizer st = new StringTokenizer(table, "_", false);
    while (st.hasMoreTokens()) {
      token = st.nextToken();
      sb.append(token.charAt(0));
    }
    return sb.toString();
  }

  public void addWhere(String whereClause) {
    addWhere(whereClause, false);
  }

  /**
   * The first setMinus leaves the flag unchanged when flipVArray is false and toggles it when
   * true, so a flipped clause goes to the other set. The second call restores the flag.
   */
  public void addWhere(String whereClause, boolean flipVArray) {
    setMinus((flipVArray == !isMinusSet()));
    if (isMinusSet())
      minusWhere.addElement(whereClause);
    else
      where.addElement(whereClause);
    setMinus((flipVArray == !isMinusSet()));
  }

  public String getHeadlessQuery() {
    return getHeadlessQuery(null);
  }

  /**
   * A call made on the main set renders the main set, then recurses once with the flag set to
   * append the subtracted set. A set with no tables renders as an empty string, so an empty
   * subtracted set adds nothing.
   */
  public String getHeadlessQuery(String selectList) {
    boolean needToClose = false;
    if (getTableCount() == 0)
      return "";
    StringBuffer sb = new StringBuffer(4000);
    // The flag is cleared briefly so the "not in" field list is built from the main set's select
    // table. The subquery's select is then built from the subtracted set's select table.
    if (isMinusSet()) {
      if (Database.isMySql()) {
        setMinus(false);
        sb.append(" and ").append(
                                  TQSelectLists.getSelectFieldListWithAlias(getSelectTable(),
                                                                            getSelectTable()))
            .append(" not in (");
        setMinus(true);
        sb.append("\n" + TQSelectLists.getSelect(getSelectTable()));
        needToClose = true;
        if (selectList != null) {
          sb.append(selectList);
        }
      }
      else {
        sb.append(Database.MINUS + " \n" + TQSelectLists.getSelect(getSelectTable()));
        if (selectList != null) {
          sb.append(selectList);
        }
      }
    }
    sb.append(" from ");
    for (int i = 0; i < getTableCount(); i++) {
      if (i > 0)
        sb.append(", ");
      sb.append(getTable(i));
      // getTabAlias falls back to the table name, so only real aliases are printed after the
      // table.
      if (!getTable(i).equals(getTabAlias(i)))
        sb.append(" " + getTabAlias(i));
    }
    sb.append(" \n");
    for (int i = 0; i < getWhereCount(); i++) {
      if (i == 0)
        sb.append("where " + getWhere(i) + " \n");
      else
        sb.append("  and " + getWhere(i) + " \n");
    }
    // The flag is reset after the recursive call so later adds go back to the main set.
    if (!isMinusSet()) {
      setMinus();
      sb.append(getHeadlessQuery(selectList));
      resetMinus();
    }
    // Closes the parenthesis opened by the MySQL "not in (" form.
    if (needToClose)
      sb.append(" ) ");
    return sb.toString();
  }

  public void setMinus(boolean bset) {
    subtractFilter = bset;
  }

  public void setMinus() {
    setMinus(true);
  }

  public void resetMinus() {
    setMinus(false);
  }

  public boolean isMinusSet() {
    return subtractFilter;
  }

  /**
   * Marking an outer join also switches adds to the subtracted set.
   */
  public void setOuterJoin() {
    outerJoin = true;
    setMinus();
  }

  public boolean isOuterJoined() {
    return outerJoin;
  }

  /**
   * Picks the first table in the current set that has a CUSTOMER_ID column. Nothing changes if no
   * table has one.
   */
  public void setSelectTable() {
    for (int i = 0; i < getTableCount(); i++)
      if (Database.hasColumn(getTable(i), "CUSTOMER_ID")) {
        setSelectTable(getTable(i));
        break;
      }
  }

  public void setSelectTable(String table) {
    if (isMinusSet())
      minusSelect = table;
    else
      select = table;
  }

  public String getSelectTable() {
    return (isMinusSet() ? minusSelect : select);
  }

  private VArray getTables() {
    return isMinusSet() ? minusTables : tables;
  }

  private String getTable(int i) {
    return (isMinusSet() ? (String) minusTables.elementAt(i) : (String) tables.elementAt(i));
  }

  private VArray getTabAliases() {
    return (isMinusSet() ? minusTabAlias : tabAlias);
  }

  private String getTabAlias(int i) {
    String alias = (isMinusSet() ? (String) minusTabAlias.elementAt(i)
                                : (String) tabAlias.elementAt(i));
    return alias == null ? getTable(i) : alias;
  }

  private String getWhere(int i) {
    return (isMinusSet() ? (String) minusWhere.elementAt(i) : (String) where.elementAt(i));
  }

  public int getTableCount() {
    return (isMinusSet() ? minusTables.size() : tables.size());
  }

  private int getWhereCount() {
    return (isMinusSet() ? minusWhere.size() : where.size());
  }

  /**
   * Every "?" in colFunction is replaced by tabColumn. For example, "upper(?)" with "c.email"
   * gives "upper(c.email)". A null function returns the column unchanged.
   */
  public String getLeftHandSide(String tabColumn, String colFunction) {
    addKludgedWhereClauses(tabColumn);
    if (colFunction == null)
      return tabColumn;
    else {
      String delim = "?", token = null;
      StringBuffer sb = new StringBuffer(1000);
      StringTokenizer st = new StringTokenizer(colFunction, delim, true);
      while (st.hasMoreTokens()) {
        token = st.nextToken();
        if (token.equals(delim))
          sb.append(tabColumn);
        else
          sb.append(token);
      }
      return sb.toString();
    }
  }

  /**
   * For click_history.link_id a "> 0" condition is added to the current set, except when the
   * subtracted set is active without an outer join; then the flip sends it to the main set.
   */
  void addKludgedWhereClauses(String tabColumn) {
    if (tabColumn.equalsIgnoreCase("click_history.link_id")) {
      addWhere(tabColumn + " > 0", (isMinusSet() && !isOuterJoined()));
    }
  }

  /**
   * Numbers the filters from 1 in the order they were added.
   */
  public String getBrief() {
    StringBuffer sb = new StringBuffer(10000);
    for (int i = 0; i < filters.size(); i++)
      sb.append((i + 1) + ": " + ((TQFilterRow) filters.elementAt(i)).getBrief());
    return sb.toString();
  }

}
