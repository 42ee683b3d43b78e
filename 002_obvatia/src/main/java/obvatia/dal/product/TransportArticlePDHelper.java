/*
 * Shared base for the transport-article tables, which differ only in whether they hold plant and
 * size columns. The two flags, fixed in the constructor, drive four places that must stay in step.
 * columns builds the column list given to PDTable, readColumns and bindColumns walk it in the same
 * order, and keys builds the matching selection criteria. Subclasses use lines, existsMaxCart and
 * save to read, test and store rows.
 */
package obvatia.dal.product;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import obvatia.bl.customer.TransportArticle;
import obvatia.bl.plant.Plant;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductTransportArticle;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.PDTable;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The transport articles of a product, kept per product, product and size, plant and product, or plant, product and
 * size, each in a table of its own: the keys that the table has (of PLANT_ID, PRODUCT_ID, SIZEDEFINITION_ID), then
 * TRANSPORTARTICLE_ID and MAXCART (the most of the product that one transport article holds, 0 none set).
 */
abstract class TransportArticlePDHelper extends PDTable<ProductTransportArticle> {

	private final boolean perPlant;
	private final boolean perSize;
	private final String table;

	protected TransportArticlePDHelper(String table, boolean perPlant, boolean perSize) {
		// columns is static because it runs inside the super call, before perPlant and perSize are
		// assigned.
		super(table, "TRANSPORTARTICLE_ID", columns(perPlant, perSize));
		this.table = table;
		this.perPlant = perPlant;
		this.perSize = perSize;
	}

	/**
	 * With perPlant true and perSize false this gives PLANT_ID, PRODUCT_ID, TRANSPORTARTICLE_ID,
	 * MAXCART; with both false it gives just PRODUCT_ID, TRANSPORTARTICLE_ID, MAXCART.
	 */
	private static String[] columns(boolean perPlant, boolean perSize) {
		ArrayList<String> columns = new ArrayList<String>();
		if (perPlant) {
			columns.add("PLANT_ID");
		}
		columns.add("PRODUCT_ID");
		if (perSize) {
			columns.add("SIZEDEFINITION_ID");
		}
		columns.add("TRANSPORTARTICLE_ID");
		columns.add("MAXCART");
		return columns.toArray(new String[0]);
	}

	/** Only the first of the four delegates stores the class in the generic operations. */
	@Override
	protected boolean isGenericDelegate() {
		return false;
	}

	@Override
	protected ProductTransportArticle newRow(long id) {
		return new ProductTransportArticle(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, ProductTransportArticle line) throws SQLException {
		if (perPlant) {
			line.setPlant(new Plant(rs.getLong(index++)));
		}
		line.setProduct(new Product(rs.getLong(index++)));
		if (perSize) {
			line.setSizeDefinition(new SizeDefinition(rs.getLong(index++)));
		}
		line.setTransportArticle(new TransportArticle(rs.getLong(index++)));
		line.setMaxCart(rs.getInt(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, ProductTransportArticle line) throws SQLException {
		if (perPlant) {
			// In tables kept per plant the line must carry a plant, and per size a size
			// definition, since their ids are read without a null check.
			stmt.setLong(index++, line.getPlant().getID());
		}
		stmt.setLong(index++, line.getProduct().getID());
		if (perSize) {
			stmt.setLong(index++, line.getSizeDefinition().getID());
		}
		stmt.setLong(index++, line.getTransportArticle().getID());
		stmt.setInt(index++, line.getMaxCart());
		return index;
	}

	/** The lines of the plant (where the table has plants), product and size (where it has sizes). */
	protected ArrayList<ProductTransportArticle> lines(long plantID, long productID, long sizeID) throws ServerArchipelException {
		return getCollection(keys(plantID, productID, sizeID));
	}

	/** Whether a line of the plant, product and size sets the most that a transport article holds. */
	protected boolean existsMaxCart(long plantID, long productID, long sizeID) throws ServerArchipelException {
		// The criteria values are copied in condition order and 0 is appended last, to match the
		// placeholders of getSQLWhere followed by MAXCART > ?. For a per-size table without plants
		// the values are productID, sizeID, 0.
		SelectionCriteria sc = keys(plantID, productID, sizeID);
		ArrayList<Object> values = new ArrayList<Object>();
		for (int i = 0; i < sc.getNoConditions(); i++) {
			values.add(sc.getValue(i));
		}
		values.add(0);
		return selectValue("select 1 from " + table + " where " + getSQLWhere(sc) + " and MAXCART > ?", values.toArray()) != null;
	}

	private SelectionCriteria keys(long plantID, long productID, long sizeID) {
		SelectionCriteria sc = new SelectionCriteria();
		// plantID and sizeID are ignored for a table without that column, so callers may pass any
		// value for them there.
		if (perPlant) {
			sc.addCondition("PLANT_ID", SelectionCriteria.EQUAL, plantID, SelectionCriteria.AND);
		}
		sc.addCondition("PRODUCT_ID", SelectionCriteria.EQUAL, productID, SelectionCriteria.AND);
		if (perSize) {
			sc.addCondition("SIZEDEFINITION_ID", SelectionCriteria.EQUAL, sizeID, SelectionCriteria.AND);
		}
		return sc;
	}

	/** Saves the lines (ProductTransportArticle) by their db flag. */
	protected void save(ArrayList lines) throws ServerArchipelException {
		for (Object line : lines) {
			// Each element must be a ProductTransportArticle, or the cast throws a
			// ClassCastException.
			storeByFlag((ProductTransportArticle) line);
		}
	}
}
