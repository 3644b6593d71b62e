/*
 * Asks for the phone-state and external-storage permissions from a title-less, transparent dialog
 * and hands the outcome to SDKEntry. On Android M and later, onCreate checks both permissions and
 * either requests them under code 101 or, when both are already granted, calls
 * onRequestPermissionsResult itself with two granted results. In both branches
 * onRequestPermissionsResult forwards to the SDK instance and dismisses the dialog. Below M,
 * onCreate neither requests nor calls back.
 */
package qs921.deepsea.usercenter.account;

import android.Manifest;
import android.app.DialogFragment;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import qs921.deepsea.sdk.SDKEntry;
import qs921.deepsea.util.Logger;

public class PermissionDialogFragment extends DialogFragment {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				String[] permissions = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE};
				// Set if either check fails; one missing permission is enough to request both,
				// since the array holds both.
				boolean needrequest = false;
				int code = getActivity().getPackageManager().checkPermission(Manifest.permission.READ_PHONE_STATE,
						getActivity().getPackageName());
				if (code != PackageManager.PERMISSION_GRANTED) {
					needrequest = true;
				}
				if (getActivity().getPackageManager().checkPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE,
						getActivity().getPackageName()) != PackageManager.PERMISSION_GRANTED) {
					needrequest = true;
				}

				if (needrequest) {
					requestPermissions(permissions, 101);
				} else {
					// 已全部授权：不再申请，直接回调并关闭
					onRequestPermissionsResult(101, permissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
				}
			} catch (Exception e) {
				// When a check throws, the error is logged and printed, and neither the request
				// nor the callback runs, so dismiss is not reached from here.
				Logger.e("checkUserSelfPermission:" + e.getMessage());
				e.printStackTrace();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		// Drops the title bar and clears the window background; no layout is inflated here, so the
		// view comes from the superclass.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

		return super.onCreateView(inflater, container, savedInstanceState);

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwards the result, whether real or synthesized in onCreate, to the SDK instance and
		// then closes the dialog.
		SDKEntry.getSdkInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
		dismiss();
	}
}
