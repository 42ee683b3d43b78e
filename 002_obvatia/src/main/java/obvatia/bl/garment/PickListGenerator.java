package obvatia.bl.garment;

import obvatia.exceptions.ServerArchipelException;

import java.util.ArrayList;

import org.springframework.stereotype.Service;

@Service
public class PickListGenerator {

	public void processCompletePicking(long pickListID, long pickListLineID, boolean flag) throws ServerArchipelException {
		throw new UnsupportedOperationException("PickListGenerator.processCompletePicking");
	}

	public void processWOForPickList(ArrayList workOrders) throws ServerArchipelException {
		throw new UnsupportedOperationException("PickListGenerator.processWOForPickList");
	}
}
