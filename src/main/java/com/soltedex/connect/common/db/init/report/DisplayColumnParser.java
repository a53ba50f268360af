package com.soltedex.connect.common.db.init.report;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.SysReportColumnRow;
import com.soltedex.connect.common.db.SysReportColumnTable;
import com.soltedex.connect.common.db.SysReportDisplayColumnsRow;
import com.soltedex.connect.common.db.SysReportDisplayColumnsTable;
import com.soltedex.connect.common.db.SysReportRow;
import com.soltedex.connect.common.db.SysReportTable;
import com.soltedex.connect.common.db.init.exception.ParseException;
import com.soltedex.connect.common.db.init.exception.ReflectionException;
import com.soltedex.connect.common.db.init.fw.SeedReflection;
import com.soltedex.connect.common.net.xml.KcXmlException;
import com.soltedex.connect.common.net.xml.NonValidatingDOMParser;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses the external Display Column XML file.
 */
public final class DisplayColumnParser {

  /**
   * Constructor for DisplayColumnParser.
   */
  private DisplayColumnParser() {
  }

  /**
   *  Gets the single instances of DisplayColumnParser.
   *
   *  @return DisplayColumnParser
   */
  public static DisplayColumnParser getInstance() {
    // The instance is created lazily on first call; there is no synchronization, so concurrent
    // first calls could each create one.
    if (parser == null) {
      parser = new DisplayColumnParser();
    }
    return parser;
  }

  /**
   *  Sets the file name. If this is a new file name,
   *  it also reinstantiates the data to null.
   *
   *  @param uri String
   */
  public void setURI(String uri) {
    // A null argument throws NullPointerException here. Setting the same URI again keeps the
    // cached data, so the file is not reparsed.
    if (!uri.equals(this.uri)) {
      this.data = null;
      this.uri = uri;
    }
  }

  /**
   * Gets the names of the display columns declared in XML file.
   *
   * @throws ParseException if error occurs while parsing XML file.
   * @return VArray
   */
  public VArray getDisplayColumnNames() throws ParseException {
    DataRowArray temp = getData();
    SysReportDisplayColumnsRow tempRow = null;
    VArray displayColumnNames = new VArray();

    for (int i = 0; i < temp.size(); i++) {
      tempRow = (SysReportDisplayColumnsRow) temp.elementAt(i);
      displayColumnNames.addElement(tempRow.getName());
    }

    return displayColumnNames;
  }

