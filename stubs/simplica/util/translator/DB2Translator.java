/*
 * Stand-in for simplica.util.translator.DB2Translator of the simplica utility library (not served
 * by any registry).
 */
package simplica.util.translator;

/**
 * DB2 takes the standard SQL that the default translator writes (the LIKE value is upper-cased in
 * Java, so no untyped parameter marker goes into a function).
 */
public class DB2Translator extends DefaultSQLTranslator
{
}
