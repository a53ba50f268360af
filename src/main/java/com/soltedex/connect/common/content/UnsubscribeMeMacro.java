/*
 * A Macro subclass with no basic fields whose calculate always returns the string "None".
 */
package com.soltedex.connect.common.content;

import com.solritra.common.lib.VArray;

public class UnsubscribeMeMacro extends Macro {
    public VArray getBasicFields() {
        return new VArray(0);
    }

 public String calculate() {
        return "None";
    }

}
