/*
 * Hosts the Information fragment as the sole content of a screen whose up arrow closes it.
 * onCreate swaps the fragment into content_frame, tagged with its class's canonical name, and the
 * home item handler finishes the activity.
 */
package com.zalravo.wherelive.preference;

import android.os.Bundle;
import android.view.MenuItem;

import com.zalravo.wherelive.R;
import com.zalravo.wherelive.common.YWMLog;
import com.zalravo.wherelive.support.BaseFragmentActivity;

public class InfoActivity extends BaseFragmentActivity {

	private final YWMLog logger = new YWMLog(InfoActivity.class);

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        setContentView(R.layout.main_content);

		Information newFragment = new Information();
        getSupportFragmentManager().beginTransaction()
        .replace(R.id.content_frame, newFragment, Information.class.getCanonicalName())
        .commit();

		setSupportProgressBarIndeterminateVisibility(false);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

	}

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
                // The up arrow finishes this activity rather than navigating to a parent, so the
                // user returns to the screen that started it.
                finish();
                return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
