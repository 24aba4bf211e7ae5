package masd.mobi.excar;

import java.util.TimeZone;
import masd.mobi.excar.utils.Utils;
import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** The formats the screens show and the password hash that login and sign-up send. */
public class UtilsTest {
    @Test
    public void md5IsLowerCaseHexOfTheUtf8Bytes() {
        assertEquals("e10adc3949ba59abbe56e057f20f883e", Utils.md5("123456"));
        assertEquals("d41d8cd98f00b204e9800998ecf8427e", Utils.md5(""));
        // A digest starting with a zero byte keeps its leading zeros.
        assertEquals("00411460f7c92d2124a67ea0f4cb5f85", Utils.md5("363"));
        assertEquals("8b7c6c38e83316a8c738441782229fc4", Utils.md5("mật khẩu"));
    }

    @Test
    public void pricesAreGroupedWithCommas() {
        assertEquals("1,250,000", Utils.priceWithDecimal("1250000"));
        assertEquals("1,250,000.5", Utils.priceWithDecimal("1250000.5"));
        assertEquals("350,000,000", Utils.priceWithDecimal("350000000.0"));
        assertEquals("999", Utils.priceWithDecimal("999"));
        // Text already grouped (as the price field holds it) and text that is no number.
        assertEquals("1,250,000", Utils.priceWithDecimal("1,250,000"));
        assertEquals("Contact", Utils.priceWithDecimal("Contact"));
        assertEquals("", Utils.priceWithDecimal(null));
    }

    @Test
    public void timestampsShowInTheLocalTimeZone() {
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Ho_Chi_Minh"));
        try {
            // 2023-11-14 22:13:20 UTC is already the 15th in Vietnam.
            assertEquals("15-11-2023", Utils.formatTimeStampToString(1700000000L * 1000, "dd-MM-yyyy"));
            assertEquals("05:13", Utils.formatTimeStampToString(1700000000L * 1000, "HH:mm"));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void youtubeIdsComeFromEveryLinkForm() {
        assertEquals("dQw4w9WgXcQ", Utils.getYoutubeVideoId("https://www.youtube.com/watch?v=dQw4w9WgXcQ"));
        assertEquals("dQw4w9WgXcQ", Utils.getYoutubeVideoId("https://www.youtube.com/watch?feature=share&v=dQw4w9WgXcQ&t=3"));
        assertEquals("dQw4w9WgXcQ", Utils.getYoutubeVideoId("https://youtu.be/dQw4w9WgXcQ"));
        assertEquals("dQw4w9WgXcQ", Utils.getYoutubeVideoId("https://www.youtube.com/embed/dQw4w9WgXcQ"));
        assertEquals("dQw4w9WgXcQ", Utils.getYoutubeVideoId(" dQw4w9WgXcQ "));
    }
}
