/*
 * Persists soil counts with their lines and supports the billing work done on them. create and
 * store write the SOILCOUNT row, then storeLines deletes every line of the count and inserts the
 * current ones, so lines are always replaced as a whole. loadInfo reads the header; loadDetails
 * reads the lines, whose generic columns come from getGenericTableFields and the generic read and
 * write helpers. getSoilLinesSizeRatio spreads counts over sizes by the plant's ratios, and
 * updateProcessedQuantities copies the counted quantities into the processed columns.
 * getSoilCountsOfStops finds the counts for a route control's stops, or prepares new ones.
 */
package obvatia.dal.billing;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;

import obvatia.bl.billing.SoilCount;
import obvatia.bl.billing.SoilCountLine;
import obvatia.bl.billing.SoilLine;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.delivery.BagTag;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.ProductSize;
import obvatia.bl.product.SizeDefinition;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import org.springframework.stereotype.Repository;

/**
 * The soil counts (SOILCOUNT) of a distribution point or bag tag, with their lines (SOILCOUNTLINE):
 * the product, size and finishing method counted and the counts, which the line's own columns hold
 * under the names of its fields.
 */
@Repository
public class PDSoilCount extends PersistenceDelegate<SoilCount> implements IPDSoilCount {

	public PDSoilCount() {
		CREATE = "insert into SOILCOUNT (SOILCOUNT_ID, COUNTDATE, DISTRIBUTIONPOINT_ID, BAGTAG_ID, SYSTEMUSER_ID, TIMESTAMP) values (" + getParams(6) + ")";
		STORE = "update SOILCOUNT set COUNTDATE = ?, DISTRIBUTIONPOINT_ID = ?, BAGTAG_ID = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? where SOILCOUNT_ID = ?";
		LOAD = "select COUNTDATE, DISTRIBUTIONPOINT_ID, BAGTAG_ID, SYSTEMUSER_ID, TIMESTAMP from SOILCOUNT where SOILCOUNT_ID = ?";
	}

