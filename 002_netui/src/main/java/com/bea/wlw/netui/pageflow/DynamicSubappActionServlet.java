package com.bea.wlw.netui.pageflow;

import com.bea.wlw.netui.util.Bundle;
import com.bea.wlw.netui.util.cache.ConcurrentReaderHashMap;
import com.bea.wlw.netui.util.debug.Debug;
import com.bea.wlw.netui.util.logging.Logger;
import com.bea.wlw.runtime.core.util.Config;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URL;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.UnavailableException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.digester.Digester;
import org.apache.struts.Globals;
import org.apache.struts.action.ActionServlet;
import org.apache.struts.action.DynaActionFormClass;
import org.apache.struts.action.RequestProcessor;
import org.apache.struts.config.FormBeanConfig;
import org.apache.struts.config.ModuleConfig;
import org.apache.struts.config.ModuleConfigFactory;
import org.apache.struts.config.impl.ModuleConfigImpl;
import org.apache.struts.util.RequestUtils;
import org.xml.sax.InputSource;

/**
 * This class adds two key pieces of functionality on top of a normal ActionServlet:  (1)
 * support for dynamic registration of multiple {@link ModuleConfig} objects; and
 * (2) being Serializable.
 *
 * <p>Each module ("subapp") has its own struts-config file.  When a module is accessed for the
 * first time, its {@link ModuleConfig} is dynamically registered with the ActionServlet, and
 * modules without a config file are remembered so they are not looked up again.</p>
 *
 * <p>To support serialization, all the servlet init parameters are stored so they can be
 * returned after deserialization, when there is no ServletConfig.</p>
 */
public class DynamicSubappActionServlet extends ActionServlet
{
    /**
     * Maps a module path ("/foo", or "" for the root) to its registered ModuleConfig, or to
     * NONEXISTANT_MODULE_CONFIG when no config file exists. A path is looked up on disk only once,
     * and the map is cleared only in destroy().
     */
    private Map _registeredModules = new ConcurrentReaderHashMap();
    /**
     * Cutoff for stale-config checks: a root or global config file modified after this time is
     * registered again. Only the global module's check moves it forward.
     */
    private long _initTime;
    /**
     * Set by initModuleDataSources; destroyDataSources calls the base class only when this is
     * true.
     */
    private boolean _hasDataSources = false;
    /**
     * Transient, so it is never serialized; registerModule rebuilds it when it is null.
     */
    private transient Digester _cachedConfigDigester = null;
    /**
     * Only readObject sets this. When it is non-null, the instance was deserialized and has no
     * ServletConfig, so init parameters are answered from this map.
     */
    private Map _configParams = null;

    private static final Debug debug = Debug.getInstance( DynamicSubappActionServlet.class );
    private static final Logger logger = Logger.getInstance( DynamicSubappActionServlet.class );

    /** Singleton Instance used to mark non-existant modules so we don't repeatedly
        try to locate them in the filesystem. */
    private static final ModuleConfig NONEXISTANT_MODULE_CONFIG = new NonexistantModuleConfig();

    /**
     * Records the initialization time, and calls super.init().
     */
    @Override
    public void init() throws ServletException
    {
        // Taken before super.init(), so a config file modified during startup still counts as
        // newer than the cutoff.
        _initTime = System.currentTimeMillis();
        assert getServletConfig() != null;
        super.init();
    }

    /**
     * Calls super.init( ServletConfig ).
     */
    @Override
    public void init( ServletConfig config ) throws ServletException
    {
        super.init( config );
    }

    /**
     * No defaultWriteObject call: the stream holds exactly one Map of init parameters, which
     * readObject must read back as its only object.
     */
    private void writeObject( ObjectOutputStream stream ) throws IOException
    {
        if ( debug.isOn() )
        {
            debug.out( "serializing ActionServlet " + this );
        }

        // For serialization support, we have to save all configuration parameters,
        // so all key/value pairs are stored in a Map.
        String name;
        
        // Null means a live instance, so the parameters come from its ServletConfig. A
        // deserialized instance has no ServletConfig and writes out its saved map, so the
        // parameters survive repeated round trips.
        if ( _configParams == null )
        {
            ServletConfig config = getServletConfig();
            assert( config != null );

            Map configParams = new HashMap();
            for ( Enumeration e = config.getInitParameterNames();
                  e.hasMoreElements(); )
            {
                name = ( String )e.nextElement();
                configParams.put( name, config.getInitParameter( name ) );
            }
            stream.writeObject( configParams );
        }
        else
        {
            stream.writeObject( _configParams );
        }
    }

