package obvatia.dal.garment;

import obvatia.bl.garment.SQSetInCirculation;
import obvatia.dal.IPersistenceDelegate;

public interface IPDSQSetInCirculation extends IPersistenceDelegate<SQSetInCirculation> {


}
