/*
 * Shows the signed-in user's account profile as a fixed list of rows, lets the user edit those
 * fields, change the avatar, bind or unbind QQ, leave a home and log out. Each resume calls
 * getData, which loads the profile into userInfo, redraws the list through MyCenterAdapter and
 * mirrors the fields into the "homed" preferences. Edits go through showDialog and update, or
 * through adjustbirth, to the adjust_info endpoint, and each success calls getData again to
 * refresh. A new avatar runs as a chain: the popup starts the camera or gallery, then crop, then
 * onActivityResult, then savePicInlocal on a worker thread calling uploadFile, which hands back
 * through mHandler to cut, then uploadImage, and finally update with "iconid". The parallel arrays
 * TITLES and IDS, indexed by list position, drive both row display and click handling.
 */
package com.melsadex.join.homed.mobile.account;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.ipanel.android.net.cache.JSONApiHelper;
import cn.ipanel.android.net.cache.JSONApiHelper.CallbackType;
import cn.ipanel.android.net.cache.JSONApiHelper.StringResponseListener;
import cn.ipanel.android.net.http.AsyncHttpClient;
import cn.ipanel.android.net.http.AsyncHttpResponseHandler;
import cn.ipanel.android.net.http.RequestParams;
import cn.ipanel.android.net.imgcache.SharedImageFetcher;

import com.google.gson.Gson;
import com.melsadex.join.homed.database.dbHelper;
import com.melsadex.join.homed.database.userInfo;
import com.melsadex.join.homed.entity.UserInfoObject;
import com.melsadex.join.homed.mobile.BaseActivity;
import com.melsadex.join.homed.mobile.Config;
import com.melsadex.join.homed.mobile.R;
import com.melsadex.join.homed.mobile.font.Icon;
import com.melsadex.join.homed.mobile.message.WebSocketManager;
import com.melsadex.join.homed.mobile.utils.DeviceUtils;
import com.melsadex.join.homed.mobile.widget.DialogClickListener;
import com.melsadex.join.homed.mobile.widget.MessageDialog;
import com.melsadex.join.homed.mobile.widget.RoundImageView;
import com.melsadex.join.homed.mobile.widget.WheelView;
import com.melsadex.join.mobile.application.MobileApplication;
import com.tencent.connect.UserInfo;
import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;

import org.apache.http.HttpEntity;
import org.apache.http.entity.StringEntity;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the state shared by the list adapter, the dialogs and the network callbacks, which all run
 * as inner classes of this activity.
 */
public class MyCenterActivity extends BaseActivity {

    public static String TAG = MyCenterActivity.class.getSimpleName();

    private TextView back, mymessage, title;
    private ListView mListView;
    /**
     * Created in initView on the UI thread, so it uses the main looper; uploadFile runs on a
     * worker thread and posts message what=0 here so that cut starts from the main thread.
     */
    private Handler mHandler;

    /**
     * 临时的头像文件
     */
    private File tempFile;
    /**
     * Holds the cropped bitmap's bytes under a timestamp name in external storage; the upload
     * thread reads this path.
     */
    private File cropFile;

    /**
     * Request codes that onActivityResult uses to tell the camera, gallery and crop results apart.
     */
    private static final int PHOTO_REQUEST_CAMERA = 1;
    private static final int PHOTO_REQUEST_GALLERY = 2;
    private static final int PHOTO_REQUEST_CUT = 3;
    /**
     * The camera writes its image to this name, and onActivityResult reads the same name back for
     * cropping, so the two uses must match.
     */
    private static final String PHOTO_FILE_NAME = "temp_photo.jpg";

    /**
     * One preferences file and one editor shared by saveData, the logout handler and the QQ unbind
     * path.
     */
    SharedPreferences homed;
    SharedPreferences.Editor editor;
    MyCenterAdapter mAdapter;
    PopupWindow window;
    /**
     * Theme in force when the activity was created; onResume compares it with Config.currentTheme
     * to decide whether to recreate.
     */
    private int initTheme;
    private Tencent mTencent;// qq
    private String mAppid;
    /**
     * Static fields are shared by every instance of this class and keep their values after the
     * activity ends; BaseUiListener fills them and thirdparty_bind reads them.
     */
    public static String openid = null;
    public static String access_token = null;
    public static String nick_name = null;
    public static String default_icon = "http://apps.tvportal.example/sys_img/role/user0.jpg";

    /**
     * Row labels in list order; the index is the list position (18 rows). Empty labels become
     * separator rows, position 0 is the header, and the last entry is shown or replaced depending
     * on Config.is_super_user.
     */
    public String TITLES[] = new String[] { "", "", "用户名", "昵称", "性别", "生日", "名称显示", "", "手机换肤", "电视换肤", "首页模式选择", "", "修改密码", "手机号绑定", "qq绑定", "", "家庭住址", "设置业务密码" };

    /**
     * Negative, distinct action codes for rows; 0 in IDS marks a row with no info or click action.
     */
    static final int
    ID_USERNAME = -100, ID_NICKNAME = -101, ID_GENDER = -102, ID_BIRTHDAY = -103, ID_SHOW = -104, ID_COLOR_PHONE = -106, ID_COLOR_TV = -105, ID_PORTAL = -107, ID_CHANGEPWD = -108, ID_PHONEBIND = -109,
            ID_QQBIND = -110, ID_ADDRESS = -111, ID_LAST = -112;

