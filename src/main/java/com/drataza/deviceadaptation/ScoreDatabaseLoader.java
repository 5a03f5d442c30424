package com.drataza.deviceadaptation;

import android.content.Context;
import android.util.Log;
import android.util.Xml;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads a score database, from the assets or from a file. Format:
 * <pre>
 * &lt;scoredb default="bitrate" fallback="bitrate"&gt;
 *   &lt;score value="0" bitrate="..."/&gt;                   device score to bitrate
 *   &lt;device name="Build.DEVICE" bitrate="..."/&gt;
 *   &lt;model name="Build.MODEL" bitrate="..."/&gt;
 *   &lt;device name="..." sdk="SDK_INT" bitrate="..."/&gt;   device or model for one SDK level
 * &lt;/scoredb&gt;
 * </pre>
 * Any read or format error gives null.
 */
class ScoreDatabaseLoader {

	static final String ASSET_NAME = "scoredb.xml";

	ScoreDatabase load(Context context) {
		try {
			InputStream in = context.getAssets().open(ASSET_NAME);
			try {
				return parse(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e("ScoreDatabaseLoader", "cannot read assets " + ASSET_NAME + ": " + e);
			return null;
		}
	}

	ScoreDatabase load(String pathToScoreDbXml) {
		try {
			InputStream in = new FileInputStream(pathToScoreDbXml);
			try {
				return parse(in);
			} finally {
				in.close();
			}
		} catch (Exception e) {
			Log.e("ScoreDatabaseLoader", "cannot read " + pathToScoreDbXml + ": " + e);
			return null;
		}
	}

	private static ScoreDatabase parse(InputStream in) throws XmlPullParserException, IOException {
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(in, null);
		ScoreDatabase db = new ScoreDatabase();
		for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
			if (event != XmlPullParser.START_TAG) {
				continue;
			}
			String tag = parser.getName();
			if ("scoredb".equals(tag)) {
				db.defaultBitrate = intAttribute(parser, "default");
				db.fallbackBitrate = intAttribute(parser, "fallback");
			} else if ("score".equals(tag)) {
				db.scoreBitrates.put(intAttribute(parser, "value"), intAttribute(parser, "bitrate"));
			} else if ("device".equals(tag) || "model".equals(tag)) {
				String name = parser.getAttributeValue(null, "name");
				String sdk = parser.getAttributeValue(null, "sdk");
				int bitrate = intAttribute(parser, "bitrate");
				if (sdk != null) {
					db.deviceSdkScores.put(name + ";" + sdk, bitrate);
				} else if ("device".equals(tag)) {
					db.deviceScores.put(name, bitrate);
				} else {
					db.modelScores.put(name, bitrate);
				}
			}
		}
		return db;
	}

	// a missing attribute is -1; a malformed one throws NumberFormatException
	private static int intAttribute(XmlPullParser parser, String name) {
		String value = parser.getAttributeValue(null, name);
		return value == null ? -1 : Integer.parseInt(value.trim());
	}
}
