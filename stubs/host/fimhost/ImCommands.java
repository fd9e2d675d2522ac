// The host's stand-in (Android and the Dart side): see README, "Starting it".
package fimhost;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;

import com.tencent.imsdk.IMService;
import com.tencent.imsdk.TIMConversationType;
import com.tencent.imsdk.TIMElem;
import com.tencent.imsdk.TIMMessage;
import com.tencent.imsdk.TIMSoundElem;
import com.tencent.imsdk.TIMTextElem;
import com.tencent.imsdk.TIMUserProfile;

import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The IM service's side (stubs/imsdk): its other users send, ask for friendship and revoke, and
 * the service ends or cuts the app's session; also the phone's reading of a video file. Each
 * prints `ok im ...`, or `im error CODE DESC` for what the service refused.
 */
public class ImCommands {
    static {
        HostSession.COMMANDS.put("im", (host, argument) -> {
            String[] words = argument.split("\\s+");
            String[] text = argument.split("\\s+", 4);
            IMService service = IMService.get();
            try {
                switch (words[0]) {
                    case "user":
                        service.user(words[1], profile(words));
                        break;
                    case "send":
                    case "group-send":
                        TIMConversationType type = words[0].equals("send") ? TIMConversationType.C2C : TIMConversationType.Group;
                        argument = words[0] + " seq " + send(words[1], type, service.groupId(words[2]), text(text.length > 3 ? text[3] : ""));
                        break;
                    case "sound":
                        argument = "sound seq " + send(words[1], TIMConversationType.C2C, words[2], sound(new File(words[3]), Integer.parseInt(words[4])));
                        break;
                    case "friend-request":
                        argument = "friend-request " + service.addFriend(words[1], words[2], text.length > 3 ? text[3] : "").resultCode;
                        break;
                    case "kick":
                    case "expire":
                        argument += " " + service.offline(words[1], words[0].equals("expire"));
                        break;
                    case "net":
                        service.setConnected(words[1].equals("on"));
                        break;
                    case "revoke":
                        service.revoke(words[1], service.find(words[1], service.groupId(words[2]), Long.parseLong(words[3])));
                        break;
                    case "word":
                        service.filteredWords.add(words[1]);
                        break;
                    case "video":
                        video(new File(words[1]), Integer.parseInt(words[2]), Integer.parseInt(words[3]), Long.parseLong(words[4]));
                        break;
                    default:
                        throw new IllegalArgumentException("unknown im command");
                }
                HostSession.print("ok im " + argument);
            } catch (IMService.Failure failure) {
                HostSession.print("im error " + failure.code + " " + failure.getMessage());
            }
        });
    }

    /** user ID NICK [face=URL] [level=N] [allow=any|confirm|deny] */
    static Map<String, Object> profile(String[] words) {
        Map<String, Object> tags = new LinkedHashMap<>();
        tags.put("Tag_Profile_IM_Nick", words[2]);
        for (String option : Arrays.copyOfRange(words, 3, words.length)) {
            String value = option.substring(option.indexOf('=') + 1);
            if (option.startsWith("face=")) {
                tags.put("Tag_Profile_IM_Image", value);
            } else if (option.startsWith("level=")) {
                tags.put("Tag_Profile_IM_Level", Long.parseLong(value));
            } else if (option.startsWith("allow=")) {
                tags.put("Tag_Profile_IM_AllowType", value.equals("any") ? TIMUserProfile.ALLOW_ANY : value.equals("deny") ? TIMUserProfile.DENY_ANY : TIMUserProfile.NEED_CONFIRM);
            }
        }
        return tags;
    }

    /** Answers the message's seq. */
    static long send(String from, TIMConversationType type, String to, TIMElem elem) {
        TIMMessage msg = new TIMMessage();
        if (msg.addElement(elem) != 0) {
            throw new IllegalArgumentException("not a message: " + elem.getType());
        }
        return IMService.get().send(from, type, to, msg, false).getSeq();
    }

    static TIMElem text(String text) {
        TIMTextElem elem = new TIMTextElem();
        elem.setText(text);
        return elem;
    }

    /** A voice message from the file; where there is none, that many seconds of silence (8 kHz WAV). */
    static TIMElem sound(File file, int seconds) throws Exception {
        if (!file.isFile()) {
            // In place of a recording, a missing file becomes mono 8-bit 8 kHz silence, 8000 bytes
            // a second after the 44-byte header: 3 seconds gives 24044 bytes, every sample 128,
            // the midpoint of unsigned 8-bit PCM.
            ByteBuffer wav = ByteBuffer.allocate(44 + 8000 * seconds).order(ByteOrder.LITTLE_ENDIAN);
            wav.put("RIFF".getBytes()).putInt(36 + 8000 * seconds).put("WAVEfmt ".getBytes()).putInt(16)
                    .putShort((short) 1).putShort((short) 1).putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8)
                    .put("data".getBytes()).putInt(8000 * seconds);
            Arrays.fill(wav.array(), 44, wav.capacity(), (byte) 128);
            file.getAbsoluteFile().getParentFile().mkdirs();
            Files.write(file.toPath(), wav.array());
        }
        TIMSoundElem elem = new TIMSoundElem();
        elem.setPath(file.getAbsolutePath());
        elem.setDuration(seconds);
        return elem;
    }

    /**
     * video FILE W H MS: the phone's media framework (Robolectric's) reads FILE as a video of that
     * size and length, with one frame in the middle; a placeholder file is written where there is none.
     */
    static void video(File file, int width, int height, long ms) throws Exception {
        if (!file.isFile()) {
            file.getAbsoluteFile().getParentFile().mkdirs();
            Files.write(file.toPath(), new byte[1024]);
        }
        String path = file.getAbsolutePath();
        // Robolectric's retriever answers from these values registered for the path, whatever the
        // file holds, where a phone's would parse the file; the 1024 zero bytes only make the file
        // exist.
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, String.valueOf(width));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, String.valueOf(height));
        ShadowMediaMetadataRetriever.addMetadata(path, MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
        Bitmap frame = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        frame.eraseColor(Color.DKGRAY);
        ShadowMediaMetadataRetriever.addFrame(path, ms * 1000 / 2, frame);
    }
}
