/*
 * Inner node of the navigation tree that holds ordered children, and the place where next and
 * previous walks run. Each child added records this list as its parent and its slot, and the walks
 * use that slot to resume after or before it. A walk resolves forks to their branch, enters nested
 * lists, skips empty branches and climbs to the parent when this list runs out. At the root a null
 * result means there is no page in that direction.
 */
package com.soltedex.connect.gui.lib;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.lib.Debug;

public class NavigationList extends NavigationObject {
    protected VArray list = new VArray();

    public NavigationList() {
    }

    public NavigationList(NavigationObject parent) {
        setParent(parent);
    }

    public int getType() {
        return 2;
    }

    public void add(NavigationObject obj) {
        this.list.addElement(obj);
        obj.setParent(this);
        // The slot is size - 1 right after the append, which is the child's own position. Stepping
        // to the next or previous page depends on it.
        obj.setIndex(this.list.size() - 1);
    }

    /**
     * Depth-first search. Non-page children are searched recursively, and the page-number check
     * discards anything that does not match. Lists report 99999 and never match themselves, and
     * the result is null when nothing matches.
     */
    public NavigationObject getPage(int pageNumber) {
        NavigationObject obj = null;

        for (int i = 0; i < this.list.size(); i++) {
            obj = (NavigationObject) this.list.elementAt(i);

            if (obj.getType() != 1) {
                obj = obj.getPage(pageNumber);
            }

            if ((obj != null) && (obj.getPageNumber() == pageNumber)) {
                break;
            }

            obj = null;
        }

        return obj;
    }

    public NavigationObject getNextPage(NavigationObject obj, boolean forMiniMenu) {
        int i = 0;

        // A null start means the list is being entered from outside, so the walk begins at the
        // first child.
        if (obj != null) {
            i = obj.getIndex() + 1;
        }

        return getNextPage(i, forMiniMenu);
    }

    /**
     * Example: children [page 5, fork, list]. Stepping from page 5 (slot 0) starts at slot 1 and
     * resolves the fork to its branch. If that branch is null, the walk retries at slot 2 and
     * enters the list from its start.
     */
    private NavigationObject getNextPage(int index, boolean forMiniMenu) {
        NavigationObject next = null;

        if (index < this.list.size()) {
            next = (NavigationObject) this.list.elementAt(index);

            if (next.getType() == 3) {
                if (forMiniMenu)
                    next = ((NavigationFork) next).getMiniMenuPage();
                else {
                    next = ((NavigationFork) next).getPage();
                }

            }

            // Passing null enters the nested list at its first child, and that list climbs back
            // here if it holds no page.
            if ((next != null) && (next.getType() == 2)) {
                next = next.getNextPage(null, forMiniMenu);
            }

            if (next == null) {
                next = getNextPage(index + 1, forMiniMenu);
            }

            Debug.kcassert((next == null) || (next.getType() == 1));

            return next;
        }

        // Past the last child: the root has nothing further, and any other list asks its parent to
        // continue after it.
        if (this.parent == null) {
            return null;
        }

        return this.parent.getNextPage(this, forMiniMenu);
    }

    public NavigationObject getPrevPage(NavigationObject obj, boolean forMiniMenu) {
        int i = this.list.size() - 1;

        // A null start means the list is being entered backwards, so the walk begins at the last
        // child.
        if (obj != null) {
            i = obj.getIndex() - 1;
        }

        return getPrevPage(i, forMiniMenu);
    }

    private NavigationObject getPrevPage(int index, boolean forMiniMenu) {
        NavigationObject prev = null;

        if (index >= 0) {
            prev = (NavigationObject) this.list.elementAt(index);

            if (prev.getType() == 3) {
                if (forMiniMenu)
                    prev = ((NavigationFork) prev).getMiniMenuPage();
                else {
                    prev = ((NavigationFork) prev).getPage();
                }

            }

            if ((prev != null) && (prev.getType() == 2)) {
                prev = prev.getPrevPage(null, forMiniMenu);
            }

            if (prev == null) {
                prev = getPrevPage(index - 1, forMiniMenu);
            }

            // The walk must end on a leaf page or on null. A list or fork reaching this point
            // would mean a resolution step was skipped.
            Debug.kcassert((prev == null) || (prev.getType() == 1));

            return prev;
        }

        if (this.parent == null) {
            return null;
        }

        return this.parent.getPrevPage(this, forMiniMenu);
    }

    /**
     * Reports NOT_FOUND so that a list node is never taken as the answer to a page-number search.
     */
    public int getPageNumber() {
        return 99999;
    }

    public NavigationObject getFirst() {
        return (NavigationObject) this.list.firstElement();
    }

    public NavigationObject getLast() {
        return (NavigationObject) this.list.lastElement();
    }
}
