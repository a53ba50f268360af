/*
 * Immutable value passed to each GUINotifier listener, telling what kind of change happened to
 * which object class and id.
 */
package com.soltedex.connect.gui.notifier;

public class GUIEvent {
	private GUIEventType type;
	private Class objectClass;	
	private Long objectId;
	
	public GUIEvent(GUIEventType type, Class objectClass, Long objectId){
		this.type = type;
		this.objectClass = objectClass;		
		this.objectId = objectId;
	}

	public GUIEventType getType() {
		return type;
	}

	public Long getObjectId() {
		return objectId;
	}

	public Class getObjectClass() {
		return objectClass;
	}	
    
}
