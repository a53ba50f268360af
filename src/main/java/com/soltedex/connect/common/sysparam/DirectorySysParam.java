package com.soltedex.connect.common.sysparam;

/**
 * Parameter with a single directory path.
 */
public class DirectorySysParam extends StringSysParam {

    /**
     * Sole constructor.
     *
     * @param name The parameter name.
     * @param help The parameter's description.
     * @param dirname The default value for the directory name.
     * @param editable True if the parameter is editable.
     */
    public DirectorySysParam (String name, String help,
	String dirname, boolean editable) {
	super (name, help, dirname, editable);
    }

    /**
     * @return Always true.
     */
    public boolean isValid() {
      // Any directory name is accepted.
      return true;
    }

    /**
     * @return The directory name for this parameter.
     */
    public String getDirectory() {
        return getString();
    }

}
