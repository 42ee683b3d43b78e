/*
 * Stores temporary garment rent stops in TEMPORARYGARMENTRENTSTOP and answers whether a date falls
 * inside one of a customer's stops. Each stop holds a customer, a start and end year/week and a
 * number of weeks. The constructor gives the insert, update and delete SQL to the PDPOChild base
 * and sets LOAD. create and store both go through createOrStore, which binds values in the column
 * order of those statements and uses the parent ID as customer_id. getCollection and loadAll
 * return lists sorted by start year and week, and query failures are passed to
 * ExceptionHandlerServer.handle.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Customer;
import obvatia.bl.garment.TemporaryGarmentRentStop;
import obvatia.dal.DbUtils;
import obvatia.dal.PDPOChild;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDTemporaryGarmentRentStop extends PDPOChild<TemporaryGarmentRentStop> implements IPDTemporaryGarmentRentStop {

    public PDTemporaryGarmentRentStop() {
        // The insert binds nine values: ID, customer, start year and week, end year and week,
        // weeks, user and timestamp. The update binds the same eight non-key values and takes the
        // key ninth, which is why createOrStore appends po.getID() only when updating.
        super("insert into " + "TEMPORARYGARMENTRENTSTOP (" + "temporarygarmentrentstop_id, customer_id, startyear, startweek, endyear, endweek " + "	, numberweeks, systemuser_id, timestamp) values (?, ?, ?, ?, ?, ?, ?, ?, ?)", "update TEMPORARYGARMENTRENTSTOP set " + "customer_id = ?, startyear = ?, startweek = ?, endyear = ?,  " + "	endweek = ?, numberweeks = ?, systemuser_id = ?, timestamp = ?  " + " where temporarygarmentrentstop_id = ? ", "delete from TEMPORARYGARMENTRENTSTOP " + "where temporarygarmentrentstop_id = ?");

        // The column order here fixes the positions loadInfo reads, with the customer at position
        // 2.
        LOAD = "select temporarygarmentrentstop_id, customer_id, startyear, startweek, endyear, endweek " + "	, numberweeks, systemuser_id, timestamp from TEMPORARYGARMENTRENTSTOP " + "where temporarygarmentrentstop_id = ? ";
    }

    /**
     * "WHERE 0 = 0" lets the clause from getSQLWhere be appended with " AND ", and variables are
     * bound only when there is such a clause. Each row becomes a stop whose Customer carries only
     * its ID. If handle returns instead of throwing, a failure before the list is created leaves
     * the result null.
     */
    @Override
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try {
            String sqlStatement = "SELECT TEMPORARYGARMENTRENTSTOP_ID, CUSTOMER_ID, STARTYEAR, STARTWEEK, ENDYEAR, ENDWEEK, " + "NUMBERWEEKS, SYSTEMUSER_ID, TIMESTAMP  FROM TEMPORARYGARMENTRENTSTOP WHERE 0 = 0 ";
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
            // add order by...
            sqlStatement = sqlStatement + " ORDER BY STARTYEAR, STARTWEEK ";
            stmt = con.prepareStatement(sqlStatement);
            if (sqlWhere != null) {
                doBindVariables(stmt, sc);
            }
            rs = stmt.executeQuery();
            // The fetch size only sets the starting capacity; the list still grows with every row
            // added.
            al = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                TemporaryGarmentRentStop temporarygarmentrentstop = new TemporaryGarmentRentStop(rs.getLong(1));
                temporarygarmentrentstop.setCustomer(new Customer(rs.getLong(2)));
                temporarygarmentrentstop.setStartYear(rs.getInt(3));
                temporarygarmentrentstop.setStartWeek(rs.getInt(4));
                temporarygarmentrentstop.setEndYear(rs.getInt(5));
                temporarygarmentrentstop.setEndWeek(rs.getInt(6));
                temporarygarmentrentstop.setNumberWeeks(rs.getInt(7));
                temporarygarmentrentstop.setSystemUserID(rs.getLong(8));
                temporarygarmentrentstop.setTimestamp(rs.getTimestamp(9));
                temporarygarmentrentstop.setDbFlag('X');
                al.add(temporarygarmentrentstop);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Binds the ID as parameter 1 and throws SQLException with NO_DATA_FOUND when no row matches.
     */
    @Override
    public void loadInfo(PreparedStatement stmt, TemporaryGarmentRentStop po) throws Exception {
        int index = 1;
        TemporaryGarmentRentStop temporarygarmentrentstop = po;
        stmt.setLong(1, temporarygarmentrentstop.getID());
        index++;
        ResultSet rs = null;
        try {
            rs = stmt.executeQuery();
            if (!rs.next()) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
            // Reading restarts at 2, after the ID column, whatever the earlier increment left in
            // index.
            index = 2;
            long customerID = rs.getLong(index++);
            // getLong returns 0 for SQL NULL, so wasNull is the only way to tell a missing
            // customer from ID 0.
            if (rs.wasNull()) {
                temporarygarmentrentstop.setCustomer(null);
            } else {
                temporarygarmentrentstop.setCustomer(new Customer(customerID));
            }
// Customer
            temporarygarmentrentstop.setStartYear(rs.getInt(index++));
            // StartYear
            temporarygarmentrentstop.setStartWeek(rs.getInt(index++));
            // StartWeek
            temporarygarmentrentstop.setEndYear(rs.getInt(index++));
            // EndYear
            temporarygarmentrentstop.setEndWeek(rs.getInt(index++));
            // EndWeek
            temporarygarmentrentstop.setNumberWeeks(rs.getInt(index++));
            // NumberWeeks
            temporarygarmentrentstop.setSystemUserID(rs.getLong(index++));
            // SystemUserID
            temporarygarmentrentstop.setTimestamp(rs.getTimestamp(index++));
// Timestamp
        } finally {
            DbUtils.close(rs);
        }
    }

    /**
     * On create, the returned ID is also written into po before the insert runs, and a failure to
     * get it becomes an SQLException with a resource-bundle message. On store it returns 0. On
     * create, positions are 1 id, 2 parent, 3-7 the five ints, 8 user, 9 timestamp. On update, the
     * same values shift down one and the key goes to 9.
     */
    public long createOrStore(PreparedStatement stmt, long parentID, PersistentObject po, long sysUserID, boolean createOperation) throws SQLException {
        long id = 0;
        int index = 1;
        TemporaryGarmentRentStop temporarygarmentrentstop = (TemporaryGarmentRentStop) po;
        if (createOperation) {
            try {
                id = getTableNextID(Transaction.getConnection(), "TEMPORARYGARMENTRENTSTOP");
            } catch (Exception ex) {
                throw new SQLException(getResourceBundle().getString("msgFail_to_get_nextID"));
            }
            stmt.setLong(index++, id);
            po.setID(id);
        }
// id
        stmt.setLong(index++, parentID);
        // Parent
        stmt.setInt(index++, temporarygarmentrentstop.getStartYear());
        // StartYear
        stmt.setInt(index++, temporarygarmentrentstop.getStartWeek());
        // StartWeek
        stmt.setInt(index++, temporarygarmentrentstop.getEndYear());
        // EndYear
        stmt.setInt(index++, temporarygarmentrentstop.getEndWeek());
        // EndWeek
        stmt.setInt(index++, temporarygarmentrentstop.getNumberWeeks());
        // NumberWeeks
        // SystemUserID
        stmt.setLong(index++, sysUserID);
        // The stored timestamp is always the current time; the object's own timestamp is never
        // written.
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
// Timestamp
        if (!createOperation) {
            stmt.setLong(index++, po.getID());
        }
        int rows = stmt.executeUpdate();
        // An update that matches no row is reported as NO_DATA_FOUND, while a create does not
        // check the row count.
        if (!createOperation && rows == 0) {

            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        return id;
    }

    @Override
    public long create(PreparedStatement stmt, long parentID, TemporaryGarmentRentStop po, long sysUserID) throws SQLException {
        return createOrStore(stmt, parentID, po, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, long parentID, TemporaryGarmentRentStop po, long sysUserID) throws SQLException {
        createOrStore(stmt, parentID, po, sysUserID, false);
    }

    /**
     * Filters on the "customer" property, which getDBColumnByProperty maps to CUSTOMER_ID.
     */
    public ArrayList loadAll(long customerID) throws ServerArchipelException {
        SelectionCriteria sc = new SelectionCriteria();
        sc.addCondition("customer", SelectionCriteria.EQUAL, Long.valueOf(customerID), SelectionCriteria.AND);
        return getCollection(sc);
    }

    /**
     * Only the property name "customer" is known; any other name throws IllegalArgumentException.
     */
    @Override
    public String getDBColumnByProperty(String property) {
        if (property.equals("customer")) {
            return "CUSTOMER_ID";
        } else {
            throw new IllegalArgumentException("Wrong property : " + property);
        }
    }

    /**
     * Dereferences the customer, so a stop without one fails here with a NullPointerException.
     */
    protected String getErrorMessage(PersistentObject po) {
        TemporaryGarmentRentStop tgrs = (TemporaryGarmentRentStop) po;
        return "Temporary Garment Rent Stop for customer " + tgrs.getCustomer().getNumber() + ", start year/week:" + tgrs.getStartYear() + "/" + tgrs.getStartWeek();
    }

    /**
     * The parent is the stop's customer, which must be set.
     */
    protected long getParentID(PersistentObject po) {
        TemporaryGarmentRentStop tgrs = (TemporaryGarmentRentStop) po;
        return tgrs.getCustomer().getID();
    }

    /**
     * Converts the date to a week-based year and a week number and returns true as soon as one
     * stop of the customer covers that week. It returns false when none does, or when handle
     * returns after a failure.
     */
    @Override
    public boolean isDateInStopPeriod(long customerID, Date date) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        boolean inStopPeriod = false;
        try {
            int year = ABSUtil.getYearNumberOfWeek(date);
            int week = ABSUtil.getWeekNumber(date);
            // Compares (year, week) pairs. A stop starts in time when its start year is earlier,
            // or is the same year with a week at or before. It has not ended when its end year is
            // later, is 0 (open-ended), or is the same year with a week at or after. For year Y
            // week 10, a stop from Y-1 week 50 to Y week 12 matches, one ending Y week 9 does not,
            // and one with end year 0 that has started matches.
            String sqlStatement = "select * from TEMPORARYGARMENTRENTSTOP TGS " + "where TGS.CUSTOMER_ID = ? " + "and " + "(TGS.STARTYEAR < ? or (TGS.STARTYEAR = ? and TGS.STARTWEEK <= ?)) " + "and " + "(TGS.ENDYEAR > ? or TGS.ENDYEAR = 0" + " or (TGS.ENDYEAR = ? and TGS.ENDWEEK >= ?)) ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, customerID);
            // Parameters 2-4 feed the start test and 5-7 the end test, so year is bound four times
            // and week twice.
            stmt.setInt(2, year);
            stmt.setInt(3, year);
            stmt.setInt(4, week);
            stmt.setInt(5, year);
            stmt.setInt(6, year);
            stmt.setInt(7, week);
            rs = stmt.executeQuery();
            if (rs.next()) {
                inStopPeriod = true;
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return inStopPeriod;
    }
}
