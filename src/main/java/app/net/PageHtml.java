/*
 * Builds the HTML and CSS strings for the browser's built-in local pages, sorts file urls in the
 * app's files directory into page type numbers, and turns stored addon items into user scripts
 * saved in a script database. buildPageStyle reads the design choices through the settings
 * accessor that the application component provides, and the number getPageType returns picks which
 * block of rules it adds. Script import is a chain: buildScriptEntries runs buildUserScriptText on
 * each item and parses the text into a ScriptEntry, then syncScripts inserts or updates each entry
 * by its name. fetchText is a separate blocking HTTP GET helper, and all members are static.
 */
package app.net;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Base64;

import app.di.ViewModelFactory;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import app.config.AddonItem;
import app.history.HistoryRepository;
import app.settings.store.SettingsAccessor;
import app.design.info.BackgroundDesignInfo;
import app.design.info.FavoritesDesignInfo;
import app.design.info.LogoDesignInfo;
import app.design.info.LogoStrokeDesignInfo;
import app.design.info.SearchBoxDesignInfo;
import app.di.AppComponent;
import app.util2.BrowserUtils;
import app.util.AppUtils;
import lib.core.data.script.DataStore;
import lib.core.data.script.ScriptDatabase;
import app.script.model.ScriptEntry;
import app.script.model.ScriptMeta;
import app.ui.util.UiUtils;
import app.log.Logger;

import pridelin.blink.BrowserApplication;

/**
 * Holds no state of its own: every method works on its arguments and on what the component's
 * providers return.
 */
public class PageHtml {
	/**
	 * One row of the log page, styled by the type 6 rules. The encoded url is the link target, the
	 * tooltip and the visible text; blocked adds the "block" class, which those rules dim to half
	 * opacity, and a "block" tag instead of "load". A non-empty resource adds a blue "res" tag,
	 * and resource must not be null because isEmpty is called on it.
	 */
	public static String buildLogItemHtml(String url, String resource, boolean blocked, String title) {
		String u = htmlText(url);
		StringBuilder buffer = new StringBuilder();
		buffer.append("<div class=\"box").append(blocked ? " block" : "").append("\"><a href=\"").append(u).append("\" title=\"");
		buffer.append(u).append("\"></a><p class=\"title\">").append(htmlText(title)).append("<font class=\"tag\">");
		buffer.append(blocked ? "block" : "load").append("</font>");
		buffer.append(!resource.isEmpty() ? "<font class=\"res tag\">" + htmlText(resource) + "</font>" : "");
		buffer.append("</p><p class=\"url\">").append(u).append("</p></div>");
		return buffer.toString();
	}

	/**
	 * String.valueOf turns null into the text "null" before encoding, so a null title shows that
	 * word instead of throwing.
	 */
	private static String htmlText(String s) {
		return TextUtils.htmlEncode(String.valueOf(s));
	}

