package com.drataza.lvmediaplayer;

import android.text.Html;

import java.io.UnsupportedEncodingException;

/**
 * Object containing the text and some associated information.
 * Current available information are :<br>
 * - What kind of subtitle it is.<br>
 * - What needs to be displayed.<br>
 * - Is it entirely displayed.<br>
 */
public class LVSubtitle
{
  private static final String TAG = "LVSubtitle";

  /** Subtitle Type is Unknown */
  public static final byte Type_Unknown      = 0,
                           /** Subtitle Type is file based */
                           Type_SUB_FILE = 1,
                           /** Subtitle Type is closed caption (CEA 608) */
                           Type_CC_CEA608 = 2,
                           /** Subtitle Type is WEBVTT */
                           Type_WEBVTT = 3,
                           /** Subtitle Type is SMPTE Receiver */
                           Type_SMPTE = 4,
                           /** Subtitle Type is DVB */
                           Type_DVB = 5;

  /** Subtitle Format is Unknown */
  public static final byte Format_Unknown    = 0,
                           /** Subtitle Format is US-ASCII */
                           Format_ASCII = 1,
                           /** Subtitle Format is UTF-8 */
                           Format_UTF8 = 2,
                           /** Subtitle Format is UTF-16 */
                           Format_UTF16 = 3;

  private int                          mSubType,
                                       mSubtitleFormat;
  private String                       mText;
  private byte[]                       mRAWText;
  private LVSubtitleCharAttributes[]   mSubCharArrayAttributes;
  private LVSubtitleSettingsAttributes mSubSettingsAttributes;
  private boolean                      mbMustBeDisplayed;

  /**
   * Subtitle Creator when a normal string text is needed
   *
   * @param iText
   *          String representing the subtitle
   */
  public LVSubtitle(String iText)
  {
    mText = iText;
    mSubType = Type_Unknown;
    mSubtitleFormat = Format_Unknown;
    mSubCharArrayAttributes = null;
    mSubSettingsAttributes = null;
    mbMustBeDisplayed = false;
  }

  /**
   * Subtitle Creator when a string with attribute is needed
   *
   * @param iText
   *          String representing the subtitle
   * @param iAttributes
   *          chars attributes to apply
   * @param iSubFormat
   *          Format used to retrieve the string from the data block
   */
  public LVSubtitle(String iText, LVSubtitleCharAttributes[] iAttributes, int iSubFormat)
  {
    // mSubType and mbMustBeDisplayed keep their field defaults, 0 (Type_Unknown) and false.
    // iAttributes is stored as given, not copied.
    mText = iText;
    mSubtitleFormat = iSubFormat;
    mSubCharArrayAttributes = iAttributes;
    mSubSettingsAttributes = null;
  }

  /**
   * Array of attributes applied to String character
   *
   * @see com.drataza.lvmediaplayer.LVSubtitleCharAttributes
   */
  public LVSubtitleCharAttributes[] getCharArrayAttributes()
  {
    return mSubCharArrayAttributes;
  }

  /**
   * Get the text String format
   *
   * @see setText
   */
  public int getFormat()
  {
    return mSubtitleFormat;
  }

  /**
   * Get the text in raw format
   */
  public byte[] getRAWText()
  {
    return mRAWText;
  }

  /**
   * Attributes applied to String text (position in player, Align of Text.
   * ...)
   *
   * @see com.drataza.lvmediaplayer.LVSubtitleSettingsAttributes
   */
  public LVSubtitleSettingsAttributes getSettingsAttributes()
  {
    // Settings attributes are exposed only for WEBVTT subtitles, and every other type gets null.
    return (mSubType == Type_WEBVTT) ? mSubSettingsAttributes : null;
  }

  /**
   * Get the subtitle text as it was set
   *
   * @return text string of the subtitle
   */
  public String getText()
  {
    return mText;
  }

  /**
   * Subtitle text will return a string wrapped in a &lt;p&gt; tag, where<br>
   * "\r\n" characters will be replaced by &lt;br&gt;<br>
   * "\n" characters will be replaced by &lt;br&gt;<br>
   * "\r" characters will be replaced by &lt;br&gt;
   *
   * @return text string in html of the subtitle
   */
  public String getTextHtml()
  {
    // The "\r\n" pass must run first, or a CRLF pair would become two <br>. For example, "a\r\nb"
    // gives "<p>a<br>b</p>". mText must be non-null.
    return "<p>" + mText.replaceAll("\r\n", "<br>").replaceAll("\n", "<br>").replaceAll("\r", "<br>") + "</p>";
  }

  /**
   * Subtitle text will return a string containing the text planned with line breaks. <br> " " characters will be replaced by &amp;nbsp;<br>"\n" characters will be replaced by &lt;br /&gt;<br>
   * The result is then processed with Html.fromHtml()
   *
   * @return text string of the subtitle
   */
  public String getTextPlanned()
  {
    // Spaces become &nbsp; so that fromHtml keeps runs of spaces instead of collapsing them.
    // Newlines need <br /> because fromHtml treats a raw newline as whitespace. toString drops any
    // styling spans.
    return Html.fromHtml(mText.replace(" ", "&nbsp;").replace("\n", "<br />")).toString();
  }

  /**
   * Get the text type (Type_SUB_FILE = File based, Type_CC_CEA608 = Closed
   * Caption)
   */
  public int getType()
  {
    return mSubType;
  }

  /**
   * Set a text String to the Subtitle.
   *
   * @param iText
   *          String to set
   * @see com.drataza.lvmediaplayer.LVSubtitleCharAttributes
   */
  public void setText(String iText)
  {
    mText = iText;
  }

  /**
   * Set a raw byte array String to the subtitle Text.
   *
   * @param iRAWText
   *          byte array to set
   * @param iEncoding
   *          encoding of the text when constructing the string
   * @see com.drataza.lvmediaplayer.LVSubtitleCharAttributes
   */
  public void setText(byte[] iRAWText, String iEncoding) throws UnsupportedEncodingException
  {
    // Only the decoded string is kept, and mRAWText is left as it was. An unknown encoding name
    // throws before mText changes.
    mText = new String(iRAWText, iEncoding);
  }
}
