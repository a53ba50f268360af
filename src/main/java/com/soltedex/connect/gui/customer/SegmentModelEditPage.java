/*
 * Backs the page and popup for editing a segment model: its type, department, deactivation flag
 * and segment count, and the segments with their filters. The model being edited lives in the
 * injected SegmentModelEditData. This bean caches views derived from it: the segment tree, the
 * segments data model, and per-segment filter data models and tables keyed by segment ID. refresh
 * drops the rebuildable caches after any create, update or delete, whether it is called directly
 * or through GUINotifier, which calls back this bean or its refresh method expression. New models
 * are edited in a popup window. Existing ones are reloaded and shown on the full edit page.
 */
package com.soltedex.connect.gui.customer;

import com.soltedex.connect.common.bl.conversation.Campaign;
import com.soltedex.connect.common.bl.tq.AttributeFilter;
import com.soltedex.connect.common.bl.tq.Filter;
import com.soltedex.connect.common.bl.tq.FilterList;
import com.soltedex.connect.common.bl.tq.RandomEqualSegmentModel;
import com.soltedex.connect.common.bl.tq.Segment;
import com.soltedex.connect.common.bl.tq.SegmentList;
import com.soltedex.connect.common.bl.tq.SegmentModel;
import com.soltedex.connect.common.db.CampaignRow;
import com.soltedex.connect.common.db.CampaignTable;
import com.soltedex.connect.common.db.CompanyRow;
import com.soltedex.connect.common.db.CompanyTable;
import com.soltedex.connect.common.db.DataRowArray;
import com.soltedex.connect.common.db.DataSelect;
import com.soltedex.connect.common.db.DepartmentRow;
import com.soltedex.connect.common.db.DepartmentTable;
import com.soltedex.connect.common.db.SegmentModelRow;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.gui.campaign.ecruiser.WrappedDataModelBS;
import com.soltedex.connect.gui.cust.FormatFilter;
import com.soltedex.connect.gui.notifier.GUIEvent;
import com.soltedex.connect.gui.notifier.GUIEventType;
import com.soltedex.connect.gui.notifier.GUINotifier;
import com.soltedex.connect.gui.notifier.Listener;
import com.soltedex.connect.jsf.HomePage;
import com.soltedex.connect.survey.ui.beans.WindowsBean;
import com.soltedex.connect.survey.util.KCFacesUtils;

import ecruiser.advanced.datatable.DataTable;
import ecruiser.advanced.tree.Tree;
import ecruiser.advanced.tree.model.NodeTreeModel;
import ecruiser.advanced.tree.model.TreeModel;
import ecruiser.advanced.tree.model.node.DefaultMutableTreeNode;
import ecruiser.advanced.tree.model.node.TreeNode;
import ecruiser.advanced.window.Window;
import ecruiser.component.ECComponent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import javax.faces.application.FacesMessage;
import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.DataModel;
import javax.faces.model.ListDataModel;
import javax.faces.model.SelectItem;
import javax.faces.validator.ValidatorException;

import org.apache.commons.lang.StringUtils;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;

/**
 * Seam name that the EL strings in this class resolve against, such as
 * "#{SegmentModelEditPage.refresh}" passed to GUINotifier and the confirmation windows; renaming
 * it breaks those callbacks.
 */
@Name("SegmentModelEditPage")
public class SegmentModelEditPage implements Serializable, Listener
{
	/**
	 * Not required, so it may be null; the getters that run during rendering check it before use.
	 */
	@In(value = "SegmentModelEditData", create = true, required = false)
	private SegmentModelEditData segmentModelEditData;

	@In(value = "SegmentFilterEditData", create = true, required = false)
	private SegmentFilterEditData segmentFilterEditData;
	
	@In(value = "SegmentFilterEditPage", create = true)
	private SegmentFilterEditPage segmentFilterEditPage;
	
	@In("WindowsBean")
	private WindowsBean windowsBean;
	
	@In(value = "GUINotifier", create = true)
	private GUINotifier guiNotifier;

