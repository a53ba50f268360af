/*
 * Callback interface that GUINotifier invokes with each GUIEvent for an observed class.
 */
package com.soltedex.connect.gui.notifier;

import java.io.Serializable;

public interface Listener extends Serializable{
	void processEvent(GUIEvent guiEvent);
}
