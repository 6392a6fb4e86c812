package com.quarevex;

import android.support.v4.app.Fragment;

/**
 * Base of the page fragments.
 */
public class MaBaseFragment extends Fragment {

    /**
     * 注册handler: a page that takes net replies registers its handler again when it shows.
     * Pages without net replies keep this one, which registers nothing.
     */
    public void registerHandler() {
    }
}
