/*
 * Holds a 255-slot table of ChannelSettings indexed by PID, plus two lists of formatted OBD
 * trouble codes. The constructor fills every slot with a default entry, then gives indices 1 to
 * 135 a width and a ChannelMode. Afterwards setCode stores data bytes per index, setCodeFlags and
 * markFlagged set the flags, and isFaulty combines them. decodeStoredCodes and decodePendingCodes
 * turn reply bytes into "letter plus four hex digits - description" strings, looking each code up
 * in a NameValuePair list.
 */
package com.dorvevel;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;

public class TroubleCodeTable {

    /**
     * Always 255 entries after construction; each index maps to one PID, and indices outside 0 to
     * 254 make ArrayList.get throw IndexOutOfBoundsException.
     */
    private List<ChannelSettings> entries = new ArrayList<ChannelSettings>();
    /**
     * Filled with uppercase strings by the decode methods, each of which clears its list first, so
     * they hold only the latest reply.
     */
    public List storedCodes, pendingCodes;

    /**
     * Java bytes are signed, so 0xF0 would read as -16; masking gives 240, which keeps the shifts
     * in formatCode from spreading sign bits.
     */
    private int toUnsigned(byte b) {
        return b & 0xFF;
    }

    // Turns a two-byte OBD trouble code into "X0000 - DESCRIPTION"
    private String formatCode(byte b1, byte b2, List descriptions) {
        StringBuilder sb = new StringBuilder();
        String desc = "";

        // The first byte is the low half and the second the high half: bytes 0x01 and 0x33 give c
        // = 0x3301.
        int c = (toUnsigned(b2) << 8) + toUnsigned(b1);

        // Bits 6 and 7 of c, the top two bits of the first byte, pick the letter; the four cases
        // cover every two-bit value, so a letter is always added.
        if (((c >> 6) & 3) == 0) sb.append("P");
        else
        if (((c >> 6) & 3) == 1) sb.append("C");
        else
        if (((c >> 6) & 3) == 2) sb.append("B");
        else
        if (((c >> 6) & 3) == 3) sb.append("U");

        // Digits come from bits 4–5 and 0–3 of the first byte, then bits 12–15 and 8–11 of the
        // second; for c = 0x3301 that gives 0, 1, 3, 3, so the code is "P0133".
        sb.append(Integer.toHexString((c >> 4) & 3));
        sb.append(Integer.toHexString((c >> 0) & 15));
        sb.append(Integer.toHexString((c >> 12) & 15));
        sb.append(Integer.toHexString((c >> 8) & 15));

        String str = sb.toString();

        // The match is exact on the code as built, whose hex letters are still lowercase; the
        // first matching name wins, and with no match desc stays empty, giving "P0133 - ".
        for (int i = 0; i < descriptions.size(); i++)
            if (((NameValuePair) descriptions.get(i)).getName().trim().equals(str.trim())) {
                desc = ((NameValuePair) descriptions.get(i)).getValue();
                break;
            }

        sb.append(" - ");
        sb.append(desc);

        // Upper-casing covers the description too, so the stored string is all capitals.
        return sb.toString().toUpperCase();
    }

