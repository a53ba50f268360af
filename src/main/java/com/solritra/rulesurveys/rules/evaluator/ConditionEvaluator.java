package com.solritra.rulesurveys.rules.evaluator;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/**
 * Parses and evaluates the condition of a business rule, e.g.
 * <code>age >= 18 &amp;&amp; (country == "US" || !CUSTOMER.optOut)</code>.
 * <p>
 * Operators, from the loosest: "||", "&amp;&amp;", "!", the comparisons "==", "!=", "&lt;",
 * "&lt;=", "&gt;", "&gt;=". Operands: symbols (letters, digits, '_' and '.', starting with a
 * letter or '_'), numbers (e.g. 12.5), texts in double quotes (a backslash keeps the next
 * character as it is), true, false, null, and conditions in parentheses.
 */
public class ConditionEvaluator
{
	/**
	 * Kinds of the current token, kept in kind.
	 */
	private static final int EOF = 0;
	private static final int IDENTIFIER = 1;
	private static final int LITERAL = 2;
	private static final int OPERATOR = 3;

	private static final List<String> COMPARISONS = Arrays.asList(new String[] { "==", "!=", "<", "<=", ">", ">=" });

	private final StringCharStream stream;
	private final Map context;

	/** The current token. */
	private int kind;
	/**
	 * The token as written, for error messages; a text appears in quotes.
	 */
	private String text;
	/**
	 * Meaningful only when kind is LITERAL; null for the literal null.
	 */
	private Object literal;
	/**
	 * Where the token starts, from 1, after leading white space.
	 */
	private int column;

	/**
	 * @param stream the condition
	 * @param context the values of the symbols, by name, for {@link #evaluate}; null when the
	 *        condition is only parsed
	 */
	public ConditionEvaluator(StringCharStream stream, Map context)
	{
		this.stream = stream;
		this.context = context;
	}

	/**
	 * @return the tree of the condition
	 * @throws ParseException if the condition is not well written
	 */
	public SimpleNode parseCondition() throws ParseException
	{
		// Reads the first token. Every parse method starts on its first unread token and leaves
		// the token after it current.
		next();
		SimpleNode node = parseOr();
		// Leftover tokens, as in "a == 1 b" or "a < b < c", are rejected here.
		if (kind != EOF)
		{
			throw unexpected();
		}
		return node;
	}

	/**
	 * @return whether the condition holds for the context's values
	 * @throws ParseException if the condition is not well written
	 * @throws ConditionEvaluatorException if a symbol is unknown, an operand of the wrong kind, or
	 *         the condition gives no true or false
	 */
	public boolean evaluate() throws ParseException, ConditionEvaluatorException
	{
		// Parses the stream again, so an evaluator serves one call: a second call, or a call after
		// parseCondition, finds the stream at its end and fails with "Unexpected end".
		Object value = parseCondition().evaluate(context);
		if (value instanceof Boolean)
		{
			return ((Boolean) value).booleanValue();
		}
		// Also reached when the whole condition is a symbol, number or text, e.g. "age".
		throw new ConditionEvaluatorException("The condition gives no true or false but " + value);
	}

	private SimpleNode parseOr() throws ParseException
	{
		SimpleNode node = parseAnd();
		// Left-associative: "a || b || c" groups as (a || b) || c.
		while (isOperator("||"))
		{
			next();
			node = operation("||", node, parseAnd());
		}
		return node;
	}

	private SimpleNode parseAnd() throws ParseException
	{
		SimpleNode node = parseNot();
		while (isOperator("&&"))
		{
			next();
			node = operation("&&", node, parseNot());
		}
		return node;
	}

	private SimpleNode parseNot() throws ParseException
	{
		// "!" binds looser than the comparisons: "!a == b" is !(a == b).
		if (isOperator("!"))
		{
			next();
			SimpleNode node = new SimpleNode("!", null);
			node.jjtAddChild(parseNot());
			return node;
		}
		SimpleNode left = parseOperand();
		// Only one comparison; a second one stays as a leftover token.
		if (kind == OPERATOR && COMPARISONS.contains(text))
		{
			String operator = text;
			next();
			return operation(operator, left, parseOperand());
		}
		return left;
	}

