/*
 * Holds one container of a packing note as a persistent record: its gross weight, its tare weight
 * and the weighing category it is weighed under, each set and read through a plain getter and
 * setter.
 */
package obvatia.bl.delivery;

import obvatia.bl.PersistentObject;
import obvatia.bl.PersistentObjectDesc;

import java.io.Serializable;

public class PackingNoteContainer extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Both weights are doubles that start at 0, and no relation between gross and tare is enforced
	 * here.
	 */
	private double grossWeight;
	private double tareWeight;
	private PersistentObjectDesc weighingCategory;

	public PackingNoteContainer() {
	}

	public PackingNoteContainer(long id) {
		super(id);
	}

	public double getGrossWeight() {
		return grossWeight;
	}

	public double getTareWeight() {
		return tareWeight;
	}

	public PersistentObjectDesc getWeighingCategory() {
		return weighingCategory;
	}

	public void setGrossWeight(double grossWeight) {
		this.grossWeight = grossWeight;
	}

	public void setTareWeight(double tareWeight) {
		this.tareWeight = tareWeight;
	}

	public void setWeighingCategory(PersistentObjectDesc weighingCategory) {
		this.weighingCategory = weighingCategory;
	}
}
