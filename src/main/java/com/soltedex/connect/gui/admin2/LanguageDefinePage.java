/*
 * Edit form for the Language business object selected in the navigator. The getHtml* methods
 * render its current name, charsets and encoding choices, and setValues copies submitted
 * parameters back onto it. Before saving, setValues rejects a name that matches any other company
 * language or the default language row, ignoring case and surrounding spaces. It throws a code
 * that alertMessage turns into a localized message naming the rejected value. Encoding options
 * come from two fixed name/value tables, and SMPP data coding options come from the library's
 * alphabet encodings plus an SMSC-default entry.
 */
package com.soltedex.connect.gui.admin2;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.admin.Language;
import com.soltedex.connect.common.db.LanguageRow;
import com.soltedex.connect.common.db.LanguageTable;
import com.soltedex.connect.common.db.SmppServerRow;
import com.soltedex.connect.common.db.MasterDataRow;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.html.HtmlSelect;
import com.soltedex.connect.gui.lib.ListPage;
import com.soltedex.connect.gui.lib.OKCancelPage;
import com.soltedex.connect.gui.lib.UIEvent;
import ie.omk.smpp.util.AlphabetEncoding;
import ie.omk.smpp.util.EncodingFactory;
import ie.omk.smpp.util.MessageEncoding;

import java.util.Iterator;

import javax.servlet.http.HttpServletRequest;

public class LanguageDefinePage extends ListPage implements OKCancelPage {
	Language language;
	/**
	 * Name from the last setValues call, kept so alertMessage can put it in the duplicate-name
	 * text.
	 */
	private String _mLanguageName = null;

	/**
	 * Internal codes passed as the BusinessObjectException message and matched by alertMessage;
	 * they are never shown to the user as they stand.
	 */
	private static final String LANGUAGE_SAME_NAME = "LANGUAGE_SAME_NAME";
	private static final String LANGUAGE_SAME_NAME_DELETED =
		"LANGUAGE_SAME_NAME_DELETED";

	public static final String HEADERCHARSET = "hdrcharset";
	private static final String BODYCHARSET = "bodycharset";
	private static final String CONTENTCHARSET = "cntcharset";

	/** Param which is used for header Encoding
	*/
	public static final String P_HEADER_ENCODING = "hdrencoding";

	/** Param which is used for body Encoding
	*/
	public static final String P_BODY_ENCODING = "bodyencoding";
	public static final String P_DISPLAY = "display";
	public static final String SMPPDATACODING = "smppDataCoding";

	public static final int DISPLAY_YES = 1;
	
	/**
	 * ID values defined for Body and Header Encoding.
	 * These IDs are used to identify the encoding type
	 * selected by the user.
	 */
	public static final String DEFAULT_ENCODING_STR = "Default";
	public static final int DEFAULT_ENCODING = 0;
	/**
	 * Option label and submitted value per row. getIntParam(P_BODY_ENCODING) reads the value back,
	 * and getHtmlBodyEncoding compares it with the stored encoding to preselect an option; for
	 * example, a stored 3 preselects "QP (if needed)".
	 */
	private static final String[][] BODY_ENCODING_STRING = {
		//Name     value
		{ DEFAULT_ENCODING_STR, String.valueOf(DEFAULT_ENCODING)},
		{ "QP", String.valueOf(1)},
		{ "Base64", String.valueOf(2)},
		{ "QP (if needed)", String.valueOf(3)},
		{ "Base64 (if needed)", String.valueOf(4)}
	};

	/**
	 * Header options hold only values 0 to 2, so a stored header encoding of 3 or 4 matches no
	 * option here.
	 */
	private static final String[][] HEADER_ENCODING_STRING = {
		{ DEFAULT_ENCODING_STR, String.valueOf(DEFAULT_ENCODING)},
		{ "QP", String.valueOf(1)},
		{ "Base64", String.valueOf(2)}
	};

	public LanguageDefinePage(AdminNavigator navigator, HttpServletRequest request) {
		super(navigator, request);
		language = (Language)navigator.getSelectedObject();
		setObject(language);
	}

