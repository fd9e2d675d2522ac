/*
 * Carries liveness check requests from Dart, and their answers back, over three basic message
 * channels. A custom codec turns the three data classes into field lists tagged with their type
 * byte, and back again. setup binds one channel per AliveCheckApi method: it unpacks the argument,
 * calls the handler, and gives it a Result object that sends the reply. Every reply is one map,
 * whether it succeeds or fails, and failures while unpacking are caught and sent as an error in
 * the same form.
 */
package com.lanritec.shanyan;

import android.util.Log;

import io.flutter.plugin.common.BasicMessageChannel;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MessageCodec;
import io.flutter.plugin.common.StandardMessageCodec;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Messages between the Dart side and the liveness check, Pigeon style: each type is sent as the
 * list of its fields, under its own type byte (AliveCheckInfo 128, CheckResult 129, Config 130).
 */
public class AliveCheckApiPkg {

    /**
     * Set to false in the static block and never changed in this class.
     */
    static final boolean assertionsOff;

    static {
        // With this false, the handlers below treat a null argument list as an AssertionError,
        // which their catch then reports as an error reply.
        assertionsOff = false;
    }

    /**
     * Request for a check; on the wire it is the list [token, idcard, name].
     */
    public static class AliveCheckInfo {
        private String token;
        private String idcard;
        private String name;

        public String getToken() {
            return token;
        }

        public void setToken(String setterArg) {
            this.token = setterArg;
        }

        public String getIdcard() {
            return idcard;
        }

        public void setIdcard(String setterArg) {
            this.idcard = setterArg;
        }

        public String getName() {
            return name;
        }

        public void setName(String setterArg) {
            this.name = setterArg;
        }

        /**
         * The order here is the wire format: fromList reads back by the same indices, so both
         * sides must agree on it.
         */
        ArrayList<Object> toList() {
            ArrayList<Object> toListResult = new ArrayList<>(3);
            toListResult.add(token);
            toListResult.add(idcard);
            toListResult.add(name);
            return toListResult;
        }

        /**
         * Each element is cast to its field type, so a list with fewer than three entries, or a
         * non-string entry, throws instead of giving a partial object.
         */
        static AliveCheckInfo fromList(ArrayList<Object> list) {
            AliveCheckInfo pigeonResult = new AliveCheckInfo();
            // Casting null to String is allowed, so null fields survive the round trip.
            pigeonResult.setToken((String) list.get(0));
            pigeonResult.setIdcard((String) list.get(1));
            pigeonResult.setName((String) list.get(2));
            return pigeonResult;
        }
    }

    /**
     * Settings passed to init; numbers are held as Long so that any of them may be null.
     */
    public static class Config {
        private String appKey;
        private String appSecurity;
        private Boolean debug;
        private Long actionCount;
        private Long securityLevel;
        private Long actionDurationInSecond;
        private Long timeoutDurationInSecond;

        public String getAppKey() {
            return appKey;
        }

        public void setAppKey(String setterArg) {
            this.appKey = setterArg;
        }

        public String getAppSecurity() {
            return appSecurity;
        }

        public void setAppSecurity(String setterArg) {
            this.appSecurity = setterArg;
        }

        public Boolean getDebug() {
            return debug;
        }

        public void setDebug(Boolean setterArg) {
            this.debug = setterArg;
        }

        public Long getActionCount() {
            return actionCount;
        }

        public void setActionCount(Long setterArg) {
            this.actionCount = setterArg;
        }

        public Long getSecurityLevel() {
            return securityLevel;
        }

        public void setSecurityLevel(Long setterArg) {
            this.securityLevel = setterArg;
        }

        public Long getActionDurationInSecond() {
            return actionDurationInSecond;
        }

        public void setActionDurationInSecond(Long setterArg) {
            this.actionDurationInSecond = setterArg;
        }

        public Long getTimeoutDurationInSecond() {
            return timeoutDurationInSecond;
        }

        public void setTimeoutDurationInSecond(Long setterArg) {
            this.timeoutDurationInSecond = setterArg;
        }

        /**
         * Seven entries in field order; fromList reads them back by index.
         */
        ArrayList<Object> toList() {
            ArrayList<Object> toListResult = new ArrayList<>(7);
            toListResult.add(appKey);
            toListResult.add(appSecurity);
            toListResult.add(debug);
            toListResult.add(actionCount);
            toListResult.add(securityLevel);
            toListResult.add(actionDurationInSecond);
            toListResult.add(timeoutDurationInSecond);
            return toListResult;
        }

