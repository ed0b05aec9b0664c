package com.melsadex.join.homed.qrcode.zbar;

import android.os.Bundle;

import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.HandleQrcodeFragment;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.UserListFragment;

import org.codescanner.CameraScanner;

/**
 * Scans the QR code of a set-top box, whose text is the box's device number, and then lists the
 * box's accounts to log in with. HandleQrcodeFragment shows while the camera looks for the code.
 */
public class QRZbarActivity extends BaseActivity {
	private CameraScanner scanner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode);
		getSupportFragmentManager().beginTransaction().replace(R.id.qrcode_holder, new HandleQrcodeFragment()).commit();
		scanner = new CameraScanner(this);
		scanner.start(new CameraScanner.Callback() {
			@Override
			public void onDecoded(String text) {
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.qrcode_holder, UserListFragment.createFragment(text)).commit();
			}
		});
	}

	@Override
	protected void onDestroy() {
		scanner.stop();
		super.onDestroy();
	}
}
