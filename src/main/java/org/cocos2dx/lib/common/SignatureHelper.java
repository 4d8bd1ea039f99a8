/*
 * Computes uppercase, colon-separated MD5 and SHA-1 fingerprints of a package's first signing
 * certificate. getSignature fetches the certificate, and each public method hashes its bytes and
 * formats every byte as two hex digits. Any failure returns null.
 */
package org.cocos2dx.lib.common;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import java.security.MessageDigest;
import java.util.Locale;

/**
 * 用于获取包签名的辅助static 类
 **/
public class SignatureHelper {

	// 获取签名
	private static Signature getSignature(Context context, String packageName) throws Exception {
		// GET_SIGNATURES fills the signatures array; only its first entry is used. An unknown
		// package throws NameNotFoundException into the callers' catch.
		PackageInfo packageInfo  = context.getPackageManager().getPackageInfo(packageName,PackageManager.GET_SIGNATURES);

		Signature[] signatures = packageInfo.signatures;
		if ( signatures == null || signatures.length < 1 )
			return null;
		
		return signatures[0];
	}

	// 获取MD5签名(全大写，格式化)
	public static String getMd5(Context context, String packageName)
	{
		try 
		{
			MessageDigest digest = MessageDigest.getInstance("MD5");
			// If getSignature returns null, toByteArray throws NullPointerException, which is
			// caught below, so the result is null.
			byte[] md5Bytes = digest.digest(getSignature(context, packageName).toByteArray());

			StringBuilder md5 = new StringBuilder();
			// 16 digest bytes give 16 pairs and 15 colons, 47 characters such as "0A:1B:…";
			// Locale.US keeps the hex letters plain ASCII.
			for (int i = 0; i < md5Bytes.length; ++i)
			{
				String hex = Integer.toHexString(md5Bytes[i] & 0xFF).toUpperCase(
				        Locale.US);
				if (hex.length() == 1)
					md5.append("0");

				md5.append(hex);

				// 末尾不要加冒号
				if (i != md5Bytes.length-1)
					md5.append(":");
			}

			return md5.toString();
		}
		catch (Exception ex ) 
		{
			ex.printStackTrace();
		}
		
		return null;
	}

	// 获取Sha1签名(全大写，格式化)
	public static String getSha1(Context context, String packageName)
	{
		try 
		{
			MessageDigest digest = MessageDigest.getInstance("SHA1");
			byte[] sha1bytes = digest.digest(getSignature(context, packageName).toByteArray());

			StringBuilder sha1 = new StringBuilder();

			// Same format with 20 SHA-1 bytes, giving 59 characters.
			for (int i = 0; i < sha1bytes.length; ++i)
			{
				String hex = Integer.toHexString(sha1bytes[i] & 0xFF).toUpperCase(
				        Locale.US);
				if (hex.length() == 1)
					sha1.append("0");

				sha1.append(hex);

				// 末尾不要加冒号
				if (i != sha1bytes.length-1)
					sha1.append(":");
			}

			return sha1.toString();
		}
		catch (Exception ex ) 
		{
			ex.printStackTrace();
		}
		
		return null;
	}

}
