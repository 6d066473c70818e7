package com.yd.utils;

/**
 * Frame checks. Frames are hex strings, two characters per byte.
 */
public class ModBusUtils {

    /**
     * Modbus RTU frame: the last two bytes are the CRC-16/MODBUS of the bytes before them, low
     * byte first.
     */
    public static boolean checkCRC(String data) {
        int length = data.length();
        int crc = 0xFFFF;
        for(int i=0; i<length-4; i+=2) {
            crc ^= Integer.parseInt(data.substring(i, i+2), 16);
            for(int j=0; j<8; j++) {
                if((crc & 1) != 0) {
                    crc = (crc >> 1) ^ 0xA001;
                }else {
                    crc >>= 1;
                }
            }
        }
        String expected = String.format("%02X%02X", crc & 0xFF, crc >> 8);
        return expected.equalsIgnoreCase(data.substring(length-4));
    }

    /**
     * Report frame: the last byte is the sum of all the bytes before it, modulo 256.
     */
    public static boolean checkUpData(String data) {
        int length = data.length();
        int sum = 0;
        for(int i=0; i<length-2; i+=2) {
            sum += Integer.parseInt(data.substring(i, i+2), 16);
        }
        return (sum & 0xFF) == Integer.parseInt(data.substring(length-2), 16);
    }
}
