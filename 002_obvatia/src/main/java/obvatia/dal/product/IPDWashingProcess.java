package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.bl.product.WashingProcess;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDWashingProcess extends IPersistenceDelegate<WashingProcess> {

	ArrayList<WashingProcess> getAllWashingProcesForWeb(long p0, long p1) throws ServerArchipelException;
	ArrayList<WashingProcess> getCollectionForActiveMachinesOfPlant(long p0) throws ServerArchipelException;
	ArrayList<WashingProcess> getCollectionForMachine(long p0) throws ServerArchipelException;
}
