/*
 * Declares persistence for MRPCode without the generic delegate: create returning a long id,
 * store, remove by id, criteria queries, and existence checks on the code itself and on products
 * that use it.
 */
package obvatia.dal.product;

import java.util.ArrayList;
import obvatia.bl.product.MRPCode;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

public interface IPDMRPCode {

	long create(MRPCode obj) throws ServerArchipelException;
	boolean existsMRPCode(MRPCode code) throws ServerArchipelException;
	boolean existsProductsHavingThisMRPCode(long MRPCodeID, boolean checkForActive) throws ServerArchipelException;
	ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException;
	ArrayList getExtendedDTOMRPCode(long id) throws ServerArchipelException;
	void remove(long poID) throws ServerArchipelException;
	void store(MRPCode obj) throws ServerArchipelException;
}
