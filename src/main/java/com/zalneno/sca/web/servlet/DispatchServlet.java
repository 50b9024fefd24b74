/*
 * Forwards every request to the path given by the "target" init parameter, or handles it as a
 * plain HttpServlet when that parameter is absent.
 */
package com.zalneno.sca.web.servlet;

import java.io.IOException;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class DispatchServlet extends HttpServlet {

	private static final long serialVersionUID = 1L;

	private String target;
	
	public DispatchServlet() {
		super();
	}

	@Override
	public void init() throws ServletException {
		super.init();
		
		// Read once at init; service forwards only when it is non-null.
		target = super.getInitParameter("target");
	}

	@Override
	public void service(HttpServletRequest request,
			HttpServletResponse response) throws ServletException, IOException {

		if (null != target) {
			RequestDispatcher dispatcher = request.getRequestDispatcher(target);
			
			// Forwarding hands the whole response to the target, so nothing may be written to it
			// here first.
			dispatcher.forward(request, response);
		} else {
			super.service(request, response);
		}
	}
	
	
}
