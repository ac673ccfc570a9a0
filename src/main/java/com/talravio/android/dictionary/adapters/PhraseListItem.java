/*
 * View holder for one phrasebook row: caches the flag, text and TTS views so rows are looked up
 * once per inflation.
 */
package com.talravio.android.dictionary.adapters;

import android.widget.ImageButton;
import android.widget.TextView;

public class PhraseListItem {
	public ImageButton srcFlagImage;
	public ImageButton dstFlagImage;
	public TextView srcTextView;
	public TextView dstTextView;
	public ImageButton srcTtsButton;
	public ImageButton dstTtsButton;
}