    /**
     * Restores the saved configuration parameters.
     */
    private void readObject( ObjectInputStream stream ) throws IOException, ClassNotFoundException
    {
        if ( debug.isOn() )
        {
            debug.out( "deserializing ActionServlet " + this );
        }
        
        // Must mirror writeObject: a single Map of init parameter names to values. Field
        // initializers do not run on deserialization, so the module map is made here.
        _configParams = ( Map )stream.readObject();
        _registeredModules = new ConcurrentReaderHashMap();
    }

    @Override
    public String getInitParameter( String s )
    {
        // After deserialization getServletConfig() is null, so the saved map answers instead.
        if ( getServletConfig() == null )
        {
            assert _configParams != null;
            return ( String )_configParams.get( s );
        }
        
        return super.getInitParameter( s );
    }
    
    @Override
    public Enumeration getInitParameterNames()
    {
        // Same fallback as getInitParameter: the names come from the saved map when there is no
        // ServletConfig.
        if ( getServletConfig() == null )
        {
            assert _configParams != null;
            return Collections.enumeration( _configParams.keySet() );
        }
        
        return super.getInitParameterNames();
    }
    
    /**
     * Same as super.initModuleDataSources(), but remember whether we added any data sources.
     * @see org.apache.struts.action.ActionServlet#initModuleDataSources(org.apache.struts.config.ModuleConfig)
     */
    @Override
    protected void initModuleDataSources( ModuleConfig config ) throws ServletException
    {
        super.initModuleDataSources( config );
        // dataSources is the inherited map for every module. The flag therefore records whether
        // any data source exists after this module, not just whether this module added one.
        _hasDataSources = !dataSources.isEmpty();
    }

    /**
     * Destroys data sources if we added any, by calling super.destroyDataSources().
     */
    @Override
    protected void destroyDataSources()
    {
        if ( _hasDataSources )
        {
            super.destroyDataSources();
        }
    }

    /**
     * Creates and parses the {@link ModuleConfig} for the given module prefix from the given
     * comma-separated config paths, stores it in the ServletContext, and creates the classes
     * for its dynamic form beans.
     */
    @Override
    protected ModuleConfig initModuleConfig( String prefix, String paths )
            throws ServletException
    {
        if ( log.isDebugEnabled() )
        {
            log.debug( "Initializing module path '" + prefix + "' configuration from '" + paths + "'" );
        }

        ModuleConfig config = null;
        InputStream input = null;
        String mapping = null;

        try
        {
            // Create a new ApplicationConfig instance
            ModuleConfigFactory factoryObject = ModuleConfigFactory.createFactory();
            config = factoryObject.createModuleConfig(prefix);

            // Configure the mapping class used for this module
            mapping = this.getServletConfig().getInitParameter("mapping");
            if (mapping != null)
            {
                config.setActionMappingClass(mapping);
            }

            // Parse the configuration for this module
            Digester digester = initConfigDigester();

            // The paths string is comma-separated and consumed from the front. For example,
            // "a.xml, b.xml" yields "a.xml", then " b.xml" trimmed to "b.xml". An empty entry, as
            // in "a.xml,,b.xml", ends the loop, so the later paths are not read.
            while (paths.length() > 0)
            {
                // Pushed before every file so that each parsed file populates the same
                // ModuleConfig. All paths merge into one config.
                digester.push(config);
                String path = null;
                int comma = paths.indexOf(',');
                if (comma >= 0)
                {
                    path = paths.substring(0, comma).trim();
                    paths = paths.substring(comma + 1);
                }
                else
                {
                    path = paths.trim();
                    paths = "";
                }
                if (path.length() < 1)
                {
                    break;
                }

                URL url = this.getServletContext().getResource( path );
                // A missing file is logged and skipped; the remaining paths are still processed.
                if ( url == null )
                {
                    logger.error( Bundle.getString( "PageFlow_Struts_MissingModuleConfig", path ) );
                    continue;
                }

                // The URL supplies the system id, so relative references inside the XML resolve
                // against the file's location. The bytes come from the context stream.
                InputSource is =
                        new InputSource( url.toExternalForm() );

                input = getServletContext().getResourceAsStream(path);
                is.setByteStream(input);

                // The config goes into the ServletContext only after a file parses without error.
                // A parse error is logged and not rethrown, so the loop moves on to the next path.
                try
                {
                    digester.parse( is );
                    // Add the module to the ServletContext
                    getServletContext().setAttribute(Globals.MODULE_KEY + prefix, config);

                }
                catch ( Exception e )
                {
                    logger.error( Bundle.getString( "PageFlow_Struts_ModuleParseError", path ), e );
                    // A broken file leaves the digester inside its elements; the next file starts afresh.
                    digester.clear();
                }

                input.close();
            }
        }
        catch (Throwable t)
        {
            // Any other failure, such as an error creating the factory or reading the "mapping"
            // parameter, makes the servlet unavailable.
            log.error(internal.getMessage("configParse", paths), t);
            throw new UnavailableException(internal.getMessage("configParse", paths));
        }
        finally
        {
            if (input != null)
            {
                try
                {
                    input.close();
                }
                catch (IOException ioe)
                {
                    ; // Ignore
                }
            }
        }

        // Create the classes for the dynamic form beans.
        FormBeanConfig[] fbs = config.findFormBeanConfigs();
        // Only dynamic form beans need a generated DynaActionFormClass.
        for ( int i = 0; i < fbs.length; ++i )
        {
            if ( ! fbs[i].getDynamic() )
                continue;
            DynaActionFormClass.createDynaActionFormClass( fbs[i] );
        }

        return( config );
    }

