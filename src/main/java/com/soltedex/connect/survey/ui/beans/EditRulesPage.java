package com.soltedex.connect.survey.ui.beans;

import com.solritra.rulesurveys.ruleaction.RuleAction;
import com.soltedex.connect.survey.dao.BusinessRuleDAO;
import com.soltedex.connect.survey.dao.RuleActionDAO;
import com.soltedex.connect.survey.model.BusinessRuleModel;
import com.soltedex.connect.survey.ui.rules.RuleArgumentsPanel;
import com.soltedex.connect.survey.util.KCFacesUtils;
import com.soltedex.connectweb.rule.RuleParseException;

import ecruiser.advanced.datatable.DataTable;
import ecruiser.advanced.datatable.SelectTable;
import ecruiser.advanced.window.Window;
import ecruiser.component.ContentElement;
import ecruiser.component.Div;
import ecruiser.component.FieldLayout;
import ecruiser.component.Input;
import ecruiser.model.ECDataModel;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Vector;

import javax.faces.event.ActionEvent;
import javax.faces.model.SelectItem;

import org.jboss.seam.Component;
import org.jboss.seam.annotations.Factory;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.datamodel.DataModel;

import simplica.util.filter.FilterFactory;

/**
 * Provides management of survey rules.
 *
 */
@Name("EditRulesPage")
public class EditRulesPage
{
	@In("ruleActionDAO")
	private RuleActionDAO ruleActionDAO;
	
	@In("businessRuleDAO")
	private BusinessRuleDAO businessRuleDAO;
	private DataTable rulesTable;
	private SelectTable ruleActionCategoryTable;
	private SelectTable ruleActionTable;
	private ContentElement ruleActionDescriptionLabel;
	private FieldLayout ruleArgsFieldLayout;
	private Div ruleEditPanel;
	private Window ruleActionsWindow;
	private Input ruleActionInput;
	private Window addEditRuleWindow;
	
	@DataModel private Vector ruleActionList;
	@DataModel private List<SelectItem> ruleActionCategoryList;

	/* ------- Backing data model ------- */
	
	/** Create the list of rule actions */
	@Factory("ruleActionList")
	public void createRuleActionList()
	{
		ruleActionList = ruleActionDAO.loadRuleActions();
	}
	
	/** Create the list of rule action categories */
	@Factory("ruleActionCategoryList") 
	public void createRuleActionCategoryList()
	{
		// The category list is built from the action list, so that list must exist first even if
		// its own factory has not run yet.
		if (ruleActionList == null)
		{
			createRuleActionList();
		}

		ruleActionCategoryList = new ArrayList<SelectItem>();

		SelectItem item;
		// Tracks categories already added so each appears once, in the order of its first action;
		// for actions in categories A, B, A the list is All, A, B.
		HashSet<String> categorySet = new HashSet<String>();
		// Put in "All"
		item = new SelectItem("", "All");
		ruleActionCategoryList.add(item);
		
		for (Object obj : ruleActionList)
		{
			// The list holds untyped elements; every element must be a RuleAction or this cast
			// throws.
			RuleAction ruleAction = (RuleAction) obj;
			String category = ruleAction.getCategory();
			if (!categorySet.contains(category))
			{
				item = new SelectItem(category, category);
				ruleActionCategoryList.add(item);
				categorySet.add(category);
			}
		}
	}

	// Standard getters and setters
	public DataTable getRulesTable()
	{
		return rulesTable;
	}

	public void setRulesTable(DataTable rulesTable)
	{
		this.rulesTable = rulesTable;
	}

	public Div getRuleEditPanel()
	{
		return ruleEditPanel;
	}

	public void setRuleEditPanel(Div ruleEditPanel)
	{
		this.ruleEditPanel = ruleEditPanel;
	}
	
	/* ------- Listeners for reacting to UI action ------- */

