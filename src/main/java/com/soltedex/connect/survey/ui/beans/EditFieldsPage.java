/*
 * Backs the survey field editor: it lists a survey's fields, opens a window to add or edit one
 * field, and deletes, copies, reorders and saves fields through the SurveyHome and FieldHome
 * components fetched from Seam. The choice lists for data type, display type, default value,
 * attribute and preference come from @Factory methods, and the change listeners null the dependent
 * lists so the factories rebuild them against the new selection. Those factories and the show/hide
 * getters read the current choice from the bound Select components, taking the value posted in the
 * current request before the stored one. Attribute and preference rows are cached in maps filled
 * by the list factories, so lookups by ID depend on those factories having run. Before a delete,
 * business rule arguments and parsed rule conditions are searched for the field's name to choose
 * the confirmation text.
 */
package com.soltedex.connect.survey.ui.beans;

import com.solritra.rulesurveys.rules.evaluator.ASTIdNode;
import com.solritra.rulesurveys.rules.evaluator.ConditionEvaluator;
import com.solritra.rulesurveys.rules.evaluator.ConditionEvaluatorException;
import com.solritra.rulesurveys.rules.evaluator.Node;
import com.solritra.rulesurveys.rules.evaluator.ParseException;
import com.solritra.rulesurveys.rules.evaluator.SimpleNode;
import com.solritra.rulesurveys.rules.evaluator.StringCharStream;
import com.soltedex.connect.common.db.AttributeRow;
import com.soltedex.connect.common.db.AttributeValueRow;
import com.soltedex.connect.common.db.PreferenceRow;
import com.soltedex.connect.common.db.PreferenceValueRow;
import com.soltedex.connect.survey.dao.AttributeDAO;
import com.soltedex.connect.survey.exception.KCSurveyException;
import com.soltedex.connect.survey.model.BusinessRuleModel;
import com.soltedex.connect.survey.model.SurveyFieldModel;
import com.soltedex.connect.survey.util.KCFacesUtils;
import com.soltedex.connectweb.api.SurveyFieldDisplayType;
import com.soltedex.connectweb.api.SurveyFieldType;
import com.soltedex.connectweb.rule.RuleArgument;

import ecruiser.advanced.datatable.DataTable;
import ecruiser.advanced.window.Window;
import ecruiser.component.Div;
import ecruiser.component.Input;
import ecruiser.component.Select;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.faces.event.ValueChangeEvent;
import javax.faces.model.SelectItem;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.jboss.seam.Component;
import org.jboss.seam.annotations.Factory;
import org.jboss.seam.annotations.In;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.datamodel.DataModel;

/**
 * JSF Backing bean for survey fields editing page.
 */
@Name("EditFieldsPage")
public class EditFieldsPage {

    /**
     * Injected external context, used only by generateHTML to reach the servlet request and
     * response for the redirect.
     */
    @In(value = "#{facesContext.externalContext}")
    private ExternalContext extCtx;

    /**
     * Injected faces context, used to mark the response complete after the redirect so JSF does
     * not render the page as well.
     */
    @In(value = "#{facesContext}")
    FacesContext facesContext;

    /**
     * DAO that loads the attribute and preference rows and their value lists for the choice lists
     * below.
     */
    @In(value = "attributeMasterDAO")
    private AttributeDAO attributeDAO;

    /**
     * Component bindings set by the page; the setters for the name input and the three list
     * selects also mark them with the skipImmediateValidation attribute.
     */
    private Input fieldNameInput;
    private Select dataTypeCombo;

    private Select displayTypeCombo;

    /**
     * Bound table of the survey's fields; its current row is the target of row clicks and delete
     * checks, and its row count bounds the move-down check.
     */
    private DataTable fieldsTable;

    @DataModel
    private List<SelectItem> fieldDataTypes;

    @DataModel
    private List<SelectItem> fieldDisplayTypes;

    @DataModel
    private List<SelectItem> fieldDefaultValues;

    @DataModel
    private List<SelectItem> fieldAttributes;

    @DataModel
    private List<SelectItem> fieldPreferences;

    /**
     * Panel holding the edit inputs; its submitted values are cleared before another field is
     * loaded into the window.
     */
    private Div fieldEditPanel;

    private Select preferenceDefaultValue;

    /**
     * Default-value and source-list selects for attribute and preference fields; the list selects
     * are read by getSelectedAttributeId and getSelectedPreferenceId.
     */
    private Select attributeDefaultValueCombo;
    private Select attributeListCombo;
    private Select preferenceListCombo;

    private Window addEditFieldWindow;

