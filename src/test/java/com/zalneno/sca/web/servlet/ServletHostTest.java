/*
 * Checks that each MappingServlet registers its patterns with the ServletHost singleton on init
 * and unregisters them on destroy. It also checks how getServletMapping resolves a URI against
 * exact, path-prefix and extension patterns and exclusions.
 */
package com.zalneno.sca.web.servlet;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import org.junit.Test;
import org.springframework.mock.web.MockServletConfig;

public class ServletHostTest {

	private static MappingServlet servlet(String patterns, String excludings) throws Exception {
		MockServletConfig config = new MockServletConfig();
		config.addInitParameter("delegateClassName", DispatchServlet.class.getName());
		config.addInitParameter("patterns", patterns);
		config.addInitParameter("excludings", excludings);
		MappingServlet servlet = new MappingServlet();
		servlet.init(config);
		return servlet;
	}

	@Test
	public void urisMapToTheirServlets() throws Exception {
		ServletHost host = ServletHost.getInstance();
		MappingServlet pages = servlet("/exact/page, /x/*", "/x/private*");
		MappingServlet files = servlet("*.ext", "");

		// Neither a query string nor, on the next line, a missing leading slash prevents a match.
		assertSame(pages, host.getServletMapping("/exact/page?q=1"));
		assertSame(pages, host.getServletMapping("x/y"));
		assertSame(files, host.getServletMapping("/file.ext"));
		// An exclusion in one servlet does not stop another servlet's extension pattern from
		// matching.
		assertSame(files, host.getServletMapping("/x/private/file.ext"));
		assertNull(host.getServletMapping("/x/private/page"));

		pages.destroy();
		files.destroy();
		assertNull(host.getServletMapping("/exact/page"));
		assertNull(host.getServletMapping("/file.ext"));
	}
}