	@Override
	public long create(PreparedStatement stmt, SoilCount soilCount, long sysUserID) throws Exception {
		long id = getTableNextID("SOILCOUNT");
		stmt.setLong(1, id);
		stmt.setDate(2, soilCount.getCountDate());
		setID(stmt, 3, soilCount.getDistributionPoint());
		setID(stmt, 4, soilCount.getBagTag());
		stmt.setLong(5, sysUserID);
		stmt.setTimestamp(6, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		// The id has to be on the object before storeLines, which deletes and inserts lines by
		// soilCount.getID().
		soilCount.setID(id);
		storeLines(soilCount, sysUserID);
		return id;
	}

	/** Saves the count and puts its lines in place of those it had. */
	@Override
	public void store(PreparedStatement stmt, SoilCount soilCount, long sysUserID) throws Exception {
		stmt.setDate(1, soilCount.getCountDate());
		setID(stmt, 2, soilCount.getDistributionPoint());
		setID(stmt, 3, soilCount.getBagTag());
		stmt.setLong(4, sysUserID);
		stmt.setTimestamp(5, new Timestamp(System.currentTimeMillis()));
		stmt.setLong(6, soilCount.getID());
		// No updated row means the id does not exist; throwing here stops before the lines are
		// rewritten.
		if (stmt.executeUpdate() == 0) {
			throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
		}
		// The lines are deleted and inserted again on every store, even when they did not change.
		storeLines(soilCount, sysUserID);
	}

	/**
	 * The delete always runs first, so a null line list leaves the count with no lines, just as an
	 * empty list does.
	 */
	private void storeLines(SoilCount soilCount, long sysUserID) throws Exception {
		PreparedStatement stmt = Transaction.getConnection().prepareStatement("delete from SOILCOUNTLINE where SOILCOUNT_ID = ?");
		try {
			stmt.setLong(1, soilCount.getID());
			stmt.executeUpdate();
		} finally {
			DbUtils.close(stmt);
		}
		if (soilCount.getAllSoilLines() == null) {
			return;
		}
		// an insert names its columns without the table
		String columns = getGenericTableFields(SoilCountLine.class).replace("SOILCOUNTLINE.", "");
		// The first generic column is the line id, so fieldCount counts the other generic columns;
		// the parameters are the id, those fields and the four named columns. For example, three
		// generic columns give fieldCount 2 and 7 parameters.
		int fieldCount = columns.split(",").length - 1;
		stmt = Transaction.getConnection().prepareStatement("insert into SOILCOUNTLINE (" + columns
				+ ", SOILCOUNT_ID, PRODUCT_ID, SIZEDEFINITION_ID, FINISHINGMETHOD_ID) values ("
				+ getParams(fieldCount + 5) + ")");
		try {
			for (Object line : soilCount.getAllSoilLines()) {
				SoilLine soilLine = (SoilLine) line;
				// Every line gets a fresh id even if it had one before, and the new id is written
				// back onto the line object.
				long id = getTableNextID("SOILCOUNTLINE");
				soilLine.setID(id);
				stmt.setLong(1, id);
				// genericWriteDataFromObject returns the index after the generic fields, and the
				// four named columns follow in the order of the insert.
				int index = genericWriteDataFromObject(stmt, soilLine, 2, SoilCountLine.class);
				stmt.setLong(index++, soilCount.getID());
				setID(stmt, index++, soilLine.getProduct());
				setID(stmt, index++, soilLine.getSizeDefinition());
				// Only a SoilCountLine has a finishing method; other SoilLine kinds pass null for
				// that column.
				setID(stmt, index++, soilLine instanceof SoilCountLine ? ((SoilCountLine) soilLine).getFinishingMethod() : null);
				stmt.executeUpdate();
			}
		} finally {
			DbUtils.close(stmt);
		}
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SoilCount soilCount) throws Exception {
		ResultSet rs = null;
		try {
			stmt.setLong(1, soilCount.getID());
			rs = stmt.executeQuery();
			// A missing count raises NO_DATA_FOUND instead of leaving the object half filled.
			if (!rs.next()) {
				throw new SQLException("", "", ExceptionHandlerServer.NO_DATA_FOUND);
			}
			soilCount.setCountDate(rs.getDate(1));
			// Each foreign key is checked with wasNull, so a NULL distribution point or bag tag
			// becomes null rather than an object with id 0.
			long id = rs.getLong(2);
			soilCount.setDistributionPoint(rs.wasNull() ? null : new DistributionPoint(id));
			id = rs.getLong(3);
			soilCount.setBagTag(rs.wasNull() ? null : new BagTag(id));
			soilCount.setSystemUserID(rs.getLong(4));
			soilCount.setTimestamp(rs.getTimestamp(5));
		} finally {
			DbUtils.close(rs);
		}
	}

	/** The count with its lines, in the order they were counted. */
	@Override
	public void loadDetails(SoilCount soilCount) throws ServerArchipelException {
		ArrayList<SoilLine> lines = new ArrayList<SoilLine>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			String columns = getGenericTableFields(SoilCountLine.class);
			int fieldCount = columns.split(",").length - 1;
			stmt = Transaction.getConnection().prepareStatement("select " + columns
					+ ", SOILCOUNTLINE.PRODUCT_ID, SOILCOUNTLINE.SIZEDEFINITION_ID, SOILCOUNTLINE.FINISHINGMETHOD_ID from SOILCOUNTLINE "
					+ "where SOILCOUNTLINE.SOILCOUNT_ID = ? order by SOILCOUNTLINE.SOILCOUNTLINE_ID");
			stmt.setLong(1, soilCount.getID());
			rs = stmt.executeQuery();
			while (rs.next()) {
				SoilCountLine line = new SoilCountLine(rs.getLong(1));
				// Generic fields start at column 2 after the id, and the returned index points at
				// PRODUCT_ID.
				int index = genericReadDataIntoObject(rs, line, 2, SoilCountLine.class);
				long id = rs.getLong(index++);
				line.setProduct(rs.wasNull() ? null : new Product(id));
				id = rs.getLong(index++);
				line.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(id));
				id = rs.getLong(index++);
				line.setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(id));
				// Each line points back to the count object it was loaded for.
				line.setSoilCount(soilCount);
				lines.add(line);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// The count's line list is replaced by the lines just read.
		soilCount.setAllSoilLines(lines);
	}

