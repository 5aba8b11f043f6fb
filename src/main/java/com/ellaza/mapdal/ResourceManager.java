/*
 * Serves drawables, strings, colors, layouts, animations and interpolators either from the app's
 * own resources or from an external resource package loaded into a separate AssetManager. init
 * keeps the application context and reflective handles to private theme and resources fields.
 * switchToResources then builds a custom AssetManager, Resources and Theme. The getters use that
 * custom set only while mUseDefault is false and mCustomResources is non-null. Layout inflation
 * briefly swaps a context's resources and theme for the custom ones through those fields, then
 * swaps them back. The static mInflating flag makes nested inflates skip the swap. All state is
 * static and shared.
 */
package com.ellaza.mapdal;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Xml;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.BounceInterpolator;
import android.view.animation.CycleInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.Interpolator;
import android.view.animation.LayoutAnimationController;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 *资源管理，默认情况下完全使用资源管理的API就能够在各种情况下都使用自定义资源。<br/>
 *如果出现异常，可以尝试手动切换自定义资源。<br/>
 */
public class ResourceManager {
	private static final String TAG = "[ResourceManager]";
	/** 
	 * 不可实例化，仅提供静态方法
	 */
	private ResourceManager() {}
	
	/**
	 * Application context kept by init; every default-resource branch of the getters and of
	 * inflate reads through it, and cleanup sets it back to null.
	 */
	private static Context mContext = null;
	/**
	 * 是否使用默认资源
	 */
	private static boolean mUseDefault = true;
	/**
	 * 自定义资源
	 */
	private static Resources mCustomResources = null;
	/**
	 * 自定义资源
	 */
	private static AssetManager mCustomAssets = null;
	/**
	 * 自定义主题
	 */
	private static Resources.Theme mCustomTheme = null;
	/**
	 * 自定义资源的jar包路径
	 */
	private static String mResourcesJarPath = null;
	/**
	 * 是否已经初始化过了
	 */
	private static boolean mInited = false;
	/**
	 * 原始的默认资源
	 */
	private static Resources mDefaultResources = null;
	/**
	 * 原始的默认主题
	 */
	private static Resources.Theme mDefaultTheme = null;
	/**
	 * Activity的Theme成员
	 */
	private static Field mActivityThemeField = null;
	/**
	 * Context子类的Theme成员
	 */
	private static Field mContextThemeField = null;
	/**
	 * ContextImpl的Resources成员
	 */
	private static Field mContextResourcesField = null;
	/**
	 * Raised only while an outer custom inflate is running, so nested inflate calls made during it
	 * read the layout from the already swapped context instead of swapping again.
	 */
	private static boolean mInflating = false;
	
	/**
	 * 初始化需要
	 * @param context	一个Context的实例
	 */
	public static void init(Context context) {
		// Goes through NativeEnv.enforceMainThread before touching the static state, which is read
		// and written here without any locking.
		NativeEnv.enforceMainThread();
		
		// A repeat call while already inited does nothing, so the first context passed stays in
		// use until cleanup.
		if (!mInited) {
			mContext = context.getApplicationContext();
			
			try {
				// The private mTheme field of ContextThemeWrapper is what the Activity overloads
				// read and write. A failed lookup is swallowed and leaves the field null, so those
				// overloads later fail inside their own catch and return false.
				Class<?> CTW_CLS = Class.forName("android.view.ContextThemeWrapper");
				mActivityThemeField = CTW_CLS.getDeclaredField("mTheme");
				mActivityThemeField.setAccessible(true);
			} catch (Throwable e) {}
			
			try {
				// The ContextImpl fields back a base context. mContextResourcesField is used by
				// the Context overloads and, through getBaseContext, by the Activity overloads.
				Class<?> CI_CLS = Class.forName("android.app.ContextImpl");
				mContextThemeField = CI_CLS.getDeclaredField("mTheme");
				mContextThemeField.setAccessible(true);
				mContextResourcesField = CI_CLS.getDeclaredField("mResources");
				mContextResourcesField.setAccessible(true);
			} catch (Throwable e) {}
			
			// Set even when the reflection lookups failed, so this flag records that init ran, not
			// that swapping will work.
			mInited = true;
		}
	}
	
