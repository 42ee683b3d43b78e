/*
 * Creates the timestamped log of a route-assistant upload: initPD reads the debug level, then
 * createLogFile builds the folder and file name and opens an RALogFile. It writes the title and,
 * at debug level 1 or above, the user who started the action. The open log goes back to the
 * caller, who writes to it and closes it.
 */
package obvatia.bl.billing;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import obvatia.bl.plant.Plant;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.HelperTools;

import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The route assistant's side of an upload from a PDA: the log file that the upload writes, one a
 * plant, PDA and start minute, in a folder named by the application under the log folder
 * (server.properties log.folder).
 */
@Service
@Scope("prototype")
public class RouteAssistantWebServices {

	private static final Logger logger = Logger.getLogger(RouteAssistantWebServices.class);

	/**
	 * Names go down to the minute, so two uploads of the same plant, PDA and action in one minute
	 * write to the same file, which RALogFile appends to.
	 */
	private final SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd'_'HH'h'mm");

	/** the plant's DEBUG_LEVEL: from 1 on, the log begins with who started the upload */
	private int debugLevel;

	/** Reads the settings that the upload's log depends on. */
	public void initPD() throws ServerArchipelException {
		debugLevel = AppServer.getIntSettingValue("DEBUG_LEVEL");
	}

	/**
	 * Opens the log of an upload: folder log.folder/application, file
	 * application_plant_pda_action_time.log; its first line is the title.
	 */
	public RALogFile createLogFile(Plant plant, String pdaNumber, String title, Session session, String application, String action) throws ServerArchipelException {
		String folder = application;
		// With an empty log folder, the application folder is relative to the working directory.
		if (ABSFolders.getInstance().getLogFolder().length() > 0) {
			folder = ABSFolders.getInstance().getLogFolder() + File.separatorChar + folder;
		}
		HelperTools.makeFolder(folder);
		// Spaces in the action become underscores so the action stays one part of the file name.
		String fileName = application + "_" + plant.getCode() + "_" + pdaNumber + "_" + action.replace(' ', '_') + "_"
				+ sdf.format(Calendar.getInstance().getTime()) + ".log";
		try {
			RALogFile log = new RALogFile(new File(folder, fileName).getPath());
			log.write(title, 1);
			if (debugLevel >= 1 && session != null && session.getSysUserProfile() != null) {
				log.write(action + " by " + session.getSysUserProfile().getName(), 2);
			}
			return log;
		} catch (IOException ex) {
			logger.error("Could not open the log " + fileName, ex);
			throw new ServerArchipelException(ex.getMessage());
		}
	}
}
