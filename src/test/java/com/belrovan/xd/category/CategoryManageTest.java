/*
 * Exercises the category management screen end to end: listing by type, adding from two entry
 * points, opening a category's bills, renaming and deleting after confirmation. The
 * BelrovanCategoryManager singleton is reset before the test, so the counts start from the default
 * categories: 8 on the list as it opens and 4 once the income radio is chosen. Each name dialog is
 * answered by confirmWithName, which types into the dialog's first EditText and presses the
 * positive button, and row lays out the list so a given adapter position has a view.
 */
package com.belrovan.xd.category;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.belrovan.xd.manager.BelrovanCategoryManager;
import com.belrovan.xd.manager.ManagerTestSupport;
import com.belrovan.xd.model.entity.BelrovanCategory;
import com.belrovan.xd.view.activity.BelrovanCategoryBillsActivity;
import com.belrovan.xd.view.activity.BelrovanCategoryManageActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import uni.dcloud.io.uniplugin_module.R;

@RunWith(RobolectricTestRunner.class)
public class CategoryManageTest {

    @Before
    public void setUp() throws Exception {
        ManagerTestSupport.resetSingletons(BelrovanCategoryManager.class);
    }

    @Test
    public void categoriesAreListedByTypeAddedRenamedAndDeleted() {
        BelrovanCategoryManageActivity activity = Robolectric.buildActivity(BelrovanCategoryManageActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.rv_categories);
        assertEquals(8, list.getAdapter().getItemCount());
        activity.findViewById(R.id.rb_income).performClick();
        assertEquals(4, list.getAdapter().getItemCount());

        // The add button adds an income category while the income type is shown.
        activity.findViewById(R.id.btn_add_category).performClick();
        confirmWithName("红包");
        assertEquals(5, list.getAdapter().getItemCount());
        BelrovanCategoryManager manager = BelrovanCategoryManager.getInstance(activity);
        BelrovanCategory added = manager.getCategoryByName("红包");
        // Type 1 is the income type the screen was showing when the add was confirmed.
        assertEquals(1, added.getType());

        // The toolbar's add item opens the same dialog.
        Toolbar toolbar = activity.findViewById(R.id.toolbar);
        toolbar.getMenu().performIdentifierAction(R.id.action_add, 0);
        // The income type is still shown, so the second category also lands in this list, making
        // 6.
        confirmWithName("理财");
        assertEquals(6, list.getAdapter().getItemCount());

        // A row opens the bills of its category.
        View row = row(list, 4);
        // Position 4 holds the first added category, placed after the 4 defaults.
        assertEquals("红包", ((TextView) row.findViewById(R.id.tv_category_name)).getText().toString());
        row.performClick();
        Intent bills = Shadows.shadowOf(activity).getNextStartedActivity();
        assertEquals(BelrovanCategoryBillsActivity.class.getName(), bills.getComponent().getClassName());
        // The bills screen receives the category's id under the categoryId extra.
        assertEquals(added.getId(), bills.getStringExtra("categoryId"));

        // Rename through the row's edit button.
        row.findViewById(R.id.btn_edit).performClick();
        confirmWithName("压岁钱");
        assertEquals("压岁钱", manager.getCategoryById(added.getId()).getName());
        // The row is fetched again after a fresh layout so the assertion reads the rebound view.
        assertEquals("压岁钱", ((TextView) row(list, 4).findViewById(R.id.tv_category_name)).getText().toString());

        // Delete asks first.
        row(list, 4).findViewById(R.id.btn_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(manager.getCategoryById(added.getId()));
        // After the confirmed delete the list drops from 6 to 5, and the manager no longer finds
        // the category by id or among the income categories.
        assertEquals(5, list.getAdapter().getItemCount());
        assertFalse(manager.getIncomeCategories().contains(added));
    }

    private static void confirmWithName(String name) {
        // The name dialog is taken as the latest one shown; its input is found by searching the
        // view tree rather than by id.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText input = findEditText(dialog.getWindow().getDecorView());
        input.setText(name);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Depth-first search in child order; returns the first EditText found, or null when the tree
     * has none.
     */
    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View row(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        // A fixed 1080 x 1920 layout makes the RecyclerView bind rows, so a view holder exists at
        // the asked position.
        list.layout(0, 0, 1080, 1920);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }
}
