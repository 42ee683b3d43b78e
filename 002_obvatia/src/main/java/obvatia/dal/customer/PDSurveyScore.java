/*
 * Stores survey scores one row at a time and reads them back through a query whose filters are
 * switched on by the given arguments, plus a list of distinct random contact person names per
 * customer. create fills the placeholders of the CREATE text set in the constructor, in its column
 * order. store, loadInfo and getCollection always throw UnsupportedOperationException, so scores
 * are only inserted here and read through getAllSurveyScores.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.Customer;
import obvatia.bl.customer.SurveyScore;
import obvatia.bl.customer.SurveyTypeQuestion;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.Date;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/** The scores a customer got on the questions of its surveys (SURVEYSCORE). */
@Repository
public class PDSurveyScore extends PersistenceDelegate<SurveyScore> implements IPDSurveyScore {

	public PDSurveyScore() {
		// The column order here fixes the parameter indexes used in create, so a change to one
		// needs the same change to the other.
		CREATE = "insert into SURVEYSCORE (SURVEYSCORE_ID, CUSTOMER_ID, SURVEYTYPEQUESTION_ID, SURVEYDATE, SCORE, RANDOMSURVEYCONTACTPERSON, REMARK, SYSTEMUSER_ID, TIMESTAMP)"
				+ " values (?, ?, ?, ?, ?, ?, ?, ?, ?)";
	}

	@Override
	public long create(PreparedStatement stmt, SurveyScore score, long sysUserID) throws Exception {
		// The key is drawn before the insert and returned, so the caller learns the ID of the new
		// row.
		long id = getTableNextID("SURVEYSCORE");
		stmt.setLong(1, id);
		stmt.setLong(2, score.getCustomer().getID());
		stmt.setLong(3, score.getSurveyTypeQuestion().getID());
		stmt.setDate(4, score.getSurveyDate());
		stmt.setInt(5, score.getScore());
		stmt.setString(6, score.getRandomSurveyContactPerson());
		stmt.setString(7, score.getRemark());
		stmt.setLong(8, sysUserID);
		// The timestamp is taken from the clock at insert time, not from the score object.
		stmt.setTimestamp(9, new Timestamp(System.currentTimeMillis()));
		stmt.executeUpdate();
		return id;
	}

	@Override
	public void store(PreparedStatement stmt, SurveyScore score, long sysUserID) throws Exception {
		// Scores cannot be updated or loaded one by one through this class; such calls fail at run
		// time.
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

	/**
	 * The scores of the customer (any where custID is 0 or less) on the date (any where it is null), on the questions
	 * of the survey type (any where it is 0 or less), with hasSurveyContactPers only those given by the survey contact
	 * person, of the survey types whose contact person for the customer is contactPersonID (any where it is 0 or less);
	 * by date and question number.
	 */
	public ArrayList getAllSurveyScores(Date date, long custID, long surveyTypeID, long contactPersonID, boolean hasSurveyContactPers, String surveyContactPers) throws ServerArchipelException {
		ArrayList<SurveyScore> scores = new ArrayList<SurveyScore>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			StringBuilder sql = new StringBuilder("select S.SURVEYSCORE_ID, S.CUSTOMER_ID, S.SURVEYTYPEQUESTION_ID, S.SURVEYDATE, S.SCORE, S.RANDOMSURVEYCONTACTPERSON,"
					+ " S.REMARK, S.SYSTEMUSER_ID, S.TIMESTAMP from SURVEYSCORE S, SURVEYTYPEQUESTION Q where Q.SURVEYTYPEQUESTION_ID = S.SURVEYTYPEQUESTION_ID");
			// Each condition appends its text and its value together, keeping values in
			// placeholder order; custID 5, a null date and surveyTypeID 3 give values [5, 3].
			ArrayList<Object> values = new ArrayList<Object>();
			if (custID > 0) {
				sql.append(" and S.CUSTOMER_ID = ?");
				values.add(custID);
			}
			if (date != null) {
				sql.append(" and S.SURVEYDATE = ?");
				values.add(date);
			}
			if (surveyTypeID > 0) {
				sql.append(" and Q.SURVEYTYPE_ID = ?");
				values.add(surveyTypeID);
			}
			if (contactPersonID > 0) {
				// A score is kept only if the customer has that survey type linked with this
				// contact person.
				sql.append(" and exists (select 1 from CUSTOMERSURVEYTYPE CST where CST.CUSTOMER_ID = S.CUSTOMER_ID and CST.SURVEYTYPE_ID = Q.SURVEYTYPE_ID"
						+ " and CST.CONTACTPERSON_ID = ?)");
				values.add(contactPersonID);
			}
			if (hasSurveyContactPers) {
				sql.append(" and S.RANDOMSURVEYCONTACTPERSON = ?");
				values.add(surveyContactPers);
			}
			stmt = prepare(sql.append(" order by S.SURVEYDATE, Q.QUESTIONNUMBER").toString(), values.toArray());
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Customer and question are built from their IDs only; none of their other fields
				// are loaded.
				SurveyScore score = new SurveyScore(rs.getLong(1));
				score.setCustomer(new Customer(rs.getLong(2)));
				score.setSurveyTypeQuestion(new SurveyTypeQuestion(rs.getLong(3)));
				score.setSurveyDate(rs.getDate(4));
				score.setScore(rs.getInt(5));
				score.setRandomSurveyContactPerson(rs.getString(6));
				score.setRemark(rs.getString(7));
				score.setSystemUserID(rs.getLong(8));
				score.setTimestamp(rs.getTimestamp(9));
				scores.add(score);
			}
		} catch (SQLException e) {
			// The scores read before the failure stay in the list that is returned if handle
			// returns normally.
			ExceptionHandlerServer.handle(e);
		} finally {
			// Runs on both paths, so the result set and statement are released even after an
			// error.
			DbUtils.close(rs, stmt);
		}
		return scores;
	}

	/** The names of the persons that answered the customer's surveys as its random survey contact person, each once, by name. */
	public ArrayList getRandomSurveyContactPerson(long custID) throws ServerArchipelException {
		// Rows without a name are left out, so each entry is a non-null name; custID is the only
		// bound value.
		return selectColumn("select distinct RANDOMSURVEYCONTACTPERSON from SURVEYSCORE where CUSTOMER_ID = ? and RANDOMSURVEYCONTACTPERSON is not null order by RANDOMSURVEYCONTACTPERSON", custID);
	}
}
