package org.cocos2dx.cpp;

import android.os.Bundle;
import android.widget.ImageView;

import com.daldaren.wordcubes.R;
import com.fenrorel.promotion.AppsFlyerWrapper;
import com.fenrorel.promotion.BaseActivity;
import com.fenrorel.promotion.FlurryWrapper;
import com.fenrorel.promotion.GADWrapper;
import com.fenrorel.promotion.GoogleIabWrapper;
import com.fenrorel.promotion.ViewUtils;

/**
 * The launcher activity: hands Constant's settings to billing, analytics and ads, and covers the
 * game's view with the launch image until the game removes it.
 */
public class AppActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        GoogleIabWrapper.getInstance().setIAPIDs(Constant.IAP_IDS);
        GoogleIabWrapper.getInstance().init(this, Constant.GOOGLE_IAB_PUBLIC_KEY);
        AppsFlyerWrapper.init(this, Constant.APPSFLYER_ID);
        FlurryWrapper.init(getApplication(), Constant.FLURRY_KEY);
        GADWrapper.getInstance().setBannerId(Constant.GOOGLE_AD_BANNER_ID);
        GADWrapper.getInstance().setInterstitialId(Constant.GOOGLE_AD_INTERSTITIAL_ID);

        ImageView launchImage = new ImageView(this);
        launchImage.setImageResource(R.mipmap.launch_image);
        // addLaunchImage lays the image over the whole content itself.
        ViewUtils.addLaunchImage(this, launchImage, null);
    }
}
