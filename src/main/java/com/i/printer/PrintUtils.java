/*
 * Turns text into printer payloads and wraps them in a print intent, choosing the format from the
 * device's product name. getPrintType maps Build.PRODUCT to a PrintType. buildPrintData and
 * buildPrintDataForType use it to pick one of three encoders, each returning a PrintData with
 * bytes, a duration estimate, a type tag and an extra string. buildPrintIntent packs a queue of
 * PrintData into Bundles under one intent and adds a category for the same PrintType.
 * getLineWidth, center and countChars help lay out text, counting characters outside 0x00-0xff as
 * two columns.
 */
package com.i.printer;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Queue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PrintUtils {

    public static final int PRINTER_SIZE_NORMAL = 1;
    public static final int PRINTER_SIZE_LARGE = 2;


    /**
     * Column count for a size: 32 unless the size is large and the type is PRINT_TYPE_SP (18) or
     * PRINT_TYPE_SPN (16). Unknown sizes and other types keep 32.
     */
    public static int getLineWidth(int size) {
        int width = 32;
        switch (getPrintType()) {
            case PRINT_TYPE_SP:
                switch (size) {
                    case PRINTER_SIZE_NORMAL:
                        width = 32;
                        break;
                    case PRINTER_SIZE_LARGE:
                        width = 18;
                        break;
                    default:
                        break;
                }
                break;
            case PRINT_TYPE_SPN:
                switch (size) {
                    case PRINTER_SIZE_NORMAL:
                        width = 32;
                        break;
                    case PRINTER_SIZE_LARGE:
                        width = 16;
                        break;
                    default:
                        break;
                }
                break;
            default:
                break;
        }

        return width;
    }

    public static PrintType getPrintType() {
        PrintType type = PrintType.PRINT_TYPE_NONE;

        // Unlisted product names fall through to PRINT_TYPE_NONE, for which the builders below
        // return null.
        switch (DeviceInfo.getProductName()) {
            case "full_z501":
                type = PrintType.PRINT_TYPE_SP;
                break;
            case "VPOS":
                type = PrintType.PRINT_TYPE_BT;
                break;
            case "full_br6735m_65u_s_l1":
            case "zb_z3_C":
                type = PrintType.PRINT_TYPE_SPN;
                break;
            default:
                break;
        }

        return type;
    }

    public static Intent buildPrintIntent(Queue<PrintData> data) {
        // A null or empty queue yields null rather than an intent with no data.
        if (data == null || data.isEmpty()) {
            return null;
        }

        Intent intent = new Intent("yunnex.intent.action.print");

        ArrayList<Bundle> bundles = new ArrayList<Bundle>();
        // Bundles are added in the queue's iteration order.
        for (PrintData cell : data) {
            Bundle bundle = new Bundle();
            bundle.putByteArray("print_byte_data", cell.data);
            bundle.putInt("print_durtion", cell.duration);
            bundle.putString("print_extra", cell.extra);
            bundle.putString("print_type", cell.type);
            bundles.add(bundle);
        }

        intent.putExtra("print_all_data", bundles);

        // With PRINT_TYPE_NONE no category is added.
        switch (PrintUtils.getPrintType()) {
            case PRINT_TYPE_BT:
                intent.addCategory("yunnex.intent.category.print.bt");
                break;
            case PRINT_TYPE_SP:
                intent.addCategory("yunnex.intent.category.print.sp");
                break;
            case PRINT_TYPE_SPN:
                intent.addCategory("yunnex.intent.category.print.spn");
                break;

            default:
                break;
        }

        return intent;
    }

    public static PrintData buildPrintData(String text) throws Exception {
        PrintData data = null;

        switch (PrintUtils.getPrintType()) {
            case PRINT_TYPE_BT:
                // PRINT_TYPE_BT always uses the large size here.
                data = buildTextEsc(text, PRINTER_SIZE_LARGE);
                break;
            case PRINT_TYPE_SP:
                data = buildTextSp(text, PRINTER_SIZE_NORMAL);
                break;
            case PRINT_TYPE_SPN:
                data = buildTextSpn(text, PRINTER_SIZE_NORMAL);
                break;

            default:
                break;
        }

        return data;
    }

    protected static PrintData buildTextEsc(String text, int size) {
        // Sizes other than 1 and 2 become 2; the size ends up as the header's last byte.
        if (size != 1 && size != 2) size = 2;

        String[] lines = text.split("\n");
        int length = 1;
        for (String s : lines) {
            // Each line adds ceil(chars / 32) rows to a start of 1; "abc" and a 40-character line
            // give 1 + 1 + 2 = 4, so duration = max(4 * 100, 500) = 500.
            length += Math.ceil(s.length() * 1f / 32);
        }

        byte[] textData, header;
        try {
            // GBK bytes are preferred; if that charset is unsupported, the platform default
            // encoding is used.
            textData = text.getBytes("GBK");
        } catch (UnsupportedEncodingException ex) {
            textData = text.getBytes();
        }
        header = new byte[3];
        header[0] = 0x1b;
        header[1] = 0x38;
        header[2] = (byte) size;

        // The payload is the three header bytes followed by the text bytes.
        byte[] data = new byte[textData.length + header.length];

        System.arraycopy(header, 0, data, 0, header.length);
        System.arraycopy(textData, 0, data, header.length, textData.length);

        int duration = Math.max(length * 100, 500);

        return new PrintData(data, duration, "print_type_text", null);
    }

    protected static PrintData buildTextSp(String text, int size) {
        byte[] data;

        // No duration is estimated for this type, and the size travels as the extra string.
        data = text.getBytes();

        return new PrintData(data, 0, "print_type_text", "" + size);
    }

    protected static PrintData buildTextSpn(String text, int size) {
        final String logTag = "PrintUtils";
        int duration = 100;

        String[] lines = text.split("\n");
        int length = 1;
        int minDuration = 0;
        int durationPerSize = 1;
        // Example for the lines "ab" and one wide character: length = 1 + 2 + 2 = 5, so size 1
        // gives max(25 * 5, 150) = 150 and size 2 gives max(75 * 5, 450) = 450.
        for (String s : lines) {
            // minDuration and the rate depend only on size. Any size other than 1 uses the large values.
            if (size == 1) {
                minDuration = 150;
                durationPerSize = 25;
                length += countChars(s);
            } else {
                minDuration = 450;
                durationPerSize = 75;
                length += countChars(s);
            }
        }

        Log.i(logTag, "lib spn text size :" + size);
        Log.i(logTag, "lib spn data length :" + length);

        // This text is encoded in the platform default encoding, not GBK.
        byte[] data = text.getBytes();
        duration = Math.max(durationPerSize * length, minDuration);

        return new PrintData(data, duration, "print_type_text", "" + size);
    }

    public static PrintData buildPrintDataForType(String text, int size) {
        PrintData data = null;

        switch (getPrintType()) {
            case PRINT_TYPE_BT:
                // The size argument is not used for PRINT_TYPE_BT; the large size is always
                // passed.
                data = buildTextEsc(text, PRINTER_SIZE_LARGE);
                break;
            case PRINT_TYPE_SP:
                data = buildTextSp(text, size);
                break;
            case PRINT_TYPE_SPN:
                data = buildTextSpn(text, size);
                break;

            default:
                break;
        }

        return data;
    }

    public static String appendNewline(String data) {
        return data + "\n";
    }


    // characters outside the single-byte range count twice
    private static int countChars(String s) {
        int count = 0;

        int length = s.length();
        // The count starts at the string length and each match adds one, so "ab" plus one wide
        // character gives 3 + 1 = 4.
        Pattern pattern = Pattern.compile("[^\\x00-\\xff]");
        Matcher m = pattern.matcher(s);

        count = length;

        while (m.find()) {
            count++;
        }
        return count;
    }

    public static String center(String s, int width) {
        int length = countChars(s);
        StringBuilder builder = new StringBuilder();
        // Half the spare width goes on each side, rounded down by the shift; width 32 and an
        // 8-column string give 12 spaces per side. A string wider than the width gets no padding
        // because pad is negative.
        int pad = (width - length) >> 1;
        for (int counter = 0; counter < pad; counter++) {
            builder.append(" ");
        }
        builder.append(s);
        for (int counter = 0; counter < pad; counter++) {
            builder.append(" ");
        }
        builder.append("\n");
        return builder.toString();
    }

    /**
     * One item of a print job; buildPrintIntent copies each field into its own Bundle.
     */
    public static class PrintData {
        public byte[] data;
        public int duration;
        private String type;
        public String extra;

        public PrintData(byte[] data, int duration, String type, String extra) {
            this.duration = 0;
            this.data = data;
            this.duration = duration;
            this.extra = extra;
            this.type = type;
        }
    }

}
