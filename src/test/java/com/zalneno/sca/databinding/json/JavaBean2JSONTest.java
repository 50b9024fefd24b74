/*
 * Checks that Tuscany's default transformer registry finds a transformer from java:complexType to
 * JSON, and that the result is pure JSON: the bean's properties without a javaClass hint.
 */
package com.zalneno.sca.databinding.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.zalneno.json.util.JSONUtilsTest.Item;

import org.apache.tuscany.sca.databinding.DefaultTransformerExtensionPoint;
import org.apache.tuscany.sca.databinding.PullTransformer;
import org.json.JSONObject;
import org.junit.Test;

public class JavaBean2JSONTest {

	@Test
	@SuppressWarnings("unchecked")
	public void tuscanyFindsTheTransformer() throws Exception {
		PullTransformer<Object, Object> transformer = (PullTransformer<Object, Object>) new DefaultTransformerExtensionPoint()
				.getTransformer("java:complexType", "JSON");
		// The transformation context is passed as null, so the transformer must not need one for a
		// simple bean.
		JSONObject json = (JSONObject) transformer.transform(new Item("pen"), null);
		assertEquals("pen", json.get("name"));
		assertFalse(json.has("javaClass"));
	}
}
