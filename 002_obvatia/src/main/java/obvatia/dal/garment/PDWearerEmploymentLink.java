/*
 * Reads and writes WEAREREMPLOYMENT_LINK rows, which link a wearer employment to a distribution
 * point link and keep the wearer's search name, name and number. The constructor sets CREATE,
 * STORE, LOAD and REMOVE for the PersistenceDelegate base, and create and store both run
 * createOrStore. loadInfo fills a link from its own row. loadRelatedInfo fills it through joins up
 * to the customer link, and loadRelatedInfoForInvoice fills a WearerEmployment with wearer, locker
 * and cost centre data found through a link ID. Query failures go to
 * ExceptionHandlerServer.handle.
 */
package obvatia.dal.garment;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.CostCenter;
import obvatia.bl.customer.CustomerLink;
import obvatia.bl.customer.DepartmentLink;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.DistributionPointLink;
import obvatia.bl.garment.Locker;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerEmploymentLink;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

@Repository
public final class PDWearerEmploymentLink extends PersistenceDelegate<WearerEmploymentLink> implements IPDWearerEmploymentLink {

    public PDWearerEmploymentLink() {
        // The eight columns are bound in this order by createOrStore on create.
        CREATE = "insert into " + "WEAREREMPLOYMENT_LINK (" + "weareremployment_link_id, weareremployment_id, distributionpoint_link_id, wearersearchname, wearername, wearernumber " + "	, systemuser_id, timestamp) values (" + getParams(8) + ")";

        // The key is the eighth parameter, after the seven values.
        STORE = "update " + "WEAREREMPLOYMENT_LINK set " + "weareremployment_id = ?, distributionpoint_link_id = ?, wearersearchname = ?, wearername = ?, wearernumber = ?, " + "systemuser_id = ?, timestamp = ? " + "where weareremployment_link_id = ?";

        // loadInfo reads the result by these column positions.
        LOAD = "select " + "weareremployment_link_id, weareremployment_id, distributionpoint_link_id, wearersearchname, wearername, wearernumber " + "	, systemuser_id, timestamp from WEAREREMPLOYMENT_LINK " + "where weareremployment_link_id = ? ";

        REMOVE = "delete from WEAREREMPLOYMENT_LINK where weareremployment_link_id = ?";
    }