  /**
   * Gets the data derived from external XML file by the name specified.
   *
   * @throws ParseException if error occurs while parsing XML file.
   * @return DataRowArray
   */
  public DataRowArray getData() throws ParseException {
    // Parsed rows are cached until setURI is given a different URI; later calls return the same
    // array object.
    if (data != null) {
      return data;
    }
    String tagName = null;

    try {
      // An empty or blank URI is reported as a ParseException rather than handed to the XML
      // parser.
      if (uri == null || uri.trim().length() == 0) {
        ParseException pe = new ParseException("System Report",
                                               "Display Column",
                                               "Empty or null URI for Display Column xml file");
        pe.setFileName(uri);
        pe.writeToLog();
        throw pe;
      }

      NonValidatingDOMParser parser = new NonValidatingDOMParser();
      Document document = parser.parse(uri);

      // Rows are cached only once the whole file has parsed, so a failure leaves no partial
      // data for the next call with the same URI.
      DataRowArray rows = new DataRowArray();
      // Display-Column elements are found anywhere in the document, and each yields exactly one
      // row, even when it has no recognised child tags.
      NodeList nodeList = document.getElementsByTagName("Display-Column");
      Node displayColumn = null;

      NodeList dispColAttrs = null;
      Node child = null;
      long columnId;
      long reportId;
      SysReportDisplayColumnsRow row = null;
      String columnDefinitionClassPath = "com.soltedex.connect.common.lib.ColumnDefinition";
      String displayColumnClassPath = "com.soltedex.connect.common.bl.sysreport.SysReportDisplayColumn";
      String nodeName;

      for (int i = 0; i < nodeList.getLength(); i++) {
        displayColumn = nodeList.item(i);
        dispColAttrs = displayColumn.getChildNodes();
        row = (SysReportDisplayColumnsRow) SysReportDisplayColumnsTable.getInstance().createRow();
        // The report ID comes from the parent element's Name child, so a Display-Column must sit
        // directly inside its report element.
        reportId = getReportId(displayColumn);
        row.setSysReportID(reportId);

        for (int j = 0; j < dispColAttrs.getLength(); j++) {
          child = dispColAttrs.item(j);
          nodeName = child.getNodeName();

          // Child tags may appear in any order; unknown tags and text nodes are skipped, and a
          // repeated tag overwrites the earlier value.
          if (nodeName.equals("Column-Name")) {
            tagName = "Column-Name";
            // Column-Name is the only required-content tag here; the others keep the row's
            // defaults when empty.
            if (!child.hasChildNodes()) {
              ParseException pe = new ParseException("System Report",
                                                     "Display Column",
                                                     "Empty Column Name specified in XML file");
              pe.setFileName(uri);
              pe.setTagName(tagName);
              pe.writeToLog();
              throw pe;
            }

            String xmlValue = child.getChildNodes().item(0).getNodeValue();
            // The XML value names a field of ColumnDefinition, and the column name is that field's
            // string value, not the XML text itself.
            String columnName = SeedReflection.getStringFieldValue(columnDefinitionClassPath, xmlValue);
            columnId = lookForColumn(columnName);
            row.setSysReportColumnID(columnId);
          }
          else if (nodeName.equals("Display-Column-Name")) {
            tagName = "Display-Column-Name";
            if (child.hasChildNodes()) {
              String xmlValue = child.getChildNodes().item(0).getNodeValue();
              row.setName(xmlValue);
            }
          }
          else if (nodeName.equals("Default-Indicator")) {
            tagName = "Default-Indicator";
            if (child.hasChildNodes()) {
              String xmlValue = child.getChildNodes().item(0).getNodeValue();
              // Only "false" in any case, or blank text, clears the flag; any other text, such as
              // "no", sets it.
              if (xmlValue.equalsIgnoreCase("FALSE") || (xmlValue.trim().length() == 0)) {
                row.setDefault(false);
              }
              else {
                row.setDefault(true);
              }
            }
          }
          else if (nodeName.equals("Display-Code")) {
            tagName = "Display-Code";
            if (child.hasChildNodes()) {
              String xmlValue = child.getChildNodes().item(0).getNodeValue();
              // Display-Code and Splice-Code name int fields of SysReportDisplayColumn, resolved
              // by reflection.
              int dispType = SeedReflection.getIntFieldValue(displayColumnClassPath, xmlValue);
              row.setDisplayType(dispType);
            }
          }
          else if (nodeName.equals("Splice-Code")) {
            tagName = "Splice-Code";
            if (child.hasChildNodes()) {
              String xmlValue = child.getChildNodes().item(0).getNodeValue();
              int spliceType = SeedReflection.getIntFieldValue(displayColumnClassPath, xmlValue);
              row.setSpliceType(spliceType);
            }
          }
        }
        rows.addElement(row);
      }
      data = rows;
      return data;
    }
    catch (IllegalArgumentException iare) {
        ParseException pe = new ParseException("System Report",
                                               "Display Column",
                                               iare.getMessage());
        pe.setFileName(uri);
        pe.setTagName(tagName);
        pe.writeToLog();
        throw pe;
    }
    catch (NullPointerException npe) {
        ParseException pe = new ParseException("System Report",
                                               "Display Column",
                                               npe.getMessage());
        pe.setFileName(uri);
        pe.setTagName(tagName);
        pe.writeToLog();
        throw pe;
    }
    catch (ReflectionException re) {
        ParseException pe = new ParseException("System Report",
                                               "Display Column",
                                               re.getMessage());
        pe.setFileName(uri);
        pe.setTagName(tagName);
        pe.writeToLog();
        throw pe;
    }
    catch (KcXmlException kxe) {
        ParseException pe = new ParseException("System Report",
                                               "Display Column",
                                               kxe.toString());
        pe.setFileName(uri);
        pe.setTagName(tagName);
        pe.writeToLog();
        throw pe;
    }
  }

