package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.bl.product.SizeType;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDSizeType extends IPersistenceDelegate<SizeType> {

	String getSizeTypeCodeForProduct(long p0) throws ServerArchipelException;
	ArrayList loadAllSizeDefinitions(long p0, boolean p1, long p2) throws ServerArchipelException;
}
