/*
 * Checks chtml:html with no portal registered: the tag wraps the printed body, and with locale
 * set, the lang attribute comes from the request's preferred locale, so French gives fr.
 */
package com.ibm.struts.taglib.chtml;

import static org.junit.Assert.assertEquals;

import java.util.Locale;

import org.junit.Test;

import com.ibm.struts.taglib.TagTestSupport;

/**
 * chtml:html outside a portal.
 */
public class HtmlTagTest extends TagTestSupport {

	@Test
	public void writesTheCHtmlElementWithTheBrowsersLanguage() throws Exception {
		request.addPreferredLocale(Locale.FRENCH);
		HtmlTag html = new HtmlTag();
		html.setPageContext(pageContext);
		html.setLocale(true);
		html.doStartTag();
		pageContext.getOut().print("body");
		html.doEndTag();
		assertEquals("<html version=\"C-HTML 1.0\" lang=\"fr\">body</html>", output());
	}
}
