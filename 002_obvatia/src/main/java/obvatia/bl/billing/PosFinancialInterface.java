package obvatia.bl.billing;

import obvatia.bl.plant.Plant;
import obvatia.exceptions.ServerArchipelException;

import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

/**
 * The export of the plant's financial data to the point-of-sale system (scheduled processes 58 to 62).
 */
@Service
@Scope("prototype")
public class PosFinancialInterface {

	private Plant plant;

	public void initialize(Plant plant) {
		this.plant = plant;
	}

	public void export(int exportType) throws ServerArchipelException {
		throw new UnsupportedOperationException("PosFinancialInterface.export is not written yet");
	}
}
