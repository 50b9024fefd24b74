/*
 * The name is the key under which the bean appears in HibernateConfiguration's registry.
 */
package com.zalneno.spring.orm.customentity;

/**
 * An entity declared as a Spring bean, registered by its name.
 */
public class Entity {

	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
