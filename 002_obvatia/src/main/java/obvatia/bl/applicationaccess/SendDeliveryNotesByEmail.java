/*
 * Spring service that supplies delivery note reports to SendReportsByEmail. Its getReports runs
 * its own query rather than the base helper, because its line orders the columns differently,
 * repeats the customer and reads each column by its type.
 */
package obvatia.bl.applicationaccess;

import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * The scheduled process that e-mails the delivery notes (process 100) to the customers: the packing notes of the
 * plant's routes made since the last run, one line a note: note number;delivery date;customer;delivered quantity.
 */
@Service
public class SendDeliveryNotesByEmail extends SendReportsByEmail {

	@Override
	protected List<String[]> getReports(PlantProcess plantProcess, Timestamp since) throws ServerArchipelException, SQLException {
		List<String[]> reports = new ArrayList<String[]>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select p.CUSTOMER_ID, p.NOTENUMBER, p.DELIVERYDATE, "
					+ "(select sum(l.DELIVEREDAMOUNT) from PACKINGNOTELINE l where l.PACKINGNOTE_ID = p.PACKINGNOTE_ID) from PACKINGNOTE p "
					+ "join ROUTE r on r.ROUTE_ID = p.ROUTE_ID join BUSINESSUNIT b on b.BUSINESSUNIT_ID = r.BUSINESSUNIT_ID "
					+ "where b.PLANT_ID = ? and p.TIMESTAMP > ? order by p.CUSTOMER_ID, p.NOTENUMBER");
			stmt.setLong(1, plantProcess.getPlant().getID());
			stmt.setTimestamp(2, since);
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Customer 5, note 1001 and sum 12 give the key "5" and the line "1001;<delivery
				// date>;5;12"; a note with no lines has a null sum, which getInt reads as 0.
				reports.add(new String[] { String.valueOf(rs.getLong(1)), rs.getLong(2) + ";" + rs.getDate(3) + ";" + rs.getLong(1) + ";" + rs.getInt(4) });
			}
		} finally {
			// SQLException is not caught here; sendReportsByEmail turns it into a
			// ServerArchipelException.
			DbUtils.close(rs, stmt);
		}
		return reports;
	}
}
