/*
 * Stand-in for simplica.util.filter.Disjunction of the simplica utility library (not served by
 * any registry).
 */
package simplica.util.filter;

/**
 * At least one of the given filters must hold.
 */
public class Disjunction implements Filter
{
	private final Filter[] filters;

	/**
	 * @param filters the filters of which one must hold
	 */
	public Disjunction(Filter... filters)
	{
		this.filters = filters;
	}

	/**
	 * @return the filters of which one must hold
	 */
	public Filter[] getFilters()
	{
		return filters;
	}

	public boolean isValid(Object data)
	{
		for (Filter f : filters)
		{
			if (f.isValid(data))
			{
				return true;
			}
		}
		return false;
	}
}
