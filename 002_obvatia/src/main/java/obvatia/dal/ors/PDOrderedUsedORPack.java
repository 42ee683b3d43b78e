/*
 * Reads ORDEREDUSEDORPACK rows for the web. getCollectionForWeb runs one select filtered by the
 * criteria, which also brings each product's code through a subquery. It maps the rows to
 * OrderedUsedORPack objects and then adds each product's description in a second pass.
 * getDBColumnByProperty maps the property names used in the criteria to table columns.
 */
package obvatia.dal.ors;

import java.sql.PreparedStatement;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.Department;
import obvatia.bl.customer.Language;
import obvatia.bl.ors.OrderedUsedORPack;
import obvatia.bl.product.Product;
import obvatia.dal.DescriptionObjectPDHelper;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The OR packs that a customer's department ordered and used on a date (ORDEREDUSEDORPACK), as the web portal's OR
 * scan dialog lists them. The calls on one row are reached by nothing and throw.
 */
@Repository
public class PDOrderedUsedORPack extends PersistenceDelegate<OrderedUsedORPack> implements IPDOrderedUsedORPack {

	/**
	 * The mapper reads columns 1 to 8 by position, and the correlated subquery on PRODUCT is
	 * column 8. Adding or reordering a column in this list means renumbering every rs.get call
	 * below.
	 */
	private static final String SELECT = "select ORDEREDUSEDORPACK_ID, CUSTOMER_ID, DEPARTMENT_ID, PRODUCT_ID, ORDERDATE, ORDEREDQUANTITY, USEDQUANTITY,"
			+ " (select P.CODE from PRODUCT P where P.PRODUCT_ID = ORDEREDUSEDORPACK.PRODUCT_ID) from ORDEREDUSEDORPACK";

	/** The rows that meet the criteria, by date and product, each product with its code and its text in the language. */
	public ArrayList<OrderedUsedORPack> getCollectionForWeb(SelectionCriteria sc, Language language) throws ServerArchipelException {
		ArrayList<OrderedUsedORPack> packs = selectObjects(SELECT, sc, "ORDERDATE, PRODUCT_ID", rs -> {
			OrderedUsedORPack pack = new OrderedUsedORPack(rs.getLong(1));
			// JDBC getLong gives 0 for SQL NULL. So a missing customer or department id, like an
			// id of 0, leaves the reference null instead of an object with id 0.
			pack.setCustomer(rs.getLong(2) > 0 ? new Customer(rs.getLong(2)) : null);
			pack.setDepartment(rs.getLong(3) > 0 ? new Department(rs.getLong(3)) : null);
			// The product is always built, even when PRODUCT_ID is 0. The description loop below
			// calls pack.getProduct().getID() and relies on that.
			Product product = new Product(rs.getLong(4));
			product.setCode(rs.getString(8));
			pack.setProduct(product);
			pack.setOrderDate(rs.getDate(5));
			pack.setOrderedQuantity(rs.getInt(6));
			pack.setUsedQuantity(rs.getInt(7));
			return pack;
		});
		// Descriptions are fetched only after every row has been mapped, one lookup per pack. With
		// a null language no lookup runs and each description stays null.
		for (OrderedUsedORPack pack : packs) {
			pack.setProductDescription(language != null ? DescriptionObjectPDHelper.getDescription("PRODUCT", pack.getProduct().getID(), language.getID(), null) : null);
		}
		return packs;
	}

	/** The columns of the properties that the dialog's search names. */
	@Override
	public String getDBColumnByProperty(String property) {
		if ("customer".equals(property)) {
			return "CUSTOMER_ID";
		} else if ("department".equals(property)) {
			return "DEPARTMENT_ID";
		} else if ("product".equals(property)) {
			return "PRODUCT_ID";
		} else if ("orderDate".equals(property)) {
			return "ORDERDATE";
		}
		// Any other property is passed through unchanged as a column name, so orderedQuantity, for
		// example, reaches the SQL as is.
		return property;
	}

	@Override
	public long create(PreparedStatement stmt, OrderedUsedORPack pack, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDOrderedUsedORPack.create");
	}

	@Override
	public void store(PreparedStatement stmt, OrderedUsedORPack pack, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDOrderedUsedORPack.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, OrderedUsedORPack pack) throws Exception {
		throw new UnsupportedOperationException("PDOrderedUsedORPack.loadInfo");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDOrderedUsedORPack.getCollection");
	}
}