	// CSS for the built-in pages, type as returned by getPageType
	public static String buildPageStyle(Context context, int type) {
		boolean isRtL = AppUtils.isRtlLayout(context);
		SettingsAccessor settings = getSettings();
		BackgroundDesignInfo designInfo = settings.getBackgroundDesignInfo();
		boolean hasCustomTheme = settings.hasCustomTheme();
		// The background's darkness picks light or dark text: when the design follows the theme
		// colour it comes from the saved colour's lightness, otherwise the design states it.
		boolean isDarkBackground = false;
		if (designInfo.followsThemeColor()) {
			isDarkBackground = !UiUtils.isLightColor(settings.getBackgroundColor());
		} else {
			isDarkBackground = designInfo.isDark();
		}
		String foreground = settings.getForegroundColor();
		if (foreground != null) {
			foreground.isEmpty();
		}
		String background = "transparent";
		// Light text goes on a dark background or on a picked image, dark text otherwise; these
		// hex values only fill the :root variables below.
		String content = isDarkBackground || hasCustomTheme ? "#fafafa" : "#1b1b1b";
		String blockfg = isDarkBackground || hasCustomTheme ? "#d5d5d5" : "#2b2b2b";
		String iconfg = isDarkBackground || hasCustomTheme ? "#e9e9e9" : "#313131";
		// Without a picked image the saved colour is written as #rrggbb, each channel padded to
		// two hex digits; a red of 10 gives "a", then "0a".
		if (!hasCustomTheme) {
			int color = settings.getBackgroundColor();
			int defaultColor = UiUtils.defaultColor;
			String r = Integer.toHexString(Color.red(color));
			String g = Integer.toHexString(Color.green(color));
			String b = Integer.toHexString(Color.blue(color));
			if (r.length() < 2) r = "0" + r;
			if (g.length() < 2) g = "0" + g;
			if (b.length() < 2) b = "0" + b;
			// -1 is no colour saved (HomeFragment reads it so): the page stays transparent over the
			// theme's background.
			background = color == -1 ? background : "#" + r + g + b;
		}
		// The picked image, cropped for each orientation (BrowserUtils.createBackgroundImages), lies
		// under the design's black overlay: its opacity bits read as a percentage.
		String dim = "rgba(0,0,0," + (designInfo.flags & 0x7F) / 100f + ")";
		// The gradient darkens the image and the url is left open, to be closed with
		// "portrait.jpeg)" below or "landscape.jpeg);" in the media query. With overlay bits of
		// 40, dim is rgba(0,0,0,0.4).
		String image = "linear-gradient(" + dim + "," + dim + "),url(content/background-";
		if (hasCustomTheme) {
			background = image + "portrait.jpeg) center/cover fixed";
		}
		// The colours stand as variables so that night mode (changeTheme, the html element's
		// "night" class) can turn them light; base is the colour of the search box's fill and border.
		String colours = ":root{--content:" + content + ";--block:" + blockfg + ";--icon:" + iconfg
				+ ";--base:" + (isDarkBackground || hasCustomTheme ? "255,255,255" : "0,0,0") + ";}"
				+ "html.night{--content:#fafafa;--block:#d5d5d5;--icon:#e9e9e9;--base:255,255,255;}"
				+ (hasCustomTheme ? "" : "html.night body{background:#121212;}");
		// From here on the names hold declarations that point at the variables, so every later
		// rule follows night mode; the colours string must be built before these reassignments.
		content = "color: var(--content);";
		blockfg = "color: var(--block);";
		iconfg = "color: var(--icon);";
		// Background is now a whole declaration: transparent, the #rrggbb colour or the image
		// shorthand.
		background = "background: " + background + ";";
		// A tenth of white or black, used for the tap highlight and for borders.
		String clickfg = isDarkBackground || hasCustomTheme ? "rgba(255, 255, 255, 0.1)" : "rgba(0, 0, 0, 0.1)";
		Logger.debug("page bg: %s", background);
		StringBuilder style = new StringBuilder();
		// Resets spacing and centres a body at most 600px wide.
		style.append("* {padding:0;margin:0;box-sizing:border-box;}");
		style.append("html{height:100%;-webkit-tap-highlight-color:").append(clickfg);
		style.append(";-webkit-focus-ring-color: rgba(0, 0, 0, 0);");
		style.append(" /*-webkit-touch-callout: none; -webkit-user-select: none; -khtml-user-select: none; -moz-user-select: none; -ms-user-select: none; user-select: none;*/}");
		style.append("body{min-height:100%;");
		style.append("max-width:100%; width: 600px;");
		style.append("margin: auto;text-align: center;}");
		if (isRtL) {
			style.append("html{direction:rtl;}");
		}
		// This second body rule comes later, so its background and colour add to the first one.
		style.append("body{").append(background).append(content).append("}");
		// In landscape only the image file changes; position and size stay as set by the portrait
		// shorthand.
		if (hasCustomTheme) {
			style.append("@media (orientation:landscape){body{background-image:").append(image).append("landscape.jpeg);}}");
		}
		// The night rule for the body comes after the body rules, so in night mode its background
		// replaces the saved colour.
		style.append(colours);
		if (type == 1) { // for homepage.html and homepage2.html
			style.append("#content {text-align:left;}");
			style.append(".box {vertical-align:middle;position:relative;display: block;padding: 20px 14px;border-bottom: 0px solid ").append(clickfg);
			style.append("}");
			style.append(".box a {width: 100%;height: 100%;position: absolute;left: 0;top: 0;}");

			// The 28px left padding keeps room for the icon, which is positioned absolutely.
			style.append(".title {padding-left: 28px;").append(content).append("font-size: 15px;");
			style.append("white-space: nowrap; overflow: hidden;");
			style.append("text-overflow: ellipsis;-o-text-overflow: ellipsis;-ms-text-overflow: ellipsis;");
			style.append("margin:auto;}");
			style.append(".url {display: none;}");
			style.append(".hint {").append(blockfg);
			style.append("font-size: 15px;");
			style.append(" white-space: normal; word-wrap: break-word; overflow: auto;");
			style.append("text-overflow: ellipsis;-o-text-overflow: ellipsis;-ms-text-overflow: ellipsis;");
			style.append("padding: 50px 5px;text-align: center;margin: auto; line-height: 1.8em;}");

			// The icons are drawn only from borders and pseudo-elements in currentColor, so the
			// --icon variable colours them in both modes.
			style.append(".tag.icon {").append(iconfg);
			style.append(" position: absolute; margin-left: 3px; margin-top: 5px; width: 7px; height: 7px; border-radius: 1px 1px 1px 0; border-left: solid 1px currentColor; border-top: solid 1px currentColor; }");
			style.append(" .tag.icon:before {content: ''; position: absolute; left: 1px; top: 1px; width: 9px; height: 10px; border-radius: 1px; border-left: solid 1px currentColor; border-right: solid 1px currentColor; border-bottom: solid 1px currentColor; -webkit-transform: rotate(-45deg); transform: rotate(-45deg); }");
			style.append(" .tag.icon:after {content: ''; position: absolute; left: 3px; top: 3px; width: 2px; height: 2px; border-radius: 50%; background-color: currentColor; }");

			style.append(".icon_handle {width:50px;/*height:100%;position:absolute;top:0;left:0;*/ z-index: 999; }");

			style.append(".bookmark.icon{").append(iconfg);
			style.append("position:absolute;margin-left:5px;margin-top:3px;width:12px;height:15px;border-radius:1px 1px 0 0;border-top:solid 1px currentColor;border-left:solid 1px currentColor;border-right:solid 1px currentColor}.bookmark.icon:before{content:'';position:absolute;top:10px;left:1px;width:7px;height:7px;border-top:solid 1px currentColor;border-left:solid 1px currentColor;-webkit-transform:rotate(45deg);transform:rotate(45deg)}");

			style.append(".clock.icon {").append(iconfg);
			style.append(" position: absolute; margin-left: 1px; margin-top: 5px; width: 15px; height: 15px; border: solid 1px currentColor; border-radius: 8px; }");
			style.append(" .clock.icon:before {content: ''; position: absolute; top: 7px; left: 7px; width: 5px; height: 1px; background-color: currentColor; -webkit-transform-origin: 0% 0%; transform-origin: 0% 0%; }");
			style.append(" .clock.icon:after {content: ''; position: absolute; top: 2px; left: 7px; width: 1px; height: 6px; background-color: currentColor; -webkit-transform-origin: 0% 0%; transform-origin: 0% 0%; }");

			style.append(".btn {padding: 12px 20px; color: #ffffff; border-radius: 2px; border: 0; outline: none;");
			style.append("font-size: 15px;");
			style.append("; margin: 10px;}");

			style.append(".sort-ghost {opacity: 0.3;}");

			// The design editor's choices. The logo: a size of 0 is automatic, the radius is a
			// percentage of half a side, the text logo has its size and style.
			LogoDesignInfo logo = settings.getLogoDesign();
			style.append("#logo{padding:40px 16px 20px;").append(content);
			// A size of 0 or less adds no font-size, so the page's size is kept.
			style.append(logo.getFontSize() > 0 ? "font-size:" + logo.getFontSize() + "px;" : "");
			style.append(logo.isBold() ? "font-weight:bold;" : "").append(logo.isItalic() ? "font-style:italic;" : "").append("}");
			// The width is the low 7 bits of flags: bits of 80 give 80px.
			style.append("#logo img{width:").append((logo.flags & 0x7F) == 0 ? "auto" : (logo.flags & 0x7F) + "px");
			style.append(";height:").append(logo.getHeight() == 0 ? "auto" : logo.getHeight() + "px");
			// A radius of 100 gives 50%, a full circle or ellipse.
			style.append(";border-radius:").append(logo.getRadius() / 2f).append("%;}");
			// The search box: its shape (radius in bits 0-6 as a percentage of half its height,
			// fill and border opacity, border width, a bottom line only), its blur and whether it
			// shows.
			LogoStrokeDesignInfo shape = settings.getLogoStrokeDesign();
			SearchBoxDesignInfo search = settings.getSearchBoxDesign();
			// Hiding the search part hides the whole block, padding included.
			style.append("#search{padding:0 16px 20px;").append(search.isSearchPartHidden() ? "display:none;" : "").append("}");
			style.append("#search input{width:100%;height:44px;padding:0 16px;font-size:15px;outline:none;").append(content);
			// The input is 44px high, so radius bits r give r*22/100 px in integer steps: 100
			// gives 22px, fully round; 50 gives 11px; 3 gives 0.
			style.append("border-radius:").append((shape.flags & 0x7F) * 22 / 100).append("px;");
			// The line style has no fill; otherwise the fill opacity goes from percent to 0-1 over
			// --base, white on dark backgrounds and black on light.
			style.append("background:rgba(var(--base),").append(shape.isUsingLine() ? 0 : shape.getOpacity() / 100f).append(");");
			style.append("border:0 solid rgba(var(--base),").append(shape.getStrokeOpacity() / 100f).append(");");
			// With a line, "0 0 Npx" sets top and sides to 0 and the bottom to N; otherwise every
			// side is N.
			style.append("border-width:").append(shape.isUsingLine() ? "0 0 " : "").append(shape.getStrokeWidth()).append("px;");
			style.append(search.isBlur() ? "-webkit-backdrop-filter:blur(8px);backdrop-filter:blur(8px);" : "").append("}");
			// The favorites' tiles, sized as the favorites screen sizes them (AvatarAdapter): a
			// missing side takes the other, 54 when both are.
			FavoritesDesignInfo tiles = settings.getFavoritesDesign();
			// Flag bits of 0 with height 60 give 60 by 60; both 0 give 54 by 54; bits of 48 with
			// height 0 give 48 by 48.
			int width = (tiles.flags & 0x7F) == 0 ? tiles.getHeight() : tiles.flags & 0x7F;
			int height = tiles.getHeight() == 0 ? width : tiles.getHeight();
			width = width == 0 ? 54 : width;
			height = height == 0 ? 54 : height;
			// The tile is 16px wider than its image, leaving room around the label.
			style.append(".fav{display:inline-block;vertical-align:top;width:").append(width + 16).append("px;margin:8px 4px;text-decoration:none;");
			style.append(content).append(tiles.isAnimated() ? "animation:fav 0.5s;}@keyframes fav{from{opacity:0;transform:scale(0.5);}}" : "}");
			style.append(".fav img,.fav b{display:block;margin:auto;width:").append(width).append("px;height:").append(height);
			// The radius is a percentage of half the shorter side, in integer arithmetic: 100 on a
			// 54 by 54 tile gives 100*54/200 = 27px, a circle.
			style.append("px;line-height:").append(height).append("px;border-radius:").append(tiles.getRadius() * Math.min(width, height) / 200);
			style.append("px;color:#ffffff;font-size:20px;}");
			style.append(".fav p{font-size:12px;padding-top:4px;white-space:nowrap;overflow:hidden;text-overflow:ellipsis;}");

			// Mirrors the left alignment and the title's icon padding for right-to-left layouts.
			if (isRtL) {
				style.append("#content {text-align: right;}").append(".title{padding-left:0px;padding-right: 28px;}");
			}

		} else if (type == 5) { // for catalog.html only
			style.append("div{").append(content).append("max-width:800px; padding-left:5%; padding-right:5%; text-align:left;}");
			style.append("div>h1{");
			style.append("font-size: 20px;");
			style.append(" padding-top:55px; padding-bottom:45px; text-align: left; }");
			style.append("div>p{ text-align: left; line-height: 1.8em; text-indent:2em;");
			style.append("font-size: 15px;");
			style.append("}");
			style.append("a{color: #6f8de1; ");
			style.append("font-size: 15px;");
			style.append(" line-height: 1.8em; text-decoration:none; }");
			if (isRtL) {
				style.append("div,h1,p,div>h1,div>p{text-align:right;}");
			}
		} else if (type == 6) { // for log.html
			style.append(".box {margin: 12px 0; text-align: left; vertical-align:middle;position:relative;display: block;padding-top:10px; padding-bottom:10px; padding-left:10px; padding-right:10px;}");
			style.append(".box a {width: 100%;height: 100%;position: absolute;left: 0;top: 0;}");

			style.append("span, .url, .box {word-break: break-all;}");
			// Blocked rows are dimmed; tags are red and the resource tag blue.
			style.append(".block{opacity:0.5;}.tag{background:#cd8282;padding:0 8px;margin:0 4px;color:white;font-size:12px;}.res{background:#5c91cb;}");
			style.append(".title {").append(blockfg);
			style.append("font-size: 15px;");
			style.append(" padding: 4px 0px;");
			style.append("}");
			style.append(".url {line-height: 1.2em; max-height: 4.8em;");
			style.append("font-size: 15px;");
			style.append(content);
			style.append(" white-space: normal; word-wrap: break-word; overflow: auto;");
			style.append("text-overflow: ellipsis;-o-text-overflow: ellipsis;-ms-text-overflow: ellipsis;");
			style.append("}");
			style.append(".hint {line-height: 1.8em; ").append(blockfg);
			style.append("font-size: 15px;");
			style.append(" white-space: normal; word-wrap: break-word; overflow: auto;");
			style.append("text-overflow: ellipsis;-o-text-overflow: ellipsis;-ms-text-overflow: ellipsis;");
			style.append(" padding: 50px 5px; text-align: center; margin: auto;");
			style.append("}");
			// The filter field's border uses the same faint colour as the tap highlight.
			style.append("#filter-box{padding:10px}#filter{border: 1px solid ").append(clickfg).append(";");
			style.append("border-radius:2px;-webkit-appearance:none;-moz-appearance:none;appearance:none;background:transparent;padding:5px;width:100%;");
			style.append("font-size: 15px;");
			style.append(content).append("}");
			if (isRtL) {
				style.append(".box{text-align:right;}");
			}
		}
		return style.toString();
	}

