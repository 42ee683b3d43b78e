package obvatia.dal.scan;

import obvatia.bl.scan.UniqueItemLoss;
import obvatia.dal.IPersistenceDelegate;

public interface IPDUniqueItemLoss extends IPersistenceDelegate<UniqueItemLoss> {


}
