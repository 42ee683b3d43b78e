package obvatia.dto.ra;

import java.io.Serializable;
import java.util.List;

public class RSContractsDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private List<RSContractProdDTO> rsContractProducList;

	public List<RSContractProdDTO> getRsContractProducList() {
		return rsContractProducList;
	}
}
