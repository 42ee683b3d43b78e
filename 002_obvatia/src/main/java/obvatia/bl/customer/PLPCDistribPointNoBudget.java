package obvatia.bl.customer;

import java.io.Serializable;
import obvatia.bl.PersistentObject;

public class PLPCDistribPointNoBudget extends PersistentObject implements Serializable {

	private static final long serialVersionUID = 1L;

	private DistributionPoint distributionPoint;

	public PLPCDistribPointNoBudget(long id) {
		super(id);
	}

	public PLPCDistribPointNoBudget() {
	}

	public DistributionPoint getDistributionPoint() {
		return distributionPoint;
	}

}
