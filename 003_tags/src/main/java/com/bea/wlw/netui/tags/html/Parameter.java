package com.bea.wlw.netui.tags.html;

import com.bea.wlw.netui.tags.AbstractBaseTag;
import com.bea.wlw.netui.util.Bundle;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

/**
 * Parameter creates "name" "=" "value" pairs for use with anchor, image, button, etc.. tags.
 * The tag must be nested inside a tag implementing {@link URLParams}, to which the
 * "name" "=" "value" pair is added.
 *
 *  <b><font color="blue">Attributes</font></b>
 *  <table border="1">
 *	    <!-- column headers -->
 *	    <tr>
 *		    <th> Variable Name </th>
 *		    <th> Attribute Name </th>
 *		    <th> Cardinality </th>
 *		    <th> Can be Dynamic </th>
 *		    <th> Can take expression </th>
 *		    <th> Default value </th>
 *		    <th> Description </th>
 *	    </tr>
 
 *	    <!-- types -->
 *	    <tr>
 *		    <td> String </td>
 *		    <td> name </td>
 *		    <td> 1 </td>
 *		    <td> true </td>
 *		    <td> true </td>
 *		    <td> - </td>
 *		    <td colspan="1"> name attribute html clause</td>
 *	    </tr>   
 *
 *	    <tr>
 *		    <td> String </td>
 *		    <td> value </td>
 *		    <td> 1 </td>
 *		    <td> true </td>
 *		    <td> true </td>
 *		    <td> - </td>
 *		    <td colspan="1"> value attribute html clause</td>
 *	    </tr>   
 
 *  </table>
 *
 * @jpf.tag
 *		type="transparent"
 */	
	
public class Parameter extends AbstractBaseTag
{
	// ---------------------------------------------------------------------------
    // Members
	// ---------------------------------------------------------------------------
	/**
	 * The name of the parameter
	 */
	protected String  name = null;
	/**
	 * Raw attribute text. The resolved object handed to the parent is paramValue.
	 */
	protected String  value = null;

	// ---------------------------------------------------------------------------
    // attribute NameSetting
	// ---------------------------------------------------------------------------
    
	public String getTagName() { return("Parameter"); }
	
	/**
	*
	* @jpf:attribute
	*		type="String"
	*		description="Identifies the parameter."
	*/
	public void setName(String name)
	{
		this.name = name;
	}
	public String getName()
	{
		return(name);
	}

    protected Object paramValue = null;
	/**
	*
	* @jpf:attribute
	*		type="String"
			expressionSupport="full"
	*		description="Resolves to a value for the parameter."
	*/
	public void setValue(String value)
	{
		// The value is resolved here, when the attribute is set, not in doStartTag. An expression
		// that resolves to null becomes the empty string, and non-expression text is used as is.
		this.value = value;
        if (isExpression(this.value))
        {
            Object val = evaluateExpression(value, "value");
            if (val!=null)
                paramValue = val;
          else
              paramValue = "";
        }
        else
            paramValue = value;
	}
	public String getValue()
	{
		return(value);
	}

    public int doStartTag()
        throws JspException
    {
        if (hasErrors())
        {
            reportErrors();
            return(SKIP_BODY);
        }
        // Only the immediate parent is checked. A URLParams tag higher up, with another tag in
        // between, is not found, and a JspException is thrown.
        Tag parentTag = getParent();
        if(parentTag instanceof URLParams)
        {
            URLParams parent = (URLParams)parentTag;      
            parent.addParameter(name, paramValue);
        }
        else
        {
            throw new JspException(Bundle.getString("Tags_InvalidParameterParent"));
        }
        
        // The body is never evaluated, and the pair is added once per start.
        return(SKIP_BODY);
    }

	public void release()
	{
		super.release();
		this.name = null;
		this.value = null;
        this.paramValue = null;
	}

}
