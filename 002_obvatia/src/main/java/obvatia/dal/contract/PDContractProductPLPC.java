/*
 * Keeps the link from a contract product to the customer product-list line it made, one
 * CONTRACTPRODUCTPLPC row per contract product. create and store bind by hand because the insert
 * takes the contract product's id first while the update takes it last. loadInfo and getCollection
 * bring the list line back as a ProductListPerCustomer holding only its id.
 */
package obvatia.dal.contract;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import obvatia.bl.contract.ContractProductPLPC;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.dal.Transaction;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * The CONTRACTPRODUCTPLPC rows: which product-list line of a customer a contract product made. The
 * link's id is the contract product's id.
 */
@Repository
public class PDContractProductPLPC extends PersistenceDelegate<ContractProductPLPC> implements IPDContractProductPLPC {

	public PDContractProductPLPC() {
		super("INSERT INTO CONTRACTPRODUCTPLPC (CONTRACTPRODUCT_ID, PRODUCTLISTPERCUSTOMER_ID, SYSTEMUSER_ID, TIMESTAMP) VALUES (?, ?, ?, ?)",
				"UPDATE CONTRACTPRODUCTPLPC SET PRODUCTLISTPERCUSTOMER_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE CONTRACTPRODUCT_ID = ?",
				"SELECT PRODUCTLISTPERCUSTOMER_ID, SYSTEMUSER_ID, TIMESTAMP FROM CONTRACTPRODUCTPLPC WHERE CONTRACTPRODUCT_ID = ?",
				"DELETE FROM CONTRACTPRODUCTPLPC WHERE CONTRACTPRODUCT_ID = ?");
	}

	@Override
	public long create(PreparedStatement stmt, ContractProductPLPC link, long sysUserID) throws Exception {
		// The link must carry a list line: getPlpc() is dereferenced for its id, so a null throws
		// NullPointerException.
		stmt.setLong(1, link.getID());
		stmt.setLong(2, link.getPlpc().getID());
		stmt.setLong(3, sysUserID);
		stmt.setTimestamp(4, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		// No key is generated; the contract product's id is returned.
		return link.getID();
	}

	@Override
	public void store(PreparedStatement stmt, ContractProductPLPC link, long sysUserID) throws Exception {
		stmt.setLong(1, link.getPlpc().getID());
		stmt.setLong(2, sysUserID);
		stmt.setTimestamp(3, new Timestamp(System.currentTimeMillis()));
		// The contract product's id comes last here, matching the update's WHERE clause.
		stmt.setLong(4, link.getID());
		stmt.executeUpdate();
	}

	@Override
	public void loadInfo(PreparedStatement stmt, ContractProductPLPC link) throws Exception {
		stmt.setLong(1, link.getID());
		ResultSet rs = stmt.executeQuery();
		try {
			// A missing row is raised as an SQLException carrying
			// ExceptionHandlerServer.NO_DATA_FOUND.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// Only the id is set on the list line; its other data are not loaded.
			link.setPlpc(new ProductListPerCustomer(rs.getLong(1)));
			link.setSystemUserID(rs.getLong(2));
			link.setTimestamp(rs.getTimestamp(3));
		} finally {
			DbUtils.close(rs);
		}
	}

	/** The links that the criteria select (CONTRACTPRODUCT_ID, PRODUCTLISTPERCUSTOMER_ID). */
	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<ContractProductPLPC> al = new ArrayList<ContractProductPLPC>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Without a where clause every link is read, and the criteria's variables are bound
			// only when there is one; the rows come ordered by contract product id.
			String where = getSQLWhere(sc);
			stmt = Transaction.getConnection().prepareStatement("SELECT CONTRACTPRODUCT_ID, PRODUCTLISTPERCUSTOMER_ID, SYSTEMUSER_ID, TIMESTAMP"
					+ " FROM CONTRACTPRODUCTPLPC" + (where != null ? " WHERE " + where : "") + " ORDER BY CONTRACTPRODUCT_ID");
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				ContractProductPLPC link = new ContractProductPLPC(rs.getLong(1));
				link.setPlpc(new ProductListPerCustomer(rs.getLong(2)));
				link.setSystemUserID(rs.getLong(3));
				link.setTimestamp(rs.getTimestamp(4));
				al.add(link);
			}
		} catch (SQLException e) {
			// An SQLException goes to ExceptionHandlerServer.handle, and the statement and the
			// result set are closed in every case.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return al;
	}
}
