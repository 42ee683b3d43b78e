package obvatia.util;

import org.springframework.stereotype.Service;

/**
 * Sends the server's reports (invoices, delivery notes) by e-mail or to an archive. The delegates name it as the sender that they hand their export to.
 */
@Service
public class SendReportsFromServer {


}
