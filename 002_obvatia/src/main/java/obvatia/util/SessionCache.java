package obvatia.util;

import obvatia.bl.contract.ContractMgr;

public class SessionCache {

	public static boolean getSessionVariable(Class p0, String p1) {
		throw new UnsupportedOperationException("SessionCache.getSessionVariable");
	}

}
