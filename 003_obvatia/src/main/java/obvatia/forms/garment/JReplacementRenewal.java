/*
 * A static check run before a wearer's garment is replaced or renewed: it reads the customer's
 * conversion for the product and asks the user only when that conversion is of type 1.
 */
package obvatia.forms.garment;

import obvatia.dto.product.DTOProductConversion;
import obvatia.proxy.ProxyAppServer;
import obvatia.util.ABSResourceBundle;
import obvatia.util.ExceptionHandler;

import javax.swing.JOptionPane;

/** The checks before a wearer's garment is replaced or renewed. */
public class JReplacementRenewal {

	/**
	 * A product that the customer converts to another one is phased out (a conversion of type 1): the
	 * user confirms that it is still replaced (or renewed). False when the user refuses.
	 */
	public static boolean checkProductConversionReplacementRenewal(long customerID, long productID, boolean renewal) {
		try {
			DTOProductConversion conversion = ProxyAppServer.getInstance().getProductMgr().getProductConversionDTO(customerID, productID, false, -1);
			// With no conversion, or one of another type, the action goes ahead without asking.
			if (conversion == null || conversion.getType() != 1)
				return true;
			ABSResourceBundle res = ABSResourceBundle.getBundle("Wearer_Res");
			// The message key depends on renewal, and the conversion's code is appended. Yes
			// returns true; No or closing the dialog returns false.
			return JOptionPane.showConfirmDialog(null, res.getString(renewal ? "msgRenewConvertedProduct" : "msgReplaceConvertedProduct") + " " + conversion.getCode(),
					res.getString("Warning"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
		} catch (Exception ex) {
			// A failed lookup is reported and blocks the action, because it returns false.
			ExceptionHandler.handle(ex);
			return false;
		}
	}
}
