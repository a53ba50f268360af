/*
 * Tests of the content parsing routines: merge tags found between plain or HTML-encoded marks with
 * their positions, nested fields, searches that skip quoted text, attribute values of tags, and
 * small string helpers.
 */
package com.solritra.common.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

/**
 * Finding merge tags, fields and attribute values in content, as the content parsers use it.
 */
public class CRMStringTest
{
	@Test
	public void fieldsLocationFindsPlainAndEncodedMarksInOrder()
	{
		String content = "Hi <%[name]%>, &lt;%[city]%&gt; <%open";
		// Both mark pairs are searched; the unclosed "<%open" yields nothing.
		VArray tags = CRMString.parseFieldsLocation(content, "<%", "%>", "&lt;%", "%&gt;");
		assertEquals(2, tags.size());
		CRMString first = (CRMString) tags.elementAt(0);
		CRMString second = (CRMString) tags.elementAt(1);
		assertEquals("[name]", first.getText());
		// The position is just past the left mark: "Hi " is 3 and "<%" 2, so 5; the encoded right
		// mark "%&gt;" is 5 long.
		assertEquals(5, first.getPosition());
		assertEquals(2, first.getLeftMarkLength());
		assertEquals("[city]", second.getText());
		assertEquals(content.indexOf("[city]"), second.getPosition());
		assertEquals(5, second.getRightMarkLength());
		assertEquals("[[name], [city]]", CRMString.parseFields(content, "<%", "%>", "&lt;%", "%&gt;").toString());
	}

	@Test
	public void nestedFieldsMatchTheirOwnMarks()
	{
		String tag = "[date([birth],yyyy)] and [name]";
		// Outer brackets are stripped; the nested form lists only top-level fields, while the all
		// form also lists "birth" found inside.
		assertEquals("[date([birth],yyyy), name]", CRMString.parseNestedFields(tag, "[", "]").toString());
		assertEquals("[date([birth],yyyy), birth, name]", CRMString.parseAllNestedFields(tag, "[", "]").toString());
		// An unbalanced field gives an empty list.
		assertEquals("[]", CRMString.parseNestedFields("[open([x]", "[", "]").toString());
	}

	@Test
	public void searchesSkipQuotedFields()
	{
		String a = "href=\"a>b\">text</a>";
		// The '>' inside the quoted href is skipped; an unclosed quote hides the rest and gives
		// -1.
		assertEquals(a.indexOf(">text"), CRMString.indexOutOfField(a, ">", 5, "\"", "\""));
		assertEquals(-1, CRMString.indexOutOfField("\"unclosed >", ">", 0, "\"", "\""));
	}

	@Test
	public void parseFieldGivesTheAttributeOfEachTag()
	{
		String html = "<img alt=\"src=no\"><img width=1 src=\"a.gif\">";
		CRMString noSrc = CRMString.parseField(html, "<img", "src=", ">", 0, "\"", "\"");
		// The first tag's "src=" lies inside a quoted alt, so the result is empty, yet its end
		// position lets the next search go on.
		assertEquals(0, noSrc.length());
		CRMString src = CRMString.parseField(html, "<img", "src=", ">", noSrc.getEndPosition(), "\"", "\"");
		assertEquals("\"a.gif\"", src.getText());
		assertEquals(html.indexOf("\"a.gif\""), src.getPosition());
		// The value keeps its quotes and the end is the tag's closing '>', the last character.
		assertEquals(html.length() - 1, src.getEndPosition());
		assertNull(CRMString.parseField(html, "<img", "src=", ">", src.getEndPosition(), "\"", "\""));
	}

	@Test
	public void stringRoutines()
	{
		// The marks match whatever the case of the content.
		assertEquals("http://x/", CRMString.parseFieldIgnoreCase("<HEAD><BASE HREF=\"http://x/\"></HEAD>",
			"<base href=\"", "\">", null, null));
		assertEquals(6, CRMString.indexOfIgnoreCase("<html><HEAD>", "<head>"));
		assertEquals("Dear Ann, Ann", CRMString.replace("Dear [n], [n]", "[n]", "Ann"));
		assertEquals("abc", CRMString.truncate("abcdef", 3));
		// Each word gets a capital first letter and the rest in lower case.
		assertEquals("Very Low", CRMString.capWords("very LOW"));
	}
}
