/*
 * Stand-in for the FTP host that UploadCSVFilesIntentService uploads raw-data CSVs to (commons-net,
 * R.string.api_hostname:21, login R.string.passUser / R.string.passWord, directory /trainingRawData):
 * an Apache FtpServer (org.apache.ftpserver:ftpserver-core) on 127.0.0.1, with that one user, whose home
 * is target/ftp-home (or -Dstandin.ftp.home) holding /trainingRawData. The login is read from the app's
 * src/main/res/values/strings.xml when it is there (passUser / passWord), else spoz / spoz123.
 */
package standin;

import org.apache.ftpserver.DataConnectionConfigurationFactory;
import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.FtpException;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.ClearTextPasswordEncryptor;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

public final class FtpHost {

    public static final int PORT = 21;

    private final FtpServer server;
    private final File home;
    private final String user, password;

    private FtpHost(int port) throws FtpException {
        home = new File(System.getProperty("standin.ftp.home", "target/ftp-home")).getAbsoluteFile();
        new File(home, "trainingRawData").mkdirs();
        user = appString("passUser", "spoz");
        password = appString("passWord", "spoz123");

        PropertiesUserManagerFactory users = new PropertiesUserManagerFactory();
        users.setPasswordEncryptor(new ClearTextPasswordEncryptor());
        UserManager userManager = users.createUserManager();
        BaseUser u = new BaseUser();
        u.setName(user);
        u.setPassword(password);
        u.setHomeDirectory(home.getPath());
        List<Authority> authorities = new ArrayList<>();
        authorities.add(new WritePermission());
        u.setAuthorities(authorities);
        userManager.save(u);

        DataConnectionConfigurationFactory data = new DataConnectionConfigurationFactory();
        data.setPassiveAddress("127.0.0.1");
        data.setPassiveExternalAddress("127.0.0.1");
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        listener.setPort(port);
        listener.setDataConnectionConfiguration(data.createDataConnectionConfiguration());

        FtpServerFactory factory = new FtpServerFactory();
        factory.addListener("default", listener.createListener());
        factory.setUserManager(userManager);
        server = factory.createServer();
        server.start();
    }

    public static FtpHost start(int port) throws FtpException {
        return new FtpHost(port);
    }

    public void stop() {
        server.stop();
    }

    /** The FTP root; uploads land in home()/trainingRawData. */
    public File home() {
        return home;
    }

    public String user() {
        return user;
    }

    public String password() {
        return password;
    }

    /** A string of the app's own resources, so the login matches what the app sends. */
    static String appString(String name, String fallback) {
        File f = new File(System.getProperty("standin.app.strings", "src/main/res/values/strings.xml"));
        if (!f.isFile()) return fallback;
        try {
            NodeList list = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(f).getElementsByTagName("string");
            for (int i = 0; i < list.getLength(); i++) {
                Element e = (Element) list.item(i);
                if (name.equals(e.getAttribute("name"))) return e.getTextContent();
            }
        } catch (Exception e) {
            return fallback;
        }
        return fallback;
    }

    public static void main(String[] args) throws Exception {
        FtpHost h = start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
        System.out.println("FTP stand-in on 127.0.0.1:" + (args.length > 0 ? args[0] : PORT) + ", user " + h.user + ", home " + h.home);
        Thread.currentThread().join();
    }
}
