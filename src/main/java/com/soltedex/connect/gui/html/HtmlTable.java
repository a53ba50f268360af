/*
 * Renders a DataList as an HTML table: a header row of sortable titles, then one row per
 * DataObject. Output can come three ways: as one string from getHTML, row by row through
 * getHeaderHTML, hasMoreRows and getRowHTML, or streamed to a JspWriter by generateFile. Every
 * path reads rows from the same list cursor and shares rowNum, the row colour index and the last
 * group value. An optional additional-dimension column is kept out of the normal cells. When its
 * value changes, it is shown as a group heading row, which restarts the alternating row colours.
 * Date columns of a MsgAggTimeDataList can be shown as week or month labels.
 */
package com.soltedex.connect.gui.html;

import com.solritra.common.logging.Errors;
import com.soltedex.connect.common.db.DataList;
import com.soltedex.connect.common.db.DataObject;
import com.soltedex.connect.gui.lib.Localizer;
import com.soltedex.connect.gui.reporter.db.MsgAggTimeDataList;

import java.io.IOException;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import javax.servlet.jsp.JspWriter;

public class HtmlTable extends HtmlBaseTable
{
    private DataList list = null;
    /**
     * Last group value shown by addAdditionalDimensionRow; a heading is written whenever the
     * current row's value differs from it.
     */
    private String prev3DValue = "";
    /**
     * Cached count of visible columns; -1 means it has not been counted yet.
     */
    private int numOfDisplayedColumns = -1;
    private int rowNum=0;
    private Locale locale = Localizer.getBrowserLocale();

    public HtmlTable(DataList i_dataList)
    {
        list = i_dataList;
        columnAttribs = createDefaultColumnAttribs(list.getFirst());
    }

    public HtmlTable(DataList i_dataList, TableColumnAttrbs i_attribs)
    {
        super(i_attribs);
        list = i_dataList;
    }
    
    protected DataList getList()
    {
        return list;
    }
    
    protected void setRowNum(int new_num){
        rowNum = new_num;
    }
    
    protected int getRowNum(){
        return rowNum;
    }

    /**
     * Must run before rows are read: it rewinds the list and sets rowNum to -1 so the first
     * getRowHTML call produces row 0.
     */
    public String getHeaderHTML()
    {
        list.setToStart();
        alternateColorRowIndex=0;
        rowNum=-1;
        return addTitlesRow();
    }

    public boolean hasMoreRows()
    {
        return list.hasMoreElements();
    }

    /**
     * Returns null once the list is exhausted, so callers check hasMoreRows first, as getHTML
     * does.
     */
    public String getRowHTML()
    {
        String res = "";
        DataObject dob = null;
        if (list.hasMoreElements())
        {
            rowNum++;
            dob = list.nextDataObject();
            res += addAdditionalDimensionRow(rowNum, dob);
            alternateColorRowIndex++;
            res += addNewRow(rowNum);
            for (int i=0; i<columnAttribs.size();i++)
            {
                if (notHidenColumn(i))
                {
                    res += addNewColumn(rowNum,i);
                    res += addValue(rowNum,i,dob);
                    res += addEndColumn(rowNum,i);
                }
            }
            res += addEndRow(rowNum);
            res += "\n";
        }
        else    res = null;
        return res;
    }

    public String getHTML()
    {
        String res = null;

        res = getHeaderHTML();
        while (hasMoreRows()) 
            res += getRowHTML();

        return res;
    }

    /**
     * The additional-dimension column is shown only as group heading rows, never as an ordinary
     * cell, header or column count.
     */
    protected boolean notHidenColumn(int col)
    {
        if (col == columnAttribs.getAdditionalDimensionColumn())
            return false;
        
        return super.notHidenColumn(col);
    }
    
