/*
 * A non-navigating node with the folder icon and empty URLs; the varargs constructor moves each
 * given child under the new node through setParent.
 */
package com.soltedex.connect.jsf.menu;

/**
 * 
 *  A non-navigatable menu tree node.
 * 
 */
public class GroupMenuNode extends MenuTreeNode {
    
    public GroupMenuNode(MenuTreeNode parent, String text) {
        super(parent, GROUP_TYPE, text, FOLDER_ICON, "", "");
    }

    public GroupMenuNode(MenuTreeNode parent, String text, MenuTreeNode... children) {
        this(parent, text);
        for (MenuTreeNode m : children) {
            m.setParent(this);
        }
    }

}
