package com.bea.wlw.netui.script;

import com.bea.wlw.netui.script.xscript.XScriptEvaluator;

/**
 * A factory class for obtaining an instance of ExpressionEvaluator. <p> It operates as a
 * singleton for XScriptEvaluator.
 *
 * @see XScriptEvaluator
 */
public class ExpressionEvaluatorFactory
{
   private static volatile ExpressionEvaluator evaluator = null;

   /**
    * Get the factory instance of the expression evaluator.
    *
    * @return the instance of the ExpressionEvaluator.
    */
    public static ExpressionEvaluator getInstance()
    {
        // The unlocked check skips locking once the evaluator exists. The check inside the lock
        // keeps two threads from each creating one.
        if ( evaluator == null )
        {
            // Locks on this factory's Class object, which is loaded by name once and cached in
            // expressionEvaluatorFactoryClass.
            synchronized( expressionEvaluatorFactoryClass == null ? ( expressionEvaluatorFactoryClass = loadClass( "com.bea.wlw.netui.script.ExpressionEvaluatorFactory" ) ) : expressionEvaluatorFactoryClass )
            {
                if ( evaluator == null )
                    evaluator = new XScriptEvaluator();
            }
        }
        return evaluator;
    }

	static Class expressionEvaluatorFactoryClass;
	
	static Class loadClass( String className )
	{
		try
		{
			return Class.forName( className );
		}
		catch( ClassNotFoundException e )
		{
			throw new NoClassDefFoundError( e.getMessage() );
		}
	}
}