	/** Changes the action of the currently selected rule */
	public void changeRuleAction(ActionEvent evt)
	{
		// Works on whatever rule RuleHome currently holds; its action ID must already be set, as
		// onRuleActionWindowOK does before calling this.
		BusinessRuleModel rule = ((RuleHome)Component.getInstance("RuleHome")).getInstance();
		RuleAction ruleAction = businessRuleDAO.getRuleAction(rule.getRuleActionID());
		
		try {
			rule.initFromRuleAction(ruleAction);
		} catch (RuleParseException e) {
			// On a parse failure the argument panel is left as it was, not rebuilt for the new
			// action.
			KCFacesUtils.addFacesErrorMessage("Rule action is not correctly defined!");
			return;
		}
		
		// Rebuilds the argument fields so they match the arguments of the newly chosen action.
		refreshRuleEditPanel(null);
	}

	/** Creates a new rule that is not added to the rule set yet */
	public String createNewRule()
	{
		BusinessRuleModel rule = new BusinessRuleModel();
		((RuleHome)Component.getInstance("RuleHome")).setInstance(rule);
		
		// Clears values submitted for the previous rule so they do not show up in the new one.
		KCFacesUtils.clearSubmitedValues(ruleEditPanel);
		refreshRuleEditPanel(null);

		addEditRuleWindow.open();
		// A new rule has no action yet, so the action picker opens right away over the rule
		// window.
		showRuleActionWindow(null);
		return "success";
	}
	
	/** Duplicates a rule */
	public String duplicateRule(BusinessRuleModel rule)
	{
		((SurveyHome)Component.getInstance("SurveyHome")).duplicateRule(rule);
		// Each change to the rule list clears the table cache, otherwise the old rows and order
		// would still show.
		invalidateRulesTable();
		return "success";
	}

	/** Deletes a rule */
	public void deleteRule(ActionEvent evt)
	{
		// Acts on the row the table is positioned on when the event fires.
		BusinessRuleModel rule = (BusinessRuleModel) rulesTable.getRowData();
		((SurveyHome)Component.getInstance("SurveyHome")).deleteRule(rule);
		invalidateRulesTable();
	}

	/** Moves the rule up */
	public String moveRuleUp(BusinessRuleModel rule)
	{
		((SurveyHome)Component.getInstance("SurveyHome")).moveRuleUp(rule);
		invalidateRulesTable();
		return "success";
	}

	/** Moves the rule down */
	public String moveRuleDown(BusinessRuleModel rule)
	{
		((SurveyHome)Component.getInstance("SurveyHome")).moveRuleDown(rule);
		invalidateRulesTable();
		return "success";
	}

	/** Internal method for invalidating the rules table */
	private void invalidateRulesTable()
	{
		// Reset the data model cache so the table is reloaded
		ECDataModel dataModel = rulesTable.getDataModel();
		if (dataModel != null)
		{
			dataModel.clearCache();
		}
		// Marking the table dirty makes it render again with the reloaded data.
		rulesTable.setDirty(true);
	}
	
	/** Determines if the rule is allowed to be moved up */
	public boolean allowMoveRuleUp(BusinessRuleModel rule)
	{
		// Rule order starts at zero, so the first rule cannot move up.
		return rule != null && rule.getRuleOrder() > 0;
	}

	/** Determines if the rule is allowed to be moved down */
	public boolean allowMoveRuleDown(BusinessRuleModel rule)
	{
		ECDataModel dataModel = rulesTable.getDataModel();
		// The last rule has order rowCount - 1; with 3 rows only orders 0 and 1 can move down.
		// Without a data model moving is not allowed.
		return rule != null && dataModel != null && rule.getRuleOrder() < dataModel.getRowCount() - 1;
	}
	
	public FieldLayout getRuleArgsFieldLayout()
	{
		return ruleArgsFieldLayout;
	}

	public void setRuleArgsFieldLayout(FieldLayout ruleArgsFieldLayout)
	{
		this.ruleArgsFieldLayout = ruleArgsFieldLayout;
	}

