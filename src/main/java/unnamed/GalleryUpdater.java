package unnamed;

/** The viewer whose page shows a picture the editor saved over: it takes the picture's new path (PlaybackView). */
public interface GalleryUpdater {
	void setItemPath(String path);
}
