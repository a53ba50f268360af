/*
 * Serves the customer event log as an HTML table or as CSV text. The constructor fixes the column
 * mask and the default styling. getTable and getTableAsCsv load the list on first use unless
 * setDataList supplied one, and the time selection comes from the timeSel parameter.
 */
package com.soltedex.connect.gui.reporter;

import com.soltedex.connect.common.db.DataList;
import com.soltedex.connect.gui.html.CsvFile;
import com.soltedex.connect.gui.html.HtmlPage;
import com.soltedex.connect.gui.html.HtmlTable;
import com.soltedex.connect.gui.html.TableColumnAttrbs;
import com.soltedex.connect.gui.lib.BaseJspPage;
import com.soltedex.connect.gui.reporter.db.CustomerEventColumnAttrs;
import com.soltedex.connect.gui.reporter.db.CustomerEventLogDataList;

import javax.servlet.http.HttpServletRequest;

public class SystemCustomerEvent extends BaseJspPage implements HtmlPage {

  public static final String P_TIME = "timeSel";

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
  public SystemCustomerEvent(HttpServletRequest request) {
    super(request);

    // 63 is binary 111111, so the six lowest mask bits are set.
    displayColumnMask = 63L;

    columnAttributes = new CustomerEventColumnAttrs(this);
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
    // A timeSel of 0 is replaced by 1, so loadList never asks for selection 0.
    int i  = getIntParam(P_TIME);
    if (i == 0) {
      i = 1;
    }
    return i;
  }


  protected void loadList() {
    // The list is given its time selection when it is created and is filled by loadList before any
    // rendering reads it.
    list = new CustomerEventLogDataList(getTimeSelect());
    list.loadList();
  }

  /**
   * Rows never link: this setter ignores its argument and getLinkUrl always returns null.
   */
  public void setLinkUrl(String i_linkUrl) {}

  public String getLinkUrl(int row, int col) {
    return null;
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
    String fontFace = "Arial,Helvetica,Geneva,Swiss,SunSans-Regular";

    // The templates use %VALUE% as the slot for row and cell content; the header row gets a fixed
    // background, and header cells get bold text in the shared font list.
    setHeaderRowAttrib("<tr  bgcolor=#cece9c> %VALUE% </tr>");
    setHeaderAttrib("<td valign=top><font face=" + fontFace + " size=2><b>%VALUE%</b></font></td>");
    setHtmlAttrib("<td NOWRAP><font face=" + fontFace + " size=2> %VALUE% </font></td>");

    // Only the second of the alternating row colors is set; the first is null.
    setAlternateLineColors(null,"#dcdcdc");
  }

  public long getDisCol() { return displayColumnMask; }
}