  /**
   * Looks for the report the display column refers to and gets its ID.
   *
   * @param   displayColumn  <code>Node</code> of the display column tag.
   * @throws  ParseException   if error occurs while parsing XML file
   * @return  reportId   the ID of the associated report.
   */
  private long getReportId(Node displayColumn)
    throws ParseException {
    // The report Name is taken from the first Name child of the parent element only.
    Node report = displayColumn.getParentNode();
    NodeList reportAttrs = report.getChildNodes();

    boolean foundAttr = false;
    long reportId = 0;
    Node reportAttr;
    String attrName;

    for (int i = 0; i < reportAttrs.getLength() && !foundAttr; i++) {
      reportAttr = reportAttrs.item(i);
      attrName = reportAttr.getNodeName();

      if (attrName.equals("Name")) {
        // A Name tag with no text throws NullPointerException here, which getData reports as a
        // ParseException.
        String reportName = reportAttr.getChildNodes().item(0).getNodeValue();
        foundAttr = true;
        reportId = lookForReport(reportName);
      }
    }

    // If the parent has no Name child, the ID stays 0 and no error is raised.
    return reportId;
  }

  /**
   * Returns the reportId of the report as specified in db by the report name
   * recorded in the display column xml file.
   *
   * @param   reportName <code>String</code> denoting the name of report
   * @throws  ParseException   if error occurs while parsing XML file
   * @return  reportId <code>long</code> specifying the ID of the report.
   */
  private long lookForReport(String reportName)
    throws ParseException {
    // check for null value
    if (reportName == null || reportName.trim().length() == 0) {
      ParseException pe = new ParseException("System Report",
                                             "Display Column",
                                             "Empty or null report name specified in XML file");
      pe.setFileName(uri);
      pe.setTagName("Report-Name");
      pe.writeToLog();
      throw pe;
    }

    // The lookup is a linear scan of every report row for each display column; the first row with
    // an exactly equal name wins.
    DataRowArray reports = SysReportTable.getInstance().getRows();
    SysReportRow report = null;

    boolean matched = false;
    long reportId = 0;

    // The match is case sensitive.
    for (int i = 0; i < reports.size() && !matched; i++) {
      report = (SysReportRow) reports.elementAt(i);
      if (reportName.equals(report.getName())) {
        matched = true;
        reportId = report.getID();
      }
    }

    if (!matched) {
      ParseException pe = new ParseException("System Report",
                                             "Display Column",
                                             "A report name referenced in this XML file does not exist in database");
      pe.setFileName(uri);
      pe.setTagName("Report-Name");
      pe.writeToLog();
      throw pe;
    }

    return reportId;
  }

  /**
   * Returns the columnId of the column as specified in db by the column name
   * recorded in the display column xml file
   *
   * @param   columnName  <code>String</code> specifying the name of the report column.
   * @throws  ParseException   if error occurs while parsing XML file
   * @return  columnId    <code>long</code> of the matching column name.
   */
  private long lookForColumn(String columnName)
   throws ParseException {
    // check for null value
    if (columnName == null || columnName.trim().length() == 0) {
      ParseException pe = new ParseException("System Report",
                                             "Display Column",
                                             "Empty or null column name specified in XML file");
      pe.setFileName(uri);
      pe.setTagName("Column-Name");
      pe.writeToLog();
      throw pe;
    }

    // This is a linear, case-sensitive scan of all report columns; the first exact name match
    // wins.
    DataRowArray columns = SysReportColumnTable.getInstance().getRows();
    SysReportColumnRow column = null;

    boolean matched = false;
    long columnId = 0;

    for (int i = 0; i < columns.size() && !matched; i++) {
      column = (SysReportColumnRow) columns.elementAt(i);
      if (columnName.equals(column.getName())) {
        matched = true;
        columnId = column.getID();
      }
    }

    if (!matched) {
      ParseException pe = new ParseException("System Report",
                                             "Display Column",
                                             "A column of name \"" + columnName + "\" referenced in this XML file does not exist in database");
      pe.setFileName(uri);
      pe.setTagName("Column-Name");
      pe.writeToLog();
      throw pe;
    }

    return columnId;
  }

  private String uri = null;
  private DataRowArray data = null;
  private static DisplayColumnParser parser = null;
}