	@In("HomePage")
	private HomePage homePage;

	@In("#{facesContext}")
	private FacesContext facesContext;
	
	/**
	 * Bound by the view; save, cancel, edit of a new model and showEditWindow all call it
	 * directly, so it must be bound before they run.
	 */
	private Window window;
	
	/**
	 * Optional; save marks it dirty only when it has been bound.
	 */
	private ECComponent summaryLayout;
	
	// segment data
	private TreeModel treeModel;
	/**
	 * Tree whose current node processMenuTreeSelection reads; it displays the model built by
	 * getTreeModel.
	 */
	private Tree tree;
	
	private DataTable segmentsTable;
	private DataModel segmentsDataModel;
	/**
	 * Filled lazily by getSegmentFiltersDataModel and emptied by refresh.
	 */
	private Map<Long, DataModel> segmentFiltersDataModels = new HashMap<Long, DataModel>();
	/**
	 * Filled by the per-row setter; refresh does not clear it, so table bindings survive rebuilds
	 * of the data models.
	 */
	private Map<Long, DataTable> segmentFiltersTables = new HashMap<Long, DataTable>();

	private Collection<SelectItem> basedOnItems;
	private Collection<SelectItem> departmentItems;

	/**
	 * Null until getNumberOfSegments derives it or the form sets it; save hands it to random-equal
	 * models.
	 */
	private Integer numberOfSegments;
	
	//----------------------------------------------------------------------
	
	public Collection<SelectItem> getBasedOnItems()
	{
		// Built once per bean; the item values 1 to 3 are compared with model type codes, e.g.
		// isEquallySizedSegmentModel treats 2 as equal-sized.
		if (null == basedOnItems)
		{
			basedOnItems = new ArrayList<SelectItem>();
			basedOnItems.add(new SelectItem(1, KCFacesUtils.i18n("segmentModel.edit.basedOn.customerProfiles")));
			basedOnItems.add(new SelectItem(2, KCFacesUtils.i18n("segmentModel.edit.basedOn.equalSizedSegments")));
			basedOnItems.add(new SelectItem(3, KCFacesUtils.i18n("segmentModel.edit.basedOn.customSizedSegments")));
		}
		return basedOnItems;
	}

	/**
	 * Builds the department choices on the first call with a loaded model and caches them; later
	 * calls return the cache, so a different editCampaign passed afterwards has no effect.
	 */
	public Collection<SelectItem> getDepartmentItems(Campaign editCampaign)
	{
		SegmentModel segmentModel = segmentModelEditData.getSegmentModel();
		// With no model yet, nothing is cached and an empty list is returned, so a later call
		// after loading still builds the list.
		if (null == departmentItems && null != segmentModel)
		{
			UserRow user = segmentModel.getUser();
			CompanyRow company = (CompanyRow)CompanyTable.getInstance().getRow(user.getCompanyID());
			DepartmentRow crossDepartmentRow = DepartmentTable.getCrossDepartmentRow(company);

			departmentItems = new LinkedList<SelectItem>();
			// Inside a campaign, a new model offers the campaign's department, plus the cross
			// department for users with all-department access; an existing model keeps only its
			// own.
			if (null != editCampaign)
			{
				DepartmentRow departmentRow = (DepartmentRow)DepartmentTable.getInstance().getRow(editCampaign.getDepartmentID());

				if (segmentModel.isNewObject())
				{
					departmentItems.add(new SelectItem(editCampaign.getDepartmentID(), departmentRow.getName()));
					if (segmentModel.getUser().hasAccessToAllDepartments())
					{
						departmentItems.add(new SelectItem(crossDepartmentRow.getID(), crossDepartmentRow.getName()));
					}
				}
				else
				{
					departmentItems.add(new SelectItem(segmentModel.getDepartmentID(), segmentModel.getDepartmentName()));
				}
			}
			else if (user.hasAccessToAllDepartments())
			{
				SegmentModelRow segmentModelRow = segmentModel.getSegmentModelRow();
				// A model already used by a campaign is pinned to its current department;
				// otherwise every company department is offered, then the cross department and a
				// -1 placeholder last.
				if (CampaignTable.getInstance().isSegmentModelUsed(segmentModelRow))
				{
					departmentItems.add(new SelectItem(segmentModel.getDepartmentID(), segmentModel.getDepartmentName()));
				}
				else
				{
					DataRowArray departments = DepartmentTable.getInstance().getRows(company);
					for (DepartmentRow department : (List<DepartmentRow>)departments.toList())
					{
						departmentItems.add(new SelectItem(department.getID(), department.getName()));
					}
					departmentItems.add(new SelectItem(crossDepartmentRow.getID(), crossDepartmentRow.getName()));
					departmentItems.add(new SelectItem(-1L, "-- Select --"));
				}
			}
			else if (segmentModel.isNewObject())
			{
				DepartmentRow userDepartment = segmentModel.getUser().getDepartmentRow();
				departmentItems.add(new SelectItem(userDepartment.getID(), userDepartment.getName()));
			}
			else
			{
				departmentItems.add(new SelectItem(segmentModel.getDepartmentID(), segmentModel.getDepartmentName()));
			}
			return departmentItems;
		}
		else
		{
			return null == departmentItems ? Collections.<SelectItem>emptyList() : departmentItems;
		}
	}
	
