package com.braremex.start;

import static org.junit.Assert.assertEquals;

import com.braremex.AppTestCase;
import com.braremex.touchfitapp.HasObandActivity;

import org.junit.Test;

public class StartTest extends AppTestCase {
	@Test
	public void freshInstallGoesToHasBand() throws Exception {
		launch();
		assertEquals(HasObandActivity.class, next(HasObandActivity.class).getClass());
	}
}
