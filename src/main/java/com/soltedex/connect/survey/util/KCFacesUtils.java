package com.soltedex.connect.survey.util;

import com.soltedex.connect.common.bl.BadValueException;
import com.soltedex.connect.common.bl.BusinessObjectException;
import com.soltedex.connect.common.certificate.XCertificate;
import com.soltedex.connect.common.db.UserRow;
import com.soltedex.connect.common.db.UserTable;

import ecruiser.render.MarkupElementRenderer;
import ecruiser.render.html.HTMLRenderedAttributes;
import ecruiser.util.FacesUtils;

import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import javax.el.ELException;
import javax.el.MethodNotFoundException;
import javax.faces.application.FacesMessage;
import javax.faces.application.ViewExpiredException;
import javax.faces.component.EditableValueHolder;
import javax.faces.component.UIComponent;
import javax.faces.context.ExternalContext;
import javax.faces.context.FacesContext;
import javax.faces.el.MethodBinding;
import javax.faces.model.SelectItem;
import javax.faces.validator.ValidatorException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.jboss.seam.faces.FacesMessages;

/**
 * Tons of utility functions to make development a bit easier.
 */
public class KCFacesUtils {

    /**
     * Remove <code>submittedValue</code> and <code>localValue</code> (if <code>value</code> is defined) recursively for all children of the view root.
     *
     * @param comp
     *            the root component.
     */
    public static void clearSubmitedValues(UIComponent comp) {
        // Ends recursion cleanly and lets callers pass a missing view root.
        if (comp == null) {
            return;
        }

        // Walks the full subtree so nested inputs inside panels or tables are reset as well.
        for (UIComponent uic : comp.getChildren()) {
            if (uic instanceof EditableValueHolder) {
                EditableValueHolder editableValueHolder = (EditableValueHolder) uic;
 
                // Reset the submitted value
                editableValueHolder.setSubmittedValue(null);

				// Reset the local value also so that it refreshes the component properly
                if (editableValueHolder.getLocalValue() != null && uic.getValueBinding("value") != null) {
                	editableValueHolder.setValue(null);
                	editableValueHolder.setLocalValueSet(false);
                }
            }

            // Recurses into every child, editable or not, since containers can hold inputs.
            clearSubmitedValues(uic);
        }
    }

    /**
	 * This method adds a message that is global in scope (i.e. not associated with any UIComponent).
	 * This method will take static text message and should not be used to support i18n as this method
	 * does no resource bundle lookup. This method is useful for dialog boxes and popup dialogs since
	 * some are not associated with any UI component or JSF lifecycle (e.g. UIMessage).
	 * @param message	The static text message
	 */
	public static void addFacesMessage(String message) {
		FacesContext context = FacesContext.getCurrentInstance();
		// A null client id makes the message global rather than tied to a component.
		context.addMessage(null, FacesMessages.createFacesMessage(FacesMessage.SEVERITY_INFO, "", message));
	}

	  /**
     * Convenience method that creates a {@link FacesMessage} object from the given parms. and converts the message
     * property key or text to a localized message (if a key is used, otherwise the text is used). See
     * {@link #createErrorMessage(String, Object...)} for details about the parms.
     *
     * @param msgPropertyKeyOrText
     * @param params
     */
    public static void addFacesInfoMessage(String msgPropertyKeyOrText, Object... params) {
    	FacesMessage message = createInfoMessage(msgPropertyKeyOrText, params);

    	// Adding with a null client id shows the message in the global message list.
    	FacesContext.getCurrentInstance().addMessage(null, message);
    }

	/**
	 * This method adds a message that is global in scope (i.e. not associated with any UIComponent).
	 * This method will take static text message and should not be used to support i18n as this method
	 * does no resource bundle lookup. This method is useful for dialog boxes and popup dialogs since
	 * some are not associated with any UI component or JSF lifecycle (e.g. UIMessage).
	 * @param message	The static text message
	 */
	public static void addFacesInfoMessage(String message) {
		FacesContext context = FacesContext.getCurrentInstance();
		context.addMessage(null, FacesMessages.createFacesMessage(FacesMessage.SEVERITY_INFO, "", message));
	}

