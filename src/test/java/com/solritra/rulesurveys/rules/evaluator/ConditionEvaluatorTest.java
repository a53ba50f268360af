/*
 * Checks ConditionEvaluator in its two uses. parseCondition builds a SimpleNode tree whose
 * ASTIdNode nodes name the symbols a condition uses, and evaluate computes the condition against a
 * map from symbol names to values. Each parse or evaluation here gets a new evaluator over a
 * StringCharStream, with a null map when only parsing. age is given once as the string "21" and
 * once as an Integer, and a dotted name reaches a bean getter of an object in the map. Syntax
 * errors come as ParseException, while conditions that parse but cannot be computed come as
 * ConditionEvaluatorException.
 */
package com.solritra.rulesurveys.rules.evaluator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;

/**
 * The condition language of the business rules: parsing (as the field editor does it to find the
 * fields a rule uses) and evaluation against the symbols' values.
 */
public class ConditionEvaluatorTest
{
	/**
	 * Mixes a comparison, a string literal, grouping, negation and a dotted symbol in one
	 * condition.
	 */
	private static final String CONDITION = "age >= 18 && (country == \"US\" || !CUSTOMER.optOut)";

	/** A business object symbol, read through its bean properties. */
	public static class Customer
	{
		/**
		 * Read in conditions as CUSTOMER.optOut through isOptOut.
		 */
		private final boolean optOut;

		public Customer(boolean optOut)
		{
			this.optOut = optOut;
		}

		public boolean isOptOut()
		{
			return optOut;
		}
	}

	@Test
	public void validConditionGivesItsSymbolsAndItsValue() throws Exception
	{
		SimpleNode tree = new ConditionEvaluator(new StringCharStream(CONDITION), null).parseCondition();
		List<String> identifiers = new ArrayList<String>();
		collect(tree, identifiers);
		// Identifiers appear in source order from the depth-first walk, and the dotted path stays
		// a single identifier.
		assertEquals("[age, country, CUSTOMER.optOut]", identifiers.toString());

		Map<String, Object> context = new HashMap<String, Object>();
		context.put("age", "21");
		context.put("country", "FR");
		context.put("CUSTOMER", new Customer(false));
		// "21" >= 18 holds; country FR is not US, but optOut false makes !CUSTOMER.optOut true, so
		// the whole condition is true.
		assertTrue(new ConditionEvaluator(new StringCharStream(CONDITION), context).evaluate());
		context.put("CUSTOMER", new Customer(true));
		// With optOut true, both sides of || are false, so the condition is false.
		assertFalse(new ConditionEvaluator(new StringCharStream(CONDITION), context).evaluate());
		context.put("country", "US");
		context.put("age", Integer.valueOf(9));
		// Country US would now satisfy the group, but 9 >= 18 fails the first operand of &&.
		assertFalse(new ConditionEvaluator(new StringCharStream(CONDITION), context).evaluate());
	}

	@Test
	public void badConditionsAreRefused() throws Exception
	{
		// Each one breaks the grammar: a missing operand, an unclosed parenthesis, an unterminated
		// string, a single = and a number with two dots.
		String[] badlyWritten = { "age >= && 3", "(age > 1", "name == \"open", "age = 3", "1.2.3 > 1" };
		for (int i = 0; i < badlyWritten.length; i++)
		{
			try
			{
				new ConditionEvaluator(new StringCharStream(badlyWritten[i]), null).parseCondition();
				fail(badlyWritten[i]);
			}
			catch (ParseException e)
			{
			}
		}
		Map<String, Object> context = new HashMap<String, Object>();
		context.put("age", "21");
		// These parse but cannot be computed: an unknown symbol, a bare value that is not a
		// condition, a string used with &&, and an ordering against null.
		String[] notEvaluable = { "missing > 1", "age", "age && true", "age < null" };
		for (int i = 0; i < notEvaluable.length; i++)
		{
			try
			{
				new ConditionEvaluator(new StringCharStream(notEvaluable[i]), context).evaluate();
				fail(notEvaluable[i]);
			}
			catch (ConditionEvaluatorException e)
			{
			}
		}
	}

	/**
	 * Preorder depth-first walk, so a node's identifier comes before those of its children.
	 */
	private static void collect(Node node, List<String> identifiers)
	{
		if (node instanceof ASTIdNode)
		{
			identifiers.add(((ASTIdNode) node).getIdentifier());
		}
		for (int i = 0; i < node.jjtGetNumChildren(); i++)
		{
			collect(node.jjtGetChild(i), identifiers);
		}
	}
}
