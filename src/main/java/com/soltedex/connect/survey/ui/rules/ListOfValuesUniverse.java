/*
 * A value universe that can also list its selectable symbols.
 */
package com.soltedex.connect.survey.ui.rules;

import java.util.List;

public interface ListOfValuesUniverse extends ValueUniverse {
    List<RuleSymbol> getSymbols();
}
