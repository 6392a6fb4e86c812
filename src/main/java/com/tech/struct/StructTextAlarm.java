/*
 * Packs a text alarm report into a fixed-order binary record. The fields go out in this order:
 * zone and area bytes, an event string, two rec bytes, a channel, an alarm id, a streaming type,
 * three position floats, a user id and a rec string. getByteArrayOutputStream builds its own
 * ReverseDataOutput over a fresh buffer and returns that buffer. writeObject appends the same
 * sequence to an output the caller supplies, so the two must keep the same field order and widths.
 */
package com.tech.struct;

import com.tech.io.ReverseDataOutput;
import com.tech.util.StreamUtil;

import java.io.ByteArrayOutputStream;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

public class StructTextAlarm {

    public byte getZone() {
        return zone;
    }

    public void setZone(byte zone) {
        this.zone = zone;
    }

    public byte getArea() {
        return area;
    }

    public void setArea(byte area) {
        this.area = area;
    }

    public String getEvent() {
        return event;
    }

    public void setEvent(String event) {
        this.event = event;
    }

    public byte getRec1() {
        return rec1;
    }

    public void setRec1(byte rec1) {
        this.rec1 = rec1;
    }

    public byte getRec2() {
        return rec2;
    }

    public void setRec2(byte rec2) {
        this.rec2 = rec2;
    }

    public int getChannel() {
        return channel;
    }

    public void setChannel(int channel) {
        this.channel = channel;
    }

    public String getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(String alarmId) {
        this.alarmId = alarmId;
    }

    public int getStreamingType() {
        return streamingType;
    }

    public void setStreamingType(int streamingType) {
        this.streamingType = streamingType;
    }

    public float getLongitude() {
        return longitude;
    }

    public void setLongitude(float longitude) {
        this.longitude = longitude;
    }

    public float getLatitude() {
        return latitude;
    }

    public void setLatitude(float latitude) {
        this.latitude = latitude;
    }

    public float getHeight() {
        return height;
    }

    public void setHeight(float height) {
        this.height = height;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getRec() {
        return rec;
    }

    public void setRec(String rec) {
        this.rec = rec;
    }

    byte zone;
    byte area;
    /**
     * event and alarmId start as null, unlike userId and rec, which start empty.
     */
    String event; //8
    byte rec1;
    byte rec2;
    int channel;
    String alarmId;//16
    /**
     * Defaults to 2 when no setter is called; written as a 4-byte int.
     */
    int streamingType = 2;
    float longitude;
    float latitude;
    float height;
    String userId = "";//16
    String rec = "";//12

    /**
     * With the widths passed here (8, 16, 16, 12), the record spans 76 bytes if each writeString
     * call emits exactly its width: 2 + 8 + 2 + 4 + 16 + 4 + 12 + 16 + 12.
     */
    public ByteArrayOutputStream getByteArrayOutputStream() throws IOException {
        ByteArrayOutputStream theByteArrayOutputStream = new ByteArrayOutputStream();
        DataOutput dataOutput = new ReverseDataOutput(new DataOutputStream(theByteArrayOutputStream));
        dataOutput.writeByte(zone);
        dataOutput.writeByte(area);
        StreamUtil.writeString(dataOutput, event, 8);
        dataOutput.writeByte(rec1);
        dataOutput.writeByte(rec2);
        dataOutput.writeInt(channel);
        StreamUtil.writeString(dataOutput, alarmId, 16);
        dataOutput.writeInt(streamingType);
        // Floats go through StreamUtil.writeFloat here but through reverseDataOutput.writeFloat in
        // writeObject; keep both in step if either changes.
        StreamUtil.writeFloat(dataOutput, longitude);
        StreamUtil.writeFloat(dataOutput, latitude);
        StreamUtil.writeFloat(dataOutput, height);
        StreamUtil.writeString(dataOutput, userId, 16);
        StreamUtil.writeString(dataOutput, rec, 12);
        return theByteArrayOutputStream;
    }

    /**
     * Adds no length prefix or other framing, so the caller can place this record inside a larger
     * stream it is already writing.
     */
    public void writeObject(ReverseDataOutput reverseDataOutput) throws IOException {
        reverseDataOutput.writeByte(zone);
        reverseDataOutput.writeByte(area);
        StreamUtil.writeString(reverseDataOutput, event, 8);
        reverseDataOutput.writeByte(rec1);
        reverseDataOutput.writeByte(rec2);
        reverseDataOutput.writeInt(channel);
        StreamUtil.writeString(reverseDataOutput, alarmId, 16);
        reverseDataOutput.writeInt(streamingType);
        reverseDataOutput.writeFloat(longitude);
        reverseDataOutput.writeFloat(latitude);
        reverseDataOutput.writeFloat(height);
        StreamUtil.writeString(reverseDataOutput, userId, 16);
        StreamUtil.writeString(reverseDataOutput, rec, 12);
    }

    @Override
    public String toString() {
        // Only event and alarmId are wrapped in quotes; a null string prints as null.
        return this.getClass().getSimpleName() + "{" +
                " zone = " + zone +
                " , area = " + area +
                " , event = '" + event + '\'' +
                " , rec1 = " + rec1 +
                " , rec2 = " + rec2 +
                " , channel = " + channel +
                " , alarmId = '" + alarmId + '\'' +
                " , streamingType = " + streamingType +
                " , longitude = " + longitude +
                " , latitude = " + latitude +
                " , height = " + height +
                " , userId = " + userId +
                " , rec = " + rec +
                " }";
    }


}
