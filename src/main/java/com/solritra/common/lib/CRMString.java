package com.solritra.common.lib;

import java.io.Serializable;

/**
 * A piece of text found in a larger text, with the position where it starts and ends there, and
 * the string routines used to find such pieces: fields between marks (merge tags, merge fields,
 * attribute values), searches that skip quoted fields, case-blind searches.
 */
public class CRMString extends CRMObject implements Serializable
{
	private static final long serialVersionUID = 1L;

	/** the text */
	protected String text;
	/** where the text starts in the text it was found in */
	protected int index;
	/** where the text ends (exclusive) in the text it was found in */
	protected int endIndex;

	/** length of the marks found around the text, -1 when it was not found between marks */
	private int leftMarkLength = -1;
	private int rightMarkLength = -1;

	/**
	 * A text of its own: it starts at 0 and ends at its length.
	 */
	public CRMString(String text)
	{
		// A null text gets the end position 0, the same as its length().
		this(text, 0, (text == null) ? 0 : text.length());
	}

	/**
	 * @param text the text
	 * @param index where it starts in the text it was found in
	 * @param endIndex where it ends (exclusive)
	 */
	public CRMString(String text, int index, int endIndex)
	{
		// through setText, which subclasses such as URLLink extend
		setText(text);
		this.index = index;
		this.endIndex = endIndex;
	}

	public String getText()
	{
		return text;
	}

	/**
	 * Called from the constructor: an override runs before its own class's field initializers, so
	 * it must not depend on them.
	 */
	protected void setText(String text)
	{
		this.text = text;
	}

	public int getPosition()
	{
		return index;
	}

	public int getEndPosition()
	{
		return endIndex;
	}

	/**
	 * @return the length of the text, 0 for no text
	 */
	public int length()
	{
		return (text == null) ? 0 : text.length();
	}

	/**
	 * @return the length of the left mark the text was found after
	 */
	public int getLeftMarkLength()
	{
		return leftMarkLength;
	}

	/**
	 * @return the length of the right mark the text was found before
	 */
	public int getRightMarkLength()
	{
		return rightMarkLength;
	}

	public String toString()
	{
		return text;
	}

	//==========================================================================
	// String routines
	//==========================================================================

	/**
	 * @return the first max characters of the text, or the text itself when it is not longer;
	 *         null stays null
	 */
	public static String truncate(String text, int max)
	{
		if (text == null || text.length() <= max)
		{
			return text;
		}
		// max must be 0 or more; a negative max makes substring throw.
		return text.substring(0, max);
	}

	/**
	 * Replaces every occurrence of a string, taken literally, by another.
	 */
	public static String replace(String text, String from, String to)
	{
		if (text == null || from == null || from.length() == 0)
		{
			return text;
		}
		StringBuffer sb = new StringBuffer();
		int last = 0;
		int i;
		// The search resumes after each replaced match, so matches never overlap and a to that
		// contains from is not replaced again: "aaa" with "aa" to "b" gives "ba".
		while ((i = text.indexOf(from, last)) >= 0)
		{
			sb.append(text, last, i).append(to);
			last = i + from.length();
		}
		sb.append(text.substring(last));
		return sb.toString();
	}

	/**
	 * Capitalizes each word (runs of letters and digits): its first letter upper case, the rest
	 * lower case. For example "very low" gives "Very Low".
	 */
	public static String capWords(String text)
	{
		if (text == null)
		{
			return null;
		}
		StringBuffer sb = new StringBuffer(text.length());
		boolean fWordStart = true;
		for (int i = 0; i < text.length(); i++)
		{
			char ch = text.charAt(i);
			// Any other character ends the word, and digits count as word starts: "3RD x-ray"
			// gives "3rd X-Ray".
			if (Character.isLetterOrDigit(ch))
			{
				sb.append(fWordStart ? Character.toUpperCase(ch) : Character.toLowerCase(ch));
				fWordStart = false;
			}
			else
			{
				sb.append(ch);
				fWordStart = true;
			}
		}
		return sb.toString();
	}

	/**
	 * @return the index of the first occurrence of find in text, ignoring case, or -1
	 */
	public static int indexOfIgnoreCase(String text, String find)
	{
		return indexOfIgnoreCase(text, find, 0);
	}

