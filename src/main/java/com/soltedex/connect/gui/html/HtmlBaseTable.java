/*
 * Base for table renderers. It holds the column attributes, a bit mask of visible columns, the
 * separator and quote options, and helpers that build row and cell tags and format cell values.
 * Subclasses put addNewRow, addNewColumn, addValue, addEndColumn and addEndRow around each cell,
 * or use getStringValue directly for text output. Tag attribute strings carry a %VALUE% marker,
 * are split by leftOfValue and rightOfValue and are rewritten by cutLeftTag. Values are localized
 * with a locale read once, when the object is built.
 */
package com.soltedex.connect.gui.html;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.db.DataObject;
import com.soltedex.connect.common.messageengine.CRMUtils;
import com.soltedex.connect.gui.lib.Localizer;

import java.text.NumberFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;

import javax.servlet.jsp.JspWriter;

/**
 * Abstract class for html creation of tables
 */
public abstract class HtmlBaseTable extends CRMObject
{
	protected TableColumnAttrbs columnAttribs			= null;
	/**
	 * Bit i set means column i is shown; notHidenColumn reads it.
	 */
	protected long				columnsToDisplay;
	protected int				alternateColorRowIndex	= 0;
    /**
     * Read once per instance at construction time; all formatting methods use this stored locale.
     */
    private Locale              locale = Localizer.getBrowserLocale();
	protected String			sep						= ",";
	protected String			qchar					= "";

	public HtmlBaseTable()
	{
	}	

	//-----------------------------------------------------------------------------
	// HtmlBaseTable
	//-----------------------------------------------------------------------------
	public HtmlBaseTable(TableColumnAttrbs i_attribs)
	{
		super();
		columnAttribs = i_attribs;
	}	

	//-----------------------------------------------------------------------------
	// getHTML
	//-----------------------------------------------------------------------------
	public abstract String getHTML();
	
	//-----------------------------------------------------------------------------
	// setColumnsToDisplay
	// The given column bits are shifted past the fixed columns, which are always
	// displayed
	//-----------------------------------------------------------------------------
	public void setColumnsToDisplay(long i_columns)
	{
		if( columnAttribs == null )
		{
			columnsToDisplay = i_columns;
		}
		else
		{
			// Example: with 2 fixed columns and i_columns 5 (binary 101), the shift gives 20
			// (10100) and the loop adds 3 (11). The mask is 23 (10111): columns 0 and 1 as fixed,
			// plus 2 and 4 from the argument.
			int fixedColumns = columnAttribs.getNumOfFixedColumns();
			columnsToDisplay = i_columns << fixedColumns;
	
			long sumBinCol = 0L;
			// Builds a mask of fixedColumns low bits, giving 0, 1, 3, 7 and so on.
			for( int i = 1; i <= fixedColumns; i++ )
				sumBinCol = sumBinCol * 2 + 1;
	
			columnsToDisplay += sumBinCol;
		}
	}
	
	//-----------------------------------------------------------------------------
	// notHidenColumn
	//-----------------------------------------------------------------------------
	protected boolean notHidenColumn(int col)
	{
		// binCol ends as 2 to the power col, e.g. 8 for column 3, and the column is visible only
		// if that bit is set in columnsToDisplay.
		long binCol = 1L;
		for( int i = 1; i <= col; i++ )
		{
			binCol = binCol * 2;
		}

		return binCol == (binCol & columnsToDisplay );
	}

	protected String addNewRow(int row)
	{
		String res = "";
		String color = "";
		
		// An attribute string for the row replaces the plain "<TR>" with everything before its
		// %VALUE% marker.
		String attrib = columnAttribs.getHtmlRowAttrib(row);
		if( attrib != null )
		{
			res = leftOfValue(attrib);
		}
		else
		{
			res = "<TR>";
		}

		color = columnAttribs.getAlternateLineColor(alternateColorRowIndex);
		if( color != null )
		{
			// cutLeftTag strips "<TR" so the color can go first: "<TR>" becomes "<TR
			// bgcolor=red>", and "<TR class=a>" becomes "<TR bgcolor=red class=a>".
			res = "<TR bgcolor=" + color + cutLeftTag(res, "TR");
		}
		
		return res;
	}

	protected String addEndRow(int row)
	{
		String attrib = columnAttribs.getHtmlRowAttrib(row);
		if( attrib != null )
			return rightOfValue(attrib);
		else
			return "</TR>";
	}
	
