/*
 * Pins the output of TextUtil's number, duration and text-replacement helpers.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class TextUtilTest {

    @Test
    public void formatThousandsPutsDotsBetweenGroups() {
        assertEquals("999", TextUtil.formatThousands(999));
        // Dots go between groups of three digits, counted from the right.
        assertEquals("5.000", TextUtil.formatThousands(5000));
        assertEquals("1.002.030", TextUtil.formatThousands(1002030));
    }

    @Test
    public void formatDurationPicksTheLargestUnits() {
        assertEquals("1ph", TextUtil.formatDuration(30));
        // 3700 seconds gives one hour and one minute; the leftover 100 seconds are dropped.
        assertEquals("1h1'", TextUtil.formatDuration(3700));
        // 176500 seconds gives only the two largest units, two days and one hour.
        assertEquals("2d1h", TextUtil.formatDuration(2 * 86400 + 3700));
    }

    @Test
    public void replaceAllReplacesEveryOccurrence() {
        assertEquals("a+b+c", TextUtil.replaceAll("a-b-c", "-", "+"));
    }
}
