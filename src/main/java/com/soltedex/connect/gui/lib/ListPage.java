/*
 * Backs a page that shows a BusinessObjectList and reacts to list events. Selecting a row makes
 * that element the navigator's selected object. Sorting reorders the list with a comparator that a
 * subclass returns from getCompareObject. Deleting removes a row after a canDelete check and a
 * confirmation. Paging state (window, selected page, rows per page, window size) is moved by
 * PageEvent handling and clamped when read, and row ranges are derived from list.size() on each
 * call. setList must run before the paging getters, which read the list without a null check.
 */
package com.soltedex.connect.gui.lib;

import com.solritra.common.lib.Compare;
import com.soltedex.connect.common.bl.BaseBusinessObject;
import com.soltedex.connect.common.bl.BusinessObject;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.bl.BusinessObjectList;
import com.soltedex.connect.common.lib.Debug;
import com.soltedex.connect.common.lib.I18n;

import javax.servlet.http.HttpServletRequest;

public class ListPage extends NewJspPage {
	private BusinessObjectList list = null;
	/**
	 * -1 means no column has been sorted yet, so isSortBy and isAscending report false for every
	 * column.
	 */
	private int prevSortIndex = -1;
	private boolean sortOrder = true;

	// paging support
	public static final int DEFAULT_WINDOW_SIZE = 5;

	public static final int DEFAULT_PAGE_SIZE = 25;

	/**
	 * One-based; PageEvent handling can push it below 1 or past the last window, so readers go
	 * through getWindow, which clamps it.
	 */
	private int window = 1;

	private int pageSelected = 1;

	private int rowsPerPage = DEFAULT_PAGE_SIZE;

	private int windowSize = DEFAULT_WINDOW_SIZE;

	private boolean scrollWindow = false;

	// page flow directions...
	public static final String CURRENT_WINDOW = "CURRENT_WINDOW";

	public static final String PREVIOUS_WINDOW = "PREVIOUS_WINDOW";

	public static final String NEXT_WINDOW = "NEXT_WINDOW";

	public static final String FIRST_WINDOW = "FIRST_WINDOW";

	public static final String LAST_WINDOW = "LAST_WINDOW";

	public static final String CURRENT_PAGE = "CURRENT_PAGE";

	public static final String PREVIOUS_PAGE = "PREVIOUS_PAGE";

	public static final String NEXT_PAGE = "NEXT_PAGE";

	public static final String FIRST_PAGE = "FIRST_PAGE";

	public static final String LAST_PAGE = "LAST_PAGE";

	/**
	 * Field initializers run after the superclass constructor, so this message is resolved once
	 * per page with the loc that constructor left.
	 */
	String no_del_msg = I18n.get("edit.error.cannot.delete", loc);

	public ListPage(NewNavigator a_nav, HttpServletRequest request) {
		super(a_nav, request);
		setObject(null); // No object in get list page
	}

	protected void setList(BusinessObjectList newList) {
		list = newList;
	}

	public BusinessObjectList getList() {
		return list;
	}

	public void processEvent(ListCreateObjectEvent ev) {
		Debug.kcassert(
				false,
				"Should be implemented in classes using ListCreateObjectEvent");
	}

	public void processEvent(ListCloneEvent ev) {
		Debug.kcassert(false,
				"Should be implemented in classes using ListCloneEvent");
	}

	@Override
	public void processEvent(ListSelectAndGoEvent ev) {
		Debug.CE.println("Process select index=" + ev.getIndex() + " to page: "
				+ ev.getNextPage());
		// Guards the cast to BusinessObject a few lines below.
		Debug.kcassert(list.elementAt(ev.getIndex()) instanceof BusinessObject);

		// With no object set on a list page, updateObject returns true without touching anything.
		updateObject(ev);
		// Process the user selection
		BaseBusinessObject obj = (BusinessObject) list.elementAt(ev.getIndex());

		nav.setSelectedObject(obj);
	}

	public void processEvent(ListSortEvent ev) {
		if (list == null) {
			return;
		}
		if (list.size() == 0) {
			return;
		}
		// The result is ignored here, unlike in delete, so the sort goes ahead even when
		// callSetValues returns false.
		callSetValues(ev, true);
		int column = ev.getColumn();
		// Remembering the column and direction lets isSortBy and isAscending mark headers, and
		// lets ListSortEvent.fireEvent(column) toggle the direction.
		sortOrder = ev.isAscending();
		prevSortIndex = column;

		Compare compare = getCompareObject(column);
		// A null comparator is only logged; it is still passed to list.sort.
		if (compare == null) {
			Debug.CE.println("Warning! Compare is null for column " + column
					+ " and page "
					+ this.getClass().getCanonicalName());
		}
		list.sort(compare, sortOrder);
	}

	public void processEvent(ListDeleteEvent ev) {
		// A false result from callSetValues cancels the delete before the list is touched.
		if (!callSetValues(ev, false)) {
			return;
		}
		Debug.kcassert(list != null);
		BusinessObject obj = (BusinessObject) list.elementAt(ev.getIndex());
		// Objects that refuse deletion get an alert; the others are removed only if the user
		// confirms.
		if (obj.canDelete()) {
			if (ev.confirm(I18n.get("campaign.edit.deleteConfirm", loc))) {
				list.deleteElement(ev.getIndex());
			}
		} else {
			ev.alert(no_del_msg);
		}
	}

	public void processEvent(ListPauseEvent ev) {
		Debug.kcassert(false,
				"Should be implemented in classes using ListPauseEvent");
	}

	public void processEvent(ListResumeEvent ev) {
		Debug.kcassert(false,
				"Should be implemented in classes using ListResumeEvent");
	}

	public boolean isSortBy(int column) {
		return column == prevSortIndex;
	}

