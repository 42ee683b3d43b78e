package obvatia.bl.applicationaccess;

import org.springframework.stereotype.Service;

/**
 * The scheduled process that exports printed delivery notes and work orders to the PDF archive.
 */
@Service
public class ProcessSaperionPDFArchiving {


}
