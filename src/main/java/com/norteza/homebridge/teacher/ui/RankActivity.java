/*
 * Shows the rankactivity layout, with nothing beyond what BaseActivity already does.
 */
package com.norteza.homebridge.teacher.ui;

import android.os.Bundle;

import com.norteza.homebridge.teacher.R;

public class RankActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rankactivity);
    }


}
