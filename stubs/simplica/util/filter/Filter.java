/*
 * Stand-in for simplica.util.filter.Filter of the simplica utility library (not served by any
 * registry).
 */
package simplica.util.filter;

import java.io.Serializable;

/**
 * A condition on data objects. Filters are tested in memory with isValid, and turned into SQL
 * conditions by a simplica.util.translator.SQLTranslator.
 */
public interface Filter extends Serializable
{
	/**
	 * @param data a data object (bean or map)
	 * @return true if the object meets the condition
	 */
	boolean isValid(Object data);
}
