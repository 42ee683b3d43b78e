package obvatia.bl.applicationaccess;

import org.springframework.stereotype.Service;

/**
 * The scheduled process that e-mails the consignment notes (process 101) to the customers.
 */
@Service
public class SendConsignmentNotesByEmail extends SendReportsByEmail {
}