        /**
         * Numeric entries go through toLong because the codec can deliver either Integer or Long
         * for the same field.
         */
        static Config fromList(ArrayList<Object> list) {
            Config pigeonResult = new Config();
            pigeonResult.setAppKey((String) list.get(0));
            pigeonResult.setAppSecurity((String) list.get(1));
            // A null Boolean stays null; only a non-Boolean throws.
            pigeonResult.setDebug((Boolean) list.get(2));
            pigeonResult.setActionCount(toLong(list.get(3)));
            pigeonResult.setSecurityLevel(toLong(list.get(4)));
            pigeonResult.setActionDurationInSecond(toLong(list.get(5)));
            pigeonResult.setTimeoutDurationInSecond(toLong(list.get(6)));
            return pigeonResult;
        }
    }

    /**
     * Outcome of a check: seven fields in the order sucess, code, msg, errMsg, motion, videoPath,
     * videoIma.
     */
    public static class CheckResult {
        private Boolean sucess;
        private Long code;
        private String msg;
        private String errMsg;
        private String motion;
        private String videoPath;
        private String videoIma;

        public Boolean getSucess() {
            return sucess;
        }

        public void setSucess(Boolean setterArg) {
            this.sucess = setterArg;
        }

        public Long getCode() {
            return code;
        }

        public void setCode(Long setterArg) {
            this.code = setterArg;
        }

        public String getMsg() {
            return msg;
        }

        public void setMsg(String setterArg) {
            this.msg = setterArg;
        }

        public String getErrMsg() {
            return errMsg;
        }

        public void setErrMsg(String setterArg) {
            this.errMsg = setterArg;
        }

        public String getMotion() {
            return motion;
        }

        public void setMotion(String setterArg) {
            this.motion = setterArg;
        }

        public String getVideoPath() {
            return videoPath;
        }

        public void setVideoPath(String setterArg) {
            this.videoPath = setterArg;
        }

        public String getVideoIma() {
            return videoIma;
        }

        public void setVideoIma(String setterArg) {
            this.videoIma = setterArg;
        }

        /**
         * Holds the same seven fields. Each build copies them into a new CheckResult, so one
         * builder can produce several results.
         */
        public static final class Builder {
            private Boolean sucess;
            private Long code;
            private String msg;
            private String errMsg;
            private String motion;
            private String videoPath;
            private String videoIma;

            public Builder setSucess(Boolean setterArg) {
                this.sucess = setterArg;
                return this;
            }

            public Builder setCode(Long setterArg) {
                this.code = setterArg;
                return this;
            }

            public Builder setMsg(String setterArg) {
                this.msg = setterArg;
                return this;
            }

            public Builder setErrMsg(String setterArg) {
                this.errMsg = setterArg;
                return this;
            }

            public Builder setMotion(String setterArg) {
                this.motion = setterArg;
                return this;
            }

            public Builder setVideoPath(String setterArg) {
                this.videoPath = setterArg;
                return this;
            }

            public Builder setVideoIma(String setterArg) {
                this.videoIma = setterArg;
                return this;
            }

            public CheckResult build() {
                CheckResult pigeonReturn = new CheckResult();
                pigeonReturn.setSucess(sucess);
                pigeonReturn.setCode(code);
                pigeonReturn.setMsg(msg);
                pigeonReturn.setErrMsg(errMsg);
                pigeonReturn.setMotion(motion);
                pigeonReturn.setVideoPath(videoPath);
                pigeonReturn.setVideoIma(videoIma);
                return pigeonReturn;
            }
        }

        /**
         * Same order as the fields and as fromList below.
         */
        ArrayList<Object> toList() {
            ArrayList<Object> toListResult = new ArrayList<>(7);
            toListResult.add(sucess);
            toListResult.add(code);
            toListResult.add(msg);
            toListResult.add(errMsg);
            toListResult.add(motion);
            toListResult.add(videoPath);
            toListResult.add(videoIma);
            return toListResult;
        }

        /**
         * Index 1 is the code, the only number, so it alone goes through toLong.
         */
        static CheckResult fromList(ArrayList<Object> list) {
            CheckResult pigeonResult = new CheckResult();
            pigeonResult.setSucess((Boolean) list.get(0));
            pigeonResult.setCode(toLong(list.get(1)));
            pigeonResult.setMsg((String) list.get(2));
            pigeonResult.setErrMsg((String) list.get(3));
            pigeonResult.setMotion((String) list.get(4));
            pigeonResult.setVideoPath((String) list.get(5));
            pigeonResult.setVideoIma((String) list.get(6));
            return pigeonResult;
        }
    }

    /**
     * The Dart side sends small ints as Integer and larger ones as Long.
     */
    static Long toLong(Object value) {
        // Integer 3 and Long 3L both come out as 3L; null stays null, and a non-number throws
        // ClassCastException.
        return value == null ? null : ((Number) value).longValue();
    }

