/*
 * Shows the startup layout for two seconds, then, on the Timer's thread, updates a count of launch
 * days in the "guide" preferences and opens the next screen. A launch counts as a new day when the
 * last launch's yyyy/MM/dd string differs from today's, and the last launch time is stored on
 * every launch. While the isfirst flag is unset it opens ControlGuideActivity and sets the flag;
 * otherwise it opens MainActivity, and either way the splash then finishes.
 */
package com.android.qb.xfsspopularizequestionapp;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.android.qb.xfsspopularizequestionapp.util.ModelStatusBarUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

/**
 * @desc   : 启动页
 */
public class ControlSplashActivity extends Activity {
    /**
     * 页面起始加载
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ModelStatusBarUtil.setStatusBarColor(this,R.color.white);
        setContentView(R.layout.startup_homepage);
        Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run(){
                SharedPreferences setting = getSharedPreferences("guide",MODE_PRIVATE);
                boolean isfirst = setting.getBoolean("isfirst",false);
                long time = System.currentTimeMillis();
                int days = setting.getInt("learnDays",0);
                // With no stored time the default is now, so the first launch does not add a day.
                Long lastlogintime = setting.getLong("lastlogintime",time);
                SharedPreferences.Editor editor;
                String fdatelastlogintime = new SimpleDateFormat("yyyy/MM/dd").format(new Date(lastlogintime));
                String fnowtime = new SimpleDateFormat("yyyy/MM/dd").format(new Date(time));
                // Days are compared as formatted strings in the default time zone, so a launch
                // late one evening and another just after midnight count as two days.
                if(!fdatelastlogintime.equals(fnowtime)){
                    editor = getSharedPreferences("guide", MODE_PRIVATE).edit();
                    editor.putLong("lastlogintime",time);
                    editor.putInt("learnDays",days+1);
                }else {
                    editor = getSharedPreferences("guide", MODE_PRIVATE).edit();
                    editor.putLong("lastlogintime",time);
                }
                editor.commit();
                // isfirst defaults to false, so the guide shows until the flag has been written
                // once.
                if (!isfirst){
                    startActivity(new Intent(ControlSplashActivity.this, ControlGuideActivity.class));
                    SharedPreferences.Editor editor2 = getSharedPreferences("guide",MODE_PRIVATE).edit();
                    editor2.putBoolean("isfirst",true);
                    editor2.commit();
                }else {
                    startActivity(new Intent(ControlSplashActivity.this, MainActivity.class));
                }
                finish();
                // The task runs once; cancelling ends the Timer's thread.
                timer.cancel();
            }
        }, 2000);
    }
}
