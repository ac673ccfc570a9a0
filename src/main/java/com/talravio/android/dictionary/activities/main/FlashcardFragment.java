/*
 * Flashcard screen that shows one card at a time, with a front face for the current word and a
 * back face for its translation. showNextFlashcard asks the database for the next card in the
 * chosen direction and fills both faces. flipCard swaps the faces with two animator sets and
 * toggles isBackVisible, which every button handler reads to decide whether the word or the
 * translation is spoken or favourited. The direction is stored in the activity's preferences and
 * reloaded when the view is created. Before each flip, the text views are snapshotted into image
 * views through their drawing caches.
 */
package com.talravio.android.dictionary.activities.main;

import android.animation.AnimatorInflater;
import android.animation.AnimatorSet;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.talravio.android.dictionary.AnalyticUtils;
import com.talravio.android.dictionary.R;
import com.talravio.android.dictionary.activities.base.BaseFragment;
import com.talravio.android.dictionary.activities.util.AdArea;
import com.talravio.android.dictionary.activities.util.AdInfo;
import com.talravio.android.dictionary.util.DrawableUtil;
import com.talravio.android.dictionary.util.tts.TextToSpeechRequest;
import com.talravio.dictionary.model.Direction;
import com.talravio.dictionary.model.database.Article;
import com.talravio.dictionary.model.database.Flashcard;
import com.belrelix.util.android.IMasterFragment;
import com.belrelix.util.android.NavigationRequest;

public class FlashcardFragment extends BaseFragment implements IMasterFragment {

	private static final String TAG = FlashcardFragment.class.getSimpleName();
	private static final String PREF_KEY_FLASHCARD_DIRECTION = "flashcard_direction";
	/**
	 * Card on display, replaced by showNextFlashcard; onViewCreated loads the first one, so the
	 * click handlers always find a card.
	 */
	private Flashcard flashcard;
	private View cardFrontLayout;
	private View cardBackLayout;
	private ImageView flashWordImage;
	private ImageView flashWordTranslationImage;
	private ImageView flagIcon;
	private ImageView flagIconBack;
	private TextView flashcardWord;
	private TextView flashcardWordTranslation;
	private Direction direction;
	private ImageButton toggleFavoriteButton;
	private ImageButton toggleFavoriteButtonBack;
	private AnimatorSet setRightOut;
	private AnimatorSet setLeftIn;
	/**
	 * True while the back face is shown; it is set as soon as a flip starts, not when its
	 * animation ends.
	 */
	private boolean isBackVisible = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.flashcard, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		setHasOptionsMenu(true);

		Log.i(TAG, "onViewCreated");

		SharedPreferences pref = getSharedPreferences();
		// The stored int is the source code written by saveDirection, or 0 when nothing was saved;
		// if Direction.from yields no direction, the English-to-foreign one is used.
		direction = Direction.from(getDatabase(), pref.getInt(PREF_KEY_FLASHCARD_DIRECTION, 0));
		if (direction == null) {
			direction = getDatabase().getEnglishToForeignDirection();
		}

