/*
 * Callback that passes the clicked item's position to its listener.
 */
package alvirix.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}
