/*
 * Receives the category list from CategoryManager, whether cached or freshly loaded.
 */
package com.soldaren.wallpaper.category;

import java.util.ArrayList;

public interface ListCallback {
    public void onListLoaded(ArrayList list);
}
