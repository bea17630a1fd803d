/*
 * Loads typefaces from assets at fonts/<name>.ttf and keeps each in a shared static map, so any
 * one name is read from assets once.
 */
package app.resources2;

import android.app.Activity;
import android.graphics.Typeface;

import androidx.collection.SimpleArrayMap;

public final class FontCache {
  public static final SimpleArrayMap<String, Typeface> fontCache = new SimpleArrayMap<>();

  public static Typeface getTypeface(Activity activity, String name)
  {
    // Locking the map makes check and insert one step across threads; a name of Bold maps to
    // fonts/Bold.ttf.
    synchronized (fontCache)
    {
      Typeface typeface;
      if (!fontCache.containsKey(name))
      {
        typeface = Typeface.createFromAsset(activity.getAssets(), String.format("fonts/%s.ttf", new Object[] { name }));
        fontCache.put(name, typeface);
      }
      else
      {
        SimpleArrayMap<String, Typeface> cache = fontCache;

        typeface = cache.getOrDefault(name, null);
      }
      return typeface;
    }
  }
}
