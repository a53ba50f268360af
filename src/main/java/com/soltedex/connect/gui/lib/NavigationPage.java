/*
 * Leaf of the navigation tree that carries one page number. Asked for the next or previous page,
 * it passes the question to its parent with itself as the position. It answers any page lookup
 * with itself and leaves the number check to the caller.
 */
package com.soltedex.connect.gui.lib;

public class NavigationPage extends NavigationObject {
    public NavigationPage(int p) {
        this.pageNumber = p;
    }

    public NavigationPage(int p, NavigationObject i_parent) {
        this.pageNumber = p;
        this.parent = i_parent;
    }

    public NavigationObject getPage(int pageNumber) {
        return this;
    }

    public int getType() {
        return 1;
    }

    public NavigationObject getNextPage(NavigationObject obj, boolean forMiniMenu) {
        return this.parent.getNextPage(this, forMiniMenu);
    }

    public NavigationObject getPrevPage(NavigationObject obj, boolean forMiniMenu) {
        return this.parent.getPrevPage(this, forMiniMenu);
    }
}
