package unnamed;

import android.view.View;

/**
 * What a row of the messages list (PushMessageAdapter) asks of its page: type is the action
 * (ACTION_DELETE: its delete button), index the row and messageID its message's id.
 */
public interface PushMessageActions {
    int ACTION_DELETE = 0x103;

    void onActionSelected(View v, int index, int type, String messageID);
}
