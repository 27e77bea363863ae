/*
 * Shows one centred TextView per emoji code, with the text produced by EmojiTool, and writes the
 * tapped emoji into the given EditText. The click listener is attached once, when the holder is
 * created. At tap time it reads the holder's current adapter position, so a recycled row inserts
 * the emoji it shows now rather than the one it was created for. The emoji replaces the selected
 * range, or goes in at the cursor when nothing is selected.
 */
package garvavik.im.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import garvavik.im.utils.EmojiTool;

import alvirix.tools.DensityTools;

import java.util.List;

/**
 * Emoji grid; a tap puts the emoji into the EditText in place of its selection.
 */
public class EmojiAdapter extends RecyclerView.Adapter<EmojiAdapter.EmojiHolder> {
    private final Context context;
    /**
     * Held by reference and read on every bind and count, so the list must not change without the
     * adapter being notified.
     */
    private final List<Integer> codes;
    private final EditText editText;

    public EmojiAdapter(Context context, List<Integer> codes, EditText editText) {
        this.context = context;
        this.codes = codes;
        this.editText = editText;
    }

    @Override
    public EmojiHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TextView view = new TextView(context);
        view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                DensityTools.dipToPixel(44, context)));
        view.setGravity(Gravity.CENTER);
        view.setTextSize(24);
        final EmojiHolder holder = new EmojiHolder(view);
        view.setOnClickListener(v -> {
            // NO_POSITION comes back while the row is being removed or the data has changed since
            // the last layout; such taps are ignored.
            int position = holder.getAdapterPosition();
            if (position != RecyclerView.NO_POSITION) insert(EmojiTool.getEmojiString(codes.get(position)));
        });
        return holder;
    }

    private void insert(String emoji) {
        Editable text = editText.getText();
        // A selection index is -1 when the field has no selection; clamping it to 0 inserts at the
        // start then. A backwards selection such as start 3, end 1 is put in order by min and max,
        // so characters 1 to 3 are replaced.
        int start = Math.max(editText.getSelectionStart(), 0), end = Math.max(editText.getSelectionEnd(), 0);
        text.replace(Math.min(start, end), Math.max(start, end), emoji);
    }

    @Override
    public void onBindViewHolder(EmojiHolder holder, int position) {
        ((TextView) holder.itemView).setText(EmojiTool.getEmojiString(codes.get(position)));
    }

    @Override
    public int getItemCount() {
        return codes.size();
    }

    static class EmojiHolder extends RecyclerView.ViewHolder {
        EmojiHolder(TextView itemView) {
            super(itemView);
        }
    }
}
