/*
 * Builds a fresh mock container before every test, so that state such as the session and the
 * output never carries over between tests. The page context ties the servlet context, the request
 * and the response together. Everything a tag prints through pageContext.getOut() ends up in the
 * response buffer that output() reads.
 */
package com.ibm.struts.taglib;

import org.apache.struts.Globals;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.DynaActionForm;
import org.apache.struts.config.FormBeanConfig;
import org.apache.struts.config.FormPropertyConfig;
import org.apache.struts.config.impl.ModuleConfigImpl;
import org.junit.Before;
import org.springframework.core.io.FileSystemResourceLoader;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockPageContext;
import org.springframework.mock.web.MockServletContext;

import com.ibm.struts.taglib.html.FormTag;

/**
 * The JSP container's part for the tag tests: a web app with context path /ctx whose Struts
 * module has the form bean logonForm (username, upload) and the action /logon, mapped to *.do, as in example/.
 */
public abstract class TagTestSupport {

	protected MockServletContext servletContext;
	protected MockHttpServletRequest request;
	protected MockHttpServletResponse response;
	protected MockPageContext pageContext;

	@Before
	public void setUpContainer() {
		// Resources such as /hello.txt are read from the folder example, which the file system
		// loader resolves against the working directory.
		servletContext = new MockServletContext("example", new FileSystemResourceLoader());
		// SERVLET_KEY holds the Struts servlet's URL pattern; with *.do, the action /logon becomes
		// /ctx/logon.do.
		servletContext.setAttribute(Globals.SERVLET_KEY, "*.do");

		// The empty prefix makes this the default module.
		ModuleConfigImpl moduleConfig = new ModuleConfigImpl("");
		FormBeanConfig formBean = new FormBeanConfig();
		formBean.setName("logonForm");
		// With DynaActionForm, the bean's properties come from the property configurations below.
		formBean.setType(DynaActionForm.class.getName());
		formBean.addFormPropertyConfig(new FormPropertyConfig("username", "java.lang.String", null));
		formBean.addFormPropertyConfig(new FormPropertyConfig("upload", "org.apache.struts.upload.FormFile", null));
		moduleConfig.addFormBeanConfig(formBean);
		ActionMapping logon = new ActionMapping();
		logon.setPath("/logon");
		// The name links the mapping to the form bean; this is how the form tag arrives at
		// logonForm for /logon.
		logon.setName("logonForm");
		logon.setScope("request");
		moduleConfig.addActionConfig(logon);

		request = new MockHttpServletRequest(servletContext);
		request.setContextPath("/ctx");
		// Under MODULE_KEY, the module is what WpsRequestUtils.getModuleConfig finds for this
		// request.
		request.setAttribute(Globals.MODULE_KEY, moduleConfig);
		response = new MockHttpServletResponse();
		pageContext = new MockPageContext(servletContext, request, response);
	}

	/** An html:form for the action /logon on this page, not yet started. */
	protected FormTag newForm() {
		FormTag form = new FormTag();
		form.setPageContext(pageContext);
		form.setAction("/logon");
		return form;
	}

	/** What the tags have written to the page. */
	protected String output() throws Exception {
		// Text still held in the JspWriter's buffer would be missing from the response without
		// this flush.
		pageContext.getOut().flush();
		return response.getContentAsString();
	}
}