	protected String addNewColumn(int row, int col)
	{
        String attrib = columnAttribs.getHtmlAttrib(col);
		String res;
        if( attrib != null )
			res = leftOfValue(attrib);
        else
			res = "<TD>";

  		// ALIGN is added only if the tag lacks " ALIGN", checked case-insensitively with the
  		// leading space. Types 1, 2, 3, 8 and 9 are right-aligned and all others left-aligned. For
  		// a type 7 column, "<TD>" becomes "<TD ALIGN=left>" and "<TD class=x>" becomes "<TD
  		// ALIGN=left class=x>".
  		if( ! isExist(res, " ALIGN") )
  		{
  			String align = "ALIGN=";
  			int type = columnAttribs.getFieldType(col);
  			switch( type )
  			{
  			case 1 :
  			case 2 :
  			case 8 :
  			case 9 :
  				align += "right";
  				break;
			case 3 :
                align += "right";
                break;
  			default :
  				align += "left";
  				break;
  			}
  			
  			res = cutLeftTag(res, "TD");
  			res = "<TD " + align + res;
  		}
		
		return res;
	}

	protected String addEndColumn(int row, int col)
	{
		// As in addEndRow, the closing tag is the text after %VALUE% in the column's attribute
		// string, or "</TD>" when there is none.
		String attrib = columnAttribs.getHtmlAttrib(col);
		if( attrib != null )
			return rightOfValue(attrib);
		else
			return "</TD>";

	}
	
	protected String addValue(int row, int col, DataObject dob)
	{
		String res = "";
		boolean link = false;

		// Link columns wrap the rendered value in an anchor
        if( columnAttribs.isLink(col) )
		{
        	// The anchor opens only when getLinkString returns a URL, and "</A>" is added under
        	// the same flag, so the two tags always pair.
        	String url = columnAttribs.getLinkString(row, col);
            if( url != null )
			{
                link = true;
                res = " <A HREF=\"" + url + "\">";
			}
		}

		// The renderer receives the formatted value, not the raw field, so it sees localized
		// numbers and "&nbsp;" for empty cells.
		res += columnAttribs.getRenderer(col).render(getStringValue(col, dob));

        if( link )
			res += "</A>";

		return res;
	}

    /**
	* You may endup in loop if you call this and it calls a renderer which uses this function
	*/
	protected String getStringValue(int col, DataObject dob)
	{
        String val = null;
		long lVal = 0;
		double dVal = 0;
		Date dateVal = null;
		NumberFormat form = null;
        String colName = columnAttribs.getName(col);
        
		// Depending on the type, we convert the value (value is stored as string)
        int type = columnAttribs.getFieldType(col);               
		switch( type )
		{
		// Types 1, 2 and 8 go through Localizer. Type 3 uses a percent format with at least one
		// fraction digit, so 0.125 shows as 12.5% in an English locale.
		case 1 :
            lVal = dob.getLong(colName);
			val = com.soltedex.connect.gui.lib.Localizer.getLongAsLocalizedString(lVal, locale);
			break;
        case 2 :
            dVal = dob.getDouble(colName);
            val = com.soltedex.connect.gui.lib.Localizer.getCurrencyWithSymbolLocale(dVal, locale);
            break;
 		case 3 :
			form = NumberFormat.getPercentInstance(locale);
			form.setMinimumFractionDigits(1);
            dVal = dob.getDouble(colName);
			val = form.format(dVal);
			break;
		case 5 :
            lVal = dob.getLong(colName);
            val = columnAttribs.getDeCodeValues(col, lVal);
			break;
		// A missing date leaves val null, which becomes "&nbsp;" below.
		case 6 :
            dateVal = dob.getDate(colName);
			if( dateVal != null )
			{
				val = CRMUtils.getHtmlDate(dateVal);
			}
			break;
        case 7 :
            val = dob.getString(colName);
            // Only the exact string "Y" gives "Yes"; any other value, null included, gives "No".
            if( "Y".equals(val) )
                val = "Yes";
            else
                val = "No";
            break;
	    case 8 :
            dVal = dob.getDouble(colName);
	    	val = com.soltedex.connect.gui.lib.Localizer.getDoubleAsLocalizedString(dVal, locale);
	    	break;
        case 9 :
            // duration given in seconds
            long long_val = dob.getLong(colName);
            // Example: 3725 seconds gives 1 hour, 2 minutes and 5 seconds, shown as "1 hrs 02 mins
            // 05 sec". 125 gives "2 mins 05 sec", with minutes unpadded when there are no hours,
            // and 7 gives "7 sec".
            long second = (long_val % 3600) % 60;
            long minute = (long_val % 3600) / 60;
            long hour  = (long_val) / 3600;
            String minute_str = "" + minute;
            String second_str  = "" + second;
            if( minute < 10 )
                minute_str = "0" + minute_str;
            if( second < 10 )
                second_str = "0" + second_str;
            if( hour !=0 )
                val = hour + " hrs " + minute_str + " mins " + second_str + " sec";
            else if( minute !=0 )
                val = minute + " mins " + second_str + " sec";
            else
                val = second + " sec";
            break;
		default :
            val = dob.getString(colName);
			break;
		}

		// Null and empty results become "&nbsp;", so the cell never has empty content.
		if( val == null || val.equals("") )
			val = "&nbsp;";

		return val;
	}
	

