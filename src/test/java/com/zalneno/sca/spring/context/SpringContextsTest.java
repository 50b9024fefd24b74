/*
 * Builds small Spring contexts from inline XML to check two beans that react to the context
 * lifecycle. UrlBaseContextRegister records each context under its URL, so lookups by request path
 * return the matching contexts. EntityRegister puts Entity beans into HibernateConfiguration's
 * registry and removes them when the context closes. Both registries are static, so registrations
 * from one test remain visible to the next.
 */
package com.zalneno.sca.spring.context;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.zalneno.spring.orm.hibernate.cfg.HibernateConfiguration;

import java.util.Map;

import org.junit.Test;
import org.springframework.beans.factory.xml.XmlBeanDefinitionReader;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.core.io.ByteArrayResource;

public class SpringContextsTest {

	private static GenericApplicationContext context(String beans) {
		GenericApplicationContext context = new GenericApplicationContext();
		new XmlBeanDefinitionReader(context).loadBeanDefinitions(new ByteArrayResource(("<beans xmlns='http://www.springframework.org/schema/beans'"
				+ " xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xsi:schemaLocation='http://www.springframework.org/schema/beans"
				+ " http://www.springframework.org/schema/beans/spring-beans-2.5.xsd'>" + beans + "</beans>").getBytes()));
		// refresh creates the singleton beans, so registration has happened by the time this
		// returns.
		context.refresh();
		return context;
	}

	private static GenericApplicationContext registered(String url) {
		// Each call builds a new context that holds only the register bean, configured with the
		// given URL.
		return context("<bean class='com.zalneno.sca.spring.context.UrlBaseContextRegister'><property name='url' value='" + url + "'/></bean>");
	}

	@Test
	public void contextsAreFoundByLongestUrlPrefixFirst() {
		GenericApplicationContext a = registered("/a");
		GenericApplicationContext ab = registered("/a/b");
		// For "/a/b/page", both "/a/b" and "/a" match. The longer prefix comes first, and its
		// stored URL gains a trailing slash.
		UrlBaseApplicationContext[] found = UrlBaseContextRegister.findApplicationContext("/a/b/page");
		assertEquals(2, found.length);
		assertSame(ab, found[0].getApplicationContext());
		assertEquals("/a/b/", found[0].getUrl());
		assertSame(a, found[1].getApplicationContext());
		assertEquals(0, UrlBaseContextRegister.findApplicationContext("/c/page").length);
		// Only "/a" is a prefix of this path.
		found = UrlBaseContextRegister.findApplicationContext("/a/c/page");
		assertEquals(1, found.length);
		assertSame(a, found[0].getApplicationContext());
		// A root registration matches paths that no other prefix covers.
		GenericApplicationContext root = registered("/");
		assertSame(root, UrlBaseContextRegister.findApplicationContext("/c/page")[0].getApplicationContext());
	}

	@Test
	public void entitiesAreRegisteredUntilTheirContextCloses() {
		GenericApplicationContext context = context("<bean class='com.zalneno.sca.spring.orm.hibernate.EntityRegister'/>"
				+ "<bean id='order' class='com.zalneno.spring.orm.customentity.Entity'><property name='name' value='Order'/></bean>"
				+ "<bean id='customer' class='com.zalneno.spring.orm.customentity.Entity'><property name='name' value='Customer'/></bean>");
		// The same shared map is returned here and after close, so the later checks see the
		// removals.
		Map registry = HibernateConfiguration.getEntityRegistry();
		assertSame(context.getBean("order"), registry.get("Order"));
		assertSame(context.getBean("customer"), registry.get("Customer"));
		// Closing the context removes the entries. The map object itself stays the same.
		context.close();
		assertFalse(registry.containsKey("Order"));
		assertFalse(registry.containsKey("Customer"));
	}
}
