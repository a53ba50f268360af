/*
 * Holds the customer import wizard's session state: the target conversation, the number of leading
 * lines to skip, the uploaded file, and a mapping from each grid column to a customer column. The
 * mapping map and its select items are built together on first use of either getter. reset returns
 * everything to that unbuilt state.
 */
package com.soltedex.connect.gui.customer;

import com.soltedex.connect.survey.util.KCFacesUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.faces.model.SelectItem;

import org.apache.commons.fileupload.FileItem;
import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;

@Name("CustomerImportData")
@Scope(ScopeType.SESSION)
public class CustomerImportData {

    private Long conversationId;
    private Integer linesToSkip = 0;
    private Map<String, String> columnMappings;
    private List<SelectItem> columnSelectItems;
    private FileItem csvFile;

    public CustomerImportData() {
    }

    public Long getConversationId() {
        return conversationId;
    }

    public void setConversationId(Long conversationId) {
        this.conversationId = conversationId;
    }

    public Map<String, String> getColumnMappings() {

        if (null == columnMappings) {
            createDefaultMappings();
        }
        return columnMappings;
    }

    public List<SelectItem> getColumnSelectItems() {

        if (null == columnSelectItems) {
            createDefaultMappings();
        }
        return columnSelectItems;
    }

    /**
     * For each default customer column at position i, adds a select item with value "i" and that
     * column's label, and maps key "i" to "i", so every column starts mapped to itself. With three
     * columns, keys "0", "1" and "2" each map to themselves. The LinkedHashMap keeps keys in
     * column order, which the import relies on when it takes values() as a positional list.
     */
    private void createDefaultMappings() {
        /** Columns in combobox */
        List<String> customerColumns = ImportCustomersUtil.getDefaultColumnList();

        columnSelectItems = new ArrayList<SelectItem>();
        columnMappings = new LinkedHashMap<String, String>();
        for (int i = 0; i < customerColumns.size(); i++) {
            String column = customerColumns.get(i);
            String id = "" + i;
            columnSelectItems.add(new SelectItem(id, column));
            columnMappings.put(id, id);
        }

        // The "-1" option lets a column be ignored; the duplicate check in the import skips it.
        columnSelectItems.add(new SelectItem("-1", KCFacesUtils.i18n("customer.import.ignoreColumn")));
    }

    public FileItem getCsvFile() {
        return csvFile;
    }

    public void setCsvFile(FileItem csvFile) {
        this.csvFile = csvFile;
    }

    /** Reset data model */
    public void reset() {
        conversationId = null;
        columnSelectItems = null;
        columnMappings = null;
        csvFile = null;
        linesToSkip = 0;
    }

    /**
     * @return the linesToSkip
     */
    public Integer getLinesToSkip() {
        return linesToSkip;
    }

    /**
     * @param linesToSkip the linesToSkip to set
     */
    public void setLinesToSkip(Integer linesToSkip) {
        this.linesToSkip = linesToSkip;
    }
}
