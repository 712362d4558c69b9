package com.bea.wlw.netui.script.xscript;

import com.bea.wlw.netui.script.IllegalExpressionException;
import com.bea.wlw.netui.util.Bundle;
import com.bea.wlw.netui.util.cache.ConcurrentReaderHashMap;
import com.bea.wlw.netui.util.debug.Debug;

import java.util.ArrayList;
import java.util.List;

//--------------------------------------------------------------------------------
/**
 * Provides the ability to parse expressions using the {expression} syntax into a 
 * parse tree of literals and XScript expressions so that an attribute may have more than
 * one expression and literals all mixed into one attribute.  For example
 * 
 * &lt;br&gt;
 * <code>
 * 	abc{foo.bar.baz}def{boo.foo.baz}ghi
 * </code>
 */
class AttributeParser
{
    //----------------------------------------------------------------------
    // 		Member variables
    //----------------------------------------------------------------------

    private static final Debug debug = Debug.getInstance(AttributeParser.attributeParserClass == null ? AttributeParser.attributeParserClass = loadClass("com.bea.wlw.netui.script.xscript.AttributeParser") : AttributeParser.attributeParserClass);

    // cache for parsed attributes
    private static final ConcurrentReaderHashMap paCache = new ConcurrentReaderHashMap();

    // lazily loaded Class object used to obtain the Debug instance
    static Class attributeParserClass;

    //----------------------------------------------------------------------
    // 			'Public' methods
    //----------------------------------------------------------------------

    /**
     * Create an ExprTerm and perform strict parsing on it.
     * 
     * @param val
     *            the text of the expression (NOT quoted with curly brackets)
     * @return a strictly parsed ExprTerm
     */
    static ExprTerm createExprTermStrict(String val)
    {
        // Parsing strictly runs the text through ScriptParser, which can throw on malformed input.
        // The term built here is not cached.
        return new ExprTerm(val, true);
    }

    /**
     * Add curly brackets around an expression.
     * 
     * @param val
     *            text of the expression to quote
     * @return an expression with quotes
     */
    static String createExpression(String val)
    {
        // The text is wrapped as given. Braces already inside val are not escaped, so "{a}"
        // becomes "{{a}}".
        return "{" + val + "}";
    }

    /**
     * Qualify an expression with the specified context name.
     * 
     * @param context
     *            the context name to qualify the expression with
     * @param expr
     *            the expression
     * @return the qualified expression
     */
    static String qualify(String context, String expr)
    {
        // The parse result only supplies its raw text, and that whole text gets the prefix.
        // qualify("ctx", "foo") gives "{ctx.foo}". Text that already has braces ends up nested
        // inside the new ones.
        ParsedAttribute pa = parse(expr, true);
        return createExpression(pa.qualify(context));
    }

