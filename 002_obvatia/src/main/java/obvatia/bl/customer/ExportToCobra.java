package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;
import obvatia.bl.plant.Plant;

public class ExportToCobra extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	public ExportToCobra(long p0) {
		super(p0);
	}

	public ExportToCobra() {
	}

	public void createExportFile(Plant p0) {
		throw new UnsupportedOperationException("ExportToCobra.createExportFile");
	}

}
