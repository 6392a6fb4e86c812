/*
 * Holds camera video-analysis settings as a fixed binary record and converts them to and from
 * bytes. The top-level object owns 32 MdSetup and 32 OdSetup entries, built in the constructor,
 * plus two trailing ints. Each entry reads or writes its own fields and then hands off to a nested
 * VdaScheduleTask, which walks 8 VdaDaySchedule entries. Both readObject overloads and
 * getByteArrayOutputStream visit the same members in the same order. The stream position stays
 * aligned only while that order and every array length agree across all three paths and getSize.
 */
package com.tech.struct;

import com.tech.io.ReverseDataOutput;

import java.io.ByteArrayOutputStream;
import java.io.DataInput;
import java.io.DataOutput;
import java.io.DataOutputStream;
import java.io.IOException;

public class StructCameraVdaPara extends StructBase {

    /**
     * Fixes both channel array lengths and every outer loop bound; it is an instance field, so the
     * constant in getSize does not follow it.
     */
    private int STR_SIZE = 32;
    MdSetup[] mdChn = new MdSetup[STR_SIZE];
    OdSetup[] odChn = new OdSetup[STR_SIZE];

    /**
     * These two ints close the record, after all 32 md and 32 od entries.
     */
    int changeinfo1;
    int changeinfo2;

    /**
     * Fills every slot so the read and write loops can call into each element without a null
     * check; each element is an inner-class object bound to this instance.
     */
    public StructCameraVdaPara() {
        for (int i = 0; i < STR_SIZE; i++) {
            mdChn[i] = new MdSetup();
        }

        for (int i = 0; i < STR_SIZE; i++) {
            odChn[i] = new OdSetup();
        }
    }

    /**
     * Returns the live array, so edits to its elements change what getByteArrayOutputStream
     * writes.
     */
    public MdSetup[] getMdChn() {
        return mdChn;
    }

    /**
     * A replacement array needs at least 32 non-null entries, since the read and write loops index
     * 0 to 31 without checks.
     */
    public void setMdChn(MdSetup[] mdChn) {
        this.mdChn = mdChn;
    }

    public int getChangeinfo1() {
        return changeinfo1;
    }

    public void setChangeinfo1(int changeinfo1) {
        this.changeinfo1 = changeinfo1;
    }

    @Override
    public void readObject(byte[] bs) throws IOException {
        // Same steps as the DataInput overload below, run on the stream getDataInput builds over
        // bs; a change to one must be copied to the other.
        java.io.DataInput dataInput = getDataInput(bs);
        for (int i = 0; i < STR_SIZE; i++) {
            mdChn[i].readObject(dataInput);
        }

        for (int i = 0; i < STR_SIZE; i++) {
            odChn[i].readObject(dataInput);
        }

        // Reading reaches this point after 32 × 272 + 32 × 208 = 15360 bytes, so the two ints sit
        // at offsets 15360 to 15367.
        changeinfo1 = dataInput.readInt();
        changeinfo2 = dataInput.readInt();
    }

    @Override
    public void readObject(DataInput dataInput) throws IOException {

        for (int i = 0; i < STR_SIZE; i++) {
            mdChn[i].readObject(dataInput);
        }

        for (int i = 0; i < STR_SIZE; i++) {
            odChn[i].readObject(dataInput);
        }

        changeinfo1 = dataInput.readInt();
        changeinfo2 = dataInput.readInt();
    }

    public ByteArrayOutputStream getByteArrayOutputStream() throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // All writes pass through ReverseDataOutput into a DataOutputStream backed by baos, and
        // baos is what the caller gets back.
        DataOutput dataOutput = new ReverseDataOutput(new DataOutputStream(baos));
        for (int i = 0; i < STR_SIZE; i++) {
            mdChn[i].writeObject(dataOutput);
        }

        for (int i = 0; i < STR_SIZE; i++) {
            odChn[i].writeObject(dataOutput);
        }

        dataOutput.writeInt(changeinfo1);
        dataOutput.writeInt(changeinfo2);

