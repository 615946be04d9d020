package com.ibm.struts.taglib.chtml;

import com.ibm.portal.struts.common.PortletApiUtils;

import java.util.Locale;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

import org.apache.struts.Globals;
import org.apache.struts.util.MessageResources;
import org.apache.struts.util.ResponseUtils;

/**
 * Custom tag implementation to provide C-HTML specific behavior
 *
 */


public class HtmlTag

													extends TagSupport {


    // ----------------------------------------------------- Class Variables


    /**
     * The message resources for this package.
     */
    protected static MessageResources messages =
        MessageResources.getMessageResources
            ("org.apache.struts.taglib.html.LocalStrings");


    // ----------------------------------------------------- Instance Variables


    /**
     * Make the Locale for this page global, even if session Locales
     * were not configured.
     */
    protected boolean locale = false;
	
	public boolean getLocale() {
		return locale;
	}
	
	public void setLocale( boolean value ) {
		this.locale = value;
	}

	/**
     * The version of C-HTML that this document conforms to
     */
    protected String version = "1.0";
	
	public String getVersion() {
		return version;
	}
	
	public void setVersion( String value ) {
		this.version = value;
	}
	
	/**
     * Output the &lt;html&gt; element for the beginning of the page.
     *
     * @exception JspException if a JSP exception has occurred
     */
    public int doStartTag() throws JspException {

		// only emit these elements when struts are NOT running in the portlet environment
		if( PortletApiUtils.getUtilsInstance() == null ) {
			// Render an appropriate HTML element opening
			StringBuffer results = new StringBuffer("<html");
			// Example: with the default version and an English browser locale, the element is
			// <html version="C-HTML 1.0" lang="en">.
			results.append( " version=\"C-HTML " );
			results.append( this.version );
			results.append( "\"" );

			Locale browserLocale = currentLocale();
			// lang is only written when a Locale is found and its language is non-empty.
			if (browserLocale != null) {
				String language = browserLocale.getLanguage();
				if ((language != null) && (language.length() > 0)) {
					results.append(" lang=\"");
					results.append(language);
					results.append("\"");
				}
			}

			results.append(">");

			
			// doStartTag and doEndTag test the same condition, so the opening and closing elements
			// are always written as a pair.
			ResponseUtils.write(pageContext, results.toString());
		}

        // Continue processing this page
        return (EVAL_BODY_INCLUDE);

    }
	
	/**
     * Output the &lt;/html&gt; element for the end of the page.
     *
     * @exception JspException if a JSP exception has occurred
     */
    public int doEndTag() throws JspException {
		// only emit these elements when struts are NOT running in the portlet environment
		if( PortletApiUtils.getUtilsInstance() == null ) {
			ResponseUtils.write(pageContext, "</html>");
		}

        // Continue processing this page
        return (EVAL_PAGE);

    }
	
	/**
     * Release all allocated resources.
     */
    public void release() {

        // Restores the declared defaults so a reused tag instance starts from the same state as a
        // new one.
        this.locale = false;
		this.version = "1.0";

    }

	/**
	 * Returns the session Locale, or the browser's Locale when locale is true. Returns null when
	 * there is no session and locale is false.
	 */
	protected Locale currentLocale() {
		// Cannot find Locale for non-existent session
		HttpSession session = pageContext.getSession();
		// A session is only created when locale is true. Otherwise a page without a session gets
		// no lang attribute.
		if (locale && (session == null)) {
			session = ((HttpServletRequest) pageContext.getRequest()).getSession();
		}
		if (session == null) {
			return null;
		}

		// Try to retrieve a configured Locale from the session
		Locale locale = (Locale) session.getAttribute(Globals.LOCALE_KEY);
		// A Locale already stored in the session takes precedence over the browser's.
		if (locale != null) {
			return locale;
		}
		
		// Does the user want us to configure a Locale?
		if (!this.locale) {
			return null;
		}

		// Ask the client's browser what Locale should be returned
		locale = pageContext.getRequest().getLocale();
		if (locale != null) {
			// Storing the browser Locale makes later requests in this session reuse it.
			session.setAttribute(Globals.LOCALE_KEY, locale);
		}
		return locale;
	}

}