	public boolean isEquallySizedSegmentModel()
	{
		return null != segmentModelEditData && null != segmentModelEditData.getSegmentModel() &&
			2 == segmentModelEditData.getSegmentModel().getType();
	}
	
	public Integer getNumberOfSegments()
	{
		// Derived once from the stored segment count with a floor of two: 0 or 1 segments gives 2,
		// 3 segments gives 3. A value set by the form takes precedence.
		if (null == numberOfSegments && null != segmentModelEditData && null != segmentModelEditData.getSegmentModel())
		{
			numberOfSegments = segmentModelEditData.getSegmentModel().getSegments().size();
			if (numberOfSegments < 2)
			{
				numberOfSegments = 2;
			}
		}
		return numberOfSegments;
	}

	public void setNumberOfSegments(Integer numberOfSegments)
	{
		this.numberOfSegments = numberOfSegments;
	}

	public int getSegmentNo()
	{
		// The row index is zero-based, so the first row shows 1; this is only meaningful while
		// segmentsTable is iterating its rows.
		int rowIndex = segmentsTable.getRowIndex();
		return rowIndex + 1;
	}
	
	/**
	 * Counts the segments, their filters and one more; e.g. two segments with 3 and 0 filters give
	 * 2 + 3 + 1 = 6. It is 0 when no model is loaded.
	 */
	public int getSegmentAndFilterCount()
	{
		if (null != segmentModelEditData && null != segmentModelEditData.getSegmentModel())
		{
			List<Segment> segments = getSegments();
			int sum = segments.size();
			for (Segment s : segments)
			{
				if (null != s.getFilters())
				{
					sum += s.getFilters().size();
				}
			}
			sum++;
			return sum;
		}
		else
		{
			return 0;
		}
	}

	public void segmentTypeChanged(ValueChangeEvent event)
	{
		// Selecting the current type again is a no-op. A different type replaces the model with a
		// fresh one of that type built over the same row; the cached views are not dropped here.
		int newType = (Integer)event.getNewValue();
		SegmentModel s = segmentModelEditData.getSegmentModel();
		if (newType != s.getType())
		{
			// create new segment model
			SegmentModel newModel = SegmentModel.create(newType, s.getSegmentModelRow());
			// set new segment model
			segmentModelEditData.setSegmentModel(newModel);
		}
	}
	
