package com.lanritec.shanyan;

import io.flutter.plugin.common.BasicMessageChannel;

import java.util.Map;

class AliveCheckApiPkg$AliveCheckApi$3 implements AliveCheckApiPkg.Result<Boolean> {
    final BasicMessageChannel.Reply reply;
    final Map wrapped;

    AliveCheckApiPkg$AliveCheckApi$3(Map wrapped, BasicMessageChannel.Reply reply) {
        this.wrapped = wrapped;
        this.reply = reply;
    }

    /**
     * Puts the Boolean under "result" in the shared map and sends that map as the reply.
     */
    @Override
    public void success(Boolean result) {
        this.wrapped.put("result", result);
        this.reply.reply(this.wrapped);
    }

    /**
     * On failure the wrapError form goes under "error" instead.
     */
    @Override
    public void error(Throwable error) {
        this.wrapped.put("error", AliveCheckApiPkg.wrapError(error));
        this.reply.reply(this.wrapped);
    }
}
