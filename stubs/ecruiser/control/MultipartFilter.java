/*
 * Part of the stand-in for the ecruiser JSF component library (not served by any registry): the
 * servlet filter that reads the forms that send files, for its FileInput.
 */
package ecruiser.control;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import org.apache.commons.fileupload.FileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.apache.commons.fileupload.disk.DiskFileItemFactory;
import org.apache.commons.fileupload.servlet.ServletFileUpload;

/**
 * Reads a multipart/form-data request with commons-fileupload: its fields become the request's
 * parameters, its files the request attribute FILES (a map of FileItems by field name).
 */
public class MultipartFilter implements Filter
{
	/** The request attribute of the files sent. */
	public static final String FILES = MultipartFilter.class.getName() + ".files";

	public void init(FilterConfig config)
	{
	}

	public void destroy()
	{
	}

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException
	{
		HttpServletRequest http = (HttpServletRequest) request;
		if (!ServletFileUpload.isMultipartContent(http))
		{
			chain.doFilter(request, response);
			return;
		}
		final Map<String, String[]> parameters = new HashMap<String, String[]>(http.getParameterMap());
		Map<String, FileItem> files = new HashMap<String, FileItem>();
		try
		{
			for (FileItem item : new ServletFileUpload(new DiskFileItemFactory()).parseRequest(http))
			{
				if (item.isFormField())
				{
					String[] old = parameters.get(item.getFieldName());
					String[] values = old == null ? new String[1] : Arrays.copyOf(old, old.length + 1);
					values[values.length - 1] = item.getString("UTF-8");
					parameters.put(item.getFieldName(), values);
				}
				else
				{
					files.put(item.getFieldName(), item);
				}
			}
		}
		catch (FileUploadException e)
		{
			throw new ServletException(e);
		}
		request.setAttribute(FILES, files);
		chain.doFilter(new HttpServletRequestWrapper(http)
		{
			public String getParameter(String name)
			{
				String[] values = parameters.get(name);
				return values == null ? null : values[0];
			}

			public Map getParameterMap()
			{
				return Collections.unmodifiableMap(parameters);
			}

			public Enumeration getParameterNames()
			{
				return Collections.enumeration(parameters.keySet());
			}

			public String[] getParameterValues(String name)
			{
				return parameters.get(name);
			}
		}, response);
	}
}
