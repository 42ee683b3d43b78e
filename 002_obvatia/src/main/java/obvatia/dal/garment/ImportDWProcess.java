package obvatia.dal.garment;

import obvatia.bl.applicationaccess.PlantProcess;
import obvatia.exceptions.ServerArchipelException;

import java.sql.Timestamp;

import org.springframework.stereotype.Service;

@Service
public class ImportDWProcess {

	public Object importDW(PlantProcess plantProcess, Timestamp timestamp) throws ServerArchipelException {
		throw new UnsupportedOperationException("ImportDWProcess.importDW");
	}
}
