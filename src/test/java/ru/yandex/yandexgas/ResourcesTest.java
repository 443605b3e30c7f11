/*
 * Walks the generated R class by reflection and checks that each id the packaged resources know
 * resolves back to the same type and name. Ids they do not know are skipped, and a minimum count
 * keeps an empty scan from passing.
 */
package ru.yandex.yandexgas;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.Resources;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResourcesTest {

    /** Issue 2: every id of R.java that the app ships names the same resource (type and name). */
    @Test
    public void shippedIdsMatchR() throws Exception {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        int shipped = 0;
        for (Class<?> type : R.class.getClasses()) {
            for (Field field : type.getFields()) {
                // Non-int fields are arrays, and styleable ints are indexes into those arrays, not
                // ids.
                if (field.getType() != int.class || type == R.styleable.class) {
                    continue;
                }
                int id = field.getInt(null);
                try {
                    res.getResourceName(id);
                } catch (Resources.NotFoundException e) {
                    continue;
                }
                assertEquals(type.getSimpleName() + "/" + field.getName(),
                        res.getResourceTypeName(id) + "/" + res.getResourceEntryName(id).replace('.', '_'));
                shipped++;
            }
        }
        assertTrue("shipped " + shipped, shipped > 200);
    }
}
