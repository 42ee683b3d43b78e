package obvatia.bl.delivery;

import obvatia.bl.plant.Plant;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Service;

@Service
public class ExportDeliveryNotes {

	public Object exportDeliveryNote() throws ServerArchipelException {
		throw new UnsupportedOperationException("ExportDeliveryNotes.exportDeliveryNote");
	}

	public void initialize(Plant plant) throws ServerArchipelException {
		throw new UnsupportedOperationException("ExportDeliveryNotes.initialize");
	}
}
