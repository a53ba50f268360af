package com.soltedex.connect.gui.html;

import com.soltedex.connect.gui.reporter.BaseConversationPage;

import java.util.Hashtable;
import java.util.Vector;

/**
	This class defines the column attributes of a basic HTML table
	(column titles, fixed columns, decoding an integer value, style
	and HREF attributes, etc.).<p>

	@see Table
	@see HtmlBaseTable
*/
public class TableColumnAttrbs extends Vector
{
	/**
	 * Field-type codes stored per column and read back by getFieldType; only TYPE_DECODE is
	 * checked in the code shown, where it switches value lookup to the column's de-code table.
	 */
	public static final int TYPE_DEFAULT = 0;
	public static final int TYPE_NUMBER = 1;
	public static final int TYPE_MONEY = 2;
	public static final int TYPE_PERCENT = 3;
	public static final int TYPE_TEXT = 4;
	public static final int TYPE_DECODE = 5;
	public static final int TYPE_DATE = 6;
	public static final int TYPE_INDICATOR = 7;
	public static final int TYPE_FRACTION = 8;
	public static final int TYPE_TIME_DURATION = 9;

	/**
	 * Only stored and returned here; any formatting based on this count happens in the table
	 * classes that read it.
	 */
	protected int numOfFixedColumns = 0;
	/**
	 * Null unless a page-taking constructor was used; getLinkString then throws
	 * NullPointerException, and the sort and query methods that cast it without an instanceof
	 * check do the same.
	 */
	protected HtmlPage htmlPage = null;

	protected String globalHeaderColumnAttrib = null;
	protected String globalColumnAttrib = null;
	protected String globalHeaderRowAttrib = null;
	protected String globalRowAttrib = null;

	protected String alternateLineColor1 = null;
	protected String alternateLineColor2 = null;

	/**
	*	Column number; for the second dimension of multi-dimensional
	*	table generation.
	*	@see 		#additionalDimensionAttrib
	*/
	protected int additionalDimensionColumn = -1;

	/**
	*	HTML modifiers that are specified for the additional dimension
	*	column.
	*	@see 		#additionalDimensionColumn
	*/
	protected String additionalDimensionAttrib = null;

	/**
	*	Construct an empty column attribute object.
	*/
	public TableColumnAttrbs()
	{
		super();
	}

	/**
	*	Construct a column attribute object that could store
	*	<code>initSize</code> columns.
	*	@param 	initSize 	Size of the columns vector.
	*/
	public TableColumnAttrbs(final int initSize)
	{
		super(initSize);
	}

	/**
	*	Construct a column attribute object associated with
	*	an HTML page.
	*	@param 	page 	The HTML page.
	*/
	public TableColumnAttrbs(final HtmlPage page)
	{
		super();

		htmlPage = page;
	}

	/**
	*	Construct a column attribute object that could store
	*	<code>initSize</code> columns and associated with an HTML page.
	*	@param initSize 	Size of the columns vector.
	*	@param page 	The HTML page.
	*/
	public TableColumnAttrbs(final int initSize, final HtmlPage page)
	{
		super(initSize);

		htmlPage = page;
	}

	/**
	*	Add a new column to the column attributes (no number
	*	representation).
	*	@param 		i_name 		Internal name.
	*	@param 		i_title 	Column title.
	*	@return 	Index of the added column.
	*/
	public int addColumn(String i_name, String i_title)
	{
		// The index returned is size() - 1, so it stays valid only until a column is inserted or
		// removed before it.
		addElement(new ColumnAttrb(i_name, i_title));
		return size() - 1;
	}

	/**
	*	Add a new column to the column attributes (with
	*	number representation).
	*	@param 		i_name 		Column name.
	*	@param 		i_title 	Column title.
	*	@param 		i_type 		Column type.
	*	@return 	Index of the added column.
	*/
	public int addColumn(String i_name, String i_title, int i_type)
	{
		addElement(new ColumnAttrb(i_name, i_title, i_type));
		return size() - 1;
	}

	/**
	*	Add a new column to the column attributes (no number
	*	representation) at the specified index.
	*	@param 		index 		Column index.
	*	@param 		i_name 		Column name.
	*	@param 		i_title 	Column title.
	*/
	public void insertColumnAt(int index, String i_name, String i_title)
	{
		// Inserting shifts every later column up by one, so stored indexes such as the additional
		// dimension column or numOfFixedColumns are not adjusted and may then point at the wrong
		// column.
		insertElementAt(new ColumnAttrb(i_name, i_title), index);
	}

