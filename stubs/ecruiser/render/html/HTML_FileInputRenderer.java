/*
 * Part of the stand-in for the ecruiser JSF component library (not served by any registry): the
 * renderer of FileInput.
 */
package ecruiser.render.html;

import java.io.IOException;
import java.util.Map;

import javax.faces.component.UIComponent;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;

import org.apache.commons.fileupload.FileItem;

import ecruiser.control.MultipartFilter;

/**
 * Renders a FileInput as a file input, with a script that makes its form send files
 * (multipart/form-data); decodes the FileItem of the chosen file.
 */
public class HTML_FileInputRenderer extends HTML_InputRenderer
{
	protected boolean checkForSubmittedValue(FacesContext ctx, UIComponent uic)
	{
		return getRequestValue(ctx, uic) != null;
	}

	/**
	 * @return the file chosen; "" when the form was sent without one, so that a required file
	 * input asks for it; null when the form did not send the input
	 */
	protected Object getRequestValue(FacesContext ctx, UIComponent uic)
	{
		Map<String, FileItem> files = (Map<String, FileItem>) ctx.getExternalContext().getRequestMap().get(MultipartFilter.FILES);
		FileItem file = files == null ? null : files.get(getInputName(ctx, uic));
		if (file == null)
		{
			return null;
		}
		return file.getName() == null || file.getName().length() == 0 ? "" : file;
	}

	protected Object getAttributeValue(FacesContext ctx, UIComponent uic, String name)
	{
		if ("type".equals(name))
		{
			return "file";
		}
		return "value".equals(name) ? null : super.getAttributeValue(ctx, uic, name);
	}

	public void encodeEnd(FacesContext ctx, UIComponent uic) throws IOException
	{
		super.encodeEnd(ctx, uic);
		ResponseWriter writer = ctx.getResponseWriter();
		writer.startElement("script", null);
		writer.writeAttribute("type", "text/javascript", null);
		writer.write("document.getElementById('" + uic.getClientId(ctx) + "').form.enctype = 'multipart/form-data';");
		writer.endElement("script");
	}
}