    /**
     * Registers the given module at the given app path.  This is useful for
     * adding a new module to an existing web app.
     * @param modulePath the app path, with a leading but no trailing slash.
     * @param configFilePath the path of the configuration file, relative
     * to the web root, such as <code>WEB-INF/my-config.xml</code>
     */
    protected synchronized ModuleConfig registerModule( String modulePath, String configFilePath )
            throws ServletException
    {
        if ( debug.isOn() )
        {
            debug.out( "Dynamically registering module " + modulePath + ", config XML " + configFilePath );
        }

        if ( logger.isInfoEnabled() )
        {
            StringBuffer msg = new StringBuffer( "Dynamically registering module " ).append( modulePath );
            logger.info( msg.append(", config XML ").append( configFilePath ).toString() );
        }

        // Reuse the cached config digester.
        if ( _cachedConfigDigester == null )
        {
            _cachedConfigDigester = initConfigDigester();
        }

        // The inherited configDigester field is set only for the duration of this registration and
        // cleared once the module is built.
        configDigester = _cachedConfigDigester;

        // Order matters: the config is parsed first, then message resources, data sources and
        // plug-ins are set up, and only then is it frozen.
        ModuleConfig ac = initModuleConfig( modulePath, configFilePath );
        initModuleMessageResources( ac );
        initModuleDataSources( ac );
        initModulePlugIns( ac );
        // Frozen last, after plug-ins have had their chance to change it.
        ac.freeze();

        configDigester = null;

        if ( debug.isOn() )
        {
            debug.out( "Finished registering module " + modulePath + ", config XML " + configFilePath );
        }

        return ac;
    }

    @Override
    protected void process( HttpServletRequest request, HttpServletResponse response )
    throws IOException, ServletException
    {
        if ( PageFlowUtils.ensureAppDeployment( request, response, getServletContext() ) )
                return;

        String uri = PageFlowUtils.decodeURI( request );
        String modulePath = PageFlowUtils.getModulePath( request, uri );

        if ( PageFlowUtils.displayCompileErrors( request, response, getServletContext() ) )
                return;

        // Make sure the module for this request is registered.
        ModuleConfig registeredApp = getModuleConfig( modulePath, request, response );
        // Null means no config file exists for this module path.
        if ( registeredApp != null )
        {
            // Make certain the module has been selected for this request.
            RequestUtils.selectModule( modulePath, request, getServletContext() );

            ModuleConfig appConfig = getModuleConfig( request );

            RequestProcessor requestProcessor = getRequestProcessor( appConfig );
            // The processor is initialized on every request with the config selected for this
            // request.
            requestProcessor.init( this, appConfig );

            requestProcessor.process( request, response );
        }
        else
        {
            // The module is unknown here; let the base class handle the request.
            super.process( request, response );
        }
    }

    //
    // Caches the digester created by the superclass.
    //
    protected Digester initConfigDigester()
    throws ServletException
    {
    	// Every call replaces the cached digester with the one the base class returns.
    	_cachedConfigDigester = super.initConfigDigester();
        return _cachedConfigDigester;
    }

    @Override
    public void destroy()
    {
        // After this, every module path is looked up and registered again on its next access.
        _registeredModules.clear();

        super.destroy();
    }

