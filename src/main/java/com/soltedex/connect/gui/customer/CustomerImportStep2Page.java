/*
 * Runs the second step of the customer import wizard, where each column of the uploaded CSV is
 * mapped to a customer property and the import is started. The mapping grid is built at render
 * time: buildDynamicColumnsIfNecessary adds one cell per default customer column. Row 0 shows
 * select boxes bound to CustomerImportData.columnMappings, and later rows show parsed preview
 * values through getPreviewData. The parsed preview and the grid's row model are cached until
 * reset, which the first step calls when a new file is chosen. importCustomers checks the
 * conversation, the mappings and the file before reading the file.
 */
package com.soltedex.connect.gui.customer;

import com.solritra.common.lib.VArray;
import com.soltedex.connect.common.db.ConversationRow;
import com.soltedex.connect.common.db.ConversationTable;
import com.soltedex.connect.gui.campaign.ecruiser.WrappedDataModelBS;
import com.soltedex.connect.gui.lib.CsvParser;
import com.soltedex.connect.jsf.WindowPage;
import com.soltedex.connect.survey.ui.beans.WindowsBean;
import com.soltedex.connect.survey.util.KCFacesUtils;

import ecruiser.advanced.datatable.DataCell;
import ecruiser.advanced.datatable.DataRow;
import ecruiser.advanced.datatable.DataTable;
import ecruiser.component.Div;
import ecruiser.component.Select;
import ecruiser.component.Span;
import ecruiser.model.ECDataModel;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.el.ExpressionFactory;
import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.model.ListDataModel;
import javax.faces.model.SelectItem;

import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.web.RequestParameter;

@Name("CustomerImportStep2Page")
public class CustomerImportStep2Page extends WindowPage {

	/**
	 * When present, the conversation choice is restricted to this single conversation.
	 */
	@RequestParameter("conversationId")
	private Long requestConversationId;

	@In(value="CustomerImportData", create=true)
	private CustomerImportData customerImportData;

	@In("#{facesContext}")
	private FacesContext facesContext;

	@In(value = "WindowsBean", create = true)
	private WindowsBean windowsBean;

	private DataTable columnMappingsTable;

	private Div progressDiv;

	private String downloadUrl;

	private List<SelectItem> conversationSelectItems;

	public List<List<String>> previewDataList;
	private ECDataModel columnDataModel;

	public void show() {
		super.open();
	}

	public void importCustomers(ActionEvent actionEvent){
		// check if valid conversation selected
		if (customerImportData.getConversationId() == null ||
				ConversationTable.getInstance().getRow(customerImportData.getConversationId().longValue()) == null) {
			error(KCFacesUtils.i18n("customer.import.error.invalidConversation"));
			return;
		}

		// Values come in the map's key order, so position i holds the choice made for grid column
		// i: either a customer column id or "-1".
		List<String> columnMappings = new ArrayList<String>(customerImportData.getColumnMappings().values());

		// check columns duplicates
		String nextMappedColumn = null;
		boolean hasDuplicatedColumns = false;
		// Looks for any value other than "-1" that occurs twice. For ["0","2","0"], the pass at
		// i=0 finds a match at j=2 and both loops stop. Once the flag is true each break leaves it
		// set, so no later false comparison overwrites it.
		for (int i = 0; i < columnMappings.size(); i++) {
			// skip -1 aka unmapped
			nextMappedColumn = columnMappings.get(i);
			if (! ("-1".equals(nextMappedColumn)) ) {
				for (int j = i + 1; j < columnMappings.size(); j++) {
					hasDuplicatedColumns = nextMappedColumn.equals(columnMappings.get(j));
					if (hasDuplicatedColumns) {
						break;
					}
				}
			}
			if (hasDuplicatedColumns) {
				break;
			}
		}

		if (hasDuplicatedColumns) {
			error(KCFacesUtils.i18n("customer.import.error.moreColumnsPerCustProperty"));
			return;
		}

		// The file is checked after the mappings, so a missing file is only reported once the
		// conversation and mappings pass.
		if (customerImportData.getCsvFile() == null) {
			error(KCFacesUtils.i18n("customer.import.error.noFile"));
			return;
		}

		// Do Import
		ImportCustomersUtil.ImportCustomersResult importResult = null;
		try {
			importResult = ImportCustomersUtil.importCustomers(
					customerImportData.getCsvFile().getInputStream(),
					columnMappings,
					customerImportData.getConversationId(),
					customerImportData.getLinesToSkip());
		} catch (IOException ex) {
			error(ex.getMessage());
			return;
		}

		// Every import error is reported and the window stays open for correction; only a clean
		// import shows the imported count and closes the window.
		if (importResult.hasErrors()) {
			for (String importError : importResult.getErrors()) {
				error(importError);
			}
			return;
		}

		windowsBean.showInformationWindow(
			KCFacesUtils.i18n("customer.import.title"),
			KCFacesUtils.i18n("customer.import.success", Integer.valueOf(importResult.getImportedCount())),
			null, null);
		cancel(actionEvent);
	}

