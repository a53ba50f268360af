/*
 * Runs XHTML 1.0 Strict documents through ValidationHandler and checks the issues it collects and
 * the HTML report it builds. Correct markup gives no issues and a report that says the document is
 * valid. A center element, which the strict DTD doesn't allow, gives an error on its own line. A
 * document that isn't well formed ends with a fatal issue.
 */
package com.soltedex.connect.common.net.xhtml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;

import org.junit.Test;

/**
 * XHTML validation of message content against the DTD of its DOCTYPE, and its report.
 */
public class ValidationHandlerTest
{
	private static final String DOCTYPE = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Strict//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-strict.dtd\">\n";

	@Test
	public void validDocumentHasNoIssues() throws IOException
	{
		// The &eacute; entity is declared only in the XHTML DTD, so this document is valid only if
		// the DOCTYPE's DTD is used.
		ValidationHandler handler = new ValidationHandler(DOCTYPE + "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>t</title></head>\n<body><p>caf&eacute;</p></body></html>", "http://x/ok.html");
		handler.parse();

		assertEquals(0, handler.getErrors().size());
		assertEquals("-//W3C//DTD XHTML 1.0 Strict//EN", handler.getDoctype().getPublicId());
		assertTrue(handler.getReportHtml().contains("This document is valid <a href=\"http://www.w3.org/TR/xhtml1/\">XHTML 1.0 Strict</a>"));
	}

	@Test
	public void invalidElementIsReportedOnItsLine() throws IOException
	{
		ValidationHandler handler = new ValidationHandler(DOCTYPE + "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>t</title></head>\n<body>\n<p><center>x</center></p></body></html>", "http://x/bad.html");
		handler.parse();

		LineIssue issue = (LineIssue) handler.getErrors().get(0);
		assertEquals(4, issue.getLineNumber());
		assertEquals("error", issue.getType());
		String report = handler.getReportHtml();
		assertTrue(report, report.contains("is <b class=\"fat\">NOT</b> valid"));
		assertTrue(report, report.contains("<a href=\"#l4\">Line 4</a>"));
	}

	@Test
	public void invalidElementOnTheFirstLineShowsItsSourceLine() throws IOException
	{
		ValidationHandler handler = new ValidationHandler(DOCTYPE.trim() + "<html xmlns=\"http://www.w3.org/1999/xhtml\"><head><title>t</title></head><body><p><center>x</center></p></body></html>", "http://x/bad.html");
		handler.parse();

		assertEquals(1, ((LineIssue) handler.getErrors().get(0)).getLineNumber());
		String report = handler.getReportHtml();
		assertTrue(report, report.contains("^</span></pre></li>"));
	}

	@Test
	public void malformedDocumentStopsWithFatalIssue() throws IOException
	{
		ValidationHandler handler = new ValidationHandler(DOCTYPE + "<html xmlns=\"http://www.w3.org/1999/xhtml\">\n<body><p>x</body></html>", "u");
		handler.parse();

		// The fatal issue is taken from the end of the list, because other issues may come before
		// it.
		LineIssue last = (LineIssue) handler.getErrors().get(handler.getErrors().size() - 1);
		assertEquals("fatal", last.getType());
		assertEquals("Fatal Error", last.getTypeTitle());
		assertEquals(3, last.getLineNumber());
	}
}
