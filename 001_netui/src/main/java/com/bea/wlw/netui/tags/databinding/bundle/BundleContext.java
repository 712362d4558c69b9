package com.bea.wlw.netui.tags.databinding.bundle;

import com.bea.wlw.netui.util.debug.Debug;
import com.bea.wlw.netui.util.iterator.IteratorFactory;
import com.bea.wlw.netui.util.logging.Logger;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.struts.util.MessageResources;

/**
 * BundleContext is the logical container of resource bundles used in a Page. The underlying Map 
 * keeps track of all the resource bundles used by Tags internal to the Page. Its intended use 
 * is that each Page is associated with a unique BundleContext on which tags place bundle information. 
 * It is the responsibility of the BundleContext instance to manage the bundle information 
 * and the ResourceBundle objects.
 */
public class BundleContext 
{
    /**
     * The default key used to place the BundleContext in page or request scope.
     */
    public static final String KEY = "_netui_pageContext_bundleContext";

    /**
     * The key used to store the default NetUI bundle in the BundleContext.
     */
    public static final String DEFAULT_STRUTS_BUNDLE_NAME = "default";

    /**
     * used for logging and debugging
     */
    private static final Debug debug = Debug.getInstance(BundleContext.class);
    private static final Logger logger = Logger.getInstance(BundleContext.class);
    
    /**
     * Created by the first addBundle call. Until then, every lookup treats it as an empty map.
     */
    private Map bundles = null;

    /**
     * Fixed at construction. It is used for every bundle added without a locale override.
     */
    private Locale locale = null;

    BundleContext()
    {
        locale = Locale.getDefault();
    }
    
    BundleContext(Locale locale)
    {
        this.locale = locale;
    }

    /**
     * Adds a new bundle name to the bundle store.  This is used for book-keeping purposes to ensure that
     * all the bundle tags know what logical names are pointing to which bundle files.  If a BundleTag
     * specifies a name that already exists, the latest name entry wins and subsequently tags with the 
     * same name will get the value associated with the name of the latest name entry.
     * 
     * The default NetUI bundle can be retrieved using {@link BundleContext#DEFAULT_STRUTS_BUNDLE_NAME}
     *
     * @param name a unique name used to retrieve the bundleResource for n amount of BundleTagHandlers
     * @param bundleName the full name of the bundle that is used to access the property file e.g., nlstests.NetUIResources
     */
    public void addBundle(String name, String bundleName)
    {
        this.addBundle(name, bundleName, null);
    }
    
    public void addBundle(String name, String bundleName, Locale localeOverride)
    {
        if (bundles == null)
            bundles = new HashMap();

        // A duplicate logical name is not an error: the later entry replaces the earlier one, and
        // only an info message is logged.
        if (bundles.containsKey(name)) {
            // we don't expect the caller to know if the bundle is there or not so we
            // log a message if there will be an overwrite
            logger.info("The bundle map already contains a key " + "\"" 
                    + name + "\" overwriting the previous value.");
        }
        
        // No ResourceBundle is loaded here; loading is deferred until the node is fetched through
        // getBundle.
        BundleNode node = new NetUIBundleNode(bundleName,
                localeOverride != null ? localeOverride : locale);
        
        bundles.put(name, node);
    }

    /**
     * Adds a bundle node, such as the Struts messages that {@link #createBundleNode} wraps, under
     * the logical name.
     */
    void addBundle(String name, BundleNode node)
    {
        if (bundles == null)
            bundles = new HashMap();
        bundles.put(name, node);
    }

    public Iterator getBundleNames()
    {
        if (bundles == null)
            return IteratorFactory.EMPTY_ITERATOR;

        return bundles.keySet().iterator();
    }
    
    /**
     * Indicates whether the given {@link BundleContext} contains a BundleNode
     * with the logical name as found in <b>name</b>. A logical name is the name
     * used to store a bundle node into the {@link BundleContext}.
     *
     * @param name the logical mname to look for used to retrieve the bundle Node e.g,  nlstests.NetUIResources
     * @return true if the given bundle is in the Map.
     */
    public boolean containsBundle(String name)
    {
        if (bundles == null)
            return false;

        return bundles.containsKey(name);
    }

