package obvatia.bl.delivery;

import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Service;

@Service
public class DeliveryNoteProcessing {

	public boolean accumulateDeliveryVariation(DeliveryVariations deliveryVariations, Exception exception) throws ServerArchipelException {
		throw new UnsupportedOperationException("DeliveryNoteProcessing.accumulateDeliveryVariation is not written yet");
	}

	public void initialize(boolean flag, Object value) throws ServerArchipelException {
		throw new UnsupportedOperationException("DeliveryNoteProcessing.initialize is not written yet");
	}
}
