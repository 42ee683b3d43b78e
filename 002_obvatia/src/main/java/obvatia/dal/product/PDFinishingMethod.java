/*
 * Maps FINISHINGMETHOD rows to FinishingMethod objects through PDCodeTable and selects finishing
 * methods by product, customer product list (PRODUCTLISTPERCUSTOMER) and product finishing method.
 * The list queries wrap a subquery condition in selectInOrder and collect the bound values in a
 * list whose order follows the placeholders, with optional fragments added by onlyIf. selectID
 * serves the single-id lookups and throws ExhaustedResultSetException when nothing is found.
 * ofConversionCustomer is package-visible so the same customer conditions can be reused.
 */
package obvatia.dal.product;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.product.FinishingMethod;
import obvatia.dal.DbUtils;
import obvatia.dal.PDCodeTable;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ExhaustedResultSetException;
import obvatia.exceptions.ServerArchipelException;

/**
 * The FINISHINGMETHOD rows: how a product is finished (folded, on hanger ...), by code; the code "*" stands
 * for any finishing method. A product's own finishing methods are its PRODUCTFINISHINGMETHOD rows.
 */
@Repository
public class PDFinishingMethod extends PDCodeTable<FinishingMethod> implements IPDFinishingMethod {

	public PDFinishingMethod() {
		// These columns follow the code in the order readColumns reads and bindColumns binds them.
		super("FINISHINGMETHOD", "DESCRIPTION", "ACTIVE", "PRICEFACTOR", "WASHTYPE");
	}

	@Override
	protected FinishingMethod newRow(long id) {
		return new FinishingMethod(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, FinishingMethod finishingMethod) throws SQLException {
		finishingMethod.setCode(rs.getString(index++));
		finishingMethod.setStrDescription(rs.getString(index++));
		// ACTIVE is stored as 1 or 0 rather than Y or N; any other value reads as false, and a
		// null reads as 0 and so as false too.
		finishingMethod.setActive(rs.getInt(index++) == 1);
		finishingMethod.setPriceFactor(rs.getInt(index++));
		finishingMethod.setWashType(rs.getInt(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, FinishingMethod finishingMethod) throws SQLException {
		stmt.setString(index++, finishingMethod.getCode());
		stmt.setString(index++, finishingMethod.getStrDescription());
		stmt.setInt(index++, finishingMethod.isActive() ? 1 : 0);
		stmt.setInt(index++, finishingMethod.getPriceFactor());
		stmt.setInt(index++, finishingMethod.getWashType());
		return index;
	}

	/** The first column of the query's first row, the value bound to its one variable; ExhaustedResultSetException when none. */
	private long selectID(String sql, Object value) throws ServerArchipelException {
		// Runs on the transaction's connection, and the statement and result set are closed in
		// finally on every path.
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			// A null value leaves the query unbound, which suits queries with no placeholder such
			// as the min query.
			if (value != null) {
				stmt.setObject(1, value);
			}
			rs = stmt.executeQuery();
			// No row, or a null first column (as min returns on an empty table), falls through to
			// the throw below.
			if (rs.next() && rs.getObject(1) != null) {
				return rs.getLong(1);
			}
		} catch (SQLException e) {
			// If the handler returns instead of throwing, control also reaches the throw below.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		throw new ExhaustedResultSetException("No FINISHINGMETHOD found", sql);
	}

	/**
	 * The finishing methods of the product on the product-list lines of the customer (of all customers when none is
	 * given) that a product conversion may start from; only those of
	 * the customer that the wizard's customer field names (a customer number; empty: any).
	 */
	@Override
	public ArrayList getAllFinishingMethodsForConversion(long customerID, String customerField, long productID) throws ServerArchipelException {
		// productID binds first, then whatever customer values ofConversionCustomer appends.
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(productID));
		String ofCustomer = ofConversionCustomer(customerID, customerField, values);
		return selectInOrder("FINISHINGMETHOD_ID in (select PLPC.FINISHINGMETHOD_ID from PRODUCTLISTPERCUSTOMER PLPC where PLPC.PRODUCT_ID = ?" + ofCustomer + ")",
				values.toArray());
	}

	/**
	 * A product-list line (PLPC) of the customer where one is given (above 0) and of the customer that the wizard's
	 * customer field names (a customer number; empty: any), its values then added to the values.
	 */
	static String ofConversionCustomer(long customerID, String customerField, List<Object> values) {
		// A null, empty or all-blank field counts as absent; otherwise it is trimmed, e.g. " 1042
		// " binds as "1042" and is compared against the customer number converted with to_char.
		String customerNumber = customerField == null || customerField.trim().length() == 0 ? null : customerField.trim();
		// Both conditions may apply together; each value is appended in the same order as its
		// fragment, the id before the number.
		return onlyIf(customerID > 0, " and PLPC.CUSTOMER_ID = ?", values, customerID) + onlyIf(customerNumber != null,
				" and PLPC.CUSTOMER_ID in (select C.CUSTOMER_ID from CUSTOMER C where to_char(C.CUSTOMERNUMBER) = ?)", values, customerNumber);
	}

	@Override
	/** The finishing methods of the product on the customer's product list, for the web (the language gives no other text here). */
	public ArrayList<FinishingMethod> getAllFinishingMethodsForPwbWeb(long customerID, long productID, long webUserLanguageID) throws ServerArchipelException {
		// customerID and productID bind in the order of the two placeholders.
		return selectInOrder("FINISHINGMETHOD_ID in (select PLPC.FINISHINGMETHOD_ID from PRODUCTLISTPERCUSTOMER PLPC where PLPC.CUSTOMER_ID = ?"
				+ " and PLPC.PRODUCT_ID = ?)", customerID, productID);
	}

	/** The lowest id of the finishing methods. */
	@Override
	public long getFinishingMethodMinID() throws ServerArchipelException {
		// An empty table makes min null, which selectID turns into ExhaustedResultSetException.
		return selectID("select min(FINISHINGMETHOD_ID) from FINISHINGMETHOD", null);
	}

	/** The id of the finishing method "*" (any finishing method). */
	@Override
	public long getFinishingMethodStarID() throws ServerArchipelException {
		// Throws ExhaustedResultSetException when no row has the code "*".
		return selectID("select FINISHINGMETHOD_ID from FINISHINGMETHOD where CODE = ?", "*");
	}

	@Override
	/**
	 * The finishing methods of the product in the size on the customer's product list (CPL), in lines valid on the
	 * delivery date that the distribution point and the department have (where given).
	 */
	public ArrayList<FinishingMethod> getFinishingMethodsFromCPL(long customerID, long productID, long distribPointID, long departmentID, Date deliveryDate, long sizeDefinitionID) throws ServerArchipelException {
		// deliveryDate is listed twice, for the start and end bounds; the distribution point and
		// department fragment follows, with its values after these five.
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(customerID, productID, sizeDefinitionID, deliveryDate, deliveryDate));
		return selectInOrder("FINISHINGMETHOD_ID in (select PLPC.FINISHINGMETHOD_ID from PRODUCTLISTPERCUSTOMER PLPC where PLPC.CUSTOMER_ID = ?"
				+ " and PLPC.PRODUCT_ID = ? and PLPC.SIZEDEFINITION_ID = ? and (PLPC.DATEACTIVE is null or PLPC.DATEACTIVE <= ?)"
				+ " and (PLPC.DATEINACTIVE is null or PLPC.DATEINACTIVE >= ?)" + PDProductSize.atDistributionPointAndDepartment(distribPointID, departmentID, values) + ")",
				values.toArray());
	}

	/**
	 * The active finishing methods of the product, by code, that the customer's product list has the product in (any
	 * customer: 0 or less); the descriptions are the finishing methods' own.
	 */
	@Override
	public List<FinishingMethod> getFinishingMethodsPerProduct(long customerID, long productID, long languageID) throws ServerArchipelException {
		// The 1 binds ACTIVE and productID binds the finishing-method subquery; with customer 7,
		// the values become 1, productID, 7, productID.
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(1, productID));
		String onCustomerList = onlyIf(customerID > 0, " and FINISHINGMETHOD_ID in (select PLPC.FINISHINGMETHOD_ID from PRODUCTLISTPERCUSTOMER PLPC"
				+ " where PLPC.CUSTOMER_ID = ? and PLPC.PRODUCT_ID = ?)", values, customerID, productID);
		return selectInOrder("ACTIVE = ? and FINISHINGMETHOD_ID in (select FINISHINGMETHOD_ID from PRODUCTFINISHINGMETHOD where PRODUCT_ID = ?)" + onCustomerList,
				values.toArray());
	}

