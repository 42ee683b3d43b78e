package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.bl.product.Modification;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDModification extends IPersistenceDelegate<Modification> {

	boolean canChangeStockWithStandardSizeFlag(long p0, boolean p1) throws ServerArchipelException;
	ArrayList getModificationsByRepairType(long p0) throws ServerArchipelException;
	ArrayList getModificationsOfProduct(long p0, int p1, boolean p2, long p3) throws ServerArchipelException;
	boolean isModificationActive(long p0) throws ServerArchipelException;
}
