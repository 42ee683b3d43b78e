/*
 * Prototype-scoped Spring service: setPlantProcess must come first. runScheduledProcess then
 * fetches the SendDeliveryNotesByEmail bean, turns grouping on so the notes of one customer share
 * a mail, and lets it send for this plant process and its log job.
 */
package obvatia.bl.applicationaccess;

import obvatia.bl.Main;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The scheduled process (115) that e-mails the proofs of delivery to the customers: the delivery notes of the plant
 * since the last run, one mail a customer, to the recipients of the plant's e-mail setting of document type 115.
 */
@Service
@Scope("prototype")
public class ProcessEmailPOD {

	private PlantProcess plantProcess;

	public void setPlantProcess(PlantProcess plantProcess) {
		this.plantProcess = plantProcess;
	}

	public void runScheduledProcess() throws ServerArchipelException {
		SendReportsByEmail sendDeliveryNotesByEmail = Main.getBean(SendDeliveryNotesByEmail.class);
		sendDeliveryNotesByEmail.setGrouppingUsed(true);
		sendDeliveryNotesByEmail.sendReportsByEmail(plantProcess, plantProcess.getAbsLogProcessJob());
	}
}
