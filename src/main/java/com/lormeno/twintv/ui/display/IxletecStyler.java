/*
 * Loads Ixletec stylesheets, caching them by name and making one current, and registers the .ttf
 * fonts under assets/fonts once per process. applyStyle asks the static StyleSheet for the rule
 * sets matching a view and merges their declarations into one property map. It then turns that map
 * into layout parameters, a background, and TextView font, color and shadow settings.
 * getConfigValue reads free-form settings from the rules matching a "twintv-config" style class.
 * describeItem builds the class words that describe a content item.
 */
package com.lormeno.twintv.ui.display;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixletec.freestyle.b.RuleSet;
import com.ixletec.freestyle.b.StyleSheet;
import com.ixletec.freestyle.b.StyleSheetOrigin;
import com.ixletec.freestyle.c.Styler;
import com.lormeno.twintv.data.entities.Asset;
import com.lormeno.twintv.data.entities.Catalog;
import com.lormeno.twintv.data.entities.Channel;
import com.lormeno.twintv.data.entities.ContentItem2;
import com.lormeno.twintv.data.entities.ContentItem3;
import com.lormeno.twintv.data.entities.Event;
import com.lormeno.twintv.data.entities.Message2;
import com.lormeno.twintv.data.entities.Promotion;
import com.lormeno.twintv.data2.model.DummyItem;
import com.lormeno.twintv.data2.model.Recording;
import com.lormeno.twintv.data2.model.Reminder;
import com.lormeno.twintv.ui.views.components.ZWTextView;

import it.sephiroth.android.library.widget.AbsHListView;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * This class exposes higher level styling methods than the ones exposed by the low level library
 * (such as Ixletec), so that the library is separated from the app.
 */
public final class IxletecStyler {

	// when disabled, no stylesheet is loaded
	public static boolean ixletecEnabled = true;

	/**
	 * Recorded on every initStyleSheet call, even when ixletecEnabled is false and no sheet gets
	 * loaded.
	 */
	private static String styleSheetName;

	private static StyleSheet styleSheet;

	/**
	 * Maps a stylesheet name to its loaded StyleSheet, so switching back to a sheet reuses it
	 * instead of loading it again. Nothing in this class removes entries.
	 */
	private static Map styleSheetCache = new HashMap();

    /**
     * Set after the first attempt even if listing the assets failed, so fonts are never retried.
     */
    public static boolean fontsLoaded = false;

    /**
     * Built lazily from the rules matching at the first getConfigValue call and kept from then on.
     */
    private static Properties configProperties = null;

	/**
	 * Initializes the Ixletec stylesheet for this Activity.
	 *
	 * @param	theActivity	The context under which to load the stylesheet. This variable
	 * must be an implementation of Context.
	 */
	public static void initStyleSheet(Context theActivity, String theStyleSheetName) {
		styleSheetName = theStyleSheetName;

		if (ixletecEnabled) {
			styleSheet = (StyleSheet)styleSheetCache.get(theStyleSheetName);

			if (styleSheet == null) {
				styleSheet = StyleSheet.load(theActivity, theStyleSheetName);

				styleSheetCache.put(theStyleSheetName, styleSheet);
			}

			// Makes this sheet the current one for the static matching calls used later by
			// applyStyle and getConfigValue.
			StyleSheet.setCurrent(styleSheet, StyleSheetOrigin.APPLICATION);

            // load CSS-declared fonts
			final String FONTS_ASSET_PATH = "fonts";
			final String EXTENSION = ".ttf";

            if (!fontsLoaded) {
                try {
                    String[] assetPaths = theActivity.getApplicationContext().getAssets()
                            .list(FONTS_ASSET_PATH);
                    for (int i = 0; i < assetPaths.length; ++i) {
                        String assetPath = assetPaths[i];
                        // Only .ttf assets are registered, under the file name without its
                        // extension. For example, "Title.ttf" becomes the font family "Title".
                        if (assetPath.endsWith(EXTENSION)) {
                            Typeface font = Typeface.createFromAsset(theActivity
                                            .getApplicationContext().getAssets(),
                                            FONTS_ASSET_PATH + "/" + assetPath);

                            // establish font name
                            String fontName = assetPath.substring(0, assetPath.length()
                                    - EXTENSION.length());

                            com.ixletec.freestyle.b.e.FontRegistry.register(fontName, font);
                        }
                    }
                } catch (Exception theException) {
                    // An exception while creating one font ends the loop, so any later fonts stay
                    // unregistered.
                    theException.printStackTrace();
                }
                fontsLoaded = true;
            }
		}
	}

