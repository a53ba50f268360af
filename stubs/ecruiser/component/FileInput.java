/*
 * Stand-in for the file upload input of the ecruiser JSF component library (not served by any
 * registry).
 */
package ecruiser.component;

/**
 * A file input: its value is the file chosen, a commons-fileupload FileItem that
 * ecruiser.control.MultipartFilter took from the request.
 */
public class FileInput extends Input
{
	public String getRendererType()
	{
		return "FileInput";
	}
}
