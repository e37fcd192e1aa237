/*
 * Keeps the SDK configuration as one shared, mutable singleton whose fields stay null or false
 * until init succeeds. init parses the jlwan_config.xml asset with a pull parser, derives cid from
 * referer, then chooses gid between the configured gameid and a gid saved earlier through
 * DataPreference, saving the configured one when it wins. isStolen then compares the chosen gid
 * with the configured one, so it is only meaningful after init.
 */
package com.galveno.jldata.proxy;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;
import android.util.Xml;

import com.galveno.jldata.data.DataPreference;
import com.jl.common.consent.ToolsConsent;
import com.jl.common.tools.Logger;

import java.io.IOException;
import java.io.InputStreamReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 将gid, pid，referer配置于jlwan_config.xml，并使用IdKeeper保存
 */
public enum IdKeeper {

    /**
     * The single instance; its public fields are process-wide state that any caller can read or
     * overwrite.
     */
    INSTANCE;

    public String appId;
    public String appKey;
    public String gid;
    public String cid;
    public String refer;
    public String pid;

    /**
     * Kept apart from gid because gid may be replaced by the saved value, and isStolen needs both.
     */
    public String configuredGid;

    public boolean debug;
    public boolean isStolenHappen;


    IdKeeper() {
    }

    /**
     * Returns false on a missing or unreadable asset or malformed XML; fields parsed before the
     * failure keep their values, and no gid is chosen or saved. Calling init again re-parses, and
     * a tag absent from the file leaves the earlier value in place.
     */
    public boolean init(Context context) {
        InputStreamReader reader = null;
        try {
            reader = new InputStreamReader(context.getAssets().open("jlwan_config.xml", AssetManager.ACCESS_BUFFER), ToolsConsent.UTF_8);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(reader);

            int eventType = parser.getEventType();
            // Only START_TAG events are handled, and tag names match exactly wherever they nest; a
            // repeated tag overwrites, so the last one wins.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        if ("gameid".equals(parser.getName())) {
                            // nextText() leaves the parser on this element's END_TAG, so the later
                            // name checks in this pass see the same name; an element that has
                            // child elements makes it throw XmlPullParserException, which ends
                            // init with false.
                            configuredGid = parser.nextText().trim();
                        }
                        if ("partner".equals(parser.getName())) {
                            pid = parser.nextText().trim();
                        }
                        if ("referer".equals(parser.getName())) {
                            refer = parser.nextText().trim();
                        }
                        if ("debug".equals(parser.getName())) {
                            // parseBoolean gives true only for "true" in any letter case; "1" or
                            // "yes" give false.
                            debug = Boolean.parseBoolean(parser.nextText().trim());
                        }
                        // A cid read here is replaced after parsing by a value taken from referer,
                        // unless referer has no third segment. "jl00000_1" gives "0", and "ab_cd_12_x" gives "12", the third
                        // underscore-separated segment.
                        if ("cid".equals(parser.getName())) {
                            cid = parser.nextText().trim();
                        }
                        if ("appkey".equals(parser.getName())) {
                            appKey = parser.nextText().trim();
                        }
                        if ("appid".equals(parser.getName())) {
                            appId = parser.nextText().trim();
                        }
                        if ("stolen_happen".equals(parser.getName())) {
                            isStolenHappen = Boolean.parseBoolean(parser.nextText().trim());
                        }
                        break;
                }
                eventType = parser.next();
            }

            // cid取自referer中下划线分隔的第三段
            String[] referParts = refer == null ? new String[0] : refer.split("_");
            // When referer is null, cid keeps its parsed value; "a_b_" splits to ["a", "b"]
            // because trailing empty segments are dropped, so cid is kept there too.
            cid = "jl00000_1".equals(refer) ? "0" : referParts.length > 2 ? referParts[2] : cid;

            // 仅在stolen_happen开启且已保存过gid时沿用已保存的gid
            String savedGid = DataPreference.readGid(context);
            // Traces: nothing saved gives the configured gid, which is then saved; saved "g1" with
            // stolen_happen false is overwritten by the configured gid; saved "g1" with
            // stolen_happen true keeps "g1" and writes nothing.
            if (TextUtils.isEmpty(savedGid) || !isStolenHappen) {
                gid = configuredGid;
                DataPreference.saveGid(context, gid);
            } else {
                gid = savedGid;
            }

        } catch (IOException e) {
            Logger.error("JL_SDK_EXCEPTION", "Init failed, miss jlwan_config.xml or jlwan_config.xml was damaged", e);
            return false;
        } catch (XmlPullParserException e) {
            Logger.error("JL_SDK_EXCEPTION", "Init failed, parse jlwan_config exception", e);
            return false;
        } finally {
            // Closing the reader also closes the asset stream it wraps; a failure here is only
            // logged and does not change the result.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    Logger.warning("JL_SDK", "Exception happen when trying to close %s, this may cause a memory leak", "IdKeeper InputStreamReader", e);
                }
            }
        }
        return true;
    }

    public boolean isStolen() {
        // True before init (configuredGid is null), when gameid was empty, or when the saved gid
        // won: configured "g2" with saved "g1" and stolen_happen true gives true.
        return TextUtils.isEmpty(configuredGid) || !configuredGid.equals(gid);
    }

    @Override
    public String toString() {
        // Prints all nine fields in declaration order, null values as the text null.
        return "IdKeeper{" +
                "appId='" + appId + '\'' +
                ", appKey='" + appKey + '\'' +
                ", gid='" + gid + '\'' +
                ", cid='" + cid + '\'' +
                ", refer='" + refer + '\'' +
                ", pid='" + pid + '\'' +
                ", configuredGid='" + configuredGid + '\'' +
                ", debug=" + debug +
                ", isStolenHappen=" + isStolenHappen +
                '}';
    }
}
