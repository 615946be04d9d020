/*
 * Holds three optional URI settings as mutable strings that stay null until set. In PortalStandIn,
 * any null setting is left out of the generated URI.
 */
package com.ibm.portal.struts.common;

/**
 * Describes the portlet URI to generate: its type, window state and portlet mode.
 */
public class PortletURIAttributes {

	// "standard", "portlet" or "interwork"
	protected String uriType = null;

	/**
	 * Null means the URI names no window state.
	 */
	protected String windowState = null;

	protected String portletMode = null;

	public String getUriType() {
		return uriType;
	}

	public void setUriType(String uriType) {
		this.uriType = uriType;
	}

	public String getWindowState() {
		return windowState;
	}

	public void setWindowState(String windowState) {
		this.windowState = windowState;
	}

	public String getPortletMode() {
		return portletMode;
	}

	public void setPortletMode(String portletMode) {
		this.portletMode = portletMode;
	}
}
