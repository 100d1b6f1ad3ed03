/*
 * Tests SMS sending by registering a Proxy as the "sms" connector, which accepts a send only to
 * one chosen address and records what it delivers. The tests check the SMS settings passed in at
 * start, the dialog shown when there is no SMS service, and that the form that delivered moves to
 * the front of the saved order. After each test the connector is unregistered and the recorded
 * state is reset.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.microedition.ImplFactory;
import org.microemu.microedition.io.ConnectorDelegate;

public class SmsTest {

    /** The address that the test's own sms:// connector delivers to; every other send throws. */
    private static String paidAddress = null;

    /** Texts delivered, as address + " " + text. */
    private static Vector delivered = new Vector();

    /** The connector, its connections and their messages in one: open, newMessage, setPayloadText, send. */
    private static final class Sms implements InvocationHandler {
        private final String address;
        private String text = null;

        private Sms(String address) {
            this.address = address;
        }

        static Object open(String address) {
            // One proxy stands for all three interfaces, so newMessage can return the connection
            // itself and setPayloadText stores the text on it.
            return Proxy.newProxyInstance(SmsTest.class.getClassLoader(), new Class[]{ConnectorDelegate.class, MessageConnection.class, TextMessage.class}, new Sms(address));
        }

        public Object invoke(Object proxy, Method method, Object[] args) throws IOException {
            String name = method.getName();
            if (name.equals("open")) {
                // Each open returns a new proxy bound to the address it was given.
                return open((String) args[0]);
            } else if (name.equals("newMessage")) {
                return proxy;
            } else if (name.equals("setPayloadText")) {
                text = (String) args[0];
            } else if (name.equals("send")) {
                // When paidAddress is null this always throws, and the connector made with a null
                // address can never send.
                if (!address.equals(paidAddress)) {
                    throw new IOException("Unpaid: " + address);
                }
                delivered.addElement(address + " " + text);
            }
            // Every method not handled above, such as close, does nothing.
            return null;
        }
    }

    private static final Object connector = Sms.open(null);

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @After
    public void unpaid() {
        // Removing the connector leaves the next test without an SMS service unless it registers
        // the connector again.
        ImplFactory.unregistedGCF("sms", connector);
        paidAddress = null;
        delivered.removeAllElements();
    }

    @Test
    public void propertiesGivenAtStartReplaceTheDefaults() {
        assertEquals("4242", SmsConfig.smsNumbers[0]);
        assertEquals("", SmsConfig.smsNumbers[1]);
        assertEquals("5666", SmsConfig.smsNumbers[2]);
        assertEquals("$5.00 eur", SmsConfig.smsPrices[0]);
        assertEquals("sms://+4242:0", SmsConfig.smsUris[3]);
    }

    @Test
    public void withoutAnSmsServiceNothingIsSent() throws Exception {
        // Menu entry 4 starts the send; with no connector, sendResult stays -1 and the dialog
        // shows texts[10].
        Phone.choose(4);
        assertEquals(-1, SmsConfig.sendResult);
        assertEquals(GameCanvas.SCREEN_DIALOG, GameCanvas.screen);
        assertEquals(GameCanvas.texts[10], Profile.shown.pages[0]);
        Phone.press(Phone.FIRE);
        assertEquals(GameCanvas.SCREEN_MENU, GameCanvas.screen);
    }

    @Test
    public void theFormThatDeliveredIsTriedFirstNextTime() throws Exception {
        ImplFactory.registerGCF("sms", connector);
        Profile.smsOrder = new int[]{0, 1, 2, 3};
        // Only form 2's address is accepted, so the one delivered message is the one sent to that
        // address.
        paidAddress = SmsConfig.smsUris[2];
        Phone.choose(4);
        assertEquals(0, SmsConfig.sendResult);
        assertEquals(1, delivered.size());
        assertTrue(delivered.elementAt(0).toString().startsWith("sms://+4242 "));
        assertEquals(GameCanvas.texts[9], Profile.shown.pages[0]);
        // Form 2 delivered, so it now comes first in the order.
        assertEquals(2, Profile.smsOrder[0]);

        // The order is reset in memory, so the load alone restores the saved order, which puts 2
        // first and 0 third.
        Profile.smsOrder = new int[]{0, 1, 2, 3};
        Profile.load();
        assertEquals(2, Profile.smsOrder[0]);
        assertEquals(0, Profile.smsOrder[2]);
    }
}
