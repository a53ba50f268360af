/*
 * Builds HTML check-box rows for machine roles, one row per htmlFunction entry labelled by the
 * matching htmlLable text, and returns them as a string for the page. getDMZMachineTable picks the
 * table by status: not-in gives an empty string, in-DMZ gives every role but the last, and QA-in
 * gives all six. A single shared instance is handed out by getInstance.
 */
package com.soltedex.connect.gui.deploy;

import com.solritra.common.lib.CRMObject;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;
import com.soltedex.connect.gui.lib.Localizer;

import java.util.Locale;

public class DMZMachineTableFactory extends CRMObject {

  public static final int NOT_IN_DMZ = 0;
  public static final int IN_DMZ = 1;
  public static final int QA_IN_DMZ = 2;
  
  private String [] htmlFunction = {"mailSender", "mailReceiver", "tracker", "smppSender", "smppreceiver", "vc"};
  /**
   * Declared before htmlLable so it is already set when those labels are looked up, since field
   * initializers run in text order.
   */
  Locale loc =  Localizer.getBrowserLocale();
  /**
   * Entries line up by index with htmlFunction.
   */
  private String [] htmlLable = {
    I18n.get("admin.deploy.label.machine.mailsender", loc),
    I18n.get("admin.deploy.label.machine.mailreceiver", loc),
    I18n.get("admin.deploy.label.machine.tracker", loc),
    I18n.get("admin.deploy.label.machine.smppsender", loc),
    I18n.get("admin.deploy.label.machine.smppreceiver", loc),
    I18n.get("admin.deploy.label.machine.vc", loc)
  };

	private String DMZTableNotIn;
	private String DMZTableIn;
  private String DMZTableQAIn;

	private static DMZMachineTableFactory instance;

  protected DMZMachineTableFactory()
  {

  }

  public static DMZMachineTableFactory getInstance()
  {
		// Created on the first call and reused by every later call.
		if (instance == null)
    {
			instance = new DMZMachineTableFactory();
		}
		return instance;
	}
  
  

	/**
	 * dmzvalue needs one entry per role shown: at least five for IN_DMZ, six for QA_IN_DMZ. Any
	 * other status returns the cached not-in table, building it first if it is still null.
	 */
	public String getDMZMachineTable(int status, boolean [] dmzvalue)
  {

		switch (status)
    {
			case NOT_IN_DMZ:
				DMZTableNotIn = createNotInTable();
				Debug.CE.println("createNotInTable" + DMZTableNotIn);
      return DMZTableNotIn;
			case IN_DMZ:
				DMZTableIn = createInTable(dmzvalue);
      return DMZTableIn;
      case QA_IN_DMZ:
				DMZTableQAIn = createQAInTable(dmzvalue);
      return DMZTableQAIn;
			default:
        if (DMZTableNotIn == null)
        {
					DMZTableNotIn = createNotInTable();
				}
        Debug.CE.println("Default");
				return DMZTableNotIn;
		}
	}



	private String createNotInTable()
  {
		return new String();
	}



	private String createInTable(boolean [] value)
  {
		StringBuffer buffer = new StringBuffer();
    String namevalue;

		// Stops one short of the end, so with six roles the rows run from mailSender to
		// smppreceiver and vc is left out.
		for (int i = 0; i < htmlFunction.length - 1; i++)
    {
    	namevalue = getHtmlNameValue(htmlFunction[i], 1, value[i]);
    	buffer.append(createRow(namevalue, htmlLable[i]));
    }

		return buffer.toString();
	}

	private String createQAInTable(boolean [] value)
  {
		StringBuffer buffer = new StringBuffer();
    String namevalue;

		for (int i = 0; i < htmlFunction.length; i++)
    {
    	namevalue = getHtmlNameValue(htmlFunction[i], 1, value[i]);
    	buffer.append(createRow(namevalue, htmlLable[i]));
    }
    return buffer.toString();
	}

  //create the single row in the table
	private String createRow(String pageHtml, String lable)
  {
		StringBuffer buffer = new StringBuffer();
		buffer.append("<tr class=InputData height=20> \n");
    buffer.append("<td width=20>&nbsp;</td>\n");
		buffer.append("<td  colspan=2>\n");
		buffer.append("<input class='InputData' type='checkbox'\n");
		// pageHtml completes the open input tag, e.g. name='tracker' value='1' CHECKED.
		buffer.append(pageHtml + ">\n");
		buffer.append("<a class=LabelHdr>\n");

    buffer.append(lable + "</a> </td> </tr>" + "\n");
		return buffer.toString();
	}


  protected String getHtmlNameValue(String name, String value)
  {
    String ret = "name='" + name + "'";

    if (value != null)
    {
      ret = ret + " value='" + value + "'";
    }

    return ret;
  }

  protected String getHtmlNameValue(String name, long value, boolean checked)
  {
    // The long becomes text, so name x with value 1 gives name='x' value='1'.
    String ret = getHtmlNameValue(name, "" + value);

    if (checked)
    {
      ret = ret + " CHECKED";
    }

    return ret;
  }
  
  
}