	/**
	 * Each call asks the application component's provider again; the component must be an
	 * AppComponent for the cast to hold.
	 */
	public static SettingsAccessor getSettings() {
		return ((AppComponent) BrowserApplication.component).settingsProvider.get();
	}

	// maps a local page url to its page type, 0 for empty and -1 for unknown urls
	public static int getPageType(Context c, String url) {
		if (TextUtils.isEmpty(url)) {
			return 0;
		}
		// The prefix is built from the context's files directory on each call.
		String prefix = new StringBuilder().append("file://").append(c.getFilesDir().getPath()).append("/").toString();
		if (url.startsWith(prefix)) {
			String name = url.substring(prefix.length());
			if ("homepage.html".equals(name)) {
				return 1;
			}
			if ("homepage2.html".equals(name)) {
				return 1;
			}
			if ("bookmarks.html".equals(name)) {
				return 2;
			}
			if ("folder.html".equals(name)) {
				return 11;
			}
			if ("history.html".equals(name)) {
				return 3;
			}
			if ("catalog.html".equals(name)) {
				return 5;
			}
			if ("log.html".equals(name)) {
				return 6;
			}
			if ("res.html".equals(name)) {
				return 10;
			}
			if ("save.html".equals(name)) {
				return 7;
			}
			if ("game.html".equals(name)) {
				return 12;
			}
			if ("about.html".equals(name)) {
				return 4;
			}
			return -1;
		}
		return -1;
	}

