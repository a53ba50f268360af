package com.solritra.rulesurveys.rules.evaluator;

/**
 * The characters of a condition, read one at a time by the condition evaluator.
 */
public class StringCharStream
{
	private final String text;
	/**
	 * Index of the next character, from 0; it only grows.
	 */
	private int position;

	/**
	 * @param text the condition
	 */
	public StringCharStream(String text)
	{
		this.text = text;
	}

	/**
	 * @return the next character without reading it, or -1 at the end
	 */
	int peek()
	{
		// An int, so -1 at the end differs from every char.
		return position < text.length() ? text.charAt(position) : -1;
	}

	/**
	 * @return the next character, or -1 at the end
	 */
	int read()
	{
		return position < text.length() ? text.charAt(position++) : -1;
	}

	/**
	 * @return the column of the next character, from 1
	 */
	int getColumn()
	{
		return position + 1;
	}
}
