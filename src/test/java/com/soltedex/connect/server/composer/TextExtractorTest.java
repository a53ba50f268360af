/*
 * Checks that HTML is reduced to SMS text: head, style and script content is dropped, headings,
 * paragraphs, br and div become line breaks, inline tags leave their text, and entities are
 * decoded, &nbsp; as a no-break space.
 */
package com.soltedex.connect.server.composer;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/**
 * The text that an SMS gets from HTML content.
 */
public class TextExtractorTest
{
	@Test
	public void blocksBecomeLinesAndEntitiesAreDecoded()
	{
		String html = "<html><head><title>Offer</title><style>p {color: red}</style></head>"
				+ "<body><h1>Hello&nbsp;Ann</h1><p>Save 10 &amp; more<br>today</p>"
				+ "<script>var x = 1;</script><div>Reply <b>STOP</b> to end</div></body></html>";

		String text = new TextExtractor().extractText(html).toString();

		assertEquals("Hello\u00a0Ann\nSave 10 & more\ntoday\nReply STOP to end", text);
	}
}