	public void validateDeactivate(FacesContext context, UIComponent component, Object newValue)
		throws ValidatorException
	{
		SegmentModel segment = segmentModelEditData.getSegmentModel();

		// Only the switch from active to deactivated is checked; reactivating, or resubmitting an
		// already deactivated model, passes.
		if (Boolean.TRUE.equals(newValue) && !segment.isDeactivate())
		{
			// On deactivate we check that segment isn't used by any campaign
			boolean canDeactivate = true;

			// Finds campaigns with status code 1 that reference this model, ordered by name so
			// that the error lists them alphabetically.
			DataSelect ds = new DataSelect("status_code = ? and segment_model_id = ?");
			ds.addParam(1);
			ds.addParam(segment.getID());
			ds.setOrder("name");

			DataRowArray camps = CampaignTable.getInstance().getRows(ds);
			List<String> campaignNames = new LinkedList<String>();
			// Any single matching campaign blocks deactivation; every name is collected for the
			// message.
			for (CampaignRow camp : (List<CampaignRow>)camps.toList())
			{
				canDeactivate = false;
				campaignNames.add(camp.getName());
			}
			if (!canDeactivate)
			{
				String msg = KCFacesUtils.i18n("segmentModel.error.cantDeactivate", StringUtils.join(campaignNames, ", "));
				throw new ValidatorException(new FacesMessage(FacesMessage.SEVERITY_ERROR, msg, null));
			}
		}
	}

	public void newSegment(ActionEvent event)
	{
		// The segment is tied to the current model and persisted at once; the caches are then
		// dropped so it appears. Observing Segment makes later creates and updates call
		// processEvent.
		Segment segment = new Segment(segmentModelEditData.getSegmentModel());
		segment.update();
		refresh(null);
		guiNotifier.observe(Segment.class, this);
	}
	
	public void editSegment(ActionEvent event)
	{
		// Only registers this bean for Segment events; the row data is read but not otherwise
		// used.
		Segment segment = (Segment)segmentsTable.getRowData();
		guiNotifier.observe(Segment.class, this);
	}

	public void deleteSegment(Segment segment)
	{
		// On confirmation the window invokes executeDeleteSegment with the segment passed here as
		// its data argument.
		windowsBean.showConfirmationWindow(KCFacesUtils.i18n("window.confirmation.title"),
			KCFacesUtils.i18n("segmentModel.segment.deleteConfirmation", segment.getName()),
			"#{SegmentModelEditPage.executeDeleteSegment}", segment);
	}

	public void executeDeleteSegment(Object data)
	{
		// Receives the object handed to showConfirmationWindow by deleteSegment.
		Segment segment = (Segment)data;
		segment.delete();
		refresh(null);
	}
	
	/**
	 * Drops the cached tree, segment and per-segment filter models so the next render rebuilds them
	 * from the database.
	 */
	public void refresh(GUIEvent evt)
	{
		treeModel = null;
		segmentsDataModel = null;
		segmentFiltersDataModels.clear();
		if (segmentsTable != null) segmentsTable.setDirty(true);
	}
	
	public void newSegmentFilter(Segment segment)
	{
		// The filter is built on the segment's TQ and handed that TQ's filter list through
		// setListToAddAfterFirstSaveToDB before the editor opens.
		AttributeFilter filter = new AttributeFilter(segment.getTQ());

		filter.setListToAddAfterFirstSaveToDB(segment.getTQ().getFilters());

		// Registered before the editor opens, so Filter events from saving it call refresh here.
		guiNotifier.observe(Filter.class, "#{SegmentModelEditPage.refresh}");
		segmentFilterEditPage.edit(segment, filter);
	}
	
	public void editSegmentFilter(Segment segment, Filter filter)
	{
		guiNotifier.observe(Filter.class, "#{SegmentModelEditPage.refresh}");
		segmentFilterEditPage.edit(segment, filter);
	}

	public void deleteSegmentFilter(Filter filter)
	{
		// The filter text shown for confirmation comes from FormatFilter;
		// executeDeleteSegmentFilter receives the filter.
		windowsBean.showConfirmationWindow(KCFacesUtils.i18n("window.confirmation.title"),
			KCFacesUtils.i18n("segmentModel.segment.filter.deleteConfirmation", FormatFilter.format(filter)),
			"#{SegmentModelEditPage.executeDeleteSegmentFilter}", filter);
	}

