package com.soltedex.connect.server.receiver;

import com.solritra.common.regexp.MatchResult;
import com.solritra.common.regexp.Matcher;
import com.solritra.common.regexp.MatcherException;
import com.soltedex.connect.common.lib.Debug;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * This class contains details for specific status codes.
 * Each status is coded with the pattern: X.Y.Z.
 * For every one of these codes, there is a short description.
 * The {@link #determineBounceCode} method checks if an error string
 * matches some of the registered keyword expressions and returns
 * the bounce code registered for it. The keyword / code mappings are
 * registered through {@link #parseBounceCodes}.
 */
public class DSNStatusMapper implements Serializable
{
	private static final long serialVersionUID = -98238483278472873L;
	/**
	 * Static table of status-code templates; "X" stands for the class digit and is replaced with 4
	 * and 5 in getDSNCodesForReporting.
	 */
	private static Map<String,String> codes = new ConcurrentHashMap<String, String>();
	

	
	static
	{
		codes.put("X.0.0", "Other undefined Status");
		codes.put("X.1.0", "Other address status");
		codes.put("X.1.1", "Bad destination mailbox address");
		codes.put("X.1.2", "Bad destination system address");
		codes.put("X.1.3", "Bad destination mailbox address syntax");
		codes.put("X.1.4", "Destination mailbox address ambiguous");
		codes.put("X.1.5", "Destination address valid");
		codes.put("X.1.6", "Destination mailbox has moved, No forwarding address");
		codes.put("X.1.7", "Bad sender's mailbox address syntax");
		codes.put("X.1.8", "Bad sender's system address");
		codes.put("X.2.0", "Other or undefined mailbox status");
		codes.put("X.2.1", "Mailbox disabled, not accepting messages");
		codes.put("X.2.2", "Mailbox full");
		codes.put("X.2.3", "Message length exceeds administrative limit");
		codes.put("X.2.4", "Mailing list expansion problem");
		codes.put("X.3.0", "Other or undefined mail system status");
		codes.put("X.3.1", "Mail system full");
		codes.put("X.3.2", "System not accepting network messages");
		codes.put("X.3.3", "System not capable of selected features");
		codes.put("X.3.4", "Message too big for system");
		codes.put("X.3.5", "System incorrectly configured");
		codes.put("X.4.0", "Other or undefined network or routing status");
		codes.put("X.4.1", "No answer from host");
		codes.put("X.4.2", "Bad connection");
		codes.put("X.4.3", "Directory server failure");
		codes.put("X.4.4", "Unable to route");
		codes.put("X.4.5", "Mail system congestion");
		codes.put("X.4.6", "Routing loop detected");
		codes.put("X.4.7", "Delivery time expired");
		codes.put("X.5.0", "Other or undefined protocol status");
		codes.put("X.5.1", "Invalid command");
		codes.put("X.5.2", "Syntax error");
		codes.put("X.5.3", "Too many recipients");
		codes.put("X.5.4", "Invalid command arguments");
		codes.put("X.5.5", "Wrong protocol version");
		codes.put("X.6.0", "Other or undefined media error");
		codes.put("X.6.1", "Media not supported");
		codes.put("X.6.2", "Conversion required and prohibited");
		codes.put("X.6.3", "Conversion required but not supported");
		codes.put("X.6.4", "Conversion with loss performed");
		codes.put("X.6.5", "Conversion Failed");
		codes.put("X.7.0", "Other or undefined security status");
		codes.put("X.7.1", "Delivery not authorized, message refused");
		codes.put("X.7.2", "Mailing list expansion prohibited");
		codes.put("X.7.3", "Security conversion required but not possible");
		codes.put("X.7.4", "Security features not supported");
		codes.put("X.7.5", "Cryptographic failure");
		codes.put("X.7.6", "Cryptographic algorithm not supported");
		codes.put("X.7.7", "Message integrity failure");

		// Assigned last in the static block, so the singleton exists before any static access
		// returns it.
		instance = new DSNStatusMapper();
	}

	

	/**
	 * Keyword pattern to bounce code, filled by parseBounceCodes; it may also be replaced
	 * wholesale through setKeywordCodeMappings.
	 */
	protected Map<String, String> keywordCodeMappings = new ConcurrentHashMap<String, String>();

	/**
	 * Determines if a string matches one of the registered error messages.
	 * If it found a match, it returns the correspondent code, otherwise null.
	 */
	String determineBounceCode(String matchedString)
	{
		Debug.MRVV.println("DSNStatusMapper: determining bounce code for: " + matchedString);
		
		if (null != matchedString)
		{
			Debug.MRVV.println("DSNStatusMapper: currently registered codes: " + keywordCodeMappings.toString());
			
			// Iteration order of the map decides the winner when several keywords match; the first
			// hit is returned.
			for (String key : keywordCodeMappings.keySet())
	        {
				String code = keywordCodeMappings.get(key);

	            Matcher matcher = null;
	            try
	            {
	                // Each key is compiled again on every call; a key that is not a valid pattern
	                // turns into a RuntimeException here rather than being skipped.
	                matcher = new Matcher(key);
	            }
	            catch (MatcherException e)
	            {
	                throw new RuntimeException(e);
	            }
	            
	            if (matcher.matched(matchedString) != null)
	            {
	            	Debug.MRVV.println("DSNStatusMapper: found bounce code: " + code + " for: " + matchedString);
	            	return code;
	            	
	            }
	        }
		}
		Debug.MRVV.println("DSNStatusMapper: bounce code NOT found for: " + matchedString);
		return null;
		
	}

	/**
	 * Returns the currently used keywords / corresponding code mappings.
	 * @return the keywordCodeMappings
	 * @see #setKeywordCodeMappings
	 */
	public Map<String, String> getKeywordCodeMappings() 
	{
		return keywordCodeMappings;
	}

	/**
	 * Sets the currently used keywords / corresponding code mappings.
	 * @param keywordCodeMappings
	 * @see #getKeywordCodeMappings()
	 */
	public void setKeywordCodeMappings(Map<String, String> keywordCodeMappings)
	{
		this.keywordCodeMappings = keywordCodeMappings;
	}

	
	/**
	 * The input expression has the form key1|key2|...|keyN, where each key
	 * represents:
	 * 1) either a word / sequence of words / regular expression
	 * 2) or a word / sequence of words / regular expression, followed by
	 * a mapping between that word and its correspondent bounce status code.
	 * @return A String containing the same words as the ones parsed, but stripped from the
	 *         mapping details. The intermediary '|' (vertical bar) sign separates each keyword.
	 */
	public String parseBounceCodes(String fExp)
	{
		if (null == fExp)
		{
			return null;
		}
		
		Debug.MRVV.println("DSNStatusMapper: parsing bounce codes for expression: " + fExp);
		List<String> strippedKeywords = new ArrayList<String>();
		try
		{
			// Mask '|' inside parentheses so that the split below only separates keywords
			int pos = findGroupedBar(fExp);
			while (pos >= 0)
			{
				// The placeholder has no '|' in it, so each replacement makes progress and the
				// loop ends.
				fExp = fExp.substring(0, pos) + "--$$pipe_tag$$--" + fExp.substring(pos + 1);
				pos = findGroupedBar(fExp);
			}
			
			String[] keywords = fExp.split("\\|");
			for (String nextElem : keywords)
			{
				
				nextElem = nextElem.replaceAll("--\\$\\$pipe_tag\\$\\$--", "|");
				
				
				// Greedy: in "a<code=5.1.1>" group 1 is "<code=5.1.1>" and group 2 is "5.1.1".
				Matcher m = new  Matcher("(<code=(.*)>)");
				
				MatchResult mr = m.matched(nextElem);
				
				String strippedKeyword = nextElem;
				if (null != mr)
				{
					String codeData = mr.group(2);
					// An empty or blank code leaves the keyword unmapped and keeps the "<code=>"
					// text in the returned expression.
					if (null != codeData && codeData.trim().length() > 0)
					{
						strippedKeyword = nextElem.replace(mr.group(1), "");
						
						// Adds to the existing mappings; a keyword parsed again overwrites its
						// earlier code.
						keywordCodeMappings.put(strippedKeyword, codeData);
						Debug.MRVV.println("DSNStatusMapper: added bounce codes " + codeData + " for keyword: " + strippedKeyword);
					}
				}
				strippedKeywords.add(strippedKeyword);
			}
		}
		catch (MatcherException e)
		{
			throw new RuntimeException(e);
		}
		
		// Returns null when there are no keywords; for example "a<code=5.1.1>|b" returns "a|b".
		String s = null;
		if (strippedKeywords.size() > 0)
		{
			s = "";
			for (int i = 0; i < strippedKeywords.size() - 1; i++)
			{
				s += strippedKeywords.get(i) + "|";
			}
			s += strippedKeywords.get(strippedKeywords.size() - 1);
		}
		return s;
	}
	
	/**
	 * Returns the index of the first '|' that lies inside parentheses, or -1 if there is none.
	 */
	private static int findGroupedBar(String exp)
	{
		int depth = 0;
		for (int i = 0; i < exp.length(); i++)
		{
			char c = exp.charAt(i);
			if (c == '(')
			{
				depth++;
			}
			else if (c == ')')
			{
				if (depth > 0)
				{
					depth--;
				}
			}
			else if (c == '|' && depth > 0)
			{
				return i;
			}
		}
		return -1;
	}
	
	public static DSNStatusMapper getInstance()
	{
		return instance;
	}
	
	/**
	 * Deserialization always yields the shared singleton; readObject first merges the mappings it
	 * read into that instance.
	 */
	protected Object readResolve() {
		return instance;
	}

    private void readObject(ObjectInputStream in)
    throws IOException, ClassNotFoundException {
        in.defaultReadObject();
        
        instance.getKeywordCodeMappings().putAll(getKeywordCodeMappings());
    }
    
    /**
     * Returns the map of DSN failure status codes and respected 
     * reasons used for bounce notification reporting.  
     * 
     * @return - a map of &lt;dsn code, reason&gt;
     */
    public Map<String, String> getDSNCodesForReporting() {
    	Map<String, String> result = new HashMap<String, String>();
    	for (Map.Entry<String, String> pair : codes.entrySet()) {
    		String key = pair.getKey();
    		String value = pair.getValue();
    		// Each template gives two keys, for example "X.2.2" becomes "4.2.2" and "5.2.2", both
    		// with the same reason.
    		result.put(key.replace('X', '4'), value);
    		result.put(key.replace('X', '5'), value);
		}
        return result;
    }
    
    private DSNStatusMapper() {
	}
    
    private static DSNStatusMapper instance;
}
