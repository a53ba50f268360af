/*
 * Turns one XML file into ReportRow objects, one per JasperReport element, after the file path is
 * set through setURI. The single shared instance keeps the URI and the last parsed rows, and
 * getData returns those cached rows until setURI is called again, so callers must set the URI
 * before each new file. An empty required child element stops the parse, and each failure is
 * logged and thrown as a ParseException tagged with the file and the element being read.
 */
package com.soltedex.connect.common.db.init.jasperreport;

import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.ReportRow;
import com.soltedex.connect.common.db.ReportTable;
import com.soltedex.connect.common.db.init.exception.ParseException;
import com.soltedex.connect.common.net.xml.KcXmlException;
import com.soltedex.connect.common.net.xml.NonValidatingDOMParser;

import java.io.File;
import java.io.IOException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Parses XML representing jasperreport table
 */
public class JasperReportParser {
    /**
     * Shared by every caller through getInstance, so the URI and cached rows are shared too.
     */
    private static JasperReportParser instance;
    private String uri;
    /**
     * Rows from the last successful parse of uri; null means not parsed yet.
     */
    private DataRowArray data;
    
    /**
     * Relative folder put in front of each Report-Content-File value.
     */
    private static final String REPORTS_FOLDER = "reports";
    
    /**
     * Singleton
     * @return the shared parser instance
     */
    public static JasperReportParser getInstance() {
        if (null == instance) {
            instance = new JasperReportParser();
        }
        return instance;
    }

    /**
     * Private constructor.
     */
    private JasperReportParser() {
    }

    /**
     * Set the URI of the xml to be parsed.
     * 
     * @param uri the URI
     */
    public void setURI(String uri) {
        this.uri = uri;
        data = null; //Flush cached data, if any
    }

