/*
 * Maps the standard deliveries of distribution points, one per sequence number, and answers the
 * delivery, count and planning questions asked about them. Boolean settings are held as Y and N
 * strings, written through yesNo and read back as true only for Y. Most lookups go through query,
 * which builds whole objects with readRow, and several build their SQL and value lists together so
 * that optional clauses and their values stay in step. Loading a delivery line for the delivery
 * entry ties in the line, product-list per distribution point and product-list per customer tables
 * held in the fields.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.stereotype.Repository;

import obvatia.bl.PersistentObject;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.StandardDelivery;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.customer.TransportArticle;
import obvatia.bl.delivery.InternetOrderLine;
import obvatia.bl.plant.PlantDepartment;
import obvatia.dal.DbUtils;
import obvatia.dal.PDTable;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The STANDARDDELIVERY rows: what a distribution point is delivered, by sequence number (the transport
 * article, the plant department that packs it, the correction of shortages and over-deliveries).
 */
@Repository
public class PDStandardDelivery extends PDTable<StandardDelivery> implements IPDStandardDelivery {

	/**
	 * The line, distribution-point product-list and customer product-list tables are used only by
	 * loadInfoBDE, to fill a line and what it refers to.
	 */
	private IPDStandardDeliveryLine pdStandardDeliveryLine;

	private IPDProductListPerDistributionPoint pdProductListPerDistributionPoint;

	private IPDProductListPerCustomer pdProductListPerCustomer;

	public PDStandardDelivery() {
		super("STANDARDDELIVERY", "DISTRIBUTIONPOINT_ID, SEQUENCENUMBER", "DISTRIBUTIONPOINT_ID", "PLANTDEPARTMENT_ID", "TRANSPORTARTICLE_ID",
				"SEQUENCENUMBER", "DELIVERSTERILE", "CLEANRETURN", "GENERATINGZEROLINES", "NUMBEROFTRANSPORTARTICLES", "LASTPACKINGDATE",
				"CORRECTSHORTAGES", "CORRECTOVERDELIVERIES", "TRUCKLOADPOSITION", "LINENREDUCTION");
	}

	@Override
	protected StandardDelivery newRow(long id) {
		return new StandardDelivery(id);
	}

	/**
	 * Pairs with the reads in readColumns, where anything other than Y, NULL included, becomes
	 * false.
	 */
	private static String yesNo(boolean value) {
		return value ? "Y" : "N";
	}

