package com.soltedex.connect.survey.ui.beans;

import com.soltedex.connect.survey.model.SurveyFieldModel;

import java.io.Serializable;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;

/**
 * Provides an entity for a currently selected field being edited in the page or dialog
 */
@Name("FieldHome")
@Scope(ScopeType.CONVERSATION)
public class FieldHome implements Serializable
{
	/**
	 * Holds the field being edited for the conversation; null when none is selected.
	 */
	private SurveyFieldModel instance;

	public SurveyFieldModel getInstance()
	{
		return instance;
	}

	public void setInstance(SurveyFieldModel instance)
	{
		this.instance = instance;
	}
}