    /**
     * Handlers answer through this; each of the two methods sends the reply when called.
     */
    public interface Result<T> {
        void success(T result);

        void error(Throwable error);
    }

    private static class AliveCheckApiCodec extends StandardMessageCodec {
        /**
         * One shared codec: the private constructor keeps it the only instance, and all three
         * channels use it through getCodec.
         */
        public static final AliveCheckApiCodec INSTANCE = new AliveCheckApiCodec();

        private AliveCheckApiCodec() {
        }

        @Override
        @SuppressWarnings("unchecked")
        protected Object readValueOfType(byte type, ByteBuffer buffer) {
            // The type byte picks the class; the payload after it is read by the standard codec as
            // a list and rebuilt by that class's fromList.
            switch (type) {
                // Java bytes are signed, so the tag has to be cast: (byte) 128 is -128, the value
                // the reader sees for a 128 tag.
                case (byte) 128:
                    return AliveCheckInfo.fromList((ArrayList<Object>) readValue(buffer));
                case (byte) 129:
                    return CheckResult.fromList((ArrayList<Object>) readValue(buffer));
                case (byte) 130:
                    return Config.fromList((ArrayList<Object>) readValue(buffer));
                default:
                    // Bytes other than the three tags are standard types, handled by the parent.
                    return super.readValueOfType(type, buffer);
            }
        }

        @Override
        protected void writeValue(ByteArrayOutputStream stream, Object value) {
            if (value instanceof AliveCheckInfo) {
                // write keeps only the low eight bits, so 128 goes out as the byte read back
                // above; the field list follows.
                stream.write(128);
                // The list goes back through this same writeValue, so each element is written by
                // the standard codec or, if it were a tagged type, by the branches here.
                writeValue(stream, ((AliveCheckInfo) value).toList());
            } else if (value instanceof CheckResult) {
                stream.write(129);
                writeValue(stream, ((CheckResult) value).toList());
            } else if (value instanceof Config) {
                stream.write(130);
                writeValue(stream, ((Config) value).toList());
            } else {
                super.writeValue(stream, value);
            }
        }
    }

    /**
     * Generated interface from Pigeon that represents a handler of messages from Flutter.
     */
    public interface AliveCheckApi {
        /**
         * Called from the check channel with the request already rebuilt; the reply is sent only
         * when the handler calls result.
         */
        void check(AliveCheckInfo info, Result<CheckResult> result);

        void checkWithVideo(AliveCheckInfo info, Result<CheckResult> result);

        /**
         * Called from the init channel with the rebuilt Config; its Boolean answer goes back under
         * result.
         */
        void init(Config config, Result<Boolean> result);

        /**
         * The codec used by AliveCheckApi.
         */
        static MessageCodec<Object> getCodec() {
            return AliveCheckApiCodec.INSTANCE;
        }

