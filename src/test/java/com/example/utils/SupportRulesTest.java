/*
 * Checks the helper rules the app relies on: identity and phone number checks, date and time text,
 * the month grid and pager arithmetic, Alipay result parsing, and the cache. Enclosed runs both
 * nested classes; Rules needs no Android, while Cache runs under Robolectric because ACache needs
 * an application context.
 */
package com.example.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.example.model.DateInfo;
import com.example.org.cache.ACache;
import com.example.pay.PayResult;

import java.util.Calendar;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.experimental.runners.Enclosed;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The rules the added support classes carry for the jobs: input checks, dates, pay result, cache. */
@RunWith(Enclosed.class)
public class SupportRulesTest {

    public static class Rules {
        /**
         * IDCardValidate returns this exact text for a valid number and some other message
         * otherwise, so equality is the pass test.
         */
        private static final String VALID = "合法的身份证号";

        @Test
        public void idCardsAndAdulthood() throws Exception {
            // AddPassenger lowers a final X before it validates, so both cases must pass.
            for (String id : new String[] {"11010519491231002X", "11010519491231002x", "110105198001010016",
                    "110105491231002"}) {
                // The old 15-digit form passes as well.
                assertEquals(id, VALID, StringUtil.IDCardValidate(id));
            }
            // Each is valid but for one thing: check digit, future birth, month 13, 30 February,
            // area code 99, length 17, a letter in the body.
            for (String id : new String[] {"110105198001010017", "110105209901010020", "110105194913310021",
                    "110105194902300020", "990105194912310023", "11010519800101001", "11010519800101A016"}) {
                assertNotEquals(id, VALID, StringUtil.IDCardValidate(id));
            }
            int year = Calendar.getInstance().get(Calendar.YEAR);
            // Only a birth year is given: someone born 18 calendar years ago counts as adult, 17
            // years ago does not.
            assertTrue(StringUtil.IsAdult(year - 18));
            assertFalse(StringUtil.IsAdult(year - 17));
        }

        @Test
        public void phoneNumbers() {
            assertTrue(StringUtil.isPhone("13800000000"));
            // Second digits 3 and 9 pass while 2 fails, and the length must be exactly 11 digits.
            assertTrue(StringUtil.isPhone("19912345678"));
            for (String phone : new String[] {"12800000000", "1380000000", "138000000001", "1380000000a", ""}) {
                assertFalse(phone, StringUtil.isPhone(phone));
            }
        }

        @Test
        public void dateAndTimeText() {
            assertEquals("20160503", StringUtil.timeFormat("2016-05-03"));
            assertEquals("2016-05-03", StringUtil.timeFormat1("20160503"));
            assertEquals("07:30", TimeUtils.getOKTime("0730"));
            assertEquals("00:00", TimeUtils.getOKTime("0000"));
            assertEquals("07:30", TimeUtils.getOKTime("07:30"));
            // getPreTime adds minutes with carry: 07:30 + 35 = 08:05, and 23:50 + 20 wraps past
            // midnight to 00:10, taking the time with or without a colon.
            assertEquals("08:05", TimeUtils.getPreTime("07:30", "35"));
            assertEquals("00:10", TimeUtils.getPreTime("2350", "20"));
        }

        @Test
        public void calendarMonthsAndPages() throws Exception {
            // January 2016 starts on a Friday: 5 December days lead, 6 February days close the weeks.
            DateInfo payday = day(2016, 1, 15);
            // The grid starts on a Sunday: indexes 0 to 4 hold December, January fills 5 to 35 and
            // February 36 to 41, six weeks of seven; months are stored 1-based.
            List<DateInfo> grid = TimeUtils.initCalendar(TimeUtils.getFormatDate(2016, 1), 1,
                    Collections.singletonList(payday));
            assertEquals(42, grid.size());
            assertEquals("2015-12-27", text(grid.get(0)));
            assertFalse(grid.get(4).isThisMonth());
            assertEquals("2016-1-1", text(grid.get(5)));
            assertTrue(grid.get(5).isThisMonth() && grid.get(35).isThisMonth());
            assertEquals("2016-2-6", text(grid.get(41)));
            assertFalse(grid.get(36).isThisMonth());
            for (DateInfo d : grid) {
                // Only 15 January, the one day in the list passed in, is flagged as a work day.
                assertEquals(text(d), d.getDate() == 15 && d.getMonth() == 1, d.isWork());
            }
            // May 2016 starts on a Sunday and fills five whole weeks.
            assertEquals(35, TimeUtils.initCalendar("2016-05", 5, null).size());

            // Position 500 stands for the given month; each step up or down moves one month and
            // carries the year, so 501 from December 2016 is January 2017 and 499 from January
            // 2017 is December 2016.
            assertEquals(2017, TimeUtils.getTimeByPosition(501, 2016, 12, "year"));
            assertEquals(1, TimeUtils.getTimeByPosition(501, 2016, 12, "month"));
            assertEquals(2016, TimeUtils.getTimeByPosition(499, 2017, 1, "year"));
            assertEquals(12, TimeUtils.getTimeByPosition(499, 2017, 1, "month"));
            assertEquals(6, TimeUtils.getTimeByPosition(500, 2016, 6, "month"));
        }

        @Test
        public void alipayResultParts() {
            String result = "partner=\"2088\"&out_trade_no=\"0819145412-6177\"&subject=\"车票\"&success=\"true\"";
            // The braces around each part are stripped and result keeps its inner text verbatim,
            // quotes and ampersands included.
            PayResult paid = new PayResult("resultStatus={9000};memo={};result={" + result + "}");
            assertEquals("9000", paid.getResultStatus());
            assertEquals(result, paid.getResult());
            PayResult cancelled = new PayResult("resultStatus={6001};memo={用户中途取消};result={}");
            assertEquals("6001", cancelled.getResultStatus());
            // Empty braces give an empty string, not null.
            assertEquals("", cancelled.getResult());
        }

        /**
         * Only year, month and date are set, which is all the work-day match needs.
         */
        private static DateInfo day(int year, int month, int date) {
            DateInfo d = new DateInfo();
            d.setYear(year);
            d.setMonth(month);
            d.setDate(date);
            return d;
        }

        /**
         * No zero padding, so 1 January prints as "2016-1-1".
         */
        private static String text(DateInfo d) {
            return d.getYear() + "-" + d.getMonth() + "-" + d.getDate();
        }
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Cache {
        @Test
        public void commonLinesLastAcrossInstances() throws Exception {
            // A key never stored reads as null, not as an empty array.
            assertNull(ACache.get(RuntimeEnvironment.getApplication()).getAsJSONArray("commonline"));
            ACache.get(RuntimeEnvironment.getApplication())
                    .put("commonline", new JSONArray("[{\"start\":\"广州\",\"end\":\"深圳\"},{\"start\":\"a\",\"end\":\"b\"}]"));
            // A second put under the same key replaces the whole array rather than merging, and
            // each step goes through a new ACache.get call yet sees the stored value.
            ACache.get(RuntimeEnvironment.getApplication())
                    .put("commonline", new JSONArray("[{\"start\":\"广州\",\"end\":\"佛山\"}]"));
            JSONArray read = ACache.get(RuntimeEnvironment.getApplication()).getAsJSONArray("commonline");
            assertEquals("[{\"start\":\"广州\",\"end\":\"佛山\"}]", read.toString());
        }
    }
}