    /**
     * Do the parsing.
     * @param company - the company
     * @return DataRowArray the reports
     * @throws ParseException
     */
    public DataRowArray getData(CompanyRow company) throws ParseException {

    	// A cached result is returned as is, even for a different company argument, so its company
    	// IDs come from the call that parsed it.
    	if (data != null) {
            return data;
        }
        
    	// Remembers the last recognised element so each catch block can report where the failure
    	// happened; it stays null if parsing fails before any element is read.
    	String tagName = null;
        try {
        	
            // A blank URI is rejected before any file access; for example "  " trims to length
            // zero.
            if (null == uri || uri.trim().length() == 0) {
                ParseException pe = new ParseException("JasperReport","JasperReport", 
                        "Empty or null URI for JasperReport xml file");
                pe.setFileName(uri);
                pe.writeToLog();
                throw pe;
            }

            NonValidatingDOMParser parser = new NonValidatingDOMParser();
            Document document = parser.parse(uri);

            // Rows are cached only once the whole file has parsed, so a failure leaves no partial
            // data for later calls.
            DataRowArray rows = new DataRowArray();
            
            NodeList jasperReports = document.getElementsByTagName("JasperReport");
            // Every JasperReport element yields a row, even one with none of the known children,
            // and rows keep document order.
            for (int i = 0; i < jasperReports.getLength(); i++) {
                Node jasperReport = jasperReports.item(i);
                NodeList jasperReportAttrs = jasperReport.getChildNodes();
                
                ReportRow row = (ReportRow) ReportTable.getInstance().createRow();
                // Child nodes include whitespace text and comments; their names match no branch
                // below, so they are skipped.
                for (int j = 0; j < jasperReportAttrs.getLength(); j++) {
                    Node jasperReportAttr = jasperReportAttrs.item(j);
                    
                    String attrName = jasperReportAttr.getNodeName();
                    
                    if (attrName.equals("JasperReport-ID")) {
                        tagName = "JasperReport-ID";
                        // ID, Name, Company-ID, Show-In-Menu and Report-Content-File must have
                        // content; a required element with no child nodes, such as an empty Name
                        // tag, throws at once.
                        if (!jasperReportAttr.hasChildNodes()) {
                            ParseException pe = new ParseException("JasperReport", "JasperReport", 
                                    "Empty JasperReport ID in: " + uri);
                            pe.setFileName(uri);
                            pe.setTagName(tagName);
                            pe.writeToLog();
                            throw pe;
                        }
                        
                        
                        jasperReportAttr.getChildNodes().item(0).getNodeValue();
                    } else if (attrName.equals("Name")) {
                        tagName = "Name";
                        if (!jasperReportAttr.hasChildNodes()) {
                            ParseException pe = new ParseException("JasperReport", "JasperReport", 
                                    "Empty JasperReport Name in: " + uri);
                            pe.setFileName(uri);
                            pe.setTagName(tagName);
                            pe.writeToLog();
                            throw pe;
                        }
                        
                        // Only the first child's value is used and it is not trimmed, so a Name
                        // holding " Sales " keeps the spaces; the name is also what rows are later
                        // matched by.
                        String xmlValue = jasperReportAttr.getChildNodes().item(0).getNodeValue();
                        row.setName(xmlValue);
                    } else if (attrName.equals("Company-ID")) {
                        tagName = "Company-ID";
                        if (!jasperReportAttr.hasChildNodes()) {
                            ParseException pe = new ParseException("JasperReport", "JasperReport", 
                                    "Empty JasperReport Company ID in: " + uri);
                            pe.setFileName(uri);
                            pe.setTagName(tagName);
                            pe.writeToLog();
                            throw pe;
                        }
                                                
                        jasperReportAttr.getChildNodes().item(0).getNodeValue();
                        // The row's company ID comes from the company argument, so a null company
                        // raises a NullPointerException here that is reported under the Company-ID
                        // tag.
                        row.setCompanyID(company.getID());
                    } else if (attrName.equals("Show-In-Menu")) {
                        tagName = "Show-In-Menu";
                        if (!jasperReportAttr.hasChildNodes()) {
                            ParseException pe = new ParseException("JasperReport", "JasperReport", 
                                    "Empty JasperReport ShowInMenu in: " + uri);
                            pe.setFileName(uri);
                            pe.setTagName(tagName);
                            pe.writeToLog();
                            throw pe;
                        }
                                                
                        String xmlValue = jasperReportAttr.getChildNodes().item(0).getNodeValue();
                        // Boolean.valueOf gives true only for "true" in any letter case; "yes" or
                        // "1" give false without an error.
                        row.setShowInMenu(Boolean.valueOf(xmlValue));
                    } else if (attrName.equals("Report-Content-File")) {
                        tagName = "Report-Content-File";
                        if (!jasperReportAttr.hasChildNodes()) {
                            ParseException pe = new ParseException("JasperReport", "JasperReport", 
                                    "Empty JasperReport Content File in: " + uri);
                            pe.setFileName(uri);
                            pe.setTagName(tagName);
                            pe.writeToLog();
                            throw pe;
                        }
                                                
                        String xmlValue = jasperReportAttr.getChildNodes().item(0).getNodeValue();
                        
                        // just set the pointer to the File object. 
                        String fileSeparator = System.getProperty("file.separator");
                        // With value sales.jasper on a system using / as separator this becomes
                        // reports/sales.jasper, a relative path resolved against the working
                        // directory when the file is used.
                        row.setContent(new File(REPORTS_FOLDER + fileSeparator + xmlValue));
                    } else if (attrName.equals("Order-No")) {
                        tagName = "Order-No";
                        // Order-No and Description are optional: a missing or empty element leaves
                        // that value unset on the row.
                        if (jasperReportAttr.hasChildNodes()) {
                        String xmlValue = jasperReportAttr.getChildNodes().item(0).getNodeValue();
                        // Blank text is skipped, but the value is not trimmed before parsing, so "
                        // 12 " passes this check and then fails in Integer.parseInt with a
                        // NumberFormatException.
                        if(null != xmlValue && !"".equals(xmlValue.trim()))
                            row.setOrder(Integer.parseInt(xmlValue));
                        }
                    } else if (attrName.equals("Description")) {
                        tagName = "Description";
                        if (jasperReportAttr.hasChildNodes()) {
                            String xmlValue = jasperReportAttr.getChildNodes().item(0).getNodeValue();
                            row.setDescription(xmlValue);
                        }
                    }
                }

                // The row is added only after all its children were read, so an element that fails
                // adds nothing for that report.
                rows.addElement(row);
            }
            data = rows;
            return data;
        } catch (NumberFormatException nfe) {
            ParseException pe = new ParseException("JasperReport", "JasperReport", nfe.getMessage());
            pe.setFileName(uri);
            pe.setTagName(tagName);
            pe.writeToLog();
            throw pe;
        } catch (IllegalArgumentException iare) {
            ParseException pe = new ParseException("JasperReport","JasperReport", iare.getMessage());
            pe.setFileName(uri);
            pe.setTagName(tagName);
            pe.writeToLog();
            throw pe;
        } catch (NullPointerException npe) {
            ParseException pe = new ParseException("JasperReport","JasperReport", npe.getMessage());
            pe.setFileName(uri);
            pe.setTagName(tagName);
            pe.writeToLog();
            throw pe;
        } catch (KcXmlException kxe) {
            ParseException pe = new ParseException("JasperReport","JasperReport", kxe.toString());
            pe.setFileName(uri);
            pe.setTagName(tagName);
            pe.writeToLog();
            throw pe;
        } catch (IOException ioe) {
            ParseException pe = new ParseException("JasperReport","JasperReport", ioe.toString());
            pe.setFileName(uri);
            pe.setTagName(tagName);
            pe.writeToLog();
            throw pe;
        }
    }
}
