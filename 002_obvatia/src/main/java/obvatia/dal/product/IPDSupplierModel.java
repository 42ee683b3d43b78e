package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.bl.product.SupplierModel;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDSupplierModel {

	ArrayList<SupplierModel> dynamicGetCollection(SelectionCriteria p0) throws ServerArchipelException;
	ArrayList getCollection(SelectionCriteria p0) throws ServerArchipelException;
	ArrayList<SupplierModel> getSupplierModelCollectionForPurchaseOrderLine(SelectionCriteria p0) throws ServerArchipelException;
	boolean hasOrderingTermsLinkedToSupplierProducts(long p0) throws ServerArchipelException;
	boolean hasPriceTermsLinkedToSupplierProducts(long p0) throws ServerArchipelException;
}
