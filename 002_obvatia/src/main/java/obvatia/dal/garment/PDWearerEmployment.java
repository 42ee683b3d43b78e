/*
 * Maps WEAREREMPLOYMENT rows to WearerEmployment objects and answers the employment queries of the
 * garment layer. Rows are read and bound in the constructor's column order, and each foreign key
 * becomes an object that carries only its id. loadRelatedInfo and loadDetails then fill those
 * objects through genericLoadInfo. The budget query reads WEARERBUDGETTRANSACTION on the current
 * transaction's connection.
 */
package obvatia.dal.garment;

import obvatia.bl.Main;
import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.GarmentDispenser;
import obvatia.bl.garment.Locker;
import obvatia.bl.garment.Wearer;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.garment.WearerFunction;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;

import org.springframework.stereotype.Repository;

/** The employments of the wearers (WEAREREMPLOYMENT): the function, distribution and delivery point, locker and dispenser of a wearer. */
@Repository
public class PDWearerEmployment extends PDGarmentTable<WearerEmployment> implements IPDWearerEmployment {

	public PDWearerEmployment() {
		// The names after the key column fix the order in which readColumns reads and bindColumns
		// binds. A column added here must go at the same position in both methods, or every later
		// column shifts by one.
		super("WEAREREMPLOYMENT", "WEAREREMPLOYMENT_ID", "DELIVERYPOINT_ID", "DISTRIBUTIONPOINT_ID", "EMBROIDERYLETTERINGLINE1", "EMBROIDERYLETTERINGLINE2", "EMBROIDERYLETTERINGLINE3", "GARMENTDISPENSER_ID", "LOCKER_ID", "SEQUENCENUMBER", "WEARER_ID", "WEARERFUNCTION_ID");
	}

	@Override
	protected WearerEmployment newRow(long id) {
		return new WearerEmployment(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, WearerEmployment po) throws SQLException {
		long id;
		// Each key column is read with getLong and checked with wasNull straight away, since
		// getLong answers 0 for NULL. A NULL leaves the reference null; any other value becomes an
		// object carrying just the id.
		id = rs.getLong(index++);
		po.setDeliveryPoint(rs.wasNull() ? null : new DeliveryPoint(id));
		id = rs.getLong(index++);
		po.setDistributionPoint(rs.wasNull() ? null : new DistributionPoint(id));
		po.setEmbroideryLetteringLine1(rs.getString(index++));
		po.setEmbroideryLetteringLine2(rs.getString(index++));
		po.setEmbroideryLetteringLine3(rs.getString(index++));
		id = rs.getLong(index++);
		po.setGarmentDispenser(rs.wasNull() ? null : new GarmentDispenser(id));
		id = rs.getLong(index++);
		po.setLocker(rs.wasNull() ? null : new Locker(id));
		po.setSequenceNumber(rs.getInt(index++));
		id = rs.getLong(index++);
		po.setWearer(rs.wasNull() ? null : new Wearer(id));
		id = rs.getLong(index++);
		po.setWearerFunction(rs.wasNull() ? null : new WearerFunction(id));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, WearerEmployment po) throws SQLException {
		setID(stmt, index++, po.getDeliveryPoint());
		setID(stmt, index++, po.getDistributionPoint());
		stmt.setString(index++, po.getEmbroideryLetteringLine1());
		stmt.setString(index++, po.getEmbroideryLetteringLine2());
		stmt.setString(index++, po.getEmbroideryLetteringLine3());
		setID(stmt, index++, po.getGarmentDispenser());
		setID(stmt, index++, po.getLocker());
		stmt.setInt(index++, po.getSequenceNumber());
		setID(stmt, index++, po.getWearer());
		setID(stmt, index++, po.getWearerFunction());
		return index;
	}

	/** The wearer's employment with the lowest sequence number; -1 when the wearer has none. */
	@Override
	public long getFirstSequenceNumberWearerEmploymentForWearer(long wearerID) throws ServerArchipelException {
		// The id as second sort key makes the pick stable when two employments share a sequence
		// number.
		return selectLong("select WEAREREMPLOYMENT_ID from WEAREREMPLOYMENT where WEARER_ID = ? order by SEQUENCENUMBER, WEAREREMPLOYMENT_ID", -1L, wearerID);
	}

	/** The garment budget of the employment after its last transaction up to the date: [0] what is left, [1] the budget, [2] what is reserved of it (all 0 without transactions). */
	@Override
	public long[] getWearerActualBudget(long iD, Date date, Date today) throws ServerArchipelException {
		long[] budget = new long[4];
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Sorting by date and then by id, both descending, puts the latest transaction on or
			// before the date first, and a later id wins among transactions of one day. Only that
			// first row is read: ACTUALBUDGET 500 and ACTUALRESERVED 120 give 500 and 120, with
			// 380 left.
			stmt = Transaction.getConnection().prepareStatement("select ACTUALBUDGET, ACTUALRESERVED from WEARERBUDGETTRANSACTION where WEAREREMPLOYMENT_ID = ?"
					+ " and TRANSACTIONDATE <= ? order by TRANSACTIONDATE desc, WEARERBUDGETTRANSACTION_ID desc");
			stmt.setLong(1, iD);
			stmt.setDate(2, date);
			rs = stmt.executeQuery();
			if (rs.next()) {
				budget[1] = rs.getLong(1);
				budget[2] = rs.getLong(2);
				budget[0] = budget[1] - budget[2];
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return budget;
	}

	/** Loads the employment and its wearer. */
	@Override
	public void loadRelatedInfo(WearerEmployment wearerEmployment) throws ServerArchipelException {
		// loadInfo reads the employment's row, and that row is what sets the wearer reference, so
		// the wearer can only be loaded after it.
		loadInfo(wearerEmployment);
		if (wearerEmployment.getWearer() != null) {
			genericLoadInfo(wearerEmployment.getWearer());
		}
	}

	/** The employment's inventory lines that are still active after today, and its locker and dispenser. */
	@Override
	public void loadDetails(WearerEmployment wearerEmployment) throws ServerArchipelException {
		// Only the inventory lines are read here. Locker and dispenser are loaded only when their
		// references are already set, so the employment's own row must have been loaded first, for
		// instance by loadRelatedInfo.
		wearerEmployment.setWearerInventories(Main.getBean(IPDWearerInventory.class).getInfoCollection2(wearerEmployment.getID(), -1L, true));
		if (wearerEmployment.getLocker() != null) {
			genericLoadInfo(wearerEmployment.getLocker());
		}
		if (wearerEmployment.getGarmentDispenser() != null) {
			genericLoadInfo(wearerEmployment.getGarmentDispenser());
		}
	}

}
