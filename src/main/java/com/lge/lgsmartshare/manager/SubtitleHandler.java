/*
 * Loads subtitle cues for a video and shows the cue that matches the playback position in a
 * TextView. For local media, prepare looks for a file next to the video with the same base name
 * and an smi or srt extension and parses it at once. For remote media it fetches the subtitle text
 * over HTTP, then writes the text to a cache file and parses it on the text view's thread. Both
 * parsers fill mSubtitleList in file order, and getSubtitle binary-searches that list as if it
 * were sorted by start time. prepare must run before setPosition, since it creates the list, and
 * release cancels any pending request.
 */
package com.lge.lgsmartshare.manager;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.widget.TextView;

import com.ibm.icu.text.CharsetDetector;
import com.ibm.icu.text.CharsetMatch;
import com.lge.lgsmartshare.constant.FilePathConstant;
import com.lge.lgsmartshare.data.media.VideoData;
import com.lge.lgsmartshare.http.HttpConnector;
import com.lge.lgsmartshare.utils.Trace;
import com.lge.lgsmartshare.utils.Utils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SubtitleHandler {
    private TextView mTextView;
    private Context mContext;
    private VideoData mVideoData;
    /**
     * Null until prepare runs, then replaced by the result of whichever parser reads the subtitle
     * file.
     */
    private List<Subtitle> mSubtitleList;
    /**
     * The pending remote request, kept so that prepare and release can cancel it.
     */
    private HttpConnector mCurrentConnector;
    private boolean mSubtitleEnabled;
    /**
     * The cue last shown, compared by identity so the text view is only updated when the cue
     * changes.
     */
    private Subtitle mCurrentSubtitle;
    private boolean mExistsSubtitle;

    public SubtitleHandler(Context context , TextView tv) {
        mTextView = tv;
        mContext = context;
        mSubtitleEnabled = true;
        mExistsSubtitle = false;
    }

    public void prepare(VideoData videoData) {

        // Stops the request made for the previous video before new state is set up for this one.
        if(mCurrentConnector != null) {
            mCurrentConnector.cancel();
            mCurrentConnector = null;
        }

        // A fresh empty list makes getSubtitle return null until parsing fills it, which in the
        // remote case happens later.
        mSubtitleList = new ArrayList<Subtitle>();
        mTextView.setText(null);
        mVideoData = videoData;

        if(videoData.isLocalMedia()) {
            String videoUri = videoData.getLocation();

            String subtitleUri = existSubtitleFile(videoUri);
            parseSubtitle(subtitleUri);
            // True whenever a subtitle file was found, even if parsing gave no cues.
            mExistsSubtitle = !TextUtils.isEmpty(subtitleUri);

        } else {
            // Stays false until onCompleteRequest has written and parsed the response.
            mExistsSubtitle = false;
            String subtitleUri = Utils.getRemoteSubtitleUri(videoData);
            requestSubtitle(subtitleUri);
        }
    }

    public boolean isExistsSubtitle() {
        return mExistsSubtitle;
    }

    private void parseSubtitle(String subtitlePath) {
        if(!TextUtils.isEmpty(subtitlePath)){
            // The suffix check ignores case; for any other suffix the empty list from prepare
            // stays in place.
            if(subtitlePath.toUpperCase().endsWith("SMI")) {
                mSubtitleList = parseSMISubtitle(subtitlePath);
            } else if (subtitlePath.toUpperCase().endsWith("SRT")) {
                mSubtitleList = parseSRTSubtitle(subtitlePath);
            }
        }
    }

    private String existSubtitleFile(String filePath) {

        if(!TextUtils.isEmpty(filePath)) {
            int index = filePath.lastIndexOf(".");

            if(index != -1) {
                // For "/sdcard/a.mp4" this tries "/sdcard/a.smi", then ".SMI", ".srt" and ".SRT",
                // and returns the first file that exists and can be read, so SMI wins over SRT.
                String path = filePath.substring(0 , index) + ".smi";
                File fp = new File(path);

                if(fp.exists() && fp.canRead()) return path;

                path = filePath.substring(0 , index) + ".SMI";
                fp = new File(path);
                if(fp.exists() && fp.canRead()) return path;

                path = filePath.substring(0 , index) + ".srt";
                fp = new File(path);
                if(fp.exists() && fp.canRead()) return path;

                path = filePath.substring(0 , index) + ".SRT";
                fp = new File(path);
                if(fp.exists() && fp.canRead()) return path;
            }
        }

        return null;
    }

    public void release() {
        if(mCurrentConnector != null) {
            mCurrentConnector.cancel();
            mCurrentConnector = null;
        }

    }

    public void setSubtitleEnabled(boolean subtitleEnabled) {
        mSubtitleEnabled = subtitleEnabled;
    }

    public void setPosition(int position) {
        // While disabled, neither the text view nor mCurrentSubtitle changes, so the last text
        // stays on screen.
        if(mSubtitleEnabled) {

            Subtitle subtitle = getSubtitle(position);

            if(subtitle != mCurrentSubtitle) {
                mCurrentSubtitle = subtitle;

                if(subtitle != null) {
                    String subtitleText = subtitle.getText();
                    // Cue text is markup: SMI tags, or SRT lines joined with "<br />", so it is
                    // rendered rather than set as plain text.
                    Spanned subtitleSpanned = Html.fromHtml(subtitleText);

                    mTextView.setText(subtitleSpanned);
                } else {
                    mTextView.setText(null);
                }
            }
        }
    }

    public Subtitle getCurrentSubtitle() {
        return mCurrentSubtitle;
    }

    /**
     * Binary search over cues sorted by start time, in milliseconds. An open end time is taken
     * from the successor's start; the last cue without an end time lasts to the end. Returns null
     * when the position falls in no cue.
     */
    private Subtitle getSubtitle(long position) {
        if(!mSubtitleList.isEmpty()) {
            int start = 0;
            int end = mSubtitleList.size() - 1;

            while(start <= end) {
                int middle = (start + end) / 2;

                Subtitle subtitle = mSubtitleList.get(middle);

                long subtitlePosition = subtitle.getTime();
                long subtitleEndPosition = subtitle.getEndTime();

                // subtitleEndPosition == -1 이면 다음 subtitle의 시작시간을 endTime으로 한다.
                if(subtitleEndPosition== -1) subtitleEndPosition = (middle + 1 < mSubtitleList.size())
                        ? mSubtitleList.get(middle + 1).getTime() : Long.MAX_VALUE;

                // With cues starting at 0, 1000 and 5000 and no end times, position 3000 first
                // probes index 1, whose end is taken from 5000, so it matches there.
                if(subtitlePosition <= position && position < subtitleEndPosition) {
                    return subtitle;

                }

                // If the position lies past this cue's start but not inside it, only later cues
                // can match, so the search moves right.
                if(position >= subtitlePosition) {
                    start = middle + 1;
                } else {
                    end = middle - 1;
                }
            }
        }

        return null;
    }

    private List<Subtitle> parseSMISubtitle(String subtitlePath) {

        byte[] buffer = null;
        String subtitleString = null;
        DataInputStream in = null;

        try {
            File file = new File(subtitlePath);
            // The whole file is read into memory so the charset detector can look at every byte.
            buffer = new byte[(int) file.length()];

            in = new DataInputStream(new FileInputStream(file));
            in.readFully(buffer);

            CharsetDetector detector = new CharsetDetector();
            detector.setText(buffer);
            CharsetMatch match = detector.detect();

            if(match != null) {
                try {
                    subtitleString = new String(buffer , match.getName());
                } catch (UnsupportedEncodingException e) {

                }
            }

            // With no usable match, the bytes are decoded with the platform default charset.
            if(subtitleString == null) subtitleString = new String(buffer);

        } catch (Exception e) {
            // Any read failure leaves an empty string, which yields an empty cue list.
            subtitleString = "";
        } finally {

            if(in != null)
                try { in.close();
                } catch (IOException e) {}
        }

        List<Subtitle> subtitleList = new ArrayList<Subtitle>();

        // Each match runs from a SYNC tag up to the next SYNC tag, the end of the body or of the text. Group 1 is the cue's markup.
        Pattern pattern = Pattern.compile("<SYNC[^>]+?>(.+?)(?=<SYNC|</BODY|$)" , Pattern.DOTALL|Pattern.CASE_INSENSITIVE);
        Matcher m = pattern.matcher(subtitleString);

        while(m.find()) {
            String syncString = m.group(0);
            // Takes the text between the first "=" and the first ">", so "<SYNC Start=1500>" gives
            // "1500".
            String timeString = syncString.substring(syncString.indexOf("=") + 1 , syncString.indexOf(">"));

            // Only the first run of digits counts, so a quoted value or trailing text is skipped.
            timeString = timeString.replaceFirst("^\\D*(\\d+)[\\s\\S]*$" , "$1");

            // If the tag has no digits, the replaceFirst pattern does not match and parseInt
            // throws out of this method.
            int time = Integer.parseInt(timeString);
            // The end time -1 marks an open cue, which getSubtitle closes at the next cue's start
            // time.
            subtitleList.add(new Subtitle(time, -1, m.group(1)));
        }

        return subtitleList;
    }

    private ArrayList<Subtitle> parseSRTSubtitle(String subtitlePath) {


        ArrayList<Subtitle> subtitleDataList = new ArrayList<Subtitle>();
        Subtitle subtitleData = null;

        long start = 0, end = 0;
        String text = "";

        File subFile = new File(subtitlePath);

        BufferedReader reader = null;
        try {
            // Bytes that read as UTF-8 are decoded so; any other file as the Korean code page.
            BufferedInputStream input = new BufferedInputStream(new FileInputStream(subFile));
            CharsetMatch match = new CharsetDetector().setText(input).detect();
            reader = new BufferedReader(new InputStreamReader(input, (match != null && "UTF-8".equals(match.getName())) ? "UTF-8" : "MS949"));

            String line = reader.readLine();
            // Removes a byte order mark so it does not sit in front of the first block's index
            // line. An empty file makes readLine return null here, and the resulting
            // NullPointerException is caught below.
            line = line.replace("\ufeff" , "");

            while(line != null) {
                boolean isCorrect = true;

                line = line.trim();
                if(line.isEmpty()) {
                    line = reader.readLine();
                    continue;
                }

                if(isCorrect) {

                    try {
                        subtitleData = new Subtitle();
                        // The non-blank line just read is the block's index, which is skipped; the
                        // line after it is the timing line.
                        line = reader.readLine().trim();

                        // For "00:01:02,500 --> 00:01:04,000", the first and last 12 characters
                        // give a start of 62500 and an end of 64000.
                        start = getLongTime(line.substring(0, 12));
                        end = getLongTime(line.substring(line.length() - 12, line.length()));
                        subtitleData.setTime(start);
                        subtitleData.setEndTime(end);
                    } catch (Exception e) {
                        // A timing line that is malformed or too short drops this block only; the
                        // skip loop below moves on to the next block.
                        isCorrect = false;
                        e.printStackTrace();
                    }

                }


                if(isCorrect) {
                    line = trimLine(reader.readLine());

                    // The text ends at a blank line or at the end of the file.
                    while (!line.isEmpty()) {
                        // Each text line is followed by "<br />" so that Html.fromHtml in
                        // setPosition keeps the line breaks.
                        text = text + line + "<br />";
                        line = trimLine(reader.readLine());
                    }

                    subtitleData.setText(text);

                    text = "";

                    // A cue that does not end after it starts stops the parsing
                    if(start >= end) {
                        break;
                    }

                    subtitleDataList.add(subtitleData);
                }

                // Skip the rest of the current block
                while (!line.isEmpty()) {
                    // At the end of the file readLine returns null, and the NullPointerException
                    // ends parsing with the cues gathered so far.
                    line = reader.readLine().trim();
                }

                line = reader.readLine();
            }

        } catch(NullPointerException e) {
            e.printStackTrace();

        } catch(IOException e) {
            e.printStackTrace();

        } finally {

            if(reader != null)
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

        }

        return subtitleDataList;
    }

    private static String trimLine(String line) {
        return (line == null) ? "" : line.trim();
    }

    private long getLongTime(String timeText) {

        // Reads fixed positions HH:MM:SS?mmm, so the separator characters are never checked;
        // "01:02:03,456" gives 3600000 + 120000 + 3000 + 456 = 3723456.
        int h = Integer.parseInt(timeText.substring(0, 2));
        int m = Integer.parseInt(timeText.substring(3, 5));
        int s = Integer.parseInt(timeText.substring(6, 8));
        int mmm = Integer.parseInt(timeText.substring(9, 12));

        return h * 3600000 + m * 60000 + s * 1000 + mmm;
    }

    private void requestSubtitle(String subtitleUrl) {

        // The response or error comes back later through mHttpConnectorDelegate.
        mCurrentConnector = new HttpConnector(mContext , subtitleUrl  , 0);
        mCurrentConnector.setDelegate(mHttpConnectorDelegate);
        mCurrentConnector.sendRequestAsync();
    }

    private HttpConnector.HttpConnectorDelegate mHttpConnectorDelegate = new HttpConnector.HttpConnectorDelegate() {

        @Override
        public void onFailedRequest(HttpConnector connector, Exception error) {
            // On failure, mExistsSubtitle stays false and the list stays empty.
            Trace.Error("failed: " + error.toString());
        }

        @Override
        public void onCompleteRequest(HttpConnector connector, final String response) {

            // Runs the file write and the parsing on the thread of the text view's message queue,
            // where the view is updated.
            mTextView.post(new Runnable() {

                @Override
                public void run() {

                    String ext = ".srt";

                    // A SYNC tag anywhere in the response picks the .smi suffix, otherwise .srt,
                    // because parseSubtitle chooses its parser by suffix alone.
                    Pattern p = Pattern.compile("<SYNC[^>]+?>(.+?)(?=<SYNC|</BODY|$)" , Pattern.DOTALL|Pattern.CASE_INSENSITIVE);
                    Matcher m = p.matcher(response);

                    if(m.find()) {
                        ext = ".smi";
                    }

                    try {
                        // createTempFile gives each response its own file name in the cache
                        // directory.
                        File file = File.createTempFile("TMP_SUBTITLE", ext, new File(FilePathConstant.DIR_CACHE_DIR));

                        writeToFile(file , response);
                        parseSubtitle(file.getPath());
                        // Set even when parsing yields no cues.
                        mExistsSubtitle = true;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            });
        }

        @Override
        public void onCanceledRequest(HttpConnector connector) {
            Trace.Error("cancel");
        }
    };

    private void writeToFile(File f , String data) {
        FileWriter out;
        try {
            // FileWriter encodes with the platform default charset, and the parsers detect the
            // charset again when they read the file back.
            out = new FileWriter(f);
            out.write(data);
            out.close();
        } catch (IOException e) {
        }

    }

    /**
     * One cue: start and end in milliseconds plus markup text. An end of -1, as set by the SMI
     * parser, means the cue lasts until the next cue starts.
     */
    public static class Subtitle {
        private long mTime;
        private long mEndTime;
        private String mText;

        Subtitle() {}
        Subtitle(long time, long endTime,  String text) {
            mTime = time;
            mText = text;
            mEndTime = endTime;
        }

        long getTime() {
            return mTime;
        }

        long getEndTime() {
            return mEndTime;
        }

        void setTime(long time) {
            mTime = time;
        }

        void setEndTime(long endTime) {
            mEndTime = endTime;
        }

        void setText(String text) {
            mText = text;
        }

        String getText() {
            return mText;
        }
    }
}
