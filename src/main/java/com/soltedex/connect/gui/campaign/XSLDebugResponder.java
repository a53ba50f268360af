/*
 * Serves one value to the browser. At response time it evaluates a JSF value-binding expression,
 * writes the value's string form with a chosen content type, and ends the request. It saves only
 * the expression and the content type as view state, so those two survive a postback. Pages use it
 * by encoding an instance into a URL and opening that URL in a popup window.
 */
package com.soltedex.connect.gui.campaign;

import ecruiser.control.Responder;
import ecruiser.control.SessionManager;
import ecruiser.util.FacesUtils;

import java.io.IOException;

import javax.faces.component.StateHolder;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.faces.el.ValueBinding;

public class XSLDebugResponder implements Responder, StateHolder {

	/**
	 * Responder ids are this prefix followed by the next UID from SessionManager, for example
	 * "xsl_" plus that UID.
	 */
	public static final String RESPONDER_PREFIX = "xsl_";

	/**
	 * EL expression evaluated on each response, such as "#{XSLMessageDebugData.kcXML}".
	 */
	private String dataValueBinding;
	/**
	 * Used only when the context has no ResponseWriter yet, to create one of this type.
	 */
	private String contentType = "text/html";
	private String responderId;
	private boolean isTransient;

	public XSLDebugResponder() {
	}

	public XSLDebugResponder(String dataValueBinding) {
		this.dataValueBinding = dataValueBinding;

	}

	public XSLDebugResponder(String dataValueBinding, String contentType) {
		this.dataValueBinding = dataValueBinding;
		this.contentType = contentType;

	}

	/**
	 * Reuses an existing ResponseWriter or creates one with contentType. It writes the bound
	 * value's toString(), or an empty string for null, and writes nothing if no binding could be
	 * created. responseComplete() stops the JSF lifecycle, so only this value is sent and no page
	 * renders after it.
	 */
	public void createResponse(FacesContext ctx) throws IOException {

		ResponseWriter writer = ctx.getResponseWriter();
		if (writer == null) {
			FacesUtils.setResponseWriter(ctx, this.contentType, null);
			writer = ctx.getResponseWriter();

		}

		ValueBinding vb = FacesUtils.createValueBinding(dataValueBinding);
		if (vb != null) {
			Object value = vb.getValue(ctx);
			writer.write(value != null ? value.toString()
					: "");
		}

		ctx.responseComplete();
	}

	/**
	 * Assigned once, on first request. This instance then keeps the same id.
	 */
	public String getResponderId() {
		if (responderId == null) {
			responderId = RESPONDER_PREFIX + SessionManager.nextUID(); 
		}
		return responderId;
	}

	public boolean isStatic() {
		return false;
	}

	/**
	 * The element order here must match restoreState. The responderId and the transient flag are
	 * not saved, so a restored instance draws a new id.
	 */
	public Object saveState(FacesContext context) {
		Object[] state = new Object[2];
		state[0] = this.dataValueBinding;
		state[1] = this.contentType;
		return state;
	}

	public void restoreState(FacesContext context, Object state) {
		Object[] values = (Object[]) state;
		this.dataValueBinding = (String)values[0];
		this.contentType = (String)values[1];
	}

	public boolean isTransient() {
		return isTransient;
	}

	public void setTransient(boolean newTransientValue) {
		this.isTransient = newTransientValue;
	}
    
  /**
   * @return Returns the dataValueBinding.
   */
  public String getDataValueBinding() {
    return dataValueBinding;
  }

  /**
   * @param dataValueBinding The dataValueBinding to set.
   */
  public void setDataValueBinding(String dataValueBinding) {
    this.dataValueBinding = dataValueBinding;
  }

  /**
   * @return Returns the contentType.
   */
  public String getContentType() {
    return contentType;
  }

  /**
   * @param contentType The contentType to set.
   */
  public void setContentType(String contentType) {
    this.contentType = contentType;
  }

}
