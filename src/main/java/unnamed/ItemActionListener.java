package unnamed;

/**
 * Told of taps in a favourite group's list (ChannelListAdapter); the group editor
 * (FavoriteGroupEditView) implements it. Rows are numbered as the list shows them: row 0 is the
 * group's header, row n (from 1) its channel n.
 */
public interface ItemActionListener {
    /** A row was tapped: the header opens or closes the group, a channel row ticks or unticks it. */
    void onChildClicked(int group, int child);

    /** The header's edit button: rename the group. */
    void showRenameDialog(int groupIndex);

    /** The header's tick: tick or untick every channel of the group. */
    void toggleGroupSelection(int groupIdx);

    /** A channel row's check box. */
    void onChildToggled(int groupIdx, int childIdx);
}
