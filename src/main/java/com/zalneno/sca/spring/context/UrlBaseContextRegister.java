/*
 * Keeps a static registry of Spring application contexts keyed by URL prefix and finds the
 * contexts that apply to a path. Each instance adds itself to the registry when its bean factory
 * is post-processed, but only if it has both a URL and an ApplicationContext. setUrl makes the URL
 * end in "/". findApplicationContext collects the contexts registered for the path's parent
 * prefixes, nearest prefix first.
 */
package com.zalneno.sca.spring.context;

import java.util.ArrayList;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import org.springframework.beans.BeansException;
import org.springframework.beans.factory.config.BeanFactoryPostProcessor;
import org.springframework.beans.factory.config.ConfigurableListableBeanFactory;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;

public class UrlBaseContextRegister extends UrlBaseApplicationContext implements ApplicationContextAware,BeanFactoryPostProcessor
{
	/**
	 * Shared by every instance in the class loader. It maps each prefix to its contexts in
	 * registration order.
	 */
	private static TreeMap<String, List<UrlBaseApplicationContext>> applicationContextRegistry = null;
	
	public UrlBaseContextRegister()
	{
		this(null,null);
	}
	
	public UrlBaseContextRegister(String url,ApplicationContext applicationContext)
	{
		super(url,applicationContext);
	}

	/**
	 * For example, "/a/b" is stored as "/a/b/". Null and empty URLs are kept as they are, and
	 * registration then skips them.
	 */
	public void setUrl(String url)
	{
		if (null != url && 0 != url.length() && !url.endsWith("/"))
			url += '/';
		super.setUrl(url);
	}

	public void postProcessBeanFactory(ConfigurableListableBeanFactory beanFactory)throws BeansException
	{
		if (null == getUrl() || 0 == getUrl().length() || null == getApplicationContext())
			return;
		TreeMap<String,List<UrlBaseApplicationContext>> applicationContextRegistry = getApplicationContextRegistry();
		List<UrlBaseApplicationContext> contexts = applicationContextRegistry.get(getUrl());
		if (contexts == null)
		{
			contexts = new ArrayList<UrlBaseApplicationContext>();
			applicationContextRegistry.put(getUrl(), contexts);
		}
		// The contains check stops the same instance from being listed twice when the factory is
		// post-processed again. Different instances can still share one prefix.
		if (!contexts.contains(this))
			contexts.add(this);
	}

	private static TreeMap<String, List<UrlBaseApplicationContext>> getApplicationContextRegistry()
	{
		if (applicationContextRegistry == null)
			applicationContextRegistry = new TreeMap<String, List<UrlBaseApplicationContext>>();
		return applicationContextRegistry;
	}

	/**
	 * Only keys sorted strictly before url are searched. The last one is tested as a prefix, then
	 * url is cut after the '/' that ends its parent ("/a/b/page" gives "/a/b/", "/a/b/" gives
	 * "/a/") and the keys up to the cut are searched ("\0" sorts before any other character). For
	 * "/a/b/page" with keys "/a/" and "/a/b/", the contexts of "/a/b/" come before those of "/a/".
	 */
	private static void findMachedMap(SortedMap<String, List<UrlBaseApplicationContext>> map,String url, ArrayList<UrlBaseApplicationContext> urlBaseContexts)
	{
		if (map.size() > 0)
		{
			String key = map.lastKey();
			if (url.startsWith(key))
			{
				// The lists are read from the full registry, but they are the same list objects as
				// in the submap.
				List<UrlBaseApplicationContext> contexts = applicationContextRegistry.get(key);
				for (UrlBaseApplicationContext applicationContext : contexts)
					urlBaseContexts.add(applicationContext);
				// The next cut starts from the matched key, so any keys between the matched key
				// and the url cannot match.
				url = key;
			}
			if (url.length() > 0)
			{
				// The search starts one character before the end, which skips a trailing '/'. For
				// "/" this gives -1, so the search stops at the root.
				int index = url.lastIndexOf("/", url.length() - 2);
				if (index >= 0)
				{
					url = url.substring(0, index + 1);
					findMachedMap(map.headMap(url + "\0"), url, urlBaseContexts);
				}
			}
		}
	}

	public static UrlBaseApplicationContext[] findApplicationContext(String url)
	{
		// A null or empty url is treated as the root "/".
		if (url == null || url.length() == 0)
			url = "/";
		TreeMap<String, List<UrlBaseApplicationContext>> applicationContextRegistry = getApplicationContextRegistry();
		ArrayList<UrlBaseApplicationContext> urlBaseContexts = new ArrayList<UrlBaseApplicationContext>();
		findMachedMap(applicationContextRegistry.headMap(url), url, urlBaseContexts);
		// Returns a new array, which is empty when no prefix matches.
		return urlBaseContexts.toArray(new UrlBaseApplicationContext[urlBaseContexts.size()]);
	}
}