    /**
     * Each link gets only its ID, system user and timestamp; employment, distribution point and
     * names are not filled. There is no ORDER BY, so the database decides the order. If handle
     * returns after an early failure, the result is null.
     */
    public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        ArrayList al = null;
        try {
            // This reads WEAREREMPLOYMENT_LINK, the same table used by
            // the other statements. Columns are read by position, so the select * layout decides
            // what lands in the system user and timestamp fields.
            String sqlStatement = "SELECT * FROM " + "WEAREREMPLOYMENT_LINK" + " WHERE 0=0 ";
            String sqlWhere = getSQLWhere(sc);
            if (sqlWhere != null) {
                sqlStatement = sqlStatement.concat(" AND " + sqlWhere);
            }
            stmt = con.prepareStatement(sqlStatement);
            if (sqlWhere != null) {
                doBindVariables(stmt, sc);
            }
            rs = stmt.executeQuery();
            al = new ArrayList(rs.getFetchSize());
            while (rs.next()) {
                long id = rs.getLong(1);
                WearerEmploymentLink weareremploymentlink = new WearerEmploymentLink(id);
                weareremploymentlink.setSystemUserID(rs.getLong(7));
                weareremploymentlink.setTimestamp(rs.getTimestamp(8));
                al.add(weareremploymentlink);
            }
        } catch (Exception e) {
            ExceptionHandlerServer.handle(e);
        } finally {
            DbUtils.close(rs, stmt);
        }
        return al;
    }

    /**
     * Throws SQLException with NO_DATA_FOUND when no row has the ID.
     */
    @Override
    public void loadInfo(PreparedStatement stmt, WearerEmploymentLink po) throws Exception {
        WearerEmploymentLink weareremploymentlink = po;
        stmt.setLong(1, weareremploymentlink.getID());
        ResultSet rs = null;
        try {
            rs = stmt.executeQuery();
            if (!rs.next()) {
                throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
            }
            // wasNull separates a NULL employment, which leaves the link without one, from an ID
            // read back as 0.
            long employmentID = (rs.getLong(2));
            if (rs.wasNull()) {
                weareremploymentlink.setWearerEmployment(null);
            } else {
                weareremploymentlink.setWearerEmployment(new WearerEmployment(employmentID));
            }
            // A DistributionPointLink is built even when the column is NULL, in which case it gets
            // ID 0.
            weareremploymentlink.setDistributionPoint(new DistributionPointLink(rs.getLong(3)));
            weareremploymentlink.setWearerSearchName(rs.getString(4));
            weareremploymentlink.setWearerName(rs.getString(5));
            weareremploymentlink.setWearerNumber(rs.getLong(6));
            weareremploymentlink.setSystemUserID(rs.getLong(7));
            weareremploymentlink.setTimestamp(rs.getTimestamp(8));
        } finally {
            DbUtils.close(rs);
        }
    }


    /**
     * Unlike the stop delegate, a failure in getTableNextID is not wrapped and propagates as
     * thrown. On create, positions run 1 id, 2 employment, 3 distribution point, 4 search name, 5
     * name, 6 number, 7 user, 8 timestamp. On store, they run from 1 to 7 and the key goes to 8.
     * Returns the new ID on create and 0 on store.
     */
    public long createOrStore(PreparedStatement stmt, PersistentObject po, long sysUserID, boolean createOperation) throws Exception {
        long id = 0;
        int index = 1;
        WearerEmploymentLink weareremploymentlink = (WearerEmploymentLink) po;
        if (createOperation) {
            id = getTableNextID(Transaction.getConnection(), "WEAREREMPLOYMENT_LINK");
            stmt.setLong(index++, id);
            po.setID(id);
        }
        if (weareremploymentlink.getWearerEmployment() != null) {
            stmt.setLong(index++, weareremploymentlink.getWearerEmployment().getID());
        // WearerEmployment
        } else {
            // A missing employment is written as a NUMERIC NULL, which loadInfo turns back into a
            // null employment.
            stmt.setNull(index++, java.sql.Types.NUMERIC);
        }
        // The distribution point must be set, or this throws a NullPointerException.
        stmt.setLong(index++, weareremploymentlink.getDistributionPoint().getID());
        // DistributionPoint
        stmt.setString(index++, weareremploymentlink.getWearerSearchName());
        // WearerSearchName
        stmt.setString(index++, weareremploymentlink.getWearerName());
        // WearerName
        stmt.setLong(index++, weareremploymentlink.getWearerNumber());
        // WearerNumber
        // SystemUserID
        stmt.setLong(index++, sysUserID);
        // Always stamps the current time instead of the object's timestamp.
        stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
// Timestamp
        if (!createOperation) {
            stmt.setLong(index++, po.getID());
        }
        int rows = stmt.executeUpdate();
        // Zero rows updated means the key was not found, and this is reported as NO_DATA_FOUND.
        if (!createOperation && rows == 0) {

            throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
        }
        return id;
    }

    @Override
    public long create(PreparedStatement stmt, WearerEmploymentLink po, long sysUserID) throws Exception {
        return createOrStore(stmt, po, sysUserID, true);
    }

    @Override
    public void store(PreparedStatement stmt, WearerEmploymentLink po, long sysUserID) throws Exception {
        createOrStore(stmt, po, sysUserID, false);
    }

    /**
     * The inner joins need matching distribution point, department and customer link rows. Without
     * them the query returns nothing, and the ExhaustedResultSetException that follows is caught
     * and passed to handle. On success, the wearer number, name and distribution point are
     * replaced by a chain from distribution point link to department link to customer link.
     */
    @Override
    public void loadRelatedInfo(Connection con, WearerEmploymentLink wempLink) throws ServerArchipelException {
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = "select WEMP.WEARERNUMBER, WEMP.WEARERNAME, WEMP.DISTRIBUTIONPOINT_LINK_ID, " + "DIP.DISTRIBUTIONPOINTNUMBER, DIP.DESCRIPTION, DIP.DEPARTMENT_LINK_ID, " + "DEP.DEPARTMENTNUMBER, DEP.DESCRIPTION, DEP.CUSTOMER_LINK_ID, CUST.CUSTOMERNUMBER, CUST.NAME, WEMP.WEAREREMPLOYMENT_ID " + "from WEAREREMPLOYMENT_LINK WEMP, DISTRIBUTIONPOINT_LINK DIP, DEPARTMENT_LINK DEP, CUSTOMER_LINK CUST " + "where WEMP.WEAREREMPLOYMENT_LINK_ID = ? " + "and WEMP.DISTRIBUTIONPOINT_LINK_ID = DIP.DISTRIBUTIONPOINT_LINK_ID " + "and DIP.DEPARTMENT_LINK_ID = DEP.DEPARTMENT_LINK_ID " + "and DEP.CUSTOMER_LINK_ID = CUST.CUSTOMER_LINK_ID ";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, wempLink.getID());
            rs = stmt.executeQuery();
            if (rs.next()) {
                wempLink.setWearerNumber(rs.getLong(1));
                wempLink.setWearerName(rs.getString(2));
                DistributionPointLink distributionPointLink = new DistributionPointLink(rs.getLong(3));
                distributionPointLink.setDistributionPointNumber(rs.getLong(4));
                distributionPointLink.setDescription(rs.getString(5));
                DepartmentLink departmentLink = new DepartmentLink(rs.getLong(6));
                departmentLink.setDepartmentNumber(rs.getLong(7));
                departmentLink.setDescription(rs.getString(8));
                CustomerLink customerLink = new CustomerLink(rs.getLong(9));
                customerLink.setCustomerNumber(rs.getLong(10));
                customerLink.setName(rs.getString(11));
                departmentLink.setCustomerLink(customerLink);
                distributionPointLink.setDepartmentLink(departmentLink);
                wempLink.setDistributionPoint(distributionPointLink);
            } else {
                throw new ExhaustedResultSetException(getResourceBundle().getString("No_data_found"));
            }
            // WearerEmployment with its Wearer: the employment that the link row names, none when
            // that is NULL (as loadInfo reads it)
            WearerEmployment we = new WearerEmployment(rs.getLong(12));
            // wasNull has to be called directly after reading column 12, before any other column
            // is read.
            boolean noEmployment = rs.wasNull();
            // The Wearer is made from the number and name just read from the link, not from a
            // wearer table.
            Wearer wearer = new Wearer();
            wearer.setWearerNumber(wempLink.getWearerNumber());
            wearer.setFullName(wempLink.getWearerName());
            we.setWearer(wearer);
            wempLink.setWearerEmployment(noEmployment ? null : we);
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }

    /**
     * The ID of the WearerEmployment passed in is matched against WEAREREMPLOYMENT_LINK_ID. The
     * outer joins keep the row when employment, wearer or locker are missing. The join to
     * distributionpoint is inner, so without a matching distribution point nothing is changed and
     * no exception is raised.
     */
    @Override
    public void loadRelatedInfoForInvoice(WearerEmployment wemp) throws ServerArchipelException {
        Connection con = Transaction.getConnection();
        PreparedStatement stmt = null;
        ResultSet rs = null;
        try {
            String sqlStatement = "select WEMP.WEARERNUMBER, W.FULLNAME, WEMP.WEARERNAME, " + "W.CUSTOMEREMPLOYEENUMBER, WE.LOCKER_ID, L.BANK, L.LOCKER, " + "WEMP.DISTRIBUTIONPOINT_LINK_ID " + ", dp.costcenter_id " + "from WEAREREMPLOYMENT_LINK WEMP left outer join ( " + "WEAREREMPLOYMENT WE left outer join WEARER W on WE.WEARER_ID = W.WEARER_ID left outer join LOCKER L on WE.LOCKER_ID = L.LOCKER_ID " + ") on WEMP.WEAREREMPLOYMENT_ID = WE.WEAREREMPLOYMENT_ID " + ", distributionpoint dp " + "where WEMP.WEAREREMPLOYMENT_LINK_ID = ? " + "and dp.distributionpoint_id = wemp.distributionpoint_link_id";
            stmt = con.prepareStatement(sqlStatement);
            stmt.setLong(1, wemp.getID());
            rs = stmt.executeQuery();
            if (rs.next()) {
                if (wemp.getWearer() == null) {
                    wemp.setWearer(new Wearer());
                }
                wemp.getWearer().setWearerNumber(rs.getLong(1));
                // Uses the wearer's full name, or falls back to the name stored on the link when
                // it is NULL, such as when no wearer row joined.
                String fullName = rs.getString(2);
                if (!rs.wasNull()) {
                    wemp.getWearer().setFullName(fullName);
                } else {
                    wemp.getWearer().setFullName(rs.getString(3));
                }
                wemp.getWearer().setCustomerEmployeeNumber(rs.getString(4));
                // The value is read only so that wasNull can show whether the employment has a
                // locker. Without one, any locker already on wemp is kept.
                rs.getLong(5);
                if (!rs.wasNull()) {
                    wemp.setLocker(new Locker());
                    wemp.getLocker().setBank(rs.getString(6));
                    wemp.getLocker().setLocker(rs.getString(7));
                }
                // An existing distribution point is kept; only a missing one is created from the
                // link's distribution point ID.
                if (wemp.getDistributionPoint() == null) {
                    wemp.setDistributionPoint(new DistributionPoint(rs.getLong(8)));
                }
                // The cost centre is replaced with one holding only the ID from column 9.
                wemp.getDistributionPoint().setCostCenter(new CostCenter(rs.getLong(9)));
            }
        } catch (Exception ex) {
            ExceptionHandlerServer.handle(ex);
        } finally {
            DbUtils.close(rs, stmt);
        }
    }
}