    /**
     * Builds the header row with a default row colour when no header row attribute is set. Each
     * visible title links to the sort URL with its column index, and the order parameter is chosen
     * so that clicking the current sort column flips its direction.
     */
    private String addTitlesRow()
    {
        String res="";
        String htmlAttrib = null;
        String htmlRowAttrib = null;
        String columnHtml = "";
        if (columnAttribs == null) return res;
        htmlRowAttrib = columnAttribs.getHeaderRowAttrib();
        if (htmlRowAttrib != null) res = leftOfValue(htmlRowAttrib);
        else    res="<TR BGCOLOR=\"#A2BAE1\">";
        String headerURL = columnAttribs.getSortLink();
        for (int i=0; i<columnAttribs.size();i++)
        {
            if (notHidenColumn(i))
            {
                htmlAttrib = columnAttribs.getHeaderAttrib(i);
                if (htmlAttrib != null) columnHtml = leftOfValue(htmlAttrib);
                else    columnHtml = "<TD ALIGN=left>";
                if (!isExist(columnHtml," ALIGN"))
                {
                    columnHtml = cutLeftTag(columnHtml,"TD");
                    columnHtml = "<TD ALIGN=left" + columnHtml;
                }
                if (headerURL != null)
                {
                   columnHtml += "<A HREF=\"" + escapeHtml(headerURL) + "&sort=" + i;
                   // For the current sort column, order=0 is sent when getSortOrder() is true and
                   // order=1 otherwise, and nothing is added if the query has no order parameter.
                   // Every other column asks for order=1. Example: column 2 sorted with
                   // getSortOrder() true links with &sort=2&order=0.
                   if (columnAttribs.isQueryParamExist("sort") && i == columnAttribs.getSortColNum())
                   {
                	   if(columnAttribs.isQueryParamExist("order")) {
                    		if (columnAttribs.getSortOrder()) 	
                    			columnHtml += "&order=0";
                    		else
                    			columnHtml += "&order=1";
                    	}
                   } else {
                   	columnHtml += "&order=1";
                   }
                   columnHtml += "\">" + columnAttribs.getTitle(i) +"</A>";

                      
                }
                else	{   
                        columnHtml += columnAttribs.getTitle(i) +"</A>";
                }
                                
                if (htmlAttrib != null) columnHtml += rightOfValue(htmlAttrib);
                else    columnHtml += "</TD>";
                res += columnHtml;
            }
        }
        if (htmlRowAttrib != null) res += rightOfValue(htmlRowAttrib);
        else    res += "</TR>";
        return res;
    }

    /**
     * A null group value is logged and treated as empty. Because prev3DValue starts empty, the
     * first non-empty value always produces a heading.
     */
    private String addAdditionalDimensionRow(int row, DataObject dob)
    {
        String res = "";
        int additionalDimensionColumn = columnAttribs.getAdditionalDimensionColumn();
        if (additionalDimensionColumn < 0) return "";
        String newValue = getStringValue(additionalDimensionColumn, dob);
        if (newValue == null) 
        {
            newValue = "";
            Errors.println(columnAttribs.getName(additionalDimensionColumn) + 
                "was not found!");
        }
        if (!newValue.equals(prev3DValue))
        {
            // Each group restarts the alternating row colours.
            alternateColorRowIndex = 0;
            String attrib = columnAttribs.getAdditionalDimensionAttrib();
            if (attrib != null)
            {
                res = leftOfValue(attrib) + escapeHtml(newValue) + rightOfValue(attrib);
                // A custom attribute that holds no row tag is wrapped in <tr> so the heading stays
                // a table row.
                if (!isExist(res,"tr")) res = "<tr>" + res +"</tr>";
            }
            else
            {
                res = "<TR><TD>" + escapeHtml(newValue) + "</TD></TR>";
            }
            // A spacer row goes before each heading, except when the previous group value was
            // empty, as it is before the first group.
            if (!prev3DValue.equals("")) res = addHR() + res;
            prev3DValue = newValue;
        }
        return res;
    }

