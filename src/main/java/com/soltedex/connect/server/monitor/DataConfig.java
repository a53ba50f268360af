/*
 * Configuration object whose clone is a copy made by Cloner.
 */
package com.soltedex.connect.server.monitor;

import com.solritra.common.lib.CRMObject;
import com.soltedex.connect.common.lib.Cloner;

public class DataConfig extends CRMObject {

    public Object clone() {
    	return Cloner.cloneObject(this);
    }
}
