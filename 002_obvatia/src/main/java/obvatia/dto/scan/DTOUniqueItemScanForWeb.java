/*
 * Built either empty, leaving every field 0 or null, or in full by the five-argument constructor.
 * Its fields are then read only through getters.
 */
package obvatia.dto.scan;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * One scan of a unique item as the web portal shows its history: when, which transaction type, the reason code's
 * description and the number of the route it was scanned for.
 */
public class DTOUniqueItemScanForWeb implements Serializable {

	private static final long serialVersionUID = 1L;

	private long scanID;
	/**
	 * Keeps the Timestamp reference passed in. java.sql.Timestamp is mutable, so changing that
	 * object later also changes this scan's time.
	 */
	private Timestamp scanTimestamp;
	private long transactionTypeID;
	/**
	 * reasonDescription is stored as given and may be null.
	 */
	private String reasonDescription;
	/**
	 * routeNumber is boxed and may be null, so unboxing it needs a null check first.
	 */
	private Integer routeNumber;

	public DTOUniqueItemScanForWeb() {
	}

	public DTOUniqueItemScanForWeb(long scanID, Timestamp scanTimestamp, long transactionTypeID, String reasonDescription, Integer routeNumber) {
		this.scanID = scanID;
		this.scanTimestamp = scanTimestamp;
		this.transactionTypeID = transactionTypeID;
		this.reasonDescription = reasonDescription;
		this.routeNumber = routeNumber;
	}

	public long getScanID() {
		return scanID;
	}

	public Timestamp getScanTimestamp() {
		return scanTimestamp;
	}

	public long getTransactionTypeID() {
		return transactionTypeID;
	}

	public String getReasonDescription() {
		return reasonDescription;
	}

	public Integer getRouteNumber() {
		return routeNumber;
	}
}
