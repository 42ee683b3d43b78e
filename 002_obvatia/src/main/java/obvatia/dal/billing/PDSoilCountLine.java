/*
 * Persists soil count lines as children of a soil count. The insert and update statements are
 * built from the line's generically mapped fields the first time a line is created or stored.
 * Create binds a fresh id, then the four references, then the fields. Store binds the references,
 * then the fields, then the id last. Reads go through getCollection, which attaches the customer's
 * product list row when one matches. getUnique finds an existing line of the same product, size
 * and finishing method.
 */
package obvatia.dal.billing;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;

import org.springframework.stereotype.Repository;

import obvatia.bl.PersistentObject;
import obvatia.bl.billing.SoilCount;
import obvatia.bl.billing.SoilCountLine;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.PDPOChild;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * One line of a soil count (SOILCOUNTLINE): a product, size and finishing method with its counts, whose columns are
 * named as the fields of SoilCountLine; read with the line of the counted customer's product list active on the count
 * date, with its soil count method and variation (SRCCHARGERENT).
 */
@Repository
public class PDSoilCountLine extends PDPOChild<SoilCountLine> implements IPDSoilCountLine {

	/**
	 * The reference columns in the order bindReferences binds them; getCollection selects them in
	 * this same order right after the generic fields and reads them back by position.
	 */
	private static final String REFERENCES = "SOILCOUNT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID";

	public PDSoilCountLine() {
		REMOVE = "delete from SOILCOUNTLINE where SOILCOUNTLINE_ID = ?";
	}

	/** The statements name the fields' columns, which the table's columns give: made before the first create or store. */
	private void prepareStatements() throws ServerArchipelException {
		// CREATE serves as the built flag: both statements are built together once per instance
		// and then reused.
		if (CREATE == null) {
			String columns = getGenericTableFields(SoilCountLine.class).replace("SOILCOUNTLINE.", "");
			// Drops the first generic column, the line's id, which the insert binds itself and the
			// update uses only in its where clause. Example: id plus columns A and B leave " A,
			// B", so count is 2 + 4 = 6 and the insert gets 7 placeholders.
			columns = columns.substring(columns.indexOf(',') + 1);
			int count = columns.split(",").length + 4;
			CREATE = "insert into SOILCOUNTLINE (SOILCOUNTLINE_ID, " + REFERENCES + "," + columns + ") values (" + getParams(count + 1) + ")";
			// Every comma becomes " = ?," and the last column gets " = ?" appended, giving
			// "SOILCOUNT_ID = ?, ..., A = ?, B = ? where SOILCOUNTLINE_ID = ?", which matches the
			// bind order in store.
			STORE = "update SOILCOUNTLINE set " + (REFERENCES + "," + columns).replace(",", " = ?,") + " = ? where SOILCOUNTLINE_ID = ?";
		}
	}

	@Override
	protected void actionsBeforeCreate(SoilCountLine line) throws ServerArchipelException {
		prepareStatements();
	}

	@Override
	protected void actionsBeforeStore(SoilCountLine line) throws ServerArchipelException {
		prepareStatements();
	}

	@Override
	protected long create(PreparedStatement stmt, long soilCountID, SoilCountLine line, long sysUserID) throws Exception {
		long id = getTableNextID("SOILCOUNTLINE");
		stmt.setLong(1, id);
		// The id takes placeholder 1 and the references 2 to 5; the generic fields start at the
		// index bindReferences returns.
		genericWriteDataFromObject(stmt, line, bindReferences(stmt, 2, soilCountID, line), SoilCountLine.class);
		stmt.executeUpdate();
		return id;
	}

	@Override
	protected void store(PreparedStatement stmt, long soilCountID, SoilCountLine line, long sysUserID) throws Exception {
		int index = genericWriteDataFromObject(stmt, line, bindReferences(stmt, 1, soilCountID, line), SoilCountLine.class);
		stmt.setLong(index, line.getID());
		// Zero rows updated means the line's id is not in the table, reported as NO_DATA_FOUND.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
	}

	/**
	 * Binds the soil count id and the three references from index on and returns the next free
	 * index. A missing product, size or finishing method is bound as SQL NULL, typed NUMERIC.
	 */
	private static int bindReferences(PreparedStatement stmt, int index, long soilCountID, SoilCountLine line) throws SQLException {
		stmt.setLong(index++, soilCountID);
		stmt.setObject(index++, line.getProduct() == null ? null : Long.valueOf(line.getProduct().getID()), Types.NUMERIC);
		stmt.setObject(index++, line.getSizeDefinition() == null ? null : Long.valueOf(line.getSizeDefinition().getID()), Types.NUMERIC);
		stmt.setObject(index++, line.getFinishingMethod() == null ? null : Long.valueOf(line.getFinishingMethod().getID()), Types.NUMERIC);
		return index;
	}

