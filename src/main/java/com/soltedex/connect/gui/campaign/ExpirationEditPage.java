package com.soltedex.connect.gui.campaign;

import com.soltedex.connect.jsf.WindowPage;
import com.soltedex.connect.survey.util.KCFacesUtils;

import java.util.Date;

import javax.faces.event.ActionEvent;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;

/**
 * Code-behind for dialog that allows the user to edit an expiration date.
 */
@Name("ExpirationEditPage")
@Scope(ScopeType.EVENT)
public class ExpirationEditPage extends WindowPage {

	@In(value="ExpirationEditData",create=true)
	private ExpirationEditData expirationEditData;

	/**
	 * Sets the expiration edit data, and opens the existing expiration dialog.
	 * 
	 * @param date the current date. If null, it is "never expires"
	 * @param saveMethodBinding the method in the page that should be called 
	 *                          to save the new expiration date. The expiration
	 *                          date is passed as a java.util.Date parameter. If
	 *                          the user selects "never expires", the binding is
	 *                          given a null date object.
	 * @param windowTitle the string to show in the window's title bar 
	 * @param description the description string to show above the radio buttons
	 */
	public void editExpiration(
			Date date, 
			String saveMethodBinding, 
			String windowTitle, 
			String description)
	{
		expirationEditData.setDate(date);
		expirationEditData.setSaveMethodBinding(saveMethodBinding);
		expirationEditData.setWindowTitle(windowTitle);
		expirationEditData.setDescription(description);
		// This runs after setDate, because setting the flag to true clears the date. A null date
		// gives "never expires", and the order keeps a non-null date.
		expirationEditData.setNeverExpires(date == null);
		open();
	}

	public void saveExpiration(ActionEvent evt) {
		try {
			String mb = expirationEditData.getSaveMethodBinding();
			// With no save binding, the dialog just closes and nothing is saved.
			if (mb != null) {
				KCFacesUtils.invokeSimpleMethodBinding(mb,
						expirationEditData.getNeverExpires() ? null : expirationEditData.getDate(),
								Date.class); 
			}
			close();
		} catch (RuntimeException e) {
			KCFacesUtils.handleException(e);
		}
	}

	public void cancelExpiration(ActionEvent evt) {
		close();
	}

	@Override
	public void close() {
		// Every close clears the session data, whether the user saved or cancelled.
		expirationEditData.reset();
		super.close();
	}
}
