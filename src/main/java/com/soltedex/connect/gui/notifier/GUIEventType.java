/*
 * Kinds of object change that GUINotifier reports to its observers.
 */
package com.soltedex.connect.gui.notifier;

public enum GUIEventType {
    OBJECT_CREATED,
    OBJECT_UPDATED,
    OBJECT_SELECTED,
    OBJECT_DELETED
}
