/*
 * Adds only the two constructors to PersistentObjectDesc, which supplies the texts per language;
 * the long constructor passes the segment's ID up.
 */
package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.PersistentObjectDesc;

/** A turnover segment of the management information system interface, which customers are classed in. */
public class MISTurnoverSegment extends PersistentObjectDesc implements Serializable {

	private static final long serialVersionUID = 1L;

	public MISTurnoverSegment(long id) {
		super(id);
	}

	public MISTurnoverSegment() {
	}
}
