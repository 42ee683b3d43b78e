/*
 * Maps LOCKER rows to Locker objects for the PDTable base, with the delivery point as the only
 * data column, read and bound at the index the base class passes.
 */
package obvatia.dal.garment;

import obvatia.bl.customer.DeliveryPoint;
import obvatia.bl.garment.Locker;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/** The lockers of the wearers (LOCKER): the delivery point that a locker stands at. */
@Repository
public class PDLocker extends PDGarmentTable<Locker> {

	public PDLocker() {
		super("LOCKER", "LOCKER_ID", "DELIVERYPOINT_ID");
	}

	@Override
	protected Locker newRow(long id) {
		return new Locker(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, Locker po) throws SQLException {
		long id = rs.getLong(index++);
		// wasNull keeps a locker without a delivery point as null instead of a point with id 0.
		po.setDeliveryPoint(rs.wasNull() ? null : new DeliveryPoint(id));
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, Locker po) throws SQLException {
		setID(stmt, index++, po.getDeliveryPoint());
		return index;
	}
}
