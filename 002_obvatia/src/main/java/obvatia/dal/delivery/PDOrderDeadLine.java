/*
 * Decides whether a web order for a delivery date is still in time, using the plant's order
 * deadline for that weekday. PDTable supplies the table and id column; newRow, readColumns and
 * bindColumns map no columns of their own, so checkDeadLine reads the deadline columns itself
 * through selectObjects with criteria on plant and weekday.
 */
package obvatia.dal.delivery;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

import obvatia.bl.delivery.OrderDeadLine;
import obvatia.dal.PDTable;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

/**
 * The order deadlines of a plant (ORDERDEADLINE): per day of the week that is delivered on (DAY_ID, Monday 1 to
 * Sunday 7), the number of days before the delivery date and the minutes after midnight of that day by which a web
 * order for it must be in.
 */
@Repository
public class PDOrderDeadLine extends PDTable<OrderDeadLine> implements IPDOrderDeadLine {

	public PDOrderDeadLine() {
		super("ORDERDEADLINE", "ORDERDEADLINE_ID");
	}

	@Override
	protected OrderDeadLine newRow(long id) {
		return new OrderDeadLine(id);
	}

	/**
	 * index comes back unchanged, so no deadline column is read into the row object here, and
	 * bindColumns below binds none.
	 */
	@Override
	protected int readColumns(ResultSet rs, int index, OrderDeadLine deadLine) throws SQLException {
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, OrderDeadLine deadLine) throws SQLException {
		return index;
	}

	/**
	 * Whether an order for the delivery date is in time at the moment today (its time of day counted): before the
	 * deadline of the plant (id) for the day of the week of the date, the grace minutes added; always when the plant
	 * has no deadline for that day.
	 */
	public boolean checkDeadLine(Date date, Date today, long id, int orderAppGraceTimeSetting) throws ServerArchipelException {
		// Only the calendar day of date counts; of today, its full time of day in milliseconds is
		// what is compared against the deadline.
		LocalDate deliveryDate = date.toLocalDate();
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("PLANT_ID", SelectionCriteria.EQUAL, Long.valueOf(id), SelectionCriteria.AND);
		// getDayOfWeek().getValue() runs from Monday 1 to Sunday 7, the numbering that DAY_ID
		// uses.
		sc.addCondition("DAY_ID", SelectionCriteria.EQUAL, Integer.valueOf(deliveryDate.getDayOfWeek().getValue()), SelectionCriteria.AND);
		ArrayList<long[]> deadLines = selectObjects("select DAYSBEFORE, DEADLINEMINUTES from ORDERDEADLINE", sc, "ORDERDEADLINE_ID",
				rs -> new long[] { rs.getLong(1), rs.getLong(2) });
		if (deadLines.isEmpty()) {
			return true;
		}
		// Only the first row returned counts. Example: a Wednesday delivery with DAYSBEFORE 1,
		// DEADLINEMINUTES 600 and 15 grace minutes gives Tuesday at 10:15.
		LocalDateTime last = deliveryDate.minusDays(deadLines.get(0)[0]).atStartOfDay().plusMinutes(deadLines.get(0)[1] + orderAppGraceTimeSetting);
		// An order exactly at the deadline is in time, since only a later moment fails: at 10:15
		// the result is true, at 10:16 false.
		return !new Timestamp(today.getTime()).toLocalDateTime().isAfter(last);
	}
}
