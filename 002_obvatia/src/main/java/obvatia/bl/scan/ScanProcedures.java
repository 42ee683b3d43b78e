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
		throw new UnsupportedOperationException("ScanProcedures.getDeliveryDetermination is not written yet");
	}

	public Object initialize(Object value) throws ServerArchipelException {
		throw new UnsupportedOperationException("ScanProcedures.initialize is not written yet");
	}

	public void initialize(PlantProcess plantProcess) throws ServerArchipelException {
		throw new UnsupportedOperationException("ScanProcedures.initialize is not written yet");
	}

	public OutOfCirculationHistory makeOutOfCirculationHistory(Session session, UniqueItem uniqueItem, Object value, double amount, double amount4, int value5, GenericPrice genericPrice, SizeDefinition sizeDefinition, boolean flag, boolean flag9, int value10, Object value11, Object value12) throws ServerArchipelException {
		throw new UnsupportedOperationException("ScanProcedures.makeOutOfCirculationHistory is not written yet");
	}

	public void processConfirmPicking(boolean flag, String text, int value, long id, long id4, long id5, boolean flag6) throws ServerArchipelException {
		throw new UnsupportedOperationException("ScanProcedures.processConfirmPicking is not written yet");
	}

	public Object ragAfterGracePeriod() throws ServerArchipelException {
		throw new UnsupportedOperationException("ScanProcedures.ragAfterGracePeriod is not written yet");
	}
}
