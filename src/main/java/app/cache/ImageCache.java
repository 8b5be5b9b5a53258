/*
 * Caches site icons and page captures in two static maps and as PNG files under the app's files
 * directory, each file named by the MD5 hex of its key. All disk and network work runs as
 * runnables on one single-thread scheduled executor, each delayed 100 ms. An icon request checks
 * memoryCache by host, then IconLoadTask checks the icons directory, then an IconFetchTask is
 * joined or started. That fetch gathers candidates and downloads one, and IconWriteTask then saves
 * it and notifies every waiting callback. Public entry points set appContext from their Context,
 * and tasks dereference it when they later run.
 */
package app.cache;

import app.browser.callbacks.CaptureCallback;
import app.sessions.JsonNode;
import app.sessions.SessionStore;

import favicon.IconSize;
import favicon.PageIconFinder;
import favicon.SiteIcon;

import http.CookieAccess;

import icons.IconInfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.TrafficStats;
import android.net.Uri;
import android.webkit.CookieManager;

import androidx.appcompat.content.res.AppCompatResources;

import com.pelrelio.geckobrowser.gecko.GeckoTabManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URI;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;

import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public final class ImageCache {

	/**
	 * Keyed by host strings from extractHost. It can hold null when a stored PNG fails to decode,
	 * so a containsKey hit may still hand out null.
	 */
	public static final HashMap memoryCache = new HashMap<>();
	/**
	 * Keyed by the caller's capture key. cacheCapture fills it at once, and CaptureLoadTask fills
	 * it after a disk read, including null when decoding fails.
	 */
	public static final HashMap captureCache = new HashMap<>();
	/**
	 * Filled lazily by the public entry points. Runnables and renameCaptureFile use it without
	 * checking, so one of those entry points must have run first.
	 */
	public static Context appContext = null;
	/**
	 * In-flight icon fetches. IconLoadTask adds to it, and IconFetchTask or IconWriteTask removes
	 * from it; within this class all three touch it only on the executor thread.
	 */
	public static final ArrayList<IconFetchTask> iconTasks = new ArrayList<>();
	/**
	 * With one thread and the same fixed delay for every task, work runs one runnable at a time in
	 * submission order.
	 */
	public static final ScheduledExecutorService executor;

	static {
		NamedThreadFactory threadFactory = new NamedThreadFactory("ARuntimeIM");
		executor = Executors.newSingleThreadScheduledExecutor(threadFactory);
	}

	/**
	 * Runs two icon finders on the same page URL. The first uses WebView cookies through
	 * CookieManagerAdapter, and the second uses an OkHttp client whose cookie jar reads the same
	 * store. Both get downloadLimit 0 and, when given, the user agent. Everything discoverIcons
	 * returns comes first, then at most one IconInfo from deleteIcon at the end; IconFetchTask
	 * prefers such an IconInfo. Network errors from the finders propagate to the caller.
	 */
	public static ArrayList collectIconCandidates(String pageUrl, String userAgent) {
		ArrayList candidates = new ArrayList<>();
		CookieManagerAdapter cookieAccess = new CookieManagerAdapter();
		ArrayList httpInterceptors = new ArrayList<>();
		JsonNode cookieHandler = new JsonNode(cookieAccess, 3);
		SessionStore iconFinder = new SessionStore(cookieHandler);
		OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
		clientBuilder.cookieJar(new CookieJarAdapter());
		for (Interceptor interceptor : (ArrayList<Interceptor>) httpInterceptors) {
			clientBuilder.addInterceptor(interceptor);
		}
		OkHttpClient httpClient = clientBuilder.build();
		JsonNode clientHandler = new JsonNode(httpClient, 2);
		SessionStore linkedIconFinder = new SessionStore(clientHandler);

		((PageIconFinder) iconFinder.detail).downloadLimit = 0;
		if (userAgent != null) {
			((JsonNode) iconFinder.owner).setSecondary(userAgent);
		}
		for (SiteIcon candidate : iconFinder.discoverIcons(pageUrl)) {
			candidates.add(candidate);
		}

		ArrayList preferredSizes = new ArrayList<>();
		((PageIconFinder) linkedIconFinder.detail).downloadLimit = 0;
		if (userAgent != null) {
			((JsonNode) linkedIconFinder.owner).setSecondary(userAgent);
		}
		IconInfo linkedIcon = linkedIconFinder.deleteIcon(pageUrl, preferredSizes);
		if (linkedIcon != null) {
			candidates.add(linkedIcon);
		}
		return candidates;
	}

	/**
	 * readLine strips line terminators, so lines are joined with nothing between them; for example
	 * a body "a\nb" becomes "ab". The connection's input stream is decoded as UTF-8 whatever the
	 * server declares.
	 */
	public static String downloadText(String str, String userAgent) throws IOException {
		URLConnection connection = new URL(str).openConnection();
		connection.setRequestProperty("User-Agent", userAgent);
		InputStream inputStream = connection.getInputStream();
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
		try {
			StringBuilder sb = new StringBuilder();
			while (true) {
				String readLine = bufferedReader.readLine();
				if (readLine != null) {
					sb.append(readLine);
				} else {
					String text = sb.toString();
					bufferedReader.close();
					return text;
				}
			}
		} catch (Throwable th) {
			// Rethrows the original failure after closing the reader, and attaches any failure
			// from close as a suppressed exception so it is not lost.
			try {
				throw th;
			} catch (Throwable th2) {
				if (bufferedReader != null) {
					try {
						bufferedReader.close();
					} catch (Throwable th3) {
						th2.addSuppressed(th3);
					}
				}
				throw th2;
			}
		}
	}

	/**
	 * If scheduling throws, the exception is swallowed and onCaptureResult is never called.
	 */
	public static void saveCapture(Context context, Bitmap bitmap, GeckoTabManager.OnCaptureResult onCaptureResult) {
		try {
			if (appContext == null) {
				appContext = context.getApplicationContext();
			}
			schedule(new CaptureSaveTask(bitmap, onCaptureResult));
		} catch (Exception unused) {
		}
	}

	/**
	 * Every task waits 100 ms before it becomes eligible, even on an idle executor.
	 */
	public static ScheduledFuture<?> schedule(Runnable runnable) {
		return executor.schedule(runnable, 100L, TimeUnit.MILLISECONDS);
	}

	/**
	 * Icons found in memory by loadIconAsync arrive through onBitmapLoaded. Icons read from disk
	 * or fetched by IconLoadTask arrive through onBitmapFailed, possibly with null.
	 */
	public interface BitmapCallback {
		void onBitmapLoaded(Bitmap result);

		void onBitmapFailed(Bitmap result);
	}

	public interface IconCallback {
		void onIconLoaded(Bitmap result);
	}

	/**
	 * Reads a capture saved by CaptureWriteTask under the same key and reports it on the executor
	 * thread.
	 */
	public static final class CaptureLoadTask implements Runnable {
		public final CaptureCallback callback;
		public final String key;

		public CaptureLoadTask(String key, CaptureCallback callback) {
			this.key = key;
			this.callback = callback;
		}

		@Override // java.lang.Runnable
		public final void run() {
			String key = this.key;
			try {
				File dir = new File(appContext.getFilesDir(), "captures");
				if (!dir.exists()) {
					dir.mkdirs();
				}
				// Same path rule as CaptureWriteTask and renameCaptureFile: captures/ plus
				// md5Hex(key) plus .png.
				File file = new File(appContext.getFilesDir(), "captures/" + md5Hex(key) + ".png");
				Bitmap result = null;
				if (file.exists()) {
					result = BitmapFactory.decodeFile(file.getAbsolutePath());
					captureCache.put(key, result);
				}
				// A missing file yields null. If an exception occurs earlier, for example with a
				// null appContext, the callback is not called at all.
				callback.onCaptured(result);
			} catch (Exception unused) {
			}
		}
	}

	/**
	 * Writes a single shared capture.png in the cache directory, so each save overwrites the
	 * previous one.
	 */
	public static final class CaptureSaveTask implements Runnable {
		public final Bitmap bitmap;
		public final GeckoTabManager.OnCaptureResult callback;

		public CaptureSaveTask(Bitmap bitmap, GeckoTabManager.OnCaptureResult callback) {
			this.bitmap = bitmap;
			this.callback = callback;
		}

		@Override // java.lang.Runnable
		public final void run() {
			GeckoTabManager.OnCaptureResult callback = this.callback;
			File file;
			try {
				// Fails here when appContext is still null, which reports false before anything is
				// written.
				file = new File(appContext.getCacheDir(), "capture.png");
			} catch (Exception unused) {
				callback.onResult(false);
				return;
			}
			Bitmap bitmap = this.bitmap;
			// onResult(true) fires inside the try-with-resources block, after compress returns. An
			// exception from compress, the callback or close then leads to onResult(false).
			if (bitmap != null) {
				try {
					try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
						callback.onResult(true);
					}
					return;
				} catch (Exception unused) {
					try {
						callback.onResult(false);
						return;
					} catch (Exception unused2) {
					}
				}
			} else {
				// A null bitmap removes any earlier capture.png, so a stale image is not left
				// behind, and reports false.
				try {
					file.delete();
				} catch (Exception unused) {
				}
				try {
					callback.onResult(false);
					return;
				} catch (Exception unused) {
				}
			}
			// Reached only when an earlier onResult(false) threw. It is called once more, and any
			// new exception escapes to the executor.
			callback.onResult(false);
		}
	}

	/**
	 * Persists or clears the capture for one key. It is scheduled by cacheCapture after the memory
	 * map already holds the bitmap.
	 */
	public static final class CaptureWriteTask implements Runnable {
		public final Bitmap bitmap;
		public final String key;

		public CaptureWriteTask(String key, Bitmap bitmap) {
			this.key = key;
			this.bitmap = bitmap;
		}

		@Override // java.lang.Runnable
		public final void run() {
			String key = this.key;
			try {
				File dir = new File(appContext.getFilesDir(), "captures");
				if (!dir.exists()) {
					dir.mkdirs();
				}
				File file = new File(appContext.getFilesDir(), "captures/" + md5Hex(key) + ".png");
				Bitmap bitmap = this.bitmap;
				if (bitmap != null) {
					try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
					}
				} else {
					// A null bitmap deletes the stored capture, which pairs with cacheCapture
					// putting null into captureCache.
					file.delete();
				}
			} catch (Exception unused) {
			}
		}
	}

	/**
	 * One network lookup per icon key. The callbacks list is shared with IconWriteTask, so callers
	 * that join before the write finishes are still notified.
	 */
	public static final class IconFetchTask implements Runnable {
		public final ArrayList<IconCallback> callbacks = new ArrayList<>();
		public final String pageUrl;
		public final String userAgent;
		public final String iconKey;

		@Override // java.lang.Runnable
		public final void run() {
			String iconKey = this.iconKey;
			String userAgent = this.userAgent;
			String pageUrl = this.pageUrl;
			try {
				Bitmap icon;
				ArrayList candidates = collectIconCandidates(pageUrl, userAgent);
				if (candidates.size() == 0 && !extractHost(getOrigin(pageUrl)).startsWith("www")) {
					candidates = collectIconCandidates(withWwwPrefix(pageUrl), userAgent);
				}
				if (candidates.size() <= 0) {
					icon = fetchLinkedIcon(pageUrl);
					if (icon == null) {
						String host = extractHost(getOrigin(pageUrl));
						if (!host.startsWith("www")) {
							icon = fetchLinkedIcon(withWwwPrefix(pageUrl));
						}
						if (icon == null) {
							icon = downloadFavicon(pageUrl);
							if (icon == null && !host.startsWith("www")) {
								icon = downloadFavicon(withWwwPrefix(pageUrl));
							}
						}
					}
				} else {
					// the largest candidate is the fallback, a linked icon is tried first
					IconSize bestSize = new IconSize(-1, -1);
					Iterator it = candidates.iterator();
					String bestUrl = "";
					String linkedUrl = "";
					while (it.hasNext()) {
						SiteIcon candidate = (SiteIcon) it.next();
						IconSize size = candidate.size();
						// Strictly greater, so among equal widths the first candidate wins. For
						// widths 16, 32, 32, the first 32-wide icon is picked. Starting at -1 lets
						// any width of 0 or more qualify.
						if (size.width > bestSize.width) {
							bestUrl = candidate.url();
							bestSize = size;
						}
						// Keeps the last IconInfo seen. collectIconCandidates adds that icon at
						// the end.
						if (candidate instanceof IconInfo) {
							linkedUrl = candidate.url();
						}
					}
					// Only empty when every candidate reported a width of -1 or less; the first
					// candidate is then used.
					if (bestUrl.equals("") && candidates.size() > 0) {
						bestUrl = ((SiteIcon) candidates.get(0)).url();
					}
					if (linkedUrl.equals("")) {
						linkedUrl = bestUrl;
					}
					if (linkedUrl.equals("")) {
						icon = null;
					} else {
						try {
							// If opening the linked URL throws, icon stays null and the best URL
							// is not tried. Only a stream that decodes to null falls through to
							// bestUrl.
							icon = BitmapFactory.decodeStream(new URL(linkedUrl).openStream());
							if (icon == null) {
								try {
									icon = BitmapFactory.decodeStream(new URL(bestUrl).openStream());
								} catch (IOException ignored) {
								}
							}
						} catch (IOException ignored) {
							icon = null;
						}
					}
				}
				ArrayList<IconCallback> arrayList = this.callbacks;
				if (icon != null) {
					memoryCache.put(iconKey, icon);
					// Putting the icon in memory first means later requests for this host hit
					// memoryCache. The task stays in iconTasks until IconWriteTask removes it, so
					// IconLoadTask runs that happen before then still join it.
					schedule(new IconWriteTask(iconKey, icon, arrayList, this));
				} else {
					// Failure still notifies every waiting callback, with null.
					Iterator<IconCallback> it2 = arrayList.iterator();
					while (it2.hasNext()) {
						it2.next().onIconLoaded(icon);
					}
					iconTasks.remove(this);
				}
			} catch (Exception unused) {
				try {
					iconTasks.remove(this);
				} catch (Exception unused2) {
				}
			}
		}

		public IconFetchTask(String pageUrl, String iconKey, String userAgent, IconCallback callback) {
			this.pageUrl = pageUrl;
			this.iconKey = iconKey;
			this.userAgent = userAgent;
			this.callbacks.add(callback);
		}

		public static Bitmap downloadFavicon(String str) {
			if (str == null) {
				return null;
			}
			String origin = getOrigin(str);
			if (origin == null) {
				return null;
			}
			if (!origin.endsWith("/")) {
				origin = origin + "/";
			}
			String faviconUrl = origin + "favicon.ico";
			try {
				// Tags the executor thread's socket traffic for TrafficStats accounting; the tag
				// is not cleared afterwards.
				TrafficStats.setThreadStatsTag(1);
				return BitmapFactory.decodeStream(new URL(faviconUrl).openStream());
			} catch (IOException unused) {
				return null;
			}
		}

		/**
		 * Only works on the origin page. Returns null on any network error or when no usable link
		 * is found.
		 */
		public final Bitmap fetchLinkedIcon(String str) {
			String userAgent = this.userAgent;
			if (userAgent == null) {
				// Falls back to a fixed user-agent string when the caller gave none.
				userAgent = "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.11 (KHTML, like Gecko) Chrome/23.0.1271.95 Safari/537.11";
			}
			if (str == null) {
				return null;
			}
			String origin = getOrigin(str);
			if (origin == null) {
				return null;
			}
			// Jsoup fetch with a 5-second timeout. The page must have a head link whose href
			// matches .ico, or the method gives up.
			Connection connection = Jsoup.connect(origin);
			Document document;
			try {
				// sets the User-Agent header on the request
				connection.header("User-Agent", userAgent);
				connection.timeout(5000);
				document = connection.get();
				if (document.head().select("link[href~=.*\\.ico]").first() == null) {
					return null;
				}
			} catch (IOException e) {
				return null;
			}
			try {
				// Then takes the first .ico or .png link, which may be a PNG listed before the ICO
				// that passed the check.
				Element element = document.head().select("link[href~=.*\\.(ico|png)]").first();
				String iconUrl = null;
				if (element != null) {
					iconUrl = element.absUrl("href");
				}
				if (iconUrl != null) {
					// Downloads the origin page again as text and decodes the icon only when that
					// body is not empty. A new Rect and default options are passed to
					// decodeStream.
					String pageText = downloadText(origin, userAgent);
					if (pageText != null) {
						try {
							if (!pageText.equals("")) {
								InputStream stream = new URL(iconUrl).openStream();
								BitmapFactory.Options options = new BitmapFactory.Options();
								return BitmapFactory.decodeStream(stream, new Rect(), options);
							}
						} catch (IOException ignored) {
						}
					}
				}
			} catch (Exception ignored) {
			}
			return null;
		}

		public static String withWwwPrefix(String str) {
			try {
				Uri uriParse = Uri.parse(str);
				String path = uriParse.getPath();
				String string = uriParse.toString();
				int schemeEnd = string.indexOf("//");
				if (schemeEnd >= 0) {
					int hostStart = schemeEnd + 2;
					// If the decoded path is not found in the string, pathStart is -1 and the path
					// and query are kept.
					int pathStart = path.isEmpty() ? -1 : string.indexOf(path, hostStart);
					if (pathStart >= 0) {
						string = string.substring(0, pathStart);
					}
					return string.substring(0, hostStart) + "www." + string.substring(hostStart);
				}
				return "https://www." + string;
			} catch (Exception unused) {
				return str;
			}
		}
	}

	/**
	 * Second half of a successful fetch: it saves the PNG, then notifies callbacks and releases
	 * the fetch.
	 */
	public static final class IconWriteTask implements Runnable {
		public final Bitmap bitmap;
		public final ArrayList<IconCallback> callbacks;
		public final String iconKey;
		public final IconFetchTask task;

		public IconWriteTask(String iconKey, Bitmap bitmap, ArrayList<IconCallback> callbacks, IconFetchTask task) {
			this.iconKey = iconKey;
			this.bitmap = bitmap;
			this.callbacks = callbacks;
			this.task = task;
		}

		@Override // java.lang.Runnable
		public final void run() {
			String key = this.iconKey;
			Bitmap bitmap = this.bitmap;

			File file;
			// If the path cannot be built, for example because appContext is null, it returns
			// without notifying callbacks or removing the task from iconTasks.
			try {
				File dir = new File(appContext.getFilesDir(), "icons");
				if (!dir.exists()) {
					dir.mkdirs();
				}
				file = new File(appContext.getFilesDir(), "icons/" + md5Hex(key) + ".png");
			} catch (Exception unused) {
				return;
			}
			// a failed write still notifies the callbacks
			try (FileOutputStream fileOutputStream = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, fileOutputStream);
			} catch (Exception unused) {
			}
			// This callbacks list is the fetch task's own list, so any callback added after the
			// fetch finished but before this point is included.
			try {
				ArrayList<IconCallback> arrayList = this.callbacks;
				if (arrayList != null) {
					Iterator<IconCallback> it = arrayList.iterator();
					while (it.hasNext()) {
						it.next().onIconLoaded(bitmap);
					}
				}
				IconFetchTask task = this.task;
				if (task != null) {
					iconTasks.remove(task);
				}
			} catch (Exception unused) {
			}
		}
	}

	/**
	 * Reads a previously saved icon from disk before falling back to a network fetch.
	 */
	public static final class IconLoadTask implements Runnable {
		public final BitmapCallback callback;
		public final String userAgent;
		public final String iconKey;
		public final String pageUrl;

		@Override // java.lang.Runnable
		public final void run() {
			String key = this.iconKey;
			try {
				File dir = new File(appContext.getFilesDir(), "icons");
				if (!dir.exists()) {
					dir.mkdirs();
				}
				File file = new File(appContext.getFilesDir(), "icons/" + md5Hex(key) + ".png");
				boolean exists = file.exists();
				BitmapCallback callback = this.callback;
				// A disk hit also fills memoryCache, so the next loadIconAsync for this host
				// answers synchronously.
				if (exists) {
					Bitmap icon = BitmapFactory.decodeFile(file.getAbsolutePath());
					memoryCache.put(key, icon);
					callback.onBitmapFailed(icon);
				} else {
					// join a fetch already running for the same key
					Iterator<IconFetchTask> it = iconTasks.iterator();
					IconFetchTask task = null;
					while (it.hasNext()) {
						IconFetchTask next = it.next();
						if (next.iconKey.equals(key)) {
							task = next;
							break;
						}
					}
					// Joining adds a callback to the running task instead of starting a second
					// download for the same key.
					if (task != null) {
						task.callbacks.add(new IconCallback() {
							@Override
							public void onIconLoaded(Bitmap result) {
								IconLoadTask.this.callback.onBitmapFailed(result);
							}
						});
					} else {
						IconFetchTask task2 = new IconFetchTask(this.pageUrl, key, this.userAgent, new IconCallback() {
							@Override
							public void onIconLoaded(Bitmap result) {
								IconLoadTask.this.callback.onBitmapFailed(result);
							}
						});
						iconTasks.add(task2);
						schedule(task2);
					}
				}
			} catch (Exception unused) {
			}
		}

		public IconLoadTask(String pageUrl, String iconKey, String userAgent, BitmapCallback callback) {
			this.pageUrl = pageUrl;
			this.iconKey = iconKey;
			this.callback = callback;
			this.userAgent = userAgent;
		}
	}

	public static final class NamedThreadFactory implements ThreadFactory {
		public final String threadName;

		public NamedThreadFactory(String threadName) {
			this.threadName = threadName;
		}

		@Override // java.util.concurrent.ThreadFactory
		public final Thread newThread(Runnable runnable) {
			// Every thread gets the same name, which is enough because the executor creates only
			// one.
			return new Thread(runnable, this.threadName + "-0");
		}
	}

	public static String extractHost(String str) {
		String url;
		try {
			if (str.startsWith("about:")) {
				url = "about";
			} else if (str.startsWith("resource:")) {
				url = "resource";
			} else {
				String host = new URI(str).getHost();
				if (host == null && !str.startsWith("http") && !str.startsWith("https")) {
					url = "https://" + str;
					host = new URI(url).getHost();
				}
				return host;
			}
			return url;
		} catch (Exception e) {
			return "";
		}
	}

	public static String getOrigin(String url) {
		try {
			String content = Uri.parse(url).getPath();
			String content2 = Uri.parse(url).toString();
			int index = content2.indexOf("//");
			if (index >= 0) {
				if (!content.equals("")) {
					int start = index + 2;
					index = content2.indexOf(content, start);
					if (index >= 0) {
						content2 = content2.substring(0, index);
					}
				}
			} else {
				content2 = "https://" + content2;
			}
			return content2;
		} catch (Exception e) {
		}
		return null;
	}

	/**
	 * Memory-only lookup keyed by host. It never reads disk or schedules work, so it returns null
	 * until a load has filled the map.
	 */
	public static Bitmap getCachedIcon(Context context, String url) {
		if (appContext == null) {
			appContext = context.getApplicationContext();
		}

		Bitmap cached = null;
		if (url != null) {
			String host = extractHost(url);
			HashMap map = memoryCache;
			if (map.containsKey(host)) {
				cached = (Bitmap) map.get(host);
			}
		}
		return cached;
	}

	/**
	 * Internal schemes, empty URLs and the ignored resource URL get the default icon built here.
	 */
	public static void loadIconAsync(Context context, String url, String userAgent, int flags, BitmapCallback callback) {
		// The url is compared against a string resource and a list of internal prefixes. Those
		// URLs, an empty URL and null all get the default drawable.
		if (appContext == null) {
			appContext = context.getApplicationContext();
		}
		if (url != null) {
			String ignoredUrl = appContext.getString(2131820841);
			if (!url.startsWith("resource") && !url.startsWith("moz-extension") && !url.startsWith("android") && !url.startsWith("about") && !url.equals("") && !url.equals(ignoredUrl)) {
				String host = extractHost(url);
				if (host == null && !url.startsWith("http")) {
					String fullUrl = "https://".concat(url);
					String replaceHost = extractHost(fullUrl);
					host = replaceHost;
					url = fullUrl;
				}
				HashMap map = memoryCache;
				// A memory hit calls back synchronously on the caller's thread. A miss answers
				// later on the executor thread, through onBitmapFailed.
				if (!map.containsKey(host)) {
					if (appContext == null) {
						appContext = context.getApplicationContext();
					}
					schedule(new IconLoadTask(url, host, userAgent, callback));
				} else {
					callback.onBitmapLoaded((Bitmap) map.get(host));
				}
			} else {
				Drawable defaultIcon = AppCompatResources.getDrawable(appContext, 2131623941);
				callback.onBitmapLoaded(drawableToBitmap(defaultIcon));
			}
		} else {
			callback.onBitmapLoaded(drawableToBitmap(AppCompatResources.getDrawable(appContext, 2131623941)));
		}
	}

	/**
	 * Synchronous and memory-only: any URL not yet cached gets the default drawable as a bitmap,
	 * and no load is started.
	 */
	public static Bitmap getIcon(Context context, String url) {
		if (appContext == null) {
			appContext = context.getApplicationContext();
		}
		if (url != null) {
			String ignoredUrl = appContext.getString(2131820841);
			if (!url.startsWith("resource") && !url.startsWith("moz-extension") && !url.startsWith("android") && !url.startsWith("about") && !url.equals("") && !url.equals(ignoredUrl)) {
				String host = extractHost(url);
				if (host == null && !url.startsWith("http")) {
					host = extractHost("https://".concat(url));
				}
				HashMap map = memoryCache;
				if (map.containsKey(host)) {
					return (Bitmap) map.get(host);
				}
				Drawable defaultIcon = AppCompatResources.getDrawable(appContext, 2131623941);
				return drawableToBitmap(defaultIcon);
			}
			Drawable defaultIcon = AppCompatResources.getDrawable(appContext, 2131623941);
			return drawableToBitmap(defaultIcon);
		}
		Drawable defaultIcon = AppCompatResources.getDrawable(appContext, 2131623941);
		return drawableToBitmap(defaultIcon);
	}

	/**
	 * Uses the same rules as getIcon, but returns the host when it is cached and the literal
	 * "ic_launcher" otherwise.
	 */
	public static String getIconKey(Context context, String url) {
		if (appContext == null) {
			appContext = context.getApplicationContext();
		}
		if (url != null) {
			String ignoredUrl = appContext.getString(2131820841);
			if (!url.startsWith("resource") && !url.startsWith("moz-extension") && !url.startsWith("android") && !url.startsWith("about") && !url.equals("") && !url.equals(ignoredUrl)) {
				String host = extractHost(url);
				if (host == null && !url.startsWith("http")) {
					host = extractHost("https://".concat(url));
				}
				if (memoryCache.containsKey(host)) {
					return host;
				}
				return "ic_launcher";
			}
			return "ic_launcher";
		}
		return "ic_launcher";
	}

	/**
	 * For a BitmapDrawable, returns the drawable's own bitmap. Other drawables are drawn onto a
	 * new ARGB_8888 bitmap.
	 */
	public static Bitmap drawableToBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
			if (bitmapDrawable.getBitmap() != null) {
				return bitmapDrawable.getBitmap();
			}
		}
		// Drawables without an intrinsic size, which report -1, are drawn into a 1x1 bitmap.
		Bitmap bitmapCreateBitmap = (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) ? Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888) : Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmapCreateBitmap);
		drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		drawable.draw(canvas);
		return bitmapCreateBitmap;
	}

	/**
	 * Gives 32 lowercase hex characters, used as file names for icons and captures. The key is
	 * encoded with the platform default charset.
	 */
	public static String md5Hex(String msg) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			digest.update(msg.getBytes());
			byte[] digestBytes = digest.digest();
			StringBuilder builder = new StringBuilder();
			for (byte b : digestBytes) {
				String hex = Integer.toHexString((b & 0xff));
				// Pads single-digit bytes, so 0x0a becomes "0a" and not "a", keeping every byte at
				// two characters.
				while (hex.length() < 2) {
					hex = "0" + hex;
				}
				builder.append(hex);
			}
			return builder.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * Both keys are the unsigned hex form of an int; for example 255 becomes "ff" and -1 becomes
	 * "ffffffff". The file is moved so that loading with the new key finds it. Runs on the
	 * caller's thread, and a failed rename is ignored.
	 */
	public static void renameCaptureFile(int newHashCode, int oldHashCode) {
		try {
			String oldKey = Integer.toHexString(oldHashCode);
			String newKey = Integer.toHexString(newHashCode);
			File captureDir = new File(appContext.getFilesDir(), "captures");
			if (!captureDir.exists()) {
				captureDir.mkdirs();
			}
			File oldFile = new File(appContext.getFilesDir(), "captures/" + md5Hex(oldKey) + ".png");
			File newFile = new File(appContext.getFilesDir(), "captures/" + md5Hex(newKey) + ".png");
			if (oldFile.exists()) {
				oldFile.renameTo(newFile);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Fits the bitmap inside the box while keeping its aspect ratio. With non-positive bounds, the
	 * input is returned as is.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int maxWidth, int maxHeight) {
		if (maxHeight > 0 && maxWidth > 0) {
			float ratio = (float) bitmap.getWidth() / bitmap.getHeight();
			float width = maxWidth;
			float height = maxHeight;
			// For a 200x100 bitmap (ratio 2) in a 100x100 box, 1 is not greater than 2, so height
			// becomes 100/2 = 50, giving 100x50. In a 300x100 box, 3 is greater than 2, so width
			// becomes 100*2 = 200, giving 200x100.
			if (width / height > ratio) {
				maxWidth = (int) (height * ratio);
			} else {
				maxHeight = (int) (width / ratio);
			}
			bitmap = Bitmap.createScaledBitmap(bitmap, maxWidth, maxHeight, true);
		}
		return bitmap;
	}

	public static void cacheCapture(Context context, String key, Bitmap bitmap) {
		try {
			// The memory entry is set before the disk write is scheduled, so readers of
			// captureCache see the new bitmap right away. A null bitmap is stored too, and its
			// file is deleted.
			captureCache.put(key, bitmap);
			if (appContext == null) {
				appContext = context.getApplicationContext();
			}
			schedule(new CaptureWriteTask(key, bitmap));
		} catch (Exception unused) {
		}
	}

	/**
	 * Gives the first icon finder read and write access to the WebView cookie store.
	 */
	public static final class CookieManagerAdapter implements CookieAccess {
		public final CookieManager cookieManager;

		public CookieManagerAdapter() {
			this.cookieManager = CookieManager.getInstance();
		}

		// returns the cookies stored for the url
		@Override
		public final String getHeader(String url) {
			return this.cookieManager.getCookie(url);
		}

		// stores a cookie for the url
		@Override
		public final void setHeader(String url, String cookie) {
			this.cookieManager.setCookie(url, cookie);
		}
	}

	/**
	 * Lets the OkHttp client share the WebView cookie store, but by host only and not by full URL.
	 */
	public static final class CookieJarAdapter implements CookieJar {
		public final CookieManager cookieManager;

		public CookieJarAdapter() {
			this.cookieManager = CookieManager.getInstance();
		}

		// loads the WebView cookies of the url's host
		@Override
		public final List<Cookie> loadForRequest(HttpUrl url) {
			ArrayList<Cookie> cookies = new ArrayList<>();
			String domain = url.host();
			String cookieHeader = this.cookieManager.getCookie(domain);
			if (cookieHeader == null) {
				return cookies;
			}
			// The header is split on semicolons, so "a=1; b=2" gives "a=1" and " b=2", each parsed
			// against the request URL.
			String[] cookieList = cookieHeader.split(";");

			for (String cookie : cookieList) {
				if (!cookie.equals("")) {
					cookies.add(Cookie.parse(url, cookie));
				}
			}

			return cookies;
		}

		// stores the response cookies for the url's host
		@Override
		public final void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
			// Each cookie is written back in its Set-Cookie text form under the bare host.
			String domain = url.host();
			Iterator<Cookie> iterator = cookies.iterator();

			while (iterator.hasNext()) {
				Cookie cookie = iterator.next();
				String cookieString = cookie.toString();
				this.cookieManager.setCookie(domain, cookieString);
			}
		}
	}
}
