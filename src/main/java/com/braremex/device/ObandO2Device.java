/*
 * Builds the byte frames sent to one band model, wrapping a command in two layers. The inner L2
 * packet is the command group byte, a zero byte, the key byte, a two-byte content length and the
 * content. The outer L1 header adds a 0xAB marker, the L2 length, a CRC-16 of the L2 bytes and a
 * running command index. createCompletePacket joins these and refuses frames over 512 bytes. The
 * constants give the group values and the key values used within each group.
 */
package com.braremex.device;

import com.braremex.utils.CRC16;
import com.braremex.utils.StringUtils;

public class ObandO2Device extends ObandDevice {

    //device command
    public static int DEVICE_UPDATE_REQUEST = 1;
    public static int DEVICE_UPDATE_RESPONSE = 2;

    public static int BINDCOMMAND_LOGIN_REQUEST     = 3;
    public static int BINDCOMMAND_LOGIN_RESPONSE    = 4;
    public static int BINDCOMMAND_BIND_REQUEST      = 1;
    public static int BINDCOMMAND_BIND_RESPONSE     = 2;

    //data command
    public final static int DEVICE_UPDATE = 1;
    public final static int SETCOMMAND    = 2;
    public final static int BINDCOMMAND   = 3;
    public final static int REMIND        = 4;
    public final static int SYNC          = 5;

    public final static int SYNC_REQUEST                = 1;
    public final static int SYNC_SPORT_RESPONSE         = 2;
    public final static int SYNC_SLEEP_RESPONSE         = 3;
    public final static int SYNC_END                    = 8;

    public final static int REMIND_IN_CALL              = 1;
    public final static int SETCOMMAND_SET_TIME         = 1;
    public final static int SETCOMMAND_SET_ALARM        = 2;
    public final static int SETCOMMAND_SET_STEP_TARGET  = 5;
    public final static int SETCOMMAND_SET_USER_INFO    = 16;
    public final static int SETCOMMAND_SET_SLEEP_TIME   = 13;

    public final static int SETCOMMAND_SET_REMIND_TO_WALK  = 0x21;

    public final static int SYNC_START                  = 7;
    public final static int SYNC_REQUEST_TOTAL_STEP     = 11;
    public final static int SYNC_RESPONSE_TOTAL_STEP    = 12;

    /**
     * Returns 8 bytes: 0xAB, 0x00, the L2 length in two bytes, the CRC-16 as two bytes and
     * autoIndex in two bytes. For example, a 5-byte L2 packet gives a length field of 5.
     */
    public static byte[] createL1PacketHeader(byte[] commandContent, int autoIndex) {
        byte[] header = new byte[8];
        header[0] = (byte) 0xAB;
        header[1] = (byte) 0x00;
        byte[] temp = DeviceUtils.intToBytes(commandContent.length, 2);
        header[2] = temp[0];
        header[3] = temp[1];
        // The CRC comes back as a hex string and is turned back into bytes; only its first two
        // bytes are kept.
        String crcStr = CRC16.getCRC16String(commandContent);
        byte[] crcByte = StringUtils.hexStringToBytes(crcStr);
        header[4] = crcByte[0];
        header[5] = crcByte[1];

        //Command Index
        temp = DeviceUtils.intToBytes(autoIndex, 2);
        header[6] = temp[0];
        header[7] = temp[1];
        return header;
    }

    public static byte[] createL2PacketHead(int commandId) {
        byte[] temp = new byte[2];
        temp[0] = (byte) commandId;
        temp[1] = (byte) 0x00;
        return temp;
    }

    /**
     * A null content is encoded as a zero length with no trailing bytes, so the body is always at
     * least three bytes long.
     */
    public static byte[] createL2PacketBody(int commandId, byte[] content) {
        byte[] temp;
        if (content == null) {
            temp = new byte[3];
            temp[0] = (byte) commandId;
            byte[] temp0 = DeviceUtils.intToBytes(0, 2);
            temp[1] = temp0[0];
            temp[2] = temp0[1];
        } else {
            temp = new byte[3 + content.length];
            temp[0] = (byte) commandId;
            byte[] temp0 = DeviceUtils.intToBytes(content.length, 2);
            temp[1] = temp0[0];
            temp[2] = temp0[1];

            System.arraycopy(content, 0, temp, 3, content.length);
        }
        return temp;
    }

    public static byte[] createL2Packet(int command, int commandId, byte[] content) {
        byte[] temp0 = createL2PacketHead(command);
        byte[] temp1 = createL2PacketBody(commandId, content);
        byte[] temp = new byte[temp0.length + temp1.length];
        System.arraycopy(temp0, 0, temp, 0, temp0.length);
        System.arraycopy(temp1, 0, temp, temp0.length, temp1.length);
        return temp;
    }

    /**
     * With no content the frame is 8 header bytes plus 5 L2 bytes, 13 in all, so content of up to
     * 499 bytes fits; for example, SYNC with SYNC_REQUEST and null content gives 13 bytes.
     */
    public static byte[] createCompletePacket(int command, int commandId, int autoIndex, byte[] content) {
        byte[] temp0 = ObandO2Device.createL2Packet(command, commandId, content);
        byte[] temp1 = ObandO2Device.createL1PacketHeader(temp0, autoIndex);
        byte[] temp = new byte[temp1.length + temp0.length];
        // packets longer than 512 bytes are not built
        if (temp.length > 512) {
            temp = null;
        } else {
            System.arraycopy(temp1, 0, temp, 0, temp1.length);
            System.arraycopy(temp0, 0, temp, temp1.length, temp0.length);
        }
        return temp;
    }

    /**
     * Result codes paired with the numbers 0 for success and 1 for failure.
     */
    public enum Response
    {
        SUCCESS(0),
        FAIL(1);

        private int value = 0;

        private Response(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }
}
