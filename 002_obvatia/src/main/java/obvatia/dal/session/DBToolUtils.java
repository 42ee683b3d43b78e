package obvatia.dal.session;

import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ABSFolders;
import obvatia.util.ABSUtil;

import java.io.File;
import java.util.Iterator;
import java.util.List;

public final class DBToolUtils {
	
	private DBToolUtils() {
	}
	
	public static long convertScriptNameToNumber(String scriptName) throws ServerArchipelException {
		String scriptNumber = null;
		long res = 0;
		boolean isUpdateScript = false;
		try {
			String[] parts = scriptName.split("_");
			String part2 = parts[1];
			isUpdateScript = parts[0].equals("Script");
			String[] subparts = part2.split("\\.");
			// If the part after the underscore has fewer than three dot-separated pieces, the
			// method returns -1 instead of throwing.
			if (subparts.length < 3) {
				return -1;
			}
			int no = Integer.parseInt(subparts[3]);
			scriptNumber = subparts[0] + subparts[1] + subparts[2] + ((no == 99) ? "999" : ABSUtil.LeftPad(subparts[3], 3, '0'));
			res = Long.parseLong(scriptNumber);
		} catch (Exception ex) {
			String str = "";
			if (isUpdateScript) {
				str = "Can not convert script " + scriptName + " to number.";
				ExceptionHandlerServer.addToLog(str, 3);
			}
			throw new ServerArchipelException(str);
		}
		return res;
	}

	public static void moveOldScripts(List<File> oldScripts)
			throws ServerArchipelException {
		if (oldScripts != null && oldScripts.size() > 0) {
			try {
				Iterator<File> itt = oldScripts.iterator();
				while (itt.hasNext()) {
					File oldScript = itt.next();
					// The completed-folder path is joined directly to the file name, with no
					// separator added here.
					File renameToScript = new File(ABSFolders
							.getInstance().getSQLScriptsCompletedFolder()
							+ oldScript.getName());
					// if oldScript already found in SQLScriptCompleted folder
					// we need to delete it first before rename old script in
					// there
					if (renameToScript.exists()) {
						boolean isFileRemoved = false;
						isFileRemoved = renameToScript.delete();
						if (!isFileRemoved) {
							throw new java.lang.Exception(
									"Error deleting file!"); //$NON-NLS-1$
						}
					}
					boolean isFileRenamed = false;
					isFileRenamed = oldScript.renameTo(renameToScript);
					if (!isFileRenamed) {
						throw new java.lang.Exception(
								"Error renaming file!"); //$NON-NLS-1$
					}
				}
			} catch (Exception e) {
				ExceptionHandlerServer.handleWithLogOnly(e, e
						.getMessage());

			}
		}
	}
	
	public static String convertScriptNumberToName(long scriptNumber, String version, String prefix) throws ServerArchipelException {
		String scriptName = prefix + version + ".";
		try {
			String scriptNoToString = String.valueOf(scriptNumber);
			// Only the low three digits are read. For example, 80102999 gives 999, so the name
			// ends in ".99".
			long no = Long.parseLong(scriptNoToString.substring(scriptNoToString.length() - 3));
			
			if (no < 100) {
				scriptName += ABSUtil.fill2chars(String.valueOf(no));
			} else if (no == 999) {
				scriptName += "99";
			} else {
				scriptName += String.valueOf(no);
			}
		} catch (Exception ex) {
			String str = "Can not convert script " + scriptNumber+ " to number.";
			ExceptionHandlerServer.addToLog(str, 3);
			throw new ServerArchipelException(str);			
		}
		return scriptName;
	}

	public static String getVersionMajorAndMinorFromScript(String script, String text) throws ServerArchipelException {
		int idx = script.indexOf(".");
		String major = script.substring("Script_".length(), idx);
		idx = script.indexOf(".", idx + 1);
		// This is a string comparison. "Script_08.01.02.5.sql" keeps three version parts,
		// "08.01.02", while "Script_07.01.5.sql" keeps two, "07.01".
		if (major.compareTo("07") > 0) {
			idx = script.indexOf(".", idx + 1);
		}
		if (idx < "Script_".length()) {
			throw new ServerArchipelException("Fail to find " + text + " script run into database.");
		}
		script = script.substring("Script_".length(), idx);
		return script;
	}

	public static boolean areMissingScriptsAux(long firstNo, long lastNo,
			String prefix, String sufix, String version, List<File> existingScripts, File sqlScriptsDir)
			throws ServerArchipelException {
		boolean ok = true;
		long i = firstNo + 1;
		String script = "";
		prefix += "_";
		// Each number strictly between firstNo and lastNo is checked, and ".99" names are skipped.
		// Membership relies on File.equals, so the existing paths must match the built path
		// exactly. Every gap is logged before false is returned.
		while (i < lastNo) {
			script = convertScriptNumberToName(i++, version, prefix) + sufix;
			if (script.endsWith(".99" + sufix)) continue;
			File scriptChk = new File(sqlScriptsDir + String.valueOf(File.separatorChar) + script);
			if ((existingScripts != null) && (existingScripts.contains(scriptChk))) continue;
			ExceptionHandlerServer.addToLog(script + " is missing.", 2);
			ok = false;
		}
		return ok;
	}
}
