package com.melsadex.join.homed.mobile.widget;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.account.LoginActivity;

/**
 * The app's message and confirm dialog: a text and up to three buttons, reported as 102, 103 and
 * 104 from left to right. Type 100 is a confirm whose text and buttons the caller sets, 104 asks
 * the user to log in and opens LoginActivity on confirm, 105 shows a tip with one button.
 * The caller may set the text and buttons once the dialog is shown.
 */
public class MessageDialog extends DialogFragment implements View.OnClickListener {
	private static final int[] BUTTON_IDS = { R.id.dialog_button_a, R.id.dialog_button_b, R.id.dialog_button_c };
	private int type = 100;
	private String[] texts = { "", "确定", "", "取消" };
	private int[] visible = { View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE };
	private DialogClickListener listener;
	private View root;

	public static MessageDialog getInstance(int type) {
		MessageDialog dialog = new MessageDialog();
		dialog.type = type;
		if (type == 104) {
			dialog.texts = new String[] { "您还没有登录，请先登录", "登录", "", "取消" };
		}
		return dialog;
	}

	public static MessageDialog getInstance(int type, String content) {
		MessageDialog dialog = getInstance(type);
		dialog.texts[0] = content;
		if (type == 105) {
			dialog.texts = new String[] { content, "", "确定", "" };
			dialog.visible = new int[] { View.VISIBLE, View.GONE, View.VISIBLE, View.GONE };
		}
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		root = inflater.inflate(R.layout.dialog_message, container, false);
		for (int id : BUTTON_IDS) {
			root.findViewById(id).setOnClickListener(this);
		}
		apply();
		return root;
	}

	public void setText(String message, String btnA, String btnB, String btnC) {
		texts = new String[] { message, btnA, btnB, btnC };
		apply();
	}

	/** View.VISIBLE or View.GONE for the text and each button. */
	public void setVisible(int msgVis, int btnAVis, int btnBVis, int btnCVis) {
		visible = new int[] { msgVis, btnAVis, btnBVis, btnCVis };
		apply();
	}

	public void setDialogClickListener(DialogClickListener listener) {
		this.listener = listener;
	}

	private void apply() {
		if (root == null) {
			return;
		}
		TextView message = (TextView) root.findViewById(R.id.dialog_message);
		message.setText(texts[0]);
		message.setVisibility(visible[0]);
		for (int i = 0; i < BUTTON_IDS.length; i++) {
			TextView button = (TextView) root.findViewById(BUTTON_IDS[i]);
			button.setText(texts[i + 1]);
			button.setVisibility(visible[i + 1]);
		}
	}

	@Override
	public void onClick(View v) {
		int button = 102;
		for (int i = 0; i < BUTTON_IDS.length; i++) {
			if (v.getId() == BUTTON_IDS[i]) {
				button = 102 + i;
			}
		}
		if (type == 104 && button == 102) {
			startActivity(new Intent(getActivity(), LoginActivity.class));
		}
		if (listener != null) {
			listener.onMessageDialogClick(button);
		}
		dismissAllowingStateLoss();
	}
}
