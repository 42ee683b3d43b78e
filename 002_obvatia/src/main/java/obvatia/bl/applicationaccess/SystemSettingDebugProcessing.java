/*
 * Copies the given map into key order, writes each setting as one text line and closes the writer,
 * whether the writes succeed or fail.
 */
package obvatia.bl.applicationaccess;

import java.io.BufferedWriter;
import java.io.IOException;
import java.util.Hashtable;
import java.util.TreeMap;

import org.springframework.stereotype.Service;

/**
 * Writes the system settings that hold for a plant into a file, one "NAME=value" line each, ordered by name.
 */
@Service
public class SystemSettingDebugProcessing {

	public void exportSystemSettingsPerPlant(BufferedWriter fileOutput, Hashtable<String, SystemSettingMin> systemSettingPerPlant) throws IOException {
		try {
			// Copying into a TreeMap orders entries by map key in case-sensitive String order, so
			// "B" comes before "a". The key, not getName, decides the order.
			for (SystemSettingMin setting : new TreeMap<String, SystemSettingMin>(systemSettingPerPlant).values()) {
				fileOutput.write(setting.getName() + "=" + (setting.getValue() != null ? setting.getValue() : ""));
				fileOutput.newLine();
			}
		} finally {
			// Closes the caller's writer even when a write fails, so the caller must not use it
			// after this call.
			fileOutput.close();
		}
	}
}
