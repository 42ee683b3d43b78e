/*
 * Finds the customer product-list lines that conversions phase out into the line behind one
 * distribution-point product-list entry. It then loads each line in full through
 * IPDProductListPerCustomer. The query itself only collects ids.
 */
package obvatia.dal.customer;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

/** The customer product-list lines that the product conversions (PRODUCTCONVERSIONLINE) join to one another. */
@Repository
public class PDProductConversionCPL implements IPDProductConversionCPL {

	private IPDProductListPerCustomer pdProductListPerCustomer;

	/**
	 * The customer product-list lines that a product conversion phases out into the customer product-list line of the
	 * distribution point's line (plpdpID), each read, by id.
	 */
	@Override
	public ArrayList getPhaseOutCPLForDIP(long plpdpID) throws ServerArchipelException {
		ArrayList<ProductListPerCustomer> lines = new ArrayList<ProductListPerCustomer>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The distribution point's entry is matched through its PRODUCTLISTPERCUSTOMER_ID
			// against the conversion lines' destination. DISTINCT keeps a source line once when
			// several conversion lines lead from it.
			stmt = Transaction.getConnection().prepareStatement("SELECT DISTINCT PCL.SOURCEPLPC_ID FROM PRODUCTCONVERSIONLINE PCL"
					+ " JOIN PRODUCTLISTPERDISTRIBPOINT PLPD ON PLPD.PRODUCTLISTPERCUSTOMER_ID = PCL.DESTINATIONPLPC_ID"
					+ " WHERE PLPD.PRODUCTLISTPERDISTRIBPOINT_ID = ? ORDER BY PCL.SOURCEPLPC_ID");
			stmt.setLong(1, plpdpID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				lines.add(new ProductListPerCustomer(rs.getLong(1)));
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// Loading runs after the finally block, so the result set is already closed before
		// loadInfo issues its own queries. If the query failed and the handler returned, the list
		// is empty or partial.
		for (ProductListPerCustomer line : lines) {
			pdProductListPerCustomer.loadInfo(line);
		}
		return lines;
	}
}
