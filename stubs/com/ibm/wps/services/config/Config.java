/*
 * Stand-in for the portal's configuration service, which cannot be had outside the portal.
 * It gives the portal's session cookie name from the system property portal.session.cookie,
 * or null when that is unset.
 */
package com.ibm.wps.services.config;

public class Config {

	public static final String PORTAL_SESSION_COOKIE_NAME = System.getProperty("portal.session.cookie");
}
