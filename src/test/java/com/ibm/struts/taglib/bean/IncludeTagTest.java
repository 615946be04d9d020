/*
 * Checks bean:include's two sources. One is a page path read from the web app; the other is an
 * absolute href fetched over HTTP from a local server. The tag stores what it read in the page
 * attribute named by its id, which is text here. The href test sends three requests to one server,
 * and each request's Cookie header is recorded in order in cookies so the test can check which
 * requests carried the session.
 */
package com.ibm.struts.taglib.bean;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.jsp.JspException;

import org.junit.Test;

import com.ibm.struts.taglib.TagTestSupport;
import com.sun.net.httpserver.HttpServer;

/**
 * bean:include reading a file of the web app and a URL.
 */
public class IncludeTagTest extends TagTestSupport {

	/**
	 * Page and href are both set; each test passes null for the source it does not use.
	 */
	private IncludeTag include(String page, String href) {
		IncludeTag include = new IncludeTag();
		include.setPageContext(pageContext);
		include.setId("text");
		include.setPage(page);
		include.setHref(href);
		return include;
	}

	@Test
	public void pageOfTheWebAppLandsInThePageAttribute() throws Exception {
		include("/hello.txt", null).doStartTag();
		assertEquals("Hello from a file of the web application, read by bean:include.\n",
				pageContext.getAttribute("text"));
	}

	@Test
	public void hrefIsReadAndOnlyThisAppGetsTheSessionCookieWhenTheIdCameFromACookie() throws Exception {
		final List<String> cookies = new ArrayList<String>();
		// Port 0 lets the system choose a free port, which is read back through getAddress.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			// getFirst gives null when a request has no Cookie header, and the later assertNull
			// checks rely on that.
			cookies.add(exchange.getRequestHeaders().getFirst("Cookie"));
			byte[] body = "remote text".getBytes("UTF-8");
			exchange.sendResponseHeaders(200, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		try {
			// The server name, the port and the /ctx path of the request all match this href.
			String href = "http://127.0.0.1:" + server.getAddress().getPort() + "/ctx/remote.txt";
			request.setServerName("127.0.0.1");
			request.setServerPort(server.getAddress().getPort());
			request.setRequestedSessionId("s1");
			request.setRequestedSessionIdFromCookie(true);
			include(null, href).doStartTag();
			assertEquals("remote text", pageContext.getAttribute("text"));
			// The header joins the cookie name JSESSIONID with the requested id s1.
			assertEquals("JSESSIONID=s1", cookies.get(0));

			request.setRequestedSessionIdFromCookie(false);
			request.setRequestedSessionIdFromURL(true);
			include(null, href).doStartTag();
			// When the id came from the URL rather than a cookie, no Cookie header is sent.
			assertNull(cookies.get(1));

			// Another host, seen from a root-context app, gets no session cookie.
			request.setContextPath("");
			request.setServerName("localhost");
			request.setRequestedSessionIdFromCookie(true);
			include(null, href).doStartTag();
			assertNull(cookies.get(2));
		} finally {
			// Stopping the server in finally frees the port even when an assertion fails.
			server.stop(0);
		}
	}

	@Test
	public void missingFileThrows() throws Exception {
		try {
			include("/missing.txt", null).doStartTag();
			fail("no such file");
		} catch (JspException e) {
			// Only the start of the message is fixed by the test; the rest of it is not checked.
			assertTrue(e.getMessage(), e.getMessage().startsWith("Exception opening resource "));
		}
	}
}
