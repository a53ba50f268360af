/*
 * Stand-in for ecruiser.component.Select of the ecruiser JSF component library (not served by any
 * registry).
 */
package ecruiser.component;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.component.UISelectItem;
import javax.faces.component.UISelectItems;
import javax.faces.context.FacesContext;
import javax.faces.model.DataModel;
import javax.faces.model.SelectItem;

import ecruiser.model.ECDataModel;
import ecruiser.model.WrappedDataModel;

/**
 * A select element. Its choices are the "data" property (a list or array of SelectItems, or a
 * data model of them), else the "items" value expression, else the UISelectItem(s) children.
 */
public class Select extends EditableElement
{
	private Object data;
	private boolean includeBlank;

	public String getRendererType()
	{
		return "Select";
	}

	/**
	 * @return the choices as set: a list or array of SelectItems or a data model, or null
	 */
	public Object getData()
	{
		Object value = checkValueBinding("data", data);
		return value != null ? value : checkValueBinding("items", null);
	}

	/**
	 * @param data a list or array of SelectItems, or a data model of them
	 */
	public void setData(Object data)
	{
		setDirty(true);
		this.data = data;
	}

	/**
	 * @param items the choices; null to take them from the "items" value expression again
	 */
	public void setItems(SelectItem[] items)
	{
		setData(items == null ? null : new ArrayList<SelectItem>(Arrays.asList(items)));
	}

	/**
	 * @param dataModel a data model of SelectItems, or null
	 */
	public void setDataModel(ECDataModel dataModel)
	{
		setData(dataModel);
	}

	/**
	 * @return the choices as a data model of SelectItems
	 */
	public ECDataModel getDataModel()
	{
		Object value = getData();
		if (value instanceof ECDataModel)
		{
			return (ECDataModel) value;
		}
		return new WrappedDataModel(getItems());
	}

	/**
	 * @param item a choice to append
	 */
	public void addItem(SelectItem item)
	{
		List<SelectItem> items = new ArrayList<SelectItem>(getItems());
		items.add(item);
		setData(items);
	}

	/**
	 * @return true if a blank choice comes first
	 */
	public boolean isIncludeBlank()
	{
		return includeBlank;
	}

	/**
	 * @param includeBlank true to put a blank choice first
	 */
	public void setIncludeBlank(boolean includeBlank)
	{
		setDirty(isDirty() || this.includeBlank != includeBlank);
		this.includeBlank = includeBlank;
	}

	/**
	 * @return the choices, in order
	 */
	public List<SelectItem> getItems()
	{
		Object value = getData();
		List<SelectItem> items = new ArrayList<SelectItem>();
		if (value instanceof DataModel)
		{
			DataModel model = (DataModel) value;
			int old = model.getRowIndex();
			for (int i = 0; i < model.getRowCount(); i++)
			{
				model.setRowIndex(i);
				items.add((SelectItem) model.getRowData());
			}
			model.setRowIndex(old);
		}
		else if (value instanceof SelectItem[])
		{
			items.addAll(Arrays.asList((SelectItem[]) value));
		}
		else if (value instanceof List)
		{
			items.addAll((List<SelectItem>) value);
		}
		else
		{
			for (UIComponent child : getChildren())
			{
				if (child instanceof UISelectItem)
				{
					UISelectItem c = (UISelectItem) child;
					items.add(c.getValue() != null ? (SelectItem) c.getValue() : new SelectItem(c.getItemValue(), c.getItemLabel()));
				}
				else if (child instanceof UISelectItems)
				{
					Object v = ((UISelectItems) child).getValue();
					if (v instanceof Map)
					{
						for (Map.Entry<?, ?> e : ((Map<?, ?>) v).entrySet())
						{
							items.add(new SelectItem(e.getValue(), String.valueOf(e.getKey())));
						}
					}
					else if (v != null)
					{
						items.addAll(v instanceof SelectItem[] ? Arrays.asList((SelectItem[]) v) : (List<SelectItem>) v);
					}
				}
			}
		}
		return items;
	}

	public Object saveState(FacesContext ctx)
	{
		return new Object[] { super.saveState(ctx), saveAttachedState(ctx, data), includeBlank };
	}

	public void restoreState(FacesContext ctx, Object saved)
	{
		Object[] values = (Object[]) saved;
		super.restoreState(ctx, values[0]);
		data = restoreAttachedState(ctx, values[1]);
		includeBlank = (Boolean) values[2];
	}
}
