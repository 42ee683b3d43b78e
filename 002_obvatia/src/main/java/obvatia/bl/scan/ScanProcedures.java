package obvatia.bl.scan;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.bl.customer.GenericPrice;
import obvatia.bl.product.SizeDefinition;
import obvatia.bl.session.Session;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Service;

@Service
public class ScanProcedures {

	public int getDeliveryDetermination() throws ServerArchipelException {
		throw new UnsupportedOperationException("ScanProcedures.getDeliveryDetermination");
	}

	public Object initialize(Object plantprocess) throws ServerArchipelException {
		throw new UnsupportedOperationException("ScanProcedures.initialize");
	}

	public void initialize(PlantProcess plantProcess) throws ServerArchipelException {
		throw new UnsupportedOperationException("ScanProcedures.initialize");
	}

	public OutOfCirculationHistory makeOutOfCirculationHistory(Session session, UniqueItem uniqueItem, Object reasonCode, double calculatedPercentage, double toBeChargePercentage, int normLifeTime, GenericPrice genericPrice, SizeDefinition sizeDefinition, boolean charge, boolean poolItem, int origin, Object customer, Object remark) throws ServerArchipelException {
		throw new UnsupportedOperationException("ScanProcedures.makeOutOfCirculationHistory");
	}

	public void processConfirmPicking(boolean isPickedWithDifferences, String uniqueitemprimaryID, int qtyPicked, long pickListID, long pickListLineID, long pickListLineLocationID, boolean fromCompletePicking) throws ServerArchipelException {
		throw new UnsupportedOperationException("ScanProcedures.processConfirmPicking");
	}

	public Object ragAfterGracePeriod() throws ServerArchipelException {
		throw new UnsupportedOperationException("ScanProcedures.ragAfterGracePeriod");
	}
}