    /**
     * Package-private, so only code in com.dorvevel can build the table.
     */
    TroubleCodeTable() {

        storedCodes = new ArrayList();

        pendingCodes = new ArrayList();

        // ArrayList.set needs an existing index, so all 255 slots must be filled before addEntry
        // replaces any of them.
        for (int i = 0; i < 255; i++)
            entries.add(new ChannelSettings());

        // Second argument is the entry's width, third its mode; index 1 is the PID that isMilLit
        // reads.
        addEntry(1, 4, ChannelMode.lobdMilLamp);
        addEntry(2, 2, ChannelMode.lobdBrak);
        addEntry(3, 2, ChannelMode.lobdPetle);

        addEntry(4, 1, ChannelMode.lobd1);
        addEntry(5, 1, ChannelMode.lobd2);
        addEntry(6, 1, ChannelMode.lobd3);
        addEntry(7, 1, ChannelMode.lobd3);
        addEntry(8, 1, ChannelMode.lobd3);
        addEntry(9, 1, ChannelMode.lobd3);
        addEntry(10, 1, ChannelMode.lobd4);
        addEntry(11, 1, ChannelMode.lobd5);
        addEntry(12, 2, ChannelMode.lobd6);
        addEntry(13, 1, ChannelMode.lobd5);
        addEntry(14, 1, ChannelMode.lobd7);
        addEntry(15, 1, ChannelMode.lobd2);
        addEntry(16, 2, ChannelMode.lobd8);
        addEntry(17, 1, ChannelMode.lobd1);
        addEntry(18, 1, ChannelMode.lobdBrak);
        addEntry(19, 1, ChannelMode.lobdBrak);
        addEntry(20, 2, ChannelMode.lobd141B);
        addEntry(21, 2, ChannelMode.lobd141B);
        addEntry(22, 2, ChannelMode.lobd141B);
        addEntry(23, 2, ChannelMode.lobd141B);
        addEntry(24, 2, ChannelMode.lobd141B);
        addEntry(25, 2, ChannelMode.lobd141B);
        addEntry(26, 2, ChannelMode.lobd141B);
        addEntry(27, 2, ChannelMode.lobd141B);
        addEntry(28, 1, ChannelMode.lobdStandard);
        addEntry(29, 1, ChannelMode.lobdBrak);
        addEntry(30, 1, ChannelMode.lobdBrak);
        addEntry(31, 2, ChannelMode.lobd9);
        addEntry(32, 4, ChannelMode.lobdBrak);
        addEntry(33, 1, ChannelMode.lobd9);
        addEntry(34, 1, ChannelMode.lobd9);
        addEntry(35, 1, ChannelMode.lobd9);
        addEntry(36, 4, ChannelMode.lobd242B);
        addEntry(37, 4, ChannelMode.lobd242B);
        addEntry(38, 4, ChannelMode.lobd242B);
        addEntry(39, 4, ChannelMode.lobd242B);
        addEntry(40, 4, ChannelMode.lobd242B);
        addEntry(41, 4, ChannelMode.lobd242B);
        addEntry(42, 4, ChannelMode.lobd242B);
        addEntry(43, 4, ChannelMode.lobd242B);
        addEntry(44, 1, ChannelMode.lobd1);
        addEntry(45, 1, ChannelMode.lobd3);
        addEntry(46, 1, ChannelMode.lobd1);
        addEntry(47, 1, ChannelMode.lobd1);
        addEntry(48, 1, ChannelMode.lobd5);
        addEntry(49, 2, ChannelMode.lobd9);
        addEntry(50, 1, ChannelMode.lobd6);
        addEntry(51, 1, ChannelMode.lobd5);
        addEntry(52, 4, ChannelMode.lobd352B);
        addEntry(53, 4, ChannelMode.lobd352B);
        addEntry(54, 4, ChannelMode.lobd352B);
        addEntry(55, 4, ChannelMode.lobd352B);
        addEntry(56, 4, ChannelMode.lobd352B);
        addEntry(57, 4, ChannelMode.lobd352B);
        addEntry(58, 4, ChannelMode.lobd352B);
        addEntry(59, 4, ChannelMode.lobd352B);
        addEntry(60, 2, ChannelMode.lobd10);
        addEntry(61, 2, ChannelMode.lobd10);
        addEntry(62, 2, ChannelMode.lobd10);
        addEntry(63, 2, ChannelMode.lobd10);
        addEntry(64, 4, ChannelMode.lobdBrak);
        addEntry(65, 4, ChannelMode.lobdBrak);
        addEntry(66, 2, ChannelMode.lobd11);
        addEntry(67, 2, ChannelMode.lobd12);
        addEntry(68, 2, ChannelMode.lobd13);
        addEntry(69, 1, ChannelMode.lobd1);
        addEntry(70, 1, ChannelMode.lobd2);
        addEntry(71, 1, ChannelMode.lobd1);
        addEntry(72, 1, ChannelMode.lobd1);
        addEntry(73, 1, ChannelMode.lobd1);
        addEntry(74, 1, ChannelMode.lobd1);
        addEntry(75, 1, ChannelMode.lobd1);
        addEntry(76, 1, ChannelMode.lobd1);
        addEntry(77, 2, ChannelMode.lobd9);
        addEntry(78, 2, ChannelMode.lobd9);
        addEntry(79, 4, ChannelMode.lobd14);
        addEntry(80, 4, ChannelMode.lobd15);
        addEntry(81, 1, ChannelMode.lobdBrak);
        addEntry(82, 1, ChannelMode.lobd1);
        addEntry(83, 2, ChannelMode.lobd16);
        addEntry(84, 2, ChannelMode.lobd16);
        addEntry(85, 2, ChannelMode.lobd18);
        addEntry(86, 2, ChannelMode.lobd18);
        addEntry(87, 2, ChannelMode.lobd18);
        addEntry(88, 2, ChannelMode.lobd18);
        addEntry(89, 2, ChannelMode.lobd19);
        addEntry(90, 1, ChannelMode.lobd1);
        addEntry(91, 1, ChannelMode.lobd1);
        addEntry(92, 1, ChannelMode.lobd2);
        addEntry(93, 1, ChannelMode.lobd20);
        addEntry(94, 2, ChannelMode.lobd21);
        addEntry(95, 1, ChannelMode.lobdBrak);
        addEntry(96, 4, ChannelMode.lobdBrak);
        addEntry(97, 1, ChannelMode.lobdBrak);
        addEntry(98, 1, ChannelMode.lobdBrak);
        addEntry(99, 2, ChannelMode.lobdBrak);
        addEntry(100, 5, ChannelMode.lobdBrak);
        addEntry(101, 2, ChannelMode.lobdBrak);
        addEntry(102, 5, ChannelMode.lobdBrak);
        addEntry(103, 3, ChannelMode.lobdBrak);
        addEntry(104, 7, ChannelMode.lobdBrak);
        addEntry(105, 7, ChannelMode.lobdBrak);
        addEntry(106, 5, ChannelMode.lobdBrak);
        addEntry(107, 5, ChannelMode.lobdBrak);
        addEntry(108, 5, ChannelMode.lobdBrak);
        addEntry(109, 6, ChannelMode.lobdBrak);
        addEntry(110, 5, ChannelMode.lobdBrak);
        addEntry(111, 3, ChannelMode.lobdBrak);
        addEntry(112, 9, ChannelMode.lobdBrak);
        addEntry(113, 5, ChannelMode.lobdBrak);
        addEntry(114, 5, ChannelMode.lobdBrak);
        addEntry(115, 5, ChannelMode.lobdBrak);
        addEntry(116, 5, ChannelMode.lobdBrak);
        addEntry(117, 5, ChannelMode.lobdBrak);
        addEntry(118, 7, ChannelMode.lobdBrak);
        addEntry(119, 5, ChannelMode.lobdBrak);
        addEntry(120, 9, ChannelMode.lobdBrak);
        addEntry(121, 9, ChannelMode.lobdBrak);
        addEntry(122, 7, ChannelMode.lobdBrak);
        addEntry(123, 7, ChannelMode.lobdBrak);
        addEntry(124, 9, ChannelMode.lobdBrak);
        addEntry(125, 1, ChannelMode.lobdBrak);
        addEntry(126, 1, ChannelMode.lobdBrak);
        addEntry(127, 13, ChannelMode.lobdBrak);
        addEntry(128, 4, ChannelMode.lobdBrak);
        addEntry(129, 21, ChannelMode.lobdBrak);
        addEntry(130, 21, ChannelMode.lobdBrak);
        addEntry(131, 5, ChannelMode.lobdBrak);
        // Indices 132 to 135 get width 0; indices 0 and 136 to 254 keep default ChannelSettings.
        addEntry(132, 0, ChannelMode.lobdBrak);
        addEntry(133, 0, ChannelMode.lobdBrak);
        addEntry(134, 0, ChannelMode.lobdBrak);
        addEntry(135, 0, ChannelMode.lobdBrak);
    }