    /**
     * Retrieves the BundleNode of type {@link BundleNode} from the Map. The 
     * bundle resource will have been created previously when the bundle was
     * added to the Map by using the {@link BundleContext#addBundle(String, String)} method.
     *
     * @param name the logical name used to add the bundle
     * @return the BundleNode created when the bundle was added to the Map.
     */
    public BundleNode getBundle(String name)
    {
        if (bundles == null)
            return null;

        BundleNode bn = (BundleNode) bundles.get(name);
        if (bn == null)
            return null;
        // init runs on every fetch so that callers always get a loaded node. For NetUIBundleNode,
        // a bundle name that cannot be found surfaces here as a MissingResourceException from
        // ResourceBundle.getBundle.
        bn.init();
        return bn;
    }

    public String toString()
    {
        StringBuffer buf = new StringBuffer(256);

        Iterator iterator = getBundleNames();
        if (iterator.hasNext()) {
            while (iterator.hasNext()) {
                Object key = iterator.next();
                buf.append("bundle name: " + key
                        + " bundle path: "
                        + ((BundleNode) bundles.get(key)).bundleName + "\n");
            }
        }
        else {
            buf.append("No registered bundles.\n");
        }

        return buf.toString();
    }
    
    /**
     * Creates a BundleNode implementation using a Struts MessageResources object.
     * @param name name of the resources instance to create
     * @param messageResource the Struts MessageResources instance
     * @param locale the Locale with which to load properties for this bundle node
     * @return the bundle node, or null if the resource is not a Struts MessageResources
     */
    public static BundleNode createBundleNode(String name, Object messageResource, Locale locale)
    {
        // Any other object, including null, fails the instanceof test and yields null.
        if (messageResource instanceof MessageResources) {
            return new StrutsBundleNode(name, locale, (MessageResources)messageResource);
        }
        return null;
    }
    
    public static abstract class BundleNode
    {
        protected String bundleName;
        protected Locale locale;
        
        BundleNode(String bundleName, Locale locale)
        {
            this.locale = locale;
            this.bundleName = bundleName;
        }
        
        /**
         * Default is a no-op for nodes that need no loading step.
         */
        public void init()
        {
            // place holder only
        }
        
        public abstract boolean containsKey(String key);
        public abstract String getString(String key);
        public abstract Enumeration getKeys();
    }
    
    public static class NetUIBundleNode extends BundleNode
    {
        private ResourceBundle bundle;
        
        NetUIBundleNode(String bundleName, Locale locale)
        {
            super(bundleName, locale);
        }
        
        /**
         * Loads once; later calls reuse the same bundle. The name and locale cannot change after
         * construction.
         */
        public void init()
        {
            // simple lazy-initialization
            if (this.bundle == null)
                this.bundle = ResourceBundle.getBundle(bundleName, locale);
        }
        
        public boolean containsKey(String key)
        {
            try {
                // ResourceBundle.getString throws MissingResourceException for an absent key
                // rather than returning null, so the catch is what maps absence to false.
                return bundle.getString(key) != null;
            }
            catch (MissingResourceException e) {
                return false;
            }
        }            
                            
        public String getString(String key)
        {
            // Throws MissingResourceException for an absent key; callers that cannot tolerate that
            // should test containsKey first.
            return bundle.getString(key);
        }
                            
        public Enumeration getKeys()
        {
            return bundle.getKeys();
        }
    }
    
    public static class StrutsBundleNode extends BundleNode
    {
        private MessageResources messageResource;
        private String name;
        
        StrutsBundleNode(String name, Locale locale, MessageResources messageResource)
        {
            // A Struts node has no bundle file, so bundleName stays null. The logical name is kept
            // in its own field.
            super(null, locale);
            
            this.name = name;
            this.messageResource = messageResource;
        }
        public boolean containsKey(String key)
        {
            // A null message counts as an absent key.
            return this.messageResource.getMessage(locale, key) != null;
        }
                            
        public String getString(String key)
        {
            return this.messageResource.getMessage(locale, key);
        }
                            
        public Enumeration getKeys()
        {
            // Always throws, so code that walks keys must not be given a Struts node.
            throw new UnsupportedOperationException("The getKeys() method is " + 
                    "not supported on a Struts bundle.");
        }
    }
}
