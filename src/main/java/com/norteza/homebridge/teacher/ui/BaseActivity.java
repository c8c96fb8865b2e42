/*
 * Empty subclass so that the ui screens can extend the teacher package's BaseActivity.
 */
package com.norteza.homebridge.teacher.ui;

public class BaseActivity extends com.norteza.homebridge.teacher.BaseActivity {
}