	/**
	 * Adds a global error message with no client id and, when it is bound, hides the progress
	 * area.
	 */
	private void error(String msg){
		facesContext.addMessage(null, new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, null));
		if(progressDiv != null){
			progressDiv.setStyle("display:none; white-space:nowrap;");
		}
	}

	public void cancel(ActionEvent actionEvent){
		super.close();
	}

	/** Returns list of available conversations */
	public List<SelectItem> getConversationSelectItems() {
		if (null == conversationSelectItems) {
			conversationSelectItems = new ArrayList<SelectItem>();
			// With a request conversation, only that conversation is offered and no unknown item
			// is added. Otherwise every conversation except ID 0 is listed and the unknown item is
			// appended.
			if (requestConversationId != null) {
				ConversationRow conv = (ConversationRow) ConversationTable.getInstance().getRow(this.requestConversationId.longValue());
				conversationSelectItems.add(new SelectItem(conv.getID(), conv.getName()));
			} else {
				VArray conversationRows = ConversationTable.getInstance().getAllRows();
				for (ConversationRow row: (List<ConversationRow>) conversationRows.toList()) {
					if (row.getID() != 0) conversationSelectItems.add(new SelectItem(row.getID(), row.getName()));
				}
				KCFacesUtils.addUnknownSelectItem(conversationSelectItems);
			}
		}
		return conversationSelectItems;
	}

	public ECDataModel getColumnDataModel() {

		if (null == columnDataModel) {
			List rowCount = null;
			// The grid columns must exist before the row model is used, so they are built here on
			// first access.
			this.buildDynamicColumnsIfNecessary();
			if (null != customerImportData.getCsvFile()) {
				List<List<String>> dataList = getPreviewDataList();

				// Holds one row more than the preview: row 0 is the mapping row and rows 1 to n
				// show preview rows 0 to n-1, so 5 preview rows give a model of 6. Every row is
				// the same placeholder object, because cell content comes from getPreviewData
				// rather than from the row data.
				Object[] objArray = new Object[dataList.size()+1];
				Arrays.fill(objArray, new Object());
				rowCount = Arrays.asList(objArray);
			} else {
				rowCount = Collections.emptyList();
			}

			columnDataModel = new WrappedDataModelBS(new ListDataModel(rowCount));

		}

		return columnDataModel;
	}

	public List<List<String>> getPreviewDataList() {

		if (null != previewDataList) {
			return previewDataList;
		}

		// Without a file, an empty list is returned and nothing is cached, so a file set later is
		// still parsed. A read failure is rethrown unchecked and fails the render.
		if (null != customerImportData.getCsvFile()) {

			try {
				CsvParser parser = new CsvParser();
				this.previewDataList = parser.parseCsv(customerImportData.getCsvFile().getInputStream(), 100);
			} catch (IOException ex) {
				throw new RuntimeException(ex);
			}
			return previewDataList;
		} else {
			return Collections.emptyList();
		}
	}

	public Map<String, String> getPreviewData() {
		return new HashMap<String, String>(){
			@Override
			public String get(Object key){

				// Rows are shifted by one because table row 0 holds the mapping selects; at row 3
				// with key "2", this returns preview row 2, column 2. Indexes outside the parsed
				// data return null, and a key that is not an integer throws NumberFormatException.
				int rowIndex = CustomerImportStep2Page.this.columnMappingsTable.getRowIndex() - 1;
				Integer columnIndex = Integer.valueOf("" + key);

				List<List<String>> dataList = getPreviewDataList();

				if (rowIndex >= 0 && rowIndex < dataList.size()) {
					List<String> rowValues = dataList.get(rowIndex);
					if (columnIndex >= 0 && columnIndex < rowValues.size()) {
						return rowValues.get(columnIndex);
					}
				}

				return null;
			}
		};
	}

	public DataTable getColumnMappingsTable() {
		return columnMappingsTable;
	}

	public void setColumnMappingsTable(DataTable columnMappingsTable) {
		this.columnMappingsTable = columnMappingsTable;
	}

	/** True when the current table row is the column mapping row. */
	public boolean isColumnMappingRow() {
		return this.columnMappingsTable.getRowIndex() == 0;
	}

	private void buildDynamicColumnsIfNecessary() {
		if (null != columnMappingsTable) {

			// Columns are added only while the first data row is still empty, so each bound table
			// receives them once.
			DataRow firstDataRow = columnMappingsTable.getDataRows().get(0);
			if (firstDataRow.getChildCount() == 0) {

				FacesContext facesContext = FacesContext.getCurrentInstance();
				ExpressionFactory factory  = facesContext.getApplication().getExpressionFactory();

				int columnIndex = 0;
				for (String customerColumn : ImportCustomersUtil.getDefaultColumnList()) {

					// Each cell holds both a select and a preview span and renders one of them
					// according to isColumnMappingRow, so the same column tree serves the mapping
					// row and every preview row.
					DataCell col = new DataCell();
					col.setId("cust-import-" + columnIndex);

					/* Create mapping items row */
					Div div = new Div();
					div.setId("cust-import-column-" + columnIndex);
					div.setRendersChildren(true);
					div.setValueExpression("rendered", factory.createValueExpression(
						facesContext.getELContext(), "#{CustomerImportStep2Page.columnMappingRow}", Boolean.class));

					Select select = new Select();
					select.setId("cust-import-colsel-" + columnIndex);
					// The select value is bound by EL to columnMappings under this column's key,
					// so a submitted choice is written straight into the session data.
					select.setValueExpression("value", factory.createValueExpression(
						facesContext.getELContext(), "#{CustomerImportData.columnMappings['" + columnIndex + "']}", String.class));
					select.setItems(customerImportData.getColumnSelectItems().toArray(new SelectItem[]{}));

					div.addChild(select);
					col.addChild(div);

					/* Create data row */
					div = new Div();
					div.setId("cust-import-preview-" + columnIndex);
					div.setRendersChildren(true);
					div.setValueExpression("rendered", factory.createValueExpression(
						facesContext.getELContext(), "#{not CustomerImportStep2Page.columnMappingRow}", Boolean.class));
					Span span = new Span();
					span.setId("cust-import-preview-span-" + columnIndex);
					span.setValueExpression("value", factory.createValueExpression(
						facesContext.getELContext(), "#{CustomerImportStep2Page.previewData['" + columnIndex + "']}", String.class));
					div.addChild(span);
					col.addChild(div);

					col.setDirty(true);
					firstDataRow.addChild(col);

					columnIndex++;
				}
			}
		}
	}

	public Div getProgressDiv() {
		return progressDiv;
	}

	public void setProgressDiv(Div progressDiv) {
		this.progressDiv = progressDiv;
	}

	/**
	 * @return the downloadUrl
	 */
	public String getDownloadUrl() {
		return downloadUrl;
	}

	/**
	 * @param downloadUrl the downloadUrl to set
	 */
	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	/**
	 * Dropping these makes the next render re-parse the current file and rebuild the row count.
	 * The grid columns and the column mappings are left as they are.
	 */
	public void reset() {
		columnDataModel = null;
		previewDataList = null;
	}
}
