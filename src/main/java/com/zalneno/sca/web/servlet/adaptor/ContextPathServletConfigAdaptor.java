/*
 * ServletConfig wrapper that passes init parameters and the servlet name through unchanged but
 * replaces the servlet context with a ContextPathServletContextAdaptor built from the normalized
 * subfix, prefix and base resource path.
 */
package com.zalneno.sca.web.servlet.adaptor;

import java.util.Enumeration;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;

public class ContextPathServletConfigAdaptor implements ServletConfig {
	private ServletConfig config;

	private ServletContext context;

	private String contextPathSubfix;

	private String servletPathPrefix;

	private String baseResourcePath;

	public ContextPathServletConfigAdaptor(ServletConfig config,
			String contextPathSubfix, String servletPathPrefix,
			String baseResourcePath) {
		this.config = config;

		// Null or "/" becomes empty, matching the other adaptors.
		this.contextPathSubfix = (contextPathSubfix == null || contextPathSubfix
				.equals("/")) ? "" : contextPathSubfix;

		this.servletPathPrefix = (servletPathPrefix == null || servletPathPrefix
				.equals("/")) ? "" : servletPathPrefix;

		this.baseResourcePath = (baseResourcePath == null || baseResourcePath
				.equals("/")) ? "" : baseResourcePath;

		// Built once here, so every getServletContext call returns the same adapted context; it
		// receives the normalized fields, never null.
		this.context = new ContextPathServletContextAdaptor(config
				.getServletContext(), this.contextPathSubfix,
				this.servletPathPrefix, this.baseResourcePath);
	}

	public String getInitParameter(String name) {
		return config.getInitParameter(name);
	}

	public Enumeration getInitParameterNames() {
		return config.getInitParameterNames();
	}

	public ServletContext getServletContext() {
		return context;
	}

	public String getServletName() {
		return config.getServletName();
	}
}
