/*
 * Maps the sets-in-circulation status quo lines between SQSETINCIRCULATION rows and
 * SQSetInCirculation objects. It selects a customer's lines for invoicing and checks whether
 * wearer-level data covers a span of weeks. Row mapping follows the column list given to
 * PDStatusQuoLine, CHANGESPERWEEK first and SETSINCIRCULATION last. Both counts are plain ints,
 * while every reference is an entity object or null. The selection and the week check are handed
 * to the inherited getLines and existWeeksOnWearerLevel.
 */
package obvatia.dal.garment;

import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.SQSetInCirculation;
import obvatia.bl.garment.StatusQuoHeader;
import obvatia.bl.garment.WearerEmployment;
import obvatia.bl.product.FinishingMethod;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/** The status quo lines of the sets in circulation (SQSETINCIRCULATION) per run, distribution point and (on wearer level) employment. */
@Repository
public class PDSQSetInCirculation extends PDStatusQuoLine<SQSetInCirculation> implements IPDSQSetInCirculation {

	public PDSQSetInCirculation() {
		// WEAREREMPLOYMENT_ID ties a line to one wearer's employment; readColumns and bindColumns
		// must keep this column order.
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

	/** Whether the status quo holds sets of the wearers of the customer for every week from the start week to the end week. */
	@Override
	public boolean existInfoOnWearerLevel(long customerID, int startYear, int startWeek, int endYear, int endWeek) throws ServerArchipelException {
		// The span is given as year and week pairs, not dates, unlike the invoicing selection.
		return existWeeksOnWearerLevel(customerID, startYear, startWeek, endYear, endWeek);
	}

	@Override
	public ArrayList getLinesToInvoiceForCustomer(long customerID, long invoiceBUID, Date startDate, Date endDate, ArrayList custActivities)
			throws ServerArchipelException {
		// Year and week go to getLines as -1, and unlike the mat lines no subtype condition is
		// added.
		return getLines(customerID, invoiceBUID, startDate, endDate, -1, -1, custActivities, "");
	}

	@Override
	public ArrayList getLinesToInvoiceForCustomer(long customerID, long invoiceBUID, Date startDate, Date endDate) throws ServerArchipelException {
		return getLinesToInvoiceForCustomer(customerID, invoiceBUID, startDate, endDate, null);
	}
}
