/*
 * Request wrapper handed to a delegate servlet so that it sees the container's context path
 * extended by contextPathSubfix and a servlet path with that subfix removed. During a
 * RequestDispatcher include, detected by the include request_uri attribute at construction, the
 * path getters pass through unchanged and the include context-path and servlet-path attributes are
 * adjusted instead. Dispatchers and sessions obtained from it are wrapped too.
 */
package com.zalneno.sca.web.servlet.adaptor;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;

public class ContextPathHttpServletRequestAdaptor extends
		HttpServletRequestWrapper {

	static final String INCLUDE_REQUEST_URI_ATTRIBUTE = "javax.servlet.include.request_uri";

	static final String INCLUDE_CONTEXT_PATH_ATTRIBUTE = "javax.servlet.include.context_path";

	static final String INCLUDE_SERVLET_PATH_ATTRIBUTE = "javax.servlet.include.servlet_path";

	static final String INCLUDE_PATH_INFO_ATTRIBUTE = "javax.servlet.include.path_info";

	private String contextPathSubfix;

	private String servletPathPrefix;

	private String baseResourcePath;

	private ServletContext servletContext;

	private boolean isRequestDispatcherInclude;

	public ContextPathHttpServletRequestAdaptor(HttpServletRequest req,
			ServletContext servletContext, String contextPathSubfix,
			String servletPathPrefix, String baseResourcePath) {
		super(req);

		this.servletContext = servletContext;

		// A null or "/" value becomes empty, so the concatenations and substring lengths below
		// work unchanged.
		this.contextPathSubfix = (contextPathSubfix == null || contextPathSubfix
				.equals("/")) ? "" : contextPathSubfix;

		this.servletPathPrefix = (servletPathPrefix == null || servletPathPrefix
				.equals("/")) ? "" : servletPathPrefix;

		this.baseResourcePath = (baseResourcePath == null || baseResourcePath
				.equals("/")) ? "" : baseResourcePath;

		// Captured once, so the include state is fixed for the life of this wrapper.
		this.isRequestDispatcherInclude = req
				.getAttribute(INCLUDE_REQUEST_URI_ATTRIBUTE) != null;

	}

	// for delegate servlet
	@Override
	public String getServletPath() {
		if (isRequestDispatcherInclude) {
			return super.getServletPath();
		}

		String fullPath = super.getServletPath();

		// The container's servlet path must start with the subfix: with subfix "/app", "/app/do/x"
		// becomes "/do/x", while a path shorter than the subfix throws
		// StringIndexOutOfBoundsException.
		return fullPath.substring(contextPathSubfix.length());
	}

	// for delegate servlet
	@Override
	public String getContextPath() {
		if (isRequestDispatcherInclude) {
			return super.getContextPath();
		}

		// With context "/shop" and subfix "/app" the delegate sees "/shop/app".
		return super.getContextPath() + contextPathSubfix;
	}

	// for delegate servlet
	@Override
	public Object getAttribute(String attributeName) {
		if (isRequestDispatcherInclude) {
			if (attributeName.equals(INCLUDE_CONTEXT_PATH_ATTRIBUTE)) {
				String contextPathAttribute = (String) super
						.getAttribute(INCLUDE_CONTEXT_PATH_ATTRIBUTE);

				// A root or missing include context path yields the subfix alone rather than "/"
				// followed by it.
				if (contextPathAttribute == null
						|| contextPathAttribute.equals("/")) {
					return contextPathSubfix;
				}

				return contextPathAttribute + contextPathSubfix;
			} else if (attributeName.equals(INCLUDE_SERVLET_PATH_ATTRIBUTE)) {
				String servletPath = (String) super
						.getAttribute(INCLUDE_SERVLET_PATH_ATTRIBUTE);

				// Same stripping as getServletPath: the include servlet path "/app/x" with subfix
				// "/app" yields "/x".
				return servletPath.substring(contextPathSubfix.length());
			}
		}

		return super.getAttribute(attributeName);
	}

	public RequestDispatcher getRequestDispatcher(String path) {
		// Absolute paths resolve under the subfix, relative ones against the container's request,
		// and the dispatcher is wrapped as well.
		return new ContextPathRequestDispatcherAdaptor(super
				.getRequestDispatcher(path.startsWith("/") ? contextPathSubfix + path : path));
	}

	public HttpSession getSession() {
		// Each call returns a new wrapper around the container's session.
		return new ContextPathHttpSessionAdaptor(super.getSession(),
				servletContext);
	}

	public HttpSession getSession(boolean create) {
		HttpSession session = super.getSession(create);
		// A null session, when create is false and none exists, stays null instead of being
		// wrapped.
		return session == null ? null : new ContextPathHttpSessionAdaptor(session,
				servletContext);
	}

}
