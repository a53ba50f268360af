/*
 * Subclasses Div without adding or overriding any member.
 */
package com.soltedex.connect.jsf.component;

import ecruiser.component.Div;

public class BreadCrumb extends Div {
}
