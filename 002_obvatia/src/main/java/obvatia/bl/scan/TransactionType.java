/*
 * A transaction type holding only its PersistentObject ID. UniqueItem.makeScan takes such a type
 * as a plain ID.
 */
package obvatia.bl.scan;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class TransactionType extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public TransactionType() {
	}

	public TransactionType(long id) {
		super(id);
	}
}
