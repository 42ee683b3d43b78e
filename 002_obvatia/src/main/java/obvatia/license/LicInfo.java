/*
 * Lazily built singleton that holds the licensed plants and looks up a module by plant and code.
 * getInstance builds the one instance under the class lock and only then checks for the licence
 * file. The plant list starts empty and nothing in this class adds to it.
 */
package obvatia.license;

import java.io.File;
import java.util.ArrayList;

import org.apache.log4j.Logger;

import obvatia.bl.Module;
import obvatia.bl.PlantInfo;
import obvatia.bl.ServerMgr;

/**
 * The licence of the installation: the plants and, for each, the modules it may use. It is read from
 * the licence file named by license.file in server.properties. This project ships no licence and has
 * no reader for the vendor's signed licence format, so a licence file present is refused as not
 * verifiable: without a licence no module is licensed.
 */
public final class LicInfo {

	private static final Logger log = Logger.getLogger(LicInfo.class);

	private static LicInfo instance;

	private final ArrayList<PlantInfo> plants = new ArrayList<PlantInfo>();

	private LicInfo() {
	}

	public static synchronized LicInfo getInstance() {
		if (instance == null) {
			instance = new LicInfo();
			// The file name comes from server.properties, with license.lic as the default; a
			// relative name is resolved against the working directory.
			String file = ServerMgr.readProperties().getProperty("license.file", "license.lic");
			if (new File(file).isFile()) {
				log.error("The licence file " + file + " cannot be verified; no module is licensed");
			}
		}
		return instance;
	}

	/** The licensed plants (PlantInfo). */
	public ArrayList<PlantInfo> getPlants() {
		// The live list is returned, not a copy, so what a caller adds is what getModule searches.
		return plants;
	}

	/** The licensed module of the plant (any plant when plantCode is null); null when not licensed. */
	public Module getModule(String plantCode, String moduleCode) {
		for (PlantInfo plant : plants) {
			if (plantCode == null || plantCode.equals(plant.getPlantCode())) {
				for (Module module : plant.getModuleList()) {
					// Plant codes must match exactly, while module codes match ignoring case; the
					// first match in list order wins.
					if (module.getCode().equalsIgnoreCase(moduleCode)) {
						return module;
					}
				}
			}
		}
		return null;
	}
}
