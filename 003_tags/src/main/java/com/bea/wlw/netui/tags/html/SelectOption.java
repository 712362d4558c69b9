package com.bea.wlw.netui.tags.html;

import com.bea.wlw.netui.tags.AbstractBaseTag;
import com.bea.wlw.netui.util.Bundle;
import com.bea.wlw.netui.util.debug.Debug;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

/**
 * SelectOption tag supports individual "option's" within a Select tag.
 * 
 * @jpf:tag name="selectOption" description="The options tag subscribes to the
 *          select tag. this can be used to add 1 or more possible options for
 *          the parent select tag."
 *          renderScriptlet="false"
 */
public class SelectOption extends AbstractBaseTag {

  private static final Debug debug = Debug.getInstance(SelectOption.class);

  public String getTagName() {
    return "SelectOption";
  }

  /**
   * @common:attribute
   */
  protected String text = null;

  /**
   * @common:attribute
   */
  protected boolean disabled = false;

  /**
   * @jpf:tag-attribute required="false" rtexprValue="true"
   *                    type="java.lang.Boolean" acceptsNull="true"
   *                    description="Disable the 'option'
   *                    (controls if the field is enabled on the screen).
   *                    default: 'false'"
   */
  public boolean getDisabled() {
    return disabled;
  }

  public void setDisabled(boolean disabled) {
    this.disabled = disabled;
  }

  // id attribute on the option tag for accessibility
  private String id = null;
  
  /**
   * Gets the unique value of id for this option tag.
   * 
   * @return Returns the value of id for this option tag.
   * @jpf:tag-attribute required="false" rtexprValue="true"
   *                    type="java.lang.String" acceptsNull="false"
   *                    description="Unique attribute for the option element"
   */
  public String getId() {
    return id;
  }

  /**
   * @param id
   *          The value of id for this option tag.
   */
  public void setId(String id) {
    this.id = id;
  }
  
  /**
   * @common:attribute
   */
  protected String value = null;

  // the option value to use for this option.
  private String optionValue = null;

  /**
   * @jpf:tag-attribute required="false" rtexprValue="true"
   *                    type="java.lang.String" acceptsNull="false"
   *                    description="The option select value passed back to the
   *                    form."
   */
  public String getValue() {
    return value;
  }

  /**
   * Keeps the raw attribute in value and the resolved text in optionValue. Only optionValue is
   * rendered, matched against the parent and added to its list. An expression is evaluated once,
   * here at set time, not when the tag renders.
   */
  public void setValue(String value) {
    this.value = value;
    if( isExpression( value ) )
    {
      Object val = evaluateExpression( value, "value" );
      this.optionValue = (val != null) ? val.toString() : "";
    }
    else
      this.optionValue = value;
  }

  // reference to the parent select control (non-null on doStartTag())
  private Select parentSelect;

  /**
   * Set when the parent Select already has an options data source. That error is registered on the
   * parent, not on this tag, so doEndTag checks this flag as well as hasErrors() before writing
   * anything.
   */
  private boolean hasError = false;

  /**
   * doStartTag verifies that the parent is a Select tag without an options
   * data source, and then has the body evaluated.
   */
  public int doStartTag() throws JspException {
    // getParent() is the immediately enclosing tag, so the option must sit directly inside a
    // Select. Any tag in between also fails this check.
    Tag parentTag = getParent();
    hasError = false;
    if (!(parentTag instanceof Select)) {
      String s = Bundle.getString("Tags_SelectOptionNoSelect");
      // Recorded on this tag itself, unlike the data-source error below, which is recorded on the
      // parent.
      s = this.registerTagError(s);
    } else {
      // ok, set the parent and retrieve the attrs
      parentSelect = (Select) parentTag;
      // Inline options are not combined with an option list driven by a data source. In that case
      // this option still evaluates its body but renders nothing.
      if( parentSelect.getOptionsDataSource() != null )
      {
        String s = Bundle.getString("Tags_SelectOptionParentHasOptionsDataSource");
        hasError = true;
        parentSelect.registerTagError(s);
      }
    }
    
    if( this.hasErrors( ) )
      return SKIP_BODY;

    // Clears body text left from an earlier use of this handler. A blank body never assigns text
    // in doAfterBody, so without this reset a stale value could be shown.
    text = null;
    return EVAL_BODY_BUFFERED;
  }

  /**
   * Captures the trimmed body as the display text. A whitespace-only body leaves text null, so the
   * option value is displayed instead. SKIP_BODY means the body is evaluated only once.
   */
  public int doAfterBody() throws JspException {
    String text = bodyContent.getString();
    if (text != null) {
      text = text.trim();
      if (text.length() > 0) {
        this.text = text;
      }
    }
    return SKIP_BODY;
  }

