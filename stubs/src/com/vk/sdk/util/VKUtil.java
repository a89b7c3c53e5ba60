// Stand-in for the VK Android SDK (com.vk.sdk.util): SHA-1 fingerprints of the package's signing
// certificates, as hex.
package com.vk.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;

public class VKUtil {
	public static String[] getCertificateFingerprint(Context context, String packageName) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			if (info.signatures == null)
				return new String[0];
			String[] result = new String[info.signatures.length];
			for (int i = 0; i < info.signatures.length; i++) {
				Signature signature = info.signatures[i];
				byte[] digest = MessageDigest.getInstance("SHA1").digest(signature.toByteArray());
				StringBuilder sb = new StringBuilder();
				for (byte b : digest)
					sb.append(String.format("%02X", b));
				result[i] = sb.toString();
			}
			return result;
		} catch (Exception e) {
			return null;
		}
	}
}
