package com.soltedex.connect.gui.admin2;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.BadValueException;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.sysparam.SysParamBusinessObject;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.common.lib.Password;
import com.soltedex.connect.gui.lib.NewJspPage;
import com.soltedex.connect.gui.lib.OKButtonEvent;
import com.soltedex.connect.gui.lib.OKCancelPage;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;

/**
 * @see com.soltedex.connect.gui.lib.NewJspPage
 */
public class SysParameterDefinePage extends NewJspPage implements OKCancelPage
{

	/**
	 * The reference to the particular SysParamBusinessObject selected at the
	 * list page
	 */
	protected SysParamBusinessObject sysParamObject = null;


	/**
	 * The identifier used for identifying boundedness
	 * of weather boolean is true or false in gui
	 */
	public static final String P_BOUNDED = "bounded";

	/**
	 * Creates a SysParameterDefinePage.
	 *
	 * @param nav   The navigator to retrieve the selected parameter from
	 * @param request   The HttpServlet request object used for retrieving the Object from this page.
	 */
	public SysParameterDefinePage(
		AdminNavigator nav,
		HttpServletRequest request)
	{
		super(nav, request);

		sysParamObject = nav.getParameter();
		setObject(sysParamObject);
	}

	// ==================================
	// Functionality Section
	// ==================================

	/**
	 * Reads the submitted value and stores it in the parameter according to
	 * its data type: 1 boolean, 2 int, 3 string, 4 list, 5 password.
	 */
	protected void setValues() throws BusinessObjectException
	{
		// Types outside 1..5 are ignored and leave the parameter unchanged.
		switch (sysParamObject.getType())
		{
			case 1 :

				// "bounded" is the same as 1=True and 2=False
				boolean bVal = getBoolParam(P_BOUNDED);
				sysParamObject.setBoolean(bVal);
				break;

			case 2 :
				// Surrounding whitespace is trimmed before parsing; for example " 42 " becomes 42,
				// while "4x" raises a BadValueException that shows the input.
				String param=getStringParam(P_BOUNDED).trim();
				int paramValue=0;
				try{
					paramValue=Integer.parseInt(param);
				}catch(NumberFormatException nfe){
					throw new BadValueException(
						I18n.get("admin.configuration.parameter.define.constraint.invalid.number",
						loc,new Object[]{ param}));
				}
				sysParamObject.setInt(paramValue);
				break;

			case 3 :

				String val = getStringParam(P_BOUNDED).trim();				
				sysParamObject.setString(val);
				break;

			case 4 :
				VArray vals = setListTextAreaString();
				sysParamObject.setArray(vals);
				break;

			case 5 :
				String value = setTextAreaEncodedString();
				sysParamObject.setString(value);
				break;
			default:
				break;
		}
	}

	public String getLabel()
	{
		return sysParamObject.getLabel();
	}
	/**
	 * @param sparam	Returns a String list to be displayed in the GUI
	 *                  Each element in the list will be printed on a new line
	 */
	public String getListTextAreaString(SysParamBusinessObject sparam)
	{
		VArray array = sparam.getArray();
		String str = "";
		if (array.size() != 0)
		{
			for (int j = 0; j < array.size(); j++)
			{
				if (str.length() == 0)
				{
					str = array.elementAt(j).toString();
				}
				else
				{
					str = str + "\n" + array.elementAt(j).toString();
				}
			}
			return str;
		}
		return str;
	}

	/**
	 * For list parameters accepts input from the GUI as a multi-line text string
	 * and converts it to a VArray with one element per line
	 */
	public VArray setListTextAreaString() throws BadValueException
	{
		String stringVal = null;
		VArray arrayValues = new VArray();

		if (!(getStringParam(P_BOUNDED).equals("")))
		{
			stringVal = getStringParam(P_BOUNDED).trim();

			// Semicolons are refused in list values.
			if(stringVal.indexOf(';')!=-1){
				  throw new BadValueException(I18n.get("admin.configuration.parameter.define.constraint.semicolon", loc));
			}				
			StringTokenizer values =
				new StringTokenizer(stringVal, "\n\r");

			while (values.hasMoreTokens())
			{
				arrayValues.addElement(values.nextToken().trim());
			}
		}
		return arrayValues;
	}

	/**
	 * For password parameters returns the decrypted stored value
	 */
	public String getTextAreaDecodedString(SysParamBusinessObject sparam)
	{
		String value = sparam.getString(false);
		return Password.decrypt(value);
	}

	/**
	 * For password parameters returns the encrypted submitted text
	 */
	public String setTextAreaEncodedString() throws BadValueException
	{
		String stringVal = "";

		if (!(getStringParam(P_BOUNDED).equals("")))
		{
			stringVal = getStringParam(P_BOUNDED).trim();
			stringVal = Password.encrypt(stringVal);
		}
		return stringVal;
	}

	/**
	 * For boolean parameters generates the corresponding HTML values
	 */
	public String getHtmlChecked(
		SysParamBusinessObject sysParam,
		boolean bool)
	{
		boolean checked = sysParam.getBoolean();
		boolean disabled = false;

		if (checked)
		{
			if (bool)
			{
				return getHtmlNameValue(P_BOUNDED, 1L, true, disabled);
			}
			else
			{
				return getHtmlNameValue(P_BOUNDED, 2L, false, disabled);
			}
		}
		else
		{
			if (bool)
			{
				return getHtmlNameValue(P_BOUNDED, 1L, false, disabled);
			}
			else
			{
				return getHtmlNameValue(P_BOUNDED, 2L, true, disabled);
			}
		}
	}

	/**
	 * For int parameters (type 2) this method is called to obtain 
	 * the corresponding int value in string format
	 */
	public String getHtmlIntValue(SysParamBusinessObject sysParam)
	{
		return getHtmlNameValue(P_BOUNDED,""+sysParam.getInt());
	}

	/**
	 * For string parameters (type 3) this method is called to obtain 
	 * the corresponding String that needs to be displayed in GUI
	 */
	public String getHtmlStringValue(SysParamBusinessObject sysParam)
	{
		return getHtmlNameValue(P_BOUNDED, sysParam.getString());
	}

	/**
	 * Invoke the method to obtain the help text for this context
	 */
	public String getHelpText()
	{
		return sysParamObject.getHelpText();
	}

	/**
	 * The cache is refreshed after the superclass handles OK, so it sees the values just applied.
	 */
	public void processEvent(OKButtonEvent ev) 
	{
	    super.processEvent(ev);
        sysParamObject.updateCache();
	}
	
}
