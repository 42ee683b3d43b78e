package obvatia.bl.customer;

import java.io.Serializable;

public class TargetUsagePerBudgetUnitDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	public static TargetUsagePerBudgetUnit toTargetUsagePerBudgetUnit(TargetUsagePerBudgetUnitDTO dto) {
		throw new UnsupportedOperationException("TargetUsagePerBudgetUnitDTO.toTargetUsagePerBudgetUnit");
	}

	public static TargetUsagePerBudgetUnitDTO toTargetUsagePerBudgetUnitDTO(TargetUsagePerBudgetUnit tubu) {
		throw new UnsupportedOperationException("TargetUsagePerBudgetUnitDTO.toTargetUsagePerBudgetUnitDTO");
	}

}
