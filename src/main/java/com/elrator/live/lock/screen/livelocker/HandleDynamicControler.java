/*
 * Keeps the lock screen clock and date labels current. initDateTime binds five TextViews from a
 * parent view, gives them one asset typeface and registers a broadcast receiver. Time-tick,
 * time-set and time-zone broadcasts post message 301 to a static Handler, which calls
 * handleTimeUpdate on the shared dynamic_instance to rewrite the AM/PM, date and time labels.
 * registerBrodCast updates the labels first, so initDateTime must have run before it; otherwise
 * the label fields are still null.
 */
package com.elrator.live.lock.screen.livelocker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.elrator.live.lock.screen.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class HandleDynamicControler
{
    private static final int UPDATE_MASSEGE_TIME = 301;
    private TextView tvTime;
    private TextView tvDate;
    private TextView tvAm;
    private TextView time_text_view;
    private TextView date_text;
    static HandleDynamicControler dynamic_instance = new HandleDynamicControler();
    /**
     * Created without an explicit Looper, so it is bound to the looper of the thread that
     * initializes this class, and label updates run on that thread.
     */
    private static final Handler mHandler = new Handler() {

	public void handleMessage(Message msg) {
	    switch (msg.what) {
		case UPDATE_MASSEGE_TIME:
		    dynamic_instance.handleTimeUpdate();
		    break;
	    }
	}
    };
    private BroadcastReceiver mBrodcastReceiver = new BroadcastReceiver() {

	@Override
	public void onReceive(Context context, Intent intent) {
	    String action = intent.getAction();
	    if (Intent.ACTION_TIME_TICK.equals(action) || Intent.ACTION_TIME_CHANGED.equals(action)
		    || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
		mHandler.sendMessage(mHandler.obtainMessage(UPDATE_MASSEGE_TIME));
	    }
	}
    };

    private HandleDynamicControler() {
    }

    public void initDateTime(Context mcontext,View parent)
    {
	tvTime = parent.findViewById(R.id.time_view);
	tvDate = parent.findViewById(R.id.date_view);
	tvAm = parent.findViewById(R.id.pm_am_view);
	time_text_view=parent.findViewById(R.id.time_text_view);
	date_text=parent.findViewById(R.id.date_text);
	Typeface tf = Typeface.createFromAsset(mcontext.getAssets(), "Roboto-Regular.ttf");
	tvTime.setTypeface(tf);
	tvAm.setTypeface(tf);
	tvDate.setTypeface(tf);
	time_text_view.setTypeface(tf);
	date_text.setTypeface(tf);
	registerBrodCast(mcontext);
    }
    protected void handleTimeUpdate() {
	Calendar now = Calendar.getInstance();
	int currentHour = now.get(Calendar.HOUR_OF_DAY);
	// HOUR_OF_DAY runs from 0 to 23, so 12:00 through 23:59 show PM.
	tvAm.setText(currentHour >= 12 ? "PM" : "AM");
	Date today = new Date();
	SimpleDateFormat curFormaterDay = new SimpleDateFormat("EEEE,MMM dd", Locale.ENGLISH);
	String date_str = curFormaterDay.format(today);
	tvDate.setText(date_str);
	// This twelve-hour pattern has a leading space: at 14:07 the time label reads " 02:07" and the
	// AM/PM label reads PM, while the date label reads like "Monday,Jan 05".
	SimpleDateFormat curFormaterTime = new SimpleDateFormat(" hh:mm", Locale.ENGLISH);
	String time_str = curFormaterTime.format(today);
	tvTime.setText(time_str);

    }
    public void registerBrodCast(Context mcontext) {
	handleTimeUpdate();
	IntentFilter f = new IntentFilter();
	f.addAction(Intent.ACTION_TIME_TICK);
	f.addAction(Intent.ACTION_TIMEZONE_CHANGED);
	f.addAction(Intent.ACTION_TIME_CHANGED);
	// Battery broadcasts pass this filter, but onReceive acts only on the three time actions.
	f.addAction(Intent.ACTION_BATTERY_CHANGED);
	mcontext.registerReceiver(mBrodcastReceiver, f);
    }
    public void unRegisterBrodCast(Context mcontext) {
	// unregisterReceiver throws when the receiver is not registered, so swallowing the exception
	// lets screenOff and stop both call this more than once.
	try {
	    mcontext.unregisterReceiver(mBrodcastReceiver);
	} catch (Exception e) {
	}
    }

}