	public void executeDeleteSegmentFilter(Object data)
	{
		Filter filter = (Filter)data;
		filter.delete();
		refresh(null);
	}

	public void save(ActionEvent event)
	{
		SegmentModel segmentModel = segmentModelEditData.getSegmentModel();
		// Captured before update so that the notification type and the navigation reflect whether
		// the model existed before this save.
		boolean newObject = segmentModel.isNewObject();

		// Only random-equal models take the segment count chosen on the form.
		if (segmentModel.getType() == SegmentModelRow.RANDOM_EQUAL)
		{
			((RandomEqualSegmentModel)segmentModel).setNumberOfSegments(numberOfSegments);
		}
		segmentModel.update();
		closeWindow();

		if (null != summaryLayout)
		{
			summaryLayout.setDirty(true);
		}

		// Dropped so the segments table rereads the segments on its next render.
		segmentsDataModel = null;
		if (null != segmentsTable)
		{
			segmentsTable.setDirty(true);
		}

		// The ID is read after update, so a newly created model reports its stored ID.
		guiNotifier.notify(SegmentModel.class, newObject ? GUIEventType.OBJECT_CREATED : GUIEventType.OBJECT_UPDATED, segmentModel.getID());

		// if object is new - open it
		if (newObject)
		{
			// A model saved for the first time in the popup is opened on the full edit page.
			homePage.navigateTo("edit-segmentModel");
		}
	}

	public void cancel(ActionEvent event)
	{
		closeWindow();
	}

	private void closeWindow()
	{
		Window w = window;
		w.close();
	}
	
	/**
	 * A new model is stored as is and edited in the popup; an existing one is reloaded from the
	 * database by ID, so unsaved changes on the passed instance are discarded.
	 */
	public void edit(SegmentModel s)
	{
		if (s.isNewObject())
		{
			segmentModelEditData.setSegmentModel(s);
			showEditWindow(null);
		}
		else
		{
			SegmentModel segment = SegmentModel.load(s.getID());
			segmentModelEditData.setSegmentModel(segment);
			homePage.navigateTo("edit-segmentModel");
		}
	}
	
	public void showEditWindow(ActionEvent event)
	{
		Window w = window;

		// Clears submitted values in the window so that it shows the model's values rather than
		// earlier rejected input.
		KCFacesUtils.clearSubmitedValues(w);
		w.open();
	}

	public void processEvent(GUIEvent event)
	{
		// Listener callback for the Segment observations; only create and update events rebuild
		// the caches, and other event types are ignored.
		if (event.getType() == GUIEventType.OBJECT_CREATED || event.getType() == GUIEventType.OBJECT_UPDATED)
		{
			refresh(null);
		}
	}
	
	public Window getWindow()
	{
		return window;
	}
	
	public void setWindow(Window window)
	{
		this.window = window;
	}

	public ECComponent getSummaryLayout()
	{
		return summaryLayout;
	}
	
	public void setSummaryLayout(ECComponent summaryLayout)
	{
		this.summaryLayout = summaryLayout;
	}

	public DataTable getSegmentsTable()
	{
		return segmentsTable;
	}
	
	public void setSegmentsTable(DataTable segmentsTable)
	{
		this.segmentsTable = segmentsTable;
	}
	
	public DataModel getSegmentsDataModel()
	{
		// Built lazily from a fresh segment list and kept until refresh or save drops it; it stays
		// null while no model is loaded.
		if (null == segmentsDataModel && null != segmentModelEditData && null != segmentModelEditData.getSegmentModel())
		{
			WrappedDataModelBS wm = new WrappedDataModelBS();
			wm.setWrappedData(getSegments());
			segmentsDataModel = wm;
		}
		return segmentsDataModel;
	}
	
	private List<Segment> getSegments()
	{
		// Reads the segments of the current model anew on each call; the caches exist to avoid
		// repeating this during rendering.
		return new SegmentList(segmentModelEditData.getSegmentModel()).toList();
	}

