/*
 * Checks IDValidateUtil's acceptance of 18- and 15-character identity numbers and the conversion
 * between the two forms.
 */
package com.selvelix.tfun;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selvelix.nbd.util.IDValidateUtil;

import org.junit.Test;

public class IDValidateUtilTest {

    @Test
    public void acceptsOnlyWellFormedNumbers() {
        // Check digit worked: weights 7,9,10,5,8,4,2,1,6,3,7,9,10,5,8,4,2 on the first 17 digits
        // sum to 167, 167 mod 11 = 2, and remainder 2 maps to X, in either case.
        assertTrue(IDValidateUtil.isIdcard("11010519491231002X", 2017));
        assertTrue(IDValidateUtil.isIdcard("11010519491231002x", 2017));
        // check digit
        assertFalse(IDValidateUtil.isIdcard("110105194912310021", 2017));
        // region 10 is not listed
        assertFalse(IDValidateUtil.isIdcard("100105194912310028", 2017));
        // 31 February, and a birth year before 1900
        assertFalse(IDValidateUtil.isIdcard("110105194902310026", 2017));
        assertFalse(IDValidateUtil.isIdcard("110105189912310023", 2017));
        // X only as the last character; lengths other than 15 and 18
        assertFalse(IDValidateUtil.isIdcard("1101051949X231002X", 2017));
        assertFalse(IDValidateUtil.isIdcard("1101051949123100", 2017));
        // 15 digits: 19xx birth date, no check digit
        assertTrue(IDValidateUtil.isIdcard("110105491231002", 2017));
        // The short form is date-checked too: 1949-02-31 fails.
        assertFalse(IDValidateUtil.isIdcard("110105490231002", 2017));
        // Widening inserts 19 after the six region digits and appends the computed check digit;
        // idCardTo15 removes both.
        assertEquals("11010519491231002X", IDValidateUtil.idCardConvert("110105491231002"));
        assertEquals("110105491231002", IDValidateUtil.idCardTo15("11010519491231002X"));
    }
}
