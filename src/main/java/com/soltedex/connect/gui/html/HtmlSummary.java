/*
 * Renders a single DataObject as a vertical HTML table. Each visible column becomes one row, with
 * the column title in a left-aligned name cell and the object's value in a value cell. Markup and
 * values come from the inherited HtmlBaseTable helpers. Those helpers work from column attributes
 * that are either supplied or built from the object.
 */
package com.soltedex.connect.gui.html;

import com.soltedex.connect.common.db.DataObject;

public class HtmlSummary extends HtmlBaseTable
{
    private DataObject dob = null;

    public HtmlSummary(DataObject i_dob)
    {
        dob = i_dob;
        columnAttribs = createDefaultColumnAttribs(dob);
    }

     public HtmlSummary(DataObject i_dob, TableColumnAttrbs i_attribs)
    {
        super(i_attribs);
        dob = i_dob;
    }

    /**
     * Renders with a temporary column selection, then puts back the previous columnsToDisplay so
     * later getHTML() calls keep the old setting.
     */
    public String getHTML(long i_columnsToDisplay)
    {
        long saveColumn = columnsToDisplay;
        setColumnsToDisplay(i_columnsToDisplay);
        String res = getHTML();
        columnsToDisplay = saveColumn;
        return res;
    }

     public String getHTML()
    {
        String res = "";
        if (dob == null) return res;
        dob.size();
        for (int i=0; i<columnAttribs.size();i++)
        {
            if (notHidenColumn(i))
            {
                alternateColorRowIndex++;
                res += addNewRow(i);
                res += addNameColumn(i);
                res += addNewColumn(1,i);
                res += addValue(1,i,dob);
                res += addEndColumn(1,i);
                res += addEndRow(1);
                res += "\n";
            }
        }
        return res;
    }

     /**
      * Builds the title cell. A header attribute supplies the surrounding markup, otherwise a
      * plain <TD> is used, and ALIGN=left is inserted when no ALIGN is present.
      */
     private String addNameColumn(int col)
    {
        String res = "";
        String htmlAttrib = null;
        String columnHtml = "";
        if (columnAttribs == null || !notHidenColumn(col)) return res;
        htmlAttrib = columnAttribs.getHeaderAttrib(col);
        if (htmlAttrib != null) columnHtml = leftOfValue(htmlAttrib);
        else    columnHtml = "<TD>";
        if (!isExist(columnHtml," ALIGN"))
        {
            columnHtml = cutLeftTag(columnHtml,"TD");
            columnHtml = "<TD ALIGN=left" + columnHtml;
        }
        columnHtml += columnAttribs.getTitle(col);
        if (htmlAttrib != null) columnHtml += rightOfValue(htmlAttrib);
        else    columnHtml += "</TD>";
        res += columnHtml;
        return res;
    }
}
