package com.bea.wlw.netui.tags.databinding.grid.datacontext;

import com.bea.wlw.netui.util.exception.LocalizedIllegalArgumentException;

/**
 * Thrown when a grid asks for a column that its data does not have.
 */
public class NoSuchDataException extends LocalizedIllegalArgumentException
{
  public NoSuchDataException(String msg)
  {
    super(msg);
  }
}
