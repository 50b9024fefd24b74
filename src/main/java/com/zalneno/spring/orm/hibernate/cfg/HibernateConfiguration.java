/*
 * Creates the map on the first call and hands the same mutable HashMap to every later caller.
 * Additions and removals by any holder are therefore seen by all.
 */
package com.zalneno.spring.orm.hibernate.cfg;

import com.zalneno.spring.orm.customentity.Entity;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the process-wide registry from entity name to Entity.
 */
public class HibernateConfiguration {

	private static Map<String, Entity> entityRegistry = null;

	public static Map<String, Entity> getEntityRegistry() {
		if (entityRegistry == null)
			entityRegistry = new HashMap<String, Entity>();
		return entityRegistry;
	}
}
