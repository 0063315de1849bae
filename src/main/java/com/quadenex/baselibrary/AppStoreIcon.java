/*
 * Shows a single draggable icon in the top-start corner of a RelativeLayout and opens the
 * WebViewDailogUtils store dialog when it is tapped. The icon is built on the first show call;
 * later calls only make it visible again and keep the first activity and container. Dragging moves
 * the icon by rewriting its layout margins, and the touch listener decides between a tap and a
 * drag.
 */
package com.quadenex.baselibrary;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

public class AppStoreIcon {

    private static AppStoreIcon instance;
    private DialogStateListener stateListener;
    public ImageView iconView;
    public RelativeLayout container;
    public Activity activity;

    public static AppStoreIcon getInstance() {
        if (instance == null) {
            instance = new AppStoreIcon();
        }
        return instance;
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            WebViewDailogUtils.getInstance().show(activity);
            Toast.makeText(activity, "onClick", Toast.LENGTH_LONG).show();
        }
    };

    public void show(Activity activity, RelativeLayout container) {
        // Once the icon exists, the arguments are ignored, so the dialog keeps using the activity
        // from the first call.
        if (iconView != null) {
            iconView.setVisibility(View.VISIBLE);
        } else {
            this.activity = activity;
            this.container = container;
            iconView = new ImageView(activity);
            iconView.setImageResource(R.drawable.app_store_icon);
            iconView.setOnClickListener(clickListener);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            params.addRule(RelativeLayout.ALIGN_PARENT_START);
            params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            container.addView(iconView, params);
            iconView.setOnTouchListener(touchListener);
            iconView.setVisibility(View.VISIBLE);
        }
    }

    public void hide() {
        if (iconView != null) {
            iconView.setVisibility(View.GONE);
        }
    }

    public void setStateListener(DialogStateListener dialogStateListener) {
        this.stateListener = dialogStateListener;
        // Passes the listener on to the dialog singleton, which reports when the dialog is shown
        // and dismissed.
        WebViewDailogUtils.getInstance().setStateListener(stateListener);
    }

    private int touchOffsetX;
    private int touchOffsetY;
    /**
     * uptimeMillis times of the down event and of the latest move; upTime stays -1 until the
     * finger moves.
     */
    private long downTime = 0;
    private long upTime = 0;

    // Drags the icon; a touch without a real move opens the app store dialog
    private View.OnTouchListener touchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            final int X = (int) event.getRawX();
            final int Y = (int) event.getRawY();
            switch (event.getAction() & MotionEvent.ACTION_MASK) {
                case MotionEvent.ACTION_DOWN:
                    downTime = SystemClock.uptimeMillis();
                    upTime = -1;
                    RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
                    // The offset between finger and icon origin lets the icon keep its grab point:
                    // a down at raw X 300 with leftMargin 100 gives an offset of 200, and moving
                    // to 350 sets leftMargin to 150.
                    touchOffsetX = X - lParams.leftMargin;
                    touchOffsetY = Y - lParams.topMargin;
                    break;
                case MotionEvent.ACTION_MOVE:
                    upTime = SystemClock.uptimeMillis();
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) iconView.getLayoutParams();
                    layoutParams.leftMargin = X - touchOffsetX;
                    layoutParams.topMargin = Y - touchOffsetY;
                    iconView.setLayoutParams(layoutParams);
                    break;
                case MotionEvent.ACTION_UP:
                    // A tap is a touch with no move, or one whose last move came less than 20 ms
                    // after the down. A down at 1000 with a last move at 1015 opens the dialog; a
                    // move at 1050 makes it a drag.
                    if (upTime == -1 || upTime - downTime < 20) {
                        WebViewDailogUtils.getInstance().show(activity);
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    if (upTime == -1 || upTime - downTime < 20) {
                        WebViewDailogUtils.getInstance().show(activity);
                        Toast.makeText(activity, "onClick", Toast.LENGTH_LONG).show();
                    }
                    break;
            }
            // Returning true consumes every event, so this view keeps receiving the moves and the
            // up of the gesture.
            return true;
        }
    };

}
