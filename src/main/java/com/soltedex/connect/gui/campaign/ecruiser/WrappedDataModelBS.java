/*
 * Adapts any JSF DataModel to the ecruiser model by copying its rows into a private list, which is
 * filtered and sorted and then serves all row access. Each row accessor first calls prepareData,
 * which rebuilds the list only after it has been cleared. New wrapped data, inserts and deletes
 * clear the list and mark the model dirty. Only a wrapped ListDataModel accepts inserts and
 * deletes.
 */
package com.soltedex.connect.gui.campaign.ecruiser;

import ecruiser.model.ECModelAdapter;
import ecruiser.model.ListSort;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.faces.context.FacesContext;
import javax.faces.model.ArrayDataModel;
import javax.faces.model.DataModel;
import javax.faces.model.ListDataModel;
import javax.faces.model.ResultSetDataModel;
import javax.faces.model.ScalarDataModel;

import simplica.util.DataUtils;
import simplica.util.filter.Filter;

public class WrappedDataModelBS extends ECModelAdapter {
	
	private DataModel wrappedModel = null;
	/**
	 * Holds the filtered, sorted copy of the wrapped rows. Null means the list is not built yet or
	 * the wrapped model has no rows.
	 */
	private List cachedList = null;
	private int rowIndex = -1;

	public WrappedDataModelBS() {
		rowIndex = -1;
	}
	
	/**
	 * Wrap the given DataModel containing the data in a {@link ECModelAdapter}.
	 * The underlying wrapped data is not changed.  The wrapping data model 
	 * passes its row index on to the wrapped data model.
	 * 
	 * @param wrappedModel Data model containing the datas
	 */
	public WrappedDataModelBS(DataModel wrappedModel) {
		this();
		setWrappedModel(wrappedModel);
	}
	
	public int getRowCount() {
		prepareData();
		
		if (cachedList == null) {
			// -1 also covers an empty wrapped model, because prepareData leaves the list null when
			// the row count is zero or less.
			return -1;
		} else {
			return cachedList.size();
		}
	}

	public Object getRowData() {
		prepareData();
		
		if (cachedList == null) {
			return null;
		} else if (isRowAvailable()) {
			return cachedList.get(rowIndex);
		} else {
			// When rows exist but the index is outside them, for example -1 or index 5 of 3 rows,
			// this throws instead of returning null.
			throw new IllegalArgumentException("row is unavailable");
		}
	}

	public int getRowIndex() {
		prepareData();
		
		return rowIndex;
	}

	public boolean isRowAvailable() {
		prepareData();
		
		if (cachedList == null) {
			return false;
		} else {
			return (rowIndex >= 0 && rowIndex < cachedList.size());
		}
	}

	public void setRowIndex(int index) {
		prepareData();

		// -1 is allowed and clears the selection. No upper bound is checked, so an index past the
		// end just leaves no row available.
		if (index < -1) {
			throw new IllegalArgumentException("illegal index " + index);
		}

		int oldRowIndex = rowIndex;
		this.rowIndex = index;
		// Nothing is forwarded or fired when the index is unchanged or there are no rows.
		if (cachedList != null & oldRowIndex != rowIndex) {
			Object data;
			if (isRowAvailable()) {
				data = getRowData();
			} else {
				data = null;
			}
			
			if (getWrappedModel() != null) {
				getWrappedModel().setRowIndex(rowIndex);
			}
			fireRowSelected(rowIndex, data);
		}
	}
	
	public Object getWrappedData() {
		if (wrappedModel != null) {
			return wrappedModel.getWrappedData();
		} else {
			return null;
		}
	}

	public void setWrappedData(Object data) {
		// Null becomes an empty list model. The other branches pick the JSF model class that
		// matches the data's type, and ScalarDataModel wraps any other object as a single row.
		if (data == null) {
			wrappedModel = new ListDataModel(Collections.EMPTY_LIST);
		} else if (data instanceof DataModel) {	
			wrappedModel = (DataModel)data;
		} else if (data instanceof List) {	
			wrappedModel = new ListDataModel((List)data);
		} else if (Object[].class.isAssignableFrom(data.getClass())) {
			wrappedModel = new ArrayDataModel((Object[])data);
		} else if (data instanceof ResultSet) {
			wrappedModel = new ResultSetDataModel((ResultSet)data);
		} else {
			wrappedModel = new ScalarDataModel(data);
		}

		clearCache();
		setDirty(true);
	}