    /**
     * Must have the same length and order as TITLES, because showInfo and the row click handler
     * both read IDS[position]; for example, position 5 maps to ID_BIRTHDAY and the label 生日.
     */
    public int[] IDS = new int[] { 0, 0, ID_USERNAME, ID_NICKNAME, ID_GENDER, ID_BIRTHDAY, ID_SHOW, 0, ID_COLOR_PHONE, ID_COLOR_TV, ID_PORTAL, 0, ID_CHANGEPWD,
            ID_PHONEBIND, ID_QQBIND, 0, ID_ADDRESS, ID_LAST };
    public int[] RIGHT = new int[] { 0, 0, 0, R.string.icon_right, R.string.icon_right, R.string.icon_right, R.string.icon_right, 0, R.string.icon_right, R.string.icon_right,
            R.string.icon_right, 0, R.string.icon_right, R.string.icon_right, R.string.icon_right, 0, 0, R.string.icon_right };
    /**
     * Picker labels; showDialog sends the chosen index plus one, so 男 at index 0 becomes gender=1
     * and 女 becomes gender=2, matching showInfo, which treats 1 as 男.
     */
    public String[] GENDERS = new String[] { "男", "女" };
    /**
     * Server colorid values 1 to 4 map to COLORS[colorid - 1]; 0 is shown as the first entry as
     * well.
     */
    public String[] COLORS = new String[] { "儿童绿", "深海蓝", "烂漫紫", "深灰色" };
    /**
     * Index plus one gives showname 1 for user name and 2 for nickname, the values the header row
     * checks.
     */
    public String[] SHOWS = new String[] { "用户名", "昵称" };
    /**
     * portalid 1 to 6 maps to PORTALS[portalid - 1], and 0 is shown as the default entry.
     */
    public String[] PORTALS = new String[] { "默认portal", "T型portal", "广告版", "右上推荐版", "左上推荐版", "左侧推荐版" };
    /**
     * Null until the first getData reply with ret 0 arrives; until then the adapter draws rows
     * without values or click handlers.
     */
    public UserInfoObject userInfo = null;
    /**
     * Set to true only by the date dialog's OK button and to false by Cancel; DateSet sends a
     * birthday only while it is true.
     */
    public Boolean setDateFlag = false;
    private BaseUiListener bListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recorded before the layout is inflated so that onResume can detect a theme change made
        // on another screen.
        initTheme = Config.currentTheme;
        setContentView(R.layout.activity_mycenter);
        homed = getSharedPreferences("homed", Context.MODE_PRIVATE);
        editor = homed.edit();
        initView();

