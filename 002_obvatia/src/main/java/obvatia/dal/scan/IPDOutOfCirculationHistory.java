package obvatia.dal.scan;

import obvatia.bl.scan.OutOfCirculationHistory;
import obvatia.dal.IPersistenceDelegate;

public interface IPDOutOfCirculationHistory extends IPersistenceDelegate<OutOfCirculationHistory> {


}
