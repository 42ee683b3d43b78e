package obvatia.dal.garment;

import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.product.FinishingMethod;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.dal.Transaction;
import obvatia.dal.DbUtils;
import java.util.HashSet;
import java.util.Calendar;
import obvatia.exceptions.ServerArchipelException;
import java.util.ArrayList;
import java.sql.Date;
import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.SQSetInCirculation;
import obvatia.bl.garment.StatusQuoHeader;
import obvatia.bl.garment.WearerEmployment;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/** The rows of SQSETINCIRCULATION. */
@Repository
public class PDSQSetInCirculation extends PDStatusQuoLine<SQSetInCirculation> implements IPDSQSetInCirculation {

	public PDSQSetInCirculation() {
		super("SQSETINCIRCULATION", true, "CHANGESPERWEEK", "DISTRIBUTIONPOINT_ID", "FINISHINGMETHOD_ID", "PRODUCT_ID", "SIZEDEFINITION_ID", "WEAREREMPLOYMENT_ID", "STATUSQUOHEADER_ID", "SETSINCIRCULATION");
	}

	@Override
	protected StatusQuoHeader getHeader(SQSetInCirculation line) {
		return line.getStatusQuoHeader();
	}

	@Override
	protected SQSetInCirculation newRow(long id) {
		return new SQSetInCirculation(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, SQSetInCirculation po) throws SQLException {
		long id;
		po.setChangesPerWeek(rs.getInt(index++));
		id = rs.getLong(index++);
		po.setDistributionPoint(rs.wasNull() ? null : new DistributionPoint(id));
		id = rs.getLong(index++);
		po.setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(id));
		id = rs.getLong(index++);
		po.setProduct(rs.wasNull() ? null : new Product(id));
		id = rs.getLong(index++);
		po.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(id));
		id = rs.getLong(index++);
		po.setWearerEmployment(rs.wasNull() ? null : new WearerEmployment(id));
		id = rs.getLong(index++);
		po.setStatusQuoHeader(rs.wasNull() ? null : new StatusQuoHeader(id));
		po.setSetsInCirculation(rs.getInt(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, SQSetInCirculation po) throws SQLException {
		stmt.setInt(index++, po.getChangesPerWeek());
		setID(stmt, index++, po.getDistributionPoint());
		setID(stmt, index++, po.getFinishingMethod());
		setID(stmt, index++, po.getProduct());
		setID(stmt, index++, po.getSizeDefinition());
		setID(stmt, index++, po.getWearerEmployment());
		setID(stmt, index++, po.getStatusQuoHeader());
		stmt.setInt(index++, po.getSetsInCirculation());
		return index;
	}

	/** The weeks (year * 100 + week) of the status quo runs that hold sets of the customer's wearers. */
	@Override
	public boolean existInfoOnWearerLevel(long customerID, int startYear, int startWeek, int endYear, int endWeek) throws ServerArchipelException {
		HashSet<Integer> weeks = new HashSet<Integer>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select distinct SQH.STATUSQUOYEAR * 100 + SQH.WEEK from STATUSQUOHEADER SQH, SQSETINCIRCULATION SQS,"
					+ " DISTRIBUTIONPOINT DP, DEPARTMENT D where SQS.STATUSQUOHEADER_ID = SQH.STATUSQUOHEADER_ID and SQS.WEAREREMPLOYMENT_ID is not null"
					+ " and DP.DISTRIBUTIONPOINT_ID = SQS.DISTRIBUTIONPOINT_ID and D.DEPARTMENT_ID = DP.DEPARTMENT_ID and D.CUSTOMER_ID = ?"
					+ " and SQH.STATUSQUOYEAR * 100 + SQH.WEEK between ? and ?");
			stmt.setLong(1, customerID);
			stmt.setInt(2, startYear * 100 + startWeek);
			stmt.setInt(3, endYear * 100 + endWeek);
			rs = stmt.executeQuery();
			while (rs.next()) {
				weeks.add(rs.getInt(1));
			}
		} catch (Exception e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		Calendar week = Calendar.getInstance();
		week.clear();
		week.setMinimalDaysInFirstWeek(4);
		week.setFirstDayOfWeek(Calendar.MONDAY);
		week.setWeekDate(startYear, startWeek, Calendar.MONDAY);
		while (week.getWeekYear() * 100 + week.get(Calendar.WEEK_OF_YEAR) <= endYear * 100 + endWeek) {
			if (!weeks.contains(week.getWeekYear() * 100 + week.get(Calendar.WEEK_OF_YEAR))) {
				return false;
			}
			week.add(Calendar.WEEK_OF_YEAR, 1);
		}
		return true;
	}

	@Override
	public ArrayList getLinesToInvoiceForCustomer(long customerID, long invoiceBUID, Date startDate, Date endDate, ArrayList custActivities)
			throws ServerArchipelException {
		return getLines(customerID, invoiceBUID, startDate, endDate, -1, -1, custActivities, "");
	}

	@Override
	public ArrayList getLinesToInvoiceForCustomer(long customerID, long invoiceBUID, Date startDate, Date endDate) throws ServerArchipelException {
		return getLinesToInvoiceForCustomer(customerID, invoiceBUID, startDate, endDate, null);
	}
}
