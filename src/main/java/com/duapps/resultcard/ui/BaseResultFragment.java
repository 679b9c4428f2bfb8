/*
 * Base fragment for a result page that keeps its metadata provider across recreation and loads its
 * data once per instance. Subclasses supply the loading, a scene name and whether the card is
 * enabled. Callers start loading through loadOnce and report the page view through reportPageShow
 * once metaDataProvider is set.
 */
package com.duapps.resultcard.ui;

import android.app.Fragment;
import android.os.Bundle;

import com.duapps.util.NetworkUtil;
import com.duapps.util.StatsReporter;
import com.duapps.scene.AppListKey;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseResultFragment extends Fragment{

    protected ResultPage.MetaDataProvider metaDataProvider ;
    protected ResultPage.ResultPageConfig config;

    private boolean loaded ;

    abstract void loadData();

    abstract String getSceneName() ;

    abstract boolean isCardEnabled() ;

    /**
     * The flag is set only after loadData returns, so an exception from loadData leaves it false
     * and the next call reports and loads again. The flag is not saved in the bundle, so a
     * recreated fragment loads again.
     */
    void loadOnce(){
        if(!loaded){
            //初始化完成后加载数据
            StatsReporter.getInstance(AppListKey.getContext()).reportValue(2);
            loadData();
            loaded=true;
        }
    }

    void setConfig(ResultPage.ResultPageConfig config){
        this.config =config ;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The key must match the one written in onSaveInstanceState. On a fresh start the provider
        // keeps whatever was assigned before onCreate.
        if(savedInstanceState!=null) {
            metaDataProvider = savedInstanceState.getParcelable("metaData");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("metaData",metaDataProvider);
    }

    //上报界面展示
    void reportPageShow(){
        JSONObject extras = new JSONObject() ;
        try {
            extras.put("net", NetworkUtil.getNetworkType(AppListKey.getContext()));
            // metaDataProvider and its page must both be non-null by the time this runs.
            extras.put("page", metaDataProvider.page.getName());
            extras.put("scene", metaDataProvider.scene);
            StatsReporter.getInstance(AppListKey.getContext()).reportEvent("ds_rpage_show_v2", extras);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