	/**
	 * This method adds a message that is global in scope (i.e. not associated with any UIComponent).
	 * This method will take static text message and should not be used to support i18n as this method
	 * does no resource bundle lookup. This method is useful for dialog boxes and popup dialogs since
	 * some are not associated with any UI component or JSF lifecycle (e.g. UIMessage).
	 * @param message	The static text message
	 */
	public static void addFacesErrorMessage(String message) {
		FacesContext context = FacesContext.getCurrentInstance();
		context.addMessage(null, FacesMessages.createFacesMessage(FacesMessage.SEVERITY_ERROR, "", message));
	}

    /**
     * Convenience method that creates a {@link FacesMessage} object from the given parms. and converts the message
     * property key or text to a localized message (if a key is used, otherwise the text is used). See
     * {@link #createErrorMessage(String, Object...)} for details about the parms.
     *
     * @param msgPropertyKeyOrText
     * @param params
     */
    public static void addFacesErrorMessage(String msgPropertyKeyOrText, Object... params) {
    	FacesMessage message = createErrorMessage(msgPropertyKeyOrText, params);

    	FacesContext.getCurrentInstance().addMessage(null, message);
    }

    /**
     * Create a faces info message from the given message key.
     *
     * @param msgPropertyKeyOrTxt
     * @param params (<strong>v. important:</strong> see {@link java.text.MessageFormat})
     * @return
     */
    public static FacesMessage createInfoMessage(String msgPropertyKeyOrTxt, Object... params) {
    	// The key or text is resolved by Seam's FacesMessages, which also applies the
    	// MessageFormat parameters.
    	return FacesMessages.createFacesMessage(FacesMessage.SEVERITY_INFO, msgPropertyKeyOrTxt, null, params);
    }

    /**
     * Create a faces error message from the given message key.
     *
     * @param msgPropertyKeyOrTxt
     * @param params (<strong>v. imporant:</strong> see {@link java.text.MessageFormat}
     * @return
     */
    public static FacesMessage createErrorMessage(String msgPropertyKeyOrTxt, Object... params) {
    	return FacesMessages.createFacesMessage(FacesMessage.SEVERITY_ERROR, msgPropertyKeyOrTxt, null, params);
    }

    /**
     * @param value
     * @return A String with the % and _ SQL wildcards replace with * and ? respectively.
     */
    public static String replaceWildCards(String value) {
        // Throws NullPointerException on a null value.
        StringBuffer sb = new StringBuffer(value);
        char ch;
        // Each replacement swaps a single character for a single character, so indexes stay valid
        // in either direction.
        for (int i = (sb.length() - 1); i >= 0; i--) {
            ch = sb.charAt(i);
            if (ch == '%')
                sb.replace(i, i + 1, "*");
            else if (ch == '_')
                sb.replace(i, i + 1, "?");
        }
        return sb.toString();
    }

    /**
     * The attribute name to store the session user object under.
     */
    private static final String CURRENT_USER = "current_user";

    /**
     * Returns the current session user row.
     *
     * @return the current session user row.
     */
    public static UserRow getSessionUserRow() {
        ExternalContext externalContext = FacesContext.getCurrentInstance().getExternalContext();
        HttpServletRequest request = (HttpServletRequest) externalContext.getRequest();
        HttpSession session = (HttpSession) externalContext.getSession(false);
        UserRow user = null;

        // Missing session or no authenticated principal is reported as an expired view so the user
        // is sent back to log in.
        if (null == session || null == request.getUserPrincipal()) { // if not logged in
			throw new ViewExpiredException();
		}

		// The session cache is read first; the database lookup by login is used only when nothing
		// is cached, and its result is stored for the session's runtime user (GUIRuntime.getUser).
		user = (UserRow) session.getValue(CURRENT_USER);
		if (user == null) {
			user = UserTable.getInstance().getRowByLogin(request.getUserPrincipal().getName());
			session.putValue(CURRENT_USER, user);
		}

		return user;
    }

    private static final String CURRENT_DEPARTMENT = "current_department";