    /**
     * Replaces the whole entry, so it must run before any data bytes or flags are stored at that
     * index.
     */
    private void addEntry(int index, int channels, ChannelMode channelMode) {
        ChannelSettings item = new ChannelSettings();
        item.setWidth(channels);
        item.setMode(channelMode);
        entries.set(index, item);
    }

    /**
     * Returns the stored object itself, so changes made through it show up in the table.
     */
    public ChannelSettings getCode(int index) {
        return entries.get(index);
    }

    /**
     * Writes all five data bytes into the entry and leaves its width, mode and flags untouched.
     */
    public void setCode(int index, int byteA, int byteB, int byteC, int byteD, int byteE) {
        entries.get(index).setByteA(byteA);
        entries.get(index).setByteB(byteB);
        entries.get(index).setByteC(byteC);
        entries.get(index).setByteD(byteD);
        entries.get(index).setByteE(byteE);
    }

    /**
     * flagC is stored as inverted and flagD as locked; isFlagC and isFlagD read them back.
     */
    public void setCodeFlags(int index, boolean flagC, boolean flagD) {
        entries.get(index).setInverted(flagC);
        entries.get(index).setLocked(flagD);
    }

    /**
     * count is in bytes, two per code, so data of 6 bytes with count 6 gives three strings.
     */
    public void decodeStoredCodes(byte[] data, int count, List descriptions) {

        storedCodes.clear();

        for (int i = 0; i < count; i += 2)
            storedCodes.add(formatCode(data[i], data[i + 1], descriptions));
    }

