package qs921.deepsea.floatingView;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.lang.reflect.Field;

import qs921.deepsea.floatingView.config.FloatConfig;
import qs921.deepsea.usercenter.activity.UserCenterActivity;
import qs921.deepsea.util.Logger;
import qs921.deepsea.util.ResourceUtil;
import qs921.deepsea.util.Utils;

/*
 * Class that handles all floating actions.
 */
public class FloatingManager {
    /* The width of the screen */
    private int screenWidth = 0;
    /* Button background image ID */
    private int halfRightRes;
    private int halfLeftRes;
    private int takeupRes;
    private int openRes;
    /**
     * Static, so it is computed once per process and survives removeAllWindow.
     */
    private static float scale = 0;
    private static WindowManager windowManager;
    private WindowManager.LayoutParams params;
    /**
     * Volatile for the double-checked locking in getSdkInstance.
     */
    private volatile static FloatingManager sdkInstance = null;
    private Activity activity;

    private int lastX;
    private int scaledUnit = 0;

    /* The floating button */
    private ImageView floatButton;
    private MenuListView menuList = null;
    /* The shared preferences to store current floating button position */
    private SharedPreferences prefs;
    /* Holds the location of the Floating Action Button on the layout */
    private int[] location = { 0, 0 };
    /* Delay before hiding the menu list */
    private int hideDelayMillis = 4000;

    /* Open the menu list to the right of the floating button */
    protected void expandRight() {
        // Create and show the menu list if it is not shown, otherwise hide it.
        if (menuParams == null && menuList == null) {
            windowManager = activity.getWindowManager();
            menuParams = new WindowManager.LayoutParams();
            menuParams.format = PixelFormat.RGBA_8888;
            menuParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            menuParams.gravity = Gravity.LEFT | Gravity.TOP;
            // Starts the menu one button width from the left edge, just to the right of a button
            // docked at x = 0.
            menuParams.x = this.floatButton.getWidth();
            menuParams.y = params.y;
            menuParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            menuParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

            /* Creating the new menu list */
            menuList = new MenuListView(activity, this.floatButton.getHeight(),
                    scale, screenWidth, windowManager,menuParams, MenuListView.Side.RIGHT
                    , FloatingManager.this);

            // The menu is wrapped in a container, and the container is what gets added to and
            // removed from the window manager.
            menuContainer=new LinearLayout(activity);
            menuContainer.addView(menuList);
            // Add the menu to the window manager

            windowManager.addView(menuContainer, menuParams);
        } else {
            hideMenu();
        }

        /* Hide the menu after a delay */
        handler.postDelayed(hideRunnable, hideDelayMillis);
    }

    /**
     * Together with menuList, a non-null value means the menu is on screen; hideMenu clears both.
     */
    private WindowManager.LayoutParams menuParams=null;

    /**
     * The activity is used only on the first call; later calls return the instance tied to that
     * activity until removeAllWindow clears it.
     */
    public static FloatingManager getSdkInstance(Activity activity) {
        if (sdkInstance == null) {
            synchronized (FloatingManager.class) {
                if (sdkInstance == null) {
                    sdkInstance = new FloatingManager(activity);
                }
            }
        }
        return sdkInstance;
    }

    private float posX;
    private float posY;

