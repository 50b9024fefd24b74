/*
 * Lazily created process-wide registry that maps URL patterns to MappingServlet instances and
 * resolves a request URI to one of them. An exact key wins; otherwise prefix ("/x*") and suffix
 * ("*.do") patterns are scanned, skipping servlets whose exclusions cover the URI. init passes a
 * config to registered servlets that have none yet.
 */
package com.zalneno.sca.web.servlet;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

public class ServletHost {

	private Map<String, MappingServlet> servlets;
	
	private ServletConfig servletConfig;
	
	private String contextPath = "/";
	
	private static ServletHost instance = null;
	
	private ServletHost() {
		servlets = new HashMap<String, MappingServlet>();
	}
	
	public void addServletMapping(String pattern, MappingServlet servlet) {
		servlets.put(pattern, servlet);
	}
	
	public MappingServlet removeServletMapping(String pattern) {
		return servlets.remove(pattern);
	}
	
	public MappingServlet getServletMapping(String suri) {
		// Normalizes "a/b?x=1" to "/a/b" before lookup, so the query string never takes part in
		// matching.
		if(!suri.startsWith("/"))
			suri = '/'+ suri;
		
		int indexOfQ = suri.indexOf('?');
		if(indexOfQ>=0) {
			suri = suri.substring(0, indexOfQ);
		}
			
		// An exact match is returned without consulting that servlet's exclusions.
		MappingServlet sm = servlets.get(suri);
		
		if(sm==null) {
			// HashMap iteration order is unspecified, so when several wildcard patterns match,
			// which one wins is not fixed.
			for(Map.Entry<String, MappingServlet> entry : servlets.entrySet()) {
				String pattern = entry.getKey();
				if(pattern.endsWith("*")) {
					pattern = pattern.substring(0, pattern.length()-1);
					if(suri.startsWith(pattern)) {
						sm = entry.getValue();
					}
				} else if(pattern.startsWith("*")) {
					pattern = pattern.substring(1);
					if(suri.endsWith(pattern)) {
						sm = entry.getValue();
					}
				}
				
				// The search stops at the first match whose servlet does not exclude the URI; a
				// servlet that excludes it is dropped.
				if(sm!=null && !sm.isExcluding(suri)) {
					break;
				}
				sm = null;
			}
		}
		
		return sm;
	}
	
	public static ServletHost getInstance() {
		if(instance==null) {
			instance = new ServletHost();
		}
		
		return instance;
	}

	public void init(ServletConfig servletConfig) throws ServletException {
		this.servletConfig = servletConfig;
		
		for(MappingServlet servlet : servlets.values()) {
			// A servlet that already has a config was initialized elsewhere and is left alone.
			if(servlet.getServletConfig() == null) {
				servlet.init(servletConfig);
			}
		}
	}
	
	public void destroy() {
		servlets.clear();
	}

	public String getContextPath() {
		return contextPath;
	}
}