	/**
	*	Add a new column to the column attributes (with
	*	number representation) at the specified index.
	*	@param 		index 		Column index.
	*	@param 		i_name 		Column name.
	*	@param 		i_title 	Column title.
	*	@param 		i_type 		Column type.
	*/
	public void insertColumnAt(int index, String i_name, String i_title, int i_type)
	{
		insertElementAt(new ColumnAttrb(i_name, i_title, i_type), index);
	}

	/**
	*	This method sets the number of fixed columns that any
	*	table formatter may use to format the table (e.g. use
	*	different colors or fonts, etc.).
	*	@param 		col 		Number of fixed columns.
	*/
	public void setNumOfFixedColumns(int col)
	{
		numOfFixedColumns = col;
	}

	/**
	*	This method returns the number of fixed columns set by
	*	the user (default is none).
	*	@return 	Number of fixed columns.
	*/
	public int getNumOfFixedColumns()
	{
		return numOfFixedColumns;
	}

	/**
	*	This method fetches the existing title of a column.
	*	@param 		col 	Column number.
	*	@return 	Column title.
	*/
	public String getTitle(int col)
	{
		// getAttrb throws ArrayIndexOutOfBoundsException for a column outside 0..size()-1; every
		// per-column accessor shares this rule.
		return getAttrb(col).title;
	}

	/**
	*	This method fetches the existing name of a column.
	*	@param 		col 	Column number.
	*	@return 	Column name.
	*/
	public String getName(int col)
	{
		return getAttrb(col).name;
	}

	/**
	*	This method fetches the field type of a column.
	*	@param 		col 	Column number.
	*	@return 	Field type.
	*/
	public int getFieldType(int col)
	{
		return getAttrb(col).fieldType;
	}

	/**
	*	This method sets the field type of a column.
	*	@param 		col 		Column number.
	*	@param 		fieldType 	Field type.
	*/
	public void setFieldType(int col, int fieldType)
	{
		getAttrb(col).fieldType = fieldType;
	}

	/**
	*	This method checks if a column is a link column
	*	(whether the value is the content of an HREF
	*	directive or not).
	*	@param 		col 	Column number.
	*	@return 	<CODE>true</CODE>
	*				is it a link column;
	*				<CODE>false</CODE>
	*				otherwise.
	*/
	public boolean isLink(int col)
	{
		return getAttrb(col).link;
	}

	/**
	*	This method returns the HTML directive for the specified
	*	column.
	*	@param 		col 	Column number.
	*	@return 	HTML directive.
	*/
	public String getHtmlAttrib(int col)
	{
		// A per-column directive overrides the global one; the global value is used only when the
		// column's own is null, so an empty string still counts as an override.
		String res = getAttrb(col).htmlAttrib;
		if (res == null)
			res = globalColumnAttrib;

		return res;
	}

	/**
	*	This method returns the HTML directive for the specified
	*	header column.
	*	@param 		col 	Column number.
	*	@return 	HTML directive.
	*/
	public String getHeaderAttrib(int col)
	{
		// Same fallback as getHtmlAttrib: the column's header directive wins unless it is null.
		String res = getAttrb(col).headerAttrib;
		if (res == null)
			res = globalHeaderColumnAttrib;

		return res;
	}

	/**
	*	This method returns the alternating HTML directive for the specified
	*	row.
	*	@param 		row 			Row number.
	*	@return 	alternateLineColor 	Line Color.
	*/
	public String getAlternateLineColor(int row)
	{
		String alternateLineColor;

		// Row 0 takes the first color, row 1 the second, row 2 the first again; a negative odd row
		// gives remainder -1 and so also takes the second color.
		if (row % 2 == 0)
		{
			alternateLineColor = alternateLineColor1;
		}
		else
		{
			alternateLineColor = alternateLineColor2;
		}
		return alternateLineColor;
	}

	/**
	*	This method sets the alternate HTML colors for the
	*	columns of an alternating row table.
	*	@param 		fColor 	Color for rows with an even index.
	*	@param 		sColor 	Color for rows with an odd index.
	*/
	public void setAlternateLineColors(String fColor, String sColor)
	{
		alternateLineColor1 = fColor;
		alternateLineColor2 = sColor;
	}

	/**
	*	This method returns the HTML directive for the specified
	*	row.
	*	@param 		row 	Row number.
	*	@return 	HTML directive.
	*/
	public String getHtmlRowAttrib(int row)
	{
		// The row number is ignored; every data row gets the same global directive.
		return globalRowAttrib;
	}

	/**
	*	This method returns the HTML directive for the header
	*	row.
	*	@return 	HTML directive.
	*/
	public String getHeaderRowAttrib()
	{
		return globalHeaderRowAttrib;
	}