	public static boolean isKnownPage(Context ctx, String url) {
		return isValidPageType(getPageType(ctx, url));
	}

	/**
	 * Type 1 pages count as home only when the home setting is about:home or about:links, and type
	 * 2 only for about:bookmarks, whatever the url. Other urls are compared without case, with or
	 * without a slash: a home of "x" matches "X/".
	 */
	public static boolean isCurrentPage(Context ctx, String url) {
		boolean result = false;
		int type = getPageType(ctx, url);

		String homePage = getSettings().getHomePage();

		if (type == 1) {
			if ("about:home".equals(homePage) || "about:links".equals(homePage)) {
				result = true;
			}
		} else if (type == 2) {
			if ("about:bookmarks".equals(homePage)) {
				result = true;
			}
		} else {
			if (url != null && (url.equalsIgnoreCase(homePage) || url.equalsIgnoreCase(homePage + "/"))) {
				result = true;
			}
		}

		return result;
	}

	/**
	 * A new array each call, so callers may change it freely.
	 */
	public static String[] getSettingKeys() {
		return new String[] { "webflag", "fullscreenmode", "search2", "textsize", "uachoice", "screenOrientation", "keyback", "keyforward", "keyhome", "keytab",
				"keymenu", "gesturetoolbarleft", "gesturetoolbarright", "urlbox", "appui2", "logochioce", "urlbarcolor", "fab", "restoreclosedtabs", "cleardata2",
				"cleardataonexit2",

				"version", "nightfilter", "bookmarksorder",

				"favinfo", "logoinfo2", "searchinfo", "custominfo",

				"searchsuggestion", };
	}

