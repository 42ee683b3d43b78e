/*
 * Base for reports mailed per plant process. sendReportsByEmail looks up the single e-mail setting
 * of the plant and process, then collects the subclass's reports since the last finished run into
 * mails keyed by customer. It writes each mail's lines to a file through PlantProcessExport.write
 * and sends that file as an attachment. Subclasses only supply getReports, with their own query or
 * through the shared query helper. The grouping flag is instance state and must be set before
 * sending.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.plant.Plant;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.bl.session.AppServer;
import obvatia.dal.applicationaccess.IPDEmailSetting;
import obvatia.exceptions.ServerArchipelException;
import obvatia.mail.MailSender;
import obvatia.mail.SendEmailException;
import obvatia.bl.billing.EmailInvoicesProcess;
import obvatia.util.SelectionCriteria;

import java.io.File;
import java.io.Serializable;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The scheduled process that e-mails reports (delivery notes, on-site scans) to the customers: the reports that the
 * kind of report (getReports) gives since the plant process's last finished run go, each written into a file in the
 * folder of reportexport.folder (server.properties), to the recipients of the plant's e-mail setting whose document
 * type is the process; one mail a report, or one a customer when grouping is used.
 */
public abstract class SendReportsByEmail {

	/** Whether the reports of one customer go out together in one mail. */
	private boolean grouppingUsed;

	private IPDEmailSetting pdEmailSetting;

	public void sendReportsByEmail(PlantProcess plantProcess, AbsLogProcessJob absLogProcessJob) throws ServerArchipelException {
		ScheduledProcessLogFile log = new ScheduledProcessLogFile(plantProcess, "");
		Plant plant = plantProcess.getPlant();
		SelectionCriteria sc = new SelectionCriteria();
		sc.addCondition("PLANT_ID", SelectionCriteria.EQUAL, plant.getID(), SelectionCriteria.AND);
		sc.addCondition("documentType", SelectionCriteria.EQUAL, plantProcess.getProcess().getID(), SelectionCriteria.AND);
		ArrayList emailSettings = pdEmailSetting.getCollection(sc);
		// Both no match and several matches stop the run; only exactly one setting decides the
		// recipients, sender, subject and body.
		if (emailSettings == null || emailSettings.size() != 1) {
			log.addMessageLine("No e-mail setting for plant " + plant.getID() + " and document type " + plantProcess.getProcess().getID() + ": no report is sent");
			log.end();
			return;
		}
		EmailSetting emailSetting = (EmailSetting) emailSettings.get(0);
		Map<String, List<String>> mails = new LinkedHashMap<String, List<String>>();
		try {
			for (String[] report : getReports(plantProcess, PlantProcessExport.lastFinishedRun(plantProcess.getID()))) {
				// Without grouping the key includes the current map size, so customer 5 with two
				// reports gives "5_0" and "5_1", one mail each; with grouping both lines go under
				// "5". The LinkedHashMap keeps the query's order.
				String key = grouppingUsed ? report[0] : report[0] + "_" + mails.size();
				mails.computeIfAbsent(key, k -> new ArrayList<String>()).add(report[1]);
			}
		} catch (SQLException e) {
			// Any query failure ends the run before a mail is sent, keeping only the message.
			throw new ServerArchipelException(e.getMessage());
		}
		MailSender mailSender = getMailSender(plant);
		for (Map.Entry<String, List<String>> mail : mails.entrySet()) {
			File file = PlantProcessExport.write(plantProcess, "reportexport.folder", "REPORT_" + mail.getKey(), mail.getValue());
			try {
				// Every mail goes to the same addresses from the setting; the customer key only
				// groups lines and names the file, such as REPORT_5. The body is the setting's
				// body, a newline and the lines, or just the lines when there is no body.
				mailSender.sendEmail(EmailInvoicesProcess.getEmailAddresses(emailSetting.getToAccount()), EmailInvoicesProcess.getEmailAddresses(emailSetting.getToCC()),
						EmailInvoicesProcess.getEmailAddresses(emailSetting.getToBCC()), emailSetting.getFromAccount(), emailSetting.getSubject(),
						emailSetting.getBody() != null ? emailSetting.getBody() + "\n" + String.join("\n", mail.getValue()) : String.join("\n", mail.getValue()),
						new String[] { file.getPath() });
				log.addMessageLine(mail.getValue().size() + " reports sent to " + emailSetting.getToAccount());
			} catch (SendEmailException e) {
				// A failed send is logged at level 3 and sets the plant process status to 3, and
				// the loop goes on with the next mail.
				log.addMessageLine("Reports not sent: " + e.getMessage(), 3);
				plantProcess.setStatus(3);
			}
		}
		log.end();
	}

	/**
	 * The reports of the plant process made since the moment given: for each the customer it goes to and its line; the
	 * kinds of report (delivery notes, consignment notes, container usage) give them.
	 */
	protected abstract List<String[]> getReports(PlantProcess plantProcess, Timestamp since) throws ServerArchipelException, SQLException;

	/**
	 * The reports of the query, which takes the plant and the moment as its two parameters: for each row the customer
	 * of its first column and the line of the others, split by ';'.
	 */
	protected List<String[]> getReports(String sql, PlantProcess plantProcess, Timestamp since) throws SQLException {
		List<String[]> reports = new ArrayList<String[]>();
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement(sql);
			stmt.setLong(1, plantProcess.getPlant().getID());
			stmt.setTimestamp(2, since);
			rs = stmt.executeQuery();
			int columns = rs.getMetaData().getColumnCount();
			while (rs.next()) {
				StringBuilder line = new StringBuilder();
				// Columns from 2 on are joined with ';' as getString returns them, and an SQL null
				// becomes the text "null"; the row (5, 1001, 12) gives customer "5" and the line
				// "1001;12".
				for (int column = 2; column <= columns; column++) {
					line.append(column > 2 ? ";" : "").append(rs.getString(column));
				}
				reports.add(new String[] { rs.getString(1), line.toString() });
			}
		} finally {
			DbUtils.close(rs, stmt);
		}
		return reports;
	}

	/** The mail server of the plant's settings (SMTPSERVERNAME, MAILPORT, MAILUSERNAME, MAILUSERPASSWORD). */
	private MailSender getMailSender(Plant plant) throws ServerArchipelException {
		AppServer appServer = AppServer.getInstance();
		MailSender mailSender = new MailSender();
		// Server and port are required, so a failing lookup there propagates, while the login
		// below is optional. If the user name is found but the password lookup fails, the user
		// name stays set without a password.
		mailSender.setSmtpServer(appServer.getStringSettingValue(plant, "SMTPSERVERNAME"));
		mailSender.setMailPort(appServer.getIntSettingValue(plant, "MAILPORT"));
		try {
			mailSender.setUserName(appServer.getStringSettingValue(plant, "MAILUSERNAME"));
			mailSender.setPassword(appServer.getStringSettingValue(plant, "MAILUSERPASSWORD"));
		} catch (ServerArchipelException e) {
			// the mail server takes mails without a login
		}
		return mailSender;
	}

	public void setGrouppingUsed(boolean grouppingUsed) throws ServerArchipelException {
		this.grouppingUsed = grouppingUsed;
	}

	public static class POEmailEntity implements Serializable {

		private static final long serialVersionUID = 1L;
	}
}