    /**
     * Caches keyed by the row ID written as a decimal string, the same key used in the select
     * items, so a submitted list value maps straight back to its row; filled only by the two list
     * factories and never cleared, so a reload overwrites entries with the same key.
     */
    private Map<String, AttributeRow> attributesMap = new HashMap<String, AttributeRow>();
    private Map<String, PreferenceRow> preferencesMap = new HashMap<String, PreferenceRow>();

    /**
     * Gets field data types.
     *
     * @return field data types.
     */
    public List<SelectItem> getFieldDataTypes() {
        return this.fieldDataTypes;
    }

    /**
     * Gets field attributes keys-values list.
     */
    @Factory("fieldAttributes")
    public void createFieldAttributes() {
        // Each row yields one select item (ID string as value, name as label) and one map entry,
        // so the list and attributesMap stay in step.
        List<AttributeRow> attributeRows = attributeDAO.loadAttributes();

        fieldAttributes = new ArrayList<SelectItem>();

        for (AttributeRow row : attributeRows) {
            fieldAttributes.add(new SelectItem(Long.toString(row.getID()), row.getName()));
            attributesMap.put(Long.toString(row.getID()), row);
        }
    }

    /**
     * Gets field preferences keys-values list.
     */
    @Factory("fieldPreferences")
    public void createFieldPreferences() {
        // Same pattern as the attribute list: one select item and one preferencesMap entry per
        // row, both keyed by the ID string.
        List<PreferenceRow> preferenceRows = attributeDAO.loadPreferences();

        fieldPreferences = new ArrayList<SelectItem>();

        for (PreferenceRow row : preferenceRows) {
            fieldPreferences.add(new SelectItem(Long.toString(row.getID()), row.getName()));
            preferencesMap.put(Long.toString(row.getID()), row);
        }
    }

    /**
     * Creates field data types select items.
     */
    @Factory("fieldDataTypes")
    public void createSurveyFieldTypes() {
        // Item values are enum constant names, which getTypeValue turns back into constants with
        // valueOf; labels are the display names.
        fieldDataTypes = new ArrayList<SelectItem>();

        SurveyFieldType[] surveyFieldTypes = SurveyFieldType.values();
        for (SurveyFieldType surveyFieldType : surveyFieldTypes) {
            SelectItem item = new SelectItem(surveyFieldType.name(), surveyFieldType.getDisplayName());
            fieldDataTypes.add(item);
        }
    }

    /**
     * Creates default value select items.
     */
    @Factory("fieldDefaultValues")
    public void createFieldDefaultValues() {

        // Both reads go through the bound selects, so the list follows the data type and display
        // type just chosen, even before the model is updated.
        SurveyFieldType type = getTypeValue();
        SurveyFieldDisplayType subType = getDisplayTypeValue();

        // Starts empty: for types other than Boolean, Attribute and Preference, or an unbounded or
        // unknown attribute or preference, the page gets no default choices.
        fieldDefaultValues = new ArrayList<SelectItem>();

        // Boolean labels follow the display type, e.g. CHECKBOX gives Checked/Unchecked, TRUEFALSE
        // gives True/False, and YESNO or no display type falls to Yes/No.
        if (SurveyFieldType.Boolean.equals(type)) {
            fieldDefaultValues = new ArrayList<SelectItem>();

            if (SurveyFieldDisplayType.CHECKBOX.equals(subType)) {
                fieldDefaultValues.add(new SelectItem("Checked", "Checked"));
                fieldDefaultValues.add(new SelectItem("Unchecked", "Unchecked"));
            } else if (SurveyFieldDisplayType.TRUEFALSE.equals(subType)) {
                fieldDefaultValues.add(new SelectItem("True", "True"));
                fieldDefaultValues.add(new SelectItem("False", "False"));
            } else {
                fieldDefaultValues.add(new SelectItem("Yes", "Yes"));
                fieldDefaultValues.add(new SelectItem("No", "No"));
            }
        } else if (SurveyFieldType.Attribute.equals(type)) {
            // Only a bounded attribute has a fixed value set; its stored values become both value
            // and label of each item.
            AttributeRow attribute = getAttribute();
            if (attribute != null && attribute.isBounded()) {
                List<AttributeValueRow> attributeValueRows = attributeDAO.loadAttributeValues(Long.toString(attribute.getID()));
                for (AttributeValueRow row : attributeValueRows) {
                    fieldDefaultValues.add(new SelectItem(row.getValue(), row.getValue()));
                }
            }
        } else if (SurveyFieldType.Preference.equals(type)) {
            // Mirrors the attribute branch, loading the fixed values of a bounded preference by
            // its ID string.
            PreferenceRow preferenceRow = getPreference();
            if (preferenceRow != null && preferenceRow.isBounded()) {
                List<PreferenceValueRow> preferenceValueRows = attributeDAO.loadPreferenceValues(Long.toString(preferenceRow.getID()));
                for (PreferenceValueRow row : preferenceValueRows) {
                    fieldDefaultValues.add(new SelectItem(row.getValue(), row.getValue()));
                }
            }
        }
    }

