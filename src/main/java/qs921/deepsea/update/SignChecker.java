package qs921.deepsea.update;

import android.content.Context;

public class SignChecker {

	public CheckResult compare(Context ctx, String apkPath, String desSign) {
		String appid = AppListCollector.getApplicationId(ctx);
		String newAppid = AppListCollector.getApkApplicationId(ctx, apkPath);
		String oldSign = AppListCollector.getSign(ctx, appid);
		String newSign = recoverMD5(desSign);
		if (appid.equals(newAppid) && oldSign.equals(newSign))
			return CheckResult.AllSAME;
		if (appid.equals(newAppid) && !oldSign.equals(newSign))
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
