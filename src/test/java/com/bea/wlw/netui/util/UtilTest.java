/*
 * Checks utility classes directly, without a web request: bundle messages with arguments, merging
 * of repeated parameters, and the iterator factory; the first test also fetches the root page,
 * whose response text starts with the status code.
 */
package com.bea.wlw.netui.util;

import static org.junit.Assert.*;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.bea.wlw.netui.WebAppServer;
import com.bea.wlw.netui.util.iterator.IteratorFactory;
import com.bea.wlw.netui.util.iterator.IteratorFactoryException;
import org.junit.Test;

public class UtilTest
{
    @Test
    public void startsAndServesIndexPage() throws Exception
    {
        String page = WebAppServer.get( "/" );
        assertTrue( page, page.startsWith( "200" ) && page.contains( "<h1>netui</h1>" ) );
    }

    @Test
    public void bundleFillsArgumentsAndKeepsUnknownKeys()
    {
        // Arguments may be passed singly or as an Object[]; an unknown key comes back as the key
        // itself instead of an error.
        assertEquals( "The action \"go\" is not an action of this page flow.", Bundle.getString( "Tags_BadAction", "go" ) );
        assertEquals( "Page 2 of 5", Bundle.getString( "pager.location", new Object[]{ "2", "5" } ) );
        assertEquals( "No_Such_Key", Bundle.getErrorString( "No_Such_Key" ) );
    }

    @Test
    public void repeatedParameterBecomesArray()
    {
        Map params = new HashMap();
        // A second value for the same key turns the entry into a String[], an array argument is
        // appended, and a null value is stored as an empty string.
        ParamHelper.addParam( params, "a", "1" );
        ParamHelper.addParam( params, "a", "2" );
        ParamHelper.addParam( params, "a", new String[]{ "3" } );
        ParamHelper.addParam( params, "b", null );
        assertArrayEquals( new String[]{ "1", "2", "3" }, (String[])params.get( "a" ) );
        assertEquals( "", params.get( "b" ) );
    }

    @Test
    public void iteratorsOverArraysMapsAndErrors() throws Exception
    {
        // Elements of a primitive int array come back boxed; a map's iterator yields its values;
        // null gives a null iterator, while an unsupported type throws with the type's name.
        Iterator it = IteratorFactory.makeIterator( new int[]{ 4, 5 } );
        assertEquals( 4, it.next() );
        assertEquals( 5, it.next() );
        Map m = new HashMap();
        m.put( "k", "v" );
        assertEquals( "v", IteratorFactory.makeIterator( m ).next() );
        assertNull( IteratorFactory.makeIterator( null ) );
        try
        {
            IteratorFactory.makeIterator( "text" );
            fail();
        }
        catch ( IteratorFactoryException e )
        {
            assertEquals( "java.lang.String", e.getTypeName() );
        }
    }
}
