/*
 * Turns an expression's text into a list of typed steps in one left-to-right scan, and throws
 * ScriptParsingException at the first character that does not fit. The first step is always a
 * plain name, the context. ParsedExpression rebuilds normalised text from those steps: whole,
 * without its last step for an update, or under another context name.
 */
package com.bea.wlw.netui.script.xscript;

import java.util.ArrayList;
import java.util.List;

/**
 * A strict parser of the text between the braces of an expression: a context name followed by
 * property steps, <code>ctx.a.b[2]</code>, <code>ctx.m['k']</code> or, for XML,
 * <code>ctx.doc.@attr</code>.  Anything else, such as operators or calls, is refused.
 */
class ScriptParser
{
    /** An identifier's type: a name, a quoted index, an integer index or an XML attribute step. */
    static final int NAME = 0;
    static final int STRING = 1;
    static final int INDEX = 2;
    static final int XML_ATTRIBUTE = 3;

    /**
     * @throws ScriptParsingException when the text is not a legal expression
     */
    static ParsedExpression parse( String text )
    {
        List ids = new ArrayList();
        String s = text == null ? "" : text.trim();
        // True when a name is expected next, at the start and after each dot; text that ends after
        // a dot leaves it true, and the final check refuses that.
        boolean name = true;
        int i = 0;
        while ( i < s.length() )
        {
            char c = s.charAt( i );
            if ( name )
            {
                int type = NAME;
                // An at sign starts an attribute step only after the first step, so text that
                // begins with @ fails below as a bad identifier start.
                if ( c == '@' && ids.size() > 0 )
                {
                    type = XML_ATTRIBUTE;
                    i++;
                }
                int start = i;
                // The first character must start a Java identifier and later ones may be
                // identifier parts, so ctx.2a and ctx..a both end with i == start and fail.
                while ( i < s.length() && ( i == start ? Character.isJavaIdentifierStart( s.charAt( i ) )
                                                       : Character.isJavaIdentifierPart( s.charAt( i ) ) ) )
                    i++;
                if ( i == start )
                    throw error( text );
                ids.add( new Identifier( type, s.substring( start, i ) ) );
                name = false;
            }
            else if ( c == '.' )
            {
                name = true;
                i++;
            }
            else if ( c == '[' )
            {
                int close = i + 1;
                char q = close < s.length() ? s.charAt( close ) : 0;
                // A quote right after the bracket makes a string key; otherwise the brackets must
                // hold only digits, as in [2].
                if ( q == '\'' || q == '"' )
                {
                    StringBuffer buf = new StringBuffer();
                    for ( close++; close < s.length() && s.charAt( close ) != q; close++ )
                    {
                        // A backslash makes the next character literal, so ['it\'s'] gives the key
                        // it's.
                        if ( s.charAt( close ) == '\\' && close + 1 < s.length() )
                            close++;
                        buf.append( s.charAt( close ) );
                    }
                    // The closing quote must be followed at once by ]. An unterminated string
                    // leaves close at the end of the text, so it also fails here.
                    if ( close + 1 >= s.length() || s.charAt( close + 1 ) != ']' )
                        throw error( text );
                    ids.add( new Identifier( STRING, buf.toString() ) );
                    i = close + 2;
                }
                else
                {
                    close = s.indexOf( ']', i );
                    // Blanks around the digits are trimmed, so [ 2 ] gives index 2; a missing ] or
                    // empty brackets give an empty string, which fails.
                    String index = close == -1 ? "" : s.substring( i + 1, close ).trim();
                    if ( index.length() == 0 || !index.chars().allMatch( Character::isDigit ) )
                        throw error( text );
                    ids.add( new Identifier( INDEX, index ) );
                    i = close + 1;
                }
            }
            else
                throw error( text );
        }
        // Refuses empty text (null counts as empty) and text that ends after a dot.
        if ( ids.isEmpty() || name )
            throw error( text );
        return new ParsedExpression( ids );
    }

    private static ScriptParsingException error( String text )
    {
        return new ScriptParsingException( "The expression \"" + text + "\" is not a context name followed by properties and indexes.", text );
    }

    /**
     * One step of an expression: its type and its text (a name, a key or the digits of an index).
     */
    static class Identifier
    {
        int type;
        String id;

        Identifier( int type, String id )
        {
            this.type = type;
            this.id = id;
        }

        public String toString()
        {
            switch ( type )
            {
                case STRING:
                    // Quotes a key with single quotes and escapes it again, so a key parsed from
                    // ["a'b"] prints as ['a\'b'].
                    return "['" + id.replace( "\\", "\\\\" ).replace( "'", "\\'" ) + "']";
                case INDEX:
                    return "[" + id + "]";
                case XML_ATTRIBUTE:
                    return ".@" + id;
                default:
                    return "." + id;
            }
        }
    }

    /**
     * A parsed expression; its text is normalised, and stays a valid script.
     */
    static class ParsedExpression
    {
        private List identifiers;

        ParsedExpression( List identifiers )
        {
            this.identifiers = identifiers;
        }

        String getContext()
        {
            return ( (Identifier)identifiers.get( 0 ) ).id;
        }

        List getIdentifiers()
        {
            return identifiers;
        }

        String getExpression()
        {
            // Normalises the text, e.g. ctx.m["k"][ 2 ] becomes ctx.m['k'][2].
            return join( getContext(), 1, identifiers.size() );
        }

        /**
         * @return the expression without its last step, e.g. <code>a.b</code> for <code>a.b[2]</code>
         */
        String getBranchExpression()
        {
            // ctx.a['k'][2] has four steps and gives ctx.a['k']; ctx alone has only one step and
            // nothing to update.
            if ( identifiers.size() < 2 )
                throw new ScriptParsingException( "The expression \"" + getExpression() + "\" has no property to update.", getExpression() );
            return join( getContext(), 1, identifiers.size() - 1 );
        }

        boolean isXMLExpression()
        {
            for ( int i = 0; i < identifiers.size(); i++ )
                if ( ( (Identifier)identifiers.get( i ) ).type == XML_ATTRIBUTE )
                    return true;
            return false;
        }

        String changeContext( String newContext )
        {
            // Keeps every step after the first and puts newContext in front, so ctx.a[2] becomes
            // other.a[2].
            return join( newContext, 1, identifiers.size() );
        }

        private String join( String context, int from, int to )
        {
            StringBuffer buf = new StringBuffer( context );
            for ( int i = from; i < to; i++ )
                buf.append( identifiers.get( i ) );
            return buf.toString();
        }
    }
}
