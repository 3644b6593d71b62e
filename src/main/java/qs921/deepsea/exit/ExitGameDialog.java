/*
 * Builds an exit confirmation dialog from inflated resources and forwards its two buttons to
 * caller-supplied DialogInterface listeners. The builder collects the listeners, Create inflates
 * the layout into a new dialog, and dialogDismiss closes whatever dialog Create last stored. The
 * dialog and button references are static, so every builder shares them and each Create call
 * replaces them.
 */
package qs921.deepsea.exit;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import qs921.deepsea.util.Constants;
import qs921.deepsea.util.ResourceUtil;
import qs921.deepsea.util.widget.ColorButton;

public class ExitGameDialog extends Dialog {

	public ExitGameDialog(Context context, int themeResId) {
		super(context, themeResId);
	}

	/**
	 * Static, so shared by all builder instances; the most recent Create call overwrites them.
	 */
	private static ColorButton confirmButton, cancelButton;
	private static ExitGameDialog dialog;

	public static class AlertDialogBuilder {

		private Context context;
		private DialogInterface.OnClickListener positiveListener,
				negativeListener;

		public AlertDialogBuilder(Context context) {
			this.context = context;
		}

		public AlertDialogBuilder setPositiveButton(
				DialogInterface.OnClickListener onClickListener) {
			positiveListener = onClickListener;
			return this;
		}

		public AlertDialogBuilder setnegativeButton(
				DialogInterface.OnClickListener onClickListener) {
			negativeListener = onClickListener;
			return this;
		}

		/**
		 * Dismisses the dialog held in the static field, so Create must have run first; it closes
		 * the most recently created dialog even if another builder created it.
		 */
		public void dialogDismiss() {
			dialog.dismiss();
		}

		public ExitGameDialog Create() {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			dialog = new ExitGameDialog(context, ResourceUtil.getStyleId(context,
					"nto_sh_dialog"));
			View mLayout = inflater.inflate(
					ResourceUtil.getLayoutId(context, "nto_sh_exit_game_dialog"),
					null);
			dialog.addContentView(mLayout, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			ImageView ivLogo=(ImageView) dialog.findViewById(ResourceUtil.getId(context, "iv_logo"));
			// INVISIBLE rather than GONE keeps the logo's space in the layout.
			if (ivLogo!=null&&!Constants.showLogo) {
				ivLogo.setVisibility(View.INVISIBLE);
			}
			confirmButton = (ColorButton) dialog
					.findViewById(ResourceUtil.getId(context, "find_pwd_confirm_btn"));
			cancelButton = (ColorButton) dialog.findViewById(ResourceUtil
					.getId(context, "find_pwd_cancel_btn"));

			if (confirmButton != null) {
				confirmButton.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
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

}
