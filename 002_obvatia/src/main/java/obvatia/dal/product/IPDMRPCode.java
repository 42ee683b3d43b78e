package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.bl.product.MRPCode;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDMRPCode {

	long create(MRPCode p0) throws ServerArchipelException;
	boolean existsMRPCode(MRPCode p0) throws ServerArchipelException;
	boolean existsProductsHavingThisMRPCode(long p0, boolean p1) throws ServerArchipelException;
	ArrayList getCollection(SelectionCriteria p0) throws ServerArchipelException;
	ArrayList getExtendedDTOMRPCode(long p0) throws ServerArchipelException;
	void remove(long p0) throws ServerArchipelException;
	void store(MRPCode p0) throws ServerArchipelException;
}
