package com.ibm.struts.taglib.bean;

import com.ibm.wps.services.config.Config;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Map;

import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.struts.util.RequestUtils;

/**
 * <p>
 * Defines a custom tag that reads the content of a URL or of a file of this
 * web application and exposes it as a page-scope String attribute named by
 * <code>id</code>, instead of writing it to the output stream.
 * </p>
 */
public class IncludeTag 

												extends org.apache.struts.taglib.bean.IncludeTag
  {

    //////////////////////////////////////////////////////////////////////
    //////////////////////// Constants  //////////////////////////////////
    //////////////////////////////////////////////////////////////////////

    /**
	 * Commons Logging instance.
	 */
	protected static Log log = LogFactory.getLog(IncludeTag.class);
	
	/**
	 * Name of the portal session cookie
	 */
	public static final String SESSION_COOKIE_NAME = Config.PORTAL_SESSION_COOKIE_NAME;
	
	//////////////////////////////////////////////////////////////////////
    ///////////  Methods defined by interface javax.servlet.jsp.tagext.Tag
    //////////////////////////////////////////////////////////////////////
	/**
     * Process the start of this tag.
     *
     * @exception JspException if a JSP exception has occurred
     */
    public int doStartTag() throws JspException 
    {

        // Retrieve the values we need
    	Map params = RequestUtils.computeParameters(
    				pageContext, 
    				null,
    				null,
    				null,
    				null,
    				null,
    				null,
    				null,
    				transaction);
        // Exactly one of url and path ends up set. A string with a ':' is opened as a URL;
        // anything else is mapped to a file of this web application.
        String urlString = null;
        URL url = null;
        String path = null;
        HttpServletRequest req = (HttpServletRequest)pageContext.getRequest();

        // Compute the URL or the file path to read from
        try {
			urlString = RequestUtils.computeURL(pageContext, forward, href, page, params, anchor, false);
			if( log.isDebugEnabled() )
				log.debug("urlString is "+urlString);

			// Strip the leading context path from the string
			String contextPath = req.getContextPath();
			// Example: with context path "/app", "/app/pages/a.jsp" becomes "/pages/a.jsp", which
			// getRealPath can resolve. An empty context path is a prefix of any string and leaves the
			// string unchanged.
			if (urlString.startsWith(contextPath)) {
				urlString=urlString.substring(contextPath.length());
			}
			
			// No ':' means no scheme, so the string is taken as context-relative.
			if( urlString.indexOf(':') < 0) {
				path = getRealPath(urlString);
				if( log.isDebugEnabled() )
					log.debug("path is "+path);
			} else {
				// An unknown scheme makes this throw MalformedURLException, which is reported as
				// include.url.
				url = new URL(urlString);
			}
        } catch (MalformedURLException e) {
			if( log.isDebugEnabled() )
				log.debug("***** Error creating URL");
            // The cause is saved for the error page before the wrapping JspException is thrown.
            RequestUtils.saveException(pageContext, e);
            throw new JspException
        	    (messages.getMessage("include.url", e.toString()));
        }

        // Include the specified resource
        
        InputStream stream = null;
        if (url != null) {
			if( log.isDebugEnabled() )
				log.debug("url object is " + url.toString());
        	try {
	        	URLConnection conn = url.openConnection();
	        	// The connection may not prompt for input such as credentials; it only reads.
	        	conn.setAllowUserInteraction(false);
	        	
	        	conn.setDoInput(true);
		        conn.setDoOutput(false);
	        	
	        	// Pass the requested session id on as a cookie so that the
	        	// included resource is served within the same session.
	        	if (conn instanceof HttpURLConnection) {
	        		
					// The session cookie is only forwarded to this web application, and only when
					// the request's own session id came from a cookie. A session id from URL
					// rewriting is never passed on.
					if( urlString.startsWith( RequestUtils.absoluteURL(req, "/").toString() ) &&
						req.getRequestedSessionId() != null && 
						req.isRequestedSessionIdFromCookie()
					) {
						StringBuffer cookieHeader = null;
						// If no portal cookie name is configured, the servlet default name is
						// used, giving for example "JSESSIONID=<id>".
						if( SESSION_COOKIE_NAME != null ) {
							cookieHeader = new StringBuffer(SESSION_COOKIE_NAME + "=");
						} else {
							cookieHeader = new StringBuffer("JSESSIONID=");
						}
						cookieHeader.append( req.getRequestedSessionId() );
						// This sets the whole Cookie header, so the session cookie is the only
						// cookie sent.
						conn.setRequestProperty("Cookie", cookieHeader.toString() );
					}
	        	}
			
		        // Include
	        	conn.connect();
 		    	stream = conn.getInputStream();
			
		    } catch (Exception e) {
		    	if( log.isDebugEnabled() )
					log.debug("*****Error connecting");
				// Any failure while opening becomes include.open. This includes HTTP error
				// statuses, which make getInputStream throw.
				RequestUtils.saveException(pageContext, e);
				throw new JspException
					(messages.getMessage("include.open",
							url.toString(), e.toString()));
		    }
        } else { // must be a local file
        	try {
				if( log.isDebugEnabled() )
					log.debug("create file input stream for "+path);

				// ServletContext.getRealPath returns null for a path it cannot map, so the open
				// fails here and is reported as include.open.
				stream = new FileInputStream(path);
	        } catch (Exception e) {
				if( log.isDebugEnabled() )
					log.debug("exception for creating FileInputStream is "+e.toString());

				RequestUtils.saveException(pageContext, e);
	            throw new JspException
					(messages.getMessage("include.open",
							path, e.toString()));
	        }
        }

        if (stream != null) {	        
			// Store the retrieved value or throw an exception
	        StringBuffer buffer = new StringBuffer();
			try {
				// read through the input stream				
				BufferedInputStream bis = new BufferedInputStream(stream);
				// Bytes are decoded with the platform default charset.
				InputStreamReader isr = new InputStreamReader(bis);
				
				char[] buf = new char[256];
				int r;
				// read returns -1 at end of stream. The 256-char buffer is appended chunk by
				// chunk, so content of any length is collected.
				while ((r=isr.read(buf))>0) {
					buffer.append(buf, 0, r);
				}
				// Closing the reader also closes the buffered stream and the underlying connection
				// or file stream.
				isr.close();

			} catch (Exception e) {
				if( log.isDebugEnabled() ) {
					log.debug("Error reading input stream " + e.toString());
				}
				RequestUtils.saveException(pageContext, e);
	            // include.read reports the computed string, not the resolved file path.
	            throw new JspException
					(messages.getMessage("include.read",
							urlString, e.toString()));
			} finally {
				try {
					stream.close();
				} catch (Exception e) {
					// already closed with the reader, or nothing more to release
				}
			}
					
			// Expose the retrieved value
			pageContext.setAttribute(id, buffer.toString());
        } else {
			if( log.isDebugEnabled() )
				log.debug("Input stream is null");
        }

        // Continue processing this page
        return (SKIP_BODY);

    }


    /**
     * Release all allocated resources.
     */
    public void release() {

        super.release();

    }
	
	/**
     * Compute the real path that corresponds to the specified context-relative
     * path for this web application. Paths containing a ':' are returned
     * unchanged.
     */
    protected String getRealPath(String path) {
        String realPath = path;
        if (realPath.indexOf(':') < 0) {
            ServletContext context = pageContext.getServletContext();
            // The container returns null when it cannot translate the path to a file system
            // location.
            realPath = context.getRealPath(realPath);
        }
        return (realPath);
	}
}
