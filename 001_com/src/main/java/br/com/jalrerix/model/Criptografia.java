package br.com.jalrerix.model;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Criptografia {

	/** Resumo MD5 do texto, em 32 digitos hexadecimais. */
	public static String MD5(String texto) {
		try {
			byte[] resumo = MessageDigest.getInstance("MD5").digest(texto.getBytes(StandardCharsets.UTF_8));
			return String.format("%032x", new BigInteger(1, resumo));
		} catch (NoSuchAlgorithmException ex) {
			throw new IllegalStateException(ex);
		}
	}
}
