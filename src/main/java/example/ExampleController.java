/*
 * Page flow actions over a session-held visit counter, a greeting name and an employee table in an
 * H2 in-memory database. listEmployees turns the employees grid's sort and filter state into a
 * parameterized SELECT and keeps the result for the page. editEmployee and saveEmployee look a row
 * up by the form's id; saving updates or inserts it, then reruns listEmployees so the list shows
 * the change. Each database action opens its own connection and closes it before returning.
 */
package example;

import com.bea.control.DatabaseFilter;
import com.bea.wlw.netui.databinding.form.RowSetForm;
import com.bea.wlw.netui.pageflow.FormData;
import com.bea.wlw.netui.pageflow.PageFlowController;
import com.bea.wlw.netui.tags.databinding.SortFilterService;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import weblogic.jdbc.rowset.WLCachedRowSet;
import weblogic.jdbc.rowset.WLCachedRowSets;

/**
 * The example page flow (directory <code>/example</code>, config
 * <code>WEB-INF/struts-config-example.xml</code>).  One instance lives in each session; each
 * action method returns the name of a forward of its action.  Its employees live in an
 * in-memory database that <code>example/employees.sql</code> fills when it is first opened.
 */
public class ExampleController
    extends PageFlowController
{
    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive after each connection closes, so rows
     * written by saveEmployee are still there for later actions.
     */
    private static final String DATABASE = "jdbc:h2:mem:example;DB_CLOSE_DELAY=-1;INIT=RUNSCRIPT FROM 'classpath:example/employees.sql'";
    private static final String GRID = "employees";
    /**
     * Only these names are ever written into the SQL text: grid columns are upper-cased and
     * matched against this list, and any other column is skipped.
     */
    private static final List COLUMNS = Arrays.asList( new String[]{ "ID", "NAME", "TITLE", "SALARY" } );
    /**
     * OPERATORS and SQL_OPERATORS pair up by index, so "ge" at index 4 maps to ">=".
     */
    private static final List OPERATORS = Arrays.asList( new String[]{ "eq", "ne", "gt", "lt", "ge", "le" } );
    private static final List SQL_OPERATORS = Arrays.asList( new String[]{ "=", "<>", ">", "<", ">=", "<=" } );

    private int visits = 0;
    private String name = "World";
    /**
     * Being transient, this is restored as null if the controller is serialized with the session,
     * and it is only refilled by listEmployees, which saveEmployee also calls.
     */
    private transient WLCachedRowSet employees;

    public int getVisits()
    {
        return visits;
    }

    public String getName()
    {
        return name;
    }

    public WLCachedRowSet getEmployees()
    {
        return employees;
    }

    /** Counts the visits, then shows the page. */
    public String begin()
    {
        visits++;
        return "index";
    }

    /** Takes the posted name from the form bean. */
    public String greet( NameForm form )
    {
        name = form.getName();
        return "index";
    }

    /**
     * Queries the employees with the grid's current sort and filters, and shows them.
     */
    public String listEmployees()
        throws SQLException
    {
        DatabaseFilter filter = SortFilterService.getInstance( getRequest() ).getDatabaseFilter( GRID );
        StringBuffer sql = new StringBuffer( "SELECT ID, NAME, TITLE, SALARY FROM EMPLOYEE" );
        List params = new ArrayList();
        // joint starts as WHERE and becomes AND after the first kept filter, so with no filters
        // there is no WHERE clause; placeholders are appended in the order condition adds values
        // to params, which query binds by position.
        String joint = " WHERE ";
        for ( Iterator i = filter.getFilterItems().iterator(); i.hasNext(); )
        {
            DatabaseFilter.FilterItem item = (DatabaseFilter.FilterItem)i.next();
            if ( COLUMNS.contains( item.column.toUpperCase() ) )
            {
                sql.append( joint ).append( item.column.toUpperCase() ).append( condition( item, params ) );
                joint = " AND ";
            }
        }
        // Reset for the sort pass: a grid sorted on name descending, then id, yields " ORDER BY
        // NAME DESC, ID".
        joint = " ORDER BY ";
        for ( Iterator i = filter.getSortItems().iterator(); i.hasNext(); )
        {
            DatabaseFilter.SortItem item = (DatabaseFilter.SortItem)i.next();
            if ( COLUMNS.contains( item.column.toUpperCase() ) )
            {
                sql.append( joint ).append( item.column.toUpperCase() ).append( item.descending ? " DESC" : "" );
                joint = ", ";
            }
        }
        try ( Connection conn = DriverManager.getConnection( DATABASE ) )
        {
            employees = query( conn, sql.toString(), params );
        }
        return "employees";
    }

    /**
     * @return the SQL condition on a column for a filter item, adding its values to the parameters
     */
    private static String condition( DatabaseFilter.FilterItem item, List params )
    {
        // isempty gives " IS NULL" with no parameter; contains with value ann adds "%ann%" and
        // startswith adds "ann%", both as " LIKE ?".
        if ( item.op.equals( "isempty" ) || item.op.equals( "isnotempty" ) )
            return item.op.equals( "isempty" ) ? " IS NULL" : " IS NOT NULL";
        if ( item.op.equals( "startswith" ) || item.op.equals( "contains" ) )
        {
            params.add( ( item.op.equals( "contains" ) ? "%" : "" ) + item.value + "%" );
            return " LIKE ?";
        }
        if ( item.op.equals( "in" ) )
        {
            // A value of "a, b" splits into two trimmed parameters, a and b, and the text " IN (?,
            // ?)".
            String[] values = item.value.split( "," );
            StringBuffer in = new StringBuffer( " IN (" );
            for ( int i = 0; i < values.length; i++ )
            {
                params.add( values[i].trim() );
                in.append( i == 0 ? "?" : ", ?" );
            }
            return in.append( ")" ).toString();
        }
        params.add( item.value );
        // An op not in OPERATORS falls back to index 0, so it becomes " = ?" just like eq; lt, for
        // example, becomes " < ?".
        int op = OPERATORS.indexOf( item.op );
        return " " + SQL_OPERATORS.get( op < 0 ? 0 : op ) + " ?";
    }

    private static WLCachedRowSet query( Connection conn, String sql, List params )
        throws SQLException
    {
        // Parameters are bound from index 1 in list order, and the row set is created while the
        // statement is still open.
        try ( PreparedStatement ps = conn.prepareStatement( sql ) )
        {
            for ( int i = 0; i < params.size(); i++ )
                ps.setObject( i + 1, params.get( i ) );
            return WLCachedRowSets.create( ps.executeQuery(), "EMPLOYEE", new int[]{ 1 } );
        }
    }

    /** Loads the employee of the request's <code>id</code> into the form. */
    public String editEmployee( EmployeeForm form )
        throws Exception
    {
        try ( Connection conn = DriverManager.getConnection( DATABASE ) )
        {
            // The form's id selects the row, and the resulting row set is handed to the form.
            form.applyValuesToForm( query( conn, "SELECT * FROM EMPLOYEE WHERE ID = ?", Arrays.asList( new Object[]{ new Integer( form.getId() ) } ) ) );
        }
        return "edit";
    }

    /** Writes the posted employee back: an update of its row, or a new row. */
    public String saveEmployee( EmployeeForm form )
        throws Exception
    {
        try ( Connection conn = DriverManager.getConnection( DATABASE ) )
        {
            WLCachedRowSet row = query( conn, "SELECT * FROM EMPLOYEE WHERE ID = ?", Arrays.asList( new Object[]{ new Integer( form.getId() ) } ) );
            // No row with this id means a new employee: the cursor moves to the insert row before
            // the form writes its values; otherwise the form's values go onto the existing row.
            if ( row.size() == 0 )
            {
                row.moveToInsertRow();
                form.applyInsertValuesToRowSet( row );
            }
            else
                form.applyUpdateValuesToRowSet( row );
            // Changes are pushed through the same open connection before it closes; the form's
            // change record is then cleared, and listEmployees opens a new connection to show the
            // list with the grid's current sort and filters.
            row.acceptChanges( conn );
            form.clearChangedValues();
        }
        return listEmployees();
    }

    public static class NameForm
        extends FormData
    {
        private String name;

        public String getName()
        {
            return name;
        }

        public void setName( String name )
        {
            this.name = name;
        }
    }

    /** An employee's row; each setter registers its column as changed. */
    public static class EmployeeForm
        extends RowSetForm
    {
        /**
         * id is the key editEmployee and saveEmployee select the row by; each setter passes its
         * own property name to registerChange.
         */
        private int id;
        private String name;
        private String title;
        private BigDecimal salary;
        private String notes;

        public int getId() { return id; }
        public void setId( int id ) { this.id = id; registerChange( "id" ); }
        public String getName() { return name; }
        public void setName( String name ) { this.name = name; registerChange( "name" ); }
        public String getTitle() { return title; }
        public void setTitle( String title ) { this.title = title; registerChange( "title" ); }
        public BigDecimal getSalary() { return salary; }
        public void setSalary( BigDecimal salary ) { this.salary = salary; registerChange( "salary" ); }
        public String getNotes() { return notes; }
        public void setNotes( String notes ) { this.notes = notes; registerChange( "notes" ); }
    }
}
