package com.soltedex.connect.common.sysparam;

import com.soltedex.connect.common.bl.sysparam.SysParamException;

/**
 * Parameter naming a character set.
 */
public class CharsetSysParam extends StringSysParam {

    /**
     * Direction flags for validateCharset: inbound decodes bytes, outbound encodes a string.
     */
    protected static final boolean INBOUND = true;
    protected static final boolean OUTBOUND = false;

    private boolean isLatin1;
    private boolean isUTF8;

    /**
     * Sole constructor.
     *
     * @param name The parameter name.
     * @param help The parameter's description.
     * @param value The default parameter value.
     * @param editable True if the parameter is editable.
     */
    public CharsetSysParam(String name, String help,
	String value, boolean editable) {
	super(name, help, value, editable);
    }

// note: validating a charset will:
//          1) Call validateString(String) in StringSysParam
//          2) Encode or decode a test string with the given
//             char set to check for invalid or unknown char sets.
//       For validation in a given direction, the caller should
//       call validateCharset with inbound or outbound.
    public void validateString(String stringInput) throws SysParamException {
      // Plain validation checks only the outbound direction.
      validateCharset(OUTBOUND, stringInput);
    }

    protected void validateCharset(boolean direction,
      String stringInput) throws SysParamException {
      super.validateString( stringInput );
      // Any charset the JVM cannot encode or decode with, including a null name, ends up as a
      // SysParamException.
      try {
         if (direction == OUTBOUND) {
            String testString = "abc";
            testString.getBytes( stringInput );
         }
         else {
            byte[] testBytes = { 'a', 'b', 'c' };
            new String( testBytes, stringInput );
         }
      } catch (Exception e) {
         throw new SysParamException("'" + stringInput + "'" +
           " is an invalid character set for " +
           "'" + getLabel() + "'");
      }
      // Flags are updated only after the charset passed both checks.
      setFlags( stringInput );
   }

   private void setFlags( String string ) {
      // Both the standard name and the Java alias count; any other name leaves both flags false.
      isLatin1 = string.equalsIgnoreCase("ISO-8859-1") ||
         string.equalsIgnoreCase("ISO8859_1");
      isUTF8 = string.equalsIgnoreCase("UTF-8") ||
         string.equalsIgnoreCase("UTF8");
   }

   public String getCharset() {
     return getString();
   }

   public boolean isLatin1() {
      return isLatin1;
   }

   public boolean isUTF8() {
      return isUTF8;
   }

}
