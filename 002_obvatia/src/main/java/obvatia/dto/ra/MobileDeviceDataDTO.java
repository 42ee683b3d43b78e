/*
 * Bundles lists for a mobile device, filled through setters. The product and contract lists are
 * typed, while the product size and size definition lists are plain Object references. Every
 * setter stores the reference given, so changes the caller makes to it later show through this
 * object.
 */
package obvatia.dto.ra;

import java.io.Serializable;
import java.util.List;

public class MobileDeviceDataDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<ProductDTO> productList;
	private Object productSizeList;
	private List<RSContractsDTO> rsContractList;
	private Object sizeDefitionList;

	public void setProductList(List<ProductDTO> productList) {
		this.productList = productList;
	}

	public void setProductSizeList(Object productSizeList) {
		this.productSizeList = productSizeList;
	}

	public void setRsContractList(List<RSContractsDTO> rsContractList) {
		this.rsContractList = rsContractList;
	}

	public void setSizeDefitionList(Object sizeDefitionList) {
		this.sizeDefitionList = sizeDefitionList;
	}
}
