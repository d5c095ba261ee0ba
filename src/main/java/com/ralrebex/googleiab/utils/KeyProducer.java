package com.ralrebex.googleiab.utils;

public class KeyProducer {
	
	// XORs every byte of the string (platform charset) with the given key.
	public static String makeXorString(String instr, byte deckey) {
		String outstr = instr;
		byte[] b = outstr.getBytes();
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) (b[i] ^ deckey);
		}
		String newstr = new String(b);
		return newstr;
	}

	// The key is assembled from parts; the third part is stored XOR-encoded.
	public static String getPublicKey() {
		String str1 = "";
		String str2 = "";
		String str4 = "";
		String str3 = KeyProducer.makeXorString("",
				(byte) 22);
		return str1 + str2 + str3 + str4;
	}
}