	public DataModel getWrappedModel() {
		return wrappedModel;
	}

	public void setWrappedModel(DataModel wrappedModel) {
		// Unlike setWrappedData, this method rejects null.
		if (wrappedModel == null) {
			throw new NullPointerException(
					"The model argument is null");
		}

		this.wrappedModel = wrappedModel;
		clearCache();
		setDirty(true);
	}
	
	public void clearCache() {
		cachedList = null;
	}
	
	private void prepareData() {
		if (cachedList != null) {
			return;
		}

		// A missing model, or a count of zero or less, leaves the list null, so prepareData scans
		// again on every later call.
		if (wrappedModel == null) {
			cachedList = null;
		} else if (wrappedModel.getRowCount() <= 0) {
			cachedList = null;
		} else {
			if (cachedList == null) {
				cachedList = new ArrayList();
			} else {
				cachedList.clear();
			}
			
			// load the data into a list so that it can be sorted:
			wrappedModel.setRowIndex(0);

			// Rows the filter rejects are left out, so counts and indexes refer to the filtered
			// rows. For example, 10 wrapped rows with 4 accepted give getRowCount 4.
			Filter f = getFilter();
			
			for (int i = 0, rowCount = wrappedModel.getRowCount(); i < rowCount; i ++) {
				wrappedModel.setRowIndex(i);
				Object data = wrappedModel.getRowData();
				if (f == null) {
					cachedList.add(data);
				} else if (f.isValid(data)) {
					cachedList.add(data);
				}
			}

			// sort the list...
			List sortInfo = getSortInfo();
			if (cachedList.size() > 0 && sortInfo != null && sortInfo.size() > 0) {
				ListSort sort = new ListSort(sortInfo);
				sort.sort(cachedList);
			}
		}
	}


	public void deleteRow(int rowIndex) {
		// The index addresses the wrapped list itself, not the filtered and sorted rows that
		// getRowData serves.
		if (wrappedModel instanceof ListDataModel) {
			((List)wrappedModel.getWrappedData()).remove(rowIndex);
			clearCache();
			prepareData();
			setDirty(true);
		} else {
			throw new UnsupportedOperationException("No support yet for wrapped data model of class "
					+ wrappedModel.getClass().getName());
		}
	}

	public void deleteRow(Object row) {
		if (wrappedModel instanceof ListDataModel) {
			((List)wrappedModel.getWrappedData()).remove(row);
			clearCache();
			prepareData();
			setDirty(true);
		} else {
			throw new UnsupportedOperationException("No support yet for wrapped data model of class "
					+ wrappedModel.getClass().getName());
		}
	}

	public void endGroupOperation() {
		// We do not implement group operations
	}

	public void insertRow(int index, Object row) {
		if (wrappedModel instanceof ListDataModel) {
			List list = (List)wrappedModel.getWrappedData();
			// -1 appends; any other index inserts at that position in the wrapped list.
			if (index == -1) {
				list.add(row);
			} else {
				list.add(index, row);
			}
			clearCache();
			prepareData();
			setDirty(true);
		} else {
			throw new UnsupportedOperationException("No support yet for wrapped data model of class "
					+ wrappedModel.getClass().getName());
		}
	}

	public void startGroupOperation() {
		// We do not implement group operations
	}

	public Object getRowForKey(Object keyValue) {
		// Walks the rows through setRowIndex, so each step fires a row-selected event. Afterwards
		// the current row stays on the match or just past the end.
		setRowIndex(0);
		while (isRowAvailable()) {
			Object row = getRowData();
			Object value = DataUtils.getDataObjectValue(getKeyFieldName(), row);
			if (value != null && value.equals(keyValue)) {
				return row;
			}
			setRowIndex(rowIndex + 1);
		}
		return null;
	}	
	
	/**
	 * Expects the array from saveState, with superclass state at slot 0 and the row index at slot
	 * 1. The row cache is not saved and is rebuilt on the next access.
	 */
	public void restoreState(FacesContext context, Object state) {
		Object[] values = (Object[])state;
		super.restoreState(context, values[0]);
		rowIndex = ((Integer)values[1]).intValue();
		setDirty(false);
	}
	
	public Object saveState(FacesContext context) {
		Object values[] = new Object[3];
		values[0] = super.saveState(context);
		values[1] = new Integer(rowIndex);
		return (values);
	}
}
