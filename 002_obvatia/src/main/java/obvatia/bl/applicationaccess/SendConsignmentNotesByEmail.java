/*
 * Spring service that supplies consignment notes to SendReportsByEmail. Its getReports passes a
 * query to the base helper, whose first column names the customer and whose other columns become
 * the line.
 */
package obvatia.bl.applicationaccess;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * The scheduled process that e-mails the consignment notes (process 101) to the customers: the delivery notes of the
 * plant's route controls made since the last run, one line a note: driving date;route control;note number;delivered
 * quantity.
 */
@Service
public class SendConsignmentNotesByEmail extends SendReportsByEmail {

	@Override
	protected List<String[]> getReports(PlantProcess plantProcess, Timestamp since) throws SQLException {
		// A row for customer 5, route control 88, note 1001 and sum 12 gives customer "5" and the
		// line "<driving date>;88;1001;12"; a note without lines has a null sum and shows "null".
		return getReports("select N.CUSTOMER_ID, RC.DRIVINGDATE, RC.ROUTECONTROL_ID, N.NOTENUMBER, (select sum(L.DELIVEREDAMOUNT) from PACKINGNOTELINE L"
				+ " where L.PACKINGNOTE_ID = N.PACKINGNOTE_ID) from PACKINGNOTE N join ROUTECONTROL RC on RC.ROUTECONTROL_ID = N.ROUTECONTROL_ID"
				+ " where RC.PLANT_ID = ? and N.TIMESTAMP > ? order by N.CUSTOMER_ID, RC.DRIVINGDATE, N.NOTENUMBER", plantProcess, since);
	}
}
