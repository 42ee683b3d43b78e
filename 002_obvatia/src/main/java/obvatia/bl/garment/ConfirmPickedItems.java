package obvatia.bl.garment;

import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Service;

@Service
public class ConfirmPickedItems {

	public PickListLine getPickListLine() throws ServerArchipelException {
		throw new UnsupportedOperationException("ConfirmPickedItems.getPickListLine");
	}

	public PickListLineLocation getPickListLineLocation() throws ServerArchipelException {
		throw new UnsupportedOperationException("ConfirmPickedItems.getPickListLineLocation");
	}
}
