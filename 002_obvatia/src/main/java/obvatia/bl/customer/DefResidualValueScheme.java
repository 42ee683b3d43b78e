package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class DefResidualValueScheme extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private ResidualValueScheme residualValueScheme;
	private boolean useAsDefault;

	public DefResidualValueScheme(long id) {
		super(id);
	}

	public DefResidualValueScheme() {
	}

	public ResidualValueScheme getResidualValueScheme() {
		return residualValueScheme;
	}

	public boolean isUseAsDefault() {
		return useAsDefault;
	}

}
