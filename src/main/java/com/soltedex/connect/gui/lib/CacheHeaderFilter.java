package com.soltedex.connect.gui.lib;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Header filter for HTTP/1.1 to make the pages non-cachable. It also records each request as the
 * current one of its thread (BaseServlet.setRequest), for GUIRuntime.getUser, before any page,
 * JSF view or web service runs.
 * 
 */
public class CacheHeaderFilter implements Filter {

	/**
	 * Implements filter method.
	 * 
	 * @param pRequest
	 *            ServletRequest
	 * @param pResponse
	 *            ServletResponse
	 * @param pChain
	 *            FilterChain
	 * @throws IOException
	 * @throws ServletException
	 */
	public void doFilter(ServletRequest pRequest, ServletResponse pResponse, FilterChain pChain) throws IOException,
			ServletException {
		HttpServletResponse response = (HttpServletResponse) pResponse;
		// Together these three headers stop HTTP/1.1 caches, HTTP/1.0 caches and proxies from
		// reusing the page. The Expires date lies in the past.
		response.setHeader("Cache-Control", "no-store, no-cache, must-revalidate");
		response.setHeader("Pragma", "public");
		response.addHeader("Expires", "Thu, 01 Jan 1970 00:00:00 GMT");
		BaseServlet.setRequest((HttpServletRequest) pRequest);
		pChain.doFilter(pRequest, pResponse);
	}

	/**
	 * Init method called by the server. Does nothing.
	 * 
	 * @param pConfig
	 *            FilterConfig
	 */
	public void init(FilterConfig pConfig) {
	}

	/**
	 * destroy (cleanup code) called by the web server. Does nothing.
	 */
	public void destroy() {
	}

}
