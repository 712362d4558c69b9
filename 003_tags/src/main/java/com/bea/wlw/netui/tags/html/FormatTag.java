package com.bea.wlw.netui.tags.html;

import com.bea.wlw.netui.tags.AbstractBaseTag;
import com.bea.wlw.netui.util.Bundle;
import com.bea.wlw.netui.util.logging.Logger;

import java.util.Locale;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.Tag;

/**
 * This tag holds format elements for different types, such as date times, strings and numbers using client-side formatting.
 *  
 * @netui:tag name="formatTag" description="This tag holds format elements for different types, such as 
 * date times, strings and numbers."
 */
public abstract class FormatTag extends AbstractBaseTag
{
	/**
	 * The language.
	 */
	private String language = null;
	/**
	 * @return Returns the language.
	 */
	public String getLanguage() {
		return language;
	}
	/**
	 * The locale's language.  For example, "fr" for a French locale or "en"
	 * for English.
	 * @param language The language to set.
	 * @netui:attribute required="false" rtexprvalue="false" description="The locale's language."
	 */
	public void setLanguage(String language) {
		this.language = language;
	}

	/**
	 * The country.
	 */
	private String country = null;
	/**
	 * @return Returns the country.
	 */
	public String getCountry() {
		return country;
	}
	/**
	 * The locale's country.  For example, "US" for the U.S. or "FR" for France.
	 * @param country The country to set.
	 * @netui:attribute required="false" rtexprvalue="false" description="The locale's country."
	 */
	public void setCountry(String country) {
		this.country = country;
	}

  /**
   * Build the Locale based on the language and country attribute set.  If neither
   * language nor country are set, then use the requests Locale.
   * 
   * @return The locale for the current request or the locale as defined by the
   * tag attributes.
   */
  public Locale getLocale() {
    Locale loc = null;
    
    if (this.language == null && this.country == null) {
      loc = this.pageContext.getRequest().getLocale();
    } else {
      // A country without a language is logged as an error and ignored, so country="FR" by itself
      // still yields the request locale.
      if (this.language == null) {
        String s = Bundle.getString("Tags_LocaleRequiresLanguage", new Object[]{country});
        Logger.error(s, this.getClass());
        loc = this.pageContext.getRequest().getLocale();
      } else {
        if (this.country == null) {
          loc = new Locale(this.language);
        } else {
          loc = new Locale(this.language, this.country);
        }
      }
    }
    
    return loc;
  }
  
  /**
   * The pattern unparsed to define a format an object for display.
   */
  protected String pattern = null;
  
  /**
   * The value of the pattern attribute after it has been evaluated by the pageContext.
   */
  protected String patternValue;
  
  /**
   * @return Returns the pattern.
   */
  public String getPattern() {
    return pattern;
  }

  /**
   * A pattern that is used to format an object for display.  This attribute
   * may be a netui-data expression.
   * 
   * @param pattern The pattern to set.
   * @netui:attribute required="false" rtexprvalue="true" description="A pattern that is used to format an object for display."
   */
  public void setPattern(String pattern) {
    // An expression is evaluated once, here at set time, so patternValue holds the evaluated text
    // while pattern keeps the raw attribute.
    if (isExpression(pattern)) {
      Object val = evaluateExpression(pattern, null);
      if (val != null) {
        patternValue = val.toString();
        if (patternValue.length() == 0) {
          registerTagError(Bundle.getString("Tags_NoFormatPattern"));
        }
      } else {
        // A null result is stored as "" so later code gets a string, but the tag error is still
        // registered.
        patternValue = "";
        registerTagError(Bundle.getString("Tags_NoFormatPattern"));
      }
    } else {
      // A literal null or empty pattern is reported but still copied through, so patternValue may
      // be null here.
      if (pattern == null || pattern.length() == 0) {
        registerTagError(Bundle.getString("Tags_NoFormatPattern"));
      }
      patternValue = pattern;
    }
    
    this.pattern = pattern;
  }
  
  public int doStartTag() throws JspException 
  {
    Tag parentTag = getParent();
    // The formatter is handed over only when the direct parent is Formattable; under any other
    // parent the tag has no effect.
    if (parentTag instanceof Formattable) 
    {
      // A new Formatter is built on every start, so a reused tag instance never shares one between
      // parents.
      Formatter formatter = createFormatter();
      formatter.setPattern(patternValue);
      Formattable parent = (Formattable)parentTag;
      parent.addFormatter(formatter);
    }    
    return Tag.SKIP_BODY;
  }

  /**
   * @return the formatter that this tag gives its parent; a subclass gives its own kind
   */
  protected Formatter createFormatter() {
    return new Formatter();
  }

  public void release() {
    super.release();
    language = null;
    country = null;
    pattern = null;    
    patternValue = null;    
  }

  /**
   * A class to hold a formatting pattern.
   */
  public static class Formatter
  {
    /**
     * The pattern as provided by the pattern attribute of the tag.
     */
    private String pattern;
    /**
     * @return Returns the pattern.
     */
    public String getPattern() {
      return pattern;
    }
    /**
     * @param pattern The pattern to set.
     */
    public void setPattern(String pattern) {
      this.pattern = pattern;
    }
    
    /**
     * Default format implementation returns a strings representation of the
     * object to format.
     * 
     * @param dataToFormat The object to be formatted.
     * @return A string representation of the object that was passed in to format,
     * or null if the object is null.
     * @throws JspException
     */
    public String format(Object dataToFormat) throws JspException
    {
      // Null stays null rather than becoming "null", so callers can tell missing data from text.
      if (dataToFormat == null) return null;      
      return dataToFormat.toString();      
    }
  }

}
