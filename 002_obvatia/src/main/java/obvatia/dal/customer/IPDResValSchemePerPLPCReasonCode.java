/*
 * Declares the persistence calls for ResValSchemePerPLPCReasonCode rows and adds two lookups keyed
 * on a plpc id: the scheme for one plpc and reason code, or every row of one plpc.
 */
package obvatia.dal.customer;

import java.util.ArrayList;
import obvatia.bl.customer.ResValSchemePerPLPCReasonCode;
import obvatia.bl.customer.ResidualValueScheme;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDResValSchemePerPLPCReasonCode extends IPersistenceDelegate<ResValSchemePerPLPCReasonCode> {

	ResidualValueScheme getResidualValSchemeForPLPCReasonCode(long plpcID, long reasonCodeID) throws ServerArchipelException;
	ArrayList loadAllResValSchemePerPLPCReasonCodes(long plpcID) throws ServerArchipelException;
}
