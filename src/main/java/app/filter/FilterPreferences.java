/*
 * Keeps string lists as JSON in the "browserew" SharedPreferences file, along with a couple of
 * long values. Each getter builds a Gson instance and decodes the stored text with an
 * ArrayList<String> TypeToken subclass. It falls back to a new empty list when the key is missing,
 * the text is blank or malformed, or decoding throws. Each setter encodes with the same Gson
 * settings, commits synchronously and ignores failures. Keys are a fixed prefix joined to the
 * caller's fd suffix, and getInstance lazily creates one shared instance.
 */
package app.filter;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public final class FilterPreferences {
  /**
   * Opened in mode 0 (Context.MODE_PRIVATE); every read and write below goes through it.
   */
  public final SharedPreferences prefs;
  public static FilterPreferences instance;
  /**
   * Reassigned by each constructor call; when created through getInstance it holds the application
   * context.
   */
  public static Context appContext;

  public FilterPreferences(Context cont) {
    appContext = cont;
    prefs = cont.getSharedPreferences("browserew", 0);
    // A null result is only logged; construction still completes.
    if (prefs == null) {
      Log.e("FilterPreferences", "error, no shared preferences");
    }
  }

  /**
   * Built from the first caller's application context; contexts passed on later calls are ignored.
   */
  public static FilterPreferences getInstance(Context cont) {
    if (instance == null) {
      instance = new FilterPreferences(cont.getApplicationContext());
    }
    return instance;
  }
  /**
   * Children are deleted first because a directory must be empty before delete succeeds. Each call
   * catches its own exceptions, so one failing child doesn't stop its siblings. An exception while
   * listing a directory skips that directory's own delete.
   */
  public static void deleteRecursively(File file) {
    try {
      if (file.isDirectory()) {
        for (File child : file.listFiles()) {
          deleteRecursively(child);
        }
      }
      file.delete();
    } catch (Exception er) {}
  }

  public long getFilterSequence(String fd) {
    // An absent key reads as 0; the key keeps the spelling "filtersecuence".
    return prefs.getLong("filtersecuence" + fd, 0);
  }
  /**
   * A missing key yields "", which Gson decodes to null, so a fresh empty list is returned;
   * malformed JSON throws inside the try and ends the same way. The Expose-only exclusion has no
   * effect on a plain list of strings.
   */
  public ArrayList<String> getBlacklist(String fd) {
    ArrayList<String> ret = null;
    try {
      String str = prefs.getString("black" + fd, "");
      GsonBuilder builder = new GsonBuilder();
      builder.excludeFieldsWithoutExposeAnnotation();
      Gson gson = builder.create();
      ret = gson.fromJson(str, new FilterPreferences$BlacklistType().getType());
      if (ret != null) {
        return ret;
      }
    } catch (Exception er) {}
    return new ArrayList<>();
  }

  /**
   * One global key with no fd suffix; the read happens before the try, so a non-string value
   * stored there throws to the caller.
   */
  public ArrayList<String> getBlacklistFiles() {
    ArrayList<String> ret = null;
    String str = prefs.getString("blacklistfiles", "");
    try {
      GsonBuilder builder = new GsonBuilder();
      builder.excludeFieldsWithoutExposeAnnotation();
      Gson gson = builder.create();
      ret = gson.fromJson(str, new FilterPreferences$BlacklistFilesType().getType());
      if (ret != null) {
          return ret;
      }
    } catch (Exception er) {}
    return new ArrayList<>();
  }

  public void setBlacklistTimestamp(String fd, long sec) {
    // commit writes synchronously; its boolean result is dropped.
    prefs.edit().putLong("blacklisttimestamp" + fd, sec).commit();
  }
  /**
   * Passing null stores "null", which reads back as null and so becomes an empty list in
   * getBlacklist.
   */
  public void setBlacklist(String fd, ArrayList<String> items) {
    try {
      GsonBuilder builder = new GsonBuilder();
      builder.excludeFieldsWithoutExposeAnnotation();
      Gson gson = builder.create();
      String str = gson.toJson(items);
      prefs.edit().putString("black" + fd, str).commit();
    } catch (Exception er) {}
  }

  /**
   * Keys are plain concatenation, so fd "fullX" here reads the same key "whitefullX" that
   * getWhitelistFull("X") uses.
   */
  public ArrayList<String> getWhitelist(String fd) {
    ArrayList<String> ret = null;
    try {
      String str = prefs.getString("white" + fd, "");
      GsonBuilder builder = new GsonBuilder();
      builder.excludeFieldsWithoutExposeAnnotation();
      Gson gson = builder.create();
      ret = gson.fromJson(str, new FilterPreferences$WhitelistType().getType());
      if (ret != null) {
        return ret;
      }
    } catch (Exception er) {}
    return new ArrayList<>();
  }
  public ArrayList<String> getWhitelistFull(String fd) {
    ArrayList<String> ret = null;
    try {
      String str = prefs.getString("whitefull" + fd, "");
      GsonBuilder builder = new GsonBuilder();
      builder.excludeFieldsWithoutExposeAnnotation();
      Gson gson = builder.create();
      ret = gson.fromJson(str, new FilterPreferences$WhitelistFullType().getType());
      if (ret != null) {
        return ret;
      }
    } catch (Exception er) {}
    return new ArrayList<>();
  }
  /**
   * The key is "whitepatterns" plus fd; decode failures return an empty list.
   */
  public ArrayList<String> getWhitePatterns(String fd) {
    ArrayList<String> ret = null;
    try {
      String str = prefs.getString("whitepatterns" + fd, "");
      GsonBuilder builder = new GsonBuilder();
      builder.excludeFieldsWithoutExposeAnnotation();
      Gson gson = builder.create();
      ret = gson.fromJson(str, new FilterPreferences$WhitePatternsType().getType());
      if (ret != null) {
        return ret;
      }
    } catch (Exception er) {}
    return new ArrayList<>();
  }

  /**
   * Writes the key that getWhitelist reads; exceptions during encoding or writing are swallowed.
   */
  public void setWhitelist(String fd, ArrayList<String> items) {
    try {
      GsonBuilder builder = new GsonBuilder();
      builder.excludeFieldsWithoutExposeAnnotation();
      Gson gson = builder.create();
      String str = gson.toJson(items);
      prefs.edit().putString("white" + fd, str).commit();
    } catch (Exception er) {}
  }
  public void setWhitelistFull(String fd, ArrayList<String> items) {
    try {
      GsonBuilder builder = new GsonBuilder();
      builder.excludeFieldsWithoutExposeAnnotation();
      Gson gson = builder.create();
      String str = gson.toJson(items);
      prefs.edit().putString("whitefull" + fd, str).commit();
    } catch (Exception er) {}
  }

  /**
   * Counterpart of getWhitePatterns; a null list round-trips as empty.
   */
  public void setWhitePatterns(String fd, ArrayList<String> items) {
    try {
      GsonBuilder builder = new GsonBuilder();
      builder.excludeFieldsWithoutExposeAnnotation();
      Gson gson = builder.create();
      String str = gson.toJson(items);
      prefs.edit().putString("whitepatterns" + fd, str).commit();
    } catch (Exception er) {}
  }
  /**
   * The key is "words" plus fd, so fd "urlsY" collides with getWordsUrls("Y").
   */
  public ArrayList<String> getWords(String fd) {
    ArrayList<String> ret = null;
    try {
      String str = prefs.getString("words" + fd, "");
      GsonBuilder builder = new GsonBuilder();
      builder.excludeFieldsWithoutExposeAnnotation();
      Gson gson = builder.create();
      ret = gson.fromJson(str, new FilterPreferences$WordsType().getType());
      if (ret != null) {
        return ret;
      }
    } catch (Exception er) {}
    return new ArrayList<>();
  }

  public void setWords(String fd, ArrayList<String> items) {
    try {
      GsonBuilder builder = new GsonBuilder();
      builder.excludeFieldsWithoutExposeAnnotation();
      Gson gson = builder.create();
      String str = gson.toJson(items);
      prefs.edit().putString("words" + fd, str).commit();
    } catch (Exception er) {}
  }
  /**
   * The key is "wordsurls" plus fd, decoded like the other lists.
   */
  public ArrayList<String> getWordsUrls(String fd) {
    ArrayList<String> ret = null;
    try {
      String str = prefs.getString("wordsurls" + fd, "");
      GsonBuilder builder = new GsonBuilder();
      builder.excludeFieldsWithoutExposeAnnotation();
      Gson gson = builder.create();
      ret = gson.fromJson(str, new FilterPreferences$WordsUrlsType().getType());
      if (ret != null) {
        return ret;
      }
    } catch (Exception er) {}
    return new ArrayList<>();
  }

  public void setWordsUrls(String fd, ArrayList<String> items) {
    try {
      GsonBuilder builder = new GsonBuilder();
      builder.excludeFieldsWithoutExposeAnnotation();
      Gson gson = builder.create();
      String str = gson.toJson(items);
      prefs.edit().putString("wordsurls" + fd, str).commit();
    } catch (Exception er) {}
  }
  /**
   * A missing or unreadable list yields a default rather than an empty list; a stored list, even
   * an empty [] one, is returned as is.
   */
  public ArrayList<String> getFilterList() {
    ArrayList<String> ret = new ArrayList<>();
    try {
      String str = prefs.getString("filterlist", "");
      try {
        GsonBuilder builder = new GsonBuilder();
        builder.excludeFieldsWithoutExposeAnnotation();
        Gson gson = builder.create();
        ret = gson.fromJson(str, new FilterPreferences$FilterListType().getType());
          if (ret != null) {
            return ret;
          }
      } catch (Exception er) {}
      // Nothing stored: default to the base list plus the device language
      ret = new ArrayList<>();
      String lang = Locale.getDefault().getLanguage();
      // Both checks run on a new empty list, so an "en" locale gives ["base", "en"]. The second
      // check is skipped only if the language code is "base".
      if (ret.indexOf("base") < 0) {
        ret.add(0, "base");
      }
      if (ret.indexOf(lang) < 0) {
        ret.add(1, lang);
      }
    } catch (Exception er) {}
    return ret;
  }

}
