/*
 * Holds one raw parameter of a rule action, before it is parsed into a rule argument. Type and
 * universe stay null when the action's definition lists fewer of them than names.
 */
package com.soltedex.connect.survey.ui.rules;

public class RuleActionParameter {
	private String nameExpression;
	private String type;
	private String universe;
	
	public String getNameExpression() {
		return nameExpression;
	}

	public void setNameExpression(String parameterNameExpression) {
		this.nameExpression = parameterNameExpression;
	}

	public String getType() {
		return type;
	}

	public void setType(String parameterType) {
		this.type = parameterType;
	}

	public String getUniverse() {
		return universe;
	}

	public void setUniverse(String parameterUniverse) {
		this.universe = parameterUniverse;
	}
	
	/**
	 * Used in parse error messages, so a failing parameter shows all three raw values.
	 */
	public String toString() {
		return "RuleActionParameter{" +
			"parameterNameExpression='" + nameExpression + '\'' +
			", parameterType='" + type + '\'' +
			", parameterUniverse='" + universe + '\'' +
			'}';
	}
}
