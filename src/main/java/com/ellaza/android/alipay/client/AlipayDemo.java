/*
 * Activity with one button that starts a fixed test payment through AlipayClient and receives the
 * outcome through onResult, which only prints the result code and message.
 */
package com.ellaza.android.alipay.client;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.meldeza.welink.gw.launcher.R;

public class AlipayDemo extends Activity implements View.OnClickListener,
		PayResultListener {
	private Button btn_pay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layot_fm);

		btn_pay = (Button) findViewById(R.id.btn_pay);
		btn_pay.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		// A new client is built on each click with fixed order values, and this activity is
		// registered as its listener before pay() is called.
		AlipayClient ac = new AlipayClient(AlipayDemo.this, "111111-11-111112",
				"示例导航", "示例导航零售版", "0.01", "http://shop.example/");
		ac.setListener(this);
		ac.pay();
	}

	@Override
	public void onResult(int resultCode, String resultMessage, String tradeNo) {
		System.out.println(resultCode + " " + resultMessage);
	}
}
