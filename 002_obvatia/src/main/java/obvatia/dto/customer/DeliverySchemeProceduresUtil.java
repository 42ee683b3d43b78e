package obvatia.dto.customer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;
import obvatia.proxy.ProxyAppServer;

public class DeliverySchemeProceduresUtil implements Serializable {

	private static final long serialVersionUID = 1L;

	public static ArrayList getDeliveryWeeksForYear(ProxyAppServer p0, int p1, int p2, int p3) {
		throw new UnsupportedOperationException("DeliverySchemeProceduresUtil.getDeliveryWeeksForYear");
	}

	public static Locale preserveCurrentClientLocale(ProxyAppServer p0) {
		throw new UnsupportedOperationException("DeliverySchemeProceduresUtil.preserveCurrentClientLocale");
	}

	public static void restoreCurrentClientLocale(Locale p0) {
		throw new UnsupportedOperationException("DeliverySchemeProceduresUtil.restoreCurrentClientLocale");
	}

}
