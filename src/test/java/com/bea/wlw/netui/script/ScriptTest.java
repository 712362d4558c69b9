/*
 * Tests the expression evaluator against a mocked servlet request. It covers reading bean
 * properties, map keys, list and array indexes, writing values back with update, text that mixes
 * literals and expressions, expression detection and syntax errors, rewriting an expression's
 * context, error messages, and release of the thread's Rhino context. Before each test, setUp
 * stores form under the Struts bean key and calls persistInSession on the flow, and the tests
 * expect actionForm and pageFlow expressions to resolve to those two objects. The contexts map
 * passes only the request to each call, yet session, actionForm and pageFlow expressions still
 * resolve.
 */
package com.bea.wlw.netui.script;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import com.bea.wlw.netui.Requests;
import com.bea.wlw.netui.pageflow.PageFlowController;
import org.apache.struts.taglib.html.Constants;
import org.junit.Before;
import org.junit.Test;
import org.mozilla.javascript.Context;

public class ScriptTest
{
    /**
     * Bean with one property of each shape an expression can step through: string, int, primitive
     * array, object array, list and map. Only firstName and age have setters, so updates to the
     * list, map and array change the containers the getters return.
     */
    public static class Person
    {
        private String firstName = "Ann";
        private int age = 7;
        private int[] nums = { 3, 4 };
        private String[] tags = { "a", "b" };
        private List list = new ArrayList( Arrays.asList( "x", "y" ) );
        /**
         * Starts empty; setUp adds k to the flow's person only, so the form's map stays empty.
         */
        private Map map = new HashMap();

        public String getFirstName() { return firstName; }
        public void setFirstName( String s ) { firstName = s; }
        public int getAge() { return age; }
        public void setAge( int i ) { age = i; }
        public int[] getNums() { return nums; }
        public String[] getTags() { return tags; }
        public List getList() { return list; }
        public Map getMap() { return map; }
    }

    /**
     * The person field is package-private so the update test can read flow.person directly after
     * writing through pageFlow expressions.
     */
    public static class Flow extends PageFlowController
    {
        public Person getPerson() { return person; }
        Person person = new Person();
    }

    /**
     * Obtained once per test instance; the last test shows that its evaluations leave a Rhino
     * Context bound to the thread until exit is called.
     */
    private ExpressionEvaluator ee = ExpressionEvaluatorFactory.getInstance();
    private Map contexts = new HashMap();
    private Person form = new Person();
    private Flow flow = new Flow();

    @Before
    public void setUp()
    {
        HttpServletRequest request = Requests.request();
        request.setAttribute( Constants.BEAN_KEY, form );
        flow.persistInSession( request, null, null );
        // Runs after persistInSession, yet the tests expect pageFlow.person.map.k to read v, so
        // the evaluator sees later changes to the same flow object.
        flow.person.map.put( "k", "v" );
        contexts.put( "request", request );
    }

    @Test
    public void evaluatesTypedObjects() throws Exception
    {
        // evaluateStrict returns typed values, so age comes back as Integer 7, not the string "7";
        // map keys can be reached with a dot or with brackets.
        assertEquals( "Ann", ee.evaluateStrict( "{pageFlow.person.firstName}", contexts ) );
        assertEquals( Integer.valueOf( 7 ), ee.evaluateStrict( "{actionForm.age}", contexts ) );
        assertEquals( "v", ee.evaluateStrict( "{pageFlow.person.map.k}", contexts ) );
        assertEquals( "v", ee.evaluateStrict( "{pageFlow.person.map['k']}", contexts ) );
        assertEquals( "y", ee.evaluateStrict( "{pageFlow.person.list[1]}", contexts ) );
        assertEquals( "b", ee.evaluateStrict( "{pageFlow.person.tags[1]}", contexts ) );
        assertEquals( Integer.valueOf( 4 ), ee.evaluateStrict( "{pageFlow.person.nums[1]}", contexts ) );
        // Index 5 is past the end of the two-element array and yields null rather than an
        // exception, as does a missing map key below.
        assertNull( ee.evaluateStrict( "{pageFlow.person.nums[5]}", contexts ) );
        // Only the numeric value of length is checked, so the result is cast to Number instead of
        // expecting one boxed type.
        assertEquals( 2, ( (Number)ee.evaluateStrict( "{pageFlow.person.tags.length}", contexts ) ).intValue() );
        assertNull( ee.evaluateStrict( "{pageFlow.person.map.missing}", contexts ) );
    }

    @Test
    public void readsObjectsKeptInRequestAndSessionScope() throws Exception
    {
        // The request and session contexts read attributes directly; the session is the one the
        // same mocked request returns.
        HttpServletRequest request = (HttpServletRequest)contexts.get( "request" );
        request.setAttribute( "person", form );
        request.getSession().setAttribute( "list", form.getList() );
        assertEquals( "Ann", ee.evaluateStrict( "{request.person.firstName}", contexts ) );
        assertEquals( "y", ee.evaluateStrict( "{session.list[1]}", contexts ) );
    }

