package obvatia.dal.scan;

import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.scan.IssueHistory;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

public interface IPDIssueHistory extends IPersistenceDelegate<IssueHistory> {

	Date getMaxAssignDate(StockReservationPerGrade stockReservationPerGrade) throws ServerArchipelException;
}
