/*
 * Stand-in for simplica.util.translator.MySQLTranslator of the simplica utility library (not
 * served by any registry).
 */
package simplica.util.translator;

/**
 * MySQL reads a backslash inside a string literal as an escape, so the ESCAPE literal doubles it.
 */
public class MySQLTranslator extends DefaultSQLTranslator
{
	protected String likeEscapeClause()
	{
		return " ESCAPE '\\\\'";
	}
}
