/*
 * Keeps one identity with the container's session. Id, timestamps, attributes and invalidation all
 * act on the real session. Attributes set through the adaptor are therefore visible to every
 * servlet that shares that session, and the reverse also holds. Only the ServletContext handed out
 * differs, so a delegate that reaches its context through the session sees the same sub-context
 * path as it does through its config.
 */
package com.zalneno.sca.web.servlet.adaptor;

import java.util.Enumeration;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionContext;

/**
 * Passes every call to the container's session, but answers getServletContext with the delegate's
 * path-adjusted context.
 */
@SuppressWarnings("deprecation")
public class ContextPathHttpSessionAdaptor implements HttpSession {
	/**
	 * Owns all session state. The adaptor stores nothing of its own.
	 */
	private HttpSession session;

	/**
	 * Handed out unchanged. Returning the container's context instead would show the delegate the
	 * unadjusted context path.
	 */
	private ServletContext servletContext;

	public ContextPathHttpSessionAdaptor(HttpSession session,
			ServletContext servletContext) {
		this.session = session;

		this.servletContext = servletContext;
	}

	public ServletContext getServletContext() {
		return servletContext;
	}

	public long getCreationTime() {
		return session.getCreationTime();
	}

	public String getId() {
		return session.getId();
	}

	public long getLastAccessedTime() {
		return session.getLastAccessedTime();
	}

	public void setMaxInactiveInterval(int interval) {
		session.setMaxInactiveInterval(interval);
	}

	public int getMaxInactiveInterval() {
		return session.getMaxInactiveInterval();
	}

	public HttpSessionContext getSessionContext() {
		return session.getSessionContext();
	}

	public Object getAttribute(String name) {
		return session.getAttribute(name);
	}

	/**
	 * The deprecated value methods forward too, so they behave as the container defines them
	 * relative to the attribute methods.
	 */
	public Object getValue(String name) {
		return session.getValue(name);
	}

	public Enumeration getAttributeNames() {
		return session.getAttributeNames();
	}

	public String[] getValueNames() {
		return session.getValueNames();
	}

	public void setAttribute(String name, Object value) {
		session.setAttribute(name, value);
	}

	public void putValue(String name, Object value) {
		session.putValue(name, value);
	}

	public void removeAttribute(String name) {
		session.removeAttribute(name);
	}

	public void removeValue(String name) {
		session.removeValue(name);
	}

	public void invalidate() {
		session.invalidate();
	}

	public boolean isNew() {
		return session.isNew();
	}
}
