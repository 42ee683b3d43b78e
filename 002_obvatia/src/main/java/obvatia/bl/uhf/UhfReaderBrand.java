/*
 * Holds the vendor number that identifies a reader brand, which UhfReaderModel points to; the id
 * constructor only sets the id and leaves brandNumber at zero.
 */
package obvatia.bl.uhf;

import java.io.Serializable;

import obvatia.bl.PersistentObject;

/** A brand of UHF reader, known by its LLRP vendor number. */
public class UhfReaderBrand extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private long brandNumber;

	public UhfReaderBrand() {
	}

	public UhfReaderBrand(long id) {
		setID(id);
	}

	public long getBrandNumber() {
		return brandNumber;
	}

	public void setBrandNumber(long brandNumber) {
		this.brandNumber = brandNumber;
	}

}
