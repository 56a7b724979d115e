package cn.melvera.xin.widget;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.melvera.xin.R;

@RunWith(RobolectricTestRunner.class)
public class ArrowPreferenceTest {

    /** The settings rows read their XML attributes by index: title and the hidden line must land. */
    @Test
    public void settingRowsReadTheirAttributesByIndex() {
        View page = LayoutInflater.from(RuntimeEnvironment.getApplication())
                .inflate(R.layout.setting_fragment_layout, null);
        View about = page.findViewById(R.id.item_about);
        assertEquals("功能评价", ((TextView) page.findViewById(R.id.item_feature_evaluate)
                .findViewById(R.id.item_text)).getText().toString());
        assertEquals(View.GONE, about.findViewById(R.id.separate_line).getVisibility());
        assertEquals(View.VISIBLE, about.findViewById(R.id.right_arrow).getVisibility());
        assertEquals(View.VISIBLE, page.findViewById(R.id.item_font_size)
                .findViewById(R.id.separate_line).getVisibility());
    }
}
