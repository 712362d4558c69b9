/*
 * Drives a grid table through a fixed sequence of render states by having the JSP container
 * evaluate its buffered body once per state. Child tags read the current state and append rows.
 * The grid appends the body text, the table element and, when auto rendering, generated header and
 * data rows to one content buffer that doEndTag writes out. Errors from expression evaluation or
 * data context creation go into a local list. Once that list exists, further processing is skipped
 * and the collected errors are reported in place of the table. The grid context holds the data
 * source, data context, style, name and image root, and is shared with child tags.
 */
package com.bea.wlw.netui.tags.databinding.grid;

import com.bea.wlw.netui.tags.AbstractPageError;
import com.bea.wlw.netui.tags.DataAccessProvider;
import com.bea.wlw.netui.tags.DataSourceTag;
import com.bea.wlw.netui.tags.ErrorReporter;
import com.bea.wlw.netui.tags.EvalErrorInfo;
import com.bea.wlw.netui.tags.TagErrorInfo;
import com.bea.wlw.netui.tags.databinding.grid.datacontext.DataContext;
import com.bea.wlw.netui.tags.databinding.grid.datacontext.DataContextException;
import com.bea.wlw.netui.tags.databinding.grid.datacontext.DataContextFactory;
import com.bea.wlw.netui.tags.databinding.grid.style.GridStyleContext;
import com.bea.wlw.netui.util.Bundle;
import com.bea.wlw.netui.util.debug.Debug;
import com.bea.wlw.netui.util.exception.LocalizedUnsupportedOperationException;

