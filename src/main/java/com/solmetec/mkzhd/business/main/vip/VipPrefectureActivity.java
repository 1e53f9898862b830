/*
 * Hosts VipPrefectureFragment in the content container and wires the header's back and search
 * buttons. The back button and the hardware back key both start MainActivity, and the search
 * button opens SearchActivity.
 */
package com.solmetec.mkzhd.business.main.vip;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;

import com.solmetec.library.base.activity.BaseRxActivity;
import com.solmetec.mkzhd.MainActivity;
import com.solmetec.mkzhd.R;
import com.solmetec.mkzhd.business.main.search.SearchActivity;

public class VipPrefectureActivity extends BaseRxActivity implements View.OnClickListener{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mkz_activity_vip_prefecture);
        getSupportFragmentManager().beginTransaction().replace(R.id.content, new VipPrefectureFragment()).commit();
        findViewById(R.id.white_back).setOnClickListener(this);
        findViewById(R.id.search).setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.white_back:
                startActivity(new Intent(this,MainActivity.class));
                break;
            case R.id.search:
                startActivity(SearchActivity.newIntent(this));
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        System.out.println("按下了back键   onBackPressed()");
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // For the back key, MainActivity is started and false is returned without passing the
        // event to the superclass. Every other key keeps the default handling.
        if (keyCode == event.KEYCODE_BACK){//表示按返回键
            startActivity(new Intent(this,MainActivity.class));
            return false;
        }else{
            return super.onKeyDown(keyCode, event);
        }
    }
}
