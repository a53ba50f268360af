/*
 * Holds one SurveyDeploymentModel per Seam conversation under the name SurveyDeploymentHome, so
 * components fetching it by that name in the same conversation share the same deployment.
 */
package com.soltedex.connect.survey.ui.beans;

import com.soltedex.connect.survey.model.SurveyDeploymentModel;

import java.io.Serializable;

import org.jboss.seam.ScopeType;
import org.jboss.seam.annotations.Name;
import org.jboss.seam.annotations.Scope;

/**
 * Provides an entity for a currently selected survey deployment
 */
@Name("SurveyDeploymentHome")
@Scope(ScopeType.CONVERSATION)
public class SurveyDeploymentHome implements Serializable
{
	/**
	 * Null until setInstance is called, so getInstance can return null.
	 */
	private SurveyDeploymentModel instance;

	public SurveyDeploymentModel getInstance()
	{
		return instance;
	}

	public void setInstance(SurveyDeploymentModel instance)
	{
		this.instance = instance;
	}
}
