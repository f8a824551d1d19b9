/*
 * Stands in for the vendor's expansion data file (the .obb that the app downloads on its first run):
 * the entries under src/main/obb packed into a zip without compression, with zero bytes before the
 * zip so that the file has the exact size AssetUpdater checks. Made under target/ on first use and
 * reused while src/main/obb is unchanged. Tests that begin behind the download place this file.
 */
package com.eldarix.stellaaccess.server;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ExpansionData {

    /** AssetUpdater's file name and size for this app's expansion data. */
    public static final String NAME = "main.445.com.eldarix.stellaaccess.obb";
    public static final long SIZE = 318011008L;

    /** The packed file, target/vendor-server/<NAME>. */
    public static synchronized File file() throws IOException {
        File source = new File(VendorServer.projectDir(), "src/main/obb");
        File packed = new File(VendorServer.workDir(), NAME);

        List<Path> paths;
        try (Stream<Path> walk = Files.walk(source.toPath())) {
            paths = walk.sorted().collect(Collectors.toList());
        }
        long newest = 0;
        for (Path p : paths) {
            newest = Math.max(newest, Files.getLastModifiedTime(p).toMillis());
        }
        if (packed.length() == SIZE && packed.lastModified() >= newest) {
            return packed;
        }

        // the zip itself is small (the entries are text and small pictures)
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.setMethod(ZipOutputStream.STORED);
            for (Path p : paths) {
                if (!Files.isRegularFile(p)) {
                    continue;
                }
                byte[] data = Files.readAllBytes(p);
                CRC32 crc = new CRC32();
                crc.update(data);
                String name = source.toPath().relativize(p).toString().replace(File.separatorChar, '/');
                ZipEntry entry = new ZipEntry(name);
                entry.setMethod(ZipEntry.STORED);
                entry.setSize(data.length);
                entry.setCompressedSize(data.length);
                entry.setCrc(crc.getValue());
                entry.setTime(Files.getLastModifiedTime(p).toMillis());
                zip.putNextEntry(entry);
                zip.write(data);
                zip.closeEntry();
            }
        }
        byte[] zipBytes = bytes.toByteArray();
        if (zipBytes.length > SIZE) {
            throw new IOException("src/main/obb packs to more than " + SIZE + " bytes");
        }

        // zero padding before the zip: seeking past the end leaves the gap as zeros (sparse
        // where the file system allows), so the 318 MB are never held in memory
        File tmp = new File(packed.getPath() + ".tmp");
        try (RandomAccessFile raf = new RandomAccessFile(tmp, "rw")) {
            raf.setLength(0);
            raf.seek(SIZE - zipBytes.length);
            raf.write(zipBytes);
        }
        Files.move(tmp.toPath(), packed.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return packed;
    }
}