	/**
	 * A new array each call, like getSettingKeys.
	 */
	public static String[] getExtraSettingKeys() {
		return new String[] { "hidestatus", "volume", "searchhint", "colormode", "pulltorefresh", "nightcss", "backforwardgesture", "autovideobtn", "builtin" };
	}

	/**
	 * Joins the parts in order inside one style element; no parts give an empty element.
	 */
	public static String wrapInStyle(String... style) {
		StringBuilder stylebuilder = new StringBuilder();
		stylebuilder.append("<style>");
		for (String part : style) {
			stylebuilder.append(part);
		}
		stylebuilder.append("</style>");
		return stylebuilder.toString();
	}

	/**
	 * Returns only the doctype, the opening html tag and a closed head; callers add the body and
	 * closing tags. An empty title leaves out the title element and a null head adds nothing.
	 */
	public static String buildHtmlDocument(String title, String head) {
		StringBuilder doc = new StringBuilder();
		doc.append("<");
		doc.append("!DOCTYPE html><html><head>");
		doc.append("<meta content=\"text/html; charset=utf-8\" http-equiv=\"Content-Type\"/>");
		doc.append("<meta name=\"color-scheme\" content=\"light dark\">");
		doc.append("<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, user-scalable=no, minimal-ui\">");
		doc.append("<meta http-equiv=\"Pragma\" content=\"no-cache\">");
		String t = TextUtils.isEmpty(title) ? "" : "<title>" + title + "</title>";
		doc.append(t);
		doc.append(head == null ? "" : head);
		doc.append("</head>");
		return doc.toString();
	}

