/*
 * Builds two queries from the arguments, one for the source customer's product-list lines and one
 * for the target customers, then copies each line that a target lacks through copyRow. copyRow
 * clones a row inside the database under a new sequence id, with a few columns overwritten. The
 * source lines are read once and reused for every target. Each copied line's rent and wash price
 * rows are cloned after it, so that they can point at its new id. Progress text goes out through
 * the contract service's showMessage.
 */
package obvatia.bl.customer;

import java.io.FileWriter;
import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import obvatia.bl.contract.ContractService;
import obvatia.bl.session.AppServer;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ABSUtil;
import obvatia.util.ProxyCallbackProgressListener;
import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

/** Copies a customer's product list to other customers. */
@Service
public class ProductListPerCustomerAdditional {

	private static final Logger log = Logger.getLogger(ProductListPerCustomerAdditional.class);

	/** The types of merchandise of the kinds of products: linen (non-garments), garments, disposables (sales), emblems, corporate (residential). */
	private static final int[] TYPES_OF_MERCHANDISE = { 1, 2, 3, 4, 5 };

	/**
	 * Used here only to show the progress message of each copied line.
	 */
	private ContractService contractService;

	/**
	 * Copies the source customer's product-list lines of the products selected (of the product group, unless all
	 * groups; of the code range, unless all products; of the kinds asked for) to each customer of the number range
	 * (of the chain, of the market segment, of the default business unit, where asked) that has no line of
	 * the product, size and finishing method yet. A created line (createOrCopy 0) is active from today, a copied one
	 * keeps the source line's dates; with customerSpecificPrices the source line's own rent and wash prices come along.
	 * Each line is logged; with canCommit each customer's lines are committed when it is done, else the caller's
	 * transaction decides.
	 */
	public void copyProductListPerCustomer(ProxyCallbackProgressListener proxyPL, FileWriter logProcessing, long fromCustomerID, long fromProductGroupID,
			boolean allProductGroups, boolean allProducts, String fromProductCode, String toProductCode, boolean nonGarments, boolean garments, boolean sales,
			boolean emblems, boolean residential, long minCustomerNo, long maxCustomerNo, boolean onlyChain, long chainID, boolean onlyMarketSegment,
			long marketSegmentID, boolean onlyBU, long businessUnitID, int createOrCopy, boolean customerSpecificPrices, boolean canCommit)
			throws ServerArchipelException {
		ABSResourceBundle res = ABSResourceBundle.getBundle("CopyProductListPerCustomer_Res");
		// Pairs each flag with the type at the same index of TYPES_OF_MERCHANDISE; for example,
		// garments and emblems set give types [2, 4].
		boolean[] kinds = { nonGarments, garments, sales, emblems, residential };
		ArrayList<Object> types = new ArrayList<Object>();
		for (int i = 0; i < kinds.length; i++) {
			if (kinds[i]) {
				types.add(Integer.valueOf(TYPES_OF_MERCHANDISE[i]));
			}
		}
		// With no kind chosen the IN list would be empty, so nothing is copied and nothing is
		// committed.
		if (types.isEmpty()) {
			return;
		}
		// params must grow in the same order as the placeholders are appended, and the source
		// customer id fills the first one.
		ArrayList<Object> params = new ArrayList<Object>(List.of(Long.valueOf(fromCustomerID)));
		StringBuilder lines = new StringBuilder("SELECT PLPC.PRODUCTLISTPERCUSTOMER_ID, PLPC.PRODUCT_ID, PLPC.SIZEDEFINITION_ID, PLPC.FINISHINGMETHOD_ID, P.CODE"
				+ " FROM PRODUCTLISTPERCUSTOMER PLPC JOIN PRODUCT P ON P.PRODUCT_ID = PLPC.PRODUCT_ID WHERE PLPC.CUSTOMER_ID = ? AND P.TYPEOFMERCHANDISE IN (");
		// One placeholder per type: "?, " is repeated size - 1 times before the closing "?)", so
		// two types give "IN (?, ?)". The type values join params right after the customer id to
		// match.
		lines.append("?, ".repeat(types.size() - 1)).append("?)");
		params.addAll(types);
		if (!allProductGroups) {
			lines.append(" AND P.PRODUCTGROUP_ID = ?");
			params.add(Long.valueOf(fromProductGroupID));
		}
		if (!allProducts) {
			// The code range is inclusive at both ends, and its bounds are bound as strings.
			lines.append(" AND P.CODE BETWEEN ? AND ?");
			params.add(fromProductCode);
			params.add(toProductCode);
		}
		lines.append(" ORDER BY P.CODE");
		// The number range is inclusive and leaves out the source customer, so a range that covers
		// it never copies onto it.
		ArrayList<Object> customerParams = new ArrayList<Object>(List.of(Long.valueOf(minCustomerNo), Long.valueOf(maxCustomerNo), Long.valueOf(fromCustomerID)));
		String customers = "SELECT CUSTOMER_ID, CUSTOMERNUMBER FROM CUSTOMER WHERE CUSTOMERNUMBER BETWEEN ? AND ? AND CUSTOMER_ID <> ?";
		if (onlyChain) {
			customers += " AND CHAIN_ID = ?";
			customerParams.add(Long.valueOf(chainID));
		}
		if (onlyMarketSegment) {
			customers += " AND MARKETSEGMENT_ID = ?";
			customerParams.add(Long.valueOf(marketSegmentID));
		}
		if (onlyBU) {
			customers += " AND DEFAULTBUSINESSUNIT_ID = ?";
			customerParams.add(Long.valueOf(businessUnitID));
		}
		// Ordered by product code, which is also the order of the progress messages for each
		// customer.
		ArrayList<Object[]> sourceLines = PersistenceDelegate.queryRows(lines.toString(), params.toArray());
		Date today = ABSUtil.getTruncSysdate();
		// Targets are worked in customer number order.
		for (Object[] customer : PersistenceDelegate.queryRows(customers + " ORDER BY CUSTOMERNUMBER", customerParams.toArray())) {
			long customerID = ((Number) customer[0]).longValue();
			for (Object[] line : sourceLines) {
				ArrayList<Object> lineParams = new ArrayList<Object>(List.of(Long.valueOf(customerID), line[1]));
				// A null size or finishing method is handed to idCondition as 0. Both conditions
				// get lineParams, which already holds the customer and product values of the check
				// below.
				String sameLine = PersistenceDelegate.idCondition("SIZEDEFINITION_ID", line[2] != null ? ((Number) line[2]).longValue() : 0, lineParams) + " AND "
						+ PersistenceDelegate.idCondition("FINISHINGMETHOD_ID", line[3] != null ? ((Number) line[3]).longValue() : 0, lineParams);
				// A target that already has a line for this product, size and finishing method is
				// skipped, so running the same copy again adds no duplicates.
				if (!PersistenceDelegate.queryRows("SELECT 1 FROM PRODUCTLISTPERCUSTOMER WHERE CUSTOMER_ID = ? AND PRODUCT_ID = ? AND " + sameLine, lineParams.toArray()).isEmpty()) {
					continue;
				}
				contractService.showMessage(proxyPL, logProcessing, res.getString("msgCustomer") + " " + customer[1] + ": " + res.getString("msgProduct") + " " + line[4]);
				long sourceID = ((Number) line[0]).longValue();
				// With createOrCopy 0, DATEACTIVE is set to today and DATEINACTIVE to the empty
				// text, which copyRow writes as NULL. Any other value overrides only the customer,
				// so both dates come from the source line.
				long newID = copyRow("PRODUCTLISTPERCUSTOMER", "PRODUCTLISTPERCUSTOMER_ID", sourceID, createOrCopy == 0
						? Map.of("CUSTOMER_ID", Long.valueOf(customerID), "DATEACTIVE", today, "DATEINACTIVE", "")
						: Map.of("CUSTOMER_ID", Long.valueOf(customerID)));
				if (customerSpecificPrices) {
					// The rent price rows of the source line are cloned onto the target customer
					// and linked to newID, so this step must follow the line's own copy.
					for (Object[] price : PersistenceDelegate.queryRows("SELECT CUSTOMERRENTPRICE_ID FROM CUSTOMERRENTPRICE WHERE PRODUCTLISTPERCUSTOMER_ID = ?", Long.valueOf(sourceID))) {
						copyRow("CUSTOMERRENTPRICE", "CUSTOMERRENTPRICE_ID", ((Number) price[0]).longValue(),
								Map.of("CUSTOMER_ID", Long.valueOf(customerID), "PRODUCTLISTPERCUSTOMER_ID", Long.valueOf(newID)));
					}
					// Wash price rows are only relinked to the new line; no customer column is
					// overwritten for them.
					for (Object[] price : PersistenceDelegate.queryRows("SELECT CUSTOMERWASHPRICE_ID FROM CUSTOMERWASHPRICE WHERE PRODUCTLISTPERCUSTOMER_ID = ?", Long.valueOf(sourceID))) {
						copyRow("CUSTOMERWASHPRICE", "CUSTOMERWASHPRICE_ID", ((Number) price[0]).longValue(), Map.of("PRODUCTLISTPERCUSTOMER_ID", Long.valueOf(newID)));
					}
				}
			}
			// Without canCommit the whole run stays in the caller's transaction.
			if (canCommit) {
				Transaction.commit();
			}
		}
	}

