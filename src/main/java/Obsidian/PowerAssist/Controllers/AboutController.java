/*
 * Fills the About page once FXML has injected its nodes. Captions come from localized strings, the
 * two version labels come from a bundled text resource, and a QR code image is built from pairing
 * data that is fetched from the monitoring server and serialized to JSON. Click handlers on the
 * link texts then open web pages through LaunchBrowser, or bundled PDFs through the window's
 * HostServices, which getStage finds and caches from the scene.
 */
package Obsidian.PowerAssist.Controllers;

import Obsidian.PowerAssist.Localization.LocalizerHelper;
import Obsidian.PowerAssist.Logging.LoggingHelper;
import Obsidian.PowerAssist.Main;
import Obsidian.PowerAssist.QRCode.QRGenerator;
import Obsidian.PowerAssist.QRCode.QrCodeData;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;

import java.awt.Desktop;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.InputStream;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.ResourceBundle;

import javafx.application.HostServices;
import javafx.embed.swing.SwingFXUtils;
import javafx.fxml.Initializable;
import javafx.scene.image.ImageView;
import javafx.scene.image.WritableImage;
import javafx.scene.text.Text;
import javafx.stage.Stage;

public class AboutController implements Initializable {

    public Text lblBuildVersion;

    public Text lblVertivVersion;

    public Text lblAbout;

    public Text lnkVertiv;

    public Text lnkSupport;

    public Text lnkHelp;

    public Text lnkEula;

    public Text txtAddress;
    public Text txtTrademark;
    public Text txtScanMessage;
    public Text lnkPowerAssistMobile;
    public ImageView imgQrCode;


    @Override
    public void initialize(URL location, ResourceBundle resources) {
        // Runs after FXML injection, so every public node field is already set. IO and
        // serialization failures in the version and QR steps are caught inside those methods, so
        // the link handlers below are still attached when those steps fail.
        Localize();
        InitializeVersions();
        GenerateQrCode();

        // Initialize Hyperlinks
        lnkVertiv.setOnMouseClicked(e -> LaunchBrowser("https://company.example"));
        lnkSupport.setOnMouseClicked(e -> LaunchBrowser("https://company.example/support"));
        lnkHelp.setOnMouseClicked(e -> {
            // HostServices is looked up under the key hostServices in the window's property map,
            // so whoever creates the stage must store it there before this link is clicked. The
            // PDF is then opened through its resource URL.
            HostServices hostServices = (HostServices)getStage().getProperties().get("hostServices");
            hostServices.showDocument(getClass().getResource("/Help.pdf").toString());
        });
        lnkEula.setOnMouseClicked(e -> {
            // Uses the same lookup as the help link, but opens the bundled EULA resource.
            HostServices hostServices = (HostServices)getStage().getProperties().get("hostServices");
            hostServices.showDocument(getClass().getResource("/Eula.pdf").toString());
        });
        lnkPowerAssistMobile.setOnMouseClicked(e -> LaunchBrowser("https://www.company.example/Power-Assist-Mobile"));
    }

