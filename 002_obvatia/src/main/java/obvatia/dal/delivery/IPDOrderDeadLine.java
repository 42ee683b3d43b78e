/*
 * Persistence delegate for OrderDeadLine plus checkDeadLine, a yes-or-no answer from two dates, an
 * id and an int grace-time setting.
 */
package obvatia.dal.delivery;

import obvatia.bl.delivery.OrderDeadLine;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;

public interface IPDOrderDeadLine extends IPersistenceDelegate<OrderDeadLine> {

	boolean checkDeadLine(Date date, Date today, long id, int orderAppGraceTimeSetting) throws ServerArchipelException;
}
