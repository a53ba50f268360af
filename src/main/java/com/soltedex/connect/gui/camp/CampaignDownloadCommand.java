/*
 * Streams a campaign as an XML attachment. The campaign row is looked up by id, exported into a
 * temporary file, and the file is copied into the servlet response under the campaign's name. If
 * the temporary file cannot be created or read, the error is logged with a localized message
 * instead of being thrown.
 */
package com.soltedex.connect.gui.camp;

import com.soltedex.connect.common.bl.xml.CampaignImportExport;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.CampaignTable;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.DownloadServlet;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class CampaignDownloadCommand implements DownloadServlet.DownloadCommand {
    
    private final Long campaignId;
    
    public CampaignDownloadCommand(final Long campaignId) {
        this.campaignId = campaignId;
    }
    
    public void execute(final HttpServletRequest request, final HttpServletResponse response) {
        final CampaignRow camp = (CampaignRow) CampaignTable.getInstance().getRow(campaignId.longValue());
        
        File tempFile = null;
        
        try {
            // Spaces become underscores and three underscores are appended. This keeps the prefix
            // at least three characters long, as File.createTempFile requires, even for an empty
            // campaign name.
            String prefix = camp.getName().replaceAll(" ", "_") + "___";
            tempFile = File.createTempFile(prefix, ".xml");
            // The temporary file is removed only when the JVM exits, not when this request ends.
            tempFile.deleteOnExit();
        } catch (IOException e) {
            final String msg = I18n.get("campaign.export.error.cannotCreateTempFile");
            Debug.CE.printException(e, msg);
            // Returning here leaves the response untouched, with no content type, headers or body
            // set.
            return;
        }
        
        CampaignImportExport.exportToXML(tempFile, camp);
        // The download name uses the raw campaign name; only the temporary file prefix has its
        // spaces replaced.
        final String filename = camp.getName() + ".xml";
        response.setContentType("application/xml");
        response.setHeader("Content-Disposition", "attachment; filename=" + filename + "");
        try {
            OutputStream outputStream = response.getOutputStream();
            InputStream in = new FileInputStream(tempFile);
            
            byte[] buffer = new byte[1024];
            int readCount;
            
            // Copies in 1024-byte chunks until read returns -1 at end of file. readCount limits
            // each write, so a short final chunk is written without leftover buffer bytes.
            while (-1 != (readCount = in.read(buffer))) {
                outputStream.write(buffer, 0, readCount);
            }
            outputStream.flush();
            
            in.close();
        } catch (IOException ie) {
            final String msg = I18n.get("campaign.export.error.cannotOpenExportFile");
            Debug.CE.printException(ie, msg);
        }
    }
}
