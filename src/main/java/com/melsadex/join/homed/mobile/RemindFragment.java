package com.melsadex.join.homed.mobile;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

/**
 * The notice laid over a player before it plays: type 1 asks to log in, type 2 warns of a
 * network that is not Wi-Fi, type 3 offers to buy the programme. The button answers the player
 * through RemindClickListener with the type.
 */
public class RemindFragment extends BaseFragment {
	private static final String[] MESSAGES = { "", "登录后才能观看，请先登录", "当前不是WiFi网络，继续播放将消耗流量", "本节目需要购买后才能观看" };
	private static final String[] BUTTONS = { "", "登录", "继续播放", "购买" };

	private int type;
	private RemindClickListener listener;
	private TextView message;
	private Button button;

	public interface RemindClickListener {
		void onButtonClick(int type);
	}

	public static RemindFragment createFragment(int type) {
		RemindFragment fragment = new RemindFragment();
		fragment.type = type;
		return fragment;
	}

	public void setType(int type) {
		this.type = type;
		show();
	}

	public void setRemindClickListener(RemindClickListener l) {
		listener = l;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_remind, container, false);
		message = (TextView) v.findViewById(R.id.remind_message);
		button = (Button) v.findViewById(R.id.remind_button);
		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listener != null)
					listener.onButtonClick(type);
			}
		});
		show();
		return v;
	}

	private void show() {
		if (message != null && type > 0 && type < MESSAGES.length) {
			message.setText(MESSAGES[type]);
			button.setText(BUTTONS[type]);
		}
	}
}
