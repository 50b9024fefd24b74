/*
 * Instances are what UrlBaseContextRegister.findApplicationContext returns, one for each
 * registered prefix that matches a request path.
 */
package com.zalneno.sca.spring.context;

import org.springframework.context.ApplicationContext;

/**
 * A Spring application context together with the URL prefix it serves.
 */
public class UrlBaseApplicationContext
{
	/**
	 * Kept exactly as passed in. This class adds no slash or case normalisation of its own.
	 */
	private String url;
	
	private ApplicationContext applicationContext;
	
	public UrlBaseApplicationContext(String url,ApplicationContext applicationContext)
	{
		this.url = url;
		this.applicationContext = applicationContext;
	}

	public String getUrl()
	{
		return url;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public ApplicationContext getApplicationContext()
	{
		return applicationContext;
	}

	public void setApplicationContext(ApplicationContext applicationContext)
	{
		this.applicationContext = applicationContext;
	}
}
