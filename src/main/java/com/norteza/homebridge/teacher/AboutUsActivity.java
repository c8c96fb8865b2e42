/*
 * Shows a static about screen with three paragraphs of text, a customer-service QQ dialog and a
 * phone-call shortcut. onCreate inflates the layout, fills the three text views from the
 * constants, and then attaches one click listener to each of the two contact views.
 */
package com.norteza.homebridge.teacher;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class AboutUsActivity extends BaseActivity
{
    /**
     * The leading spaces in each constant give the paragraph its first-line indent once it is set
     * into the TextView.
     */
    public static final String txt1="        家园桥是国内领先的幼教互动云平台，致力于提升幼儿园信息化水平，为幼儿园和家长搭建沟通互动的新桥梁。";
    public static final String txt2="        一部手机管理一个幼儿园，联系家长和幼儿园两端，这是提升幼儿教育信息化水平的必然趋势，也是家园共育的全新方式。";
    public static final String txt3="        家园桥正是在这样的背景下应运而生，它不仅仅是一款让家长了解孩子在幼儿园生活的软件，更是一个能使家长与幼儿园彼此信任、家长与孩子心灵贴近的沟通成长平台";

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        TextView tv1 = (TextView) findViewById(R.id.txt1);
        TextView tv2 = (TextView) findViewById(R.id.txt2);
        TextView tv3 = (TextView) findViewById(R.id.txt3);
        tv1.setText(txt1);
        tv2.setText(txt2);
        tv3.setText(txt3);

        findViewById(R.id.qq).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The dialog is built from the clicked view's context, and its only button just
                // dismisses it.
                AlertDialog.Builder builder= new AlertDialog.Builder(v.getContext());
                builder.setMessage("100000001");
                builder.setTitle("客服QQ");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
            }
        });

        findViewById(R.id.phone).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // ACTION_CALL places the call directly instead of opening the dialer, which
                // Android allows only when the app holds the CALL_PHONE permission.
                Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:000-0000000"));
                startActivity(intent);
            }
        });
    }
}
