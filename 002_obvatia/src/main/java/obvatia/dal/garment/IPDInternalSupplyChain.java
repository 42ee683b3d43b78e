/*
 * Data access for internal supply chains, adding a delete keyed on stock room, stock definition
 * per item and grade category, and a bulk update of a list.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.InternalSupplyChain;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

public interface IPDInternalSupplyChain extends IPersistenceDelegate<InternalSupplyChain> {

	void deleteInternalSupplyChains(long stockRoomID, long stockDefinitionPerItemID, int gradeCategory) throws ServerArchipelException;

	void updateInternalSupplyChains(ArrayList iscList) throws ServerArchipelException;
}
