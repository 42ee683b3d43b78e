/*
 * Spring service that supplies container counts to SendReportsByEmail. Its query groups the
 * plant's packing notes newer than the given moment by customer and transport article code, and
 * the base helper turns each group into one line.
 */
package obvatia.bl.applicationaccess;

import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * The scheduled process that e-mails the container usage reports (process 130) to the customers: per customer and
 * transport article (trolley, container) the delivery notes of the plant's business units made since the last run
 * that it was delivered in, one line an article: transport article code;delivery notes.
 */
@Service
public class SendContainerUsageReportsByEmail extends SendReportsByEmail {

	@Override
	protected List<String[]> getReports(PlantProcess plantProcess, Timestamp since) throws SQLException {
		// A row for customer 5, code TR01 and count 3 gives customer "5" and the line "TR01;3";
		// the plant is matched through the note's PROCESSBU_ID.
		return getReports("select N.CUSTOMER_ID, T.CODE, count(*) from PACKINGNOTE N join TRANSPORTARTICLE T on T.TRANSPORTARTICLE_ID = N.TRANSPORTARTICLE_ID"
				+ " join BUSINESSUNIT B on B.BUSINESSUNIT_ID = N.PROCESSBU_ID where B.PLANT_ID = ? and N.TIMESTAMP > ? group by N.CUSTOMER_ID, T.CODE"
				+ " order by N.CUSTOMER_ID, T.CODE", plantProcess, since);
	}
}