	/**
	 * 清理过后需要重新init
	 */
	public static void cleanup() {
		NativeEnv.enforceMainThread();
		
		// Resets to default resources and drops the custom set and the context; the reflected
		// fields, mDefaultResources and mDefaultTheme keep their values.
		if (mInited) {
			mInited = false;
			mUseDefault = true;
			mResourcesJarPath = null;
			mCustomAssets = null;
			mCustomResources = null;
			mCustomTheme = null;
			mContext = null;
		}
	}
	
	/** 
	 * 切换到指定资源jar包中的资源
	 * @param resourcesJarPath	资源jar包的绝对路径，如果传入的是“default”或者指定路径没有资源jar包，则视为默认资源
	 * @return  true表示成功切换；false表示切换失败
	 */
	public static boolean switchToResources(String resourcesJarPath) {
		// Returns false only before init; after init both branches report true.
		if (mInited) {
			File file = new File(resourcesJarPath);
			
			// The word default, in any case, or a path with no file behind it selects the app's
			// own resources and drops any custom set, so getters fall back to mContext.
			if (resourcesJarPath.equalsIgnoreCase("default") || !file.exists()) {
				mUseDefault = true;
				mResourcesJarPath = null;
				mCustomAssets = null;
				mCustomResources = null;
				mCustomTheme = null;
			} else {
				// mUseDefault must be false before getCustomAssets runs, or it hands back the
				// app's own AssetManager. The assets must exist before getCustomResources wraps
				// them, and the resources before getCustomTheme builds on them, so these lines
				// keep this order.
				mUseDefault = false;
				// Forgets any pair saved by an earlier switchToCustomResources, so a following
				// restoreDefaultResources does nothing until a new switch saves again.
				mDefaultResources = null;
				mResourcesJarPath = resourcesJarPath;
				mCustomAssets = getCustomAssets();
				mCustomResources = getCustomResources();
				mCustomTheme = getCustomTheme();
			}
			
			return true;
		}
		
		return false;
	}
	
	/** 
	 * 切换到之前指定的自定义资源，默认使用默认资源
	 * 作用同switchToCustomResources(Context context)
	 * @return  true表示成功切换；false表示切换失败
	 */
	public static boolean switchToCustomResources(Activity activity) {
		// Saves the base context's Resources and the activity's theme, then installs the custom
		// pair; inflate undoes this with restoreDefaultResources. A second call before a restore
		// saves whatever is installed at that moment, overwriting the earlier saved pair.
		if (mInited) {
			if (mDefaultResources != null) {
			}
			try {
				Context ctx = activity.getBaseContext();
				mDefaultResources = (Resources)mContextResourcesField.get(ctx);
				mDefaultTheme = (Resources.Theme)mActivityThemeField.get(activity);
				mContextResourcesField.set(ctx, mCustomResources);
				mActivityThemeField.set(activity, mCustomTheme);
				
				return true;
			} catch (Throwable e) {}
		}
		return false;
	}
	
	/** 
	 * 恢复默认资源
	 * 作用同restoreDefaultResources(Context context)
	 * @return  false
	 */
	public static boolean restoreDefaultResources(Activity activity) {
		// Acts only when a switch saved a pair. mDefaultResources is cleared in finally whether or
		// not the reflective writes succeeded, so success cannot be read from this call.
		if (mInited && mDefaultResources != null) {
			try {
				Context ctx = activity.getBaseContext();
				mContextResourcesField.set(ctx, mDefaultResources);
				mActivityThemeField.set(activity, mDefaultTheme);
			} catch (Throwable e) {} finally {
				mDefaultResources = null;
			}
		}
		return false;
	}
	
	/** 
	 * 切换到指定资源jar包中的资源
	 * @return  true表示成功切换；false表示切换失败
	 */
	public static boolean switchToCustomResources(Context context) {
		// Same save-then-install sequence as the Activity overload, but both fields are written on
		// the context itself through the ContextImpl fields. A context of any other class makes
		// the reflective access throw, and false is returned.
		if (mInited) {
			if (mDefaultResources != null) {
			}
			try {
				mDefaultResources = (Resources)mContextResourcesField.get(context);
				mDefaultTheme = (Resources.Theme)mContextThemeField.get(context);
				mContextResourcesField.set(context, mCustomResources);
				mContextThemeField.set(context, mCustomTheme);
				return true;
			} catch (Throwable e) {}
		}
		return false;
	}
	
