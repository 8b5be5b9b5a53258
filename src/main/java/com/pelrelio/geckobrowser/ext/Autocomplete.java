/*
 * Keeps a process-wide list of typed entries with use counts and saves it as JSON in the default
 * shared preferences under "autocompletesearch". The first getInstance call loads and cleans that
 * list into static state. recordEntry then bumps or adds entries and rewrites the stored JSON, and
 * buildSuggestions merges caller-supplied items, site strings and the stored list into suggestion
 * rows with cached icons. The list, the selection index and the singleton are static, so every
 * caller shares them.
 */
package com.pelrelio.geckobrowser.ext;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.preference.PreferenceManager;

import androidx.annotation.Keep;

import com.pelrelio.browser.MainActivity;
import com.pelrelio.browser.component.AutoCompleteUrl;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;

import app.cache.ImageCache;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public final class Autocomplete
{
	public static ArrayList<Item> items = new ArrayList<Item>();
	/**
	 * -1 means no selection. At load time the index is reset to -1 if it points past the end of
	 * the list.
	 */
	public static int selectedIndex = -1;
	public static Autocomplete instance = null;
	
	public Context context;
	
	public static Autocomplete getInstance(Context context)
	{
		// Only the first call builds the instance and keeps its context. Later calls return that
		// instance and ignore their argument.
		if (Autocomplete.instance == null)
		{
			Autocomplete autocomplete = new Autocomplete();
			autocomplete.context = context;
			
			try
			{
				Autocomplete.items.clear();
				
				String val = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext()).getString("autocompletesearch", null);
				
				if (val != null)
				{
					try
					{
						Type type = new AutocompleteItemListToken().getType();
						Autocomplete.items = new Gson().fromJson(val, type);
					}
					catch (Exception ex)
					{
						Autocomplete.items = new ArrayList<Item>();
					}
					
					// Gson returns null for a stored value of "null", so the list is replaced with
					// an empty one here as well as after a parse failure.
					if (Autocomplete.items == null)
					{
						Autocomplete.items = new ArrayList<Item>();
					}
				}

				// Drop entries without text
				try
				 {
					for (int i = 0; i < Autocomplete.items.size(); i++)
					{
						if (Autocomplete.items.get(i) == null || Autocomplete.items.get(i).text == null || Autocomplete.items.get(i).text.equals(""))
						{
							Autocomplete.items.remove(i);
							// Stepping i back after a removal rechecks the element that slid into
							// the freed slot. With [a, "", b], removing index 1 moves b to index
							// 1, and i returns to 1 to test it.
							i--;
						}
					}
				 }
				 catch (Exception ex)
				 {
					 Autocomplete.items = new ArrayList<Item>();
				 }
				
				if (Autocomplete.selectedIndex >= Autocomplete.items.size())
				{
					Autocomplete.selectedIndex = -1;
				}
			}
			catch (Exception ex) {} 
			
			PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
			Autocomplete.instance = autocomplete;
		}
		
		return Autocomplete.instance;
	}
	
	public static void save(Context context)
	{
		try
		{
			SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
			
			// An empty list stores a null string, which SharedPreferences treats as removing the
			// key. The next load then skips parsing.
			if (items.size() > 0)
			{
				Gson gson = new Gson();
				Type type = new TypeToken<List<Item>>(){}.getType();
				String json = gson.toJson(Autocomplete.items, type);
				
				prefs.edit().putString("autocompletesearch", json).apply();
			}
			else
			{
				prefs.edit().putString("autocompletesearch", null).apply();
			}
		}
		catch (Exception ex) {}
	}
	
	public static ArrayList buildSuggestions(MainActivity context, ArrayList<Item> items, String[] sites, BitmapDrawable standardDrawable, BitmapDrawable standardDrawableSelected)
	{
	    // The capacity is sized for the passed items, the sites and the stored items together, in
	    // that order of addition.
	    ArrayList<AutoCompleteUrl.Suggestion> suggestions =  new ArrayList<AutoCompleteUrl.Suggestion>(items.size() + sites.length + Autocomplete.items.size());

	    try
	    {
	    	for (Item item: items)
	        {
	            // Entries that look like URLs get their cached favicon, or standardDrawable when
	            // none is cached, and keep their saved title.
	            if (AutoCompleteUrl.looksLikeUrl(item.text))
	            {
	            	Bitmap fav = ImageCache.getCachedIcon(context, item.text);
	            	BitmapDrawable fv;
	            	
	            	if (fav != null)
	            	{
	            		fv = new BitmapDrawable(context.getResources(), fav);
	            	}
	            	else
	            	{
	            		fv = standardDrawable;
	            	}
	            	
	                suggestions.add(new AutoCompleteUrl.Suggestion(item.title, item.text, fv, item.count));
	            }
	            else
	            {
	                // Non-URL entries from the passed list show their text as the title and keep it
	                // as the URL, which the filter matches search entries against.
	                suggestions.add(new AutoCompleteUrl.Suggestion(item.text, item.text, standardDrawableSelected, item.count));
	            }
	        }
	        for (String site: sites)
	        {
	        	Bitmap fav = ImageCache.getCachedIcon(context, site);
            	BitmapDrawable fv;
            	
            	if (fav != null)
            	{
            		fv = new BitmapDrawable(context.getResources(), fav);
            	}
            	else
            	{
            		fv = standardDrawable;
            	}
	            // Sites get an empty title and a count of 0.
	            suggestions.add(new AutoCompleteUrl.Suggestion("", site, fv, 0));
	        }
	        for (Item item: Autocomplete.items)
	        {
	        	
	            if (AutoCompleteUrl.looksLikeUrl(item.text))
	            {
	            	Bitmap fav = ImageCache.getCachedIcon(context, item.text);
	            	BitmapDrawable fv;
	            	
	            	if (fav != null)
	            	{
	            		fv = new BitmapDrawable(context.getResources(), fav);
	            	}
	            	else
	            	{
	            		fv = standardDrawable;
	            	}
	            	
	                suggestions.add(new AutoCompleteUrl.Suggestion(item.title, item.text, fv, item.count));
	            }
	            else
	            {
	                suggestions.add(new AutoCompleteUrl.Suggestion(item.text, item.text, standardDrawableSelected, item.count));
	            }
	        }
	    }
	    catch (Exception ex) {}
	    
	    return suggestions;
	}
	
	public void recordEntry(String text)
	{
		try
		{
			// The match is exact and case-sensitive, and the first matching entry has its count
			// raised and is saved right away.
			for (Item item: Autocomplete.items)
			{
				if (item.text.equals(text))
				{
					item.count++;

					save(context);
					return;
				}
			}
			
			Item item = new Item();
			item.text = text;
			item.count = 1;
			
			// A new entry goes to the front with count 1 and no title. It is saved with the
			// context kept by getInstance.
			Autocomplete.items.add(0, item);
			
			save(context);
		}
		catch (Exception ex) {}
	}
	
	@Keep
	public static class Item
	{
		@Expose public String text;
		@Expose public String title;
		@Expose public int count;
	}
}
