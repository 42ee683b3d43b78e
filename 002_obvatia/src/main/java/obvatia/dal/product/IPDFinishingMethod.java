package obvatia.dal.product;

import java.sql.Date;
import java.util.ArrayList;
import java.util.List;
import obvatia.bl.product.FinishingMethod;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDFinishingMethod extends IPersistenceDelegate<FinishingMethod> {

	ArrayList getAllFinishingMethodsForConversion(long p0, String p1, long p2) throws ServerArchipelException;
	ArrayList<FinishingMethod> getAllFinishingMethodsForPwbWeb(long p0, long p1, long p2) throws ServerArchipelException;
	long getFinishingMethodMinID() throws ServerArchipelException;
	long getFinishingMethodStarID() throws ServerArchipelException;
	ArrayList<FinishingMethod> getFinishingMethodsFromCPL(long p0, long p1, long p2, long p3, Date p4, long p5) throws ServerArchipelException;
	List<FinishingMethod> getFinishingMethodsPerProduct(long p0, long p1, long p2) throws ServerArchipelException;
	Object loadProductSizeFMDefined(FinishingMethod p0, long p1, long p2, long p3) throws ServerArchipelException;
}
