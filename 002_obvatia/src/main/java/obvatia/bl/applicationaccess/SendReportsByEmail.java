package obvatia.bl.applicationaccess;

import java.io.Serializable;

import org.springframework.stereotype.Service;

/**
 * The scheduled process that e-mails reports (delivery notes, on-site scans) to the customers.
 */
@Service
public class SendReportsByEmail {

	public static class POEmailEntity implements Serializable {

		private static final long serialVersionUID = 1L;
	}
}
