/*
 * Abstract node of the navigation tree shared by pages (type 1), lists (2) and forks (3). Each
 * node keeps its parent and its slot in that parent, which a list sets when it adds the node. Next
 * and previous walks run on these two fields. The one-argument walk methods use the non-mini-menu
 * variant.
 */
package com.soltedex.connect.gui.lib;

import com.solritra.common.lib.CRMObject;

public abstract class NavigationObject extends CRMObject {
    /**
     * Page number that NavigationList reports, so list nodes never match a searched page.
     */
    public static final int NOT_FOUND = 99999;
    public static final int PAGE_NUMBER = 1;
    public static final int LIST = 2;
    public static final int FORK = 3;
    protected int pageNumber = 0;
    protected int indexInParent = 0;
    protected NavigationObject parent = null;
    protected int miniMenuIndentation = 0;

    public abstract NavigationObject getNextPage(NavigationObject obj, boolean forMiniMenu);

    public abstract NavigationObject getPrevPage(NavigationObject obj, boolean forMiniMenu);

    public abstract int getType();

    public abstract NavigationObject getPage(int pageNumber);

    public NavigationObject getNextPage(NavigationObject obj) {
        return getNextPage(obj, false);
    }

    public NavigationObject getPrevPage(NavigationObject obj) {
        return getPrevPage(obj, false);
    }

    public int getPageNumber() {
        return this.pageNumber;
    }

    public void setParent(NavigationObject obj) {
        this.parent = obj;
    }

    public void setIndex(int index) {
        this.indexInParent = index;
    }

    public int getIndex() {
        return this.indexInParent;
    }

    public void setIndentation(int ind) {
        this.miniMenuIndentation = ind;
    }

    /**
     * Adds up this node's indentation and that of every ancestor. Example: 1 under a list with 2
     * under a root with 0 gives 3.
     */
    public int getIndentation() {
        int ind = this.miniMenuIndentation;

        if (this.parent != null) {
            ind += this.parent.getIndentation();
        }

        return ind;
    }
}
