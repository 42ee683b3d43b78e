/*
 * Maps INVOICECLUSTER rows to Cluster objects and answers two cluster questions: the month a
 * customer's financial year starts in for an invoice frequency, and which clusters a plant has.
 * Row mapping runs through the base table hooks newRow, readColumns and bindColumns, whose column
 * order matches the column names after the first two constructor arguments. The financial year
 * query instead runs its own statement on the transaction's connection and closes it itself.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Cluster;
import obvatia.dal.DbUtils;
import obvatia.dal.PDTable;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Repository;

/**
 * The invoice clusters (INVOICECLUSTER): customers of a plant (CUSTOMERSPERCLUSTER) that a periodical run invoices
 * together, with the invoice frequency of the cluster and the month its financial year starts in.
 */
@Repository
public class PDCluster extends PDTable<Cluster> implements IPDCluster {

	public PDCluster() {
		super("INVOICECLUSTER", "CODE", "CODE", "DESCRIPTION");
	}

	@Override
	protected Cluster newRow(long id) {
		return new Cluster(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, Cluster po) throws SQLException {
		po.setCode(rs.getString(index++));
		// The stored text is tagged with the session's current language at the moment of reading,
		// not with a language kept in the row.
		po.setDescription(new DescriptionObject('X', getSession().getCurrentLanguage(), rs.getString(index++)));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, Cluster po) throws SQLException {
		stmt.setString(index++, po.getCode());
		// A cluster without a description object is stored with a NULL description.
		stmt.setString(index++, po.getDescription() != null ? po.getDescription().getDescription() : null);
		return index;
	}

	/** The month (1 to 12) that the financial year of the customer's cluster of the frequency starts in; 1 without one. */
	public int getClusterFinancialYearStart(long customerID, long frequencyID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select C.FINANCIALYEARSTART from INVOICECLUSTER C, CUSTOMERSPERCLUSTER CC"
					+ " where CC.INVOICECLUSTER_ID = C.INVOICECLUSTER_ID and CC.CUSTOMER_ID = ? and C.INVOICEFREQUENCY_ID = ?");
			stmt.setLong(1, customerID);
			stmt.setLong(2, frequencyID);
			rs = stmt.executeQuery();
			// Only the first row counts; getInt reads NULL as 0, so a missing row, NULL or 0 all
			// end in 1, while a stored 4 gives 4.
			if (rs.next() && rs.getInt(1) > 0) {
				return rs.getInt(1);
			}
		} catch (SQLException e) {
			// If the handler returns instead of throwing, the method falls back to 1 as well.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return 1;
	}

	public ArrayList getClustersForPlant(long plantID) throws ServerArchipelException {
		// The plant's clusters come back ordered by code, and an unknown plant gives an empty
		// list.
		return queryObjects(select + " where PLANT_ID = ? order by CODE", rs -> readRow(rs), plantID);
	}
}