    @Factory("fieldDisplayTypes")
    public void createFieldDisplayTypes() {
        // Display types depend only on the data type and, for Attribute and Preference, on the
        // selected row; any other case leaves the list empty, matching getDisplayDisplayType
        // hiding the combo.
        SurveyFieldType type = getTypeValue();

        fieldDisplayTypes = new ArrayList<SelectItem>();
        if (SurveyFieldType.Boolean.equals(type)) {
            fieldDisplayTypes = new ArrayList<SelectItem>();
            fieldDisplayTypes.add(new SelectItem(SurveyFieldDisplayType.CHECKBOX.name(), SurveyFieldDisplayType.CHECKBOX
                    .getDisplayName()));
            fieldDisplayTypes.add(new SelectItem(SurveyFieldDisplayType.YESNO.name(), SurveyFieldDisplayType.YESNO.getDisplayName()));
            fieldDisplayTypes.add(new SelectItem(SurveyFieldDisplayType.TRUEFALSE.name(), SurveyFieldDisplayType.TRUEFALSE
                    .getDisplayName()));
        } else if (SurveyFieldType.Attribute.equals(type)) {
            // A bounded attribute offers a single-choice layout, drop-down menu or radio buttons.
            AttributeRow attributeRow = getAttribute();
            if (attributeRow != null && attributeRow.isBounded()) {
                fieldDisplayTypes = new ArrayList<SelectItem>();
                fieldDisplayTypes.add(new SelectItem(SurveyFieldDisplayType.DROPDOWNMENU.name(), SurveyFieldDisplayType.DROPDOWNMENU
                        .getDisplayName()));
                fieldDisplayTypes.add(new SelectItem(SurveyFieldDisplayType.RADIOBUTTONS.name(), SurveyFieldDisplayType.RADIOBUTTONS
                        .getDisplayName()));
            }
        } else if (SurveyFieldType.Preference.equals(type)) {
            PreferenceRow preferenceRow = getPreference();
            // For a bounded preference the unique flag picks the layouts: not unique gives
            // drop-down or radio buttons, unique gives scroll list or checkboxes.
            if (preferenceRow != null && preferenceRow.isBounded()) {
                if (!preferenceRow.isUnique()) {
                    fieldDisplayTypes = new ArrayList<SelectItem>();
                    fieldDisplayTypes.add(new SelectItem(SurveyFieldDisplayType.DROPDOWNMENU.name(),
                            SurveyFieldDisplayType.DROPDOWNMENU.getDisplayName()));
                    fieldDisplayTypes.add(new SelectItem(SurveyFieldDisplayType.RADIOBUTTONS.name(),
                            SurveyFieldDisplayType.RADIOBUTTONS.getDisplayName()));
                } else {
                    fieldDisplayTypes = new ArrayList<SelectItem>();
                    fieldDisplayTypes.add(new SelectItem(SurveyFieldDisplayType.SCROLLLIST.name(),
                            SurveyFieldDisplayType.SCROLLLIST.getDisplayName()));
                    fieldDisplayTypes.add(new SelectItem(SurveyFieldDisplayType.CHECKBOXES.name(),
                            SurveyFieldDisplayType.CHECKBOXES.getDisplayName()));
                }
            }
        }
    }

    /**
     * Opens window for new field creating.
     *
     * @return navigation rule 'success'.
     */
    public String createNewField() {
        // Order: the table is refreshed, the panel's submitted values cleared and the dependent
        // lists nulled before the empty model is put into FieldHome and the window opened, so the
        // window shows blank inputs and freshly built lists.
        SurveyFieldModel field = new SurveyFieldModel();
        invalidateFieldsTable();
        KCFacesUtils.clearSubmitedValues(fieldEditPanel);

        fieldDisplayTypes = null;
        fieldDefaultValues = null;

        FieldHome newFieldHome = (FieldHome) Component.getInstance("FieldHome");
        newFieldHome.setInstance(field);

        addEditFieldWindow.open();

        return "success";
    }

    /**
     * Duplicates selected field.
     *
     * @param field field to duplicate.
     *
     * @return navigation rule 'success'.
     */
    public String duplicateField(SurveyFieldModel field) {
        // The copy is made by SurveyHome; the table is then marked dirty so the new row appears.
        SurveyHome surveyHome = (SurveyHome) Component.getInstance("SurveyHome");
        surveyHome.duplicateField(field);

        invalidateFieldsTable();
        return "success";
    }

