package obvatia.bl.plant;

import obvatia.bl.PersistentObject;

import java.io.Serializable;

public class PlantDepartment extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	private boolean defaultDepartment;
	private Plant plant;

	public PlantDepartment() {
	}

	public PlantDepartment(long id) {
		setID(id);
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public boolean isDefault() {
		return defaultDepartment;
	}

	public void setDefault(boolean defaultDepartment) {
		this.defaultDepartment = defaultDepartment;
	}

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	public String toString() {
		return code;
	}
}
