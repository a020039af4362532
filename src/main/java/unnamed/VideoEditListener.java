package unnamed;

/** Told when the clip editor (VideoClipEditor) closes, and whether it saved a clip. */
public interface VideoEditListener {
    void onEditFinished(boolean saved);
}
