/*
 * Holds one AuthenticationProvider in a lazily created singleton, which the server password
 * handler reads on every authentication. It also offers a resource-bundle lookup that returns null
 * for missing keys.
 */
package com.zalneno.sca.security.util;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.springframework.security.providers.AuthenticationProvider;

public class SecurityUtil
{
	private AuthenticationProvider authenticationProvider;
	
	private static SecurityUtil instance = null;
	
	private SecurityUtil()
	{
		
	}

	/**
	 * Turns MissingResourceException into null, so callers check for null instead of catching the
	 * exception.
	 */
	public static String getSecurityResouceValue(ResourceBundle RESOURCE_BUNDLE,String key)
	{
		try
		{
			return RESOURCE_BUNDLE.getString(key);
		}
		catch (MissingResourceException e)
		{
			return null;
		}
	}
	
	public static SecurityUtil getInstance()
	{
		if (instance == null)
			instance = new SecurityUtil();
		return instance;
	}
	
	public AuthenticationProvider getAuthenticationProvider()
	{
		return authenticationProvider;
	}
	
	/**
	 * Must be called before the first authentication, or the server handler rejects every caller.
	 */
	public void setAuthenticationProvider(AuthenticationProvider authenticationProvider)
	{
		this.authenticationProvider = authenticationProvider;
	}
}
