package obvatia.dto.invgen;

import java.io.Serializable;

public class InvoiceParametersForGlobalUseDTO implements Serializable {

	private static final long serialVersionUID = 1L;

	private String callbackobject;
	private String dialogcode;
	private String processingFileName;

	public String getCallbackobject() {
		return callbackobject;
	}

	public void setDialogcode(String dialogcode) {
		this.dialogcode = dialogcode;
	}

	public void setProcessingFileName(String processingFileName) {
		this.processingFileName = processingFileName;
	}
}
