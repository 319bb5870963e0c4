/*
 * Runs the bare application under Robolectric and checks that the manifest's application class
 * starts and that DBHelper creates the user table. It also checks that every resource the runtime
 * resolves by name has the id the R constants give it.
 */
package com.braremex.build;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.res.Resources;
import android.database.Cursor;

import com.braremex.db.DBConstants;
import com.braremex.db.DBHelper;
import com.braremex.touchfitapp.ObandApplication;
import com.braremex.touchfitapp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class BuildTest {
	@Test
	public void appStartsFromTheManifestAndCreatesItsTables() {
		Application app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof ObandApplication);
		// Asks sqlite_master for a table of that name; one row means DBHelper created it.
		Cursor c = new DBHelper(app).getReadableDatabase().rawQuery(
				"select name from sqlite_master where type = 'table' and name = ?", new String[] { DBConstants.TB_USER });
		assertEquals(1, c.getCount());
		c.close();
	}

	/** Every resource the apk holds has the id that the compiled R gives it. */
	@Test
	public void resourceIdsAreThoseOfR() throws Exception {
		Resources res = RuntimeEnvironment.getApplication().getResources();
		String pkg = RuntimeEnvironment.getApplication().getPackageName();
		int checked = 0;
		// styleable is skipped because its int fields are attribute indexes, not resource ids; its
		// int[] fields fail the type check anyway.
		for (Class<?> type : R.class.getClasses()) {
			for (Field f : type.getFields()) {
				if (f.getType() != int.class || type.getSimpleName().equals("styleable")) {
					continue;
				}
				int id = res.getIdentifier(f.getName(), type.getSimpleName(), pkg);
				// getIdentifier gives 0 for a name it cannot resolve, and such fields are skipped
				// rather than failed.
				if (id != 0) {
					assertEquals(type.getSimpleName() + "/" + f.getName(), f.getInt(null), id);
					checked++;
				}
			}
		}
		// Guards against passing trivially when almost no lookups resolve.
		assertTrue(checked > 500);
	}
}