        // The Tencent instance and the single BaseUiListener are created once and reused by every
        // bindqq call.
        mAppid = "YOUR_QQ_APP_ID";
        mTencent = Tencent.createInstance(mAppid, this);
        bListener = new BaseUiListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On a theme change the activity is rebuilt and this pass skips loading; the new instance
        // loads in its own onResume.
        if (initTheme != Config.currentTheme)
            recreate();
        else {
            // A stored login value of 0 means no session, so the screen closes; any other value
            // refreshes the profile on each resume, which also picks up edits made in
            // ChangeInfoActivity.
            int login = homed.getInt("login", 0);
            if (login == 0)// 没有登陆
                onBackPressed();
            else
                // 登陆了
                getData();
        }
    }

    public void initView() {
        back = (TextView) findViewById(R.id.title_back);
        Icon.applyTypeface(back);
        title = (TextView) findViewById(R.id.title_text);
        title.setText("个人中心");
        mymessage = (TextView) findViewById(R.id.title_right);
        // The right title icon is set up but kept hidden.
        mymessage.setVisibility(View.INVISIBLE);
        mymessage.setText(R.string.icon_username);
        Icon.applyTypeface(mymessage);
        mListView = (ListView) findViewById(R.id.mycenter_list);
        // The adapter is kept in mAdapter so that getData can call notifyDataSetChanged after a
        // reply.
        mListView.setAdapter(mAdapter = new MyCenterAdapter());
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                onBackPressed();
            }
        });

        mHandler = new Handler() {
            public void handleMessage(android.os.Message msg) {
                // Only message what=0 is handled; its bundle carries the uploaded image URL and
                // the bitmap size built in uploadFile.
                if (msg.what == 0) {
                    Bundle bundle = msg.getData();
                    String url = bundle.getString("url");
                    int width = bundle.getInt("width");
                    int height = bundle.getInt("height");
                    cut(url, width, height);
                }
                super.handleMessage(msg);
            }
        };

    }

    public void getData() {
        // The access token goes in the query string, and NoCache makes each resume fetch fresh
        // data from the server.
        String url = Config.SERVER_ACCESS + "account/user/get_info?accesstoken=" + Config.access_token;
        JSONApiHelper.callJSONAPI(this, CallbackType.NoCache, url, null, new StringResponseListener() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    Gson gson = new Gson();
                    userInfo = gson.fromJson(response, UserInfoObject.class);
                    // A non-zero ret leaves both the list and the saved preferences as they were.
                    if (userInfo.getRet() == 0) {
                        mAdapter.notifyDataSetChanged();
                        // Preferences are written only after a successful reply, so a failed fetch
                        // never clears them.
                        saveData();
                    }
                }
            }
        });

    }

    // 保存userinfo用户信息
    public void saveData() {
        // Copies each profile field into the "homed" preferences under fixed keys, then commits
        // them in a single synchronous write.
        editor.putString("username", userInfo.getUser_name());
        editor.putInt("gender", userInfo.getGender());
        editor.putString("nickname", userInfo.getNick_name());
        editor.putString("birth", userInfo.getBirthday());
        // A reply without a home keeps the saved one.
        if (userInfo.getHome_list() != null && userInfo.getHome_list().size() > 0) {
            editor.putString("home", (userInfo.getHome_list().get(0)).getHome_name());
            editor.putInt("homeid", (userInfo.getHome_list().get(0)).getHome_id());
        }
        editor.putString("phone", userInfo.getTelephone());
        editor.putInt("colorid", userInfo.getColor_id());
        editor.putInt("showname", userInfo.getShow_name());
        editor.putString("icon_url", userInfo.geticon());
        // Also updates the in-memory Config.icon_url, so readers of Config see the new avatar
        // without reloading preferences.
        Config.icon_url = userInfo.geticon();
        editor.putString("address", userInfo.getAddress());
        // The status key is always written as the same fixed text, whatever the server returned.
        editor.putString("status", "正常");
        editor.putInt("qq_bind", userInfo.getQq_bind_flag());
        editor.commit();
    }

    // 将用户的信息显示位置的最右端
    public void showInfo(int position, TextView info) {

        // Fills the right-hand value of an info row from userInfo by the row's ID; IDs with no
        // case here, such as ID_COLOR_PHONE or ID_CHANGEPWD, keep the text from the inflated
        // layout.
        switch (IDS[position]) {
        case ID_USERNAME:
            info.setText(userInfo.getUser_name());
            break;
        case ID_NICKNAME:
            info.setText(userInfo.getNick_name());
            break;
        case ID_GENDER:
            // Only gender 1 shows 男; every other value shows 女.
            info.setText(userInfo.getGender() == 1 ? ("男") : ("女"));
            break;
        case ID_BIRTHDAY:
            info.setText(userInfo.getBirthday());
            break;
        case ID_SHOW:
            info.setText(userInfo.getShow_name() == 1 ? ("用户名") : ("昵称"));
            break;
        case ID_COLOR_TV:
            // Values above 4 show "undefined"; 0 and 1 both show 儿童绿, and for example colorid 3
            // shows COLORS[2], 烂漫紫.
            if (userInfo.getColor_id() > COLORS.length)
                info.setText("undefined");
            else
                info.setText(userInfo.getColor_id() == 0 ? ("儿童绿") : (COLORS[userInfo.getColor_id() - 1]));
            break;
        case ID_PORTAL: {
            int pi = userInfo.getPortal_id();
            // Only 0 to 6 are accepted; for example portalid 4 shows PORTALS[3], 右上推荐版, and
            // anything outside that range shows 未知.
            if (pi < 0 || pi > PORTALS.length)
                info.setText("未知");
            else
                info.setText(pi == 0 ? ("默认portal") : (PORTALS[pi - 1]));
            break;
        }
        case ID_PHONEBIND:
            // A telephone value of "0" is treated as unbound.
            info.setText(userInfo.getTelephone().equals("0") ? ("未绑定") : (userInfo.getTelephone()));
            break;
        case ID_ADDRESS:
            info.setText(userInfo.getAddress());
            // Keeps a long address on one line within the row.
            info.setSingleLine(true);
            break;
        case ID_LAST:
            info.setText("");
            break;
        case ID_QQBIND:
            info.setText(userInfo.getQq_bind_flag() == 1 ? ("已绑定") : ("未绑定"));
            break;
        }
    }

    // qq
    void bindqq() {
        // Starts QQ login only when there is no valid session; the row click handler logs out any
        // valid session first, so a click normally opens a fresh login, whose result arrives in
        // BaseUiListener.
        if (!mTencent.isSessionValid()) {
            mTencent.login(this, "all", bListener);
        }
    }

    // 绑定qq
    void thirdparty_bind() {
        // openid and nick_name are static fields filled by BaseUiListener after QQ login. They are
        // encoded into the query.
        String url = Config.SERVER_ACCESS + "account/user/thirdparty_bind?accesstoken=" + Config.access_token + "&openid=" + Uri.encode(openid) + "&nickname=" + Uri.encode(nick_name) + "&type=1";
        // The logged URL has the access token masked.
        System.out.println("url : " + url.replace("accesstoken=" + Config.access_token, "accesstoken=***"));
        JSONApiHelper.callJSONAPI(this, CallbackType.NoCache, url, null, new StringResponseListener() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    System.out.println("thirdparty_bind: " + response);
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(response);
                        int ret = jsonObject.getInt("ret");
                        // ret 0 refreshes the profile so the row shows 已绑定; 9229 is reported as
                        // the QQ account already being bound to another account, and any other
                        // code shows a general failure.
                        if (ret == 0) {
                            getData(); // 刷新
                        } else if (ret == 9229) {
                            showTip("qq账号已绑定其他homed账号！");
                        } else
                            showTip("绑定失败！");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    // 解绑qq的dialog框
    void cancelbindDialog() {
        // The dialog is shown and pending fragment transactions are run before setText and
        // setVisible, so that the dialog is attached when its text and buttons are set.
        MessageDialog mdg = MessageDialog.getInstance(100);
        mdg.show(getSupportFragmentManager(), "cancel qq bind");
        getSupportFragmentManager().executePendingTransactions();
        mdg.setText("确定解除QQ账号绑定吗？", "确定", "", "取消");
        mdg.setVisible(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
        mdg.setDialogClickListener(new DialogClickListener() {
            @Override
            public void onMessageDialogClick(int button) {
                // Only button code 102 goes on to unbind; any other button just closes the dialog.
                if (button == 102)
                    cancel_thirdparty_bind();
            }

            @Override
            public void onShareToFamilyDialogClick(int[] ids) {
            }
        });
    }

    // 解除绑定qq
    void cancel_thirdparty_bind() {
        // Sends the unbind request with type=1, the same type used for binding.
        String url = Config.SERVER_ACCESS + "account/user/cancel_thirdparty_bind" + "?accesstoken=" + Config.access_token + "&type=1";
        JSONApiHelper.callJSONAPI(this, CallbackType.NoCache, url, null, new StringResponseListener() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    System.out.println("cancel_thirdparty_bind: " + response);
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(response);
                        int ret = jsonObject.getInt("ret");
                        if (ret == 0) {
                            // When the stored login value is 2, unbinding ends the session: login
                            // is reset to 0 and the login screen starts in a cleared task, so Back
                            // cannot return here. Any other login value simply refreshes the
                            // profile.
                            if (homed.getInt("login", 0) == 2) {
                                showTip("该QQ账号已解除关联，请重新关联homed账号再登录！");
                                editor.putInt("login", 0);
                                editor.commit();
                                Intent intent = new Intent(MyCenterActivity.this,
                                        LoginActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                MyCenterActivity
                                        .this
                                        .startActivity(intent);
                                finish();
                            } else {
                                getData();
                            }

                        } else
                            showTip("解除绑定失败！");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    // 选择的dialog
    public void showDialog(final String key, final String[] items, int selection) {
        // The dialog is shown before its window content is replaced, so the custom layout replaces
        // the one the builder installs when it shows; the window is then pinned to the bottom at
        // full width.
        final AlertDialog dialog = new AlertDialog.Builder(this).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_mycenter);
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        TextView okTV = (TextView) window.findViewById(R.id.dialog_ok);
        TextView cancelTV = (TextView) window.findViewById(R.id.dialog_cancel);
        final WheelView wheelView = (WheelView) window.findViewById(R.id.wheel_view);
        // The wheel shows the given labels and starts at selection, which callers work out from
        // the current server value.
        wheelView.setItems(Arrays.asList(items));
        wheelView.setSelection(selection);
        okTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
                // Sends the picked index plus one under key; for example, picking 深海蓝 (index 1) in
                // the color picker sends colorid=2.
                update(key, wheelView.getSelectedIndex() + 1);
            }
        });

        cancelTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
    }

    public void showTip(String info) {
        // Shows a one-message dialog with the given text.
        MessageDialog dialog = MessageDialog.getInstance(105, info);
        dialog.show(getSupportFragmentManager(), "tipDialog");
    }

    // 修改头像的弹框
    public void showPopupwindow() {
        // Builds a bottom popup with gallery and camera choices, both handled by picturelistener.
        View contentView = LayoutInflater.from(this).inflate(R.layout.select_picture, null);
        TextView gallery = (TextView) contentView.findViewById(R.id.picture_gallery);
        TextView camera = (TextView) contentView.findViewById(R.id.picture_camera);
        gallery.setOnClickListener(picturelistener);
        camera.setOnClickListener(picturelistener);

        window = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        window.setTouchable(true);
        window.setAnimationStyle(R.style.AnimBottom);
        ColorDrawable dw = new ColorDrawable(getResources().getColor(R.color.black_half_transparent));
        window.setBackgroundDrawable(dw);
        // A tap on the popup's own content view, outside the two choices, dismisses it.
        contentView.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                if (window.isShowing()) {
                    window.dismiss();
                }
            }
        });
        // Anchored to the list view, at the bottom and centred horizontally.
        window.showAtLocation((View) findViewById(R.id.mycenter_list), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    // 选择的
    View.OnClickListener picturelistener = new OnClickListener() {
        public void onClick(View v) {
            if (window.isShowing()) {
                window.dismiss();
            }
            switch (v.getId()) {
            case R.id.picture_gallery:
                Intent intentFromGallery = new Intent(Intent.ACTION_PICK);
                intentFromGallery.setType("image/*"); // 设置文件类型
                startActivityForResult(intentFromGallery, PHOTO_REQUEST_GALLERY);
                break;
            case R.id.picture_camera:
                Intent intentFromCapture = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
                // 判断存储卡是否可用，存储照片文件
                if (hasSdcard()) {
                    // Only when external storage is mounted does the camera get a target file;
                    // onActivityResult checks storage again before reading that file.
                    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME)));
                }
                startActivityForResult(intentFromCapture, PHOTO_REQUEST_CAMERA);
                break;
            }

        }
    };

    // 裁剪头像的方法
    private void crop(Uri uri) {
        // Asks the system crop activity for a square (1:1) crop scaled to 250 x 250; return-data
        // true makes it return the bitmap in the "data" extra that onActivityResult reads.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);// 宽高的比例
        intent.putExtra("outputX", 250); // 控制头像大小
        intent.putExtra("outputY", 250);
        intent.putExtra("outputFormat", "JPEG");// 返回的格式
        intent.putExtra("noFaceDetection", true); // 不启用面部识别功能
        intent.putExtra("return-data", true);
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }

    // 判断sdcard是否可用
    private boolean hasSdcard() {
        // Only the MEDIA_MOUNTED state counts as available; read-only or missing storage returns
        // false.
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }

    // 点击注销按钮
    public void showOutDialog() {
        // Confirmation before logout; button presses go to logoutListener.
        FragmentManager fm = getSupportFragmentManager();
        // Logout confirmation.
        MessageDialog mdg = MessageDialog.getInstance(100);
        mdg.show(fm, "out");

        fm.executePendingTransactions();
        mdg.setText("  退出后将无法使用家岚给您带来的视觉盛宴，确定退出？", "忍痛离开", "", "再留一会");
        mdg.setVisible(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
        mdg.setDialogClickListener(logoutListener);
    }

    /**
     * Button code 102 opens the login screen, and 104 wipes every key in the "homed" preferences.
     */
    DialogClickListener loginListener = new DialogClickListener() {
        @Override
        public void onMessageDialogClick(int button) {
            if (button == 102) {
                // 前往登陆界面
                Intent intent = new Intent(MyCenterActivity.this, LoginActivity.class);
                startActivity(intent);
            } else if (button == 104) {
                SharedPreferences shared = getSharedPreferences("homed", Context.MODE_PRIVATE);
                SharedPreferences.Editor edit = shared.edit();
                edit.clear();
                edit.commit();
            }
        }

        @Override
        public void onShareToFamilyDialogClick(int[] ids) {
        }

    };

    // 触发logout对话框的点击事件
    DialogClickListener logoutListener = new DialogClickListener() {
        @Override
        public void onMessageDialogClick(int button) {
            // Order matters. Local state is cleared and the user row in the database marked logged
            // out (state 0) before the websocket is closed, the server logout request is sent and
            // preferences are re-initialised. Then the screen is closed.
            if (button == 102) {
                // clear() and the new login value are committed together, so the file ends up
                // holding only login=0.
                editor.clear();
                editor.putInt("login", 0);
                editor.commit();
                // 退出时将用户状态置为0
                userInfo userinfo = dbHelper.getInstance(MyCenterActivity.this).getUser(Config.uid);
                if (userinfo != null) {
                    userinfo.setState(0);
                    dbHelper.getInstance(MyCenterActivity.this).insertUser(userinfo);
                }

                // 断开websocket。
                WebSocketManager.getInstance(MyCenterActivity.this).abortWebsocket();
                // logout() sends the token still held in Config, before it is re-read from the
                // cleared preferences. It uses the application context for its request, so the
                // callback does not depend on this activity, which onBackPressed then closes.
                logout();
                Config.initHomedPreferences(MyCenterActivity.this, false);
                onBackPressed();
            }
        }

        @Override
        public void onShareToFamilyDialogClick(int[] ids) {
        }

    };

    // 触发解除家庭关联的对话框事件
    DialogClickListener cancelRelevanceListener = new DialogClickListener() {
        // Only button code 102 leaves the home; other buttons just close the dialog.
        @Override
        public void onMessageDialogClick(int button) {
            switch (button) {
            case 102:// 解除家岚绑定事件
                cancelRelevance();
                break;
            }
        }

        @Override
        public void onShareToFamilyDialogClick(int[] ids) {
        }
    };

    // 修改用户信息
    public void update(String tag, long i) {
        // Posts a JSON body to adjust_info holding the access token and one numeric field; for
        // example, update("colorid", 3) sends accesstoken and colorid 3. Callers are the picker
        // dialogs and the avatar chain, which passes "iconid".
        String updateUrl = Config.SERVER_ACCESS + "account/user/adjust_info";
        JSONObject para = new JSONObject();
        AsyncHttpClient mClient = new AsyncHttpClient();
        HttpEntity entity = null;
        try {
            para.put("accesstoken", Config.access_token);
            para.put(tag, i);
            entity = new StringEntity(para.toString(), "UTF-8");
            System.out.println("adjust: " + tag + "=" + i);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        mClient.post(this, updateUrl, entity, "text/html", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                JSONObject jsonObject;
                try {
                    Log.d(TAG, response);
                    jsonObject = new JSONObject(response);
                    int result = jsonObject.getInt("ret");
                    // On success the profile is fetched again, so the list and preferences show
                    // the new value; any other ret shows a failure tip.
                    if (result == 0)
                        getData();
                    else
                        showTip("修改失败！");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(response);
            }
        });
    }

    // 解除家庭关联
    public void cancelRelevance() {
        // Leaves the home held in Config.homeId; on success the screen closes, otherwise a tip is
        // shown.
        String url = Config.SERVER_ACCESS + "account/user/cancel_relevance" + "?accesstoken=" + Config.access_token + "&homeid=" + Config.homeId;
        JSONApiHelper.callJSONAPI(this, CallbackType.NoCache, url, null, new StringResponseListener() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    Log.i(TAG, response);
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(response);
                        int ret = jsonObject.getInt("ret");
                        if (ret == 0) {
                            onBackPressed();
                        } else
                            showTip("解除关联失败！");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    // 更改生日
    public void adjustbirth(String birth) {
        // Same endpoint as update, but sends the birthday as a string; a non-zero ret is neither
        // refreshed nor reported to the user.
        String updateUrl = Config.SERVER_ACCESS + "account/user/adjust_info";
        JSONObject para = new JSONObject();
        AsyncHttpClient mClient = new AsyncHttpClient();
        HttpEntity entity = null;
        try {
            para.put("accesstoken", Config.access_token);
            para.put("birthday", birth);
            System.out.println("adjust para: birthday=" + birth);
            entity = new StringEntity(para.toString(), "UTF-8");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        mClient.post(this, updateUrl, entity, "text/html", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                JSONObject jsonObject;
                try {
                    Log.d(TAG, response);
                    jsonObject = new JSONObject(response);
                    int result = jsonObject.getInt("ret");
                    if (result == 0) {
                        System.out.println("adjust birth :" + response);
                        getData();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(response);
            }
        });
    }

    // 登出
    public void logout() {
        // Sends the logout as form parameters: the device id, device type "3" and the token.
        String url = Config.SERVER_ACCESS + "account/logout";
        RequestParams params = new RequestParams();
        params.put("deviceno", DeviceUtils.getDeviceId(this));
        params.put("devicetype", "3");
        params.put("accesstoken", Config.access_token);

        JSONApiHelper.callJSONAPI(MobileApplication.sApp, CallbackType.NoCache, url, params, new StringResponseListener() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(response);
                        // ret and ret_msg are read only to check that the reply has them; the
                        // outcome is printed and does not change any state.
                        jsonObject.getInt("ret");
                        jsonObject.getString("ret_msg");
                        System.out.println("退出的是 deviceid: " + Config.deviceid);
                        System.out.println("logout " + response);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    /**
     * 上传图片
     * 
     * @param uploadFile
     */
    private void uploadFile(String uploadFile, int width, int height) {
        // Runs on the worker thread started by savePicInlocal. It builds a multipart/form-data
        // body by hand: "--*****", a Content-Disposition line, a blank line, the file bytes, then
        // "--*****--", each line ending in CRLF. The body is posted to a path made from
        // Config.uid.
        String end = "\r\n";
        String Hyphens = "--";
        String boundary = "*****";
        String actionUrl = Config.SERVER_SLAVE + "httpdocsup/ius/icon/" + Config.uid + "_140x140.jpg";
        try {
            URL url = new URL(actionUrl);
            HttpURLConnection con = (HttpURLConnection) url.openConnection();
            con.setDoInput(true);
            // Allow Outputs
            con.setDoOutput(true);
            // Don't use a cached copy.
            con.setUseCaches(false);
            // Use a post method.
            con.setRequestMethod("POST");
            con.setRequestProperty("Connection", "Keep-Alive");
            con.setRequestProperty("Charset", "UTF-8");
            con.setRequestProperty("Content-Type", "multipart/form-data;" + "boundary=" + boundary);

            DataOutputStream ds = new DataOutputStream(con.getOutputStream());
            ds.writeBytes(Hyphens + boundary + end);
            ds.writeBytes("Content-Disposition: form-data; " + "name=\"file1\";filename=\"" + "newimage.jpg" + "\"" + end);
            ds.writeBytes(end);
            FileInputStream fStream = new FileInputStream(uploadFile);
            int bufferSize = 1024;
            byte[] buffer = new byte[bufferSize];
            int length = -1;

            // Copies the file into the request in 1024-byte chunks until read returns -1.
            while ((length = fStream.read(buffer)) != -1) {
                ds.write(buffer, 0, length);
            }
            ds.writeBytes(end);
            ds.writeBytes(Hyphens + boundary + Hyphens + end);
            fStream.close();
            ds.flush();

            // Reads the reply one byte at a time, turning each byte into a char, which keeps ASCII
            // JSON intact.
            InputStream is = con.getInputStream();
            int ch;
            StringBuffer b = new StringBuffer();
            while ((ch = is.read()) != -1) {
                b.append((char) ch);
            }

            System.out.println("上传成功" + b.toString().trim());
            JSONObject json = new JSONObject(b.toString().trim());
            // The reply must be JSON with a "url" field; a missing field, like any network or
            // parse error, ends in the catch below and the avatar chain stops after a printed
            // message.
            String imgUrl = json.getString("url");
            // Hands the URL and size to mHandler, so cut starts on the main thread rather than on
            // this worker thread.
            android.os.Message message = new Message();
            message.what = 0;
            Bundle bundle = new Bundle();
            bundle.putString("url", imgUrl);
            bundle.putInt("width", width);
            bundle.putInt("height", height);
            message.setData(bundle);
            mHandler.sendMessage(message);
            ds.close();
        } catch (Exception e) {
            System.out.println("上传失败" + e);
        }
    }

    // 剪切图片
    void cut(String url, int width, int height) {
        // Asks the image service to cut the uploaded picture from (0,0) at the bitmap's full width
        // and height; for a 250 x 250 bitmap that is the whole image. A reply with ret 0 passes
        // its URL to uploadImage.
        String cuturl = Config.SERVER_SLAVE + "image/cut";
        JSONObject para = new JSONObject();
        AsyncHttpClient mClient = new AsyncHttpClient();
        HttpEntity entity = null;
        try {
            para.put("accesstoken", Config.access_token);
            para.put("pictureurl", url);
            para.put("x", 0);
            para.put("y", 0);
            para.put("width", width);
            para.put("height", height);
            entity = new StringEntity(para.toString(), "UTF-8");
            System.out.println("cut: " + url + " " + width + "x" + height);

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        mClient.post(this, cuturl, entity, "text/html", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                System.out.println("cut success");
                JSONObject jsonObject;
                try {
                    Log.d(TAG, response);
                    jsonObject = new JSONObject(response);
                    int result = jsonObject.getInt("ret");
                    if (result == 0) {
                        String url = jsonObject.getString("url");
                        try {
                            uploadImage(new URL(url));
                        } catch (MalformedURLException e) {
                            e.printStackTrace();
                        }
                    } else
                        showTip("修改头像失败！");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                super.onSuccess(response);
            }
        });
    }

    // 发送服务器图片url包装为iconid ,即将url 添加到iconlist中，返回iconid
    void uploadImage(URL url) {
        // Registers the cut image's URL as an icon; the returned iconid is saved to the profile
        // through update, which refreshes the list so the header loads the new avatar.
        String iconAddUrl = Config.SERVER_ACCESS + "account/icon/add?accesstoken=" + Config.access_token + "&url=" + url;
        JSONApiHelper.callJSONAPI(this, CallbackType.NoCache, iconAddUrl, null, new StringResponseListener() {
            @Override
            public void onResponse(String response) {
                if (response != null) {
                    Log.i(TAG, "uploadImage: " + response);
                    JSONObject jsonObject;
                    try {
                        jsonObject = new JSONObject(response);
                        int ret = jsonObject.getInt("ret");
                        if (ret == 0) {
                            long iconid = jsonObject.getLong("iconid");
                            update("iconid", iconid);
                        } else
                            showTip("上传头像失败！");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    // 将选择的图片写入本地
    @SuppressWarnings("deprecation")
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Branches only on requestCode; a gallery result without data, for example when the picker
        // is cancelled, does nothing.
        if (requestCode == PHOTO_REQUEST_GALLERY) {
            if (data != null) {
                Uri uri = data.getData();
                crop(uri);
            }
        } else if (requestCode == PHOTO_REQUEST_CAMERA) {
            // Reads the fixed camera file and crops it; without mounted storage there is no file
            // to read, so only a toast is shown.
            if (hasSdcard()) {
                tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);
                crop(Uri.fromFile(tempFile));
            } else {
                Toast.makeText(this, "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
            }
        }

        else if (requestCode == PHOTO_REQUEST_CUT) {
            // 裁剪之后写入sdcard
            System.out.println("crop return ");
            try {
                // The cropped bitmap arrives in the "data" extra because crop set return-data; a
                // null intent or bitmap throws here and is only printed.
                Bitmap bitmap = data.getParcelableExtra("data");
                savePicInlocal(bitmap, bitmap.getWidth(), bitmap.getHeight());
                // Deletes the camera capture once the crop has returned; for a gallery pick,
                // tempFile still points at the last camera file, if any.
                if (tempFile != null) {
                    boolean ret = tempFile.delete();
                    System.out.println("delete = " + ret);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);

    }

    // 将bitmap 写入sdcard
    private void savePicInlocal(final Bitmap bitmap, final int width, final int height) {
        // Compresses the bitmap as PNG (the quality value of 100 has no effect on lossless PNG)
        // and writes it under a millisecond timestamp name. It then starts a thread that uploads
        // the file and afterwards recycles the bitmap.
        ByteArrayOutputStream baos = null;
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        try {
            baos = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] byteArray = baos.toByteArray();
            String filename = System.currentTimeMillis() + ".jpg";

            cropFile = new File(Environment.getExternalStorageDirectory(), filename);
            fos = new FileOutputStream(cropFile);
            bos = new BufferedOutputStream(fos);
            bos.write(byteArray);
            // The bytes are flushed to the file before the upload thread starts, so the thread
            // reads the complete image.
            bos.flush();
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    uploadFile(cropFile.toString(), width, height);
                    if (bitmap != null) {
                        bitmap.recycle();
                    }
                }
            });
            thread.start();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Each stream is closed in its own try block, so a failure closing one does not stop
            // the others from closing.
            if (baos != null) {
                try {
                    baos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (bos != null) {
                try {
                    bos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * 个人中心列表的适配器，包含头部、分隔条、信息项和取消关联项四种视图。
     */

    class MyCenterAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // One row per TITLES entry, 18 in all.
            return TITLES.length;
        }

        /**
         * Row types: 0 is the header, 1 a separator, 2 a labelled info row and 3 the leave-home
         * button. For example, position 7 has an empty label and gives 1, and position 17 gives 3
         * when Config.is_super_user is 0, otherwise 2.
         */
        public int getType(int position) {
            if (position == TITLES.length - 1) {
                return Config.is_super_user == 0 ? 3 : 2;// 最后一项在is_super_user为0时显示取消关联
            } else if (position == 0)
                return 0;
            return TextUtils.isEmpty(TITLES[position]) ? 1 : 2; // 表示分割条
        }

        @Override
        public Object getItem(int arg0) {
            return TITLES.length;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Each call inflates a fresh view for the row type and ignores convertView, so no text
            // or listener is carried over from a recycled row.
            switch (getType(position)) {
            case 0:
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mycenter_item0, parent, false);
                RoundImageView icon = (RoundImageView) convertView.findViewById(R.id.mycenter_icon);
                TextView username = (TextView) convertView.findViewById(R.id.mycenter_username);
                TextView web_icon = (TextView) convertView.findViewById(R.id.mycenter_webicon);
                Icon.applyTypeface(web_icon);
                Button out_btn = (Button) convertView.findViewById(R.id.logout);

                icon.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        showPopupwindow();
                    }

                });

                out_btn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        showOutDialog();
                    }
                });
                // The avatar and name are filled only after a successful fetch; show_name 1 shows
                // the user name, 2 the nickname, and any other value leaves the layout's text.
                if (userInfo != null && userInfo.getRet() == 0) {
                    SharedImageFetcher fetcher = SharedImageFetcher.getSharedFetcher(MyCenterActivity.this);
                    fetcher.loadImage(userInfo.geticon(), icon);

                    if (userInfo.getShow_name() == 1) {
                        username.setText(userInfo.getUser_name());
                    } else if (userInfo.getShow_name() == 2) {
                        username.setText(userInfo.getNick_name());
                    }
                }

                break;
            case 1:
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_find1, parent, false);
                break;
            case 2: {
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.mycenter_item2, parent, false);
                TextView title = (TextView) convertView.findViewById(R.id.mycenter_title);
                TextView info = (TextView) convertView.findViewById(R.id.mycenter_info);
                TextView more = (TextView) convertView.findViewById(R.id.mycenter_more);
                title.setText(TITLES[position]);
                Icon.applyTypeface(more);
                // Values and the click handler are attached only after a successful fetch, so
                // before that the rows show just their labels and do nothing when clicked.
                if (userInfo != null && userInfo.getRet() == 0) {
                    showInfo(position, info);

                    View click = convertView.findViewById(R.id.click_region);
                    click.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The action is looked up from IDS at click time, by the row's fixed
                            // position.
                            int id = IDS[position];
                            switch (id) {
                            case ID_NICKNAME: {
                                Intent intent = new Intent(MyCenterActivity.this, ChangeInfoActivity.class);
                                // type 0 opens the nickname editor in ChangeInfoActivity, with a
                                // "data" bundle that marks the user as not a member and gives an
                                // empty user id.
                                intent.putExtra("type", 0);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("member", false);
                                bundle.putString("userid", "");
                                intent.putExtra("data", bundle);
                                startActivity(intent);
                                break;
                            }
                            case ID_GENDER: {
                                // Starts the wheel on the current gender: 1 gives index 0 (男), any
                                // other value index 1.
                                int n = userInfo.getGender() == 1 ? (0) : (1);
                                showDialog("gender", GENDERS, n);
                                break;

                            }
                            case ID_BIRTHDAY: {
                                Calendar.getInstance();
                                String birth = userInfo.getBirthday();
                                int year, month, day;
                                // "0000-00-00" stands for an unset birthday and opens the picker
                                // at 1970-01-01. Other values are split on "-", so "1990-03-07"
                                // gives 1990, 3 and 7.
                                if (birth.equals("0000-00-00")) {
                                    year = 1970;
                                    month = 1;
                                    day = 1;
                                } else {
                                    year = Integer.valueOf(birth.split("-")[0]);
                                    month = Integer.valueOf(birth.split("-")[1]);
                                    day = Integer.valueOf(birth.split("-")[2]);
                                }

                                // The month is passed minus one because DatePickerDialog counts
                                // months from 0, so March is passed as 2.
                                final DatePickerDialog dpd = new DatePickerDialog(
                                // context
                                        new ContextThemeWrapper(MyCenterActivity.this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar),
                                        // callBack
                                        DateSet,
                                        // default_year
                                        year,
                                        // month
                                        month - 1,
                                        // day
                                        day);
                                dpd.setCancelable(true);
                                dpd.setCanceledOnTouchOutside(true);
                                // OK sets the flag and then hands the click to the dialog's own
                                // handler, which reports the date to DateSet.
                                dpd.setButton(DialogInterface.BUTTON_POSITIVE, "OK", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface arg0, int arg1) {
                                        setDateFlag = true;
                                        dpd.onClick(arg0, arg1);
                                    }
                                });
                                dpd.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        setDateFlag = false;
                                    }
                                });
                                dpd.show();

                                break;

                            }
                            case ID_SHOW: {
                                // show_name 1 starts the wheel on 用户名, any other value on 昵称.
                                int n = userInfo.getShow_name() == 1 ? 0 : 1;
                                showDialog("showname", SHOWS, n);
                                break;
                            }
                            case ID_COLOR_PHONE: {
                                Intent intent = new Intent(MyCenterActivity.this, ChangeInfoActivity.class);
                                intent.putExtra("type", 11);
                                startActivity(intent);
                                break;
                            }
                            case ID_COLOR_TV: {
                                // colorid 0 or 1 starts at index 0; for example 3 starts at index
                                // 2.
                                int n = userInfo.getColor_id() == 0 ? 0 : (userInfo.getColor_id() - 1);
                                showDialog("colorid", COLORS, n);
                                break;
                            }
                            case ID_PORTAL: {
                                // Same mapping for portals: 0 or 1 starts at index 0, and n starts
                                // at n - 1.
                                int n = userInfo.getPortal_id() == 0 ? 0 : (userInfo.getPortal_id() - 1);
                                showDialog("portalid", PORTALS, n);
                                break;
                            }
                            case ID_CHANGEPWD: {
                                Intent intent = new Intent(MyCenterActivity.this, ChangeInfoActivity.class);
                                intent.putExtra("type", 2);
                                startActivity(intent);
                                break;
                            }
                            case ID_PHONEBIND: {
                                Intent intent = new Intent(MyCenterActivity.this, ChangeInfoActivity.class);
                                intent.putExtra("type", 1);
                                Bundle bundle = new Bundle();
                                // Passes whether the stored telephone passes
                                // PhoneBindFragment.isMobileNo, together with the number, so the
                                // editor gets the current binding.
                                bundle.putBoolean("bind", PhoneBindFragment.isMobileNo(userInfo.getTelephone()));
                                bundle.putString("number", userInfo.getTelephone());
                                intent.putExtra("data", bundle);
                                startActivity(intent);
                                break;
                            }
                            case ID_QQBIND:
                                // Any valid QQ session is logged out first, because bindqq skips
                                // login while a session is valid.
                                if (mTencent.isSessionValid()) {
                                    mTencent.logout(MyCenterActivity.this);
                                }
                                // A bound account gets the unbind confirmation; an unbound one
                                // starts QQ login and binding.
                                if (userInfo.getQq_bind_flag() == 1)// 已绑定
                                    cancelbindDialog();// 解绑
                                else
                                    bindqq();
                                break;
                            case ID_LAST:
                                // type 3 opens the business-password screen in ChangeInfoActivity.
                                Intent business = new Intent(MyCenterActivity.this, ChangeInfoActivity.class);
                                business.putExtra("type", 3);
                                startActivity(business);
                                break;

                            }
                        }
                    });

                }
                break;
            }
            case 3:
                // Only shown when getType returns 3 for the last position; the button asks for
                // confirmation and then hands over to cancelRelevanceListener.
                convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.userinfo_item3, parent, false);
                Button cancelrelevance = (Button) convertView.findViewById(R.id.cancel_relevance);
                cancelrelevance.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View arg0) {
                        // 弹出对话框，提示用户是否确定要解除关联
                        MessageDialog mdg = MessageDialog.getInstance(100);
                        mdg.show(getSupportFragmentManager(), "cancel relevance");
                        // Pending transactions run first so that the dialog is attached before its
                        // text and buttons are set.
                        getSupportFragmentManager().executePendingTransactions();
                        mdg.setText("取消关联将解除与该家庭的关联，是否继续？", "是", "", "否");
                        mdg.setVisible(View.VISIBLE, View.VISIBLE, View.GONE, View.VISIBLE);
                        mdg.setDialogClickListener(cancelRelevanceListener);
                    }
                });
                break;

            }
            return convertView;
        }

    }

    // 日期设置的监听事件
    DatePickerDialog.OnDateSetListener DateSet = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            if (setDateFlag) {
                adjustbirth(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth);
            }
        }
    };

    /**
     * QQ login callback. It stores openid and the access token, starts an asynchronous fetch of
     * the QQ nickname into nick_name, and calls thirdparty_bind once that fetch returns. Parse
     * errors leave the previous static values in place.
     */
    private class BaseUiListener implements IUiListener {
        @Override
        public void onComplete(Object response) {
            try {
                openid = ((JSONObject) response).getString("openid");
                access_token = ((JSONObject) response).getString("access_token");
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            // Uses the token from the login just completed to fetch the QQ profile, whose nickname
            // is sent with the bind request.
            QQToken mQQToken = mTencent.getQQToken();
            UserInfo info = new UserInfo(getApplicationContext(), mQQToken);
            info.getUserInfo(new IUiListener() {
                @Override
                public void onComplete(Object response) {
                    try {
                        nick_name = ((JSONObject) response).getString("nickname");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    Log.e(TAG, "-----111---" + response.toString());
                    // Binding starts only after the nickname fetch returns, so thirdparty_bind
                    // sees the new nick_name.
                    thirdparty_bind();
                }

                @Override
                public void onCancel() {
                    Log.e(TAG, "--------------111112");
                }

                @Override
                public void onError(UiError e) {
                    Log.e(TAG, "-111113:" + e);
                    // A failed nickname fetch still binds, using whatever nick_name holds from
                    // before.
                    thirdparty_bind();
                }

            });
        }

        /**
         * A cancelled or failed login does nothing, so no bind request is sent.
         */
        @Override
        public void onCancel() {
        }

        @Override
        public void onError(UiError e) {
        }
    };
}
