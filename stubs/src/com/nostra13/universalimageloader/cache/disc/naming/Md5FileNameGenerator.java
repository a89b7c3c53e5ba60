// Stand-in for Universal Image Loader (com.nostra13.universalimageloader): names a disc cache file
// after the MD5 of the image url.
package com.nostra13.universalimageloader.cache.disc.naming;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Md5FileNameGenerator {

	public String generate(String imageUri) {
		try {
			byte[] md5 = MessageDigest.getInstance("MD5").digest(imageUri.getBytes());
			return new BigInteger(1, md5).toString(16);
		} catch (NoSuchAlgorithmException e) {
			return String.valueOf(imageUri.hashCode());
		}
	}
}
