/*
 * Supplies outgoing WS-Security passwords from the "config-authz-securtiy" resource bundle. For
 * each callback it looks for a bundle key ending in "username" whose value equals the callback's
 * identifier. It then reads the matching "password" key and sets that value on the callback. A
 * callback with no matching entry is left without a password.
 */
package com.zalneno.sca.security.handler;

import com.zalneno.sca.security.util.SecurityUtil;

import java.io.IOException;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javax.security.auth.callback.Callback;
import javax.security.auth.callback.CallbackHandler;
import javax.security.auth.callback.UnsupportedCallbackException;

import org.apache.ws.security.WSPasswordCallback;

public class ClientPWCBHandler implements CallbackHandler
{

	private static final String BUNDLE_NAME = "config-authz-securtiy";

	private static final ResourceBundle RESOURCE_BUNDLE = ResourceBundle.getBundle(BUNDLE_NAME);

	@Override
	public void handle(Callback[] callbacks) throws IOException,UnsupportedCallbackException
	{
		for (int i = 0; i < callbacks.length; i++)
		{
			// Each callback is cast to WSPasswordCallback, so any other callback type fails with a
			// ClassCastException.
			WSPasswordCallback pwcb = (WSPasswordCallback) callbacks[i];
			String username = pwcb.getIdentifer();
			String password = null;
			String registNameKey = null;
			String registPasswordKey = null;
			Enumeration e = RESOURCE_BUNDLE.getKeys();
			while (e.hasMoreElements())
			{
				String key = e.nextElement().toString();
				// The suffix check ignores case, but the value must equal the identifier exactly.
				// When two keys carry the same user name, the first one in the bundle's key order
				// wins.
				if( key.toLowerCase().endsWith("username") ) 
				{
					if(SecurityUtil.getSecurityResouceValue(RESOURCE_BUNDLE, key).equals(username))
					{
						registNameKey = key;
						break;
					}
				}
			}
			// The new suffix is always lowercase. For example, the key "svcUserName" leads to
			// "svcpassword".
			if( registNameKey != null )
			{
				// swap the trailing "username" suffix for "password"
				registPasswordKey = registNameKey.substring(0,registNameKey.length() - 8) + "password";
				// If the password key is missing, the lookup gives null and the callback is left
				// unchanged.
				password = SecurityUtil.getSecurityResouceValue(RESOURCE_BUNDLE, registPasswordKey);
			}
			if( password != null )
				pwcb.setPassword(password);
		}
	}
}
