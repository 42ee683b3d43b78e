/*
 * Declares non-unique item persistence, adding updates that mark items charged for loss on a loss
 * date: one with replacement inventories, one for inventory decreases.
 */
package obvatia.dal.scan;

import obvatia.bl.scan.NonUniqueItem;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Date;
import java.util.ArrayList;

public interface IPDNonUniqueItem extends IPersistenceDelegate<NonUniqueItem> {

	void updateChargedForLoss(ArrayList lossWearerInventories, ArrayList replacementWearerInventories, Date lossDate) throws ServerArchipelException;

	void updateChargedForLossDecreaseInv(ArrayList decreaseWearerInventories, Date lossDate) throws ServerArchipelException;
}
