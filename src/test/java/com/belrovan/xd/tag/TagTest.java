/*
 * Checks that a tag typed on the tag screen is trimmed, added to the list, hides the empty-state
 * text and is stored in the tag manager, and that a freshly built tag screen lists it again. The
 * tag manager singleton is the state shared between the screens and the direct manager check, so
 * it is reset before each test.
 */
package com.belrovan.xd.tag;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.belrovan.xd.manager.ManagerTestSupport;
import com.belrovan.xd.utils.BelrovanTagManager;
import com.belrovan.xd.view.activity.BelrovanTagActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;

import uni.dcloud.io.uniplugin_module.R;

@RunWith(RobolectricTestRunner.class)
public class TagTest {

    @Before
    public void setUp() throws Exception {
        // Runs before each test. The empty-state check below expects no tags at start, so it must
        // not see tags added earlier in the same process.
        ManagerTestSupport.resetSingletons(BelrovanTagManager.class);
    }

    @Test
    public void customTagIsAddedAndListed() {
        // setup() takes the activity through create, start and resume, so its views and list
        // adapter exist before they are queried.
        BelrovanTagActivity activity = Robolectric.buildActivity(BelrovanTagActivity.class).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.tv_empty).getVisibility());

        ((EditText) activity.findViewById(R.id.et_new_tag)).setText(" 出差 ");
        activity.findViewById(R.id.btn_add).performClick();

        ListView list = activity.findViewById(R.id.lv_tags);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("出差", list.getAdapter().getItem(0));
        assertEquals(View.GONE, activity.findViewById(R.id.tv_empty).getVisibility());
        // The tag must reach the manager as well as the adapter, and exactly once, since the whole
        // list is compared with a one-element list.
        assertEquals(Collections.singletonList("出差"),
                BelrovanTagManager.getInstance(RuntimeEnvironment.getApplication()).getAllCustomTags());

        // A new visit lists the stored tag.
        BelrovanTagActivity again = Robolectric.buildActivity(BelrovanTagActivity.class).setup().get();
        // This is a second activity instance, so its one item can only come from what the manager
        // kept, not from the first screen's adapter.
        assertEquals(1, ((ListView) again.findViewById(R.id.lv_tags)).getAdapter().getCount());
    }
}
