package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.bl.customer.StandardDeliveryLine;
import obvatia.bl.product.ProductFinishingMethod;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDProductFinishingMethod extends IPersistenceDelegate<ProductFinishingMethod> {

	boolean existsFinMethodSize(long p0, long p1) throws ServerArchipelException;
	ArrayList getAllProductFinishingMethods(long p0) throws ServerArchipelException;
	ArrayList<ProductFinishingMethod> getFinishingMethodsForWeb(long p0, long p1, long p2, long p3, long p4) throws ServerArchipelException;
	ArrayList loadAll(long p0) throws ServerArchipelException;
	ArrayList loadAll(long p0, boolean p1, boolean p2) throws ServerArchipelException;
	ArrayList<StandardDeliveryLine> loadAll(long p0, boolean p1, boolean p2, long p3, long p4) throws ServerArchipelException;
	void removeProductFinishingMethod(long p0, long p1) throws ServerArchipelException;
	void storeAll(long p0, ArrayList p1) throws ServerArchipelException;

	/**
	 * The special charges (SpecialCharge with its id) tied to the product and finishing method for
	 * the charge type; the charges per delivered piece only when asked for.
	 */
	ArrayList loadRelatedSpecialCharges(long productID, long finishingMethodID, int chargeType, boolean perDeliveredPiece) throws ServerArchipelException;
}
