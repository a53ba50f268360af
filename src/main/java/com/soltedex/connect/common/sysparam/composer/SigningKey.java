package com.soltedex.connect.common.sysparam.composer;

import com.soltedex.connect.common.bl.sysparam.SysParamException;
import com.soltedex.connect.common.lib.Password;
import com.soltedex.connect.common.sysparam.Config;
import com.soltedex.connect.common.sysparam.StringSysParam;

/**
 * System parameter holding the message signing key; the plain text is kept in memory and only the
 * encrypted form is written to the database.
 */
public final class SigningKey extends StringSysParam {

    private static String name = "MS.SigningKey";
    private static String help = 
        "This is a base64 encoded private key that will be used to sign outgoing emails.";
    private static String defaultValue = "";

    public SigningKey() {
        super(name, help, defaultValue, true);
        setCategoryCode(CATEGORY_MAIL_SENDING);
        setUsageFrequencyCode(NEVER_MODIFIED);
        setLabel("Private signing key");
    }

    public static String getName() {
        return name;
    }

    public static SigningKey getInstance(){
        return (SigningKey) Config.getParam(getName());
    }
    
    @Override
    public int getType() {
        return 5;
    }
    
    /**
     * Overrides setValue from superclass.
     * 
     * The given value is expected to be encrypted; it is decrypted,
     * validated and kept as plain text.
     * 
     * @param val encrypted value
     */
    @Override
    public void setValue(String val) {
        // Values arriving here are already encrypted, so they are decrypted before validation;
        // validating the cipher text would check the wrong string.
        String decryptVal = Password.decrypt(val);
        validateString(decryptVal);
        super.setValue(decryptVal);
    }
    
    /**
     * Validates the plain text value, stores it encrypted in the database
     * and keeps the plain text in memory.
     */
    @Override
    public void setString(String p_val) throws SysParamException {
        validateString(p_val);
        // Encrypt before storing, then keep plain text in memory so setValue and setString leave
        // the same in-memory state.
        storeStringValueToDB(Password.encrypt(p_val));
        super.setValue(p_val);
    }

}
