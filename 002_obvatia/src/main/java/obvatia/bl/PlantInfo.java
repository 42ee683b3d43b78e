/*
 * Pairs a licensed plant's code with its list of modules, both fixed at construction; getModule
 * reads the list the caller passed, so an index outside it throws IndexOutOfBoundsException.
 */
package obvatia.bl;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The licence of one plant: its code and its modules.
 */
public class PlantInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	private final String plantCode;
	private final ArrayList<Module> moduleList;

	public PlantInfo(String plantCode, ArrayList<Module> moduleList) {
		this.plantCode = plantCode;
		this.moduleList = moduleList;
	}

	public String getPlantCode() {
		return plantCode;
	}

	public ArrayList<Module> getModuleList() {
		return moduleList;
	}

	public Module getModule(int index) {
		return moduleList.get(index);
	}
}
