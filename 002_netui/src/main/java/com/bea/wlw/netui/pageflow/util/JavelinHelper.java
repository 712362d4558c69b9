package com.bea.wlw.netui.pageflow.util;

import com.bea.compiler.command.CmdCompiler;
import com.bea.compiler.command.ICmdCompiler;
import com.bea.wlw.netui.util.debug.Debug;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Utility helper class for invoking the javelin compiler.
 */
public class JavelinHelper
{
    private String _classPath;
    private String _sourcePath;
	private String _webappRoot;
	private String _outputPath;
	private boolean _showWarnings;
	private boolean _verbose;

    	/**
    	 * The class is looked up by name on first use and kept in javelinHelperClass; a missing
    	 * class surfaces as NoClassDefFoundError.
    	 */
    	private static final Debug debug = Debug.getInstance(JavelinHelper.javelinHelperClass == null ? (JavelinHelper.javelinHelperClass = loadClass("com.bea.wlw.netui.pageflow.util.JavelinHelper")) : JavelinHelper.javelinHelperClass);
    	
	/**
	 * Creates a helper with the given compiler settings.
	 */
    public JavelinHelper( String classPath, String sourcePath, String outputPath, String webappRoot, boolean showWarnings, boolean verbose, boolean appendSystemClasspath )
    {
		// The given classPath comes before the system class path. For example, "lib/a.jar" with
		// "x.jar" on Unix gives "lib/a.jar:x.jar". When appendSystemClasspath is false, the result
		// ends with a bare separator.
		_classPath = appendSystemClasspath ? System.getProperty( "java.class.path" ) : "";
		if ( classPath != null )
			_classPath = classPath + File.pathSeparator + _classPath;
		
		_sourcePath = sourcePath;
		_webappRoot = webappRoot;
		_outputPath = outputPath;
		_showWarnings = showWarnings;
		_verbose = verbose;
    }

	/**
	 * Run the javelin compiler on the given source files.
	 * @param sourceFiles the source files to compile.
	 * @return true if successful, false otherwise.
	 */
	public boolean run( String[] sourceFiles )
	{
		try
		{
			// Compile errors show up as isSuccess() being false. A missing javelin.Compiler is
			// printed and also reported as false.
			ICmdCompiler.IResult result = runWithDiagnostics( sourceFiles );
			return result.isSuccess();
		}
		catch ( ClassNotFoundException e )
		{
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Run the javelin compiler on the given source files.  Compilation errors are
	 * available through the returned {@link ICmdCompiler.IResult} value.
	 * @param sourceFiles the source files to compile.
	 * @return the compilation result.
	 */
	public ICmdCompiler.IResult runWithDiagnostics( String[] sourceFiles ) throws ClassNotFoundException
    {
		//
		// Build the array of arguments to be passed into Javelin.
		//
		List cmdArgs = new ArrayList();

		// Empty class and source paths are omitted, but the output path and webapp root are
		// omitted only when null.
		if ( _classPath != null && _classPath.length() > 0 )
		{
			cmdArgs.add( "-classpath" );
			cmdArgs.add( _classPath );
		}

        if ( _sourcePath != null && _sourcePath.length() > 0 )
        {
			cmdArgs.add( "-sourcepath" );
			cmdArgs.add( _sourcePath );
        }

		if ( _outputPath != null )
		{
			cmdArgs.add( "-d" );
			cmdArgs.add( _outputPath );
		}

		// Warnings are suppressed unless asked for.
		if ( ! _showWarnings )
			cmdArgs.add( "-nowarn" );

		if ( _verbose )
			cmdArgs.add( "-verbose" );

		if ( _webappRoot != null )
		{
			cmdArgs.add( "-webapp" );
			cmdArgs.add( _webappRoot );
		}

		// Source files go after all options. A null array throws NullPointerException.
		for ( int i = 0; i < sourceFiles.length; i++ )
            cmdArgs.add( sourceFiles[ i ] );

		if ( debug.isOn() )
			debug.out( "invoking javelin with the following arguments: " + cmdArgs );
	
		// Ensure javelin.Compiler is available in the running classloader.
		Class.forName( "javelin.Compiler" );

        // Setup command compiler and execute javelin compilation.
		String[] args = ( String[] ) cmdArgs.toArray( new String[ 0 ] );
    	// This is reached only after javelin.Compiler has loaded.
    	return CmdCompiler.exec( args );
    }

	
	public boolean run( String sourceFile )
	{
		return run( new String[] { sourceFile } );
	}

	public ICmdCompiler.IResult runWithDiagnostics( String sourceFile ) throws ClassNotFoundException
	{
		return runWithDiagnostics( new String[] { sourceFile } );
	}

	//
	// Property accessors.
	//
	
	public String getClassPath()
	{
		return _classPath;
	}

	/**
	 * This replaces the whole path; the system class path is not appended again.
	 */
	public void setClassPath( String classPath )
	{
		_classPath = classPath;
	}

	public String getSourcePath()
	{
		return _sourcePath;
	}

	public void setSourcePath( String sourcePath )
	{
		_sourcePath = sourcePath;
	}

	public String getWebappRoot()
	{
		return _webappRoot;
	}

	public void setWebappRoot( String webappRoot )
	{
		_webappRoot = webappRoot;
	}

	public String getOutputPath()
	{
		return _outputPath;
	}

	public void setOutputPath( String outputPath )
	{
		_outputPath = outputPath;
	}

	public boolean isShowWarnings()
	{
		return _showWarnings;
	}

	public void setShowWarnings( boolean showWarnings )
	{
		_showWarnings = showWarnings;
	}

	public boolean isVerbose()
	{
		return _verbose;
	}

	public void setVerbose( boolean verbose )
	{
		_verbose = verbose;
	}
	
	//
	// Glop that turns ClassNotFoundExceptions into NoClassDefFoundErrors
	//
	
	static Class javelinHelperClass;
	
	/**
	 * Converts a missing class into NoClassDefFoundError so static initializers can use it without
	 * a checked exception.
	 */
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
