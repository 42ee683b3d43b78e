package obvatia.dal.garment;

import obvatia.bl.garment.WorkOrderLineEmblemReservation;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/** The emblems reserved for the emblems of work order lines (WORKORDERLINEEMBLEMRESERVATION). */
@Repository
public class PDWorkOrderLineEmblemReservation extends PDGarmentTable<WorkOrderLineEmblemReservation> implements IPDWorkOrderLineEmblemReservation {

	public PDWorkOrderLineEmblemReservation() {
		super("WORKORDERLINEEMBLEMRESERVATION", "WORKORDERLINEEMBLEMRESERVATION_ID");
	}

	@Override
	protected WorkOrderLineEmblemReservation newRow(long id) {
		return new WorkOrderLineEmblemReservation(id);
	}

	@Override
	protected int readColumns(ResultSet rs, int index, WorkOrderLineEmblemReservation po) throws SQLException {
		return index;
	}

	@Override
	protected int bindColumns(PreparedStatement stmt, int index, WorkOrderLineEmblemReservation po) throws SQLException {
		return index;
	}

	/** The reservations of the emblem of a work order line. */
	@Override
	public ArrayList getCollectionForEmblemReservation(long workOrderLineEmblem_ID) throws ServerArchipelException {
		return selectRows("WORKORDERLINEEMBLEM_ID = ? order by WORKORDERLINEEMBLEMRESERVATION_ID", workOrderLineEmblem_ID);
	}
}
