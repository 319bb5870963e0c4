package com.braremex.utils;

/**
 * CRC-16 of the O2 band's frames: CRC-16/CCITT-FALSE (polynomial 0x1021, initial value 0xFFFF,
 * no reflection, no final xor).
 */
public class CRC16 {

	public static int getCRC16(byte[] data) {
		int crc = 0xFFFF;
		for (int i = 0; i < data.length; i++) {
			crc ^= (data[i] & 0xFF) << 8;
			for (int j = 0; j < 8; j++) {
				if ((crc & 0x8000) != 0) {
					crc = (crc << 1) ^ 0x1021;
				} else {
					crc = crc << 1;
				}
			}
			crc &= 0xFFFF;
		}
		return crc;
	}

	/**
	 * @return the CRC as 4 lower-case hex characters, high byte first
	 */
	public static String getCRC16String(byte[] data) {
		return String.format("%04x", getCRC16(data));
	}
}
