/*
 * Exercises the WS-Security password callback handlers end to end. The client handler supplies a
 * password per user, and a username token carrying it is built into a SOAP envelope. WSS4J then
 * processes that header with the server handler. The server side authenticates through the
 * provider set on SecurityUtil, so the test swaps providers between steps and checks the resulting
 * Spring Security context.
 */
package com.zalneno.sca.security.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.zalneno.sca.security.util.SecurityUtil;

import java.io.StringReader;
import java.util.Properties;

import javax.security.auth.callback.Callback;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.ws.security.WSConstants;
import org.apache.ws.security.WSPasswordCallback;
import org.apache.ws.security.WSSecurityEngine;
import org.apache.ws.security.WSSecurityException;
import org.apache.ws.security.message.WSSecHeader;
import org.apache.ws.security.message.WSSecUsernameToken;
import org.junit.Test;
import org.springframework.security.context.SecurityContextHolder;
import org.springframework.security.providers.dao.DaoAuthenticationProvider;
import org.springframework.security.userdetails.memory.InMemoryDaoImpl;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

public class PWCBHandlersTest {

	private static String clientPassword(String user) throws Exception {
		// USERNAME_TOKEN asks the handler for the password of an outgoing token, and the handler
		// writes it back onto the callback.
		WSPasswordCallback callback = new WSPasswordCallback(user, WSPasswordCallback.USERNAME_TOKEN);
		new ClientPWCBHandler().handle(new Callback[] { callback });
		return callback.getPassword();
	}

	private static void receive(String user, String password) throws Exception {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		factory.setNamespaceAware(true);
		Document doc = factory.newDocumentBuilder().parse(new InputSource(new StringReader(
				"<s:Envelope xmlns:s='http://schemas.xmlsoap.org/soap/envelope/'><s:Header/><s:Body/></s:Envelope>")));
		WSSecHeader header = new WSSecHeader();
		header.insertSecurityHeader(doc);
		WSSecUsernameToken token = new WSSecUsernameToken();
		// A plain-text password lets the server side check the actual password instead of a
		// digest.
		token.setPasswordType(WSConstants.PASSWORD_TEXT);
		token.setUserInfo(user, password);
		token.build(doc, header);
		// Only a username token is processed, so no crypto or decryption handler is supplied.
		new WSSecurityEngine().processSecurityHeader(doc, null, new ServerPWCBHandler(), null);
	}

	@Test
	public void usernameTokenFromClientIsAuthenticatedOnServer() throws Exception {
		// An unknown user gets a null password, not an exception.
		assertNull(clientPassword("nobody"));
		String password = clientPassword("scaclient");
		assertEquals("changeit", password);
		// With no provider set, processing must fail instead of accepting the token.
		SecurityUtil.getInstance().setAuthenticationProvider(null);
		try {
			receive("scaclient", "anything");
			fail("a password was accepted with no provider to check it");
		}
		catch (WSSecurityException expected) {
		}

		Properties users = new Properties();
		// InMemoryDaoImpl reads each value as a password followed by comma-separated authorities.
		users.setProperty("scaclient", "changeit,ROLE_USER");
		InMemoryDaoImpl dao = new InMemoryDaoImpl();
		dao.setUserProperties(users);
		DaoAuthenticationProvider provider = new DaoAuthenticationProvider();
		provider.setUserDetailsService(dao);
		SecurityUtil.getInstance().setAuthenticationProvider(provider);

		receive("scaclient", password);
		assertEquals("scaclient", SecurityContextHolder.getContext().getAuthentication().getName());

		// Cleared first, so the final null check proves the failed login set no authentication.
		SecurityContextHolder.clearContext();
		try {
			receive("scaclient", "wrong");
			fail("a wrong password was accepted");
		}
		catch (WSSecurityException expected) {
		}
		assertNull(SecurityContextHolder.getContext().getAuthentication());
	}
}
