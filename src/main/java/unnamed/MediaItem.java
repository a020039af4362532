package unnamed;

/** A page of the file viewer (PlaybackView): the file, its title, and its group and place in the file list. */
public class MediaItem {
    public String path;
    public String title;
    public int x;
    public int y;
}