	/** Forces refreshing the rules edit panel (trigger from UI)  */
	public void refreshRuleEditPanel(ActionEvent evt)
	{
		// The argument fields are rebuilt each time rather than reused, so they follow the current
		// rule's action.
		new RuleArgumentsPanel().create(ruleArgsFieldLayout);
		ruleEditPanel.setDirty(true);
	}
	
	public Window getRuleActionsWindow()
	{
		return ruleActionsWindow;
	}

	public void setRuleActionsWindow(Window ruleActionsWindow)
	{
		this.ruleActionsWindow = ruleActionsWindow;
	}

	public SelectTable getRuleActionTable()
	{
		return ruleActionTable;
	}

	public void setRuleActionTable(SelectTable ruleActionTable)
	{
		this.ruleActionTable = ruleActionTable;
	}

	public SelectTable getRuleActionCategoryTable()
	{
		return ruleActionCategoryTable;
	}

	public void setRuleActionCategoryTable(SelectTable ruleActionCategoryTable)
	{
		this.ruleActionCategoryTable = ruleActionCategoryTable;
	}
	
	public ContentElement getRuleActionDescriptionLabel()
	{
		return ruleActionDescriptionLabel;
	}

	public void setRuleActionDescriptionLabel(
			ContentElement ruleActionDescriptionLabel)
	{
		this.ruleActionDescriptionLabel = ruleActionDescriptionLabel;
	}

	public Input getRuleActionInput()
	{
		return ruleActionInput;
	}

	public void setRuleActionInput(Input ruleActionInput)
	{
		this.ruleActionInput = ruleActionInput;
	}
	
	/* ----- Listeners for adding rule -------- */

	/** Shows the rule actions list window */
	public void showRuleActionWindow(ActionEvent evt) 
	{
		// Reset state
		ECDataModel model = ruleActionTable.getDataModel();
		// Clears any category filter left over from the last time the window was opened.
		model.setFilter(null);

		// Selects the first category entry, which is "All" as built in
		// createRuleActionCategoryList.
		ruleActionCategoryTable.setValue(((List<SelectItem>) ruleActionCategoryTable.getDataModel().getWrappedData()).get(0));
		ruleActionTable.setValue(null);
		ruleActionDescriptionLabel.setValue("");
		ruleActionsWindow.open();
	}

	/** When adding the new ruleAction */
	public void onRuleActionWindowOK(ActionEvent evt)
	{
		// Prefer the submitted value, falling back to the current value.
		RuleAction selectedRuleAction = (RuleAction) ruleActionTable.getSubmittedValue();
		if (selectedRuleAction == null)
		{
			selectedRuleAction = (RuleAction) ruleActionTable.getValue();
		}
		if (selectedRuleAction == null)
		{
			KCFacesUtils.addFacesErrorMessage("Please select a rule action.");
			return;
		}
		
		RuleHome ruleHome = (RuleHome)Component.getInstance("RuleHome");
		// Both the model and the input's submitted value are set so that getLookupRuleActionName
		// shows the new action at once.
		ruleHome.getInstance().setRuleActionID(selectedRuleAction.getRuleActionID());
		ruleActionInput.setSubmittedValue(selectedRuleAction.getRuleActionID());
		ruleActionsWindow.close();
		
		// Runs only after the action ID is stored, since changeRuleAction reads it from the rule.
		changeRuleAction(evt);
	}
	
	/** When canceling adding the ruleAction */
	public void onRuleActionWindowCancel(ActionEvent evt)
	{
		ruleActionsWindow.close();
	}

	/** Changes the category of rule action to be shown in the list. */
	public void changeTableCategory(ActionEvent evt)
	{
		SelectItem selectedCategory = (SelectItem) ruleActionCategoryTable.getSubmittedValue();
		if (selectedCategory == null)
		{
			selectedCategory = (SelectItem) ruleActionCategoryTable.getValue();
		}

		// Filter the rule actions by the selected category
		ECDataModel model = ruleActionTable.getDataModel();
		// The filter matches on the label, which equals the value for every category entry.
		if (selectedCategory != null && !"".equals(selectedCategory.getValue()))
		{
			model.setFilter(FilterFactory.eq("category", selectedCategory.getLabel()));
		}
		else
		{
			model.setFilter(null);
		}
		// Reset selection
		ruleActionTable.setValue(null);
		ruleActionDescriptionLabel.setValue("");
	}
	
