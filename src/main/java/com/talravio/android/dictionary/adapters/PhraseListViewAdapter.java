/*
 * Shows phrasebook items as rows pairing English text with its French counterpart, each with a
 * flag and a TTS button per side. Rows are recycled through a PhraseListItem holder kept in the
 * row's tag, and every bind rewires the row's click listener and the TTS requests for the item now
 * shown.
 */
package com.talravio.android.dictionary.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.TextView;

import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.util.DrawableUtil;
import com.talravio.android.dictionary.util.tts.ITextToSpeechDriver;
import com.talravio.android.dictionary.util.tts.TextToSpeechRequest;
import com.talravio.dictionary.model.database.PhrasebookItem;

import java.util.List;

public class PhraseListViewAdapter extends ArrayAdapter<PhrasebookItem> {
	private final Context context;
	private List<PhrasebookItem> phrasesArrayList;
	private OnPhraseListClickListener onPhraseListClickListener;
	
	public PhraseListViewAdapter(Context context,
			List<PhrasebookItem> phrasesArrayList) {

		super(context, R.layout.phrasebook_category_row, phrasesArrayList);
		this.context = context;
		// The same list is given to the ArrayAdapter, so getPhrasebookItem(i) and getItem(i)
		// return the same element.
		this.phrasesArrayList = phrasesArrayList;
	}

	public PhrasebookItem getPhrasebookItem(int i) {
		return this.phrasesArrayList.get(i);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		View rowView = convertView;
		final PhrasebookItem phrasebookItem = this.phrasesArrayList.get(position);
		// reuse views
		final PhraseListItem phraseListItem;
		// Only fresh rows run the findViewById lookups; recycled rows reuse the holder stored in
		// their tag.
		if (rowView == null) {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			rowView = inflater.inflate(R.layout.phrasebook_category_row, parent, false);

			// configure view holder
			phraseListItem = new PhraseListItem();
			phraseListItem.srcFlagImage = (ImageButton) rowView.findViewById(R.id.src_flag);
			phraseListItem.dstFlagImage = (ImageButton) rowView.findViewById(R.id.dst_flag);
			phraseListItem.srcTextView = (TextView) rowView.findViewById(R.id.src_text);
			phraseListItem.dstTextView = (TextView) rowView.findViewById(R.id.dst_text);
			phraseListItem.srcTtsButton = (ImageButton) rowView.findViewById(R.id.src_tts_button);
			phraseListItem.dstTtsButton = (ImageButton) rowView.findViewById(R.id.dst_tts_button);
			rowView.setTag(phraseListItem);
		} else {
			phraseListItem = (PhraseListItem) rowView.getTag();
		}

		
		// Set again on every bind so a recycled row reports the item it now shows; the listener
		// field is read at click time, so it may be set after rows exist.
		rowView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (onPhraseListClickListener != null) {
					onPhraseListClickListener.onRowClick(phrasebookItem);
				}
			}
		});
		// Languages are fixed here: source "en" and target "fr" whatever the item holds.
		phraseListItem.srcFlagImage
				.setImageDrawable(DrawableUtil.getCountryFlag(context, "en"));
		phraseListItem.dstFlagImage
				.setImageDrawable(DrawableUtil.getCountryFlag(context, "fr"));
		TextToSpeechRequest srcTtsRequest = new TextToSpeechRequest("en", phrasebookItem.getEn());
		srcTtsRequest.setMethod(ITextToSpeechDriver.Method.LOCAL);

		
		TextToSpeechRequest dstTtsRequest = new TextToSpeechRequest("fr", phrasebookItem.getXx());
		dstTtsRequest.setMethod(ITextToSpeechDriver.Method.LOCAL);

		// Each button's tag carries a LOCAL TTS request for its side's text; this adapter sets no
		// click handler on the buttons.
		phraseListItem.srcTtsButton.setTag(srcTtsRequest);
		phraseListItem.dstTtsButton.setTag(dstTtsRequest);

		phraseListItem.srcTextView.setText(phrasebookItem.getEn());
		phraseListItem.dstTextView.setText(phrasebookItem.getXx());

		return rowView;
	}
	
	public void setOnPhraseListClickListener(OnPhraseListClickListener onPhraseListClickListener) {
		this.onPhraseListClickListener = onPhraseListClickListener;
	}
	
	public interface OnPhraseListClickListener {
		public void onRowClick(PhrasebookItem phrasebookItem);
	}
}