	public static String buildSimpleDocument(String title) {
		return buildHtmlDocument(title, null);
	}

	/**
	 * Content goes in without encoding, so markup in it is rendered; each newline becomes a line
	 * break.
	 */
	public static String buildHintHtml(String content) {
		StringBuilder buffer = new StringBuilder();
		buffer.append("<div class='hint'>");
		buffer.append(content.replace("\n", "<br>"));
		buffer.append("</div>");
		return buffer.toString();
	}

	public static String buildIconItemHtml(String url, String title, String tag) {
		// Tags are removed with a non-greedy match before encoding, so "<b>News</b>" becomes
		// "News".
		String name = htmlText(title.replaceAll("<.*?>", ""));
		StringBuilder buffer = new StringBuilder();
		buffer.append("<div class=\"box\">");
		// Tag names the icon's class, such as tag, bookmark or clock as drawn by the type 1 rules;
		// without one no icon handle is added.
		buffer.append(TextUtils.isEmpty(tag) ? "" : "<div class=\"icon_handle\"><div class=\"" + tag + " icon\"></div></div>");
		buffer.append("<a href=\"").append(BrowserUtils.formatUrl(url));
		buffer.append("\" title=\"").append(name);
		buffer.append("\"></a>");
		buffer.append("<p class=\"title\">").append(name);
		buffer.append("</p>");
		buffer.append("</div>");
		return buffer.toString();
	}

