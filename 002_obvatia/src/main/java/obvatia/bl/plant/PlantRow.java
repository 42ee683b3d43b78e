/*
 * Gives every kind of plant list row the same three values: a code, a description and the owning
 * plant. Each has a plain getter and setter with no checks, so rows of any kind can be handled
 * alike through this type.
 */
package obvatia.bl.plant;

import java.io.Serializable;

import obvatia.bl.PersistentObject;

/**
 * A row that a plant keeps in one of its lists (depots, service teams, companies, districts,
 * delivery note remarks, PDF exports): a code and a description, for its plant.
 */
public abstract class PlantRow extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	private String description;
	private Plant plant;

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

	public Plant getPlant() {
		return plant;
	}

	public void setPlant(Plant plant) {
		this.plant = plant;
	}

	/**
	 * Shows only the code, so a row without one returns null here.
	 */
	public String toString() {
		return code;
	}
}
