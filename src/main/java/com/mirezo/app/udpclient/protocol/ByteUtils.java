/*
 * Static helpers for the packet codec: little-endian int and byte conversion, unsigned byte reads,
 * and hex and binary text forms of bytes. PacketParser uses byteToInt and bytesToInt to read
 * header fields as unsigned values.
 */
package com.mirezo.app.udpclient.protocol;

public class ByteUtils {
    public static byte[] intToBytes(int n){
        // Writes n least significant byte first, so 0x04030201 becomes {0x01, 0x02, 0x03, 0x04};
        // bytesToInt reverses this.
        return new byte[] {(byte)(n&0xff),(byte)((n>>8)&0xff),(byte)((n>>16)&0xff),(byte)(n>>>24)};
    }

    /**
     ** 取int的低8位作为byte
     * @param input 要转换的int
     * @return byte
     */
    public static byte intToByte(int input) {
    	return (byte) (input&0xff);
    }
    /**
     ** 将little-endian的byte数组转换为int  
     * @param bs 要转换的byte数组
     * @return int  
     */
    public static int bytesToInt(byte[] bs) {  
        int num3 = bs[0] & 255;  
        int num2 = (bs[1] << 8) & 65280;  
        // Shifting left and then unsigned right by 8 puts bs[2] in bits 16 to 23 without sign
        // extension. bs[0] and bs[1] are masked for the same reason, and bs[3] supplies the top
        // byte.
        int num1 = (bs[2] << 24) >>> 8;
        int num0 = bs[3] << 24;
        return num0 | num1 | num2 | num3;
    }  
    /**
     * 将无符号byte转换为int
     */
    public static int byteToInt(byte b) {
    	byte[] bs = new byte[4];
    	bs[0] = b;
    	bs[1] = 0;
    	bs[2] = 0;
    	bs[3] = 0;
    	// Only bs[0] is set, so the result is the byte read as unsigned, 0 to 255; (byte)0xF0
    	// gives 240.
    	return bytesToInt(bs);
    }
	/**
	 * 将十六进制字符串转成byte数组
	 */
	public static byte[] hexToBytes(String s) {
		int tem1 = 0;
		int len = s.length() / 2;
		System.out.println(len);
		byte[] bytes = new byte[len];
		for (int i = 0; i < len; i++) {
			tem1 = i * 2 + 1;
			String hex = s.substring(i * 2, tem1);
			String hex1 = s.substring(tem1, tem1 + 1);
			bytes[i] = hexPairToByte(hex, hex1);
		}
		return bytes;
	}
	
	/*
	 * 将两个十六进制字符合成一个byte
	 */
	private static byte hexPairToByte(String s1, String s2) {
		byte b1 = Byte.decode("0x" + s1).byteValue();
		// Nibbles combine high then low: "A" and "5" give 0xA0 | 0x05, which is (byte)0xA5,
		// because only the low eight bits survive the cast.
		b1 = (byte) (b1 << 4);
		byte b2 = Byte.decode("0x" + s2).byteValue();
		return (byte) (b1 | b2);
	}
	/**
	 * 将byte[]转成十六进制的string
	 */
	public static String bytesToHex(byte[] b) {
		StringBuilder sb = new StringBuilder("");
		// Null or empty input gives null, not an empty string.
		if (b == null || b.length <= 0) {
			return null;
		}

		for (int i = 0; i < b.length; i++) {
			int v = b[i] & 0xFF;
			String hv = Integer.toHexString(v);
			if (hv.length() < 2) {
				// Pads one-digit values, so 0x0A is written as "0A".
				sb.append(0);
			}
			sb.append(hv);
		}
		return sb.toString().toUpperCase();

	}
	
	public static String byteToBinary(byte b) {
		String result = "";
		byte a = b;
		for (int i = 0; i < 8; i++) {
			result = (a & 1) + result;
			a = (byte) (a >> 1);
		}
		return result;
	}
}
