/*
 * Generic servlet that fronts a delegate servlet: it gives the delegate a config whose context
 * reflects contextPathSubfix, servletPathPrefix and baseResourcePath, and wraps each request so
 * the delegate sees the shifted paths. The delegate is either supplied through
 * instantiate(Servlet, ...) before init or built during init from the delegateClassName init
 * parameter. init then initializes it, and service and destroy forward to it.
 */
package com.zalneno.sca.web.servlet.adaptor;

import java.io.IOException;

import javax.servlet.GenericServlet;
import javax.servlet.Servlet;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.BeanUtils;
import org.springframework.util.ClassUtils;

public class ContextPathServletAdaptor extends GenericServlet {

	private static final long serialVersionUID = 1L;

	/**
	 * Null until an instantiate overload runs; while it is null, service does nothing and destroy
	 * is a no-op.
	 */
	private Servlet delegate;
	private String contextPathSubfix;
	private String servletPathPrefix;
	private String baseResourcePath;

	public ContextPathServletAdaptor() {
	}

	public void instantiate() {
		// Read from this servlet's own config, so this overload works only after super.init has
		// stored that config.
		String delegateClassName=super.getInitParameter("delegateClassName");
		String contextPathSubfix=super.getInitParameter("contextPathSubfix");
		String servletPathPrefix=super.getInitParameter("servletPathPrefix");
		String baseResourcePath=super.getInitParameter("baseResourcePath");
		
		instantiate(delegateClassName, contextPathSubfix, servletPathPrefix, baseResourcePath);
	}
	
	public void instantiate(String delegateClassName, String contextPathSubfix, String servletPathPrefix, String baseResourcePath) {
		try{
			// Any failure, such as a class that cannot be loaded or is not a Servlet, surfaces as
			// a RuntimeException wrapping the cause.
			Class delegateClass = ClassUtils.forName(delegateClassName);
			Servlet delegate= (Servlet)(BeanUtils.instantiateClass(delegateClass));
			instantiate(delegate, contextPathSubfix, servletPathPrefix, baseResourcePath);
		}catch(Throwable cause){
			throw new RuntimeException(cause);
		}
	}

	public void instantiate(Servlet delegate, String contextPathSubfix, String servletPathPrefix, String baseResourcePath) {
		this.delegate = delegate;

		// Same normalization as in the request and config adaptors: null or "/" becomes empty.
		this.contextPathSubfix = (contextPathSubfix == null || contextPathSubfix
				.equals("/")) ? "" : contextPathSubfix;

		this.servletPathPrefix = (servletPathPrefix == null || servletPathPrefix
				.equals("/")) ? "" : servletPathPrefix;
		
		this.baseResourcePath = (baseResourcePath == null || baseResourcePath.equals("/")) ? "" : baseResourcePath;
		
	}

	public void init(ServletConfig config) throws ServletException {
		super.init(config);

		// A delegate prepared with instantiate(Servlet, ...) is kept; the init parameters are used
		// only otherwise.
		if(delegate==null) {
			instantiate();
		}
		
		if (delegate != null) {
			// The delegate receives the wrapped config, so its getServletContext gives the adapted
			// context.
			delegate.init(new ContextPathServletConfigAdaptor(config,
					contextPathSubfix, servletPathPrefix, baseResourcePath));
		}
	}

	public void service(ServletRequest req, ServletResponse res)
			throws ServletException, IOException {

		if (delegate != null) {
			// The cast admits only HTTP requests; the servlet context comes from the delegate's
			// own config, and the response is passed through unwrapped.
			delegate.service(new ContextPathHttpServletRequestAdaptor(
					(HttpServletRequest) req, delegate.getServletConfig()
							.getServletContext(), contextPathSubfix,
					servletPathPrefix,
					this.baseResourcePath), res);
		}
	}

	/**
	 * Called by the servlet container to indicate to a servlet that the servlet
	 * is being taken out of service. See {@link javax.servlet.Servlet#destroy}.
	 */
	public void destroy() {
		if (delegate != null) {
			delegate.destroy();
		}
	}

	/**
	 * Returns this servlet's {@link javax.servlet.ServletConfig}.
	 * 
	 * @return the ServletConfig object that initialized this servlet
	 * @see #init
	 */
	public ServletConfig getServletConfig() {
		return super.getServletConfig();
	}

	/**
	 * Returns information about the servlet, taken from the delegate if there
	 * is one.
	 * 
	 * @return String information about this servlet
	 */
	public String getServletInfo() {
		if (delegate != null) {
			return delegate.getServletInfo();
		}
		return super.getServletInfo();
	}

}
