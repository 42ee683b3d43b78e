package obvatia.bl.pwb;

import obvatia.bl.plant.Plant;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The scheduled process (67) that imports the HL7 messages of the plant's residential clients.
 */
@Service
@Scope("prototype")
public class HL7Interface {

	private Plant plant;

	public void initialize(Plant plant) {
		this.plant = plant;
	}

	public void doImport() throws ServerArchipelException {
		throw new UnsupportedOperationException("HL7Interface.doImport is not written yet");
	}
}
