/*
 * Stand-in for the portal that hosts the web application, a host program that cannot be had
 * here. When the system property "portal" is true it registers itself as the tags'
 * PortletApiUtils, so that they take their portal branches. Its answers are computed from its
 * arguments: a portal URL under the context path, and one constant portlet namespace.
 */
package portal;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.PageContext;

import org.apache.struts.util.RequestUtils;

import com.ibm.portal.struts.common.PortletApiUtils;
import com.ibm.portal.struts.common.PortletURIAttributes;

public class PortalStandIn extends PortletApiUtils implements ServletContextListener {

	// The namespace of the one portlet that this portal shows.
	public static final String NAMESPACE = "portlet1_";

	public void contextInitialized(ServletContextEvent event) {
		if (Boolean.getBoolean("portal")) {
			setUtilsInstance(this);
		}
	}

	public void contextDestroyed(ServletContextEvent event) {
		if (getUtilsInstance() == this) {
			setUtilsInstance(null);
		}
	}

	public String getActionMappingURL(String action, PageContext pageContext) {
		return RequestUtils.getActionMappingURL(action, pageContext);
	}

	public String getStrutsActionParameterName() {
		return "strutsAction";
	}

	public String encodeAction(String strutsAction, HttpServletRequest request) {
		try {
			return URLEncoder.encode(strutsAction, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	public Object createPortletURIWithStrutsURL(HttpServletRequest request, String strutsAction,
			PortletURIAttributes attributes) {
		StringBuffer url = new StringBuffer(request.getContextPath()).append("/portal");
		char separator = '?';
		String[][] parameters = {
				{ "uriType", attributes.getUriType() },
				{ "portletMode", attributes.getPortletMode() },
				{ "windowState", attributes.getWindowState() },
				{ getStrutsActionParameterName(),
						strutsAction == null ? null : encodeAction(strutsAction, request) } };
		for (int i = 0; i < parameters.length; i++) {
			if (parameters[i][1] != null) {
				url.append(separator).append(parameters[i][0]).append('=').append(parameters[i][1]);
				separator = '&';
			}
		}
		return url.toString();
	}

	public String getEncodedBeanName(String beanName, HttpServletRequest request) {
		return NAMESPACE + beanName;
	}
}