    /**
     * Calls during field delete operation.
     *
     * @param evt action event.
     */
    public void checkDeleteField(ActionEvent evt) {
        // The row under the action is the field to delete; it is passed along so the confirmation
        // window can hand it to deleteField.
        SurveyFieldModel field = (SurveyFieldModel) fieldsTable.getRowData();

        // Both branches name the same callback expression and pass the field; only the warning
        // text differs when a rule refers to the field.
        if (isFieldUsed(field.getName())) {
            ((WindowsBean) Component.getInstance("WindowsBean")).showConfirmationWindow("Confirmation",
                    "The selected field is in use in a rule or in a rule condition. Are you sure you want to delete it?",
                    "#{EditFieldsPage.deleteField}", field);
        } else {
            ((WindowsBean) Component.getInstance("WindowsBean")).showConfirmationWindow("Confirmation",
                    "Are you sure you want to delete selected field?", "#{EditFieldsPage.deleteField}", field);
        }
    }

    /**
     * Returns true when any business rule has an argument bound to the name or a condition
     * mentioning it as an identifier; a null name is never used.
     */
    private boolean isFieldUsed(String fieldName) {
        if (fieldName == null) {
            return false;
        }

        SurveyHome surveyHome = (SurveyHome) Component.getInstance("SurveyHome");
        List<BusinessRuleModel> businessRules = surveyHome.getBusinessRules();

        for (BusinessRuleModel businessRuleModel : businessRules) {
            RuleArgument[] ruleArguments = businessRuleModel.getArguments();

            // Arguments are checked before the condition, so a rule bound by argument is found
            // without parsing its condition.
            if (ruleArguments != null) {
                for (RuleArgument ruleArgument : ruleArguments) {
                    if (fieldName.equals(ruleArgument.getBinding())) {
                        return true;
                    }
                }
            }

            String ruleCondition = businessRuleModel.getCondition();
            // Blank or null conditions are skipped; others are trimmed before parsing.
            if (ruleCondition != null && ruleCondition.trim().length() > 0) {
                ruleCondition = ruleCondition.trim();

                // The condition text is parsed into a syntax tree that fieldContainedByNode walks;
                // the second constructor argument is passed as null.
                ConditionEvaluator conditionTree = new ConditionEvaluator(new StringCharStream(ruleCondition), null);

                try {
                    SimpleNode node = conditionTree.parseCondition();

                    if (fieldContainedByNode(node, fieldName)) {
                        return true;
                    }
                } catch (ParseException e) {
                    return false;
                } catch (ConditionEvaluatorException e) {
                    return false;
                }
            }
        }

        return false;
    }

