/*
 * Looks up the sound configured for a category and event, returning the configuration with its
 * sound and sound data, or null when none is configured.
 */
package obvatia.dal.garment;

import obvatia.bl.garment.Sound;
import obvatia.bl.garment.SoundConfiguration;
import obvatia.dal.DbUtils;
import obvatia.dal.Transaction;
import obvatia.exceptions.ExceptionHandlerServer;
import obvatia.exceptions.ServerArchipelException;

import java.sql.PreparedStatement;
import java.sql.ResultSet;

import org.springframework.stereotype.Repository;

/** Reads the sound configured for a scanning event (SOUNDCONFIGURATION joined to SOUND). */
@Repository
public class PDSoundConfiguration {

	public SoundConfiguration getSoundConfigurationForEvent(String category, String event) throws ServerArchipelException {
		PreparedStatement stmt = null;
		ResultSet rs = null;
		try {
			stmt = Transaction.getConnection().prepareStatement("select sc.soundconfiguration_id, s.sound_id, s.sounddata "
					+ "from SOUNDCONFIGURATION sc, SOUND s where s.sound_id = sc.sound_id and sc.category = ? and sc.event = ?");
			stmt.setString(1, category);
			stmt.setString(2, event);
			rs = stmt.executeQuery();
			// When several configurations match, only the first row returned is used.
			if (!rs.next()) {
				return null;
			}
			SoundConfiguration config = new SoundConfiguration(rs.getLong(1));
			Sound sound = new Sound(rs.getLong(2));
			sound.setSoundData(rs.getString(3));
			config.setSound(sound);
			return config;
		} catch (Exception e) {
			// Any failure, not only an SQLException, goes to the handler; if it returns, the
			// caller gets null, as for a missing configuration.
			ExceptionHandlerServer.handle(e);
			return null;
		} finally {
			DbUtils.close(rs, stmt);
		}
	}
}
