package com.braremex.start;

import static org.junit.Assert.assertEquals;

import com.braremex.AppTestCase;
import com.braremex.touchfitapp.HasObandActivity;
import com.braremex.touchfitapp.MainActivity;

import org.junit.Test;

public class StartTest extends AppTestCase {
	@Test
	public void freshInstallGoesToHasBand() throws Exception {
		launch();
		assertEquals(HasObandActivity.class, next(HasObandActivity.class).getClass());
	}

	@Test
	public void loginReachesMain() throws Exception {
		createAccount("13800000001", "secret1", "Alice");
		assertEquals(MainActivity.class, loginFromStart("13800000001", "secret1").getClass());
	}
}
