/*
 * Part of the stand-in for the ecruiser JSF component library (not served by any registry): the
 * data model that the tables and selects put around data that is not an ECDataModel.
 */
package ecruiser.model;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.faces.model.DataModel;

/**
 * Filters and sorts, in memory, the rows of a list, an array or another data model.
 */
public class WrappedDataModel extends ECModelAdapter
{
	private Object data;
	private List<Object> rows;
	private int rowIndex = -1;

	/**
	 * A model with no data yet.
	 */
	public WrappedDataModel()
	{
	}

	/**
	 * @param data a List, an array or a DataModel, or null for no rows
	 */
	public WrappedDataModel(Object data)
	{
		setWrappedData(data);
	}

	public Object getWrappedData()
	{
		return data;
	}

	public void setWrappedData(Object data)
	{
		this.data = data;
		clearCache();
		setDirty(true);
	}

	public void clearCache()
	{
		rows = null;
	}

	public int getRowCount()
	{
		return rows().size();
	}

	public boolean isRowAvailable()
	{
		return rowIndex >= 0 && rowIndex < rows().size();
	}

	public Object getRowData()
	{
		if (!isRowAvailable())
		{
			throw new IllegalArgumentException("row " + rowIndex + " is unavailable");
		}
		return rows.get(rowIndex);
	}

	public int getRowIndex()
	{
		return rowIndex;
	}

	public void setRowIndex(int index)
	{
		if (index < -1)
		{
			throw new IllegalArgumentException("illegal index " + index);
		}
		int old = rowIndex;
		rowIndex = index;
		if (old != index)
		{
			fireRowSelected(index, isRowAvailable() ? rows.get(index) : null);
		}
	}

	private List<Object> rows()
	{
		if (rows == null)
		{
			List<Object> all = new ArrayList<Object>();
			if (data instanceof List)
			{
				all.addAll((List<?>) data);
			}
			else if (data instanceof Object[])
			{
				all.addAll(Arrays.asList((Object[]) data));
			}
			else if (data instanceof DataModel)
			{
				DataModel model = (DataModel) data;
				for (int i = 0;; i++)
				{
					model.setRowIndex(i);
					if (!model.isRowAvailable())
					{
						break;
					}
					all.add(model.getRowData());
				}
				model.setRowIndex(-1);
			}
			else if (data != null)
			{
				all.add(data);
			}
			List<Object> kept = new ArrayList<Object>();
			for (Object row : all)
			{
				if (getFilter() == null || getFilter().isValid(row))
				{
					kept.add(row);
				}
			}
			if (getSortInfo() != null && !getSortInfo().isEmpty())
			{
				new ListSort(getSortInfo()).sort(kept);
			}
			rows = kept;
		}
		return rows;
	}
}