	/** Updates the description label when the selected rule action has changed. */
	public void changeTableRuleAction(ActionEvent evt)
	{
		// See onRuleActionWindowOK()
		RuleAction selectedRuleAction = (RuleAction) ruleActionTable.getSubmittedValue();
		if (selectedRuleAction == null)
		{
			selectedRuleAction = (RuleAction) ruleActionTable.getValue();
		}
		
		if (selectedRuleAction != null)
		{
			ruleActionDescriptionLabel.setValue(selectedRuleAction.getDescription());
		}
		else
		{
			ruleActionDescriptionLabel.setValue("");
		}
	}
	
	/** Extracts the name of the rule action linked to this rule. */
	public String getLookupRuleActionName()
	{
		// Returns null before the input component is bound.
		if (ruleActionInput == null)
		{
			return null;
		}
		
		// Prefer the submitted value, falling back to the current value.
		String ruleActionId = (String) ruleActionInput.getSubmittedValue();
		if (ruleActionId == null)
		{
			ruleActionId = (String) ruleActionInput.getValue();
		}
		if (ruleActionId == null)
		{
			return null;
		}
		
		RuleAction ruleAction = ruleActionDAO.load(ruleActionId);
		// An ID with no matching action gives an empty name, not null.
		return ruleAction != null ? ruleAction.getRuleActionName() : "";
	}
	
	public Window getAddEditRuleWindow()
	{
		return addEditRuleWindow;
	}

	public void setAddEditRuleWindow(Window addEditRuleWindow)
	{
		this.addEditRuleWindow = addEditRuleWindow;
	}

	public void onAddRuleWindowOK(ActionEvent evt)
	{
		BusinessRuleModel rule = ((RuleHome)Component.getInstance("RuleHome")).getInstance();
		
		if (rule.isPersisted())
		{
			// Save changes to the existing rule
			((SurveyHome)Component.getInstance("SurveyHome")).saveRules();
			KCFacesUtils.addFacesInfoMessage("com.soltedex.kcsurvey.RuleSaved", (Object [])null);
		}
		else
		{
			// Add new rule
			((SurveyHome)Component.getInstance("SurveyHome")).addBusinessRule(rule);
			KCFacesUtils.addFacesInfoMessage("com.soltedex.kcsurvey.RuleSaved", (Object [])null);
		}
		
		((FieldHome)Component.getInstance("FieldHome")).setInstance(null);
		
		// reset data model and close dialog
		invalidateRulesTable();
		addEditRuleWindow.close();
	}

	/** Reverts any of the changes for the new rule and closes the panel */
	public void onAddRuleWindowCancel(ActionEvent evt)
	{
		// Revert changes for existing rule only
		BusinessRuleModel rule = ((RuleHome)Component.getInstance("RuleHome")).getInstance();
		// A rule that is not persisted was never added to the survey, so there is nothing to
		// revert.
		if (rule.isPersisted())
		{
			// Revert rule in the survey
			((SurveyHome)Component.getInstance("SurveyHome")).revertRule(rule);
			invalidateRulesTable();
		}
		
		((RuleHome)Component.getInstance("RuleHome")).setInstance(null);
		addEditRuleWindow.close();		
	}
	
	public void onRowClick(ActionEvent evt)
	{
		BusinessRuleModel rule = (BusinessRuleModel) rulesTable.getRowData();
		editRule(rule);
	}
	
	/** Shows edit rule panel. */
	public String editRule(BusinessRuleModel rule)
	{
		((RuleHome)Component.getInstance("RuleHome")).setInstance(rule);
		// Clears values left from an earlier edit so the fields show this rule's stored values.
		KCFacesUtils.clearSubmitedValues(ruleEditPanel);
		refreshRuleEditPanel(null);
		addEditRuleWindow.open();
		return "success";
	}
}
