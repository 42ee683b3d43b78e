package obvatia.dal.product;

import java.util.ArrayList;
import java.util.List;
import obvatia.bl.garment.StockRoomSupplier;
import obvatia.bl.product.Supplier;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDSupplier extends IPersistenceDelegate<Supplier> {

	ArrayList<Supplier> getCollectionForCombo(SelectionCriteria p0) throws ServerArchipelException;
	List<Supplier> getExternalSuppliersWithLinkedSupplierProducts(long p0, long p1, long p2) throws ServerArchipelException;
	Supplier getInternalSupplierForStockroomCode(String p0) throws ServerArchipelException;
	ArrayList getSupplierAndCustomerForStockRoom(long p0, int p1) throws ServerArchipelException;
	StockRoomSupplier getSupplierForApparelCenter() throws ServerArchipelException;
	ArrayList<Supplier> getSupplierForCombo(long p0, boolean p1) throws ServerArchipelException;
}
