package obvatia.dal.customer;

import obvatia.bl.customer.SurveyScore;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/** The scores a customer got on the questions of its surveys (SURVEYSCORE). */
@Repository
public class PDSurveyScore extends PersistenceDelegate<SurveyScore> implements IPDSurveyScore {

	public PDSurveyScore() {
		CREATE = "insert into SURVEYSCORE (SURVEYSCORE_ID, CUSTOMER_ID, SURVEYTYPEQUESTION_ID, SURVEYDATE, SCORE, RANDOMSURVEYCONTACTPERSON, REMARK, SYSTEMUSER_ID, TIMESTAMP)"
				+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?)";
	}

	@Override
	public long create(PreparedStatement stmt, SurveyScore score, long sysUserID) throws Exception {
		long id = getTableNextID("SURVEYSCORE");
		stmt.setLong(1, id);
		stmt.setLong(2, score.getCustomer().getID());
		stmt.setLong(3, score.getSurveyTypeQuestion().getID());
		stmt.setDate(4, score.getSurveyDate());
		stmt.setInt(5, score.getScore());
		stmt.setString(6, score.getRandomSurveyContactPerson());
		stmt.setString(7, score.getRemark());
		stmt.setLong(8, sysUserID);
		stmt.setTimestamp(9, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, SurveyScore score, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDSurveyScore.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SurveyScore score) throws Exception {
		throw new UnsupportedOperationException("PDSurveyScore.loadInfo");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDSurveyScore.getCollection");
	}

	public ArrayList getAllSurveyScores(Date date, long custID, long surveyTypeID, long contactPersonID, boolean hasSurveyContactPers, String surveyContactPers) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDSurveyScore.getAllSurveyScores");
	}

	public ArrayList getRandomSurveyContactPerson(long custID) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDSurveyScore.getRandomSurveyContactPerson");
	}
}