	/** 
	 * 切换到默认资源
	 * @return  false
	 */
	public static boolean restoreDefaultResources(Context context) {
		// Mirrors the Activity restore for a plain context, with the same clearing in finally.
		if (mInited && mDefaultResources != null) {
			try {
				mContextResourcesField.set(context, mDefaultResources);
				mContextThemeField.set(context, mDefaultTheme);
			} catch (Throwable e) {} finally {
				mDefaultResources = null;
			}
		}
		return false;
	}
	
	/**
	 * 获取当前使用的Resources
	 * @return 当前使用的Resources
	 */
	public static Resources getResources() {
		// Custom resources are returned only after a switch to a package produced
		// mCustomResources; otherwise the application context's resources are returned, or null
		// before init.
		return mInited ? (!mUseDefault && mCustomResources != null ? mCustomResources : mContext.getResources()) : null;
	}
	
	/** 
	 * 使用appcontext去获取，因为activity会被取缔，而app不会。
	 * @param resId 资源ID
	 */
	public static Drawable getDrawable(int resId) {
		return mInited ? (!mUseDefault && mCustomResources != null ? mCustomResources.getDrawable(resId) : mContext.getResources().getDrawable(resId)) : null;
	}
	
	public static String getString(int resId) {
		return mInited ? (!mUseDefault && mCustomResources != null ? mCustomResources.getString(resId) : mContext.getString(resId)) : null;
	}
	
	public static int getColor(int resId) {
		// The int return cannot be null, so before init this gives the fixed value 0xFFFFFFFF
		// instead.
		return mInited ? (!mUseDefault && mCustomResources != null ? mCustomResources.getColor(resId) : mContext.getResources().getColor(resId)) : 0xFFFFFFFF;
	}
	
	public static void setViewBackgroud(View view, int resId) {
		Drawable drawable = getDrawable(resId);
		view.setBackgroundDrawable(drawable);
	}
	
	public static View inflate(Activity activity, int resource, ViewGroup root) {
		View view = null;
		
		// Default mode parses the layout from the application context's resources but inflates
		// with the activity's inflater, so the created views get the activity as their context.
		if (mUseDefault) {
			view = LayoutInflater.from(activity).inflate(mContext.getResources().getXml(resource), root);
		} else if (mInflating) {
			// 当切换到资源jar包后，一般都有多层次的inflate，
			// 到了最里面因为前面的inflate使已经切换到资源jar包，
			// 所以这里就直接取得activity的xml并inflate
			view = LayoutInflater.from(activity).inflate(activity.getResources().getXml(resource), root);
		} else {
			// XmlResourceParser一般inflate完就close，
			// 而且只能使用一次，所以每次都要重新获取
			XmlResourceParser parser = mCustomResources.getXml(resource);
			// Records whether the swap happened, so finally restores only what was actually
			// swapped.
			boolean ret = false;
			try {
				// The parser was already taken from mCustomResources before the swap. While the
				// flag is up, nested inflate calls read activity.getResources() and so see the
				// custom package. Any exception during inflation is swallowed and null is
				// returned.
				ret = switchToCustomResources(activity);
				mInflating = true;
				view = LayoutInflater.from(activity).inflate(parser, root);
			} catch (Throwable e) {} finally {
				// Order in finally: lower the flag, restore the default pair if it was swapped,
				// then close the single-use parser.
				mInflating = false;
				if (ret) {
					restoreDefaultResources(activity);
				}
				if (parser != null) {
					parser.close();
				}
			}
		}
		return view;
	}
	
	public static View inflate(Context context, int resource, ViewGroup root) {
		View view = null;
		
		// An Activity goes to the Activity overload so its base context and theme wrapper are
		// swapped; any other context is swapped directly and must carry the ContextImpl fields.
		if (context instanceof Activity) {
			view = inflate(((Activity)context), resource, root);
			return view;
		}
		

		if (mUseDefault) {
			view = LayoutInflater.from(context).inflate(mContext.getResources().getXml(resource), root);
		} else if (mInflating) {
			view = LayoutInflater.from(context).inflate(context.getResources().getXml(resource), root);
		} else {
			// XmlResourceParser一般inflate完就close，
			// 而且只能使用一次，所以每次都要重新获取
			XmlResourceParser parser = mCustomResources.getXml(resource);
			boolean ret = false;
			try {
				ret = switchToCustomResources(context);
				mInflating = true;
				view = LayoutInflater.from(context).inflate(parser, root);
			} catch (Throwable e) {} finally {
				mInflating = false;
				if (ret) {
					restoreDefaultResources(context);
				}
				if (parser != null) {
					parser.close();
				}
			}
		}
		
		return view;
	}
	
