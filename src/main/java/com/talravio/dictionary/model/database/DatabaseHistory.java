/*
 * Keeps looked-up words in a fixed array, with a count and a limit set when the history is built.
 */
package com.talravio.dictionary.model.database;

/**
 * History of looked-up words.
 */
public class DatabaseHistory {
	private IWord[] items;
	private int count;
	private int max;

	public DatabaseHistory(String id) {
		// The array gets 1000 slots, while the limit is set to 100.
		this.items = new IWord[1000];
		this.count = 0;
		this.max = 100;
	}

	public void add(IWord wordRef) {
	}
}
