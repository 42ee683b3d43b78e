package obvatia.dal.garment;

import obvatia.bl.garment.SQMatInCirculation;
import obvatia.dal.IPersistenceDelegate;

public interface IPDSQMatInCirculation extends IPersistenceDelegate<SQMatInCirculation> {


}
