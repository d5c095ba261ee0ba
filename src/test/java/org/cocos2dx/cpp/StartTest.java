/*
 * Launches the app once GameHost has installed the Play Store, takes the game's notices up to the
 * one saying prices have loaded, and checks their order and count. It then checks the content
 * view: the GL view comes first at full height, with the launch image second.
 */
package org.cocos2dx.cpp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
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
        // The framework hears of the network before the game does.
        assertEquals(List.of("noticeNetworkAvailable()", "sendNetworkAvailable()"), notices.subList(0, 2));
        assertTrue(notices.containsAll(GameHost.PRICES));
        // The count is exact, so a repeated or extra notice fails the test.
        assertEquals(7, notices.size());

        // The GL view fills the content, with the launch image over it.
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertSame(activity.getGLSurfaceView(), content.getChildAt(0));
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, activity.getGLSurfaceView().getLayoutParams().height);
        ImageView launchImage = (ImageView) content.getChildAt(1);
        assertEquals(com.daldaren.wordcubes.R.mipmap.launch_image, shadowOf(launchImage.getDrawable()).getCreatedFromResId());
    }
}
