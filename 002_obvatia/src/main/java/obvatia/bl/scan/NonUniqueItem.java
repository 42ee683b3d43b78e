/*
 * An issue of a non-unique item to a wearer inventory line: issue date, reason code and sequence
 * number. Every field has only a getter and neither constructor sets any, so an object built here
 * keeps null references and sequence number 0.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;
import obvatia.bl.garment.ReasonCode;
import obvatia.bl.garment.WearerInventory;

import java.io.Serializable;
import java.sql.Date;

public class NonUniqueItem extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private Date issueDate;
	private ReasonCode reasonCode;
	private int sequenceNumber;
	private WearerInventory wearerInventory;

	public NonUniqueItem() {
	}

	public NonUniqueItem(long id) {
		super(id);
	}

	public Date getIssueDate() {
		return issueDate;
	}

	public ReasonCode getReasonCode() {
		return reasonCode;
	}

	public int getSequenceNumber() {
		return sequenceNumber;
	}

	public WearerInventory getWearerInventory() {
		return wearerInventory;
	}
}