    // Recursively searches the condition tree for an identifier matching the field name.
    private boolean fieldContainedByNode(Node node, String fieldName) throws ConditionEvaluatorException {
        // Depth-first walk: a node matches when it is an identifier node with exactly the field
        // name (case-sensitive), and the search stops at the first match.
        if (node instanceof ASTIdNode && ((ASTIdNode) node).getIdentifier().equals(fieldName)) {
            return true;
        }

        for (int i = 0; i < node.jjtGetNumChildren(); i++) {
            if (fieldContainedByNode(node.jjtGetChild(i), fieldName)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Deletes field.
     *
     * @param field field to delete.
     */
    public void deleteField(Object field) {
        // The cast lets the callback take the argument as a plain Object; SurveyHome removes the
        // field, then the table is refreshed.
        FieldHome fieldHome = (FieldHome) Component.getInstance("FieldHome");
        ((SurveyHome) Component.getInstance("SurveyHome")).deleteField((SurveyFieldModel) field);

        invalidateFieldsTable();
    }

    /**
     * Moves field up in fields list.
     *
     * @param selectedField selected field.
     *
     * @return navigation rule 'success'.
     */
    public String moveFieldUp(SurveyFieldModel selectedField) {
        // Reordering is done by SurveyHome; the table cache is dropped afterwards so the new order
        // is shown.
        SurveyHome surveyHome = (SurveyHome) Component.getInstance("SurveyHome");
        surveyHome.moveFieldUp(selectedField);

        invalidateFieldsTable();

        return "success";
    }

    /**
     * Moves field down in fields list.
     *
     * @param selectedField selected field.
     *
     * @return navigation rule 'success'.
     */
    public String moveFieldDown(SurveyFieldModel selectedField) {
        // Same as moveFieldUp, in the other direction.
        SurveyHome surveyHome = (SurveyHome) Component.getInstance("SurveyHome");
        surveyHome.moveFieldDown(selectedField);

        invalidateFieldsTable();

        return "success";
    }

    /**
     * Opens field for editing.
     *
     * @param evt action event.
     */
    public void onRowClick(ActionEvent evt) {
        // Editing from a row click uses the current row of the bound table.
        SurveyFieldModel field = (SurveyFieldModel) fieldsTable.getRowData();
        editField(field);
    }

    /**
     * Opens field for editing.
     *
     * @param field field to edit.
     *
     * @return navigation rule 'success'.
     */
    public String editField(SurveyFieldModel field) {
        // Same sequence as createNewField, but the existing model is loaded, so the lists are
        // rebuilt from its saved type and lookup ID.
        invalidateFieldsTable();
        KCFacesUtils.clearSubmitedValues(fieldEditPanel);

        fieldDisplayTypes = null;
        fieldDefaultValues = null;
        FieldHome fieldHome = (FieldHome) Component.getInstance("FieldHome");
        fieldHome.setInstance(field);

        addEditFieldWindow.open();

        return "success";
    }

    /**
     * Prefers the value submitted in this request, so lists react to a type just picked before
     * model update; an empty or missing value gives null, and a name that is not an enum constant
     * makes valueOf throw.
     */
    private SurveyFieldType getTypeValue() {
        if (dataTypeCombo == null) {
            return null;
        }
        String type = (String) dataTypeCombo.getSubmittedValue();
        if (type == null) {
            type = (String) dataTypeCombo.getValue();
        }
        if (type != null && type.length() > 0) {
            return SurveyFieldType.valueOf(type);
        }
        return null;
    }

    /**
     * Same lookup as getTypeValue, for the display type select.
     */
    private SurveyFieldDisplayType getDisplayTypeValue() {
        if (displayTypeCombo == null) {
            return null;
        }
        String subtype = (String) displayTypeCombo.getSubmittedValue();
        if (subtype == null) {
            subtype = (String) displayTypeCombo.getValue();
        }
        if (subtype != null && subtype.length() > 0) {
            return SurveyFieldDisplayType.valueOf(subtype);
        }
        return null;
    }

    /**
     * Takes the selected attribute ID from the page, or if none, the lookup ID stored on the field
     * being edited; either is looked up in attributesMap, giving null when the ID is unknown or
     * the map was never filled.
     */
    private AttributeRow getAttribute() {
        String attributeID = getSelectedAttributeId();

        if (attributeID == null) {
            FieldHome fieldHome = (FieldHome) Component.getInstance("FieldHome");
            if (fieldHome != null && fieldHome.getInstance() != null) {
                attributeID = fieldHome.getInstance().getLookupObjectID();
            }
        }
        return attributesMap.get(attributeID);
    }

    /**
     * Same fallback as getAttribute, using the preference select and preferencesMap.
     */
    private PreferenceRow getPreference() {
        String preferenceId = getSelectedPreferenceId();

        if (preferenceId == null) {
            FieldHome fieldHome = (FieldHome) Component.getInstance("FieldHome");
            if (fieldHome != null && fieldHome.getInstance() != null) {
                preferenceId = fieldHome.getInstance().getLookupObjectID();
            }
        }
        return preferencesMap.get(preferenceId);
    }

    /**
     * Drops the table's cached rows and marks it dirty so the next render reloads them from the
     * survey.
     */
    private void invalidateFieldsTable() {
        fieldsTable.getDataModel().clearCache();
        fieldsTable.setDirty(true);
    }

    /**
     * Calls for rendering 'MoveUp' action for field in fields table.
     *
     * @param field field.
     *
     * @return 'true' if you can move field up, 'false' unless.
     */
    public boolean allowMoveFieldUp(SurveyFieldModel field) {
        // The first position is order 0, so only fields with a higher order can move up.
        return field != null && field.getFieldOrder() > 0;
    }

    /**
     * Calls for rendering 'MoveDown' action for field in fields table.
     *
     * @param field field.
     *
     * @return 'true' if you can move field down, 'false' unless.
     */
    public boolean allowMoveFieldDown(SurveyFieldModel field) {
        // With 5 rows, orders 0 to 3 may move down while order 4, the last, may not.
        return field != null && field.getFieldOrder() < (fieldsTable.getDataModel().getRowCount() - 1);
    }

    /**
     * Should the Required field be disabled.
     *
     * @return if the required field should be disabled
     */
    public boolean isDisabledRequiredField() {
        // Read from the selects so the checkbox tracks the type being chosen.
        SurveyFieldType type = getTypeValue();
        SurveyFieldDisplayType subType = getDisplayTypeValue();

        // && binds tighter than ||: true for FixedText, or for Boolean when the display type is
        // unset or CHECKBOX; e.g. Boolean with YESNO gives false.
        return SurveyFieldType.FixedText.equals(type) || SurveyFieldType.Boolean.equals(type)
                && (subType == null || SurveyFieldDisplayType.CHECKBOX.equals(subType));
    }

    /**
     * Gets field name input.
     *
     * @return field name input.
     */
    public Input getFieldNameInput() {
        // Bound getters and setters below are called by JSF when it builds or restores the page's
        // component tree.
        return fieldNameInput;
    }

    /**
     * Sets field name input.
     *
     * @param fieldNameInput field name input.
     */
    public void setFieldNameInput(Input fieldNameInput) {
        this.fieldNameInput = fieldNameInput;

        if (fieldNameInput != null) {
            // The flag is set each time JSF hands over the component, so a rebuilt tree keeps it.
            this.fieldNameInput.setAttribute("skipImmediateValidation", Boolean.TRUE);
        }
    }

    /**
     * Gets fields table.
     *
     * @return fields table.
     */
    public DataTable getFieldsTable() {
        return fieldsTable;
    }

    /**
     * Sets fields table.
     *
     * @param surveyListTable fields table.
     */
    public void setFieldsTable(DataTable surveyListTable) {
        this.fieldsTable = surveyListTable;
    }


    /**
     * Only the default values depend on the display type, so the display type list itself is kept.
     */
    public void changeDisplayType(ActionEvent evt)
    {
        // invalidate current list of values
        fieldDefaultValues = null;
    }

    /**
     * Called from data type change.
     *
     * @param evt action event.
     */
    public void changeDataType(ActionEvent evt) {
        // invalidate current list of values
        fieldDisplayTypes = null;
        // Both dependent lists are nulled and the model is told its data type changed.
        fieldDefaultValues = null;

        SurveyFieldModel fieldModel = ((FieldHome) Component.getInstance("FieldHome")).getInstance();
        if (fieldModel != null) {
            fieldModel.dataTypeChanged();
        }
    }

    /**
     * Called from attribute change.
     *
     * @param evt action event.
     */
    public void changeFieldAttribute(ActionEvent evt) {
        // invalidate current list of values
        fieldDefaultValues = null;
        // A new attribute changes both lists; the default value select and the model's default
        // value are cleared so a value from the previous attribute is not kept.
        fieldDisplayTypes = null;

        if (attributeDefaultValueCombo != null) {
            attributeDefaultValueCombo.setSubmittedValue(null);
        }

        SurveyFieldModel field = ((FieldHome) Component.getInstance("FieldHome")).getInstance();
        if (field != null) {
            field.setDefaultValue(null);
        }
    }

    /**
     * Calls from preferences change.
     *
     * @param evt action event.
     */
    public void changeFieldPreferences(ActionEvent evt) {
        // invalidate current list of values
        fieldDefaultValues = null;
        // Same reset as changeFieldAttribute for the preference select and its default value.
        fieldDisplayTypes = null;

        if (preferenceDefaultValue != null) {
            preferenceDefaultValue.setSubmittedValue(null);
        }

        SurveyFieldModel field = ((FieldHome) Component.getInstance("FieldHome")).getInstance();
        if (field != null) {
            field.setDefaultValue(null);
        }
    }

    /**
     * Submitted value first, then the stored value; null when the select is not bound or nothing
     * is chosen, which lets getAttribute fall back to the model.
     */
    private String getSelectedAttributeId() {
        if (attributeListCombo == null) {
            return null;
        }

        String value = (String) attributeListCombo.getSubmittedValue();
        if (value == null) {
            value = (String) attributeListCombo.getValue();
        }
        return value;
    }

    /**
     * Same as getSelectedAttributeId, for the preference select.
     */
    private String getSelectedPreferenceId() {
        if (preferenceListCombo == null) {
            return null;
        }

        String value = (String) preferenceListCombo.getSubmittedValue();
        if (value == null) {
            value = (String) preferenceListCombo.getValue();
        }
        return value;
    }

    /**
     * Gets dataTypeCombo.
     *
     * @return dataTypeCombo dataTypeCombo.
     */
    public Select getDataTypeCombo() {
        return dataTypeCombo;
    }

    /**
     * Sets dataTypeCombo.
     *
     * @param dataTypeCombo dataTypeCombo.
     */
    public void setDataTypeCombo(Select dataTypeCombo) {
        this.dataTypeCombo = dataTypeCombo;
        if (dataTypeCombo != null) {
            // Marked the same way as the field name input.
            this.dataTypeCombo.setAttribute("skipImmediateValidation", Boolean.TRUE);
        }
    }

    /**
     * Gets displayTypeCombo.
     *
     * @return displayTypeCombo displayTypeCombo.
     */
    public Select getDisplayTypeCombo() {
        return displayTypeCombo;
    }

    /**
     * Sets displayTypeCombo.
     *
     * @param displayTypeCombo displayTypeCombo.
     */
    public void setDisplayTypeCombo(Select displayTypeCombo) {
        this.displayTypeCombo = displayTypeCombo;
        if (displayTypeCombo != null) {
            this.displayTypeCombo.setAttribute("skipImmediateValidation", Boolean.TRUE);
        }
    }

    /**
     * Show flags for the page's type-specific input groups, each true only for its own data type
     * as read from the select.
     */
    public boolean getShowBooleanFields() {
        return SurveyFieldType.Boolean.equals(getTypeValue());
    }

    public boolean getShowTextEntryFields() {
        return SurveyFieldType.TextEntry.equals(getTypeValue());
    }

    public boolean getShowTextAreaFields() {
        return SurveyFieldType.MultiLineTextEntry.equals(getTypeValue());
    }

    public boolean getShowDateFields() {
        return SurveyFieldType.Date.equals(getTypeValue());
    }

    public boolean getShowDecimalFields() {
        return SurveyFieldType.Decimal.equals(getTypeValue());
    }

    public boolean getShowIntegerFields() {
        return SurveyFieldType.Integer.equals(getTypeValue());
    }

    public boolean isShowAttributeFields() {
        return SurveyFieldType.Attribute.equals(getTypeValue());
    }

    public boolean isShowPreferenceFields() {
        return SurveyFieldType.Preference.equals(getTypeValue());
    }

    /**
     * Always false, so that group is never shown.
     */
    public boolean getShowManyOfManyFields() {
        return false;
    }

    /**
     * Gets field edit panel div.
     *
     * @return field edit panel div.
     */
    public Div getFieldEditPanel() {
        return fieldEditPanel;
    }

    /**
     * Sets field edit panel div.
     *
     * @param fieldEditPanel field edit panel div.
     */
    public void setFieldEditPanel(Div fieldEditPanel) {
        this.fieldEditPanel = fieldEditPanel;
    }

    /**
     * Redirects to the displayHTML servlet for the current survey.
     *
     * @return navigation rule 'success'.
     *
     * @throws KCSurveyException in case of any errors.
     */
    public String generateHTML() throws KCSurveyException {
        // The redirect carries the current survey ID as the SURVEY_ID query parameter under the
        // application's context path.
        SurveyHome surveyHome = (SurveyHome) Component.getInstance("SurveyHome");
        String surveyId = surveyHome.getSurveyId();

        HttpServletResponse response = (HttpServletResponse) extCtx.getResponse();
        HttpServletRequest request = (HttpServletRequest) extCtx.getRequest();

        try {
            response.sendRedirect(request.getContextPath() + "/connect/kcsurvey/displayHTML?SURVEY_ID=" + surveyId);
        } catch (IOException e) {
            // An I/O failure of the redirect is rethrown as KCSurveyException.
            throw new KCSurveyException(e);
        }

        // Marks the response complete so JSF skips rendering after the redirect has been sent.
        facesContext.responseComplete();
        return "success";
    }

    /**
     * When a field is renamed, every rule argument bound to the old name is rebound to the new
     * one, keeping isFieldUsed's argument check in step.
     */
    public void changeFieldName(ValueChangeEvent evt) {
        SurveyHome surveyHome = (SurveyHome) Component.getInstance("SurveyHome");

        List<BusinessRuleModel> businessRuleModels = surveyHome.getBusinessRules();

        for (BusinessRuleModel model : businessRuleModels) {
            RuleArgument[] arguments = model.getArguments();

            if (arguments != null) {
                for (RuleArgument argument : arguments) {
                    String binding = argument.getBinding();

                    if (binding != null && binding.equals(evt.getOldValue())) {
                        argument.setBinding(evt.getNewValue().toString());
                    }
                }
            }
        }
    }

    /**
     * Called from the page to determine the rendered attribute of the displayTypeCombo.
     *
     * @return if to display Display Type combo.
     */
    public boolean getDisplayDisplayType() {
        // Matches createFieldDisplayTypes: the combo shows exactly where that factory fills the
        // list.
        SurveyFieldType type = getTypeValue();
        return SurveyFieldType.Boolean.equals(type) || (SurveyFieldType.Attribute.equals(type) && isAttributeBounded())
                || (SurveyFieldType.Preference.equals(type) && isPreferenceBounded());
    }

    public void setPreferenceDefaultValue(Select preferenceDefaultValue) {
        this.preferenceDefaultValue = preferenceDefaultValue;
    }

    public Select getPreferenceDefaultValue() {
        return preferenceDefaultValue;
    }

    /**
     * Plain binding; changeFieldAttribute clears this select's submitted value.
     */
    public void setAttributeDefaultValueCombo(Select attributeDefaultValue) {
        this.attributeDefaultValueCombo = attributeDefaultValue;
    }

    public Select getAttributeDefaultValueCombo() {
        return attributeDefaultValueCombo;
    }

    /**
     * Sets attributeListCombo.
     *
     * @param attributeListCombo attributeListCombo.
     */
    public void setAttributeListCombo(Select attributeListCombo) {
        this.attributeListCombo = attributeListCombo;
        if (attributeListCombo != null) {
            // Marked like the other list selects.
            this.attributeListCombo.setAttribute("skipImmediateValidation", Boolean.TRUE);
        }
    }

    /**
     * Gets attributeListCombo.
     *
     * @return attributeListCombo.
     */
    public Select getAttributeListCombo() {
        return attributeListCombo;
    }

    /**
     * Sets preferenceListCombo.
     *
     * @param preferenceListCombo preferenceListCombo.
     */
    public void setPreferenceListCombo(Select preferenceListCombo) {
        this.preferenceListCombo = preferenceListCombo;
        if (preferenceListCombo != null) {
            this.preferenceListCombo.setAttribute("skipImmediateValidation", Boolean.TRUE);
        }
    }

    /**
     * Gets preferenceListCombo.
     *
     * @return preferenceListCombo.
     */
    public Select getPreferenceListCombo() {
        return preferenceListCombo;
    }

    /**
     * Sets add edit field window.
     *
     * @param addEditFieldWindow add edit field window.
     */
    public void setAddEditFieldWindow(Window addEditFieldWindow) {
        this.addEditFieldWindow = addEditFieldWindow;
    }

    /**
     * Gets add edit field window.
     *
     * @return add edit field window.
     */
    public Window getAddEditFieldWindow() {
        return addEditFieldWindow;
    }

    /**
     * Saves field in add edit field window.
     *
     * @param evt action event.
     */
    public void onAddFieldWindowSave(ActionEvent evt) {
        // The window closes after the save, which has already cleared FieldHome.
        saveField();
        addEditFieldWindow.close();
    }

    /**
     * Cancels save field in add edit field window.
     *
     * @param evt action event.
     */
    public void onAddFieldWindowCancel(ActionEvent evt) {
        // Assumes FieldHome holds a field; a persisted one is reverted through SurveyHome and the
        // table refreshed, while a new one is dropped by clearing FieldHome.
        SurveyFieldModel field = ((FieldHome) Component.getInstance("FieldHome")).getInstance();
        if (field.isPersisted()) {
            SurveyHome surveyHome = (SurveyHome) Component.getInstance("SurveyHome");

            surveyHome.revertField(field);
            invalidateFieldsTable();
        }

        ((FieldHome) Component.getInstance("FieldHome")).setInstance(null);
        addEditFieldWindow.close();
    }

    /**
     * Saves field in add edit field window and opens next one for field adding.
     *
     * @param evt action event.
     */
    public void onAddFieldWindowSaveAndNew(ActionEvent evt) {
        // saveField clears FieldHome, so createNewField can put a fresh empty model into the
        // still-open window.
        saveField();
        createNewField();
    }

    /**
     * Saves field.
     */
    public void saveField() {
        // save/update survey components if needed
        SurveyFieldModel field = ((FieldHome) Component.getInstance("FieldHome")).getInstance();
        // A persisted field is saved with the survey's fields; a new one is added to the survey;
        // both show the same message key.
        if (field.isPersisted()) {
            ((SurveyHome) Component.getInstance("SurveyHome")).saveFields();
            KCFacesUtils.addFacesInfoMessage("com.soltedex.kcsurvey.FieldSaved", (Object[]) null);
        } else {
            ((SurveyHome) Component.getInstance("SurveyHome")).addField(field);
            KCFacesUtils.addFacesInfoMessage("com.soltedex.kcsurvey.FieldSaved", (Object[]) null);
        }

        ((FieldHome) Component.getInstance("FieldHome")).setInstance(null);

        // Clearing FieldHome first, then refreshing the table, leaves no field in edit and shows
        // the saved state.
        invalidateFieldsTable();
    }

    /**
     * Checks if instance field deals with bounded attribute.
     *
     * @return field deal with bounded attribute.
     */
    public boolean isAttributeBounded() {
        // Used by getDisplayDisplayType; false when no attribute resolves from the select or the
        // model.
        AttributeRow attributeRow = getAttribute();
        return (attributeRow != null && attributeRow.isBounded());
    }

    /**
     * Checks if instance field deals with bounded preference.
     *
     * @return field deal with bounded preference.
     */
    public boolean isPreferenceBounded() {
        // Same check for the preference of the field being edited.
        PreferenceRow preferenceRow = getPreference();
        return (preferenceRow != null && preferenceRow.isBounded());
    }
}