    /**
     * Reads the whole resource as one string in the platform default charset and splits it on the
     * platform line separator. The first line goes to lblBuildVersion and the second to the other
     * version label, so the file needs at least two lines separated that way. On an IOException
     * the trace is printed and both labels keep their FXML text.
     */
    private void InitializeVersions() {

        try (InputStream buildVersion = AboutController.class.getResourceAsStream("/BuildVersion.txt")) {
            String[] lines = new String(buildVersion.readAllBytes())
                    .split(System.lineSeparator());
            lblBuildVersion.setText(lines[0]);
            lblVertivVersion.setText(lines[1]);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a 300 by 300 QR code from the JSON and shows it. If the payload is missing or
     * encoding or serialization fails, the method returns early and imgQrCode keeps its current
     * image.
     */
    private void GenerateQrCode()
    {
        QRGenerator qrGenerator;
        try {
            String json = GetQrCodeJson();
            if (json == null) {
                return; // no pairing data from the service: show no code rather than one of "null"
            }
            qrGenerator = new QRGenerator(json, BarcodeFormat.QR_CODE, 300, 300, 2);
        } catch (WriterException e) {
            LoggingHelper.LogException(e);
            return;
        } catch (JsonProcessingException e) {
            LoggingHelper.LogException(e);
            return;
        }
        BufferedImage qrImage = qrGenerator.qrImage();
        // The second argument is null, so SwingFXUtils allocates a new JavaFX image and copies the
        // AWT pixels into it.
        WritableImage image = SwingFXUtils.toFXImage(qrImage, null);
        imgQrCode.setImage(image);
    }

    /**
     * Fetches pairing data through the monitoring server client and serializes it with Jackson. A
     * read failure is logged here and yields null, which the caller treats as no code. A
     * JsonProcessingException is left for the caller to log.
     */
    private String GetQrCodeJson() throws JsonProcessingException {

        QrCodeData data = null;
        try {
            data = Main.getMonitoringServerClient().GetQrCodeData();
        }
        catch (IOException e) {
            LoggingHelper.LogException(e);
            return null;
        }

        ObjectMapper mapper = new ObjectMapper();
        return mapper.writeValueAsString(data);
    }

    private ArrayList<String> getListOfIPsFromNICs() throws SocketException {
        ArrayList<String> retval = new ArrayList<String>();
        // Enumerate each NIC
        Enumeration<NetworkInterface> nics = NetworkInterface.getNetworkInterfaces();
        while(nics.hasMoreElements())
        {
            NetworkInterface networkInterface = nics.nextElement();
            // Check if the NIC is active
            if (networkInterface.isUp())
            {
                // Enumerate each IP address on the NIC
                Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
                while(addresses.hasMoreElements())
                {
                    InetAddress address = addresses.nextElement();
                    // Check if the IP address is an IPv4 address
                    if (Inet4Address.class.isInstance(address))
                    {
                        // Add the IP address to the list of IP addresses
                        String ipAddressString = address.getHostAddress();
                        // Filter out the localhost address
                        if (!"127.0.0.1".equals(ipAddressString))
                        {
                            retval.add(ipAddressString);
                        }
                    }
                }
            }
        }

        return retval;
    }

    /**
     * Resolves the window lazily from lblAbout's scene and caches it in stage. The scene exists
     * only once the page is attached to a shown window, so call this from event handlers such as
     * the link clicks, not from initialize.
     */
    public Stage getStage()
    {
        if (stage == null)
        {
            stage = (Stage) lblAbout.getScene().getWindow();
        }

        return stage;
    }
    Stage stage;

    /**
     * Opens a URL in the system browser. On Windows with AWT desktop support it uses
     * Desktop.browse; otherwise it runs open when the OS name contains mac, and xdg-open in every
     * other case. Errors are only logged, so a failed launch leaves the page unchanged.
     */
    private void LaunchBrowser(String url)
    {
        try {
            String myOS = System.getProperty("os.name").toLowerCase();
            if (myOS.contains("win") && Desktop.isDesktopSupported())
            {
                Desktop desktop = Desktop.getDesktop();
                desktop.browse(new URI(url));
            }
            else // Mac or Linux
            {
                Runtime.getRuntime().exec((myOS.contains("mac") ? "open " : "xdg-open ") + url);
            }
        } catch (IOException | URISyntaxException e) {
            LoggingHelper.LogException(e);
        }
    }

    /**
     * Sets every caption and link text from the localizer, using the resource keys exactly as
     * written.
     */
    private void Localize() {
        lblAbout.setText(LocalizerHelper.GetLocalizedString("About.antiAliasingLabel1.Text"));
        lnkVertiv.setText(LocalizerHelper.GetLocalizedString("About.linkVertiv.Text"));
        lnkSupport.setText(LocalizerHelper.GetLocalizedString("About.linkSupport.Text"));
        lnkHelp.setText(LocalizerHelper.GetLocalizedString("About.linkPdfHelpDocumentation.Text"));
        lnkEula.setText(LocalizerHelper.GetLocalizedString("About.linkEula.Text"));
        txtAddress.setText(LocalizerHelper.GetLocalizedString("About.antiAliasingLabel4.Text"));
        txtTrademark.setText(LocalizerHelper.GetLocalizedString("About.antiAliasingLabel6.Text"));
        txtScanMessage.setText(LocalizerHelper.GetLocalizedString("About.QrCodeDescription.Text"));
        lnkPowerAssistMobile.setText(LocalizerHelper.GetLocalizedString("About.linkPowerAssistMobile.Text"));
    }
}
