/*
 * Keeps HibernateConfiguration's static entity registry in step with the Spring bean factory.
 * During factory post-processing it adds each Entity bean under its name, unless the name is
 * already taken. It also installs a bean post-processor that removes an entity from the registry
 * when its bean is destroyed. The initialization callbacks return each bean unchanged.
 */
package com.zalneno.sca.spring.orm.hibernate;

import com.zalneno.spring.orm.customentity.Entity;
import com.zalneno.spring.orm.hibernate.cfg.HibernateConfiguration;

import java.util.Iterator;
import java.util.Map;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.beans.factory.config.DestructionAwareBeanPostProcessor;

public class EntityRegister implements BeanFactoryPostProcessor {

	@SuppressWarnings("unchecked")
	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory) throws BeansException {
		// The processor is added before the entities are fetched below. That way the entity beans
		// created by that lookup are already tracked for the destruction callback.
		beanFactory.addBeanPostProcessor(new DestructionAwareBeanPostProcessor() {
			public Object postProcessBeforeInitialization(Object bean, String beanName) {
				return bean;
			}

			public Object postProcessAfterInitialization(Object bean, String beanName) {
				return bean;
			}

			public void postProcessBeforeDestruction(Object bean, String beanName) {
				if (bean instanceof Entity) {
					Map entityRegistry = HibernateConfiguration.getEntityRegistry();
					Entity entity = (Entity) bean;
					// Removal goes by name, but only while this entity is the one that holds
					// that name.
					if (entityRegistry.get(entity.getName()) == entity)
						entityRegistry.remove(entity.getName());
				}
			}
		});

		// Also includes non-singleton definitions. Because allowEagerInit is false, FactoryBeans
		// and lazy beans are not initialized just to check their type. The matching beans are
		// created by this call.
		Map beans = beanFactory.getBeansOfType(Entity.class, true, false);
		Map entityRegistry = HibernateConfiguration.getEntityRegistry();
		Iterator iter = beans.keySet().iterator();
		while (iter.hasNext()) {
			Entity entity = (Entity) beans.get(iter.next());
			// The first entity to claim a name keeps it. Later entities with the same name are not
			// registered, and the identity check on destruction leaves the holder in place.
			if (!entityRegistry.containsKey(entity.getName()))
				entityRegistry.put(entity.getName(), entity);
		}
	}
}
