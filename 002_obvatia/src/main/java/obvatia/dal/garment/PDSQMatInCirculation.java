/*
 * Maps the mat-in-circulation status quo lines between SQMATINCIRCULATION rows and
 * SQMatInCirculation objects and selects a customer's lines for invoicing. The shared querying and
 * binding lie in PDStatusQuoLine; this class supplies the column list, the row factory, the header
 * accessor and the read and bind of its own columns. Unlike the other item tables here, finishing
 * method, product and size definition are held as plain Integer IDs, not entity objects.
 */
package obvatia.dal.garment;

import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.SQMatInCirculation;
import obvatia.bl.garment.StatusQuoHeader;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSUtil;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/** The status quo lines of the mats in circulation (SQMATINCIRCULATION): per run and distribution point the mats of a product, size and finishing method, of a status quo sub type. */
@Repository
public class PDSQMatInCirculation extends PDStatusQuoLine<SQMatInCirculation> implements IPDSQMatInCirculation {

	public PDSQMatInCirculation() {
		super("SQMATINCIRCULATION", true, "DISTRIBUTIONPOINT_ID", "FINISHINGMETHOD_ID", "PRODUCT_ID", "SIZEDEFINITION_ID", "STATUSQUOHEADER_ID", "QTYINCIRCULATION");
	}

	@Override
	protected StatusQuoHeader getHeader(SQMatInCirculation line) {
		return line.getStatusQuoHeader();
	}

	@Override
	protected SQMatInCirculation newRow(long id) {
		return new SQMatInCirculation(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, SQMatInCirculation po) throws SQLException {
		long id;
		id = rs.getLong(index++);
		po.setDistributionPoint(rs.wasNull() ? null : new DistributionPoint(id));
		int finishingMethod = rs.getInt(index++);
		po.setFinishingMethod(rs.wasNull() ? null : finishingMethod);
		int product = rs.getInt(index++);
		po.setProduct(rs.wasNull() ? null : product);
		int sizeDefinition = rs.getInt(index++);
		po.setSizeDefinition(rs.wasNull() ? null : sizeDefinition);
		id = rs.getLong(index++);
		po.setStatusQuoHeader(rs.wasNull() ? null : new StatusQuoHeader(id));
		po.setQtyInCirculation(rs.getInt(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, SQMatInCirculation po) throws SQLException {
		setID(stmt, index++, po.getDistributionPoint());
		// setObject with the Integer, or null when the line has none, writes the plain ID back in
		// the form it was read.
		stmt.setObject(index++, po.getFinishingMethod());
		stmt.setObject(index++, po.getProduct());
		stmt.setObject(index++, po.getSizeDefinition());
		setID(stmt, index++, po.getStatusQuoHeader());
		stmt.setInt(index++, po.getQtyInCirculation());
		return index;
	}

	/** The lines of the customer's mats in circulation, of the status quo subtypes (SQSUBTYPE) when some are given. */
	@Override
	public ArrayList getLinesToInvoiceForCustomer(long customerID, long invoiceBUID, Date startDate, Date endDate, int year, int week,
			ArrayList sqSubTypes, ArrayList custActivities) throws ServerArchipelException {
		// With no subtypes the extra condition is empty, so no SQSUBTYPE restriction is added.
		if (sqSubTypes == null || sqSubTypes.isEmpty()) {
			return getLines(customerID, invoiceBUID, startDate, endDate, year, week, custActivities, "");
		}
		// One mark is added per subtype and the subtype values themselves are passed as the
		// parameters, e.g. three subtypes give three marks and three values.
		return getLines(customerID, invoiceBUID, startDate, endDate, year, week, custActivities,
				"SQSUBTYPE in " + ABSUtil.addMarksInSQLStatement(sqSubTypes.size()), sqSubTypes.toArray());
	}

	@Override
	public ArrayList getLinesToInvoiceForCustomer(long customerID, long invoiceBUID, Date startDate, Date endDate, int year, int week,
			ArrayList sqSubTypes) throws ServerArchipelException {
		// Passes null for the activities, the same as calling the longer form with none.
		return getLinesToInvoiceForCustomer(customerID, invoiceBUID, startDate, endDate, year, week, sqSubTypes, null);
	}
}
