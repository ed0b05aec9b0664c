/*
 * Turns taps on a remote-control screen into key messages. onCreateView inflates the main layout
 * plus a digit pad and a direction pad, and hands the two pads to the OverPullWrap. initView then
 * looks up every button and attaches one shared listener. On each tap the listener vibrates, maps
 * the tapped view's id to a key value and sends it through SendMessage with the stored context. A
 * key value of zero means no message is sent.
 */
package com.melsadex.join.homed.mobile;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.melsadex.join.homed.mobile.message.SendMessage;
import com.melsadex.join.homed.mobile.utils.VibratorUtil;
import com.melsadex.join.homed.mobile.widget.OverPullWrap;

public class RemoteControlFragment extends BaseFragment {
	private ImageButton back;
	private ImageButton home;
	private ImageButton off;
	private ImageButton menu;
	private ImageButton returnKey;
	
	private ImageButton dpad_top;
	private ImageButton dpad_bottom;
	private ImageButton dpad_left;
	private ImageButton dpad_right;
	private ImageButton dpad_center;
	
	private Button button1;
	private Button button2;
	private Button button3;
	private Button button4;
	private Button button5;
	private Button button6;
	private Button button7;
	private Button button8;
	private Button button9;
	private Button button0;
	private OverPullWrap ov;
	
	public static String TAG = RemoteControlFragment.class.getSimpleName();
	/**
	 * Set only by the Context constructor; the no-arg constructor leaves it null, yet the listener
	 * passes it to SendMessage on every tap that yields a key value.
	 */
	public Context mContext;
	
	/**
	 * Goes through the Context constructor, so mContext is filled for fragments made here.
	 */
	public static RemoteControlFragment createFragment(Context ctx) {
		return new RemoteControlFragment(ctx);
	}
	
	public RemoteControlFragment() {
	}

	public RemoteControlFragment(Context ctx) {
		mContext = ctx;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public  View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		System.out.println(TAG + " onCreateView");
		// Inflated with a null parent, so the root's layout params are not resolved against
		// container; the SuppressLint above covers this.
		View view = inflater.inflate(R.layout.frag_contol, null);
		View digital = inflater.inflate(R.layout.rcontrol_digital, null);
		View dpad= inflater.inflate(R.layout.rcontrol_dpad, null);
		
		ov = (OverPullWrap) view.findViewById(R.id.overpullwrap);
		// The digit pad goes in the first slot and the direction pad in the third, with the middle
		// slot left null.
		ov.setContent(digital, null, dpad);
		
		this.initView(view, digital, dpad);
		return view;
	}

	/**
	 * The top buttons come from v, the direction buttons from dpad and the digits from digital;
	 * looking one up in the wrong view returns null and fails at setOnClickListener.
	 */
	public void initView(View v, View digital, View dpad) {
		back = (ImageButton) v.findViewById(R.id.rcontrol_back);
		home = (ImageButton) v.findViewById(R.id.rcontrol_home);
		off = (ImageButton) v.findViewById(R.id.rcontrol_power);
		menu = (ImageButton) v.findViewById(R.id.rcontrol_menu);
		returnKey = (ImageButton) v.findViewById(R.id.rcontrol_return);
		
		dpad_top = (ImageButton) dpad.findViewById(R.id.button_top);
		dpad_bottom = (ImageButton) dpad.findViewById(R.id.button_bottom);
		dpad_left = (ImageButton) dpad.findViewById(R.id.button_left);
		dpad_right = (ImageButton) dpad.findViewById(R.id.button_right);
		dpad_center = (ImageButton) dpad.findViewById(R.id.button_center);
		
		button0 = (Button) digital.findViewById(R.id.button00);
		button1 = (Button) digital.findViewById(R.id.button01);
		button2 = (Button) digital.findViewById(R.id.button02);
		button3 = (Button) digital.findViewById(R.id.button03);
		button4 = (Button) digital.findViewById(R.id.button04);
		button5 = (Button) digital.findViewById(R.id.button05);
		button6 = (Button) digital.findViewById(R.id.button06);
		button7 = (Button) digital.findViewById(R.id.button07);
		button8 = (Button) digital.findViewById(R.id.button08);
		button9 = (Button) digital.findViewById(R.id.button09);
		
		back.setOnClickListener(listener);
		home.setOnClickListener(listener);
		off.setOnClickListener(listener);
		menu.setOnClickListener(listener);
		returnKey.setOnClickListener(listener);
		
		dpad_top.setOnClickListener(listener);
		dpad_bottom.setOnClickListener(listener);
		dpad_left.setOnClickListener(listener);
		dpad_right.setOnClickListener(listener);
		dpad_center.setOnClickListener(listener);
		
		button0.setOnClickListener(listener);
		button1.setOnClickListener(listener);
		button2.setOnClickListener(listener);
		button3.setOnClickListener(listener);
		button4.setOnClickListener(listener);
		button5.setOnClickListener(listener);
		button6.setOnClickListener(listener);
		button7.setOnClickListener(listener);
		button8.setOnClickListener(listener);
		button9.setOnClickListener(listener);
		
		// The right button gets 315 - 360 = -45 degrees, while the other three get 45.
		dpad_left.setRotation(45);
		dpad_right.setRotation(315 -360);
		dpad_top.setRotation(45);
		dpad_bottom.setRotation(45);
 
	}

	

	/**
	 * A field initializer, so the listener already exists when initView attaches it.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			
			// A new VibratorUtil per tap, started before the id is checked, so the back button
			// vibrates too.
			VibratorUtil vi = new VibratorUtil(getActivity());
			vi.start();
			
			// Zero means send nothing; only the back case leaves it at zero.
			int keyvalue = 0;
			
			switch (v.getId()) {
			case R.id.rcontrol_back:
				// Handled by the activity alone; keyvalue stays 0, so no key message follows.
				getActivity().onBackPressed();				
				break;
			case R.id.rcontrol_home:
				keyvalue = 0X200;
				break;
			case R.id.rcontrol_power:
				keyvalue = 0X102;				
				break;
			case R.id.rcontrol_menu:
				keyvalue = 0X201;	
				break;
			case R.id.rcontrol_return:
				keyvalue = 0X154;	
				break;
			case R.id.button01:
				keyvalue = 0X31;	
				break;
			case R.id.button02:
				keyvalue = 0X32;	
				break;
			case R.id.button03:
				keyvalue = 0X33;	
				break;
			case R.id.button04:
				keyvalue = 0X34;	
				break;
			case R.id.button05:
				keyvalue = 0X35;	
				break;
			case R.id.button06:
				keyvalue = 0X36;	
				break;
			case R.id.button07:
				keyvalue = 0X37;	
				break;
			case R.id.button08:
				keyvalue = 0X38;	
				break;
			case R.id.button09:
				keyvalue = 0X39;	
				break;
			case R.id.button00:
				keyvalue = 0X30;	
				break;	
			case R.id.button_left:
				keyvalue = 0X3;
				break;
			case R.id.button_bottom:
				keyvalue = 0X2;
				break;
			case R.id.button_right:
				keyvalue = 0X4;
				break;
			case R.id.button_top:
				keyvalue = 0X1;
				break;
			case R.id.button_center:
				keyvalue = 0XD;
				break;
			// Any id not listed above sends the same value as the home button.
			default:
				keyvalue = 0X200;
				break;
			}
			
			if (keyvalue != 0) {
				// The first argument is the same for every key; only keyvalue changes between
				// taps.
				SendMessage.getInstance(mContext).sendKeyMessage(10103L,keyvalue);
			} 

		}
	};
}
