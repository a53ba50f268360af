package com.soltedex.connect.gui.customer;

import com.soltedex.connect.jsf.WindowPage;

import javax.faces.event.ActionEvent;

import org.apache.commons.fileupload.FileItem;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;

@Name("CustomerImportStep1Page")
public class CustomerImportStep1Page extends WindowPage {

	@In(value = "CustomerImportData", create = true)
	private CustomerImportData customerImportData;

	@In(value = "CustomerImportStep2Page", create = true)
	private CustomerImportStep2Page customerImportStep2Page;

	public CustomerImportStep1Page() {
	}

	/** Shows first page */
	public void show(ActionEvent actionEvent) {
		customerImportData.reset();
		super.open();
	}

	public void cancel(ActionEvent actionEvent) {
		super.close();
	}

	public void back(ActionEvent actionEvent) {
		customerImportStep2Page.close();
		super.open();
	}

	public void next(ActionEvent actionEvent) {
		super.close();
		customerImportStep2Page.show();
	}

	public FileItem getImportFile() {
		return customerImportData.getCsvFile();
	}

	/**
	 * Setter for data model importFile property.
	 *
	 * This method takes care of updating other wizard page and these changes
	 * are stored in model/data source.
	 * @param importFile new value of importFile
	 */
	public void setImportFile(FileItem importFile) {
		customerImportData.setCsvFile(importFile);
		customerImportStep2Page.reset();
	}

}
