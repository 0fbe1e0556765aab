/*
 * Pairs a VideoPlayer with the ViewGroup that contains it, both set by the constructor.
 */
package app.ui.player;

import android.view.ViewGroup;

import pridelin.android.player.view.VideoPlayer;

public class PlayerHolder {
    public VideoPlayer playerView;
    public ViewGroup container;

    public PlayerHolder(ViewGroup container, VideoPlayer player){
        this.container = container;
        this.playerView = player;
    }
}
