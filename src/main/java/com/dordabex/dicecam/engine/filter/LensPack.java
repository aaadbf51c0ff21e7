package com.dordabex.dicecam.engine.filter;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Read-only list of lenses built from JSON keys id, title and lenses.
 */
public class LensPack extends AbstractList<DicecamLens> {
	
	protected final static String kID = "id";
	protected final static String kTitle = "title";
	protected final static String kLenses = "lenses";
	
	private String mId;
	private String mTitle;
	private ArrayList<DicecamLens> mLenses = new ArrayList<DicecamLens>();

	public LensPack(String id, String title, DicecamLens... lenses) {
		mId = id;
		mTitle = title;

		ArrayList<DicecamLens> lensObjects = new ArrayList<DicecamLens>();
		for (int i = 0; i < lenses.length; i++) {
			lensObjects.add(lenses[i]);
		}
		
		mLenses = lensObjects;
	}

	/**
	 * A missing id stops construction here, leaving a null title and no lenses. A missing title
	 * leaves a null title.
	 */
	public LensPack(JSONObject jsPack) {
		try {
			this.setId(jsPack.getString(LensPack.kID));
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}

		try {
			this.setTitle(jsPack.getString(LensPack.kTitle));
		} catch (JSONException e) {
			e.printStackTrace();
			this.setTitle(null);
		}

		ArrayList<DicecamLens> newLenses = new ArrayList<DicecamLens>();
		try {
			// The lenses value is read as a string and parsed again. A bad lens entry is skipped;
			// a missing or unreadable lenses value leaves no lenses.
			JSONArray jsLenses = new JSONArray(jsPack.getString(LensPack.kLenses));
			for (int j = 0; j < jsLenses.length(); j++) {
				try {
					JSONObject jsLens = jsLenses.getJSONObject(j);
					DicecamLens newLens = new DicecamLens(jsLens);
					newLenses.add(newLens);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			mLenses = newLenses;
		} catch (JSONException e) {
			e.printStackTrace();
			mLenses = newLenses;
		}
	}
	
	public String getSampleImageFilename() {
		// For id "P1" this gives "pk_p1", lowercased the same in every locale.
		return "pk_".concat(mId.toLowerCase(Locale.ROOT));
	}

	public String getId() {
		return mId;
	}

	public void setId(String mId) {
		this.mId = mId;
	}

	public String getTitle() {
		return mTitle;
	}

	public void setTitle(String mTitle) {
		this.mTitle = mTitle;
	}

	/**
	 * Compares by reference, not equals.
	 */
	public boolean has(DicecamLens lens) {
		for (int i = 0; i < size(); i++) {
			DicecamLens l = get(i);
			if (lens == l)
				return true;
		}
		return false;
	}
	
	public boolean hasLensID(String lensID) {
		for (int i = 0; i < size(); i++) {
			DicecamLens l = get(i);
			if (l.getID().equals(lensID))
				return true;
		}
		return false;
	}

	@Override
	public DicecamLens get(int location) {
		// Out-of-range positions return null rather than throwing.
		if (location < 0 || location > mLenses.size() - 1) {
			return null;
		}

		return mLenses.get(location);
	}

	@Override
	public int size() {
		return mLenses.size();
	}

	@Override
	public String toString() {
		return "[" + mId + "] " + mTitle + " : " + size() + " lenses";
	}
}
