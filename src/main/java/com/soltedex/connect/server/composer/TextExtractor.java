package com.soltedex.connect.server.composer;

import java.io.IOException;
import java.io.StringReader;

import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

/**
 * Extracts the readable text of HTML content, for sending it where only text goes (an SMS).
 * Character entities are decoded, scripts, styles and the head are left out, and a line break,
 * a paragraph, a list item, a table row, a heading or a division starts a new line.
 */
public class TextExtractor extends HTMLEditorKit.ParserCallback
{
	private StringBuffer text;

	/** how deep the parser is in elements whose content is no text (script, style, head) */
	private int hidden;

	/**
	 * @param html the HTML content
	 * @return its text, lines trimmed, with no empty line
	 */
	public synchronized StringBuffer extractText(String html)
	{
		text = new StringBuffer();
		hidden = 0;
		try
		{
			// true ignores a charset given in the HTML. The text is already decoded, and the
			// parser would otherwise stop at such a tag.
			new ParserDelegator().parse(new StringReader(html), this, true);
		}
		catch (IOException e)
		{
			// a StringReader does not fail
		}
		StringBuffer result = new StringBuffer();
		String[] lines = text.toString().split("\n");
		for (int i = 0; i < lines.length; i++)
		{
			// Trimming here removes the spaces left around the breaks that tags added.
			String line = lines[i].trim();
			if (line.length() > 0)
			{
				if (result.length() > 0)
				{
					result.append('\n');
				}
				result.append(line);
			}
		}
		return result;
	}

	public void handleText(char[] data, int pos)
	{
		if (hidden == 0)
		{
			text.append(data);
		}
	}

	public void handleStartTag(HTML.Tag tag, MutableAttributeSet attributes, int pos)
	{
		if (isHidden(tag))
		{
			hidden++;
		}
		else if (tag.breaksFlow())
		{
			text.append('\n');
		}
	}

	public void handleEndTag(HTML.Tag tag, int pos)
	{
		if (isHidden(tag))
		{
			// Kept at 0 or above: a stray closing tag would otherwise leave hidden negative and
			// drop all later text.
			hidden = Math.max(0, hidden - 1);
		}
		else if (tag.breaksFlow())
		{
			text.append('\n');
		}
	}

	public void handleSimpleTag(HTML.Tag tag, MutableAttributeSet attributes, int pos)
	{
		// Simple tags such as br have no end tag, so they add one break only.
		if (tag.breaksFlow())
		{
			text.append('\n');
		}
	}

	private static boolean isHidden(HTML.Tag tag)
	{
		return tag == HTML.Tag.SCRIPT || tag == HTML.Tag.STYLE || tag == HTML.Tag.HEAD;
	}
}
