/*
 * Registers PortalStandIn before each test and clears it after each one, so the tags find a portal
 * and take their portal branches. Each test drives the tags the way a JSP container would:
 * setPageContext, then setParent, then doStartTag and doEndTag, and then it reads the written
 * text. The expected strings follow from PortalStandIn: bean names get the prefix portlet1_, and
 * actions become /ctx/portal URLs.
 */
package com.ibm.struts.taglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.ibm.portal.struts.common.PortletApiUtils;
import com.ibm.struts.taglib.chtml.HtmlTag;
import com.ibm.struts.taglib.html.CancelTag;
import com.ibm.struts.taglib.html.FormTag;

import portal.PortalStandIn;

/**
 * The tags' portal branches, with the portal's stand-in registered.
 */
public class PortalTest extends TagTestSupport {

	@Before
	public void enterPortal() {
		PortletApiUtils.setUtilsInstance(new PortalStandIn());
	}

	@After
	public void leavePortal() {
		// Without this reset the static instance would stay set, and later non-portal tests would
		// take portal branches.
		PortletApiUtils.setUtilsInstance(null);
	}

	private FormTag form(String method) {
		FormTag form = newForm();
		form.setMethod(method);
		form.setValidate(true);
		return form;
	}

	@Test
	public void postFormTargetsThePortalWithTheStrutsActionAndNamespacedBean() throws Exception {
		FormTag form = form("post");
		form.setPortletMode("view");
		form.doStartTag();
		CancelTag cancel = new CancelTag();
		cancel.setPageContext(pageContext);
		cancel.setParent(form);
		cancel.doStartTag();
		cancel.doEndTag();
		form.doEndTag();

		String page = output();
		// For a post form, /ctx/logon.do is URL-encoded into the action URL as %2Fctx%2Flogon.do.
		// windowState is unset, so it is skipped, and the validate function takes the namespaced
		// bean name.
		assertTrue(page, page.startsWith("<form name=\"portlet1_logonForm\" method=\"post\""
				+ " action=\"/ctx/portal?uriType=standard&portletMode=view&strutsAction=%2Fctx%2Flogon.do\""
				+ " onsubmit=\"return validateportlet1_logonForm(this);\">"));
		// The cancel flag upper-cases the first letter of the namespaced bean name:
		// portlet1_logonForm becomes bPortlet1_logonFormCancel.
		assertTrue(page, page.contains(" onclick=\"bPortlet1_logonFormCancel=true\">"));
	}

	@Test
	public void getFormCarriesTheStrutsActionInAHiddenField() throws Exception {
		FormTag form = form("get");
		form.doStartTag();
		form.doEndTag();

		String page = output();
		// In a get form the URL carries only uriType, and the encoded action appears in a hidden
		// field just before </form>.
		assertTrue(page, page.startsWith("<form name=\"portlet1_logonForm\" method=\"get\""
				+ " action=\"/ctx/portal?uriType=standard\""));
		assertTrue(page, page.endsWith(
				"<input type=\"hidden\" name=\"strutsAction\" value=\"%2Fctx%2Flogon.do\">\n</form>"));
	}

	@Test
	public void chtmlWritesNoHtmlElement() throws Exception {
		HtmlTag html = new HtmlTag();
		html.setPageContext(pageContext);
		html.doStartTag();
		html.doEndTag();
		// Inside the portal, chtml:html writes neither a start element nor an end element.
		assertEquals("", output());
	}
}
