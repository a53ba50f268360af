/*
 * Part of the stand-in for JBoss Seam 2 (not served by any registry): the phase listener,
 * registered in META-INF/faces-config.xml, that registers the @Converter and @Validator
 * components with JSF before the first view is restored.
 */
package org.jboss.seam.jsf;

import java.util.Map;

import javax.faces.application.Application;
import javax.faces.event.PhaseEvent;
import javax.faces.event.PhaseId;
import javax.faces.event.PhaseListener;

import org.jboss.seam.Component;
import org.jboss.seam.annotations.faces.Converter;
import org.jboss.seam.annotations.faces.Validator;

/**
 * Registers each @Converter component as the JSF converter, and each @Validator component as the
 * JSF validator, whose id is the component name.
 */
public class SeamPhaseListener implements PhaseListener
{
	private static final String REGISTERED_KEY = SeamPhaseListener.class.getName() + ".registered";

	public void beforePhase(PhaseEvent event)
	{
		Map<String, Object> applicationMap = event.getFacesContext().getExternalContext().getApplicationMap();
		synchronized (SeamPhaseListener.class)
		{
			if (applicationMap.containsKey(REGISTERED_KEY))
			{
				return;
			}
			Application application = event.getFacesContext().getApplication();
			for (Component c : Component.getComponents())
			{
				if (c.getBeanClass().isAnnotationPresent(Converter.class))
				{
					application.addConverter(c.getName(), c.getBeanClass().getName());
				}
				if (c.getBeanClass().isAnnotationPresent(Validator.class))
				{
					application.addValidator(c.getName(), c.getBeanClass().getName());
				}
			}
			applicationMap.put(REGISTERED_KEY, Boolean.TRUE);
		}
	}

	public void afterPhase(PhaseEvent event)
	{
	}

	public PhaseId getPhaseId()
	{
		return PhaseId.RESTORE_VIEW;
	}
}
