package com.soltedex.connect.jsf.menu;

/**
 * 
 *  
 * A menu tree node which can navigate to the pointed page/view.
 * 
 */
public class LeafMenuNode extends MenuTreeNode {
    
    public LeafMenuNode(String text, String mainUrl, String windowsUrl) {
        super(null, LEAF_TYPE, text, LEAF_ICON, mainUrl, windowsUrl);
    }
}
