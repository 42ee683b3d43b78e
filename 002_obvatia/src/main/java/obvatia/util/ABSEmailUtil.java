/*
 * A Spring service that gathers what a mail needs. emailSettingValidations reads four plant
 * settings through AppServer, adds the system user's address from SYSUSERPROFILE, and packs them
 * with a new MailSender into a DTOEmail.
 */
package obvatia.util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;

import obvatia.bl.PersistentObject;
import obvatia.bl.applicationaccess.DTOEmail;
import obvatia.bl.session.AppServer;
import obvatia.bl.session.Session;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;
import obvatia.mail.MailSender;
import org.springframework.stereotype.Service;

@Service
public class ABSEmailUtil {

	/**
	 * The mail settings of the session's plant (SMTPSERVERNAME, MAILPORT, MAILUSERNAME,
	 * MAILUSERPASSWORD) and the e-mail address of the system user, with a sender to use them; a setting
	 * that the plant lacks fails with its name.
	 */
	public DTOEmail emailSettingValidations(Session session, long sysUserID) throws ServerArchipelException {
		// Settings are per plant, taken from the business unit currently selected in the session.
		PersistentObject plant = session.getCurrentBusinessUnit().getPlant();
		AppServer appServer = AppServer.getInstance();
		String smtpServerName = appServer.getStringSettingValue(plant, "SMTPSERVERNAME");
		int mailPort = appServer.getIntSettingValue(plant, "MAILPORT");
		String mailUserName = appServer.getStringSettingValue(plant, "MAILUSERNAME");
		String mailUserPass = appServer.getStringSettingValue(plant, "MAILUSERPASSWORD");
		// A new MailSender per call, so no sender settings are shared between mails.
		return new DTOEmail(new MailSender(), smtpServerName, mailPort, mailUserName, mailUserPass, getEmailAddress(sysUserID));
	}

	/** The e-mail address of the system user, null when it has none. */
	private String getEmailAddress(long sysUserID) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select EMAIL from SYSUSERPROFILE where SYSUSERPROFILE_ID = ?");
			stmt.setLong(1, sysUserID);
			rs = stmt.executeQuery();
			// Only the first row counts; no row gives null.
			return rs.next() ? rs.getString(1) : null;
		} catch (SQLException e) {
			// An SQL error goes to the server's exception handler, and null is returned if that
			// handler comes back.
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			// Result set and statement are closed on every path, success or failure.
			DbUtils.close(rs, stmt);
		}
	}

}
