/*
 * Names a reader model by its number and links it to a UhfReaderBrand; the id constructor sets
 * only the id, so the brand stays null until setUhfBrand is called.
 */
package obvatia.bl.uhf;

import java.io.Serializable;

import obvatia.bl.PersistentObject;

/** A model of UHF reader and its brand. */
public class UhfReaderModel extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private int modelNumber;
	/**
	 * Holds the brand object, not the brand number; the number is read through
	 * getUhfBrand().getBrandNumber() once set.
	 */
	private UhfReaderBrand uhfBrand;

	public UhfReaderModel() {
	}

	public UhfReaderModel(long id) {
		setID(id);
	}

	public int getModelNumber() {
		return modelNumber;
	}

	public void setModelNumber(int modelNumber) {
		this.modelNumber = modelNumber;
	}

	public UhfReaderBrand getUhfBrand() {
		return uhfBrand;
	}

	public void setUhfBrand(UhfReaderBrand uhfBrand) {
		this.uhfBrand = uhfBrand;
	}

}
