/*
 * Maps packing note lines to and from the PACKINGNOTELINE table and fills related data for
 * invoicing and for averaging standard deliveries. The constructor sets the inherited statement
 * texts, and create, store and loadInfo bind or read parameters in exactly the column order of
 * those texts. The read helper turns the first nine columns of a row into a line and is shared by
 * every query that starts with those columns. fillLinesToInvoice builds on getLinesOfPackingNote,
 * then adds per-scheme quantities and weighed containers to each note. All statements run on the
 * connection returned by Transaction.getConnection().
 */
package obvatia.dal.delivery;

import obvatia.bl.customer.DeliveryScheme;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.PackingNote;
import obvatia.bl.delivery.PackingNoteContainer;
import obvatia.bl.delivery.PackingNoteLine;
import obvatia.bl.delivery.PackingNoteLinePerDelScheme;
import obvatia.bl.delivery.PnLinePerDelSchemeNonSee;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.WeighingCategory;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.time.LocalDate;
import java.time.temporal.IsoFields;
import java.util.ArrayList;
import java.util.Comparator;

import org.springframework.stereotype.Repository;
import obvatia.bl.billing.InvoiceHeader;

/** The lines of the packing notes (PACKINGNOTELINE): a product and size, the quantity to deliver and the quantity delivered. */
@Repository
public class PDPackingNoteLine extends PersistenceDelegate<PackingNoteLine> implements IPDPackingNoteLine {

	/**
	 * read depends on these first nine columns keeping their positions, while readQuantities finds
	 * the later columns by name, so reordering only the trailing columns is harmless.
	 */
	private static final String SELECT = "select PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, TOBEDELIVEREDAMOUNT, DELIVEREDAMOUNT, SYSTEMUSER_ID, TIMESTAMP, FINISHINGMETHOD_ID,"
			+ " CLEANLOADQTY, DELIVEREDCOGQTY, DELIVEREDEXCLEXCESSQTY, HEAVYSOILQTY, NOCHARGEACTIVESEASON, NOCHARGEFIRSTISSUE, NOCHARGEFIRSTISSUECOG, NOCHARGEGDDELIVERYFORPOOL,"
			+ " NOCHARGEGDDELIVERYFORPOOLCOG, NOCHARGEPREVREJECTED, NOCHARGEPREVSHORTAGE, NODELIVERYAMOUNT, NODELIVERYAMOUNTCOG, QTYFREECLEANCHANGE, QTYSOLD, REPLACEMENTLOSSQTY,"
			+ " REPLACEMENTQTY, SUBSTITUTEPRODUCT_ID, SUBSTITUTESIZE_ID from PACKINGNOTELINE";

