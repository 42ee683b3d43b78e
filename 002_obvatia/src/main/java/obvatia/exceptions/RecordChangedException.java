/*
 * Checked server exception that keeps the POUpdateInfo it was built from and writes that record's
 * user id and timestamp into its message. A null argument fails with NullPointerException while
 * the message is built.
 */
package obvatia.exceptions;

import obvatia.bl.POUpdateInfo;

/**
 * A record was changed by someone else since it was read: carries who changed it and when.
 */
public class RecordChangedException extends ServerArchipelException {

	private static final long serialVersionUID = 1L;

	private final POUpdateInfo poUpdateInfo;

	public RecordChangedException(POUpdateInfo poUpdateInfo) {
		super("Record changed by user " + poUpdateInfo.getSystemUserID() + " at " + poUpdateInfo.getTimestamp());
		this.poUpdateInfo = poUpdateInfo;
	}

	public POUpdateInfo getPOUpdateInfo() {
		return poUpdateInfo;
	}
}
