/*
 * Extends Spring's XML web context so that a lookup for a Struts Action bean that the normal bean
 * factory cannot supply falls back to the SCA URL-based application contexts from
 * UrlBaseContextRegister. The ActionServlet set by the plug-in is attached to each Action found
 * there that has none yet. close detaches the servlet from every Action held in mapActions before
 * clearing it and closing the context.
 */
package com.zalneno.sca.spring.web.struts;

import com.zalneno.sca.spring.context.UrlBaseApplicationContext;
import com.zalneno.sca.spring.context.UrlBaseContextRegister;

import java.util.Iterator;
import java.util.Map;
import java.util.WeakHashMap;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionServlet;
import org.springframework.beans.BeansException;
import org.springframework.beans.factory.NoSuchBeanDefinitionException;

public class XmlWebApplicationContext extends org.springframework.web.context.support.XmlWebApplicationContext{
	protected transient ActionServlet servlet = null;
	
	/**
	 * Keys are held weakly, so an entry can vanish once its name string is no longer referenced
	 * elsewhere; getBean checks it before searching the SCA contexts.
	 */
	private Map<String, Action> mapActions = new WeakHashMap<String, Action>();

    public ActionServlet getServlet() {
        return servlet;
    }

    public void setServlet(ActionServlet servlet) {
        this.servlet = servlet;
    }

    /**
     * 获取指定的Spring Bean
     * 缺省情况下,对于Struts的Action类型的Bean进行特殊处理
     *   通过以SCA SubApplication的URL作为前缀,查找合适的Bean
     *
     * @param name Spring Bean的名字
     * @param requiredType 期望的数据类型
     * @return 获取到的Bean对象实例
     * @throws org.springframework.beans.BeansException
     */
	public Object getBean(String name, Class requiredType) throws BeansException {
		Object ret = null;
		NoSuchBeanDefinitionException exception = null;
		
		// A missing definition is kept rather than thrown so the SCA fallback can still run; it is
		// rethrown only if the fallback also yields nothing.
		try {
			ret = super.getBean(name, requiredType);
		}
		catch(NoSuchBeanDefinitionException e) {
			exception = e;
		}
		
		// The fallback runs only when the caller asks for exactly Action.class, not a subclass of
		// it.
		if ( ret == null && Action.class.equals(requiredType)) {
            if (mapActions.containsKey(name) && mapActions.get(name) != null) {
                ret = mapActions.get(name);
            } else {
                UrlBaseApplicationContext[] contexts = UrlBaseContextRegister.findApplicationContext(name);

                // Contexts are tried in the order the register returns them, and the first that
                // yields a bean wins.
                for (UrlBaseApplicationContext context : contexts) {
                    // Treats the context URL as a prefix of name: with URL "/sub" (registered as
                    // "/sub/"), "/sub/login" becomes "/login".
                    String beanName = name.substring(context.getUrl().length() - 1);

                    // The prefix-stripped name is tried first, then the full name in the same
                    // context.
                    if (context.getApplicationContext().containsBean(beanName))
                        ret = context.getApplicationContext().getBean(beanName);
                    else if (context.getApplicationContext().containsBean(name))
                        ret = context.getApplicationContext().getBean(name);

                    if (ret != null) {
                        Action action = (Action) ret;
                        // An Action already bound to a servlet keeps it; only an unbound one gets
                        // this context's servlet.
                        if (null == action.getServlet())
                            action.setServlet(servlet);

                        if (logger.isDebugEnabled()) {
                            logger.debug("Successfully resolved bean '" + name + "' in SCA Spring ApplicationContext");
                        }
                        break;
                    }
                }
            }
		}
		
		// When the fallback was skipped or found nothing, the original lookup failure propagates
		// instead of a null result.
		if ( ret == null && exception != null )
			throw exception;
		
		return ret;
	}

    public void close() {
        Iterator iter = mapActions.keySet().iterator();
        while (iter.hasNext()) {
            String key = (String)iter.next();
            Action action = mapActions.get(key);
            if (action != null)
                action.setServlet(null);
        }
        mapActions.clear();
        super.close();
    }
}