    /**
     * Tags theView with a selector, id and pseudo-class, then applies every matching CSS
     * declaration. When the view has no layout parameters, theContainer chooses which kind of
     * parameters to create.
     */
    public static void applyStyle(View theView, String theSelector,
            String theId, String thePseudoClass, View theContainer) {
        if (theView == null) {
            return;
        }

        // A null id keeps whatever style id the view already carries.
        if (theId == null) {
            theId = Styler.getStyleId(theView);
        }

        Styler.setElementName(theView, theSelector);
        Styler.setStyleId(theView, theId);
        Styler.setPseudoClass(theView, thePseudoClass);

        if (theContainer != null) {
            // The container is held weakly under a fixed tag key, so the tag does not keep the
            // container alive.
            theView.setTag(-2147483642, new WeakReference(theContainer));
        }

        Map myProperties = new HashMap();
        List myRawStyles = StyleSheet.getMatchingRuleSets(theView);
        // With no matching rules, the method returns after the view has been tagged but before
        // anything is restyled.
        if (myRawStyles == null) {
            return;
        }
        List myParsedStyles = RuleSet.merge(myRawStyles).getDeclarations();

        for (Iterator myIterator = myParsedStyles.iterator(); myIterator.hasNext();) {
            com.ixletec.freestyle.b.Declaration myStyle = (com.ixletec.freestyle.b.Declaration) myIterator.next();

            String myKey = myStyle.getName();
            // The prefix is 9 characters long, so "-android-top" is treated exactly like "top".
            if (myKey.startsWith("-android-")) {
            	myKey = myKey.substring(9);
            }

            // Colors are stored as Integer and text-shadow as a Shadow object; everything else is
            // stored as a String. The casts further down depend on these types.
            if ("color".equals(myKey) || "color-highlighted".equals(myKey)) {
                myProperties.put(myKey, myStyle.getColorValue());
            } else if ("background-color".equals(myKey) || "background-color-highlighted".equals(myKey)) {
            	myProperties.put(myKey, myStyle.getColorValue());
            } else if ("text-shadow".equals(myKey)) {
            	myProperties.put(myKey, myStyle.getShadowValue(DisplayUtils.getMetrics()));
            } else {
                myProperties.put(myKey, myStyle.getStringValue());
            }

        }

        String topValueStr = (String) myProperties.get("top");
        String leftValueStr = (String) myProperties.get("left");
		String widthValueStr = (String) myProperties.get("width");
        String heightValueStr = (String) myProperties.get("height");
        String rightValueStr = (String) myProperties.get("margin-right");

        Integer backgroundColor = (Integer) myProperties.get("background-color");
        Integer backgroundColorHighlighted = (Integer) myProperties.get("background-color-highlighted");

        ViewGroup.LayoutParams params = null;

        // Fresh parameters fit the container's layout type. A container that is not a ViewGroup,
        // or a null container, leaves params null.
        if (theContainer instanceof ViewGroup) {
        	ViewGroup parentViewGroup = (ViewGroup) theContainer;

	        if (parentViewGroup instanceof AbsListView) {
	        	params = new AbsListView.LayoutParams(
	        		AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
	        } else if (parentViewGroup instanceof AbsHListView) {
	        	params = new AbsHListView.LayoutParams(
	        		AbsHListView.LayoutParams.WRAP_CONTENT, AbsHListView.LayoutParams.WRAP_CONTENT);
	        } else if (parentViewGroup instanceof RelativeLayout) {
	        	params = new RelativeLayout.LayoutParams(
		        	RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
	        } else {
	        	params = new ViewGroup.LayoutParams(
		        	ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	        }
        }

        // try to preserve existing layout parameters
        ViewGroup.LayoutParams existingParams = theView.getLayoutParams();

        // Existing parameters always win. When none of top, left, width or height is set, params
        // is replaced by the existing value even if that is null. Fresh parameters therefore
        // survive only for a view without parameters that has at least one of those four
        // properties; margin-right alone is not enough.
        if (existingParams != null ||
                topValueStr == null && leftValueStr == null && widthValueStr == null && heightValueStr == null) {
            params = existingParams;
        }

        boolean layoutChanged = false;

        if (params != null && (widthValueStr != null || heightValueStr != null)) {
            if (widthValueStr != null) {
                params.width = parseDimension(widthValueStr);
            }
            if (heightValueStr != null) {
                params.height = parseDimension(heightValueStr);
            }
            layoutChanged = true;
        }

        // Margins apply only to MarginLayoutParams. RelativeLayout parameters qualify, but the
        // AbsListView, AbsHListView and plain ViewGroup kinds do not, so their margin properties
        // are dropped.
        if (params instanceof ViewGroup.MarginLayoutParams) {

        	if (topValueStr != null) {
                ((ViewGroup.MarginLayoutParams) params).topMargin = parseDimension(topValueStr);
                layoutChanged = true;
            }

        	if (leftValueStr != null) {
                ((ViewGroup.MarginLayoutParams) params).leftMargin = parseDimension(leftValueStr);
                layoutChanged = true;
        	}

        	if (rightValueStr != null) {
                ((ViewGroup.MarginLayoutParams) params).rightMargin = parseDimension(rightValueStr);
                layoutChanged = true;
            }
        }

        if (backgroundColor != null) {
            StateListDrawable background = new StateListDrawable();
            if (backgroundColorHighlighted != null) {
                // StateListDrawable uses the first state set that matches. The pressed entry must
                // therefore come before the empty set, which matches every state.
                background.addState(new int[]{android.R.attr.state_pressed},
                        new ColorDrawable(backgroundColorHighlighted.intValue()));
            }
            background.addState(new int[0], new ColorDrawable(backgroundColor.intValue()));
            theView.setBackgroundDrawable(background);
        }

        if (layoutChanged) {
            // Setting the parameters again makes the view pick up fresh parameters or in-place
            // changes to its existing ones.
            theView.setLayoutParams(params);
        }

        if (theView instanceof TextView) {
            TextView textView = (TextView) theView;

            String fontFamily = (String) myProperties.get("font-family");
            String fontWeight = (String) myProperties.get("font-weight");
            // A missing weight or style falls back to "normal" before the font lookup.
            if (fontWeight == null) {
            	fontWeight = "normal";
            }

            String fontStyle = (String) myProperties.get("font-style");
            if (fontStyle == null) {
            	fontStyle = "normal";
            }

            String fontSizeStr = (String) myProperties.get("font-size");
            Integer textColor = (Integer) myProperties.get("color");
            Integer textColorHighlighted = (Integer) myProperties.get("color-highlighted");

            com.ixletec.freestyle.cg.d.Shadow textShadow = (com.ixletec.freestyle.cg.d.Shadow) myProperties.get("text-shadow");

            if (textShadow instanceof com.ixletec.freestyle.cg.d.Shadow) {
                com.ixletec.freestyle.cg.d.Shadow ztextShadow = (com.ixletec.freestyle.cg.d.Shadow) textShadow;

            	// A shadow is only applied when it has a non-zero offset, and it always uses a
            	// fixed 0.5 blur radius.
            	if (ztextShadow.getHorizontalOffset() != 0 || ztextShadow.getVerticalOffset() != 0) {
	            	textView.setShadowLayer(0.5F, ztextShadow.getHorizontalOffset(), ztextShadow.getVerticalOffset(), ztextShadow.getColor());
            	}
            }

            // store font family string
            if (fontFamily != null) {
                textView.setTag(-2147483640, fontFamily);
            }

            // might come back null.
            Typeface typeface = com.ixletec.freestyle.b.e.FontRegistry.find(fontFamily, fontWeight, fontStyle);
            if (typeface != null) {
                textView.setTypeface(typeface);
            }

            if (fontSizeStr != null) {
                // parseDimension already returns pixels, so the size is set in px units. For
                // example, "12px" at density 2.0 becomes 24 px.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, parseDimension(fontSizeStr));
            }

            if (textColor != null) {
            	// The selected state is listed first so that it takes precedence. Without a
            	// highlighted color, both entries hold the same color.
            	ColorStateList textColors = new ColorStateList(
            			new int[][] {new int[]{ android.R.attr.state_selected }, new int[] {}},
                        new int[] {
                    		textColorHighlighted != null ? textColorHighlighted.intValue() : textColor.intValue(),
                    		textColor.intValue()
                        });

            	textView.setTextColor(textColors);
                textView.setLinkTextColor(textColor.intValue());
            }

            if (textView instanceof ZWTextView) {
            	// Any value other than exactly "uppercase", including a missing one, turns
            	// uppercase off.
            	String textTransform = (String) myProperties.get("text-transform");
            	((ZWTextView)textView).setUppercase("uppercase".equals(textTransform));
            }
        }

        // An EditText has already received the TextView styling above. Its hint color comes from a
        // throwaway TextView styled as a "label" with the "placeHolder" pseudo-class. The
        // recursion stops after one level because that TextView is not an EditText.
        if (theView instanceof EditText) {
        	EditText editText = (EditText) theView;

        	// style a temporary placeholder label to obtain the hint color
        	TextView textView = new TextView(editText.getContext());

        	applyStyle(textView, "label", null, "placeHolder", editText);

        	editText.setHintTextColor(textView.getTextColors());
        }
	}

	/**
	 * Converts a CSS length to pixels or a layout constant. "auto" becomes WRAP_CONTENT and "100%"
	 * or "100.0%" becomes FILL_PARENT. "px" values are truncated and then scaled by dpToPx, so
	 * "10.5px" at density 1.5 gives 10 × 1.5 = 15. "pt" values are taken as raw pixels. Anything
	 * else, such as "50%", throws, and the exception leaves applyStyle.
	 */
	private static int parseDimension(String dim) {
        int result;

        if ("auto".equals(dim)) {
            result = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else if ("100%".equals(dim) || "100.0%".equals(dim)) {
            result = ViewGroup.LayoutParams.FILL_PARENT;
        } else if (dim.endsWith("px")) {
            result = DisplayUtils.dpToPx((int) Float.parseFloat(dim.substring(0, dim.length() - 2)));
        } else if (dim.endsWith("pt")) {
            result = (int) Float.parseFloat(dim.substring(0, dim.length() - 2));
        } else {
            throw new RuntimeException("CSSUtilities.getDimension: Unsupported dimension " + dim);
        }

        return result;
    }

    public static String getConfigValue(Context context, String key) {
    	
    	if (configProperties == null) {
    		configProperties = new Properties();
    		
    		// The throwaway view exists only to be matched against the current stylesheet by its
    		// style class.
    		View dummy = new View(context);
    		
    		Styler.setStyleClass(dummy, "twintv-config");
    		List myRawStyles = StyleSheet.getMatchingRuleSets(dummy);
    		Iterator iterator = myRawStyles != null ? myRawStyles.iterator() : Collections.emptyList().iterator();
    		
    		while (iterator.hasNext()) {
    			RuleSet group = (RuleSet)iterator.next();
    			
    			for (Iterator myIterator = group.getDeclarations().iterator(); myIterator.hasNext();) {
    				com.ixletec.freestyle.b.Declaration entry = (com.ixletec.freestyle.b.Declaration) myIterator.next();
    				// When several rules declare the same name, the later one overwrites the
    				// earlier. A key that was never declared makes the lookup below return null.
    				configProperties.setProperty(entry.getName(), entry.getStringValue());
    			}	
    		}
    	}    	
    	
    	return configProperties.getProperty(key);
    }    
    
    /**
     * Returns space-separated words starting with "item". One word is added for each type the item
     * is an instance of, so an item can collect several. A null item yields just "item". Events
     * then add their tense, checked in the order past, current, future, and their availability.
     * Messages add their read state. A past, available Event gives "item event past available".
     */
    public static String describeItem(ContentItem2 item) {
        String result = "item";

        if (item instanceof Event) {
        	result += " event";
        }

        if (item instanceof ContentItem3) {
        	result += " app";
        }

        if (item instanceof Recording) {
        	result += " recording";
        }

        if (item instanceof Reminder) {
        	result += " reminder";
        }

        if (item instanceof Asset) {
        	result += " asset";
        }

        if (item instanceof Catalog) {
        	result += " catalog";
        }

        if (item instanceof Channel) {
        	result += " channel";
        }

        if (item instanceof Message2) {
        	result += " message";
        }

        if (item instanceof Promotion) {
        	result += " promotion";
        }

        if (item instanceof DummyItem) {
        	result += " dummy";
        }

        if (item instanceof Event) {
        	Event event = (Event)item;

        	if (event.isPast()) {
        		result += " past";
        	} else if (event.isCurrent()) {
        		result += " current";
        	} else {
        		result += " future";
        	}

        	if (event.isAvailable()) {
        		result += " available";
        	} else {
        		result += " unavailable";
        	}
        }

        if (item instanceof Message2) {
        	Message2 message = (Message2)item;

        	if (message.isRead()) {
        		result += " read";
        	} else {
        		result += " unread";
        	}
        }

        return result;
    }

	/**
	 * Returns the last name passed to initStyleSheet, even if styling was disabled.
	 */
	public static String getStyleSheetName() {
		return styleSheetName;
	}
}
