/*
 * Exposes a rule object symbol together with its property symbols.
 */
package com.soltedex.connect.survey.ui.rules;

import java.util.List;

public interface RuleObjectSymbol {
    RuleSymbol getSymbol();

    List<RuleSymbol> getProperties();

    List<RuleSymbol> getAllSymbols();
}
