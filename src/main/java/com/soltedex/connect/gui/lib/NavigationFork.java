/*
 * Base for navigation nodes of type 3 that branch to one page or subtree, which a subclass picks
 * in getPage(). Next and previous requests ignore the given position and ask the parent to
 * continue after or before the fork itself.
 */
package com.soltedex.connect.gui.lib;

public abstract class NavigationFork extends NavigationObject {
    public abstract NavigationObject getPage();

    public NavigationObject getMiniMenuPage() {
        return getPage();
    }

    /**
     * If the chosen branch is a page, it is returned only when its number matches. Otherwise the
     * search continues inside the branch.
     */
    public NavigationObject getPage(int pageNumber) {
        NavigationObject p = getPage();
        if (p != null) {
            if (p.getType() == 1) {
                if (p.getPageNumber() != pageNumber) {
                    p = null;
                }

            } else {
                p = p.getPage(pageNumber);
            }

        }

        return p;
    }

    public NavigationObject getNextPage(NavigationObject obj, boolean forMiniMenu) {
        return this.parent.getNextPage(this, forMiniMenu);
    }

    public NavigationObject getPrevPage(NavigationObject obj, boolean forMiniMenu) {
        return this.parent.getPrevPage(this, forMiniMenu);
    }

    public int getType() {
        return 3;
    }
}
