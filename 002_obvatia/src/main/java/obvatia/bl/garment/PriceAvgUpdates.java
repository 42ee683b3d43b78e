package obvatia.bl.garment;

import obvatia.exceptions.ServerArchipelException;
import obvatia.util.ProxyCallbackProgressListener;

import org.springframework.stereotype.Service;

@Service
public class PriceAvgUpdates {

	public void updatePrices(ProxyCallbackProgressListener proxyCallbackProgressListener, long id, boolean flag, boolean flag3, String text, String text5, String text6, String text7, String text8, long id9, long id10, String text11, String text12, int value, String text14, long id15, String text16, double amount, long id18, String text19, boolean flag20) throws ServerArchipelException {
		throw new UnsupportedOperationException("PriceAvgUpdates.updatePrices is not written yet");
	}
}
