package obvatia.dal.garment;

import obvatia.bl.garment.SQWearer;
import obvatia.dal.IPersistenceDelegate;

public interface IPDSQWearer extends IPersistenceDelegate<SQWearer> {


}
