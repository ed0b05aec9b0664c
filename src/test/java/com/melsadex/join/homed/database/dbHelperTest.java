/*
 * Checks the users table through the singleton helper under Robolectric. Two users are saved, one
 * is read back by id and saved again after a state change, then the list order and a delete are
 * checked.
 */
package com.melsadex.join.homed.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class dbHelperTest {

	/** As LoginActivity uses it: a user saved again moves to the end, where the last login is read. */
	@Test
	public void usersTable() {
		dbHelper db = dbHelper.getInstance(RuntimeEnvironment.getApplication());
		db.insertUser(new userInfo("ann", "1", "pw", "0000-00-00", "9", "", 3, 1, 2));
		db.insertUser(new userInfo("bob", "2", "pw", "0000-00-00", "9", "", 3, 1, 2));
		userInfo ann = db.getUser("1");
		ann.setState(0);
		// Saving a user whose id is already stored keeps the count at two but moves that user
		// after the other, as the next assertions check.
		db.insertUser(ann);
		List<userInfo> users = db.getAllUser();
		assertEquals(2, users.size());
		assertEquals("bob", users.get(0).getUsername());
		assertEquals("ann", users.get(1).getUsername());
		db.deleteUser("2");
		// After the delete, a lookup of that id gives null.
		assertNull(db.getUser("2"));
		assertEquals(1, db.getAllUser().size());
	}
}
