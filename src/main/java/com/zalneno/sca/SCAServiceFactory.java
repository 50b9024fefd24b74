/*
 * Hands out SCA services from the Tuscany SCADomain that is stored as a servlet-context attribute.
 * Spring injects the servlet context through ServletContextAware, and getService finds the domain
 * on its first successful call and keeps it for later calls.
 */
package com.zalneno.sca;

import javax.servlet.ServletContext;

import org.apache.tuscany.sca.host.embedded.SCADomain;
import org.springframework.web.context.ServletContextAware;

public class SCAServiceFactory implements ServletContextAware
{
	/**
	 * Created on the first getInstance call and shared by every later caller.
	 */
	private static SCAServiceFactory _instance;
	
	private ServletContext _servletContext;
	
	private SCADomain scaDomain;

	public static SCAServiceFactory getInstance() 
	{
		if (_instance == null)
			_instance = new SCAServiceFactory();
		return _instance;
	}

	public void setServletContext(ServletContext servletContext) {
		this._servletContext = servletContext;
	}


	public <B> B getService(Class<B> businessInterface, String serviceName)
	{
		// Until a servlet context has been set, or while the attribute is absent, getService
		// returns null and tries the lookup again on the next call.
		if( scaDomain == null && _servletContext != null )
			scaDomain = (SCADomain)_servletContext.getAttribute("org.apache.tuscany.sca.SCADomain");
		
		if( scaDomain != null )
			return scaDomain.getService(businessInterface,serviceName);
		return null;
	}
}
