// Stand-in for the BLE wristband SDK (com.caltenex.ble): wraps one firmware packet for sending.
package com.caltenex.ble.upgrade.firmware;

import com.caltenex.ble.conn.cmd.CommandBuilder;

public class PacketBuilder {
    /**
     * Command id of a firmware data packet; 99 carries size and verify results.
     */
    private static final int CMD_FIRMWARE_PACKET = 98;

    public byte[] build(byte[] packet) {
        return CommandBuilder.build(CMD_FIRMWARE_PACKET, packet);
    }
}
