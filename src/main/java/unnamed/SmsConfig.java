package unnamed;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import phone.Midlet;

public final class SmsConfig {

    /**
     * Names of the application properties to read; the Property-SMS-* properties can rename the
     * number, content and price keys.
     */
    public static String wapLinkKey = "WAP-Link";
    public static String smsNumberKey = "SMS-Number";
    public static String smsContentKey = "SMS-Content";
    public static String smsPriceKey = "SMS-Price";
    public static String[] smsNumbers = {"5777", "5999", "5666"};
    public static String smsPort = "0";
    public static String smsContent = "100+pt103";
    public static String[] smsPrices = {"$2.99", "$1,99", "$0.99"};
    public static String wapUrl = "http://wap.vendor.example";
    public static String[] smsUris = null;
    public static String smsText = SmsConfig.smsContent;
    /**
     * Outcome of the last sendSms: 1 when no attempt was conclusive, 0 on success, and -1 when the
     * fourth attempt throws.
     */
    public static byte sendResult = 1;

    public static void loadOverrides() {

        String prop = null;
        // The key renames are read first because the lookups below use the possibly renamed keys.
        if ((prop = Midlet.instance.getAppProperty("Property-SMS-Number")) != null && prop.length() > 0) {
            SmsConfig.smsNumberKey = prop;
        }
        if ((prop = Midlet.instance.getAppProperty("Property-SMS-Content")) != null && prop.length() > 0) {
            SmsConfig.smsContentKey = prop;
        }
        if ((prop = Midlet.instance.getAppProperty("Property-SMS-Price")) != null && prop.length() > 0) {
            SmsConfig.smsPriceKey = prop;
        }
        if ((prop = Midlet.instance.getAppProperty(SmsConfig.smsNumberKey)) != null && prop.length() > 0) {
            SmsConfig.smsNumbers[0] = prop;
        }
        // The second and third entries accept an empty property value, unlike the first entry,
        // which keeps its default when the value is empty.
        if ((prop = Midlet.instance.getAppProperty(SmsConfig.smsNumberKey + "2")) != null) {
            SmsConfig.smsNumbers[1] = prop;
        }
        if ((prop = Midlet.instance.getAppProperty(SmsConfig.smsNumberKey + "3")) != null) {
            SmsConfig.smsNumbers[2] = prop;
        }
        if ((prop = Midlet.instance.getAppProperty(SmsConfig.smsPriceKey)) != null && prop.length() > 0) {
            // Prices are stored in lower case.
            SmsConfig.smsPrices[0] = prop.toLowerCase();
        }
        if ((prop = Midlet.instance.getAppProperty(SmsConfig.smsPriceKey + "2")) != null) {
            SmsConfig.smsPrices[1] = prop.toLowerCase();
        }
        if ((prop = Midlet.instance.getAppProperty(SmsConfig.smsPriceKey + "3")) != null) {
            SmsConfig.smsPrices[2] = prop.toLowerCase();
        }
        if ((prop = Midlet.instance.getAppProperty(SmsConfig.smsContentKey)) != null && prop.length() > 0) {
            SmsConfig.smsContent = prop;
        }
        if ((prop = Midlet.instance.getAppProperty(SmsConfig.wapLinkKey)) != null && prop.length() > 0) {
            SmsConfig.wapUrl = prop;
        }
        // Only the first number is used for sending.
        SmsConfig.configureSms(SmsConfig.smsNumbers[0], SmsConfig.smsContent);
        System.gc();
    }

    public static void configureSms(String serverNumber, String serverMessage) {

        // Four variants of the same number: plain, with the port, with a leading +, and with both.
        // sendSms indexes this array through Profile.smsOrder.
        smsUris = new String[]{"sms://" + serverNumber, "sms://" + serverNumber + ":" + SmsConfig.smsPort, "sms://+" + serverNumber, "sms://+" + serverNumber + ":" + SmsConfig.smsPort};
        smsText = serverMessage;
    }

    public static boolean sendSms() {

        SmsConfig.sendResult = 1;
        MessageConnection smsConnection = null;

        // Up to four attempts. If configureSms has not run, smsUris is null, each attempt throws
        // inside the try, and the result is -1.
        for (int i = 0; i < 4; i++) {

            try {

                if (SmsConfig.smsUris[Profile.smsOrder[i]] == null) {
                    continue;
                }
                smsConnection = (MessageConnection) Connector.open(SmsConfig.smsUris[Profile.smsOrder[i]]);
                TextMessage msg = (TextMessage) smsConnection.newMessage("text");
                msg.setPayloadText(smsText);
                smsConnection.send(msg);
                //try the URI that worked first next time
                if (i > 0) {
                    // Swapping rather than moving keeps the same set of indices in smsOrder.
                    int tmp = Profile.smsOrder[0];
                    Profile.smsOrder[0] = Profile.smsOrder[i];
                    Profile.smsOrder[i] = tmp;
                }
                SmsConfig.sendResult = 0;
                break;
            } catch (Exception e) {

                if (i == 3) {
                    SmsConfig.sendResult = -1;
                }
            } finally {

                // The connection is closed after every attempt, whether it succeeded or not,
                // before the next URI is tried.
                if (smsConnection != null) {
                    try {

                        smsConnection.close();
                    } catch (Exception ex) {
                    }
                    smsConnection = null;
                }
                System.gc();
            }
        }

        return SmsConfig.sendResult == 0;
    }
}
