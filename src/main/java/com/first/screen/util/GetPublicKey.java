/*
 * Reads this app's first signing certificate from the package manager and returns its public key
 * as encoded bytes. It returns null when any step fails.
 */
package com.first.screen.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.io.ByteArrayInputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class GetPublicKey {
	/**
	 * 获得公钥
	 * 
	 * @param mContext
	 *            当前上下文
	 * @return 返回当前公钥的 byte[]
	 */
	public static byte[] getPublicKey(Context mContext) {
		PackageInfo packageInfo = null;
		byte[] publickey = null;
		try {
			// 获取本应用的签名信息
			packageInfo = mContext.getPackageManager().getPackageInfo(
					mContext.getPackageName(), PackageManager.GET_SIGNATURES);
			// 解析签名中的公钥
			publickey = parseSignature(packageInfo.signatures[0].toByteArray());
		} catch (Exception e) {
		}
		return publickey;
	}

	/**
	 * 解析签名
	 * 
	 * @param signature
	 *            签名
	 * @return 返回当前公钥的 byte[]
	 */
	public static byte[] parseSignature(byte[] signature) {
		byte[] publish = null;
		try {
			CertificateFactory certFactory = CertificateFactory
					.getInstance("X.509");
			// Parses the bytes as an X.509 certificate, and getEncoded returns the key in its
			// standard encoded form.
			X509Certificate cert = (X509Certificate) certFactory
					.generateCertificate(new ByteArrayInputStream(signature));
			publish = cert.getPublicKey().getEncoded();
		} catch (CertificateException e) {
			e.printStackTrace();
		}
		return publish;
	}
}
