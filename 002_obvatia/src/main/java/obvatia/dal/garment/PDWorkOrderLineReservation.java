package obvatia.dal.garment;

import obvatia.bl.garment.WorkOrderLineReservation;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.stereotype.Repository;

/** The rows of WORKORDERLINERESERVATION. */
@Repository
public class PDWorkOrderLineReservation extends PDGarmentTable<WorkOrderLineReservation> implements IPDWorkOrderLineReservation {

	public PDWorkOrderLineReservation() {
		super("WORKORDERLINERESERVATION", "WORKORDERLINERESERVATION_ID");
	}

	@Override
	protected WorkOrderLineReservation newRow(long id) {
		return new WorkOrderLineReservation(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, WorkOrderLineReservation po) throws SQLException {
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, WorkOrderLineReservation po) throws SQLException {
		return index;
	}

	@Override
	public boolean existsWorkOrderlineReservation(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("existsWorkOrderlineReservation");
	}

	@Override
	public boolean existsWorkOrderlineReservationForAlternativeSize(long sizeDefinitionID, long productID, int stockType, long workOrderLineID) throws ServerArchipelException {
		throw new UnsupportedOperationException("existsWorkOrderlineReservationForAlternativeSize");
	}

	@Override
	public int getQuantityReservedPerWOL(long workOrderLineID) throws ServerArchipelException {
		throw new UnsupportedOperationException("getQuantityReservedPerWOL");
	}
}