    /**
     * Parse an expression into a collection of literal text and/or expressions.
     * The expression text can not contain a {} character in literal text unless
     * it is an escaped sequence such as '\{'.
     * 
     * @param expression
     *            text of the XScript expression that may contain literal text
     *            and/or expressions that should be surrounded by curly
     *            brackets, {}.
     * 
     * @return the ParsedAttribute structure with the expression parsed into
     *         literal text and ExprTerm's
     */
    static ParsedAttribute parse(String expression, boolean parseExpr)
    {
        // Splits text into literal and expression terms. For example, "abc{foo.bar}def" gives
        // literal "abc", expression "foo.bar" and literal "def". Here start marks an open brace
        // and end marks the first character after the last closing brace.
        if (debug.ON)
        {
            debug.out("expression: " + expression);
        }

        // A null input returns null and is never cached.
        if (expression == null)
        {
            return null;
        }

        ParsedAttribute pa = null;

        // check the cache
        if (paCache.containsKey(expression))
        {
            // Cached instances are sealed and shared by all callers, so their term lists must not
            // be changed.
            pa = (ParsedAttribute) paCache.get(expression);
            return pa;
        }

        pa = new ParsedAttribute(expression);

        try
        {
            // Quote state is tracked only inside an expression. This lets a brace inside a quoted
            // string, as in {a['}']}, stay part of the expression.
            final int NONE = 0;
            final int SINGLE = 1;
            final int DOUBLE = 2;

            CharSequence cs = expression;
            int start = 0;
            int end = 0;
            int len = cs.length();
            boolean inExpr = false;
            int quote = NONE;
            for (int i = 0; i < len; i++)
            {
                char curr = cs.charAt(i);
                // A quote opens only when no quote is open. It closes only on the same quote
                // character not preceded by a backslash. Quotes outside an expression are plain
                // literal text.
                if (inExpr
                        && curr == '\'' && quote == NONE)
                {
                    quote = SINGLE;
                }
                else if (inExpr
                        && curr == '\'' && quote == SINGLE && cs.charAt(i - 1) != '\\')
                {
                    quote = NONE;
                }
                else if (inExpr
                        && curr == '"' && quote == NONE)
                {
                    quote = DOUBLE;
                }
                else if (inExpr
                        && curr == '"' && quote == DOUBLE && cs.charAt(i - 1) != '\\')
                {
                    quote = NONE;
                }

                // A '{' opens an expression when no quote is open and it is unescaped, or when it
                // is preceded by two backslashes. A '{' as the very last character never opens one
                // and is kept as literal text.
                if (quote == NONE && curr == '{' && ((i == 0) || (i > 0 && cs.charAt(i - 1) != '\\') || (i > 1 && cs.charAt(i - 1) == '\\' && cs.charAt(i - 2) == '\\')) && i != (len - 1))
                {
                    if (inExpr)
                    {
                        // Any second unquoted '{' before the matching '}' is rejected rather than
                        // treated as literal.
                        IllegalExpressionException iee = new IllegalExpressionException("Can not have expressions nested within expressions in expression \"" + expression + "\"", expression);
                        iee.setLocalizedMessage(Bundle.getErrorString("XScript_AttributeParser_contextStrictParsingException", new Object[] { expression }));
                        throw iee;
                    }
                    start = i;
                    inExpr = true;
                    // A literal term is added only if text lies between the previous expression's
                    // end and this brace.
                    if (i != 0 && (start - end) > 0)
                    {
                        if (i > 1 && cs.charAt(i - 1) == '\\' && cs.charAt(i - 2) == '\\')
                        {
                            // With a double backslash before the brace, one backslash is dropped.
                            // For example, "a\\{x}" gives literal "a\" and expression "x".
                            pa.addTerm(new LiteralTerm(cs.subSequence(end, start - 1).toString()));
                        }
                        else
                        {
                            pa.addTerm(new LiteralTerm(cs.subSequence(end, start).toString()));
                        }
                    }
                }
                else if (quote == NONE && curr == '}' && inExpr && (i != 0 && cs.charAt(i - 1) != '\\'))
                {
                    // The expression text excludes both braces. Afterwards start and end both
                    // point just past the '}', so trailing literal text is cut from there.
                    ExprTerm term = new ExprTerm(cs.subSequence(start + 1, i).toString(), parseExpr);
                    pa.addTerm(term);
                    // the end is the ending brace +1 because +1 is the next
                    // literal
                    end = start = (i + 1);
                    inExpr = false;
                }
                else if (i == len - 1 && end <= i)
                {
                    // Reached on the last character. This adds everything from start to the end as
                    // a literal. An unclosed expression therefore becomes literal text including
                    // its '{': "ab{cd" gives "ab" and "{cd".
                    pa.addTerm(new LiteralTerm(cs.subSequence(start, i + 1).toString()));
                }
            }
        }
        catch (ScriptParsingException spe)
        {
            // A parse failure in any embedded expression is reported against the whole attribute
            // text.
            IllegalExpressionException iee = new IllegalExpressionException("The expression \"" + expression + "\" threw an exception parsing the XScript expression \"" + spe.getExpression() + "\" because: " + Util.getRootCause(spe).toString(), expression);
            iee.setLocalizedMessage(Bundle.getErrorString("XScript_AttributeParser_parseException", new Object[] { expression, spe.getExpression(), Util.getLocalizedRootCauseMessage(spe) }));
            throw iee;
        }
        catch (IllegalExpressionException iee)
        {
            // Rethrown as is so that the general handler below does not swallow it.
            throw iee;
        }
        catch (Exception e)
        {
            // Any other failure returns null, and nothing is cached for this text.
            e.printStackTrace();
            return null;
        }
        // Sealing before caching fixes the atomic flag and blocks later additions to the shared
        // instance.
        pa.seal();
        paCache.put(expression, pa);

        return pa;
    }

    static void printParsedExpression(ParsedAttribute pa)
    {
        // The buffer is built on every call, but it is written out only when debugging is on.
        StringBuffer buf = new StringBuffer();
                
        buf.append("\nExpression: " + pa.getExpression() + "\n");
        
        List list = pa.getTerms();
        if (list != null)
        {
            buf.append("size: " + list.size() + "\n");
            
            for (int i = 0; i < list.size(); i++)
            {
                AttrTerm t = (AttrTerm) list.get(i);
                buf.append("type: " + t.getClass().getName() + "\n");
                buf.append("term: '" + t.toString() + "'\n");
            }
        }
        else
        {
            buf.append("<empty expression>");
        }
        
        if (debug.ON)
        {
            debug.out("\nexpression:\n" + buf.toString());
        }
    }