	/**
	 * Inserts a copy of the table's row under a new id from the table's sequence, with this user and time, and the given
	 * columns set to the given values (an empty text as NULL); returns the new id.
	 */
	private static long copyRow(String table, String key, long id, Map<String, Object> values) throws ServerArchipelException {
		// First used to read the table's columns, then closed and reused for the insert; the
		// finally block closes whichever statement is open.
		PreparedStatement stmt = null;
		try {
			// The new id is drawn from the sequence named table + "_SEQ" before the insert is
			// built.
			long newID = ((Number) PersistenceDelegate.queryRows("SELECT " + table + "_SEQ.NEXTVAL FROM DUAL").get(0)[0]).longValue();
			// Prepared but never executed: its metadata supplies the column list in table order.
			stmt = Transaction.getConnection().prepareStatement("SELECT * FROM " + table);
			ResultSetMetaData meta = stmt.getMetaData();
			StringBuilder columns = new StringBuilder();
			StringBuilder copied = new StringBuilder();
			ArrayList<Object> params = new ArrayList<Object>();
			for (int i = 1; i <= meta.getColumnCount(); i++) {
				String column = meta.getColumnName(i);
				columns.append(i > 1 ? ", " : "").append(column);
				// The key, SYSTEMUSER_ID and TIMESTAMP always take the new id, the current user
				// and the current time, even when the map names them. Other columns take the map's
				// value, if it has one.
				Object value = column.equals(key) ? Long.valueOf(newID) : column.equals("SYSTEMUSER_ID") ? Long.valueOf(AppServer.getCurrentSysUserID())
						: column.equals("TIMESTAMP") ? new Timestamp(System.currentTimeMillis()) : values.get(column);
				// A column with no value is selected from the source row under its own name, an
				// empty text becomes the literal NULL, and anything else becomes a placeholder.
				// For example, with only CUSTOMER_ID given, DATEACTIVE stays DATEACTIVE while
				// PRODUCTLISTPERCUSTOMER_ID and CUSTOMER_ID become ?.
				copied.append(i > 1 ? ", " : "").append(value == null ? column : "".equals(value) ? "NULL" : "?");
				// Only placeholder values are collected, in column order, so params lines up with
				// the ? marks.
				if (value != null && !"".equals(value)) {
					params.add(value);
				}
			}
			DbUtils.close(stmt);
			// INSERT ... SELECT on the source row copies every column that is not overwritten
			// inside the database.
			stmt = Transaction.getConnection().prepareStatement("INSERT INTO " + table + " (" + columns + ") SELECT " + copied + " FROM " + table + " WHERE " + key + " = ?");
			for (int i = 0; i < params.size(); i++) {
				stmt.setObject(i + 1, params.get(i));
			}
			// The source id fills the last placeholder, the one in the WHERE clause.
			stmt.setLong(params.size() + 1, id);
			stmt.executeUpdate();
			log.debug("Copied " + table + " " + id + " to " + newID);
			return newID;
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			return -1;
		} finally {
			DbUtils.close(stmt);
		}
	}

}
