package obvatia.bl.product;

import java.io.Serializable;
import obvatia.bl.DescriptionObject;
import obvatia.bl.PersistentObject;
import obvatia.bl.customer.Language;

public class WeighingCategory extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean active;
	private Activity activity;
	private String code;
	private String description;
	private String legacyWeighingCategoryCode;
	private long processBU_ID;
	private RegistrationUnit registrationUnit;
	private String strDescription;
	private int weightingUse;

	public WeighingCategory(long id) {
		super(id);
	}

	public WeighingCategory() {
	}

	public void addDescription(DescriptionObject descriptionObject) {
		throw new UnsupportedOperationException("WeighingCategory.addDescription");
	}

	public Activity getActivity() {
		return activity;
	}

	public String getCode() {
		return code;
	}

	public DescriptionObject getDescription(Language currentLanguage) {
		throw new UnsupportedOperationException("WeighingCategory.getDescription");
	}

	public long getProcessBU_ID() {
		return processBU_ID;
	}

	public RegistrationUnit getRegistrationUnit() {
		return registrationUnit;
	}

	public String getStrDescription() {
		return strDescription;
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

	public void setCode(String code) {
		this.code = code;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setLegacyWeighingCategoryCode(String legacyWeighingCategoryCode) {
		this.legacyWeighingCategoryCode = legacyWeighingCategoryCode;
	}

}
