package obvatia.dal.garment;

import obvatia.bl.garment.StockReservationPerGrade;
import obvatia.bl.garment.StockRoom;
import obvatia.bl.garment.WorkOrder;
import obvatia.bl.garment.WorkOrderLine;
import obvatia.bl.garment.WorkOrderLineEmblem;
import obvatia.bl.plant.Plant;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

import org.springframework.stereotype.Service;

@Service
public class ReserveProductSizeGradeOnStock {

	private Plant plant;

	public StockRoom getPurchaseStockroomForReservation(ArrayList<StockRoom> stockrooms, boolean flag, long id, boolean useStockRoomPriority, long buID) throws ServerArchipelException {
		throw new UnsupportedOperationException("ReserveProductSizeGradeOnStock.getPurchaseStockroomForReservation");
	}

	public StockReservationPerGrade getSRGForReservation(long stockRoomID, long productID, long sizeDefinitionID, boolean customerOwned, int customerID, long requestedGradeID) throws ServerArchipelException {
		throw new UnsupportedOperationException("ReserveProductSizeGradeOnStock.getSRGForReservation");
	}

	public ArrayList<StockRoom> getStockroomsForReservations(WorkOrder workOrder, WorkOrderLine workOrderLine) throws ServerArchipelException {
		throw new UnsupportedOperationException("ReserveProductSizeGradeOnStock.getStockroomsForReservations");
	}

	/** Takes the plant whose stock rooms the reservations that follow are made in. */
	public void initialize(Plant plant) throws ServerArchipelException {
		this.plant = plant;
	}

	public Object makeWorkOrderLineEmblemReservation(WorkOrderLineEmblem workOrderLineEmblem) throws ServerArchipelException {
		throw new UnsupportedOperationException("ReserveProductSizeGradeOnStock.makeWorkOrderLineEmblemReservation");
	}

	public Object makeWorkOrderLineReservation(WorkOrderLine workOrderLine, WorkOrder workOrder, boolean hasPSPOOS) throws ServerArchipelException {
		throw new UnsupportedOperationException("ReserveProductSizeGradeOnStock.makeWorkOrderLineReservation");
	}
}
