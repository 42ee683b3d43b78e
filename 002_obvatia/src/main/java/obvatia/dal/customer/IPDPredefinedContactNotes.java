/*
 * Switches sequence numbers of predefined contact notes. The overloads accept each number as a
 * String or a short, but none takes two shorts, so one of them must be converted.
 */
package obvatia.dal.customer;

import obvatia.exceptions.ServerArchipelException;

public interface IPDPredefinedContactNotes {

	void switchSequence(long pcn2ID, String sequenceNumber, String newSequenceNumber) throws ServerArchipelException;
	void switchSequence(long pcn2ID, String sequenceNumber, short newSequenceNumber) throws ServerArchipelException;
	void switchSequence(long pcn2ID, short sequenceNumber, String newSequenceNumber) throws ServerArchipelException;
}
