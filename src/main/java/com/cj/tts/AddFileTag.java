/*
 * A JSP body tag that passes its trimmed body text as a file name to the nearest enclosing
 * ConcatenateTag, and throws if there is none.
 */
package com.cj.tts;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.PageContext;
import javax.servlet.jsp.tagext.BodyContent;
import javax.servlet.jsp.tagext.BodyTagSupport;

public class AddFileTag extends BodyTagSupport {
	private String sBody = null;

	private PageContext pageContext;
	public void setPageContext(PageContext pContext){
		pageContext = pContext;
	}

	public int doAfterBody() throws JspException {
		// get our parent ConcatenateTag
		ConcatenateTag pTag = (ConcatenateTag) findAncestorWithClass(
			this, 
			ConcatenateTag.class);
		if (pTag == null) {
			throw new JspException("Could not find ancestor Concatenate");
		}

		// get body text		
		BodyContent bodyContent = getBodyContent();
		if (bodyContent == null) {
			sBody = "";
		} else {
			sBody = bodyContent.getString();
		}
		// Surrounding whitespace is dropped, so a body of only whitespace counts as empty and is
		// ignored.
		sBody = sBody.trim();
		if (sBody.length() > 0) {
			pTag.addFile(sBody);
		}
		if (bodyContent != null) {
			// Clearing the body keeps the file name from appearing in the page output.
			bodyContent.clearBody();
		}
		return SKIP_BODY;
	}

	public int doEndTag() throws JspException {
		dropData();
		return EVAL_PAGE;
	}

	public void release() {
		dropData();
	}

	/**
	 * Called from both doEndTag and release, so a reused tag instance starts without the previous
	 * body.
	 */
	private void dropData() {
		sBody = null;
	}

}