	public void setSegmentsDataModel(DataModel segmentsDataModel)
	{
		this.segmentsDataModel = segmentsDataModel;
	}

	public DataModel getSegmentFiltersDataModel(Segment segment)
	{
		DataModel dm = null;
		if (null != segment)
		{
			// Cached per segment ID. A segment whose filter list is null yields null and is not
			// cached, so the lookup is repeated on each call.
			dm = segmentFiltersDataModels.get(segment.getID());
			if (null == dm)
			{
				FilterList filterList = segment.getFilters();
				if (null != filterList)
				{
					dm = new WrappedDataModelBS(new ListDataModel(filterList.toList()));
					segmentFiltersDataModels.put(segment.getID(), dm);
				}
			}
		}
		return dm;
	}
	
	public int getSegmentFiltersCount(Segment segment)
	{
		if (null != segment && null != segment.getFilters())
		{
			return segment.getFilters().size();
		}
		else
		{
			return 0;
		}
	}
	
	public DataTable getSegmentFiltersTable()
	{
		// Keyed by the segment on segmentsTable's current row; outside row iteration the index is
		// -1, so the getter returns null and the setter ignores the table.
		if (segmentsTable.getRowIndex() >= 0)
		{
			Segment s = (Segment)segmentsTable.getRowData();
			return segmentFiltersTables.get(s.getID());
		}
		return null;
	}
	
	public void setSegmentFiltersTable(DataTable table)
	{
		if (segmentsTable.getRowIndex() >= 0)
		{
			Segment s = (Segment)segmentsTable.getRowData();
			segmentFiltersTables.put(s.getID(), table);
		}
	}

	public TreeModel getTreeModel()
	{
		// Builds one SegmentNode per segment, with a FilterNode per filter wrapping a
		// SegmentFilterEditData, under a root node with a null user object.
		if (null == treeModel)
		{
			List<TreeNode> nodes = new ArrayList<TreeNode>();
			
			for (Segment s : getSegments())
			{
				FilterList filterList = s.getFilters();
				List<TreeNode> childTreeNodes = null;
				SegmentEditData segmentEditData = new SegmentEditData(s);

				if (null != filterList)
				{
					childTreeNodes = new ArrayList<TreeNode>();
					for (Filter f : (List<Filter>)filterList.toList())
					{
						SegmentFilterEditData sf = new SegmentFilterEditData();
						sf.setup(s, f);
						childTreeNodes.add(new FilterNode(sf));
					}
				}
				else
				{
					// segments without filters still get an empty, non-null child list
					childTreeNodes = new ArrayList<TreeNode>();
				}
				nodes.add(new SegmentNode(segmentEditData, childTreeNodes));
			}
			treeModel = new NodeTreeModel(new DefaultMutableTreeNode(null, nodes));
		}
		return treeModel;
	}
	
	public void setTreeModel(TreeModel treeModel)
	{
		this.treeModel = treeModel;
	}

	public Tree getTree()
	{
		return tree;
	}

	public void setTree(Tree tree)
	{
		this.tree = tree;
	}

	public void processMenuTreeSelection(ActionEvent event)
	{
		// A filter node opens the filter editor with its parent segment; any other node toggles
		// segment edit mode, so clicking a segment twice turns the mode off again.
		BaseNode node = (BaseNode)tree.getCurrentNode();
		setSelectedNode(node);
		if (node.isFilter())
		{
			SegmentFilterEditData se = (SegmentFilterEditData)node.getUserObject();
			editSegmentFilter(se.getParentSegment(), se.getFilter());
		}
		else
		{
			editAllSegments(event);
		}
	}
	
	private void setSelectedNode(BaseNode node)
	{
		// The selection is kept in the shared edit data; a filter selection also loads that filter
		// into segmentFilterEditData, and null clears both.
		if (node != null)
		{
			// store node to state data
			segmentModelEditData.setSelectedNode(node);
			
			if (node.isFilter())
			{
				SegmentFilterEditData data = (SegmentFilterEditData)node.getUserObject();
				segmentFilterEditData.setup(data.getParentSegment(), data.getFilter());
			}
		}
		else
		{
			segmentModelEditData.setSelectedNode(null);
			segmentFilterEditData.setup(null, null);
		}
	}
	
