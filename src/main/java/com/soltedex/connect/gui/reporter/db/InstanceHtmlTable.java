/*
 * Renders an instances log as HTML one row per getRowHTML call, reading the next data object from
 * an InstancesLogDataList. A conversation row becomes a header row with an arrow linking to
 * convUrl plus the conversation id, shown down when the display table marks it expanded; campaign,
 * interaction and instance rows are indented by type in their first column. The navigator, link
 * URL and display table are supplied by setters before rendering.
 */
package com.soltedex.connect.gui.reporter.db;

import com.soltedex.connect.common.bl.activity.ActivityView;
import com.soltedex.connect.common.bl.activity.ConversationView;
import com.soltedex.connect.common.bl.activity.ConversationViewMaster;
import com.soltedex.connect.common.db.DataList;
import com.soltedex.connect.common.db.DataObject;
import com.soltedex.connect.gui.html.HtmlTable;
import com.soltedex.connect.gui.html.TableColumnAttrbs;
import com.soltedex.connect.gui.reporter.ReportNavigator;
import com.soltedex.connect.gui.reporter.SystemInstancesReport;

import java.util.Hashtable;

public class InstanceHtmlTable extends HtmlTable
{
	private ReportNavigator navigator;
	private String convUrl;
	
	public static final long EXPANDED = 0x01;
	public static final long SHOWING = 0x02;	
	private Hashtable convDisplayTable;
	
	public InstanceHtmlTable( DataList i_dataList, TableColumnAttrbs i_attribs )
	{
		super( i_dataList, i_attribs );
	}
	public void setNavigator( ReportNavigator nav )
	{
		navigator = nav;
	}
	
	public void setConversationLinkUrl( String url )
	{
		convUrl = url;
	}
	
	public void setConversationDisplayTable( Hashtable cTable )
	{
		convDisplayTable = cTable;
	}	
	
	/**
	 * Each call consumes one data object and bumps the row number; it returns null once the list
	 * is exhausted, so callers loop until null.
	 */
	public String getRowHTML()
	{
		String res = "";
		DataObject dob = null;

		DataList list = getList();
		int rowNum = getRowNum();
		if ( list.hasMoreElements() )
		{
			rowNum++;
			setRowNum( rowNum );

			dob = list.nextDataObject();

			res += addNewRow( rowNum );
			
			// "row type" decides the layout and "ID" must hold a Long, as it is cast directly.
			Object row_type = dob.getObject( "row type" );
			Long id = (Long)dob.getObject( "ID" );
			// if a conversation then has exception of having an arrow to show / hide details
			if ( row_type.equals( InstancesLogDataList.CONVERSATION ) == true )
			{
				// The row opened by addNewRow is closed with one blank cell spanning 10 columns
				// before a new row is opened for the conversation header.
				res += "<td colspan=10 class=TableData>&nbsp; </td></tr>";
				res += "<tr>";
				
				res += addNewColumn( rowNum, 0 );
				// The cast requires the list to be an InstancesLogDataList, whose view master maps
				// the id to its activity view.
				ConversationViewMaster convViewMaster = ((InstancesLogDataList)list).getConversationViewMaster();
				ActivityView view = convViewMaster.lookupChild( id );
				// Up arrow by default; down only when the view is a ConversationView and the
				// display table reports this id as expanded.
				String src = "../../images/detail/up_arrow.gif";
				if ( view instanceof ConversationView )
				{
					ConversationView v = (ConversationView)view;
					if ( SystemInstancesReport.getExpandStatus( convDisplayTable, id.longValue() ) == true )
					{
						src = "../../images/detail/down_arrow.gif";
					}
					else
					{
						src = "../../images/detail/up_arrow.gif";
					}
				}
				// The link is convUrl followed directly by the id digits.
				res += "<a href=\""+convUrl+id+"\">";
				res += "<img src=\""+src+"\" name=\"elOneArrow\"  align=absmiddle border=0>";
				res += "</a>";
				res += "<b>" + addValue( rowNum, 0, dob ) + "</b>" + addEndColumn( rowNum, 0 );
				
				// add dummy &nbsp columns for number of conversation columns left
				for ( int i = 1; i < columnAttribs.size(); i++ )
				{
					// Fills every remaining column with a space, hidden ones included, unlike
					// normal rows, which skip hidden columns.
					res += addNewColumn( rowNum, i ) + "&nbsp" + addEndColumn( rowNum, i );
				}
				
				res += addEndRow( rowNum ) + "\n";
				return res;
			}
			
			// Only columns not hidden are written; the first is indented by 3, 6 or 9 spaces for
			// campaign, interaction or instance rows to show their nesting.
			for ( int i = 0; i < columnAttribs.size(); i++ )
			{
				if ( notHidenColumn( i ) )
				{
					res += addNewColumn( rowNum, i );
					if ( i == 0 )
					{
						if ( row_type.equals( InstancesLogDataList.CAMPAIGN ) == true )
						{
							res += "&nbsp" + "&nbsp" + "&nbsp";
						}
						else if ( row_type.equals( InstancesLogDataList.INTERACTION ) == true )
						{
							res += "&nbsp" + "&nbsp" + "&nbsp" + "&nbsp" + "&nbsp" + "&nbsp";
						}
						else if ( row_type.equals( InstancesLogDataList.INSTANCE ) == true )
						{
							res += "&nbsp" + "&nbsp" + "&nbsp" + "&nbsp" + "&nbsp" + "&nbsp" + "&nbsp" + "&nbsp" + "&nbsp";
						}
					}
					
					res += addValue( rowNum, i, dob );
					res += addEndColumn( rowNum, i );
				}
			}
			res += addEndRow( rowNum );
			res += "\n";
		}
		else
			res = null;

		return res;
	}
}
