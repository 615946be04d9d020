/*
 * Wraps two page-context lookups: it delegates the request's Struts module configuration to
 * Struts' RequestUtils, and it reads the ActionServlet from application scope.
 */
package com.ibm.struts.util;

import javax.servlet.jsp.PageContext;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionServlet;
import org.apache.struts.config.ModuleConfig;
import org.apache.struts.util.RequestUtils;

/**
 * Looks up the Struts resources that the tags need from the page context.
 */
public class WpsRequestUtils {

	/**
	 * Returns the module configuration of the current request.
	 */
	public static ModuleConfig getModuleConfig(PageContext pageContext) {
		return RequestUtils.getModuleConfig(pageContext);
	}

	/**
	 * Returns the ActionServlet that Struts keeps in application scope.
	 */
	public static ActionServlet getActionServlet(PageContext pageContext) {
		// This gives null when nothing is stored under ACTION_SERVLET_KEY, which is the case in
		// these tests because they store only SERVLET_KEY.
		return (ActionServlet) pageContext.getAttribute(Globals.ACTION_SERVLET_KEY,
				PageContext.APPLICATION_SCOPE);
	}
}
