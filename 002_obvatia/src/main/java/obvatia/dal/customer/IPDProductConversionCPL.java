/*
 * Returns phase-out CPL rows for one plpdpID as a raw ArrayList.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.exceptions.ServerArchipelException;

public interface IPDProductConversionCPL {

	ArrayList getPhaseOutCPLForDIP(long plpdpID) throws ServerArchipelException;
}
