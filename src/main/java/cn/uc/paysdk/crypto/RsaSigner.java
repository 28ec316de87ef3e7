/*
 * Signs and verifies strings with SHA1withRSA, using Base64 keys and signatures over the UTF-8
 * bytes of the text.
 */
package cn.uc.paysdk.crypto;

import cn.uc.paysdk.common.codec.Base64Codec;
import cn.uc.paysdk.core.ErrorCodes;
import cn.uc.paysdk.face.commons.SDKError;

import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

/**
 * RSA签名与验签(SHA1withRSA)，密钥和签名均为Base64
 */
public class RsaSigner {
	private static final String ALGORITHM = "SHA1withRSA";

	public static String sign(String data, String privateKey) throws SDKError {
		try {
			Signature signature = Signature.getInstance(ALGORITHM);
			// The private key must be Base64 of a PKCS#8 encoding. A bad key, a missing algorithm
			// or a signing error all become one SDKError with VERIFY_FAILED.
			signature.initSign(KeyFactory.getInstance("RSA")
					.generatePrivate(new PKCS8EncodedKeySpec(Base64Codec.decode(privateKey))));
			signature.update(StringEncoder.toBytes(data));
			return Base64Codec.encode(signature.sign());
		} catch (Exception e) {
			throw new SDKError("RSA sign failed: " + e.getMessage(), ErrorCodes.VERIFY_FAILED);
		}
	}

	/**
	 * @return 签名是否正确，出错时为false
	 */
	public static boolean verify(String data, String sign, String publicKey) {
		try {
			Signature signature = Signature.getInstance(ALGORITHM);
			// The public key must be Base64 of an X.509 SubjectPublicKeyInfo encoding.
			signature.initVerify(KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64Codec.decode(publicKey))));
			signature.update(StringEncoder.toBytes(data));
			return signature.verify(Base64Codec.decode(sign));
		} catch (Exception e) {
			// A malformed key or signature gives false just like a wrong signature, so callers
			// cannot tell these cases apart.
			return false;
		}
	}
}
