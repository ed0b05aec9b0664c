/*
 * Checks that a music item built from a recommendation survives Java serialization and fills in
 * defaults for the fields the recommendation lacks.
 */
package com.melsadex.join.homed.mobile.widget.MP3player;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.melsadex.join.homed.entity.RecommendData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Collections;

import org.junit.Test;

/** The playlist handed to the music player travels as a Serializable Intent extra. */
public class MusicPlayObjectTest {

	@Test
	public void recommendedTrackTravelsAsUnknownArtistWithNoLength() throws Exception {
		// The JSON has only id, name and type, with no singer, album or length.
		RecommendData.RecommendInfo info = new Gson().fromJson(
				"{\"id\":\"700001\",\"name\":\"晚风\",\"type\":5}", RecommendData.RecommendInfo.class);
		MusicPlayObject object = new MusicPlayObject();
		object.setList(Collections.singletonList(new MusicPlayObject.MusicPlayItem(info)));

		// The object is written and read back through object streams in the same way as an Intent
		// extra, so writeObject would throw if any field in the list could not be serialized.
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ObjectOutputStream out = new ObjectOutputStream(bytes);
		out.writeObject(object);
		out.close();
		MusicPlayObject copy = (MusicPlayObject) new ObjectInputStream(
				new ByteArrayInputStream(bytes.toByteArray())).readObject();

		MusicPlayObject.MusicPlayItem item = copy.getList().get(0);
		assertEquals("700001", item.getMusic_id());
		assertEquals("晚风", item.getMusic_name());
		// The missing singer and album come back as "未知", and the missing length comes back as 0.
		assertEquals("未知", item.getSinger_name());
		assertEquals("未知", item.getAlbum_name());
		assertEquals(0, item.getDuration());
	}
}
