package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.io.Connection;

/**
 * STAND-IN for the phone's premium-SMS service, which no package registry serves. It bills
 * nothing and answers unpaid: every send throws, unless a test's own call sets paidAddress, the
 * one address that then delivers into the delivered list.
 */
public final class UnSMS {

    /** The address that delivers; null as shipped, so no send goes through. */
    public static String paidAddress = null;

    /** Texts delivered, as address + " " + text. */
    public static Vector delivered = new Vector();

    public interface SmsMessage {
    }

    public interface SmsTextMessage extends SmsMessage {
        void setPayloadText(String text);
    }

    public interface SmsConnection extends Connection {
        SmsMessage newMessage(String type);

        void send(SmsMessage message) throws IOException;
    }

    public static final class SmsConnector {

        /** Opens a connection to an sms:// address. */
        public static Connection open(String address) {
            return new Link(address);
        }
    }

    private static final class Text implements SmsTextMessage {
        private String text = null;

        public void setPayloadText(String text) {
            this.text = text;
        }
    }

    private static final class Link implements SmsConnection {
        private final String address;

        Link(String address) {
            this.address = address;
        }

        public SmsMessage newMessage(String type) {
            return new Text();
        }

        public void send(SmsMessage message) throws IOException {
            if (!address.equals(paidAddress)) {
                throw new IOException("Unpaid: " + address);
            }
            delivered.addElement(address + " " + ((Text) message).text);
        }

        public void close() {
        }
    }
}
