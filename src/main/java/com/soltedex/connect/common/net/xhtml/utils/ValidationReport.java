package com.soltedex.connect.common.net.xhtml.utils;

import com.soltedex.connect.common.net.xhtml.LineIssue;
import com.soltedex.connect.common.net.xhtml.ValidationDoctype;
import com.soltedex.connect.common.net.xhtml.ValidationHandler;

import java.io.CharArrayWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.List;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class ValidationReport
{
    // ===========================================================
    // Static Methods
    // ===========================================================

    /**
     * Method to retrieve the name of the XML parser being used under
     * the hood. Most parsers don't have anything particularly friendly/compact
     * for property names of other introspectable items so this method
     * has to do a little sleuthing.
     *
     * @param  handler    {@link ValidationHandler} to test
     * @return string friendly name of XML parser
     */
    public static String getParserName(ValidationHandler handler)
    {
        // get parser classname
        return(checkForKnownParser(handler.getParser().getClass().getName()));
    }

    /**
     * Checks for a known XML parser and converts the base XML Parser
     * Factory classname into a friendly name.
     *
     * @param  parser   String classname of XML ParserFactory
     * @return a friendly name for the parser
     */
    public static String checkForKnownParser(String parser)
    {
        // A null classname is returned as null.
        if (parser != null)
        {
            if (parser.startsWith("org.apache.xerces.")){
                return("Apache Xerces-J");
            } else if (parser.startsWith("org.apache.crimson.")){
                return("Apache Crimson");
            } // end if/else
        } // end if

        // Unrecognized classnames are returned unchanged.
        return(parser);
    }

    // ===========================================================
    // Fields
    // ===========================================================

    /** Validation handler link */
    public ValidationHandler validationHandler;

    /** URL of the document */
    public String url;

    // ===========================================================
    // Methods
    // ===========================================================


	private static final String _jspx_dependants[] = {"file:ValidationReport.jsp"};

    /**
	 * Helper; returns the names the JSP compiler should use as dependant
	 * files.
	 * 
	 * @return String[]
	 */
	public final String[] _jspGetDeps() {
		return _jspx_dependants;
	}

	/**
	 * Helper; version of this compiler.
	 * 
	 * @return long
	 */
	public final long _jspGetCompilerVersion() {
		return 1;
	}
    public void writeToFile(File file)
        throws IOException
    {
        // FileWriter uses the platform default charset.
        FileWriter writer = new FileWriter(file);
        try
        {
            write(writer);
        }
        finally
        {
            // The writer is closed even when writing fails.
            writer.close();
        }
    }

    public void writeToStream(OutputStream out)
        throws IOException
    {
        // The caller's stream is flushed but not closed, so the caller still owns it. PrintWriter
        // does not throw on write errors.
        PrintWriter writer = new PrintWriter(out);
        write(writer);
        writer.flush();
    }

    /**
     * Call the filter, returning the processed results as a String.
     *
     * @return String with processed output
     * @throws IOException if writing the report fails
     */
    public String writeToString()
        throws IOException
    {
        // The whole report is built in memory.
        CharArrayWriter out = new CharArrayWriter();

        write(out);

        return out.toString();
    }

    /**
     * Method to write out the filter content.
     *
     * @param  out      Writer to write out doc info to
     */
    public void write(Writer out)
        throws IOException
    {
  
        try {
	
	// start filter
        out.write("<div id=\"validationFilterReport\">");

        // get doctype, source, errors
        ValidationDoctype doctype = validationHandler.getDoctype();
        String[] sourceLines = validationHandler.getSourceAsArrayOfLines();
        List errors = validationHandler.getErrors();

        // print header
        out.write("\n    <p>\n    ");

        if (errors.size() == 0)
        {
            out.write("This document is valid ");
        }
        else
        {
            out.write("This document is <b class=\"fat\">NOT</b> valid ");
        } // end if/else

        if(doctype != null)
        {
            if ("-//W3C//DTD XHTML 1.0 Transitional//EN".equals(doctype.getPublicId()))
            {
                out.write("<a href=\"http://www.w3.org/TR/xhtml1/\">XHTML 1.0 Transitional</a>");
            }
            else if ("-//W3C//DTD XHTML 1.0 Strict//EN".equals(doctype.getPublicId()))
            {
                out.write("<a href=\"http://www.w3.org/TR/xhtml1/\">XHTML 1.0 Strict</a>");
            }
            else if ("-//W3C//DTD XHTML Basic 1.0//EN".equals(doctype.getPublicId()))
            {
                out.write("<a href=\"http://www.w3.org/TR/xhtml-basic/\">XHTML 1.0 Basic</a>");
            }
            else
            {
                // An unrecognized public id comes from the document itself, so it is escaped
                // before output.
                out.write(StringEscapeUtils.escapeHtml(doctype.getPublicId()));
            } // end if/else
        }
        else
        {
            // A document without a doctype still gets its validity and the error list reported.
            out.write("No doctype information found");
        } // end if/else

        out.write(" markup.\n    </p>\n\n\n    ");

        // if zero errors, we're valid
        if (errors.size() == 0)
        {
            out.write("\n    </div>");
            // An empty error list closes the div early and shows no issue list or source listing.
            return;
        }
        else
        {
            out.write("<ul>");
            
            // Iterate through all line issues
            for (int i=0;i<errors.size();i++)
            {
                // Every element of the error list must be a LineIssue. Anything else fails the
                // cast and ends up as an IOException.
                LineIssue i_line = (LineIssue)errors.get(i);

                // line buffer
                String mst = "";

                // retrieve if we have to/'re able to
                if (i_line.getLineNumber() > 0)
                {
                    mst = " <a href=\"#l" + i_line.getLineNumber() + "\">Line " + i_line.getLineNumber() + "</a>";
                } // end if

                out.write("<li>");
                out.write(mst);
                out.write(" <span class=\"");
                out.write(i_line.getType());
                out.write("\">\n                ");
                out.write(i_line.getTypeTitle());
                out.write("</span>: (");
                out.write((i_line.getLineNumber()  ) + "");
                out.write(", ");
                out.write((i_line.getColumnNumber()) + "");
                out.write(") ");
                out.write(StringEscapeUtils.escapeHtml(i_line.getMessage()));

                // check for not doc line
                if (i_line.getLineNumber() > 0 && i_line.getLineNumber() <= sourceLines.length)
                {
                    // Line numbers are 1-based, so line n is at array index n-1.
                    String str = sourceLines[i_line.getLineNumber()-1];
                    
                    // show the offending source line with a column marker
                    out.write("<pre>");
                    out.write(StringEscapeUtils.escapeHtml(str)); // doesn't take into account tabs
                    out.write("\n");
                    // Column N puts N-1 spaces before the caret. For example, column 5 gives four
                    // spaces, so the caret sits under the fifth character.
                    out.write(StringUtils.repeat(" ", i_line.getColumnNumber()-1));
                    out.write("<span class=\"colInd\">^</span></pre></li>");
                } // end if
            } // end for

            out.write("</ul>\n\n    ");

            // determine the padding # for the lines
            int padBy = (sourceLines.length + "").length();

            out.write("\n    <h2>Source of: ");
            out.write(StringEscapeUtils.escapeHtml(url));
            out.write("</h2>\n    <pre>\n");

            // Iterate to print source
            for (int i=0; i<sourceLines.length; i++)
            {
                int li_num = i+1;
                String li_inp = StringEscapeUtils.escapeHtml(sourceLines[i]);
                // Left-pads the number with &nbsp; so numbers right-align. For example, line 7 of
                // 120 gets two &nbsp; and then "7".
                String li_ind = StringUtils.repeat("&nbsp;", padBy - ((li_num) + "").length()) + li_num;
                LineIssue currentLineIssue = null;
                
                // scan for error
                for (int j=0;j<errors.size();j++)
                {
                    LineIssue i_line = (LineIssue)errors.get(j);
                    if (i_line.getLineNumber() == li_num)
                    {
                        currentLineIssue = i_line;
                    } // end if
                } // end for

                // The anchor "l<n>" is the target of the "#l<n>" links written in the issue list.
                out.write("<a name=\"l");
                out.write(String.valueOf(li_num));
                out.write("\" /><span class=\"lin\"\n                    ");
                // The first row gets a top border and the last row a bottom border, framing the
                // listing.
                out.write(((i == 0) ? " style=\"border-top: 1px solid #c0c0c0;\"" : ""));
                out.write("\n                    ");
                out.write(((i == sourceLines.length-1) ? " style=\"border-bottom: 1px solid #c0c0c0;\"" : ""));
                out.write("\n            >&nbsp;");
                out.write(li_ind);
                out.write("&nbsp;</span>&nbsp;");

                // check for current error
                if (currentLineIssue != null)
                {
                    // retrieve an escaped title if necessary
                    String msg = currentLineIssue.getMessage();
                    // A message is escaped only if it contains a double quote or an angle bracket,
                    // because it is placed inside the title attribute.
                    if (msg.indexOf("\"") != -1 || msg.indexOf("<") != -1 || msg.indexOf(">") != -1)
                    {
                        msg = StringEscapeUtils.escapeHtml(currentLineIssue.getMessage());
                    }

                    out.write("<span class=\"");
                    out.write(currentLineIssue.getType());
                    out.write("\"\n                        title=\"");
                    out.write(currentLineIssue.getTypeTitle() + ": (" + currentLineIssue.getLineNumber() + ", " + currentLineIssue.getColumnNumber() + ") " + msg);
                    out.write("\">");
                    // A highlighted line is trimmed, so its indentation is dropped. Unhighlighted
                    // lines keep theirs.
                    out.write(li_inp.trim());
                    out.write("</span>");
                }
                else
                {
                    out.write(li_inp);
                } // end if/else

                out.write("\n");
            } // end for

            out.write("\n    </pre>");
        } // end if/else

        out.write("\n    </div>");
                
                } catch (Throwable t) {
	                // Every failure, including unchecked exceptions and errors, reaches the caller
	                // as an IOException carrying only the original message text.
	                throw new IOException(t.getMessage());
                }


    } // end method

}
