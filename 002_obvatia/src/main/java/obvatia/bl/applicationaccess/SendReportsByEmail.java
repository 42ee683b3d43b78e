package obvatia.bl.applicationaccess;

import obvatia.exceptions.ServerArchipelException;

import java.io.Serializable;

import org.springframework.stereotype.Service;

/**
 * The scheduled process that e-mails reports (delivery notes, on-site scans) to the customers.
 */
@Service
public class SendReportsByEmail {

	/** Whether the reports of one customer go out together in one mail. */
	private boolean grouppingUsed;

	public void sendReportsByEmail(PlantProcess plantProcess, AbsLogProcessJob absLogProcessJob) throws ServerArchipelException {
		throw new UnsupportedOperationException("SendReportsByEmail.sendReportsByEmail is not written yet");
	}

	public void setGrouppingUsed(boolean grouppingUsed) throws ServerArchipelException {
		this.grouppingUsed = grouppingUsed;
	}

	public static class POEmailEntity implements Serializable {

		private static final long serialVersionUID = 1L;
	}
}
