package com.soltedex.connect.gui.admin2;

import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.gui.lib.GoEvent;
import com.soltedex.connect.gui.lib.UIEvent;

import java.util.StringTokenizer;

public class EditLinkOverviewEvent
	extends UIEvent
	implements GoEvent
{
	 

	/**
	 *	Fire this event.
	 *
	 *	@param	msg_index	The index of the message.
	 *	@param	body_index	The index of the message body.
	 *	@param	link_index	The index of the link.
	 *	@return				The URI to which the user should be redirected.
	 */
	 
	public String fireEvent(int msg_index, int body_index, int link_index) 
	{
		// Message and body indexes are packed into param1 as "msg$body"; for example 3, 1, 7 gives
		// param1 "3$1" and param2 7.
		return super.fireEvent( msg_index + "$" + body_index,  link_index );
	}
	 
 		
	 
	public int getBodyIndex() {
		String str = getParam1();
	    String p = null;
	    String temp=null;
	    String val = "";
		String res = "";
		
		// The second token of "msg$body" is the body index; for "3$1" this returns 1.
		StringTokenizer tokenizer = new StringTokenizer( str, "$", false ) ;
			   
	    
		if( tokenizer.hasMoreTokens() ) {
				
				temp = tokenizer.nextToken();
		}
		
		if( tokenizer.hasMoreTokens() ) {
				p = tokenizer.nextToken();
				Debug.CE.println("value of p in getBodyIndex() " + p );
		}
	
	 return Integer.parseInt(p);
	 
	}
	
	 
	public int getLinkIndex() 
	{
		return getParam2AsInt();
	}
 	
	 
	public int getMsgIndex() 
	{
		
		String str = getParam1();
	    String p = null;
	    String val = "";
		String res = "";
		
		// The first token of "msg$body" is the message index; for "3$1" this returns 3.
		StringTokenizer tokenizer = new StringTokenizer( str, "$", false ) ;
			   
	    
		
		if( tokenizer.hasMoreTokens() ) {
				p = tokenizer.nextToken();
		}
		
		return Integer.parseInt(p);
	}
 	
	 
	public String getNextPage()
	{
		return "editLinkOverview.jsp";
	}

	 
	public void setNextPage( String nextPage )
	{
		setParam1( nextPage );
	}

	 
	public void process()
	{
		getPage().processEvent( this );
	}
}
