/*
 * Stand-in for org.jboss.seam.faces.FacesMessages of JBoss Seam 2 (not served by any registry):
 * only the members that this project calls.
 */
package org.jboss.seam.faces;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.faces.application.FacesMessage;
import javax.faces.context.FacesContext;

/**
 * Builds faces messages from message keys or templates.
 */
public class FacesMessages
{
	/**
	 * Builds a message. The text is the application message bundle's entry for the key if there
	 * is one, else the default template, else the key itself; its EL expressions (#{...}) are
	 * evaluated, then the parameters are put in with MessageFormat.
	 *
	 * @param severity the severity
	 * @param key a message bundle key, or a text
	 * @param defaultMessageTemplate the text used when the key has no entry, or null
	 * @param params the MessageFormat parameters
	 * @return the message, its text as summary
	 */
	public static FacesMessage createFacesMessage(FacesMessage.Severity severity, String key, String defaultMessageTemplate, Object... params)
	{
		FacesContext fc = FacesContext.getCurrentInstance();
		String template = bundleMessage(fc, key);
		if (template == null)
		{
			template = defaultMessageTemplate != null ? defaultMessageTemplate : key;
		}
		String text = interpolate(fc, template);
		if (params != null && params.length > 0)
		{
			text = MessageFormat.format(text, params);
		}
		return new FacesMessage(severity, text, null);
	}

	private static String bundleMessage(FacesContext fc, String key)
	{
		String bundleName = fc.getApplication().getMessageBundle();
		if (bundleName == null || key == null || key.length() == 0)
		{
			return null;
		}
		Locale locale = fc.getViewRoot() != null ? fc.getViewRoot().getLocale() : Locale.getDefault();
		try
		{
			return ResourceBundle.getBundle(bundleName, locale, Thread.currentThread().getContextClassLoader()).getString(key);
		}
		catch (MissingResourceException e)
		{
			return null;
		}
	}

	private static String interpolate(FacesContext fc, String template)
	{
		StringBuilder sb = new StringBuilder();
		int from = 0;
		for (int start; (start = template.indexOf("#{", from)) >= 0;)
		{
			int end = template.indexOf('}', start);
			if (end < 0)
			{
				break;
			}
			Object value = fc.getApplication().evaluateExpressionGet(fc, template.substring(start, end + 1), Object.class);
			sb.append(template, from, start).append(value == null ? "" : value);
			from = end + 1;
		}
		return sb.append(template.substring(from)).toString();
	}
}