    /**
     * @return the current session user's selected department id
     */
    public static long getSessionSelectedDepartmentID() {
    	ExternalContext externalContext = FacesContext.getCurrentInstance().getExternalContext();
    	HttpServletRequest request = (HttpServletRequest) externalContext.getRequest();
    	HttpSession session = (HttpSession) externalContext.getSession(false);

    	if (null == session || null == request.getUserPrincipal()) { // if not logged in
    		throw new ViewExpiredException();
    	}

    	// Throws ClassCastException if anything other than a Long was stored under this attribute.
    	Long currentDepartmentId = (Long) session.getValue(CURRENT_DEPARTMENT);
    	if (currentDepartmentId == null) {
    		// Zero means no department has been selected yet.
    		return 0L;
    	}

    	return currentDepartmentId;
    }

    /**
     * Set the current session user's selected department id.
     *
     * @param departmentID the department id to set for the current session user.
     */
    public static void setSessionSelectedDepartmentID(long departmentID) {
    	ExternalContext externalContext = FacesContext.getCurrentInstance().getExternalContext();
    	HttpServletRequest request = (HttpServletRequest) externalContext.getRequest();
    	HttpSession session = (HttpSession) externalContext.getSession(false);

    	if (null == session || null == request.getUserPrincipal()) { // if not logged in
    		throw new ViewExpiredException();
    	}

    	// The long is autoboxed to Long, which is the type the getter casts back to.
    	session.putValue(CURRENT_DEPARTMENT, departmentID);
    }

    /**
     * Set the current session user's currently selected department from the default department id in the supplied
     * user row.
     *
     * @param userRow
     *            the source object to retrieve default department id from.
     */
    public static void setSessionSelectedDepartmentID(UserRow userRow) {
    	ExternalContext externalContext = FacesContext.getCurrentInstance().getExternalContext();
    	HttpServletRequest request = (HttpServletRequest) externalContext.getRequest();
    	HttpSession session = (HttpSession) externalContext.getSession(false);

    	if (null == session || null == request.getUserPrincipal()) { // if not logged in
    		throw new ViewExpiredException();
    	}

		// Both branches store the same value, so a zero default department is stored too, which
		// the getter reads as no selection.
		if (userRow.getDefaultDepartmentID() != 0L) {
				session.putValue(CURRENT_DEPARTMENT, userRow.getDefaultDepartmentID());
    		} else {
				session.putValue(CURRENT_DEPARTMENT, userRow.getDefaultDepartmentID());
    		}
    }

    private static final String certificateAttributeName = "certificate";

    /**
     * Retrieves a user's certificate.
     *
     * @return The certificate or null if none exists.
     */
    public static XCertificate getSessionCertificate() {
    	ExternalContext externalContext = FacesContext.getCurrentInstance().getExternalContext();
    	HttpServletRequest request = (HttpServletRequest) externalContext.getRequest();
    	HttpSession session = (HttpSession) externalContext.getSession(false);

    	if (null == session || null == request.getUserPrincipal()) { // if not logged in
    		throw new ViewExpiredException();
    	}

    	// Unlike the user row, the certificate has no fallback lookup; null is returned when
    	// absent.
    	return (XCertificate) session.getAttribute(certificateAttributeName);
    }

    /**
     * Call a method binding.
     *
     * @param methodBinding
     *            - the method binding to call
     * @param attachedData
     *            - the attached data or null
     * @return null if the method binding was null, otherwise the return value of the method binding call.
     * @throws MethodNotFoundException
     *             (note: this is a {@link RuntimeException})
     */
    public static Object invokeSimpleMethodBinding(String methodBinding, Object attachedData) {
    	// The runtime class of the argument is used as the parameter type; with null data the
    	// binding is created with no parameters.
    	return invokeSimpleMethodBinding(methodBinding, attachedData, null != attachedData ? attachedData.getClass() : null);
    }

