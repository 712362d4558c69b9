package com.bea.wlw.netui.tags.naming;

import com.bea.wlw.netui.script.ExpressionEvaluationException;
import com.bea.wlw.netui.script.ExpressionEvaluatorFactory;
import com.bea.wlw.netui.tags.DataAccessProvider;

import javax.servlet.jsp.tagext.Tag;
import javax.servlet.jsp.tagext.TagSupport;

/**
 * Inside a repeater or grid, makes a name relative to the current item absolute:
 * <code>{container.item.name}</code> in the fourth item of a provider over
 * <code>{pageFlow.list}</code> becomes <code>{pageFlow.list[3].name}</code>.
 */
public class IndexedNameInterceptor
    implements NameInterceptor
{
    private static final String ITEM = "container.item";

    private Tag _owner;

    public IndexedNameInterceptor( Tag owner )
    {
        _owner = owner;
    }

    public String rewriteName( String name )
        throws ExpressionEvaluationException
    {
        DataAccessProvider provider = (DataAccessProvider)TagSupport.findAncestorWithClass( _owner, DataAccessProvider.class );
        if ( provider == null || name == null || ! name.startsWith( "{" + ITEM ) )
            return name;
        String dataSource = new IndexedNameInterceptor( (Tag)provider ).rewriteName( provider.getDataSource() );
        return ExpressionEvaluatorFactory.getInstance().changeContext( name, ITEM, dataSource, provider.getCurrentIndex() );
    }
}