	private static int indexOfIgnoreCase(String text, String find, int start)
	{
		// A case-blind match char by char over the same length; an empty find matches at start,
		// and null text or find throws.
		for (int i = Math.max(start, 0); i + find.length() <= text.length(); i++)
		{
			if (text.regionMatches(true, i, find, 0, find.length()))
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Finds a string outside of fields: text from a fieldLeft to the next fieldRight (for example
	 * a quoted value) is skipped. With null field marks nothing is skipped.
	 *
	 * @return the index of the first occurrence of find at or after start that is not in a field,
	 *         or -1 (also when a field is not closed)
	 */
	public static int indexOutOfField(String text, String find, int start, String fieldLeft, String fieldRight)
	{
		return indexOutOfField(text, find, start, fieldLeft, fieldRight, false);
	}

	private static int indexOutOfField(String text, String find, int start, String fieldLeft, String fieldRight,
		boolean fIgnoreCase)
	{
		int i = Math.max(start, 0);
		while (i + find.length() <= text.length())
		{
			// find is tested before a field opening, so a find that starts with fieldLeft is found
			// at the opening itself.
			if (text.regionMatches(fIgnoreCase, i, find, 0, find.length()))
			{
				return i;
			}
			// An empty fieldLeft would match at every position and, with an empty fieldRight,
			// never move i; hence the length check.
			if (fieldLeft != null && fieldRight != null && fieldLeft.length() > 0
				&& text.regionMatches(fIgnoreCase, i, fieldLeft, 0, fieldLeft.length()))
			{
				int close = fIgnoreCase
					? indexOfIgnoreCase(text, fieldRight, i + fieldLeft.length())
					: text.indexOf(fieldRight, i + fieldLeft.length());
				if (close < 0)
				{
					// An unclosed field hides the rest of the text, so nothing after it is found.
					return -1;
				}
				// The search resumes after the closing mark: with " as both marks, ">" in a"b>">
				// is found at 5, not 3.
				i = close + fieldRight.length();
			}
			else
			{
				i++;
			}
		}
		return -1;
	}

	/**
	 * Finds the value of an attribute in a tag, for example the src of an img tag: the next left
	 * (the tag opening) at or after start, then middle (the attribute name) before the end of the
	 * tag, outside of fields.
	 *
	 * @param left the opening of the tag, for example "&lt;img"
	 * @param middle what comes just before the value, for example "src="
	 * @param right the end of the tag, for example "&gt;"
	 * @param start where to start looking
	 * @return the text from just after middle up to right, with its position; an empty text
	 *         positioned at the end of the tag when the tag has no such attribute; null when no
	 *         further complete tag is found
	 */
	public static CRMString parseField(String text, String left, String middle, String right, int start,
		String fieldLeft, String fieldRight)
	{
		// The tag opening is found case-sensitively and without skipping fields.
		int tag = text.indexOf(left, Math.max(start, 0));
		if (tag < 0)
		{
			return null;
		}
		int tagBody = tag + left.length();
		// Searching outside fields keeps a right mark inside a quoted value, such as the ">" in
		// alt=">", from ending the tag.
		int end = indexOutOfField(text, right, tagBody, fieldLeft, fieldRight);
		if (end < 0)
		{
			return null;
		}
		// Cutting the text at the tag end keeps middle from matching in a later tag; positions are
		// unchanged because only the tail is cut.
		int mid = indexOutOfField(text.substring(0, end), middle, tagBody, fieldLeft, fieldRight);
		if (mid < 0)
		{
			// An empty result at the tag end marks a tag without the attribute, where null marks
			// no tag.
			return new CRMString("", end, end);
		}
		int valueStart = mid + middle.length();
		// The value runs to the tag end: with "src=" in <img src="a.gif" width=3> it is "a.gif"
		// width=3, quotes and later attributes included.
		return new CRMString(text.substring(valueStart, end), valueStart, end);
	}

	/**
	 * Finds the text between the first left and the next right after it, ignoring case; right is
	 * searched outside of fields when field marks are given.
	 *
	 * @return the text between the marks, or null when they are not found
	 */
	public static String parseFieldIgnoreCase(String text, String left, String right, String fieldLeft,
		String fieldRight)
	{
		// left is found ignoring case but without skipping fields; only right skips them.
		int begin = indexOfIgnoreCase(text, left);
		if (begin < 0)
		{
			return null;
		}
		begin += left.length();
		int end = indexOutOfField(text, right, begin, fieldLeft, fieldRight, true);
		if (end < 0)
		{
			return null;
		}
		return text.substring(begin, end);
	}

	/**
	 * Finds every text between a left and a right mark, in the plain form (left, right) or the
	 * HTML encoded form (leftEnc, rightEnc) of the marks.
	 *
	 * @return the texts (Strings) in the order they are found
	 */
	public static VArray parseFields(String text, String left, String right, String leftEnc, String rightEnc)
	{
		VArray fields = parseFieldsLocation(text, left, right, leftEnc, rightEnc);
		VArray result = new VArray(fields.size());
		for (int i = 0; i < fields.size(); i++)
		{
			result.addElement(((CRMString) fields.elementAt(i)).getText());
		}
		return result;
	}

	/**
	 * Finds every text between a left and a right mark, in the plain form (left, right) or the
	 * HTML encoded form (leftEnc, rightEnc) of the marks. A left mark is closed by the next right
	 * mark of the same form; a left mark that is not closed ends the search.
	 *
	 * @return CRMStrings in position order, each with the position of its text and the lengths of
	 *         the marks around it
	 */
	public static VArray parseFieldsLocation(String text, String left, String right, String leftEnc,
		String rightEnc)
	{
		VArray result = new VArray();
		if (text == null)
		{
			return result;
		}
		int i = 0;
		while (true)
		{
			int plain = text.indexOf(left, i);
			// An empty leftEnc turns the encoded form off, since indexOf of "" would match at
			// every position.
			int enc = (leftEnc == null || leftEnc.length() == 0) ? -1 : text.indexOf(leftEnc, i);
			// When both forms start at the same place, the plain form wins.
			boolean fEncoded = enc >= 0 && (plain < 0 || enc < plain);
			int begin = fEncoded ? enc : plain;
			if (begin < 0)
			{
				break;
			}
			String leftMark = fEncoded ? leftEnc : left;
			String rightMark = fEncoded ? rightEnc : right;
			int textStart = begin + leftMark.length();
			// Marks do not nest here: "[" and "]" in "[a[b]c]" give the single field "a[b".
			int end = text.indexOf(rightMark, textStart);
			if (end < 0)
			{
				break;
			}
			// For example "x{{n}}" with "{{" and "}}" gives "n" from 3 to 4, with marks of length
			// 2 each.
			CRMString field = new CRMString(text.substring(textStart, end), textStart, end);
			field.leftMarkLength = leftMark.length();
			field.rightMarkLength = rightMark.length();
			result.addElement(field);
			// The search resumes after the right mark, so fields never overlap.
			i = end + rightMark.length();
		}
		return result;
	}

	/**
	 * Finds the outermost fields between left and right marks; marks nest, so in "[a([b])]" the
	 * field is "a([b])". An unclosed field ends the search.
	 *
	 * @return the field texts (Strings) in order
	 */
	public static VArray parseNestedFields(String text, String left, String right)
	{
		VArray result = new VArray();
		addNestedFields(result, text, left, right, false);
		return result;
	}

	/**
	 * Finds the fields between left and right marks at every depth of nesting: "[a([b])]" gives
	 * "a([b])" and "b". Outer fields come before the fields nested in them.
	 *
	 * @return the field texts (Strings)
	 */
	public static VArray parseAllNestedFields(String text, String left, String right)
	{
		VArray result = new VArray();
		addNestedFields(result, text, left, right, true);
		return result;
	}

	private static void addNestedFields(VArray result, String text, String left, String right, boolean fAll)
	{
		if (text == null)
		{
			return;
		}
		// Both marks must be non-empty: an empty mark matches at every position without moving j
		// or i, and the loop does not end.
		int i = text.indexOf(left);
		while (i >= 0)
		{
			int textStart = i + left.length();
			int depth = 1;
			int j = textStart;
			while (depth > 0 && j < text.length())
			{
				// The right mark is tested first, so where both marks could match, it closes
				// rather than opens.
				if (text.startsWith(right, j))
				{
					depth--;
					// At depth 0 j stays on the closing mark, so the field ends just before it.
					if (depth > 0)
					{
						j += right.length();
					}
				}
				else if (text.startsWith(left, j))
				{
					depth++;
					j += left.length();
				}
				else
				{
					j++;
				}
			}
			// An unclosed field stops this level; fields found before it stay in the result, and
			// inside a recursive call only that field's inside is cut short.
			if (depth > 0)
			{
				return;
			}
			String field = text.substring(textStart, j);
			result.addElement(field);
			if (fAll)
			{
				// Recursing right after adding the field puts each outer field before the fields
				// nested in it: "a([b])", then "b".
				addNestedFields(result, field, left, right, true);
			}
			// Resumes after this field's closing mark.
			i = text.indexOf(left, j + right.length());
		}
	}
}
