/*
 * Tests three helpers: FileModifiedTimeComparator ordering Drive files by modified time, the bit
 * flags in ObbInstallFlags, and muvluvaUtil's device model checks, which run against the model
 * that Robolectric's ShadowBuild sets.
 */
package jp.jalretra.muvluva;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.api.client.util.DateTime;
import com.google.api.services.drive.model.File;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

/** Job 15: the helpers that work as they are. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    private static File file(String name, Long modified) {
        File f = new File().setName(name);
        // A null modified time gives a file with no modified time at all, which is the undated
        // case.
        return modified == null ? f : f.setModifiedTime(new DateTime(modified));
    }

    @Test
    public void filesSortNewestFirstAndUndatedOnesTakeTheFixedDefault() {
        List<File> files = new ArrayList<>(List.of(
                file("old", 1_000_000_000_000L), file("undated", null), file("new", 1_700_000_000_000L), file("ancient", 1000L)));
        files.sort(new FileModifiedTimeComparator());
        List<String> names = new ArrayList<>();
        for (File f : files) {
            names.add(f.getName());
        }
        // Newest first. The undated file sorts between 1_000_000_000_000 and 1000, and the next
        // line shows that it compares equal to a file dated 1576800000.
        assertEquals(List.of("new", "old", "undated", "ancient"), names);
        assertEquals(0, new FileModifiedTimeComparator().compare(file("a", null), file("b", 1576800000L)));
    }

    @Test
    public void obbFlagsCheckOnlyBitZero() {
        ObbInstallFlags.initFlags();
        // Setting bit 1 alone leaves checkFlags false; setting bit 0 makes it true, and initFlags
        // clears it again.
        ObbInstallFlags.setFlag(1);
        assertFalse(ObbInstallFlags.checkFlags());
        ObbInstallFlags.setFlag(0);
        assertTrue(ObbInstallFlags.checkFlags());
        ObbInstallFlags.initFlags();
        assertFalse(ObbInstallFlags.checkFlags());
    }

    @Test
    public void modelPrefixLongerThanTheModelIsFalseNotAThrow() {
        ShadowBuild.setModel("Pixel");
        assertTrue(muvluvaUtil.isModelNameStartWith("Pix"));
        // A prefix longer than "Pixel" must give false rather than an index error.
        assertFalse(muvluvaUtil.isModelNameStartWith("Pixel 9 Pro"));
        assertTrue(muvluvaUtil.isModelNameEquals("Pixel"));
    }
}