	/**
	*	This method generates the link string which is part
	*	of the HREF directive of an HTML table (column value).
	*	@param 		row 	Row number.
	*	@param 		col 	Column number.
	*	@return 	Link string.
	*/
	public String getLinkString(int row, int col)
	{
		return htmlPage.getLinkUrl(row, col);
	}

	/**
	*	This method retrieves the current URI (Universal Resource
	*	Indicator) string and removes from it any sorting indications
	*	(sort and order query parameters). It is used as a base string by
	*	the <code>Table</code> class to construct the link URIs
	*	for all the columns. <code>null</code> is returned if
	*	the page is not based on the <code>BaseConversationPage</code>
	*	object.
	*	@return 	URI without a sort string.
	* 	@see 		BaseConversationPage
	*/
	public String getSortLink()
	{
		BaseConversationPage my_page = null;
		if(htmlPage instanceof BaseConversationPage)
		{
			my_page = (BaseConversationPage)htmlPage;
			// Both query parameters are stripped so the table can append its own sort and order
			// values; the second call works on the already stripped link.
			String link = my_page.thisPageWithout("sort");
			link = my_page.thisPageWithout(link,"order");
			// A trailing "?" is added only when the link has no query, so the caller can always
			// append parameters; when a query already exists the caller must supply its own
			// separator.
			if (link.indexOf("?") ==-1)
				return link.concat("?");

			return link;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Casts without checking, unlike getSortLink, so this throws ClassCastException if the page is
	 * not a BaseConversationPage.
	 */
	public int getSortColNum()
	{
		BaseConversationPage my_page = (BaseConversationPage)htmlPage;
		return my_page.getSortNum();
	}

	/**
	*	This method checks whether the specified query parameter
	*	exists for the associated page.
	*	@param 		name 	Query parameter name.
	*	@return 	<CODE>true</CODE>
	*				if the parameter exists;
	*				<CODE>false</CODE>
	*				otherwise.
	*/
	public boolean isQueryParamExist(String name)
	{
		BaseConversationPage my_page = (BaseConversationPage)htmlPage;
		return my_page.isQueryParamExist(name);
	}

	/**
	*	This method returns the sorting order (ascending or
	*	descending) value that is set for the current table.
	* 	@see 		BaseConversationPage
	*	@return 	Sorting order value (<CODE>true</CODE>
	*				for ascending,
	*				<CODE>false</CODE>
	*				for descending).
	*/
	public boolean getSortOrder()
	{
		BaseConversationPage my_page = (BaseConversationPage)htmlPage;
		return my_page.getSortOrder();
	}

	/**
	*	Fetch the de-code value for a value of a field.
	*	@param		col	The column number.
	*	@param		val	The value (which is also an index
	*					to the de-code Hashtable).
	*	@return		String	The de-code value.
	*/
	public String getDeCodeValues(int col, long val)
	{
		// Throws NullPointerException if setDeCodeValues was never called for this column; a value
		// missing from the table returns null.
		Hashtable deCode = getAttrb(col).deCode;
		// Keys must be Long objects, since a Hashtable keyed by Integer would never match this
		// lookup.
		return (String)deCode.get(new Long(val));
	}

	/**
	*	Set a column to be a link column.<p>
	*
	*	@param		col	The column number.
	*/
	public void setLink(int col)
	{
		getAttrb(col).link = true;
	}

	/**
	*	This method sets the HTML directive for the specified
	*	column.
	*	@param 		col 	Column number.
	*	@param 		attrib 	HTML directive.
	*/
	public void setHtmlAttrib(int col, String attrib)
	{
		 getAttrb(col).htmlAttrib = attrib;
	}

	/**
	*	Set the de-code values for a field in the bean.
	*
	*	@param	col			The column number.
	*	@param	i_values	The Hashtable containing the de-code values,
	*						keyed by the field's integer value.
	*/
	public void setDeCodeValues(int col, Hashtable i_values)
	{
		getAttrb(col).deCode = i_values;
	}

	/**
	*	Set a HTML directive for all the columns.
	*
	*	@param	attrib	The HTML attribute that should be applied for
	* 					all columns.
	*/
	public void setHtmlAttrib(String attrib)
	{
		globalColumnAttrib = attrib;
	}

	/**
	*	Set the HTML 'TD' attributes for the columns.<p>
	*
	*	@param	col			The number of the column.
	*	@param	attrib		The HTML attributes as a String.
	*/
	public void setHeaderAttrib(int col, String attrib)
	{
		getAttrb(col).headerAttrib = attrib;
	}

	/**
	*	Set the HTML 'TD' attributes for all columns.<p>
	*
	*	@param	attrib		HTML attributes as a String.
	*/
	public void setHeaderAttrib(String attrib)
	{
		globalHeaderColumnAttrib = attrib;
	}

	/**
	*	Set the HTML 'TR' attributes for and data row
	*
	*	@param	attrib		HTML attributes as a String.
	*/
	public void setHtmlRowAttrib(String attrib)
	{
		this.globalRowAttrib = attrib;
	}

	/**
	*	Set the HTML 'TR' attributes for the header row of the
	*	Table.
	*
	*	@param	attrib		HTML attributes as a String.
	*/
	public void setHeaderRowAttrib(String attrib)
	{
		globalHeaderRowAttrib = attrib;
	}

	/**
	*	Retrieve the column number for the second dimension
	*	of multi-dimensional table generation.
	*	@return 	Column number.
	* 	@see 		#setAdditionalDimensionColumn(int, String)
	*/
	public int getAdditionalDimensionColumn()
	{
		return additionalDimensionColumn;
	}

	/**
	*	Retrieve the HTML modifiers that are associated with the
	*	specified additional dimension column.
	*	@return 	HTML modifiers.
	* 	@see 		#setAdditionalDimensionColumn(int, String)
	*/
	public String getAdditionalDimensionAttrib()
	{
		return additionalDimensionAttrib;
	}

	/**
	*	Set the column number for the second dimension
	*	of multi-dimension table generation.<p>
	*
	*	This column will be later used by child classes of the
	*	<code>HtmlBaseTable</code>.<p>
	*
	*	@param 		col 		Column number.
	*	@param 		attrib 		HTML for the second dimension column.
	* 	@see 		#getAdditionalDimensionColumn()
	* 	@see 		#getAdditionalDimensionAttrib()
	*/
	public void setAdditionalDimensionColumn(int col, String attrib)
	{
		additionalDimensionColumn = col;
		additionalDimensionAttrib = attrib;
	}

	/**
	 * Single cast point for the elements; anything added to the vector that is not a ColumnAttrb
	 * fails here with ClassCastException.
	 */
	private ColumnAttrb getAttrb(int col)
	{
		return (ColumnAttrb)elementAt(col);
	}

	/**
	*	Retrieve the column renderer. Returns the default
	*	one if the renderer was never changed for this
	*	column.
	*
	*	@param		col		The column number.
	*	@return		The column renderer for this column.
	*	@see		ColumnRenderer
	*/
	public ColumnRenderer getRenderer(int col)
	{
		return getAttrb(col).renderer;
	}

	/**
	*	Set the column renderer. If set, will be
	*	use to render the value for the column.
	*
	*	@param		col			The column number.
	*	@param		renderer	The new renderer.
	*	@see		ColumnRenderer
	*/
	public void setRenderer(int col, ColumnRenderer renderer)
	{
		getAttrb(col).renderer = renderer;
	}

	/**
	*	Helper class containing the attributes needed
	*	by different members of the Table.
	*/
	public static class ColumnAttrb
	{
		/**
		 * Fields are package-private so code in this package can read and write them directly
		 * without accessors.
		 */
		String title;
		String name;
		int fieldType = 0;
		boolean link = false;
		String htmlAttrib;
		String headerAttrib;
		Hashtable deCode = null;
		/**
		 * Each column gets its own default renderer, so getRenderer never returns null unless a
		 * caller sets null.
		 */
		ColumnRenderer renderer = new ColumnRenderer();


		/**
		*	Constructs a column attributes object.<p>
		*
		*	@param	i_title	The column title.
		*	@param	i_name	The column name.
		*/
		public ColumnAttrb(String i_title, String i_name)
		{
			// Arguments are (title, name) but addColumn passes (name, title), so here "title"
			// receives the internal name and "name" the upper-cased display title.
			title = i_title;
			// Upper-casing makes name lookups case-insensitive for callers; a null argument throws
			// NullPointerException.
			name = i_name.toUpperCase();
		}

		/**
		*	Constructs a column attributes object.<p>
		*
		*	@param	i_title	The column title.
		*	@param	i_name	The column name.
		*	@param	i_type	The column type (e.g. what kind of
		*					renderer to use).
		*/
		public ColumnAttrb(String i_title, String i_name, int i_type)
		{
			title = i_title;
			name = i_name.toUpperCase();

			fieldType = i_type;
		}

		/**
		*	Retrieve the column title.<p>
		*
		*	@return	String	The column title.
		*/
		public String getTitle()
		{
			return title;
		}

		public String getName()
		{
			return name;
		}
	}
}
