package obvatia.bl.garment;

import obvatia.exceptions.ServerArchipelException;

import org.springframework.stereotype.Service;

@Service
public class LeanLiftProcedures {

	public Object exportProducts(boolean hasKARDEXSHUTTLE) throws ServerArchipelException {
		throw new UnsupportedOperationException("LeanLiftProcedures.exportProducts");
	}
}
