/*
 * Decides whether a downloaded APK may be installed by comparing its package name and signing
 * digest with the running app and with an expected digest.
 */
package qs921.deepsea.update;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class SignChecker {

	public CheckResult compare(Context ctx, String apkPath, String desSign) {
		String appid = AppListCollector.getApplicationId(ctx);
		String newAppid = AppListCollector.getApkApplicationId(ctx, apkPath);
		String oldSign = AppListCollector.getSign(ctx, appid);
		// recoverMD5 keeps only the characters at even positions, so "a1b2c3" becomes "abc".
		String newSign = recoverMD5(desSign);
		PackageInfo apk = ctx.getPackageManager().getPackageArchiveInfo(apkPath,
				PackageManager.GET_SIGNATURES);
		String apkSign = apk == null || apk.signatures == null ? null
				: AppListCollector.getMessageDigest(apk.signatures[0].toByteArray());
		// AllSAME needs matching package names and all three digests equal; otherwise a matching
		// name means SIGN_DIFFERENT and anything else APPID_DIFFERENT.
		if (appid.equals(newAppid) && oldSign.equals(newSign) && oldSign.equals(apkSign))
			return CheckResult.AllSAME;
		if (appid.equals(newAppid))
			return CheckResult.SIGN_DIFFERENT;
		return CheckResult.APPID_DIFFERENT;
	}

	public String recoverMD5(String md5) {
		String newMD5 = new String();
		int len = md5.length();
		for (int i = 0; i < len; i += 2) {
			newMD5 += md5.charAt(i);
		}
		return newMD5;
	}

	public enum CheckResult {
		SIGN_DIFFERENT, APPID_DIFFERENT, AllSAME
	}
}
