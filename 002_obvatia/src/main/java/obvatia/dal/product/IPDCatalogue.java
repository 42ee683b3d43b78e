package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

public interface IPDCatalogue {

	ArrayList getAllProductsByCatalogue(long p0) throws ServerArchipelException;
}
