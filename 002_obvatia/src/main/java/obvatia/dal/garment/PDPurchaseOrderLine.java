/*
 * Maps purchase order lines between PURCHASEORDERLINE and PurchaseOrderLine objects, and answers
 * the queries used when checking goods in. read is the only row decoder: loadInfo, getCollection
 * and, through it, the check-in lists all rely on its fixed column positions. createOrStore binds
 * those same columns for inserts and updates. References to header, product, size and grade come
 * back as objects carrying only an ID; getCollection alone fills in product and size codes and a
 * description from extra subquery columns. What remains to receive is always ordered less
 * cancelled less received, both in read's issue flag and in the check-in quantity.
 */
package obvatia.dal.garment;

import obvatia.bl.DescriptionObject;
import obvatia.bl.customer.Language;
import obvatia.bl.garment.PurchaseOrderHeader;
import obvatia.bl.garment.PurchaseOrderLine;
import obvatia.bl.garment.QualityGrade;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.IPersistenceDelegate;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.dto.garment.DTOPurchaseOrderLine;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Repository;

/** The lines of the purchase orders (PURCHASEORDERLINE): product, size, requested grade, price and the quantities ordered, received and cancelled. */
@Repository
public class PDPurchaseOrderLine extends PersistenceDelegate<PurchaseOrderLine> implements IPDPurchaseOrderLine {

	/**
	 * read reads these columns (after the ID) in this order and createOrStore binds them in this
	 * order, so a column added here must be added at the same place in both.
	 */
	private static final String COLUMNS = "PURCHASEORDERHEADER_ID, PRODUCT_ID, SIZEDEFINITION_ID, REQUESTEDGRADE_ID, PURCHASEPRICE, QUANTITYORDERED, QUANTITYORDEREDDIRECTISSUE, QUANTITYRECEIVED, QUANTITYRECEIVEDDIRECTISSUE, QUANTITYCANCELLED, UNIQUEITEM, SYSTEMUSER_ID, TIMESTAMP";
	/** The line's columns, then the codes of its product and size and its product's description in a language (bound first). */
	private static final String SELECT = "select PURCHASEORDERLINE_ID, " + COLUMNS + ", (select CODE from PRODUCT P where P.PRODUCT_ID = PURCHASEORDERLINE.PRODUCT_ID), "
			+ "(select DESCRIPTION from PRODUCT_DESC D where D.PRODUCT_ID = PURCHASEORDERLINE.PRODUCT_ID and D.LANGUAGE_ID = ?), "
			+ "(select CODE from SIZEDEFINITION S where S.SIZEDEFINITION_ID = PURCHASEORDERLINE.SIZEDEFINITION_ID) from PURCHASEORDERLINE";

	public PDPurchaseOrderLine() {
		setStatements("PURCHASEORDERLINE", COLUMNS);
	}

