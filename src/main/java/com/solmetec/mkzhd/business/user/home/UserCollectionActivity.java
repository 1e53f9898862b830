/*
 * Hosts a favourites fragment for one user under a toolbar title. newIntent stores the user id as
 * an extra, and onCreate reads it back and hands it to UserCollectionFragment. The fragment is
 * added only on first creation, not when the activity is recreated from saved state.
 */
package com.solmetec.mkzhd.business.user.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solmetec.library.base.activity.BaseToolBarActivity;
import com.solmetec.mkzhd.R;

/**
 * A user's whole favourites list, opened from "more" beside the first favourites on their home
 * page.
 */
public class UserCollectionActivity extends BaseToolBarActivity {

    /**
     * The "uid" key must match the one read in onCreate. If the extra is missing, getStringExtra
     * gives null, and the fragment gets that null.
     */
    public static Intent newIntent(Context context, String uid) {
        Intent intent = new Intent(context, UserCollectionActivity.class);
        intent.putExtra("uid", uid);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkz_activity_content);
        setTitle(R.string.mkz_user_collection_title);
        // After recreation the fragment manager restores the earlier fragment. Adding another here
        // would stack a duplicate over it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.content, UserCollectionFragment.newInstance(getIntent().getStringExtra("uid")))
                    .commit();
        }
    }
}
