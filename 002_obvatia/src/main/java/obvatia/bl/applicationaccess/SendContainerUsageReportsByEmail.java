package obvatia.bl.applicationaccess;

import org.springframework.stereotype.Service;

/**
 * The scheduled process that e-mails the container usage reports (process 130) to the customers.
 */
@Service
public class SendContainerUsageReportsByEmail extends SendReportsByEmail {
}
