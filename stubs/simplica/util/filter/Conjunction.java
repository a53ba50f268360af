/*
 * Stand-in for simplica.util.filter.Conjunction of the simplica utility library (not served by
 * any registry).
 */
package simplica.util.filter;

/**
 * All of the given filters must hold.
 */
public class Conjunction implements Filter
{
	private final Filter[] filters;

	/**
	 * @param filters the filters that must all hold
	 */
	public Conjunction(Filter... filters)
	{
		this.filters = filters;
	}

	/**
	 * @return the filters that must all hold
	 */
	public Filter[] getFilters()
	{
		return filters;
	}

	public boolean isValid(Object data)
	{
		for (Filter f : filters)
		{
			if (!f.isValid(data))
			{
				return false;
			}
		}
		return true;
	}
}
