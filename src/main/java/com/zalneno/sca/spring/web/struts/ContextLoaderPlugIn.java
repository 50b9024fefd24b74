/*
 * Makes the Struts plug-in build the package's own XmlWebApplicationContext and hands that context
 * the plug-in's ActionServlet, so the context can bind Action beans it resolves itself.
 */
package com.zalneno.sca.spring.web.struts;

import org.springframework.beans.BeansException;
import org.springframework.web.context.WebApplicationContext;

public class ContextLoaderPlugIn extends org.springframework.web.struts.ContextLoaderPlugIn{
	public Class getContextClass(){
		return XmlWebApplicationContext.class;
	}	

	protected WebApplicationContext createWebApplicationContext(WebApplicationContext parent) throws BeansException {
		// The cast relies on the superclass creating the context from the class that
		// getContextClass returns.
		XmlWebApplicationContext wac = (XmlWebApplicationContext)super.createWebApplicationContext(parent);
        wac.setServlet(super.getActionServlet());

		return wac;
	}    
}
