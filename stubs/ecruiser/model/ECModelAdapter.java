/*
 * Stand-in for ecruiser.model.ECModelAdapter of the ecruiser JSF component library (not served by
 * any registry).
 */
package ecruiser.model;

import javax.faces.context.FacesContext;
import javax.faces.model.DataModelEvent;
import javax.faces.model.DataModelListener;

/**
 * The base of the data models that adapt other data: it tells the data model listeners of row
 * selections and knows which row property is the key.
 */
public abstract class ECModelAdapter extends ECDataModel
{
	private String keyFieldName;

	/**
	 * @return the name of the row property that identifies a row, or null
	 */
	public String getKeyFieldName()
	{
		return keyFieldName;
	}

	/**
	 * @param keyFieldName the name of the row property that identifies a row
	 */
	public void setKeyFieldName(String keyFieldName)
	{
		this.keyFieldName = keyFieldName;
	}

	/**
	 * Tells the data model listeners that a row became the current one.
	 *
	 * @param rowIndex the row index, -1 for none
	 * @param rowData the row, or null
	 */
	protected void fireRowSelected(int rowIndex, Object rowData)
	{
		DataModelListener[] listeners = getDataModelListeners();
		if (listeners.length > 0)
		{
			DataModelEvent event = new DataModelEvent(this, rowIndex, rowData);
			for (DataModelListener l : listeners)
			{
				l.rowSelected(event);
			}
		}
	}

	public Object saveState(FacesContext context)
	{
		return new Object[] { super.saveState(context), keyFieldName };
	}

	public void restoreState(FacesContext context, Object state)
	{
		Object[] values = (Object[]) state;
		super.restoreState(context, values[0]);
		keyFieldName = (String) values[1];
	}
}
