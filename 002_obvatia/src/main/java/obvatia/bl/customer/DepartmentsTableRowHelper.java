/*
 * Turns one Department into a list of cell values in a fixed column order, followed by one flag
 * for each day in the list given to the constructor.
 */
package obvatia.bl.customer;

import java.util.ArrayList;
import obvatia.bl.session.AppServer;
import obvatia.util.ITableRowHelper;

/**
 * The grid row of a department in the customer's departments grid: its id, then number, customer
 * number, description, cost centre code and description, bulk deliveries, delivery note by e-mail,
 * standard pack amount, occupancy, active, transfer id, and one flag per day of the week (in the
 * order of the days handed in) telling whether the department gets deliveries on it.
 */
public class DepartmentsTableRowHelper implements ITableRowHelper {

	/**
	 * The no-argument constructor leaves this empty, so its rows then have no day columns.
	 */
	private ArrayList days = new ArrayList();

	public DepartmentsTableRowHelper() {
	}

	public DepartmentsTableRowHelper(AppServer appServer, ArrayList days, boolean useBatchJob, boolean useAMTSort) {
		// Only the day list is kept; null becomes an empty list so that mapObjectToRow can always
		// iterate it.
		this.days = days == null ? new ArrayList() : days;
	}

	public ArrayList mapObjectToRow(Object obj) {
		Department dep = (Department) obj;
		ArrayList row = new ArrayList();
		row.add(Long.valueOf(dep.getID()));
		row.add(Long.valueOf(dep.getNumber()));
		// A missing customer or cost centre gives a null cell instead of dropping the column, so
		// every row has the same width.
		row.add(dep.getCustomer() == null ? null : Long.valueOf(dep.getCustomer().getNumber()));
		row.add(dep.getDescription());
		row.add(dep.getCostCenter() == null ? null : dep.getCostCenter().getCode());
		row.add(dep.getCostCenter() == null ? null : dep.getCostCenter().getDescription());
		row.add(Boolean.valueOf(dep.isBulkDeliveries()));
		row.add(Boolean.valueOf(dep.isDelNoteToEmail()));
		row.add(Boolean.valueOf(dep.isStandardPackAmount()));
		row.add(Integer.valueOf(dep.getOccupancy()));
		row.add(Boolean.valueOf(dep.isActive()));
		row.add(Long.valueOf(dep.getTransferId()));
		for (Object day : days) {
			// A day is true only when the department has a day list holding an equal object, so
			// the days handed in must be of the same type as the stored ones.
			row.add(Boolean.valueOf(dep.getAllDeliveryDays() != null && dep.getAllDeliveryDays().contains(day)));
		}
		return row;
	}
}
