package obvatia.dal.customer;

import obvatia.exceptions.ServerArchipelException;

public interface IPDPredefinedContactNotes {

	void switchSequence(long p0, String p1, String p2) throws ServerArchipelException;
	void switchSequence(long p0, String p1, short p2) throws ServerArchipelException;
	void switchSequence(long p0, short p1, String p2) throws ServerArchipelException;
}
