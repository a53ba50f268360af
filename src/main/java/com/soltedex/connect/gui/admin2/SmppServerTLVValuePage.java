/*
 * Edits the value of the navigator's current SMPP server TLV, while the owning server is the page
 * object. setValues writes the posted value straight into the TLV. getHtmlValue and getHtmlChecked
 * render the stored value back, as a text field or as a true/false radio pair.
 */
package com.soltedex.connect.gui.admin2;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BadValueException;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.admin.SmppServer;
import com.soltedex.connect.common.bl.admin.SmppServerTLV;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.NewJspPage;
import com.soltedex.connect.gui.lib.OKCancelPage;

import javax.servlet.http.HttpServletRequest;

public class SmppServerTLVValuePage extends NewJspPage implements OKCancelPage
{

	public static final String P_VALUE = "value";

	/**
	 * Taken from the navigator when the page is built; every method here reads or writes it.
	 */
	SmppServerTLV smppServerTLV = null;

	public SmppServerTLVValuePage(AdminNavigator nav, HttpServletRequest request)
	{
		super(nav, request);
		smppServerTLV = nav.getSmppServerTLV();
		SmppServer smppServer = nav.getSmppServer();
		setObject(smppServer);
	}

	protected void setValues() throws BusinessObjectException
	{
		VArray vals = new VArray();
		String value = "";
		// type 0 is a boolean TLV
		if(smppServerTLV.getTLVType() != 0)
		{
			// Non-boolean types keep the submitted text unchanged.
			value = getStringParam(P_VALUE);
		} else
		{
			// Boolean TLVs are always stored as the literal strings "true" or "false".
			boolean bool = getBoolParam(P_VALUE);
			if(bool)
				value = "true";
			else
				value = "false";
		}
		smppServerTLV.setValue(value);
	}

	private void checkIfChar(VArray vals) throws BadValueException
	{
		String sval = null;
		for (int i = 0; i < vals.size(); i++)
		{
			sval = (String) vals.elementAt(i);
			if (sval.length() > 1)
			{
				throw new BadValueException(
					I18n.get(
						"admin.configuration.smpp.server.tlvvalue.invalid.char",
						loc,
						new Object[] { sval } ));
			}
		}
	}

	public String getHtmlValue()
	{
		String val = smppServerTLV.getValue();
		return getHtmlNameValue(P_VALUE, val);
	}

	public String getHtmlChecked(boolean bool)
	{
		String value = smppServerTLV.getValue();
		boolean checked = false;
		boolean disabled = false;
		// A null or empty value leaves checked false, so the "false" option is selected.
		// Boolean.valueOf also yields false for any text other than "true", ignoring case.
		if(value != null && value.length() > 0)
		{
			checked = (Boolean.valueOf(value)).booleanValue();
		}
		// Option value 1 stands for true and 2 for false, and exactly one of the pair is marked.
		// For example, a stored "true" gives (1, checked) when bool is true and (2, unchecked)
		// when bool is false.
		if (checked)
		{
			if (bool)
			{
				return getHtmlNameValue(P_VALUE, 1L, true, disabled);
			}
			else
			{
				return getHtmlNameValue(P_VALUE, 2L, false, disabled);
			}
		}
		else
		{
			if (bool)
			{
				return getHtmlNameValue(P_VALUE, 1L, false, disabled);
			}
			else
			{
				return getHtmlNameValue(P_VALUE, 2L, true, disabled);
			}
		}

	}


}
