/*
 * Loads AdMob ads through the Google Mobile Ads SDK. It can put a banner into a given AdView, or
 * load an interstitial held in one of two static slots. Each interstitial call builds a fresh
 * request and ad object, and its listener shows the ad from that static slot as soon as it loads.
 * The launching variant also starts the caller's Intent once the ad is closed or fails to load, so
 * the next screen opens either way. The plain variant does nothing after showing.
 */
package com.melvalin.frame.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.online.photo.frames.R;

public class AdUtil {

    private static AdRequest adRequest;
    private static InterstitialAd mInterstitialAd;
    private static InterstitialAd mInterstitialAd2;

    /**
     * Expects con to be an Activity, because the network check casts it. A ClassCastException
     * there is caught by the surrounding block, so the banner is neither shown nor loaded. The SDK
     * initialization sits outside that block.
     */
    public static void loadBanner(Context con, AdView adView) {
        MobileAds.initialize(con, con.getString(R.string.APP_ID));
        try {
            adRequest = new AdRequest.Builder().build();

            // With no connection the view is hidden, but the load request below is still sent.
            if(AppUtils.isNetworkAvailable((Activity) con)){
                adView.setVisibility(View.VISIBLE);
            }else{
                adView.setVisibility(View.GONE);
            }
            adView.loadAd(adRequest);
        }catch (Exception exception){
            exception.printStackTrace();
        }
    }

    /**
     * Each call replaces mInterstitialAd, and the listener reads that static field, so it shows
     * the ad from the most recent call.
     */
    public static void displayInterstitialThenStart(Intent intent, Context con){

        adRequest = new AdRequest.Builder().build();
        mInterstitialAd = new InterstitialAd(con);
        mInterstitialAd.setAdUnitId(con.getString(R.string.INTRESTITIAL_AD_PUB_ID));
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdLaunchListener(intent, con));
    }

    public static void displayInterstitial(Context con){

        adRequest = new AdRequest.Builder().build();
        mInterstitialAd2 = new InterstitialAd(con);
        mInterstitialAd2.setAdUnitId(con.getString(R.string.INTRESTITIAL_AD_PUB_ID));
        mInterstitialAd2.loadAd(adRequest);
        mInterstitialAd2.setAdListener(new InterstitialLoadListener());
    }


    static class  InterstitialLoadListener extends AdListener{

        @Override
        public void onAdLoaded() {
            if(mInterstitialAd2.isLoaded()){
                mInterstitialAd2.show();
            }
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();

        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);

        }
    }


    // Starts the given intent once the interstitial is closed or fails to load
    static class AdLaunchListener extends AdListener{

        Intent intent;
        Context con;
        AdLaunchListener(Intent intent, Context con){
            this.intent = intent;
            this.con = con;
        }

        @Override
        public void onAdLoaded() {
            if(mInterstitialAd.isLoaded()){
                mInterstitialAd.show();
            }
        }

        @Override
        public void onAdClosed() {
            super.onAdClosed();
            con.startActivity(intent);
        }

        @Override
        public void onAdFailedToLoad(int errorCode) {
            super.onAdFailedToLoad(errorCode);
            con.startActivity(intent);
        }
    }
}
