/*
 * Maps the maximum-items-in-circulation status quo lines between SQMAXITEMINCIRCULATION rows and
 * SQMaxItemInCirculation objects. It also selects a customer's lines for invoicing through
 * PDStatusQuoLine. Each reference column becomes an entity object built from its ID, or null, and
 * MAXINV is an int count. The invoicing selection passes on no year, week or subtype.
 */
package obvatia.dal.garment;

import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.SQMaxItemInCirculation;
import obvatia.bl.garment.StatusQuoHeader;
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

/** The status quo lines of the maximum items in circulation (SQMAXITEMINCIRCULATION) per run, distribution point and product. */
@Repository
public class PDSQMaxItemInCirculation extends PDStatusQuoLine<SQMaxItemInCirculation> implements IPDSQMaxItemInCirculation {

	public PDSQMaxItemInCirculation() {
		// This column order fixes the order readColumns and bindColumns use, finishing method
		// first and MAXINV last; changing one without the others misplaces values.
		super("SQMAXITEMINCIRCULATION", true, "FINISHINGMETHOD_ID", "PRODUCT_ID", "SIZEDEFINITION_ID", "STATUSQUOHEADER_ID", "DISTRIBUTIONPOINT_ID", "MAXINV");
	}

	@Override
	protected StatusQuoHeader getHeader(SQMaxItemInCirculation line) {
		return line.getStatusQuoHeader();
	}

	@Override
	protected SQMaxItemInCirculation newRow(long id) {
		return new SQMaxItemInCirculation(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, SQMaxItemInCirculation po) throws SQLException {
		long id;
		id = rs.getLong(index++);
		po.setFinishingMethod(rs.wasNull() ? null : new FinishingMethod(id));
		id = rs.getLong(index++);
		po.setProduct(rs.wasNull() ? null : new Product(id));
		id = rs.getLong(index++);
		po.setSizeDefinition(rs.wasNull() ? null : new SizeDefinition(id));
		id = rs.getLong(index++);
		po.setStatusQuoHeader(rs.wasNull() ? null : new StatusQuoHeader(id));
		id = rs.getLong(index++);
		po.setDistributionPoint(rs.wasNull() ? null : new DistributionPoint(id));
		po.setMaxInv(rs.getInt(index++));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, SQMaxItemInCirculation po) throws SQLException {
		setID(stmt, index++, po.getFinishingMethod());
		setID(stmt, index++, po.getProduct());
		setID(stmt, index++, po.getSizeDefinition());
		setID(stmt, index++, po.getStatusQuoHeader());
		setID(stmt, index++, po.getDistributionPoint());
		stmt.setInt(index++, po.getMaxInv());
		return index;
	}

	@Override
	public ArrayList getLinesToInvoiceForCustomer(long customerID, long invoiceBUID, Date startDate, Date endDate) throws ServerArchipelException {
		return getLinesToInvoiceForCustomer(customerID, invoiceBUID, startDate, endDate, null);
	}

	@Override
	public ArrayList getLinesToInvoiceForCustomer(long customerID, long invoiceBUID, Date startDate, Date endDate, ArrayList custActivities)
			throws ServerArchipelException {
		// Unlike PDSQMatInCirculation, year and week go to getLines as -1 and the extra condition
		// is empty.
		return getLines(customerID, invoiceBUID, startDate, endDate, -1, -1, custActivities, "");
	}
}
