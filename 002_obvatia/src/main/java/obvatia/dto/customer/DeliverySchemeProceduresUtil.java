package obvatia.dto.customer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Locale;
import obvatia.proxy.ProxyAppServer;

public class DeliverySchemeProceduresUtil implements Serializable {

	private static final long serialVersionUID = 1L;

	public static ArrayList getDeliveryWeeksForYear(ProxyAppServer instance, int year, int frequency, int offsetWeek) {
		throw new UnsupportedOperationException("DeliverySchemeProceduresUtil.getDeliveryWeeksForYear");
	}

	public static Locale preserveCurrentClientLocale(ProxyAppServer instance) {
		throw new UnsupportedOperationException("DeliverySchemeProceduresUtil.preserveCurrentClientLocale");
	}

	public static void restoreCurrentClientLocale(Locale currentLocale) {
		throw new UnsupportedOperationException("DeliverySchemeProceduresUtil.restoreCurrentClientLocale");
	}

}
