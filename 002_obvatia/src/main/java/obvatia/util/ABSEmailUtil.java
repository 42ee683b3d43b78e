package obvatia.util;

import obvatia.bl.session.Session;
import org.springframework.stereotype.Service;

@Service
public class ABSEmailUtil {

	public void emailSettingValidations(Session session, Object object) {
		throw new UnsupportedOperationException("ABSEmailUtil.emailSettingValidations");
	}

}
