/*
 * Builds the AlipayDemo activity under Robolectric, clicks its pay button and checks the single
 * line the click prints to standard output.
 */
package com.ellaza.android.alipay.client;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import com.meldeza.welink.gw.launcher.R;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class AlipayDemoTest {

	@Test
	public void tapOnPayStartsPaymentAndShowsItUnpaid() throws Exception {
		AlipayDemo demo = Robolectric.buildActivity(AlipayDemo.class).setup().get();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		// Standard output is swapped for a UTF-8 buffer only around the click and restored in
		// finally, so the assertion sees the click's output alone.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			demo.findViewById(R.id.btn_pay).performClick();
		} finally {
			System.setOut(old);
		}
		// Expected text is the unpaid result code, a space and a fixed label; trim drops any
		// surrounding line break.
		assertEquals(AlipayClient.RESULT_UNPAID + " 未支付", out.toString("UTF-8").trim());
	}
}