	public static ViewModelFactory getPreferences() {
		return ((AppComponent) BrowserApplication.component).viewModelFactoryProvider.get();
	}

	public static HistoryRepository getBookmarkStore() {
		return ((AppComponent) BrowserApplication.component).repositoryProvider.get();
	}

	// on a read error the text read so far is returned
	public static String fetchText(String url, String charsetName) {
		if (url == null || url.isEmpty()) {
			return null;
		}
		if (charsetName.isEmpty()) {
			charsetName = "UTF-8";
		}
		String text = null;
		StringBuilder buffer = null;
		HttpURLConnection c = null;
		BufferedReader br = null;
		try {
			URL u = new URL(url);
			c = (HttpURLConnection) u.openConnection();
			c.setRequestMethod("GET");
			c.setRequestProperty("User-Agent", "Mozilla/5.0");
			// The connect and read waits are bounded, at 3000 ms each.
			c.setConnectTimeout(3000);
			c.setReadTimeout(3000);
			c.connect();
			// Only a 200 answer creates the buffer, so other codes give null while a failure
			// partway through reading still gives the partial text.
			if (c.getResponseCode() == HttpURLConnection.HTTP_OK) {
				buffer = new StringBuilder();
				InputStreamReader r = new InputStreamReader(c.getInputStream(), charsetName);
				br = new BufferedReader(r);
				String line = null;
				while ((line = br.readLine()) != null) {
					buffer.append(line.trim());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on success and on failure, closing the reader and dropping the connection.
			AppUtils.closeQuietly(br);
			if (c != null) {
				c.disconnect();
			}
		}
		if (buffer != null) {
			text = buffer.toString();
		}
		return text;
	}

	/**
	 * Writes a fresh header from the item's fields, then appends the decoded script body. The name
	 * falls back from name to info to "Untitled Script - " plus the larger of itemId and oid plus
	 * 10000: itemId 5 and oid 0 give "Untitled Script - 10005".
	 */
	public static String buildUserScriptText(AddonItem item) {
		if (item == null || item.isBlank()) {
			return null;
		}
		StringBuilder s = new StringBuilder("// ==UserScript==").append("\n");
		String mName = item.name;
		if (isBlank(mName)) {
			mName = item.info;
		}
		s.append("// @name         ").append(
				isBlank(mName) ? (new StringBuilder()).append("Untitled Script - ").append(Math.max(item.itemId, item.oid) + 10000).toString() : mName);
		s.append("\n").append("// @namespace    http://tampermonkey.net/");

		s.append("\n").append("// @version      0.1");
		s.append("\n");

		// The homepage line appears only for a positive oid.
		if (item.oid > 0) {
			s.append("// @homepageURL  ").append("https://scripts.example/scripts/").append(item.oid).append("\n");
		}
		if (!isBlank(item.author)) {
			s.append("// @author       ").append(item.author).append("\n");
		}
		s.append("// @run-at       document-start").append("\n");
		// Each non-empty rule gets a star at each end it lacks: "foo" becomes "*foo*", and "*"
		// stays "*".
		for (String rule : item.urlList) {
			if (rule != null && !rule.isEmpty()) {
				s.append("// @match        ");
				if (rule.charAt(0) != '*') {
					s.append('*');
				}
				s.append(rule);
				if (rule.charAt(rule.length() - 1) != '*') {
					s.append('*');
				}
				s.append("\n");
			}
		}
		s.append("// @grant        none").append("\n");
		s.append("// ==/UserScript==").append("\n");

		Scanner scanner = null;
		try {
			// The code is stored as Base64 of UTF-8 text; a decoding failure is caught, leaves the
			// scanner null and the method returns null.
			scanner = new Scanner(new String(Base64.decode(item.code, Base64.DEFAULT), "UTF-8"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (scanner == null) {
			return null;
		}

		// the script's own header is dropped, the generated one replaces it
		boolean skip = false;
		// Every line is trimmed, so indentation is lost; the marker lines are dropped too, and if
		// the end marker never comes everything after the start marker is dropped.
		while (scanner.hasNextLine()) {
			String line = scanner.nextLine().trim();
			if (line.startsWith("// ==UserScript==")) {
				skip = true;
				continue;
			}
			if (line.startsWith("// ==/UserScript==")) {
				skip = false;
				continue;
			}
			if (skip) {
				continue;
			}
			s.append(line);
			s.append("\n");
		}
		return s.toString();
	}

	/**
	 * Only null and the empty string count; a name of spaces is kept.
	 */
	public static boolean isBlank(String mName) {
		return mName == null || mName.isEmpty();
	}

	/**
	 * Returns null rather than an empty list, both for empty input and when no item survives.
	 * Items are skipped when blank, when no script text comes out, or when parsing returns null.
	 */
	public static List<ScriptEntry> buildScriptEntries(List<AddonItem> list) {
		if (null == list || list.isEmpty()) {
			return null;
		}
		List<ScriptEntry> result = new ArrayList<>();

		for (AddonItem item : list) {
			if (item == null || item.isBlank()) {
				continue;
			}
			String code = buildUserScriptText(item);
			if (code == null || code.isEmpty()) {
				continue;
			}
			ScriptEntry entry = ScriptEntry.parse(code, null);
			if (entry == null) {
				continue;
			}
			// Bit 0 of flag marks a disabled item: flag 3 gives disabled, flag 2 enabled; meta and
			// content get the same value.
			boolean enabled = !((item.flag & 1) == 1);
			entry.meta.enabled = enabled;
			entry.content.enabled = enabled;
			result.add(entry);
		}
		if (result.isEmpty()) {
			return null;
		}
		return result;
	}

	/**
	 * The list must not be null, and buildScriptEntries returns null when there is nothing to
	 * import. A script whose name is already stored is updated at its id, so of two entries with
	 * one name the later one is what remains.
	 */
	public static void syncScripts(DataStore s, List<ScriptEntry> list) {
		if (list.isEmpty()) {
			return;
		}
		for (ScriptEntry entry : list) {
			String Name = entry.meta.name;
			ScriptDatabase db = (ScriptDatabase) s;
			ScriptMeta old = db.findByName(Name);
			if (old == null) {
				db.insertEntry(entry);
			} else {
				db.updateEntry(old.id, entry);
			}
		}
	}

	/**
	 * Any value except 0 and -1 passes, including numbers getPageType never returns.
	 */
	public static boolean isValidPageType(int type) {
		return type != 0 && type != -1;
	}

	/** The settings, under the name AgreementFragment and AppUtils use. */
	public static SettingsAccessor getInstance() {
		return getSettings();
	}

	/**
	 * Same result as isKnownPage.
	 */
	public static boolean isInternalPage(Context ctx, String url) {
		return isKnownPage(ctx, url);
	}

	/**
	 * Same result as isCurrentPage.
	 */
	public static boolean isHomePage(Context ctx, String url) {
		return isCurrentPage(ctx, url);
	}
}
