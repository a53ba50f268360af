/*
 * Declares an empty class with no fields, methods or annotations.
 */
package com.soltedex.connect.survey.ui.beans;

public class RuleSetHome
{
}
