package obvatia.dto.customer;

import java.io.Serializable;

public class DTOPlpcEmblemTemplateInfo implements Serializable {

	private static final long serialVersionUID = 1L;

}
