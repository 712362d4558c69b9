/*
 * Checked exception for data context failures that can carry a localized message apart from its
 * plain one.
 */
package com.bea.wlw.netui.tags.databinding.grid.datacontext;

public class DataContextException extends Exception 
{
  private String localizedMessage = null;

  public DataContextException(String msg) 
  {
    super(msg);
  }

  public DataContextException(String msg, Throwable cause) 
  {
    super(msg, cause);
  }

  public void setLocalizedMessage(String localizedMessage)
  {
    this.localizedMessage = localizedMessage;
  }

  public String getLocalizedMessage()
  {
    // An unset localized message falls back to the plain message given to the constructor.
    return (localizedMessage != null ? localizedMessage : getMessage());
  }
}