	public PDPackingNoteLine() {
		// The quantity columns read by readQuantities are never written by CREATE or STORE. The
		// parameter order here must match createOrStore: id, note, product, size, both amounts,
		// finishing method, user, timestamp.
		CREATE = "insert into PACKINGNOTELINE (PACKINGNOTELINE_ID, PACKINGNOTE_ID, PRODUCT_ID, SIZEDEFINITION_ID, TOBEDELIVEREDAMOUNT, DELIVEREDAMOUNT, FINISHINGMETHOD_ID, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(9) + ")";
		// Same order as CREATE without the leading id, which is bound last for the where clause.
		STORE = "update PACKINGNOTELINE set PACKINGNOTE_ID = ?, PRODUCT_ID = ?, SIZEDEFINITION_ID = ?, TOBEDELIVEREDAMOUNT = ?, DELIVEREDAMOUNT = ?, FINISHINGMETHOD_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PACKINGNOTELINE_ID = ?";
		REMOVE = "delete from PACKINGNOTELINE where PACKINGNOTELINE_ID = ?";
		LOAD = SELECT + " where PACKINGNOTELINE_ID = ?";
		// Locks the row and returns who changed it last and when.
		LOCK_AND_GET_UPD_INFO = "select SYSTEMUSER_ID, TIMESTAMP from PACKINGNOTELINE where PACKINGNOTELINE_ID = ? for update";
	}

	/**
	 * Ids of 0 or below are written as SQL NULL, so a line without a finishing method, passed as
	 * 0, stores FINISHINGMETHOD_ID null.
	 */
	private static void setID(PreparedStatement stmt, int index, long id) throws SQLException {
		if (id > 0) {
			stmt.setLong(index, id);
		} else {
			stmt.setNull(index, Types.NUMERIC);
		}
	}

	/** Reads the row into the line; its packing note is the one given, or one by the row's id when none is. */
	private static void read(ResultSet rs, PackingNoteLine po, PackingNote packingNote) throws SQLException {
		// The packing note is never null: a shell note is built from column 2 even when that id is
		// 0.
		po.setPackingNote(packingNote != null ? packingNote : new PackingNote(rs.getLong(2)));
		// getLong returns 0 for SQL NULL, so a missing product, size or finishing method becomes a
		// null reference, mirroring setID on write.
		po.setProduct(rs.getLong(3) > 0 ? new Product(rs.getLong(3)) : null);
		po.setSizeDefinition(rs.getLong(4) > 0 ? new SizeDefinition(rs.getLong(4)) : null);
		po.setToBeDeliveredAmount(rs.getInt(5));
		po.setDeliveredAmount(rs.getInt(6));
		po.setSystemUserID(rs.getLong(7));
		po.setTimestamp(rs.getTimestamp(8));
		po.setFinishingMethod(rs.getLong(9) > 0 ? new FinishingMethod(rs.getLong(9)) : null);
	}

	/** Reads the quantities that the invoicing counts apart (replaced, free of charge, sold, substituted) from a row of SELECT. */
	private static void readQuantities(ResultSet rs, PackingNoteLine po) throws SQLException {
		po.setCleanLoadQty(rs.getInt("CLEANLOADQTY"));
		po.setDeliveredCogQty(rs.getInt("DELIVEREDCOGQTY"));
		po.setDeliveredExclExcessQty(rs.getInt("DELIVEREDEXCLEXCESSQTY"));
		po.setHeavySoilQty(rs.getInt("HEAVYSOILQTY"));
		po.setNoChargeActiveSeason(rs.getInt("NOCHARGEACTIVESEASON"));
		po.setNoChargeFirstIssue(rs.getInt("NOCHARGEFIRSTISSUE"));
		po.setNoChargeFirstIssueCog(rs.getInt("NOCHARGEFIRSTISSUECOG"));
		po.setNoChargeGDDeliveryForPool(rs.getInt("NOCHARGEGDDELIVERYFORPOOL"));
		po.setNoChargeGDDeliveryForPoolCOG(rs.getInt("NOCHARGEGDDELIVERYFORPOOLCOG"));
		po.setNoChargePrevRejected(rs.getInt("NOCHARGEPREVREJECTED"));
		po.setNoChargePrevShortage(rs.getInt("NOCHARGEPREVSHORTAGE"));
		po.setNoDeliveryAmount(rs.getInt("NODELIVERYAMOUNT"));
		po.setNoDeliveryAmountCOG(rs.getInt("NODELIVERYAMOUNTCOG"));
		po.setQtyFreeCleanChange(rs.getInt("QTYFREECLEANCHANGE"));
		po.setQtySold(rs.getInt("QTYSOLD"));
		// The replacement loss is the only fractional quantity; all the others are whole numbers.
		po.setReplacementLossQty(rs.getDouble("REPLACEMENTLOSSQTY"));
		po.setReplacementQty(rs.getInt("REPLACEMENTQTY"));
		// Substitute ids stay plain longs, 0 when the column is null.
		po.setSubstituteProductID(rs.getLong("SUBSTITUTEPRODUCT_ID"));
		po.setSubstituteSizeID(rs.getLong("SUBSTITUTESIZE_ID"));
	}

	/**
	 * The line's delivered quantities per delivery scheme: of a straight even exchange, the quantities delivered of its
	 * returns (STRAIGHTEVENRETURN); else those recorded per scheme (PNLINEPERDELSCHEMENONSEE).
	 */
	private static void readDeliverySchemes(PackingNoteLine line) throws ServerArchipelException {
		// Returns are summed per scheme, so two returns of 3 and 4 on one scheme give one entry of
		// 7. Both queries always run and both lists are set.
		line.setAllDeliverySchemes(queryObjects("select R.DELIVERYSCHEME_ID, DS.CODE, sum(R.QTYDELIVERED) from STRAIGHTEVENRETURN R join DELIVERYSCHEME DS"
				+ " on DS.DELIVERYSCHEME_ID = R.DELIVERYSCHEME_ID where R.PACKINGNOTELINE_ID = ? group by R.DELIVERYSCHEME_ID, DS.CODE order by R.DELIVERYSCHEME_ID", rs -> {
					PackingNoteLinePerDelScheme perScheme = new PackingNoteLinePerDelScheme();
					perScheme.setDeliveryScheme(deliveryScheme(rs));
					perScheme.setDeliveredQty(rs.getInt(3));
					return perScheme;
				}, line.getID()));
		line.setAllDeliverySchemesNonSee(queryObjects("select N.DELIVERYSCHEME_ID, DS.CODE, N.DELIVEREDQTY, N.PNLINEPERDELSCHEMENONSEE_ID from PNLINEPERDELSCHEMENONSEE N join DELIVERYSCHEME DS"
				+ " on DS.DELIVERYSCHEME_ID = N.DELIVERYSCHEME_ID where N.PACKINGNOTELINE_ID = ? order by N.PNLINEPERDELSCHEMENONSEE_ID", rs -> {
					// One entry per PNLINEPERDELSCHEMENONSEE row, with no summing, each keeping
					// its own row id.
					PnLinePerDelSchemeNonSee perScheme = new PnLinePerDelSchemeNonSee(rs.getLong(4));
					perScheme.setDeliveryScheme(deliveryScheme(rs));
					perScheme.setDeliveredQty(rs.getInt(3));
					return perScheme;
				}, line.getID()));
	}

	/**
	 * Expects the scheme id in column 1 and its code in column 2, which both scheme queries
	 * supply.
	 */
	private static DeliveryScheme deliveryScheme(ResultSet rs) throws SQLException {
		DeliveryScheme deliveryScheme = new DeliveryScheme(rs.getLong(1));
		deliveryScheme.setCode(rs.getString(2));
		return deliveryScheme;
	}

	@Override
	public void loadInfo(PreparedStatement stmt, PackingNoteLine po) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, po.getID());
			rs = stmt.executeQuery();
			if (!rs.next()) {
				// A missing row is signalled as an SQLException carrying NO_DATA_FOUND as its
				// vendor code.
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			// No note is passed, so read builds a shell note from the row's PACKINGNOTE_ID.
			read(rs, po, null);
			readQuantities(rs, po);
		} finally {
			DbUtils.close(rs);
		}
	}

	/**
	 * Binds the CREATE or STORE parameters in column order and executes them. On create it returns
	 * the new id; on store it returns 0.
	 */
	private long createOrStore(PreparedStatement stmt, PackingNoteLine po, long sysUserID, boolean createOperation) throws Exception {
		long id = 0;
		int index = 1;
		if (createOperation) {
			// An id already set on the line (above 0) is kept; otherwise the next table id is
			// taken. It is written back to the line before binding, so the caller sees it.
			id = po.getID() > 0 ? po.getID() : getTableNextID(Transaction.getConnection(), "PACKINGNOTELINE");
			po.setID(id);
			stmt.setLong(index++, id);
		}
		setID(stmt, index++, po.getPackingNote() != null ? po.getPackingNote().getID() : 0);
		setID(stmt, index++, po.getProduct() != null ? po.getProduct().getID() : 0);
		setID(stmt, index++, po.getSizeDefinition() != null ? po.getSizeDefinition().getID() : 0);
		stmt.setInt(index++, po.getToBeDeliveredAmount());
		stmt.setInt(index++, po.getDeliveredAmount());
		setID(stmt, index++, po.getFinishingMethod() != null ? po.getFinishingMethod().getID() : 0);
		stmt.setLong(index++, sysUserID);
		// The timestamp is the server's clock when the statement is bound, not the value held on
		// the line.
		stmt.setTimestamp(index++, new Timestamp(System.currentTimeMillis()));
		if (!createOperation) {
			stmt.setLong(index++, po.getID());
		}
		// Only store checks the row count: zero updated rows means the line id no longer exists.
		if (stmt.executeUpdate() == 0 && !createOperation) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		return id;
	}

	@Override
	public long create(PreparedStatement stmt, PackingNoteLine po, long sysUserID) throws Exception {
		return createOrStore(stmt, po, sysUserID, true);
	}

	@Override
	public void store(PreparedStatement stmt, PackingNoteLine po, long sysUserID) throws Exception {
		createOrStore(stmt, po, sysUserID, false);
	}

	/** The lines of the packing note, in the order they were made. */
	public ArrayList getLinesOfPackingNote(PackingNote packingNote) throws ServerArchipelException {
		ArrayList lines = new ArrayList();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Ordered by line id. Every line shares the given packingNote object rather than a
			// fresh shell.
			stmt = Transaction.getConnection().prepareStatement(SELECT + " where PACKINGNOTE_ID = ? order by PACKINGNOTELINE_ID");
			stmt.setLong(1, packingNote.getID());
			rs = stmt.executeQuery();
			while (rs.next()) {
				PackingNoteLine line = new PackingNoteLine(rs.getLong(1));
				read(rs, line, packingNote);
				readQuantities(rs, line);
				lines.add(line);
			}
		} catch (Exception e) {
			// Any exception, not only SQLException, goes to the handler together with the session.
			ExceptionHandlerServer.handle(e, " ", getSession());
		} finally {
			DbUtils.close(rs);
			DbUtils.close(stmt);
		}
		return lines;
	}

	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDPackingNoteLine.getCollection");
	}

	/**
	 * The lines of the customer's packing notes delivered from the date to toDate, for the average of its standard
	 * deliveries: each with its product (and code), size and finishing method and its note's distribution point,
	 * delivery date, year, week and day of the week (1 Monday), ordered per distribution point, product, size and
	 * finishing method, then by day of the week when the standards are per day (2), else by year and week. How the
	 * delivered amount counts (settingAvgBasedCalc) is the caller's.
	 */
	public ArrayList getAllLinesForAverageCalcDelStd(long iD, Date date, Date toDate, int standardsBasedOn, int settingAvgBasedCalc) throws ServerArchipelException {
		ArrayList<PackingNoteLine> lines = new ArrayList<PackingNoteLine>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Both date bounds are inclusive. The left join keeps lines without a product, whose
			// code is then never set.
			stmt = prepare("select PNL.PACKINGNOTELINE_ID, PNL.PACKINGNOTE_ID, PNL.PRODUCT_ID, PNL.SIZEDEFINITION_ID, PNL.TOBEDELIVEREDAMOUNT, PNL.DELIVEREDAMOUNT,"
					+ " PNL.SYSTEMUSER_ID, PNL.TIMESTAMP, PNL.FINISHINGMETHOD_ID, PN.DISTRIBUTIONPOINT_ID, PN.DELIVERYDATE, P.CODE from PACKINGNOTELINE PNL"
					+ " join PACKINGNOTE PN on PN.PACKINGNOTE_ID = PNL.PACKINGNOTE_ID left join PRODUCT P on P.PRODUCT_ID = PNL.PRODUCT_ID"
					+ " where PN.CUSTOMER_ID = ? and PN.DELIVERYDATE >= ? and PN.DELIVERYDATE <= ?"
					+ " order by PN.DISTRIBUTIONPOINT_ID, PNL.PRODUCT_ID, PNL.SIZEDEFINITION_ID, PNL.FINISHINGMETHOD_ID, PN.DELIVERYDATE, PNL.PACKINGNOTELINE_ID", iD, date, toDate);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Each row gets its own PackingNote object, even when several lines belong to the
				// same note.
				PackingNote packingNote = new PackingNote(rs.getLong(2));
				packingNote.setDistributionPoint(new DistributionPoint(rs.getLong(10)));
				Date deliveryDate = rs.getDate(11);
				packingNote.setDeliveryDate(deliveryDate);
				LocalDate day = deliveryDate.toLocalDate();
				// Year and week both come from the ISO week-based fields, so they stay consistent:
				// the first days of January can fall in week 52 or 53 of the previous week-based
				// year.
				packingNote.setYear(Integer.valueOf(day.get(IsoFields.WEEK_BASED_YEAR)));
				packingNote.setWeek(day.get(IsoFields.WEEK_OF_WEEK_BASED_YEAR));
				// Monday is 1 and Sunday is 7.
				packingNote.setDayNumber(day.getDayOfWeek().getValue());
				PackingNoteLine line = new PackingNoteLine(rs.getLong(1));
				read(rs, line, packingNote);
				if (line.getProduct() != null) {
					line.getProduct().setCode(rs.getString(12));
				}
				lines.add(line);
			}
		} catch (SQLException e) {
			// Only SQLException is passed to the handler; other exceptions propagate to the
			// caller.
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// For per-day standards the SQL order is re-sorted in memory. List.sort is stable, so
		// lines with equal keys keep their delivery date and line id order. For any other value
		// the SQL order stands, and ordering by delivery date also orders by year and week.
		if (standardsBasedOn == 2) {
			// A missing product, size or finishing method sorts as id 0, ahead of all real ids.
			lines.sort(Comparator.comparingLong((PackingNoteLine line) -> line.getPackingNote().getDistributionPoint().getID())
					.thenComparingLong(line -> line.getProduct() != null ? line.getProduct().getID() : 0)
					.thenComparingLong(line -> line.getSizeDefinition() != null ? line.getSizeDefinition().getID() : 0)
					.thenComparingLong(line -> line.getFinishingMethod() != null ? line.getFinishingMethod().getID() : 0)
					.thenComparingInt(line -> line.getPackingNote().getDayNumber()));
		}
		return lines;
	}

	/**
	 * Sets on each delivery note ({@link PackingNote}) its lines, each with its delivered quantities per delivery scheme,
	 * and its weighed containers (PACKINGNOTECONTAINER: weighing category, gross and tare weight).
	 */
	public void fillLinesToInvoice(ArrayList deliveryNotes) throws ServerArchipelException {
		// Each note costs one line query and one container query, plus two scheme queries per
		// line.
		for (Object deliveryNote : deliveryNotes) {
			PackingNote packingNote = (PackingNote) deliveryNote;
			ArrayList lines = getLinesOfPackingNote(packingNote);
			for (Object line : lines) {
				readDeliverySchemes((PackingNoteLine) line);
			}
			packingNote.setAllPackingNoteLines(lines);
			packingNote.setAllPNContainers(queryObjects("select PACKINGNOTECONTAINER_ID, WEIGHINGCATEGORY_ID, GROSSWEIGHT, TAREWEIGHT from PACKINGNOTECONTAINER"
					+ " where PACKINGNOTE_ID = ? order by PACKINGNOTECONTAINER_ID", rs -> {
						PackingNoteContainer container = new PackingNoteContainer(rs.getLong(1));
						long weighingCategoryID = rs.getLong(2);
						// wasNull separates a null weighing category from a real id 0, unlike
						// read, which treats 0 as null.
						container.setWeighingCategory(rs.wasNull() ? null : new WeighingCategory(weighingCategoryID));
						container.setGrossWeight(rs.getDouble(3));
						container.setTareWeight(rs.getDouble(4));
						return container;
					}, packingNote.getID()));
		}
	}

	public void setLinesToInvoicedForSalesOrder(ArrayList salesOrderLineIDs, InvoiceHeader invoiceHeader) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Only lines with no invoice yet are tagged, so repeating the call never moves lines
			// already on another invoice. Lines are matched on WORKORDERLINE_ID.
			stmt = Transaction.getConnection().prepareStatement("update PACKINGNOTELINE set INVOICEHEADER_ID = ? where WORKORDERLINE_ID = ? and INVOICEHEADER_ID is null");
			for (Object salesOrderLineID : salesOrderLineIDs) {
				stmt.setLong(1, invoiceHeader.getID());
				// Each list element must be a Long, or the cast fails.
				stmt.setLong(2, (Long) salesOrderLineID);
				stmt.executeUpdate();
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public int updateDeliveredAmount(long noteNumber, String productCode, String sizeCode, int deliveredAmount) throws ServerArchipelException {
		// Every line matching the note number, product code and size code gets the same amount,
		// together with the current user and time. Two lines of the same product and size on that
		// note would both be set.
		return update("update PACKINGNOTELINE set DELIVEREDAMOUNT = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where PACKINGNOTE_ID in (select PACKINGNOTE_ID from PACKINGNOTE"
				+ " where NOTENUMBER = ?) and PRODUCT_ID in (select PRODUCT_ID from PRODUCT where CODE = ?) and SIZEDEFINITION_ID in (select SIZEDEFINITION_ID"
				+ " from SIZEDEFINITION where CODE = ?)", deliveredAmount, getSysUserID(), new Timestamp(System.currentTimeMillis()), noteNumber, productCode, sizeCode);
	}
}
