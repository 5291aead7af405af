/*
 * Writes a one-frame video and a subtitle file beside it into a temporary folder and builds an
 * AppDriver over that folder. It then reads the video's MediaStore row back to make the VideoData
 * that SubtitleHandler.prepare takes. Each check moves the handler with setPosition and reads back
 * the TextView it writes to.
 */
package com.lge.lgsmartshare.manager;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.provider.MediaStore;
import android.widget.TextView;

import com.lge.lgsmartshare.AppDriver;
import com.lge.lgsmartshare.SampleMedia;
import com.lge.lgsmartshare.data.media.VideoData;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

/** Which cue a local .srt or .smi subtitle shows at a playing position. */
@RunWith(RobolectricTestRunner.class)
public class SubtitleHandlerTest {
    @Rule
    public TemporaryFolder mMedia = new TemporaryFolder();

    private final Application mApp = RuntimeEnvironment.getApplication();
    private final TextView mTextView = new TextView(mApp);
    private SubtitleHandler mHandler;

    /** Prepares the handler for a video whose subtitle file, in the given charset, lies next to it. */
    private void prepare(String subtitleName, String subtitle, String charset) throws Exception {
        File video = SampleMedia.video(mMedia.getRoot(), "movie.mp4", 1);
        SampleMedia.text(mMedia.getRoot(), subtitleName, subtitle, charset);
        new AppDriver(mMedia.getRoot(), "127.0.0.1");
        try (Cursor cursor = mApp.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                "_data = ?", new String[] { video.getPath() }, null)) {
            cursor.moveToFirst();
            mHandler = new SubtitleHandler(mApp, mTextView);
            mHandler.prepare(VideoData.newInstanceFromMediaStore(cursor));
        }
    }

    private String at(int position) {
        mHandler.setPosition(position);
        // Trimmed, so surrounding whitespace or newlines from the cue text don't matter, and an
        // empty string means no cue is shown.
        return mTextView.getText().toString().trim();
    }

    @Test
    public void srtCuesRunFromTheirStartToBeforeTheirEndAndTheLastNeedsNoBlankLine() throws Exception {
        // Tracing the first cue: hidden at 999, shown at 1000 and 1999, gone at 2000, so its end
        // is exclusive. The second cue has no trailing blank line yet keeps both its lines, and it
        // clears at its end, 4000.
        prepare("movie.srt", "1\n00:00:01,000 --> 00:00:02,000\nOne\n\n2\n00:00:03,000 --> 00:00:04,000\nTwo\nlines", "MS949");
        assertEquals("", at(999));
        assertEquals("One", at(1000));
        assertEquals("One", at(1999));
        assertEquals("", at(2000));
        assertEquals("Two\nlines", at(3000));
        assertEquals("", at(4000));
    }

    @Test
    public void utf8SrtTextShowsAsWritten() throws Exception {
        // Same cue layout as above, but the file is UTF-8 with Hangul and accented Latin text that
        // must come back unchanged.
        prepare("movie.srt", "1\n00:00:01,000 --> 00:00:02,000\n안녕하세요 café\n", "UTF-8");
        assertEquals("안녕하세요 café", at(1000));
    }

    @Test
    public void smiCuesLastUntilTheNextAndTheLastToTheEnd() throws Exception {
        // SAMI cues carry no end. "One" holds from 1000 through 2999, and "Two", the last cue, is
        // still shown at 3600000 ms, an hour in. Tag and attribute names appear in both upper and
        // lower case.
        prepare("movie.smi", "<SAMI><BODY>\n<SYNC Start=1000><P Class=KRCC>One\n<sync start=3000><p>Two\n</BODY></SAMI>", "MS949");
        assertEquals("", at(999));
        assertEquals("One", at(1000));
        assertEquals("One", at(2999));
        assertEquals("Two", at(3000));
        assertEquals("Two", at(3600000));
    }

    @Test
    public void smiStartMayBeQuotedOrFollowedByOtherAttributes() throws Exception {
        // One Start value is in quotes and the other is followed by an End attribute; both must
        // still parse to the same start times.
        prepare("movie.smi", "<SAMI><BODY>\n<SYNC Start=\"1000\"><P>One\n<SYNC Start=3000 End=4000><P>Two\n</BODY></SAMI>", "MS949");
        assertEquals("One", at(1000));
        assertEquals("Two", at(3000));
    }
}
