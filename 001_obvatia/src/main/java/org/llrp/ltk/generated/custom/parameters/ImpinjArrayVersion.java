/*
 * Wraps a Custom parameter identified by vendor 25882 and subtype 1520. Both constructors pass
 * their input straight to Custom, so the data bytes are kept as received, and only getName differs
 * from a plain Custom.
 */
package org.llrp.ltk.generated.custom.parameters;

import org.jdom.Element;
import org.llrp.ltk.exceptions.InvalidLLRPMessageException;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.UnsignedInteger;

/**
 * custom parameter: the version of an xArray hub (listed in ImpinjHubVersions). Its fields stay in the data bytes of the Custom parameter, since nothing
 * reads them one by one.
 */
public class ImpinjArrayVersion extends Custom {
	//Parameter subtype
	public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(1520);
	//Vendor identifiers
	public static final UnsignedInteger VENDOR_ID = new UnsignedInteger(25882);

	/**
	 * The constants above are not consulted here, so the vendor and subtype that are kept are
	 * whatever Custom decodes.
	 */
	public ImpinjArrayVersion(LLRPBitList list) {
		super(list);
	}

	public ImpinjArrayVersion(Element element) throws InvalidLLRPMessageException {
		super(element);
	}

	@Override
	public String getName() {
		return "ImpinjArrayVersion";
	}
}
