package com.solritra.rulesurveys.rules.evaluator;

/**
 * A node of the tree of a parsed condition.
 */
public interface Node
{
	/**
	 * @return the number of operands of the node
	 */
	int jjtGetNumChildren();

	/**
	 * @param i the operand's position, from 0
	 * @return the operand
	 */
	Node jjtGetChild(int i);
}
