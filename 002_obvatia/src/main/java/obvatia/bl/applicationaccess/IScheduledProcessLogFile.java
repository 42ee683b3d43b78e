/*
 * A run writes its messages one line at a time through addMessageLinePlusNewLine and finishes the
 * log with end().
 */
package obvatia.bl.applicationaccess;

import obvatia.exceptions.ServerArchipelException;

/**
 * The log of a process run: message lines to a file and/or the database log, closed by end().
 */
public interface IScheduledProcessLogFile {

	void addMessageLinePlusNewLine(String msg) throws ServerArchipelException;

	void end() throws ServerArchipelException;
}
