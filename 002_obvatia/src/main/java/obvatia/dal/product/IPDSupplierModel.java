/*
 * Declares supplier model queries by SelectionCriteria, two of them typed and one raw. It also
 * declares two checks on a supplier model id, for ordering terms and for price terms linked to its
 * supplier products.
 */
package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.bl.product.SupplierModel;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDSupplierModel {

	ArrayList<SupplierModel> dynamicGetCollection(SelectionCriteria sc) throws ServerArchipelException;
	ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException;
	ArrayList<SupplierModel> getSupplierModelCollectionForPurchaseOrderLine(SelectionCriteria condition) throws ServerArchipelException;
	boolean hasOrderingTermsLinkedToSupplierProducts(long supplierModelID) throws ServerArchipelException;
	boolean hasPriceTermsLinkedToSupplierProducts(long supplierModelID) throws ServerArchipelException;
}
