/*
 * Fetches a job's log lines through the data layer and writes them to a text file in the log
 * folder. It reports the line count to the progress listener and returns the file together with
 * its lines.
 */
package obvatia.bl.applicationaccess;

import obvatia.dal.applicationaccess.IPDAbsLogProcessJob;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ProxyCallbackProgressListener;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;

import org.springframework.stereotype.Service;

/**
 * The lines of a process log job (of one part, or of all parts when the part id is -1), written into a text file in
 * the log folder for the client to show and save.
 */
@Service
public class ViewProcessLog {

	private transient IPDAbsLogProcessJob pdAbsLogProcessJob;

	/**
	 * Writes the lines of the process log job (of one part, or of all parts when the part id is -1) into a text file
	 * in the log folder; the file goes to the client with its lines (ProcessLogFile).
	 */
	public File viewProcessLog(ProxyCallbackProgressListener progress, long absLogProcessJobID, long absLogProcessJobPartID) throws ServerArchipelException {
		ArrayList<String> lines = pdAbsLogProcessJob.getAbsLogProcessJobLines(absLogProcessJobID, absLogProcessJobPartID);
		// The file is named by job id only, so job 42 always gives AbsLogProcessJob_42.txt
		// whatever the part id. A later call for another part of the same job overwrites that
		// file.
		File file = new File(ABSFolders.getInstance().getLogFolder(), "AbsLogProcessJob_" + absLogProcessJobID + ".txt");
		try {
			file.getParentFile().mkdirs();
			// Writes each list entry as one UTF-8 line with the platform line separator,
			// truncating any existing file; an empty list gives an empty file. On failure the
			// IOException text is wrapped into the thrown server exception, and no progress
			// message is set.
			Files.write(file.toPath(), lines);
		} catch (IOException e) {
			throw new ServerArchipelException("Cannot write the log file " + file, e.toString());
		}
		progress.setMessage(lines.size() + " lines written to " + file.getName());
		return new ProcessLogFile(file, lines);
	}
}
