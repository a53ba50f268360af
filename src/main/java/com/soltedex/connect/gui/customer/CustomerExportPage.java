/*
 * Drives the customer export dialog. Each start method stores the conversation, campaign and
 * segment in the session-scoped CustomerExportData, clears stale submitted input in the window and
 * opens it. The export action only raises a flag and marks the progress area dirty. The next
 * render of getDownloadUrl then turns the stored options into a script that opens the download in
 * a new window and hides the dialog. Separator choices and available columns are built on first
 * use and kept for the life of this component.
 */
package com.soltedex.connect.gui.customer;

import com.soltedex.connect.survey.util.KCFacesUtils;

import ecruiser.advanced.window.Window;
import ecruiser.component.Div;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;

@Name("CustomerExportPage")
public class CustomerExportPage implements Serializable {

	@In(value = "CustomerExportData", create = true)
	private CustomerExportData customerExportData;

	private Window window;
	private Div progressDiv;

	private List<SelectItem> availableSeparators;
	private List availableColumns;
	/** Is user export data performed */
	private boolean exportPressed;

	/**
	 * Campaign and segment are cleared so that values left by an earlier audience or segment
	 * export do not narrow this whole-conversation export.
	 */
	public void startConversationExportWizard(long convId) {
		customerExportData.setConversationID(convId);
		customerExportData.setCampaignID(null);
		customerExportData.setSegmentID(null);
		KCFacesUtils.clearSubmitedValues(window);
		window.open();
	}

	public void startAudienceExportWizard(long convId, long campaignId) {
		customerExportData.setConversationID(convId);
		customerExportData.setCampaignID(campaignId);
		customerExportData.setSegmentID(null);
		KCFacesUtils.clearSubmitedValues(window);
		window.open();
	}

	public void startSegmentExportWizard(long convId, long campaignId, long segmentId) {
		customerExportData.setConversationID(convId);
		customerExportData.setCampaignID(campaignId);
		customerExportData.setSegmentID(segmentId);
		KCFacesUtils.clearSubmitedValues(window);
		window.open();
	}

	/**
	 * Sets the flag that getDownloadUrl reads; without it the download script is never emitted.
	 * The progress area is marked dirty so it is re-rendered in the response.
	 */
	public void export(ActionEvent event) {
		progressDiv.setDirty(true);
		exportPressed = true;
	}

	/** Cancel action */
	public void cancel(ActionEvent event) {
		window.close();
	}

	/**
	 * Returns script that runs export process
	 * @return script that runs export process
	 */
	public String getDownloadUrl() {
		// Returns an empty string until export has been pressed, so rendering the dialog alone
		// starts no download.
		if (exportPressed) {
			// format
			String strFormat = (customerExportData.getFormat().intValue() == CustomerExportData.FORMAT_XML ? "xml" : "csv");

			// display columns mask
			long lDispCol = 0L;

			// Adds up the mask of each selected column from CustomerExportData, whose map is
			// filled by this same getSelectedColumns call. A selected column with no mask entry
			// yields null and fails when unboxed.
			Iterator it;
			for (it = customerExportData.getSelectedColumns().iterator(); it.hasNext();) {
				lDispCol += customerExportData.getDisplayColumnMask(it.next());
			}

			// A missing campaign or segment is sent as 0. The separator is already
			// percent-encoded, and qchar carries the encoded quote value only when all fields are
			// to be quoted, otherwise it is empty.
			String downloadScript = String.format(
					"camp/exportCustomers.jsp?conv=%d&camp=%d&seg=%d&format=%s&sep=%s&qchar=%s&dispCol=%d",
					customerExportData.getConversationID(),
					(null != customerExportData.getCampaignID() ? customerExportData.getCampaignID().longValue() : 0L),
					(null != customerExportData.getSegmentID() ? customerExportData.getSegmentID().longValue() : 0L),
					strFormat,
					customerExportData.getSeparator(),
					(customerExportData.getQuoteAllFields().booleanValue() ? "%22" : ""),
					lDispCol);
			downloadScript = "window.open('" + downloadScript + "'); ec.get('wndPane:customer-export-form:customer-export-window').hide()";
			return "<script language='javascript' type='text/javascript'>" + downloadScript + "</script>";		
		}
		return "";
	}

	/**
	 * Returns list of available separators
	 * @return List of available separators
	 */
	public List<SelectItem> getAvailableSeparators() {
		// Item values are percent-encoded so that getDownloadUrl can place the chosen one straight
		// into the query string.
		if (null == availableSeparators) {
			availableSeparators = new ArrayList();
			availableSeparators.add(new SelectItem("%2C", KCFacesUtils.i18n("customer.export.separator.comma")));
			availableSeparators.add(new SelectItem("%3B", KCFacesUtils.i18n("customer.export.separator.semicolon")));
			availableSeparators.add(new SelectItem("%20", KCFacesUtils.i18n("customer.export.separator.space")));
			availableSeparators.add(new SelectItem("%7C", KCFacesUtils.i18n("customer.export.separator.pipe")));
			availableSeparators.add(new SelectItem("%09", KCFacesUtils.i18n("customer.export.separator.tab")));
		}
		return availableSeparators;
	}

	public List getAvailableColumns() {
		// Stays null until a conversation is set, because the column attributes are only loaded
		// then. Once built, the list is kept even if a later wizard start changes the IDs.
		if (null == availableColumns && null != customerExportData.getConversationID()) {
			availableColumns = new ArrayList(customerExportData.getColumnAttributes());
		}
		return availableColumns;
	}

	/**
	 * @return the window
	 */
	public Window getWindow() {
		return window;
	}

	/**
	 * @param window the window to set
	 */
	public void setWindow(Window window) {
		this.window = window;
	}

	public Div getProgressDiv() {
		return progressDiv;
	}

	public void setProgressDiv(Div progressDiv) {
		this.progressDiv = progressDiv;
	}

}
