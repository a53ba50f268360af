package com.soltedex.connect.common.certificate;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * KanaException base class for all Kana related exceptions
 * @see com.soltedex.connect.common.certificate.CertificateException
 */

public class KanaException extends Exception
{
    public static final int USER_ERROR = 1;
    public static final int SYSTEM_ERROR = 2;

    public static final int KanaCode = 500;
    public static final String KanaString = "Unexpected run time error.";

    private String _highLevMsg = null;
    private String _comments = null;
    private int _code = 0;
    private int _severity = SYSTEM_ERROR;


    /** Create a KanaException from an incoming exception
     *    @param code     Error Code, set from constants table (Increase in future)
     *    @param baseMsg   Original base level error message
     *    @param highLevMsg Kana high level error message (if none, leave blank)
     *    @param comments  Additional comment message; "StackTrace" stores the stack trace instead
    */
    public KanaException(int code, String baseMsg, String highLevMsg,
                          String comments)
    {
        super(baseMsg);

        _code = code;
        _highLevMsg = highLevMsg;
        // comments must not be null; every chained constructor passes at least "".
        if (comments.compareTo("StackTrace") == 0)
          _comments = "Original stack: " + this.getFullStackTrace();
        else
          _comments = comments;
    }

    /** Create a KanaException from an incoming exception
     *    @param code     Error Code, set from constants table (Increase in future)
     *    @param e        Original base level error Exception
     *    @param highLevMsg Kana high level error message (if none, leave blank)
    */
    public KanaException(int code, Exception e, String highLevMsg)
    {
        this(code, e.getMessage(), highLevMsg, "");
    }
    /** Create a generic KanaException from an incoming Throwable
     *    @param e        Original base level error Exception
     *    @param highLevMsg Kana high level error message (if none, leave blank)
    */
    public KanaException(Throwable e, String highLevMsg)
    {
        this(KanaCode, e.getMessage(), highLevMsg, "");
    }

    /** Create a KanaException from an incoming exception
     *    @param code     Error Code, set from constants table (Increase in future)
     *    @param e        Original base level error Exception
    */
    public KanaException(int code, Exception e)
    {
        this(code, e.getMessage(), "", "");
    }
    /** Create a generic KanaException from an incoming exception
     *    @param e        Original base level error Exception
    */
    public KanaException(Exception e)
    {
        // The message comes from e.getMessage(), which may be null, and the "" comments set here
        // are then overwritten with e's stack.
        this(KanaCode, e.getMessage(), "", "");
        this._comments = "Original stack: " + this.getStackTrace(e);
    }
    /** Create a generic KanaException from an incoming Run Time exception
     *    @param re       Original base level error Exception
    */
    public KanaException(RuntimeException re)
    {
        // toString() is used instead of getMessage(), so the class name stays in the message even
        // when the message is null.
        this(KanaCode, re.toString(), "Run-time Exception", "");
        this._comments = "Original stack: " + this.getStackTrace(re);
    }
    /** Create a generic KanaException from an incoming Throwable exception
     *    @param t any Throwable exception
    */
    public KanaException(Throwable t)
    {
        this(KanaCode, t.toString(), "Throwable", "");
        this._comments = "Original stack: " + this.getStackTrace(t);
    }

    /** Create a KanaException from an incoming exception
     *    @param code     Error Code, set from constants table (Increase in future)
     *    @param baseMsg   Original base level error Exception message
     *    @param highLevMsg Kana high level error message (if none, leave blank)
    */
    public KanaException(int code, String baseMsg, String highLevMsg)
    {
        this(code, baseMsg, highLevMsg, "");
    }
    public KanaException(String baseMsg, String highLevMsg)
    {
        this(KanaCode, baseMsg, highLevMsg, "");
    }
    public KanaException(int code, String baseMsg)
    {
        this(code, baseMsg, "", "");
    }
    /** Create a KanaException from a base message only.
     *    @param baseMsg   Original base level error Exception message
    */
    public KanaException(String baseMsg)
    {
        this(KanaCode, baseMsg, "", "");
    }

    public void addToComments(String s)
    {
      // Breaks if _comments was set to null through the four-argument constructor with a non-null
      // comment; every shown path sets a non-null value.
      if (this._comments.length() > 0)
        this._comments += "\n";
      this._comments += s;
    }

    /** Base method to get a description of the exception.
     *  On a KanaException this is the comments appended to the message.
     *    @return  Returns a string containing additional description and comments.
    */
    public String getComments()
    {
      return _comments;
    }


    public int getExceptionCode()
    {
      return _code;
    }

    public String getHighLevelMessage()
    {
      return _highLevMsg;
    }
    public void setHighLevelMessage(String msg)
    {
      _highLevMsg = msg;
    }

    /** @return The full string form of this exception.
     */
    public String getErrorMessage()
    {
      return this.toString();
    }

    public String getFullDescription()
    {
        return getFullStackTrace();
    }

    public String getFullStackTrace()
    {
        // PrintWriter buffers, so it is closed before reading, which flushes the trace into bas.
        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        PrintWriter pw = new PrintWriter(bas);
        this.printStackTrace(pw);
        pw.close();
        return bas.toString();
    }

    public static String getStackTrace(Throwable t)
    {
        ByteArrayOutputStream bas = new ByteArrayOutputStream();
        PrintWriter pw = new PrintWriter(bas);
        t.printStackTrace(pw);
        pw.close();
        return bas.toString();
    }

    /** @return Severity of this exception
     */
    public int getSeverity()
    {
        return _severity;
    }

    /** Change the severity for this exception
     *  @param val Severity value - USER_ERROR or SYSTEM_ERROR
     */
    public void setSeverity(int val)
    {
        _severity = val;
    }


    /**
     * Output is the high-level message line, the base toString(), " Code: n" when the code is not
     * 0, then "Details: " and the comments when present.
     */
    public String toString()
    {
        String str="";
        if (_highLevMsg != null && _highLevMsg.length() > 0)
            str = _highLevMsg + "\n";
        str += super.toString();
        if (_code != 0)
        {
          str += "\n Code: " + _code;
        }

        if (_comments != null && _comments.length() > 0)
        {
          str += "\nDetails: ";
          str += _comments;
        }

        return str;
    }


    /**
     * The error code is the key in the kanaapi bundle; a missing bundle or key falls back to
     * KanaString.
     */
    public static String errorMsgLookup(int errorCode)
    {
        String errorCodeString = String.valueOf(errorCode);

        try
        {
            ResourceBundle bundle = ResourceBundle.getBundle("kanaapi");
            return bundle.getString(errorCodeString);
        }
        catch(MissingResourceException mre)
        {
            return KanaString;
        }
    }

    /** Prints a debugging message to standard output.
    */
    public static void debugMsg( String s )
    {
        System.out.println(s);
    }

}
