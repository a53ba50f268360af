package com.soltedex.connect.jsf;

import com.soltedex.connect.common.db.FunctionRow;
import com.soltedex.connect.gui.lib.PermissionUtil;
import com.soltedex.connect.survey.util.KCFacesUtils;

/**
 * 
 * This is to be used by all the jsf backing beans that require lock/unlock
 * functionality.
 * 
 * 
 */
public abstract class LockingBean {

    /**
     * Defaults to false and is cleared by reset, so an override never outlasts the current lock
     * state.
     */
    private boolean overrideReadOnly;

    /**
     * Gets the effective read only state.
     * 
     * @return true if the object is readOnly and no override was requested
     */
    public boolean isReadOnly() {
        /*
         * If the object is writable don't care about this.
         */
        if (!isObjectReadOnly())
            return false;

        /*
         * If the object is readonly, resolve force update request. If force
         * update override is set then report object as writable.
         */
        return !overrideReadOnly;
    }

    /**
     * Gets the override flag.
     * 
     * @return true if the user requested to override the read only state
     */
    public boolean isOverrideReadOnly() {
        return overrideReadOnly;
    }

    /**
     * Set the override flag. It is activated by user pressing button force
     * update.
     * 
     * @param overrideReadOnly
     *            The override flag to set.
     */
    public void setOverrideReadOnly(boolean overrideReadOnly) {
        this.overrideReadOnly = overrideReadOnly;
    }

    /**
     * Checks if the current user can override the locking
     * 
     * @return true if user can override locking
     */
    public boolean canOverrideLock() {
        // Permission is checked against the session's selected department, so the result can
        // change when the user switches departments.
        return PermissionUtil.isFunctionAllowed(FunctionRow.LOCKDOWN_OVERRIDE,
                KCFacesUtils.getSessionSelectedDepartmentID(), KCFacesUtils
                        .getSessionUserRow());
    }

    /**
     * Check if the object is readOnly. Depending on the implementation, it can
     * be readOnly for a number of different reasons.
     * 
     * @return true if the object is in readOnly state
     */
    public abstract boolean isObjectReadOnly();

    /**
     * Resets the lock structures.
     */
    public void reset() {
        // Clears only the override; the read-only state itself comes from isObjectReadOnly.
        overrideReadOnly = false;
    }
}
