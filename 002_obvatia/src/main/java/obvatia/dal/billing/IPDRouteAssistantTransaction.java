/*
 * Updates a route assistant transaction from one of three customer objects: a standard delivery
 * line, a product list entry or a rental quantity adjustment. The compiler picks the overload from
 * the argument's declared type.
 */
package obvatia.dal.billing;
import obvatia.exceptions.ServerArchipelException;
import obvatia.bl.customer.ProductListPerCustomer;
import obvatia.bl.customer.RentalQuantityAdjustment;
import obvatia.bl.customer.StandardDeliveryLine;


public interface IPDRouteAssistantTransaction {

	void updateRouteAssistantTransaction(long routeAssistantTransactionID, StandardDeliveryLine standardDeliveryLine) throws ServerArchipelException;

	void updateRouteAssistantTransaction(long routeAssistantTransactionID, ProductListPerCustomer productListPerCustomer) throws ServerArchipelException;

	void updateRouteAssistantTransaction(long routeAssistantTransactionID, RentalQuantityAdjustment rentalQuantityAdjustment) throws ServerArchipelException;

}