    /**
     * Escapes the five HTML-special characters so values and the sort URL can go into text and
     * into double-quoted attributes.
     */
    private static String escapeHtml(String s)
    {
        StringBuilder sb = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++)
        {
            char c = s.charAt(i);
            switch (c)
            {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * Spacer row whose single cell spans all visible columns.
     */
    protected String addHR()
    {
        return "<tr bgcolor=white> <td colspan="+ countColumnsToDisplay() +
            " align=center>&nbsp;</td></tr>";
    }

    /**
     * Counts once, on the first call, and reuses the cached total afterwards, so later changes to
     * hidden columns are not counted.
     */
    private int countColumnsToDisplay()
    {
        if (numOfDisplayedColumns < 0)
        {
            numOfDisplayedColumns = 0;
            for (int i=0; i<columnAttribs.size();i++)
            {
                if (notHidenColumn(i)) numOfDisplayedColumns++;
            }
        }
        return numOfDisplayedColumns;
    }

    protected String getStringValue(int col, DataObject dob)
    {
        String val = "";
        long lVal = 0;
        double dVal = 0;
        Date dateVal = null;
        NumberFormat form = null;
        String colName = columnAttribs.getName(col);
        int type = columnAttribs.getFieldType(col);
        
        switch (type)
        { 
            case 6: // date column
                dateVal = dob.getDate(colName);
                // Week and month labels apply only to lists aggregated by time; type 3 and type 4
                // are marked weekly and monthly, and every other case uses the base formatting.
                if (list instanceof MsgAggTimeDataList)
                {
                    MsgAggTimeDataList mlist = (MsgAggTimeDataList)list;
                    int type1 = mlist.getTimeParam();
                
                    if (type1 == 3) // weekly aggregation
                    {
                        val = "Week:";
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(dateVal);
                        // The week number follows the default Calendar's week rules, while the
                        // month name and year use the browser locale, giving labels such as Week:2
                        // followed by the month and year.
                        int week = cal.get(Calendar.WEEK_OF_MONTH);
                        val += String.valueOf(week) + " ";
                        SimpleDateFormat df = new SimpleDateFormat("MMMM yyyy", locale);
                        val += df.format(dateVal);
                    }
                    else if (type1 == 4) // monthly aggregation
                    {
                        Calendar cal = Calendar.getInstance();
                        cal.setTime(dateVal);
                        SimpleDateFormat df = new SimpleDateFormat("MMMM yyyy", locale);
                        val = df.format(dateVal);
                    }
                    else
                        val = super.getStringValue(col, dob);
                }
                else 
                    val = super.getStringValue(col, dob);
                break;
            default:
                val = super.getStringValue(col, dob);
        }
        return val;
    }
    
    
   
    /**
     * Streams the same table as getHTML, wrapped in form, html, body and table tags, writing each
     * row's pieces straight to the writer.
     */
    public void generateFile(JspWriter out)
    {
        // A writer that is not auto-flushing is flushed after each row so rows reach the client as
        // they are produced.
        boolean doFlush = !out.isAutoFlush();
        DataObject dob = null;
        byte [] mybytes = null;
        
        try 
        {
            
            out.println("<form accept-charset=\"UTF-8\">");
            out.println("<html><body>");
            out.println("<table border=1 frame=box rules=cols BORDERCOLOR=\"#A2BAE1\" BGCOLOR=\"#DFE6F6\" CELLSPACING=1 CELLPADDING=3>");
            out.print(getHeaderHTML());
            out.flush();
            // Set after the header is written, so the alternate colours apply only to the data
            // rows.
            columnAttribs.setAlternateLineColors("#F3F6F7","#DFE6F6");
            while (list.hasMoreElements())
            {
                rowNum++;
                dob = list.nextDataObject();
                out.print(addAdditionalDimensionRow(rowNum, dob));
                alternateColorRowIndex++;
                out.print(addNewRow(rowNum));
                for (int i=0; i<columnAttribs.size();i++)
                {
                    if (notHidenColumn(i))
                    {
                        out.print(addNewColumn(rowNum,i));
                        out.print(addValue(rowNum,i,dob));
                        out.print(addEndColumn(rowNum, i));
                    }
                }
                out.println(addEndRow(rowNum));
                if (doFlush) out.flush();
            }
            out.println("</table></body></html></form>");
            out.flush();

        } catch (IOException e) 
        {
        }
    }
}
