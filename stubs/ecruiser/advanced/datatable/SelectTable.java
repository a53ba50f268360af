/*
 * Stand-in for ecruiser.advanced.datatable.SelectTable of the ecruiser JSF component library (not
 * served by any registry).
 */
package ecruiser.advanced.datatable;

import javax.el.ValueExpression;
import javax.faces.context.FacesContext;

/**
 * A data table whose rows can be chosen one at a time. Its rows come from the "data" property
 * (or value expression); its value is the chosen row. The row chosen in a request is the
 * submitted value until the model update phase stores it.
 */
public class SelectTable extends DataTable
{
	private Object data;
	private Object value;
	private boolean valueSet;
	private Object submittedValue;
	private boolean multiple;

	public String getRendererType()
	{
		return "SelectTable";
	}

	protected Object getData()
	{
		return checkValueBinding("data", data);
	}

	/**
	 * @param data the rows: a list, an array or a data model
	 */
	public void setData(Object data)
	{
		setDirty(true);
		this.data = data;
		setDataModel(null);
	}

	/**
	 * @return true if several rows may be chosen: the value is then the list of the chosen rows
	 */
	public boolean isMultiple()
	{
		return multiple;
	}

	/**
	 * @param multiple true to let several rows be chosen
	 */
	public void setMultiple(boolean multiple)
	{
		setDirty(isDirty() || this.multiple != multiple);
		this.multiple = multiple;
	}

	/**
	 * @param row a row of the table
	 * @return true if the row is chosen (shown as chosen)
	 */
	public boolean isSelected(Object row)
	{
		Object selected = submittedValue != null ? submittedValue : getValue();
		if (row == null || selected == null)
		{
			return false;
		}
		return multiple ? ((java.util.Collection<?>) selected).contains(row) : selected.equals(row);
	}

	/**
	 * @return the chosen row, or null
	 */
	public Object getValue()
	{
		if (valueSet)
		{
			return value;
		}
		ValueExpression ve = getValueExpression("value");
		return ve == null ? null : ve.getValue(getFacesContext().getELContext());
	}

	/**
	 * @param value the chosen row, or null for none
	 */
	public void setValue(Object value)
	{
		setDirty(true);
		this.value = value;
		valueSet = true;
	}

	/**
	 * @return the row chosen in this request, or null
	 */
	public Object getSubmittedValue()
	{
		return submittedValue;
	}

	/**
	 * @param submittedValue the row chosen in this request
	 */
	public void setSubmittedValue(Object submittedValue)
	{
		this.submittedValue = submittedValue;
	}

	/**
	 * Stores the row chosen in this request into the value expression, or as local value.
	 */
	public void processUpdates(FacesContext ctx)
	{
		super.processUpdates(ctx);
		if (submittedValue != null && isRendered())
		{
			ValueExpression ve = getValueExpression("value");
			if (ve != null)
			{
				ve.setValue(ctx.getELContext(), submittedValue);
				value = null;
				valueSet = false;
			}
			else
			{
				setValue(submittedValue);
			}
			submittedValue = null;
		}
	}

	/**
	 * Keeps the chosen row itself, as UIOutput keeps its value: rows need not be state holders.
	 */
	public Object saveState(FacesContext ctx)
	{
		return new Object[] { super.saveState(ctx), saveAttachedState(ctx, data), value, valueSet, multiple };
	}

	public void restoreState(FacesContext ctx, Object saved)
	{
		Object[] values = (Object[]) saved;
		super.restoreState(ctx, values[0]);
		data = restoreAttachedState(ctx, values[1]);
		value = values[2];
		valueSet = (Boolean) values[3];
		multiple = (Boolean) values[4];
	}
}