	/**
	 * Reads the animation XML from whichever set getResources picks and builds it with
	 * createAnimation. Parse and IO failures become Resources.NotFoundException with the original
	 * as cause and the id in hex, e.g. id 255 ends the message with #0xff. The parser is closed on
	 * every path.
	 */
	public static Animation loadAnimation(Context context, int id) throws Resources.NotFoundException {
		XmlResourceParser parser = null;
		try {
			parser = getResources().getAnimation(id);
			return createAnimation(context, parser);
		} catch (XmlPullParserException ex) {
			Resources.NotFoundException rnf = new Resources.NotFoundException("Can't found animation resource ID #0x" + Integer.toHexString(id));
			rnf.initCause(ex);
			throw rnf;
		} catch (IOException ex) {
			Resources.NotFoundException rnf = new Resources.NotFoundException("Can't found animation resource ID #0x" + Integer.toHexString(id));
			rnf.initCause(ex);
			throw rnf;
		} finally {
			if (parser != null) {
				parser.close();
			}
		}
	}
	
	/**
	 * Same load-and-wrap path as loadAnimation, handing the parser to createLayoutAnimation.
	 */
	public static LayoutAnimationController loadLayoutAnimation(Context context, int id) throws Resources.NotFoundException {
		XmlResourceParser parser = null;
		try {
			parser = getResources().getAnimation(id);
			return createLayoutAnimation(context, parser);
		} catch (XmlPullParserException ex) {
			Resources.NotFoundException rnf = new Resources.NotFoundException("Can't found animation resource ID #0x" + Integer.toHexString(id));
			rnf.initCause(ex);
			throw rnf;
		} catch (IOException ex) {
			Resources.NotFoundException rnf = new Resources.NotFoundException("Can't found animation resource ID #0x" + Integer.toHexString(id));
			rnf.initCause(ex);
			throw rnf;
		} finally {
			if (parser != null) {
				parser.close();
			}
		}
	}
	
	/**
	 * Unlike the two loaders above, any exception, including the RuntimeException for an unknown
	 * interpolator tag, yields null rather than a NotFoundException.
	 */
	public static Interpolator loadInterpolator(Context context, int id) throws Resources.NotFoundException {
		XmlResourceParser parser = null;
		try {
			parser = getResources().getAnimation(id);
			return createInterpolator(context, parser);
		} catch (Exception e) {
			return null;
		} finally {
			if (parser != null) {
				parser.close();
			}
		}
	}
	
	/**
	 * Reports only the flag; the getters additionally require mCustomResources to be non-null
	 * before using the custom set.
	 */
	public static boolean isUsingDefault() {
		return mUseDefault;
	}
	
	/**
	 * 由于appcontext无法获取资源类R的内部类值，
	 * 那么只能在切换资源的时候，取得内部类的值
	 * @param r  为内部类名称，如“com.ellaza.nexdemo.R.array.charset_names”
	 * @return -1表示无法找到指定R中的值，否则为该值
	 */
	public static int getInnerRIdValue(String r) {
		int ret = -1;
		if (mInited) {
			try {
				// Splits a dotted name into R class, inner class and field. For
				// com.android.internal.R.style.Theme, R is com.android.internal.R, classValue ends
				// as style, lastValue is Theme, and the class loaded is
				// com.android.internal.R$style. Any failure leaves the result at -1.
				String R = r.substring(0, r.indexOf(".R.")+2);
				int i = r.lastIndexOf(".");
				String lastValue = r.substring(i+1, r.length());
				String classValue = r.substring(0, i);
				i = classValue.lastIndexOf(".");
				classValue = classValue.substring(i+1, classValue.length());
				String rDestValue = R+"$"+classValue;
				Class<?> clazz = Class.forName(rDestValue);
				Field f = clazz.getDeclaredField(lastValue);
				// getInt(null) reads a static int field; a missing or non-int field throws, is
				// caught, and -1 stays.
				ret = f.getInt(null);
			} catch (Throwable e) {}
		}
		return ret;
	}