        return baos;
    }

    // Serialized size in bytes: 32 * 272 (md) + 32 * 208 (od) + 4 + 4
    public static int getSize() {
        // A hand-kept constant: if an array length or field changes, recompute it from the 272-
        // and 208-byte entry sizes rather than trusting it.
        return 15368;
    }

    /**
     * One entry spans 272 bytes: 12 shorts (24) + 18 ints (72) + 4 bytes + 2 ints (8) + 2 bytes +
     * 2 reserved + a 160-byte schedule.
     */
    public class MdSetup {

        private int STR_SIZE_AREA = 12;

        private int STR_SIZE_FLAG = 18;
        short[] mdArea = new short[STR_SIZE_AREA];
        int[] mdAreaFlag = new int[STR_SIZE_FLAG];

        byte mdSwitch;
        byte mdSensitive;
        byte validType;
        byte alarmOutPutSel;
        int recChn;
        int alarmOutMode;
        byte mdIntervalTime;
        byte mdAlarmDelayTime;
        byte[] reserved = new byte[2];

        VdaScheduleTask mdSchedule = new VdaScheduleTask();


        public byte getMDSwitch() {
            return mdSwitch;
        }

        public void setMDSwitch(byte mdSwitch) {
            this.mdSwitch = mdSwitch;
        }

        public int getAlarmOutMode() {
            return alarmOutMode;
        }

        public void setAlarmOutMode(int alarmOutMode) {
            this.alarmOutMode = alarmOutMode;
        }

        public byte getValidType() {
            return validType;
        }

        public void setValidType(byte validType) {
            this.validType = validType;
        }


        /**
         * Field order here must match writeObject byte for byte; readShort yields signed values,
         * so area words above 32767 come back negative.
         */
        public void readObject(DataInput dataInput) throws IOException {
            for (int i = 0; i < STR_SIZE_AREA; i++) {
                mdArea[i] = dataInput.readShort();
            }

            for (int i = 0; i < STR_SIZE_FLAG; i++) {
                mdAreaFlag[i] = dataInput.readInt();
            }

            mdSwitch = dataInput.readByte();
            mdSensitive = dataInput.readByte();
            validType = dataInput.readByte();
            alarmOutPutSel = dataInput.readByte();
            recChn = dataInput.readInt();
            alarmOutMode = dataInput.readInt();
            mdIntervalTime = dataInput.readByte();
            mdAlarmDelayTime = dataInput.readByte();

            // readFully takes exactly two bytes or throws EOFException, keeping the schedule that
            // follows aligned.
            dataInput.readFully(reserved);
            mdSchedule.readObject(dataInput);
        }

        public void writeObject(DataOutput dataOutput) throws IOException {
            for (int i = 0; i < STR_SIZE_AREA; i++) {
                dataOutput.writeShort(mdArea[i]);
            }

            for (int i = 0; i < STR_SIZE_FLAG; i++) {
                dataOutput.writeInt(mdAreaFlag[i]);
            }

            dataOutput.writeByte(mdSwitch);
            dataOutput.writeByte(mdSensitive);
            dataOutput.writeByte(validType);
            dataOutput.writeByte(alarmOutPutSel);
            dataOutput.writeInt(recChn);
            dataOutput.writeInt(alarmOutMode);
            dataOutput.writeByte(mdIntervalTime);
            dataOutput.writeByte(mdAlarmDelayTime);
            // The reserved bytes go out as last read, or as zeros for a fresh object.
            dataOutput.write(reserved);

            mdSchedule.writeObject(dataOutput);
        }

    }

    /**
     * One entry spans 208 bytes: four 8-byte rectangles (32) + 4 bytes + 2 ints (8) + 2 bytes + 2
     * reserved + the 160-byte schedule.
     */
    public class OdSetup {

        private int STR_SIZE_AREA = 4;

        odArea[] odArea = new odArea[STR_SIZE_AREA];

        byte odSwitch;
        byte odSensitive;
        byte validType;
        byte alarmOutPutSel;
        int recChn;
        int alarmOutMode;
        byte odIntervalTime;
        byte odAlarmDelayTime;
        byte[] reserved = new byte[2];

        VdaScheduleTask odSchedule = new VdaScheduleTask();

        /**
         * The rectangles are created here because readObject and writeObject call into every slot.
         */
        public OdSetup() {
            for (int i = 0; i < STR_SIZE_AREA; i++) {
                odArea[i] = new odArea();
            }
        }

        public void readObject(DataInput dataInput) throws IOException {
            for (int i = 0; i < STR_SIZE_AREA; i++) {
                odArea[i].readObject(dataInput);
            }

            odSwitch = dataInput.readByte();
            odSensitive = dataInput.readByte();
            validType = dataInput.readByte();
            alarmOutPutSel = dataInput.readByte();
            recChn = dataInput.readInt();
            alarmOutMode = dataInput.readInt();
            odIntervalTime = dataInput.readByte();
            odAlarmDelayTime = dataInput.readByte();

            dataInput.readFully(reserved);

            odSchedule.readObject(dataInput);
        }

        public void writeObject(DataOutput dataOutput) throws IOException {
            for (int i = 0; i < STR_SIZE_AREA; i++) {
                odArea[i].writeObject(dataOutput);
            }

            dataOutput.writeByte(odSwitch);
            dataOutput.writeByte(odSensitive);
            dataOutput.writeByte(validType);
            dataOutput.writeByte(alarmOutPutSel);
            dataOutput.writeInt(recChn);
            dataOutput.writeInt(alarmOutMode);
            dataOutput.writeByte(odIntervalTime);
            dataOutput.writeByte(odAlarmDelayTime);
            dataOutput.write(reserved);

            odSchedule.writeObject(dataOutput);
        }

    }


    /**
     * A rectangle as four signed 16-bit values in x, y, width, height order, 8 bytes in all.
     */
    public class odArea {

        public void readObject(DataInput dataInput) throws IOException {
            x = dataInput.readShort();
            y = dataInput.readShort();
            width = dataInput.readShort();
            height = dataInput.readShort();
        }

        public void writeObject(DataOutput dataOutput) throws IOException {
            dataOutput.writeShort(x);
            dataOutput.writeShort(y);
            dataOutput.writeShort(width);
            dataOutput.writeShort(height);
        }

        short x;
        short y;
        short width;
        short height;

    }

    /**
     * A schedule of 8 day entries at 20 bytes each, 160 bytes in total.
     */
    public class VdaScheduleTask {

        /**
         * This STR_SIZE is 8 and hides the outer class's 32 only inside this class.
         */
        private int STR_SIZE = 8;

        VdaDaySchedule[] stDaySchedule = new VdaDaySchedule[STR_SIZE];

        public VdaScheduleTask() {
            for (int i = 0; i < STR_SIZE; i++) {
                stDaySchedule[i] = new VdaDaySchedule();
            }
        }

        public void readObject(DataInput dataInput) throws IOException {
            for (int i = 0; i < STR_SIZE; i++) {
                stDaySchedule[i].readObject(dataInput);
            }
        }

        public void writeObject(DataOutput dataOutput) throws IOException {
            for (int i = 0; i < STR_SIZE; i++) {
                stDaySchedule[i].writeObject(dataOutput);
            }
        }
    }


    /**
     * One 20-byte day: four start shorts (8), four end shorts (8), a valid flag and 3 reserved
     * bytes. All starts are read as one block and all ends as another, not as start/end pairs.
     */
    public class VdaDaySchedule {

        private int STR_SIZE_TIME = 4;

        short[] startTime = new short[STR_SIZE_TIME];
        short[] endTime = new short[STR_SIZE_TIME];
        byte valid;

        byte[] reserved = new byte[3];

        public void readObject(DataInput dataInput) throws IOException {
            for (int i = 0; i < STR_SIZE_TIME; i++) {
                startTime[i] = dataInput.readShort();
            }

            for (int i = 0; i < STR_SIZE_TIME; i++) {
                endTime[i] = dataInput.readShort();
            }

            valid = dataInput.readByte();
            dataInput.readFully(reserved);
        }

        public void writeObject(DataOutput dataOutput) throws IOException {
            for (int i = 0; i < STR_SIZE_TIME; i++) {
                dataOutput.writeShort(startTime[i]);
            }

            for (int i = 0; i < STR_SIZE_TIME; i++) {
                dataOutput.writeShort(endTime[i]);
            }

            dataOutput.writeByte(valid);
            dataOutput.write(reserved);
        }

    }
}
