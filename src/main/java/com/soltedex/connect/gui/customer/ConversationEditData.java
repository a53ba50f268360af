/*
 * Holds the conversation being edited for the session, together with a flag that starts false, and
 * turns the conversation's lists into form text and back. Forward addresses appear one per line
 * and are read back by splitting on whitespace. Receiver names are stored as one ';'-joined string
 * and exposed as a list.
 */
package com.soltedex.connect.gui.customer;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.conversation.Conversation;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.StringTokenizer;

import org.apache.commons.lang.StringUtils;
import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;

@Name("ConversationEditData")
@Scope(ScopeType.SESSION)
public class ConversationEditData implements Serializable
{
    private Conversation conversation;
    private Boolean overrideGlobalParameters = false;   
    
    public Conversation getConversation()
    {
        return conversation;
    }

    public void setConversation(Conversation conversation)
    {
        this.conversation = conversation;
    }
    
    public Boolean getOverrideGlobalParameters()
    {
        return overrideGlobalParameters;
    }

    public void setOverrideGlobalParameters(Boolean overrideGlobalParameters)
    {
        this.overrideGlobalParameters = overrideGlobalParameters;
    }
    
    /**
     * Newline-joined so each address shows on its own line; empty text when no conversation is
     * set.
     */
    public String getForwardAddresses()
    {
        return (null != conversation) 
            ? StringUtils.join(conversation.getForwardAddress().toList(), "\n") : "";
    }

    /**
     * Null or blank input leaves the existing addresses unchanged. Otherwise the text is split on
     * StringTokenizer's default whitespace delimiters, so "a b\nc" gives three entries.
     */
    public void setForwardAddresses(String addresses)
    {
        if(null != addresses && addresses.trim().length() > 0)
        {
            VArray list = new VArray();
            StringTokenizer tk = new StringTokenizer(addresses);
            while (tk.hasMoreTokens())
            {
                list.addElement(tk.nextToken());
            }
            conversation.setForwardAddress(list);
        }
    }
    
    /**
     * Splits the stored string on ';', so "a;b" gives ["a", "b"]. Arrays.asList returns a
     * fixed-size list, and a missing conversation or empty string yields an empty list.
     */
    public List<String> getSelectedReceiverNames()
    {
    	if( null != conversation)
    	{
	        String receivers = conversation.getReceiverName();
	        if( receivers != null && receivers.length() > 0 ){
	        	return Arrays.asList(receivers.split(";"));
	        }
	        
    	}
		return Collections.emptyList();
    }

    /**
     * A null list keeps the current receivers. Otherwise the names are joined with ';', the
     * reverse of getSelectedReceiverNames.
     */
    public void setSelectedReceiverNames(List<String> selectedReceiverNames)
    {
		if ( null != selectedReceiverNames)
		{
			conversation.setReceiverName(StringUtils.join(selectedReceiverNames, ";"));
		}
    }
}
