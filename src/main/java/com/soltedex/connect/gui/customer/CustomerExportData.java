package com.soltedex.connect.gui.customer;

import com.soltedex.connect.gui.html.TableColumnAttrbs;
import com.soltedex.connect.gui.reporter.ExportCustomers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.faces.event.ValueChangeEvent;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;

/**
 * Session-scoped holder for the customer export wizard. Column attributes and the selected-column
 * list are built lazily on first read and kept until replaced.
 */
@Name("CustomerExportData")
@Scope(ScopeType.SESSION)
public class CustomerExportData implements Serializable {

	public static final int FORMAT_XML = 1;
	public static final int FORMAT_DELIMITED = 2;

	/** Used to parametrize export request */
	private Integer format = FORMAT_XML;
	/**
	 * Separators are stored already URL-encoded, because they are pasted straight into the
	 * download query string. "%2C" is the comma, matching the first option offered on the export
	 * page.
	 */
	private String separator = "%2C";
	private Boolean quoteAllFields = Boolean.FALSE;

	private Collection selectedColumns;

	private Long conversationID;
	private Long campaignID;
	private Long segmentID;
	private TableColumnAttrbs columnAttributes;

	/** Used for mapping columns to display column mask */
	private Map<Object, Long> displayColumnMaskMap = new HashMap();

	public CustomerExportData() {
	}

	/**
	 * Value-change listener for the format control; the new value must be an Integer or the cast
	 * fails.
	 */
	public void formatChanged(ValueChangeEvent event) {
		setFormat((Integer) event.getNewValue());
	}

	public boolean isFormatXml() {
		return format != null && FORMAT_XML == format;
	}

	/**
	 * @return the format
	 */
	public Integer getFormat() {
		return format;
	}

	/**
	 * @param format the format to set
	 */
	public void setFormat(Integer format) {
		this.format = format;
	}

	/**
	 * @return the separator
	 */
	public String getSeparator() {
		return separator;
	}

	/**
	 * @param separator the separator to set
	 */
	public void setSeparator(String separator) {
		this.separator = separator;
	}

	/**
	 * @return the quoteAllFields
	 */
	public Boolean getQuoteAllFields() {
		return quoteAllFields;
	}

	/**
	 * @param quoteAllFields the quoteAllFields to set
	 */
	public void setQuoteAllFields(Boolean quoteAllFields) {
		this.quoteAllFields = quoteAllFields;
	}

	/**
	 * @return the selectedColumns
	 */
	public Collection getSelectedColumns() {
		// The first call with column attributes available selects every column and records each
		// one's mask by position. A later setSelectedColumns does not rebuild the mask map, so
		// masks stay tied to the original attribute order.
		TableColumnAttrbs attrbs = getColumnAttributes();
		if (null == selectedColumns && null != attrbs) {
			selectedColumns = new ArrayList(attrbs.size());

			int idx;
			for (idx = 0; idx < attrbs.size(); idx++) {
				Object col = attrbs.get(idx);
				selectedColumns.add(col);
				displayColumnMaskMap.put(col, ExportCustomers.getColumnMask(idx));
			}
		}
		return selectedColumns;
	}

	/**
	 * @param selectedColumns the selectedColumns to set
	 */
	public void setSelectedColumns(Collection selectedColumns) {
		this.selectedColumns = selectedColumns;
	}

	/**
	 * @return the conversationID
	 */
	public Long getConversationID() {
		return conversationID;
	}

	/**
	 * @param conversationID the conversationID to set
	 */
	public void setConversationID(Long conversationID) {
		this.conversationID = conversationID;
	}

	/**
	 * @return the campaignID
	 */
	public Long getCampaignID() {
		return campaignID;
	}

	/**
	 * @param campaignID the campaignID to set
	 */
	public void setCampaignID(Long campaignID) {
		this.campaignID = campaignID;
	}

	/**
	 * @return the segmentID
	 */
	public Long getSegmentID() {
		return segmentID;
	}

	/**
	 * @param segmentID the segmentID to set
	 */
	public void setSegmentID(Long segmentID) {
		this.segmentID = segmentID;
	}

	/**
	 * @return the columnAttributes
	 */
	public TableColumnAttrbs getColumnAttributes() {
		// Attributes are loaded once, only after a conversation is set. They are the columns of the
		// export's select, the same for every conversation, campaign or segment.
		if (null == columnAttributes && null != conversationID) {
			ExportCustomers exportCust = new ExportCustomers(getConversationID().longValue(), getCampaignID(), getSegmentID());
			columnAttributes = exportCust.getColumnAttributes();
		}
		return columnAttributes;
	}

	/**
	 * Returns display column mask for specified column
	 * @param column Column to get mask for
	 * @return Mask for specified column
	 */
	public Long getDisplayColumnMask(Object column) {
		return displayColumnMaskMap.get(column);
	}
}
