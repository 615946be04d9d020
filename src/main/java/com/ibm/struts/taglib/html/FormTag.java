package com.ibm.struts.taglib.html;

import com.ibm.portal.struts.common.PortletApiUtils;
import com.ibm.portal.struts.common.PortletURIAttributes;
import com.ibm.struts.util.WpsRequestUtils;

import java.io.IOException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.JspWriter;
import javax.servlet.jsp.PageContext;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.Globals;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.config.FormBeanConfig;
import org.apache.struts.taglib.html.Constants;
import org.apache.struts.util.RequestUtils;

/**
 * Generates the beginning of an input form whose scripting variable name and ActionMapping are specified
 * by the corresponding properties. &lt;html:form&gt; behaves slightly differently depending on the 
 * PortletMode and WindowState in which it is being accessed.
 */
public class FormTag

							extends org.apache.struts.taglib.html.FormTag {

	// The type of URI generated for the form action: "standard", "portlet" or "interwork".
	// The default is "standard".
	protected String urlType = "standard";
	
	// The window state with which the portlet is accessed by the form action.
	protected String windowState = null;
	
	// Timeout to wait before the focus is set on the focus control.
	protected String focusTimeout = null;
	
	/**
     * The logging instance for this class.
     */
    private Log log = LogFactory.getLog(FormTag.class);

	// The portlet mode with which the portlet is accessed by the form action.
	protected String portletMode = null;
	
	// A boolean property telling the tag whether to emit javascript validate functions
	protected boolean validate = false;
	
	// The generated bean name
	protected String encodedBeanName = null;
	
	// The Struts action, stored in case we have to add it in a hidden form field
	// if the method is 'get'
	protected String strutsAction = null;
	
	/**
	 * Flag whether to generate actual html form markup. It should be true most of the time.
	 */
	protected boolean generateMarkup = true;

	/**
	 * Return the URI type used by this tag,
	 * "standard", "portlet" or "interwork".  Setting this property controls
	 * which type of URL is generated.
	 */
	public String getUrlType() {

		return (this.urlType);

	}

	/**
	 * Set the URI type for this tag type,
	 * "standard", "portlet" or "interwork".  Setting this property controls
	 * which type of URL is generated.
	 */
	public void setUrlType(String urlType) {

		this.urlType = urlType;
		

	}
	
	/**
	 * Return the window state with which this portlet will be accessed at this URL.
	 */
	public String getWindowState() {

		return (this.windowState);

	}

	/**
	 * Set the window state with which this portlet will be accessed at this URL.
	 * "normal", "maximized" or another accepted mode.  Setting this property controls
	 * which portlet window state is used when this URL is accessed.
	 */
	public void setWindowState(String windowState) {

		this.windowState = windowState;
		

	}
	
	/**
	 * Return the focus timeout used by this tag.  Setting this property gives
	 * the page time to construct before trying to set a certain control to focus
	 */
	public String getFocusTimeout() {

		return (this.focusTimeout);

	}

	/**
	 * Set the focus timeout used by this tag
	 * to wait before focus is attempted on a control.
	 */
	public void setFocusTimeout(String focusTimeout) {

		this.focusTimeout = focusTimeout;
		

	}
	
	
	/**
	 * Return the PortletMode with which to access a portlet.
	 * "view", "edit", "help" or another accepted mode.  Setting this property controls
	 * which portlet mode is used when this URL is accessed.
	 */
	public String getPortletMode() {

		return (this.portletMode);

	}

	/**
	 * Set the PortletMode with which this portlet will be accessed at this URL.
	 * "view", "edit", "help" or another accepted mode.  Setting this property controls
	 * which portlet mode is used when this URL is accessed.
	 */
	public void setPortletMode(String portletMode) {

		this.portletMode = portletMode;

	}
	
	/**
	 * Returns the validate property of the form tag.
	 *
	 * @return boolean
	 */
	public boolean getValidate() {
		return validate;
	}

	/**
	 * Sets the validate property of the form tag.
	 * This controls whether or not javascripted validators will be emitted to satisfy the form
	 *
	 * @param validate The validate to set
	 */
	public void setValidate(boolean validate) {
		this.validate = validate;
	}

	/**
	 * Returns true if it should be rendered.
	 * @return boolean
	 */
	public boolean getGenerateMarkup() {
		return generateMarkup;
	}
	
	/**
	 * Sets the generateMarkup.
	 * @param generateMarkup The generateMarkup to set
	 */
	public void setGenerateMarkup(boolean generateMarkup) {
		this.generateMarkup = generateMarkup;
	}

	/**
     * Generate the required opening &lt;form&gt; element with all of the
     * required attributes, based on the properties specified for this tag
     * handler.
     *
     * @return a String containing the opening form element
     */
    protected String renderFormStartElement(){

		if( log.isDebugEnabled() )
			log.debug( "-> renderFormStartElement" );
	
        HttpServletResponse response =
            (HttpServletResponse) pageContext.getResponse();
		
        StringBuffer results = new StringBuffer();
		
		// When generateMarkup is false, an empty string is returned and no form element is
		// written. doEndTag writes nothing either.
		if( getGenerateMarkup() ) {
			// Kept in the field because doEndTag uses it to address the form in the focus script.
			encodedBeanName = getEncodedBeanName();
			
			results.append("<form");
			results.append(" name=\"");
			results.append(encodedBeanName);
			results.append("\"");
			results.append(" method=\"");
			// The method defaults to post when unset.
			results.append(method == null ? "post" : method);
			results.append("\" action=\"");
	
			// In the portlet environment PortletURIs are generated instead of normal struts actions.
			// If this is being executed in the portlet container, there will be an instance
			// of the PortletApiUtils class.  If there isn't one, then we're treating this just like a regular struts tag.
			PortletApiUtils utilsInstance = PortletApiUtils.getUtilsInstance();
			// A non-null instance means a portlet container. The action then becomes a portlet URI
			// instead of an encoded Struts action URL.
			if( utilsInstance != null ) {
				HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
				
				// set up the attributes that describe the type of URI to generate
				PortletURIAttributes attributes = new PortletURIAttributes();
				attributes.setUriType( urlType );
				attributes.setWindowState( windowState );
				attributes.setPortletMode( portletMode );
				
				// get the desired Struts action
				strutsAction = utilsInstance.getActionMappingURL( action, pageContext );
				
				if( log.isDebugEnabled() )
					log.debug( "strutsAction: " + strutsAction );
				
				// if the method is get, the URI is created without the Struts action;
				// the action is then passed in a hidden field
				Object actionUrl;
				// Browsers replace the query string of a get form's action on submit. The URI is
				// therefore built without the Struts action, and the action goes into a hidden
				// field in doEndTag.
				if( method != null && method.equalsIgnoreCase("get") )
					actionUrl = utilsInstance.createPortletURIWithStrutsURL(request,null,attributes);
				else
					actionUrl = utilsInstance.createPortletURIWithStrutsURL(request,strutsAction,attributes);
			
				results.append(actionUrl.toString());
				
			} else { // !WPS
	
				// encodeURL adds the session id when the container uses URL rewriting.
				results.append(response.encodeURL(RequestUtils.getActionMappingURL
											  (action, pageContext)));
			}
	
			results.append("\"");
			// Add the style class (if specified)
			if (styleClass != null) {
				results.append(" class=\"");
				results.append(styleClass);
				results.append("\"");
			}
			
			// Add the enctype (if specified)
			if (enctype != null) {
				results.append(" enctype=\"");
				results.append(enctype);
				results.append("\"");
			}
			
			// Add the onreset (if specified)
			if (onreset != null) {
				results.append(" onreset=\"");
				results.append(onreset);
				results.append("\"");
			}
			
			// call the generated validation function on submit
			if( validate ) {
				// When validate is on, this replaces any onsubmit given on the tag. Example: bean
				// name "logonForm" gives "return validatelogonForm(this);". The name is used as
				// is, not capitalized as in the CancelTag flag.
				onsubmit = "return validate" + encodedBeanName + "(this);";
			}
			
			// Add the onsubmit (if specified)
			if (onsubmit != null) {
				results.append(" onsubmit=\"");
				results.append(onsubmit);
				results.append("\"");
			}
			// Add the style (if specified)
			if (style != null) {
				results.append(" style=\"");
				results.append(style);
				results.append("\"");
			}
			// Add the element's id (if specified)
			if (styleId != null) {
				results.append(" id=\"");
				results.append(styleId);
				results.append("\"");
			}
			// Add the target (if specified)
			if (target != null) {
				results.append(" target=\"");
				results.append(target);
				results.append("\"");
			}
	
			// close the opening form tag
			results.append(">");
		}
		
		if( log.isDebugEnabled() )
			log.debug( "<- renderFormStartElement returning " +results.toString() );
			
        return (results.toString());
	}
	
	/**
     * Render the closing form element and, if a focus control is specified,
     * the script that sets the focus.
     *
     * @exception JspException if a JSP exception has occurred
     */
    public int doEndTag() throws JspException {

		// Remove our bean
		pageContext.removeAttribute
		    (Constants.BEAN_KEY, PageContext.REQUEST_SCOPE);

		// Remove our form
		pageContext.removeAttribute
		    (Constants.FORM_KEY, PageContext.REQUEST_SCOPE);
		    
		
		if( getGenerateMarkup() ) {
	        StringBuffer results = new StringBuffer();
			
			// for the get method in the portlet environment the Struts action
			// is passed in a hidden field
			PortletApiUtils utilsInstance = PortletApiUtils.getUtilsInstance();
			// The hidden field needs all four conditions. strutsAction is only set by
			// renderFormStartElement in a portlet container.
			if( utilsInstance != null && method != null && 
					method.equalsIgnoreCase("get") && strutsAction != null ) {
						
				HttpServletRequest request = (HttpServletRequest)pageContext.getRequest();
				// The field holds the encoded action from here on.
				strutsAction = utilsInstance.encodeAction(strutsAction,request);
				results.append(	"<input type=\"hidden\" name=\"")
						.append(utilsInstance.getStrutsActionParameterName())
						.append("\"")
						.append(" value=\"")
						.append(strutsAction)
						.append("\">\n");
			}
	
			results.append("</form>");
			
			
			// render the script that sets the focus on the focus control
			if (focus != null) {
				results.append("\r\n");
				results.append(getJsStartElement());
				// Non-XHTML pages wrap the script in an HTML comment so older browsers do not show
				// it as text.
				if (!isXhtml()) {
					results.append("  <!--\r\n");
				}
				
				// wrap the focus code in a function called after the timeout
				if (focusTimeout != null) {
					results.append("  function setFocus () { \r\n");
				}
				
				// Example: bean "logonForm" and focus "username" give
				// document.forms["logonForm"].elements["username"].
				String focusElement = "document.forms[\"" + encodedBeanName + "\"]"
										+ ".elements[\"" + focus + "\"]";
									
				results.append( "  var focusControl = " + focusElement + ";\r\n\r\n" );
				
				// hidden fields cannot take the focus
				results.append( "  if (focusControl.type != \"hidden\") {\r\n");
			
				String focusIndexString = "";
				if (focusIndex != null) {
					// focusIndex picks one of several controls sharing a name. Example: "2" gives
					// focusControl[2].focus().
					focusIndexString = "[" + focusIndex + "]";
				}
				results.append( "     focusControl" + focusIndexString + ".focus();\r\n  } \r\n" );
				
				// close the function and schedule it
				if (focusTimeout != null) {
					results.append("  } \r\n");
					// focusTimeout is inserted verbatim as the delay in milliseconds. Example:
					// "500" gives setTimeout (setFocus, 500);.
					results.append( "  setTimeout (setFocus, " + focusTimeout + "); \r\n" );
				}
				
				if (!isXhtml()) {
					results.append("  // -->\r\n");
				}
				results.append("</script>\r\n");
			}
	
			// Print this value to our output writer
			JspWriter writer = pageContext.getOut();
			try {
				writer.print(results.toString());
			} catch (IOException e) {
				throw new JspException
					(messages.getMessage("common.io", e.toString()));
			}
		}

        // Continue processing this page
        return (EVAL_PAGE);

    }
	
	/**
     * Look up and cache required resources.
     * @exception JspException if a JSP exception has occurred
     */
    protected void lookup() throws JspException {

		// Look up the module configuration information
		moduleConfig = WpsRequestUtils.getModuleConfig(pageContext);
		if (moduleConfig == null) {
	    JspException e = new JspException(messages.getMessage("formTag.collections"));
	    pageContext.setAttribute(Globals.EXCEPTION_KEY, e,
				     PageContext.REQUEST_SCOPE);
	    throw e;
		}	

		// Look up the servlet we will be using
		servlet = WpsRequestUtils.getActionServlet(pageContext);
		
		// Look up the ActionMapping we will be using
		String mappingName = RequestUtils.getActionMappingName(action);
		mapping = (ActionMapping)
	    moduleConfig.findActionConfig(mappingName);
		if (mapping == null) {
	    JspException e =
		new JspException(messages.getMessage("formTag.mapping", mappingName));
	    pageContext.setAttribute(Globals.EXCEPTION_KEY, e,
				     PageContext.REQUEST_SCOPE);
	    throw e;
		}	

		// Unpack into our was-configured properties if configured
		if (name != null) {
	    // An explicit name requires a type. Scope then defaults to session and the mapping's form
	    // bean is not consulted.
	    if (type == null) {
		JspException e =	new JspException(messages.getMessage("formTag.nameType"));
		pageContext.setAttribute(Globals.EXCEPTION_KEY, e,
					 PageContext.REQUEST_SCOPE);
		throw e;
	    }
	    beanName = name;
	    beanScope = (scope == null) ? "session" : scope;
	    beanType = type;
	    
	    return;
		}

		// Look up the rest
		FormBeanConfig config =
	    moduleConfig.findFormBeanConfig(mapping.getName());
		if (config == null) {
	    JspException e =
		new JspException(messages.getMessage("formTag.formBean", mapping.getName()));
	    pageContext.setAttribute(Globals.EXCEPTION_KEY, e,
		                 PageContext.REQUEST_SCOPE);
	    throw e;
		}
		// Without a name, the bean name, scope and type come from the action mapping and its form
		// bean configuration.
		beanName = mapping.getAttribute();
		beanScope = mapping.getScope();
		beanType = config.getType();

    }

    /**
     * Returns the opening portion of the javascript start element.
     */
    private String getJsStartElement() {
        // the language attribute is only added for non-XHTML pages
        String js = "<script type=\"text/javascript\"";        
        if (!isXhtml()) {
            js += " language=\"JavaScript\"";
        }
        js += ">\r\n";
        return js;
    }
	
    /**
     * Are we rendering to an XHTML-compliant page?
     */
    private boolean isXhtml() {

        // Only the page-scope value "true", in any letter case, counts as XHTML.
        return "true".equalsIgnoreCase(
			   (String) pageContext.getAttribute
				(Globals.XHTML_KEY, PageContext.PAGE_SCOPE));

    }
    
    /*
     * Returns the page scope attribute name used by struts to store the struts
     * action form, encoded so that it is unique to this portlet.
     */
    public String getEncodedBeanName() {
        
		// beanName is filled by lookup. Outside a portlet container it is returned as is.
		String encodedName = beanName;
	    PortletApiUtils utilsInstance = PortletApiUtils.getUtilsInstance();
		if (utilsInstance != null) {
	        encodedName = utilsInstance.getEncodedBeanName(encodedName,
		                     										(HttpServletRequest) pageContext.getRequest());
		}
    
        return encodedName;
    }
	
	/**
     * Generate the required input tag to render the access token
     * if we are running in a session.
     */
    protected String renderToken()  {

		StringBuffer results = new StringBuffer();

		HttpSession session = pageContext.getSession();
		// getSession on the page context creates no session, so a request without one gets no
		// token field.
		if (session != null) {
			String token =(String)session.getAttribute(Globals.TRANSACTION_TOKEN_KEY);
			if (token != null) {
				results.append("<input type=\"hidden\" name=\"");
				results.append(Constants.TOKEN_KEY);
				results.append("\" value=\"");
				results.append(token);
				// XHTML pages need the self-closed input form.
				if( isXhtml() )
					results.append("\" />");
				else
					results.append("\">");
			}
		}

		return (results.toString());

    }
}
