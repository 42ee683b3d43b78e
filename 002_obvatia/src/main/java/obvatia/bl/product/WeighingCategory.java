/*
 * Described persistent weighing category that links an Activity and a RegistrationUnit. It also
 * holds an active flag, a weightingUse code and the id of a process business unit.
 */
package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.PersistentObjectDesc;

public class WeighingCategory extends PersistentObjectDesc implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Defaults to false.
	 */
	private boolean active;
	private Activity activity;
	private String description;
	private String legacyWeighingCategoryCode;
	/**
	 * Stored as a bare long id rather than a BusinessUnit reference, and it reads 0 when not set.
	 */
	private long processBU_ID;
	private RegistrationUnit registrationUnit;
	/**
	 * Int code with no range check; it defaults to 0.
	 */
	private int weightingUse;

	public WeighingCategory(long id) {
		super(id);
	}

	public WeighingCategory() {
	}

	public Activity getActivity() {
		return activity;
	}

	public long getProcessBU_ID() {
		return processBU_ID;
	}

	public RegistrationUnit getRegistrationUnit() {
		return registrationUnit;
	}

	public int getWeightingUse() {
		return weightingUse;
	}

	public boolean isActive() {
		return active;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setLegacyWeighingCategoryCode(String legacyWeighingCategoryCode) {
		this.legacyWeighingCategoryCode = legacyWeighingCategoryCode;
	}

	public void setProcessBU_ID(long processBU_ID) {
		this.processBU_ID = processBU_ID;
	}

	public void setRegistrationUnit(RegistrationUnit registrationUnit) {
		this.registrationUnit = registrationUnit;
	}

	public void setWeightingUse(int weightingUse) {
		this.weightingUse = weightingUse;
	}
}
