/*
 * Context-path servlet adaptor that registers itself in the shared ServletHost under each URL
 * pattern in its "patterns" init parameter and keeps the "excludings" patterns that ServletHost
 * consults to pass it over. Both kinds of pattern treat a trailing asterisk as a prefix match and
 * a leading one as a suffix match. destroy unregisters its patterns again.
 */
package com.zalneno.sca.web.servlet;

import com.zalneno.sca.web.servlet.adaptor.ContextPathServletAdaptor;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import org.springframework.util.StringUtils;

public class MappingServlet extends ContextPathServletAdaptor {

	private static final long serialVersionUID = 1L;

	private List<String> patterns = new ArrayList<String>();
	
	private List<String> excludings = new ArrayList<String>();
	
	public boolean isExcluding(String url) {
		for(String uri : excludings) {
			if(uri.endsWith("*")) {
				uri = uri.substring(0, uri.length()-1);
				if(url.startsWith(uri))
					return true;
			} else if(uri.startsWith("*")) {
				uri = uri.substring(1);
				if(url.endsWith(uri))
					return true;
			}
		}
		return false;
	}
	
	/**
	 * 初始化servlet, 根据servlet init-param中的patterns和excludings配置添加mapping和排除条件
	 */
	@Override
	public void init(ServletConfig config) throws ServletException {
		// super.init sets up the delegate first, so registration happens only if that succeeds.
		super.init(config);
		
		// A missing parameter gives an empty array; each comma-separated item is trimmed, and
		// blank or repeated items are skipped.
		String[] vals = StringUtils.commaDelimitedListToStringArray(super.getInitParameter("patterns"));
		for(String pattern : vals) {
			pattern = StringUtils.trimWhitespace(pattern);
			if(null != pattern && pattern.length()>0 && !patterns.contains(pattern)) {
				patterns.add(pattern);

				// A pattern already held by another MappingServlet is overwritten in the host.
				ServletHost.getInstance().addServletMapping(pattern, this);
			}
		}
		
		vals = StringUtils.commaDelimitedListToStringArray(super.getInitParameter("excludings"));
		for(String excluding : vals) {
			excluding = StringUtils.trimWhitespace(excluding);
			if(null != excluding && excluding.length()>0 && !excludings.contains(excluding)) {
				excludings.add(excluding);
			}
		}
	}

	/**
	 * 清除所有映射路径
	 */
	@Override
	public void destroy() {
		// Removes only this servlet's patterns from the shared host, and puts back a pattern that
		// another servlet has taken over since; exclusions are left as they are.
		for(String pattern : patterns) {
			MappingServlet servlet = ServletHost.getInstance().removeServletMapping(pattern);
			if(servlet != null && servlet != this)
				ServletHost.getInstance().addServletMapping(pattern, servlet);
		}
		
		patterns.clear();
	}
}
