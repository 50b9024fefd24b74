/*
 * Lets a delegate mounted under a sub-path use the container's ServletContext as if it were its
 * own. Each adjusted method builds its path by plain string concatenation with one of the two
 * stored prefixes. Dispatchers come back wrapped, so the request adaptor is dropped again at
 * dispatch time. Attributes, init parameters, logging and servlet lookups all act on the
 * container's shared context, so values set here are seen by every other servlet in the web
 * application.
 */
package com.zalneno.sca.web.servlet.adaptor;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Set;

import javax.servlet.RequestDispatcher;
import javax.servlet.Servlet;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

/**
 * The delegate's servlet context: the context path gains the contextPathSubfix, dispatchers
 * resolve under it, and resources are looked up under baseResourcePath. Everything else passes
 * through to the container's context.
 */
@SuppressWarnings("deprecation")
public class ContextPathServletContextAdaptor implements ServletContext {
	private ServletContext context;

	/**
	 * Appended to the container's context path and prepended to dispatcher paths. With a container
	 * path of "/web" and a subfix of "/sub", the delegate sees "/web/sub".
	 */
	private String contextPathSubfix;

	/**
	 * Prepended to every resource path with no separator added. For example, a base of "/res" and
	 * a path of "/a.txt" give "/res/a.txt".
	 */
	private String baseResourcePath;

	/**
	 * Takes the paths as ContextPathServletConfigAdaptor has already normalised them; the servlet
	 * path prefix is not used here.
	 */
	public ContextPathServletContextAdaptor(ServletContext context,
			String contextPathSubfix, String servletPathPrefix,
			String baseResourcePath) {
		this.context = context;

		this.contextPathSubfix = contextPathSubfix;

		this.baseResourcePath = baseResourcePath;
	}

	public String getContextPath() {
		// Plain concatenation, so an empty subfix leaves the container's context path as it is.
		return context.getContextPath() + contextPathSubfix;
	}

	public RequestDispatcher getRequestDispatcher(String path) {
		// With subfix "/sub", getRequestDispatcher("/page") asks the container for "/sub/page", so
		// the target resolves relative to the sub-context.
		return new ContextPathRequestDispatcherAdaptor(context
				.getRequestDispatcher(contextPathSubfix + path));
	}

	public URL getResource(String path) throws MalformedURLException {
		return context.getResource(baseResourcePath + path);
	}

	public InputStream getResourceAsStream(String path) {
		return context.getResourceAsStream(baseResourcePath + path);
	}

	public Set getResourcePaths(String path) {
		return context.getResourcePaths(baseResourcePath + path);
	}

	public String getRealPath(String path) {
		return context.getRealPath(baseResourcePath + path);
	}

	public ServletContext getContext(String uripath) {
		// Passes the URI on without the subfix, so cross-context lookups return the container's
		// own, unwrapped contexts.
		return context.getContext(uripath);
	}

	public int getMajorVersion() {
		return context.getMajorVersion();
	}

	public int getMinorVersion() {
		return context.getMinorVersion();
	}

	public String getMimeType(String file) {
		return context.getMimeType(file);
	}

	public RequestDispatcher getNamedDispatcher(String name) {
		// Named dispatchers come straight from the container and are not wrapped, so no request
		// unwrapping happens for them.
		return context.getNamedDispatcher(name);
	}

	public Servlet getServlet(String name) throws ServletException {
		return context.getServlet(name);
	}

	public Enumeration getServlets() {
		return context.getServlets();
	}

	public Enumeration getServletNames() {
		return context.getServletNames();
	}

	public void log(String msg) {
		context.log(msg);
	}

	public void log(Exception exception, String msg) {
		context.log(exception, msg);
	}

	public void log(String message, Throwable throwable) {
		context.log(message, throwable);
	}

	public String getServerInfo() {
		return context.getServerInfo();
	}

	public String getInitParameter(String name) {
		return context.getInitParameter(name);
	}

	public Enumeration getInitParameterNames() {
		return context.getInitParameterNames();
	}

	public Object getAttribute(String name) {
		return context.getAttribute(name);
	}

	public Enumeration getAttributeNames() {
		return context.getAttributeNames();
	}

	public void setAttribute(String name, Object object) {
		context.setAttribute(name, object);
	}

	public void removeAttribute(String name) {
		context.removeAttribute(name);
	}

	public String getServletContextName() {
		return context.getServletContextName();
	}
}
