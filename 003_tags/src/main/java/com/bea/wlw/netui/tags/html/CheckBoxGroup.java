/*
 * Renders a checkbox group and binds the checked values back to its data source. doStartTag
 * evaluates the data source, or the default value when it is null, into the match set. The body is
 * buffered, and doAfterBody saves it trimmed. doEndTag then writes a hidden marker field, the
 * saved body, and one box for each option from optionsDataSource; addOption checks a box when
 * isMatched finds its value in that set. On submit, the prefix handler registered when the class
 * loads uses the marker to bind the checked values, or an empty array when no box was checked.
 */
package com.bea.wlw.netui.tags.html;

import com.bea.wlw.netui.pageflow.ProcessPopulate;
import com.bea.wlw.netui.pageflow.RequestParameterHandler;
import com.bea.wlw.netui.tags.OptionsDataSourceTag;
import com.bea.wlw.netui.tags.naming.PrefixNameInterceptor;
import com.bea.wlw.netui.util.Bundle;
import com.bea.wlw.netui.util.iterator.IteratorFactory;
import com.bea.wlw.netui.util.iterator.IteratorFactoryException;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.jsp.JspException;

import org.apache.struts.util.ResponseUtils;

/**
 * A group of check boxes bound to <code>dataSource</code> (a String[], a Collection or one value):
 * the boxes whose values it holds are checked, and the checked values are posted back to it.  The
 * boxes come from <code>optionsDataSource</code> (a Map from value to label, or values to
 * iterate) or from nested <code>checkBoxOption</code> tags.  A hidden field posts the group
 * even when no box is checked, which binds an empty selection.
 */
public class CheckBoxGroup extends OptionsDataSourceTag
{
    /**
     * The same key goes to the naming interceptor and to the prefix handler registration, so both
     * must stay equal for posted names to reach CheckBoxGroupPrefixHandler.
     */
    public static final String CHECKBOXGROUP_KEY = "checkbox_group_key";
    /**
     * Appended to the group's name to form the hidden field's name; the handler strips it again by
     * its length.
     */
    private static final String OLDVALUE_SUFFIX = "OldValue";

    /**
     * Runs once when the class loads, before any group can render or post.
     */
    static
    {
        ProcessPopulate.registerPrefixHandler(CHECKBOXGROUP_KEY, new CheckBoxGroupPrefixHandler());
    }

    /**
     * The String values to check; it is null until doStartTag fills it.
     */
    private Set match = null;
    /**
     * The trimmed body text, written after the hidden field; it stays null when the body produced
     * nothing.
     */
    private String saveBody = null;
    private String labelStyle = null;
    private String labelStyleClass = null;
    private String tagId = null;

    public CheckBoxGroup()
    {
        super();
        addNamingInterceptor(new PrefixNameInterceptor(CHECKBOXGROUP_KEY));
    }

    public String getTagName()
    {
        return "CheckBoxGroup";
    }

    public String getLabelStyle()
    {
        return labelStyle;
    }

    public void setLabelStyle(String labelStyle)
    {
        this.labelStyle = labelStyle;
    }

    public String getLabelStyleClass()
    {
        return labelStyleClass;
    }

    public void setLabelStyleClass(String labelStyleClass)
    {
        this.labelStyleClass = labelStyleClass;
    }

    public void setStyle(String s)
    {
        registerAttribute(1, "style", s);
    }

    public void setStyleClass(String s)
    {
        registerAttribute(1, "class", s);
    }

    public void setTagId(String id)
    {
        this.tagId = id;
    }

    /**
     * @return whether the value is among the data source's values, or, when the data source
     *         is null, among the default values
     */
    public boolean isMatched(String value)
    {
        // Precondition: doStartTag has filled match, which is only null before then or after
        // release.
        return value != null && match.contains(value);
    }

    public String qualifyDataSource()
        throws JspException
    {
        return doNaming();
    }

    public int doStartTag()
        throws JspException
    {
        Object val = evaluateDataSource();
        // Any error registered so far, for example by evaluating the data source, stops the tag:
        // the errors are written and the body is skipped.
        if (hasErrors())
        {
            reportErrors();
            return SKIP_BODY;
        }
        // A null data source falls back to the default value; if that is null too, values gives an
        // empty set, so no box is checked.
        match = values(val != null ? val : evaluateDefaultValue());
        // Buffered, so the body's output can be placed after the hidden field in doEndTag.
        return EVAL_BODY_BUFFERED;
    }

    public int doAfterBody()
        throws JspException
    {
        // bodyContent is null when the body was not evaluated, which leaves saveBody null.
        if (bodyContent != null)
            saveBody = bodyContent.getString().trim();
        return SKIP_BODY;
    }