	/** The plant's size ratio (SIZERATIO) rows of the current business unit's plant, of the product's sizes, in code order. */
	private static final String PLANT_RATIOS = "from SIZERATIO R, SIZEDEFINITION S where R.PLANT_ID = (select PLANT_ID from BUSINESSUNIT where BUSINESSUNIT_ID = ?)"
			+ " and R.PRODUCT_ID = ? and S.SIZEDEFINITION_ID = R.SIZEDEFINITION_ID";

	/** The sizes (ProductSize, with their codes) that the product has in its plant's size ratio, by code. */
	@Override
	public ArrayList getSizeRatioLines(SoilCount soilCount, long productID) throws ServerArchipelException {
		ArrayList<ProductSize> sizes = new ArrayList<ProductSize>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// The current business unit selects the plant whose ratios apply; each row becomes a
			// ProductSize holding the size definition id and its code.
			stmt = prepare("select R.SIZEDEFINITION_ID, S.CODE " + PLANT_RATIOS + " order by S.CODE", getSession().getCurrentBusinessUnit().getID(), productID);
			rs = stmt.executeQuery();
			while (rs.next()) {
				ProductSize size = new ProductSize(rs.getLong(1));
				size.setCode(rs.getString(2));
				sizes.add(size);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		return sizes;
	}

	/**
	 * Spreads the soil count of each product and finishing method over the lines of its sizes by the plant's size
	 * ratio (what rounding leaves over goes to the size of the largest ratio); a group of sizes without ratios keeps
	 * its counts.
	 */
	@Override
	public SoilCount getSoilLinesSizeRatio(SoilCount soilCount, long customerID) throws ServerArchipelException {
		// A LinkedHashMap keeps groups in the order their first line appears. The key joins the
		// product id and the finishing method id, for example "12/3", or "12/" when the line has
		// no finishing method.
		LinkedHashMap<String, ArrayList<SoilCountLine>> groups = new LinkedHashMap<String, ArrayList<SoilCountLine>>();
		for (Object element : soilCount.getAllSoilLines()) {
			SoilCountLine line = (SoilCountLine) element;
			groups.computeIfAbsent(line.getProduct().getID() + "/" + (line.getFinishingMethod() == null ? "" : String.valueOf(line.getFinishingMethod().getID())), key -> new ArrayList<SoilCountLine>()).add(line);
		}
		for (ArrayList<SoilCountLine> group : groups.values()) {
			double[] ratios = new double[group.size()];
			double ratioSum = 0;
			int total = 0;
			int largest = 0;
			for (int i = 0; i < group.size(); i++) {
				SoilCountLine line = group.get(i);
				// A line without a size definition, or whose size has no ratio row, gets a null
				// result, which counts as ratio 0.
				Object ratio = line.getSizeDefinition() == null ? null : selectValue("select R.RATIO " + PLANT_RATIOS + " and R.SIZEDEFINITION_ID = ?",
						getSession().getCurrentBusinessUnit().getID(), line.getProduct().getID(), line.getSizeDefinition().getID());
				ratios[i] = ratio != null ? ((Number) ratio).doubleValue() : 0;
				ratioSum += ratios[i];
				// The group's total is the sum of its keypad counts before any redistribution.
				total += line.getCountKeyPad();
				// A strictly greater ratio is needed to move largest, so on a tie the earlier line
				// keeps the remainder.
				largest = ratios[i] > ratios[largest] ? i : largest;
			}
			// When every ratio is 0 the group is left as it was, which also avoids dividing by
			// zero.
			if (ratioSum == 0) {
				continue;
			}
			int spread = 0;
			for (int i = 0; i < group.size(); i++) {
				// Each share is floored, so a line with ratio 0 gets 0. For example, total 10 over
				// ratios 1, 1, 1 gives 3 each with 9 spread.
				int count = (int) Math.floor(total * ratios[i] / ratioSum);
				group.get(i).setCountKeyPad(count);
				spread += count;
			}
			// Flooring never overshoots, so the remainder is zero or more. In the example, 1 goes
			// to the first line, giving 4, 3 and 3.
			group.get(largest).setCountKeyPad(group.get(largest).getCountKeyPad() + total - spread);
		}
		// The same object is returned; its lines were changed in place.
		return soilCount;
	}

	/**
	 * The soil counts of the distribution points of the customers visited on the route control (at its stop stopID,
	 * at all its stops for -1), counted on its driving date, loaded without lines; with createForExchange a
	 * distribution point that has none gets a new one (not stored) of that date without lines.
	 */
	@Override
	public void updateProcessedQuantities(long soilCountID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		try {
			// Copies counted, clean return and heavy soil into the processed columns for every
			// line of the count in one update; a count with no lines changes no rows, which is not
			// an error.
			stmt = Transaction.getConnection().prepareStatement("update SOILCOUNTLINE set PROCESSEDSOILCOUNT = COUNTED, PROCESSEDCLEANRETURN = CLEANRETURN,"
					+ " PROCESSEDHEAVYSOIL = HEAVYSOIL where SOILCOUNT_ID = ?");
			stmt.setLong(1, soilCountID);
			stmt.executeUpdate();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}

	/**
	 * Gets each distribution point of the departments of the customers stopped at on the route
	 * control, with the driving date and the lowest soil count id dated on that day.
	 */
	@Override
	public ArrayList getSoilCountsOfStops(long routeControlID, long stopID, boolean createForExchange) throws ServerArchipelException {
		ArrayList<SoilCount> soilCounts = new ArrayList<SoilCount>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			ArrayList<Object> values = new ArrayList<Object>();
			values.add(routeControlID);
			// distinct folds a point reached through several stops into one row, and min picks one
			// count when a point has several that day. onlyIf adds the stop clause and its value
			// only when stopID is not -1.
			stmt = prepare("select distinct DP.DISTRIBUTIONPOINT_ID, RC.DRIVINGDATE, (select min(SC.SOILCOUNT_ID) from SOILCOUNT SC where SC.DISTRIBUTIONPOINT_ID = DP.DISTRIBUTIONPOINT_ID"
					+ " and SC.COUNTDATE = RC.DRIVINGDATE) from STOP S, ROUTECONTROL RC, DEPARTMENT D, DISTRIBUTIONPOINT DP where S.ROUTECONTROL_ID = ?"
					+ onlyIf(stopID != -1, " and S.STOP_ID = ?", values, stopID)
					+ " and RC.ROUTECONTROL_ID = S.ROUTECONTROL_ID and D.CUSTOMER_ID = S.CUSTOMER_ID and DP.DEPARTMENT_ID = D.DEPARTMENT_ID order by DP.DISTRIBUTIONPOINT_ID",
					values.toArray());
			rs = stmt.executeQuery();
			while (rs.next()) {
				long soilCountID = rs.getLong(3);
				// A NULL third column means the point has no count on the driving date.
				if (!rs.wasNull()) {
					soilCounts.add(new SoilCount(soilCountID));
				} else if (createForExchange) {
					SoilCount soilCount = new SoilCount();
					soilCount.setDistributionPoint(new DistributionPoint(rs.getLong(1)));
					soilCount.setCountDate(rs.getDate(2));
					// The new count has no id and an empty line list, so lines can be added to it
					// directly.
					soilCount.setAllSoilLines(new ArrayList());
					soilCounts.add(soilCount);
				}
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		for (SoilCount soilCount : soilCounts) {
			// Only counts found in the database, with an id above 0, are loaded; new ones keep
			// just their point and date. This runs after the query's result set and statement are
			// closed.
			if (soilCount.getID() > 0) {
				loadInfo(soilCount);
			}
		}
		return soilCounts;
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDSoilCount.getCollection");
	}

}
