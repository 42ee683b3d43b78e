/*
 * Holds garment counts for one ordering check and answers whether more can be ordered. Each count
 * except the substitutes comes in a charged and a free variant: maximum, in circulation, marked
 * for replacement, and the Wo counts with and without replacement. Callers fill the counts through
 * the setters and then call canBeOrdered, whose flag picks which set of counts enters the sum, so
 * the two sets never mix. Every count starts at 0, so a count that was never set adds nothing to
 * the sum.
 */
package obvatia.bl.garment;

import java.io.Serializable;

public class QuantityOrderedDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private int quantityCirc;
	private int quantityCircFree;
	private int quantityMarkedForReplacement;
	private int quantityMarkedForReplacementFree;
	private int quantityMax;
	private int quantityMaxFree;
	/**
	 * Has no free variant, so it only enters the charged sum in canBeOrdered.
	 */
	private int quantitySubstitute;
	private int quantityWoNoReplacement;
	private int quantityWoNoReplacementFree;
	private int quantityWoReplacement;
	private int quantityWoReplacementFree;

	/**
	 * Whether garments are still to be ordered (of the free-of-charge ones with flag): the maximum less those in
	 * circulation and those on order (with or without replacement), plus those marked for replacement, and plus the
	 * substitutes of the charged ones, is above 0.
	 */
	public boolean canBeOrdered(boolean flag) {
		// Free side, example: maxFree 5, circFree 3, woNoReplacementFree 1,
		// markedForReplacementFree 2, woReplacementFree 2 gives 5 - 3 - 1 + 2 - 2 = 1, so true; a
		// sum of exactly 0 gives false.
		if (flag)
			return quantityMaxFree - quantityCircFree - quantityWoNoReplacementFree + quantityMarkedForReplacementFree - quantityWoReplacementFree > 0;
		// Charged side, example: max 4, circ 4, substitute 0, woNoReplacement 0,
		// markedForReplacement 1, woReplacement 1 gives 0, so false. The sums use int arithmetic,
		// so counts near Integer.MAX_VALUE would wrap and flip the sign of the result.
		return quantityMax - quantityCirc + quantitySubstitute - quantityWoNoReplacement + quantityMarkedForReplacement - quantityWoReplacement > 0;
	}

	public int getQuantityCirc() {
		return quantityCirc;
	}

	public int getQuantityCircFree() {
		return quantityCircFree;
	}

	public int getQuantityMarkedForReplacement() {
		return quantityMarkedForReplacement;
	}

	public int getQuantityMarkedForReplacementFree() {
		return quantityMarkedForReplacementFree;
	}

	public int getQuantityMax() {
		return quantityMax;
	}

	public int getQuantityMaxFree() {
		return quantityMaxFree;
	}

	public int getQuantitySubstitute() {
		return quantitySubstitute;
	}

	public int getQuantityWoNoReplacement() {
		return quantityWoNoReplacement;
	}

	public int getQuantityWoNoReplacementFree() {
		return quantityWoNoReplacementFree;
	}

	public int getQuantityWoReplacement() {
		return quantityWoReplacement;
	}

	public int getQuantityWoReplacementFree() {
		return quantityWoReplacementFree;
	}

	public void setQuantityCirc(int quantityCirc) {
		this.quantityCirc = quantityCirc;
	}

	public void setQuantityMarkedForReplacement(int quantityMarkedForReplacement) {
		this.quantityMarkedForReplacement = quantityMarkedForReplacement;
	}

	public void setQuantityMarkedForReplacementFree(int quantityMarkedForReplacementFree) {
		this.quantityMarkedForReplacementFree = quantityMarkedForReplacementFree;
	}

	public void setQuantityMax(int quantityMax) {
		this.quantityMax = quantityMax;
	}

	public void setQuantityMaxFree(int quantityMaxFree) {
		this.quantityMaxFree = quantityMaxFree;
	}

	public void setQuantitySubstitute(int quantitySubstitute) {
		this.quantitySubstitute = quantitySubstitute;
	}

	public void setQuantityWoNoReplacement(int quantityWoNoReplacement) {
		this.quantityWoNoReplacement = quantityWoNoReplacement;
	}

	public void setQuantityWoReplacement(int quantityWoReplacement) {
		this.quantityWoReplacement = quantityWoReplacement;
	}

	public void setQuantityCircFree(int quantityCircFree) {
		this.quantityCircFree = quantityCircFree;
	}

	public void setQuantityWoNoReplacementFree(int quantityWoNoReplacementFree) {
		this.quantityWoNoReplacementFree = quantityWoNoReplacementFree;
	}

	public void setQuantityWoReplacementFree(int quantityWoReplacementFree) {
		this.quantityWoReplacementFree = quantityWoReplacementFree;
	}
}
