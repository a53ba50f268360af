package com.soltedex.connect.gui.html;

import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.db.DataList;
import com.soltedex.connect.common.db.DataObject;
import com.soltedex.connect.common.sysparam.internationalization.GuiCharset;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import javax.servlet.jsp.JspWriter;

/**
	Exports a generic list of records as an XML document. Every record
	becomes a <code>Customer</code> element inside a
	<code>KanaExport</code> root element, and every visible column becomes
	a <code>CustomerAttribute</code> element named by the column title.<P>

	An example of generated XML file:

	<pre>
	<b>&lt;?xml version="1.0" encoding="UTF-8" ?&gt;
	&lt;KanaExport&gt;
	&lt;Customer&gt;
		&lt;CustomerAttribute Name="First Name"&gt;...&lt;/CustomerAttribute&gt;
		&lt;CustomerAttribute Name="Last Name"&gt;...&lt;/CustomerAttribute&gt;
		...
	&lt;/Customer&gt;
		...
	&lt;/KanaExport&gt;
	</b></pre></p>

	@see Table
*/
public class XmlFile extends HtmlBaseTable
{
	private DataList list = null;

	/**
	*	Constructs the underlying <code>HtmlBaseTable</code> object with
	*	the specified data list and default column attributes derived
	*	from its first record.<p>
	*
	*	@param 		i_dataList 	The generic list containing all the records, stored in
	*							database-bean objects.
	*/
	public XmlFile(final DataList i_dataList)
	{
		this.list = i_dataList;
		// No super(attribs) call here; the attributes come from the first record, so an empty list
		// depends on how createDefaultColumnAttribs handles that record.
		columnAttribs = createDefaultColumnAttribs(list.getFirst());
	}

	/**
	*	Constructs the underlying <code>HtmlBaseTable</code> object with
	*	the specified data list.<p>
	*
	*	@param 		i_dataList 	The generic list containing all the records, stored in
	*							database-bean objects.
	*	@param 		i_attribs 	The column attributes.
	*/
	public XmlFile(final DataList i_dataList, final TableColumnAttrbs i_attribs)
	{
		super(i_attribs);
		this.list = i_dataList;
	}

	/**
	 * We do not want to use this method in the case of an XML file.
	 */
	public String getHTML()
	{
		return null;
	}

	/**
	*	Reveals only certain columns (e.g. hides some columns from the
	*	table display).<p>
	*
	*	@param 		col 	Column number.
	*	@return 	<CODE>false</CODE>
	*				for the additional dimension column, which is never
	*				exported; otherwise the result of the super class.
	*/
	protected boolean notHidenColumn(final int col)
	{
		// The second-dimension column is always left out of the export, whatever the super class
		// decides.
		if (col == columnAttribs.getAdditionalDimensionColumn())
		{
			return false;
		}
		else
		{
			return super.notHidenColumn(col);
		}
	}

	/**
	*	Generates a XML file and writes it to the specified file.<p>
	*
	*	@param 		file 		The output file.
	*/
	public void generateFile(final File file)
	{
		FileOutputStream out = null;

		try
		{
			out = new FileOutputStream(file);
			String data = generateFile();
			// The bytes are encoded with the same charset that the XML header declares.
			out.write(data.getBytes(GuiCharset.getInstance().getString()));
			out.flush();
		}
		catch (final IOException ex)
		{
			Errors.println(ex, "Can't create XML file");
		}
		finally
		{
			try
			{
				if (out != null)
				{
					out.close();
				}
			}
			catch (final IOException ex)
			{
				Errors.println(ex, "Can't close XML file");
			}
		}
	}

