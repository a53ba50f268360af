/*
 * Extends HTML_DivRenderer without adding or overriding any member.
 */
package com.soltedex.connect.jsf.component;

import ecruiser.render.html.HTML_DivRenderer;

public class BreadCrumbRenderer extends HTML_DivRenderer {
}