	/**
	 * Replaces the theme of the ContextThemeWrapper held in the dialog's private mContext field.
	 * It does not use init or the cached fields and looks both fields up on every call. If that
	 * context is not a ContextThemeWrapper or any lookup fails, it returns false.
	 */
	public static boolean dialogApplyTheme(Dialog dialog, Resources.Theme dialogTheme) {
		try {
			Class<?> D_CLS = Class.forName("android.app.Dialog");
			Field dField = D_CLS.getDeclaredField("mContext");
			dField.setAccessible(true);
			ContextThemeWrapper ctw = (ContextThemeWrapper)dField.get(dialog);
			
			Class<?> CTW_CLS = Class.forName("android.view.ContextThemeWrapper");
			Field ctwField = CTW_CLS.getDeclaredField("mTheme");
			ctwField.setAccessible(true);
			ctwField.set(ctw, dialogTheme);
			
			return true;
		} catch (Throwable e) {
			return false;
		}
	}
	
	/**
	 * Wraps mCustomAssets, which must already be set, with freshly defaulted display metrics and
	 * the application's current configuration.
	 */
	private static Resources getCustomResources() {
        DisplayMetrics metrics = new DisplayMetrics();
        metrics.setToDefaults();
        
        Configuration config = mContext.getResources().getConfiguration();
        return new Resources(mCustomAssets, metrics, config);
    }
    
	private static AssetManager getCustomAssets() {
        AssetManager am = null;
        
        // With the default flag on, the app's own AssetManager is reused. Otherwise a new one is
        // created through its no-argument constructor, and the jar at mResourcesJarPath is added
        // through the hidden addAssetPath method. Failures are swallowed, leaving null or a
        // manager without that path.
        if (mUseDefault) {
        	am = mContext.getAssets();
        } else {
	        try {
	            // 创建并 new 一个 AssetManager 资源加载器
	        	Class<?> AM_CLS = Class.forName("android.content.res.AssetManager");
	            am = (AssetManager)AM_CLS.getConstructor().newInstance();
	            // 获取反射其中的“addAssetPath”函数
	            Method addAssetPathMtd = AM_CLS.getDeclaredMethod("addAssetPath", String.class);
	            // 调用反射方法将包含资源文件的Jar包名传入，运行时动态加载
	            addAssetPathMtd.invoke(am, mResourcesJarPath);
	        } catch (Throwable e) {}
        }
        
        return am;
    }
    
    /**
     * 基于自定义资源创建主题，应用程序未指定主题时使用系统默认主题
     * @return 自定义主题
     */
    private static Resources.Theme getCustomTheme() {
        // Fills in missing assets and resources first, so it also works when called on its own;
        // switchToResources has set both already.
        if (mCustomAssets == null)
            mCustomAssets = getCustomAssets();
        if (mCustomResources == null)
        	mCustomResources = getCustomResources();
        
        Resources.Theme theme = mCustomResources.newTheme();
        // Takes the manifest theme of the application. A value of 0 or below falls back by SDK
        // level to Theme up to 10, Theme_Holo for 11 to 13 and Theme_DeviceDefault above, each
        // looked up by name in the internal R.
        int theme_ID = mContext.getApplicationInfo().theme;
        if (theme_ID <= 0) {
        	int sdk = Build.VERSION.SDK_INT;
        	if (sdk <= 10) {
        		theme_ID = getInnerRIdValue("com.android.internal.R.style.Theme");
        	} else if (sdk <= 13) {
        		theme_ID = getInnerRIdValue("com.android.internal.R.style.Theme_Holo");
        	} else {
        		theme_ID = getInnerRIdValue("com.android.internal.R.style.Theme_DeviceDefault");
        	}
        }
        // force true lets the chosen style override attributes already present in the new theme.
        theme.applyStyle(theme_ID, true);
        
        return theme;
    }
    
