/*
 * Dialog in which the user enters a real name and an ID number to be certified. onConvertView
 * finds the controls in the inflated layout and routes their clicks to onClick. The certify button
 * hands the raw field text to IdCertificationPresenter, which validates and sends it and later
 * calls receiveUserReqCertification. The optional CertificationListener hears whether the user
 * succeeded or backed out, and setForceView removes the dialog's own ways out other than
 * certifying.
 */
package qs921.deepsea.certification;

import android.content.Context;
import android.graphics.Paint;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import sdk.deepsea.base.BaseDialog;
import qs921.deepsea.dialog.DialogManager;
import qs921.deepsea.util.ResourceUtil;
import qs921.deepsea.util.ToastUtil;
import qs921.deepsea.util.widget.ColorButton;
import qs921.deepsea.util.widget.ViewHolder;

public class IdCertificationView extends BaseDialog<IdCertificationCallback, IdCertificationPresenter>
        implements View.OnClickListener, IdCertificationCallback {

    public Context context;
    /**
     * These fields are static, so they hold the views of the most recently converted dialog of
     * this class.
     */
    private static TextView switchModeText;
    private static EditText idInput;
    /**
     * Name field that accepts only committed Chinese characters.
     */
    private static LimitEditText nameInput;
    private static ColorButton certifyButton, uncertifiedButton;
    private static ImageView closeImage;
    private CertificationListener listener;

    public IdCertificationView(Context context) {
        super(context, ResourceUtil.getStyleId(context, "nto_sh_dialog"));
        this.context = context;
    }

    @Override
    protected IdCertificationPresenter createPresenter() {
        return new IdCertificationPresenter();
    }

    @Override
    protected int getLayoutId() {
        return ResourceUtil.getLayoutId(getViewContext(), "nto_sh_id_certification_dialog");
    }

    public void setCertificationListener(CertificationListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onConvertView(ViewHolder holder) {
        nameInput = (LimitEditText) holder.getView(ResourceUtil.getId(getViewContext(), "et_name_input"));
        idInput = (EditText) holder.getView(ResourceUtil.getId(getViewContext(), "et_id_input"));
        switchModeText = (TextView) holder.getView(ResourceUtil.getId(getViewContext(), "tv_switch_mode"));
        // The mode switch starts hidden; its underline styling and click handling are still set up
        // below.
        switchModeText.setVisibility(View.INVISIBLE);
        uncertifiedButton = (ColorButton) holder.getView(ResourceUtil.getId(getViewContext(), "bt_uncer"));
        certifyButton = (ColorButton) holder.getView(ResourceUtil.getId(getViewContext(), "bt_cer"));
        closeImage = (ImageView) holder.getView(ResourceUtil.getId(getViewContext(), "iv_close"));
        switchModeText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
        switchModeText.getPaint().setAntiAlias(true);
        uncertifiedButton.setOnClickListener(this);
        certifyButton.setOnClickListener(this);
        switchModeText.setOnClickListener(this);
        closeImage.setOnClickListener(this);
    }

    /**
     * Must run after onConvertView, because it reads the view fields filled there. It hides the
     * decline button and close icon, widens the certify button and blocks cancelling with the back
     * key.
     */
    public void setForceView() {
        uncertifiedButton.setVisibility(View.GONE);
        closeImage.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) certifyButton.getLayoutParams();
        // The width is given in dp and converted to pixels with the screen density.
        lp.width = dp2px(context, 330);
        certifyButton.setLayoutParams(lp);
        this.setCancelable(false);
    }

    public int dp2px(Context context, float dipValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds to the nearest pixel: 330 dp at density 2.0 gives
        // 660.5, stored as 660, and at density 1.5 it gives 495.5, stored as 495.
        return (int) (dipValue * scale + 0.5f);
    }

    @Override
    public void receiveUserReqCertification(int code, String message) {
        // On success the dialog closes before the listener is notified. On failure it stays open
        // and shows the server's message, and any other code does nothing.
        if (code == presenter.RESULT_CODE_REQ_SUCCESS) {
            ToastUtil.show(getViewContext(), getViewContext().getString(ResourceUtil.getStringId(getViewContext(),
                    "nto_sh_id_certification_suc")));
            dismissDiglogView();
            if (null != listener) {
                listener.onSuccess();
            }
        } else if (code == presenter.RESULT_CODE_REQ_FAIL) {
            ToastUtil.show(getViewContext(), message);
        }
    }

    @Override
    public void onClick(View v) {
        // Close and decline behave the same way: dismiss the dialog, then report a cancel.
        if (v.getId() == ResourceUtil.getId(getViewContext(), "iv_close")) {
            dismissDiglogView();
            if (null != listener) {
                listener.onCancelClick();
            }
        } else if (v.getId() == ResourceUtil.getId(getViewContext(), "et_id_input")) {
            // clicks on the ID input need no handling
        } else if (v.getId() == ResourceUtil.getId(getViewContext(), "tv_switch_mode")) {
            // Switching modes closes this dialog and opens the phone variant through
            // DialogManager, without notifying the listener.
            dismissDiglogView();
            DialogManager.getInstance().startDialogView(getViewContext(), PhoneCertificationView.class);
        } else if (v.getId() == ResourceUtil.getId(getViewContext(), "bt_uncer")) {
            dismissDiglogView();
            if (null != listener) {
                listener.onCancelClick();
            }
        } else if (v.getId() == ResourceUtil.getId(getViewContext(), "bt_cer")) {
            // The text is passed unchecked; the presenter rejects empty values with a toast.
            presenter.reqCertificationById(getViewContext(), nameInput.getEditableText().toString(),
                    idInput.getEditableText().toString());
        }
    }
}
