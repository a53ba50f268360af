package com.soltedex.connect.common.net.xhtml;

import org.xml.sax.SAXParseException;

/**
 * One problem reported by the parser while validating a document, with where it was found.
 */
public class LineIssue
{
	/** A warning: the document may still be valid. */
	static final String WARNING = "warning";
	/** A validity error: the document breaks its DTD. */
	static final String ERROR = "error";
	/** A well-formedness error: parsing stopped there. */
	static final String FATAL = "fatal";

	private String type;
	private int lineNumber;
	private int columnNumber;
	private String message;

	LineIssue(String type, SAXParseException e)
	{
		this.type = type;
		this.lineNumber = e.getLineNumber();
		this.columnNumber = e.getColumnNumber();
		this.message = e.getMessage();
	}

	/**
	 * @return "warning", "error" or "fatal", also used as CSS class of the report
	 */
	public String getType()
	{
		return type;
	}

	/**
	 * @return the title of the type shown in the report
	 */
	public String getTypeTitle()
	{
		if (WARNING.equals(type))
		{
			return "Warning";
		}
		return FATAL.equals(type) ? "Fatal Error" : "Error";
	}

	/**
	 * @return the line, counted from 1, or -1 if unknown
	 */
	public int getLineNumber()
	{
		return lineNumber;
	}

	/**
	 * @return the column, counted from 1, or -1 if unknown
	 */
	public int getColumnNumber()
	{
		return columnNumber;
	}

	public String getMessage()
	{
		return message;
	}
}
