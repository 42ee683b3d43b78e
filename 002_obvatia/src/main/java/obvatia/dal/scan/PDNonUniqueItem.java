/*
 * Marks the unlabelled garments of given wearer inventory lines as charged for loss.
 * updateChargedForLoss feeds its two lists in turn to updateChargedForLossDecreaseInv, which runs
 * one NONUNIQUEITEM update per line on Transaction.getConnection(). Only the loss-charging methods
 * do anything; the generic create, store, load and collection calls all throw
 * UnsupportedOperationException.
 */
package obvatia.dal.scan;

import obvatia.bl.garment.WearerInventory;
import obvatia.bl.scan.NonUniqueItem;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/** The garments without a label on a wearer's inventory line (NONUNIQUEITEM) and whether their loss was charged. */
@Repository
public class PDNonUniqueItem extends PersistenceDelegate<NonUniqueItem> implements IPDNonUniqueItem {

	@Override
	public long create(PreparedStatement stmt, NonUniqueItem item, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDNonUniqueItem.create");
	}

	@Override
	public void store(PreparedStatement stmt, NonUniqueItem item, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDNonUniqueItem.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, NonUniqueItem item) throws Exception {
		throw new UnsupportedOperationException("PDNonUniqueItem.loadInfo");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDNonUniqueItem.getCollection");
	}

	/** The garments of the lost and of the replaced wearer inventory lines (either list may be null) are charged on lossDate. */
	public void updateChargedForLoss(ArrayList lossWearerInventories, ArrayList replacementWearerInventories, Date lossDate) throws ServerArchipelException {
		// The order of the two calls does not matter. A line present in both lists is flagged by
		// the first pass, and the second pass finds no row for it still at N, so its LOSSDATE
		// stays as first written.
		updateChargedForLossDecreaseInv(lossWearerInventories, lossDate);
		updateChargedForLossDecreaseInv(replacementWearerInventories, lossDate);
	}

	/** The garments of the wearer inventory lines (null: none) not charged yet are charged for their loss on lossDate. */
	public void updateChargedForLossDecreaseInv(ArrayList decreaseWearerInventories, Date lossDate) throws ServerArchipelException {
		if (decreaseWearerInventories == null) {
			return;
		}
		PreparedStatement stmt = null;
		try {
			// The CHARGEDFORLOSS = N condition makes the update repeatable: rows already at Y keep
			// their first loss date, and a line with no uncharged garments updates zero rows
			// without error.
			stmt = Transaction.getConnection().prepareStatement("update NONUNIQUEITEM set CHARGEDFORLOSS = ?, LOSSDATE = ? where WEARERINVENTORY_ID = ? and CHARGEDFORLOSS = ?");
			for (Object element : decreaseWearerInventories) {
				stmt.setString(1, "Y");
				stmt.setDate(2, lossDate);
				// Each element must be a WearerInventory; any other type fails the cast with a
				// ClassCastException, which the SQLException catch does not take.
				stmt.setLong(3, ((WearerInventory) element).getID());
				stmt.setString(4, "N");
				stmt.executeUpdate();
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(stmt);
		}
	}
}
