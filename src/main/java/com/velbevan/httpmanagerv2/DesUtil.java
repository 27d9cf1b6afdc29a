/*
 * Encrypts and decrypts strings with DES under one fixed key that is built on first use,
 * converting between UTF-8 text and Base64 without line wraps. encode and decode are the public
 * entry points. Each wraps the package-private encrypt or decrypt and turns any failure into a
 * printed stack trace and a null return.
 */
package com.velbevan.httpmanagerv2;

import android.util.Base64;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

/**
 * DES 加密工具类
 */ 

public class DesUtil {

	/**
	 * Built lazily by getEncryptKey and reused afterwards. DESKeySpec reads only the first 8 bytes
	 * of this array and rejects shorter arrays.
	 */
	private static byte[] CRYPT_KEY;


	private static byte[] getEncryptKey(){

		
		if (CRYPT_KEY != null) return CRYPT_KEY;

		try{

			CRYPT_KEY = new StringBuilder("DES_").append("KEY_").append("PLACEHOLDER").toString().getBytes();
			return CRYPT_KEY;
		}catch(Exception e){

		}
		return null;

	}

	private DesUtil() {

	}
	private static final String DES = "DES";
	
	static byte[] encrypt(byte[] src) throws Exception {
		
		SecureRandom random = new SecureRandom();
		
		DESKeySpec desKey = new DESKeySpec(getEncryptKey());
		
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(DES);
		
		SecretKey secretKey = keyFactory.generateSecret(desKey);
		
		Cipher cipher = Cipher.getInstance(DES);
		
		// Mode and padding are the provider defaults for plain DES, so decrypt must use the same
		// transformation string to read this output.
		cipher.init(Cipher.ENCRYPT_MODE, secretKey, random);
		
		return cipher.doFinal(src);
	}

	static byte[] decrypt(byte[] src) throws Exception {
		SecureRandom random = new SecureRandom();
		
		DESKeySpec desKey = new DESKeySpec(getEncryptKey());
		
		SecretKeyFactory keyFactory = SecretKeyFactory.getInstance(DES);
		
		SecretKey secretKey = keyFactory.generateSecret(desKey);
		
		Cipher cipher = Cipher.getInstance(DES);
		
		cipher.init(Cipher.DECRYPT_MODE, secretKey, random);
		
		return cipher.doFinal(src);
		
	}

	public static String encode(String subject){

		try{

			byte[] bytes = encrypt(subject.getBytes("utf-8"));
			return Base64.encodeToString(bytes, Base64.NO_WRAP);
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	

	public static String decode(String subject){
		try {
			byte[] bytes = decrypt(Base64.decode(subject, Base64.NO_WRAP));
			return new String(bytes, "utf-8");
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
}
