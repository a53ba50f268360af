/*
 * Expands three reserved name expressions into many rule arguments drawn from customer data, and
 * sends every other expression through the base tokenizing rules. "Fields" yields one argument per
 * property in the Customer symbol metadata. "Attributes" yields one per attribute row visible to
 * the session user, and "Preferences" one per preference row. Each expanded argument gets the
 * CtxtEntry universe, whatever universe the raw parameter carried.
 */
package com.soltedex.connect.survey.ui.rules;

import com.solritra.common.lib.VArray;
import com.solritra.rulesurveys.ruleaction.RuleAction;
import com.soltedex.connect.common.bl.customer.Customer;
import com.soltedex.connect.common.db.AttributeRow;
import com.soltedex.connect.common.db.AttributeTable;
import com.soltedex.connect.common.db.PreferenceRow;
import com.soltedex.connect.common.db.PreferenceTable;
import com.soltedex.connect.survey.util.KCFacesUtils;
import com.soltedex.connectweb.rule.BusinessObjectSymbolMetadataManager;
import com.soltedex.connectweb.rule.CustomerRuleArgumentType;
import com.soltedex.connectweb.rule.RuleArgument;
import com.soltedex.connectweb.rule.RuleParseException;
import com.soltedex.connectweb.rule.RuleSymbolMetadata;
import com.soltedex.connectweb.rule.RuleSymbolPropertyMetadata;

import java.util.Collection;

public class CustomerRuleParametersParser extends RuleParametersParser {
	public CustomerRuleParametersParser(RuleAction ruleAction)
			throws RuleParseException {
		// The inherited constructor already runs the whole parse, so the override below is called
		// before this constructor returns and must rely only on static lookups and the inherited
		// list.
		super(ruleAction);
	}

	@Override
	protected void parseExpression(RuleActionParameter rawRuleArgument)
			throws RuleParseException {
		// The whole raw name expression must equal the reserved word. For example, "Fields:x" does
		// not match and falls through to the base parser.
		if("Fields".equals(rawRuleArgument.getNameExpression())) {
			RuleSymbolMetadata metadata = BusinessObjectSymbolMetadataManager.getMetadata(Customer.class.getName());
			Collection<RuleSymbolPropertyMetadata> propApiPropertiesMetadata = metadata.getPropertiesMetadata();
			for(RuleSymbolPropertyMetadata propertyMetadata : propApiPropertiesMetadata) {
				RuleArgument ruleArgument = new RuleArgument();
				ruleArgument.setType(CustomerRuleArgumentType.Field.name());
				ruleArgument.setDisplayName(propertyMetadata.getDisplayName());
				ruleArgument.setName(propertyMetadata.getPropertyName());
				ruleArgument.setUniverse(ParameterUniverseType.CtxtEntry.name());
				rulesArgumentsList.add(ruleArgument);
			}
		} else if("Attributes".equals(rawRuleArgument.getNameExpression())) {
			// Rows are fetched for the current session user on each parse, so the argument list
			// reflects that user's view at the time the parser is created.
			VArray attributes = AttributeTable.getInstance().getNonCustomerMasterRows(KCFacesUtils.getSessionUserRow());
			for(int j = 0; j < attributes.size(); j++) {
				AttributeRow attributeRow = (AttributeRow) attributes.elementAt(j);
				RuleArgument ruleArgument = new RuleArgument();
				ruleArgument.setType(CustomerRuleArgumentType.Attribute.name());
				ruleArgument.setDisplayName(attributeRow.getName());
				// Attribute and preference arguments are named by the row ID as a decimal string,
				// so ID 42 gives the name "42". The display name is the row's name.
				ruleArgument.setName(Long.toString(attributeRow.getID()));
				ruleArgument.setUniverse(ParameterUniverseType.CtxtEntry.name());
				rulesArgumentsList.add(ruleArgument);
			}
		} else if("Preferences".equals(rawRuleArgument.getNameExpression())) {
			VArray preferences = PreferenceTable.getInstance().getRows(KCFacesUtils.getSessionUserRow());
			for(int j = 0; j < preferences.size(); j++) {
				PreferenceRow preferenceRow = (PreferenceRow) preferences.elementAt(j);
				RuleArgument ruleArgument = new RuleArgument();
				ruleArgument.setType(CustomerRuleArgumentType.Preference.name());
				ruleArgument.setDisplayName(preferenceRow.getName());
				ruleArgument.setName(Long.toString(preferenceRow.getID()));
				ruleArgument.setUniverse(ParameterUniverseType.CtxtEntry.name());
				rulesArgumentsList.add(ruleArgument);
			}
		} else {
			// Anything not reserved must still satisfy the base colon-separated form and carry a
			// universe, or the whole parse fails.
			super.parseExpression(rawRuleArgument);
		}
	}	
}
