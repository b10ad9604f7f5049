package com.selsafen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.bismidialer.R;
import com.selsafen.ui2.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

	DialerHarness h;

	@Before
	public void setUp() throws Exception {
		h = new DialerHarness();
	}

	@After
	public void tearDown() {
		h.close();
	}

	@Test
	public void goodOpcodeReachesTheDialerReadyWithBalance() {
		MainActivity dialer = h.ready("1234", "alice", "alice123");
		DialerHarness.waitFor("balance", () -> h.text(dialer, R.id.balance).equals("$ 10.0000"));
		assertTrue(h.operator.isRegistered("alice"));
	}

	@Test
	public void badOpcodeShowsInvalidOpcode() {
		h.launch();
		h.type(h.start.get(), R.id.opcode_field, "9999");
		h.start.get().findViewById(R.id.sign_in).performClick();
		DialerHarness.waitFor("toast", () -> "Invalid opcode!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, org.robolectric.Shadows.shadowOf(h.start.get()).getNextStartedActivity());
	}
}
