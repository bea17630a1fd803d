package app.resources2;

import android.app.Activity;
import android.graphics.Typeface;

public final class FontCache {
  public static final m.h_2<String, Typeface> fontCache = new m.h_2<>();

  public static Typeface getTypeface(Activity activity, String name)
  {
    // The lock covers both the check and the load, so concurrent callers asking for one name never
    // both create it.
    synchronized (fontCache)
    {
      Typeface typeface;
      if (!fontCache.containsKey(name))
      {
        // Name "Roboto" loads asset fonts/Roboto.ttf.
        typeface = Typeface.createFromAsset(activity.getAssets(), String.format("fonts/%s.ttf", new Object[] { name }));
        fontCache.put(name, typeface);
      }
      else
      {
        m.h_2<String, Typeface> cache = fontCache;

        typeface = cache.getOrDefault(name, null);
      }
      return typeface;
    }
  }
}
