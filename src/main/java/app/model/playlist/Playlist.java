/*
 * Named track list with a source; selectTrack sets the current track only for an index inside the
 * list.
 */
package app.model.playlist;

import java.util.ArrayList;

public class Playlist{
    public String name;
    public String source;

    public ArrayList<Track> tracks;

    public Track currentTrack;

    public void selectTrack(int index){
        if(index<0||index>=tracks.size()) return;
        currentTrack=tracks.get(index);
    }

    public Playlist(){
    }
}
