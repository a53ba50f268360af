/*
 * Stand-in for simplica.util.translator.SQLServerTranslator of the simplica utility library (not
 * served by any registry).
 */
package simplica.util.translator;

/**
 * SQL Server also reads '[' as a character class in LIKE patterns, so it is escaped too.
 */
public class SQLServerTranslator extends DefaultSQLTranslator
{
	protected boolean isLikeSpecial(char c)
	{
		return c == '[' || super.isLikeSpecial(c);
	}
}
