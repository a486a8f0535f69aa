package com.valtatia.ukmmarketing.Tools;

import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * FTP helpers for the customer photo upload, on a client that is already logged in.
 */
public class FTPUtil {

    /** Deletes the remote file when it is there. */
    public static boolean deletefileexist(FTPClient ftpClient, String remote) throws IOException {
        return ftpClient.listFiles(remote).length > 0 && ftpClient.deleteFile(remote);
    }

    /** Stores the local file, in binary mode, under remoteName; no file chosen is an IOException too. */
    public static boolean uploadSingleFile(FTPClient ftpClient, String localPath, String remoteName) throws IOException {
        if (localPath == null) throw new FileNotFoundException("no local file");
        ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
        try (InputStream in = new FileInputStream(localPath)) {
            return ftpClient.storeFile(remoteName, in);
        }
    }
}