	protected TableColumnAttrbs createDefaultColumnAttribs(DataObject dob)
	{
		// A null first object gives empty attributes, so a table built from an empty list has no
		// columns.
		if( dob == null )
			return new TableColumnAttrbs();
		
		dob.fieldNames();
		TableColumnAttrbs ca = new TableColumnAttrbs(dob.size());
		int i = 0;
		// Columns follow the order of the object's field enumeration, and each field name is
		// passed as both arguments of addColumn.
		for( Enumeration e = dob.fieldNames(); e.hasMoreElements() ;)
		{
			i++;
			String name = (String)e.nextElement();
			ca.addColumn(name, name);
		}

		return ca;
	}

	protected String rightOfValue(String i_attrib)
	{
		String attrib = i_attrib.trim();
		// For "<TD class=x>%VALUE%</TD>" this returns "</TD>", skipping the seven characters of
		// the marker, while leftOfValue returns "<TD class=x>". Without the marker, both methods
		// log an error and return null.
		int i = attrib.indexOf("%VALUE%");
		if( i < 0 )
		{
			Errors.printStackTrace("Attribute string must contain the string %VALUE%");
			return null;
		}
		
		return attrib.substring(i+7).trim();
	}
	
	protected String leftOfValue(String i_attrib)
	{
		String attrib = i_attrib.trim();
		int i = attrib.indexOf("%VALUE%");
		if( i < 0 )
		{
			Errors.println("Attribute string must contain the string %VALUE%");
			return null;
		}

		return attrib.substring(0, i).trim();
	}
	
	protected String cutLeftTag(String i_htmlText, String tagToCut)
	{
		String htmlText = i_htmlText.trim();

		// The input must begin with "<". Text is dropped up to the end of the first
		// case-insensitive match of the tag name, so "<td align=x>" with "TD" gives " align=x>".
		if( ! htmlText.startsWith("<") )
		{
			Errors.println("string must start with <");
			return null;
		}
		
		htmlText = htmlText.substring(1).trim();
		int i = htmlText.toUpperCase().indexOf(tagToCut.toUpperCase());
		htmlText = htmlText.substring((i + tagToCut.length()));

		return htmlText;
	}

	protected boolean isExist(String i_str, String i_subStr)
	{
		String str    = i_str.toUpperCase();
		String subStr = i_subStr.toUpperCase();

		return ( str.indexOf(subStr) >= 0 );
	}

	// Some strings are double byte characters, you need to use
	// the hex value to compare
	public static String toHex(String inpStr)
	{
		String res = "";

		// Each char becomes its hex code followed by a comma, so "AB" gives "41,42,".
		for(int i = 0 ; i < inpStr.length() ; i++)
	    {
			res = res + Integer.toHexString( (int)inpStr.charAt(i) ) + "," ;
		}
  
	    return res;
	}
	
	//-----------------------------------------------------------------------------
	// generateFile
	//-----------------------------------------------------------------------------
	public void generateFile(JspWriter out)
	{
	}

    //-----------------------------------------------------------------------------
    // setOptions
    //-----------------------------------------------------------------------------
    public void setOptions(Hashtable ht)
    {
        // Missing or empty options keep the defaults: "," for sep and no quote character for
        // qchar. The separator may arrive percent-encoded and is decoded by decodePct.
        String tmp = (String) ht.get("sep");
        if (tmp != null && tmp.length() > 0)
        {
            sep = decodePct(tmp);
        }
        tmp = (String) ht.get("qchar");
        if (tmp != null && tmp.length() > 0)
        {
            qchar = tmp;
            // %22 is the encoded double quote
            if (qchar.equals("%22"))
                qchar = "\"";
        }
    }

    //-----------------------------------------------------------------------------------------------------
    // decodePct
    //-----------------------------------------------------------------------------------------------------
    public static String decodePct(String value)
    {
        // Only these five exact codes are mapped to their characters. Any other value, including a
        // literal separator such as ";", is returned unchanged.
        String ret = value;

        if (value.equals("%20"))
        {
            ret = " ";
        }
        else if (value.equals("%09"))
        {
            ret = "\t";
        }
        else if (value.equals("%3B"))
        {
            ret = ";";
        }
        else if (value.equals("%7C"))
        {
            ret = "|";
        }
        else if (value.equals("%2C"))
        {
            ret = ",";
        }
        return ret;
    }

}
