/*
 * Checks html:form, html:file and html:cancel with no portal registered, so the output uses plain
 * Struts action URLs and bean names. Every form comes from newForm, whose action /logon maps to
 * logonForm. Nested tags reach their form through setParent. Where a tag also writes script, the
 * test matches its markup only by prefix or substring.
 */
package com.ibm.struts.taglib.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.servlet.jsp.JspException;

import org.apache.struts.Globals;
import org.junit.Test;

import com.ibm.struts.taglib.TagTestSupport;

/**
 * html:form, html:file and html:cancel outside a portal.
 */
public class HtmlTagsTest extends TagTestSupport {

	/**
	 * Starts the form but never ends it, so nested tags can write inside it; the closing tag is
	 * not part of these outputs.
	 */
	private FormTag startForm(boolean validate) throws JspException {
		FormTag form = newForm();
		form.setValidate(validate);
		form.doStartTag();
		return form;
	}

	@Test
	public void formWritesTheFormWithItsTokenAndFocusScript() throws Exception {
		// A token in the session makes the form write a hidden token field right after its start
		// tag.
		request.getSession().setAttribute(Globals.TRANSACTION_TOKEN_KEY, "abc123");
		FormTag form = newForm();
		form.setValidate(true);
		form.setFocus("username");
		form.setFocusIndex("2");
		form.setFocusTimeout("500");
		form.doStartTag();
		form.doEndTag();

		String page = output();
		// The method defaults to post, and the action is the context path plus /logon.do.
		assertTrue(page, page.startsWith("<form name=\"logonForm\" method=\"post\" action=\"/ctx/logon.do\""
				+ " onsubmit=\"return validatelogonForm(this);\">"
				+ "<input type=\"hidden\" name=\"org.apache.struts.taglib.html.TOKEN\" value=\"abc123\">"
				+ "</form>"));
		assertTrue(page, page.contains("function setFocus () {"));
		assertTrue(page, page.contains("var focusControl = document.forms[\"logonForm\"].elements[\"username\"];"));
		// With focusIndex 2, the script focuses the element at index 2 of the controls named
		// username.
		assertTrue(page, page.contains("focusControl[2].focus();"));
		// focusTimeout 500 delays the focus call by 500 milliseconds through setTimeout.
		assertTrue(page, page.contains("setTimeout (setFocus, 500);"));
	}

	@Test
	public void formWithoutMarkupWritesNothing() throws Exception {
		FormTag form = newForm();
		form.setFocus("username");
		form.setGenerateMarkup(false);
		form.doStartTag();
		form.doEndTag();
		// With generateMarkup false, neither the form nor the focus script is written, even though
		// focus is set.
		assertEquals("", output());
	}

	@Test
	public void formLookupRejectsAnUnmappedActionAndANameWithoutType() throws Exception {
		FormTag form = newForm();
		form.setAction("/missing");
		try {
			form.doStartTag();
			fail("no mapping for /missing");
		} catch (JspException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("/missing"));
		}

		// The same tag is started again with new attributes after the first failure.
		form.setAction("/logon");
		// Naming a bean with no type is rejected even though /logon is mapped.
		form.setName("otherForm");
		try {
			form.doStartTag();
			fail("a name without a type");
		} catch (JspException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("type"));
		}
	}

	@Test
	public void fileWritesDirAfterTheStyles() throws Exception {
		FormTag form = startForm(false);
		FileTag file = new FileTag();
		file.setPageContext(pageContext);
		file.setParent(form);
		file.setProperty("upload");
		file.setStyleClass("wide");
		file.setDir("rtl");
		file.doStartTag();
		file.doEndTag();
		// The order is fixed: the class attribute is written before dir.
		assertTrue(output(), output().contains(" class=\"wide\" dir=\"rtl\""));
	}

	@Test
	public void cancelInAValidatingFormSetsTheFormsFlag() throws Exception {
		FormTag form = startForm(true);
		CancelTag cancel = new CancelTag();
		cancel.setPageContext(pageContext);
		cancel.setParent(form);
		cancel.doStartTag();
		cancel.doEndTag();
		// In a validating form, the flag is b plus the bean name with its first letter
		// upper-cased, written without a semicolon.
		assertTrue(output(), output().contains("<input type=\"submit\" name=\"org.apache.struts.taglib.html.CANCEL\""
				+ " value=\"Cancel\" onclick=\"bLogonFormCancel=true\">"));
	}

	@Test
	public void cancelOutsideAFormSetsTheGenericFlag() throws Exception {
		CancelTag cancel = new CancelTag();
		cancel.setPageContext(pageContext);
		cancel.doStartTag();
		cancel.doEndTag();
		// With no parent form, the flag is the generic bCancel, and this one ends with a
		// semicolon.
		assertEquals("<input type=\"submit\" name=\"org.apache.struts.taglib.html.CANCEL\""
				+ " value=\"Cancel\" onclick=\"bCancel=true;\">", output());
	}
}
