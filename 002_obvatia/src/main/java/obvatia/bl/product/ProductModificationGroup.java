/*
 * A ModificationGroup with a free-text code and a sequence number added; both are stored as given,
 * with no check.
 */
package obvatia.bl.product;

import java.io.Serializable;

public class ProductModificationGroup extends ModificationGroup implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	/**
	 * A short, so it holds -32768 to 32767 and reads 0 until set.
	 */
	private short sequenceNumber;

	public ProductModificationGroup(long id) {
		super(id);
	}

	public ProductModificationGroup() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public short getSequenceNumber() {
		return sequenceNumber;
	}

	public void setSequenceNumber(short sequenceNumber) {
		this.sequenceNumber = sequenceNumber;
	}

}