	public boolean isAscending(int column) {
		// Unsorted columns report false. For example, with column 2 sorted ascending,
		// isAscending(2) is true, so the next sort of column 2 fires descending, while
		// isAscending(3) is false, so column 3 fires ascending.
		if (column == prevSortIndex) {
			return sortOrder;
		}
		return false;
	}

	public void processEvent(ListEvent ev) {
		Debug.kcassert(false, "the event: " + ev.toString()
				+ " had not been handled");
	}

	protected Compare getCompareObject(int column) {
		Debug.kcassert(false,
				"Should be implemented in classes using E_SORT event");
		return null;
	}

	@Override
	protected void setValues() throws BusinessObjectException {
	}

	@Override
	protected boolean updateObject(UIEvent ev) {
		// No object to update
		if (getObject() != null) {
			return super.updateObject(ev);
		}
		return true;
	}

	public String getHtmlIsReadOnly(int index, String readOnlyText) {
		BaseBusinessObject obj = list.elementAt(index);
		Debug.kcassert(obj != null);
		if (obj.isReadOnly()) {
			return readOnlyText;
		}
		return "";
	}

	public String getHtmlIsReadOnly(int index) {
		return getHtmlIsReadOnly(index, "&nbsp; (R)");
	}

	/**
	 * Handles paging events: moving to the next or previous window, to the
	 * next or previous page, or selecting a page within the current window.
	 * The page and window numbers are DISPLAYED starting with 1. The rowsFrom
	 * and rowsTo values are calculated on the fly as they are required.
	 */
	public void processEvent(PageEvent ev) {
		if ((list == null) || (list.size() == 0)) {
			return;
		}
		String win = ev.getParam1();

		if (win.equals(NEXT_WINDOW)) {
			scrollWindow = false;
			window = window + 1;
			// Moving a window selects its first page; for example, with windowSize 5, going from
			// window 1 to 2 selects page 6.
			pageSelected = getFirstPageInWindow();
		} else if (win.equals(PREVIOUS_WINDOW)) {
			scrollWindow = false;
			window = window - 1;
			pageSelected = getFirstPageInWindow();
		} else if (win.equals(CURRENT_WINDOW)) {
			// The page number is taken as given; getPage clamps it when read.
			pageSelected = ev.getParam2AsInt();
		} else if (win.equals(NEXT_PAGE)) {
			// lastPage is one past the window's last page. In window 1 with size 5 it is 6, so
			// stepping from page 5 to page 6 also advances the window.
			int lastPage = getFirstPageInWindow() + windowSize;
			pageSelected = pageSelected + 1;
			if (pageSelected == lastPage) {
				scrollWindow = true;
				window = window + 1;
			}
		} else if (win.equals(PREVIOUS_PAGE)) {
			pageSelected = pageSelected - 1;
			// Stepping back from the first page of a window moves to the previous window; for
			// example, page 6 in window 2 becomes page 5 in window 1.
			if (pageSelected < getFirstPageInWindow()) {
				scrollWindow = true;
				window = window - 1;
			}
		}
	}

	public int getWindow() {

		if (window < 1)
			return 1;
		else if (window >= getTotalWindows())
			return getTotalWindows();

		return window;
	}

	public void setWindow(int window) {

		if (window < 1)
			this.window = window;
		if (window >= getTotalWindows())
			this.window = getTotalWindows();

		this.window = window;
	}

	public int getPage() {

		// With an empty list getTotalPages is 0, so any page of 1 or more reads back as 0.
		if (pageSelected < 1)
			return 1;
		else if (pageSelected >= getTotalPages())
			return getTotalPages();

		return pageSelected;
	}

	public void setPage(int page) {

		if (pageSelected < 1)
			pageSelected = 1;
		else if (pageSelected >= getTotalPages())
			pageSelected = getTotalPages();

		pageSelected = page;
	}

	public void setWindowSize(int wSize) {
		windowSize = wSize;
	}

	public int getWindowSize() {
		return windowSize;
	}

	public void setRowsPerPage(int rows) {
		rowsPerPage = rows;
	}

	public int getRowsPerPage() {
		return rowsPerPage;
	}

	public int getTotalPages() {
		// Ceiling division: 51 rows at 25 per page gives 2 full pages plus 1, so 3 pages.
		int numPages = list.size() / rowsPerPage;
		return (list.size() % rowsPerPage == 0) ? numPages : numPages + 1;
	}

	public int getTotalWindows() {
		// Same rounding up: 12 pages with windowSize 5 gives 3 windows.
		int numWindows = getTotalPages() / windowSize;
		return (getTotalPages() % windowSize == 0) ? numWindows
				: numWindows + 1;
	}

	public int getTotalRows() {
		return (list != null) ? list.size() : 0;
	}

	public int getRecordsInWindow() {
		return rowsPerPage * windowSize;
	}

	public int getFirstPageInWindow() {

		int win = getWindow();

		// The last-window branch gives the same value as the general formula because getWindow
		// already clamps; for 12 pages in windows of 5, window 3 starts at page 11.
		if (win <= 1)
			return 1;
		else if (win >= getTotalWindows())
			return (getTotalWindows() - 1) * windowSize + 1;
		else
			return (win - 1) * windowSize + 1;
	}

	public int getRowsFrom() {
		// Zero-based index of the page's first row; page 3 at 25 rows per page starts at row 50.
		return ((getPage() - 1) * getRowsPerPage());
	}

	public int getRowsTo() {
		int from = getRowsFrom();
		// Inclusive last row, capped at list.size() - 1; page 3 of 51 rows gives 50 + 24 = 74,
		// which is capped to 50.
		return (from + getRowsPerPage() - 1 >= list.size()) ? list.size() - 1
				: from + getRowsPerPage() - 1;
	}

}
