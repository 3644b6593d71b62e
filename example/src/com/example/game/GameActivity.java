/*
 * Shows a minimal game screen that drives the SDK. onCreate builds a status line and a login
 * button, then initializes the SDK with a callback. That callback writes the login outcome to the
 * status line and, on success, creates and starts the floating manager. The back key goes to the
 * SDK's exit prompt and activity results are forwarded to the SDK. onDestroy removes the floating
 * windows only if a successful login created the manager.
 */
package com.example.game;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import qs921.deepsea.floatingView.FloatingManager;
import qs921.deepsea.login.LoginResult;
import qs921.deepsea.sdk.SDKEntry;
import qs921.deepsea.sdk.callback.ExitCallback;
import qs921.deepsea.sdk.callback.SDKCallback;

/**
 * 示例游戏：启动时初始化SDK，按钮打开登录，返回键询问是否退出，登录后显示悬浮按钮；
 * 用户中心的结果交给SDKEntry.onActivityResult
 */
public class GameActivity extends Activity {

    private TextView loginText;
    /**
     * Null until the first login callback with code 0, so onDestroy must check it: a player who
     * never logs in never gets a manager.
     */
    private FloatingManager floatingManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        loginText = new TextView(this);
        loginText.setText("未登录");
        Button loginButton = new Button(this);
        loginButton.setText("登录");
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only opens the SDK's login UI; the outcome arrives later through the
                // onLoginCallback given to init below, not from this call.
                SDKEntry.getSdkInstance().login(GameActivity.this);
            }
        });
        layout.addView(loginText);
        layout.addView(loginButton);
        setContentView(layout);

        SDKEntry.getSdkInstance().init(this, new SDKCallback() {
            @Override
            public void onLoginCallback(int code, LoginResult result, String msg) {
                // Code 0 is success; any other code is shown together with msg after the failure
                // label.
                if (code == 0) {
                    loginText.setText("已登录：" + result.getUname() + "（uid " + result.getUid() + "）");
                    // The floating button appears only after a successful login, and the reference
                    // kept here is what onDestroy uses to remove its windows.
                    floatingManager = FloatingManager.getSdkInstance(GameActivity.this);
                    floatingManager.init();
                } else {
                    loginText.setText("登录失败（" + code + "）：" + msg);
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The exit decision is asynchronous: the activity finishes only when the callback
            // reports isExit true, so declining leaves the game running.
            SDKEntry.getSdkInstance().exitGame(this, new ExitCallback() {
                @Override
                public void onExit(boolean isExit) {
                    if (isExit) {
                        finish();
                    }
                }
            });
            // Consuming the back press stops the default handling from finishing the activity
            // before the player answers the prompt.
            return true;
        }
        // Every other key keeps the default Activity handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes results of activities the SDK started, such as the user center, back to the SDK
        // after the framework has seen them.
        SDKEntry.getSdkInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        if (floatingManager != null) {
            floatingManager.removeAllWindow();
        }
        super.onDestroy();
    }
}
