package obvatia.dal.delivery;

import obvatia.bl.delivery.AllocationTransaction;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

public interface IPDAllocationTransaction extends IPersistenceDelegate<AllocationTransaction> {

	ArrayList<AllocationTransaction> getAllocationTransactionsForDateProductSizeFM(Date date, long id, long id2, long id3, long id4) throws ServerArchipelException;
}
