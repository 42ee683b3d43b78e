package obvatia.dal.product;

import obvatia.bl.product.TreatmentTypePerBU;
import obvatia.exceptions.ServerArchipelException;

public interface IPDTreatmentTypePerBU {

	void create(TreatmentTypePerBU p0) throws ServerArchipelException;
	void remove(long p0) throws ServerArchipelException;
}
