package obvatia.util;

import obvatia.bl.session.Session;
import org.springframework.stereotype.Service;

@Service
public class ABSEmailUtil {

	public void emailSettingValidations(Session p0, Object p1) {
		throw new UnsupportedOperationException("ABSEmailUtil.emailSettingValidations");
	}

}
