/*
 * Maps GARMENTDISPENSER rows to GarmentDispenser objects through the PDTable column contract. The
 * constructor names the table, its order column and the one data column. readColumns and
 * bindColumns fill and bind that column at the index the base class passes. The extra lookup reads
 * a single value by customer.
 */
package obvatia.dal.garment;

import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.garment.GarmentDispenser;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/** The garment dispensers of the customers (GARMENTDISPENSER): their code and delivery point. */
@Repository
public class PDGarmentDispenser extends PDGarmentTable<GarmentDispenser> implements IPDGarmentDispenser {

	public PDGarmentDispenser() {
		super("GARMENTDISPENSER", "GARMENTDISPENSER_ID", "DELIVERYPOINT_ID");
	}

	@Override
	protected GarmentDispenser newRow(long id) {
		return new GarmentDispenser(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, GarmentDispenser po) throws SQLException {
		long id = rs.getLong(index++);
		// getLong yields 0 for a SQL null, so wasNull is checked right after the read; this keeps
		// a dispenser with no delivery point as null rather than as point 0.
		po.setDeliveryPoint(rs.wasNull() ? null : new DeliveryPoint(id));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, GarmentDispenser po) throws SQLException {
		setID(stmt, index++, po.getDeliveryPoint());
		return index;
	}

	/** The first code of the garment dispensers of the customer; null when it has none. */
	@Override
	public String getFirstGarmentDispenserCode(long iD, boolean flag) throws ServerArchipelException {
		Object code = selectValue("select CODE from GARMENTDISPENSER where CUSTOMER_ID = ? order by CODE", iD);
		return code != null ? code.toString() : null;
	}
}
