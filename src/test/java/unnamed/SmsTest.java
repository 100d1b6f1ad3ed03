package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

public class SmsTest {

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @After
    public void unpaid() {
        UnSMS.paidAddress = null;
        UnSMS.delivered.removeAllElements();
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
    public void theShippedStandInSendsNothing() throws Exception {
        Phone.choose(4);
        assertEquals(-1, SmsConfig.sendResult);
        assertEquals(0, UnSMS.delivered.size());
        assertEquals(GameCanvas.SCREEN_DIALOG, GameCanvas.screen);
        assertEquals(GameCanvas.texts[10], Profile.shown.pages[0]);
        Phone.press(Phone.FIRE);
        assertEquals(GameCanvas.SCREEN_MENU, GameCanvas.screen);
    }

    @Test
    public void theFormThatDeliveredIsTriedFirstNextTime() throws Exception {
        Profile.smsOrder = new int[]{0, 1, 2, 3};
        UnSMS.paidAddress = SmsConfig.smsUris[2];
        Phone.choose(4);
        assertEquals(0, SmsConfig.sendResult);
        assertEquals(1, UnSMS.delivered.size());
        assertTrue(UnSMS.delivered.elementAt(0).toString().startsWith("sms://+4242 "));
        assertEquals(GameCanvas.texts[9], Profile.shown.pages[0]);
        assertEquals(2, Profile.smsOrder[0]);

        Profile.smsOrder = new int[]{0, 1, 2, 3};
        Profile.load();
        assertEquals(2, Profile.smsOrder[0]);
        assertEquals(0, Profile.smsOrder[2]);
    }
}