	@Override
	protected int readColumns(ResultSet rs, int index, StandardDelivery standardDelivery) throws SQLException {
		// The distribution point is created from whatever id is read, 0 for NULL, while plant
		// department and transport article are checked with wasNull and become null when missing.
		standardDelivery.setDistributionPoint(new DistributionPoint(rs.getLong(index++)));
		long plantDepartmentID = rs.getLong(index++);
		standardDelivery.setPlantDepartment(rs.wasNull() ? null : new PlantDepartment(plantDepartmentID));
		long transportArticleID = rs.getLong(index++);
		standardDelivery.setTransportArticle(rs.wasNull() ? null : new TransportArticle(transportArticleID));
		// The sequence number and the number of transport articles are held as bytes, read with
		// getByte and written back with setInt.
		standardDelivery.setSequenceNumber(rs.getByte(index++));
		standardDelivery.setDeliverSterile("Y".equals(rs.getString(index++)));
		standardDelivery.setCleanReturn("Y".equals(rs.getString(index++)));
		standardDelivery.setGeneratingZeroLines("Y".equals(rs.getString(index++)));
		standardDelivery.setNumberOfTransportArticles(rs.getByte(index++));
		standardDelivery.setLastPackingDate(rs.getDate(index++));
		standardDelivery.setCorrectShortages("Y".equals(rs.getString(index++)));
		standardDelivery.setCorrectOverDeliveries("Y".equals(rs.getString(index++)));
		standardDelivery.setTruckLoadPosition(rs.getString(index++));
		standardDelivery.setLinenReduction(rs.getInt(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, StandardDelivery standardDelivery) throws SQLException {
		setID(stmt, index++, standardDelivery.getDistributionPoint());
		// The plant department is cast to PersistentObject so the same setID helper serves it.
		setID(stmt, index++, (PersistentObject) standardDelivery.getPlantDepartment());
		setID(stmt, index++, standardDelivery.getTransportArticle());
		stmt.setInt(index++, standardDelivery.getSequenceNumber());
		stmt.setString(index++, yesNo(standardDelivery.isDeliverSterile()));
		stmt.setString(index++, yesNo(standardDelivery.isCleanReturn()));
		stmt.setString(index++, yesNo(standardDelivery.isGeneratingZeroLines()));
		stmt.setInt(index++, standardDelivery.getNumberOfTransportArticles());
		// A missing last packing date is written as a typed DATE null; otherwise only its
		// millisecond value is carried into a java.sql.Date.
		if (standardDelivery.getLastPackingDate() == null) {
			stmt.setNull(index++, Types.DATE);
		} else {
			stmt.setDate(index++, new Date(((java.util.Date) standardDelivery.getLastPackingDate()).getTime()));
		}
		stmt.setString(index++, yesNo(standardDelivery.isCorrectShortages()));
		stmt.setString(index++, yesNo(standardDelivery.isCorrectOverDeliveries()));
		stmt.setString(index++, standardDelivery.getTruckLoadPosition());
		stmt.setInt(index++, standardDelivery.getLinenReduction());
		return index;
	}

	/** The rows of the query, which selects the whole rows and binds the values in order. */
	private ArrayList<StandardDelivery> query(String sql, Object... values) throws ServerArchipelException {
		// readRow builds a whole StandardDelivery for each row, so every result of query is a full
		// object.
		return queryObjects(sql, rs -> readRow(rs), values);
	}

	/** The standard deliveries of the customer's distribution points; onlyActive: of its active points only. */
	@Override
	public List<StandardDelivery> getCollection(long customerID, boolean onlyActive) throws ServerArchipelException {
		// The value list starts with the customer id for the first placeholder; onlyIf appends its
		// clause and its two 1 values only when the flag holds, so with onlyActive the values are
		// customer, 1, 1 and without it just the customer.
		ArrayList<Object> values = new ArrayList<Object>(List.of(Long.valueOf(customerID)));
		return query(select + " where DISTRIBUTIONPOINT_ID in (select DP.DISTRIBUTIONPOINT_ID from DISTRIBUTIONPOINT DP"
				+ " join DEPARTMENT D on D.DEPARTMENT_ID = DP.DEPARTMENT_ID where D.CUSTOMER_ID = ?"
				+ onlyIf(onlyActive, " and DP.ACTIVE = ? and D.ACTIVE = ?", values, Integer.valueOf(1), Integer.valueOf(1)) + ") order by DISTRIBUTIONPOINT_ID, SEQUENCENUMBER",
				values.toArray());
	}

	/** The standard delivery of the distribution point with the sequence number; null when there is none. */
	@Override
	public PersistentObject getDeliveryStandard(long distributionPointID, byte sequence) throws ServerArchipelException {
		ArrayList<StandardDelivery> al = query(select + " where DISTRIBUTIONPOINT_ID = ? and SEQUENCENUMBER = ?",
				Long.valueOf(distributionPointID), Integer.valueOf(sequence));
		// When more than one row matches, the first one read is returned.
		return al.isEmpty() ? null : al.get(0);
	}

	/** The sequence numbers of the distribution point's standard deliveries, in order. */
	@Override
	public ArrayList getAllSequences(long distributionPointID) throws ServerArchipelException {
		ArrayList<Byte> sequences = new ArrayList<Byte>();
		// Example: sequences 1 and 3 at a point give the list 1, 3.
		for (StandardDelivery standardDelivery : query(select + " where DISTRIBUTIONPOINT_ID = ? order by SEQUENCENUMBER", Long.valueOf(distributionPointID))) {
			sequences.add(Byte.valueOf(standardDelivery.getSequenceNumber()));
		}
		return sequences;
	}

	/**
	 * The standard deliveries of the customer's distribution points; onlyActive: of its active points, activeDeps: of its
	 * active departments; with a web user (above 0), of the departments he is limited to (WEBUSERDEPARTMENT), if any.
	 */
	@Override
	public List<StandardDelivery> getCollection(long customerID, boolean onlyActive, boolean activeDeps, long webUserID, int fromWeb) throws ServerArchipelException {
		ArrayList<Object> values = new ArrayList<Object>(List.of(Long.valueOf(customerID)));
		// The active filters come first, each with its 1 only when asked for, and the web user id
		// is added twice last for the two placeholders of the web-user department clause; with
		// onlyActive alone the values are customer, 1, web user, web user.
		String ofActive = onlyIf(onlyActive, " and DP.ACTIVE = ?", values, Integer.valueOf(1)) + onlyIf(activeDeps, " and X.ACTIVE = ?", values, Integer.valueOf(1));
		values.addAll(Arrays.asList(Long.valueOf(webUserID), Long.valueOf(webUserID)));
		return query(select + " where DISTRIBUTIONPOINT_ID in (select DP.DISTRIBUTIONPOINT_ID from DISTRIBUTIONPOINT DP"
				+ " join DEPARTMENT X on X.DEPARTMENT_ID = DP.DEPARTMENT_ID where X.CUSTOMER_ID = ?" + ofActive
				+ PDWEBUserCustomer.OF_WEBUSER_DEPARTMENTS + ") order by DISTRIBUTIONPOINT_ID, SEQUENCENUMBER", values.toArray());
	}

	/** The standard deliveries of the customer's distribution points (active ones, onlyActive) that the criteria select, for the grid. */
	@Override
	public ArrayList getCollection(long customerID, boolean onlyActive, boolean calculateFirstClean, long webUserID, int fromWeb, SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<Object> values = new ArrayList<Object>(List.of(Long.valueOf(customerID)));
		// The distribution point ids are read first; an empty list returns at once, so no empty IN
		// condition is built.
		ArrayList<Object> distributionPoints = selectColumn("select DP.DISTRIBUTIONPOINT_ID from DISTRIBUTIONPOINT DP join DEPARTMENT D"
				+ " on D.DEPARTMENT_ID = DP.DEPARTMENT_ID where D.CUSTOMER_ID = ?" + onlyIf(onlyActive, " and DP.ACTIVE = ?", values, Integer.valueOf(1)), values.toArray());
		if (distributionPoints.isEmpty()) {
			return new ArrayList();
		}
		// A criteria given by the caller is changed in place: the IN condition is added to that
		// same object, so reusing it afterwards keeps the restriction.
		SelectionCriteria criteria = sc != null ? sc : new SelectionCriteria();
		criteria.addCondition("DISTRIBUTIONPOINT_ID", SelectionCriteria.IN, distributionPoints, SelectionCriteria.AND);
		return getCollection(criteria);
	}

	/** The id of the distribution point's (first) standard delivery, -1 when it has none. */
	@Override
	public long getDeliveryStandardForDistributionPoint(long distribPointID) throws ServerArchipelException {
		// The deliveries are sorted by sequence number, so the id returned is that of the lowest
		// sequence.
		ArrayList<StandardDelivery> al = query(select + " where DISTRIBUTIONPOINT_ID = ? order by SEQUENCENUMBER", Long.valueOf(distribPointID));
		return al.isEmpty() ? -1L : al.get(0).getID();
	}

	/**
	 * The product of the first line (in the count sequence of the products at the distribution point) of the
	 * distribution point's standard delivery with the sequence number; -1 when it has none.
	 */
	@Override
	public long getFirstProductOfDeliveryStandard(long distributionPointID, byte sequenceNumber) throws ServerArchipelException {
		// Lines are ordered by the count sequence of their product at the point, with the line id
		// breaking ties, and the first row's product is the answer; -1 is the fallback.
		return selectLong("select P.PRODUCT_ID from STANDARDDELIVERY SD join STANDARDDELIVERYLINE SDL on SDL.STANDARDDELIVERY_ID = SD.STANDARDDELIVERY_ID"
				+ " join PRODUCTLISTPERDISTRIBPOINT P on P.PRODUCTLISTPERDISTRIBPOINT_ID = SDL.PRODUCTLISTPERDISTRIBPOINT_ID where SD.DISTRIBUTIONPOINT_ID = ?"
				+ " and SD.SEQUENCENUMBER = ? order by P.COUNTSEQUENCE, SDL.STANDARDDELIVERYLINE_ID", -1L, Long.valueOf(distributionPointID),
				Integer.valueOf(sequenceNumber));
	}

	@Override
	/** The standard delivery amount of the order line's product, size and finishing method at the distribution point on the day; 0 when none is set. */
	public int getStandardDeliveryAmountForIOL(long distributionPointID, int dayOfWeek, InternetOrderLine ioLine) throws ServerArchipelException {
		// The order line must carry product, size and finishing method, since each is
		// dereferenced; the amount read is a long cast to int, with 0 as the fallback.
		return (int) selectLong("select A.STANDARDAMOUNT from PLPDAMOUNT A"
				+ " join PRODUCTLISTPERDISTRIBPOINT PLPD on PLPD.PRODUCTLISTPERDISTRIBPOINT_ID = A.PRODUCTLISTPERDISTRIBPOINT_ID"
				+ " join PRODUCTLISTPERCUSTOMER PLPC on PLPC.PRODUCTLISTPERCUSTOMER_ID = PLPD.PRODUCTLISTPERCUSTOMER_ID"
				+ " where PLPD.DISTRIBUTIONPOINT_ID = ? and PLPC.PRODUCT_ID = ? and PLPC.SIZEDEFINITION_ID = ? and PLPC.FINISHINGMETHOD_ID = ? and A.DAY_ID = ?",
				0L, distributionPointID, ioLine.getProduct().getID(), ioLine.getSizeDefinition().getID(), ioLine.getFinishingMethod().getID(), dayOfWeek);
	}

	@Override
	/** The standard delivery with the id, as read from its row, for the web portal. */
	public Object getStandardDeliveryMinInfoForWeb(long standardDeliveryID) throws ServerArchipelException {
		StandardDelivery standardDelivery = new StandardDelivery(standardDeliveryID);
		load(standardDelivery);
		return standardDelivery;
	}

	@Override
	public Object loadDetailsForConsumptionPoint(StandardDelivery standardDelivery, long customerID) throws ServerArchipelException {
		// The standard delivery of the consumption point (distribution point) with its details, as its screen shows it.
		load(standardDelivery);
		return standardDelivery;
	}

	/** Fills the line (by its id) as the delivery entry reads it: its own row, its standard delivery, its product at the distribution point and its product-list line. */
	@Override
	public StandardDeliveryLine loadInfoBDE(StandardDeliveryLine sdl) throws ServerArchipelException {
		pdStandardDeliveryLine.load(sdl);
		// The line is loaded first because it supplies the references filled next: its standard
		// delivery, its product at the distribution point and its product-list line id.
		load(sdl.getStandardDelivery());
		if (sdl.getProductListPerDistrPoint() != null) {
			pdProductListPerDistributionPoint.load(sdl.getProductListPerDistrPoint());
		}
		// The product-list line is built from the id the line holds and loaded before being set,
		// so the caller gets a full object.
		ProductListPerCustomer plpc = new ProductListPerCustomer(sdl.getProductListPerCustomerID());
		pdProductListPerCustomer.load(plpc);
		sdl.setProductListPerCustomer(plpc);
		return sdl;
	}

	/** The number of the customer's other consumption (distribution) points, besides that of the standard delivery, that have the combined transportation number. */
	@Override
	public int noOfCPSameCombinedTransportationNr(long customerID, int combinedTransportationNr, long standardDeliveryID) throws ServerArchipelException {
		// If no standard delivery has the id, the NOT IN subquery is empty and every point of the
		// customer with the number is counted.
		return (int) selectLong("SELECT COUNT(*) FROM DISTRIBUTIONPOINT DP, DEPARTMENT D WHERE D.DEPARTMENT_ID = DP.DEPARTMENT_ID AND D.CUSTOMER_ID = ?"
				+ " AND DP.COMBINEDTRANSPORTATIONNR = ? AND DP.DISTRIBUTIONPOINT_ID NOT IN (SELECT DISTRIBUTIONPOINT_ID FROM STANDARDDELIVERY WHERE STANDARDDELIVERY_ID = ?)",
				0, Long.valueOf(customerID), Integer.valueOf(combinedTransportationNr), Long.valueOf(standardDeliveryID));
	}

	/**
	 * Refreshes the planned data of the customer's standard deliveries: their lines in force are marked to have their
	 * standard delivery quantities recalculated (RECALCULATESTDDELIVERYQTY), which the recalculation process takes up.
	 */
	@Override
	public void updateSDForPlannedData(long customerID) throws ServerArchipelException {
		// Lines with no end date or one after today count as in force; the flag Y, the current
		// user and the time are bound in that order before the customer id.
		update("UPDATE STANDARDDELIVERYLINE SET RECALCULATESTDDELIVERYQTY = ?, SYSTEMUSER_ID = ?, TIMESTAMP = ? WHERE (DATEINACTIVE IS NULL OR DATEINACTIVE > CURRENT_DATE)"
				+ " AND STANDARDDELIVERY_ID IN (SELECT SD.STANDARDDELIVERY_ID FROM STANDARDDELIVERY SD, DISTRIBUTIONPOINT DP, DEPARTMENT D"
				+ " WHERE DP.DISTRIBUTIONPOINT_ID = SD.DISTRIBUTIONPOINT_ID AND D.DEPARTMENT_ID = DP.DEPARTMENT_ID AND D.CUSTOMER_ID = ?)",
				"Y", Long.valueOf(getSysUserID()), new Timestamp(System.currentTimeMillis()), Long.valueOf(customerID));
	}

	/** Whether a line of the distribution point's standard delivery (of the sequence number; any when -1) is active today. */
	public boolean existsActiveStandardDeliveryLine(long distributionPointID, int sequenceNumber) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// A negative sequence number leaves out the sequence condition, so the second
			// placeholder exists and is bound only for 0 or more; a line ending today is not
			// active since the test is >.
			stmt = Transaction.getConnection().prepareStatement("select L.STANDARDDELIVERYLINE_ID from STANDARDDELIVERYLINE L, STANDARDDELIVERY S"
					+ " where S.STANDARDDELIVERY_ID = L.STANDARDDELIVERY_ID and S.DISTRIBUTIONPOINT_ID = ?" + (sequenceNumber < 0 ? "" : " and S.SEQUENCENUMBER = ?")
					+ " and (L.DATEINACTIVE is null or L.DATEINACTIVE > trunc(sysdate))");
			stmt.setLong(1, distributionPointID);
			if (sequenceNumber >= 0) {
				stmt.setInt(2, sequenceNumber);
			}
			rs = stmt.executeQuery();
			// Only whether a first row exists matters; no column is read.
			return rs.next();
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
			// When the handler returns, a failed query reports false.
			return false;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
