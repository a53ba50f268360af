package com.solritra.rulesurveys.rules.evaluator;

import java.math.BigDecimal;
import java.util.Map;
import java.util.Objects;
import java.util.Vector;

/**
 * A node of a parsed condition: an operator ("||", "&&", "!", "==", "!=", "<", "<=", ">", ">=")
 * with its operands, or a literal value (a BigDecimal, a String, a Boolean or null).
 */
public class SimpleNode implements Node
{
	private final String operator;
	private final Object value;
	/**
	 * Operands in order: one for "!", two for the other operators, none for a literal.
	 */
	private final Vector<SimpleNode> children = new Vector<SimpleNode>();

	/**
	 * @param operator the operator, or null for a literal
	 * @param value the literal's value
	 */
	SimpleNode(String operator, Object value)
	{
		this.operator = operator;
		this.value = value;
	}

	void jjtAddChild(SimpleNode child)
	{
		children.addElement(child);
	}

	public int jjtGetNumChildren()
	{
		return children.size();
	}

	public Node jjtGetChild(int i)
	{
		return children.elementAt(i);
	}

	/**
	 * Evaluates the node. "&&" and "||" evaluate their second operand only when the first does not
	 * decide. Two values that both read as numbers (a Number, or a String such as "18") compare as
	 * numbers; others of one Comparable class by their order; the rest as texts.
	 *
	 * @param context the symbols' values, by name
	 * @return the value
	 * @throws ConditionEvaluatorException on an unknown symbol or an operand of the wrong kind
	 */
	Object evaluate(Map context) throws ConditionEvaluatorException
	{
		// A literal; ASTIdNode replaces this method for symbols.
		if (operator == null)
		{
			return value;
		}
		if (operator.equals("!"))
		{
			return Boolean.valueOf(!truth(child(0, context)));
		}
		if (operator.equals("&&"))
		{
			// Java's && and || skip the second operand once the first decides, so an unknown
			// symbol there raises nothing.
			return Boolean.valueOf(truth(child(0, context)) && truth(child(1, context)));
		}
		if (operator.equals("||"))
		{
			return Boolean.valueOf(truth(child(0, context)) || truth(child(1, context)));
		}
		// Comparisons evaluate both operands, left first.
		Object left = child(0, context);
		Object right = child(1, context);
		if (operator.equals("=="))
		{
			return Boolean.valueOf(same(left, right));
		}
		if (operator.equals("!="))
		{
			return Boolean.valueOf(!same(left, right));
		}
		int order = compare(left, right);
		if (operator.equals("<"))
		{
			return Boolean.valueOf(order < 0);
		}
		if (operator.equals("<="))
		{
			return Boolean.valueOf(order <= 0);
		}
		if (operator.equals(">"))
		{
			return Boolean.valueOf(order > 0);
		}
		return Boolean.valueOf(order >= 0);
	}

	private Object child(int i, Map context) throws ConditionEvaluatorException
	{
		return children.elementAt(i).evaluate(context);
	}

	private boolean truth(Object operand) throws ConditionEvaluatorException
	{
		if (operand instanceof Boolean)
		{
			return ((Boolean) operand).booleanValue();
		}
		throw new ConditionEvaluatorException("The operand of " + operator + " is not true or false: " + operand);
	}

	private static boolean same(Object left, Object right)
	{
		// Numbers are tried first, so "18" == 18 holds; compareTo ignores scale, so 1.0 == 1 holds
		// too.
		BigDecimal leftNumber = number(left);
		BigDecimal rightNumber = number(right);
		if (leftNumber != null && rightNumber != null)
		{
			return leftNumber.compareTo(rightNumber) == 0;
		}
		// null equals only null; the text "null" does not equal null.
		if (left == null || right == null)
		{
			return left == right;
		}
		// Other values compare as texts: true == "true" holds.
		return Objects.equals(left.toString(), right.toString());
	}

	private int compare(Object left, Object right) throws ConditionEvaluatorException
	{
		// An ordering with a null operand fails instead of giving false.
		if (left == null || right == null)
		{
			throw new ConditionEvaluatorException("An operand of " + operator + " is null");
		}
		BigDecimal leftNumber = number(left);
		BigDecimal rightNumber = number(right);
		if (leftNumber != null && rightNumber != null)
		{
			return leftNumber.compareTo(rightNumber);
		}
		// Two values of one Comparable class, such as two Timestamps, use their own order; mixed
		// classes fall back to text order.
		if (left instanceof Comparable && left.getClass() == right.getClass())
		{
			return ((Comparable) left).compareTo(right);
		}
		return left.toString().compareTo(right.toString());
	}

	/**
	 * @return the value as a number, or null if it is none
	 */
	private static BigDecimal number(Object operand)
	{
		if (operand instanceof Number || operand instanceof String)
		{
			try
			{
				// Trimmed, so " 18 " reads as 18. An empty or blank text, or a Double NaN or
				// infinity, throws and counts as no number.
				return new BigDecimal(operand.toString().trim());
			}
			catch (NumberFormatException e)
			{
				return null;
			}
		}
		return null;
	}
}
