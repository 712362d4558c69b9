package com.bea.wlw.netui.tags;

/**
 * Exposes the item and index a data-bound tag is currently visiting, plus its data source
 * expression and any enclosing provider.
 */
public interface DataAccessProvider {
    public int getCurrentIndex();

    public Object getCurrentItem();

    public void setDataSource(String dataSourceExpr);

    public String getDataSource();

    /**
     * Returns an associated <code>ResultSetMetaData</code> object if the
     * provider happens to represent a ResultSet.
     *
     * @return an associated <code>ResultSetMetaData</code> object if the
     * provider happens to represent a ResultSet.
     */
    public Object getCurrentMetadata();

    /**
     * Returns the parent iterator tag if the receiver's tag is nested within another iterator
     * tag.  If the parent tag is not another iterator then <code>null</code> is
     * returned.
     *
     * @return the provider parent if one exists or <code>null</code> otherwise.
     */
    public DataAccessProvider getProviderParent();
}