    /**
     * Assemble the terms representing the parsed expression back into an actual
     * expression copying literal text and replacing all appropriate ExprTerms
     * with the specified contextName.
     * 
     * @param expression
     *            an expression as a String assumed to be quoted with {} as is
     *            done with an XScript expression.
     * @param oldContext
     *            the context to change
     * @param newContext
     *            the new context to replace the old context with
     * @return an expression, quoted with curly brackes, with the oroginal
     *         context changed
     */
    static String changeContext(String expression, String oldContext, String newContext, int lookupIndex)
    {
        // Only a text that is exactly one expression, such as "{a.b}", is accepted. "x{a.b}" or
        // plain text throws.
        ParsedAttribute pa = parse(expression, true);
        if (pa.isExpression())
        {
            return pa.changeContext(oldContext, newContext, lookupIndex);
        }
        else
        {
            IllegalContextArgumentException ica = new IllegalContextArgumentException("Can not change the context of an expression that is not atomic");
            ica.setLocalizedMessage(Bundle.getErrorString("XScript_AttributeParser_changeContextError"));
            throw ica;
        }
    }

    //----------------------------------------------------------------------
    // 			Inner classes
    //----------------------------------------------------------------------

    /**
     * Encapsulates the parsed attribute structure.
     */
    static class ParsedAttribute
    {
        private String expression = null;
        private List terms = null;
        private boolean isAtomic = false;

        // if the ParsedAttribute is sealed, the terms have all been added and
        // this structure has been checked for atomic state
        private boolean sealed = false;

        public ParsedAttribute(String exp)
        {
            expression = exp;
        }

        /**
         * Calling seal() will prevent more terms from being added to the
         * ParsedAttribute. Seal() will also check to see if the ParsedAttribute
         * is atomic to save that check further down the road.
         */
        public void seal()
        {
            // Atomic means exactly one term and that term is an expression. An empty string has no
            // terms and is never atomic.
            sealed = true;
            if (terms != null && terms.size() == 1 && ((AttrTerm) terms.get(0)).type == AttrTerm.EXPR)
            {
                isAtomic = true;
            }
        }

        public String getExpression()
        {
            return expression;
        }

        public void addTerm(AttrTerm term)
        {
            // Terms are fixed once sealed. Cached instances depend on this.
            if (sealed)
            {
                ScriptParsingException spe = new ScriptParsingException("Attempting to add terms to an already parsed and sealed ParsedAttribute.");
                spe.setLocalizedMessage("XScript_AttributeParser_cantAddTerm");
                throw spe;
            }
            if (terms == null)
            {
                terms = new ArrayList();
            }
            terms.add(term);
        }

        public List getTerms()
        {
            return terms;
        }

        public boolean isExpression()
        {
            return isAtomic;
        }

        /**
         * Returns true if the ParsedAttribute contains an expression,
         * even if it is not purely an expression
         */
        public boolean containsExpression()
        {
            // A null list means the text was empty.
            if (terms == null)
            {
                return false;
            }

            for (int i = 0; i < terms.size(); i++)
            {
                AttrTerm term = (AttrTerm) terms.get(i);
                if (term.type == AttrTerm.EXPR)
                {
                    return true;
                }
            }

            return false;
        }

        /**
         * Qualify an expression with a context name.
         */
        public String qualify(String contextName)
        {
            // Uses the raw text given to the constructor, braces included.
            return contextName + "." + expression;
        }

        public ExprTerm getAtomicExpressionTerm()
        {
            // Valid only when isExpression() is true. Otherwise the first term may be missing or
            // may be a literal.
            return (ExprTerm) terms.get(0);
        }

        public String getAtomicExpressionString()
        {
            // This is the text between the braces, as returned by AttrTerm.toString.
            return ((ExprTerm) terms.get(0)).toString();
        }