    /**
     * Makes sure the modulePath is selected as the current app, if the module
     * exists.
     */
    void ensureModuleSelected( String modulePath,
                               HttpServletRequest request, HttpServletResponse response )
    throws IOException, ServletException
    {
        if ( getModuleConfig( modulePath, request, response ) != null )
            RequestUtils.selectModule( modulePath, request, getServletContext() );
    }

    /**
     * Fetch the ModuleConfig for the given module path, which should be in
     * the form "/foo" (or "" for the root). Null is returned
     * if the module doesn't exist. It simultaneously ensures the Module
     * Config is registered.
     */
    protected ModuleConfig getModuleConfig( String modulePath,
                                             HttpServletRequest request, HttpServletResponse response )
    throws IOException, ServletException
    {
        // After this call the map always holds an entry for modulePath, either a real config or
        // the marker.
        ensureModuleRegistered( modulePath, request, response );
        ModuleConfig mc = ( ModuleConfig )_registeredModules.get( modulePath );
        // The marker is built with a null prefix, which is how it is told apart from a real
        // config.
        if ( mc.getPrefix() == null )
        {
            // this is the nonexistant config marker, don't give it out
            assert( mc instanceof NonexistantModuleConfig ) : mc.getClass().getName();

            // Return null if the module doesn't exist.
            mc = null;
        }

        return mc;
    }

    /** if the given config isn't registered yet, put it into our map.
     * note that the modulePath is a
     * Struts conceptual "subapp path", such as "/foo" or "/foo/bar". It starts with a
     * slash and has no trailing slash (unless it's the root, in which case it is
     * just "").
     */
    void ensureModuleRegistered( String modulePath,
                                  HttpServletRequest request, HttpServletResponse response )
    throws IOException, ServletException
    {
        // Two threads may both miss here. registerModule is synchronized, so their registrations
        // run one at a time, and the later put wins.
        if ( ! _registeredModules.containsKey( modulePath ) )
        {
            // Re-read the root and global modules if their config files have changed.
            registerStaleModule( "", false );
            registerStaleModule( "/-global", true );

            // Look for an already registered module, then for a config file.
            ModuleConfig ac =
                    ( ModuleConfig )getServletContext().getAttribute( Globals.MODULE_KEY + modulePath );

            if ( ac == null )
            {
                String cf = PageFlowUtils.getModuleConfPath( modulePath );
                if ( getServletContext().getResource( cf ) != null )
                {
                    ac = registerModule( modulePath, cf );
                }
            }

            // If we haven't found a module after all that, cache the fact that there
            // isn't one and give up.
            if ( ac == null )
            {
                // The absence is cached, so later requests for this path skip the file lookup
                // until destroy().
                ac = NONEXISTANT_MODULE_CONFIG;
            }

            _registeredModules.put( modulePath, ac );
        }
    }

    /**
     * Registers a module for a stale configuration if the configuration
     * file has been updated.
     *
     * @param modulePath the module whose configuration has changed
     * @param updateInitTime a boolean indicating if the "cutoff" time
     * (the time at which we last checked for new modules on disk) should
     * be updated based on this staleness, if any.
     * @return the newly registered application, or null if none available or the
     * page flows in question have not been modified
     */
    private ModuleConfig registerStaleModule( String modulePath, boolean updateInitTime )
    throws ServletException
    {
        // Stale-config checks run only when iterative development is enabled.
        if ( ! Config.iterativeDevDisabled() )
        {
            String cf = PageFlowUtils.getModuleConfPath( modulePath );
            String realConfPath = getServletContext().getRealPath( cf );
            File confFile = new File( realConfPath );
            if ( confFile.exists() )
            {
                // Strictly newer: a file whose timestamp equals the cutoff is not registered
                // again.
                if ( confFile.lastModified() > _initTime )
                {
                    if ( debug.isOn() )
                        debug.out( realConfPath + " has been modified; reinitializing root module." );

                    // Only the caller that passes true moves the cutoff. With false, the root is
                    // registered again on every new module path for as long as its file stays
                    // newer than the cutoff.
                    if ( updateInitTime )
                    {
                        //
                    	// Update time so we don't check a second time in this run
                    	//
                    	_initTime = confFile.lastModified();
                    }
                    return registerModule( modulePath, cf );
                }
            }
        }
        
        return null;
    }

    /** This is a marker class intended to surrogate for a null ModuleConfig
        such that we can indicate the ModuleConfig is non-existant and cache that
        fact. */
    private static class NonexistantModuleConfig extends ModuleConfigImpl
    {
        /**
         * The null prefix is the marker's identifying trait, and getModuleConfig checks for it.
         */
        public NonexistantModuleConfig()
        {
            super(( String )null );
        }
    }
}
