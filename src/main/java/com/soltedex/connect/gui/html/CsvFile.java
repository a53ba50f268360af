/*
 * Writes the rows of a DataList as delimited text, either as one String, into a file or streamed
 * to a JspWriter. Every path writes a titles row, then one line per list entry, taking in column
 * order the cells whose column passes notHidenColumn. The separator and optional quote character
 * are the inherited sep and qchar, which setOptions can change before generation. Cells are
 * formatted by the getStringValue override here, not by the HTML formatting of the base class.
 */
package com.soltedex.connect.gui.html;

import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.db.DataList;
import com.soltedex.connect.common.db.DataObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.servlet.jsp.JspWriter;

/**
 * Comma separated values file creator
 */
public class CsvFile extends HtmlBaseTable
{
	private DataList	list			= null;

	//-----------------------------------------------------------------------------
	// CsvFile
	//-----------------------------------------------------------------------------
	public CsvFile(DataList i_dataList)
	{
		list = i_dataList;
		// Without given attributes, columns come from the field names of the first entry, and an
		// empty list yields empty attributes. The display bits start at zero, so no column is
		// written until setColumnsToDisplay is called.
		columnAttribs = createDefaultColumnAttribs(list.getFirst());
	}
	
    //-----------------------------------------------------------------------------
    // CsvFile
    //-----------------------------------------------------------------------------
    public CsvFile(DataList i_dataList, TableColumnAttrbs i_attribs)
    {
        super(i_attribs);
        list = i_dataList;
    }

	//-----------------------------------------------------------------------------
	// getHTML
	//-----------------------------------------------------------------------------
	public String getHTML()
	{
		// stub
		return null;
	}
	
    //-----------------------------------------------------------------------------
    // notHidenColumn
    //-----------------------------------------------------------------------------
    protected boolean notHidenColumn(int col)
    {
        // The additional dimension column is left out of the file even when its display bit is
        // set.
        if( col == columnAttribs.getAdditionalDimensionColumn() )
        {
            return false;
        }
        else
        {
            return super.notHidenColumn(col);
        }
    }

    //-----------------------------------------------------------------------------
    // generateFile
    //-----------------------------------------------------------------------------
    public void generateFile(File file)
    {
        FileOutputStream out = null;
        try
        {
            out = new FileOutputStream(file);
            // The whole text is built in memory before writing, and getBytes uses the platform
            // default charset. I/O errors are logged through Errors rather than thrown, and close
            // runs in finally even after a failed write.
            String data = generateFile();
            out.write(data.getBytes());
            out.flush();
        }
        catch (IOException ex)
        {
            Errors.println(ex, "Can't create CSV file");
        }
        finally
        {
            if (out != null)
            {
                try
                {
                    out.close();
                }
                catch (IOException ex)
                {
                    Errors.println(ex, "Can't close CSV file");
                }
            }
        }
    }

    //-----------------------------------------------------------------------------
    // generateFile
    //-----------------------------------------------------------------------------
    public String generateFile()
    {
        String res = "";
        DataObject dob = null;
        list.setToStart();

        // Every title and every cell is followed by the separator, so each line ends with one.
        // With sep "," and qchar "\"", a row holding a and b becomes "a","b",
        res += addTitlesRow() + "\n";
        while (list.hasMoreElements())
        {
            dob = list.nextDataObject();

            for (int i = 0; i < columnAttribs.size(); i++)
            {
                if (notHidenColumn(i))
                {
                    res += qchar + getStringValue(i, dob) + qchar + sep;
                }
            }
            res += "\n";
        }
        return res;
    }

    //-----------------------------------------------------------------------------
    // generateFile
    //-----------------------------------------------------------------------------
    public void generateFile(JspWriter out)
    {
        // When the writer does not flush by itself, each row is flushed as soon as it has been
        // printed.
        boolean doFlush = !out.isAutoFlush();
        // Quote characters are printed only when qchar is non-empty, which matches the String
        // version, where an empty qchar adds nothing.
        boolean doQuote = qchar.length() > 0;
        DataObject dob = null;
        byte mybytes[] = null;
        list.setToStart();

        try
        {
            // The titles row is flushed before any data row is written.
            addTitlesRow(out);

            out.flush();
            while (list.hasMoreElements())
            {
                dob = list.nextDataObject();

                for (int i = 0; i < columnAttribs.size(); i++)
                {
                    if (notHidenColumn(i))
                    {
                        if (doQuote)
                            out.print(qchar);

                        out.print( getStringValue(i, dob) );

                        if (doQuote)
                            out.print(qchar);

                        out.print(sep);
                    }
                }
                out.newLine();
                if (doFlush)
                    out.flush();
            }
            out.flush();
        }
        catch (IOException ex)
        {
        }
    }

    //-----------------------------------------------------------------------------
    // AddTitlesRow
    //-----------------------------------------------------------------------------
    private void addTitlesRow(JspWriter out)
    {
        // sep starts as "," and setOptions only replaces it with a non-empty string, so charAt(0)
        // always has a character to read. Only that first character is searched for and replaced.
        char sepChar = sep.charAt(0);
        byte mybytes[] = null;

        if (columnAttribs != null)
        {
            try
            {
                for (int i = 0; i < columnAttribs.size(); i++)
                {
                    if (notHidenColumn(i))
                    {
                        String title = columnAttribs.getTitle(i);
                        // A separator inside a title becomes '_', so a title never splits into
                        // extra fields; titles are not wrapped in qchar even when it is set.
                        if (title.indexOf(sepChar) != -1)
                            title = title.replace(sepChar, '_');

                        out.print(title);
                        out.print(sep);
                    }
                }
                out.newLine();
            }
            catch (IOException ex)
            {
            }
        }
    }

    //-----------------------------------------------------------------------------
    // AddTitlesRow
    //-----------------------------------------------------------------------------
    private String addTitlesRow()
    {
        String res = "";
        char sepChar = sep.charAt(0);

        if (columnAttribs != null)
        {
            for (int i = 0; i < columnAttribs.size(); i++)
            {
                if (notHidenColumn(i))
                {
                    String title = columnAttribs.getTitle(i);
                    if (title.indexOf(sepChar) != -1)
                        title = title.replace(sepChar, '_');

                    res += title + sep;
                }
            }
        }
        return res;
    }

    //-----------------------------------------------------------------------------
    // GetStringValue
    //-----------------------------------------------------------------------------
    protected String getStringValue(int col, DataObject dob)
    {
        String val = null;
        char sepChar = sep.charAt(0);
        boolean doQuote = qchar.length() > 0;

        // Only type 5 columns are decoded through getDeCodeValues. Every other type is written as
        // the raw stored string, without the localized formatting of the base class.
        if (columnAttribs.getFieldType(col) == 5)
        {
            long lVal = dob.getLong(columnAttribs.getName(col));
            val = columnAttribs.getDeCodeValues(col, lVal);
        }
        else
        {
            val = dob.getString(columnAttribs.getName(col));
        }
        // A missing value becomes an empty cell here, where the base class would produce "&nbsp;".
        if (val == null)
            return "";

        // A value of exactly "NaN" is written as "N.A".
        if (val.equals("NaN"))
            val = "N.A";

        // Without a quote char, separators inside the value would break the
        // format of the file
        if (!doQuote && (val.indexOf(sepChar) != -1))
            val = val.replace(sepChar, '_');

        return val;
    }

}
