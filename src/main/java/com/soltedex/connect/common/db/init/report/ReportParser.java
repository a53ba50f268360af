/*
 * Turns a report XML file into SysReportRow objects, one per Report element. A single lazily
 * created instance holds the current URI and the rows parsed from it: setURI picks the file and
 * drops the cached rows only when the URI differs, and getData parses on its first call and
 * returns the same array afterwards. Errors are logged and surface as ParseException tagged with
 * the file name and the last tag seen.
 */
package com.soltedex.connect.common.db.init.report;

import com.soltedex.connect.common.db.DataRowArray;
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
 * Parses the external Report XML file.
 */
public final class ReportParser {

  /**
   * Constructor for ReportParser.
   */
  private ReportParser() {
  }

  /**
   *  Gets the single instances of ReportParser.
   *
   *  @return ReportParser
   */
  public static ReportParser getInstance() {
    // Created on the first call; later calls return the same parser, so the URI and cached rows
    // are shared by all callers.
    if (parser == null) {
      parser = new ReportParser();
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
    // uri must not be null, as equals is called on it. Setting the same URI again keeps the cached
    // rows.
    if (!uri.equals(this.uri)) {
      this.data = null;
      this.uri = uri;
    }
  }

  /**
   * Gets the data derived from external XML file by the name specified.
   *
   * @throws ParseException  <code>ParseException</code> exception condition
   * @return DataRowArray
   */
  public DataRowArray getData() throws ParseException {
    if (data != null) {
      return data;
    }
    // Holds the last recognized tag so a failure can name it; it stays null if the failure comes
    // before any tag, such as an unreadable file.
    String tagName = null;

    try {
      if (uri == null || uri.trim().length() == 0) {
        ParseException pe = new ParseException("System Report",
                                               "Report",
                                               "Empty or null URI for Report xml file");
        pe.setFileName(uri);
        pe.writeToLog();
        throw pe;
      }

      NonValidatingDOMParser parser = new NonValidatingDOMParser();
      Document document = parser.parse(uri);

      // The cache is assigned only after parsing finishes, so a failure leaves no partial data
      // cached for this URI.
      DataRowArray result = new DataRowArray();
      // getElementsByTagName searches the whole document, so Report elements at any depth are
      // read, in document order.
      NodeList nodeList = document.getElementsByTagName("Report");
      Node node = null;

      NodeList children = null;
      Node child = null;
      SysReportRow row = null;
      String nodeName;
      String xmlValue;

      for (int i = 0; i < nodeList.getLength(); i++) {
        node = nodeList.item(i);
        children = node.getChildNodes();
        // A fresh row per Report element; fields whose tags are absent keep whatever createRow put
        // in them.
        row = (SysReportRow) SysReportTable.getInstance().createRow();

        for (int j = 0; j < children.getLength(); j++) {
          child = children.item(j);
          // Text nodes such as whitespace between tags match none of the names below and are
          // skipped.
          nodeName = child.getNodeName();

          if (nodeName.equals("Name")) {
            tagName = "Name";
            if (child.hasChildNodes()) {
              // Only the first child node's value is read, e.g. <Name>Sales</Name> gives "Sales".
              xmlValue = child.getChildNodes().item(0).getNodeValue();
              row.setName(xmlValue);
            }
            else {
              ParseException pe = new ParseException("System Report",
                                                     "Report",
                                                     "Empty Report Name in Report xml file");
              pe.setFileName(uri);
              pe.setTagName(tagName);
              pe.writeToLog();
              throw pe;
            }
          }
          else if (nodeName.equals("Description")) {
            tagName = "Description";
            if (child.hasChildNodes()) {
              xmlValue = child.getChildNodes().item(0).getNodeValue();
              row.setDescription(xmlValue);
            }
          }
          else if (nodeName.equals("Default-Interval")) {
            if (child.hasChildNodes()) {
              xmlValue = child.getChildNodes().item(0).getNodeValue();
              // A value that is not a whole number, e.g. "15m", throws NumberFormatException, a
              // subclass of IllegalArgumentException, and ends in the handler below.
              Integer val = new Integer(xmlValue);
              row.setDefaultIntervalMinutes(val);
            }
          }
          else if (nodeName.equals("Default-Date-Range")) {
            tagName = "Default-Date-Range";
            if (child.hasChildNodes()) {
              xmlValue = child.getChildNodes().item(0).getNodeValue();
              // The text is passed with the SysReportRow class name to SeedReflection, and the int
              // it returns is stored.
              int dateRange = SeedReflection.getIntFieldValue("com.soltedex.connect.common.db.SysReportRow", xmlValue);
              row.setDefaultDateRange(dateRange);
            }
          }
          else if (nodeName.equals("Locked")) {
            tagName = "Locked";
            if (child.hasChildNodes()) {
              xmlValue = child.getChildNodes().item(0).getNodeValue();
              // Only "True" in any case locks the report; any other text, e.g. "yes", unlocks it,
              // and an empty tag leaves the default.
              if (xmlValue.equalsIgnoreCase("True")) {
                row.setLocked(true);
              }
              else {
                row.setLocked(false);
              }
            }
          }
        }
        result.addElement(row);
      }
      // Cached only after every element has parsed, so a failure leaves data null and the next
      // call tries the file again.
      data = result;
      return data;
    }
    catch (IllegalArgumentException iare) {
        ParseException pe = new ParseException("System Report",
                                               "Report",
                                               iare.getMessage());
        pe.setFileName(uri);
        pe.setTagName(tagName);
        pe.writeToLog();
        throw pe;
    }
    catch (NullPointerException npe) {
        ParseException pe = new ParseException("System Report",
                                               "Report",
                                               npe.getMessage());
        pe.setFileName(uri);
        pe.setTagName(tagName);
        pe.writeToLog();
        throw pe;
    }
    catch (ReflectionException re) {
        ParseException pe = new ParseException("System Report",
                                               "Report",
                                               re.getMessage());
        pe.setFileName(uri);
        pe.setTagName(tagName);
        pe.writeToLog();
        throw pe;
    }
    catch (KcXmlException kxe) {
        ParseException pe = new ParseException("System Report",
                                               "Report",
                                               kxe.toString());
        pe.setFileName(uri);
        pe.setTagName(tagName);
        pe.writeToLog();
        throw pe;
    }
  }

  private String uri = null;
  private DataRowArray data = null;
  private static ReportParser parser = null;
}
