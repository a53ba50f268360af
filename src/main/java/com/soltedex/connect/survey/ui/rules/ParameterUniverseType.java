/*
 * Names the value sources that a rule parameter's universe string may use.
 */
package com.soltedex.connect.survey.ui.rules;

public enum ParameterUniverseType {
    CtxtEntry,
    CtxtObject,
    Expression,
    FieldName,
    UserEntry
}
