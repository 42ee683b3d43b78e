package obvatia.bl.delivery;

import obvatia.bl.plant.Plant;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Service;

@Service
public class ImportOrdersTVNO {

	public Object doImport() throws ServerArchipelException {
		throw new UnsupportedOperationException("ImportOrdersTVNO.doImport");
	}

	public void initialize(Plant plant) throws ServerArchipelException {
		throw new UnsupportedOperationException("ImportOrdersTVNO.initialize");
	}
}