	@Override
	protected long getParentID(PersistentObject po) {
		// The soil count must be set on the line, or this throws NullPointerException.
		return ((SoilCountLine) po).getSoilCount().getID();
	}

	/** The id of the soil count's line of the line's product, size and finishing method; -1 when there is none. */
	public long getUnique(SoilCountLine soilCountLine) throws ServerArchipelException {
		// values holds the bind values in placeholder order, so the soil count and product ids
		// come first; the product must be set.
		ArrayList<Object> values = new ArrayList<Object>(Arrays.asList(soilCountLine.getSoilCount().getID(), soilCountLine.getProduct().getID()));
		// A missing size or finishing method is handed to idCondition as id 0.
		String sizeAndFinishing = " and " + idCondition("SIZEDEFINITION_ID", soilCountLine.getSizeDefinition() == null ? 0 : soilCountLine.getSizeDefinition().getID(), values)
				+ " and " + idCondition("FINISHINGMETHOD_ID", soilCountLine.getFinishingMethod() == null ? 0 : soilCountLine.getFinishingMethod().getID(), values);
		// selectLong returns the default -1 when no row matches.
		return selectLong("select SOILCOUNTLINE_ID from SOILCOUNTLINE where SOILCOUNT_ID = ? and PRODUCT_ID = ?" + sizeAndFinishing, -1, values.toArray());
	}

	/** The soil count's lines, in the order they were made. */
	@Override
	public ArrayList loadAll(long soilCountID) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("SOILCOUNTLINE.SOILCOUNT_ID", SelectionCriteria.EQUAL, Long.valueOf(soilCountID), SelectionCriteria.AND);
		return getCollection(sc);
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		// Left joins keep every line even without a product list row. Size and finishing method
		// are compared with =, so a line with a null size or finishing method never gets one. A
		// row counts when DATEACTIVE is on or before the count date and DATEINACTIVE is null or
		// after it, so a row ending on the count date itself is left out.
		return selectObjects("select " + getGenericTableFields(SoilCountLine.class) + ", SOILCOUNTLINE." + REFERENCES.replace(", ", ", SOILCOUNTLINE.")
				+ ", PLPC.PRODUCTLISTPERCUSTOMER_ID, PLPC.SOILCOUNTMETHOD, PLPC.SRCCHARGERENT from SOILCOUNTLINE"
				+ " left join SOILCOUNT S on S.SOILCOUNT_ID = SOILCOUNTLINE.SOILCOUNT_ID left join DISTRIBUTIONPOINT DP on DP.DISTRIBUTIONPOINT_ID = S.DISTRIBUTIONPOINT_ID"
				+ " left join DEPARTMENT D on D.DEPARTMENT_ID = DP.DEPARTMENT_ID left join PRODUCTLISTPERCUSTOMER PLPC on PLPC.CUSTOMER_ID = D.CUSTOMER_ID"
				+ " and PLPC.PRODUCT_ID = SOILCOUNTLINE.PRODUCT_ID and PLPC.SIZEDEFINITION_ID = SOILCOUNTLINE.SIZEDEFINITION_ID"
				+ " and PLPC.FINISHINGMETHOD_ID = SOILCOUNTLINE.FINISHINGMETHOD_ID and PLPC.DATEACTIVE <= S.COUNTDATE"
				+ " and (PLPC.DATEINACTIVE is null or PLPC.DATEINACTIVE > S.COUNTDATE)", sc, "SOILCOUNTLINE.SOILCOUNTLINE_ID", rs -> {
					// Column 1 is the line id, the first generic column. The other fields follow
					// from 2, and the returned index points at SOILCOUNT_ID.
					SoilCountLine line = new SoilCountLine(rs.getLong(1));
					try {
						int index = genericReadDataIntoObject(rs, line, 2, SoilCountLine.class);
						line.setSoilCount(new SoilCount(rs.getLong(index++)));
						long id = rs.getLong(index++);
						line.setProduct(rs.wasNull() ? null : new Product(id));
						id = rs.getLong(index++);
						line.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(id));
						id = rs.getLong(index++);
						line.setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(id));
						// A null PRODUCTLISTPERCUSTOMER_ID means no active product list row: its
						// method and variation columns are then not read and plpc stays unset.
						id = rs.getLong(index++);
						if (!rs.wasNull()) {
							ProductListPerCustomer plpc = new ProductListPerCustomer(id);
							plpc.setSoilCountMethod(rs.getInt(index++));
							plpc.setSrcChargeRent(rs.getInt(index));
							line.setPlpc(plpc);
						}
					} catch (ServerArchipelException e) {
						// Wraps the mapping's exception so it leaves the row mapper as a
						// SQLException.
						throw new SQLException(e.getMessage(), e);
					}
					line.setDbFlag('X');
					return line;
				});
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SoilCountLine line) throws Exception {
		// Single lines are not loaded by this delegate; reads go through getCollection.
		throw new UnsupportedOperationException("PDSoilCountLine.loadInfo");
	}
}
