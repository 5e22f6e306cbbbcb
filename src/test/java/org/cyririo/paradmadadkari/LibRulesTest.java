/*
 * Checks the Lib helpers: separateAmount puts a comma after every three digits counted from the
 * right and leaves an already separated string unchanged, while persianNumber and englishNumber
 * swap digits between ASCII and Persian forms and pass other characters through.
 */
package org.cyririo.paradmadadkari;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import org.cyririo.paradmadadkari.Lib.Lib;

/** Amounts and digits as the screens show them and as the server is sent them. */
public class LibRulesTest {

    @Test
    public void separatesAmountsByThousands() {
        assertEquals("1,234,567", Lib.separateAmount("1234567"));
        assertEquals("1,000", Lib.separateAmount("1000"));
        assertEquals("100,000", Lib.separateAmount("100000"));
        assertEquals("999", Lib.separateAmount("999"));
        assertEquals("1,234,567", Lib.separateAmount("1,234,567"));
    }

    @Test
    public void convertsDigitsBothWays() {
        assertEquals("\u06f0\u06f9\u06f1\u06f2,\u06f3", Lib.persianNumber("0912,3"));
        // Besides digits, persianNumber also maps this one separator character, while the ASCII
        // comma in the line above passes unchanged.
        assertEquals("\u060c", Lib.persianNumber("\u066b"));
        assertEquals("", Lib.persianNumber(""));
        assertEquals("09123456789", Lib.englishNumber(Lib.persianNumber("09123456789")));
        assertEquals("a1,2", Lib.englishNumber("a\u06f1,\u06f2"));
    }
}
