/*
 * Wraps a Custom parameter identified by vendor 25882 and subtype 156. Both constructors pass
 * their input straight to Custom, so the data bytes are kept unparsed, and only getName differs
 * from a plain Custom.
 */
package org.llrp.ltk.generated.custom.parameters;

import org.jdom.Element;
import org.llrp.ltk.exceptions.InvalidLLRPMessageException;
import org.llrp.ltk.generated.parameters.Custom;
import org.llrp.ltk.types.LLRPBitList;
import org.llrp.ltk.types.UnsignedInteger;

/**
 * custom parameter: one encode data cache (listed in IMPINJ_GET_ENCODE_DATA_CACHES_RESPONSE). Its fields stay in the data bytes of the Custom parameter, since nothing
 * reads them one by one.
 */
public class ImpinjEncodeDataCache extends Custom {
	//Parameter subtype
	public static final UnsignedInteger PARAMETER_SUBTYPE = new UnsignedInteger(156);
	//Vendor identifiers
	public static final UnsignedInteger VENDOR_ID = new UnsignedInteger(25882);

	/**
	 * PARAMETER_SUBTYPE and VENDOR_ID are not used here; decoding is left entirely to Custom.
	 */
	public ImpinjEncodeDataCache(LLRPBitList list) {
		super(list);
	}

	public ImpinjEncodeDataCache(Element element) throws InvalidLLRPMessageException {
		super(element);
	}

	@Override
	public String getName() {
		return "ImpinjEncodeDataCache";
	}
}
