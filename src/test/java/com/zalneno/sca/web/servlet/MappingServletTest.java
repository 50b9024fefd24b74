/*
 * Checks that a delegate mounted by MappingServlet under "/sub" sees paths rewritten for that
 * sub-context. The sub-path moves from the servlet path into the context path, and the session's
 * servlet context reports the same adjusted path.
 */
package com.zalneno.sca.web.servlet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Test;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockServletConfig;
import org.springframework.mock.web.MockServletContext;

public class MappingServletTest {

	@Test
	public void theDelegateSeesTheSubContext() throws Exception {
		final List<Object> seen = new ArrayList<Object>();
		MappingServlet servlet = new MappingServlet();
		// The delegate records what it sees, in order, so the assertions can run after service
		// returns.
		servlet.instantiate(new HttpServlet() {
			protected void service(HttpServletRequest request, HttpServletResponse response) {
				seen.add(request.getContextPath());
				seen.add(request.getServletPath());
				// Must still be null, showing that no session was created before the delegate
				// asked for one.
				seen.add(request.getSession(false));
				seen.add(request.getSession().getServletContext().getContextPath());
			}
		}, "/sub", null, null);
		MockServletContext context = new MockServletContext();
		context.setContextPath("/web");
		servlet.init(new MockServletConfig(context));
		MockHttpServletRequest request = new MockHttpServletRequest(context);
		request.setContextPath("/web");
		request.setServletPath("/sub/svc");

		servlet.service(request, new MockHttpServletResponse());

		assertEquals("/web/sub", seen.get(0));
		assertEquals("/svc", seen.get(1));
		assertNull(seen.get(2));
		assertEquals("/web/sub", seen.get(3));
	}
}
