/*
 * Persistence calls for SurveyScore, with a filtered load of scores by date, customer, survey type
 * and contact person, and a contact person lookup for a customer.
 */
package obvatia.dal.customer;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.customer.SurveyScore;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDSurveyScore extends IPersistenceDelegate<SurveyScore> {

	ArrayList getAllSurveyScores(Date date, long custID, long surveyTypeID, long contactPersonID, boolean hasSurveyContactPers, String surveyContactPers) throws ServerArchipelException;
	ArrayList getRandomSurveyContactPerson(long custID) throws ServerArchipelException;
}
