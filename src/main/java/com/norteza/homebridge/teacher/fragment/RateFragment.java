/*
 * A small panel shows the rank score and the in-school figure from the app's HeadRank, and a tap
 * anywhere on it opens RankActivity. The values are read again on every resume, so they reflect
 * changes made while another screen was in front.
 */
package com.norteza.homebridge.teacher.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norteza.homebridge.teacher.R;
import com.norteza.homebridge.teacher.bean.HeadRank;
import com.norteza.homebridge.teacher.ui.RankActivity;

public class RateFragment extends BaseFragment {

    private TextView rate_score;
    private TextView rate_num;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_rate, null);
        rate_score = (TextView) view.findViewById(R.id.rate_score);
        rate_num = (TextView) view.findViewById(R.id.rate_num);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), RankActivity.class));
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        HeadRank rank = ac.getHeadRank();
        initValue(rank);
    }

    private void initValue(HeadRank rank) {
        // Appending "" makes the argument a String, so setText shows the number itself rather than
        // treating an int as a string resource id.
        rate_score.setText(rank.getPoints() + "");
        rate_num.setText(rank.getInschool() + "");
    }
}
