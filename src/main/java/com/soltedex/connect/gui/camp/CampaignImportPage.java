/*
 * Backs the campaign import form. The page holds no form state of its own, and the static
 * checkFileUploaded does the work when the form is posted. A multipart upload is saved into the
 * JVM temporary directory. The company comes from the logged-in user, and the department comes
 * from the posted departmentId or else the user's own department. The XML is then imported with
 * those options. getHtmlDepartment builds the department choices for the form, limited by the
 * user's access.
 */
package com.soltedex.connect.gui.camp;

import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.xml.CampaignImportExport;
import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.DepartmentTable;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.gui.html.DBSelect;
import com.soltedex.connect.gui.html.HtmlSelect;
import com.soltedex.connect.gui.lib.GUIRuntime;
import com.soltedex.connect.gui.lib.GoNoUpdateEvent;
import com.soltedex.connect.gui.lib.NewJspPage;
import com.soltedex.connect.gui.lib.NewNavigator;
import com.soltedex.connect.gui.lib.UploadServlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.fileupload.servlet.ServletFileUpload;

/** Display a form that let's the user to pick a "campaign.xml" file to import campaigns. */
public class CampaignImportPage extends NewJspPage {
    
    /** Name of the department parameter. */
    public static final String P_DEPARTMENT = "departmentId";
    
    /**
     * Create a new page.
     *
     * @param i_nav A navigator to pass around
     * @param request  in which the user is currently working.
     */
    public CampaignImportPage(final NewNavigator i_nav, final HttpServletRequest request) {
        super(i_nav, request);
    }
    
    
    /** Called internally. */
    protected void setValues() throws BusinessObjectException {
    }
    
    
    /** Overridden. */
    public void processEvent(final GoNoUpdateEvent ev) {
        // Hands navigation without update straight to NewJspPage, adding nothing of its own.
        super.processEvent(ev);
    }
    
    
    /** Check whether a file was uploaded. */
    public static List<String> checkFileUploaded(final HttpServletRequest request, final HttpServletResponse response) {
        
        // Uploads are stored in the JVM temporary directory. The trailing slash lets the returned
        // file name be appended directly.
        final String fileRepository = System.getProperty("java.io.tmpdir") + "/";
        
        // Is this a multipart?
        if (ServletFileUpload.isMultipartContent(request)) {
            
            // Get the file and the parameters
            final Map<String, String> parameters = new HashMap<String, String>();
            // uploadFile fills parameters with the other form fields, and departmentId is read
            // from that map below.
            final String filename = UploadServlet.uploadFile(request, fileRepository, parameters);
            
            final String absFilename = fileRepository + filename;
            
            if ((null == filename) || (0 >= filename.trim().length()) || !new File(absFilename).exists()) {
                // Null means there is nothing to report. It is returned for a blank or missing
                // file name, for a file that is not on disk, and at the end for requests that are
                // not multipart.
                return null;
            }
            
            try {
                CampaignImportExport.ImportOptions options;
                
                FileInputStream xml = new FileInputStream(absFilename);
                try {
                    options = new CampaignImportExport.ImportOptions();
                    final UserRow currentUser = GUIRuntime.getInstance().getUser();
                    options.setCompanyId(currentUser.getCompanyID());
                    try {
                        final String parameter = parameters.get(CampaignImportPage.P_DEPARTMENT);
                        // A missing or non-numeric departmentId makes parseLong throw, and the
                        // catch then falls back to the user's department. For example, "42"
                        // selects department 42, while an absent value or "abc" selects the user's
                        // own department.
                        final Long departmentId = Long.parseLong(parameter);
                        options.setDepartmentId(departmentId);
                    } catch (Exception e) {
                        options.setDepartmentId(currentUser.getDepartmentID());
                    }
                    CampaignImportExport.importFromXML(xml, options);
                    // The caller receives the errors that the import collected in options.
                    return options.getErrors();
                } finally {
                    // Closes the uploaded file's stream whether the import returns normally or
                    // throws.
                    xml.close();
                }
            } catch (IOException ie) {
                // Reading the uploaded file failed
                final String msg = "Error while processing import file";
                Debug.CE.printException(ie, msg);
                // An empty list, rather than null, shows that a file was uploaded but could not be
                // read.
                return Collections.emptyList();
            }
        }
        return null;
    }
    
    
    /** Get an HTML select box for all accessible departments. */
    public String getHtmlDepartment() {
        final HtmlSelect departmentSelect;
        final UserRow user = GUIRuntime.getInstance().getUser();
        final CompanyRow company = user.getCompany();
        // Users with access to all departments can choose any department of their company; other
        // users see only the rows getRowsByUser returns for them.
        if (user.hasAccessToAllDepartments()) {
            final DataRowArray departments = DepartmentTable.getInstance().getRows(company);
            departmentSelect = new DBSelect(departments);
        } else {
            final DataRowArray departments = DepartmentTable.getInstance().getRowsByUser(user);
            departmentSelect = new DBSelect(departments);
        }
        return departmentSelect.getHTML();
    }
    
}
