/*
 * Persistent record pairing a code and a description with a raw list of default inventories; all
 * members are plain accessors.
 */
package obvatia.bl.garment;

import obvatia.bl.PersistentObject;

import java.io.Serializable;
import java.util.ArrayList;

public class WearerFunction extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private String code;
	/**
	 * Raw ArrayList, so the element type is not checked; the getter hands back the same list the
	 * setter stored, and changes made through it show here.
	 */
	private ArrayList defaultInventories;
	private String description;

	public WearerFunction() {
	}

	public WearerFunction(long id) {
		super(id);
	}

	public String getCode() {
		return code;
	}

	public ArrayList getDefaultInventories() {
		return defaultInventories;
	}

	public String getDescription() {
		return description;
	}

	public void setDefaultInventories(ArrayList defaultInventories) {
		this.defaultInventories = defaultInventories;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public void setDescription(String description) {
		this.description = description;
	}
}
