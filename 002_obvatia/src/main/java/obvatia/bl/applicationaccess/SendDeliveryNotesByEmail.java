package obvatia.bl.applicationaccess;

import org.springframework.stereotype.Service;

/**
 * The scheduled process that e-mails the delivery notes (process 100) to the customers.
 */
@Service
public class SendDeliveryNotesByEmail extends SendReportsByEmail {
}