    /**
     * Call a method binding.
     *
     * @param methodBinding
     *            - the method binding to call
     * @param attachedData
     *            - the attached data or null
     * @param methodBindingParamClass
     *            the class to use for the parameter signature for methodBinding. If methodBinding does not have a
     *            <tt>MethodBinding</tt> that matches this classe's signature, then it will also try <tt>Object</tt>.
     * @return null if the method binding was null, otherwise the return value of the method binding call.
     * @throws MethodNotFoundException
     *             (note: this is a {@link RuntimeException})
     */
    public static Object invokeSimpleMethodBinding(String methodBinding, Object attachedData, Class methodBindingParamClass) {
		if (methodBinding != null) {
			// Empty arrays mean a no-argument method expression when no class is supplied.
			Class[] classes = new Class[0];
			Object[] objects = new Object[0];

			if (null != methodBindingParamClass) {
				classes = new Class[] { methodBindingParamClass };
			}

			if (attachedData != null) {
				objects = new Object[] { attachedData };
			}
			else if (classes.length > 0) { // pass null arguments matching the parameter signature
				// A parameter type without data passes a single null so the argument count still
				// matches the signature.
				objects = new Object[classes.length];
			}

			MethodBinding mb = FacesUtils.createMethodBinding(methodBinding, classes);
			try {
				return mb.invoke(FacesContext.getCurrentInstance(), objects);
			}
			catch (MethodNotFoundException me) {
				// Retried with an Object parameter so targets declared as taking Object still
				// match; a second MethodNotFoundException propagates to the caller.
				mb = FacesUtils.createMethodBinding(methodBinding, new Class[] { Object.class });  //try again with Object.class only.
				return mb.invoke(FacesContext.getCurrentInstance(), objects);
			}
		}

    	return null;
    }

    /**
     * Invoke a method binding with a null parameters for the target method.
     *
     * @param methodBinding
     * @return as specified by {@link #invokeSimpleMethodBinding(String, Object)}.
     */
    public static Object invokeSimpleMethodBinding(String methodBinding) {
    	return invokeSimpleMethodBinding(methodBinding, null);
    }

    /**
     * Retrieve a value from the i18n resource.
     *
     * @param key the key to look for.
     * @return the value for the key.
     */
    public static String i18n(String key) {
    	FacesContext facesContext = FacesContext.getCurrentInstance();
    	// Looks up the bundle registered under the name "i18n"; a missing key raises
    	// MissingResourceException.
    	return facesContext.getApplication().getResourceBundle(facesContext, "i18n").getString(key);
    }

    /**
     * Look up a property bundle item and then apply string formatting. The supplied <code>parms</code> are passed to
     * {@link MessageFormat#format(String, Object[])} for processing.
     *
     * @param key the key to look up
     * @param parms the parameters to pass to {@link MessageFormat#format(String, Object[])}. No formatting takes place
     * if this parm. is null.
     * @return the formatted message.
     * @see MessageFormat#format(String)
     * @see MessageFormat#format(String, Object[])
     */
    public static String i18n(String key, Object... parms) {
    	String returnVal = i18n(key);
    	// Without parameters the raw bundle text is returned, so apostrophes and braces are not
    	// processed by MessageFormat.
    	if (null != parms && parms.length > 0) {
    		returnVal = MessageFormat.format(returnVal, parms);
    	}

    	return returnVal;
    }

    /**
     * Finds the closest parent of the given type. Returns the start argument if it is already of the correct instance type.
     *
     * @param start
     *            the component to start from : if already the correct type, it is returned
     * @param aClass
     *            the class or subclass to search for
     * @return the first parent encountered of the given type.
     * @throws IllegalArgumentException
     *             if the reference component nor the class is set.
     */
    public static UIComponent findParentOfType(UIComponent start, Class aClass) {
		if (null == start) {
			throw new IllegalArgumentException("start must be set");
		}

		if (null == aClass) {
			throw new IllegalArgumentException("aClass must be set");
		}

		// Checks start itself first; returns null if no ancestor matches.
		while (null != start && !aClass.isInstance(start)) {
			start = start.getParent();
		}
		return start;
    }

