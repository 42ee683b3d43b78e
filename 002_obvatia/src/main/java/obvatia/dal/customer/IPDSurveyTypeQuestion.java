package obvatia.dal.customer;

import obvatia.bl.customer.SurveyTypeQuestion;
import obvatia.dal.IPersistenceDelegate;

public interface IPDSurveyTypeQuestion extends IPersistenceDelegate<SurveyTypeQuestion> {

}
