/*
 * Sends one SOAP 1.1 request over HTTPS to a fixed host, port and path, and returns the reply body
 * flattened into a single string. A caller builds a wsCall with its key/value arguments, then
 * calls soap with an operation name, action and namespace. soap first installs a default TLS
 * socket factory, then copies the arguments into the request in list order, then joins every
 * top-level property of the reply. Endpoint settings and operation names are public mutable
 * statics, read each time a call is made.
 */
package cv.itech.pagali.helpers;

import cv.itech.pagali.models.mkv;

import java.io.IOException;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.ksoap2.transport.KeepAliveHttpsTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class wsCall {

    /**
     * HOST, PORT and PATH are read on every soap call, so reassigning them redirects all later
     * requests.
     */
    public static String HOST = "www.paymentservice.example";

    public static int PORT = 443;
    public static String PATH = "/pagali/index.php?r=ws/pagaliMobileWS/servico&ws=1";
    public static String NAMESPACE = "urn:PagaliMobileWSControllerwsdl";
    /**
     * Computed once when the class loads, so reassigning NAMESPACE afterwards leaves this value
     * unchanged.
     */
    public static String SOAP_ACTION = NAMESPACE + "#";
    public static String OPER_AUTH = "autenticacao";
    public static String OPER_CCOR = "getContaCorrente";
    public static String OPER_ENSI = "getEntidadesServicos";
    public static String OPER_RECH = "efectuarRecarga";
    public static String OPER_DONA = "ListarDonativos";
    public static String OPER_EVEN = "ListarEventos";
    public static String OPER_PASE = "efectuarServico";
    public static String OPER_CHPA = "alterarSenha";
    public static String OPER_ASSS = "associarServico";
    public static String OPER_TDOC = "getTiposDoc";
    public static String OPER_GDAS = "getDashboard";
    public static String OPER_EVDO = "efectuarEventoDonativo";
    public static String OPER_MEVE = "getTickets";
    public static String OPER_QRCO = "getQrcodeData";
    public static String OPER_INRE = "infoRegisto";
    public static String OPER_RECL = "registarCliente";
    public static String OPER_SLOG = "socialLogin";
    public static String OPER_SCON = "socialConnect";
    public static String OPER_FTOK = "addTokenFirebase";
    public static String OPER_RESE = "recuperarSenha";
    public static String OPER_NOTL = "getNotificationsList";



    /**
     * Request parameters: each entry's key becomes a property name and its value becomes the
     * property value.
     */
    ArrayList<mkv> args = new ArrayList<mkv>();

    String method_name;

    public wsCall(ArrayList<mkv> args, String method_name) {
        this.args = args;
        this.method_name = method_name;
    }


    /**
     * The parameters shadow the static fields of the same names, so the values passed in are the
     * ones used. Every failure is caught and rethrown as an IOException that keeps the original as
     * its cause, so callers only ever see IOException.
     */
    public String soap(String METHOD_NAME, String SOAP_ACTION, String NAMESPACE) throws IOException, XmlPullParserException
    {
        installDefaultTls();
        String resposta;
        // Create request
        try {
            // System properties are process-wide, so each call changes them for all later HTTP
            // work in the app.
            System.setProperty("http.keepAlive", "false");
            System.setProperty("javax.net.debug", "ssl");
            SoapObject request = new SoapObject(NAMESPACE, METHOD_NAME);
            // Property which holds input parameters
                for (int i = 0; i < args.size(); i++) {
                    request.addProperty(args.get(i).key, args.get(i).value);
                }

            // Create envelope
            SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(
                    SoapSerializationEnvelope.VER11);
            envelope.setOutputSoapObject(request);

            // The last argument is the timeout, 30000 milliseconds.
            HttpTransportSE httpTransport = new KeepAliveHttpsTransportSE(HOST,PORT,PATH,30000);
            httpTransport.debug = true;
            // Send request

            httpTransport.call(SOAP_ACTION, envelope);

            SoapObject result = (SoapObject) envelope.bodyIn;
            resposta="";
            // No separator is added between properties: "12" followed by "ok" yields "12ok".
            for(int i=0; i<result.getPropertyCount(); i++){
                resposta+=result.getProperty(i).toString();
            }

        }catch (Exception e){
            throw new IOException(e.getMessage(), e);
        }

        return resposta;

    }

    // Installs a TLS socket factory that relies on the platform's default certificate trust
    public void installDefaultTls() {

        // Replaces the process-wide default socket factory for HttpsURLConnection on every soap
        // call. If getting or initialising the context fails, the error is only printed and the
        // previous default stays in place.
        SSLContext context = null;

        try {
            context = SSLContext.getInstance("TLS");
            context.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (KeyManagementException e) {
            e.printStackTrace();
        }

    }





}
