package com.soltedex.connect.gui.camp;

import com.soltedex.connect.gui.lib.UpdateAndGoEvent;

/**
* Event for the stage action.
*/
public class StageEvent extends UpdateAndGoEvent {
}
