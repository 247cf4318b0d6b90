/*
 * Lets a view receive a drag distance and react to it, as AlbumScrollRelativeLayout does.
 */
package com.ixdetro.cartoon.view.album;

public interface Scrollable {
    void onScroll(float delta);
}
