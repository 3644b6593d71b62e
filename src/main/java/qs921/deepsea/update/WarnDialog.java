/*
 * Builds a two-button, non-cancelable warning dialog whose message, button labels and click
 * listeners are collected by a builder before Create inflates the layout. The left label goes on
 * the confirm button and the right label on the cancel button, each forwarding clicks to the
 * matching DialogInterface listener with the dialog itself. Because the click handlers read the
 * listener fields at click time, listeners set after Create still apply, which GameUpdater relies
 * on.
 */
package qs921.deepsea.update;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import qs921.deepsea.ui.UiConfig;
import qs921.deepsea.util.ResourceUtil;

public class WarnDialog extends Dialog {

	public WarnDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	public static class Builder {

		private TextView messageText;
		private String message, leftText, rightText;
		private Button confirmButton, cancelButton;
		private Context context;
		private DialogInterface.OnClickListener positiveListener, negativeListener;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setLeftText(String leftText) {
			this.leftText = leftText;
			return this;
		}

		public Builder setRightText(String rightText) {
			this.rightText = rightText;
			return this;
		}

		public Builder setMessage(String message) {
			this.message = message;
			return this;
		}

		public Builder setPositiveButton(
				DialogInterface.OnClickListener onClickListener) {
			positiveListener = onClickListener;
			return this;
		}

		public Builder setnegativeButton(
				DialogInterface.OnClickListener onClickListener) {
			negativeListener = onClickListener;
			return this;
		}

		public WarnDialog Create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final WarnDialog dialog = new WarnDialog(context, ResourceUtil.getStyleId(
					context, "nto_sh_dialog"));
			View layout = inflater.inflate(
					ResourceUtil.getLayoutId(context, "nto_sh_update_warn_dialog"), null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// Back presses and outside touches can't close it, so the user must pick a button.
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);

			/*
			 * 判断是否显示logo
			 */
			UiConfig.isShowLogo(dialog, context);
			confirmButton = (Button) dialog.findViewById(ResourceUtil.getId(context,
					"nto_sh_find_pwd_confirm_btn"));
			cancelButton = (Button) dialog.findViewById(ResourceUtil.getId(context,
					"nto_sh_find_pwd_cancel_btn"));
			messageText = (TextView) dialog.findViewById(ResourceUtil.getId(context,
					"nto_sh_tv_tip"));

			// Text is copied once here, so later setMessage or setLeftText calls don't change an
			// already created dialog.
			messageText.setText(message);
			cancelButton.setText(rightText);
			confirmButton.setText(leftText);
			if (confirmButton != null) {
				confirmButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Passing the dialog lets the listener dismiss it through DialogInterface.
						positiveListener.onClick(dialog,
								DialogInterface.BUTTON_POSITIVE);
					}
				});
			}
			if (cancelButton != null) {
				cancelButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						negativeListener.onClick(dialog,
								DialogInterface.BUTTON_NEGATIVE);
					}
				});
			}
			return dialog;
		}
	}

	public void dialogDismiss() {
		dismiss();
	}
}
