// Stand-in for com.android.vending.expansion.zipfile.ZipResourceFile of the Google Play APK
// Expansion Zip Library: reads the entries of an expansion file, a zip that may have padding
// bytes before the zip data. Entry data is handed out as streams and, for stored (uncompressed)
// entries, as AssetFileDescriptors with the data's offset and length in the file.
package com.android.vending.expansion.zipfile;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

public class ZipResourceFile {

    static final int LOCAL_HEADER_SIGNATURE = 0x04034b50;
    static final int CENTRAL_HEADER_SIGNATURE = 0x02014b50;
    static final int END_SIGNATURE = 0x06054b50;
    static final int END_LENGTH = 22;
    static final int LOCAL_HEADER_LENGTH = 30;
    static final int CENTRAL_HEADER_LENGTH = 46;
    static final int METHOD_STORED = 0;

    public static final class ZipEntryRO {
        public final String mFileName;
        final File mFile;
        final int mMethod;
        final long mCompressedLength;
        // Absolute position of the entry's data in the file
        final long mOffset;

        ZipEntryRO(String fileName, File file, int method, long compressedLength, long offset) {
            mFileName = fileName;
            mFile = file;
            mMethod = method;
            mCompressedLength = compressedLength;
            mOffset = offset;
        }
    }

    private final LinkedHashMap<String, ZipEntryRO> entries = new LinkedHashMap<String, ZipEntryRO>();

    public ZipResourceFile(String zipFileName) throws IOException {
        File file = new File(zipFileName);
        RandomAccessFile raf = new RandomAccessFile(file, "r");
        try {
            // The end record is the last thing in the file, followed only by its comment.
            long length = raf.length();
            int tailLength = (int) Math.min(length, END_LENGTH + 0xffff);
            byte[] tail = new byte[tailLength];
            raf.seek(length - tailLength);
            raf.readFully(tail);
            int end = -1;
            for (int i = tailLength - END_LENGTH; i >= 0; i--) {
                if (readInt(tail, i) == END_SIGNATURE) {
                    end = i;
                    break;
                }
            }
            if (end < 0)
                throw new IOException("Not a zip file: " + zipFileName);
            long endPosition = length - tailLength + end;
            int count = readShort(tail, end + 10);
            long centralSize = readInt(tail, end + 12) & 0xffffffffL;
            long centralOffset = readInt(tail, end + 16) & 0xffffffffL;
            // The zip's offsets count from the start of the zip data, which follows the padding.
            long padding = endPosition - centralSize - centralOffset;

            byte[] central = new byte[(int) centralSize];
            raf.seek(padding + centralOffset);
            raf.readFully(central);
            byte[] local = new byte[LOCAL_HEADER_LENGTH];
            int p = 0;
            for (int n = 0; n < count; n++) {
                if (readInt(central, p) != CENTRAL_HEADER_SIGNATURE)
                    throw new IOException("Bad central directory in " + zipFileName);
                int method = readShort(central, p + 10);
                long compressedLength = readInt(central, p + 20) & 0xffffffffL;
                int nameLength = readShort(central, p + 28);
                int extraLength = readShort(central, p + 30);
                int commentLength = readShort(central, p + 32);
                long localOffset = padding + (readInt(central, p + 42) & 0xffffffffL);
                String name = new String(central, p + CENTRAL_HEADER_LENGTH, nameLength, StandardCharsets.UTF_8);
                p += CENTRAL_HEADER_LENGTH + nameLength + extraLength + commentLength;

                // The local header's name and extra field may differ in length from the central one's.
                raf.seek(localOffset);
                raf.readFully(local);
                if (readInt(local, 0) != LOCAL_HEADER_SIGNATURE)
                    throw new IOException("Bad local header for " + name + " in " + zipFileName);
                long dataOffset = localOffset + LOCAL_HEADER_LENGTH + readShort(local, 26) + readShort(local, 28);
                entries.put(name, new ZipEntryRO(name, file, method, compressedLength, dataOffset));
            }
        } finally {
            raf.close();
        }
    }

    // The entries directly inside folder (a path ending in "/"), not those of its subfolders.
    public ZipEntryRO[] getEntriesAt(String folder) {
        ArrayList<ZipEntryRO> list = new ArrayList<ZipEntryRO>();
        for (ZipEntryRO entry : entries.values()) {
            String name = entry.mFileName;
            if (name.startsWith(folder) && name.length() > folder.length()
                    && name.indexOf('/', folder.length()) < 0)
                list.add(entry);
        }
        return list.toArray(new ZipEntryRO[0]);
    }

    // null when there is no such entry.
    public InputStream getInputStream(String assetPath) throws IOException {
        ZipEntryRO entry = entries.get(assetPath);
        if (entry == null)
            return null;
        // The whole entry is read into memory here, where the library streams its data from the
        // file.
        byte[] data = new byte[(int) entry.mCompressedLength];
        RandomAccessFile raf = new RandomAccessFile(entry.mFile, "r");
        try {
            raf.seek(entry.mOffset);
            raf.readFully(data);
        } finally {
            raf.close();
        }
        InputStream stream = new ByteArrayInputStream(data);
        if (entry.mMethod != METHOD_STORED)
            stream = new InflaterInputStream(stream, new Inflater(true));
        return stream;
    }

    // null when there is no such entry, or when it is compressed and so has no plain bytes in the
    // file to point at.
    public AssetFileDescriptor getAssetFileDescriptor(String assetPath) {
        ZipEntryRO entry = entries.get(assetPath);
        if (entry == null || entry.mMethod != METHOD_STORED)
            return null;
        try {
            ParcelFileDescriptor pfd = ParcelFileDescriptor.open(entry.mFile, ParcelFileDescriptor.MODE_READ_ONLY);
            return new AssetFileDescriptor(pfd, entry.mOffset, entry.mCompressedLength);
        } catch (FileNotFoundException e) {
            return null;
        }
    }

    private static int readShort(byte[] b, int i) {
        return (b[i] & 0xff) | (b[i + 1] & 0xff) << 8;
    }

    private static int readInt(byte[] b, int i) {
        return (b[i] & 0xff) | (b[i + 1] & 0xff) << 8 | (b[i + 2] & 0xff) << 16 | (b[i + 3] & 0xff) << 24;
    }
}
