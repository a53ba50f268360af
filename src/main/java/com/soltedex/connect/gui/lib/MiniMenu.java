/*
 * Keeps an ordered list of MiniMenuObject entries for one wizard and walks it as an Enumeration
 * through one cursor. Callers append or prepend entries, call resetIndex before each walk, and
 * mark entries as current by id. The cursor and the current entry are separate pieces of state, so
 * a walk does not change which entry is current.
 */
package com.soltedex.connect.gui.lib;

import com.solritra.common.lib.CRMObject;
import com.solritra.common.lib.VArray;

import java.util.Enumeration;

public class MiniMenu
      extends CRMObject implements Enumeration {
    public static final int RO_CONTENT_STAGING = 10;
    public static final int RO_CUSTOMERS = 11;
    public static final int RO_APPROVALS = 12;
    public static final int RO_ROLL_OUT = 13;
    public static final int RO_NOTIFICATIONS = 14;

    public static final int CONVERSATION = 20;
    public static final int CE_CAMPAIGN = 30;
    public static final int CE_MESSAGE = 31;
    private VArray list = null;
    /**
     * Position of the last element returned; -1 means nothing has been returned yet, so the first
     * nextElement yields element 0 and hasMoreElements compares size with index + 1.
     */
    private int index = -1;
    private int wizard = 0;
    private MiniMenuObject currentObjectId = null;

    public MiniMenu(int wizard) {
        this.wizard = wizard;
        this.list = new VArray();
        resetIndex();
    }

    public int getWizard() {
        return this.wizard;
    }

    public void clear() {
        this.list.removeAllElements();
    }

    public void addFirst(MiniMenuObject m) {
        this.list.insertElementAt(m, 0);
    }

    public void add(MiniMenuObject m) {
        this.list.addElement(m);
    }

    public void resetIndex() {
        this.index = -1;
    }

    public boolean hasMoreElements() {
        return this.list.size() > this.index + 1;
    }

    /**
     * Returns null instead of throwing once the list is exhausted, so a caller may loop until the
     * result is null.
     */
    public Object nextElement() {
        if (hasMoreElements()) {
            this.index += 1;
            return this.list.elementAt(this.index);
        }

        return null;
    }

    public MiniMenuObject nextMiniMenuElement() {
        return (MiniMenuObject) nextElement();
    }

    /**
     * Linear scan that returns the first entry whose id matches, or null when none does or the
     * list is empty.
     */
    public MiniMenuObject getObject(int id) {
        MiniMenuObject mmo = null;

        for (int i = 0; i < this.list.size(); i++) {
            mmo = (MiniMenuObject) this.list.elementAt(i);

            if (mmo.getId() == id) {
                return mmo;
            }
        }

        return null;
    }

    public MiniMenuObject getCurrent() {
        return this.currentObjectId;
    }

    /**
     * Every entry's flag is rewritten on each call, so an id that matches nothing leaves all
     * entries unflagged and getCurrent null. If several entries share the id, all of them are
     * flagged and the last one becomes current.
     */
    public void setCurrent(int id) {
        this.currentObjectId = null;

        MiniMenuObject mmo = null;

        for (int i = 0; i < this.list.size(); i++) {
            mmo = (MiniMenuObject) this.list.elementAt(i);

            if (mmo.getId() == id) {
                mmo.setCurrent(true);
                this.currentObjectId = mmo;
            } else {
                mmo.setCurrent(false);
            }
        }
    }
}
