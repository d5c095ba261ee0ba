package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ImageView;

import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsTheLaunchImageAndSendsPricesAndNetwork() throws Exception {
        GameHost.installPlayStore();
        AppActivity activity = GameHost.launch().get();

        List<String> notices = GameHost.awaitNotice("noticePriceLoaded()");
        assertTrue(notices.containsAll(List.of("noticeNetworkAvailable()", "sendNetworkAvailable()",
                "sendProductInfo(wordcubes_10hints, $0.99)", "sendProductInfo(wordcubes_45hints, $2.99)",
                "sendProductInfo(wordcubes_125hints, $5.99)", "sendProductInfo(wordcubes_200hints, $7.99)")));
        assertEquals(7, notices.size());
        ImageView launchImage = (ImageView) ((android.view.ViewGroup) activity.getGLSurfaceView().getParent()).getChildAt(1);
        assertEquals(com.daldaren.wordcubes.R.mipmap.launch_image, shadowOf(launchImage.getDrawable()).getCreatedFromResId());
    }
}
