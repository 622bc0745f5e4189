/*
 * Checks the Bluetooth reader name pattern from resources and the rules every MachineNameType
 * value keeps: a two-character name, a non-zero type, and a type shared by exactly the five busy
 * kinds.
 */
package com.evvolin.kiosoft2.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.evvolin.kiosoft2.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MachineNameTypeTest {

    @Test
    public void readerNamesMatchAndResolveByPrefix() {
        String matches = RuntimeEnvironment.getApplication().getString(R.string.bt_name_matches);
        // The pattern accepts 18-character names such as these, beginning with LO or CS.
        assertTrue("LO1234567000001101".matches(matches));
        assertTrue("CSXXXXXXX000001XXX".matches(matches));
        // Seventeen characters fail, and so does "L0" written with a zero in place of the letter
        // O.
        assertFalse("LO123456700000110".matches(matches));
        assertFalse("L01234567000001101".matches(matches));
        // a startable machine never shares the busy type, and the busy names all share it
        for (MachineNameType t : MachineNameType.values()) {
            assertEquals(2, t.getName().length());
            // The five kinds counted as busy (SC, SD, WS, CS, CE) must share CS's type, and no
            // other kind may have it.
            boolean busy = t == MachineNameType.MACHINE_SC || t == MachineNameType.MACHINE_SD
                    || t == MachineNameType.MACHINE_WS || t == MachineNameType.MACHINE_CS || t == MachineNameType.MACHINE_CE;
            assertEquals(busy, t.getType() == MachineNameType.MACHINE_CS.getType());
            assertNotEquals(0, t.getType());
        }
    }
}
