/*
 * Declares an empty activity that takes all its behaviour from BaseActivity.
 */
package com.bradeno.app.simonmalls;

public class SectionListViewActivity extends BaseActivity {}
