/*
 * Renders a Cancel submit button, building the markup itself instead of calling the inherited
 * end-tag rendering. Inside an enclosing FormTag whose validate flag is set, the button's onclick
 * sets a cancel flag named after that form's encoded bean name. Otherwise, when no onclick handler
 * was rendered, a generic bCancel flag is set instead.
 */
package com.ibm.struts.taglib.html;

import javax.servlet.jsp.JspException;

import org.apache.struts.util.ResponseUtils;

/**
 * Tag for input fields of type submit.
 *
 */

public class CancelTag

												extends org.apache.struts.taglib.html.CancelTag {

												
												// Renders a submit button whose onclick handler sets the cancel flag
												// of the enclosing validating form.
												public int doEndTag() throws JspException {
													
													FormTag formTag = (FormTag)findAncestorWithClass(this, FormTag.class);
													if ( formTag!=null && formTag.getValidate() ) {
														String encodedBeanName = formTag.getEncodedBeanName();
														// Example: encoded bean name "loginForm" gives
														// "bLoginFormCancel". The encoded name must be
														// non-empty, because substring(0,1) throws on an
														// empty string.
														String cancelVarName = "b" + encodedBeanName.substring(0,1).toUpperCase()
																				+ encodedBeanName.substring(1) + "Cancel";
																		
														// This must come before rendering, because
														// prepareEventHandlers emits the onclick set here,
														// and that is what makes the check below skip the
														// default handler.
														setOnclick( cancelVarName + "=true" );
													}

													/************************************************************
													* vvvvvvvvvv Replacement for super.doEndTag() vvvvvvvvvv  
													************************************************************/
													// Render this element
													String value = this.value;
													if (value == null)
														if (text != null)
														value = text;
													// The label falls back from value to text, then to
													// "Cancel" when both are null or blank; for example,
													// a value of "  " renders as "Cancel".
													if (( value == null) || (value.trim().length() < 1) )
														value = "Cancel";

													StringBuffer results = new StringBuffer();

													results.append("<input type=\"submit\"");
													results.append(" name=\"");
													results.append(property);
													results.append("\"");
													if (accesskey != null) {
														results.append(" accesskey=\"");
														results.append(accesskey);
														results.append("\"");
													}
													if (tabindex != null) {
														results.append(" tabindex=\"");
														results.append(tabindex);
														results.append("\"");
													}
													results.append(" value=\"");
													results.append(value);
													results.append("\"");
													results.append(prepareEventHandlers());
													results.append(prepareStyles());
													
													String rendered = results.toString();
													// The test searches the whole rendered string, so
													// "onclick=" appearing anywhere, including inside
													// the value, also suppresses the default bCancel
													// handler.
													if ( rendered.indexOf("onclick=")==-1 )
														results.append(" onclick=\"bCancel=true;\"");
													
													// The element is closed in whatever form the base
													// tag chooses for the page.
													results.append(getElementClose());

													ResponseUtils.write(pageContext, results.toString());
													/***********************************************************
													* ^^^^^^^^^^^^^^^ End of Replacement ^^^^^^^^^^^^ 
													***********************************************************/

													// Continue processing this page
													return (EVAL_PAGE);

												}

											    /**
											     * Release all allocated resources.
											     */
											    public void release() {

											        super.release();

											    }
}
