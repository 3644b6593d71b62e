/*
 * Base for the tab pages of a user screen. onCreateView inflates the subclass layout and attaches
 * the presenter. It then wires views that live in the hosting activity to
 * SecondUi.FragmentSwitcher: the tab radio group, the third tab and a back button. Only after that
 * does initContentView run with the inflated view. isShowHead shows or hides the tab bar together
 * with its header, while the progress dialog and toasts use the hosting activity.
 */
package sdk.deepsea.base;

import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import qs921.deepsea.SecondUi;
import qs921.deepsea.util.Constants;
import qs921.deepsea.util.Logger;
import qs921.deepsea.util.ResourceUtil;
import qs921.deepsea.util.widget.ColorRadioButton;
import qs921.deepsea.util.widget.ColorRelativeLayout;

public abstract class BaseFragment<V extends BaseView, T extends BasePresenter<V>> extends Fragment implements BaseView {

    protected T presenter; // 操作
    protected RadioGroup radioGroup; // fragment切换的按钮组
    private Dialog progressDialog; // 进度条
    private View contentView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework adds the returned view to the container
        // itself.
        contentView = inflater.inflate(getLayoutId(), container, false);

        // 输出类名
        Logger.i("LocalClassName:" + this.getClass().getName());


        // 获取任务操作
        presenter = createPresenter();
        if (presenter != null) presenter.attachView((V) this);

        // 绑定组件
        radioGroup = (RadioGroup) this.getActivity().findViewById(ResourceUtil.getId(this.getActivity(), "rg_user_list"));

        // 回调
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                //设置fragment切换
                SecondUi.FragmentSwitcher.replaceFragment(getActivity(), checkedId);
            }
        });

        //关闭时第三个按钮不可点击
        if (!Constants.showAllTabs) {
            ColorRadioButton bindEmailTabButton = (ColorRadioButton) this.getActivity().findViewById(ResourceUtil.getId(this.getActivity(), "rl_3"));
            bindEmailTabButton.setClickable(false);
        }

        //返回键
        Button reBack = (Button) this.getActivity().findViewById(ResourceUtil.getId(this.getActivity(), "bt_reback"));
        reBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //设置fragment切换
                SecondUi.FragmentSwitcher.replaceFragment(getActivity(), ResourceUtil.getLayoutId(getActivity(), "nto_sh_login_ui_second"));
            }
        });


        // 初始化内容
        initContentView(contentView, savedInstanceState);


        return contentView;
    }

    //是否显示头部
    public void isShowHead(boolean isShow) {
        ColorRelativeLayout colorRelativeLayoutRadio = (ColorRelativeLayout) this.getActivity().findViewById(ResourceUtil.getId(this.getActivity(), "cll_head_back"));
        if (isShow) {
            radioGroup.setVisibility(View.VISIBLE);
            colorRelativeLayoutRadio.setVisibility(View.VISIBLE);
        } else {
            radioGroup.setVisibility(View.GONE);
            colorRelativeLayoutRadio.setVisibility(View.GONE);
        }
    }


    /**
     * 加载布局
     *
     * @return 布局的id
     */
    protected abstract int getLayoutId();

    /**
     * 创建操作
     *
     * @return 被创建后的操作对象
     */
    protected abstract T createPresenter();

    /**
     * 初始化布局内容
     */
    protected abstract void initContentView(View contentView, Bundle savedInstanceState);


    /**
     * Dismisses any showing dialog and builds a new one from the hosting activity with the default
     * loading text. It skips showing it if that activity is finishing. getActivity must be
     * non-null, so this is meant for an attached fragment.
     */
    @Override
    public void showProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        progressDialog = null;
        if (progressDialog == null) {
            progressDialog = new Dialog(this.getActivity(), ResourceUtil.getStyleId(this.getActivity(), "nto_sh_progress_dialog"));
            progressDialog.setContentView(ResourceUtil.getLayoutId(this.getActivity(), "nto_sh_dialog_progress"));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            TextView mMsgView = (TextView) progressDialog.findViewById(ResourceUtil.getId(this.getActivity(), "id_tv_loadingmsg"));
            mMsgView.setText(ResourceUtil.getStringId(this.getActivity(), "nto_shsdk_loading"));
            if (!this.getActivity().isFinishing())
                progressDialog.show();
        }
    }

    /**
     * Same as showProgressDialog() but shows the caller's text instead of the default loading
     * string.
     */
    @Override
    public void showProgressDialog(String text) {
        if (progressDialog != null && progressDialog.isShowing())
            progressDialog.dismiss();
        progressDialog = null;
        if (progressDialog == null) {
            progressDialog = new Dialog(this.getActivity(), ResourceUtil.getStyleId(this.getActivity(), "nto_sh_progress_dialog"));
            progressDialog.setContentView(ResourceUtil.getLayoutId(this.getActivity(), "nto_sh_dialog_progress"));
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            TextView mMsgView = (TextView) progressDialog.findViewById(ResourceUtil.getId(this.getActivity(), "id_tv_loadingmsg"));
            mMsgView.setText(text);
            if (!this.getActivity().isFinishing())
                progressDialog.show();
        }
    }


    /**
     * 隐藏加载框
     */
    @Override
    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void showToast(String msg) {
        if (!TextUtils.isEmpty(msg))
            Toast.makeText(this.getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void showToastRes(String msg) {
        // msg is a string resource name resolved through the hosting activity, not the text
        // itself. A null or empty name shows nothing.
        if (!TextUtils.isEmpty(msg))
            Toast.makeText(this.getActivity(), this.getActivity().getString(ResourceUtil.getStringId(this.getActivity(), msg)), Toast.LENGTH_SHORT).show();
    }

    @Override
    public Context getViewContext() {
        return this.getActivity();
    }

    public View getContentView() {
        return contentView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (presenter != null) presenter.detachView();
        // 通知GC垃圾回收
        System.gc();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the attach in onCreateView, so a recreated view gets the presenter attached
        // again on its next onCreateView. onDestroy above also calls detachView.
        if (presenter != null)
            presenter.detachView();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only passes the result on to Fragment; subclasses override this to handle results.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