  /**
   * doEndTag 1. coalesces the values specified into a single String ready to be
   * written to the response stream 2. determines if this option needs to be
   * marked with a "selected" attr
   * 3. writes it
   */
  public int doEndTag() throws JspException {
    // Either error source suppresses this option completely: it is neither written nor added to
    // the parent's list. EVAL_PAGE lets the rest of the page render.
    if(this.hasErrors() || this.hasError)
      return EVAL_PAGE;

    StringBuffer results = new StringBuffer(128);

    results.append("<option value=\"");
    // Only the value is attribute-escaped here; the display text goes through the parent's
    // formatText instead.
    results.append(escapeAttribute(optionValue));
    results.append("\"");
    
    // id attribute for accessibility
    if (id != null) {
      results.append(" id=\"");
      results.append(id);
      results.append("\"");
    }
    
    if (disabled) {
      results.append(" disabled=\"disabled\"");
    }

    // Selection is decided by the parent, using the evaluated optionValue rather than the raw
    // attribute.
    if (parentSelect.isMatched(this.optionValue) == true) {
      results.append(" selected=\"selected\"");
    }

    // Group 1 holds style and class and group 2 holds the event handlers. Both are written after
    // the fixed attributes and before the closing bracket.
    results.append(this.renderAttributes(0));
    results.append(this.renderAttributes(1));
    results.append(this.renderAttributes(2));

    results.append(">");

    // display the body text if present, otherwise the option value
    String text = text();
    if (text == null) {
      results.append(parentSelect.formatText(optionValue));
    } else {
      results.append(parentSelect.formatText(text));
    }

    results.append("</option>");

    // add this option to the list held by the parent select control
    parentSelect.addOptionToList(this.optionValue);

    write(results.toString());
    return EVAL_PAGE;
  }

  /**
   * Restores every field to its declared default so that a reused handler carries no state into
   * its next use.
   */
  public void release() {
    super.release();
    // put back to defaults
    text = null;
    disabled = false;
    value = null;
    parentSelect = null;
    hasError = false;
    id = null;
    optionValue = null;
  }

  /**
   * Escapes the five characters that can end or break a quoted HTML attribute. For example, a"b&c
   * becomes a&quot;b&amp;c. A null input is returned as null. The extra 16 characters of capacity
   * absorb a few entity expansions before the buffer has to grow.
   */
  private static String escapeAttribute(String s) {
    if (s == null)
      return s;
    StringBuffer sb = new StringBuffer(s.length() + 16);
    for (int i = 0; i < s.length(); i++) {
      char c = s.charAt(i);
      switch (c) {
        case '&': sb.append("&amp;"); break;
        case '<': sb.append("&lt;"); break;
        case '>': sb.append("&gt;"); break;
        case '"': sb.append("&quot;"); break;
        case '\'': sb.append("&#39;"); break;
        default: sb.append(c);
      }
    }
    return sb.toString();
  }

  /**
   * text() returns the body content of this tag, IF defined. otherwise null
   */
  protected String text() throws JspException {
    if (text != null)
      return text;
    return null;

  }

  //	GlobalEventHandlerSection

  /**
   * The onclick event occurs when the pointing device button is clicked over an
   * element.
   * 
   * @return String representing the event attribute
   * @jpf:tag-attribute required="false" rtexprValue="true"
   *                    type="java.lang.String"
   */
  public String getOnClick() {
    // Event handler attributes live in attribute group 2, which doEndTag renders after the style
    // group.
    return getAttribute(2, "onclick");
  }

  /**
   * The onclick event occurs when the pointing device button is clicked over an
   * element.
   * 
   * @param <p>
   *          <code>String</code> representing the event attribute
   *          </p>
   */
  public void setOnClick(String onclick) {
    registerAttribute(2, "onclick", onclick);
  }

  /**
   * The ondblclick event occurs when the pointing device button is double
   * clicked over an element.
   * 
   * @return <code>String</code> representing the event attribute
   * @jpf:tag-attribute required="false" rtexprValue="true"
   *                    type="java.lang.String"
   */
  public String getOnDblClick() {
    return getAttribute(2, "ondblclick");
  }

  /**
   * The ondblclick event occurs when the pointing device button is double
   * clicked over an element.
   * 
   * @param ondblclick
   *          <code>String</code> representing the event attribute
   *  
   */
  public void setOnDblClick(String ondblclick) {
    registerAttribute(2, "ondblclick", ondblclick);
  }

  /**
   * The onkeydown event occurs when a key is pressed down over an element.
   * 
   * @return <code>String</code> representing the event attribute
   * @jpf:tag-attribute required="false" rtexprValue="true"
   *                    type="java.lang.String"
   */
  public String getOnKeyDown() {
    return getAttribute(2, "onkeydown");
  }

  /**
   * The onkeydown event occurs when a key is pressed down over an element.
   * 
   * @param onkeydown
   *          <code>String</code> representing the event attribute
   */
  public void setOnKeyDown(String onkeydown) {
    registerAttribute(2, "onkeydown", onkeydown);
  }

  /**
   * The onkeypress event occurs when a key is pressed and released over an
   * element.
   * 
   * @return <code>String</code> representing the event attribute
   * @jpf:tag-attribute required="false" rtexprValue="true"
   *                    type="java.lang.String"
   */
  public String getOnKeyPress() {
    return getAttribute(2, "onkeypress");
  }

