package obvatia.dal.garment;

import obvatia.bl.garment.GDTransaction;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDGDTransaction extends IPersistenceDelegate<GDTransaction> {

	Object deleteAllGDTransactions(long iD) throws ServerArchipelException;
}