        /**
         * Change the context of the parsed expression.
         */
        protected String changeContext(String oldContext, String context, int lookupIndex)
        {

            // The new context may itself be wrapped in braces. If so, it is unwrapped to its inner
            // text first.
            ParsedAttribute pa = AttributeParser.parse(context, true);
            if (pa.isExpression())
            {
                context = pa.getAtomicExpressionString();
            }

            ExprTerm term = getAtomicExpressionTerm();
            String expr = term.getOriginalExpression();

            if (debug.ON)
            {
                debug.out("oldContext: " + oldContext + " newContext: " + context + " expr: " + expr);
            }

            // Only a leading oldContext is replaced, and the new context gets the index appended.
            // For example, old "a", new "{b}", index 3 and expression "a.c" give "{b[3].c}". If
            // there is no match, the original text comes back re-wrapped in braces.
            if (expr.startsWith(oldContext))
            {
                // Indexes above Short.MAX_VALUE (32767) are refused.
                if (lookupIndex > Short.MAX_VALUE)
                {
                    ContextChangeException cce = new ContextChangeException("Can not create an indexed expression with an array index greater than the Java limit.  " + "The resulting expression may be used to update the array.  Array index: " + lookupIndex + "\" and expression \"" + expression + "\".");
                    cce.setLocalizedMessage(Bundle.getErrorString("XScript_AttributeParser_arrayOutOfBounds", new Object[] { new Integer(lookupIndex), expression }));
                    throw cce;
                }
                context = context + "[" + lookupIndex + "]";
                expr = context + expr.substring(oldContext.length());
            }
            if (debug.ON)
            {
                String parsed = createExpression(expr);
                debug.out("parsed: " + parsed);
                debug.out("newExpr: " + expr);
            }
            // make it an expression again
            return ("{" + expr + "}");
        }
    }

    //--------------------------------------------------------------------------------
    /**
     * The ExprTerm class essentially remembers the text of an expression after
     * it has been strictly parsed and validated. This class is the structure a
     * ParsedAttribute uses for representing an expression strictly parsed
     * through the ScriptParser.
     */
    static class ExprTerm extends AttrTerm
    {
        //	----------------------------------------------------------------------
        // 			Member variables
        //	----------------------------------------------------------------------

        private ScriptParser.ParsedExpression parsed = null;
        // true if the expression was strictly parsed
        private boolean strictParsing = false;
        // this should never be null no matter how the ExprTerm was created
        private String origExpression = null;

        //----------------------------------------------------------------------
        // 			Constructor
        //----------------------------------------------------------------------

        /**
         * Pass true to parseExpression if the val is an expression and should
         * be parsed for being structural. Pass false otherwise, but calling
         * methods will have to deal with that.
         */
        protected ExprTerm(String val, boolean parseExpression)
        {
            super(val);
            if (debug.ON)
            {
                debug.out("***** ExprTerm.val = " + val);
            }
            type = AttributeParser.AttrTerm.EXPR;
            if (parseExpression)
            {
                // A ScriptParsingException thrown here reaches AttributeParser.parse, which wraps
                // it.
                parsed = ScriptParser.parse(val);
                strictParsing = true;
            }
            // setup so that the original expression is always set, no matter
            // how put together
            this.origExpression = val;
        }

        //----------------------------------------------------------------------
        // 			'Public' methods
        //----------------------------------------------------------------------

        /**
         * Returns the original XScript expression as passed in. The
         * expression(String), whether a simple expression or a complex expresson, is
         * directly after ther opening brace, '{', and directly befor ethe
         * closing brace, '}'.
         * 
         * @return the text of the expressin w/o the enclosing {}
         * 
         */
        String getOriginalExpression()
        {
            return this.origExpression;
        }

        /**
         * Returns the expression (String) portion of this ParsedExpression. The
         * expression(String), whether a simple expression or a complex expresson, is
         * directly after ther opening brace, '{', and directly befor ethe
         * closing brace, '}'.
         * 
         * @return the text of the expressin w/o the enclosing {}
         */
        String getExpression()
        {
            // When strict, the text comes from the parser and may differ from the original input.
            // When not strict, the raw val is returned.
            if (strictParsing)
            {
                return parsed.getExpression();
            }
            else
            {
                return val;
            }
        }

        /**
         * The context of a parsed XScript expression.
         * 
         * @return the context part of an expression
         */
        String getContext()
        {
            if (strictParsing)
            {
                return parsed.getContext();
            }
            else
            {
                StrictParsingException sp = new StrictParsingException("Can not request the context of an expression that has not been strictly parsed.");
                sp.setLocalizedMessage(Bundle.getErrorString("XScript_AttributeParser_contextStrictParsingException"));
                throw sp;
            }
        }

