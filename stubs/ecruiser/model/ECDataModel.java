/*
 * Stand-in for ecruiser.model.ECDataModel of the ecruiser JSF component library (not served by
 * any registry).
 */
package ecruiser.model;

import java.util.ArrayList;
import java.util.List;

import javax.faces.component.StateHolder;
import javax.faces.context.FacesContext;
import javax.faces.model.DataModel;

import simplica.util.SortInfo;
import simplica.util.filter.Filter;

/**
 * A data model whose rows can be filtered and sorted; the filter and the sort keys are kept with
 * the component state.
 */
public abstract class ECDataModel extends DataModel implements StateHolder
{
	private Filter filter;
	private List<SortInfo> sortInfo;
	private boolean dirty = true;
	private boolean transientState;

	/**
	 * @return the filter the rows must meet, or null
	 */
	public Filter getFilter()
	{
		return filter;
	}

	/**
	 * @param filter the filter the rows must meet, or null for all rows
	 */
	public void setFilter(Filter filter)
	{
		this.filter = filter;
		clearCache();
		setDirty(true);
	}

	/**
	 * @return the sort keys, first one first, or null
	 */
	public List<SortInfo> getSortInfo()
	{
		return sortInfo;
	}

	/**
	 * @param sortInfo the sort keys, first one first, or null for the natural order
	 */
	public void setSortInfo(List<SortInfo> sortInfo)
	{
		this.sortInfo = sortInfo;
		clearCache();
		setDirty(true);
	}

	/**
	 * Goes back to the natural order.
	 */
	public void clearSortInfo()
	{
		setSortInfo(null);
	}

	/**
	 * Drops the rows read, so that the next access reads them again.
	 */
	public abstract void clearCache();

	/**
	 * @return true if the rows changed since the model was last shown
	 */
	public boolean isDirty()
	{
		return dirty;
	}

	/**
	 * @param dirty true if the rows changed
	 */
	public void setDirty(boolean dirty)
	{
		this.dirty = dirty;
	}

	public Object saveState(FacesContext context)
	{
		return new Object[] { filter, sortInfo == null ? null : new ArrayList<SortInfo>(sortInfo) };
	}

	public void restoreState(FacesContext context, Object state)
	{
		Object[] values = (Object[]) state;
		filter = (Filter) values[0];
		sortInfo = (List<SortInfo>) values[1];
		clearCache();
	}

	public boolean isTransient()
	{
		return transientState;
	}

	public void setTransient(boolean transientState)
	{
		this.transientState = transientState;
	}
}
