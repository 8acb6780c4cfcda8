/*
 * Text-selection action mode that shows a custom menu and, for its one handled item, builds a
 * share string from the selected text and the story, posts it as a ShareTextEvent on the default
 * EventBus and closes the mode.
 */
package cir.ca.views;

import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import cir.ca.R;
import cir.ca.events.ShareTextEvent;
import cir.ca.models.StoryLine;

import de.greenrobot.event.EventBus;

public class CustomTextCallback implements ActionMode.Callback {
	private TextView mTextView;
	private StoryLine story;

	public CustomTextCallback(TextView textView, StoryLine mStory) {
		mTextView = textView;
		story = mStory;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		mode.getMenuInflater().inflate(R.menu.cab_custom, menu);
		return true;
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Returning false tells the framework the menu was not changed here.
		return false;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {  
		case R.id.menu_delete:
			int min = 0;
			int max = mTextView.getText().length();
			// Without focus the whole text is shared.
			if (mTextView.isFocused()) {
				final int selStart = mTextView.getSelectionStart();
				final int selEnd = mTextView.getSelectionEnd();

				// Selection ends can come in either order and are -1 with no selection; ordering
				// and clamping keeps subSequence in range.
				min = Math.max(0, Math.min(selStart, selEnd));
				max = Math.max(0, Math.max(selStart, selEnd));
			}
			// Share the selected text together with the story's headline and link
			final CharSequence selectedText = mTextView.getText().subSequence(min, max);
			// Joins the selection, a dash, the story's headline and a link built from its
			// short_uri.
			String textToShare = selectedText + " - "+story.headline+" http://news.example/s/"+story.short_uri;
			EventBus.getDefault().post(new ShareTextEvent(textToShare));
			// Finish and close the ActionMode
			mode.finish();
			break;   
		default:
			// Other items report not handled.
			result = false;
			break;   
		}
		return result;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
	}

}
