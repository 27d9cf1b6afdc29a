/*
 * Opens MainActivity through AppHost, switches to the appraiser list, and checks that the banner,
 * a card and a card's order button each open their screen with the right extras, using host.opened
 * to catch the launched activity. Screens are compared by simple class name. A second case stops
 * the server, starts a refresh, then destroys the activity before the failing answer arrives; it
 * passes if settling afterwards raises nothing.
 */
package com.velbevan.pinshe.fragments;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.velbevan.pinshe.AppHost;
import com.velbevan.pinshe.R;
import com.velbevan.pinshe.activity.MainActivity;
import com.velbevan.pinshe.bean.AppraiserOrderData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The appraiser list (page 1 of the appraisal tab): banner, cards and their order button. */
@RunWith(RobolectricTestRunner.class)
public class AppraiserFragmentTest {
    @Rule
    public final AppHost host = new AppHost();

    @Test
    public void bannerCardAndButtonOpenTheirScreens() throws Exception {
        MainActivity main = host.main(null);
        host.settle(1000);
        host.tap("鉴定师");
        RecyclerView list = main.findViewById(R.id.show_data_view);
        // Four items, with the banner at adapter position 0.
        assertEquals(4, list.getAdapter().getItemCount());
        View banner = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals("ApplyAppraiserActivity", host.opened(banner::performClick).getClass().getSimpleName());

        Activity detail = host.opened(() -> host.tap("陈专家"));
        assertEquals("AppraiserDetailActivity", detail.getClass().getSimpleName());
        // The tapped card passes its appraiser id, and its price as a double extra.
        assertEquals("ap3", detail.getIntent().getStringExtra("appraiserId"));
        assertEquals(88.0, detail.getIntent().getDoubleExtra("price", 0), 0);

        // The button is found by scanning the attached rows for the matching tv_name; if none
        // matches, button stays null and the method reference below throws a NullPointerException.
        View button = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tv_name);
            if (name != null && "王老师".contentEquals(name.getText())) {
                button = list.getChildAt(i).findViewById(R.id.tv_jianding);
            }
        }
        Activity categories = host.opened(button::performClick);
        assertEquals("ProductCategoryAppraiserActivity", categories.getClass().getSimpleName());
        // The order button passes one serializable AppraiserOrderData with the card's id, name and
        // fee.
        AppraiserOrderData data = (AppraiserOrderData) categories.getIntent().getSerializableExtra("appraiserData");
        assertEquals("ap2", data.appraiserId);
        assertEquals("王老师", data.appraiserName);
        assertEquals(66.0, data.appraiserFee, 0);
    }

    @Test
    public void aFailedLoadThatAnswersAfterTheUserHasLeftIsDropped() {
        MainActivity main = host.main(null);
        host.tap("鉴定师");
        AppraiserFragment page = null;
        // The list page is a child fragment of a fragment in MainActivity's manager, so both
        // levels are searched.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            for (Fragment child : f.getChildFragmentManager().getFragments()) {
                if (child instanceof AppraiserFragment) {
                    page = (AppraiserFragment) child;
                }
            }
        }
        // With the server stopped, the refresh below can only fail.
        host.server.stop();
        page.onRefresh();
        // Destroying the activity before settling makes the failure arrive after the user has
        // left; the test has no assert and fails only if that late answer throws.
        host.stack.remove(0).pause().stop().destroy();
        host.settle(500);
    }
}
