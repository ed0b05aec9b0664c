package tmpcheck;
import static org.junit.Assert.*;
import android.app.Application;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BootTest {
  @Test public void boots() throws Exception {
    FragmentActivity a = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    assertEquals("家庭电视", a.getString(com.melsadex.join.homed.mobile.R.string.app_name));
    assertEquals("家庭电视", a.getString(com.melsadex.join.homed.media.R.string.app_name));
    android.graphics.Typeface t = com.melsadex.join.homed.mobile.font.Icon.getNormal(a);
    assertNotSame(android.graphics.Typeface.DEFAULT, t);
    assertNotNull(a.getAssets().open("icons.ttf"));
  }
}