    @Test
    public void mixedTextIsAString() throws Exception
    {
        // Each braced expression is replaced by its value and the whole result is a String: "Hi
        // {actionForm.firstName}, {actionForm.age}!" becomes "Hi Ann, 7!".
        assertEquals( "Hi Ann, 7!", ee.evaluateStrict( "Hi {actionForm.firstName}, {actionForm.age}!", contexts ) );
        // A null value inside mixed text is written as the marker text, not as "null" or an empty
        // string.
        assertEquals( "Hi [NULL expression result]", ee.evaluateStrict( "Hi {pageFlow.person.map.none}", contexts ) );
    }

    @Test
    public void tellsExpressionsFromText()
    {
        // isExpression is true only when the whole string is a single expression, while
        // containsExpression finds one embedded in text.
        assertTrue( ee.isExpression( "{actionForm.firstName}" ) );
        assertFalse( ee.isExpression( "Hi {actionForm.firstName}" ) );
        assertTrue( ee.containsExpression( "Hi {actionForm.firstName}" ) );
        // The Java literal holds one backslash, which escapes the brace so no expression is found.
        assertFalse( ee.containsExpression( "Hi \\{actionForm.firstName}" ) );
        assertFalse( ee.isExpression( "plain" ) );
        try
        {
            // A malformed path makes isExpression throw rather than return false, and the message
            // quotes the offending text.
            ee.isExpression( "{actionForm..firstName}" );
            fail();
        }
        catch ( IllegalExpressionException e )
        {
            assertTrue( e.getLocalizedMessage(), e.getLocalizedMessage().contains( "actionForm..firstName" ) );
        }
    }

    @Test
    public void updatesBeansMapsListsAndArrays() throws Exception
    {
        // update takes either a String[] or a String and converts "42" to the int property; the
        // map, list and array writes add key n, replace element 0 and set nums[0] to 9.
        ee.update( "{actionForm.age}", new String[]{ "42" }, contexts, true );
        assertEquals( 42, form.getAge() );
        ee.update( "{pageFlow.person.map.n}", "1", contexts, true );
        ee.update( "{pageFlow.person.list[0]}", "z", contexts, true );
        ee.update( "{pageFlow.person.nums[0]}", "9", contexts, true );
        assertEquals( "1", flow.person.map.get( "n" ) );
        assertEquals( "z", flow.person.list.get( 0 ) );
        assertEquals( 9, flow.person.nums[0] );
        try
        {
            // Writing through the container context is refused with an ExpressionUpdateException,
            // as is writing a request attribute.
            ee.update( "{container.item}", "1", contexts, true );
            fail();
        }
        catch ( ExpressionUpdateException e )
        {
            assertTrue( e.getLocalizedMessage(), e.getLocalizedMessage().contains( "The context \"container\" is read only." ) );
        }
        try
        {
            ee.update( "{request.a}", "1", contexts, true );
            fail();
        }
        catch ( ExpressionUpdateException e )
        {
            assertTrue( e.getLocalizedMessage(), e.getLocalizedMessage().contains( "can not be updated from a request" ) );
        }
    }

    @Test
    public void qualifiesAndChangesContext() throws Exception
    {
        // qualify wraps a bare name in braces under the given context; changeContext swaps the
        // prefix container.item for the new base plus an index, so {container.item.name} becomes
        // {pageFlow.list[3].name}.
        assertEquals( "{actionForm.firstName}", ee.qualify( "actionForm", "firstName" ) );
        assertEquals( "{pageFlow.list[3].name}", ee.changeContext( "{container.item.name}", "container.item", "{pageFlow.list}", 3 ) );
    }

    @Test
    public void reportsUnknownContextsAndMisspeltProperties()
    {
        try
        {
            // An unknown context name is reported, and the exception lists the contexts that are
            // known, including pageFlow.
            ee.evaluateStrict( "{nosuch.x}", contexts );
            fail();
        }
        catch ( ExpressionEvaluationException e )
        {
            assertTrue( e.getLocalizedMessage(), e.getLocalizedMessage().contains( "The context \"nosuch\" is not known." ) );
            assertTrue( Arrays.asList( e.getAvailableContexts() ).contains( "pageFlow" ) );
        }
        try
        {
            // The property name differs from firstName only in case, and the message suggests the
            // correct spelling.
            ee.evaluateStrict( "{actionForm.firstname}", contexts );
            fail();
        }
        catch ( ExpressionEvaluationException e )
        {
            assertTrue( e.getLocalizedMessage(), e.getLocalizedMessage().contains( "did you mean one of firstName?" ) );
        }
    }

    @Test
    public void exitReleasesTheThreadsScriptContext() throws Exception
    {
        ee.evaluateStrict( "{actionForm.age}", contexts );
        assertNotNull( Context.getCurrentContext() );
        // exit clears the thread's Rhino context, so getCurrentContext returns null afterwards.
        ee.exit();
        assertNull( Context.getCurrentContext() );
    }
}