    public int doEndTag()
        throws JspException
    {
        // Catches errors registered after doStartTag, for example while the body ran.
        if (hasErrors())
        {
            reportErrors();
            return EVAL_PAGE;
        }
        // The name passes through the naming interceptors, so the boxes, the hidden field and the
        // tag id all share the qualified name.
        String name = doNaming();
        if (tagId != null)
            addHtmlTagId(tagId, name);

        StringBuffer results = new StringBuffer(128);
        // For a group named "g" this writes a field "gOldValue" with value "true". The field is
        // posted even when no box is checked.
        results.append("<input type=\"hidden\" name=\"");
        results.append(name).append(OLDVALUE_SUFFIX);
        results.append("\" value=\"true\"/>");
        if (saveBody != null)
            results.append(saveBody);

        Object options = evaluateOptionsDataSource();
        // For a Map, each key is a box's value and each entry value is its label; a null label
        // becomes "", and order follows the map's iteration order.
        if (options instanceof Map)
        {
            for (Iterator i = ((Map)options).entrySet().iterator(); i.hasNext();)
            {
                Map.Entry e = (Map.Entry)i.next();
                addOption(results, name, e.getKey().toString(), e.getValue() == null ? "" : e.getValue().toString());
            }
        }
        else if (options != null)
        {
            try
            {
                Iterator i = IteratorFactory.makeIterator(options);
                // Other options are iterated, and each element's toString serves as both value and
                // label.
                while (i != null && i.hasNext())
                {
                    String value = i.next().toString();
                    addOption(results, name, value, value);
                }
            }
            catch (IteratorFactoryException ife)
            {
                // The buffered output is dropped; only the error report is written.
                registerTagError(Bundle.getString("Tags_Iteration_Error", new Object[]{ife.getTypeName()}));
                reportErrors();
                return EVAL_PAGE;
            }
        }
        write(results.toString());
        return EVAL_PAGE;
    }

    private void addOption(StringBuffer buffer, String name, String value, String label)
    {
        buffer.append("<input type=\"checkbox\" name=\"").append(name);
        // The value is HTML-escaped for output, while isMatched below compares the raw value.
        buffer.append("\" value=\"").append(ResponseUtils.filter(value)).append("\"");
        buffer.append(renderAttributes(1));
        if (isMatched(value))
            buffer.append(" checked=\"true\"");
        buffer.append("><span");
        if (labelStyle != null)
            buffer.append(" style=\"").append(labelStyle).append("\"");
        if (labelStyleClass != null)
            buffer.append(" class=\"").append(labelStyleClass).append("\"");
        // The label is escaped; labelStyle and labelStyleClass are written as given.
        buffer.append(">").append(ResponseUtils.filter(label)).append("</span></input><br/>");
    }

    /**
     * @return the values of a String[], a Collection or one value, as Strings
     */
    private static Set values(Object val)
    {
        Set values = new HashSet();
        // A String is taken whole instead of being handed to the iterator factory.
        if (val instanceof String)
        {
            values.add(val);
            return values;
        }
        try
        {
            // A null value gives a null iterator and an empty set; a Map contributes its values,
            // and each element passes through String.valueOf.
            Iterator i = IteratorFactory.makeIterator(val);
            while (i != null && i.hasNext())
                values.add(String.valueOf(i.next()));
        }
        catch (IteratorFactoryException e)
        {
            // A value that cannot be iterated counts as one value, so an Integer 5 yields {"5"}.
            values.add(val.toString());
        }
        return values;
    }

    public void release()
    {
        // Clears per-use state so a pooled tag starts clean, with match null again.
        super.release();
        match = null;
        saveBody = null;
        labelStyle = null;
        labelStyleClass = null;
        tagId = null;
    }

    /**
     * Binds the checked values; the hidden field binds them too, or an empty selection when no box
     * was checked.
     */
    public static class CheckBoxGroupPrefixHandler implements RequestParameterHandler
    {
        public void process(HttpServletRequest request, String key, ProcessPopulate.ExpressionUpdateNode node)
        {
            // Only the hidden field's key is handled; the boxes' own parameters are left as they
            // are.
            if (key.endsWith(OLDVALUE_SUFFIX))
            {
                // For key "gOldValue" this reads every value posted under "g". With no box checked
                // there are none, so an empty array is bound.
                String[] checked = request.getParameterValues(key.substring(0, key.length() - OLDVALUE_SUFFIX.length()));
                node.values = checked != null ? checked : new String[0];
                // The expression is trimmed by the suffix length too, so the values are bound to
                // the group's own expression.
                node.expression = node.expression.substring(0, node.expression.length() - OLDVALUE_SUFFIX.length());
            }
        }
    }
}