        /**
         * Get the last identifier of the expression. If the last identifier is
         * an integer index, return the Integer object. Otherwise, return a
         * String. This call is only valid if the expression is strictly parsed.
         * 
         * @return a string identifier
         */
        Object getLeafIdentifier()
        {
            // Unlike getContext and getParsedIdentifiers, this returns null rather than throwing
            // when not strictly parsed.
            if (!strictParsing)
            {
                return null;
            }
            List ids = getParsedIdentifiers();
            ScriptParser.Identifier leaf = (ScriptParser.Identifier) ids.get(ids.size() - 1);
            if (leaf.type == ScriptParser.INDEX)
            {
                // An index leaf is turned into an Integer from its text.
                return new Integer(leaf.id);
            }
            else
            {
                return new String(leaf.id);
            }
        }

        /**
         * Get the expression that 1 expression level up from the leaf. For
         * example if the expression is fo.bar.baz.yo returns fo.bar.baz. This
         * call is only valid if the expression is strictly parsed.
         * 
         * @return the branch expression.
         */
        ExprTerm getBranchExpression()
        {
            if (!strictParsing)
            {
                return null;
            }
            // The branch text is parsed strictly again to build the new term.
            String branchExpr = parsed.getBranchExpression();
            return AttributeParser.createExprTermStrict(branchExpr);
        }

        /**
         * Get the list of Identifiers for the parsed expression. The returned
         * List contains Identifier objects that represent actual identifiers
         * from the expression.
         * 
         * @see ScriptParser.Identifier
         * @return the parsed List of Identifier objects.
         */
        List getParsedIdentifiers()
        {
            if (strictParsing)
            {
                return parsed.getIdentifiers();
            }
            else
            {
                StrictParsingException sp = new StrictParsingException("Can not get identifiers from an expression that was not strictly parsed.");
                sp.setLocalizedMessage(Bundle.getErrorString("XScript_AttributeParser_identifierStrictParsingException"));
                throw sp;
            }
        }

        /**
         * Returns whether the parsed expression is an XML expression. This
         * method only works on expressions that have been strictly parsed.
         * 
         * @return true if the expression is an XML expression, false otherwise.
         */
        boolean isXMLExpression()
        {
            if (strictParsing)
            {
                return parsed.isXMLExpression();
            }
            else
            {
                StrictParsingException sp = new StrictParsingException("Can not ask about XML expression state from an expression that was not strictly parsed.");
                sp.setLocalizedMessage(Bundle.getErrorString("XScript_AttributeParser_xmlStrictParsingException"));
                throw sp;
            }
        }

        /**
         * Returns the straight state of strictParsing for the ExprTerm.
         * 
         * @return true if the parseExpression value was true in the
         *         constructor.
         */
        boolean isStrict()
        {
            return strictParsing;
        }

        /**
         * Change the context of the ExprTerm and return a new ExprTerm with the
         * context changed. If the previous ExprTerm was created with strict
         * parsing, the returned term will also have strict parsing.
         * 
         * @param context
         *            the context to change to.
         * @return the new ExprTerm with the updated context.
         */
        ExprTerm changeContext(String context)
        {
            if (strictParsing)
            {
                // The returned term is a new strictly parsed term. This one is left unchanged.
                String newExpr = parsed.changeContext(context);
                return AttributeParser.createExprTermStrict(newExpr);
            }
            else
            {
                StrictParsingException sp = new StrictParsingException("Can not change the context of an expression that was not strictly parsed");
                sp.setLocalizedMessage(Bundle.getErrorString("XScript_AttributeParser_changeContextError"));
                throw sp;
            }
        }
    }

    //--------------------------------------------------------------------------------
    /**
     * encapsulates the String terms of the parsed tree.
     */
    abstract static class AttrTerm
    {
        //	----------------------------------------------------------------------
        // 			Member variables
        //	----------------------------------------------------------------------
        static final int UNKNOWN = -1;
        // LITERAL denotes plain text
        static final int LITERAL = 0;
        // EXPR denotes an expression that will eventually need to be evaluated
        static final int EXPR = 1;

        protected String val = null;
        /**
         * Stays UNKNOWN until a subclass constructor sets LITERAL or EXPR.
         */
        protected int type = UNKNOWN;
        //----------------------------------------------------------------------
        // 			Constructor
        //----------------------------------------------------------------------

        protected AttrTerm(String v)
        {
            val = v;
        }

        public String toString()
        {
            // Returns the raw term text, and callers use it to get an expression without braces.
            return val;
        }
    }

    /**
     * encapsulates the plain text of the parsed tree.
     */
    static class LiteralTerm extends AttrTerm
    {
        protected LiteralTerm(String v)
        {
            super(v);
            type = LITERAL;
        }
    }

    static Class loadClass(String className) {
        try {
            // Turned into an Error because this runs during static initialization, where a checked
            // exception cannot be thrown.
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
