/*
 * Resolves JSF EL variable names against URL-scoped Spring contexts before falling back to the
 * standard Spring JSF resolver. The lookup path is the active Web Flow's id while a flow is
 * running, and otherwise the JSF view id. The first matching context that holds the bean supplies
 * it.
 */
package com.zalneno.sca.spring.web.faces;

import com.zalneno.sca.spring.context.UrlBaseApplicationContext;
import com.zalneno.sca.spring.context.UrlBaseContextRegister;

import javax.faces.context.FacesContext;
import javax.faces.el.VariableResolver;

import org.springframework.webflow.execution.RequestContext;
import org.springframework.webflow.execution.RequestContextHolder;

public class DelegatingVariableResolver extends org.springframework.web.jsf.DelegatingVariableResolver
{
	public DelegatingVariableResolver(VariableResolver originalVariableResolver)
	{
		super(originalVariableResolver);
	}

	@Override
	protected Object resolveSpringBean(FacesContext facesContext, String name)
	{
		RequestContext swfRequestContext = RequestContextHolder.getRequestContext();
		String path;
		if (null != swfRequestContext && null != swfRequestContext.getActiveFlow())
			path = swfRequestContext.getActiveFlow().getId();
		else
			path = facesContext.getViewRoot().getViewId();
		// Makes the path absolute so it can be compared with the registry's prefixes. For example,
		// the flow id "orders" is looked up as "/orders".
		if (path== null) path= "/";
		else if (!path.startsWith("/")) path = "/" + path;
		UrlBaseApplicationContext[] contexts = UrlBaseContextRegister.findApplicationContext(path);
		// The contexts come nearest prefix first, so a bean in a deeper context hides a bean of
		// the same name in a parent prefix.
		for (UrlBaseApplicationContext applicationContext : contexts)
		{
			if (applicationContext.getApplicationContext().containsBean(name))
			{
				if (logger.isDebugEnabled())
					logger.debug("Successfully resolved variable '" + name + "' in SCA Spring ApplicationContext");
				return applicationContext.getApplicationContext().getBean(name);
			}
		}
		// When no URL-scoped context has the name, resolution falls back to the base class's
		// lookup.
		return super.resolveSpringBean(facesContext, name);
	}
}
