/*
 * Shows a non-cancelable download progress dialog whose percentage label slides along the bar.
 * Create inflates the layout and stores the bar and text views in the builder; setProgress then
 * updates the bar and posts the value to the builder's handler, which formats the label and
 * repositions it. Create must run before setProgress, since the views are only assigned there.
 */
package qs921.deepsea.update;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import qs921.deepsea.util.ResourceUtil;

public class ProgressDialog extends Dialog {

	public ProgressDialog(Context context, int theme) {
		super(context, theme);
	}

	public static class Builder {

		private TextView statusText,progressValueText;
		private Context context;
		private ProgressBar progressBar;
		

		public Builder setProgress(int progress) {
			progressBar.setProgress(progress);
			Message msg = new Message();
			msg.arg1 = progress;
			// The label text and margin are updated through the handler, which runs on the Looper
			// of the thread that built the builder.
			mHandler.sendMessage(msg);
			return this;
		}

		public Builder(Context context) {
			this.context = context;
		}

		public ProgressDialog Create() {
			ProgressDialog dialog = new ProgressDialog(context, ResourceUtil.getStyleId(context,
					"nto_progress_dialog"));
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View layout = inflater.inflate(
					ResourceUtil.getLayoutId(context, "nto_sh_dialog_update_progress"), null);
			dialog.addContentView(layout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			dialog.getWindow().setGravity(Gravity.CENTER);
			dialog.setCancelable(false);
			dialog.setCanceledOnTouchOutside(false);

			statusText = (TextView) dialog.findViewById(ResourceUtil.getId(context, "nto_sh_tv_update_show"));
			progressBar = (ProgressBar) dialog.findViewById(ResourceUtil.getId(context,
					"nto_sh_update_progress"));
			progressValueText = (TextView) dialog.findViewById(ResourceUtil.getId(context, "nto_sh_tv_update_progress_value"));
			// Percentages from the downloader map directly onto this 0 to 100 scale.
			progressBar.setMax(100);
			statusText.setText(context.getString(ResourceUtil.getStringId(context,
					"nto_sh_update_downloading")));
			return dialog;
		}
		
		public Handler mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				int value = msg.arg1;
				// The string resource is formatted with the percent value as its argument.
				String progress = context.getString(ResourceUtil.getStringId(context, "nto_sh_update_progress_value"),value);
				progressValueText.setText(progress);
				int measureSpec = View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED);
				progressValueText.measure(measureSpec, measureSpec);
				int textWidth = progressValueText.getMeasuredWidth();
				measureSpec = View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED);
				progressValueText.measure(measureSpec, measureSpec);
				int barWidth = progressBar.getMeasuredWidth();
				RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) progressValueText.getLayoutParams();
				// Algebraically value/max*(barWidth - textWidth), so the label's left edge moves
				// from 0 at 0% to barWidth - textWidth at 100% and stays over the bar; e.g. 50 of
				// 100 with a 400 px bar and 40 px label gives 180.
				layoutParams.leftMargin = (int) ((value/(double)progressBar.getMax())*barWidth-(textWidth*(double)value/progressBar.getMax()));
				progressValueText.setLayoutParams(layoutParams);
			};
		};
	}

}
