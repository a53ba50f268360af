/*
 * Tree model node holding a type, text, icon and two URLs, with parent and child links. setParent
 * keeps both sides consistent by removing the node from its old parent's list and adding it to the
 * new one, while addChild and removeChild change only the list. isLeaf is true only for the "leaf"
 * type, and onNavigate is a no-op hook that the report and old-UI node classes override.
 */
package com.soltedex.connect.jsf.menu;

import ecruiser.advanced.tree.model.node.TreeNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Model for jscript tree view 
 * 
 *
 */
public class MenuTreeNode implements TreeNode {
	
    // types
    public static final String GROUP_TYPE = "group";
    public static final String LEAF_TYPE = "leaf";
    public static final String FOLDER_ICON = "/images/folder.gif";
    public static final String LEAF_ICON = "/images/table-icon.gif";
    
    private String type;
    private String mainUrl;
    private String windowsUrl;
    private String icon;
    private String text;
    
    private MenuTreeNode parent;
    /**
     * Initialized before any constructor body runs, and only other nodes' setParent calls fill it.
     */
    private List<MenuTreeNode> children = new ArrayList<MenuTreeNode>();
    
    public MenuTreeNode(MenuTreeNode parent) {
    	setParent(parent);    	
    }

    public MenuTreeNode(MenuTreeNode parent, String type, String text, 
            String icon, String mainUrl, String windowsUrl) {
        this(parent);
        this.type = type;
        this.mainUrl = mainUrl;
        this.icon= icon;
        this.text = text;
        this.windowsUrl = windowsUrl;
    }
    
    public void addChild(MenuTreeNode child) {
    	children.add(child);    	
    }
    
    public void removeChild(MenuTreeNode child) {
        // The node has no equals override, so this compares by identity and removes only the first
        // occurrence.
        children.remove(child);     
    }
    
    public TreeNode getParent() {
        return parent;
    }
    
    /**
     * Passing null detaches the node. Passing the current parent removes it and re-adds it, moving
     * it to the end of that parent's child list.
     */
    public void setParent(MenuTreeNode node) {
        if (parent != null) {
            parent.removeChild(this);
        }
        parent = node;
        if (parent != null) {
            parent.addChild(this);
        }
    }
    
    public TreeNode getChildAt(int childIndex) {
    	// Throws IndexOutOfBoundsException for an index outside zero to getChildCount minus one.
    	return children.get(childIndex);
    }

    public int getChildCount() {
    	return children.size();
    }


    public int getIndex(TreeNode node) {
    	// Returns -1 when the node is not a direct child.
    	return children.indexOf(node);
    }

    public boolean isLeaf() {
        return LEAF_TYPE.equals(type);
    }
    
    public void onNavigate() {
        // empty noop
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getMainUrl() {
        return mainUrl;
    }

    public void setMainUrl(String mainUrl) {
        this.mainUrl = mainUrl;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getWindowsUrl() {
        return windowsUrl;
    }

    public void setWindowsUrl(String windowsUrl) {
        this.windowsUrl = windowsUrl;
    }
}