        /**
         * Sets up an instance of `AliveCheckApi` to handle messages through the `binaryMessenger`.
         * Every answer is a map with "result" or "error".
         */
        @SuppressWarnings("unchecked")
        static void setup(BinaryMessenger binaryMessenger, AliveCheckApi api) {
            {
                // Channel names must match the Dart side exactly; the three blocks differ only in
                // name, argument type and reply class.
                BasicMessageChannel<Object> channel =
                        new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.AliveCheckApi.check", getCodec());
                // A null api removes the handler, so this channel then has no handler here.
                if (api != null) {
                    channel.setMessageHandler((message, reply) -> {
                        // The map is created per message and handed to the reply object, which
                        // adds result or error to it before sending.
                        Map<String, Object> wrapped = new HashMap<>();
                        try {
                            ArrayList<Object> args = (ArrayList<Object>) message;
                            if (!assertionsOff && args == null) {
                                throw new AssertionError();
                            }
                            // Index 0 holds the request object already rebuilt by the codec; a
                            // wrong type throws ClassCastException, which is caught below.
                            AliveCheckInfo infoArg = (AliveCheckInfo) args.get(0);
                            // Index 0 may be null even when the list is not; that case is reported
                            // as a NullPointerException with its own message.
                            if (infoArg == null) {
                                throw new NullPointerException("infoArg unexpectedly null.");
                            }
                            // The handler may answer later; the reply goes out only when it calls
                            // success or error on the CheckReply.
                            api.check(infoArg, new CheckReply(wrapped, reply));
                        } catch (Error | RuntimeException exception) {
                            // Catching Error as well as RuntimeException covers the AssertionError
                            // above; the failure goes out in the same map under error.
                            wrapped.put("error", wrapError(exception));
                            reply.reply(wrapped);
                        }
                    });
                } else {
                    // Passing null unregisters any earlier handler for this name.
                    channel.setMessageHandler(null);
                }
            }
            {
                BasicMessageChannel<Object> channel =
                        new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.AliveCheckApi.checkWithVideo", getCodec());
                if (api != null) {
                    channel.setMessageHandler((message, reply) -> {
                        Map<String, Object> wrapped = new HashMap<>();
                        try {
                            ArrayList<Object> args = (ArrayList<Object>) message;
                            if (!assertionsOff && args == null) {
                                throw new AssertionError();
                            }
                            AliveCheckInfo infoArg = (AliveCheckInfo) args.get(0);
                            if (infoArg == null) {
                                throw new NullPointerException("infoArg unexpectedly null.");
                            }
                            // Same path as check, with the same CheckReply, so both methods answer
                            // in the same form.
                            api.checkWithVideo(infoArg, new CheckReply(wrapped, reply));
                        } catch (Error | RuntimeException exception) {
                            wrapped.put("error", wrapError(exception));
                            reply.reply(wrapped);
                        }
                    });
                } else {
                    channel.setMessageHandler(null);
                }
            }
            {
                BasicMessageChannel<Object> channel =
                        new BasicMessageChannel<>(binaryMessenger, "dev.flutter.pigeon.AliveCheckApi.init", getCodec());
                if (api != null) {
                    channel.setMessageHandler((message, reply) -> {
                        Map<String, Object> wrapped = new HashMap<>();
                        try {
                            ArrayList<Object> args = (ArrayList<Object>) message;
                            if (!assertionsOff && args == null) {
                                throw new AssertionError();
                            }
                            Config configArg = (Config) args.get(0);
                            // A null Config is refused the same way, before init runs.
                            if (configArg == null) {
                                throw new NullPointerException("configArg unexpectedly null.");
                            }
                            // init answers with a Boolean, so it gets InitReply instead of
                            // CheckReply.
                            api.init(configArg, new InitReply(wrapped, reply));
                        } catch (Error | RuntimeException exception) {
                            wrapped.put("error", wrapError(exception));
                            reply.reply(wrapped);
                        }
                    });
                } else {
                    channel.setMessageHandler(null);
                }
            }
        }
    }

    /**
     * Answers both check and checkWithVideo.
     */
    private static class CheckReply implements Result<CheckResult> {
        /**
         * The reply channel and the per-message map it fills; both come from the handler in setup.
         */
        final BasicMessageChannel.Reply reply;
        final Map wrapped;

        CheckReply(Map wrapped, BasicMessageChannel.Reply reply) {
            this.wrapped = wrapped;
            this.reply = reply;
        }

        /**
         * Puts the check result under "result" in the shared map and sends that whole map as the
         * reply.
         */
        @Override
        public void success(CheckResult result) {
            // The codec writes the CheckResult as tag 129 plus its field list when the map is
            // encoded.
            this.wrapped.put("result", result);
            this.reply.reply(this.wrapped);
        }

        /**
         * Same map, but the failure goes under "error" in wrapError form.
         */
        @Override
        public void error(Throwable error) {
            this.wrapped.put("error", wrapError(error));
            this.reply.reply(this.wrapped);
        }
    }

    /**
     * Same as CheckReply, but for init's Boolean answer.
     */
    private static class InitReply implements Result<Boolean> {
        final BasicMessageChannel.Reply reply;
        final Map wrapped;

        InitReply(Map wrapped, BasicMessageChannel.Reply reply) {
            this.wrapped = wrapped;
            this.reply = reply;
        }

        /**
         * Puts the Boolean under "result" in the shared map and sends that map as the reply.
         */
        @Override
        public void success(Boolean result) {
            // A Boolean is a standard codec type, so no tag byte is involved.
            this.wrapped.put("result", result);
            this.reply.reply(this.wrapped);
        }

        /**
         * On failure the wrapError form goes under "error" instead.
         */
        @Override
        public void error(Throwable error) {
            this.wrapped.put("error", wrapError(error));
            this.reply.reply(this.wrapped);
        }
    }

    /**
     * Builds the error part of a reply from three strings. For new NullPointerException("infoArg
     * unexpectedly null."), message is "java.lang.NullPointerException: infoArg unexpectedly
     * null.", code is "NullPointerException", and details reads "Cause: null, Stacktrace: "
     * followed by the trace.
     */
    static Map<String, Object> wrapError(Throwable exception) {
        Map<String, Object> errorMap = new HashMap<>();
        errorMap.put("message", exception.toString());
        errorMap.put("code", exception.getClass().getSimpleName());
        // getCause may be null, which string concatenation prints as null.
        errorMap.put("details", "Cause: " + exception.getCause() + ", Stacktrace: " + Log.getStackTraceString(exception));
        return errorMap;
    }
}
