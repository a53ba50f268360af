package com.soltedex.connect.common.bl.customer;

import com.soltedex.connect.common.bl.BusinessObjectException;

/**
 * This class throws an exception when it encounters an invalid attribute data.
 *
 */

public class AttributeNotValidException extends BusinessObjectException {
    /**
     * The reason code form passes an extra classification to the parent exception.
     */
    public AttributeNotValidException(String msg) {
        super(msg);
    }
    
    public AttributeNotValidException(String msg, int reason) {
        super(msg, reason);
    }

}