		// findViews must run first, because the animation, camera distance and card loading steps
		// all use the views it looks up.
		findViews();
		loadAnimations();
		changeCameraDistance();
		showNextFlashcard();
		AnalyticUtils.event(getActivity(), "Flashcrads_Tab");
	}

	// animations and UI -----------------------------------------------

	private void changeCameraDistance() {
		int distance = 9000;
		// Camera distance sets the perspective used when a view rotates in 3-D; scaling by density
		// keeps it alike across screens, so density 2.0 gives 18000.
		float scale = getResources().getDisplayMetrics().density * distance;
		cardFrontLayout.setCameraDistance(scale);
		cardBackLayout.setCameraDistance(scale);
	}

	private void loadAnimations() {
		setRightOut = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.out_animation);
		setLeftIn = (AnimatorSet) AnimatorInflater.loadAnimator(getContext(), R.animator.in_animation);
	}

	private void findViews() {
		// Both faces use the same child ids, so each lookup is scoped to its own face layout.
		cardBackLayout = getView().findViewById(R.id.card_back);
		cardFrontLayout = getView().findViewById(R.id.card_front);

		flashcardWord = (TextView) cardFrontLayout.findViewById(R.id.flashcard_word);
		flashcardWordTranslation = (TextView) cardBackLayout.findViewById(R.id.flashcard_word);

		flashWordImage = (ImageView) cardFrontLayout.findViewById(R.id.flashcard_word_image);
		flashWordTranslationImage = (ImageView) cardBackLayout.findViewById(R.id.flashcard_word_image);

		flagIcon = (ImageView) cardFrontLayout.findViewById(R.id.flashcard_flag);
		flagIconBack = (ImageView) cardBackLayout.findViewById(R.id.flashcard_flag);

		toggleFavoriteButton = (ImageButton) cardFrontLayout.findViewById(R.id.flashcard_toggle_favorite);
		toggleFavoriteButtonBack = (ImageButton) cardBackLayout.findViewById(R.id.flashcard_toggle_favorite);

		// Both faces get the same handlers; what they act on is chosen at click time through
		// isBackVisible.
		setupCardUI(cardBackLayout);
		setupCardUI(cardFrontLayout);
	}

	private void setupCardUI(View view) {
		ImageButton toggleFavoriteButton = (ImageButton) view.findViewById(R.id.flashcard_toggle_favorite);
		ImageButton speakerIcon = (ImageButton) view.findViewById(R.id.flashcard_synthesize);
		ImageButton flipCardButton = (ImageButton) view.findViewById(R.id.flashcard_flip_card);
		ImageButton nextWordButton = (ImageButton) view.findViewById(R.id.flashcard_next);

		toggleFavoriteButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				toggleFavorite();
			}
		});

		speakerIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Article currentWord = currentArticle();
				if (currentWord != null) {
					// Speaks the visible face's headword text in that article's source language.
					speak(new TextToSpeechRequest(currentWord.getSourceLanguage().getShortName(), currentWord.getHeadwordTTS()));
				}
			}
		});

		nextWordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				nextWordTapped();
			}
		});

		flipCardButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				flipCard();
			}
		});
	}

	public void flipCard() {
		// set Bitmaps when the cards are flipped
		setBitmaps();
		// The same two animator sets are retargeted on every flip: the outgoing face takes the out
		// animation and the incoming face the in animation.
		if (!isBackVisible) {
			setRightOut.setTarget(cardFrontLayout);
			setLeftIn.setTarget(cardBackLayout);
			setRightOut.start();
			setLeftIn.start();
			isBackVisible = true;
		} else {
			setRightOut.setTarget(cardBackLayout);
			setLeftIn.setTarget(cardFrontLayout);
			setRightOut.start();
			setLeftIn.start();
			isBackVisible = false;
		}
	}

	// Favorite ---------------------------------------------

	private Article currentArticle() {
        // The back face maps to the translation and the front face to the card's current word.
        return isBackVisible ? flashcard.getTranslation() : flashcard.getCurrentWord();
	}

	private ImageButton getCurrentFavoriteButton() {
		return isBackVisible ? toggleFavoriteButtonBack : toggleFavoriteButton;
	}

	private boolean isFavoriteWord() {
		Article currentWord = currentArticle();
		return currentWord != null && currentWord.isFavorite();
	}

	public void toggleFavorite() {
		Article currentWord = currentArticle();
		if (isFavoriteWord()) {
			currentWord.removeFavorite();
		} else {
			currentWord.addFavorite();
		}
		// Only the visible face's icon is refreshed here. showNextFlashcard sets both faces when a new
		// card loads.
		updateFavoriteIcon();
	}

	public void updateFavoriteIcon() {
		if (isFavoriteWord()) {
			getCurrentFavoriteButton().setImageResource(R.drawable.ic_favorite);
		} else {
			getCurrentFavoriteButton().setImageResource(R.drawable.ic_favorite_border);
		}
	}

	// Screen rotation and other lifecycle methods -----------------------------------------------

	@Override
	public void onDestroyView() {
		Log.i(TAG, "onDestroyView");
		super.onDestroyView();
	}

	// Settings buttons -----------------------------------------------

	SharedPreferences getSharedPreferences() {
		// Preferences private to the hosting activity, so an activity must be attached when this
		// is called.
		return getActivity().getPreferences(Activity.MODE_PRIVATE);
	}

	void switchDirection() {
		// Reverses the direction and saves it, then loads a fresh card so that both faces follow
		// the new direction.
		direction = direction.opposite();
		saveDirection();
		showNextFlashcard();
		AnalyticUtils.event(getActivity(), "Flashcard_SwitchDirection");
	}

	private void saveDirection() {
		SharedPreferences pref = getSharedPreferences();
		SharedPreferences.Editor ed = pref.edit();
		ed.putInt(PREF_KEY_FLASHCARD_DIRECTION, direction.getSrcCode());
		// commit writes synchronously and returns once the value is stored.
		ed.commit();
	}

	// Pressing buttons -----------------------------------------------

	private void nextWordTapped() {
		if (isBackVisible) {
			// Turns the card back to the front before changing it. The next card loads after half
			// the animation length, so an anim_length of 600 gives a 300 ms delay. setBitmaps then
			// refreshes the snapshots for the new text.
			flipCard();
			int animationTime = getContext().getResources().getInteger(R.integer.anim_length);
			// A Handler created here uses the calling thread's looper, which is the main thread
			// inside a click handler.
			Handler handler = new Handler();
			handler.postDelayed(new Runnable() {

				@Override
				public void run() {
					showNextFlashcard();
					setBitmaps();
				}
			}, (int) (animationTime * 0.5));
		} else {
			showNextFlashcard();
		}
	}

	private void showNextFlashcard() {
		clearTextBitmaps();
		// Destination language is passed first, then source; the clearing above drops the
		// snapshots of the previous card.
		flashcard = getDatabase().selectNextFlashcard(direction.getDst(), direction.getSrc());
		flashcardWord.setText(flashcard.getCurrentWord().getWord());
		flashcardWordTranslation.setText(flashcard.getTranslation().getWord());
		// Each face's flag comes from its own article's source language.
		flagIcon.setImageDrawable(DrawableUtil.getCountryFlag(getContext(),
				flashcard.getCurrentWord().getSourceLanguage().getShortName()));
		flagIconBack.setImageDrawable(DrawableUtil.getCountryFlag(getContext(),
				flashcard.getTranslation().getSourceLanguage().getShortName()));
		// The front button follows the word's favourite state and the back button the
		// translation's.
		if (flashcard.getCurrentWord().isFavorite()) {
			toggleFavoriteButton.setImageResource(R.drawable.ic_favorite);
		} else {
			toggleFavoriteButton.setImageResource(R.drawable.ic_favorite_border);
		}
		if (flashcard.getTranslation().isFavorite()) {
			toggleFavoriteButtonBack.setImageResource(R.drawable.ic_favorite);
		} else {
			toggleFavoriteButtonBack.setImageResource(R.drawable.ic_favorite_border);
		}
	}

	// Bitmaps ---------------------------------------------

	public void clearTextBitmaps() {
		flashWordImage.setImageBitmap(null);
		flashWordTranslationImage.setImageBitmap(null);
		// Destroying the caches makes the next getDrawingCache reflect the current text rather
		// than an old rendering.
		flashcardWord.destroyDrawingCache();
		flashcardWordTranslation.destroyDrawingCache();
	}

	public void setBitmaps() {
		// Clearing first forces a fresh cache build, so the image views show the text as it is
		// now.
		clearTextBitmaps();
		flashcardWord.buildDrawingCache();
		flashWordImage.setImageBitmap(flashcardWord.getDrawingCache());
		flashcardWordTranslation.buildDrawingCache();
		flashWordTranslationImage.setImageBitmap(flashcardWordTranslation.getDrawingCache());
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// The menu is shown because setHasOptionsMenu(true) is called in onViewCreated.
		inflater.inflate(R.menu.flashcard_menu, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	// Handle menu selections -----------------------------------------------

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean processed;
		if (item.getItemId() == R.id.flashcard_switch_direction) {
			// The switch-direction item persists the reversed direction and loads a new card;
			// other items go to the base fragment.
			switchDirection();
			processed = true;
		} else {
			processed = super.onOptionsItemSelected(item);
		}
		return processed;
	}

	@Override
	public NavigationRequest createInitialDetailNavigationRequest() {
		// This screen supplies no initial detail request and no field to focus, so both methods
		// return null.
		return null;
	}

	@Override
	public View getFieldToFocusOnShow() {
		return null;
	}

	@Override
	public AdInfo getAdInfo() {
		return new AdInfo("ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX", 132, AdArea.GENERAL, null, true);
	}
}
