/*
 * Maps PACKCONTENTS lines through PDTable and answers pack queries for weights, sequence numbers,
 * lines missing from a customer's product list, and lines active on or after a date. The
 * date-bound queries share ACTIVE_ON_DATE and ofPackType. Because values are bound by position,
 * each piece of SQL and its values must be added in the order they appear. Pack, product, size and
 * finishing method are read as objects holding only their ids.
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
import obvatia.bl.product.PackContents;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.PDTable;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The contents of a pack (PACKCONTENTS): the products that a pack product (PACK_ID) holds, each in a size and finishing
 * method, with its amount, location, remark and sequence. A line is active from its DATEACTIVE (none: from always) until
 * its DATEINACTIVE (none: for good); a pack is of its pack type (PRODUCT.PACKTYPE).
 */
@Repository
public class PDPackContents extends PDTable<PackContents> implements IPDPackContents {

	public PDPackContents() {
		// The column names after the second argument must match, one for one, the order in which
		// readColumns reads and bindColumns binds.
		super("PACKCONTENTS", "PACK_ID, SEQUENCENUMBER", "PACK_ID", "PRODUCT_ID", "SIZEDEFINITION_ID", "FINISHINGMETHOD_ID", "AMOUNT", "LOCATION", "REMARK",
				"SEQUENCENUMBER");
	}

	@Override
	protected PackContents newRow(long id) {
		return new PackContents(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, PackContents line) throws SQLException {
		line.setPack(new Product(rs.getLong(index++)));
		line.setProduct(new Product(rs.getLong(index++)));
		// getLong returns 0 for a SQL null, so wasNull tells a missing size from an id; a missing
		// size or finishing method becomes null.
		long sizeID = rs.getLong(index++);
		line.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(sizeID));
		long finishingMethodID = rs.getLong(index++);
		line.setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(finishingMethodID));
		line.setAmount(rs.getDouble(index++));
		line.setLocation(rs.getString(index++));
		line.setRemark(rs.getString(index++));
		line.setSequenceNumber(rs.getShort(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, PackContents line) throws SQLException {
		stmt.setLong(index++, line.getPack().getID());
		stmt.setLong(index++, line.getProduct().getID());
		// setID takes the size and finishing method objects, which readColumns leaves null when
		// their column is null.
		setID(stmt, index++, line.getSizeDefinition());
		setID(stmt, index++, line.getFinishingMethod());
		stmt.setDouble(index++, line.getAmount());
		stmt.setString(index++, line.getLocation());
		stmt.setString(index++, line.getRemark());
		stmt.setShort(index++, line.getSequenceNumber());
		return index;
	}

	/** The pack lines to assemble or pack: those of the criteria. */
	@Override
	public ArrayList getCollectionForAssembleOrPack(SelectionCriteria sc) throws ServerArchipelException {
		return getCollection(sc);
	}

	/**
	 * The theoretical weight of the product in the size in the pack: its amount in the pack's lines of it (any size
	 * when none is given) that are active on the date times the product's weight (PRODUCT.WEIGHT).
	 */
	@Override
	public double getMTheoreticalWeightForPack(long packID, long prodID, long sizeID, Date referenceDate) throws ServerArchipelException {
		// Values go in placeholder order: pack, product, the size only when above 0, then the date
		// twice for ACTIVE_ON_DATE.
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(packID, prodID));
		String ofSize = onlyIf(sizeID > 0, " and PC.SIZEDEFINITION_ID = ?", values, sizeID);
		values.addAll(Arrays.asList(referenceDate, referenceDate));
		Object weight = selectValue("select sum(PC.AMOUNT * P.WEIGHT) from PACKCONTENTS PC join PRODUCT P on P.PRODUCT_ID = PC.PRODUCT_ID where PC.PACK_ID = ?"
				+ " and PC.PRODUCT_ID = ?" + ofSize + ACTIVE_ON_DATE, values.toArray());
		// sum gives null when no line matches, and that falls through to 0; lines with amounts 2
		// and 3 of a product weighing 0.5 give 2.5.
		return weight instanceof Number ? ((Number) weight).doubleValue() : 0;
	}