    /**
     * Searches for the children of the supplied root in a depth-first manner.
     *
     * @param root the root from which to start searching.
     * @param childClass the type of child to look for.
     * @param recursive true if we should recursively look.
     * @return the list of <code>childClass</code> from <code>root</code>.
     * @throws IllegalArgumentException if <code>root</code> or <code>childClass</code> is null.
     * @see Class#isInstance(Object)
     */
    public static Collection<UIComponent> findChildrenOfType(UIComponent root, Class childClass, boolean recursive) {
		if (null == root) {
			throw new IllegalArgumentException("root must be set");
		}

		if (null == childClass) {
			throw new IllegalArgumentException("child class must be set");
		}

		Collection<UIComponent> result = new LinkedList<UIComponent>();
		// Depth-first, pre-order: a matching child is added before its own matching descendants.
		for (UIComponent child : (Collection<UIComponent>) root.getChildren()) {
			if (childClass.isInstance(child)) {
				result.add(child);
			}

			if (recursive) {
				result.addAll(findChildrenOfType(child, childClass, recursive));
			}
		}
		return result;
    }

    /**
     * Initialize the valid events / attributes for the supplied type.
     *
     * @param markupElementRenderer the render to init attrs/events on
     * @param type the type of the component to get valid attrs/events for.
     */
    public static void initValidAttributes(MarkupElementRenderer markupElementRenderer, Class type) {
        String cName = type.getName();
        String[] allowedEvents = HTMLRenderedAttributes.getEventAttributes(cName);
        String[] Tattributes = HTMLRenderedAttributes.getNormalAttributes(cName);

        if (allowedEvents != null) {
            // Both lists are copied into sets; a null list leaves the renderer's existing setting
            // in place.
            HashSet aHash = new HashSet(Arrays.asList(allowedEvents));
            markupElementRenderer.setValidEventAttributes(aHash);
        }

        if (Tattributes != null) {
            markupElementRenderer.setValidTagAttributes(new HashSet(Arrays.asList(Tattributes)));
        }
    }

    public static void handleException(RuntimeException e) {
        // EL wraps exceptions thrown by beans, so business errors are unwrapped from the cause;
        // other EL errors are rethrown.
        if ((Exception) e instanceof ELException) {
            Throwable cause = e.getCause();
            if (cause instanceof BadValueException || cause instanceof BusinessObjectException) {
                addFacesErrorMessage(cause.getMessage());
            }
            else
                throw e;
        }
        else if (e instanceof ValidatorException) {
            FacesMessage vmsg = ((ValidatorException) e).getFacesMessage();
            FacesContext.getCurrentInstance().addMessage(null, vmsg);
        }
        else if (e instanceof BadValueException || e instanceof BusinessObjectException) {
            addFacesErrorMessage(e.getMessage());
        }
        else
            throw e;
    }

    public static void addUnknownSelectItem(List<SelectItem> selectItems) {
	    if (null != selectItems) {
	        // Inserted at index 0 with an empty value so it appears first and submits as blank.
	        selectItems.add(0, new SelectItem("", i18n("selectable.unknown")));
	    }
    }

    public static String getDateFormat() {
        Locale locale = FacesContext.getCurrentInstance().getViewRoot().getLocale();

        SimpleDateFormat simpleDateFormat = (SimpleDateFormat) DateFormat.getDateInstance(DateFormat.SHORT, locale);

        String format = simpleDateFormat.toPattern();

        if (format.indexOf("yyyy") == -1) {
            // if 2 digits year, replace with the 4 digit version
            int index = format.indexOf("yy");
            if (index != -1) {
                // Widens a two-digit year for the locale pattern, e.g. "M/d/yy" becomes
                // "M/d/yyyy".
                format = format.replace("yy", "yyyy");
            }
        }

        // The MMM test is already covered by the MM test; with neither present, every single M is
        // doubled, e.g. "M/d/yyyy" becomes "MM/d/yyyy".
        if (format.indexOf("MM") == -1 && format.indexOf("MMM") == -1) {
            // if 1 digit month, replace with the 2 digit version
            int index = format.indexOf("M");
            if (index != -1) {
                format = format.replace("M", "MM");
            }
        }

        if (format.indexOf("dd") == -1) {
            //  if 1 digit day, replace with the 2 digit version
            int index = format.indexOf("d");
            if (index != -1) {
                // Completes the example: "MM/d/yyyy" becomes "MM/dd/yyyy".
                format = format.replace("d", "dd");
            }
        }

        return format;
    }

}