    private static Animation createAnimation(Context context,
			XmlPullParser parser, AnimationSet parent, AttributeSet attrs)
			throws XmlPullParserException, IOException {

		Animation animation = null;

		// The starting depth marks where this call's element ends. The loop stops at the first
		// END_TAG at a depth no greater than it, or at END_DOCUMENT, so a recursive call for a set
		// reads exactly that set's children.
		final int depth = parser.getDepth();

		int type;

		while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
				&& type != XmlPullParser.END_DOCUMENT) {
			if (type == XmlPullParser.START_TAG) {
				final String name = parser.getName();
				// A set is created and then filled by recursion with itself as parent. attrs wraps
				// the parser, so each constructor reads the tag the parser is on at that moment.
				if (name.equals("set")) {
					animation = new AnimationSet(context, attrs);
					createAnimation(context, parser, (AnimationSet) animation, attrs);
				} else if (name.equals("alpha")) {
					animation = new AlphaAnimation(context, attrs);
				} else if (name.equals("scale")) {
					animation = new ScaleAnimation(context, attrs);
				} else if (name.equals("rotate")) {
					animation = new RotateAnimation(context, attrs);
				} else if (name.equals("translate")) {
					animation = new TranslateAnimation(context, attrs);
				} else {
					throw new RuntimeException("Unknow animation name: " + name);
				}

				// Each child is added to its enclosing set; at top level parent is null, and the
				// last top-level element is the one returned.
				if (parent != null) {
					parent.addAnimation(animation);
				}
			}
		}

		return animation;

	}

	private static Animation createAnimation(Context context, XmlPullParser parser)
			throws XmlPullParserException, IOException {
		return createAnimation(context, parser, null, Xml.asAttributeSet(parser));
	}
	
	private static LayoutAnimationController createLayoutAnimation(Context context,
			XmlPullParser parser, AttributeSet attrs) throws XmlPullParserException,
			IOException {

		LayoutAnimationController controller = null;

		final int depth = parser.getDepth();

		int type;

		// Uses the same depth-bounded walk, accepting only layoutAnimation and gridLayoutAnimation
		// tags and throwing RuntimeException for any other start tag.
		while (((type = parser.next()) != XmlPullParser.END_TAG || parser.getDepth() > depth)
				&& type != XmlPullParser.END_DOCUMENT) {

			if (type != XmlPullParser.START_TAG) {
				continue;
			}

			final String name = parser.getName();

			if (!name.equals("layoutAnimation") && !name.equals("gridLayoutAnimation")) {
				throw new RuntimeException("Unknow layout animation name: " + name);
			}
		}

		return controller;
	}
	
	private static LayoutAnimationController createLayoutAnimation(Context context, XmlPullParser parser)
			throws XmlPullParserException, IOException {
		return createLayoutAnimation(context, parser, Xml.asAttributeSet(parser));
	}
	
	private static Interpolator createInterpolator(Context context, XmlResourceParser parser)
	throws XmlPullParserException, IOException {
		Interpolator interpolator = null;

		final int depth = parser.getDepth();
		int type;
		// Same depth-bounded walk. Each recognised start tag replaces the previous result, so the
		// last one wins. An unknown tag throws RuntimeException, which loadInterpolator turns into
		// null.
		while (((type = parser.next()) != XmlPullParser.END_TAG ||
				parser.getDepth() > depth) && type != XmlPullParser.END_DOCUMENT) {
			
			if (type != XmlPullParser.START_TAG) {
				continue;
			}
			
			// A fresh attribute view per tag lets each constructor read the current element's
			// attributes.
			final AttributeSet attrs = Xml.asAttributeSet(parser);
			final String name = parser.getName();
			if (name.equals("linearInterpolator")) {
				interpolator = new LinearInterpolator(context, attrs);
			} else if (name.equals("accelerateInterpolator")) {
				interpolator = new AccelerateInterpolator(context, attrs);
			} else if (name.equals("decelerateInterpolator")) {
				interpolator = new DecelerateInterpolator(context, attrs);
			} else if (name.equals("accelerateDecelerateInterpolator")) {
				interpolator = new AccelerateDecelerateInterpolator(context, attrs);
			} else if (name.equals("cycleInterpolator")) {
				interpolator = new CycleInterpolator(context, attrs);
			} else if (name.equals("anticipateInterpolator")) {
				interpolator = new AnticipateInterpolator(context, attrs);
			} else if (name.equals("overshootInterpolator")) {
				interpolator = new OvershootInterpolator(context, attrs);
			} else if (name.equals("anticipateOvershootInterpolator")) {
				interpolator = new AnticipateOvershootInterpolator(context, attrs);
			} else if (name.equals("bounceInterpolator")) {
				interpolator = new BounceInterpolator(context, attrs);
			} else {
				throw new RuntimeException("Unknown interpolator name: " + name);
			}
		}
		return interpolator;
	}
}
