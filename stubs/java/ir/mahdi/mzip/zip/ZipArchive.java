// Stand-in for ir.mahdi.mzip.zip.ZipArchive (a zip library not served by Maven Central), on java.util.zip.
// zip() adds a file, or a folder with its content, to the archive at destination, keeping the other entries
// the archive already holds. java.util.zip writes no encrypted entries, so a password is not applied.
package ir.mahdi.mzip.zip;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class ZipArchive {

    public static void zip(String targetPath, String destinationFilePath, String password) {
        File target = new File(targetPath);
        File destination = new File(destinationFilePath);
        File temp = new File(destinationFilePath + ".tmp");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(temp))) {
            if (destination.isFile()) {
                try (ZipInputStream in = new ZipInputStream(new FileInputStream(destination))) {
                    for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                        if (e.getName().equals(target.getName()) || e.getName().startsWith(target.getName() + "/")) {
                            continue; // added again below
                        }
                        out.putNextEntry(new ZipEntry(e.getName()));
                        copy(in, out);
                        out.closeEntry();
                    }
                }
            }
            add(out, target, target.getName());
        } catch (IOException e) {
            e.printStackTrace();
            temp.delete();
            return;
        }
        destination.delete();
        temp.renameTo(destination);
    }

    private static void add(ZipOutputStream out, File file, String name) throws IOException {
        if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    add(out, child, name + "/" + child.getName());
                }
            }
            return;
        }
        out.putNextEntry(new ZipEntry(name));
        try (InputStream in = new FileInputStream(file)) {
            copy(in, out);
        }
        out.closeEntry();
    }

    private static void copy(InputStream in, ZipOutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        for (int n = in.read(buffer); n > 0; n = in.read(buffer)) {
            out.write(buffer, 0, n);
        }
    }
}
