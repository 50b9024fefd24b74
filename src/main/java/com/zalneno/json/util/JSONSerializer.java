/*
 * Reaches the inherited private lookup by reflection on every call, so the answer always matches
 * what jabsorb's own marshalling would choose for the same pair of classes.
 */
package com.zalneno.json.util;

import java.lang.reflect.Method;

import org.jabsorb.serializer.Serializer;

/**
 * jabsorb's JSONSerializer, with its serializer lookup made public so JSONUtils can branch on the
 * serializer that marshall and unmarshall would use for a class.
 */
public class JSONSerializer extends org.jabsorb.JSONSerializer {

	private static final long serialVersionUID = 1L;

	/**
	 * Returns the serializer that jabsorb's own (private) lookup picks for the Java class and the
	 * JSON class, or null when none can handle them.
	 */
	public Serializer getSerializer(Class<?> clazz, Class<?> jsoClazz) {
		try {
			// The lookup is looked up on the jabsorb parent class, because getDeclaredMethod does
			// not search superclasses and this subclass declares its own getSerializer.
			Method method = org.jabsorb.JSONSerializer.class.getDeclaredMethod("getSerializer", Class.class, Class.class);
			method.setAccessible(true);
			return (Serializer) method.invoke(this, clazz, jsoClazz);
		}
		catch (Exception e) {
			// Reflection failures, and any exception thrown inside the lookup, surface unchecked.
			throw new RuntimeException(e);
		}
	}
}