	protected void setValues() throws BusinessObjectException {
		String languageName = getStringParam("name").trim();
		String headerCharset = getStringParam(HEADERCHARSET).trim();
		String bodyCharset = getStringParam(BODYCHARSET).trim();
		String contentCharset = getStringParam(CONTENTCHARSET).trim();

		if (languageName != null) {
			_mLanguageName = languageName;
			// Company languages plus the default row form the set a name must not collide with;
			// the default row is appended after the company rows.
			VArray vLanguageNames =
				LanguageTable.getInstance().getRows(nav.getUser().getCompany());
			vLanguageNames.addElement(
				LanguageTable.getInstance().getRow(LanguageRow.DEFAULT));

			LanguageRow row = null;
			for (int i = 0; i < vLanguageNames.size(); i++) {
				row = (LanguageRow) vLanguageNames.elementAt(i);
				// Skipping the row with the edited language's own ID lets a language be saved
				// again under its unchanged name.
				if (row.getID() != language.getID()) {
					String sName = row.getName();
					if (sName != null
						&& languageName.trim().equalsIgnoreCase(sName.trim())) {
						int nStatusCode =
							((LanguageRow) vLanguageNames.elementAt(i)).getStatus();
						// A clash with a deleted language gets its own code so the message can say
						// the name belongs to a deleted entry.
						if (nStatusCode == MasterDataRow.STATUS_DELETED) {
							throw new BusinessObjectException(LANGUAGE_SAME_NAME_DELETED);
						} else {
							throw new BusinessObjectException(LANGUAGE_SAME_NAME);
						}
					}
				}
			}
		}
		language.setName(languageName);
		language.setHeaderCharset(headerCharset);
		language.setBodyCharset(bodyCharset);
		language.setContentCharset(contentCharset);
		language.setHeaderEncoding(getIntParam(P_HEADER_ENCODING));
		language.setBodyEncoding(getIntParam(P_BODY_ENCODING));
		// Any display value other than 1 clears the flag.
		language.setDisplayInd(getIntParam(P_DISPLAY) == DISPLAY_YES);		
		language.setSmppDataCoding(getIntParam(SMPPDATACODING));

		// Runs after every field is set, so the charset check sees the submitted values rather
		// than the old ones.
		language.validateLanguageCharsets();
	}

	public String getHtmlLanguageName() {
		return getHtmlNameValue("name", language.getName());
	}

	public String getHtmlHeaderCharset() {
		return getHtmlNameValue(HEADERCHARSET, language.getDisplayHeaderCharset());
	}

	public String getHtmlBodyCharset() {
		return getHtmlNameValue(BODYCHARSET, language.getDisplayBodyCharset());
	}

	public String getHtmlContentCharset() {
		return getHtmlNameValue(CONTENTCHARSET, language.getDisplayContentCharset());
	}

	public String getHtmlHeaderEncoding() {
		HtmlSelect select = new HtmlSelect();
		for (int i = 0; i < HEADER_ENCODING_STRING.length; i++) {
			select.addElement(HEADER_ENCODING_STRING[i][0], HEADER_ENCODING_STRING[i][1]);
		}
		select.setSelectedValue(
			String.valueOf(language.getHeaderEncoding()));

		return select.getHTML();
	}

	public String getHtmlBodyEncoding() {
		HtmlSelect select = new HtmlSelect();
		for (int i = 0; i < BODY_ENCODING_STRING.length; i++) {
			select.addElement(BODY_ENCODING_STRING[i][0], BODY_ENCODING_STRING[i][1]);
		}
		select.setSelectedValue(
			String.valueOf(language.getBodyEncoding()));

		return select.getHTML();
	}

	public String getHtmlSmppDataCoding() {

		HtmlSelect select = new HtmlSelect();

		EncodingFactory encodingFactory = EncodingFactory.getInstance();
		
		Iterator iterator = encodingFactory.getAllEncodings();
		
		while ( iterator.hasNext() )
		{
			MessageEncoding encoding = (MessageEncoding)iterator.next();
	
			if ( encoding instanceof AlphabetEncoding )
			{
				// Each option is labelled with the encoding's simple class name and valued with
				// its SMPP data coding; MessageEncoding types that are not AlphabetEncoding are
				// left out.
				select.addElement( encoding.getClass().getSimpleName(), encoding.getDataCoding() );
			}
		}
		
		//Adding the SMSC default data coding option

		select.addElement ( SmppServerRow.SMSC_DEFAULT_DATA_CODING_NAME, 
					SmppServerRow.USE_SMSC_DEFAULT_DATA_CODING);

		select.setSelectedValue ( Integer.toString ( language.getSmppDataCoding() ) );

		return select.getHTML();

	}

	/**
	 * Handles only the two duplicate-name codes. It builds a prefix naming the rejected name,
	 * appends the deleted or same-name variant, keeps the user on the form and returns false.
	 * Other exceptions go to the superclass.
	 */
	protected boolean alertMessage(UIEvent ev, Exception ex) {
		if (ex.getMessage().equals(LANGUAGE_SAME_NAME)
			|| ex.getMessage().equals(LANGUAGE_SAME_NAME_DELETED)) {
			String sAlertStr =
				I18n.get(
					"admin.messages.languages.define.add.constraint" + ".prefix",
					loc,
					new Object[] { _mLanguageName });
			if (ex.getMessage().equals(LANGUAGE_SAME_NAME_DELETED)) {
				sAlertStr +=
					" "
						+ I18n.get(
							"admin.messages"
								+ ".languages.define.add.constraint.same.deleted",
							loc,
							new Object[0]);
			} else {
				sAlertStr +=
					" "
						+ I18n.get(
							"admin.messages" + ".languages.define.add" + ".constraint.same",
							loc,
							new Object[0]);
			}
			ev.alertAndStay(sAlertStr);
			return false;
		}
		return super.alertMessage(ev, ex);
	}
	
	/*
	 * Checks if the "Display" field of the language is set.
	 */
	
	public boolean isDisplayIndSet(){
		return language.isDisplayIndSet();		
	}	
}
