package obvatia.dto.pwb;

import java.io.Serializable;

public class DTOUniqueResidentialItemWeb implements Serializable {

	private static final long serialVersionUID = 1L;
}
