package com.soltedex.connect.survey.ui.validator;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

/**
 * The names that survey fields and rule results may not take: a field's name is the name of its
 * column in the data table of each deployment, so it may be no reserved word of SQL or of the
 * database servers (MySQL, Oracle, SQL Server, DB2); nor may it be a word of the rule conditions.
 */
public final class DisallowedKeywords
{
	/**
	 * Every entry must be upper case: isDisallowed upper-cases the name first, so a lower-case
	 * entry would never match.
	 */
	private static final Set<String> keywords = new HashSet<String>(Arrays.asList(new String[] {
		"ABSOLUTE", "ACCESS", "ACTION", "ADD", "ALL", "ALTER", "AND", "ANY", "ARE", "AS", "ASC", "AUDIT", "AUTHORIZATION",
		"BEGIN", "BETWEEN", "BIGINT", "BINARY", "BLOB", "BOOLEAN", "BOTH", "BREAK", "BY", "CALL", "CASCADE", "CASE", "CAST",
		"CHAR", "CHARACTER", "CHECK", "CLOB", "CLOSE", "CLUSTER", "COLLATE", "COLUMN", "COMMENT", "COMMIT", "COMPRESS",
		"CONNECT", "CONSTRAINT", "CONTINUE", "CONVERT", "CREATE", "CROSS", "CURRENT", "CURSOR", "DATABASE", "DATE",
		"DATETIME", "DAY", "DEC", "DECIMAL", "DECLARE", "DEFAULT", "DELETE", "DESC", "DESCRIBE", "DISTINCT", "DO", "DOUBLE",
		"DROP", "ELSE", "END", "ESCAPE", "EXCEPT", "EXCLUSIVE", "EXEC", "EXECUTE", "EXISTS", "EXIT", "FALSE", "FETCH",
		"FILE", "FLOAT", "FOR", "FOREIGN", "FROM", "FULL", "FUNCTION", "GET", "GOTO", "GRANT", "GROUP", "HAVING", "HOUR",
		"IDENTIFIED", "IDENTITY", "IF", "IMMEDIATE", "IN", "INCREMENT", "INDEX", "INITIAL", "INNER", "INSERT", "INT",
		"INTEGER", "INTERSECT", "INTERVAL", "INTO", "IS", "JOIN", "KEY", "KILL", "LEADING", "LEFT", "LEVEL", "LIKE", "LIMIT",
		"LOCK", "LONG", "LOOP", "MAXEXTENTS", "MERGE", "MINUS", "MINUTE", "MLSLABEL", "MODE", "MODIFY", "MONTH", "NATURAL",
		"NOAUDIT", "NOCOMPRESS", "NOT", "NOWAIT", "NULL", "NUMBER", "NUMERIC", "OF", "OFFLINE", "ON", "ONLINE", "OPEN",
		"OPTION", "OR", "ORDER", "OUTER", "OVER", "PCTFREE", "PRECISION", "PRIMARY", "PRIOR", "PRIVILEGES", "PROCEDURE",
		"PUBLIC", "RANGE", "RAW", "READ", "REAL", "REFERENCES", "RENAME", "REPLACE", "RESOURCE", "RETURN", "REVOKE", "RIGHT",
		"ROLLBACK", "ROW", "ROWID", "ROWNUM", "ROWS", "SCHEMA", "SECOND", "SELECT", "SESSION", "SET", "SHARE", "SHOW",
		"SIZE", "SMALLINT", "SOME", "START", "SUCCESSFUL", "SYNONYM", "SYSDATE", "TABLE", "TEXT", "THEN", "TIME",
		"TIMESTAMP", "TO", "TOP", "TRAILING", "TRIGGER", "TRUE", "TRUNCATE", "UID", "UNION", "UNIQUE", "UNKNOWN", "UPDATE",
		"USAGE", "USER", "USING", "VALIDATE", "VALUE", "VALUES", "VARCHAR", "VARCHAR2", "VARYING", "VIEW", "WHEN",
		"WHENEVER", "WHERE", "WHILE", "WITH", "WORK", "YEAR" }));

	/**
	 * No instances; the set is filled once and only read afterwards.
	 */
	private DisallowedKeywords()
	{
	}

	/**
	 * @param name a name, in any case
	 * @return whether it is a reserved word
	 */
	public static boolean isDisallowed(String name)
	{
		// A null name throws NullPointerException. Only whole words count: "select" is refused,
		// "SELECT1" is allowed.
		return keywords.contains(name.toUpperCase());
	}
}
