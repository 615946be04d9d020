package com.ibm.struts.taglib.html;

import javax.servlet.jsp.JspException;

/**
 * Adds the dir attribute to the file input element.
 */
public class FileTag

												extends org.apache.struts.taglib.html.FileTag {

														
	/**
	 * The text direction of this element. Valid values are:
	 *
	 *   LTR: Left-to-right text or table data.
	 *
	 *   RTL: Right-to-left text or table data.
	 *
	 * Note that the default value for this property is not defined. User
	 * agents should use LTR for element content, and table data.
	 *
	 * This attribute may be used with the following elements: bdo, br, em,
	 * strong, dfn, code, samp, kbd, var, cite, abbr, acronym, q, sub, sup,
	 * tt, i, b, big, small, u, s, strike, basefont, font, p, div, pre,
	 * address, center, h1, h2, h3, h4, h5, h6, ul, ol, li, dl, dt, dd, col,
	 * colgroup, thead, tfoot, tbody, tr, td, th, caption.
	 */
	protected String dir = null;
	
	/**
     * Returns the value of the <code>dir</code> property.
     *
     */
    public String getDir() {

        return (this.dir);

    }


    /**
     * Set the value of the <code>dir</code> property.
     *
     * @param dir New value of the property
     */
    public void setDir(String dir) {

        this.dir = dir;

    }
	
	/**
     * Render the common style elements to the output, adding the
     * <code>dir</code> attribute if specified.
     *
     * @exception JspException if a JSP exception occurs
     */
    protected String prepareStyles() throws JspException {
        StringBuffer styles = new StringBuffer( super.prepareStyles() );

		// The value is written exactly as given; nothing restricts it to LTR or RTL. It follows
		// the inherited style attributes.
		if( dir != null ) {
			styles.append(" dir=\"");
			styles.append(getDir());
			styles.append("\"");
		}
		
        return styles.toString();
	}
	

														
}