	/**
	 * Reads columns 1 to 14 by position: the ID, then COLUMNS in order. A NULL foreign key gives a
	 * null reference; otherwise it gives an object holding only the ID. It works on any result set
	 * that starts with these columns, which lets getCollection read its three extra columns after
	 * it.
	 */
	static PurchaseOrderLine read(ResultSet rs, PurchaseOrderLine po) throws SQLException {
		po.setID(rs.getLong(1));
		long purchaseOrderHeaderID = rs.getLong(2);
		po.setPurchaseOrderHeader(rs.wasNull() ? null : new PurchaseOrderHeader(purchaseOrderHeaderID));
		long productID = rs.getLong(3);
		po.setProduct(rs.wasNull() ? null : new Product(productID));
		long sizeDefinitionID = rs.getLong(4);
		po.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(sizeDefinitionID));
		long qualityGradeID = rs.getLong(5);
		po.setQualityGrade(rs.wasNull() ? null : new QualityGrade(qualityGradeID));
		po.setPurchasePrice(rs.getDouble(6));
		po.setQuantityOrdered(rs.getInt(7));
		po.setQuantityOrderedDirrectIssue(rs.getInt(8));
		po.setQuantityReceived(rs.getInt(9));
		po.setQuantityReceivedDirectIssue(rs.getInt(10));
		po.setQuantityCancelled(rs.getInt(11));
		// UNIQUEITEM is a Y/N flag; anything but "Y", NULL included, reads as false.
		po.setUniqueitem("Y".equals(rs.getString(12)));
		po.setSystemUserID(rs.getLong(13));
		po.setTimestamp(rs.getTimestamp(14));
		// A line is open for issue while part of what was ordered is neither cancelled nor received.
		po.setIssueActive(po.getQuantityOrdered() - po.getQuantityCancelled() - po.getQuantityReceived() > 0);
		return po;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PurchaseOrderLine po) throws Exception {
		ResultSet rs = null;
		try {
			// The statement arrives prepared with the line ID as its only parameter. When no row
			// comes back, an SQLException carrying the NO_DATA_FOUND code is raised instead of
			// leaving the object half filled.
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			read(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Binds parameters in COLUMNS order. On create the ID comes first: a positive ID already set
	 * on the line is kept, otherwise the table's next ID is taken and written back to the line. On
	 * store the ID comes last, for the where clause. So create binds the ID plus 13 columns, and
	 * store binds 13 columns plus the ID at 14. Answers the new ID on create and 0 on store.
	 */
	private long createOrStore(PreparedStatement stmt, PurchaseOrderLine po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			id = po.getID() > 0 ? po.getID() : getTableNextID(Transaction.getConnection(), "PURCHASEORDERLINE");
			po.setID(id);
			stmt.setLong(index++, id);
		}
		if (po.getPurchaseOrderHeader() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getPurchaseOrderHeader().getID());
		}
		if (po.getProduct() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getProduct().getID());
		}
		if (po.getSizeDefinition() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getSizeDefinition().getID());
		}
		if (po.getQualityGrade() == null) {
			stmt.setNull(index++, Types.NUMERIC);
		} else {
			stmt.setLong(index++, po.getQualityGrade().getID());
		}
		stmt.setDouble(index++, po.getPurchasePrice());
		stmt.setInt(index++, po.getQuantityOrdered());
		stmt.setInt(index++, po.getQuantityOrderedDirrectIssue());
		stmt.setInt(index++, po.getQuantityReceived());
		stmt.setInt(index++, po.getQuantityReceivedDirectIssue());
		stmt.setInt(index++, po.getQuantityCancelled());
		stmt.setString(index++, po.isUniqueitem() ? "Y" : "N");
		stmt.setLong(index++, sysUserID);
		// The timestamp is always the server's current time, not the line's own, so every write
		// stamps the row anew.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation) {
			stmt.setLong(index++, po.getID());
		}
		// An update that touches no row means the line no longer exists, and raises NO_DATA_FOUND;
		// the count of an insert is not checked.
		if (stmt.executeUpdate() == 0 && !createOperation) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, PurchaseOrderLine po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, PurchaseOrderLine po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList lines = new ArrayList();
		String where = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(SELECT + (where == null ? "" : " where " + where) + " order by PURCHASEORDERLINE_ID");
			Language language = getSession() == null ? null : getSession().getCurrentLanguage();
			// The language parameter sits in the select list, before the where clause, so it is
			// bound first and the criteria start at parameter 2. -1 is bound when there is no
			// session or no current language.
			stmt.setLong(1, language == null ? -1 : language.getID());
			if (where != null) {
				doBindVariables(2, stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				PurchaseOrderLine line = read(rs, new PurchaseOrderLine());
				// The grids show the product's code and description and the size's code beside the quantities.
				if (line.getProduct() != null) {
					// Columns 15 to 17 are the product code, its description and the size code,
					// from SELECT's subqueries.
					line.getProduct().setCode(rs.getString(15));
					line.getProduct().addDescription(new DescriptionObject('I', language, rs.getString(16)));
				}
				if (line.getSizeDefinition() != null) {
					line.getSizeDefinition().setCode(rs.getString(17));
				}
				lines.add(line);
			}
		} catch (Exception e) {
			// Errors go to the handler; if it returns, the lines read so far are answered.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return lines;
	}

	/** Whether the purchase order has a line with less received (and cancelled) than ordered. */
	@Override
	public boolean existsLinesNotCompleted(long purchaseOrderHeaderID) throws ServerArchipelException {
		// One row yielding 1 is enough. For example, ordered 10, received 6 and cancelled 3 gives
		// 9 < 10, so the order still has an incomplete line.
		return selectValue("select 1 from PURCHASEORDERLINE where PURCHASEORDERHEADER_ID = ? and QUANTITYRECEIVED + QUANTITYCANCELLED < QUANTITYORDERED",
				purchaseOrderHeaderID) != null;
	}

	/** The lines of the internal (stock transfer, type 1) purchase order to check in, as those of a supplier's; none for another purchase order. */
	@Override
	public List<DTOPurchaseOrderLine> getCollectionForCheckInItemsFromInternalPO(long purchaseOrderHeaderID, boolean showIncomplete) throws ServerArchipelException {
		// A missing header or a NULL type reads as 0, so it also answers an empty list.
		if (selectLong("select PURCHASEORDERTYPE from PURCHASEORDERHEADER where PURCHASEORDERHEADER_ID = ?", 0L, purchaseOrderHeaderID) != 1) {
			return new ArrayList<DTOPurchaseOrderLine>();
		}
		return getCollectionForCheckInItemsFromPO(purchaseOrderHeaderID, showIncomplete);
	}

	/**
	 * The lines of the purchase order to check in, each with what is still to receive of it (ordered, less cancelled and
	 * received); with showIncomplete only the lines that still have some.
	 */
	@Override
	public List<DTOPurchaseOrderLine> getCollectionForCheckInItemsFromPO(long purchaseOrderHeaderID, boolean showIncomplete) throws ServerArchipelException {
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("PURCHASEORDERHEADER_ID", SelectionCriteria.EQUAL, Long.valueOf(purchaseOrderHeaderID), SelectionCriteria.AND);
		List<DTOPurchaseOrderLine> lines = new ArrayList<DTOPurchaseOrderLine>();
		for (Object element : getCollection(sc)) {
			PurchaseOrderLine line = (PurchaseOrderLine) element;
			if (!showIncomplete || line.isIssueActive()) {
				DTOPurchaseOrderLine dto = new DTOPurchaseOrderLine();
				dto.setPurchaseOrderLine(line);
				// Clamped at 0 so that an over-received line never shows a negative quantity:
				// ordered 10, cancelled 2 and received 9 gives -1, and so 0. With showIncomplete
				// such a line is already left out, because read sets isIssueActive from the same
				// difference.
				dto.setQuantityToCheckIn(Math.max(line.getQuantityOrdered() - line.getQuantityCancelled() - line.getQuantityReceived(), 0));
				lines.add(dto);
			}
		}
		return lines;
	}

	/** Whether the purchase order line orders unique items. */
	@Override
	public boolean isPOlineUnique(long lineID) throws ServerArchipelException {
		// A missing line or a NULL flag compares unequal to "Y" and answers false.
		return "Y".equals(selectValue("select UNIQUEITEM from PURCHASEORDERLINE where PURCHASEORDERLINE_ID = ?", lineID));
	}
}
