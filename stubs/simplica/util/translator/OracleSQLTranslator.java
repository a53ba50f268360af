/*
 * Stand-in for simplica.util.translator.OracleSQLTranslator of the simplica utility library (not
 * served by any registry).
 */
package simplica.util.translator;

/**
 * Oracle stores the empty string as NULL, so equality with "" is written as IS NULL.
 */
public class OracleSQLTranslator extends DefaultSQLTranslator
{
	protected boolean isNullValue(Object value)
	{
		return value == null || "".equals(value);
	}
}