    /** PID 1, the check-engine lamp, is among the PIDs read (supported and listed). */
    public boolean isMilLit() {
        return isFaulty(1);
    }

    /**
     * Clears the two flags but leaves each entry's enabled state, unlike clearAllFlags.
     */
    public void clearFlags() {
        for (int i = 0; i < entries.size(); i++) {
            entries.get(i).setLocked(false);
            entries.get(i).setInverted(false);
        }
    }

    /**
     * Same decoding as decodeStoredCodes, but into pendingCodes.
     */
    public void decodePendingCodes(byte[] data, int count, List descriptions) {

        pendingCodes.clear();

        for (int i = 0; i < count; i += 2)
            pendingCodes.add(formatCode(data[i], data[i + 1], descriptions));

    }

    /**
     * The enabled state is set only by markFlagged and cleared by clearAllFlags.
     */
    public boolean isActive(int index) {
        return entries.get(index).isEnabled();
    }

    /**
     * Disabling as well means isFaulty needs markFlagged again before it can report a fault.
     */
    public void clearAllFlags() {
        for (int i = 0; i < entries.size(); i++) {
            entries.get(i).setLocked(false);
            entries.get(i).setInverted(false);
            entries.get(i).setEnabled(false);
        }
    }

    public boolean isFlagC(int index)   { return entries.get(index).isInverted(); }
    public boolean isFlagD(int index)   { return entries.get(index).isLocked(); }

    /**
     * An index must be enabled and have at least one flag: enabled with only locked set is faulty,
     * while flags set on a disabled index are not.
     */
    public boolean isFaulty(int index)  { return isActive(index) && (isFlagC(index) || isFlagD(index));  }

    /**
     * Sets only the enabled state; the inverted and locked flags keep their values.
     */
    public void  markFlagged(int index) { entries.get(index).setEnabled(true); }
}