	/**
	 * Marks the finishing method as defined when the product has it (PRODUCTFINISHINGMETHOD) and, with a customer
	 * (above 0), a line of the customer's product list has the product in it (in the size, when one is given);
	 * returns the finishing method.
	 */
	@Override
	public Object loadProductSizeFMDefined(FinishingMethod fm, long customerID, long prodID, long sizeID) throws ServerArchipelException {
		// The values end up as prodID and the finishing method id, then with a customer
		// customerID, prodID and the id again, then sizeID last if a size is given. This matches
		// the placeholder order because onlyIf appends sizeID after the addAll.
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(prodID, fm.getID()));
		String onCustomerList = "";
		if (customerID > 0) {
			values.addAll(Arrays.asList(customerID, prodID, fm.getID()));
			onCustomerList = " and exists (select 1 from PRODUCTLISTPERCUSTOMER PLPC where PLPC.CUSTOMER_ID = ? and PLPC.PRODUCT_ID = ? and PLPC.FINISHINGMETHOD_ID = ?"
					+ onlyIf(sizeID > 0, " and PLPC.SIZEDEFINITION_ID = ?", values, sizeID) + ")";
		}
		// The flag is true as soon as one row matches; without a customer, the product's own
		// PRODUCTFINISHINGMETHOD row is enough.
		fm.setProductFinishingMethodDefined(selectValue("select 1 from PRODUCTFINISHINGMETHOD where PRODUCT_ID = ? and FINISHINGMETHOD_ID = ?" + onCustomerList, values.toArray()) != null);
		return fm;
	}
}
