/*
 * Serves the error history as an HTML table or as CSV text, filtered by time selection and
 * severity and sorted by the sort parameter, all read from the query. getTable, getTableAsCsv and
 * getHtmlTable load the list on first use. getLinkUrl builds a per-row detail link, and
 * getHtmlRowAttrib colors each row by severity.
 */
package com.soltedex.connect.gui.reporter;

import com.soltedex.connect.common.db.DataList;
import com.soltedex.connect.common.db.DataObject;
import com.soltedex.connect.gui.html.CsvFile;
import com.soltedex.connect.gui.html.HtmlPage;
import com.soltedex.connect.gui.html.HtmlTable;
import com.soltedex.connect.gui.html.TableColumnAttrbs;
import com.soltedex.connect.gui.lib.BaseJspPage;
import com.soltedex.connect.gui.reporter.db.ErrorsColumnAttrs;
import com.soltedex.connect.gui.reporter.db.ErrorsDataList;

import javax.servlet.http.HttpServletRequest;

public class SystemErrors extends BaseJspPage implements HtmlPage {

  public static final String P_TIME = "timeSel";
  public static final String P_SORT = "sort";
  public static final String P_SEVERITY = "severity";
  public static final String P_ERROR_HISTORY_ID = "id";

  /**
   * These are the values the sort parameter can carry; SORT_TIME is also the default when the
   * parameter is absent.
   */
  public static final int SORT_TIME = 1;
  public static final int SORT_NODE = 2;
  public static final int SORT_SEVERITY = 3;

  private String fontFace = "Arial,Helvetica,Geneva,Swiss,SunSans-Regular";

  //---------------------------------------------------------------------------------------------
  // Variables
  //---------------------------------------------------------------------------------------------
  protected DataList list = null;

  TableColumnAttrbs columnAttributes = null;

  protected String linkUrl;
  protected long displayColumnMask = 0;

  /**
  *  Default constructor
  *  @param request - servlet request object
  */
  public SystemErrors(HttpServletRequest request) {
    super(request);

    // 255 is binary 11111111, so the eight lowest mask bits are set.
    displayColumnMask = 255L;

    columnAttributes = new ErrorsColumnAttrs(this);
    addDefaultTableAttributes();
  }

  public void setDataList(DataList i_list) {
    list = i_list;
  }

  public String getTable() {
    if (list == null) loadList();

    HtmlTable t = new HtmlTable(list, columnAttributes);
    t.setColumnsToDisplay(displayColumnMask);
    return t.getHTML();
  }

  public String getTableAsCsv() {
    if (list == null) loadList();

    CsvFile t = new CsvFile(list, columnAttributes);
    t.setColumnsToDisplay(displayColumnMask);
    return t.generateFile();
  }

  public int getTimeSelect() {
    int i  = getIntParam(P_TIME);
    // A timeSel of 0 falls back to 1.
    if (i == 0) {
      i = 1;
    }
    return i;
  }

  private long[] getSeverityList() {
    // Without a severity parameter only codes 10 and 20 are listed, the ones getHtmlRowAttrib
    // paints RED and ORANGE.
    long[] severityList = {10, 20};

    if (isQueryParamExist(P_SEVERITY)) {
      severityList = getArryLongParam(P_SEVERITY);
    }

    return severityList;
  }

  public boolean isSeverityChecked(int severity) {
    long[] severityList = getSeverityList();

    // Scans the selected severities one by one; the query is read again on every call.
    for (int i = 0; i < severityList.length; i++) {
      if (severityList[i] == severity) {
        return true;
      }
    }
    return false;
  }

  private int getSort() {
    return getIntParam(P_SORT, SORT_TIME);
  }


  protected void loadList() {
    // Time selection, severities and sort order are read once, when the list is created.
    list = new ErrorsDataList(getTimeSelect(), getSeverityList(), getSort());
    list.loadList();
  }

  public void setLinkUrl(String i_linkUrl) {
    linkUrl = i_linkUrl;
  }

  public String getLinkUrl(int row, int col) {
    String res = null;
    long rowID = 0;

    // A negative row gets null; otherwise the current query without its id value is followed
    // directly by this row's error_history_id.
    if (row >= 0) {
      DataObject dob = list.getObject(row);

      rowID = dob.getLong("error_history_id");
      res = linkUrl + "?" + thisQueryWithoutValue(P_ERROR_HISTORY_ID) + rowID;
    }

    return res;
  }

  public void setHeaderAttrib(String attrib) {
    columnAttributes.setHeaderAttrib(attrib);
  }

  public void setHtmlAttrib(String attrib) {
    columnAttributes.setHtmlAttrib(attrib);
  }

  public void setHeaderRowAttrib(String attrib) {
    columnAttributes.setHeaderRowAttrib(attrib);
  }

  public void setHtmlRowAttrib(String attrib) {
    columnAttributes.setHtmlRowAttrib(attrib);
  }

  public void setAlternateLineColors(String fColor, String sColor) {
    columnAttributes.setAlternateLineColors(fColor, sColor);
  }
  
  protected void addDefaultTableAttributes() {
    setHeaderRowAttrib("<tr  bgcolor=#cece9c> %VALUE% </tr>");
    setHeaderAttrib("<td valign=top><font face=" + fontFace + " size=2><b>%VALUE%</b></font></td>");
    setHtmlAttrib("<td NOWRAP><font face=" + fontFace + " size=2> %VALUE% </font></td>");

    setAlternateLineColors(null,"#dcdcdc");
  }

  /**
   * Works like getTable but returns the configured table so the caller can render it.
   */
  public HtmlTable getHtmlTable() {
   if (list == null) loadList();

    HtmlTable t = new HtmlTable(list, columnAttributes);
    t.setColumnsToDisplay(displayColumnMask);
    return t;
  }

  public long getDisCol() { return displayColumnMask; }

  /**
   * The color is kept between calls, so a severity outside 10–40 reuses the previous row's color,
   * and the color is null if no earlier row matched.
   */
  private String color = null;
  /**
   * Reads the row's severity_code and maps 10, 20, 30 and 40 to red, orange, light green and light
   * blue backgrounds.
   */
  public String getHtmlRowAttrib(int row) {
    DataObject dob = list.getObject(row);
    int severity = (int) dob.getLong("severity_code");

    switch (severity) {
      case 10:
        color = "RED";
      break;
      case 20:
        color = "ORANGE";
      break;
      case 30:
        color = "lightGREEN";
      break;
      case 40:
        color = "lightBLUE";
      break;
    }

    return "<tr bgcolor=" + color + "> %VALUE% </tr>";
  }

  /**
   * Neither size nor getHtmlRowAttrib loads the list, so a table or CSV call or setDataList must
   * come first, or list is null.
   */
  public int size() {
    return list.size();
  }
  
}
