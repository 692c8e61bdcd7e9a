package Obsidian.PowerAssist.Rest;

import Obsidian.PowerAssist.Configuration.Data.ConfigurationClient;
import Obsidian.PowerAssist.Configuration.Data.SnmpUpsConfigItem;
import Obsidian.PowerAssist.Logging.LoggingHelper;
import Obsidian.PowerAssist.QRCode.QrCodeData;
import Obsidian.PowerAssist.Rest.Request.DiscoverSnmpUpsesRequest;
import Obsidian.PowerAssist.Rest.Response.DataLogItem;
import Obsidian.PowerAssist.Rest.Response.DiscoverSnmpUps;
import Obsidian.PowerAssist.Rest.Response.EventLogItem;
import Obsidian.PowerAssist.Rest.Response.ShutdownConfigResponse;
import Obsidian.PowerAssist.Rest.Response.UpsDeviceInformation;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class MonitoringServerClient 
{
    /**
     * Shared by all instances. Each request calls build() on it, so settings added by
     * TrustAllCerts reach every client built afterwards.
     */
    private static OkHttpClient.Builder builder = new OkHttpClient.Builder();

    // Note: This is a way to NOT have ANY SSL security.
    public static void TrustAllCerts()
    {
        // Both check methods return without throwing and no issuers are listed, so every
        // certificate chain the server presents passes.
        final TrustManager[] TRUST_ALL_CERTS = new X509TrustManager[]
        {
            new X509TrustManager() {
                @Override
				public void checkClientTrusted(X509Certificate[] chain, String authType) { }

                @Override
				public void checkServerTrusted(X509Certificate[] chain, String authType) { }
                
                @Override
				public X509Certificate[] getAcceptedIssuers() {
                    return new X509Certificate[] {};
                }
            }
        };
    
        // Returns true for every host name, so the certificate's name is not compared with
        // localhost.
        builder.hostnameVerifier(new HostnameVerifier() {
            @Override
			public boolean verify(String hostname, SSLSession session) {
				return true;
			}
        });

        try 
        {
            SSLContext sslContext = SSLContext.getInstance("SSL");
            // No key managers are given, so no client certificate is offered; only the trust
            // manager above is installed.
            sslContext.init(null, TRUST_ALL_CERTS, new SecureRandom());
            // OkHttp takes the trust manager alongside the socket factory, so the same instance is
            // passed to both.
            builder.sslSocketFactory(sslContext.getSocketFactory(), (X509TrustManager)TRUST_ALL_CERTS[0]);
        } 
        catch (NoSuchAlgorithmException e) 
        {
            // Failures are only logged, so the builder can end up with the host name verifier set
            // but its default socket factory.
            LoggingHelper.LogException(e);
        } 
        catch (KeyManagementException e) 
        {
            LoggingHelper.LogException(e);
        }
    }

    private ConfigurationClient _configurationClient;
    private ObjectMapper _mapper;
    private int _restPort;

    public MonitoringServerClient(ConfigurationClient configurationClient)
    {
        _configurationClient = configurationClient;
        _mapper = new ObjectMapper();

        // The port is read once here, so a configuration change does not reach a client that
        // already exists.
        _restPort = _configurationClient.getConfiguration().getServerConnection().getMonitoringServiceRestEpaPort();
    }

    ///////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////
    // Helpers 
    private <T> T MakeGETCall(TypeReference<T> typeRef, String uri) throws IOException, MalformedURLException { return MakeGETCall(typeRef, uri, 5); }
    /**
     * Performs a GET on the given path and deserializes the JSON body into the type captured by
     * typeRef. The two-argument overload passes 5 seconds.
     */
    private <T> T MakeGETCall(TypeReference<T> typeRef, String uri, Integer readTimeoutSec) throws IOException, MalformedURLException
    {
 		// A null timeout falls back to the same 5 seconds as the overload.
 		if (readTimeoutSec == null)
        {
            readTimeoutSec = 5;
        }
 
        // newBuilder() derives a separate builder from the built client, so the per-call read
        // timeout leaves the shared static builder unchanged.
        Response response = builder.build().newBuilder().readTimeout(readTimeoutSec.intValue(), TimeUnit.SECONDS).build().newCall(new Request.Builder().url(getUrl(uri)).build()).execute();
        if (!response.isSuccessful())
        {
            // Closing before the throw releases the connection. The status code is still available
            // from the closed response for the message.
            response.close();
            throw new IOException("Failed to make call to " + uri + ", code=" + response.code());
        }

        // The body is read fully into a string before close, because closing releases its stream.
        String responseBody = response.body().string();
        response.close();

        return _mapper.readValue(responseBody, typeRef);
    }

    ///////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////
    // Calls 
    public UpsDeviceInformation[] GetUpsDeviceInformation() throws IOException 
    {
        return MakeGETCall(new TypeReference<UpsDeviceInformation[]>(){}, "/api/PowerAssist");
    }

    public QrCodeData GetQrCodeData() throws IOException 
    {
        return MakeGETCall(new TypeReference<QrCodeData>(){}, "/api/PowerAssist/QrCode");
    }

    public EventLogItem[] GetEventLog(String upsUniqueIdentifier) throws IOException
    {
        // URLEncoder.encode without a charset uses the platform default encoding, so a value such
        // as "UPS 1" is sent as "UPS+1".
        return MakeGETCall(new TypeReference<EventLogItem[]>(){}, "/api/PowerAssist/EventLog?upsUniqueIdentifier=" + URLEncoder.encode(upsUniqueIdentifier));
    }

    public DataLogItem[] GetDataLog(String upsUniqueIdentifier) throws IOException
    {
        return MakeGETCall(new TypeReference<DataLogItem[]>(){}, "/api/PowerAssist/DataLog?upsUniqueIdentifier=" + URLEncoder.encode(upsUniqueIdentifier));
    }

    public ShutdownConfigResponse ShutdownConfig() throws IOException
    {
        return MakeGETCall(new TypeReference<ShutdownConfigResponse>(){}, "/api/PowerAssist/ShutdownConfig");
    }

    /**
     * Result codes for ValidateFile. getValue and forValue map through declaration order, so
     * reordering the constants changes their numbers.
     */
    public enum FileAccessValidationTypes
    {
        FileOk,             
        FileRequired,       
        FileNotFound,       
        FileCannotBeRead    ;

        public int getValue() {
            return this.ordinal();
        }

        public static FileAccessValidationTypes forValue(int value) {
            // A value outside 0..3 throws ArrayIndexOutOfBoundsException, whereas valueOf(int)
            // returns null for the same input.
            return values()[value];
        }

        /**
         * Overloads the built-in valueOf(String) with an int index instead of a name.
         */
        public static FileAccessValidationTypes valueOf(int index)
        {
            switch (index) {
            case 0:
                return FileAccessValidationTypes.FileOk;
            case 1:
                return FileAccessValidationTypes.FileRequired;
            case 2:
                return FileAccessValidationTypes.FileNotFound;
            case 3:
                return FileAccessValidationTypes.FileCannotBeRead;
            default:
                return null;
            }
        }
    }

    public FileAccessValidationTypes ValidateFile(String filePathToValidate) throws IOException
    {
        return MakeGETCall(new TypeReference<FileAccessValidationTypes>(){}, "/api/PowerAssist/ValidateFile?filePathToValidate=" + URLEncoder.encode(filePathToValidate));
    }

    public boolean PingServer() throws IOException
    {
        // The deserialized Boolean is unboxed on return, so a JSON null reply throws
        // NullPointerException.
        return MakeGETCall(new TypeReference<Boolean>(){}, "/api/PowerAssist/PingServer");
    }

    public List<String> DiscoverWirelessUpses() throws IOException
    {
        // Passes a 30 second read timeout instead of the default 5.
        return MakeGETCall(new TypeReference<List<String>>(){}, "/api/PowerAssist/DiscoverWirelessUpses", 30);
    }

    
    /**
     * Posts the request as JSON and parses the reply as a list of discovered devices. The status
     * code is not checked, so any reply body goes to the mapper.
     */
    public List<DiscoverSnmpUps> DiscoverSnmpUpses(DiscoverSnmpUpsesRequest request) throws IOException, InterruptedException, URISyntaxException, NoSuchAlgorithmException, KeyManagementException
    {
        MediaType mediaType = MediaType.parse("application/json");
        RequestBody body = RequestBody.create(mediaType, _mapper.writeValueAsString(request));

        // Built without newBuilder(), so the read timeout is the builder's own setting, not the 5
        // seconds used by the GET helper.
        Response response = builder.build().newCall( new Request.Builder().url(getUrl("/api/PowerAssist/DiscoverSnmpUpses")).post(body).build()).execute();

		String responseBody = response.body().string();
		response.close();

		return _mapper.readValue(responseBody, new TypeReference<List<DiscoverSnmpUps>>(){});
    }

    /**
     * Posts {"HostName": hostName} and reads the reply as text. Boolean.parseBoolean gives true
     * only for "true" in any case, so every other body, including an error response, gives false.
     */
    public boolean TestWirelessConnection(String hostName) throws IOException, InterruptedException, URISyntaxException, NoSuchAlgorithmException, KeyManagementException
    {
        MediaType mediaType = MediaType.parse("application/json");
        // Serialize through the mapper so the host name is escaped properly
        RequestBody body = RequestBody.create(mediaType, _mapper.writeValueAsString(_mapper.createObjectNode().put("HostName", hostName)));

        Response response = builder.build().newCall( new Request.Builder().url(getUrl("/api/PowerAssist/TestWirelessConnection")).post(body).build()).execute();

		boolean retval = Boolean.parseBoolean(response.body().string());
		response.close();

		return retval;
    }

    public boolean TestSnmpConnection(SnmpUpsConfigItem itemToTest) throws IOException, InterruptedException, URISyntaxException, NoSuchAlgorithmException, KeyManagementException
    {
        MediaType mediaType = MediaType.parse("application/json");
        // The config item is serialized as it stands, with Jackson's default property naming.
        RequestBody body = RequestBody.create(mediaType, _mapper.writeValueAsString(itemToTest));

        Response response = builder.build().newCall( new Request.Builder().url(getUrl("/api/PowerAssist/TestSnmpConnection")).post(body).build()).execute();

        // As in TestWirelessConnection, only a body of "true" in any case gives true, and the
        // status code is ignored.
        boolean retval = Boolean.parseBoolean(response.body().string());
        response.close();

        return retval;
    }

    ///////////////////////////////////////////////////////
    ///////////////////////////////////////////////////////
    // Other Helpers 
    private URL getUrl(String uri) throws MalformedURLException
    {
        return new URL("https://localhost:" + _restPort + uri);
    }
}
