/*
 * Keeps one portal service object in a static field, so a tag can call getUtilsInstance and treat
 * null as running outside a portal and a value as running inside one. The abstract methods hold
 * the portal-specific work: building a portlet URI around a Struts action, naming and encoding the
 * request parameter that carries the action, and making bean names unique per portlet.
 */
package com.ibm.portal.struts.common;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

/**
 * The portal's services to the tags. The portal registers an instance with
 * setUtilsInstance; outside a portal there is none and getUtilsInstance returns null.
 */
public abstract class PortletApiUtils {

	// The instance registered by the portal, null outside a portal.
	private static PortletApiUtils utilsInstance = null;

	/**
	 * Returns the instance registered by the portal, or null outside a portal.
	 */
	public static PortletApiUtils getUtilsInstance() {
		return utilsInstance;
	}

	/**
	 * Registers the portal's instance; null unregisters it.
	 */
	public static void setUtilsInstance(PortletApiUtils instance) {
		// There is one field per class loader, and the last call wins; tests set it before each
		// portal case and clear it afterwards.
		utilsInstance = instance;
	}

	/**
	 * Returns the Struts URL of the given action.
	 */
	public abstract String getActionMappingURL(String action, PageContext pageContext);

	/**
	 * Creates the portlet URI that carries the given Struts action, or none when it is null.
	 */
	public abstract Object createPortletURIWithStrutsURL(HttpServletRequest request,
			String strutsAction, PortletURIAttributes attributes);

	/**
	 * Encodes the Struts action for a request parameter.
	 */
	public abstract String encodeAction(String strutsAction, HttpServletRequest request);

	/**
	 * Returns the name of the request parameter that holds the Struts action.
	 */
	public abstract String getStrutsActionParameterName();

	/**
	 * Returns the bean name made unique to this portlet.
	 */
	public abstract String getEncodedBeanName(String beanName, HttpServletRequest request);
}
