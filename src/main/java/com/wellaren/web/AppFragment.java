package com.wellaren.web;

import android.support.v4.app.Fragment;

/**
 * The app's base for its module screens.
 */
public class AppFragment extends Fragment {
}