import java.util.ArrayList;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class Grid
      extends DataSourceTag
      implements DataAccessProvider,
                 ErrorReporter
{
   private static final Debug debug = Debug.getInstance( Grid.class );

   /**
    * The states run in numeric order from START to END. doAfterBody moves forward through them and
    * never goes back.
    */
   public static final int START = -1;
   public static final int INIT = 0;
   public static final int HEAD_PAGER = 1;
   public static final int HEADER = 2;
   public static final int ROWS = 3;
   public static final int FOOTER = 4;
   public static final int FOOT_PAGER = 5;
   public static final int END = 6;

   /**
    * Shared by reference with child tags through getGridContext. release replaces it with a fresh
    * context, so a reused handler keeps no data or style from its previous use.
    */
   private GridContext gridContext = new GridContext();

   /**
    * Collects all output of one tag use. It stays null until the first addContent call and is
    * written only in doEndTag.
    */
   private StringBuffer contentBuffer = null;
   /**
    * START until doStartTag succeeds, then INIT. After that only doAfterBody changes it.
    */
   private int currentState = START;

   private boolean autoRender = false;

   // Error reporting. Errors are collected here; the list is allocated
   // on demand in the event errors occur.
   private ArrayList localErrors = null;

   private String imageRoot = null;

   /**
    * Setter for the image root, stored on the grid context.
    * @param imageRoot
    */
   public void setImageRoot( String imageRoot )
   {
      gridContext.setImageRoot( imageRoot );
   }

   /**
    * Getter for the image root stored on the grid context.
    * @return the image root
    */
   public String getImageRoot()
   {
      return gridContext.getImageRoot();
   }

   public String getTagName()
   {
      return "Grid";
   }

   public final DataContext getDataContext()
   {
      return gridContext.getDataContext();
   }

   public final GridContext getGridContext()
   {
      return gridContext;
   }

   /**
    * The first call sizes the buffer at five times the incoming length, so 200 characters give a
    * capacity of 1000, and a null first argument gives 1024. Later calls only append. A null
    * argument is appended as the text "null".
    */
   public final void addContent( String content )
   {
      if ( contentBuffer == null )
      {
         int size = 1024;
         if ( content != null )
         {
            // give some default slop
            size = content.length() * 5;
         }
         contentBuffer = new StringBuffer( size );
      }
      contentBuffer.append( content );
   }

   public final String getContent()
   {
      if ( contentBuffer == null )
      {
         return null;
      }
      return contentBuffer.toString();
   }

   public void setName( String name )
   {
      // The value is evaluated as an expression first. If this or any earlier step recorded an
      // error, the name is left unset.
      String localName = (String) evaluateExpression( name, "name" );

      if ( hasErrors() )
      {
         return;
      }

      gridContext.setName( localName );
   }

   public String getName()
   {
      return gridContext.getName();
   }

   public void setAutoRender( boolean autoRender )
   {
      this.autoRender = autoRender;
   }

   public boolean getAutoRender()
   {
      return autoRender;
   }

   public int getRenderState()
   {
      return currentState;
   }

   public void setGridStyle( GridStyleContext gridStyle )
   {
      gridContext.setGridStyle( gridStyle );
   }


   /**
    * Process the start tag.
    * @exception JspException         if a JSP exception has occurred
    */
   public int doStartTag()
         throws JspException
   {

      if ( this.hasErrors() )
      {
         return SKIP_BODY;
      }

      // The attribute is qualified and written back into the grid context before it is evaluated.
      // A null data source skips data context creation completely.
      gridContext.setDataSource( qualifyAttribute( getDataSource() ) );

      if ( gridContext.getDataSource() != null )
      {
         Object dataObject = evaluateDataSource();

         if ( debug.ON )
         {
            debug.out( "name: " + getDataSource() );
            debug.out( "dataSource type: " + ((dataObject != null) ? dataObject.getClass().getName() : "null") );
         }

         if( this.hasErrors() )
         {
            if( debug.ON )
            {
               debug.out( "Reporting Errors from Grid with data source: " + gridContext.getDataSource() );
            }

            return SKIP_BODY;
         }
         else
         {
            try
            {
               // The factory picks a data context for the evaluated object. When it fails, the
               // message names the object's class, or uses a separate message when the object was
               // null.
               gridContext.setDataContext( DataContextFactory.createDataContext( dataObject ) );
            }
            catch ( DataContextException dce )
            {
               String msg = null;

               if ( dataObject == null )
               {
                  msg = Bundle.getErrorString( "Tags_Grid_DataContextException_null",
                                               new Object[]{
                                                  dce.getMessage()
                                               } );
               }
               else
               {
                  msg = Bundle.getErrorString( "Tags_Grid_DataContextException",
                                               new Object[]{
                                                  dataObject.getClass().getName(),
                                                  dce.getMessage()
                                               } );
               }

               // The message is recorded as a tag error. A null return means it was only recorded
               // and the body is skipped. Otherwise the message is thrown as a JspException.
               msg = registerTagError( msg );

               if ( msg == null )
               {
                  // no exception to be thrown, only recording
                  return SKIP_BODY;
               }
               else
               {
                  // we are throwing an exception
                  throw new JspException( msg );
               }
            }
         }
      }

      // INIT marks the first body pass, which only moves the state forward.
      currentState = INIT;

      return EVAL_BODY_BUFFERED;
   }

   /**
    * Process the body after text content, stepping through the render states
    * of the grid.
    */
   public int doAfterBody()
   {
      if ( debug.ON )
      {
         debug.here();
         debug.out( "grid render state: " + stateToString( currentState ) );
         debug.out( "gridStyle: " + gridContext.getGridStyle() );
         debug.out( "hasErrors: " + hasErrors() );
      }

      if ( hasErrors() )
      {
         return SKIP_BODY;
      }

      // Text from the pass that just ended is appended before any markup for the next state. For
      // example, footer text evaluated in the FOOTER state is appended ahead of the closing table
      // tag.
      addContent( bodyContent.getString() );
      bodyContent.clearBody();

      // currentState is used to step through all the different states the
      // container tag can be in.
      // the INIT state is pretty much invisible, it simply sets the next state.
      if ( currentState == INIT )
      {
         // Another body pass is requested in HEAD_PAGER state. Its output lands before the table
         // start tag.
         currentState = HEAD_PAGER;

         return EVAL_BODY_BUFFERED;
      }

      // Each later block tests the state that the previous block may have just set. With auto
      // rendering, a single call therefore runs from HEAD_PAGER through header, rows and footer.
      if ( currentState == HEAD_PAGER )
      {
         currentState = HEADER;

         // The table start tag is written here, after the head pager pass and before any header
         // content.
         addContent( renderTableStyle() );

         if ( !getAutoRender() )
         {
            return EVAL_BODY_BUFFERED;
         }
         else
         {
            // With auto rendering, the header row is generated here and the body is not evaluated
            // in the HEADER state.
            addContent( DefaultGridRenderer.autoGenerateHeader( getGridContext() ) );
            currentState = ROWS;
         }
      }

      if ( currentState == HEADER )
      {
         currentState = ROWS;

         if ( !getAutoRender() )
         {
            // The first row is moved to before the body is evaluated in the ROWS state. With no
            // rows, control falls into the ROWS block below, which moves straight to FOOTER.
            if ( getDataContext().hasNext() )
            {
               getDataContext().next();

               // evaluate rows
               return EVAL_BODY_BUFFERED;
            }
         }
         else
         {
            // no additional content to be added here
         }
      }

      // Without auto rendering, each call advances one row and requests another body pass until
      // hasNext is false. One more pass then runs in the FOOTER state.
      if ( currentState == ROWS )
      {
         if ( !getAutoRender() )
         {
            if ( getDataContext().hasNext() )
            {
               getDataContext().next();

               // stay here until all the rows are done.
               return EVAL_BODY_BUFFERED;
            }
            else
            {
               // The state becomes FOOTER only after the last row's text was appended at the start
               // of this call.
               currentState = FOOTER;
               return EVAL_BODY_BUFFERED;
            }
         }
         else
         {
            addContent( DefaultGridRenderer.autoGenerateRows( getGridContext() ) );
            currentState = FOOTER;
         }
      }

      if ( currentState == FOOTER )
      {
         // The footer pass's text was appended at the start of this call, so the closing tag
         // follows it. Another pass then runs in FOOT_PAGER state, after the table.
         addContent( "</table>" );

         currentState = FOOT_PAGER;
         return EVAL_BODY_BUFFERED;
      }

      if ( currentState == FOOT_PAGER )
      {
         currentState = END;
      }

      // Reached after the foot pager pass, or when no block above requested another pass.
      return SKIP_BODY;
   }

   /**
    * Process the end tag.
    *
    * @exception JspException         if a JSP exception has occurred
    */
   public int doEndTag()
         throws JspException
   {
      // Errors take precedence: when any were recorded, the buffered table is discarded and only
      // the error report is emitted.
      if ( hasErrors() )
      {
         reportErrors();
      }
      else
      {
         if ( contentBuffer != null )
         {
            write( contentBuffer.toString() );
         }
      }

      // The output and the errors belong to this use; a reused handler starts without them.
      contentBuffer = null;
      localErrors = null;

      return EVAL_PAGE;
   }

   public void release()
   {
      super.release();

      // Clears all per-use state, including the shared grid context, so a pooled handler starts
      // again from START.
      currentState = START;
      gridContext = new GridContext();

      contentBuffer = null;
      autoRender = false;
      imageRoot = null;

      localErrors = null;
   }


   // ERROR REPORTING
   public void addError( AbstractPageError ape )
   {
      if ( debug.ON )
      {
         debug.out( "Adding error: " + ape );
         if ( ape instanceof TagErrorInfo )
         {
            debug.out( "tei.message = " + ((TagErrorInfo) ape).message );
         }
         Thread.currentThread().dumpStack();
      }

      if ( localErrors == null )
      {
         localErrors = new ArrayList();
      }
      localErrors.add( ape );
      // errorNo is the 1-based position in the list, so the third error recorded gets 3.
      ape.errorNo = localErrors.size();
   }

   // Check for reported errors
   protected boolean hasErrors()
   {
      // True as soon as one error is recorded, and stays true until doEndTag or release clears the
      // list.
      return (localErrors != null);
   }

   public boolean isReporting()
   {
      return true;
   }

   public ArrayList returnErrors()
   {
      return localErrors;
   }

   protected String getErrorsReport()
   {
      if ( debug.ON )
      {
         debug.here();
      }

      // Only meaningful once at least one error was recorded. The report is a localized header
      // with the grid name and error count, one item per error, then a footer.
      assert (localErrors != null);
      assert (localErrors.size() > 0 );

      int cnt = localErrors.size();

      StringBuffer sb = new StringBuffer( 512 );
      String s = Bundle.getString( "Tags_Grid_ErrorHeader", new Object[]{
         getName(),
         Integer.toString( cnt )
      } );
      sb.append( s );

      Object o = null;
      // One argument array is reused for every item. Expression errors fill all five slots and tag
      // errors fill the first three.
      Object[] args = new Object[ 5 ];
      for ( int i = 0; i < cnt; ++i )
      {
         o = localErrors.get( i );

         if ( o instanceof EvalErrorInfo )
         {
            EvalErrorInfo e = (EvalErrorInfo) o;
            assert (e != null);
            args[0] = e.tagType;
            args[1] = Bundle.getString( "Expression_Error" );
            args[2] = e.attr;
            args[3] = e.expression;
            args[4] = e.evalExcp.getMessage();
            s = Bundle.getString( "Tags_Grid_ExpressionErrorItem", args );
         }
         else if ( o instanceof TagErrorInfo )
         {
            TagErrorInfo e = (TagErrorInfo) o;
            assert (e != null);
            args[0] = e.tagType;
            args[1] = Bundle.getString( "Tag_Error" );
            args[2] = e.message;
            s = Bundle.getString( "Tags_Grid_ErrorItem", args );
         }
         sb.append( s );
      }

      s = Bundle.getString( "Tags_Grid_ErrorFooter" );
      sb.append( s );

      return sb.toString();
   }

   // DataAccessProvider interface.

   /**
    * Return the current index into the iterated children.
    *
    * @return the big index, the index into the total count of iterated children
    */
   public int getCurrentIndex()
   {
      // Delegates to the data context. Its value changes each time doAfterBody calls next() in the
      // ROWS state.
      return getDataContext().getCurrentIndex();
   }

   /**
    * Return the current item being iterated over.
    *
    * @return the current iterated item
    */
   public Object getCurrentItem()
   {
      return getDataContext().getCurrentItem();
   }

   public String getDataSource()
   {
      return gridContext.getDataSource();
   }

   public void setDataSource( String dataSource )
   {
      gridContext.setDataSource( dataSource );
   }

   /**
    * The grid does not export metadata for its iterated items.
    *
    * @return never returns normally
    * @throws LocalizedUnsupportedOperationException always
    */
   public Object getCurrentMetadata()
   {
      // The exception carries a plain message and a bundle-based localized message that names this
      // tag.
      LocalizedUnsupportedOperationException uoe =
            new LocalizedUnsupportedOperationException( "The " +
                                                        getTagName() + "does not export metadata for " +
                                                        "its iterated items." );

      uoe.setLocalizedMessage(
            Bundle.getErrorString( "Tags_DataAccessProvider_metadataUnsupported",
                                   new Object[]{
                                      getTagName()
                                   }
            ) );

      throw uoe;
   }

   public DataAccessProvider getProviderParent()
   {
      // Returns the nearest enclosing tag that implements DataAccessProvider, or null when there
      // is none.
      return ( DataAccessProvider )
      TagSupport.findAncestorWithClass( this, DataAccessProvider.class );
   }


   /**
    * The style context appends its attributes between "<table" and ">". Without a style the tag is
    * bare.
    */
   private final String renderTableStyle()
   {
      GridStyleContext c = gridContext.getGridStyle();
      if ( c != null )
      {
         StringBuffer buf = new StringBuffer( "<table" );
         c.renderTableStyle( buf );
         buf.append( ">" );
         return buf.toString();
      }

      return "<table>";
   }

   /**
    * Used only in debug output to name a render state.
    */
   private String stateToString( int state )
   {
      if ( state == HEADER )
      {
         return "HEADER";
      }
      else if ( state == ROWS )
      {
         return "ROWS";
      }
      else if ( state == FOOTER )
      {
         return "FOOTER";
      }
      else if ( state == INIT )
      {
         return "INIT";
      }
      else if ( state == HEAD_PAGER )
      {
         return "HEAD_PAGER";
      }
      else if ( state == FOOT_PAGER )
      {
         return "FOOT_PAGER";
      }
      else
      {
         return "START";
      }
   }
}
