/*
 * Base RecyclerView view holder: subclasses fill their views in bind, and may set and use the text
 * watcher and edit text fields.
 */
package unnamed;

import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

public abstract class BindableViewHolder extends RecyclerView.ViewHolder {
  public TextWatcher textWatcher;
  public EditText editText;

  public abstract void bind(Object item);

  public BindableViewHolder(View itemView) {
    super(itemView);
  }
}
