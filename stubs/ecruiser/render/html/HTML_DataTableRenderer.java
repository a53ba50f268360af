/*
 * Part of the stand-in for the ecruiser JSF component library (not served by any registry): the
 * renderer of DataTable and SelectTable.
 */
package ecruiser.render.html;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

import simplica.util.SortInfo;

import ecruiser.advanced.datatable.DataCell;
import ecruiser.advanced.datatable.DataRow;
import ecruiser.advanced.datatable.DataTable;
import ecruiser.advanced.datatable.SelectTable;
import ecruiser.component.ElementState;
import ecruiser.model.ECDataModel;
import ecruiser.render.MarkupElementRenderer;

/**
 * Renders a DataTable: a header row of the first DataRow's label texts (sortable columns as
 * links), then for each row of the current page one tr per DataRow, then page links when "rows"
 * limits the page. A SelectTable row starts with a radio button that chooses it (a check box, when
 * several rows may be chosen); the choice runs the table's onselect handler.
 */
public class HTML_DataTableRenderer extends MarkupElementRenderer
{
	public HTML_DataTableRenderer()
	{
		setElementName("table");
	}

	public void decode(FacesContext ctx, UIComponent uic)
	{
		DataTable table = (DataTable) uic;
		Map<String, String> params = ctx.getExternalContext().getRequestParameterMap();
		String prefix = table.getClientId(ctx) + ":";
		String submitted = params.get(ElementState.EVENT_PARAM);
		try
		{
			if (submitted != null && submitted.startsWith(prefix + "sort:"))
			{
				List<DataCell> header = cells(table.getDataRows().get(0));
				sort(table, header.get(Integer.parseInt(submitted.substring(prefix.length() + 5))).getSortProperty());
			}
			else if (submitted != null && submitted.startsWith(prefix + "page:"))
			{
				table.setFirst(Integer.parseInt(submitted.substring(prefix.length() + 5)) * table.getRows());
				table.setDirty(true);
			}
			String selected = params.get(prefix + "selected");
			if (table instanceof SelectTable && ((SelectTable) table).isMultiple())
			{
				// every chosen row; none checked sends no value at all
				String[] chosen = ctx.getExternalContext().getRequestParameterValuesMap().get(prefix + "selected");
				List<Object> rows = new ArrayList<Object>();
				for (int k = 0; chosen != null && k < chosen.length; k++)
				{
					table.setRowIndex(Integer.parseInt(chosen[k]));
					if (table.isRowAvailable())
					{
						rows.add(table.getRowData());
					}
				}
				table.setRowIndex(-1);
				((SelectTable) table).setSubmittedValue(rows);
			}
			else if (table instanceof SelectTable && selected != null)
			{
				table.setRowIndex(Integer.parseInt(selected));
				if (table.isRowAvailable())
				{
					((SelectTable) table).setSubmittedValue(table.getRowData());
				}
				table.setRowIndex(-1);
			}
		}
		catch (NumberFormatException e)
		{
			// not a request this page made: nothing to decode
		}
		catch (IndexOutOfBoundsException e)
		{
			// a column this table does not have: nothing to decode
		}
		super.decode(ctx, uic);
	}