  /**
   * The onkeypress event occurs when a key is pressed and released over an
   * element.
   * 
   * @param onkeypress
   *          <code>String</code> representing the event attribute
   */
  public void setOnKeyPress(String onkeypress) {
    registerAttribute(2, "onkeypress", onkeypress);
  }

  /**
   * The onkeyup event occurs when a key is released over an element.
   * 
   * @return <code>String</code> representing the event attribute
   * @jpf:tag-attribute required="false" rtexprValue="true"
   *                    type="java.lang.String"
   */
  public String getOnKeyUp() {
    return getAttribute(2, "onkeyup");
  }

  /**
   * The onkeyup event occurs when a key is released over an element.
   * 
   * @param onkeyup
   *          <code>String</code> representing the event attribute
   */
  public void setOnKeyUp(String onkeyup) {
    registerAttribute(2, "onkeyup", onkeyup);
  }

  /**
   * The onmousedown event occurs when the pointing device button is pressed
   * over an element.
   * 
   * @return <code>String</code> representing the event attribute
   * @jpf:tag-attribute required="false" rtexprValue="true"
   *                    type="java.lang.String"
   */
  public String getOnMouseDown() {
    return getAttribute(2, "onmousedown");
  }

  /**
   * The onmousedown event occurs when the pointing device button is pressed
   * over an element.
   * 
   * @param onmousedown
   *          <code>String</code> representing the event attribute
   */
  public void setOnMouseDown(String onmousedown) {
    registerAttribute(2, "onmousedown", onmousedown);
  }

  /**
   * The onmousemove event occurs when the pointing device is moved while it is
   * over an element.
   * 
   * @return <code>String</code> representing the event attribute
   * @jpf:tag-attribute required="false" rtexprValue="true"
   *                    type="java.lang.String"
   */
  public String getOnMouseMove() {
    return getAttribute(2, "onmousemove");
  }

  /**
   * The onmousemove event occurs when the pointing device is moved while it is
   * over an element.
   * 
   * @param onmousemove
   *          <code>String</code> representing the event attribute
   */
  public void setOnMouseMove(String onmousemove) {
    registerAttribute(2, "onmousemove", onmousemove);
  }

  /**
   * The onmouseout event occurs when the pointing device is moved away from an
   * element.
   * 
   * @return <code>String</code> representing the event attribute
   * @jpf:tag-attribute required="false" rtexprValue="true"
   *                    type="java.lang.String"
   */
  public String getOnMouseOut() {
    return getAttribute(2, "onmouseout");
  }

  /**
   * The onmouseout event occurs when the pointing device is moved away from an
   * element.
   * 
   * @param onmouseout
   *          <code>String</code> representing the event attribute
   */
  public void setOnMouseOut(String onmouseout) {
    registerAttribute(2, "onmouseout", onmouseout);
  }

  /**
   * The onmouseover event occurs when the pointing device is moved onto an
   * element.
   * 
   * @return <code>String</code> representing the event attribute
   * @jpf:tag-attribute required="false" rtexprValue="true"
   *                    type="java.lang.String"
   */
  public String getOnMouseOver() {
    return getAttribute(2, "onmouseover");
  }

  /**
   * The onmouseover event occurs when the pointing device is moved onto an
   * element.
   * 
   * @param onmouseover
   *          <code>String</code> representing the event attribute
   */
  public void setOnMouseOver(String onmouseover) {
    registerAttribute(2, "onmouseover", onmouseover);
  }

  /**
   * The onmouseup event occurs when the pointing device button is released over
   * an element.
   * 
   * @return <code>String</code> representing the event attribute
   * @jpf:tag-attribute required="false" rtexprValue="true"
   *                    type="java.lang.String"
   */
  public String getOnMouseUp() {
    return getAttribute(2, "onmouseup");
  }

  /**
   * The onmouseup event occurs when the pointing device button is released over
   * an element.
   * 
   * @param onmouseup
   *          <code>String</code> representing the event attribute
   */
  public void setOnMouseUp(String onmouseup) {
    registerAttribute(2, "onmouseup", onmouseup);
  }

  // GlobalAttributeSection

  /**
   * @common:attribute
   */
  public void setTabindex(String tabindex) {
    registerAttribute(0, "tabindex", tabindex);
  }

  /**
   * The tab order of this element.
   * 
   * @return <code>String</code> representing the tabindex attribute.
   * @jpf:tag-attribute required="false" rtexprValue="false" type="java.lang.Int"
   *                    acceptsNull="false"
   */
  public String getTabindex() {
    return getAttribute(0, "tabindex");
  }

  /**
   * @common:attribute
   */
  public void setStyle(String style) {
    registerAttribute(1, "style", style);
  }

  /**
   * @jpf:tag-attribute required="false" rtexprValue="true"
   *                    type="java.lang.String" acceptsNull="false" description="The style attribute"
   */
  public String getStyle() {
    return getAttribute(1, "style");
  }

  public void setStyleClass(String styleClass) {
    registerAttribute(1, "class", styleClass);
  }

  /**
   * @jpf:tag rtexprvalue="true" -- description="The style class attribute"
   */
  public String getStyleClass() {
    return getAttribute(1, "class");
  }
}
