package com.telrolia.jsyIM.activity;

/**
 * The app's main screen, opened once an organisation is entered. Its tabs are not part of this
 * module.
 */
public class FragmentTabs extends BaseActivity {
}
