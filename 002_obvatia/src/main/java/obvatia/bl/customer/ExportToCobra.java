package obvatia.bl.customer;

import obvatia.bl.plant.Plant;
import org.springframework.stereotype.Service;

@Service
public class ExportToCobra {

	public void createExportFile(Plant plant) {
		throw new UnsupportedOperationException("ExportToCobra.createExportFile");
	}

}
