/*
 * Reads a customer's internet options from CUSTOMERINTERNETOPTIONS into CustomerInternetOptions
 * objects; bindColumns throws, so this class never writes them. Six options are "Y"/"N" strings
 * read as booleans, while AUTOAPPROVEWEBWORKORDER is read as a plain number. loadInfo can lock the
 * row first, and then reads it through the inherited loadInfo.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.CustomerInternetOptions;
import obvatia.dal.PDTable;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/** The internet options of a customer (CUSTOMERINTERNETOPTIONS, under the customer's id): its web portals and the approval of its web work orders. */
@Repository
public class PDCustomerInternetOptions extends PDTable<CustomerInternetOptions> implements IPDCustomerInternetOptions {

	public PDCustomerInternetOptions() {
		super("CUSTOMERINTERNETOPTIONS", "CUSTOMERINTERNETOPTIONS_ID", "COUNTORDERFUNCTION", "GARMENTSWEBPORTAL", "ORDERSALESITEMS",
				"STOCKCOUNTWEBPORTAL", "WEARERWEBPORTAL", "AUTOAPPROVEWEBWORKORDER", "WORKORDERSUPAPPROVALREQ");
	}

	@Override
	protected CustomerInternetOptions newRow(long id) {
		return new CustomerInternetOptions(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, CustomerInternetOptions po) throws SQLException {
		// Only an exact "Y" gives true; null or any other value gives false. The reads follow the
		// column order the constructor lists.
		po.setCountOrderFunction("Y".equals(rs.getString(index++)));
		po.setGarmentsWebPortal("Y".equals(rs.getString(index++)));
		po.setOrderSalesItems("Y".equals(rs.getString(index++)));
		po.setStockCountWebPortal("Y".equals(rs.getString(index++)));
		po.setWearerWebPortal("Y".equals(rs.getString(index++)));
		// Unlike the columns around it, this one is an int and is copied as it is.
		po.setAutoApproveWebWorkOrder(rs.getInt(index++));
		po.setWorkOrderSupApprovalReq("Y".equals(rs.getString(index++)));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, CustomerInternetOptions po) throws SQLException {
		throw new UnsupportedOperationException("PDCustomerInternetOptions.bindColumns");
	}

	/** Loads the options of the customer (NoDataFoundException when it has none); with lock, its row is locked. */
	public void loadInfo(CustomerInternetOptions customerInternetOptions, boolean lock) throws ServerArchipelException {
		if (lock)
			lockAndGetUpdateInfo(customerInternetOptions);
		loadInfo(customerInternetOptions);
	}
}
