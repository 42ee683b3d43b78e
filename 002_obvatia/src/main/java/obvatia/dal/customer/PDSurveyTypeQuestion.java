/*
 * Looks up the id of a survey type's question by survey type and question number. The generic
 * create, store, load and collection operations all throw UnsupportedOperationException, so
 * getSurveyTypeQuestionForStockTake is the only way this class reads the table.
 */
package obvatia.dal.customer;

import obvatia.bl.customer.SurveyTypeQuestion;
import obvatia.dal.DbUtils;
import obvatia.dal.PersistenceDelegate;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.util.SelectionCriteria;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;

import org.springframework.stereotype.Repository;

/** The questions of a survey type, by number (SURVEYTYPEQUESTION). */
@Repository
public class PDSurveyTypeQuestion extends PersistenceDelegate<SurveyTypeQuestion> implements IPDSurveyTypeQuestion {

	@Override
	public long create(PreparedStatement stmt, SurveyTypeQuestion question, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDSurveyTypeQuestion.create");
	}

	@Override
	public void store(PreparedStatement stmt, SurveyTypeQuestion question, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDSurveyTypeQuestion.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, SurveyTypeQuestion question) throws Exception {
		throw new UnsupportedOperationException("PDSurveyTypeQuestion.loadInfo");
	}

	@Override
	public ArrayList getCollection(SelectionCriteria sc) throws ServerArchipelException {
		throw new UnsupportedOperationException("PDSurveyTypeQuestion.getCollection");
	}

	/** The question with this number of the survey type that a stock take is scored on, or null. */
	public SurveyTypeQuestion getSurveyTypeQuestionForStockTake(long surveyTypeID, int questionNumber) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			// Only the id column is selected, so the returned SurveyTypeQuestion carries its id
			// alone and the caller must load anything else it needs.
			stmt = Transaction.getConnection().prepareStatement("select SURVEYTYPEQUESTION_ID from SURVEYTYPEQUESTION where SURVEYTYPE_ID = ? and QUESTIONNUMBER = ?");
			stmt.setLong(1, surveyTypeID);
			stmt.setInt(2, questionNumber);
			rs = stmt.executeQuery();
			// Only the first matching row is used; further rows with the same survey type and
			// number are ignored. No row gives null.
			return rs.next() ? new SurveyTypeQuestion(rs.getLong(1)) : null;
		} catch (SQLException e) {
			// ExceptionHandlerServer.handle decides whether the error goes further. If it returns,
			// the caller gets null, just as for a missing question.
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			// Closing in finally releases the statement on the found, not-found and error paths
			// alike.
			DbUtils.close(rs, stmt);
		}
	}
}
