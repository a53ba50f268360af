/*
 * Stand-in for ecruiser.advanced.datatable.DataTable of the ecruiser JSF component library (not
 * served by any registry).
 */
package ecruiser.advanced.datatable;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.el.ValueExpression;
import javax.faces.component.UIComponent;
import javax.faces.component.UIData;
import javax.faces.context.FacesContext;
import javax.faces.event.AbortProcessingException;
import javax.faces.event.FacesEvent;
import javax.faces.model.DataModel;

import ecruiser.component.ECComponent;
import ecruiser.component.ElementState;
import ecruiser.model.ECDataModel;
import ecruiser.model.WrappedDataModel;

/**
 * A data table whose rows come from its value: an ECDataModel is used as it is, other data (a
 * list, an array, a data model) gets a filtering and sorting model around it. The children are
 * DataRows of DataCells; columns with a sort property sort on a click of their header, and with
 * "rows" set the table shows one page at a time.
 */
public class DataTable extends UIData implements ECComponent
{
	private final ElementState state = new ElementState(this);

	public String getFamily()
	{
		return ECComponent.COMPONENT_FAMILY;
	}

	public ElementState getElementState()
	{
		return state;
	}

	public void setValueExpression(String name, ValueExpression expression)
	{
		state.setValueExpression(name, expression, super::setValueExpression);
	}

	public boolean getRendersChildren()
	{
		return state.getRendersChildren(super.getRendersChildren());
	}

	public void broadcast(FacesEvent event) throws AbortProcessingException
	{
		state.broadcast(event, super::broadcast);
	}

	private transient ECDataModel model;
	private WrappedDataModel wrapper;
	/** The filter and sort keys of the rows shown last, put again on the model of the next request. */
	private Object[] shownOrder;

	public String getRendererType()
	{
		return "DataTable";
	}

	/**
	 * @return the data the rows come from
	 */
	protected Object getData()
	{
		return getValue();
	}

	/**
	 * @return the model of the rows, the same one until the table is decoded or rendered again
	 */
	public ECDataModel getDataModel()
	{
		if (model == null)
		{
			Object data = getData();
			if (data instanceof ECDataModel)
			{
				model = (ECDataModel) data;
			}
			else
			{
				if (wrapper == null)
				{
					wrapper = new WrappedDataModel();
				}
				wrapper.setWrappedData(data);
				model = wrapper;
			}
			if (shownOrder != null)
			{
				// the rows that the request's events name are the rows shown, in their order
				model.setFilter((simplica.util.filter.Filter) shownOrder[0]);
				model.setSortInfo((List<simplica.util.SortInfo>) shownOrder[1]);
				shownOrder = null;
			}
		}
		return model;
	}

	protected void setDataModel(DataModel dataModel)
	{
		model = dataModel == null || dataModel instanceof ECDataModel ? (ECDataModel) dataModel : new WrappedDataModel(dataModel);
	}

	/**
	 * @return the DataRow children
	 */
	public List<DataRow> getDataRows()
	{
		List<DataRow> rows = new ArrayList<DataRow>();
		for (UIComponent child : getChildren())
		{
			if (child instanceof DataRow)
			{
				rows.add((DataRow) child);
			}
		}
		return rows;
	}

	public void processDecodes(FacesContext ctx)
	{
		model = null;
		super.processDecodes(ctx);
	}

	public void encodeBegin(FacesContext ctx) throws IOException
	{
		model = null;
		super.encodeBegin(ctx);
	}

	public Object saveState(FacesContext ctx)
	{
		return state.saveState(super.saveState(ctx), saveAttachedState(ctx, wrapper),
			model != null ? new Object[] { model.getFilter(), model.getSortInfo() } : shownOrder);
	}

	public void restoreState(FacesContext ctx, Object saved)
	{
		Object[] values = state.restoreState(saved, inherited -> super.restoreState(ctx, inherited));
		wrapper = (WrappedDataModel) restoreAttachedState(ctx, values[2]);
		shownOrder = (Object[]) values[3];
	}
}
