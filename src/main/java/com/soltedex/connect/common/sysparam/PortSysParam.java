/*
 * Integer setting for a port number, accepted from 0 to 65536 inclusive and read back by getPort.
 */
package com.soltedex.connect.common.sysparam;

public class PortSysParam extends PositiveIntegerSysParam {

    public PortSysParam(String privateKey, 
                        String forHelpOnly, int port, boolean editable) {

        super(privateKey, forHelpOnly, port, 
              0, 65536, editable);
    }

    public int getPort() {
        return getInt();
    }
}
