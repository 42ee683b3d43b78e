/*
 * Persistence contract for reason codes. It adds the default reasons for labeling and for SDO
 * push, each as a long, plus web reason codes per language filtered by sales or replacement. It
 * also adds a code with its description and the codes for moving to employment.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.ReasonCode;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

public interface IPDReasonCode extends IPersistenceDelegate<ReasonCode> {

	long getDefaultReasonForLabeling() throws ServerArchipelException;

	long getDefaultReasonForSDOPush() throws ServerArchipelException;

	ArrayList<ReasonCode> getGarmReasonCodesForWEB(long languageID, boolean sales, boolean replacement) throws ServerArchipelException;

	ReasonCode getReasonCodeAndDesc(long id) throws ServerArchipelException;

	ArrayList<ReasonCode> getReasonCodesForWebMoveToEmployment(long langID) throws ServerArchipelException;
}
