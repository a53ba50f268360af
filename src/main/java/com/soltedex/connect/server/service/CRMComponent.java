package com.soltedex.connect.server.service;

import com.solritra.common.dump.Dump;
import com.solritra.common.dump.DumpListItem;
import com.solritra.common.dump.Dumpable;
import com.solritra.common.lib.CRMTime;
import com.solritra.common.lib.ListItem;
import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.dump.ComponentDump;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.SimpleCounter;

/**
 * Component is a module within NodeVM that does a CRM node's specific work.
 * Components keep a count of processed objects, a status, and can be
 * started and stopped.
 */

public abstract class CRMComponent extends ListItem implements Dumpable {

    private SimpleCounter counterObjectsProcessed = new SimpleCounter();
    /**
     * Taken when the field initializes, so the start time reported in the dump is the moment of
     * construction.
     */
    private long msStarted = CRMTime.getCurrentMillis();

    private long componentId;
    private String componentName;
    private String objectName;

    //-------------------------------------------------------------------------
    // List of Components
    private static VArray componentList = new VArray();

    public static VArray getComponentList() {
        return componentList;
    }

    //=============================================================================
    // Construction does housekeeping - 1) constructor chaining, 2) name assignments
    //=============================================================================

    public CRMComponent(long componentId, String componentName) {
        // The object name defaults to "", so the counter's report label becomes the component name
        // followed by a single space.
        this(componentId, componentName, "");
    }

    /**
     * This registers the instance in the static component list before any subclass constructor
     * body has run.
     */
    public CRMComponent(long lComponentId, String szComponentName, String szObjectName) {
        componentId = lComponentId;
        componentName = szComponentName;
        objectName = szObjectName;

        // Enable the periodic reporting of objects processed to the console
        String szReportString = szComponentName + ' ' + szObjectName;
        // The label is the component name, a space and the object name; the object name must be
        // set before this line.
        counterObjectsProcessed.enableReporting(szReportString, 1000);

        // Add the component to the component list
        componentList.addElement(this);
    }

    //-------------------------------------------------------------------------
    //  Dump
    //-------------------------------------------------------------------------

    protected DumpListItem getDumpListItem() {
        // Any component whose name starts with "monitor", in any case, is left out of the dump. A
        // null component name fails here.
        if (componentName.toLowerCase().startsWith("monitor")) {
            // Don't report the monitor...
            return null;
        }
        // Each dump entry carries the status, the object name, the processed counter and the start
        // time.
        ComponentDump dump = new ComponentDump();
        dump.setRunStatus(getStatus());
        dump.setObjectName(objectName);
        dump.setObjectsTotal(counterObjectsProcessed);
        dump.setMsStarted(msStarted);
        return dump;
    }

    //=============================================================================
    // Access methods
    //=============================================================================

    public long getComponentId() {
        return componentId;
    }

    public String getComponentName() {
        return componentName;
    }

    //=============================================================================
    // Status
    //=============================================================================
    private String currentStatus = "";

    public void updateStatus(String szStatus) {
        // Note: this should only be called on the component's/service's
        // main thread not on worker threads.
        currentStatus = szStatus;
    }

    public String getStatus() {
        return currentStatus;
    }

    public synchronized void handleConfigUpdate() {
    }

    public synchronized void handleDeploymentUpdate() {
    }

    /**
     * Called to initialize the Component
     */
    public abstract void startupComponent();

    //-------------------------------------------------------------------------
    //
    // The following methods are not abstract - but they are by default non-
    // operational because it is not required that components use them, or to
    // implement them if they do.
    //
    //-------------------------------------------------------------------------

    /**
     * Called to shutdown the Service
     **/
    public void shutdownComponent() {
        // With no override, calling this trips the assertion. Components that get shut down,
        // paused or resumed must override these methods.
        Debug.kcassert(false);
    }

    /**
     * Called to pause the Service
     **/
    public void pauseComponent() {
        Debug.kcassert(false);
    }

    /**
     * Called to resume the Service
     **/
    public void resumeComponent() {
        Debug.kcassert(false);
    }

    //-------------------------------------------------------------------------
    // Counter method
    //-------------------------------------------------------------------------

    public synchronized void addObjectsProcessed(int n) {
        // Synchronized on the component, so updates from several threads to the same counter are
        // serialized.
        counterObjectsProcessed.add(n);
    }

    public synchronized void incrementObjectsProcessed() {
        counterObjectsProcessed.increment();
    }

    //============================================================================
    // Dumpable method
    //============================================================================
    public Dump getDump() {
        // This always returns null. The component's dump content comes from getDumpListItem
        // instead.
        return null;
    }

}
