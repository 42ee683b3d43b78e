/*
 * Persistence calls for SurveyTypeQuestion, with a lookup of one question by survey type id and
 * question number.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.SurveyTypeQuestion;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDSurveyTypeQuestion extends IPersistenceDelegate<SurveyTypeQuestion> {

	SurveyTypeQuestion getSurveyTypeQuestionForStockTake(long surveyTypeID, int questionNumber) throws ServerArchipelException;

}