	private SimpleNode parseOperand() throws ParseException
	{
		SimpleNode node;
		// The ")" is consumed by the next() below, like the last token of any operand.
		if (isOperator("("))
		{
			next();
			node = parseOr();
			if (!isOperator(")"))
			{
				throw unexpected();
			}
		}
		else if (kind == IDENTIFIER)
		{
			node = new ASTIdNode(text);
		}
		else if (kind == LITERAL)
		{
			node = new SimpleNode(null, literal);
		}
		else
		{
			throw unexpected();
		}
		next();
		return node;
	}

	private static SimpleNode operation(String operator, SimpleNode left, SimpleNode right)
	{
		SimpleNode node = new SimpleNode(operator, null);
		node.jjtAddChild(left);
		node.jjtAddChild(right);
		return node;
	}

	private boolean isOperator(String operator)
	{
		return kind == OPERATOR && text.equals(operator);
	}

	private ParseException unexpected()
	{
		return new ParseException((kind == EOF ? "Unexpected end" : "Unexpected \"" + text + "\"") + " at column " + column);
	}

	/**
	 * Reads the next token.
	 */
	private void next() throws ParseException
	{
		while (stream.peek() != -1 && Character.isWhitespace((char) stream.peek()))
		{
			stream.read();
		}
		column = stream.getColumn();
		int c = stream.read();
		StringBuffer buffer = new StringBuffer();
		if (c == -1)
		{
			kind = EOF;
			text = "";
		}
		else if (Character.isLetter((char) c) || c == '_')
		{
			buffer.append((char) c);
			while (stream.peek() != -1 && (Character.isLetterOrDigit((char) stream.peek()) || stream.peek() == '_' || stream.peek() == '.'))
			{
				buffer.append((char) stream.read());
			}
			text = buffer.toString();
			kind = IDENTIFIER;
			// Case-sensitive: "TRUE" is a symbol.
			if (text.equals("true") || text.equals("false") || text.equals("null"))
			{
				kind = LITERAL;
				literal = text.equals("null") ? null : Boolean.valueOf(text);
			}
		}
		else if (Character.isDigit((char) c))
		{
			buffer.append((char) c);
			// Digits and dots only, with no sign or exponent, so "-1" fails as an operator and
			// "1.2.3" fails in BigDecimal.
			while (stream.peek() != -1 && (Character.isDigit((char) stream.peek()) || stream.peek() == '.'))
			{
				buffer.append((char) stream.read());
			}
			text = buffer.toString();
			kind = LITERAL;
			try
			{
				literal = new BigDecimal(text);
			}
			catch (NumberFormatException e)
			{
				throw unexpected();
			}
		}
		else if (c == '"')
		{
			// A backslash takes the next character as it is, so \" adds a quote and \\ a
			// backslash, while \n gives the letter n. The -1 check after the backslash catches a
			// text ending in one.
			for (c = stream.read(); c != '"'; c = stream.read())
			{
				if (c == '\\')
				{
					c = stream.read();
				}
				if (c == -1)
				{
					throw new ParseException("Unterminated text starting at column " + column);
				}
				buffer.append((char) c);
			}
			kind = LITERAL;
			literal = buffer.toString();
			// Backslashes are not put back, so this form is only for messages.
			text = "\"" + literal + "\"";
		}
		else
		{
			kind = OPERATOR;
			text = String.valueOf((char) c);
			// Two-character operators: "&&", "||", "==", "!=", "<=", ">="
			if ((c == '&' || c == '|') && stream.peek() == c || (c == '=' || c == '!' || c == '<' || c == '>') && stream.peek() == '=')
			{
				text += (char) stream.read();
			}
			// Any other character, including a lone '=', '&' or '|', stops parsing here.
			if (!COMPARISONS.contains(text) && !Arrays.asList(new String[] { "&&", "||", "!", "(", ")" }).contains(text))
			{
				throw unexpected();
			}
		}
	}
}