	public void editAllSegments(ActionEvent event)
	{
		segmentModelEditData.setSegmentEditMode(!segmentModelEditData.isSegmentEditMode());
	}

	public boolean isFilterSelected()
	{
		BaseNode selectedNode = segmentModelEditData.getSelectedNode();
		// True only in segment edit mode with a filter node selected.
		return (segmentModelEditData.isSegmentEditMode() && null != selectedNode && selectedNode.isFilter());
	}
	
	public void saveSegmentsAndFilters(ActionEvent event)
	{
		// Walks the tree model built by getTreeModel during rendering, so that model must exist
		// when this runs.
		TreeNode root = (TreeNode)treeModel.getRoot();

		if (segmentModelEditData.getSegmentModel().isCustomSized())
		{
			// custom sized segments must not exceed 100 percent in total
			double sum = 0D;
			for (int i = 0; i < treeModel.getChildCount(root); i++)
			{
				SegmentEditData sed = (SegmentEditData)((SegmentNode)treeModel.getChild(root, i)).getUserObject();
				sum += sed.getSegment().getPercentage();
			}
			// E.g. segments of 40, 35 and 30 percent sum to 105: an error is shown, nothing is
			// saved and edit mode stays on. Exactly 100 passes.
			if (sum > 100D)
			{
				String text = KCFacesUtils.i18n("segmentModel.segment.error.percentageSumOver100");
				FacesMessage msg = new FacesMessage(FacesMessage.SEVERITY_ERROR, text, null);
				facesContext.addMessage(null, msg);
				return;
			}
		}
		// Each segment is persisted in tree order once the check passes, then edit mode ends.
		for (int i = 0; i < treeModel.getChildCount(root); i++)
		{
			SegmentEditData sed = (SegmentEditData)((SegmentNode)treeModel.getChild(root, i)).getUserObject();
			sed.getSegment().update();
		}
		segmentModelEditData.setSegmentEditMode(false);
	}
	
	public void cancelSegmentEditMode(ActionEvent event)
	{
		segmentModelEditData.setSegmentEditMode(false);
	}
	
	//------------------------------------------------------------------------------------
	
	/**
	 * Base node class, to facilitate distinct selectivity of segments and filters.
	 */
	public class BaseNode extends DefaultMutableTreeNode
	{
		public BaseNode(Object userObject)
		{
			super(userObject);
		}

		@SuppressWarnings("unchecked")
		public BaseNode(Object userObject, List children)
		{
			super(userObject, children);
			// Children are cast to BaseNode and given this node as parent, so every child passed
			// in must be a BaseNode.
			for (BaseNode n : (List<BaseNode>)children) n.setParent(this);
		}

		public boolean isSegment()
		{
			return getUserObject() instanceof SegmentEditData;
		}
		
		public boolean isFilter()
		{
			return getUserObject() instanceof SegmentFilterEditData;
		}
		
		/**
		 * Shows the segment's name for segment nodes; any other node is treated as a filter node
		 * and shows the filter's name.
		 */
		public String getText()
		{
			return isSegment() ? ((SegmentEditData)getUserObject()).getSegment().getName()
				: ((SegmentFilterEditData)getUserObject()).getFilter().getName();
		}
	}
	
	public class SegmentNode extends BaseNode
	{
		/**
		 * Holds a segment's edit data, with the segment's filter nodes as children.
		 */
		public SegmentNode(SegmentEditData segmentEditData, List children)
		{
			super(segmentEditData, children);
		}
	}
	
	public class FilterNode extends BaseNode
	{
		/**
		 * Leaf node holding one filter's edit data; isFilter recognises it by that user object.
		 */
		public FilterNode(SegmentFilterEditData data)
		{
			super(data);
		}
	}
}
