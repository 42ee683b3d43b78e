/*
 * One scan of a unique item: the item, the transaction type ID, the user session and the time,
 * with an optional route and reason code. ScanMgr.processMultiRead stores one per approved
 * multi-read code, with transaction type -1 when the workstation has none. It replaces the
 * timestamp with the INSCANDATE parameter when the screen gives one.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.delivery.Route;
import obvatia.bl.garment.ReasonCode;

import obvatia.bl.session.UserSession;

import java.io.Serializable;
import java.sql.Timestamp;

public class Scan extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private ReasonCode reasonCode;
	private Route route;
	private UniqueItem uniqueItem;
	/**
	 * Kept as a bare ID rather than a TransactionType reference; ScanMgr writes -1 here when there
	 * is no type.
	 */
	private long transactionTypeID;
	private UserSession userSession;
	/**
	 * A java.sql.Timestamp, so it keeps sub-second precision, unlike the Date fields of the other
	 * classes here.
	 */
	private Timestamp scanTimestamp;

	public Scan() {
	}

	public Scan(long id) {
		super(id);
	}

	public void setReasonCode(ReasonCode reasonCode) {
		this.reasonCode = reasonCode;
	}

	public void setRoute(Route route) {
		this.route = route;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public Route getRoute() {
		return route;
	}

	public UniqueItem getUniqueItem() {
		return uniqueItem;
	}

	public void setUniqueItem(UniqueItem uniqueItem) {
		this.uniqueItem = uniqueItem;
	}

	public long getTransactionTypeID() {
		return transactionTypeID;
	}

	public void setTransactionTypeID(long transactionTypeID) {
		this.transactionTypeID = transactionTypeID;
	}

	public UserSession getUserSession() {
		return userSession;
	}

	public void setUserSession(UserSession userSession) {
		this.userSession = userSession;
	}

	public Timestamp getScanTimestamp() {
		return scanTimestamp;
	}

	public void setScanTimestamp(Timestamp scanTimestamp) {
		this.scanTimestamp = scanTimestamp;
	}
}
