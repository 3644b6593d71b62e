/*
 * Builds the row of menu buttons that FloatingManager places next to the floating button. The main
 * constructor calls buildMenu, which fixes the row height, adds one ImageView per entry of
 * FloatConfig.getURLLIST() chosen by that entry's "id", and then passes the whole tree to
 * ViewScaler with the same scale. Each button, when clicked, starts UserCenterActivity with a
 * "status" naming the button and the entry's "url".
 */
package qs921.deepsea.floatingView;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.util.Map;

import qs921.deepsea.floatingView.config.FloatConfig;
import qs921.deepsea.usercenter.activity.UserCenterActivity;
import qs921.deepsea.util.ResourceUtil;
import qs921.deepsea.util.Utils;

/*
 * Menu list that appears when a user clicks on the floating button.
 */
public class MenuListView extends LinearLayout {
	
	/* Side definition */
	public static enum Side {
		/**
		 * FloatingManager passes RIGHT from expandRight and LEFT from expandLeft.
		 */
		LEFT, RIGHT
	};

	/**
	 * These framework-style constructors skip buildMenu, so a menu made through them has no items
	 * and no background.
	 */
	public MenuListView(Context context) {
		super(context);
	}

	public MenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);

	}

	public MenuListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	/**
	 * FloatingManager calls this constructor with the floating button's height and the scale it
	 * derives from the smaller display side over 1080.
	 */
	public MenuListView(Activity activity,int height,float scale,
	                    float screenWidth, WindowManager windowManager,
						WindowManager.LayoutParams params, Side side,
						FloatingManager floatingManager) {
		super(activity);
        buildMenu(activity,height,scale,screenWidth,side,params);
	}

	
	/* Build menu visualization and appearance */
	private void buildMenu(final Activity activity, int height,
	                       float scale, float screenWidth,
	final Side side,
	final WindowManager.LayoutParams params) {

        /* Set size and gravity */
        LinearLayout.LayoutParams menuParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                (int)(height/scale));
        // The height is divided by scale here because relayoutViewWithScale multiplies it back at
        // the end. For example, a 200 px button with scale 0.5 gives 400, which becomes 200 again,
        // so the row matches the button height.
        setLayoutParams(menuParams);
        setGravity(Gravity.CENTER);
        setBackgroundResource(ResourceUtil.getDrawableId(activity, "nto_sh_radius_rect_btn_white"));

        /* Dynamically create buttons */
        final LinearLayout.LayoutParams itemParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);

        // Buttons are added in list order, so the list sets their left-to-right order in this row,
        // since LinearLayout defaults to horizontal.
        for(int i =0;i<FloatConfig.getURLLIST().size();i++){
            String url = FloatConfig.getURLLIST().get(i);
            // Each map must carry "id" and "url" entries, because addMenuItem reads both.
            Map map= FloatConfig.getJsonData(url);
            addMenuItem(map,activity,itemParams);
        }

        /* Re-layout view with the specified scale */
        ViewScaler.relayoutViewWithScale(this, scale);
    }
    private ImageView userCenterButton;
    private ImageView giftButton;
    private ImageView gameButton;
    private ImageView serviceButton;
    private ImageView bbsButton;

	
	/* Add an item to the menu list */
	private void addMenuItem(Map map,final Context context,
					         LinearLayout.LayoutParams params) {
        // The id is read through its string form, so an Integer or a numeric String both work. A
        // missing key or non-numeric text throws here and stops the menu build.
        int mapid=Integer.valueOf(map.get("id").toString()).intValue();
        final String url =map.get("url").toString();
        // Ids 0 to 4 choose the user center, gift, game, service and BBS buttons, and any other id
        // adds nothing. A repeated id adds a second button, and the field keeps only the newest
        // one.
        switch (mapid) {
            case 0:
                /* User center Button */
               userCenterButton = new ImageView(context);
                userCenterButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putString("status", "usercenter");
                        bundle.putString("url", url);
                        // The cast holds because context is the Activity passed down from the
                        // constructor. Request code 101 is the same one FloatingManager uses to
                        // open the gift page.
                        Utils.startActivityForResult((Activity) context,
                                UserCenterActivity.class,
                                bundle, 0,
                                101);
                    }
                });
                userCenterButton.setImageResource(ResourceUtil.getDrawableId(context, "nto_sh_float_usercenter"));
                // All items share one LayoutParams object. ViewScaler leaves its WRAP_CONTENT
                // sizes and zero margins unchanged, so scaling it once per child does not
                // compound.
                userCenterButton.setLayoutParams(params);
                addView(userCenterButton);
                break;
            case 1:
                /* Gift Button */
              giftButton = new ImageView(context);
                giftButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putString("status", "gift");
                        bundle.putString("url", url);
                        Utils.startActivityForResult((Activity) context,
                                UserCenterActivity.class,
                                bundle, 0,
                                101);
                    }
                });
                giftButton.setImageResource(ResourceUtil.getDrawableId(context, "nto_sh_float_gift"));
                giftButton.setLayoutParams(params);
                addView(giftButton);
                break;
            case 2:
                /* Game menu Button */
              gameButton = new ImageView(context);
                gameButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putString("status", "game");
                        bundle.putString("url", url);
                        Utils.startActivityForResult((Activity) context,
                                UserCenterActivity.class,
                                bundle, 0,
                                101);
                    }
                });
                gameButton.setImageResource(ResourceUtil.getDrawableId(context, "nto_sh_float_game"));
                gameButton.setLayoutParams(params);
                addView(gameButton);
                break;
            case 3:
                /* Service Button */
             serviceButton = new ImageView(context);
                serviceButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putString("status", "service");
                        bundle.putString("url", url);
                        Utils.startActivityForResult((Activity) context,
                                UserCenterActivity.class,
                                bundle, 0,
                                101);
                    }
                });
                serviceButton.setImageResource(ResourceUtil.getDrawableId(context, "nto_sh_float_service"));
                serviceButton.setLayoutParams(params);
                addView(serviceButton);
                break;
            case 4:
                /* BBS menu Button */
               bbsButton = new ImageView(context);
                bbsButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        bundle.putString("status", "bbs");
                        bundle.putString("url", url);
                        Utils.startActivityForResult((Activity) context,
                                UserCenterActivity.class,
                                bundle, 0,
                                101);
                    }
                });
                bbsButton.setImageResource(ResourceUtil.getDrawableId(context, "nto_sh_float_bbs"));
                bbsButton.setLayoutParams(params);
                addView(bbsButton);
                break;

            // Unknown ids are skipped, so the row can hold fewer buttons than the list has
            // entries.
            default:
                break;
        }

	}

	/* Redraw after starting the animation */
	@Override
    public void startAnimation(Animation animation) {
        // postInvalidate queues a redraw of this view once the animation is set.
        super.startAnimation(animation);
        postInvalidate();
    }
}