	/** The highest sequence number of the pack's lines of the product, size and finishing method (0 when it has none). */
	@Override
	public int getMaxSequenceNumber(long packID, long productID, long sizeDefinitionID, long finishingMethodID) throws ServerArchipelException {
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(packID, productID));
		// A negative size or finishing id is passed to idCondition as 0; idCondition builds each
		// condition and adds any value it needs.
		String ofSizeAndFinishing = " and " + idCondition("SIZEDEFINITION_ID", Math.max(sizeDefinitionID, 0L), values) + " and "
				+ idCondition("FINISHINGMETHOD_ID", Math.max(finishingMethodID, 0L), values);
		// selectLong returns the default 0 when max finds no line, and the result is cut to int.
		return (int) selectLong("select max(SEQUENCENUMBER) from PACKCONTENTS where PACK_ID = ? and PRODUCT_ID = ?" + ofSizeAndFinishing, 0L, values.toArray());
	}

	/** The pack's lines whose product is on no line of the customer's product list. */
	@Override
	public ArrayList getPackContentsWithNoPLPC(long packID, long customerID) throws ServerArchipelException {
		// The subquery yields the customer's products, and NOT IN leaves out every pack line whose
		// product is among them.
		return selectInOrder("PACK_ID = ? and PRODUCT_ID not in (select PLPC.PRODUCT_ID from PRODUCTLISTPERCUSTOMER PLPC where PLPC.CUSTOMER_ID = ?)", packID, customerID);
	}

	/** Whether the pack holds the product. */
	@Override
	public boolean isParentPack(long productID, long packID) throws ServerArchipelException {
		return selectValue("select 1 from PACKCONTENTS where PACK_ID = ? and PRODUCT_ID = ?", packID, productID) != null;
	}

	/** Whether a pack holds the product. */
	@Override
	public boolean isProductaPackContent(long productID) throws ServerArchipelException {
		return selectValue("select 1 from PACKCONTENTS where PRODUCT_ID = ?", productID) != null;
	}

	/** A line active on the date (bound twice). */
	private static final String ACTIVE_ON_DATE = " and (DATEACTIVE is null or DATEACTIVE <= ?) and (DATEINACTIVE is null or DATEINACTIVE > ?)";

	/** The pack is of the pack type (any type when none, 0, is given), the type then added to the values. */
	private static String ofPackType(int packType, List<Object> values) {
		// For pack type 0 it returns an empty string and adds no value.
		return onlyIf(packType != 0, " and exists (select 1 from PRODUCT P where P.PRODUCT_ID = PACK_ID and P.PACKTYPE = ?)", values, packType);
	}

	/** The lines of the pack, when it is of the pack type, that are active on the date, in their sequence. */
	@Override
	public ArrayList loadAllActive(long productID, Date referenceDate, int packType) throws ServerArchipelException {
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(productID));
		// ofPackType is called after the pack id and before the dates are added, so the pack type
		// lands on its placeholder between them.
		String ofPackType = ofPackType(packType, values);
		// The date goes in twice, once for each placeholder of ACTIVE_ON_DATE.
		values.addAll(Arrays.asList(referenceDate, referenceDate));
		return selectInOrder("PACK_ID = ?" + ofPackType + ACTIVE_ON_DATE, values.toArray());
	}

	/** The lines of the pack, when it is of the pack type, that have not ended by the date (active then or later), in their sequence. */
	@Override
	public ArrayList loadAllPackContents(long productID, Date referenceDate, int packType) throws ServerArchipelException {
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(productID));
		String ofPackType = ofPackType(packType, values);
		values.add(referenceDate);
		// With no DATEACTIVE check, lines that start only after the date are included as well.
		return selectInOrder("PACK_ID = ?" + ofPackType + " and (DATEINACTIVE is null or DATEINACTIVE > ?)", values.toArray());
	}
}
