package com.bea.compiler.command;

import java.util.ArrayList;
import java.util.List;

import javax.tools.ToolProvider;

/**
 * Stand-in for the page-flow compiler's command line: compiles the given Java sources with the
 * JDK's compiler.  It takes <code>-classpath</code>, <code>-sourcepath</code>, <code>-d</code>,
 * <code>-nowarn</code> and <code>-verbose</code> as javac does, and ignores
 * <code>-webapp &lt;dir&gt;</code>.
 */
public class CmdCompiler
    implements ICmdCompiler
{
    public static IResult exec( String[] args )
    {
        List javacArgs = new ArrayList();
        for ( int i = 0; i < args.length; i++ )
        {
            if ( args[i].equals( "-webapp" ) )
                i++;
            else
                javacArgs.add( args[i] );
        }
        final int status = ToolProvider.getSystemJavaCompiler().run( null, null, null,
                                                                     (String[])javacArgs.toArray( new String[0] ) );
        return new IResult()
        {
            public boolean isSuccess()
            {
                return status == 0;
            }
        };
    }
}
