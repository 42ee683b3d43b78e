/*
 * Reads email settings for the server: getCollection turns selection criteria into a where clause
 * and its bind values, runs one select on EMAILSETTING and fills each EmailSetting through the
 * generic field mapping of the persistence base class.
 */
package obvatia.dal.applicationaccess;

import obvatia.bl.applicationaccess.EmailSetting;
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

/**
 * The mails that the server sends (EMAILSETTING): per plant and document type the sender, the recipients, the
 * subject and the body; the columns are named as the fields of EmailSetting.
 */
@Repository
public class PDEmailSetting extends PersistenceDelegate<EmailSetting> implements IPDEmailSetting {

	/** The settings whose columns (PLANT_ID, documentType) meet the criteria. */
	@Override
	public ArrayList<EmailSetting> getCollection(SelectionCriteria sc) throws ServerArchipelException {
		ArrayList<EmailSetting> emailSettings = new ArrayList<EmailSetting>();
		// A null where clause means the criteria restrict nothing, so the select then reads every
		// row and binds no variables.
		String where = getSQLWhere(sc);
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select " + getGenericTableFields(EmailSetting.class) + " from EMAILSETTING"
					+ (where != null ? " where " + where : "") + " order by EMAILSETTING_ID");
			// Binding only when there is a where clause keeps the bound values equal in number to
			// the placeholders in the statement.
			if (where != null) {
				doBindVariables(stmt, sc);
			}
			rs = stmt.executeQuery();
			while (rs.next()) {
				// Column 1 is taken as the row's ID and the generic read starts at column 2, so
				// the field list from getGenericTableFields has to begin with the ID column.
				EmailSetting emailSetting = new EmailSetting(rs.getLong(1));
				genericReadDataIntoObject(rs, emailSetting, 2, EmailSetting.class);
				emailSettings.add(emailSetting);
			}
		} catch (SQLException e) {
			ExceptionHandlerServer.handle(e);
		} finally {
			DbUtils.close(rs, stmt);
		}
		// With no matching rows the answer is an empty list, not null.
		return emailSettings;
	}

	@Override
	public long create(PreparedStatement stmt, EmailSetting emailSetting, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDEmailSetting.create");
	}

	@Override
	public void store(PreparedStatement stmt, EmailSetting emailSetting, long sysUserID) throws Exception {
		throw new UnsupportedOperationException("PDEmailSetting.store");
	}

	@Override
	public void loadInfo(PreparedStatement stmt, EmailSetting emailSetting) throws Exception {
		throw new UnsupportedOperationException("PDEmailSetting.loadInfo");
	}
}
