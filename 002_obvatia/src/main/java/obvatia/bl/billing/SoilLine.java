/*
 * Holds the quantities shared by soil count lines and soil ticket lines for one product and size.
 * These are entered quantities (abused, loss, heavy soil, clean return, counted), their typed
 * counterparts and a set of count* fields. checkUpdate tells from a few of them whether the line
 * holds any entry. All fields are plain ints that start at 0 and are set and read without range
 * checks.
 */
package obvatia.bl.billing;

import obvatia.bl.PersistentObject;
import obvatia.bl.product.Product;
import obvatia.bl.product.SizeDefinition;

public class SoilLine extends PersistentObject {

	/**
	 * abused, cleanReturn, heavySoil and loss are among the quantities checkUpdate tests directly.
	 * Any non-zero value, negative included, marks the line as changed.
	 */
	private int abused;
	private int abusedTyped;
	private int cleanReturn;
	/**
	 * The count* fields are only stored and returned. checkUpdate does not look at them, so a line
	 * whose only non-zero values are count* fields counts as unchanged.
	 */
	private int countAbused;
	private int countCleanReturn;
	private int countConverted;
	private int countCustomer;
	private int countHeavySoil;
	private int countKeyPad;
	private int countLightFrame;
	private int countLoss;
	private int countRejected;
	private int countShortage;
	/**
	 * counted uses -999 for no count entered. checkUpdate treats -999 and 0 alike.
	 */
	private int counted;
	/**
	 * abusedTyped, countedTyped and lossTyped are not tested by checkUpdate. rejectedTyped,
	 * shortageTyped and customerTyped are.
	 */
	private int countedTyped;
	private int customerTyped;
	private int heavySoil;
	private int loss;
	private int lossTyped;
	/**
	 * product and sizeDefinition name what the line counts. Both stay null until set.
	 */
	private Product product;
	private int rejectedTyped;
	private int shortageTyped;
	private SizeDefinition sizeDefinition;
	private boolean specialVal;

	/**
	 * A line made without an id gets -1 as its id.
	 */
	public SoilLine() {
		this(-1L);
	}

	public SoilLine(long id) {
		super(id);
	}

	public int getAbused() {
		return abused;
	}

	public void setAbused(int abused) {
		this.abused = abused;
	}

	public int getAbusedTyped() {
		return abusedTyped;
	}

	public void setAbusedTyped(int abusedTyped) {
		this.abusedTyped = abusedTyped;
	}

	public int getCleanReturn() {
		return cleanReturn;
	}

	public void setCleanReturn(int cleanReturn) {
		this.cleanReturn = cleanReturn;
	}

	public int getCountAbused() {
		return countAbused;
	}

	public void setCountAbused(int countAbused) {
		this.countAbused = countAbused;
	}

	public int getCountCleanReturn() {
		return countCleanReturn;
	}

	public void setCountCleanReturn(int countCleanReturn) {
		this.countCleanReturn = countCleanReturn;
	}

	public int getCountConverted() {
		return countConverted;
	}

	public void setCountConverted(int countConverted) {
		this.countConverted = countConverted;
	}

	public int getCountCustomer() {
		return countCustomer;
	}

	public int getCountHeavySoil() {
		return countHeavySoil;
	}

	public void setCountHeavySoil(int countHeavySoil) {
		this.countHeavySoil = countHeavySoil;
	}

	public int getCountKeyPad() {
		return countKeyPad;
	}

	public void setCountKeyPad(int countKeyPad) {
		this.countKeyPad = countKeyPad;
	}

	public int getCountLightFrame() {
		return countLightFrame;
	}

	public void setCountLightFrame(int countLightFrame) {
		this.countLightFrame = countLightFrame;
	}

	public int getCountLoss() {
		return countLoss;
	}

	public void setCountLoss(int countLoss) {
		this.countLoss = countLoss;
	}

	public int getCountRejected() {
		return countRejected;
	}

	public int getCountShortage() {
		return countShortage;
	}

	public int getCounted() {
		return counted;
	}

	public void setCounted(int counted) {
		this.counted = counted;
	}

	public int getCountedTyped() {
		return countedTyped;
	}

	public void setCountedTyped(int countedTyped) {
		this.countedTyped = countedTyped;
	}

	public int getCustomerTyped() {
		return customerTyped;
	}

	public void setCustomerTyped(int customerTyped) {
		this.customerTyped = customerTyped;
	}

	public int getHeavySoil() {
		return heavySoil;
	}

	public void setHeavySoil(int heavySoil) {
		this.heavySoil = heavySoil;
	}

	public int getLoss() {
		return loss;
	}

	public void setLoss(int loss) {
		this.loss = loss;
	}

	public int getLossTyped() {
		return lossTyped;
	}

	public void setLossTyped(int lossTyped) {
		this.lossTyped = lossTyped;
	}

	public Product getProduct() {
		return product;
	}

	public void setProduct(Product product) {
		this.product = product;
	}

	public int getRejectedTyped() {
		return rejectedTyped;
	}

	public void setRejectedTyped(int rejectedTyped) {
		this.rejectedTyped = rejectedTyped;
	}

	public int getShortageTyped() {
		return shortageTyped;
	}

	public void setShortageTyped(int shortageTyped) {
		this.shortageTyped = shortageTyped;
	}

	public SizeDefinition getSizeDefinition() {
		return sizeDefinition;
	}

	public void setSizeDefinition(SizeDefinition sizeDefinition) {
		this.sizeDefinition = sizeDefinition;
	}

	public boolean isSpecialVal() {
		return specialVal;
	}

	public void setCountCustomer(int countCustomer) {
		this.countCustomer = countCustomer;
	}

	public void setCountRejected(int countRejected) {
		this.countRejected = countRejected;
	}

	public void setCountShortage(int countShortage) {
		this.countShortage = countShortage;
	}

	/**
	 * Whether anything was entered on the line since it was loaded: a count (-999 is none), an
	 * abused, loss, heavy soil or clean return quantity, or a typed rejected, shortage or customer
	 * quantity; only such a line is saved again.
	 */
	public boolean checkUpdate() {
		// For example, counted -999 with everything else 0 gives false. counted 5 alone gives
		// true, and so does counted -999 with loss 2. counted 0 with shortageTyped 1 also gives
		// true, because the typed quantities are tested on their own.
		return (counted != -999 && counted != 0) || abused != 0 || loss != 0 || heavySoil != 0 || cleanReturn != 0 || rejectedTyped != 0
				|| shortageTyped != 0 || customerTyped != 0;
	}

	public void setSpecialVal(boolean specialVal) {
		this.specialVal = specialVal;
	}
}