    public void init() {

        // The static windowManager marks the button as already added, so init runs once until
        // removeAllWindow resets it.
        if (windowManager != null) return;
        /* Set the floating images */
        halfRightRes = ResourceUtil.getDrawableId(activity,"nto_sh_user_float_half_right_view");
        halfLeftRes = ResourceUtil.getDrawableId(activity,"nto_sh_user_float_half_left_view");
        takeupRes = ResourceUtil.getDrawableId(activity, "nto_sh_user_float_view_takeup");
        openRes = ResourceUtil.getDrawableId(activity, "nto_sh_user_float_view_open");

        /* Appearance specs of the window holding the floating action button */
        windowManager = activity.getWindowManager();
        params = new WindowManager.LayoutParams();
        params.format = PixelFormat.RGBA_8888;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.gravity = Gravity.LEFT | Gravity.TOP;

        /* First create the Floating Action Button */
        floatButton = new ImageView(activity);
        screenWidth=new ScreenInfo(activity).width;

        // Scale is the smaller of display width and height against a 1080 px design, e.g. 1 for a
        // 1080 x 1920 display: MenuListView divides the button height by it and multiplies back.
        if (scale==0) {
            if (new ScreenInfo(activity).displayWidth<new ScreenInfo(activity).displayHeight){
                scale = (float) new ScreenInfo(activity).displayWidth / 1080;
            }else{
                scale = (float) new ScreenInfo(activity).displayHeight / 1080;
            }
        }
         // With scale 1 this is 256.
         scaledUnit = (int) (256 * scale);
        /* Set images */
        floatButton.setImageResource(takeupRes);
        floatButton.getLocationOnScreen(location);
        lastX = params.x;
        floatButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Cancels the pending auto-hide while the finger is down.
                        handler.removeCallbacks(hideRunnable);
                        floatButton.setImageResource(openRes);
                        touchOffsetX = event.getX();
                        touchOffsetY = event.getY();
                        downRawX = event.getRawX();
                        // Raw Y minus the status bar height, so Y matches the window position
                        // under the status bar.
                        downRawY = event.getRawY()-getStatusBarHeight();
                        posX = event.getRawX();
                        posY = event.getRawY()-getStatusBarHeight();
                        Log.e("test",posX+"down"+posY);
                        Log.e("SHLog", "yInScreen=" + posY);
                        Log.e("SHLog", "yInView=" + touchOffsetY);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        posX = event.getRawX();
                        posY = event.getRawY()-getStatusBarHeight();
                        // Any movement since the press closes the menu before dragging.
                        if(posX !=downRawX || posY !=downRawY){
                            hideMenu();
                        }
                        updateLayout(false);
                        break;
                    case MotionEvent.ACTION_UP:
                        handler.postDelayed(hideRunnable,hideDelayMillis);
                        // With no movement, false is returned below, so the click listener still
                        // fires; a drag returns true and consumes the event so no click follows.
                        if(posX ==downRawX && posY ==downRawY) {
                        }else{
                            // After a drag the button snaps to the nearer side edge, either x = 0
                            // or x = screenWidth.
                            if (posX > screenWidth/2) {
                                posX = screenWidth;
                            } else {
                                posX = 0;
                            }
                             int statusBarHeight=getStatusBarHeight();
                            // Releasing above the button's own height keeps the button from ending
                            // partly under the top edge.
                            if(event.getRawY()<floatButton.getHeight()+statusBarHeight){
                                posY=floatButton.getHeight();
                            }
                            updateLayout(true);
                            return true;
                        }
                        break;
                }
                return false;
            }
        });
        floatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When the float menu is enabled, clicks toggle it; otherwise they go straight to
                // the gift page.
                if(FloatConfig.getIsOpenFloat()){
                    handler.removeCallbacks(hideRunnable);
                    floatButton.setImageResource(openRes);
                    floatButton.getLocationOnScreen(location);
                    Logger.i("location-x:" + location[0] + "--Y:" + location[1]);
                    lastX = params.x;
                    // A button on the right half opens the menu to its left, so it stays on
                    // screen.
                    if (lastX > screenWidth/2) {
                        expandLeft();
                    } else {
                        expandRight();
                    }
                }else{
                    /* Open the user center on the gift page */
                    Bundle bundle = new Bundle();
                    bundle.putString("status", "gift");
                    Utils.startActivityForResult(activity,
                            UserCenterActivity.class,
                            bundle, 0,
                            101);
                }

            }
        });

        /* Size */
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;

        /* Making sure that a user coming back to the application will find the Floating
   			Action Button at the last spot he left it at */
        prefs = activity.getPreferences(Context.MODE_PRIVATE);
        // With no saved position, the button starts at the right edge, halfway down the screen.
        posX = prefs.getFloat("x", new ScreenInfo(activity).width);
        posY = prefs.getFloat("y", new ScreenInfo(activity).height/2);
        // Offsets used until the first touch replaces them with the real touch point inside the
        // button.
        touchOffsetX =60;
        touchOffsetY =60;
        params.x = (int)posX;
        params.y = (int)posY;
        //将悬浮按钮添加到WindowManager
        windowManager.addView(floatButton, params);
        handler.postDelayed(hideRunnable, hideDelayMillis);
    }

    /* Open the menu list to the left of the floating button */
    protected void expandLeft() {
        // Create and show the menu list if it is not shown, otherwise hide it.
        if (menuParams == null && menuList == null) {
            windowManager = activity.getWindowManager();
            menuParams = new WindowManager.LayoutParams();
            menuParams.format = PixelFormat.RGBA_8888;
            menuParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            menuParams.gravity = Gravity.LEFT | Gravity.TOP;
            // Places the menu to the left of the button, with each item assumed to be about 0.86
            // button widths: screen 1080, button 100, 5 items gives 1080 - 430 - 100 = 550.
            menuParams.x = (int)(screenWidth - floatButton.getWidth() * FloatConfig.getURLLIST().size() * 0.86 - floatButton.getWidth());
            menuParams.y = params.y;
            menuParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            menuParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

            /* Creating the new menu list */
            menuList = new MenuListView(activity, this.floatButton.getHeight(),
                    scale, screenWidth, windowManager,menuParams, MenuListView.Side.LEFT
                    , FloatingManager.this);

            menuContainer=new LinearLayout(activity);
            menuContainer.addView(menuList);
            // Add the menu to the window manager

            windowManager.addView(menuContainer, menuParams);
        } else {
            hideMenu();
        }

        /* Hide the menu after a delay */
        handler.postDelayed(hideRunnable, hideDelayMillis);
    }
    private LinearLayout menuContainer;
    public FloatingManager(Activity activity) {
        this.activity = activity;
    }


    /* Hide the menu, dock the button to the screen edge and save its position */
    Handler handler = new Handler();
    /**
     * Runs after hideDelayMillis. It closes the menu, shows the half image for the docked side and
     * saves x as an edge value (0 or screenWidth) plus the window's y.
     */
    Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hideMenu();
            SharedPreferences.Editor edit = prefs.edit();
            if (posX < screenWidth / 2) {
                floatButton.setImageResource(halfRightRes);
            }else{
                floatButton.setImageResource(halfLeftRes);
            }
            if (posX > screenWidth / 2) {
                edit.putFloat("x", screenWidth);
                params.x = (int) posX ;
            } else {
                edit.putFloat("x", 0);
                params.x = (int) (posX - touchOffsetX);
            }
            if(windowManager!=null){
                windowManager.updateViewLayout(floatButton, params);
            }
            edit.putFloat("y", params.y);
            edit.commit();
        }
    };

    protected void hideMenu() {
        // removeView is called only while the menu is shown, so calling this twice is harmless.
        if(windowManager != null && menuList != null && menuParams!=null){
            windowManager.removeView(menuContainer);
            menuParams = null;
            menuList = null;
        }
    }

    /* Remove all window elements from the screen */
    public void removeAllWindow() {
        // Also clears the singleton and the static window manager, so the next getSdkInstance and
        // init build and add a new button; the pending auto-hide of this button is cancelled.
        if (floatButton != null && windowManager != null) {
            handler.removeCallbacks(hideRunnable);
            hideMenu();
            windowManager.removeView(floatButton);
            windowManager = null;
            activity=null;
            sdkInstance=null;
        }
    }

    private int statusBarHeight;
    private int getStatusBarHeight(){
        // A non-zero height is cached. Fullscreen sets it back to 0, so the lookup runs again on
        // the next call.
        if(statusBarHeight ==0){
            try {
                // The resource id comes from the platform's internal R$dimen class by reflection;
                // if that fails, the height stays 0.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object o = c.newInstance();
                Field field = c.getField("status_bar_height");
                int statusBarHeightId = field.getInt(o);
                statusBarHeight = activity.getResources().getDimensionPixelSize(statusBarHeightId);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (NoSuchFieldException e) {
                e.printStackTrace();
            }
        }
        // True exactly when the window is fullscreen, which has no status bar to subtract.
        if((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN)==WindowManager.LayoutParams.FLAG_FULLSCREEN){
            statusBarHeight=0;
        }
        Log.e("SHLog","statusBarHeight="+statusBarHeight);
        return statusBarHeight;
    }
    private float downRawX;
    private float downRawY;
    private float touchOffsetX;
    private float touchOffsetY;
    private void updateLayout(boolean isUp) {
        // Subtracting the touch offset keeps the same point of the button under the finger while
        // dragging.
        params.x = (int) (posX - touchOffsetX);
        params.y = (int) (posY - touchOffsetY);
        Log.e("SHLog","wmParams.y="+params.y);
        windowManager.updateViewLayout(floatButton, params);  //刷新显示
        // The position is saved only when the finger is lifted, not on every move.
        if (isUp) {
            SharedPreferences.Editor edit = prefs.edit();
            edit.putFloat("x", (int) posX);
            edit.putFloat("y", params.y);
            edit.commit();
        }
    }


}
