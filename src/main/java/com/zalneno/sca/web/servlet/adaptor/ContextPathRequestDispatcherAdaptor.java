/*
 * Forward and include both go through the same unwrap step before reaching the container's
 * dispatcher. Dispatch therefore behaves exactly as the container's does, except for which request
 * object is passed on.
 */
package com.zalneno.sca.web.servlet.adaptor;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;

/**
 * Wraps a container dispatcher already resolved under the contextPathSubfix. The target gets the
 * container's request rather than the adaptor, so it is served from its real path.
 */
public class ContextPathRequestDispatcherAdaptor implements RequestDispatcher {
	private RequestDispatcher dispatcher;

	public ContextPathRequestDispatcherAdaptor(RequestDispatcher dispatcher) {
		this.dispatcher = dispatcher;
	}

	/**
	 * Removes exactly one layer. Any other request type is passed on unchanged, including a
	 * different wrapper that encloses the adaptor.
	 */
	private static ServletRequest unwrap(ServletRequest request) {
		if (request instanceof ContextPathHttpServletRequestAdaptor) {
			return ((ContextPathHttpServletRequestAdaptor) request).getRequest();
		}

		return request;
	}

	public void forward(ServletRequest request, ServletResponse response)
			throws ServletException, IOException {
		// Unwrapping before the call makes the container set its dispatch path attributes on its
		// own request.
		dispatcher.forward(unwrap(request), response);
	}

	public void include(ServletRequest request, ServletResponse response)
			throws ServletException, IOException {
		dispatcher.include(unwrap(request), response);
	}
}
