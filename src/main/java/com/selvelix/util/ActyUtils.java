/*
 * Static shortcuts for starting activities and for changing views found by id in an Activity. The
 * view setters skip an id of -1. Otherwise they expect the id to exist in the activity's current
 * layout, with the view type they cast to.
 */
package com.selvelix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

public final class ActyUtils {

	/**
	 * Unlike startActy, this performs no null check on cxt or clazz.
	 */
	public static void doStartActy(Context cxt, Class<?> clazz)
	{
		Intent i = new Intent();
		i.setClass(cxt, clazz);
		cxt.startActivity(i);
	}

	/**
	 * Wraps the whole Bundle as one extra named "bundle", so the started activity reads it with
	 * getBundleExtra("bundle").
	 */
	public static void doStartActy(Context cxt, Class<?> clazz, Bundle b)
	{
		Intent i = new Intent();
		i.setClass(cxt, clazz);
		i.putExtra("bundle", b);
		cxt.startActivity(i);
	}

	/**
	 * visible takes View.VISIBLE, INVISIBLE or GONE; the lookup works for any view type.
	 */
	public static void setViewVisible(Activity acty, int nVId, int visible)
	{
		if(nVId != -1)
		{
			View v = acty.findViewById(nVId);
			v.setVisibility(visible);
		}
	}

	public static void setViewVisible(View view, int visible)
	{
		if(view != null) {view.setVisibility(visible);}
	}

	public static void startActy(Context context,Class<?>clazz)
	{
		if (context == null|| clazz == null){ return; }
		Intent intent = new Intent();
		intent.setClass(context, clazz);
		context.startActivity(intent);
	}

	/**
	 * Copies each entry of bundle into the intent's extras, so the started activity reads them
	 * directly by key. A null context or class starts nothing.
	 */
	public static void startActy(Context context,Class<?>clazz,Bundle bundle)
	{
		if (context == null || clazz == null){ return; }
		Intent intent = new Intent();
		intent.setClass(context, clazz);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}


    /**
     * FLAG_ACTIVITY_NEW_TASK lets a context that is not an Activity, such as an application or
     * service context, start the activity.
     */
    public static void startActy2NewTask(Context context,Class<?>clazz)
    {
        if (context == null || clazz == null)
        {
            return;
        }
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setClass(context, clazz);
        context.startActivity(intent);
    }

	public static void setViewOnTouchLinstener(Activity acty, int nVId, View.OnTouchListener listener)
	{
		if(nVId != -1)
		{
			View v = acty.findViewById(nVId);
			v.setOnTouchListener(listener);
		}
	}


	/**
	 * Sets the TextView text. A null title is shown as an empty string.
	 */
	public static void setViewText(Activity acty, int nVId, String title)
	{
		if(nVId != -1)
		{
			TextView tv = (TextView)acty.findViewById(nVId);
			tv.setText(title == null ? "" : title);
		}
	}

	/**
	 * Same null-to-empty handling as setViewText, but the view must be a Button.
	 */
	public static void setButtonTitle(Activity acty, int nVId, String title)
	{
		if(nVId != -1)
		{
			Button btn = (Button)acty.findViewById(nVId);
			btn.setText(title == null ? "" : title);
		}
	}

	public static void setImageViewScr(Activity acty, int nVId, int nDrawable)
	{
		if(nVId != -1)
		{
			ImageView iv = (ImageView)acty.findViewById(nVId);
			iv.setImageResource(nDrawable);

		}
	}

	public static void setClickAble(Activity acty, int nVId, boolean bClick)
	{
		if(nVId != -1)
		{
			View v = acty.findViewById(nVId);
			v.setClickable(bClick);

		}
	}

	public static void setBtntextColor(Activity acty, int nVId, int colors)
	{
		if(nVId != -1)
		{
			Button btn = (Button)acty.findViewById(nVId);
			btn.setTextColor(colors);

		}
	}

	public static void setBtnBg(Activity acty, int nVId, int resid) {
		if (nVId != -1) {
			Button btn = (Button) acty.findViewById(nVId);
			btn.setBackgroundResource(resid);

		}
	}

	/**
	 * Has no -1 check, unlike the setters, so the id must resolve to a view.
	 */
	public static int getViewVisible(Activity acty, int nVId)
	{
		View v = acty.findViewById(nVId);
		return v.getVisibility();
	}

}
