/*
 * Reads identity data about apps: the running app's process name, the package name inside an APK
 * file, MD5 fingerprints of signing certificates for installed packages or APK files, and a text
 * list of launchable non-system apps. Fingerprints all go through getMessageDigest, which hashes
 * the first certificate's bytes into lowercase hex. getApkSign reaches the platform package parser
 * by reflection and picks constructor and parse signatures by SDK level; the other lookups use
 * PackageManager directly. Most lookups report failure as null rather than throwing.
 */
package qs921.deepsea.update;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.os.Build;
import android.util.DisplayMetrics;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AppListCollector {

	public static String getApplicationId(Context context) {
		return context.getApplicationInfo().processName;
	}

	/**
	 * Parses the archive without installing it; returns null when the file can't be read as a
	 * package.
	 */
	public static String getApkApplicationId(Context context, String filePath) {
		PackageInfo info = context.getPackageManager().getPackageArchiveInfo(
				filePath, PackageManager.GET_ACTIVITIES);
		if (info != null)
			return info.applicationInfo.packageName;
		return null;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public static String getApkSign(String path) {
		try {
			Class pkgParserCls = Class.forName("android.content.pm.PackageParser");
			Class[] typeArgs = new Class[1];
			typeArgs[0] = int.class;

			Object[] valueArgs = new Object[1];
			valueArgs[0] = path;
 
			Object pkgParser = null;
			// Above KITKAT the parser is built with its no-argument constructor; at KITKAT and
			// below a one-argument constructor is looked up instead.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
				pkgParser = pkgParserCls.newInstance();
			} else {
				Constructor pkgParserCt = pkgParserCls.getConstructor(typeArgs);
				pkgParser = pkgParserCt.newInstance(valueArgs);
			}

			DisplayMetrics metrics = new DisplayMetrics();
			metrics.setToDefaults();
			typeArgs = new Class[4];
			typeArgs[0] = File.class;
			typeArgs[1] = String.class;
			typeArgs[2] = DisplayMetrics.class;
			typeArgs[3] = int.class;
			Object pkgParserPkg = null;
			// Newer parsers take (File, int flags); older ones take (File, String path,
			// DisplayMetrics, int flags), which is why the four-type array built above is used
			// only in the else branch.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
				valueArgs = new Object[2];
				valueArgs[0] = new File(path);
				valueArgs[1] = PackageManager.GET_SIGNATURES;
				typeArgs = new Class[2];
				typeArgs[0] = File.class;
				typeArgs[1] = int.class;
				Method pkgParser_parsePackageMtd = pkgParserCls
						.getDeclaredMethod("parsePackage", typeArgs);
				pkgParser_parsePackageMtd.setAccessible(true);
				pkgParserPkg = pkgParser_parsePackageMtd.invoke(pkgParser,
						valueArgs);
			} else {
				valueArgs = new Object[4];
				valueArgs[0] = new File(path);
				valueArgs[1] = path;
				valueArgs[2] = metrics;
				valueArgs[3] = PackageManager.GET_SIGNATURES;
				Method pkgParser_parsePackageMtd = pkgParserCls
						.getDeclaredMethod("parsePackage", typeArgs);
				pkgParser_parsePackageMtd.setAccessible(true);
				pkgParserPkg = pkgParser_parsePackageMtd.invoke(pkgParser,
						valueArgs);
			}

			// collectCertificates fills the parsed package's mSignatures field, which is read
			// next; only the first signature is hashed, and any reflective failure lands in the
			// catch and yields null.
			typeArgs = new Class[2];
			typeArgs[0] = pkgParserPkg.getClass();
			typeArgs[1] = int.class;
			Method pkgParser_collectCertificatesMtd = pkgParserCls
					.getDeclaredMethod("collectCertificates", typeArgs);
			valueArgs = new Object[2];
			valueArgs[0] = pkgParserPkg;
			valueArgs[1] = PackageManager.GET_SIGNATURES;
			pkgParser_collectCertificatesMtd.invoke(pkgParser, valueArgs);
			Field packageInfoFld = pkgParserPkg.getClass().getDeclaredField(
					"mSignatures");
			Signature[] info = (Signature[]) packageInfoFld.get(pkgParserPkg);
			return getMessageDigest(info[0].toByteArray());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getSign(Context context, String pkgname) {
		try {
			if (pkgname == null || pkgname.length() == 0)
				return null;
			PackageManager pm = context.getPackageManager();
			PackageInfo pkgInfo = pm.getPackageInfo(pkgname, PackageManager.GET_SIGNATURES);
			if (pkgInfo == null)
				return null;
			// Returns the package name itself, not a digest, when the package reports no
			// signatures.
			if (pkgInfo.signatures == null || pkgInfo.signatures.length == 0)
				return pkgname;

			return getMessageDigest(pkgInfo.signatures[0].toByteArray());
		} catch (PackageManager.NameNotFoundException e) {
		}
		return null;
	}

	/**
	 * Example: a digest byte 0x3A becomes "3a"; a negative byte such as 0xF0 sign-extends before
	 * >>>, but the & 0xf keeps only the high nibble, giving "f0". MD5 yields 16 bytes, so the
	 * result has 32 characters.
	 */
	public static final String getMessageDigest(byte[] buffer) {
		char digits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(buffer);
			byte[] datas = digest.digest();
			int len = datas.length;
			char str[] = new char[len * 2];
			int k = 0;
			for (int i = 0; i < len; i++) {
				byte byte0 = datas[i];
				str[k++] = digits[byte0 >>> 4 & 0xf];
				str[k++] = digits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
		}
		return null;
	}
	
	/**
	 * Output is "label||package," per app, with a comma after every entry including the last; no
	 * matching apps gives an empty string.
	 */
	public static String getApps(Context context){
		List<ApplicationInfo> data = getInstalledLaunchableApps(context);
		String apps = "" ;
		for(int i=0; i<data.size(); i++) {
			apps += data.get(i).loadLabel(context.getPackageManager()).toString() 
					+ "||" + data.get(i).packageName;
			apps += ",";
		}
		return apps;
	}
	
	private static List<ApplicationInfo> getInstalledLaunchableApps(Context context) {
	    List<ApplicationInfo> apps = context.getPackageManager().getInstalledApplications(PackageManager.GET_UNINSTALLED_PACKAGES);
	    List<ApplicationInfo> data = new ArrayList<ApplicationInfo>();
	    Intent launchIntent = new Intent(Intent.ACTION_MAIN, null);
	    launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
	    List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(launchIntent, 0);
	    // Package names of launcher activities go into a set so the filter below is a lookup; a
	    // package with several launcher activities is stored once.
	    Set<String> apps_with_launcher = new HashSet<String>();
	    for (ResolveInfo info : infos) {
	        apps_with_launcher.add(info.activityInfo.packageName);
	    }
	    // keeps only launchable apps that are not system apps
	    for (ApplicationInfo app : apps) {
	        if((app.flags&ApplicationInfo.FLAG_SYSTEM) <= 0 && apps_with_launcher.contains(app.packageName)){
	        	data.add(app);
	        }
	    }
	    return data;
	}
}
