package com.soltedex.connect.gui.lib;

/**
 * This is the marker class used to show NewJspPageDLE as OKCancel Page
 *  
 */
public interface OKCancelPage {

}
