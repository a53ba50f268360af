package com.soltedex.connect.gui.lib;

/**
 * Event class for sublist item deleting
 */
public class SublistDeleteEvent extends com.soltedex.connect.gui.lib.SublistEvent {

}
