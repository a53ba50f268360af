/*
 * Parses a user seed XML file into a DataRowArray of UserRow objects bound to one company, and
 * caches the result. Callers get the shared instance from getInstance, point it at a file with
 * setURI, then call getData with the target company. Each User element becomes one row: the file's
 * user ID is ignored, the company ID comes from the given company, and department IDs and logins
 * are rewritten using that company's values. Parse failures are logged and rethrown as
 * ParseException, carrying the file name and the last tag seen.
 */
package com.soltedex.connect.common.db.init.user;

import com.solritra.common.logging.Log;
import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.db.UserTable;
import com.soltedex.connect.common.db.init.exception.ParseException;
import com.soltedex.connect.common.net.xml.KcXmlException;
import com.soltedex.connect.common.net.xml.NonValidatingDOMParser;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public final class UserParser {

    private String uri = null;
    /**
     * Rows from the last successful getData call, or null when nothing is cached or setURI
     * switched to a new file.
     */
    private DataRowArray data = null;
    /**
     * Company whose values were written into the cached rows; compared by reference, not by ID.
     */
    private CompanyRow dataCompany = null;
    /**
     * Shared instance, created on the first getInstance call.
     */
    private static UserParser parser = null;

    public static UserParser getInstance() {
        if (parser == null) {
            parser = new UserParser();
        }
        return parser;
    }

    /**
     * Drops the cached rows only when the new URI differs from the current one, so a repeated call
     * with the same file keeps the cache. A null argument throws NullPointerException from equals.
     */
    public void setURI(String uri) {
        if (!uri.equals(this.uri)) {
            data = null;
            this.uri = uri;
        }
    }

    /**
     * Returns the cached rows only if they exist and were built for this same CompanyRow object.
     * Otherwise it parses the whole file again. A different object for the same company still
     * forces a re-parse.
     */
    public DataRowArray getData(CompanyRow company) throws ParseException {
        if (data != null && company == dataCompany) {
            return data;
        }
        // Holds the name of the most recent recognised child tag, so the catch blocks can report
        // which field was being read when parsing failed.
        String tagName = null;
        try {
            // A null or blank URI fails before any parsing, with the file name set to that value.
            if (uri == null || uri.trim().length() == 0) {
                ParseException pe = new ParseException("User", "User", "Empty or null URI for User xml file");
                pe.setFileName(uri);
                pe.writeToLog();
                throw pe;
            }
            NonValidatingDOMParser parser = new NonValidatingDOMParser();
            Document document = parser.parse(uri);
            DataRowArray rows = new DataRowArray<>();
            // Finds User elements at any depth, in document order; a file with none yields an
            // empty array.
            NodeList users = document.getElementsByTagName("User");
            for (int i = 0; i < users.getLength(); i++) {
                Node user = users.item(i);
                NodeList userAttrs = user.getChildNodes();
                UserRow row = (UserRow) UserTable.getInstance().createRow();
                // Children include whitespace text nodes; their names match no branch, so they are
                // skipped, as are unknown element names.
                for (int j = 0; j < userAttrs.getLength(); j++) {
                    Node userAttr = userAttrs.item(j);
                    String attrName = userAttr.getNodeName();
                    if (attrName.equals("User-ID")) {
                        tagName = "User-ID";
                        //check empty user id
                        if (!userAttr.hasChildNodes()) {
                            ParseException pe = new ParseException("User", "User", "Empty USER ID in: " + uri);
                            pe.setFileName(uri);
                            pe.setTagName(tagName);
                            pe.writeToLog();
                            throw pe;
                        }
                        // Only the first child node's value is read, and an element with no
                        // children is rejected above.
                        String xmlValue = userAttr.getChildNodes().item(0).getNodeValue();
                        //the user id from the file is not used
                        Log.println("Warn: Seed Data: ignore user id " + xmlValue);
                    } else if (attrName.equals("Company-ID")) {
                        tagName = "Company-ID";
                        //check empty company id
                        if (!userAttr.hasChildNodes()) {
                            ParseException pe = new ParseException("User", "User", "Empty COMPANY ID in: " + uri);
                            pe.setFileName(uri);
                            pe.setTagName(tagName);
                            pe.writeToLog();
                            throw pe;
                        }
                        userAttr.getChildNodes().item(0).getNodeValue();
                        //always assigned the company id from DB.
                        row.setCompanyID(company.getID());

                    } else if (attrName.equals("Department-ID")) {
                        tagName = "Department-ID";

                        //check empty department id
                        if (!userAttr.hasChildNodes()) {
                            ParseException pe = new ParseException("User", "User", "Empty DEPARTMENT ID in: " + uri);
                            pe.setFileName(uri);
                            pe.setTagName(tagName);
                            pe.writeToLog();
                            throw pe;
                        }

                        String xmlValue = userAttr.getChildNodes().item(0).getNodeValue();
                        // A non-numeric value throws NumberFormatException, reported under the tag
                        // name Department-ID.
                        long xmlDeptId = Long.parseLong(xmlValue);
                        // Reserved file IDs map to the company's own departments: 100 to its
                        // default, 2 to cross-company, 1 to all. Any other number, such as 7, is
                        // stored as 7.
                        if (xmlDeptId == 100) {
                            //set up department default
                            row.setDepartmentID(company.getDeptDefault());
                        } else if (xmlDeptId == 2) {
                            //set up department cross company
                            row.setDepartmentID(company.getDeptCross());
                        } else if (xmlDeptId == 1) {
                            //set up department all
                            row.setDepartmentID(company.getDeptAll());
                        }else{
                            //use the department id as given
                            row.setDepartmentID(xmlDeptId);
                        }
                    } else if (attrName.equals("Login")) {
                        tagName = "Login";
                        //check empty user login
                        if (!userAttr.hasChildNodes()) {
                            ParseException pe = new ParseException("User", "User", "Empty User Login in: " + uri);
                            pe.setFileName(uri);
                            pe.setTagName(tagName);
                            pe.writeToLog();
                            throw pe;
                        }
                        String xmlValue = userAttr.getChildNodes().item(0).getNodeValue();
                        String companyName = company.getName();
                        // For a company named Acme, ${COMPANY_NAME}_admin becomes Acme_admin. For
                        // a company named DEFAULT in any case, it becomes admin. Every occurrence
                        // of the placeholder is replaced.
                        if ("DEFAULT".equalsIgnoreCase(companyName)) {
                            xmlValue = xmlValue.replace("${COMPANY_NAME}_", "");
                        } else {
                            xmlValue = xmlValue.replace("${COMPANY_NAME}_", company.getName() + "_");
                        }
                        row.setLogin(xmlValue);
                    } else if (attrName.equals("Password")) {
                        tagName = "Password";
                        //check empty user password
                        if (!userAttr.hasChildNodes()) {
                            ParseException pe = new ParseException("User", "User", "Empty User Password in: " + uri);
                            pe.setFileName(uri);
                            pe.setTagName(tagName);
                            pe.writeToLog();
                            throw pe;
                        }
                        String xmlValue = userAttr.getChildNodes().item(0).getNodeValue();
                        row.setPassword(xmlValue);
                    }
                }
                // A row is added even if some expected child tags were absent; those fields keep
                // whatever createRow set.
                rows.addElement(row);
            }
            // The cache is updated only after every User has parsed, so a failure leaves the
            // earlier cache in place.
            data = rows;
            dataCompany = company;
            return data;
        } catch (NumberFormatException nfe) {
            ParseException pe = new ParseException("User", "User", nfe.getMessage());
            pe.setFileName(uri);
            pe.setTagName(tagName);
            pe.writeToLog();
            throw pe;
        } catch (IllegalArgumentException iare) {
            ParseException pe = new ParseException("User", "User", iare.getMessage());
            pe.setFileName(uri);
            pe.setTagName(tagName);
            pe.writeToLog();
            throw pe;
        } catch (NullPointerException npe) {
            ParseException pe = new ParseException("User", "User", npe.getMessage());
            pe.setFileName(uri);
            pe.setTagName(tagName);
            pe.writeToLog();
            throw pe;
        } catch (KcXmlException kxe) {
            ParseException pe = new ParseException("User", "User", kxe.toString());
            pe.setFileName(uri);
            pe.setTagName(tagName);
            pe.writeToLog();
            throw pe;
        }
    }

    /**
     * Private so instances come only from getInstance.
     */
    private UserParser() {
    }
}
