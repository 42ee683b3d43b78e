package obvatia.dal.customer;

import obvatia.exceptions.ServerArchipelException;

public interface IPDPredefinedContactNotes {

	void switchSequence(long pcn2ID, String sequenceNumber, String p2) throws ServerArchipelException;
	void switchSequence(long pcn2ID, String sequenceNumber, short p2) throws ServerArchipelException;
	void switchSequence(long pcn2ID, short sequenceNumber, String p2) throws ServerArchipelException;
}
