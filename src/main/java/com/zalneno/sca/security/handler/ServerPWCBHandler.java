/*
 * Checks an incoming WS-Security username and password against the AuthenticationProvider held by
 * the SecurityUtil singleton. On success it stores the resulting Authentication in Spring
 * Security's SecurityContextHolder. Every callback must pass in turn. Any exception, from bad
 * credentials or from a missing provider, becomes an UnsupportedCallbackException that names the
 * failing callback. The provider therefore has to be set on SecurityUtil before requests arrive.
 */
package com.zalneno.sca.security.handler;

import com.zalneno.sca.security.util.SecurityUtil;

import java.io.IOException;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.ws.security.WSPasswordCallback;
import org.springframework.security.Authentication;
import org.springframework.security.context.SecurityContextHolder;
import org.springframework.security.providers.AuthenticationProvider;
import org.springframework.security.providers.ProviderNotFoundException;
import org.springframework.security.providers.UsernamePasswordAuthenticationToken;

public class ServerPWCBHandler implements CallbackHandler
{
	private static Log logger = LogFactory.getLog(ServerPWCBHandler.class);

	@Override
	public void handle(Callback[] callbacks) throws IOException,UnsupportedCallbackException
	{
		for (int i = 0; i < callbacks.length; i++)
		{
			if( logger.isDebugEnabled() )
				logger.debug("*** Calling Server User/Passwd Handler....");
			
			WSPasswordCallback pwcb = (WSPasswordCallback) callbacks[i];

			String username = pwcb.getIdentifer();
			// This is the password the client sent, which the provider checks.
			String password = pwcb.getPassword();
			
			try
			{
				createSecureContext(username,password);
				
				if( logger.isDebugEnabled() )
					logger.debug("*** Successful Authentication and Create SecurityContext...");
			}
			catch (Exception e)
			{
				// The original exception is not attached, so every kind of failure reaches the
				// caller with this same message.
				throw new UnsupportedCallbackException(pwcb,"Authentication Failed : UserId - Password mismatch");
			}
		}
	}
	
	/**
	 * Returns normally only when the provider accepts the credentials. Any rejection thrown by the
	 * provider passes up to handle.
	 */
	private static void createSecureContext(Object username, Object password) throws Exception
	{
		if( logger.isDebugEnabled() )
			logger.debug("from client: username=" + username);
		
		// The provider is read again on every call, so one set later takes effect for the
		// following requests.
		AuthenticationProvider provider = SecurityUtil.getInstance().getAuthenticationProvider();
		// If no provider has been set, nothing can be checked, so the caller is refused.
		if( provider != null )
		{
			Authentication auth = provider.authenticate(new UsernamePasswordAuthenticationToken(username,password));
			// With the holder's default thread-local strategy, the Authentication is visible to
			// later code on this same request thread.
			SecurityContextHolder.getContext().setAuthentication(auth);
		}
		else
			throw new ProviderNotFoundException("No AuthenticationProvider has been set on SecurityUtil");
	}
}
