/*
 * Maps the wearer status quo lines between SQWEARER rows and SQWearer objects and selects a
 * customer's lines for invoicing through PDStatusQuoLine. The active wearer count comes first. The
 * distribution point, header and wearer function follow, each an object built from its ID, or
 * null.
 */
package obvatia.dal.garment;

import obvatia.bl.customer.DistributionPoint;
import obvatia.bl.garment.SQWearer;
import obvatia.bl.garment.StatusQuoHeader;
import obvatia.bl.garment.WearerFunction;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/** The status quo lines of the wearers (SQWEARER): per run and distribution point the active wearers of a function. */
@Repository
public class PDSQWearer extends PDStatusQuoLine<SQWearer> implements IPDSQWearer {

	public PDSQWearer() {
		// Passes false where the other status quo line tables here pass true; this column order is
		// the one readColumns and bindColumns follow.
		super("SQWEARER", false, "ACTIVEWEARERSWITHFUNCTION", "DISTRIBUTIONPOINT_ID", "STATUSQUOHEADER_ID", "WEARERFUNCTION_ID");
	}

	@Override
	protected StatusQuoHeader getHeader(SQWearer line) {
		return line.getStatusQuoHeader();
	}

	@Override
	protected SQWearer newRow(long id) {
		return new SQWearer(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, SQWearer po) throws SQLException {
		long id;
		// Read with getInt and no wasNull check, so a NULL count arrives as 0.
		po.setActiveWearersWithFunction(rs.getInt(index++));
		id = rs.getLong(index++);
		po.setDistributionPoint(rs.wasNull() ? null : new DistributionPoint(id));
		id = rs.getLong(index++);
		po.setStatusQuoHeader(rs.wasNull() ? null : new StatusQuoHeader(id));
		id = rs.getLong(index++);
		po.setWearerFunction(rs.wasNull() ? null : new WearerFunction(id));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, SQWearer po) throws SQLException {
		stmt.setInt(index++, po.getActiveWearersWithFunction());
		setID(stmt, index++, po.getDistributionPoint());
		setID(stmt, index++, po.getStatusQuoHeader());
		setID(stmt, index++, po.getWearerFunction());
		return index;
	}

	@Override
	public ArrayList getLinesToInvoiceForCustomer(long customerID, long invoiceBUID, Date startDate, Date endDate) throws ServerArchipelException {
		// No activities, year, week or extra condition are passed, so unlike the item tables this
		// selection cannot be narrowed by activity.
		return getLines(customerID, invoiceBUID, startDate, endDate, -1, -1, null, "");
	}
}
