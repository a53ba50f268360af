/*
 * Holds, per session, the state of the expiration dialog: the chosen date, the never-expires flag,
 * the method binding to call on save, and the window's title, description and labels. Turning the
 * flag on clears the date, so a never-expiring entry holds no date. reset clears title,
 * description, date and binding and sets the flag false, while the two labels keep their values.
 */
package com.soltedex.connect.gui.campaign;

import com.soltedex.connect.survey.util.KCFacesUtils;

import java.io.Serializable;
import java.util.Date;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;

@Name("ExpirationEditData")
@Scope(ScopeType.SESSION)
public class ExpirationEditData implements Serializable {
	private Date date;
	/**
	 * Starts true, matching the initial null date.
	 */
	private boolean neverExpires = true;

	private String saveMethodBinding;
	
	private String windowTitle;
	private String description;
	/**
	 * Both labels are resolved through i18n once, when the instance is created, and reset does not
	 * reload or clear them.
	 */
	private String checkboxLabel = KCFacesUtils.i18n("edit.expiration.neverExpires");
	private String dateLabel = KCFacesUtils.i18n("edit.expiration.dateTime");
	
	public Date getDate() {
		return date;
	}
	
	public void setDate(Date date) {
		this.date = date;
	}
	
	public boolean getNeverExpires() {
		return neverExpires;
	}
	
	public void setNeverExpires(boolean b) {
		neverExpires = b;
		// Only turning the flag on clears the date; turning it off keeps whatever date is already
		// set.
		if (neverExpires) {
			setDate(null);
		}
	}

	public String getWindowTitle() {
		return windowTitle;
	}

	public void setWindowTitle(String windowTitle) {
		this.windowTitle = windowTitle;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCheckboxLabel() {
		return checkboxLabel;
	}

	public void setCheckboxLabel(String checkboxLabel) {
		this.checkboxLabel = checkboxLabel;
	}

	public String getDateLabel() {
		return dateLabel;
	}

	public void setDateLabel(String dateLabel) {
		this.dateLabel = dateLabel;
	}

	public String getSaveMethodBinding() {
		return saveMethodBinding;
	}

	public void setSaveMethodBinding(String saveMethodBinding) {
		this.saveMethodBinding = saveMethodBinding;
	}

	public void reset() {
		windowTitle = null;
		description = null;
		date = null;
		// After reset the flag is false while the date is null, unlike a fresh instance;
		// editExpiration sets the flag again from its date argument before opening.
		neverExpires = false;
		saveMethodBinding = null;
	}
}
