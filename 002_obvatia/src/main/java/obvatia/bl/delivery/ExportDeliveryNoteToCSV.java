/*
 * A Spring service bean in the delivery package that declares no fields or methods.
 */
package obvatia.bl.delivery;

import org.springframework.stereotype.Service;

@Service
public class ExportDeliveryNoteToCSV {


}
