package com.soltedex.connect.common.sysparam;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.bl.sysparam.SysParamException;

import java.io.File;

/**
 * Parameter with a list of directories.
 */
public class DirectoryListSysParam extends ListSysParam {

    /**
     * Sole constructor.
     *
     * @param name The parameter name.
     * @param help The parameter's description.
     * @param vlist The default list of directories.
     * @param editable True if the parameter is editable.
     */
    public DirectoryListSysParam (String name, String help,
	VArray vlist, boolean editable) {
	super (name, help, vlist, editable);
    }

    public void validateArray(VArray arrayInput) {
        // resolve always returns true, so this never throws.
        boolean valid = resolve (arrayInput);
        if (!valid) {
            throw new SysParamException (
            "Invalid directories for " + getLabel());
        }
    }


    /** 
     * Builds a File for each directory in the list; no checks are made.
     *
     * @param directoryList The list of directories.
     * @return Always true.
     */
    private boolean resolve(VArray directoryList) {
        for (int i=0; i < directoryList.size(); i++) {
            String directory = (String)directoryList.elementAt(i);
            new File(directory);
        }
        return (true);
    }


    public VArray getDirectoryList() {
        return getArray();
    }


}
