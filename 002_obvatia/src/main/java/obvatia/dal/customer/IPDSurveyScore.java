package obvatia.dal.customer;

import java.sql.Date;
import java.util.ArrayList;
import obvatia.bl.customer.SurveyScore;
import obvatia.dal.IPersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;

public interface IPDSurveyScore extends IPersistenceDelegate<SurveyScore> {

	ArrayList getAllSurveyScores(Date p0, long p1, long p2, long p3, boolean p4, String p5) throws ServerArchipelException;
	ArrayList getRandomSurveyContactPerson(long p0) throws ServerArchipelException;
}
