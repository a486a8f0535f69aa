// Stand-in for the shop's photo file host (files.example / shop.example / images.example):
// an FTP server (Apache FtpServer) taking the uploads of CustomerEdit and CustomerTambah into a folder of
// its own, and an HTTP server giving each uploaded file back by the last segment of the path asked for.
package filehoststub;

import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.apache.ftpserver.ftplet.UserManager;

public class FileHost {
    private final int ftpPort, httpPort;
    private Path folder;
    private FtpServer ftp;
    private HttpServer http;

    public FileHost() { this(21, 80); }

    public FileHost(int ftpPort, int httpPort) { this.ftpPort = ftpPort; this.httpPort = httpPort; }

    public Path folder() { return folder; }

    public void start() throws Exception {
        folder = Files.createTempDirectory("filehost");
        FtpServerFactory sf = new FtpServerFactory();
        ListenerFactory lf = new ListenerFactory();
        lf.setPort(ftpPort);
        sf.addListener("default", lf.createListener());
        PropertiesUserManagerFactory uf = new PropertiesUserManagerFactory();
        uf.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        UserManager um = uf.createUserManager();
        // CustomerEdit logs in as uploader@files.example, CustomerTambah as customer@shop.example
        for (String name : new String[]{"uploader@files.example", "customer@shop.example"}) {
            BaseUser u = new BaseUser();
            u.setName(name);
            u.setPassword("FTP_PASSWORD");
            u.setHomeDirectory(folder.toString());
            u.setAuthorities(Collections.singletonList(new WritePermission()));
            um.save(u);
        }
        sf.setUserManager(um);
        ftp = sf.createServer();
        ftp.start();
        http = HttpServer.create(new InetSocketAddress(httpPort), 0);
        http.createContext("/", ex -> {
            String p = ex.getRequestURI().getPath();
            Path f = folder.resolve(p.substring(p.lastIndexOf('/') + 1));
            byte[] body = Files.isRegularFile(f) ? Files.readAllBytes(f) : null;
            ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) try (OutputStream o = ex.getResponseBody()) { o.write(body); }
            ex.close();
        });
        http.start();
    }

    public void stop() {
        if (http != null) http.stop(0);
        if (ftp != null) ftp.stop();
    }
}