	/**
	*	Generates a XML file and returns it as a <code>String</code> object.<p>
	*
	*	@return		The generated XML file.
	*/
	public String generateFile()
	{
		String res = "";
		DataObject dob = null;

		list.setToStart();
		res = res + addXmlVersion();
		res = res + "\n<KanaExport>\n";

		while (list.hasMoreElements())
		{
			dob = list.nextDataObject();

			res = res + "<Customer>\n";
			for (int i = 0; i < columnAttribs.size(); i++)
			{
				if (notHidenColumn(i))
				{
					res = res + "<CustomerAttribute Name=\"";
					res = res + escapeXml(columnAttribs.getTitle(i));
					res = res + "\">";
					res = res + escapeXml(getStringValue(i, dob));
					res = res + "</CustomerAttribute>\n";
				}
			}
			res = res + "</Customer>\n";
		}
		res = res + "</KanaExport>\n";

		return res;
	}

	/**
	*	Generates the XML file and sends the output to the
	*	specified JSP writer.<p>
	*
	*	@param		out 	A writer to the output stream.
	*/
	public void generateFile(final JspWriter out)
	{
		// With auto-flush off, output is flushed after every record so large exports stream
		// instead of buffering whole.
		boolean doFlush = !out.isAutoFlush();
		DataObject dob = null;
		byte[] mybytes = null;

		list.setToStart();

		try
		{
			out.println(addXmlVersion());
			out.flush();
			out.print("<KanaExport count=\"");
			out.print(list.size());
			out.print("\" dated=\"");
			final Date dt = new Date();
			// println puts a line break inside the dated attribute value, before the closing
			// quote.
			out.println(dt);
			out.println("\">");

			while (list.hasMoreElements())
			{
				dob = list.nextDataObject();

				out.println("<Customer>");
				for (int i = 0; i < columnAttribs.size(); i++)
				{
					if (notHidenColumn(i))
					{
						out.print("<CustomerAttribute Name=\"");
						out.print(escapeXml(columnAttribs.getTitle(i)));
						out.print("\">");
						out.print(escapeXml(getStringValue(i, dob)));
						out.println("</CustomerAttribute>");
					}
				}
				out.println("</Customer>");
				if (doFlush)
				{
					out.flush();
				}
			}
			out.println("</KanaExport>");
			out.flush();
		}
		catch (final IOException e)
		{
		}
	}

	private String addXmlVersion()
	{
		return "<?xml version=\"1.0\" encoding=\"" + GuiCharset.getInstance().getString() + "\" ?>";
	}

	/**
	*	Escapes the characters that have a special meaning in XML
	*	text and attribute values.<p>
	*
	*	@param 		s 	The raw value (may be <code>null</code>).
	*	@return 	The escaped value, or <code>null</code>.
	*/
	private static String escapeXml(final String s)
	{
		if (s == null)
		{
			return null;
		}
		// The ampersand is escaped first; doing it later would turn the entities already produced
		// into "&amp;lt;" and similar.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	/**
	*	Overrides the super class method to check for the <code>separator</code>
	*	character, in order that it will not ruin the generated file
	*	(which is based on the <code>sep</code> as a <code>String</code> object).<p>
	*
	*	@param 		col 	Column number.
	*	@param 		dob 	Data object that contains the required record.
	*	@return 	String 	The matching value.
	*/
	protected String getStringValue(final int col, final DataObject dob)
	{
		String val = null;
		// sep must be non-empty, or charAt throws StringIndexOutOfBoundsException.
		final char sepChar = sep.charAt(0);

		if (columnAttribs.getFieldType(col) != TableColumnAttrbs.TYPE_DECODE)
		{
			val = dob.getString(columnAttribs.getName(col));
		}
		else
		{
			final long lVal = dob.getLong(columnAttribs.getName(col));
			val = columnAttribs.getDeCodeValues(col, lVal);
		}
		// A null value, such as a code missing from the de-code table, throws NullPointerException
		// here.
		if (val.equals("NaN"))
		{
			val = "N.A";
		}
		if (val.indexOf(sepChar) != -1)
		{
			// Every occurrence of the separator becomes an underscore, so a value "a,b" with
			// separator "," becomes "a_b".
			val = val.replace(sepChar, '_');
		}
		return val;
	}
}