	public void encodeChildren(FacesContext ctx, UIComponent uic) throws IOException
	{
		DataTable table = (DataTable) uic;
		ResponseWriter writer = ctx.getResponseWriter();
		String id = table.getClientId(ctx);
		List<DataRow> rows = new ArrayList<DataRow>();
		for (DataRow row : table.getDataRows())
		{
			if (row.isRendered())
			{
				rows.add(row);
			}
		}
		if (rows.isEmpty())
		{
			return;
		}
		boolean selectable = table instanceof SelectTable;
		List<DataCell> header = cells(rows.get(0));
		writer.startElement("thead", uic);
		writer.startElement("tr", uic);
		if (selectable)
		{
			writer.startElement("th", uic);
			writer.endElement("th");
		}
		List<SortInfo> sortInfo = table.getDataModel().getSortInfo();
		for (int k = 0; k < header.size(); k++)
		{
			DataCell cell = header.get(k);
			String label = cell.getLabelText() == null ? "" : cell.getLabelText();
			writer.startElement("th", uic);
			if (cell.getSortProperty() != null)
			{
				writer.startElement("a", uic);
				writer.writeAttribute("href", "#", null);
				writer.writeAttribute("onclick", "return ec.jsf.submit(this, '" + id + ":sort:" + k + "');", null);
				writer.writeText(label, null);
				if (sortInfo != null && !sortInfo.isEmpty() && cell.getSortProperty().equals(sortInfo.get(0).getProperty()))
				{
					writer.write(sortInfo.get(0).isAscending() ? " &#9650;" : " &#9660;");
				}
				writer.endElement("a");
			}
			else
			{
				writer.writeText(label, null);
			}
			writer.endElement("th");
		}
		writer.endElement("tr");
		writer.endElement("thead");

		writer.startElement("tbody", uic);
		String onselect = null;
		if (selectable)
		{
			onselect = getEventScript(ctx, uic, "onselect");
		}
		int first = table.getFirst();
		int pageSize = table.getRows();
		for (int i = first; pageSize <= 0 || i < first + pageSize; i++)
		{
			table.setRowIndex(i);
			if (!table.isRowAvailable())
			{
				break;
			}
			boolean isSelected = selectable && ((SelectTable) table).isSelected(table.getRowData());
			for (int r = 0; r < rows.size(); r++)
			{
				writer.startElement("tr", uic);
				writer.writeAttribute("class", "ec-row ec-row-" + (i % 2 == 0 ? "even" : "odd") + (isSelected ? " ec-row-selected" : ""), null);
				if (selectable && r == 0)
				{
					writer.startElement("td", uic);
					writer.startElement("input", uic);
					writer.writeAttribute("type", ((SelectTable) table).isMultiple() ? "checkbox" : "radio", null);
					writer.writeAttribute("name", id + ":selected", null);
					writer.writeAttribute("value", String.valueOf(i), null);
					if (isSelected)
					{
						writer.writeAttribute("checked", "checked", null);
					}
					if (onselect != null)
					{
						writer.writeAttribute("onclick", onselect, null);
					}
					writer.endElement("input");
					writer.endElement("td");
				}
				for (DataCell cell : cells(rows.get(r)))
				{
					encodeCell(ctx, writer, cell);
				}
				writer.endElement("tr");
			}
		}
		table.setRowIndex(-1);
		writer.endElement("tbody");

		int rowCount = table.getRowCount();
		if (pageSize > 0 && rowCount > pageSize)
		{
			writer.startElement("tfoot", uic);
			writer.startElement("tr", uic);
			writer.startElement("td", uic);
			writer.writeAttribute("colspan", String.valueOf(header.size() + (selectable ? 1 : 0)), null);
			int page = first / pageSize;
			int pages = (rowCount + pageSize - 1) / pageSize;
			if (page > 0)
			{
				pageLink(writer, uic, id, page - 1, "\u00ab");
			}
			writer.writeText(" " + (page + 1) + " / " + pages + " ", null);
			if (page + 1 < pages)
			{
				pageLink(writer, uic, id, page + 1, "\u00bb");
			}
			writer.endElement("td");
			writer.endElement("tr");
			writer.endElement("tfoot");
		}
	}

	private static void encodeCell(FacesContext ctx, ResponseWriter writer, DataCell cell) throws IOException
	{
		writer.startElement("td", cell);
		if (cell.getStyleClass() != null)
		{
			writer.writeAttribute("class", cell.getStyleClass(), "styleClass");
		}
		if (cell.getStyle() != null)
		{
			writer.writeAttribute("style", cell.getStyle(), "style");
		}
		if (cell.isRendered())
		{
			if (cell.getChildCount() > 0)
			{
				for (UIComponent child : cell.getChildren())
				{
					child.encodeAll(ctx);
				}
			}
			else if (cell.getValue() != null)
			{
				writer.writeText(cell.getValue().toString(), "value");
			}
		}
		writer.endElement("td");
	}

	private static void pageLink(ResponseWriter writer, UIComponent uic, String id, int page, String text) throws IOException
	{
		writer.startElement("a", uic);
		writer.writeAttribute("href", "#", null);
		writer.writeAttribute("onclick", "return ec.jsf.submit(this, '" + id + ":page:" + page + "');", null);
		writer.writeText(text, null);
		writer.endElement("a");
	}

	private static List<DataCell> cells(DataRow row)
	{
		List<DataCell> cells = new ArrayList<DataCell>();
		for (UIComponent child : row.getChildren())
		{
			if (child instanceof DataCell)
			{
				cells.add((DataCell) child);
			}
		}
		return cells;
	}

	/**
	 * Sorts by a column, ascending unless it already sorts ascending by that column.
	 */
	private static void sort(DataTable table, String property)
	{
		if (property == null)
		{
			return;
		}
		ECDataModel model = table.getDataModel();
		List<SortInfo> current = model.getSortInfo();
		boolean ascending = current == null || current.isEmpty() || !current.get(0).getProperty().equals(property) || !current.get(0).isAscending();
		List<SortInfo> sortInfo = new ArrayList<SortInfo>();
		sortInfo.add(new SortInfo(property, ascending));
		model.setSortInfo(sortInfo);
		table.setFirst(0);
		table.setDirty(true);
	}

	protected boolean needsClientId(UIComponent uic)
	{
		return true;
	}
}
